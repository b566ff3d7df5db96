package com.lornenor.app.feature.catalog

/** 排序维度。 */
enum class GoodsSort { COMPREHENSIVE, SALES, PRICE }
