/*
 * Wraps a content view in a FrameLayout that swaps it with loading, error or empty views on
 * demand. The constructor inflates a layout whose ViewStubs are found by the ids in
 * StatusStubConfig.ID_ROUTER, and adds the content view first. changeStubStatus resolves the
 * current and target views through findViewByStatus, which inflates a stub lazily from the
 * controller's Postcard and caches it, then flips their visibility and tells the controller's
 * listener.
 */
package cn.jx.android.widget.statestub;

import android.animation.LayoutTransition;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.jx.android.lib.base.R;
import cn.jx.android.widget.statestub.annotation.StatusStub;
import cn.jx.android.widget.statestub.controller.IStatusController;

/**
 * Status management layout
 **/
public class StatusLayout extends FrameLayout implements IStatusController {

    private final SparseArray<View> mStatusViewCache;
    private StatusStubController mStatusController;
    private int mCurrentStatus = StatusStub.CONTENT;
    private View mContentView, mTargetView;

    /**
     * @param controller StatusStubController
     * @param content contents
     */
    public StatusLayout(@NonNull StatusStubController controller, @NonNull View content) {
        super(content.getContext());
        mStatusController = controller;
        mContentView = content;
        mTargetView = content;
        mStatusViewCache = new SparseArray<>(StatusStubConfig.UI_STATUS_SIZE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lb_status_controller, this);

        mStatusViewCache.put(StatusStub.CONTENT, mContentView);
        // Index 0 puts the content beneath the stub views, since FrameLayout draws later children
        // on top.
        super.addView(mContentView, 0);
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    public void changeStubStatus(@StatusStub int status) {
        if (mCurrentStatus == status) { return; }
        View oldView = findViewByStatus(mCurrentStatus);
        View newView = findViewByStatus(status);
        // If either view cannot be resolved, nothing changes: no visibility flip, no callback, and
        // mCurrentStatus keeps its value.
        if (oldView == null) {
            return;
        }
        if (newView == null) {
            return;
        }
        oldView.setVisibility(GONE);
        newView.setVisibility(VISIBLE);
        // Runs before mCurrentStatus is updated, so both statuses are passed; e.g. CONTENT to
        // LOADING passes 200 then 100.
        if (mStatusController.getOnStatusLayoutChangedListener() != null) {
            mStatusController.getOnStatusLayoutChangedListener()
                    .onOnStatusChanged(oldView, newView, mCurrentStatus, status);
        }
        mCurrentStatus = status;
    }

    private View findViewByStatus(@StatusStub int status) {
        View view = mStatusViewCache.get(status);
        // A ViewStub can inflate only once, so repeat lookups come from this cache; a layout set
        // after the first inflation is therefore not used.
        if (view != null) { return view; }
        int id_status = StatusStubConfig.ID_ROUTER.get(status);
        Postcard postcard = mStatusController.getStubStatus(status);
        if (postcard == null || postcard.layoutResId <= 0) { return null; }
        ViewStub vs = findViewById(id_status);
        vs.setLayoutResource(postcard.layoutResId);
        view = vs.inflate();
        vs.setLayoutResource(postcard.layoutResId);
        mStatusViewCache.put(status, view);
        return view;
    }
}
