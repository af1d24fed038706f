/*
 * Robolectric tests that launch GameFrameAndroid and check the view tree it builds, the
 * EgretRuntime settings it keeps, how lifecycle and key events reach the engine, and what the
 * update check does against a local UpdateServer. Engine calls are read back as the log lines
 * engineLog collects. Every launch is recorded in launched, so tearDown can finish any activity a
 * test left alive, stop the server and clear the default uncaught-exception handler. The update
 * tests set http.proxyPort to the server's port so the app's update URLs reach it.
 */
package org.egret.java.GameFrameAndroid;

import static org.egret.java.GameFrameAndroid.GameFrameLauncher.awaitGlThread;
import static org.egret.java.GameFrameAndroid.GameFrameLauncher.awaitUpdateCheck;
import static org.egret.java.GameFrameAndroid.GameFrameLauncher.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretframeworknative.EgretRuntime;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.MainFrameLayout;
import org.egret.egretframeworknative.egretjni.EGTEditText;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class GameFrameAndroidTest
{
	/**
	 * Controllers in launch order; tests index it, as get(0), to drive the lifecycle of their
	 * first activity themselves.
	 */
	private final List<ActivityController<GameFrameAndroid>> launched = new ArrayList<>();
	private HttpServer server;

	/**
	 * setup() takes the activity through create, start and resume before the controller is
	 * recorded and its activity returned.
	 */
	private GameFrameAndroid launch()
	{
		launched.add(Robolectric.buildActivity(GameFrameAndroid.class).setup());
		return launched.get(launched.size() - 1).get();
	}

	@After
	public void tearDown()
	{
		// Skips activities a test already destroyed itself, so they are not driven through pause,
		// stop and destroy a second time.
		for (ActivityController<GameFrameAndroid> app : launched)
			if (!app.get().isDestroyed())
				app.pause().stop().destroy();
		if (server != null)
			server.stop(0);
		// Nulling the field lets a test call tearDown partway, as
		// sameVersionFailureOrNoServerOpensNothing does, without JUnit stopping the same server
		// again afterwards.
		server = null;
		// Clears any default handler set during the test so it cannot carry over into later tests
		// in the same JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void launchBuildsTheFrameWithConfigKept()
	{
		EgretRuntime.configEgretRuntime("/g", "id7", "host/x");
		GameFrameAndroid app = launch();

		ViewGroup content = app.findViewById(android.R.id.content);
		MainFrameLayout frame = (MainFrameLayout) content.getChildAt(0);
		// The text input sits at index 0 under the GL view at index 1; id 99999 is how the other
		// tests find the GL view.
		assertEquals(2, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof EGTEditText);
		assertTrue(frame.getChildAt(1) instanceof GL2JNIView);
		assertEquals(99999, frame.getChildAt(1).getId());
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
		assertTrue(engineLog().contains("nativeGetRuntimeVersion"));
		assertEquals("/g", EgretRuntime.getEgretRootFolder());
		assertEquals("id7", EgretRuntime.getEgretGameId());
		assertEquals("host/x", EgretRuntime.getGameLaunchUrl());
		assertEquals("EgretFrameworkNative stand-in 1.0", EgretRuntime.getRuntimeVersion());
	}

	@Test
	public void destroyThenSecondLaunchBuildsFreshViews()
	{
		GameFrameAndroid first = launch();
		GL2JNIView firstView = first.findViewById(99999);
		// Destroying the activity must make EgretRuntime drop both its current activity and the GL
		// view it kept for that activity.
		launched.get(0).pause().stop().destroy();
		assertNull(EgretRuntime.getCurActivity());
		assertNull(EgretRuntime.getEgretRuntimeGLView(first));

		GameFrameAndroid second = launch();
		GL2JNIView secondView = second.findViewById(99999);
		assertNotNull(secondView);
		// A second launch must build its own GL view rather than hand back the destroyed
		// activity's one.
		assertNotSame(firstView, secondView);
		assertEquals(second, EgretRuntime.getCurActivity());
	}

	@Test
	public void pauseResumeReachTheEngineAndBackOrMenuStopTheGame() throws Exception
	{
		GameFrameAndroid app = launch();
		GL2JNIView view = app.findViewById(99999);
		launched.get(0).pause().resume();
		// Waits for the GL thread to run what was queued before reading the log.
		awaitGlThread(view);
		List<String> log = engineLog();
		// lastIndexOf compares against the final resume, so a resume logged during launch cannot
		// make this order check fail.
		assertTrue(log.indexOf("nativeOnPause") < log.lastIndexOf("nativeOnResume"));

		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU })
		{
			// Clears the log so that it holds only this key's calls, since the assert expects
			// exactly two lines.
			ShadowLog.clear();
			// dispatchKeyEvent delivers to the focused view, so the GL view must hold focus to
			// receive the key.
			view.requestFocus();
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			awaitGlThread(view);
			assertEquals(List.of("nativeReturnOrMenuKeyDown " + key, "nativeStopGame"), engineLog());
		}
	}

	/**
	 * Deleting the temp file when apkThere is false makes the server answer success false and
	 * return 404 for the APK. Port 0 lets the server take any free port. Returns the activity the
	 * app asked to start after the update check, or null.
	 */
	private Intent launchAgainst(String version, boolean apkThere) throws Exception
	{
		File apk = File.createTempFile("update", ".apk");
		if (!apkThere)
			apk.delete();
		server = UpdateServer.start(0, version, apk);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		GameFrameAndroid app = launch();
		awaitUpdateCheck();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newerVersionOpensTheUpdateDialog() throws Exception
	{
		Intent dialog = launchAgainst("2.0", true);
		assertEquals(IxDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(3, dialog.getIntExtra("page", 0));
		assertEquals("发现新版本", dialog.getStringExtra("t"));
		assertEquals("以后再说", dialog.getStringExtra("l"));
		assertEquals("下载新版", dialog.getStringExtra("r"));
		// The host is the one the app asked for, echoed back from the Host header; \d* allows for
		// the random digits createTempFile puts in the name.
		assertTrue(dialog.getStringExtra("o").matches("http://www.update.example/update\\d*\\.apk"));
	}

	@Test
	public void sameVersionFailureOrNoServerOpensNothing() throws Exception
	{
		// Offering 1.0 starts nothing, as does 2.0 when the APK is missing.
		assertNull(launchAgainst("1.0", true));
		tearDown();
		assertNull(launchAgainst("2.0", false));
		tearDown(); // the proxy port stays set to the stopped server's
		GameFrameAndroid app = launch();
		awaitUpdateCheck();
		assertNull(shadowOf(app).getNextStartedActivity());
		// With nothing answering, the game view must stay on screen.
		assertTrue(app.findViewById(99999).isShown());
	}
}
