/*
 * Callback fired by StatusLayout after swapping visibility between the old and new status views.
 */
package cn.jx.android.widget.statestub.controller;

import android.view.View;

import cn.jx.android.widget.statestub.annotation.StatusStub;

/**
 * Status change monitoring
 **/
public interface OnStatusLayoutChangedListener {
    void onOnStatusChanged(View oldView, View newView, @StatusStub int oldStatus, @StatusStub int newStatus);
}
