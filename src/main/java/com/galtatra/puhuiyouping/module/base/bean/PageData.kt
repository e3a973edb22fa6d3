/*
 * Generic page wrapper: the counters start at zero and data stays null until set.
 */
package com.galtatra.puhuiyouping.module.base.bean

open class PageData<T> {
    var total: Int = 0
    var per_page: Int = 0
    var current_page: Int = 0
    var last_page: Int = 0
    var data: List<T>? = null
}
