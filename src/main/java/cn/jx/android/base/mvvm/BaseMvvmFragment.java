/*
 * Base fragment that builds its view model from the subclass's type argument when initView runs.
 * The model is scoped to the fragment itself and is given the host activity.
 */
package cn.jx.android.base.mvvm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.jx.android.base.IBaseInit;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseMvvmFragment<VM extends BaseViewModel> extends Fragment implements IBaseInit, View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    protected VM vModel;

    protected Context mContext;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void initView(Bundle bundle) {
        // vModel stays null until this point. After onDestroyView clears the model's activity, a
        // later initView gets the same cached model from the provider while the fragment lives,
        // and sets the activity again.
        vModel = initViewModel();
        vModel.onCreate(getActivity());
    }

    //通过泛型，创建一个viewModel对象
    public VM initViewModel() {
        Type superclass = getClass().getGenericSuperclass();
        Class classType = null;
        if (superclass instanceof ParameterizedType) {
            classType = (Class) ((ParameterizedType) superclass).getActualTypeArguments()[0]; // 第一个参数
        }else{
            classType = BaseViewModel.class;
        }

        return (VM) new ViewModelProvider(this).get(classType);
    }

    @Override
    public void onDestroyView() {
        vModel.onDestory();
        super.onDestroyView();
    }

}
