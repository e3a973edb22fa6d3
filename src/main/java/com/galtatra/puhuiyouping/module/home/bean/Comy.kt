/*
 * Holds one product's data as mutable, nullable fields, with isSelect as a plain flag that starts
 * false. Because it implements Serializable, Comy objects, and Order objects holding lists of
 * them, can go through Java serialization.
 */
package com.galtatra.puhuiyouping.module.home.bean

import java.io.Serializable

open class Comy :Serializable{
    //商品id
    var goods_id: String? =null
    //商品名字
    var goods_name: String? =null

    var market_price: String? =null//商品市场价
    //商品价格
    var price:String? =null
    //商品图片
    var imgs:String? =null
    //sku_id
    var sku_id:String?=null
    //销量
    var sales:String?=null

    //商品规格图片
    var goods_image:String? =null
    //标签 一般 折扣，等等
    var goods_label:String?=null


    //购物车id
    var cart_id:String? =null
    //商品数量
    var goods_num:String?=null

    //存储商品的数量
    var stock_num:Int?=null
    //规格选中的商品数量
    var stock:Int?=null

    //是否选中
    var isSelect=false

    /**
     * String templates write any null field as the text null, and Order's toString prints its
     * goods through this output.
     */
    override fun toString(): String {
        return "Comy(goods_id=$goods_id, goods_name=$goods_name, market_price=$market_price, price=$price, imgs=$imgs, sales=$sales, goods_image=$goods_image, goods_label=$goods_label, cart_id=$cart_id, goods_num=$goods_num, stock_num=$stock_num, isSelect=$isSelect)"
    }


}
