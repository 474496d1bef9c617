/*
 * Queues a Runnable on the main thread's looper; it runs later, never inline.
 */
package com.jalrevel.app.android.html5container.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

	public static final void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
