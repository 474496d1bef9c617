/*
 * Async-only bridge function that ignores its parameters and, from a Runnable posted through
 * MainHandler, asks the container to start QRCodeScanActivity with an empty Bundle. Whatever
 * object the container hands to its result callback is forwarded unchanged to the bridge callback,
 * so the page is answered only when the container invokes that callback.
 */
package com.jalrevel.app.android.html5container.ui.web.js.function;

import android.os.Bundle;

import com.jalrevel.app.android.html5container.ui.HTML5AppContainer;
import com.jalrevel.app.android.html5container.ui.QRCodeScanActivity;
import com.jalrevel.app.android.html5container.ui.web.js.AbstractFunction;
import com.jalrevel.app.android.html5container.utils.MainHandler;

public class QRCodeScanFunction extends AbstractFunction {

	public QRCodeScanFunction() {
		super(FUNCTION_QRCODE_SCAN);
	}
	
	@Override
	protected void doAsyncCall(final String parameters, final Callback callback) {
		MainHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				HTML5AppContainer.getInstance().startActivity4Result(new HTML5AppContainer.ResultCallback() {
					@Override
					public void callback(Object obj) {
						callback.callback(obj);
					}
				}, QRCodeScanActivity.class, bundle);
			}
		});
	}
}
