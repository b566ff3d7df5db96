/*
 * Keeps ad controllers that were started early for one activity, keyed by kind, code id and slot,
 * so that the screen showing the ad later can adopt one instead of loading anew. prefetch starts a
 * controller unless its key is already claimed, a live controller is already pooled, or the
 * request policy still imposes a delay. take claims the key and hands back the pooled controller
 * only if its width matches. Binding a different activity, or destroying the bound one, destroys
 * pooled controllers and forgets claims.
 */
package com.lornenor.app.pangle

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

object PangleAdPrefetcher {
    private val pool = linkedMapOf<String, ViewAdController>()
    private val claimed = mutableSetOf<String>()
    private var owner: WeakReference<Activity>? = null

    fun prefetch(activity: Activity, kind: AdKind, codeId: String, slot: Int, factory: () -> ViewAdController) {
        bind(activity)
        val key = adKey(kind, codeId, slot)
        // Once take has claimed a key, it is not prefetched again until clear, so a late prefetch
        // cannot start a second controller for a slot the screen already owns.
        if (key in claimed) return
        pool[key]?.let { existing ->
            if (!existing.disposed) return
            pool.remove(key)
        }
        if (PangleAdRuntime.policy(activity).remainingDelay(kind, codeId, slot) > 0L) return
        factory().also { controller ->
            controller.start("prefetch_during_splash")
            // A controller that disposed itself during start is dropped rather than pooled.
            if (!controller.disposed) pool[key] = controller
        }
    }

    fun take(kind: AdKind, codeId: String, slot: Int, widthDp: Float): ViewAdController? {
        val key = adKey(kind, codeId, slot)
        // The key is claimed even when nothing is pooled, which blocks any later prefetch for it.
        claimed += key
        val controller = pool.remove(key) ?: return null
        if (controller.disposed) return null
        // On a width mismatch the controller is destroyed, and null tells the caller to load its
        // own ad.
        if (!sameAdWidth(controller.widthDp, widthDp)) {
            controller.event("prefetch_size_mismatch")
            controller.destroy()
            return null
        }
        controller.event("prefetch_adopted")
        return controller
    }

    private fun bind(activity: Activity) {
        if (owner?.get() === activity) return
        clear()
        owner = WeakReference(activity)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // The owner is checked again so that an observer left from an earlier activity
                    // does not clear the binding of a newer one.
                    if (this@PangleAdPrefetcher.owner?.get() === activity) clear()
                }
            },
        )
    }

    private fun clear() {
        pool.values.toList().forEach(ViewAdController::destroy)
        pool.clear()
        claimed.clear()
        owner = null
    }
}
