/*
 * Serializable bean describing one order: identifiers, money amounts kept as strings, receiver
 * details, numeric payment, shipment and general state codes, timestamps, and nested lists of
 * goods lines, shops and refund entries. Every field is nullable and starts as null, so readers
 * must null-check each one. The nested Shop and TuiInfo classes, and Order_Comm, also implement
 * Serializable, because Java serialization of an Order fails if any element of its lists is not
 * serializable.
 */
package com.galtatra.puhuiyouping.module.me.bean

import java.io.Serializable

class Order : Serializable {
    /**
     * 订单id
     */
    var order_id: String? = null
    /**
     * 订单编号
     */
    var order_num: String? = null
    /**
     * 商品信息
     */
    var orderGoods: List<Order_Comm>? = null
    /**
     * 店铺信息
     */
    var goods_list: List<Shop>? = null
    /**
     * 支付金额
     */
    var order_money: String? = null
    /**
     * 商品金额
     */
    var goods_money: String? = null
    /**
     * 运费
     */
    var shipping_money: String? = null
    /**
     * 收货人姓名
     */
    var receiver_name: String? = null
    /**
     * 收货人地址
     */
    var receiver_address: String? = null
    /**
     * 收货人城市
     */
    var receiver_city: String? = null
    /**
     * 收货人手机号
     */
    var receiver_mobile: String? = null
    /**
     * 配送状态
     */
    var shipment_state: Int? = null
    /**
     * 付款状态
     */
    var payment_state: Int? = null
    /**
     * 状态
     */
    var state: Int? = null
    /**
     * 付款类型
     */
    var payment_type: String? = null
    /**
     * 下单时间
     */
    var create_time: String? = null
    /**
     * 支付时间
     */
    var pay_time: String? = null
    /**
     * 更新时间
     */
    var update_time: String? = null
    /**
     * 类型文字
     */
    var type_str: String? = null
    var type_btn: String? = null
    /**
     * 退单信息
     */
    var tui: List<TuiInfo>? = null

    /**
     * Element type of goods_list; holds three nullable strings.
     */
    class Shop : Serializable {
        var shop_head: String? = null
        var shop_name: String? = null
        var shop_profiles: String? = null
    }

    /**
     * Element type of tui, the refund records; the amount is a String and the status is a nullable
     * Int code.
     */
    class TuiInfo : Serializable {
        var message: String? = null
        var remark: String? = null
        var money: String? = null
        var status: Int? = null
        var create_time: String? = null
    }
}
