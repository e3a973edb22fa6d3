package cn.jx.android.base.mvvm;

/**
 * Model层基类
 */
public interface IRepositoryModel {

}
