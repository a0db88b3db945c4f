/*
 * Robolectric tests for WebViewModule, whose jsmethod_ calls take a UZModuleContext and answer
 * through its callback. Each test gets an activity, its content view group (where opened views are
 * added) and a module built on a UZWebView. call() wraps JSON params in a context that records
 * each answer as text in results and releases the answered latch; open() runs openView and returns
 * the last child added. The cases cover view layout and clients, named views, history, closing,
 * calls for unknown names, initSDK, the sign-in calls, and payOrder answering from another thread.
 */
package com.eldabex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ali.auth.third.core.context.KernelContext;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewModuleTest {
    private Activity activity;
    private ViewGroup window;
    private WebViewModule module;
    /**
     * The list is synchronized because payOrder answers on its own thread while the test thread
     * reads the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * The latch opens on the first answer; later answers leave it at zero.
     */
    private final CountDownLatch answered = new CountDownLatch(1);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = activity.findViewById(android.R.id.content);
        module = new WebViewModule(new UZWebView(activity));
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), (success, ret, err, delete) -> {
            // Failures get an "error " prefix and the err text appended, so a bare JSON string in
            // results means success.
            results.add((success ? "" : "error ") + ret + (err == null ? "" : " " + err));
            answered.countDown();
        });
    }

    private ProgressWebView open(String params) throws Exception {
        module.jsmethod_openView(call(params));
        // This relies on openView adding its view as the last child of the content view.
        return (ProgressWebView) window.getChildAt(window.getChildCount() - 1);
    }

    @Test
    public void openViewShowsThePageWithItsOwnClients() throws Exception {
        // A numeric string w of '100' gives a width of 100, h 'auto' gives MATCH_PARENT, and x and
        // y become the left and top margins.
        ProgressWebView view = open("{url:'https://m.tmall.com/', rect:{x:5, y:10, w:'100', h:'auto'},"
                + " progress:{color:'#ff0000'}, forbid_urlschemes:['tbopen://'], headers:{Referer:'https://a.example/'}}");
        // A view opened without a name is called "default".
        assertEquals("default", view.getWebViewName());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(100, params.width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(5, params.leftMargin);
        assertEquals(10, params.topMargin);
        assertEquals("https://m.tmall.com/", shadowOf(view).getLastLoadedUrl());
        // The headers object is sent with the first load.
        assertEquals("https://a.example/", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        assertSame(view.getProgressWebViewClient(), shadowOf(view).getWebViewClient());
        assertSame(view.getProgressWebChromeClient(), shadowOf(view).getWebChromeClient());
        // progress.color '#ff0000' tints the bar red.
        assertEquals(Color.RED, view.getProgressBar().getProgressTintList().getDefaultColor());
        assertTrue(view.getProgressWebViewClient().shouldOverrideUrlLoading(view, "tbopen://item"));

        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        // Chrome events are forwarded to the openView callback with state first, then progress.
        assertTrue(results.get(results.size() - 1).contains("\"state\":0,\"progress\":40"));

        // Opening another unnamed view does not add a second child.
        open("{url:'https://m.tmall.com/other'}");
        assertEquals(1, window.getChildCount());
    }

    @Test
    public void openViewWithABadRectFillsTheWindow() throws Exception {
        // A non-numeric width makes the view fill the window in both directions, even though h
        // '10' is numeric.
        ProgressWebView view = open("{name:'b', rect:{x:0, y:0, w:'wide', h:'10'}}");
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
    }

    @Test
    public void namedViewsLoadRunScriptsAndReportTheirPage() throws Exception {
        // An unnamed view is opened first, so calls by name must pick shop rather than the only
        // view.
        open("{}");
        ProgressWebView shop = open("{name:'shop', url:'https://shop.example.com/'}");
        module.jsmethod_loadUrl(call("{name:'shop', url:'https://shop.example.com/cart', headers:{Referer:'https://a.example/'}}"));
        assertEquals("https://shop.example.com/cart", shadowOf(shop).getLastLoadedUrl());
        assertEquals("https://a.example/", shadowOf(shop).getLastAdditionalHttpHeaders().get("Referer"));
        module.jsmethod_loadScript(call("{name:'shop', script:'document.title'}"));
        // loadScript passes the script text to evaluateJavascript.
        assertEquals("document.title", shadowOf(shop).getLastEvaluatedJavascript());
        module.jsmethod_getWebUrl(call("{name:'shop'}"));
        // getWebUrl answers with the URL loaded last; org.json escapes each slash as \/.
        assertTrue(results.get(0).contains("\"url\":\"https:\\/\\/shop.example.com\\/cart\""));
    }

    @Test
    public void historyGoesBackAndForwardAndReportsWhatIsLeft() throws Exception {
        ProgressWebView view = open("{name:'h'}");
        ShadowWebView shadow = shadowOf(view);
        // Three entries allow only two steps back, so the third historyBack finds nothing earlier.
        shadow.pushEntryToHistory("https://a.example/1");
        shadow.pushEntryToHistory("https://a.example/2");
        shadow.pushEntryToHistory("https://a.example/3");
        module.jsmethod_historyBack(call("{name:'h'}"));
        module.jsmethod_historyBack(call("{name:'h'}"));
        module.jsmethod_historyBack(call("{name:'h'}"));
        module.jsmethod_historyForward(call("{name:'h'}"));
        // Each call answers status true only when it could move. A refused step is not invoked on
        // the WebView, so there are two goBack calls and one goForward.
        assertEquals("[{\"status\":true}, {\"status\":false}, {\"status\":false}, {\"status\":true}]", results.toString());
        assertEquals(2, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
    }

    @Test
    public void closedDefaultViewCanBeOpenedAgain() throws Exception {
        open("{}");
        // Closing without a name removes the default view and frees its name, so the next unnamed
        // open adds a child again.
        module.jsmethod_closeView(call("{}"));
        assertEquals(0, window.getChildCount());
        open("{}");
        assertEquals(1, window.getChildCount());
    }

    @Test
    public void callsForAViewThatIsNotOpenChangeNothing() throws Exception {
        ProgressWebView view = open("{url:'https://m.tmall.com/'}");
        // Calls that name a view that is not open change nothing and send no answer, not even an
        // error.
        module.jsmethod_closeView(call("{name:'none'}"));
        module.jsmethod_loadUrl(call("{name:'none', url:'https://a.example/'}"));
        module.jsmethod_getWebUrl(call("{name:'none'}"));
        module.jsmethod_historyBack(call("{name:'none'}"));
        assertEquals(1, window.getChildCount());
        assertEquals("https://m.tmall.com/", shadowOf(view).getLastLoadedUrl());
        assertTrue(results.isEmpty());
    }

    @Test
    public void initSDKKeepsTheApplication() throws Exception {
        // initSDK answers status true and leaves the activity's application in
        // KernelContext.context.
        module.jsmethod_initSDK(call("{}"));
        assertEquals("[{\"status\":true}]", results.toString());
        assertSame(activity.getApplication(), KernelContext.context);
    }

    @Test
    public void nobodySignsInHere() throws Exception {
        // No one is signed in: showLogin and getUserInfo both answer isLogin false, and logout
        // still answers code 0 with "success".
        module.jsmethod_showLogin(call("{}"));
        module.jsmethod_getUserInfo(call("{}"));
        module.jsmethod_logout(call("{}"));
        assertEquals("[{\"isLogin\":false}, {\"isLogin\":false}, {\"code\":0,\"message\":\"success\"}]", results.toString());
    }

    @Test
    public void payOrderReportsTheAnswerFromItsOwnThread() throws Exception {
        // payOrder answers on another thread, so the test waits up to 10 seconds on the latch. The
        // answer, code "4000" with the not-paid message, comes through the success path with no
        // err.
        module.jsmethod_payOrder(call("{orderInfo:'app_id=1&total_amount=1.00'}"));
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals("[{\"code\":\"4000\",\"message\":\"not paid: no payment service\"}]", results.toString());
    }
}
