/*
 * Adapts an RxJava observer to a lifecycle-aware one. Each Rx callback writes a state code and its
 * payload into one shared ResultData and posts it through a MutableLiveData. An observer
 * registered in init then replays the event on the wrapped APISubscriber while the LifecycleOwner
 * is active. Because the same ResultData object is reused, fields from earlier events stay set.
 * Errors are first classified by the inherited onError(Throwable) and then arrive through the
 * int-code overload.
 */
package cn.jx.android.net;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.jx.android.base.BaseApplication;
import cn.jx.android.log.JXLog;
import cn.jx.android.router.JXRouter;
import cn.jx.android.util.UiUtil;
import cn.galtatra.puhuiyouping.api.user.IUserProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * @description LiveSubscriber<br />
 */
public class LiveSubscriber<T> extends APISubscriber<T> {

    private final String TAG = this.getClass().getSimpleName();
    private LiveSubscriber<T>.ResultData resultData;
    /**
     * setValue must run on the main thread. An owner that is not active receives only the latest
     * value once it becomes active, so several events posted while it is stopped collapse into the
     * last one.
     */
    private final MutableLiveData<LiveSubscriber<T>.ResultData> resultLiveData = new MutableLiveData<>();

    /** 出错时是否toast显示错误信息 */
    private boolean mIsToast = true;

    public LiveSubscriber(LifecycleOwner owner, @NonNull APISubscriber<T> apiSubscriber) {
        init(owner, apiSubscriber);
    }

    public LiveSubscriber(boolean isToast, LifecycleOwner owner, @NonNull APISubscriber<T> apiSubscriber) {
        mIsToast = isToast;
        init(owner, apiSubscriber);
    }

    private void init(LifecycleOwner owner, @NonNull APISubscriber<T> apiSubscriber) {
        this.resultData = new ResultData();
        // observe must also be called on the main thread; LiveData drops this registration when
        // the owner is destroyed.
        this.resultLiveData.observe(owner, new Observer<ResultData>() {
            @Override
            public void onChanged(LiveSubscriber<T>.ResultData resultData) {
                if (null == apiSubscriber) {
                    return;
                }
                if (resultData.result_state == LiveSubscriber.ResultData.STATE_SUBSCRIBE) {
                    apiSubscriber.onSubscribe(resultData.disposable);
                } else if (resultData.result_state == LiveSubscriber.ResultData.STATE_NEXT) {
                    // Exceptions thrown by the wrapped onNext are printed and swallowed, so they
                    // never reach the Rx chain.
                    try {
                        apiSubscriber.onNext(resultData.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultData.result_state == LiveSubscriber.ResultData.STATE_ERROR) {
                    // Calls the int-code overload, so a wrapped subscriber that keeps the base
                    // version also runs its onComplete right after.
                    apiSubscriber.onError(resultData.errorCode, resultData.errorMsg, resultData.th);
                } else if (resultData.result_state == LiveSubscriber.ResultData.STATE_COMPLETE) {
                    apiSubscriber.onComplete();
                }
            }
        });
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        super.onSubscribe(d);
        this.resultData.result_state = LiveSubscriber.ResultData.STATE_SUBSCRIBE;
        this.resultData.disposable = d;
        this.resultLiveData.setValue(this.resultData);
    }

    @Override
    public void onNext(@NonNull T t) {
        // The logged boolean tells whether onNext runs on the main thread, which setValue below
        // requires.
        JXLog.d(TAG, "onNext: data=" + t + "--" + (Thread.currentThread() == Looper
                .getMainLooper().getThread()));
        this.resultData.result_state = LiveSubscriber.ResultData.STATE_NEXT;
        this.resultData.data = t;
        this.resultLiveData.setValue(this.resultData);
    }

    @Override
    public void onError(int errorCode, String errorMsg, Throwable th) {
        th.printStackTrace();
        JXLog.d(TAG, "onError---->errorCode=" + errorCode + "--errorMsg=" + errorMsg);
        if (mIsToast) {
            UiUtil.showToast(errorMsg);
        }
        // A login-expired code whose message mentions login opens the login screen and returns
        // early, so the wrapped subscriber gets no error event. For example, code 10001 with
        // message "请重新登录" takes this path.
        if (errorCode == ResponseState.LOGIN_OUT && errorMsg.contains("登录")) {
            //show login View
            IUserProvider userProvider = JXRouter.getInstance().navigation(IUserProvider.class);
            userProvider.startToLogin(BaseApplication.getInstance(), null);
            return;
        }
        // super is not called here, so the base overload's onComplete does not run on this path.
        this.resultData.result_state = LiveSubscriber.ResultData.STATE_ERROR;
        this.resultData.errorCode = errorCode;
        this.resultData.errorMsg = errorMsg;
        this.resultData.th = th;
        this.resultLiveData.setValue(this.resultData);
    }

    @Override
    public void onComplete() {
        JXLog.d(TAG, "onComplete: ");
        this.resultData.result_state = LiveSubscriber.ResultData.STATE_COMPLETE;
        this.resultLiveData.setValue(this.resultData);
    }

    public class ResultData {
        public static final int STATE_SUBSCRIBE = 0;
        public static final int STATE_NEXT = 1;
        public static final int STATE_ERROR = 2;
        public static final int STATE_COMPLETE = 3;
        public T data;
        public int errorCode;
        public String errorMsg;
        public int result_state;
        public Throwable th;
        public Disposable disposable;

        public ResultData() {
        }
    }
}
