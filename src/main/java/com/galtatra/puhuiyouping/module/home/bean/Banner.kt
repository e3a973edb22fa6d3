package com.galtatra.puhuiyouping.module.home.bean

/**
 * Every field, type included, is a nullable String, so a field absent from the data stays null.
 */
class Banner{
    //type 0代表产品 ，1代表URL，2代表 无跳转
    var type:String?=null

    //url地址
    var banner_url:String?=null

    //商品详情就是商品id,如果是类型就是 类型id
    var jump_id:String?=null

    var id:String?=null
    //图片
    var imgs:String?=null

    //url 路径
    var jump_url:String?=null

}
