/*
 * Sealed set of screen events; only BuyNow and Toast carry data: a SKU id with count, or a
 * message.
 */
package com.lornenor.app.feature.productdetail

sealed interface ProductDetailEvent {
    data object AddedToCart : ProductDetailEvent
    data class BuyNow(val skuId: Long, val count: Int) : ProductDetailEvent
    data object NeedLogin : ProductDetailEvent
    data class Toast(val message: String) : ProductDetailEvent
}
