package com.galtatra.puhuiyouping.module.home.util

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.atomic.AtomicInteger

/**
 * 规格值点击时共享的状态：所属规格行的适配器、规格值适配器、选中位置
 */
class SpecItemClickBinder(
    val adapter: CommSpecAdapter,
    val recyclerAdapter: RecyclerView.Adapter<*>,
    val selectPosition: AtomicInteger
)
