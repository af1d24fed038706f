/*
 * Shows a dialog activity configured by intent extras and, on its update page, downloads and
 * installs an APK. Clicks and outside touches finish it with result codes of page*10 plus an
 * offset. On page 3 the right button switches to download mode and runs mdownApkRunnable on a
 * worker thread. That thread streams the file into app storage and posts progress and completion
 * to mHandler, which updates the bar or runs installApk after a signature check.
 */
package org.egret.java.GameFrameAndroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.egret.java.GamrFrame.R;

@SuppressLint("HandlerLeak")
public class IxDialog extends Activity implements View.OnClickListener
{
	TextView Title, Content;
	Button Left, Right;
	ProgressBar progress;
	String t, c, l, r, o;
	int bl, br;
	int page;
	Intent intent;
	private String apkUrl = "http://files.example/update.apk";
	private static final String savePath = "frameGame/";
	static final String saveFileName = savePath + "update.apk";
	/* 是否取消更新 */
	private boolean interceptFlag = false;

	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	private Thread downLoadThread;

	private int percent;
	/**
	 * Writes the same extras that onCreate reads; cx must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public static void StartDialog(Context cx,int page, String t, String c, String l, String r,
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
		intent.setClass(cx, IxDialog.class);
		((Activity) cx).startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		intent = getIntent();
		Title = findViewById(R.id.dialog_title);
		Content = findViewById(R.id.dialog_content);
		Left = findViewById(R.id.dialog_btn_1);
		Right = findViewById(R.id.dialog_btn_2);
		progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		t = intent.getStringExtra("t");
		c = intent.getStringExtra("c");
		l = intent.getStringExtra("l");
		r = intent.getStringExtra("r");
		bl = intent.getIntExtra("bl", 0);
		br = intent.getIntExtra("br", 0);
		o = intent.getStringExtra("o");
		// The o extra replaces the default apkUrl, so the download always uses the URL the caller
		// passed.
		apkUrl = o;
		page = intent.getIntExtra("page", 0);
		// The t, c, l and r extras must be non-null, because a missing extra makes equals throw.
		// An empty string hides its view, unless a non-zero background id is given for a button.
		if (t.equals(""))
			Title.setVisibility(View.GONE);
		else
			Title.setText(t);
		if (c.equals(""))
			Content.setVisibility(View.GONE);
		else
			Content.setText(c);
		if (bl != 0)
		{
			Left.setText(l);
			Left.setBackgroundResource(bl);
		}
		else if (l.equals(""))
			Left.setVisibility(View.GONE);
		else
			Left.setText(l);
		if (br != 0)
		{
			Right.setText(r);
			Right.setBackgroundResource(br);
		}
		else if (r.equals(""))
			Right.setVisibility(View.GONE);
		else
			Right.setText(r);
		// An empty click listener makes the dialog body clickable, so taps inside it are consumed
		// and do not reach onTouchEvent.
		findViewById(R.id.dialog).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
		Left.setOnClickListener(this);
		Right.setOnClickListener(this);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the dialog close it with result page*10 (30 for page 3). The exception
		// is page 3 once Right is hidden, which means a download is running.
		if (page != 3 || (Right.getVisibility() != View.GONE))
		{
			setResult(page * 10, intent);
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_btn_1:
			// During a download the left button acts as cancel: it only sets interceptFlag, and
			// the download loop then stops and finishes the activity. Otherwise it closes with
			// page*10+1, e.g. 31.
			if (page == 3 && (Right.getVisibility() == View.GONE))
				interceptFlag = true;
			else
			{
				setResult(page * 10 + 1, intent);
				finish();
			}
			break;
		case R.id.dialog_btn_2:
			if (page == 5)
			{
				// Page 5 asks the system to uninstall a fixed package instead of returning a
				// result.
				Uri uri = Uri.parse("package:com.xuele.xuexitong");
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				startActivity(intent);
				finish();
			}
			else if (page != 3)
			{
				setResult(page * 10 + 2, intent);
				finish();
			}
			else
			{
				// Switches to download mode: hides the content and Right, shows the progress bar,
				// relabels Left as cancel, then starts the worker thread.
				Title.setText("更新下载中");
				Content.setVisibility(View.GONE);
				Right.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				Left.setText("取消");
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
			}
			break;
		}
	}

	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(getFilesDir(), savePath);
				if (!file.exists())
				{
					file.mkdir();
				}
				File apkFile = new File(getFilesDir(), saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				// Reads 1024 bytes at a time until the stream ends, which posts DOWN_OVER, or
				// until the cancel button sets interceptFlag.
				do
				{
					int numread = is.read(buf);
					if (numread <= 0)
					{
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					count = count + numread;
					// Percent of getContentLength(); e.g. 512000 of 1024000 bytes read gives 50.
					percent = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
				// Result page*10+1 follows the loop whether it was cancelled or completed; a bad
				// URL or an I/O error gives page*10+3 instead.
				setResult(page * 10 + 1, intent);
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				setResult(page * 10 + 3, intent);
			} catch (IOException e)
			{
				setResult(page * 10 + 3, intent);
				e.printStackTrace();
			}

			finish();
		}
	};

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWN_UPDATE:

				progress.setProgress(percent);
				break;
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk()
	{
		// Does nothing if the file is absent and deletes it if hasSameSigner rejects it, so only
		// an APK that passes that check reaches the installer.
		File apkfile = new File(getFilesDir(), saveFileName);
		if (!apkfile.exists())
		{
			return;
		}
		if (!hasSameSigner(apkfile))
		{
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The content URI uses the package name plus ".update" as authority and
		// frameGame/update.apk as path; the read grant lets the installer open it.
		i.setDataAndType(
				Uri.parse("content://" + getPackageName() + ".update/" + saveFileName),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(i);
	}

	private boolean hasSameSigner(File apkfile)
	{
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Missing archive info or missing signatures count as a mismatch, and the archive must
			// also carry this app's package name.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null)
				return false;
			if (!getPackageName().equals(archive.packageName))
				return false;
			// Arrays.equals compares element by element, so both signature arrays must match in
			// the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
