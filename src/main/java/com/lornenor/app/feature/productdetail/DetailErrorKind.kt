/*
 * Three fixed categories that a product detail error can be tagged with.
 */
package com.lornenor.app.feature.productdetail

enum class DetailErrorKind { OFF_SHELF, NOT_FOUND, GENERIC }
