/*
 * Robolectric tests for ProgressWebView with its own WebViewClient and WebChromeClient, which feed
 * one state listener with JSONObjects. They cover how links are routed: Ali pages, a pay link that
 * carries zhadui_referer, app-scheme pay links resolved through the package manager, and forbidden
 * schemes. They also cover which page events reach the listener and the built-in progress bar, and
 * the JavaScript bridges added on certain pages. setUp gives each test a fresh view named
 * "default" and an empty event list, and last() returns the newest event.
 */
package com.eldabex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.ali.auth.third.core.context.KernelContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {
    private ProgressWebView view;
    private ProgressWebView.WebViewClient client;
    private final List<JSONObject> states = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ProgressWebView(activity, null, "default");
        view.setOnStateChanged(states::add);
        // This exact instance is later compared with the registered JavaScript interface, so it is
        // fetched once and reused.
        client = view.getProgressWebViewClient();
    }

    private JSONObject last() {
        return states.get(states.size() - 1);
    }

    @Test
    public void routingReportsEachLinkAndLetsAliPagesThrough() throws Exception {
        // An Ali page is left for the WebView to load (false), but it is still reported as state 4
        // with its URL.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://detail.tmall.com/item.htm?id=1"));
        assertEquals(4, last().getInt("state"));
        assertEquals("https://detail.tmall.com/item.htm?id=1", last().getString("url"));
    }

    @Test
    public void tenpayLinkIsReloadedWithItsReferer() throws Exception {
        String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // The zhadui_referer parameter is cut off the URL and sent as the Referer header instead.
        // The client loads the trimmed URL itself and reports state 99 with both url and referer.
        assertTrue(client.shouldOverrideUrlLoading(view, url + "&zhadui_referer=https://pay.example.com"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "https://pay.example.com"), shadowOf(view).getLastAdditionalHttpHeaders());
        assertEquals(99, last().getInt("state"));
        assertEquals(url, last().getString("url"));
        assertEquals("https://pay.example.com", last().getString("referer"));
        // An empty referer value is still handled and reported as an empty string rather than
        // dropped.
        assertTrue(client.shouldOverrideUrlLoading(view, url + "&zhadui_referer="));
        assertEquals("", last().getString("referer"));
    }

    @Test
    public void payAppLinksOpenInAnInstalledAppOrAreSwallowed() {
        Application application = RuntimeEnvironment.getApplication();
        // The started activity is looked for on the application held in KernelContext.context, so
        // that field is set before the link is handled.
        KernelContext.context = application;
        String link = "weixin://wap/pay?prepayid=1";
        // When no installed app can handle the link, it is still consumed (true) but no activity
        // is started.
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertNull(shadowOf(application).getNextStartedActivity());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "com.tencent.mm.PayActivity";
        // Registering an activity for the VIEW intent of this exact URI makes the link resolvable,
        // so the next call starts that activity.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        Intent started = shadowOf(application).getNextStartedActivity();
        // The launch is a plain ACTION_VIEW intent whose data is the original link.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }

    @Test
    public void forbiddenSchemeStopsLoading() {
        view.setForbidUrlScheme(Arrays.asList("tbopen://", "market://"));
        // A link that starts with a listed scheme is blocked, while an https link outside the list
        // loads normally.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=1"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example.com/"));
    }

    @Test
    public void pageEventsReachTheListenerAndTheBar() throws Exception {
        ProgressWebView.WebChromeClient chrome = view.getProgressWebChromeClient();
        chrome.onProgressChanged(view, 30);
        // The built-in bar becomes visible while the page loads, follows the progress value, and
        // is hidden at 100.
        assertEquals(View.VISIBLE, view.getProgressBar().getVisibility());
        chrome.onProgressChanged(view, 60);
        assertEquals(60, view.getProgressBar().getProgress());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view.getProgressBar().getVisibility());
        chrome.onReceivedTitle(view, "Shop");
        // The four-argument onReceivedError reports state 5 with the errorCode; the intercepted
        // subresource request then reports state 11 with its URL.
        client.onReceivedError(view, -2, "host lookup", "https://shop.example.com/");
        client.shouldInterceptRequest(view, request("https://shop.example.com/app.js"));
        // Six events in order: three progress steps, the title, the error and the intercepted
        // request.
        assertEquals("[0, 1, 2, 3, 5, 11]", MyClientsTest.statesSeen(states));
        assertEquals("Shop", states.get(3).getString("title"));
        assertEquals(-2, states.get(4).getInt("errorCode"));
        assertEquals("https://shop.example.com/app.js", states.get(5).getString("url"));
    }

    @Test
    public void shopPagesGetAScriptAndABridge() throws Exception {
        // The client is registered as the JavaTaobaoDetail interface as soon as the view exists,
        // before any page finishes.
        assertSame(client, shadowOf(view).getJavascriptInterface("JavaTaobaoDetail"));
        client.onPageFinished(view, "https://shop.example.com/");
        // An ordinary page gets no injected script, so nothing is loaded after it finishes.
        assertNull(shadowOf(view).getLastLoadedUrl());

        // This detail page is followed by a javascript: URL whose script adds a DOMSubtreeModified
        // listener.
        client.onPageFinished(view, "https://h5.m.taobao.com/awp/core/detail.htm?id=1");
        assertSame(client, shadowOf(view).getJavascriptInterface("JavaTaobaoDetail"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("javascript:"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("obj.addEventListener(\"DOMSubtreeModified\""));

        // This buy page gets the client under a second name, JavaYimaBuy. Its yimaBuyDomNotify
        // reports state 17 with msg and value.
        client.onPageFinished(view, "https://pay.vendor.example/buy.html");
        assertSame(client, shadowOf(view).getJavascriptInterface("JavaYimaBuy"));
        client.yimaBuyDomNotify("paid", "1.00");
        assertEquals(17, last().getInt("state"));
        assertEquals("paid", last().getString("msg"));
        assertEquals("1.00", last().getString("value"));
    }

    private static WebResourceRequest request(String url) {
        // An anonymous GET for a subresource (not the main frame, no redirect, no gesture, no
        // headers), passed to shouldInterceptRequest.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
