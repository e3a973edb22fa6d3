/*
 * Contract that a view model offers to screens and controllers: lifecycle hooks, loading-dialog
 * control and a lifecycle owner.
 */
package cn.jx.android.base.mvvm;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

public interface IViewModel {
    public void onCreate(FragmentActivity activity);

    public void showLoadingDialog();

    public void dismissLoadingDialog();

    LifecycleOwner getModelOwner();

    public void onDestory();
}
