/*
 * Renders a feed ad for one banner through the shared home ad session. It passes the adCodeId, the
 * slot index and keepAlive, and reports the ad's height in dp back through onHeightDp.
 */
package com.lornenor.app.navigation

import androidx.compose.runtime.Composable
import com.lornenor.app.core.model.Banner
import com.lornenor.app.pangle.PangleFeedAd
import com.lornenor.app.pangle.PangleHomeAdSession

internal class MainScreenFeedAdContent(
    private val ads: PangleHomeAdSession,
) {
    @Composable
    operator fun invoke(
        banner: Banner,
        index: Int,
        keepAlive: Boolean,
        onHeightDp: (Float) -> Unit,
    ) {
        PangleFeedAd(ads, banner.adCodeId, index, keepAlive, onHeightDp = onHeightDp)
    }
}
