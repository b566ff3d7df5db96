/*
 * Renders the product search page as a route that reads state from a Hilt-provided view model and
 * a stateless screen that draws only from that state. Every user action travels back up as a
 * callback. Typing goes to onQueryChange. The keyboard search key, the trailing button and the
 * retry button all go to onSearch. Chip taps pass their text to onHistoryClick. The body picks
 * exactly one view per state in a fixed priority, so the same state always gives the same view,
 * while the helpers share one chip style and one centered message layout.
 */
package com.lornenor.app.feature.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lornenor.app.core.designsystem.theme.borderLine
import com.lornenor.app.core.designsystem.theme.canvas
import com.lornenor.app.core.designsystem.theme.ink
import com.lornenor.app.core.designsystem.theme.ink2
import com.lornenor.app.core.designsystem.theme.inkMuted
import com.lornenor.app.core.designsystem.theme.iris
import com.lornenor.app.core.designsystem.theme.neutralWhite
import com.lornenor.app.core.designsystem.theme.surfaceTint

// 搜索页：顶部搜索条 + 状态分支（历史 / 加载 / 失败 / 无结果 / 结果列表）。

@Composable
fun SearchRoute(
  onBack: () -> Unit,
  onOpenProduct: (Long) -> Unit,
  model: SearchViewModel = hiltViewModel(),
) {
  // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so updates
  // pause while the screen is in the background and the latest value is shown on return.
  val state by model.uiState.collectAsStateWithLifecycle()
  SearchScreen(
    state = state,
    onBack = onBack,
    onQueryChange = model::onQueryChange,
    onSearch = model::search,
    onHistoryClick = model::onHistoryClick,
    onOpenProduct = onOpenProduct,
  )
}

/**
 * Holds no state of its own and only forwards callbacks, so any SearchUiState can be passed in
 * directly.
 */
@Composable
fun SearchScreen(
  state: SearchUiState,
  onBack: () -> Unit,
  onQueryChange: (String) -> Unit,
  onSearch: () -> Unit,
  onHistoryClick: (String) -> Unit,
  onOpenProduct: (Long) -> Unit,
) {
  Column(modifier = Modifier.fillMaxSize().background(canvas)) {
    SearchTopBar(query = state.query, onQueryChange = onQueryChange, onBack = onBack, onSearch = onSearch)
    // weight(1f) gives the content area all the height left below the top bar, so each branch can
    // fill the rest of the screen.
    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
      // The first true case wins, so branch order matters. The spinner and the error only replace
      // the page when results are empty. A reload or a failed reload while results already holds 3
      // items falls through to the list and keeps it on screen.
      when {
        state.loading && state.results.isEmpty() ->
          Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
              modifier = Modifier.size(24.dp), color = iris, strokeWidth = 2.dp,
            )
          }

        // Retry calls the same onSearch as the keyboard action and the 搜索 button.
        state.error != null && state.results.isEmpty() ->
          SearchHint(title = "搜索失败", subtitle = "网络似乎不太顺畅，请稍后重试", onRetry = onSearch)

        // searched separates an empty answer from a page that has not searched yet. With searched
        // false, no loading and no error, the else branch shows history instead.
        state.searched && state.results.isEmpty() ->
          EmptyResult(history = state.history, onHistoryClick = onHistoryClick)

        state.results.isNotEmpty() -> {
          LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
          ) {
            // Keying by id keeps each row's state attached to its product across list changes. Ids
            // must be unique within results, as LazyColumn rejects duplicate keys.
            items(state.results, key = { it.id }) { product ->
              ProductRow(product = product, onClick = { onOpenProduct(product.id) })
            }
          }
        }

        else -> SearchHistory(history = state.history, onHistoryClick = onHistoryClick)
      }
    }
  }
}

@Composable
private fun SearchTopBar(query: String, onQueryChange: (String) -> Unit, onBack: () -> Unit, onSearch: () -> Unit) {
  // background is applied before statusBarsPadding, so the white fill also covers the status bar
  // inset while the content sits below it.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(neutralWhite)
      .statusBarsPadding()
      .padding(start = 6.dp, end = 14.dp, top = 8.dp, bottom = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // clip comes before clickable, so the touch ripple stays inside the 36dp circle.
    Box(
      modifier = Modifier.size(36.dp).clip(CircleShape).clickable(onClick = onBack),
      contentAlignment = Alignment.Center,
    ) {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", modifier = Modifier.size(20.dp), tint = ink)
    }
    // The start padding comes before clip and background, so it spaces the pill away from the back
    // button. The 12dp horizontal padding comes after background, so it sits inside the pill. An
    // 18dp radius on a 36dp height makes both ends fully round.
    Row(
      modifier = Modifier
        .weight(1f)
        .padding(start = 6.dp)
        .height(36.dp)
        .clip(RoundedCornerShape(18.dp))
        .background(canvas)
        .padding(horizontal = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(15.dp), tint = inkMuted)
      // 查询为空时先画占位文字，输入框叠在其上。
      Box(modifier = Modifier.weight(1f).padding(start = 6.dp), contentAlignment = Alignment.TopStart) {
        // The placeholder disappears as soon as query holds one character, even a space.
        if (query.isEmpty()) {
          Text(
            text = "搜索风物好物",
            color = inkMuted,
            fontSize = 12.5.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
        }
        // The field is fully controlled and shows only state.query. A keystroke therefore appears
        // only after onQueryChange leads to a new state that carries it.
        BasicTextField(
          value = query,
          onValueChange = onQueryChange,
          modifier = Modifier.fillMaxWidth(),
          singleLine = true,
          textStyle = TextStyle(color = ink, fontSize = 13.sp),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
          keyboardActions = KeyboardActions(onSearch = { onSearch() }),
          cursorBrush = SolidColor(iris),
        )
      }
    }
    // Tapping this label does the same as the keyboard search key.
    Text(
      text = "搜索", color = iris, fontSize = 13.sp,
      modifier = Modifier
        .padding(start = 10.dp)
        .clickable(onClick = onSearch),
      fontWeight = FontWeight.SemiBold,
    )
  }
}

@Composable
private fun SearchHistory(history: List<String>, onHistoryClick: (String) -> Unit) {
  // With no history, this shows a hint without a retry button, since onRetry is null. It returns
  // before the history header is drawn.
  if (history.isEmpty()) {
    SearchHint(title = "搜索花城风物好物", subtitle = "试试「香氛」「茶点」「桌搭」这类词", onRetry = null)
    return
  }
  Column(modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 14.dp, end = 14.dp)) {
    Text("搜索历史", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = ink)
    WrapRow(
      hGap = 8.dp,
      vGap = 8.dp,
      modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
    ) {
      // Chips are drawn in list order without keys, so duplicate entries in history appear as
      // separate chips.
      for (s in history) {
        // Padding comes last, after clickable, so the whole padded chip area responds to taps.
        Box(
          modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(surfaceTint)
            .border(1.dp, borderLine, RoundedCornerShape(9.dp))
            .clickable { onHistoryClick(s) }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
          Text(s, fontSize = 12.sp, color = ink2, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
      }
    }
  }
}

@Composable
private fun EmptyResult(history: List<String>, onHistoryClick: (String) -> Unit) {
  // Anchored 80dp from the top instead of centered like SearchHint, which leaves room for the
  // suggestion chips below.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(start = 14.dp, end = 14.dp, top = 80.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text("未找到相关藏品", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = ink)
    // Past queries are reused as suggestions. The chips match the history chips, and a tap goes to
    // the same onHistoryClick.
    if (history.isEmpty()) {
      Text("换个风物词再试试", fontSize = 11.5.sp, color = inkMuted, modifier = Modifier.padding(top = 8.dp))
    } else {
      Text("试试这些风物词", fontSize = 11.5.sp, color = inkMuted, modifier = Modifier.padding(top = 8.dp))
      WrapRow(
        hGap = 8.dp,
        vGap = 8.dp,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
      ) {
        for (s in history) {
          Box(
            modifier = Modifier
              .clip(RoundedCornerShape(9.dp))
              .background(surfaceTint)
              .border(1.dp, borderLine, RoundedCornerShape(9.dp))
              .clickable { onHistoryClick(s) }
              .padding(horizontal = 12.dp, vertical = 6.dp),
          ) {
            Text(s, fontSize = 12.sp, color = ink2, fontWeight = FontWeight.SemiBold, maxLines = 1)
          }
        }
      }
    }
  }
}

@Composable
private fun SearchHint(title: String, subtitle: String, onRetry: (() -> Unit)?) {
  // fillMaxSize with Center arrangement places the message in the middle of the content area given
  // by the parent Box.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(horizontal = 32.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = ink)
    Text(subtitle, fontSize = 11.5.sp, color = inkMuted, modifier = Modifier.padding(top = 8.dp))
    // The button appears only when a callback is given. The error branch passes onSearch, while
    // SearchHistory passes null, so its empty hint has no action.
    if (onRetry != null) {
      Box(
        modifier = Modifier
          .padding(top = 16.dp)
          .height(36.dp)
          .clip(RoundedCornerShape(12.dp))
          .background(iris)
          .clickable(onClick = onRetry)
          .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
      ) {
        Text("重试", fontSize = 13.sp, color = neutralWhite, fontWeight = FontWeight.SemiBold)
      }
    }
  }
}
