/*
 * View choices kept in the category state: grid or list.
 */
package com.lornenor.app.feature.catalog

enum class CategoryViewMode { GRID, LIST }
