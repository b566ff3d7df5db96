/*
 * Defines banner slot codes and a lookup that returns the banners for one slot code.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Banner

/** 运营位位置。 */
object BannerPosition {
    const val HOME = 1
    const val MINE_TOOLS = 2
    const val MEMBER_CARD = 3
    const val MEMBER_REWARD = 4
    const val HOME_FEED = 5
}

interface BannerRepository {
    suspend fun getBanners(position: Int): Result<List<Banner>>
}
