/*
 * Groups a list of Comy goods under one shop's id, name, profile and head image, plus a selection
 * flag.
 */
package com.galtatra.puhuiyouping.module.home.bean

import java.io.Serializable

class Order :Serializable{
    //店铺id
    var shop_id:String?=null

    //店铺名称
    var shop_name:String?=null
    //店铺简介
    var shop_profiles:String?=null
    //店铺头像
    var shop_head:String?=null



    //购物商品的列表
    var goods_list:MutableList<Comy>?=null

    //是否选中
    var isSelect=false

    /**
     * goods_list prints through each Comy's own toString.
     */
    override fun toString(): String {
        return "Order(shop_id=$shop_id, shop_name=$shop_name, shop_profiles=$shop_profiles, shop_head=$shop_head, goods_list=$goods_list, isSelect=$isSelect)"
    }


}
