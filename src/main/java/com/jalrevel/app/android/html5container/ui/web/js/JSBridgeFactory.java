/*
 * Holds the one JSBridge shared across the process, created when this class loads.
 */
package com.jalrevel.app.android.html5container.ui.web.js;

public class JSBridgeFactory {
	private static final JSBridge instance = new JSBridge();
	
	public static final JSBridge getInstance() {
		return instance;
	}
}
