/*
 * Starts a payment with PayTask's payV2 on a new thread and returns the outcome to the calling
 * thread through a Handler. The outcome arrives as a PayResult passed to the given
 * DataChangeObserver.
 */
package com.galtatra.puhuiyouping.module.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message

import cn.jx.android.util.DataChangeObserver

import com.alipay.sdk.app.PayTask

object PayHelper {
    lateinit var mHandler: Handler

    class PayResult  {
        /**
         * resultStatus 为9000则代表支付成功
         */
         var resultStatus: String? = null
         var result : String? = null
         var memo: String? = null

        var pay_state: Boolean? = null
    }
    fun apay(orderInfo: String?, activity:Activity?, changeObserver: DataChangeObserver<PayResult>) {
        // Handler() with no Looper binds to the thread calling apay, so that thread needs a
        // Looper, and handleMessage runs on it.
        val mHandler =
            @SuppressLint("HandlerLeak")
            object : Handler() {


            override fun handleMessage(msg: Message) {

                    val resultMap = msg.obj as Map<String, String>
                    var payResult = PayResult()

                    payResult.resultStatus = resultMap.get("resultStatus")
                    payResult.result = resultMap.get("result")
                    payResult.memo = resultMap.get("memo")

                    // A missing resultStatus gives false, since the nullable equals compares null
                    // with "9000".
                    payResult.pay_state = payResult.resultStatus.equals("9000")

                    changeObserver.onDataChanged(payResult)


                }
            }
        // payV2 blocks until the payment flow ends, so it runs off the calling thread.
        Thread( Runnable {
            val alipay = PayTask(activity)

            val result = alipay.payV2(orderInfo, true)
            val message = Message()
            message.what = 1
            //用于消息的内容
            message.obj = result


            mHandler.sendMessage(message)
        }).start()
    }
}
