/*
 * Robolectric tests of the category tab, the goods list and search. The first three run against
 * the mall server rule's catalog. The last three give the view models FakeProducts, whose page
 * requests wait until the test completes them. A test can thus answer requests out of order and
 * check that the answer to a superseded request is dropped.
 */
package com.lornenor.app

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.datastore.SearchHistoryDataSource
import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSpu
import com.lornenor.app.core.model.ProductSpuDetail
import com.lornenor.app.feature.catalog.CategoryRoute
import com.lornenor.app.feature.catalog.CategorySort
import com.lornenor.app.feature.catalog.CategoryViewModel
import com.lornenor.app.feature.catalog.GoodsListRoute
import com.lornenor.app.feature.catalog.GoodsListViewModel
import com.lornenor.app.feature.catalog.GoodsSort
import com.lornenor.app.feature.catalog.SceneCatalog
import com.lornenor.app.feature.catalog.SearchRoute
import com.lornenor.app.feature.catalog.SearchViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatalogTest : ComposeWaits {
    private val server = MallServerRule()
    override val compose = createAndroidComposeRule<MainActivity>()
    override val waitMs = 5_000L

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)


    /**
     * Every test starts past the privacy dialog; the consent flag is read back before the test
     * body runs.
     */
    @Before
    fun agree() {
        until { shown("同意并继续") }
        compose.onNodeWithText("同意并继续").performClick()
        until { runBlocking { compose.activity.preferences.privacyAgreed.first() } }
    }

    @Test
    fun categoryTabFiltersByCategoryAndSceneAndSorts() {
        // Set inside setContent by hiltViewModel, so the test reads the same state the screen
        // shows.
        lateinit var vm: CategoryViewModel
        compose.activity.setContent { vm = hiltViewModel(); CategoryRoute(onOpenProduct = {}, onOpenSearch = {}, viewModel = vm) }
        waitFor("茶点风味")
        waitFor("玫瑰精华修护液")
        // Twelve roots, each showing a picture borrowed from its child.
        assertEquals(12, vm.uiState.value.categories.size)
        assertTrue(vm.uiState.value.categories.all { it.picUrl.orEmpty().contains("/app/pic/") })

        fun products() = vm.uiState.value.products
        // Each sort shows its list from the top.
        fun firstInView(name: String) {
            // Waits for the state's first product, then checks it is on screen, which shows the
            // list was scrolled to its top.
            until { products().firstOrNull()?.name == name }
            compose.onNodeWithText(name).assertIsDisplayed()
        }
        compose.onNodeWithText("销量").performClick()
        firstInView("氮化镓快充头")
        assertEquals(products().map { it.salesCount }.sortedDescending(), products().map { it.salesCount })
        compose.onNodeWithText("价格").performClick()
        firstInView("香氛扩香石")
        // Tapping the price sort again, now labelled 价格↑, reverses the price order; the check
        // below expects descending prices.
        compose.onNodeWithText("价格↑").performClick()
        firstInView("简约石英腕表")
        assertEquals(products().map { it.price }.sortedDescending(), products().map { it.price })

        compose.onNodeWithText("茶点风味").performClick()
        // Choosing 茶点风味 narrows the products to its two items.
        until { products().map { it.name } == listOf("凤凰单丛茶", "桂花茶点礼盒") }
        compose.onNodeWithContentDescription("列表视图").performClick()
        waitFor("乌岽山茶")

        // A scene of another hall drops the category; only that scene's products are shown.
        compose.onNodeWithText("悦己美护").performClick()
        // Waiting until loading ends keeps the checks below from seeing the earlier category's
        // list.
        until { vm.uiState.value.selectedCategoryId == null && !vm.uiState.value.productsLoading }
        assertFalse(shown("茶点风味"))
        waitFor("山茶花保湿面霜")
        assertFalse(shown("桂花茶点礼盒"))
    }

    @Test
    fun goodsListPagesToTheEndAndASortShowsFromTheTop() {
        lateinit var vm: GoodsListViewModel
        compose.activity.setContent { vm = hiltViewModel(); GoodsListRoute(null, null, {}, {}, {}, vm) }
        waitFor("玫瑰精华修护液")
        assertEquals(20, vm.uiState.value.list.size)
        // Scrolling to the last loaded index, 19, asks for the next page.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        // The second page adds only 4 products, 20 + 4 = 24, and the list then reports that there
        // is nothing more to load.
        until { vm.uiState.value.list.size == 24 && !vm.uiState.value.canLoadMore }
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(23)
        waitFor("银质锁骨项链")
        // Paging added no product twice.
        assertEquals(24, vm.uiState.value.list.map { it.id }.distinct().size)
        // A new sort shows the list from its top.
        compose.onNodeWithText("价格").performClick()
        until { vm.uiState.value.list.firstOrNull()?.name == "香氛扩香石" }
        compose.onNodeWithText("香氛扩香石").assertIsDisplayed()
    }

    @Test
    fun searchFindsMatchesKeepsHistoryAndShowsNoResult() {
        compose.activity.setContent { SearchRoute(onBack = {}, onOpenProduct = {}) }
        waitFor("搜索花城风物好物")
        compose.onNode(hasSetTextAction()).performTextInput("香氛")
        compose.onNodeWithText("搜索").performClick()
        waitFor("香氛扩香石")
        assertTrue(shown("白茶香氛沐浴露") && shown("木质调香氛蜡烛") && !shown("凤凰单丛茶"))

        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("火星土")
        compose.onNodeWithText("搜索").performClick()
        // A keyword with no match shows the empty-result text.
        waitFor("未找到相关藏品")

        // A new view model (as after the app restarts) reads the history back from the device.
        compose.activity.viewModelStore.clear()
        compose.activity.setContent { SearchRoute(onBack = {}, onOpenProduct = {}) }
        waitFor("搜索历史")
        compose.onNodeWithText("香氛").performClick()
        waitFor("香氛扩香石")
    }

    /** Answers from the test: categories in order, product pages when completed. */
    private class FakeProducts : ProductRepository {
        /**
         * One queued result per getCategoryList call, in order; removeFirst throws when the queue
         * is empty, so a test must queue one result for every call.
         */
        val categories = ArrayDeque<Result<List<ProductCategory>>>()
        /**
         * Every getSpuPage call records its categoryId with a deferred and suspends until the test
         * completes that deferred.
         */
        val pages = mutableListOf<Pair<Long?, CompletableDeferred<Result<List<ProductSpu>>>>>()
        override suspend fun getCategoryList() = categories.removeFirst()
        override suspend fun getSpuPage(pageNo: Int, pageSize: Int, categoryId: Long?, keyword: String?, sortField: String?, sortAsc: Boolean?) =
            CompletableDeferred<Result<List<ProductSpu>>>().also { pages += categoryId to it }.await()
        override suspend fun getSpuDetail(id: Long): Result<ProductSpuDetail> = Result.failure(IOException("unused"))
    }

    private fun spu(id: Long, name: String) = ProductSpu(id, name, null, null, null, emptyList(), 100, null, 1, 0)
    /**
     * Runs the tasks queued on the main looper, so answers completed just before are handled
     * before the next assertion.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun categoryErrorThenRetryAndStaleAnswersDropped() {
        val repo = FakeProducts()
        val a = SceneCatalog.categories[0].id
        val b = SceneCatalog.categories[1].id
        repo.categories += Result.failure(IOException("网络开小差了"))
        repo.categories += Result.success(listOf(ProductCategory(a, 0, "A", null), ProductCategory(b, 0, "B", null)))
        // Built directly with the fake repository rather than through Hilt.
        val vm = CategoryViewModel(repo)
        compose.activity.setContent { CategoryRoute(onOpenProduct = {}, onOpenSearch = {}, viewModel = vm) }
        waitFor("网络开小差了")
        // Retry calls getCategoryList again, which now takes the queued success.
        compose.onNodeWithText("重试").performClick()
        waitFor(SceneCatalog.categories[1].displayName)
        // The newest page request is answered with the product list shown after the categories
        // load.
        repo.pages.last().second.complete(Result.success(listOf(spu(1, "全部之一"))))
        waitFor("全部之一")

        // Two selections in a row leave two requests open, one for each category.
        vm.selectCategory(a)
        vm.selectCategory(b)
        val (forA, forB) = repo.pages.takeLast(2)
        assertEquals(listOf(a, b), listOf(forA.first, forB.first))
        // B is answered first and A after it, so A's late answer must not replace the list of the
        // category now selected.
        forB.second.complete(Result.success(listOf(spu(3, "乙类好物"))))
        forA.second.complete(Result.success(listOf(spu(2, "甲类好物"))))
        idle()
        assertEquals(listOf("乙类好物"), vm.uiState.value.products.map { it.name })
    }

    @Test
    fun goodsListPagesPastTheSecondPageAndASortDropsTheLateAnswerOfAnEarlierRequest() {
        val repo = FakeProducts()
        val vm = GoodsListViewModel(repo)
        compose.activity.setContent { GoodsListRoute(null, null, {}, {}, {}, vm) }
        // Each round waits for request page + 1 and answers it with 20 products, ids page * 20 + 1
        // to page * 20 + 20. It then scrolls to the last index to ask for more. In round 2 that is
        // ids 41 to 60, a list of 60 and a scroll to index 59.
        for (page in 0..2) {
            until { repo.pages.size == page + 1 }
            repo.pages[page].second.complete(Result.success((1..20).map { spu(page * 20L + it, "好物${page * 20 + it}") }))
            until { vm.uiState.value.list.size == page * 20 + 20 }
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(page * 20 + 19)
        }
        // The fourth request, for the page after 60 products, stays open.
        until { repo.pages.size == 4 }
        // The sort change issues a fifth request, index 4, while index 3 is still open.
        vm.onSortChange(GoodsSort.SALES)
        repo.pages[4].second.complete(Result.success(listOf(spu(99, "销量之冠"))))
        // The earlier request is answered last; its product 61 must not appear.
        repo.pages[3].second.complete(Result.success(listOf(spu(61, "迟到的一页"))))
        waitFor("销量之冠")
        idle()
        assertEquals(listOf("销量之冠"), vm.uiState.value.list.map { it.name })
    }

    @Test
    fun searchFailureThenRetry() {
        val repo = FakeProducts()
        // A data store on a file of this test's own backs the search history.
        val file = File(compose.activity.cacheDir, "search_test.preferences_pb")
        val store = PreferenceDataStoreFactory.create { file }
        val vm = SearchViewModel(repo, SearchHistoryDataSource(store))
        compose.activity.setContent { SearchRoute(onBack = {}, onOpenProduct = {}, model = vm) }
        vm.onQueryChange("茶")
        vm.search()
        until { repo.pages.size == 1 }
        // The first search fails, which shows the failure text and a retry button.
        repo.pages[0].second.complete(Result.failure(IOException("timeout")))
        waitFor("搜索失败")
        compose.onNodeWithText("重试").performClick()
        // Retry issues a second page request.
        until { repo.pages.size == 2 }
        repo.pages[1].second.complete(Result.success(listOf(spu(9, "茶点样品"))))
        waitFor("茶点样品")
        // Once the retry succeeds, the failure text is gone.
        assertFalse(shown("搜索失败"))
    }
}
