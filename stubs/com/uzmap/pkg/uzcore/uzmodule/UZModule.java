// Stand-in for the APICloud engine's UZModule: a module of the page's activity,
// which puts views into the activity's window and takes them out again.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = (Activity) webView.getContext();
    }

    /**
     * Ignores frameName and fixed, which APICloud uses to place views.
     */
    public void insertViewToCurWindow(View child, RelativeLayout.LayoutParams params, String frameName, boolean fixed) {
        mContext.addContentView(child, params);
    }

    public void removeViewFromCurWindow(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
    }
}
