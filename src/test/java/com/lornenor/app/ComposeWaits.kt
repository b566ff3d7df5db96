package com.lornenor.app

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import org.robolectric.Shadows.shadowOf

/**
 * Waiting on the screen in the Robolectric tests. The main looper runs while a test waits, so work
 * posted to it (view-model continuations, toasts) gets done.
 */
interface ComposeWaits {
    val compose: AndroidComposeTestRule<*, *>

    /** How long one wait may take. */
    val waitMs: Long get() = 15_000

    fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun until(condition: () -> Boolean) = compose.waitUntil(waitMs) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun waitFor(text: String) = until { shown(text) }
}
