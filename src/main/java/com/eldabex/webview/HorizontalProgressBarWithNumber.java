/*
 * Horizontal progress bar that starts hidden and takes a single progress tint color.
 */
package com.eldabex.webview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressBarWithNumber extends ProgressBar {

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        // Default style attribute makes it draw as a horizontal bar.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // hidden until a page reports its first progress
        setVisibility(GONE);
    }

    public void setReachedColor(int color) {
        // One color applies in every state.
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
