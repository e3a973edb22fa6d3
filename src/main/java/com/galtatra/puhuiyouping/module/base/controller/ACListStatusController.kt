package com.galtatra.puhuiyouping.module.base.controller

import cn.jx.android.controller.ListStatusController

import com.galtatra.puhuiyouping.module.base.bean.PageData

open class ACListStatusController: ListStatusController() {

    fun get_2():ACListStatusController? {
        return ACListStatusController()
    }
    /**
     * For a PageData, records per_page as itemCount and returns its data list. Any other data goes
     * to the base handling.
     */
    override fun <T> handleData(data: T): List<*>? {
        if (data is PageData<*>) {
            itemCount = data.per_page
            return data.data
        }
        return super.handleData(data)
    }

}
