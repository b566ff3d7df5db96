package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** [scene] 短信场景：1 登录。 */
@Serializable
data class SmsSendRequest(
    val mobile: String,
    val scene: Int,
)
