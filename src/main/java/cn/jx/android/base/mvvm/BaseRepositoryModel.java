/*
 * Abstract base for repository models, offering only a no-argument constructor.
 */
package cn.jx.android.base.mvvm;

public abstract  class BaseRepositoryModel implements IRepositoryModel {


    public BaseRepositoryModel() {

    }

}
