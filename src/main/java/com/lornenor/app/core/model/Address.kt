package com.lornenor.app.core.model

/** 收货地址；[id] 为 0 表示尚未保存的新地址，[areaName] 为省市区全称。 */
data class Address(
    val id: Long = 0L,
    val name: String,
    val mobile: String,
    val areaId: Long,
    val areaName: String = "",
    val detailAddress: String,
    val defaultStatus: Boolean = false,
)
