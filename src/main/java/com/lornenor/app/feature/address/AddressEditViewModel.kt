/*
 * Holds the address form. load(addressId) starts a fresh form (filled from the server when editing)
 * and fetches the region tree, from the server first and from the copy bundled with the app when
 * that fails. save() checks every field before any request and reports the first problem.
 */
package com.lornenor.app.feature.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.AddressRepository
import com.lornenor.app.core.data.repository.AreaRepository
import com.lornenor.app.core.data.repository.CityRepository
import com.lornenor.app.core.model.Address
import com.lornenor.app.core.model.Area
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AddressEditUiState(
    val addressId: Long? = null,
    val isLoading: Boolean = false,
    val name: String = "",
    val mobile: String = "",
    val areaId: Long? = null,
    val areaName: String = "",
    val detailAddress: String = "",
    val defaultStatus: Boolean = false,
    val areas: List<Area> = emptyList(),
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
)

@HiltViewModel
class AddressEditViewModel @Inject constructor(
    private val addressRepository: AddressRepository,
    private val areaRepository: AreaRepository,
    private val cityRepository: CityRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AddressEditUiState())
    val uiState: StateFlow<AddressEditUiState> = _uiState.asStateFlow()

    fun load(addressId: Long?) {
        _uiState.value = AddressEditUiState(addressId = addressId, isLoading = addressId != null)
        viewModelScope.launch {
            val areas = areaRepository.getAreaTree().getOrNull()?.takeIf { it.isNotEmpty() }
                ?: cityRepository.getCityTree().getOrDefault(emptyList())
            _uiState.update { it.copy(areas = areas) }
        }
        if (addressId == null) return
        viewModelScope.launch {
            addressRepository.getAddress(addressId)
                .onSuccess { a ->
                    _uiState.update {
                        it.copy(
                            isLoading = false, name = a.name, mobile = a.mobile, areaId = a.areaId,
                            areaName = a.areaName, detailAddress = a.detailAddress, defaultStatus = a.defaultStatus,
                        )
                    }
                }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.toAddressMessage("地址加载失败")) } }
        }
    }

    fun onNameChange(value: String) = _uiState.update { it.copy(name = value, error = null) }
    fun onMobileChange(value: String) = _uiState.update { it.copy(mobile = value, error = null) }
    fun onDetailChange(value: String) = _uiState.update { it.copy(detailAddress = value, error = null) }
    fun onDefaultChange(value: Boolean) = _uiState.update { it.copy(defaultStatus = value) }

    /** [path] 为所选的省、市、区，最后一级的 id 即 areaId。 */
    fun onAreaSelected(path: List<Area>) = _uiState.update {
        it.copy(areaId = path.last().id, areaName = path.joinToString(" ") { a -> a.name }, error = null)
    }

    fun save() {
        val s = _uiState.value
        if (s.saving || s.isLoading) return
        val problem = validateAddress(s.name, s.mobile, s.areaId, s.detailAddress)
        if (problem != null) {
            _uiState.update { it.copy(error = problem) }
            return
        }
        _uiState.update { it.copy(saving = true, error = null) }
        val address = Address(
            id = s.addressId ?: 0L,
            name = s.name.trim(),
            mobile = s.mobile.trim(),
            areaId = s.areaId!!,
            areaName = s.areaName,
            detailAddress = s.detailAddress.trim(),
            defaultStatus = s.defaultStatus,
        )
        viewModelScope.launch {
            addressRepository.saveAddress(address)
                .onSuccess { _uiState.update { it.copy(saving = false, saved = true) } }
                .onFailure { e -> _uiState.update { it.copy(saving = false, error = e.toAddressMessage("保存失败，请稍后重试")) } }
        }
    }

    fun consumeSaved() { _uiState.update { it.copy(saved = false) } }
}

private val MOBILE = Regex("1\\d{10}")

/** 保存前的字段校验；通过时为 null，否则为第一条提示。 */
internal fun validateAddress(name: String, mobile: String, areaId: Long?, detailAddress: String): String? {
    val n = name.trim()
    val m = mobile.trim()
    val d = detailAddress.trim()
    return when {
        n.isEmpty() -> "请填写收货人姓名"
        n.length > 20 -> "收货人姓名不能超过20个字"
        m.isEmpty() -> "请填写手机号"
        !MOBILE.matches(m) -> "请输入正确的11位手机号"
        areaId == null -> "请选择所在地区"
        d.isEmpty() -> "请填写详细地址"
        d.length > 100 -> "详细地址不能超过100个字"
        else -> null
    }
}
