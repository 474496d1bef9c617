/*
 * Registry of named functions that page JavaScript reaches through the @JavascriptInterface
 * methods. A synchronous call looks up the function and wraps its return value in a Result, while
 * an asynchronous call hands the function a callback that later serializes the value to JSON and
 * evaluates a JavaScript callback in the page through the container. The map is guarded by a
 * read-write lock, so lookups can overlap while register and unregister run exclusively.
 */
package com.jalrevel.app.android.html5container.ui.web.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.jalrevel.app.android.html5container.result.ErrorCode;
import com.jalrevel.app.android.html5container.result.Result;
import com.jalrevel.app.android.html5container.result.ResultFactory;
import com.jalrevel.app.android.html5container.ui.HTML5AppContainer;
import com.jalrevel.app.android.html5container.ui.web.js.function.ApiFunction;
import com.jalrevel.app.android.html5container.ui.web.js.function.LocationFunction;
import com.jalrevel.app.android.html5container.ui.web.js.function.QRCodeScanFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class JSBridge {

	private static final String LOG_TAG = JSBridge.class.getSimpleName();

	private Map<String, Function> fmap = new HashMap<String, Function>();
	private ReadWriteLock rwlock = new ReentrantReadWriteLock(false);

	/**
	 * Pre-registers the three built-in functions; a later register with one of these names
	 * replaces it and returns the replaced function.
	 */
	public JSBridge() {
		fmap.put(Function.FUNCTION_API, new ApiFunction());
		fmap.put(Function.FUNCTION_QRCODE_SCAN, new QRCodeScanFunction());
		fmap.put(Function.FUNCTION_LOCATION, new LocationFunction());
	}

	public Function register(String name, Function function) {
		try {
			rwlock.writeLock().lock();
			return fmap.put(name, function);
		} finally {
			rwlock.writeLock().unlock();
		}
	}

	public Function unregister(String name) {
		try {
			rwlock.writeLock().lock();
			return fmap.remove(name);
		} finally {
			rwlock.writeLock().unlock();
		}
	}

	public Function get(String name) {
		try {
			rwlock.readLock().lock();
			return fmap.get(name);
		} finally {
			rwlock.readLock().unlock();
		}
	}
	
	@JavascriptInterface
	public Result call(final String functionName, final String parameters) {
		Function f = this.get(functionName);
		
		// An unknown name yields a failed Result carrying the name; exceptions thrown by the
		// function itself are not caught here.
		return f == null ? ResultFactory.failed(ErrorCode.ERROR_FUNCTION_NOT_FOUND, new Object[] { functionName }) : ResultFactory
				.succeed(f.call(parameters));
	}
	
	@JavascriptInterface
	public void asyncCall(final String callId, final String functionName, final String parameters,
			final String callback) {
		Log.i(LOG_TAG, "async call function: " + functionName);

		Function f = this.get(functionName);
		// An unknown name is still reported through the page callback, so the page gets a reply on
		// both paths.
		if (f == null) {
			callbackJS(callId, callback, ResultFactory.failed(ErrorCode.ERROR_FUNCTION_NOT_FOUND, new Object[] { functionName }));
			return;
		}

		f.asyncCall(parameters, new Function.Callback() {

			@Override
			public void callback(Object ret) {
				callbackJS(callId, callback, ret);
			}
		});
	}
	
	
	protected void callbackJS(final String callId, final String jsCallbackFunction, Object ret) {
		String v;
		if(ret instanceof String) {
			// Serialized as an escaped JS string literal
			v = JSON.toJSONString((String)ret);
		} else {
			v = JSON.toJSONString(ret);
		}
		// callId is spliced in unquoted: callId 7, callback name done and result "ok" evaluate
		// done(7,"ok").
		HTML5AppContainer.getInstance().invokeJS(jsCallbackFunction + "(" + callId + "," + v + ")");
	}
}
