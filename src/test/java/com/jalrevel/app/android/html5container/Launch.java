/*
 * Chooses the intent from the launch.uri property and lets the package manager resolve the
 * activity for it. It then builds that activity through all its start-up steps and prints what the
 * activity shows. The WebView is read by reflection from a private field named webView, so the
 * resolved activity must have such a field.
 */
package com.jalrevel.app.android.html5container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.jalrevel.app.android.html5container.ui.web.HTML5WebViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would: by its launcher intent, or with -Dlaunch.uri=... by the VIEW
 * intent for that address. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String uri = System.getProperty("launch.uri");
		Intent intent = uri == null
				? pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// When nothing matches, info is null and the next line throws.
		ResolveInfo info = pm.resolveActivity(intent, 0);
		// Makes the intent explicit, so the built activity receives it with its component set.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		WebView webView = ReflectionHelpers.getField(activity, "webView");
		System.out.println("started " + info.activityInfo.name + " for " + intent);
		// Prints null if the activity never called loadUrl.
		System.out.println("the WebView loaded " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("the page finds the bridge as window." + HTML5WebViewFactory.JS_BRIDGE_NAME + ": "
				+ shadowOf(webView).getJavascriptInterface(HTML5WebViewFactory.JS_BRIDGE_NAME));
	}
}
