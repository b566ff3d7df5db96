/*
 * Robolectric tests of the address list and editor against the mall server rule. Each test agrees
 * to the privacy terms, may sign in user 7, and hosts both routes itself, swapping between them
 * through local Compose state. Results are checked both on screen and in the server's stored
 * addresses.
 */
package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lornenor.app.core.model.UserSession
import com.lornenor.app.feature.address.AddressEditRoute
import com.lornenor.app.feature.address.AddressListRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mallserver.addresses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * User 7 is bound to the token t7 both on the server and in the saved session, so the screens'
     * requests act for this user.
     */
    private val userId = 7L
    /**
     * Compose state, so setting it from the test recomposes the list into pick mode.
     */
    private var pickMode by mutableStateOf(false)
    private var picked: Long? = null

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Editable text nodes in screen order; the tests use 0 for the name, 1 for the phone and 2 for
     * the detailed address.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    /** Agrees to the privacy terms, signs in user 7 and shows the address list, switching to the editor as navigation would. */
    private fun open(loggedIn: Boolean = true) {
        compose.waitUntil(15_000) { shown("同意并继续") }
        tap("同意并继续")
        compose.waitUntil(15_000) { runBlocking { compose.activity.preferences.privacyAgreed.first() } }
        if (loggedIn) {
            server.server.tokens["t7"] = userId
            runBlocking { compose.activity.preferences.saveSession(UserSession(userId = userId, accessToken = "t7")) }
        }
        compose.activity.setContent {
            var editing by remember { mutableStateOf(false) }
            var editId by remember { mutableStateOf<Long?>(null) }
            // Raised on every edit, so the key below, and with it the editor view model, differs
            // per visit.
            var visits by remember { mutableStateOf(0) }
            if (editing) {
                // A fresh editor view model per visit, as a navigation entry would give.
                AddressEditRoute(editId, viewModel = hiltViewModel(key = "edit${visits}"), onBack = { editing = false }, onCancel = { editing = false }, onSave = { editing = false })
            } else {
                AddressListRoute(pickMode, onBack = {}, onAddressEdit = { editId = it; visits++; editing = true }, onAddressSelect = { picked = it })
            }
        }
    }

    private fun chooseRegion() {
        tap("所在地区")
        waitFor("广东省")
        // A full region needs the province, city and district picked in this order.
        tap("广东省"); tap("广州市"); tap("天河区")
    }

    private fun add(name: String, detail: String, default: Boolean = false) {
        waitFor("新增收货地址")
        tap("新增收货地址")
        waitFor("收货人")
        field(0).performTextInput(name)
        field(1).performTextInput("13800000000")
        chooseRegion()
        field(2).performTextInput(detail)
        // performScrollTo brings the switch on screen before the click.
        if (default) compose.onNodeWithText("设为默认地址").performScrollTo().performClick()
        tap("保存")
        // Saving returns to the list; waiting for the new detail as well makes sure the reloaded
        // list holds it.
        compose.waitUntil(15_000) { shown("收货地址管理") && shown(detail) }
    }

    @Test
    fun addEditAndPick() {
        open()
        waitFor("还没有收货地址")
        add("张三", "体育西路1号")
        assertTrue(shown("广东省 广州市 天河区 体育西路1号"))
        assertTrue(shown("默认")) // the first address becomes the default

        tap("编辑")
        compose.waitUntil(15_000) { shown("编辑收货地址") && shown("体育西路1号") }
        // The old text is cleared first, since the input would otherwise be added to it.
        field(2).performTextClearance()
        field(2).performTextInput("天河路2号")
        tap("保存")
        compose.waitUntil(15_000) { shown("收货地址管理") && shown("天河路2号") }
        assertEquals("天河路2号", server.server.addresses(userId).single().detailAddress)

        pickMode = true
        waitFor("选择收货地址")
        tap("张三")
        compose.waitForIdle()
        assertEquals(server.server.addresses(userId).single().id, picked)
    }

    @Test
    fun emptyOrMalformedFieldsAreRefusedBeforeSaving() {
        open()
        waitFor("新增收货地址")
        tap("新增收货地址")
        waitFor("收货人")
        // Each save shows only the first rule still broken, in the order name, phone, region,
        // detail.
        tap("保存")
        waitFor("请填写收货人姓名")
        field(0).performTextInput("李四")
        field(1).performTextInput("1380000")
        tap("保存")
        waitFor("请输入正确的11位手机号")
        // Appended to the seven digits already typed, this makes 13800000000, eleven digits, so
        // the phone passes and the region check comes next.
        field(1).performTextInput("0000")
        tap("保存")
        waitFor("请选择所在地区")
        chooseRegion()
        tap("保存")
        waitFor("请填写详细地址")
        // None of the refused saves reached the server.
        assertTrue(server.server.addresses(userId).isEmpty())
    }

    @Test
    fun onlyOneAddressIsDefault() {
        open()
        add("张三", "体育西路1号")
        add("王五", "珠江新城3号", default = true)
        // Exactly one 默认 label remains once the second address takes the default.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("默认")).fetchSemanticsNodes().size == 1 }
        val list = server.server.addresses(userId)
        assertEquals(listOf("王五"), list.filter { it.defaultStatus }.map { it.name })
        assertEquals(2, list.size)

        // The wait below expects 王五's address to be gone, so the first delete button belongs to
        // that row.
        compose.onAllNodes(hasText("删除"))[0].performClick()
        tap("确定删除")
        compose.waitUntil(15_000) { server.server.addresses(userId).size == 1 && !shown("王五") }
    }

    @Test
    fun signedOutListAsksForLogin() {
        open(loggedIn = false)
        waitFor("请先登录")
    }
}
