/*
 * Loads the home screen's data and keeps it in one HomeUiState flow that the UI observes. refresh
 * fetches the page layout, categories, banners, feed ads and the first recommendation page in
 * parallel, then merges the results into the state. loadMore appends later recommendation pages,
 * and selectChannel swaps in one category's products. recommendPage records the last page loaded,
 * so loadMore only works after a refresh whose recommendation request succeeded. Every product
 * fetched anywhere is also merged into the products map, keyed by id.
 */
package com.lornenor.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.BannerPosition
import com.lornenor.app.core.data.repository.BannerRepository
import com.lornenor.app.core.data.repository.DiyRepository
import com.lornenor.app.core.data.repository.MemberCardRepository
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.model.ProductSpu
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Page size for the recommendation feed. A page that comes back with exactly this many items is
 * taken to mean more pages may follow.
 */
private const val PAGE_SIZE = 10

/** 首页：装修页、分类、轮播、推荐流分页与频道商品。 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val diyRepository: DiyRepository,
    private val productRepository: ProductRepository,
    private val bannerRepository: BannerRepository,
    private val memberCardRepository: MemberCardRepository,
) : ViewModel() {
    /**
     * Single source of UI state. Every change goes through update, so each coroutine applies its
     * copy to the latest value rather than to a stale snapshot.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /** 会员礼遇提示：未弹过且会员卡未开通时弹一次。 */
    val showMemberPrompt: StateFlow<Boolean> =
        combine(memberCardRepository.promptShown, memberCardRepository.activated) { shown, activated -> !shown && !activated }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Last recommendation page loaded successfully. A value of 0 means none yet, which blocks
     * loadMore. refresh sets it to 1 on success, and each successful loadMore adds one.
     */
    private var recommendPage = 0
    /**
     * Kept so selectChannel can cancel the running request before starting another. This stops an
     * older channel's result from overwriting a newer one.
     */
    private var channelJob: Job? = null

    init {
        // Loading starts as soon as the view model is created, so the first screen needs no
        // explicit call.
        refresh()
    }

    /**
     * Failures are handled per request. The page and categories keep their previous values, failed
     * banners become an empty list, and only a failed recommendation request sets error. A
     * successful recommendation request replaces the list with page 1 and restarts paging.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            // All five requests start before any await, so they run concurrently and the total
            // wait is roughly that of the slowest one.
            val page = async { diyRepository.getHomePage() }
            val categories = async { productRepository.getCategoryList() }
            val banners = async { bannerRepository.getBanners(BannerPosition.HOME) }
            val feedAds = async { bannerRepository.getBanners(BannerPosition.HOME_FEED) }
            val recommend = async { productRepository.getSpuPage(1, PAGE_SIZE, null, null, null, null) }
            val list = recommend.await().getOrNull()
            val bannerList = banners.await().getOrDefault(emptyList())
            // Only a successful first page resets paging. On failure, recommendPage keeps its old
            // value.
            if (list != null) recommendPage = 1
            // The member card item always lands right after the first banner: [A, B, C] becomes
            // [A, card, B, C], and an empty list becomes [card]. recommendHasMore is true for 10
            // items and false for 7, and a failed request keeps the old flag. A successful request
            // clears error.
            _uiState.update { state ->
                state.copy(
                    loading = false,
                    page = page.await().getOrNull() ?: state.page,
                    categories = categories.await().getOrNull() ?: state.categories,
                    // 会员卡页固定排在第二页。
                    banners = bannerList.take(1) + MemberCardBannerItem + bannerList.drop(1),
                    feedAd = feedAds.await().getOrNull()?.firstOrNull { it.isSdkAd },
                    recommend = list ?: state.recommend,
                    recommendHasMore = list?.let { it.size == PAGE_SIZE } ?: state.recommendHasMore,
                    products = state.products + list.orEmpty().associateBy { it.id },
                    error = recommend.await().exceptionOrNull()?.let { it.message ?: "加载失败" },
                )
            }
        }
    }

    /**
     * Ignored while a refresh or another page load is running, after a short page, or before any
     * first page has loaded. loadingMore is set before launching, so a second call arriving
     * meanwhile stops at the guard.
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.loading || state.loadingMore || !state.recommendHasMore || recommendPage == 0) return
        _uiState.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            // Asks for the page after the last one loaded. recommendPage only advances on success,
            // so a failed page is requested again on the next call.
            productRepository.getSpuPage(recommendPage + 1, PAGE_SIZE, null, null, null, null)
                .onSuccess { list ->
                    recommendPage++
                    _uiState.update {
                        // distinctBy id drops items that reappear on a later page, and the first
                        // occurrence keeps its position.
                        it.copy(
                            loadingMore = false,
                            recommend = (it.recommend + list).distinctBy(ProductSpu::id),
                            recommendHasMore = list.size == PAGE_SIZE,
                            products = it.products + list.associateBy { p -> p.id },
                        )
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(loadingMore = false, error = e.message ?: "加载失败") } }
        }
    }

    /** 选中频道（null 回到推荐流）。 */
    fun selectChannel(categoryId: Long?) {
        // The previous channel request is cancelled and channelProducts is cleared at once, so the
        // old channel's items never show under the new one. channelLoading is true only when a
        // channel is chosen, and null returns right after clearing.
        channelJob?.cancel()
        _uiState.update { it.copy(selectedChannelId = categoryId, channelProducts = emptyList(), channelLoading = categoryId != null) }
        if (categoryId == null) return
        channelJob = viewModelScope.launch {
            // Only the first 20 products of the category are fetched; channels have no paging. On
            // failure the list becomes empty and error carries the message.
            val result = productRepository.getSpuPage(1, 20, categoryId, null, null, null)
            _uiState.update { state ->
                state.copy(
                    channelLoading = false,
                    channelProducts = result.getOrDefault(emptyList()),
                    products = state.products + result.getOrDefault(emptyList()).associateBy { it.id },
                    error = result.exceptionOrNull()?.let { it.message ?: "加载失败" },
                )
            }
        }
    }

    /**
     * The prompt is marked as shown through the repository. showMemberPrompt changes only when
     * promptShown or activated emits a new value.
     */
    fun markMemberPromptShown() {
        viewModelScope.launch { memberCardRepository.markPromptShown() }
    }
}
