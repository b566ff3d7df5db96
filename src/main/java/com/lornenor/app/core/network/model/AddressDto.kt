/*
 * The address as sent to and received from the server, with mappers to and from the app's Address,
 * which uses 0 where the DTO uses a null id.
 */
package com.lornenor.app.core.network.model

import com.lornenor.app.core.model.Address
import kotlinx.serialization.Serializable

/** 收货地址；新建时不带 id，areaName 由后端按 areaId 填写。 */
@Serializable
data class AddressDto(
    val id: Long? = null,
    val name: String = "",
    val mobile: String = "",
    val areaId: Long = 0L,
    val areaName: String = "",
    val detailAddress: String = "",
    val defaultStatus: Boolean = false,
)

fun AddressDto.toModel() = Address(
    id = id ?: 0L,
    name = name,
    mobile = mobile,
    areaId = areaId,
    areaName = areaName,
    detailAddress = detailAddress,
    defaultStatus = defaultStatus,
)

/**
 * An id of 0 becomes null so a new address sends no id; areaName keeps its empty default, because
 * the server fills it in from areaId.
 */
fun Address.toDto() = AddressDto(
    id = id.takeIf { it != 0L },
    name = name,
    mobile = mobile,
    areaId = areaId,
    detailAddress = detailAddress,
    defaultStatus = defaultStatus,
)
