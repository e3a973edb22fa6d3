/*
 * Holds global settings: the map from each non-content status to its ViewStub id, and a shared
 * StatusStubImpl whose postcards every new StatusStubController copies when constructed.
 */
package cn.jx.android.widget.statestub;

import android.util.SparseIntArray;

import cn.jx.android.lib.base.R;
import cn.jx.android.widget.statestub.annotation.StatusStub;
import cn.jx.android.widget.statestub.controller.StatusStubImpl;

/**
 * Global Configuration file
 **/
public class StatusStubConfig {

    public static final int UI_STATUS_SIZE = 4;
    public static volatile SparseIntArray ID_ROUTER = new SparseIntArray(UI_STATUS_SIZE);

    static {
        ID_ROUTER.put(StatusStub.LOADING, R.id.view_stub_loading);
        ID_ROUTER.put(StatusStub.ERROR, R.id.view_stub_error);
        ID_ROUTER.put(StatusStub.EMPTY, R.id.view_stub_empty);
    }

    /**
     * Edits here reach only controllers created afterwards.
     */
    private static StatusStubImpl mStatusProvider = new StatusStubImpl();

    public static StatusStubImpl get() {
        return mStatusProvider;
    }
}
