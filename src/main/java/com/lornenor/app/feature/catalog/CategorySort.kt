/*
 * Sort choices kept in the category state: comprehensive, sales or price.
 */
package com.lornenor.app.feature.catalog

enum class CategorySort { COMPREHENSIVE, SALES, PRICE }
