/*
 * Keeps the last Context given to set behind a weak reference, so get returns null once it is
 * collected; set must run before get.
 */
package com.jalrevel.app.android.html5container.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
	private static WeakReference<Context> instance;

	public static final void set(Context context) {
		instance = new WeakReference<Context>(context);
	}

	public static final Context get() {
		return instance.get();
	}
}
