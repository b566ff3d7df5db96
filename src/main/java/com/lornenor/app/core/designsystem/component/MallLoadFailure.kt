/*
 * Renders one of two full-screen states, chosen by the loading flag alone. The failure branch
 * delegates its layout to MallStateView.
 */
package com.lornenor.app.core.designsystem.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lornenor.app.core.designsystem.theme.berry
import com.lornenor.app.core.designsystem.theme.iris

/** 页面数据尚未到手时：加载中显示转圈，否则显示失败页（[error] 为空时用 [emptyText]）和「重新加载」。 */
@Composable
fun MallLoadingOrFailure(
    loading: Boolean,
    title: String,
    error: String?,
    emptyText: String,
    onRetry: () -> Unit,
) {
    // loading takes priority: while it is true, error and emptyText are ignored.
    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = iris)
        }
    } else {
        // Only a null error falls back to emptyText. Retry is the only button and is placed as the
        // primary action.
        MallStateView(
            icon = Icons.Outlined.ErrorOutline,
            title = title,
            body = error ?: emptyText,
            tint = berry,
            primaryAction = MallStateAction("重新加载", onRetry),
        )
    }
}
