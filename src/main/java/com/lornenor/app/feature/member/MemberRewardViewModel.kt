/*
 * Holds the member reward page state. At creation it reads the first SDK-ad banner of the
 * MEMBER_REWARD position to get the ad code and title, and it mirrors the membership activation
 * flag. The screen then calls play to start, onReward when the video grants the reward, and
 * onAdResult with the reported height. A height of 0 ends playback.
 */
package com.lornenor.app.feature.member

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.BannerPosition
import com.lornenor.app.core.data.repository.BannerRepository
import com.lornenor.app.core.data.repository.MemberCardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** adCodeId 为空时没有可播放的激励视频；noFill 表示这次没有广告返回。 */
data class MemberRewardUiState(
    val activated: Boolean = false,
    val adCodeId: String = "",
    val title: String = "会员激励",
    val playing: Boolean = false,
    val noFill: Boolean = false,
    val rewarded: Boolean = false,
)

/** 会员激励页：看完激励视频得到奖励；视频由会员激励位（运营位配置的广告位）提供。 */
@HiltViewModel
class MemberRewardViewModel @Inject constructor(
    private val memberCardRepository: MemberCardRepository,
    private val bannerRepository: BannerRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MemberRewardUiState())
    val uiState: StateFlow<MemberRewardUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // getOrNull turns a failed load into no slot. adCodeId then stays blank, so play sets
            // noFill instead of playing. A blank banner title keeps the default title.
            val slot = bannerRepository.getBanners(BannerPosition.MEMBER_REWARD).getOrNull()?.firstOrNull { it.isSdkAd }
            if (slot != null) _uiState.update { it.copy(adCodeId = slot.adCodeId, title = slot.title.ifBlank { it.title }) }
        }
        viewModelScope.launch {
            memberCardRepository.activated.collectLatest { activated -> _uiState.update { it.copy(activated = activated) } }
        }
    }

    /**
     * Choosing the case: a blank code gives playing false and noFill true. A non-blank code gives
     * playing true and clears any earlier noFill, so a retry removes the "no video" note.
     */
    fun play() = _uiState.update { it.copy(playing = it.adCodeId.isNotBlank(), noFill = it.adCodeId.isBlank()) }

    /** 广告位回报的高度：0 即未填充或已关闭。 */
    fun onAdResult(heightDp: Float) {
        // Only exactly 0 ends playback, and positive heights are ignored. noFill is set only when
        // nothing was granted, so closing the video after onReward keeps the "reward arrived" note
        // instead of "no video".
        if (heightDp == 0f) _uiState.update { it.copy(playing = false, noFill = !it.rewarded) }
    }

    /**
     * Clearing noFill here keeps the two notes from both being flagged at once.
     */
    fun onReward() = _uiState.update { it.copy(rewarded = true, noFill = false) }
}
