/*
 * Plain holder for a courier name, a number and a list of time/status entries.
 */
package com.galtatra.puhuiyouping.module.me.bean

class Wl {
    var list: List<Refund_Tree_Data>? = null
    var expName: String? = null
    var number: String? = null

    class Refund_Tree_Data {
        var time: String? = null
        var status: String? = null
    }
}
