/*
 * View model that keeps a weak link to its activity, runs RxJava requests for it, and shows one
 * loading dialog shared by overlapping requests. onCreate stores the activity; it is called by the
 * activity constructor or by the base screens. apiExecute then subscribes on the io scheduler,
 * delivers on the main thread, and passes results to a LiveSubscriber built from the error flag,
 * the activity and the caller's subscriber. The dialog is counted: each loading request raises
 * showCount and each finished one lowers it.
 */
package cn.jx.android.base.mvvm;

import android.app.Application;
import android.app.Dialog;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;

import cn.jx.android.lib.base.R;
import cn.jx.android.net.APISubscriber;
import cn.jx.android.net.LiveSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class BaseViewModel<RM extends BaseRepositoryModel> extends AndroidViewModel implements IViewModel {
    protected final String TAG = getClass().getSimpleName();

    protected RM repModel;


    /**
     * Weak, so a model that outlives its screen does not keep the activity in memory.
     */
    protected WeakReference<FragmentActivity> mActivity;

    private Dialog loadingDialog;
    private int showCount;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public BaseViewModel(@NonNull FragmentActivity activity) {
        super(activity.getApplication());
        onCreate(activity);

    }

    @Override
    public void onCreate(FragmentActivity activity) {
        this.mActivity = new WeakReference<>(activity);
    }


    /**
     * The shorter overloads default to no loading dialog, and then to showing errors.
     */
    public <T> void apiExecute(Observable<T> obs, APISubscriber<T> sub) {
        apiExecute(false, obs, sub);
    }

    public <T> void apiExecute(boolean isLoading, Observable<T> obs, APISubscriber<T> sub) {
        apiExecute(isLoading, true, obs, sub);
    }

    public <T> void apiExecute(boolean isLoading, boolean showError, Observable<T> obs, APISubscriber<T> sub) {
        // Quits silently once the activity has been collected.
        if(mActivity.get()==null)return;
        obs.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoading) return;
                        showLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the terminal event is delivered on the main thread, or on
                        // disposal, so each shown dialog gets one matching dismiss.
                        if (!isLoading) return;
                        dismissLoadingDialog();

                    }
                })
                .subscribe(new LiveSubscriber<>(showError,mActivity.get(),sub));
    }




    @Override
    public void showLoadingDialog() {
        showCount++;
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != mActivity.get()) {//页面重建后换用新页面的加载框
            loadingDialog = new Dialog(mActivity.get(), R.style.base_dialog_app);
            loadingDialog.setOwnerActivity(mActivity.get());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(R.layout.base_dialog_loading);
            WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();

            loadingDialog.getWindow().setDimAmount(0f);
            loadingDialog.getWindow().setAttributes(layoutParams);

        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Example: two loading requests raise the count to 2. The first to finish drops it to 1
        // and leaves the dialog up; the second drops it to 0 and dismisses it.
        showCount--;
        if (showCount <= 0) {
            if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getWindow() != null) {
                loadingDialog.dismiss();
                showCount = 0;
            }
        }


    }

    @Override
    public LifecycleOwner getModelOwner() {
        return mActivity!=null?mActivity.get():null;
    }

    @Override
    public void onDestory() {
        mActivity.clear();
        mActivity=null;
    }

}
