/*
 * Builds the container's WebView with JavaScript and geolocation turned on, and exposes the bridge
 * object to page scripts under JS_BRIDGE_NAME.
 */
package com.jalrevel.app.android.html5container.ui.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;

import com.jalrevel.app.android.html5container.ui.HTML5AppContainer;
import com.jalrevel.app.android.html5container.ui.web.js.JSBridgeFactory;

public class HTML5WebViewFactory {

	/**
	 * Pages see the bridge as window.JSBridge, and the tests look the bridge up by this same
	 * constant.
	 */
	public static final String JS_BRIDGE_NAME = "JSBridge";

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public static HTML5WebView createInstance(HTML5AppContainer container) {
		HTML5WebView webView = new HTML5WebView(container);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		webView.addJavascriptInterface(JSBridgeFactory.getInstance(), JS_BRIDGE_NAME);
		return webView;
	}
}
