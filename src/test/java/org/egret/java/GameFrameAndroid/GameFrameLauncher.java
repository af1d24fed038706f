/*
 * Holds the printing run described below, and the static helpers the other tests import.
 * awaitUpdateCheck polls AsyncTask's pool and then drains the main looper. awaitGlThread queues a
 * latch on the GL thread. engineLog turns ShadowLog entries under the EgretFrameworkNative tag
 * into a list of their messages. printScreen and printView walk the content view depth first,
 * indenting two spaces a level.
 */
package org.egret.java.GameFrameAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches GameFrameAndroid in Robolectric as the launcher would, waits for the update
 * check, prints the screen, then opens and prints the activity the app asked for, if any.
 * mvn test -Dtest=GameFrameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameFrameLauncher
{
	@Test
	public void launch() throws Exception
	{
		// Sends log output to stdout so the engine and app lines appear alongside the printed
		// screens.
		ShadowLog.stream = System.out;
		Activity app = Robolectric.buildActivity(GameFrameAndroid.class).setup().get();
		awaitUpdateCheck();
		printScreen(app);
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null)
			printScreen(Robolectric.buildActivity(IxDialog.class, next).setup().get());
	}

	/** Runs the main looper until the update check's background task has answered. */
	public static void awaitUpdateCheck() throws InterruptedException
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls while fewer tasks have completed than were submitted, for at most 100 × 50 ms = 5
		// s, and does not fail on timeout; idle() then runs the results the task posted to the
		// main thread.
		for (int i = 0; i < 100 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the engine stand-in, a line a call. */
	public static List<String> engineLog()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretFrameworkNative"))
			lines.add(item.msg);
		return lines;
	}

	/** Waits until the GL thread has run everything queued before this call. */
	public static void awaitGlThread(GLSurfaceView view) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(done::countDown);
		// The await result is ignored, so after 5 s this returns even if the GL thread never ran
		// the latch.
		done.await(5, TimeUnit.SECONDS);
	}

	private static void printScreen(Activity activity)
	{
		System.out.println("=== screen of " + activity.getClass().getSimpleName());
		printView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void printView(View view, String indent)
	{
		String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printView(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static String idName(View view)
	{
		// A resource id carries its package in the top byte, so an id such as 99999 (99999 >>> 24
		// == 0) has no entry name and is printed as a number.
		if (view.getId() >>> 24 == 0)
			return String.valueOf(view.getId());
		return view.getResources().getResourceEntryName(view.getId());
	}
}
