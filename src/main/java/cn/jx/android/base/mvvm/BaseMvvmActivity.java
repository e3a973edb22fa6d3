/*
 * Base activity that builds its view model from the subclass's type argument and ties the model to
 * the activity's lifecycle. The model is created and handed the activity before super.onCreate,
 * and released before super.onDestroy.
 */
package cn.jx.android.base.mvvm;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.jx.android.base.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseMvvmActivity<VM extends BaseViewModel<BaseRepositoryModel>> extends BaseActivity {

    protected VM vModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        vModel = initViewModel();
        vModel.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    //通过泛型，创建一个viewModel对象
    public VM initViewModel() {
        // Only the direct superclass is read. For LoginActivity extends
        // BaseMvvmActivity<LoginViewModel> this yields LoginViewModel, while a subclass of
        // LoginActivity falls back to BaseViewModel.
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
    protected void onDestroy() {
        vModel.onDestory();
        super.onDestroy();
    }
}
