/*
 * Tests HTML5AppContainer from outside: which address its WebView loads on launch and on a deep
 * link. They also cover how page links, the back key, pull-to-refresh, file inputs and geolocation
 * prompts are handled, and how WebView state survives a stop and a recreation. Most tests start
 * the activity and then drive the WebViewClient and WebChromeClient that the activity installed,
 * read back from the WebView's shadow. Two nested helpers supply a parseResult for file choosers
 * and a content provider that maps each Uri to a path.
 */
package com.jalrevel.app.android.html5container.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config shadow applies to every test here, so the file chooser's results become Uri arrays in
 * this run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HTML5AppContainerTest.ShadowFileChooserParams.class)
public class HTML5AppContainerTest {

	/**
	 * The address expected when nothing else is asked for; several tests build their expected URLs
	 * by appending to it.
	 */
	static final String ENTRANCE = "http://localhost:8080/";

	/**
	 * setup runs create, start, resume and makes the activity visible before the test touches it;
	 * a null intent lets Robolectric supply a default one.
	 */
	static HTML5AppContainer start(Intent intent) {
		return Robolectric.buildActivity(HTML5AppContainer.class, intent).setup().get();
	}

	/**
	 * Reads the private field by reflection, so renaming that field in the activity breaks every
	 * test that uses this helper.
	 */
	static WebView webView(Activity activity) {
		return ReflectionHelpers.getField(activity, "webView");
	}

	/**
	 * Reports only the last loadUrl; restoring saved state counts as no load, and the recreation
	 * test relies on that.
	 */
	static String loaded(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void launcherStartsTheContainerOnTheEntranceUrlWithTheStatusBarColour() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Resolving through the package manager also checks that the manifest makes the container
		// the launcher activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		assertEquals(HTML5AppContainer.class.getName(), launch.getComponent().getClassName());

		HTML5AppContainer activity = start(launch);
		assertEquals(ENTRANCE, loaded(activity));
		assertEquals(Color.parseColor("#1E88E5"), activity.getWindow().getStatusBarColor());
	}

	@Test
	public void deepLinkOpensSameHostAddressesOnly() {
		// The target travels encoded inside the goto parameter of an html5container URI, so its
		// own ? and = stay within that one parameter.
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse("html5container://open?goto=" + Uri.encode(ENTRANCE + "orders?id=7")));
		// Checks that the manifest's intent filter routes this scheme to the container.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(HTML5AppContainer.class.getName(), info.activityInfo.name);
		assertEquals(ENTRANCE + "orders?id=7", loaded(start(view)));

		// A goto on another host is expected to be ignored, and the container falls back to
		// ENTRANCE.
		view.setData(Uri.parse("html5container://open?goto=" + Uri.encode("http://elsewhere.test/")));
		assertEquals(ENTRANCE, loaded(start(view)));
	}

	@Test
	public void pageLinksStayInsideForHttpAndGoOutForOtherSchemes() {
		HTML5AppContainer activity = start(null);
		WebView webView = webView(activity);
		// True means the container handled the http address itself, and the expected handling is a
		// loadUrl in the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ENTRANCE + "next"));
		assertEquals(ENTRANCE + "next", loaded(activity));

		// A non-http scheme is expected to leave the app as a BROWSABLE intent that carries the
		// same Uri, instead of loading in the WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("tel:10086"), started.getData());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void backKeyGoesBackInHistoryElseFinishes() {
		HTML5AppContainer activity = start(null);
		// The shadow's canGoBack is forced, so the test needs no real history.
		shadowOf(webView(activity)).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView(activity)).setCanGoBack(false);
		// A key other than back must not finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse("other keys keep it open", activity.isFinishing());
		// With no history left, back finishes the activity instead of going back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Simulates a straight downward drag at x=10 that starts at y=10, moves in ten equal MOVE
	 * steps and lifts at y=10+distance. For example, distance 600 moves 60 px per step and ends at
	 * 610. Events go through dispatchTouchEvent, so the layout's own interception decides whether
	 * the drag counts as a pull.
	 */
	private static void pull(ViewGroup layout, float distance) {
		// All events share the down time t and advance by 1 ms each, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void pullingThePageDownReloadsItUntilTheLoadEnds() {
		HTML5AppContainer activity = start(null);
		WebView webView = webView(activity);
		ViewGroup layout = (ViewGroup) webView.getParent();

		// Too short a pull to count, so nothing reloads.
		pull(layout, 20);
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		pull(layout, 600);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// A pull made while the first refresh is still running is ignored, so the count stays at
		// one.
		pull(layout, 600);
		assertEquals("no second refresh while refreshing", 1, shadowOf(webView).getReloadInvocations());

		// onPageFinished is expected to end the refreshing state, so the next pull reloads again.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, ENTRANCE);
		pull(layout, 600);
		assertEquals(2, shadowOf(webView).getReloadInvocations());

		// The refresh begun by the previous pull is still running at progress 50, so this pull
		// adds nothing. Progress 100 is expected to end it the way onPageFinished does, and the
		// next pull makes the third reload.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
		pull(layout, 600);
		assertEquals(2, shadowOf(webView).getReloadInvocations());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		pull(layout, 600);
		assertEquals(3, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void fileInputGetsThePickedFilesPathOrNull() {
		Robolectric.setupContentProvider(PickedFiles.class, "picked");
		HTML5AppContainer activity = start(null);
		WebView webView = webView(activity);
		// A one-slot array lets the anonymous callback store what it receives. The same callback
		// serves every round, so received[0] always holds the latest answer.
		final Uri[][] received = new Uri[1][];
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				received[0] = value;
			}
		};
		// createIntent supplies a GET_CONTENT intent for any type, which the test then expects to
		// see started.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		};

		// True tells the WebView the chooser is handled and the callback will be answered.
		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picked/a.png")));
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/Download/a.png") }, received[0]);

		// A file Uri picked here is expected back unchanged.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/b.txt")));
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/b.txt") }, received[0]);

		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
		// A cancelled pick must still answer the callback, and with null.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);

		// No provider serves the authority nowhere, so no path is found and the picked Uri itself
		// is expected back.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/c.pdf")));
		assertArrayEquals("no path known: the picked Uri", new Uri[] { Uri.parse("content://nowhere/c.pdf") }, received[0]);

		// Starts at Uri.EMPTY rather than null, so the later assertNull proves the callback really
		// ran.
		final Uri[] legacy = { Uri.EMPTY };
		ValueCallback<Uri> legacyCallback = value -> legacy[0] = value;
		// The single-argument openFileChooser, as older WebView versions called it, is reached by
		// reflection and must start its own chooser for a result.
		ReflectionHelpers.callInstanceMethod(shadowOf(webView).getWebChromeClient(), "openFileChooser",
				ReflectionHelpers.ClassParameter.from(ValueCallback.class, legacyCallback));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull("the pre-5.0 chooser cancelled", legacy[0]);
	}

	@Test
	public void geolocationPromptIsGrantedToTheEntranceHostOnly() {
		HTML5AppContainer activity = start(null);
		// Slots for the origin, allow and retain values passed to the callback.
		final Object[] granted = new Object[3];
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt(ENTRANCE,
				(origin, allow, retain) -> {
					granted[0] = origin;
					granted[1] = allow;
					granted[2] = retain;
				});
		// The entrance origin is expected to be allowed but not retained, so the prompt is
		// answered anew each time.
		assertArrayEquals(new Object[] { ENTRANCE, true, false }, granted);
		// Another origin is expected to be refused; only allow is recorded this round, and false
		// overwrites the true left from before.
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://elsewhere.test/",
				(origin, allow, retain) -> granted[1] = allow);
		assertEquals(false, granted[1]);
	}

	@Test
	public void webViewStateIsRestoredOnResumeAndAfterRecreation() {
		// A controller rather than start, so the test can drive pause, stop, restart, resume and
		// recreate itself.
		ActivityController<HTML5AppContainer> controller = Robolectric.buildActivity(HTML5AppContainer.class).setup();
		WebView webView = webView(controller.get());
		shadowOf(webView).pushEntryToHistory(ENTRANCE);
		// Stopping is expected to save the WebView state while it holds a single history entry.
		controller.pause().stop();
		shadowOf(webView).pushEntryToHistory(ENTRANCE + "later");
		assertTrue(webView.canGoBack());
		// Resuming is expected to restore the state saved at stop. The entry pushed after stop is
		// dropped, so canGoBack turns false again.
		controller.restart().resume();
		assertFalse("history as saved on stop", webView.canGoBack());

		shadowOf(webView).pushEntryToHistory(ENTRANCE + "second");
		// recreate destroys the activity and builds a new one from the saved instance state, so a
		// fresh WebView must be read back.
		controller.recreate();
		WebView recreated = webView(controller.get());
		assertTrue(recreated.canGoBack());
		// No loadUrl on the new WebView shows that its history came from restored state, not from
		// loading the entrance again.
		assertNull("restored, not loaded anew", shadowOf(recreated).getLastLoadedUrl());
	}

	/** Stands in for the WebView provider's parseResult, which Robolectric lacks. */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class ShadowFileChooserParams {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			// An OK result with data gives a one-element array of its Uri, even when that Uri is
			// null. A cancel or missing data gives null, which the cancel rounds rely on.
			return resultCode == Activity.RESULT_OK && data != null ? new Uri[] { data.getData() } : null;
		}
	}

	/** A provider that keeps each file it serves under /sdcard/Download. */
	public static class PickedFiles extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/Download" + uri.getPath() });
			return cursor;
		}

		/**
		 * The type and write methods are unused in these tests and answer null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
