/*
 * Drives a paged list on top of ViewStatusController. Pull-to-refresh sets page back to 1,
 * load-more advances it, and both call apiExecute. Each result goes through handleData and then
 * handleDataView, which replace or append the adapter's data and switch between EMPTY and CONTENT.
 * Load-more stays enabled only while a page returns at least itemCount items. Bind the views
 * before bindList, because bindList installs its listener on the refresh layout.
 */
package cn.jx.android.controller;

import android.view.View;

import androidx.annotation.NonNull;

import cn.jx.android.net.APISubscriber;
import cn.jx.android.widget.IDataAdapter;
import cn.jx.android.widget.statestub.annotation.StatusStub;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class ListStatusController extends ViewStatusController {

    private int page = 1;
    protected int itemCount = 10;// 设置每页请求的数据量。能否上拉加载更多为是否达到请求数量
    private SmartRefreshLayout mSrl_refresh;
    private IDataAdapter mDataAdapter;//list数据Adapter
    private boolean isMergerView;//是否合并视图，即 下拉刷新 与 展示view 为同一个view


    public static ListStatusController get() {
        return new ListStatusController();
    }

    @Override
    public ListStatusController bind(View view) {
        // When the given view is itself the refresh layout, its header shows progress, so show and
        // dismiss skip the parent's loading state.
        if (view instanceof SmartRefreshLayout) {
            mSrl_refresh = (SmartRefreshLayout) view;
        }
        super.bind(view);
        return this;
    }

    /**
     * 列表view 与 refresh 为同一个view
     * 混合控制器
     */
    public ListStatusController bind(SmartRefreshLayout refreshLayout, View view) {
        mSrl_refresh = refreshLayout;
        isMergerView = true;
        super.bind(view);
        return this;
    }

    /**
     * 绑定列表
     */
    public ListStatusController bindList(IDataAdapter dataAdapter) {
        mDataAdapter = dataAdapter;
        mSrl_refresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                apiExecute();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                apiExecute();
            }
        });
        return this;
    }

    @Override
    public void build() {
        if (mSrl_refresh == null) return;
        // A separate list starts the refresh animation and reloads from page 1; a merged one
        // requests the current page as it is.
        if (!isMergerView) {
            mSrl_refresh.autoRefresh();//刷新
            page = 1;
            apiExecute();
        } else {
            apiExecute();
        }
    }

    @Override
    public <T> StatusSubscriber<T> getLiveSubscriber(APISubscriber<T> subscriber) {
        return new StatusSubscriber<T>(subscriber) {
            @Override
            public void onNext(@NonNull T t) {
                // The parent sets CONTENT first, so an empty first page that handleDataView sets
                // to EMPTY wins.
                super.onNext(t);

                //处理数据
                List dataList = handleData(t);

                //处理数据在view展示
                if (dataList != null) handleDataView(dataList);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Throwable e) {
                super.onError(errorCode, errorMsg, e);
                // A failed first page is left to the parent's ERROR status.
                if (mSrl_refresh == null || page == 1) return;
                page--;//加载更多失败：下次仍请求这一页，并收起加载，否则列表再不能刷新
                mSrl_refresh.finishLoadMore(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (mSrl_refresh == null) return;
                // page tells which animation is running: 1 means refresh, anything higher means
                // load-more.
                if (page == 1) {
                    mSrl_refresh.finishRefresh();
                } else {
                    mSrl_refresh.finishLoadMore();
                }
            }
        };
    }

    @Override
    public void reLayoutShow() {
        // Retrying from the empty or error stub goes through build, so a separate list reloads
        // from page 1.
        build();
    }

    /**
     * apiExecute asks for a new observable on each call, so that observable can read the current
     * page here.
     */
    public int getPage() {
        return page;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void show() {
        if (mSrl_refresh == null || isMergerView) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (mSrl_refresh == null || isMergerView) {
            super.dismiss();
        }
    }


    //获取数据
    public <T> List handleData(@NonNull T t) {
        // Only a List result is shown; anything else returns null and onNext skips the view
        // update.
        if (t instanceof List) {
            return (List) t;
        } else return null;
    }

    //设置数据 + 处理视图展示
    public void handleDataView(List dataList) {
        if (mSrl_refresh == null) return;
        if (page == 1) {
            mDataAdapter.setNewData(dataList);
            if (dataList.size() == 0) {
                changeStubStatus(StatusStub.EMPTY);//空数据
            } else {
                changeStubStatus(StatusStub.CONTENT);//展示内容
            }
        } else {
            mDataAdapter.addData(dataList);
        }
        // With itemCount 10, a page of 10 items keeps load-more on, while a page of 7 turns it off
        // as the last page.
        mSrl_refresh.setEnableLoadMore(dataList.size() >= itemCount);
    }

}
