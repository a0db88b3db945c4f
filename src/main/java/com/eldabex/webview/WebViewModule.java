/*
 * Exposes script-callable methods, each prefixed jsmethod_, that open, navigate, script and close
 * named ProgressWebView instances, along with trade-SDK init, login, logout and an order payment
 * call. Views are kept in the webViews list and found by name; a null or empty name means
 * "default". openView creates and registers a view, and every other view method looks it up by
 * name and does nothing when no view matches. Results go back through the caller's
 * UZModuleContext: openView keeps the callback open (success with false) so it can stream page
 * state and trade results, while the other methods end it by passing true.
 */
package com.eldabex.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alipay.sdk.app.PayTask;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewModule extends UZModule {


    private final static String APP_CACHE_DIRNAME = "/Android/data/com.lawei.tsq/cache/webcache";
    /**
     * Open views in creation order. Names stay unique in practice because openView only adds a
     * view when the lookup finds none, and the lookup returns the first match.
     */
    private List<ProgressWebView> webViews = new ArrayList<>();

    /**
     * Linear scan that returns the first view whose name equals the requested one, or null. A null
     * or empty name becomes "default", so callers that omit a name all share one view.
     */
    private ProgressWebView getWebViewByName (String name){
        ProgressWebView view = null;
        if (name == null || name.isEmpty()){
            name = "default";
        }
        for (int i = 0; i < webViews.size(); i++) {
            view = webViews.get(i);
            if (name.equals(view.getWebViewName())){
                return view;
            }
        }
        return null;
    }

    private void addWebViewToList (ProgressWebView view) {
        webViews.add(view);
    }

    /**
     * Walks from the end so that removing an entry does not shift the indices still to be visited.
     * Every entry carrying the name is dropped, not only the first.
     */
    private void removeWebViewFromList (String name) {
        ProgressWebView webview = null;
        for (int i = webViews.size() - 1; i >= 0; i--) {
            webview = webViews.get(i);
            if (name.equals(webview.getWebViewName())){
                webViews.remove(webview);
            }
        }
    }

    public WebViewModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Does nothing when a view with this name already exists, so a repeated call neither reloads
     * nor moves it and never calls back. The new view is registered before its settings are
     * applied and before its page is shown, so other methods can find it at once.
     */
    public void jsmethod_openView (final UZModuleContext moduleContext) {
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView == null) {
            // Mirrors the "default" mapping in getWebViewByName so the stored name matches later
            // lookups that omit a name.
            if (webViewName.isEmpty()){
                webViewName = "default";
            }
            final ProgressWebView newWebView = new ProgressWebView(mContext, null, webViewName);
            addWebViewToList(newWebView);
            String url = moduleContext.optString("url");
            String frameName = moduleContext.optString("frameName");
            JSONObject progress = moduleContext.optJSONObject("progress");
            boolean scaleEnabled = moduleContext.optBoolean("scaleEnabled",false);
            JSONObject headers = moduleContext.optJSONObject("headers");
            JSONArray forbidUrlSchemes = moduleContext.optJSONArray("forbid_urlschemes");

            // A missing "color" key or an unparseable value throws inside the try, and the view
            // keeps its own progress color.
            if(progress != null){
                try {
                    String color = progress.getString("color");
                    if (color != null){
                        newWebView.setProgressColor(UZCoreUtil.parseColor(color));
                    }
                }catch (Exception e){
                }
            }

            // Zoom controls and wide viewport are turned on together, and only on request;
            // otherwise the WebView defaults apply.
            if (scaleEnabled) {
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setUseWideViewPort(true);
            }

            //启用离线缓存
            newWebView.getSettings().setAppCacheEnabled(true);
            newWebView.getSettings().setDomStorageEnabled(true);
            newWebView.getSettings().setDatabaseEnabled(true);
            // 设置可以访问文件
            newWebView.getSettings().setAllowFileAccess(true);

            // 设置缓存模式
            newWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // 开启 DOM storage 功能
            newWebView.getSettings().setDomStorageEnabled(true);

            // setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Copies each header into a plain string map for the page load. Any entry whose read
            // throws is dropped quietly, and the rest are still sent.
            Map<String, String> httpHeaders = new HashMap<String, String>();
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        httpHeaders.put(key, headers.getString(key));
                    } catch (Exception e) {
                    }
                }
            }
            // Missing coordinates default to 0 through optInt. "w" and "h" are read as strings so
            // that "auto" can be told apart from a number. For example
            // {"x":10,"y":20,"w":"auto","h":300} gives margins 10 and 20, w 0 and h 300. Both
            // strings are fetched before either is parsed. A missing "w" or "h" key therefore
            // throws before parsing and leaves both at 0. If only "h" fails to parse, w keeps its
            // parsed value.
            JSONObject rect = moduleContext.optJSONObject("rect");
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;
            if (rect != null) {
                try {
                    x = rect.optInt("x");
                    y = rect.optInt("y");
                    String wStr = rect.getString("w");
                    String hStr = rect.getString("h");
                    if("auto".equals(wStr)||wStr == null){
                        w = 0;
                    }else {
                        w = Integer.parseInt(wStr);
                    }
                    if("auto".equals(hStr)||hStr == null){
                        h = 0;
                    }else{
                        h = Integer.parseInt(hStr);
                    }
                } catch (Exception e) {
                }

            }

            // Zero is the "auto" marker, so an explicit width or height of 0 also fills the
            // parent.
            if(w == 0){
                w = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            if(h == 0){
                h = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
            rlp.leftMargin = x;
            rlp.topMargin = y;

            // Each state change the view reports is passed straight to the script callback, and
            // the callback is kept open for further events.
            ProgressWebView.StateChangedListener listener = new ProgressWebView.StateChangedListener() {
                @Override
                public void onStateChanged(JSONObject stateInfo) {
                    moduleContext.success(stateInfo, false);
                }
            };
            newWebView.setOnStateChanged(listener);

            // The view's own clients are handed to AlibcTrade.show below, which loads the page
            // into newWebView.
            ProgressWebView.WebViewClient webViewClient = newWebView.getProgressWebViewClient();
            ProgressWebView.WebChromeClient webChromeClient = newWebView.getProgressWebChromeClient();

            // An absent or empty array sets no list at all. Entries that cannot be read as strings
            // are skipped, and the others are kept.
            if (forbidUrlSchemes != null && forbidUrlSchemes.length() > 0) {
                List<String> forBidUrls = new ArrayList<>();
                for (int i = 0; i < forbidUrlSchemes.length(); i++) {
                    try {
                        forBidUrls.add(forbidUrlSchemes.getString(i));
                    }catch (Exception e){
                    }
                }
                newWebView.setForbidUrlScheme(forBidUrls);
            }

            // Opens the url as an H5 page inside newWebView, with page close disabled, empty taoke
            // parameters and the headers collected above.
            AlibcPage alibcPage = new AlibcPage(url);
            AlibcShowParams params = new AlibcShowParams(OpenType.H5, false);
            params.setPageClose(false);
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
            AlibcTrade.show(mContext, newWebView, webViewClient, webChromeClient, alibcPage, params, alibcTaokeParams, httpHeaders, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    // Reports state 5 with the order ids joined by commas. For example, success
                    // ["a","b"] and failed [] give "a,b" and "".
                    List<String> paySuccessOrders = alibcTradeResult.payResult.paySuccessOrders;
                    List<String> payFailedOrders = alibcTradeResult.payResult.payFailedOrders;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String success = WebViewModule.join(paySuccessOrders, ",");
                        String failed = WebViewModule.join(payFailedOrders, ",");
                        jsonObject.put("state", 5);
                        jsonObject.put("success", success);
                        jsonObject.put("failed", failed);
                    } catch (Exception e) {
                    }
                    moduleContext.success(jsonObject, false);
                }

                @Override
                public void onFailure(int code, String message) {
                    // Failure is reported as state 6 through success rather than error, so the
                    // script has to check "state". The callback stays open.
                    Log.i("test", "test:"+message);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("state", 6);
                        jsonObject.put("message", message);
                    } catch (Exception e) {
                    }
                    moduleContext.success(jsonObject, false);
                }
            });

            // The view is attached to the named frame of the current window only after the page
            // has been handed to the SDK.
            insertViewToCurWindow(newWebView, rlp, frameName, false);

        }
    }
    /**
     * Appends every element followed by the token, then cuts off the trailing token. Example:
     * ["1","2"] with "," builds "1,2," and returns "1,2". A null or empty list returns "", and a
     * null token falls back to ",".
     */
    public static String join(List<String> c, String token) {
        if (token == null){
            token = ",";
        }
        StringBuilder sb = new StringBuilder();
        if (c != null && c.size() > 0) {
            for (String str : c) {
                sb.append(str + token);
            }
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - token.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * Sends the current title and url of the named view. There is no callback at all when no view
     * has that name.
     */
    public void jsmethod_getWebUrl(UZModuleContext moduleContext) {
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView != null) {
            String title = webView.getTitle();
            String url = webView.getUrl();
            JSONObject json = new JSONObject();
            try {
                json.put("title", title);
                json.put("url", url);
            } catch (JSONException e) {
            }
            moduleContext.success(json,false);
        }
    }

    /**
     * Detaches the view from the window, unregisters it, and only then destroys it, so no lookup
     * can return a destroyed view.
     */
    public void jsmethod_closeView(UZModuleContext  moduleContext){
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView != null) {
            removeViewFromCurWindow(webView);
            removeWebViewFromList(webView.getWebViewName());
            webView.destroy();
        }
    }

    /**
     * Builds the header map the same way openView does and reloads the named view with it. An
     * unknown name is silently ignored.
     */
    public void jsmethod_loadUrl(UZModuleContext moduleContext){
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        JSONObject headers = moduleContext.optJSONObject("headers");
        String url = moduleContext.optString("url");
        if (webView != null) {
            Map<String, String> httpHeaders = new HashMap<String, String>();
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        httpHeaders.put(key, headers.getString(key));
                    } catch (Exception e) {
                    }
                }
            }
            webView.loadUrl(url, httpHeaders);
        }
    }

    /**
     * evaluateJavascript needs API 19, hence the lint suppression. The script runs with no result
     * callback, so nothing is reported back to the caller.
     */
    @SuppressLint("NewApi")
    public void jsmethod_loadScript(UZModuleContext moduleContext){
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView != null) {
            String script = moduleContext.optString("script");
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * The cache mode is reset to LOAD_DEFAULT before stepping back. "status" is canGoBack read
     * right after the goBack call, and it is sent even when no step was taken.
     */
    public void jsmethod_historyBack(UZModuleContext moduleContext){
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView != null) {
            if (webView.canGoBack()){
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.goBack();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", webView.canGoBack());
            }catch (Exception e){

            }
            moduleContext.success(jsonObject, true);
        }
    }


    /**
     * Same shape as historyBack: it steps forward only when possible, then reports canGoForward as
     * "status".
     */
    public void jsmethod_historyForward(UZModuleContext moduleContext){
        String webViewName = moduleContext.optString("name");
        ProgressWebView webView = getWebViewByName(webViewName);
        if (webView != null) {
            if (webView.canGoForward()){
                webView.goForward();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", webView.canGoForward());
            }catch (Exception e){

            }
            moduleContext.success(jsonObject, true);
        }
    }

    /**
     * Starts the SDK asynchronously on the application context. Success sends status true, while
     * failure goes through error with status false and the SDK's code and message.
     */
    public void jsmethod_initSDK(final UZModuleContext moduleContext){
        AlibcTradeSDK.asyncInit(mContext.getApplication(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", true);
                }catch (Exception e){

                }
                moduleContext.success(jsonObject, true);
            }

            @Override
            public void onFailure(int code, String message) {
                JSONObject error = new JSONObject();
                JSONObject result = new JSONObject();
                try {
                    error.put("code", code);
                    error.put("message", message);
                    result.put("status", false);
                }catch (Exception e){

                }
                moduleContext.error(result, error, true);
            }
        });
    }

    /**
     * Both outcomes go through success. On success the code is always written as 0 with message
     * "success", whatever code the SDK passed in.
     */
    public void jsmethod_logout(final UZModuleContext moduleContext){
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 0);
                    jsonObject.put("message", "success");
                }catch (Exception e){
                }
                moduleContext.success(jsonObject, true);
            }

            @Override
            public void onFailure(int code, String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                }catch (Exception e){
                }
                moduleContext.success(jsonObject, true);
            }
        });
    }

    /**
     * On success the user fields are read from the SDK session after login. A failure reports only
     * isLogin false and drops the SDK's code and message.
     */
    public void jsmethod_showLogin(final UZModuleContext moduleContext){
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                Session session = AlibcLogin.getInstance().getSession();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("nick", session.nick);
                    jsonObject.put("avatarUrl", session.avatarUrl);
                    jsonObject.put("openId", session.openId);
                    jsonObject.put("isLogin", true);
                }catch (Exception e){
                }
                moduleContext.success(jsonObject, true);
            }

            @Override
            public void onFailure(int code, String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isLogin", false);
                } catch (Exception e){
                }
                moduleContext.success(jsonObject, true);
            }
        });
    }

    /**
     * Reads the current session without prompting for login. isLogin reflects whether a session
     * object exists at all.
     */
    public void jsmethod_getUserInfo(final  UZModuleContext moduleContext){
        Session session  = AlibcLogin.getInstance().getSession();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isLogin", session != null);
            jsonObject.put("nick", session.nick);
            jsonObject.put("avatarUrl", session.avatarUrl);
            jsonObject.put("openId", session.openId);
        }catch (Exception e){
        }
        moduleContext.success(jsonObject, true);
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread. The callback then
     * fires from that thread, with "resultStatus" mapped to code and "memo" mapped to message.
     */
    public void jsmethod_payOrder(final UZModuleContext moduleContext){
        final String orderInfo = moduleContext.optString("orderInfo");
        Log.i("test", "test:"+orderInfo);
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                Map<String,String> result = alipay.payV2(orderInfo,true);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", result.get("resultStatus"));
                    jsonObject.put("message", result.get("memo"));
                } catch (Exception e) {
                    e.printStackTrace();

                }
                moduleContext.success(jsonObject, true);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
