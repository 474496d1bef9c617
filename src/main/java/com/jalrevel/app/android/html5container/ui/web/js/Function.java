/*
 * Contract every bridge function meets; the three name constants are the keys JSBridge registers
 * its built-in functions under.
 */
package com.jalrevel.app.android.html5container.ui.web.js;

public interface Function {

	String FUNCTION_API = "api_plugin";
	String FUNCTION_QRCODE_SCAN = "scan_code_plugin";
	String FUNCTION_LOCATION = "location_plugin";
	
	String getName();
	Object call(String parameters);
	void asyncCall(String parameters, Callback callback);
	
	public interface Callback {
		void callback(Object ret);
	}
}
