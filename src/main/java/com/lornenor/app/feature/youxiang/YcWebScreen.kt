/*
 * Shows an in-app web page under a top bar. The WebView is created once in AndroidView's factory,
 * with JavaScript on and a plain WebViewClient, which keeps link navigation inside the view. url
 * is loaded only in factory, so a new url passed on recomposition does not reload the page.
 */
package com.lornenor.app.feature.youxiang

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.lornenor.app.core.designsystem.component.MallTopBar

/** 应用内网页：标题栏显示 [title]，网页加载 [url]（已解码的原始地址）。 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun YcWebRoute(title: String, url: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        MallTopBar(title = title, onBackClick = onBack)
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
