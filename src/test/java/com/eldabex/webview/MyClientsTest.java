/*
 * Robolectric tests for MyWebChromClient and MyWebViewClient, both of which report page events to
 * a listener as JSONObjects whose "state" field gives the kind of event. The chrome client drives
 * an optional HorizontalProgressBarWithNumber; the view client decides which links it loads into
 * the view itself. statesSeen reduces the recorded objects to their state numbers, so a whole
 * sequence can be compared as one string.
 */
package com.eldabex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyClientsTest {
    private Activity activity;
    private WebView view;
    private final List<JSONObject> states = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WebView(activity);
    }

    @Test
    public void chromeClientReportsProgressWithItsBar() throws Exception {
        MyWebChromClient chrome = new MyWebChromClient();
        HorizontalProgressBarWithNumber bar = new HorizontalProgressBarWithNumber(activity, null);
        chrome.setProgressBar(bar);
        chrome.setOnStateChanged(states::add);
        chrome.onProgressChanged(view, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(view, 60);
        assertEquals(60, bar.getProgress());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(view, "Shop");
        // The four calls (progress 30, 60 and 100, then the title) come out in call order as
        // states 0 to 3, and the title event is the fourth.
        assertEquals("[0, 1, 2, 3]", statesSeen(states));
        assertEquals("Shop", states.get(3).getString("title"));
    }

    @Test
    public void chromeClientWithoutABarReportsTheEnd() throws Exception {
        MyWebChromClient chrome = new MyWebChromClient();
        chrome.setOnStateChanged(states::add);
        chrome.onProgressChanged(view, 30);
        chrome.onProgressChanged(view, 100);
        // Without a bar, the first progress event carries no state field, which statesSeen would
        // show as 0. The 100 event still reports state 2.
        assertFalse(states.get(0).has("state"));
        assertEquals(2, states.get(1).getInt("state"));
    }

    @Test
    public void viewClientLoadsLinksItselfButAliPagesAndForbiddenSchemes() throws Exception {
        MyWebViewClient client = new MyWebViewClient();
        client.setOnStateChanged(states::add);
        client.setForbidUrlScheme(Collections.singletonList("tbopen://"));
        // Returning false leaves the Ali page for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://h5.m.taobao.com/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tbopen://item"));
        // A forbidden scheme is consumed (true) but never loaded.
        assertNull(shadowOf(view).getLastLoadedUrl());
        // Any other link is consumed as well, but the client loads it into the view with loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example.com/"));
        assertEquals("https://shop.example.com/", shadowOf(view).getLastLoadedUrl());
        // Every link asked about reports state 4 with its URL, whether or not it is allowed.
        assertEquals("[4, 4, 4]", statesSeen(states));
        assertEquals("tbopen://item", states.get(1).getString("url"));
    }

    static String statesSeen(List<JSONObject> states) {
        List<Integer> seen = new ArrayList<>();
        for (JSONObject state : states) {
            // optInt gives 0 for a missing state, so a missing field and state 0 look the same in
            // the result.
            seen.add(state.optInt("state"));
        }
        return seen.toString();
    }
}
