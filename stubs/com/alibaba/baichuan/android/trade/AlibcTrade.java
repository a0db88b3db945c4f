// Stand-in for the Alibaba trade SDK's AlibcTrade: it tells Ali pages apart and opens a page
// in the given web view with the given clients and request headers; no trade is done here, so the callback never runs.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    public static boolean isAliUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : new String[]{"taobao.com", "tmall.com"}) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    public static int show(Activity activity, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient,
                           AlibcPage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> headers, AlibcTradeCallback callback) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(page.url, headers);
        return 0;
    }
}
