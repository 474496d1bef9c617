package com.jalrevel.app.android.html5container.utils;

//LogUtils <code> Log.i(LogUtils.TAG, "== your message.");</code>
public class LogUtils {
	
	public static final String TAG = "HTML5Container";

}
