/*
 * A view controller that can show and dismiss its loading state.
 */
package cn.jx.android.controller;

public interface IViewController {

    public void show();

    public void dismiss();
}
