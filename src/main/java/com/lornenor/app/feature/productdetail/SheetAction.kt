/*
 * The purpose the spec sheet was opened for; the UI state defaults to SELECT_SPEC.
 */
package com.lornenor.app.feature.productdetail

enum class SheetAction { ADD_CART, BUY_NOW, SELECT_SPEC }
