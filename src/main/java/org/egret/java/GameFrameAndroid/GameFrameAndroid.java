/*
 * Game activity that reads its own version name at start and, if it has one, starts a background
 * update check. The check's result arrives in handler, which opens IxDialog as the update prompt.
 */
package org.egret.java.GameFrameAndroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.egret.egretframeworknative.EgretRuntimeActivity;
import org.egret.java.externalInterface.ExternalInterface;

public class GameFrameAndroid extends EgretRuntimeActivity
{
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A non-null obj is the VersionInfo from CheckVersion; it opens dialog page 3 with
			// title "new version found", buttons "later" and "download", and the update URL as the
			// o extra.
			if (msg.obj != null)
			{
				StartDialog(3, "发现新版本", "", "以后再说", "下载新版", ((VersionInfo) msg.obj)
						.getUrl(), 0, 0);
			}
		}
	};

	public void StartDialog(int page, String t, String c, String l, String r,
			String o, int bl, int br)
	{
		Intent intent = new Intent();
		intent.putExtra("t", t);
		intent.putExtra("c", c);
		intent.putExtra("l", l);
		intent.putExtra("r", r);
		intent.putExtra("bl", bl);
		intent.putExtra("br", br);
		intent.putExtra("o", o);
		intent.putExtra("page", page);
		intent.setClass(this, IxDialog.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String Ver = null;
		PackageManager manager = this.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			Ver = info.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Skips the check when the version name is null or empty.
		if (!TextUtils.isEmpty(Ver))
			new CheckVersion(this, handler).compareVersion(Ver);

    	ExternalInterface.run();
	}
}
