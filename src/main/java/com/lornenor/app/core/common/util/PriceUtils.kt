package com.lornenor.app.core.common.util

import java.math.BigDecimal

/** 价格工具：后端金额以「分」为单位。 */
object PriceUtils {
    /** 分 → 元字符串，保留两位小数；null 视为 0。 */
    fun fenToYuan(fen: Number?): String =
        BigDecimal.valueOf(fen?.toLong() ?: 0L).movePointLeft(2).setScale(2).toPlainString()
}
