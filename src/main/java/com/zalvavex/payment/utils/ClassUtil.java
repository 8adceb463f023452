package com.zalvavex.payment.utils;

import android.content.Context;

public class ClassUtil {
	/**
	 * The resource number that the app's R (its package's R class) gives type/name; 0 when it has none.
	 */
	public static int getIDfromR(Context context, String type, String name) {
		try {
			return Class.forName(context.getPackageName() + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			L.d("no R." + type + "." + name);
			return 0;
		}
	}
}
