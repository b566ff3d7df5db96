/*
 * Contract for the current user's addresses: list them, fetch one, save one and delete one, with
 * each outcome reported as a Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.Address

interface AddressRepository {
    /** 当前用户的地址，默认地址在前。 */
    suspend fun getAddresses(): Result<List<Address>>

    suspend fun getAddress(id: Long): Result<Address>

    /** id 为 0 时新建，否则更新；返回地址 id。 */
    suspend fun saveAddress(address: Address): Result<Long>

    suspend fun deleteAddress(id: Long): Result<Unit>
}
