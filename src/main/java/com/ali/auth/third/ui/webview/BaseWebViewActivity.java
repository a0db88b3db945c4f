/*
 * Shows a web page below a single back button. onCreate builds the layout in code, then loads the
 * URL carried as the starting intent's data, if there is one. Clicking the button steps back
 * through the page's history and finishes the activity once no earlier page is left.
 */
package com.ali.auth.third.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class BaseWebViewActivity extends Activity {
    protected WebView webView;
    protected Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        backButton = new Button(this);
        backButton.setText("<");
        backButton.setOnClickListener(new WebViewClickListener(this));
        layout.addView(backButton);
        webView = new WebView(this);
        // A height of 0 with weight 1 makes the web view take all the vertical space left under
        // the button.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        Uri data = getIntent().getData();
        // Without a data URI nothing is loaded and the view stays blank.
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }

    // the back control: back in the page's history, or out of the screen
    static void goBackOrFinish(BaseWebViewActivity activity) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
