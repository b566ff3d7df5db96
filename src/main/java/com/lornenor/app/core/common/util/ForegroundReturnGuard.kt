/*
 * Holds one volatile flag, visible across threads, that only skipNext can set from outside.
 */
package com.lornenor.app.core.common.util

/**
 * 跳转系统页面（设置、授权、广告落地页等）前调用 [skipNext]，标记下一次回到前台来自这次跳转，
 * 不当作用户重新打开应用。
 */
object ForegroundReturnGuard {
    @Volatile
    var skipPending: Boolean = false
        private set

    fun skipNext() {
        skipPending = true
    }
}
