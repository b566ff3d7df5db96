/*
 * Fetches the text of a protocol of the given type, as a Result.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.model.ProtocolType

interface ProtocolRepository {
    /** 协议正文。 */
    suspend fun getProtocol(type: ProtocolType): Result<String>
}
