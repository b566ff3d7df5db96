package com.lornenor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import java.io.File
import java.nio.ByteBuffer
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): launches MainActivity under Robolectric against the mall-server
 * stand-in, prints the text on screen and saves target/screenshots/NN.png; then walks the steps in
 * -Dtaps (separated by `|`): a text or content description to tap, `@N=value` to type into the
 * N-th text field, or `^` to swipe up. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = MallServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test
    fun start() {
        // A real device always has an ANDROID_ID (the activation report's device id); Robolectric leaves it unset.
        Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // The native graphics library looks up its java.nio classes on first buffer use; done here on
        // the test thread, so that an image decoded on a worker thread first does not abort the run.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        settle()
        show(0, "start")
        System.getProperty("taps").orEmpty().split('|').filter { it.isNotBlank() }.forEachIndexed { i, step ->
            runCatching { perform(step) }.onFailure { println("!! step '$step' failed: ${it.message?.lineSequence()?.first()}") }
            settle()
            show(i + 1, step)
        }
    }

    private fun perform(step: String) {
        if (step == "^") {
            // A flick up across the middle of the topmost window, about its height, above the tab dock.
            compose.onAllNodes(isRoot()).onLast().performTouchInput { swipeUp(startY = height * 0.8f, endY = height * 0.05f, durationMillis = 500) }
            return
        }
        val field = Regex("@(\\d+)=(.*)").matchEntire(step)
        if (field != null) {
            compose.onAllNodes(hasSetTextAction())[field.groupValues[1].toInt()].performTextInput(field.groupValues[2])
            return
        }
        val byText = compose.onAllNodesWithText(step, useUnmergedTree = true)
        val node = if (byText.fetchSemanticsNodes().isNotEmpty()) byText[0]
        else compose.onAllNodesWithContentDescription(step, useUnmergedTree = true)[0]
        if (runCatching { node.assertIsDisplayed() }.isFailure) runCatching { node.performScrollTo() }
        compose.waitForIdle()
        node.performClick()
    }

    /** Lets network calls on other threads finish and the UI recompose. */
    private fun settle() = repeat(15) {
        Thread.sleep(100)
        compose.waitForIdle()
    }

    private fun show(index: Int, label: String) {
        val texts = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
            }.filter { it.isNotBlank() }
        val out = File("target/screenshots/%02d.png".format(index)).apply { parentFile!!.mkdirs() }
        println("==== screen %02d after '%s' (%s) ====".format(index, label, out.path))
        texts.forEach { println("  $it") }
        screenshot(out)
    }

    /** Draws every window (the activity and any dialog) into one bitmap; captureToImage() hangs here. */
    private fun screenshot(out: File) {
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread {
            val canvas = Canvas(bitmap)
            windowViews().forEach { view ->
                canvas.save()
                if (view !== root) {
                    canvas.drawColor(0x66000000)
                    canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
                }
                view.draw(canvas)
                canvas.restore()
            }
        }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown && it.width > 0 }
    }
}
