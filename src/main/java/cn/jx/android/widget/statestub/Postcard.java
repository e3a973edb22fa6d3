/*
 * Pairs a status with the layout resource shown for it; StatusStubImpl keeps one per status and
 * clones them when copying configuration.
 */
package cn.jx.android.widget.statestub;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import cn.jx.android.widget.statestub.annotation.StatusStub;

public class Postcard implements Cloneable {

    @StatusStub
    public int stubStatus;
    @LayoutRes
    public int layoutResId;

    /**
     * Leaves layoutResId at 0, which StatusLayout treats as having no layout for this status.
     */
    public Postcard(@StatusStub int status) {
        stubStatus = status;
    }

    public Postcard(@StatusStub int status, @LayoutRes int layoutResId) {
        this.stubStatus = status;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
