/*
 * Per-view controller holding its own copy of the global postcards and a listener. bind swaps the
 * target view out of its parent for a StatusLayout that wraps it, and changeStubStatus forwards to
 * that layout, so bind must come first. The layout reads postcards and the listener back through
 * this controller.
 */
package cn.jx.android.widget.statestub;

import android.view.View;
import android.view.ViewGroup;

import cn.jx.android.widget.statestub.annotation.StatusStub;
import cn.jx.android.widget.statestub.controller.IStatesWrapper;
import cn.jx.android.widget.statestub.controller.IStatusController;
import cn.jx.android.widget.statestub.controller.OnStatusLayoutChangedListener;
import cn.jx.android.widget.statestub.controller.StatusStubImpl;

/**
 * core controller
 **/
public class StatusStubController implements IStatesWrapper, IStatusController {

    protected StatusLayout mStatusLayout;
    private StatusStubImpl mStubProvider = new StatusStubImpl();
    private OnStatusLayoutChangedListener mLayoutChangedListener;

    public StatusStubController() {
        // Initialization global configuration
        StatusStubConfig.get().copyConfig(mStubProvider);
    }

    /**
     * Returns a new controller on each call, not a shared one.
     */
    public static StatusStubController get() {
        return new StatusStubController();
    }

    public StatusStubController bind(View targetView) {
        if (targetView == null) { throw new RuntimeException("targetView is null"); }
        // The target must already sit in a ViewGroup parent.
        ViewGroup viewParent = (ViewGroup) targetView.getParent();
        int index = 0;
        for (int i = 0; i < viewParent.getChildCount(); i++) {
            if (viewParent.getChildAt(i) == targetView) { index = i; break; }
        }

        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        // The target is removed before wrapping, since a view can have only one parent; the
        // wrapper then takes its index and layout params, so the surrounding layout keeps its
        // order and sizing.
        viewParent.removeViewAt(index);
        mStatusLayout = new StatusLayout(this, targetView);
        viewParent.addView(mStatusLayout, index, params);
        return this;
    }

    public StatusLayout getStatusLayout() {
        return this.mStatusLayout;
    }

    @Override
    public StatusStubController setStubStatus(@StatusStub int status, int layoutResID) {
        // Changes only this controller's copy; a status already inflated keeps its cached view.
        mStubProvider.setStubStatus(status, layoutResID);
        return this;
    }

    @Override
    public Postcard getStubStatus(int status) {
        return mStubProvider.getStubStatus(status);
    }

    @Override
    public void changeStubStatus(@StatusStub int status) {
        mStatusLayout.changeStubStatus(status);
    }

    public StatusStubController setOnStatusLayoutChangedListener(OnStatusLayoutChangedListener listener) {
        mLayoutChangedListener = listener;
        return this;
    }

    public OnStatusLayoutChangedListener getOnStatusLayoutChangedListener() { return mLayoutChangedListener; }
}
