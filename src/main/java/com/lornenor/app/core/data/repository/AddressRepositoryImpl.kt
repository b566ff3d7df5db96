/*
 * Implements AddressRepository over AddressApi. Each call switches to the IO dispatcher, and any
 * exception is caught into a failed Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.Address
import com.lornenor.app.core.network.api.AddressApi
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import com.lornenor.app.core.network.model.toDto
import com.lornenor.app.core.network.model.toModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class AddressRepositoryImpl @Inject constructor(
    private val addressApi: AddressApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : AddressRepository {
    override suspend fun getAddresses(): Result<List<Address>> = withContext(ioDispatcher) {
        // A null list from the server becomes an empty list, not a failure.
        runCatching { addressApi.getAddressList().dataOrThrow().orEmpty().map { it.toModel() } }
    }

    override suspend fun getAddress(id: Long): Result<Address> = withContext(ioDispatcher) {
        runCatching {
            // A missing address is reported as a failed Result carrying an ApiException.
            addressApi.getAddress(id).dataOrThrow()?.toModel() ?: throw ApiException(message = "地址不存在")
        }
    }

    override suspend fun saveAddress(address: Address): Result<Long> = withContext(ioDispatcher) {
        runCatching {
            // Id 0 marks a new address: it is created, and the id the server returns becomes the
            // result, with the save failing if no id comes back. Any other id is updated in place.
            if (address.id == 0L) {
                addressApi.createAddress(address.toDto()).dataOrThrow() ?: throw ApiException(message = "保存失败")
            } else {
                // The update response body is not used; the caller gets back the same id it passed
                // in.
                addressApi.updateAddress(address.toDto()).dataOrThrow()
                address.id
            }
        }
    }

    override suspend fun deleteAddress(id: Long): Result<Unit> = withContext(ioDispatcher) {
        runCatching { addressApi.deleteAddress(id).dataOrThrow(); Unit }
    }
}
