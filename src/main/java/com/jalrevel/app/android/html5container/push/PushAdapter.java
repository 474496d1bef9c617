/*
 * Two-step lifecycle contract for a push integration: initialize, then stop.
 */
package com.jalrevel.app.android.html5container.push;

public interface PushAdapter {

	public void initialize();
	public void stop();
	
}
