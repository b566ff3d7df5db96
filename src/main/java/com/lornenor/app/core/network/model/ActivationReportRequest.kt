package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 设备激活上报内容；[oaidStatus] 为 OaidProvider 给出的状态（成功时为 null）。 */
@Serializable
data class ActivationReportRequest(
    val oaid: String?,
    val androidId: String?,
    val oaidStatus: String?,
    val manufacturer: String,
    val brand: String,
    val model: String,
    val osVersion: String,
    val appVersion: String,
)
