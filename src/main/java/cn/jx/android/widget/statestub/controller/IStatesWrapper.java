/*
 * Sets and reads the layout registered per status; implemented by StatusStubImpl and by
 * StatusStubController, which delegates to it.
 */
package cn.jx.android.widget.statestub.controller;

import androidx.annotation.LayoutRes;

import cn.jx.android.widget.statestub.Postcard;
import cn.jx.android.widget.statestub.annotation.StatusStub;

/**
 * Interface of state management
 **/
public interface IStatesWrapper {
    IStatesWrapper setStubStatus(@StatusStub int status, @LayoutRes int layoutResID);

    Postcard getStubStatus(@StatusStub int status);
}
