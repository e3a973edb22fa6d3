package cn.jx.android.widget.statestub.controller;

import cn.jx.android.widget.statestub.annotation.StatusStub;

/**
 * Instruction for the layout of the state management switch
 **/
public interface IStatusController {
    /**
     * Switches the visible view. Asking for the current status does nothing.
     */
    void changeStubStatus(@StatusStub int status);
}
