/*
 * Holds a shop's head image, id, name and profile, all as nullable strings.
 */
package com.galtatra.puhuiyouping.module.home.bean

class Shop {
    var shop_head: String? = null  //店铺头像

    var shop_id: String? = null  //店铺ID

    var shop_name: String? = null  //店铺名称

    var shop_profiles: String? = null  //店铺简介

}
