package com.galtatra.puhuiyouping.module.home.util

import cn.jx.android.net.APISubscriber

import com.alibaba.fastjson.JSON

class PickedSkuSubscriber(private val binder: SpecItemClickBinder, private val position: Int): APISubscriber<String>(){
    override fun onNext(t: String) {
        // The tapped value becomes selected only now, after the server has answered.
        binder.selectPosition.set(position)
        binder.recyclerAdapter.notifyDataSetChanged()
        val obj = JSON.parseObject(t)
        binder.adapter.dataMap.put(1, obj.getJSONObject("sku").getString("id"))
        binder.adapter.dataMap.put(2, obj.getJSONObject("sku").getString("price"))
        var profileMsg = StringBuffer()
        // Rebuilds dataMap[4] from each row's chosen name in row order; for example, "Red" and "L"
        // give "Red,L".
        for (i in 0 until binder.adapter.skuMap.size) {
            profileMsg.append(binder.adapter.profileMap[i])
            profileMsg.append(",")
        }
        // Drops the trailing comma; the click that started this request added at least one entry.
        profileMsg.delete(profileMsg.length - 1, profileMsg.length)
        binder.adapter.dataMap.put(4, profileMsg.toString())
        binder.adapter.tvPrice.text = binder.adapter.dataMap[2]
        // A missing stock_num reads as 0, which keeps confirm disabled.
        binder.adapter.btnSure.isEnabled = obj.getJSONObject("sku").getIntValue("stock_num") > 0
        FuncUtil.countCZ(binder.adapter.contentView,obj.getJSONObject("sku").getIntValue("stock_num"),null)
    }
}
