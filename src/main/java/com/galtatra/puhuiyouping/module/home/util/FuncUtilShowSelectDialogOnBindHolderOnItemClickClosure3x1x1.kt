package com.galtatra.puhuiyouping.module.home.util

import cn.jx.android.net.APISubscriber

import com.alibaba.fastjson.JSON

class FuncUtilShowSelectDialogOnBindHolderOnItemClickClosure3x1x1(private val outer: SpecItemClickBinder, private val position: Int): APISubscriber<String>(){
    override fun onNext(t: String) {
        outer.selectPosition.set(position)
        outer.recyclerAdapter.notifyDataSetChanged()
        val obj = JSON.parseObject(t)
        outer.adapter.dataMap.put(1, obj.getJSONObject("sku").getString("id"))
        outer.adapter.dataMap.put(2, obj.getJSONObject("sku").getString("price"))
        var skuIDMsg = StringBuffer()
        for (i in 0 until outer.adapter.skuMap.size) {
            skuIDMsg.append(outer.adapter.profileMap[i])
            skuIDMsg.append(",")
        }
        skuIDMsg.delete(skuIDMsg.length - 1, skuIDMsg.length)
        outer.adapter.dataMap.put(4, skuIDMsg.toString())
        outer.adapter.tvPrice.text = outer.adapter.dataMap[2]
        outer.adapter.btnSure.isEnabled = obj.getJSONObject("sku").getIntValue("stock_num") > 0
        FuncUtil.countCZ(outer.adapter.contentView,obj.getJSONObject("sku").getIntValue("stock_num"),null)
    }
}
