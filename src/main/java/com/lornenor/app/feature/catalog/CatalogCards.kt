/*
 * Product cards shared by the category tab, the goods list and search: a grid card, a list row and
 * a compact search row. Each shows the picture (or the name's first character while it is missing),
 * name, price in yuan and sales.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lornenor.app.core.common.util.PriceUtils
import com.lornenor.app.core.designsystem.theme.Berry
import com.lornenor.app.core.designsystem.theme.BorderLine
import com.lornenor.app.core.designsystem.theme.Ink
import com.lornenor.app.core.designsystem.theme.InkFaint
import com.lornenor.app.core.designsystem.theme.InkMuted
import com.lornenor.app.core.designsystem.theme.Iris
import com.lornenor.app.core.designsystem.theme.IrisSoft
import com.lornenor.app.core.designsystem.theme.NeutralWhite
import com.lornenor.app.core.designsystem.theme.SurfaceWell
import com.lornenor.app.core.model.ProductSpu

/** 类目页网格卡片。 */
@Composable
fun CatalogGridCard(p: ProductSpu, categoryLabel: String, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
    ) {
        ProductPicture(p, Modifier.fillMaxWidth().aspectRatio(1f))
        Column(Modifier.padding(10.dp)) {
            CategoryTag(categoryLabel)
            ProductName(p, Modifier.padding(top = 6.dp))
            PriceLine(p, Modifier.padding(top = 6.dp))
        }
    }
}

/** 类目页列表行。 */
@Composable
fun CatalogListRow(p: ProductSpu, categoryLabel: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductPicture(p, Modifier.size(96.dp).clip(RoundedCornerShape(10.dp)))
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            CategoryTag(categoryLabel)
            ProductName(p, Modifier.padding(top = 6.dp))
            p.introduction?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = InkMuted, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            PriceLine(p, Modifier.padding(top = 6.dp))
        }
    }
}

/** 商品列表页网格项。 */
@Composable
fun GoodsListItem(item: ProductSpu, onOpenProduct: (Long) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NeutralWhite)
            .border(1.dp, BorderLine, RoundedCornerShape(14.dp))
            .clickable { onOpenProduct(item.id) },
    ) {
        ProductPicture(item, Modifier.fillMaxWidth().aspectRatio(1f))
        Column(Modifier.padding(10.dp)) {
            ProductName(item)
            PriceLine(item, Modifier.padding(top = 6.dp))
        }
    }
}

/** 搜索结果行。 */
@Composable
fun ProductRow(product: ProductSpu, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(NeutralWhite)
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductPicture(product, Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)))
        Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProductName(product)
            PriceLine(product)
        }
    }
}

@Composable
private fun ProductPicture(p: ProductSpu, modifier: Modifier) {
    Box(modifier.background(SurfaceWell), contentAlignment = Alignment.Center) {
        Text(p.name.trim().firstOrNull()?.toString() ?: "商", color = InkFaint, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        if (!p.picUrl.isNullOrBlank()) {
            AsyncImage(model = p.picUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

@Composable
private fun CategoryTag(label: String) {
    Text(
        label,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(IrisSoft).padding(horizontal = 6.dp, vertical = 2.dp),
        color = Iris,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun ProductName(p: ProductSpu, modifier: Modifier = Modifier) {
    Text(p.name, modifier = modifier, color = Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun PriceLine(p: ProductSpu, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Text("¥" + PriceUtils.fenToYuan(p.price), color = Berry, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        p.marketPrice?.takeIf { it > p.price }?.let {
            Text(
                "¥" + PriceUtils.fenToYuan(it),
                modifier = Modifier.padding(start = 4.dp, bottom = 1.dp),
                color = InkFaint,
                fontSize = 10.5.sp,
                textDecoration = TextDecoration.LineThrough,
            )
        }
        Text("已售 ${p.salesCount}", modifier = Modifier.weight(1f).padding(bottom = 1.dp), color = InkMuted, fontSize = 10.5.sp, maxLines = 1, textAlign = TextAlign.End)
    }
}
