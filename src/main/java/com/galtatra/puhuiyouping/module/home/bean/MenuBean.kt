/*
 * Holds one menu or category entry.
 */
package com.galtatra.puhuiyouping.module.home.bean

class MenuBean {

    var id:String?=null

    /**
     * 菜单名称
     */
    var nav_name:String?=null

    //分类名称
    var category_name:String?=null
    //分类ID
    var category_id:String? = null
    //分类图片
    var img_id: String? = null

   /**
    * Children are MenuBean too, so entries can nest to any depth.
    */
   var categoryList:MutableList<MenuBean>?=null
}
