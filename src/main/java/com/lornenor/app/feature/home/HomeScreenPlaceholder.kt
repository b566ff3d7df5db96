/*
 * Supplies an empty home body that draws nothing inside its Box.
 */
package com.lornenor.app.feature.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@Composable
fun BoxScope.HomeScreenPlaceholder() = Unit
