/*
 * Turns a product description string into a column that shows its text first and then each
 * embedded image at full width. The HTML is scanned once for image sources, then rendered again
 * without its image tags so the text and the images stay apart. Each image keeps its own
 * remembered aspect ratio, which is filled in once it loads.
 */
package com.lornenor.app.feature.productdetail

import android.text.Html
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lornenor.app.core.designsystem.theme.ink2

// Renders the description HTML as plain text, followed by its distinct embedded images.
@Composable
private fun ProductDescription(
    description: String,
    modifier: Modifier = Modifier,
) {
    val html = decodeHtml(description)
    // Captures the quoted src value of any img tag, ignoring case, so <IMG alt="x" src='a.jpg'>
    // yields a.jpg.
    val imageRegex = Regex("<img\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", RegexOption.IGNORE_CASE)
    // distinct keeps the first occurrence of a repeated URL, so the images appear in document
    // order with no duplicates.
    val imageUrls = imageRegex.findAll(html)
        .map { it.groupValues[1] }
        .distinct()
        .toList()
    // Image tags are stripped first, so images appear only in the list below and not inside the
    // text; trim drops the whitespace that block tags leave at the ends.
    val text = Html.fromHtml(
        html.replace(imageRegex, ""),
        Html.FROM_HTML_MODE_COMPACT,
    ).toString().trim()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier) {
        // Skipping blank text avoids an empty padded row when the description holds only images.
        if (text.isNotBlank()) {
            Text(
                text = text,
                modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 8.dp),
                color = ink2,
                fontSize = 13.sp,
                lineHeight = 23.sp,
            )
        }
        imageUrls.forEach { imageUrl ->
            // Width / height ratio of the loaded image, known once it has loaded.
            var aspectRatio by remember(imageUrl) { mutableStateOf<Float?>(null) }
            // Before loading, the height wraps its content; a 1080×1920 image gives 0.5625, so a
            // 360dp width becomes 640dp tall.
            val ratioModifier = aspectRatio?.let { Modifier.aspectRatio(it) }
                ?: Modifier.wrapContentHeight()
            // A zero or negative intrinsic size leaves the ratio null, so the image keeps wrapping
            // its height.
            AsyncImage(
                model = imageUrl,
                contentDescription = "商品详情图",
                contentScale = ContentScale.FillWidth,
                onSuccess = { state ->
                    val size = state.painter.intrinsicSize
                    if (size.width > 0 && size.height > 0) aspectRatio = size.width / size.height
                },
                modifier = Modifier.fillMaxWidth().then(ratioModifier),
            )
        }
    }
}
