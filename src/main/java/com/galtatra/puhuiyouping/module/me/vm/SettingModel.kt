/*
 * Wraps the SettingApi endpoints for settings, profile, shop, coupon and address requests. Each
 * method builds one request, casts its Observable to the caller's T, and hands it with the
 * subscriber to the inherited apiExecute. The methods differ mainly in which apiExecute overload
 * and flags they use. Six pass true, setConfig and edit_address pass false, inviteCode, feedback
 * and bindMobile use the two-argument form, and get_top_goods passes two false flags. app_img_id
 * is the only method that builds a request body itself, a multipart part for one file. address
 * chooses between adding and editing according to whether an Address is given.
 */
package com.galtatra.puhuiyouping.module.me.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.base.bean.Address
import com.galtatra.puhuiyouping.module.me.SettingApi

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Keeps no state; every method is a single request with no ordering between calls.
 */
class SettingModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {


    /**
     * Passes false as the first flag, where six other calls here pass true; type and status go to
     * the API unchanged.
     */
    fun <T> setConfig(type: Int, status: Int, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java).setConfig(type, status) as Observable<T>)
            .apply {
                super.apiExecute(false, this, subscriber)
            }
    }

    /**
     * Uses the apiExecute overload without a leading flag, as feedback and bindMobile also do.
     */
    fun <T> inviteCode(subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java).inviteCode() as Observable<T>)
            .apply {
                super.apiExecute(this, subscriber)
            }
    }

    fun <T> feedback(content: String, mobile: String, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java).feedback(content, mobile) as Observable<T>)
            .apply {
                super.apiExecute(this, subscriber)
            }
    }

    /**
     * The parameters arrive as code then mobile, but the API is called with mobile first, so
     * callers must follow this method's order, not SettingApi's.
     */
    fun <T> bindMobile(
        code: String,
        mobile: String,
        subscriber: APISubscriber<T>
    ) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java).bindMobile(mobile, code) as Observable<T>)
            .apply {
                super.apiExecute(this, subscriber)
            }
    }

    /**
     * 创建店铺
     */
    fun <T> set_shop(
        shop_mobile: String,
        shop_uname: String,
        shop_name: String,
        shop_fanwei: String,
        shop_details: String,
        subscriber: APISubscriber<T>
    ) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .set_shop(shop_mobile, shop_uname, shop_name, shop_fanwei, shop_details) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

    /**
     * 购买优惠券
     */
    fun <T> get_top(goods_id: String, payment_type: String, num: Int, payment_pwd: String, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .get_top(goods_id, payment_type, num, payment_pwd) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }


    /**
     * 获取优惠券商品
     */
    fun <T> get_top_goods(goods_id: String, num: Int, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .get_top_goods(goods_id, num) as Observable<T>)
            .apply {
                // This is the only call here that uses the overload with two leading flags, and
                // both are false.
                super.apiExecute(false, false, this, subscriber)
            }
    }

    /**
     * 上传图片
     *
     * @param file         文件
     * @param subscriber  回调
     */
    fun <T> app_img_id(file: File, subscriber: APISubscriber<T>) {
        val fileBodyMap = HashMap<String, RequestBody>()
        // When used as a multipart part-map key, this builds the filename into the part header:
        // for photo.jpg the key becomes img"; filename="photo.jpg, which inside name="..." yields
        // name="img"; filename="photo.jpg".
        val partName = "img\"; filename=\"" + file.name
        // The whole file becomes the part body with media type multipart/form-data; OkHttp reads
        // the file when the request is written, not at this line.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        fileBodyMap.put(partName, requestFile)
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .app_img_id(fileBodyMap) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

    /**
     * 编辑用户信息
     */
    fun <T> editUser(nickname: String, sex: String, headpic: String, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java).editUser(nickname, sex, headpic) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

    fun <T> address(
        address: Address?,
        name: String,
        mobile: String,
        province: String,
        city: String,
        county: String,
        detail: String,
        is_default: Int?, subscriber: APISubscriber<T>
    ) {
        // A null address means a new entry is added; otherwise the same fields are sent as an edit
        // of address.id. is_default is passed through unchanged in both branches and may be null.
        if (address == null)
            (RetrofitManager.getInstance().getApi(SettingApi::class.java)
                .add_address(name, mobile, province, city, county, detail, is_default) as Observable<T>)
                .apply {
                    super.apiExecute(true, this, subscriber)
                }
        else
            (RetrofitManager.getInstance().getApi(SettingApi::class.java)
                .edit_address(
                    address.id,
                    name,
                    mobile,
                    province,
                    city,
                    county,
                    detail,
                    is_default
                ) as Observable<T>)
                .apply {
                    super.apiExecute(true, this, subscriber)
                }
    }

    /**
     * 编辑地址
     */
    fun <T> edit_address(address: Address, is_default: Int?, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .edit_address(address.id, is_default) as Observable<T>)
            .apply {
                // Sends only address.id and is_default, not the name, phone and region fields that
                // the full edit in address sends, and passes false as the first flag.
                super.apiExecute(false, this, subscriber)
            }
    }

    /**
     * Only address.id is sent; the rest of the Address is not used.
     */
    fun <T> del_address(address: Address, subscriber: APISubscriber<T>) {
        (RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .del_address(address.id) as Observable<T>)
            .apply {
                super.apiExecute(true, this, subscriber)
            }
    }

}
