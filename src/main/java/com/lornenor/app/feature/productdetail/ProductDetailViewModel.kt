package com.lornenor.app.feature.productdetail

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.data.repository.CartRepository
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.model.ProductSku
import com.lornenor.app.core.network.model.statusCodeOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商品详情：加载 SPU 与 SKU，规格与数量选择（数量在 1 与库存之间），加入备购（需登录，服务端校验库存），
 * 立即结算（交出 skuId 与数量），以及按设备定位显示配送地区。
 */
@HiltViewModel
class ProductDetailViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val productRepository: ProductRepository,
    private val cartRepository: CartRepository,
    private val authRepository: AuthRepository,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProductDetailUiState())
    val uiState: StateFlow<ProductDetailUiState> = _uiState.asStateFlow()

    private val _events = Channel<ProductDetailEvent>(Channel.BUFFERED)
    val events: Flow<ProductDetailEvent> = _events.receiveAsFlow()

    init {
        if (hasLocationPermission(context)) locate() else _uiState.update { it.copy(delivery = DeliveryState.NeedLocation) }
    }

    fun load(spuId: Long) {
        _uiState.update { it.copy(loading = true, error = null, errorKind = null) }
        viewModelScope.launch {
            productRepository.getSpuDetail(spuId)
                .onSuccess { detail ->
                    // A product with one SKU needs no choice, so that SKU is selected up front.
                    val single = detail.skus.singleOrNull()
                    _uiState.update {
                        it.copy(
                            loading = false,
                            detail = detail,
                            specGroups = specGroupsOf(detail.skus),
                            selected = single?.properties.orEmpty().associate { p -> p.propertyId to p.valueId },
                            selectedSku = single,
                            quantity = 1,
                        )
                    }
                }
                .onFailure { e ->
                    val kind = when (e.statusCodeOrNull()) {
                        NOT_FOUND_CODE -> DetailErrorKind.NOT_FOUND
                        OFF_SHELF_CODE -> DetailErrorKind.OFF_SHELF
                        else -> DetailErrorKind.GENERIC
                    }
                    _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败", errorKind = kind) }
                }
        }
    }

    fun openSheet() = showSheet(SheetAction.SELECT_SPEC)

    fun closeSheet() = _uiState.update { it.copy(sheetOpen = false) }

    fun onAddToCartClick() = showSheet(SheetAction.ADD_CART)

    fun onBuyNowClick() = showSheet(SheetAction.BUY_NOW)

    private fun showSheet(action: SheetAction) {
        if (_uiState.value.detail == null) return
        _uiState.update { it.copy(sheetOpen = true, sheetAction = action) }
    }

    /** Chooses [valueId] for [propertyId]; the SKU is known once every group has a value. */
    fun selectSpec(propertyId: Long, valueId: Long) {
        _uiState.update { s ->
            val selected = s.selected + (propertyId to valueId)
            val sku = s.detail?.skus?.firstOrNull { sku ->
                val props = sku.properties.orEmpty()
                props.size == s.specGroups.size && props.all { selected[it.propertyId] == it.valueId }
            }
            val max = (sku?.stock ?: s.detail?.stock ?: 0).coerceAtLeast(1)
            s.copy(selected = selected, selectedSku = sku, quantity = s.quantity.coerceIn(1, max))
        }
    }

    /** Steps the quantity by [delta], keeping it between 1 and the available stock. */
    fun changeQuantity(delta: Int) {
        val s = _uiState.value
        val next = s.quantity + delta
        when {
            next < 1 -> Unit
            next > s.availableStock -> toast("库存仅剩 ${s.availableStock.coerceAtLeast(0)} 件")
            else -> _uiState.update { it.copy(quantity = next) }
        }
    }

    fun onSheetConfirm() {
        val s = _uiState.value
        val sku = s.selectedSku ?: return toast("请选择规格")
        when (s.sheetAction) {
            SheetAction.SELECT_SPEC -> closeSheet()
            SheetAction.ADD_CART -> addToCart(sku, s.quantity)
            SheetAction.BUY_NOW -> viewModelScope.launch {
                if (!loggedIn()) return@launch _events.send(ProductDetailEvent.NeedLogin)
                closeSheet()
                _events.send(ProductDetailEvent.BuyNow(sku.id, s.quantity))
            }
        }
    }

    private fun addToCart(sku: ProductSku, count: Int) {
        if (_uiState.value.submitting) return
        viewModelScope.launch {
            if (!loggedIn()) return@launch _events.send(ProductDetailEvent.NeedLogin)
            _uiState.update { it.copy(submitting = true) }
            cartRepository.addCart(sku.id, count)
                .onSuccess {
                    _uiState.update { it.copy(submitting = false, sheetOpen = false) }
                    _events.send(ProductDetailEvent.AddedToCart)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(submitting = false) }
                    _events.send(
                        if (e.statusCodeOrNull() == 401) ProductDetailEvent.NeedLogin
                        else ProductDetailEvent.Toast(e.message ?: "加入备购失败")
                    )
                }
        }
    }

    /** The system permission request is about to show; until it is granted the area counts as denied. */
    fun onLocationPermissionRequesting() = _uiState.update { it.copy(delivery = DeliveryState.Denied) }

    /** Looks up the delivery area from the device's last known location. */
    fun locate() {
        if (!hasLocationPermission(context)) return _uiState.update { it.copy(delivery = DeliveryState.Denied) }
        _uiState.update { it.copy(delivery = DeliveryState.Loading) }
        viewModelScope.launch {
            val area = withContext(ioDispatcher) { runCatching { lookUpArea() }.getOrNull() }
            _uiState.update { it.copy(delivery = area?.let { a -> DeliveryState.Resolved(a) } ?: DeliveryState.Failed) }
        }
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun lookUpArea(): String? {
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return null
        if (!Geocoder.isPresent()) return null
        val address = Geocoder(context, Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)
            ?.firstOrNull() ?: return null
        return listOfNotNull(address.adminArea, address.locality, address.subLocality)
            .filter { it.isNotBlank() }.distinct().joinToString(" ").ifBlank { null }
    }

    private suspend fun loggedIn(): Boolean = authRepository.session.first()?.isLoggedIn == true

    private fun toast(message: String) {
        viewModelScope.launch { _events.send(ProductDetailEvent.Toast(message)) }
    }

    private companion object {
        const val NOT_FOUND_CODE = 404
        const val OFF_SHELF_CODE = 410

        /** Spec groups in the order the SKUs first name them, each with its distinct values. */
        fun specGroupsOf(skus: List<ProductSku>): List<SpecGroup> =
            skus.flatMap { it.properties.orEmpty() }.groupBy { it.propertyId }.map { (id, props) ->
                SpecGroup(id, props.first().propertyName, props.distinctBy { it.valueId }.map { SpecValue(it.valueId, it.valueName) })
            }
    }
}
