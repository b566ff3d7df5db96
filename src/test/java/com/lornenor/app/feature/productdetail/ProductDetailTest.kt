/*
 * Renders ProductDetailRoute on its own inside MainActivity against the local mall server. It
 * checks spec choice, quantity limits, cart adds, the buy-now handoff, login prompts, missing and
 * off-shelf products, and the delivery-area line derived from location. open only records the
 * privacy agreement; tests that need a signed-in user call logIn first. Callbacks record into
 * boughtNow and loginAsked instead of navigating. Location tests grant or withhold the permission
 * through Robolectric, and the granted case replaces Geocoder with GuangzhouGeocoder.
 */
package com.lornenor.app.feature.productdetail

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.lornenor.app.ComposeWaits
import com.lornenor.app.MainActivity
import com.lornenor.app.MallServerRule
import com.lornenor.app.core.model.UserSession
import java.util.Locale
import kotlinx.coroutines.runBlocking
import mallserver.cartStore
import mallserver.historyStore
import mallserver.skuStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDetailTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Overrides the wait length from ComposeWaits with 30 seconds for this class.
     */
    override val waitMs = 30_000L

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val boughtNow = mutableListOf<Pair<Long, Int>>()
    /**
     * Counts onLoginRequired calls: it must stay 0 when signed in and reach 1 when signed out.
     */
    private var loginAsked = 0

    private fun open(spuId: Long) {
        // No session is saved here, so open on its own shows the product signed out.
        runBlocking { compose.activity.preferences.setPrivacyAgreed() }
        compose.activity.setContent {
            ProductDetailRoute(
                spuId = spuId, onBack = {}, onBuyNow = { id, c -> boughtNow += id to c },
                onCartTab = {}, onLoginRequired = { loginAsked++ }, onHomeTab = {},
            )
        }
    }

    private fun logIn() = runBlocking {
        server.server.tokens["token-1"] = 1L
        compose.activity.preferences.saveSession(UserSession(userId = 1L, accessToken = "token-1"))
    }

    private fun tap(text: String) {
        waitFor(text)
        // The click action itself: rows below the test window's fold and the sliding sheet take
        // no missed touches this way.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * A prefix match, so a toast with more text after the limit still counts.
     */
    private fun waitForToast(text: String) = until { ShadowToast.getTextOfLatestToast()?.startsWith(text) == true }

    @Test
    fun choosesSpecAndQuantityAndAddsToCart() {
        logIn()
        open(101)
        waitFor("玫瑰精华修护液")
        tap("加入备购")
        waitFor("请选择规格")
        tap("50ml")
        waitFor("库存 20 件")
        // The quantity starts at 1, so two taps give the count of 3 asserted below for the 50ml
        // sku 10102.
        repeat(2) { tap("+") }
        tap("加入备购清单")
        compose.waitUntil(30_000) { server.server.cartStore.lines(1L).isNotEmpty() || loginAsked > 0 }
        assertEquals(0, loginAsked)
        val line = server.server.cartStore.lines(1L).single()
        assertEquals(10102L to 3, line.skuId to line.count)
        // Viewing the product also puts spu 101 at the head of the user's history.
        assertEquals(101L, server.server.historyStore.list(1L).first().first)
    }

    @Test
    fun addingBeyondStockIsRefusedByTheServer() {
        logIn()
        // The cart already holds the 20 in stock, so the server refuses one more and the count
        // stays 20.
        server.server.cartStore.add(1L, server.server.skuStore.sku(10102)!!, 20)
        open(101)
        tap("加入备购")
        tap("50ml")
        tap("加入备购清单")
        waitForToast("库存不足，最多可加购 20 件")
        assertEquals(20, server.server.cartStore.lines(1L).single().count)
    }

    @Test
    fun buyNowHandsSkuAndCountCappedAtStock() {
        logIn()
        open(123)
        waitFor("简约石英腕表")
        tap("立即结算")
        waitFor("购买数量")
        // Fourteen taps push past the stock of 12; the count is held at 12, and buy-now hands over
        // sku 12300 with 12.
        repeat(14) { tap("+") }
        waitForToast("库存仅剩 12 件")
        tap("立即结算 · ¥699.00")
        compose.waitUntil(30_000) { boughtNow.isNotEmpty() }
        assertEquals(listOf(12300L to 12), boughtNow)
    }

    @Test
    fun soldOutSkuCannotBeConfirmed() {
        logIn()
        open(107)
        waitFor("降噪蓝牙耳机")
        tap("已选：请选择规格（共 2 款可选）")
        tap("雾霭白")
        waitFor("已售罄")
        // The sold-out button takes the tap but adds nothing to the cart.
        tap("已售罄")
        compose.waitForIdle()
        assertTrue(server.server.cartStore.lines(1L).isEmpty())
    }

    @Test
    fun loggedOutAddAsksForLogin() {
        open(102)
        waitFor("山茶花保湿面霜")
        tap("加入备购")
        tap("加入备购清单")
        compose.waitUntil(30_000) { loginAsked == 1 }
        assertTrue(server.server.cartStore.lines(1L).isEmpty())
    }

    @Test
    fun missingAndOffShelfProductsShowTheirPages() {
        open(999)
        waitFor("藏品不存在")
        open(125)
        waitFor("该藏品已下架")
    }

    @Test
    @Config(shadows = [GuangzhouGeocoder::class])
    fun grantedLocationShowsTheArea() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A fresh GPS fix; the shadow geocoder answers with its fixed area whatever the
        // coordinates are.
        shadowOf(compose.activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.13; longitude = 113.26; time = System.currentTimeMillis() },
        )
        open(102)
        waitFor("送至 广东省 广州市")
    }

    @Test
    fun refusedLocationShowsDenied() {
        // No permission is granted here, so the request is refused and the screen falls back to
        // the not-enabled text.
        open(102)
        tap("点击获取当前位置")
        waitFor("需要定位权限")
        tap("去设置")
        waitFor("未开启定位，点击获取位置")
    }
}

/** Answers every reverse lookup with one area. */
@Implements(Geocoder::class)
class GuangzhouGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { adminArea = "广东省"; locality = "广州市" })

    /**
     * Geocoder.isPresent is static, so it is shadowed on the companion and reports a geocoder as
     * available.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun isPresent(): Boolean = true
    }
}
