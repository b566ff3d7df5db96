/*
 * Browse history screen. It shows HistoryViewModel items with loading, empty and list states, a
 * clear action in the top bar while there are items, and one-shot toasts. Each message is shown
 * and then consumed so it appears once. Tapping a row passes its spuId to onNavigateDetail.
 */
package com.lornenor.app.feature.mine

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.component.MallTopBar
import com.lornenor.app.core.designsystem.theme.BrandPrimary
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.PageBackground
import com.lornenor.app.core.designsystem.theme.PriceRed
import com.lornenor.app.core.designsystem.theme.SurfaceWell
import com.lornenor.app.core.designsystem.theme.TextMuted
import com.lornenor.app.core.designsystem.theme.TextPrimary
import com.lornenor.app.core.model.BrowseHistory

/** 「浏览足迹」：最近浏览的商品，可清空，点击进入商品详情。 */
@Composable
fun HistoryRoute(
    onBack: () -> Unit,
    onNavigateDetail: (Long) -> Unit,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on message. consumeMessage resets it to null, and the rerun with null does nothing, so
    // the same text can toast again later.
    LaunchedEffect(state.message) {
        state.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeMessage()
        }
    }
    Column(Modifier.fillMaxSize().background(PageBackground)) {
        // The Box lets the clear text overlay the end of the top bar.
        Box {
            MallTopBar(title = "浏览足迹", onBackClick = onBack)
            // Clear is offered only when there is something to clear.
            if (state.items.isNotEmpty()) {
                Text(
                    "清空",
                    color = TextMuted,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.CenterEnd).clickable(onClick = viewModel::clean).padding(16.dp),
                )
            }
        }
        when {
            // Loading wins over empty, so "no records" is not flashed before the first load ends.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BrandPrimary)
            }
            state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无浏览记录", color = TextMuted, fontSize = 14.sp)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keyed by spuId, which must be unique in the list because LazyColumn throws on
                // duplicate keys.
                items(state.items, key = { it.spuId }) { HistoryRow(it, onClick = { onNavigateDetail(it.spuId) }) }
            }
        }
    }
}

@Composable
private fun HistoryRow(item: BrowseHistory, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(NeutralWhite).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The SurfaceWell background fills the square while the image loads or if it fails.
        AsyncImage(
            model = item.picUrl,
            contentDescription = item.spuName,
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)).background(SurfaceWell),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(item.spuName, color = TextPrimary, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The price is held in fen and formatted to yuan before the ¥ prefix.
            Text("¥" + PriceUtils.fenToYuan(item.price), color = PriceRed, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
