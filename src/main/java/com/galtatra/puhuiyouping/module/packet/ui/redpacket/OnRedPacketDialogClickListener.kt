package com.galtatra.puhuiyouping.module.packet.ui.redpacket

/**
 * 红包对话框点击
 */
interface OnRedPacketDialogClickListener {
    fun onCloseClick()

    /**
     * Called once per opening; further taps while the coin spins are ignored.
     */
    fun onOpenClick()
}
