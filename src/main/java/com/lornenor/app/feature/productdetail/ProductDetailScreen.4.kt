/*
 * Renders the top of a product detail screen: a back/share bar, then an image gallery that is
 * either a swipeable pager or a large placeholder letter when the image list is empty. One pager
 * state drives both the pager and the segmented indicator below it, so swiping updates the
 * highlighted segment on the next recomposition. Callers supply the image URLs, the product name,
 * and the back and share callbacks.
 */
package com.lornenor.app.feature.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.inkPrimary
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.plumDeep
import com.lornenor.app.core.designsystem.theme.surfaceWell

// Gallery area of the product detail screen: the top bar with back and share buttons, the
// swipeable image pager (or a placeholder initial when there are no images), and the row of
// page indicators.
@Composable
private fun GalleryArea(images: List<String>, name: String, onBack: () -> Unit, onShare: () -> Unit) {
    // The name is trimmed so that leading spaces don't become the placeholder; an empty or blank
    // name gives a null first character, and the fixed fallback string is used instead.
    val initial = name.trim().firstOrNull()?.toString() ?: "商"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(neutralWhite)
            .statusBarsPadding()
            .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 14.dp),
    ) {
        // 顶栏：返回 + 分享
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The back button passes no icon vector and gives a text glyph as its content; the
            // share button below passes a vector and no content.
            CircleIconButton(null, "返回", onBack) {
                Text("‹", style = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, color = inkPrimary))
            }
            // The weighted spacer takes all free width, which pins share to the far end of the
            // row.
            Spacer(Modifier.weight(1f))
            CircleIconButton(Icons.Outlined.Share, "分享", onShare)
        }

        // 图片区：可左右滑动的 HorizontalPager（≥1 张；无图退化为首字占位）。
        val pagerState = rememberPagerState(pageCount = { images.size.coerceAtLeast(1) })
        // The pager state above is created outside the empty check so that the indicator row can
        // read currentPage; with no images, pageCount is forced to 1 but no pager is ever
        // composed.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .aspectRatio(1.0869565f)
                .clip(RoundedCornerShape(18.dp))
                .background(surfaceWell),
            contentAlignment = Alignment.Center,
        ) {
            if (images.isEmpty()) {
                // 无图：首字占位
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        initial,
                        color = inkMuted,
                        fontSize = 64.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            } else {
                // When this branch runs, pageCount equals images.size, so each page index is a
                // valid position in the list.
                HorizontalPager(state = pagerState, Modifier.fillMaxSize()) { page ->
                    AsyncImage(
                        model = images[page],
                        contentDescription = name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }

        // 图片切换条：多张图轮播指示。最多展示 3 段，超过 3 张时用当前页归一化到 3 段。
        if (images.size > 1) {
            // The indicator has at most three segments however many images there are; with two
            // images it has two.
            val segmentCount = minOf(images.size, 3)
            // Maps the current page proportionally onto the segments, using integer division. For
            // example, with 5 images: pages 0–1 map to segment 0, pages 2–3 to segment 1, and page
            // 4 to segment 2. Because currentPage is below images.size, the result always stays
            // under segmentCount.
            val activeSegment = (pagerState.currentPage * segmentCount) / images.size
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each segment has equal weight, so the segments split the row width evenly around
                // the 6.dp gaps, and only the active index is drawn in the accent color.
                repeat(segmentCount) { i ->
                    Box(
                        Modifier
                            .weight(1f)
                            .height(3.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (i == activeSegment) plumDeep else borderLine),
                    )
                }
            }
        }
    }
}
