/*
 * Page-level entries to the home ad session: an SDK banner slot of the banner carousel and a feed ad
 * slot for a server banner's ad code id. Both report the ad's height in dp through onHeightDp
 * (0 when there is no ad) and place the ad view only while keepAlive is true.
 */
package com.lornenor.app.pangle

import androidx.compose.runtime.Composable

@Composable
fun PangleBanner(
    ads: PangleHomeAdSession,
    codeId: String,
    active: Boolean,
    onHeightDp: (heightDp: Float) -> Unit,
    keepAlive: Boolean,
) {
    PangleViewAd(ads, AdKind.BANNER, codeId, active, onHeightDp, attach = keepAlive) { activity, widthDp ->
        BannerAdController(activity, codeId, widthDp)
    }
}

@Composable
fun PangleFeedAd(
    ads: PangleHomeAdSession,
    codeId: String,
    index: Int,
    keepAlive: Boolean,
    onHeightDp: (heightDp: Float) -> Unit,
) {
    PangleViewAd(ads, AdKind.FEED, codeId, active = true, onHeightDp, slot = index, attach = keepAlive) { activity, widthDp ->
        FeedAdController(activity, codeId, widthDp, index, draw = false)
    }
}
