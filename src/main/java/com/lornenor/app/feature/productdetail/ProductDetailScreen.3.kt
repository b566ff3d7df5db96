/*
 * Builds the scrolling product detail page from a ProductDetailUiState. It derives a gallery image
 * list, a trimmed title, an optional subtitle and optional description HTML, then passes them to
 * the section composables in order. A shared scroll state drives both the column and a floating
 * back-to-top button, and a remembered coroutine scope runs that button's scroll animation.
 */
package com.lornenor.app.feature.productdetail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornenor.app.core.model.ProductSpuDetail
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.launch

/**
 * Translucent backdrop behind the back-to-top label, so the content stays faintly visible beneath
 * it.
 */
private val ScrimPlum = Color(0x8F1E163F)

// Lays out the gallery, info card, cell group and parameter card in a scrolling
// column, with a "back to top" button shown once the list is scrolled down.
@Composable
private fun DetailContent(
    state: ProductDetailUiState,
    onBack: () -> Unit,
    onCellClick: () -> Unit,
    onPurchase: () -> Unit,
) {
    // Until a detail is loaded, nothing is drawn at all.
    val detail = state.detail ?: return
    val context = LocalContext.current
    // Falls back to the single picUrl when there are no slider images; if picUrl is also null, the
    // gallery gets an empty list.
    val images = detail.sliderPicUrls.ifEmpty { listOfNotNull(detail.picUrl) }

    val scrollState = rememberScrollState()
    // animateScrollTo suspends, so the click handler launches it in this composition-bound scope.
    val scope = rememberCoroutineScope()

    val cleanTitle = detail.name.trim()
    // The subtitle becomes null when it is blank or equals the title once both pass through
    // normalizedDetailText.
    val cleanSubtitle = detail.introduction?.trim()?.takeIf { it.isNotBlank() && normalizedDetailText(it) != normalizedDetailText(cleanTitle) }
    // Drop the description when it is empty (and has no images) or only repeats the title or subtitle.
    val descriptionHtml = detail.description?.trim()?.takeUnless { hidden ->
        val normalizedText = normalizedDetailText(hidden)
        // An img tag only counts when its src is quoted and non-empty, so src="" does not keep an
        // otherwise blank description.
        val hasImage = Regex("""<img\b[^>]*\bsrc\s*=\s*[\"'][^\"']+[\"']""", RegexOption.IGNORE_CASE).containsMatchIn(decodeHtml(hidden))
        (normalizedText.isBlank() && !hasImage) ||
            normalizedText == normalizedDetailText(cleanTitle) ||
            normalizedText == normalizedDetailText(cleanSubtitle.orEmpty())
    }

    // The button is a sibling of the scrolling column inside this Box, so it stays pinned while
    // the content moves.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
        ) {
            // Share has no real action and only shows a short toast.
            GalleryArea(images = images, name = detail.name, onBack = onBack, onShare = { Toast.makeText(context, "分享功能暂未开放", Toast.LENGTH_SHORT).show() })
            InfoCard(state = state, title = cleanTitle, subtitle = cleanSubtitle)
            Spacer(Modifier.height(10.dp))
            CellGroup(state = state, onCellClick = onCellClick, onPurchase = onPurchase)
            Spacer(Modifier.height(10.dp))
            ParamCard(detail = detail, descriptionText = descriptionHtml)
        }

        // scrollState.value is in pixels, so the button appears at 241 px of scroll and is gone at
        // 240 or less.
        if (scrollState.value > 240) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 14.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(ScrimPlum)
                    .clickable { scope.launch { scrollState.animateScrollTo(0) } }
                    .padding(horizontal = 13.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("↑ 顶部", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
