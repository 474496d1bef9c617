/*
 * Base for bridge functions: call and asyncCall run doBefore, then the subclass hook doCall or
 * doAsyncCall, then doAfter from a finally block, so doAfter runs even when a hook throws.
 */
package com.jalrevel.app.android.html5container.ui.web.js;

public abstract class AbstractFunction implements Function {

	private String name;
	
	public AbstractFunction(String name) {
		super();
		this.name = name;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public Object call(String parameters) {
		Object ret = null;
		
		try {
			this.doBefore(parameters);
			ret = this.doCall(parameters);
		} finally {
			this.doAfter(parameters, ret);
		}
		
		return ret;
	}
	
	@Override
	public void asyncCall(final String parameters, final Callback callback) {
		try {
			this.doBefore(parameters);
			this.doAsyncCall(parameters, callback);
		} finally {
			// Runs as soon as doAsyncCall returns, always with null, which can be before the
			// callback delivers any result.
			this.doAfter(parameters, null);
		}
	}

	protected void doBefore(String parameters) {
	}

	protected void doAfter(String parameters, Object ret) {
	}

	protected Object doCall(String parameters) {
		throw new UnsupportedOperationException("Not supported sync");
	}
	
	protected void doAsyncCall(String parameters, Callback callback) {
		throw new UnsupportedOperationException("Not supported async");
	}
}
