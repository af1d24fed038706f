/*
 * run installs a listener on EgretFrameworkExceptionCollecter that writes each reported exception
 * to the Android error log as "name: intro", under the tag ExternalInterface.
 */
package org.egret.java.externalInterface;

import android.util.Log;

import org.egret.egretframeworknative.EgretFrameworkExceptionCollecter;

public class ExternalInterface
{
	private final static String LOG_TAG = "ExternalInterface";

	public static void run()
	{
		EgretFrameworkExceptionCollecter
				.setExceptionListener(new EgretFrameworkExceptionCollecter.EgretFrameworkExceptionListener()
				{
					@Override
					public void onReceivedException(String exception_name, String exception_intro)
					{
						Log.e(LOG_TAG, exception_name + ": " + exception_intro);
					}
				});
	}
}
