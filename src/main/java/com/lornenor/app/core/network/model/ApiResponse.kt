/*
 * Unwraps the server's response envelope. dataOrThrow turns a non-zero code into an ApiException,
 * and statusCodeOrNull reads a number back from either that exception or Retrofit's HttpException.
 */
package com.lornenor.app.core.network.model

import java.io.IOException
import kotlinx.serialization.Serializable
import retrofit2.HttpException

/** 后端统一响应包：`code == 0` 为成功，`msg` 为提示，`data` 为业务数据。 */
@Serializable
data class ApiResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
) {
    /**
     * A body with no code field decodes with code 0 and so counts as success.
     */
    val isSuccess: Boolean get() = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 0
    }
}

/** 业务失败（code ≠ 0）或响应不可用时抛出；[code] 为后端业务码。 */
class ApiException(val code: Int = -1, message: String) : IOException(message)

/** 成功时返回 data（可能为 null），失败时抛出 [ApiException]。 */
fun <T> ApiResponse<T>.dataOrThrow(): T? {
    /**
     * With a null msg the message names the code, e.g. code 1001 gives 请求失败(1001). ApiException
     * extends IOException, so catch blocks for IOException also catch it.
     */
    if (!isSuccess) throw ApiException(code = code, message = msg ?: "请求失败($code)")
    return data
}

/** HTTP 状态码；业务错误给出后端业务码；其它异常为 null。 */
fun Throwable.statusCodeOrNull(): Int? = when (this) {
    is HttpException -> code()
    is ApiException -> code
    else -> null
}
