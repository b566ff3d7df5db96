/*
 * Top-level private enum, so it is visible only within this file.
 */
package com.lornenor.app.feature.productdetail

private enum class PendingAction { NONE, ADD_CART, BUY_NOW }
