/*
 * WebView subclass whose four constructors pass their arguments straight to WebView's matching
 * constructors and add no behaviour of their own, plus a nested listener interface for being told
 * which URL a WebView finished loading.
 */
package com.jalrevel.app.android.html5container.ui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HTML5WebView extends WebView {

	public HTML5WebView(Context context) {
        super(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public HTML5WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
    
    public interface WebListener {
		public void onPageFinished(WebView webView, String url);
	}
}
