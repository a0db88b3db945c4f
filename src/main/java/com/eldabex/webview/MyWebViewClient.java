/*
 * Decides how a link navigation inside a WebView is handled. It first tells the listener with a
 * state 4 JSON object, then lets the WebView load URLs that AlibcTrade recognizes. It drops URLs
 * that start with a forbidden prefix and loads every other URL itself in the same view.
 */
package com.eldabex.webview;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebViewClient extends WebViewClient {
	private List<String> forbidUrlScheme;
	private ProgressWebView.StateChangedListener listener;
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	if(listener != null){
    		JSONObject json = new JSONObject();
    		try {
        		json.put("state",  4);
        		json.put("title",  "");
    			json.put("progress",  0);
    			json.put("url",  url);
    		} catch (JSONException e) {
    			
    		}
        	listener.onStateChanged(json);
    	}
		Log.i("url", " url:" + url);
        if(AlibcTrade.isAliUrl(url)){
        	// Returning false lets the WebView load the URL natively.
        	return false;
        }else{
        	// A null or empty list skips the check, and matching is a plain prefix test with
        	// startsWith.
        	if(null != forbidUrlScheme && forbidUrlScheme.size() > 0){
        		for(String s : forbidUrlScheme){
        			if(url.startsWith(s)){
        				return true;
        			}
        		}
        	}
        	// Loading here and returning true keeps the WebView from also handling the same URL.
        	view.loadUrl(url);
        	return true;
        }
    }
    

    public void setForbidUrlScheme(List<String> forbidUrlScheme) {
    	this.forbidUrlScheme = forbidUrlScheme;
    }
    
    public void setOnStateChanged(ProgressWebView.StateChangedListener listener){
    	this.listener = listener;
    }
    
}
