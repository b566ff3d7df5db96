/*
 * JSON body for MemberAuthApi.login: the mobile number and the password.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val mobile: String,
    val password: String,
)
