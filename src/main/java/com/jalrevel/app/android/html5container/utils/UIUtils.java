/*
 * The first getScreenSize call, or any call while the cached height is 0, reads display metrics
 * through ContextHolder; results come back as a new {width, height} array.
 */
package com.jalrevel.app.android.html5container.utils;

public class UIUtils {
	
	public static int sScreenWidth = 0;   
	public static int sScreenHight = 0; 

	public static final int[] getScreenSize() {
		if(sScreenHight == 0) {
			sScreenWidth = ContextHolder.get().getResources().getDisplayMetrics().widthPixels;  
			sScreenHight = ContextHolder.get().getResources().getDisplayMetrics().heightPixels;
		}
		
		return new int[] {sScreenWidth, sScreenHight};
	}
}
