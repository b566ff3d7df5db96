/*
 * The constant name, not its title, is what ProtocolRepositoryImpl sends to the API.
 */
package com.lornenor.app.core.model

/** 协议类型；路由 `protocol/{type}` 里用常量名。 */
enum class ProtocolType(val title: String) {
    USER_AGREEMENT("用户协议"),
    PRIVACY_POLICY("隐私政策"),
}
