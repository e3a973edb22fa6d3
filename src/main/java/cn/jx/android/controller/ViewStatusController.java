/*
 * Runs a caller-supplied request and switches the bound status layout between loading, content and
 * error. Set it up with get, bind, an optional bindModel, setApi and setApiSub, then call build.
 * The StatusSubscriber wraps the caller's APISubscriber: subscribing shows loading, a value shows
 * content, and a failure shows the error stub, whose click retries through reLayoutShow. With a
 * view model bound, loading appears as its dialog instead of the LOADING stub.
 */
package cn.jx.android.controller;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import cn.jx.android.base.mvvm.IViewModel;
import cn.jx.android.net.APISubscriber;
import cn.jx.android.net.LiveSubscriber;
import cn.jx.android.widget.statestub.StatusStubController;
import cn.jx.android.widget.statestub.annotation.StatusStub;
import cn.jx.android.widget.statestub.controller.OnStatusLayoutChangedListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 1.根据数据加载结果，切换View展示状态
 * 2.数据还需处理，不单纯展示
 */
public class ViewStatusController extends StatusStubController implements IViewController {

    /**
     * apiExecute calls getApiObservable on every run, so each run can build a fresh request.
     */
    public interface OnViewDataObservable {
        public Observable getApiObservable();
    }

    private OnViewDataObservable mDataObservable;
    /**
     * Built once by setApiSub and reused for every apiExecute.
     */
    private StatusSubscriber mStatusSubscriber;
    private IViewModel mViewModel;


    public static ViewStatusController get() {
        return new ViewStatusController();
    }


    @Override
    public ViewStatusController bind(View view) {
        super.bind(view);
        return this;
    }

    public ViewStatusController bindModel(IViewModel viewModel) {
        mViewModel = viewModel;
        return this;
    }

    @Override
    public ViewStatusController setStubStatus(int stubStatus, int stubSubStatus) {
        super.setStubStatus(stubStatus, stubSubStatus);
        return this;
    }

    public ViewStatusController setApi(OnViewDataObservable dataObservable) {
        mDataObservable = dataObservable;
        return this;
    }

    public <T> ViewStatusController setApiSub(APISubscriber<T> subscriber) {
        // Only the first call takes effect, and later subscribers are ignored. The subscriber
        // reads the bound view's context and the view model, so call bind and bindModel first.
        if (mStatusSubscriber == null) {
            setOnStatusLayoutChangedListener(new OnStatusLayoutChangedListener() {
                @Override
                public void onOnStatusChanged(View statusLayoutMergerView, View stubView, int previousStatus, int currentStatus) {
                    //空数据或出错时，点击重新加载
                    if (currentStatus == StatusStub.EMPTY || currentStatus == StatusStub.ERROR) {
                        stubView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Leaves the empty or error stub before reLayoutShow shows loading
                                // and requests again.
                                changeStubStatus(StatusStub.CONTENT);
                                reLayoutShow();
                            }
                        });
                    }
                }

            });
            // getLiveSubscriber is an override point; ListStatusController returns its
            // list-handling subscriber here.
            mStatusSubscriber = getLiveSubscriber(subscriber);
        }
        return this;
    }

    public void build() {
        apiExecute();
    }

    /**
     * Needs setApi and setApiSub first. Work runs on the io scheduler and results are delivered on
     * the main thread.
     */
    public void apiExecute() {
        mDataObservable.getApiObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mStatusSubscriber);
    }

    public <T> StatusSubscriber<T> getLiveSubscriber(APISubscriber<T> subscriber) {
        return new StatusSubscriber<>(subscriber);
    }


    /**
     * An inner class, so its callbacks drive this controller's show, dismiss and stub status.
     */
    public class StatusSubscriber<T> extends LiveSubscriber<T> {

        public StatusSubscriber(@NonNull APISubscriber<T> subscriber) {
            super(getOwner(), subscriber);
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            super.onSubscribe(d);
            show();//打开加载中动画
        }

        @Override
        public void onError(int errorCode, String errorMsg, Throwable e) {
            super.onError(errorCode, errorMsg, e);
            dismiss();//关闭加载中动画
            changeStubStatus(StatusStub.ERROR);//错误状态
        }

        @Override
        public void onNext(@NonNull T t) {
            super.onNext(t);
            dismiss();//关闭加载中动画
            changeStubStatus(StatusStub.CONTENT);//展示内容
        }

    }

    @Override
    public void show() {
        if (mViewModel != null) {
            mViewModel.showLoadingDialog();
        } else {
            changeStubStatus(StatusStub.LOADING);//加载中状态
        }
    }


    @Override
    public void dismiss() {
        // Without a view model nothing is closed here; the LOADING stub is replaced when onNext or
        // onError changes the status.
        if (mViewModel != null) {
            mViewModel.dismissLoadingDialog();
        }
    }


    /**
     * 状态控制器重新布局展示
     */
    public void reLayoutShow() {
        show();
        apiExecute();
    }


    /**
     * Prefers the status layout's context when it is a lifecycle owner, such as an activity, then
     * the view model's activity, and otherwise returns null.
     */
    private LifecycleOwner getOwner() {
        LifecycleOwner owner = null;
        if (getStatusLayout().getContext() instanceof LifecycleOwner) {
            owner = (LifecycleOwner) getStatusLayout().getContext();
        } else if (mViewModel != null) {
            owner = mViewModel.getModelOwner();
        }
        return owner;
    }

}
