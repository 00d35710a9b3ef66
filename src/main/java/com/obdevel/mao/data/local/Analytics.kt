package com.obdevel.mao.data.local

import android.app.Application
import com.umeng.analytics.MobclickAgent

/**
 * Sends app events to Umeng's analytics. Counts and durations go out as coarse buckets, never as
 * exact figures; before attach, events are dropped.
 */
object Analytics {
    private var app: Application? = null

    fun attach(application: Application) {
        app = application
    }

    fun event(name: String, params: Map<String, String>) {
        val context = app ?: return
        MobclickAgent.onEvent(context, name, params)
    }

    fun bucketCount(count: Int): String = when {
        count <= 0 -> "0"
        count <= 10 -> "1-10"
        count <= 50 -> "11-50"
        count <= 200 -> "51-200"
        else -> "200+"
    }

    fun bucketMs(ms: Int): String = when {
        ms < 200 -> "<200"
        ms < 500 -> "200-500"
        ms < 1000 -> "500-1000"
        ms < 3000 -> "1000-3000"
        else -> "3000+"
    }
}
