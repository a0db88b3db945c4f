/*
 * On any click, passes the held activity to BaseWebViewActivity.goBackOrFinish.
 */
package com.ali.auth.third.ui.webview;

import android.view.View;

class WebViewClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    WebViewClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseWebViewActivity.goBackOrFinish(this.activity);
    }
}
