/*
 * Serializable bean for one goods line of an order, used as the element type of Order.orderGoods;
 * price, quantity and totals are Strings, so they must be parsed before any arithmetic.
 */
package com.galtatra.puhuiyouping.module.me.bean

import java.io.Serializable

class Order_Comm : Serializable {
    /**
     * 商品id
     */
    var goods_id: String? = null
    /**
     * 名称
     */
    var goods_name: String? = null
    /**
     * 尺码
     */
    var sku_name: String? = null
    /**
     * 图片url
     */
    var imgurl: String? = null
    /**
     * 商品单价
     */
    var price: String? = null
    /**
     * 数量
     */
    var num: String? = null
    /**
     * 商品总价
     */
    var total_price: String? = null
    /**
     * 商品总价
     */
    var goods_money: String? = null
    /**
     * Unlike the other fields, state starts at 0 rather than null.
     */
    var state: Int? = 0
    var order_id: String? = null
}
