/*
 * Builds full-page status screens. MallStateAction pairs a button label with its click handler,
 * and MallStateView stacks an icon, title, body and a row of up to two such buttons in a centered
 * column. A null action is not drawn, so callers pick zero, one or two buttons through the two
 * nullable parameters.
 */
package com.lornenor.app.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.designsystem.theme.TextSecondary

/** 状态页上的一个按钮。 */
data class MallStateAction(val text: String, val onClick: () -> Unit)

/** 整页状态（空、错误、不存在）：图标、标题、说明和至多两个按钮。 */
@Composable
fun MallStateView(
    icon: ImageVector,
    title: String,
    body: String,
    tint: Color,
    primaryAction: MallStateAction? = null,
    secondaryAction: MallStateAction? = null,
    modifier: Modifier = Modifier,
) {
    /**
     * The caller's modifier comes first, so fillMaxSize and the 32dp padding are always applied
     * after it.
     */
    Column(
        modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative and the title carries the meaning, so the icon has no content
        // description.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(16.dp))
        Text(title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(body, color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // The row and the 24dp gap above it stay in place even when both actions are null.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The outlined secondary button is placed first, so when both buttons exist the filled
            // primary sits at the end.
            secondaryAction?.let { OutlinedButton(onClick = it.onClick) { Text(it.text) } }
            primaryAction?.let {
                Button(onClick = it.onClick, colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary)) {
                    Text(it.text)
                }
            }
        }
    }
}
