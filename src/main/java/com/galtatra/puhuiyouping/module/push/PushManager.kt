package com.galtatra.puhuiyouping.module.push

/**
 * 推送管理：记录当前绑定的推送别名
 */
class PushManager private constructor() {

    /**
     * 当前绑定的别名，null为未绑定
     */
    var alias: String? = null
        /**
         * Changed only through bindPushDevice.
         */
        private set

    /**
     * 绑定推送设备，传null清除绑定
     */
    fun bindPushDevice(alias: String?) {
        // Only records the alias; null means unbound.
        this.alias = alias
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager {
            return instance
        }
    }
}
