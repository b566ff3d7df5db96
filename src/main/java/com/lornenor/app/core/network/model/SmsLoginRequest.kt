/*
 * JSON body for MemberAuthApi.smsLogin: the mobile number and the received code.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class SmsLoginRequest(
    val mobile: String,
    val code: String,
)
