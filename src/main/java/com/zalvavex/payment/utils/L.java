/*
 * Logs at debug level under the payelex tag; a null text logs as "null".
 */
package com.zalvavex.payment.utils;

import android.util.Log;

public class L {
	public static void d(String text) {
		Log.d("payelex", String.valueOf(text));
	}
}
