/*
 * Tests the JS bridge as a page sees it: the object registered on the container's WebView under
 * JS_BRIDGE_NAME. call returns a Result directly. asyncCall answers by loading a javascript: URL
 * that calls the named callback with the call id and the JSON of either the data or, on error, the
 * Result's fields. The tests read that URL back after idling the main looper. They cover
 * registering and unregistering functions, the location function before and after a GPS fix, and
 * the scan function through QRCodeScanActivity, including a scan that is left without a code.
 */
package com.jalrevel.app.android.html5container.ui.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrevel.app.android.html5container.location.LocationServiceFactory;
import com.jalrevel.app.android.html5container.result.Result;
import com.jalrevel.app.android.html5container.ui.HTML5AppContainer;
import com.jalrevel.app.android.html5container.ui.QRCodeScanActivity;
import com.jalrevel.app.android.html5container.ui.web.HTML5WebViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

	private HTML5AppContainer activity;
	private WebView webView;
	private JSBridge bridge;

	@Before
	public void startContainer() {
		// Nulls the factory's static instance field, so location state from an earlier test in the
		// same run does not carry over.
		ReflectionHelpers.setStaticField(LocationServiceFactory.class, "sInstance", null);
		activity = Robolectric.buildActivity(HTML5AppContainer.class).setup().get();
		webView = ReflectionHelpers.getField(activity, "webView");
		// Taken from the WebView's registered interfaces, so the tests use the very instance that
		// pages would reach.
		bridge = (JSBridge) shadowOf(webView).getJavascriptInterface(HTML5WebViewFactory.JS_BRIDGE_NAME);
	}

	/**
	 * Calls with empty JSON parameters and the callback name cb. It then idles the main looper so
	 * that any answer posted there is loaded before the last URL is read.
	 */
	private String asyncCall(String callId, String name) {
		bridge.asyncCall(callId, name, "{}", "cb");
		ShadowLooper.idleMainLooper();
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void callRunsRegisteredFunctionsAndNamesUnknownOnes() {
		// The name goes to the constructor; doCall gets the raw parameter string, and its return
		// becomes the Result's data.
		bridge.register("echo", new AbstractFunction("echo") {
			@Override
			protected Object doCall(String parameters) {
				return "echo " + parameters;
			}
		});
		Result result = bridge.call("echo", "hi");
		assertEquals("succeed", result.getErrorCode());
		assertEquals("echo hi", result.getData());

		bridge.unregister("echo");
		result = bridge.call("echo", "hi");
		// After unregister the same name is unknown, and the message is built from that name.
		assertEquals("error_function_not_found", result.getErrorCode());
		assertEquals("未知函数:echo", result.getMsg());

		// An async error sends errorCode and msg as JSON with no data field. Call id 3 with name
		// nope gives exactly this URL.
		assertEquals("javascript:cb(3,{\"errorCode\":\"error_function_not_found\",\"msg\":\"未知函数:nope\"});",
				asyncCall("3", "nope"));
	}

	@Test
	public void locationPluginAnswersNullThenTheGpsFix() throws Exception {
		// Before any fix exists, the location function answers null.
		assertEquals("javascript:cb(1,null);", asyncCall("1", Function.FUNCTION_LOCATION));

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Polls for up to 100 rounds until a GPS listener is registered, idling the looper 100 ms
		// and sleeping 50 ms each round, since registration may not have happened yet.
		for (int i = 0; i < 100 && shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// A fix with coordinates, accuracy and a current time, fed to every registered GPS
		// listener.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8566);
		fix.setLongitude(2.3522);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		String js = null;
		// Repeats the call with id 2 until the answer is no longer null, for up to 100 rounds,
		// because the fix may reach the service after a delay.
		for (int i = 0; i < 100 && (js == null || js.endsWith("null);")); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			js = asyncCall("2", Function.FUNCTION_LOCATION);
		}
		assertTrue(js, js.startsWith("javascript:cb(2,{") && js.endsWith("});"));
		// Strips the prefix javascript:cb(2, and the trailing ); so that only the JSON object is
		// parsed.
		JSONObject location = JSON.parseObject(js.substring("javascript:cb(2,".length(), js.length() - 2));
		assertEquals(48.8566, location.getDoubleValue("latitude"), 1e-6);
		assertEquals(2.3522, location.getDoubleValue("longitude"), 1e-6);
		// A fix from the GPS provider is expected to carry type GPS.
		assertEquals("GPS", location.getString("type"));
	}

	@Test
	public void scanPluginAnswersWithTheDecodedText() throws Exception {
		// The scan function is expected to start QRCodeScanActivity for a result, with a requestId
		// so the answer can be matched.
		asyncCall("5", Function.FUNCTION_QRCODE_SCAN);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QRCodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.hasExtra("requestId"));

		ActivityController<QRCodeScanActivity> scan = Robolectric.buildActivity(QRCodeScanActivity.class, started.intent).setup();
		Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero frame of the NV21 size width*height*3/2 decodes to nothing; for example, 640
		// by 480 gives 460800 bytes. The activity stays open.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertTrue("a blank frame holds no code", !scan.get().isFinishing());

		// A frame that carries a code decodes at once, so the activity finishes with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(qrFrame("scan \"me\"", size.width, size.height));
		assertTrue(scan.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
		// The scanner's result is handed back by hand, because Robolectric does not deliver
		// results between activities.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan.get()).getResultIntent());
		// The text reaches the page as a JSON string, so its inner quotes arrive escaped.
		assertEquals("javascript:cb(5,\"scan \\\"me\\\"\");", shadowOf(webView).getLastLoadedUrl());
		// Pausing the scanner must release the camera.
		scan.pause();
		assertTrue(shadowOf(camera).isReleased());

		asyncCall("6", Function.FUNCTION_QRCODE_SCAN);
		started = shadowOf(activity).getNextStartedActivityForResult();
		// This scanner is left with back, so the preset cancelled result with its requestId comes
		// back and the page gets null.
		QRCodeScanActivity left = Robolectric.buildActivity(QRCodeScanActivity.class, started.intent).setup().get();
		left.onBackPressed();
		shadowOf(activity).receiveResult(started.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
		assertEquals("left without a code", "javascript:cb(6,null);", shadowOf(webView).getLastLoadedUrl());
	}

	/** An NV21 frame whose Y plane shows a QR code of text, white around it; chroma is grey. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is square with side height-80 and is drawn from the top-left corner; for
		// example, height 480 asks for 400.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 80, height - 80);
		byte[] frame = new byte[width * height * 3 / 2];
		// Filling every byte first covers the chroma half after the first width*height bytes,
		// which the loop never touches.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
				// Luma is 0 for dark modules and 255 everywhere else, including past the code's
				// edge.
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}
}
