/*
 * Renders a banner slot as a Pangle banner ad through the shared home ad session. Only the
 * banner's adCodeId is passed on, along with the active and keepAlive flags and a callback that
 * reports the ad's height in dp.
 */
package com.lornenor.app.navigation

import androidx.compose.runtime.Composable
import com.lornenor.app.core.model.Banner
import com.lornenor.app.pangle.PangleBanner
import com.lornenor.app.pangle.PangleHomeAdSession

internal class MainScreenBannerContent(
    private val ads: PangleHomeAdSession,
) {
    @Composable
    operator fun invoke(
        banner: Banner,
        active: Boolean,
        keepAlive: Boolean,
        onHeightDp: (Float) -> Unit,
    ) {
        PangleBanner(
            ads,
            banner.adCodeId,
            active,
            onHeightDp,
            keepAlive,
        )
    }
}
