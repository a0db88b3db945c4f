// Stand-in for the APICloud engine's UZWebView: the page's web view, made on the activity.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

public class UZWebView extends WebView {
    public UZWebView(Activity activity) {
        super(activity);
    }
}
