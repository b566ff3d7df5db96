/*
 * Trade bodies: the settle request shared by settleOrder and createOrder, the settlement preview
 * and the created-order answer. Request fields left null equal their defaults and are not written,
 * so a cart checkout sends only cartIds, plus addressId when one is chosen.
 */
package com.lornenor.app.core.network.model

import kotlinx.serialization.Serializable

/** 结算与下单共用：立即购买给 skuId + count，购物车结算给 cartIds；addressId 为空时用默认地址。 */
@Serializable
data class OrderSettleRequest(
    val skuId: Long? = null,
    val count: Int? = null,
    val cartIds: List<Long>? = null,
    val addressId: Long? = null,
)

@Serializable
data class SettlementDto(
    val items: List<SettlementItemDto> = emptyList(),
    val address: AddressDto? = null,
    val totalPrice: Long = 0,
    val deliveryPrice: Long = 0,
    val discountPrice: Long = 0,
    val payPrice: Long = 0,
)

@Serializable
data class SettlementItemDto(
    val skuId: Long = 0,
    val spuName: String = "",
    val picUrl: String? = null,
    val specText: String = "",
    val price: Long = 0,
    val count: Int = 0,
)

/** 下单结果：订单 id 与支付单 id。 */
@Serializable
data class OrderCreatedDto(
    val id: Long = 0,
    val payOrderId: Long = 0,
)
