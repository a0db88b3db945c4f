/*
 * Starts BaseWebViewActivity through Robolectric with a VIEW intent that carries a URL. Using the
 * WebView's shadow, it checks that this page is loaded, and that the back button first steps back
 * in the history and only then finishes the activity.
 */
package com.ali.auth.third.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {
    private BaseWebViewActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.taobao.com/"));
        activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageItIsStartedWith() {
        assertEquals("https://login.taobao.com/", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInTheHistoryFirst() {
        // With two entries, the first click has an earlier page to return to and the activity
        // stays open. After that one step nothing earlier is left, so the second click finishes
        // the activity.
        shadowOf(activity.webView).pushEntryToHistory("https://login.taobao.com/");
        shadowOf(activity.webView).pushEntryToHistory("https://login.taobao.com/help");
        activity.backButton.performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
