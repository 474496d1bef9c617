/*
 * Empty abstract Activity base; it adds no fields or behaviour.
 */
package com.jalrevel.app.android.html5container.ui;

import android.app.Activity;

public abstract class AbstractActivity extends Activity {

}
