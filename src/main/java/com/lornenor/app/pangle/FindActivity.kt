/*
 * Walks a Context's wrapper chain, one baseContext at a time, to the Activity that hosts it.
 */
package com.lornenor.app.pangle

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** 沿 ContextWrapper 链找到宿主 Activity，找不到返回 null。 */
internal fun Context.findActivity(): Activity? {
    var current: Context = this
    while (current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext ?: return null
    }
    return current
}
