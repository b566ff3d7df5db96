/*
 * Sealed set of delivery-lookup outcomes; a when over it must cover all five.
 */
package com.lornenor.app.feature.productdetail

sealed interface DeliveryState {
    data object Loading : DeliveryState
    data class Resolved(val area: String) : DeliveryState
    data object Denied : DeliveryState
    data object NeedLocation : DeliveryState
    data object Failed : DeliveryState
}
