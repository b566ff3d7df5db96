/*
 * Starts the Pangle ad SDK once (after privacy consent) and tells through ready when ads may be
 * requested. A failed start is reported once as an SDK_INIT_FAIL event.
 */
package com.lornenor.app.pangle

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PangleSdkInitializer {
    private const val APP_ID = "5000000"

    private val mutableReady = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = mutableReady.asStateFlow()
    private var started = false

    @Synchronized
    fun start(context: Context) {
        if (started) return
        started = true
        TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(APP_ID).build())
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                mutableReady.value = true
            }

            override fun fail(code: Int, msg: String?) {
                synchronized(this@PangleSdkInitializer) { started = false }
                PangleAdRuntime.sdkInitFailed(code, msg)
            }
        })
    }
}
