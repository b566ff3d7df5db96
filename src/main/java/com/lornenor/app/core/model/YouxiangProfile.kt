package com.lornenor.app.core.model

import kotlinx.serialization.Serializable

/** 优享资料：身份信息（姓名、身份证号、手机号）与匹配用的资料（城市、职业、月收入，单位元）。 */
@Serializable
data class YouxiangProfile(
    val name: String = "",
    val idCard: String = "",
    val mobile: String = "",
    val city: String = "",
    val occupation: String = "",
    val monthlyIncome: Int = 0,
) {
    /** 身份信息的第一处问题；无问题时为 null。 */
    fun identityError(): String? = when {
        name.isBlank() -> "请输入姓名"
        idCard.isBlank() -> "请输入身份证号"
        !ID_CARD.matches(idCard) -> "身份证号格式不正确"
        mobile.isBlank() -> "请输入手机号"
        !MOBILE.matches(mobile) -> "手机号格式不正确"
        else -> null
    }

    /** 匹配资料的第一处问题；无问题时为 null。 */
    fun detailError(): String? = when {
        city.isBlank() -> "请输入所在城市"
        occupation.isBlank() -> "请输入职业"
        monthlyIncome <= 0 -> "请输入月收入"
        else -> null
    }

    private companion object {
        /** 18 位：地区 6 位、出生日期 yyyyMMdd、顺序码 3 位、校验位（数字或 X）。 */
        val ID_CARD = Regex("\\d{6}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dX]")
        val MOBILE = Regex("1\\d{10}")
    }
}

/** 匹配到的优享项目；[url] 在应用内网页打开。 */
@Serializable
data class YouxiangItem(
    val id: Long = 0,
    val name: String = "",
    val desc: String = "",
    val url: String = "",
)
