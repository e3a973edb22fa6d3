/*
 * Parses a SKU JSON response into the shared dataMap, putting the sku id under key 1 and the price
 * under key 2, then gates btn_sure and FuncUtil.countCZ on stock_num.
 */
package com.galtatra.puhuiyouping.module.home.util

import android.view.View
import android.widget.TextView

import cn.jx.android.net.APISubscriber

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class InitialSkuSubscriber(
    private val dataMap: HashMap<Int, String>,
    private val btn_sure: TextView,
    private val contentView: View) : APISubscriber<String>() {
    override fun onNext(t: String) {
        val json: JSONObject = JSON.parseObject(t)
        dataMap.put(1, json.getJSONObject("sku").getString("id"))
        dataMap.put(2, json.getJSONObject("sku").getString("price"))
        // fastjson's getIntValue gives 0 for a missing stock_num, so the button stays disabled in
        // that case.
        btn_sure.isEnabled = json.getJSONObject("sku").getIntValue("stock_num") > 0
        FuncUtil.countCZ(contentView, json.getJSONObject("sku").getIntValue("stock_num"), null)
    }
}
