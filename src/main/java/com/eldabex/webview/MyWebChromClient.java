/*
 * Reports page-load progress and page titles from a WebView to a listener as JSON objects, and
 * drives an optional progress bar. onProgressChanged sends "state" 0 when a hidden bar is shown
 * again, 1 while it stays visible and 2 at 100, while onReceivedTitle sends state 3. The listener
 * and the bar are both set through setters, and either may be null.
 */
package com.eldabex.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebChromClient extends WebChromeClient {
	private HorizontalProgressBarWithNumber progressbar;
	private ProgressWebView.StateChangedListener listener;
	
	public void setOnStateChanged(ProgressWebView.StateChangedListener listener){
		this.listener = listener;
	}
	
	public void setProgressBar(HorizontalProgressBarWithNumber progressbar){
		this.progressbar = progressbar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		JSONObject json = new JSONObject();
		try {
			// The title is always empty here; titles arrive separately through onReceivedTitle.
			json.put("title",  "");
			json.put("url", view.getUrl());
		} catch (JSONException e) {

		}
		
		// At 100 the bar is hidden, which is what lets the next load be told apart as a restart.
		if (newProgress == 100) {
			try {
				json.put("state",  2);
				json.put("progress", 100);
			} catch (JSONException e) {

			}
			if(progressbar != null){
				progressbar.setVisibility(View.GONE);
			}
		} else {
			// With no bar set and progress below 100, no state or progress keys are added, so the
			// listener gets only title and url.
			if(progressbar != null){
				// Example: a load reaches 100 and the bar is hidden; the next load reports 10, so
				// the bar is shown and state 0 is sent; a later 40 finds it visible and sends
				// state 1.
				if(progressbar.getVisibility() == View.GONE){
					progressbar.setVisibility(View.VISIBLE);
					try {
						json.put("state",  0);
						json.put("progress",  newProgress);
					} catch (JSONException e) {

					}
				}else{
					try {
						json.put("state",  1);
						json.put("progress",  newProgress);
					} catch (JSONException e) {

					}
				}
				progressbar.setProgress(newProgress);
			}
		}
		if(listener != null){
			listener.onStateChanged(json);
		}
		// The listener is notified before the base class runs.
		super.onProgressChanged(view, newProgress);
	}


	/**
	 * Always reports progress 100 and an empty url, whatever the actual load progress is.
	 */
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if(listener != null){
			JSONObject json = new JSONObject();
			try {
				json.put("state",  3);
				json.put("title",  title);
				json.put("progress", 100);
				json.put("url", "");
			} catch (JSONException e) {

			}
			listener.onStateChanged(json);
		}
	}
}
