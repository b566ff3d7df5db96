/*
 * The member reward page: plays the reward video of the member-reward ad slot through
 * RewardAdController. A slot that does not fill (the SDK stand-in never fills) grants nothing and
 * says so.
 */
package com.lornenor.app.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.Canvas
import com.lornenor.app.core.designsystem.theme.Champagne
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.MallBrushes
import com.lornenor.app.core.designsystem.theme.PlumDeep
import com.lornenor.app.pangle.RewardAdController
import com.lornenor.app.pangle.findActivity

/**
 * Collects uiState and shows a card with a heading, a status note and a watch button. The button
 * calls play, and while playing is true RewardAd reports back through onReward and onAdResult.
 */
@Composable
fun MemberRewardRoute(
    onBack: () -> Unit,
    viewModel: MemberRewardViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(Canvas)) {
        MallTopBar(title = state.title, onBackClick = onBack)
        Column(
            Modifier.fillMaxWidth().padding(14.dp).clip(RoundedCornerShape(18.dp)).background(MallBrushes.obsidianCard).padding(18.dp),
        ) {
            // The heading text depends only on activated and is independent of the reward flow.
            Text(if (state.activated) "黑曜会员专享" else "黑曜会员礼遇", color = Champagne, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            // Order of checks matters. rewarded beats playing, and playing beats noFill. For
            // example, after onReward sets rewarded while playing is still true, the reward note
            // shows, not the loading note.
            val note = when {
                state.rewarded -> "奖励已到账"
                state.playing -> "视频加载中…"
                state.noFill -> "暂无可播放的视频，请稍后再试"
                else -> "观看完整视频即可领取会员奖励"
            }
            Text(note, color = InkMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            // Hiding the button while playing or after the reward keeps a second tap from starting
            // another ad.
            if (!state.playing && !state.rewarded) {
                Text(
                    "观看视频领取",
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(Champagne)
                        .clickable(onClick = viewModel::play)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    color = PlumDeep,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // RewardAd stays composed only while playing. When onAdResult(0) clears playing, it leaves
        // composition and its DisposableEffect destroys the controller.
        if (state.playing) RewardAd(state.adCodeId, viewModel::onReward, viewModel::onAdResult)
        Text("奖励以到账提示为准", color = Ink.copy(alpha = 0.4f), fontSize = 11.sp, modifier = Modifier.padding(horizontal = 18.dp))
    }
}

/** Loads the reward video and plays it once it is cached; reports 0 when it does not fill or is closed. */
@Composable
private fun RewardAd(codeId: String, onReward: () -> Unit, onResult: (Float) -> Unit) {
    // With no Activity in the context chain, nothing is loaded and neither callback is ever
    // called.
    val activity = LocalContext.current.findActivity() ?: return
    // The controller outlives recompositions, so its reward lambda reads this updated state to
    // call the newest onReward, not the one captured when it was built.
    val reward by rememberUpdatedState(onReward)
    // A new controller is built only when codeId changes.
    val controller = remember(codeId) { RewardAdController(activity, codeId) { reward() } }
    // The controller is started when it enters composition and destroyed when it leaves or is
    // replaced by a new codeId.
    DisposableEffect(controller) {
        controller.start("member_reward")
        onDispose { controller.destroy() }
    }
    val height = controller.heightDp
    // Reruns whenever the height read at composition changes.
    LaunchedEffect(controller, height) {
        // Example: a height of 120 activates playback and reports 120. A height of 0 skips
        // activation and reports 0, which ends playing. A negative height does neither.
        if (height > 0f) controller.setActive(true)
        if (height >= 0f) onResult(height)
    }
}
