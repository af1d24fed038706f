/*
 * Holds one static Context, which each setContext call replaces.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

public class EGTBitmap {

	private static Context _context = null;

	public static void setContext(Context context) {
		_context = context;
	}
}
