/*
 * Checks for an app update in the background and reports it to the Handler given to the
 * constructor. compareVersion starts Task_CheckVersion, whose doInBackground runs checkVersion to
 * fetch the server JSON and parse it into a VersionInfo. onPostExecute compares that result with
 * the installed version name. When the two differ, it posts the VersionInfo to the handler through
 * alertNewVersion.
 */
package org.egret.java.GameFrameAndroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

public class CheckVersion
{
	private Handler handler;
	private Context context;

	public CheckVersion(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	public void check()
	{

	}

	@SuppressWarnings("deprecation")
	public void compareVersion(String newVer)
	{
		Task_CheckVersion jt = new Task_CheckVersion(this.context);
		jt.execute();
	}

	/**
	 * Delivers the VersionInfo as msg.obj; the receiving handler treats any non-null obj as a new
	 * version to announce.
	 */
	private void alertNewVersion(Context context, VersionInfo newVersion)
	{
		Message msg = this.handler.obtainMessage();
		msg.obj = newVersion;
		this.handler.sendMessage(msg);
	}

	private int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageManager packageManager = this.context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.context
					.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	private String getVersionName()
	{
		// Falls back to "unknown" when the package lookup throws, so onPostExecute still has a
		// string to compare.
		String sVersion = "unknown";
		try
		{
			PackageManager packageManager = this.context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.context
					.getPackageName(), 0);
			sVersion = packInfo.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sVersion;
	}

	public VersionInfo checkVersion()
	{
		String sUrl = "http://www.update.example/mjsons/Update";
		// Stays null when the request or the parsing throws, and onPostExecute reads null as no
		// update.
		VersionInfo versionInfo = null;
		try
		{
			String sResult = HttpTools.getData(sUrl);
			versionInfo = JSON.parseObject(sResult, VersionInfo.class);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionInfo;
	}

	private class Task_CheckVersion extends
			AsyncTask<String, String, VersionInfo>
	{
		Context context;

		public Task_CheckVersion(Context context)
		{
			this.context = context;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected VersionInfo doInBackground(String... params)
		{
			return checkVersion();
		}

		@Override
		protected void onPostExecute(VersionInfo result)
		{

			// Runs on the UI thread; any difference counts, not just a newer one, so installed
			// "1.2" against server "1.1" still raises the alert.
			if (result != null && result.isSuccess()
					&& !getVersionName().equals(result.getVer()))
				alertNewVersion(this.context, result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
		}

	}

}
