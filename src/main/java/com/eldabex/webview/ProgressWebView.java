/*
 * WebView subclass that overlays a thin progress bar and provides inner clients. These clients
 * turn navigation, progress, errors, resource requests and callbacks from injected scripts into
 * JSON objects carrying a numeric "state" for one StateChangedListener. The constructor creates
 * the bar and both clients, registers the client object under five JavaScript interface names and
 * enables JavaScript, but it does not install the clients; callers fetch them through the getters
 * and pass them to the WebView themselves. The inner classes read the outer listener, progressbar
 * and forbidUrlScheme fields at callback time, so later setter calls apply to the next event.
 * onPageFinished injects scripts on matching pages that call back into the @JavascriptInterface
 * methods.
 */
package com.eldabex.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProgressWebView extends WebView {
    /**
     * Created in the constructor; the inner WebChromeClient uses it without a null check, relying
     * on that.
     */
    private HorizontalProgressBarWithNumber progressbar;

    public HorizontalProgressBarWithNumber getProgressBar(){
    	return progressbar;
    }
    
    /**
     * Non-static, so it reads the enclosing view's listener and forbidUrlScheme on every call.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Cache mode is reset to default on every navigation, before any branch is taken.
			view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    	if(listener != null){
	    		JSONObject json = new JSONObject();
	    		try {
	        		json.put("state",  4);
	        		json.put("title",  "ttt");
	    			json.put("progress",  0);
	    			json.put("url",  url);
	    		} catch (JSONException e) {
	    			
	    		}
	        	listener.onStateChanged(json);
	    	}
	    	// False by default, meaning the WebView loads the URL itself.
	    	boolean ret = false;
	        if (AlibcTrade.isAliUrl(url)) {
	        	ret = false;
	        }else if (url.startsWith("https://wx.tenpay.com") && url.contains("&zhadui_referer=")){
            	// Example: "A&zhadui_referer=B" splits into url "A" and referer "B". A limit of -1
            	// keeps trailing empty strings, so a URL ending in the marker gives an empty
            	// referer. If the marker appears twice, only the text between the first and second
            	// becomes the referer and the rest is dropped.
            	String old_url = url;
            	String[] url_array=url.split("&zhadui_referer=", -1);
            	url =  url_array[0];
            	String referer = url_array[1];
            	
	    		// State 99 carries both the stripped and the original URL; unlike the state 4
	    		// object, it is built even when no listener is set.
	    		JSONObject json = new JSONObject();
	    		try {
	        		json.put("state",  99);
	        		json.put("url",  url);
	        		json.put("referer",  referer);
	        		json.put("old_url",  old_url);
	    		} catch (JSONException e) {
	    			
	    		}
	    		if(listener != null){
		        	listener.onStateChanged(json);
	    		}
            	// The stripped URL is loaded with the extracted value as the Referer header, and
            	// true stops the marked URL from loading.
            	Map<String, String> extraHeaders = new HashMap<String, String>();
            	extraHeaders.put("Referer", referer);
            	view.loadUrl(url,  extraHeaders);
            	ret = true;
            }else if (url.startsWith("weixin://wap/pay?") || url.startsWith("pingduoduo://")) {
                // The scheme URL is opened through ACTION_VIEW only if some activity resolves it.
                // True is returned either way, so the view never tries to load the scheme itself.
                PackageManager packageManager = KernelContext.context.getPackageManager();
                Uri weixinUri = Uri.parse(url);
                Intent weixinIntent = new Intent(Intent.ACTION_VIEW).setData(weixinUri);
                //验证是否已安装微信
                if (weixinIntent.resolveActivity(packageManager)!=null){
                	KernelContext.context.startActivity(weixinIntent);
                }
                ret = true;
            } else {
            	// A forbidden prefix stops the current load and swallows the navigation; a null or
            	// empty list skips this check.
            	if(null != forbidUrlScheme && forbidUrlScheme.size() > 0){
            		for(String s : forbidUrlScheme){
            			if(url.startsWith(s)){
            				view.stopLoading();
			        		return true;
            			}
            		}
            	}
	        	// Other URLs fall back to the base class decision.
	        	ret = super.shouldOverrideUrlLoading(view, url);	
	        }
	        return ret;
	    }
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			// State 5 reports the failing URL, the error code and the description.
        			json.put("state",  5);
        			json.put("failingurl",  failingUrl);
        			json.put("errorCode",  errorCode);
        			json.put("description",  description);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        	super.onReceivedError(view, errorCode, description,  failingUrl);
        }
 
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Called for every resource request, not only main pages, and on a thread other than
            // the UI thread, so the listener is invoked off the UI thread too.
            String url = request.getUrl().toString();
            if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  11);
        			json.put("url",  url);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}

            // Returning null lets the WebView fetch the resource normally.
            return null;
        }
        
        /**
         * Called from injected page script, not from the UI thread; it wraps the page string as
         * state 13.
         */
        @JavascriptInterface
        public void taobaoSearchDomNotify(String msg) {
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  13);
        			json.put("msg",  msg);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        }
        
        /**
         * Page-script callback reported as state 14.
         */
        @JavascriptInterface
        public void taobaoDetailDomNotify(String msg) {
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  14);
        			json.put("msg",  msg);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        }
        
        /**
         * Page-script callback that carries two values, reported as state 17.
         */
        @JavascriptInterface
        public void yimaBuyDomNotify(String msg, String value){
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  17);
        			json.put("msg",  msg);
        			json.put("value",  value);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        }
        
        /**
         * Page-script callback reported as state 16.
         */
        @JavascriptInterface
        public void pinduoduoDetailDomNotify(String title){
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  16);
        			json.put("title",  title);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        }
        
        /**
         * Page-script callback reported as state 15.
         */
        @JavascriptInterface
        public void JingDongSearchDomNotify(String title){
        	if(listener != null){
        		JSONObject json = new JSONObject();
        		try {
        			json.put("state",  15);
        			json.put("title",  title);
        		} catch (JSONException e) {

        		}
            	listener.onStateChanged(json);
        	}
        }
        
		/**
		 * For each URL that matches, JavaScript is enabled, this object is registered under a name
		 * and a script is injected that calls that name. Objects added now become visible to
		 * script only on the next page load, so the constructor's registrations are what make the
		 * names usable on the current page.
		 */
		@Override
		public void onPageFinished(WebView view, String url)  {
			
			if(url.startsWith("https://s.m.taobao.com/h5?search-btn=")){
				view.getSettings().setJavaScriptEnabled(true);
		        //在js中调用本地java方法
		        view.addJavascriptInterface(this, "JavaTaobaoSearch");
		        //网页加载完成之后调用JavaScript代码
		        String js;
		        js = "var newscript = document.createElement(\"script\");";
		        js += "newscript.type = \"text/javascript\";";
		        // The injected callback fires for each inserted DOM node and passes that node's
		        // class name.
		        js += "newscript.innerHTML = " +
		        	  "   document.addEventListener(\"DOMNodeInserted\",function(event){ " +
		                "   if(event.type=='DOMNodeInserted')" + 
		        		"   {JavaTaobaoSearch.taobaoSearchDomNotify(event.target.className);}" + 
		                "  },false); ";
		        js += "document.body.appendChild(newscript);";
		        view.loadUrl("javascript:" + js);
			}
			
			if(url.startsWith("https://h5.m.taobao.com/awp/core/detail.htm")){
				view.getSettings().setJavaScriptEnabled(true);
		        //在js中调用本地java方法
		        view.addJavascriptInterface(this, "JavaTaobaoDetail");
		        //网页加载完成之后调用JavaScript代码
		        String js;
		        js = "var newscript = document.createElement(\"script\");";
		        js += "newscript.type = \"text/javascript\";";
		        // On each subtree change under #app, the text of .dialog-title is sent back.
		        js += "newscript.innerHTML = " +
		        	  "  console.log(\"success\");" + 
		              "  var obj = document.querySelector(\"#app\");" + 
		        	  "  obj.addEventListener(\"DOMSubtreeModified\",function(event){ " +
		              "    var text = document.querySelector(\".dialog-title\").innerText;" + 
		              "    JavaTaobaoDetail.taobaoDetailDomNotify(text)" +
		              "  },false); ";
		        js += "document.body.appendChild(newscript);";
		        view.loadUrl("javascript:" + js);
			}
			
			// This check and the one below use isPage, which needs an exact host and path match
			// rather than a prefix.
			if(isPage(url, "pay.vendor.example", "/buy.html")){
				view.getSettings().setJavaScriptEnabled(true);
		        //在js中调用本地java方法
		        view.addJavascriptInterface(this, "JavaYimaBuy");
		        //网页加载完成之后调用JavaScript代码
		        String js;
		        js = "var newscript = document.createElement(\"script\");";
		        js += "newscript.type = \"text/javascript\";";
		        // On each change under body, the class of #getpay and the value of .pay_data are
		        // sent together.
		        js += "newscript.innerHTML = " +
		        	  "  console.log(\"success\");" + 
		              "  var obj = document.querySelector(\"body\");" + 
		        	  "  obj.addEventListener(\"DOMSubtreeModified\",function(event){ " +
		              "    var text = document.querySelector(\"#getpay\").className;" + 
		        	  "    var value = document.querySelector(\".pay_data\").value;" + 
		              "    JavaYimaBuy.yimaBuyDomNotify(text,value) ;" +
		              "  },false); ";
		        js += "document.body.appendChild(newscript);";
		        view.loadUrl("javascript:" + js);
			}
			
			if(url.startsWith("https://so.m.jd.com/ware/search.action")){
				view.getSettings().setJavaScriptEnabled(true);
		        //在js中调用本地java方法
		        view.addJavascriptInterface(this, "JavaJingDongSearch");
		        //网页加载完成之后调用JavaScript代码
		        String js;
		        js = "var newscript = document.createElement(\"script\");";
		        js += "newscript.type = \"text/javascript\";";
		        // On each change under body, the body's own class name is sent back.
		        js += "newscript.innerHTML = " +
		        	  "  console.log(\"success\");" + 
		              "  var obj = document.querySelector(\"body\");" + 
		        	  "  obj.addEventListener(\"DOMSubtreeModified\",function(event){ " +
		              "    var classname = document.querySelector(\"body\").className;" + 
		              "    JavaJingDongSearch.JingDongSearchDomNotify(classname)" +
		              "  },false); ";
		        js += "document.body.appendChild(newscript);";
		        view.loadUrl("javascript:" + js);
			}
			
			if(isPage(url, "mobile.yangkeduo.com", "/goods.html")){
				view.getSettings().setJavaScriptEnabled(true);
		        //在js中调用本地java方法
		        view.addJavascriptInterface(this, "JavaPinduoduoDetail");
		        //网页加载完成之后调用JavaScript代码
		        String js;
		        js = "var newscript = document.createElement(\"script\");";
		        js += "newscript.type = \"text/javascript\";";
		        // No listener is added here: the .enable-select text is read and sent only once,
		        // when the page finishes.
		        js += "newscript.innerHTML = " +
		        	  "  console.log(\"success\");" + 
		              "  var title = document.querySelector(\".enable-select\").innerText;" + 
		              "    JavaPinduoduoDetail.pinduoduoDetailDomNotify(title); ";
		        js += " document.body.appendChild(newscript);";
		        view.loadUrl("javascript:" + js);
			}

			super.onPageFinished(view, url);
		}

		private boolean isPage(String url, String host, String path) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& host.equalsIgnoreCase(uri.getHost())
					&& path.equals(uri.getPath());
		}
    }
    
    /**
     * Same progress and title reporting as the standalone chrome client, using the outer bar and
     * listener.
     */
    @SuppressWarnings("deprecation")
	public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	JSONObject json = new JSONObject();
        	try {
    			json.put("title",  "");
    			json.put("url", view.getUrl());
    		} catch (JSONException e) {
    			
    		}
        	// Example: 100 hides the bar and sends state 2. The next load's first value below 100
        	// finds the bar hidden, shows it and sends state 0; later values send state 1.
        	if (newProgress == 100) {
        		try {
        			json.put("state",  2);
        			json.put("progress", 100);
        		} catch (JSONException e) {
        			
        		}
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE){
                    progressbar.setVisibility(VISIBLE);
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
            if(listener != null){
            	listener.onStateChanged(json);
            }
            super.onProgressChanged(view, newProgress);
        }


        /**
         * Always reports progress 100 and an empty url with state 3.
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

	/**
	 * Both clients are created once in the constructor; the getters return these same instances.
	 */
	private WebChromeClient webChromeClient;
	private WebViewClient webViewClient;


    public WebChromeClient getProgressWebChromeClient()
    {
        return webChromeClient;
    }

    public WebViewClient getProgressWebViewClient()
    {
        return webViewClient;
    }

    /**
     * Prefixes that the inner client blocks, read at each navigation; null disables blocking.
     */
    private List<String> forbidUrlScheme;
    /**
     * Set only by the constructor and exposed only through the getter.
     */
    private String webViewName;

    public String getWebViewName()
    {
        return webViewName;
    }

    public void setForbidUrlScheme(List<String> forbidUrlScheme) {
    	this.forbidUrlScheme = forbidUrlScheme;
    }
    
    public void setProgressColor(int color){
    	progressbar.setReachedColor(color);
    }
    
    public ProgressWebView(Context context, AttributeSet attrs, String webViewName) {
    	super(context, attrs);
        // The bar is laid out full width, 3 pixels tall, at 0,0, using AbsoluteLayout parameters
        // because WebView is an AbsoluteLayout subclass.
        progressbar = new HorizontalProgressBarWithNumber(context, null);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));

        // As a child view, the bar draws over the page content.
        addView(progressbar);
        webChromeClient = new WebChromeClient();
        webViewClient = new WebViewClient();
        // One client object is registered under five names, so each injected script can call its
        // own name on the same instance.
        addJavascriptInterface(webViewClient, "JavaTaobaoSearch");
        addJavascriptInterface(webViewClient, "JavaTaobaoDetail");
        addJavascriptInterface(webViewClient, "JavaYimaBuy");
        addJavascriptInterface(webViewClient, "JavaJingDongSearch");
        addJavascriptInterface(webViewClient, "JavaPinduoduoDetail");
        this.webViewName = webViewName;
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * A single listener; when it is null, events are dropped.
     */
    private StateChangedListener listener;

    public void setOnStateChanged(StateChangedListener listener){
        this.listener = listener;
    }

    public interface StateChangedListener{
        public void onStateChanged(JSONObject json);
    }
    
}
