/*
 * Robolectric tests of IxDialog, whose page and text come from the page, t, c, l, r and o extras.
 * Before each test, any APK saved earlier is deleted, and a patterned file of just over 4 MiB is
 * served through UpdateServer by way of http.proxyPort. url names that file on the update host.
 * Tests click the left (dialog_btn_1) and right (dialog_btn_2) buttons or send a touch. They then
 * check progress, the saved file, the result code and any started intent.
 */
package org.egret.java.GameFrameAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.egret.java.GamrFrame.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class IxDialogTest
{
	private File saved;
	private HttpServer server;
	private byte[] apk;
	private String url;

	@Before
	public void serveApk() throws Exception
	{
		// Where the dialog is expected to save its download; it is deleted first so no earlier
		// run's file remains.
		saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frameGame/update.apk");
		saved.delete();
		File file = File.createTempFile("update", ".apk");
		// For any buffer size from 32 bytes to 4 MiB the last chunk is 17 bytes, so a dropped tail
		// shows in the byte comparison.
		apk = new byte[4 * 1024 * 1024 + 17];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		Files.write(file.toPath(), apk);
		server = UpdateServer.start(0, "2.0", file);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		url = "http://www.update.example/" + file.getName();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private IxDialog open(int page)
	{
		Intent intent = new Intent().putExtra("page", page).putExtra("t", "发现新版本").putExtra("c", "")
				.putExtra("l", "以后再说").putExtra("r", "下载新版").putExtra("o", url);
		return Robolectric.buildActivity(IxDialog.class, intent).setup().get();
	}

	private static void awaitFinish(IxDialog dialog) throws InterruptedException
	{
		// Allows up to 200 × 50 ms = 10 s for the download or cancel to finish the activity, then
		// fails.
		for (int i = 0; i < 200 && !dialog.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(dialog.isFinishing());
	}

	private static MotionEvent touch()
	{
		// An ACTION_DOWN at (0,0), handed straight to onTouchEvent, which these tests treat as a
		// touch outside the dialog.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
	}

	@Test
	public void downloadShowsProgressSavesTheApkAndDeletesAForeignOne() throws Exception
	{
		IxDialog dialog = open(3);
		dialog.findViewById(R.id.dialog_btn_2).performClick();
		ProgressBar progress = dialog.findViewById(R.id.progress);
		// While downloading, the progress bar shows and the download button is hidden.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_2).getVisibility());
		awaitFinish(dialog);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		// Runs the posted main-thread work; with no archive info registered the download counts as
		// a foreign one, so it is deleted and nothing is installed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, progress.getProgress());
		assertFalse(saved.exists());
		assertNull(shadowOf(dialog).getNextStartedActivity());
		// 31 is the same result the left button gives on page 3.
		assertEquals(31, shadowOf(dialog).getResultCode());
	}

	@Test
	public void aDownloadFromTheSameSignerGoesToTheInstallerThroughTheProvider() throws Exception
	{
		IxDialog dialog = open(3);
		PackageInfo signed = new PackageInfo();
		signed.packageName = dialog.getPackageName();
		signed.signatures = new Signature[] { new Signature("0102") };
		// The app's own package and the archive at the saved path get the same signature, so the
		// download looks signed by the same signer.
		shadowOf(dialog.getPackageManager()).getInternalMutablePackageInfo(signed.packageName).signatures = signed.signatures;
		shadowOf(dialog.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), signed);
		dialog.findViewById(R.id.dialog_btn_2).performClick();
		awaitFinish(dialog);
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = shadowOf(dialog).getNextStartedActivity();
		// The installer gets a content URI with a read grant, and reading it back through the
		// resolver must give the served bytes.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = dialog.getContentResolver().openInputStream(install.getData()))
		{
			assertArrayEquals(apk, in.readAllBytes());
		}
	}

	@Test
	public void cancelStopsTheDownloadAndTouchOutsideDoesNotCloseIt() throws Exception
	{
		IxDialog dialog = open(3);
		dialog.findViewById(R.id.dialog_btn_2).performClick();
		dialog.onTouchEvent(touch());
		// While a download is running, a touch must not close the dialog.
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.dialog_btn_1).performClick();
		awaitFinish(dialog);
		// Cancelling leaves at most a partial file.
		assertTrue(saved.length() < apk.length);
	}

	@Test
	public void laterAndTouchOutsideCloseWithTheirResults()
	{
		IxDialog dialog = open(3);
		dialog.findViewById(R.id.dialog_btn_1).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(31, shadowOf(dialog).getResultCode());

		dialog = open(1);
		dialog.onTouchEvent(touch());
		assertTrue(dialog.isFinishing());
		// On page 1 a touch outside closes the dialog with result 10.
		assertEquals(10, shadowOf(dialog).getResultCode());
	}

	@Test
	public void pageFiveRightButtonAsksToUninstall()
	{
		IxDialog dialog = open(5);
		dialog.findViewById(R.id.dialog_btn_2).performClick();
		// On page 5 the right button starts an ACTION_DELETE for a package: URI and closes the
		// dialog.
		Intent uninstall = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package", uninstall.getData().getScheme());
		assertTrue(dialog.isFinishing());
	}
}
