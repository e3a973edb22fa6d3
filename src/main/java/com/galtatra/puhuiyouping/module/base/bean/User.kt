package com.galtatra.puhuiyouping.module.base.bean

import java.io.Serializable

//id 用户ID
//headpic 头像
//nickname 昵称
//mobile 手机号码
//sex 性别1男2女
//web_auth 0通过1未通过
//invite_code 邀请码
//live 会员级别
//token 用户唯一标示
//count_points 总贡献值
//points 可用贡献
//money 可提现金额
//zhitui 直推会员
class   User {
    var id: String? = null
    var mobile: String? = null
    var nickname: String? = null
    var headpic: String? = null
    var web_auth: Int? = null
    var invite_code: String? = null
    var sex: Int? = null
    var live = 0f
    var token: String? = null
    var money: String? = null
    var count_points: String? = null
    var points: String? = null
    var red_money: String? = null
    var zhitui: String? = null
    var tuanduinum: String? = null
    var shop: Shop? = null
    /**
     * Kept apart from shop.shop_name, so either or both may be set.
     */
    var shop_name: String? = null

    /**
     * Shop is Serializable but User is not, so only Shop can go into an Intent or Bundle as
     * Serializable.
     */
    class Shop : Serializable {
        var shop_name: String? = null
    }
}
