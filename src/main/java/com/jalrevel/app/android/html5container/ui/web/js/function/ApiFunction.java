/*
 * Bridge function registered under FUNCTION_API; doCall is inherited and doAsyncCall is overridden
 * to throw, so either call path throws UnsupportedOperationException.
 */
package com.jalrevel.app.android.html5container.ui.web.js.function;

import com.jalrevel.app.android.html5container.ui.web.js.AbstractFunction;

public class ApiFunction extends AbstractFunction {

	public ApiFunction() {
		super(FUNCTION_API);
	}
	
	@Override
	protected void doAsyncCall(final String parameters, final Callback callback) {
		throw new UnsupportedOperationException("Not supported async");
	}
}
