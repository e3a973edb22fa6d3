/*
 * Extends Comy with detail data (a video, content text, an image list, a Shop and a spec tree), so
 * one object carries both kinds of fields.
 */
package com.galtatra.puhuiyouping.module.home.bean

class ComyInfo:Comy() {


    //商品详情的视频
    var video:String?=null

    // json内容
    var content:String?=null
    //轮播图
    var banner_imgs_url:MutableList<String>?=null


    //店铺信息
    var shoplist:Shop?=null


    //商品的详情的规格的数据
    var sku_arr:Comy_Spec?=null

    /**
     * A tree of spec groups, where each group has a key pair k and k_s and a list v of options.
     */
    class Comy_Spec {
        var tree: MutableList<Comm_Spec_Data>? = null

        class Comm_Spec_Data {
            var k: String? = null
            var k_s: String? = null
            var v: MutableList<Comm_Spec_Data_List>? = null

            class Comm_Spec_Data_List {
                var id: String? = null
                var img_id: String? = null
                var name: String? = null
                var imgUrl: String? = null

            }
        }
    }




}
