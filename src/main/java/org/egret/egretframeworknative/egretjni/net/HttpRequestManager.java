/*
 * Holds a static instance slot, which releaseRequestManager clears to null.
 */
package org.egret.egretframeworknative.egretjni.net;

public class HttpRequestManager {

	private static HttpRequestManager _instance = null;

	public static void releaseRequestManager() {
		_instance = null;
	}
}
