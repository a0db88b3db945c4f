package com.eldabex.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host: it plays the APICloud engine's part for the module. It makes an activity
 * with the page's UZWebView, then calls jsmethod_&lt;method&gt; for each call in the file named by
 * -Dcalls (a JSON array of {"method": ..., "params": {...}}) and prints every callback.
 * When openView opens a view, it loads the page as the WebView engine would: it reports the
 * progress and the title to the view's chrome client.
 * Run: mvn -q test -Dtest=WebViewModuleExample -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewModuleExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewModule module = new WebViewModule(new UZWebView(activity));
        ViewGroup window = activity.findViewById(android.R.id.content);
        String file = System.getProperty("calls", "example/calls.json");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // payOrder answers on its own thread, so each answer releases one permit here.
        Semaphore payments = new Semaphore(0);
        // Counts the payOrder calls made, and so how many answers to wait for at the end.
        int paying = 0;
        for (int i = 0; i < calls.length(); i++) {
            final String method = calls.getJSONObject(i).getString("method");
            JSONObject params = calls.getJSONObject(i).optJSONObject("params");
            // Calls without params get an empty object, so every method sees {}.
            params = params == null ? new JSONObject() : params;
            System.out.println("> " + method + " " + params);
            UZModuleContext context = new UZModuleContext(params, (success, ret, err, delete) -> {
                System.out.println(method + (success ? " success " + ret : " error " + ret + " " + err));
                if ("payOrder".equals(method)) {
                    payments.release();
                }
            });
            // A view opened by this call is added after the children counted here.
            int views = window.getChildCount();
            // A method name with no jsmethod_ counterpart throws NoSuchMethodException and ends
            // the run.
            WebViewModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
            if ("payOrder".equals(method)) {
                paying++;
            }
            if (window.getChildCount() > views) {
                ProgressWebView view = (ProgressWebView) window.getChildAt(views);
                WebChromeClient chrome = shadowOf(view).getWebChromeClient();
                // The WebView here loads nothing, so the progress and title it would report are
                // fed in by hand.
                chrome.onProgressChanged(view, 50);
                chrome.onProgressChanged(view, 100);
                chrome.onReceivedTitle(view, view.getUrl());
            }
        }
        // Waits at most 10 seconds for every answer; on a timeout the run only prints and still
        // passes.
        if (!payments.tryAcquire(paying, 10, TimeUnit.SECONDS)) {
            System.out.println("payOrder gave no answer");
        }
    }
}
