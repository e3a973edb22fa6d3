/*
 * Stores one Postcard per status in a sparse array. setStubStatus creates or updates an entry,
 * getStubStatus reads it, and copyConfig clones every entry into another instance, which is how
 * each controller inherits the global configuration.
 */
package cn.jx.android.widget.statestub.controller;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.jx.android.widget.statestub.Postcard;
import cn.jx.android.widget.statestub.StatusStubConfig;
import cn.jx.android.widget.statestub.annotation.StatusStub;

/**
 * Status management implementation scheme
 **/
public class StatusStubImpl implements IStatesWrapper, Cloneable {

    private final SparseArray<Postcard> mPostcardArray = new SparseArray<>(StatusStubConfig.UI_STATUS_SIZE);

    @Override
    public IStatesWrapper setStubStatus(@StatusStub int status, int layoutResID) {
        Postcard postcard = mPostcardArray.get(status);
        // Reuses an existing postcard, so a repeated call for a status just replaces its layout.
        if (postcard == null) {
            postcard = new Postcard(status);
            mPostcardArray.put(status, postcard);
        }
        postcard.layoutResId = layoutResID;
        return this;
    }

    @Override
    public Postcard getStubStatus(@StatusStub int status) {
        Postcard postcard = mPostcardArray.get(status);
        // Logs and returns null for an unregistered status; StatusLayout then leaves the displayed
        // status unchanged.
        if (postcard == null) {
            Log.e("StatusStubImpl", String.format("This StatusStub no't Exist, Please \u2018StatusConfig.get().setStubStatus(%d)\u2019 !", status));
        }
        return postcard;
    }

    /**
     * Overwrites matching statuses in the target and keeps its other entries; cloning keeps later
     * edits on either side apart.
     */
    public final void copyConfig(StatusStubImpl stubProvider) {
        try {
            Postcard postcard;
            for (int i = 0, length = mPostcardArray.size(); i < length; i++) {
                postcard = (Postcard) mPostcardArray.valueAt(i).clone();
                stubProvider.mPostcardArray.put(mPostcardArray.keyAt(i), postcard);
            }
        } catch (CloneNotSupportedException e) {
            // A clone failure stops the copy, leaving entries already copied in place.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
