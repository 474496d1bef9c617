/*
 * Async-only bridge function that ignores its parameters, posts a Runnable through MainHandler,
 * and passes the location service's current location to the callback; the sync path throws
 * UnsupportedOperationException from the base class.
 */
package com.jalrevel.app.android.html5container.ui.web.js.function;

import com.jalrevel.app.android.html5container.location.LocationServiceFactory;
import com.jalrevel.app.android.html5container.ui.web.js.AbstractFunction;
import com.jalrevel.app.android.html5container.utils.MainHandler;

public class LocationFunction extends AbstractFunction {

	public LocationFunction() {
		super(FUNCTION_LOCATION);
	}
	
	@Override
	protected void doAsyncCall(final String parameters, final Callback callback) {
		MainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.callback(LocationServiceFactory.getInstance().getCurrentLocation());
			}
		});
	}
}
