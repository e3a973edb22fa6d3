/*
 * Holds one delivery address as mutable nullable fields, and is Serializable so it can go through
 * Java serialization.
 */
package com.galtatra.puhuiyouping.module.base.bean

import java.io.Serializable

class Address : Serializable {
    var id: String? = null
    var name: String? = null
    var mobile: String? = null
    var province: String? = null
    var city: String? = null
    var county: String? = null
    var detail: String? = null

    // 1 默认
    var is_default: Int? = 0

    /**
     * Builds the text from the fields as they are, so an unset field prints as null.
     */
    override fun toString(): String {
        return "Address(id=$id, name=$name, mobile=$mobile, province=$province, city=$city, county=$county, detail=$detail, is_default=$is_default)"
    }
}
