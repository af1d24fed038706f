/*
 * Hosts the game runtime in one Activity. onCreate initializes EgretRuntime with this activity as
 * its listener, reads the root, game id and launch URL back from it, and passes them to
 * configEgretRuntime. It then builds a full-screen MainFrameLayout that holds the runtime's edit
 * text and GL view. Pause and resume go to the GL view, Back and Menu stop the game, and onDestroy
 * detaches the views before destroying the runtime. As the runtime listener, it finishes the
 * runtime's current activity on exit only when a parent activity class has been set.
 */
package org.egret.egretframeworknative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.EgretRuntime;
import org.egret.egretframeworknative.EgretRuntimeCollecter;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.MainFrameLayout;
import org.egret.egretframeworknative.egretjni.EGTEditText;

public class EgretRuntimeActivity extends Activity implements EgretRuntimeCollecter.EgretRuntimeListener {
	public static final String LOG_TAG = "EgretRuntimeActivity";
	public static final String EXTRA_GAME_CENTER_ROOT = "egret_root_fold";
	public static final String EXTRA_GAME_URL = "EXTRA_GAME_URL";
	public static final String EXTRA_GAME_ID = "egret_game_fold";

	/**
	 * Static copies of the runtime settings, kept for the log line in onResume.
	 */
	private static String egret_game_root;
	private static String egret_game_id;
	private static String game_load_file_url;

	/**
	 * Set through setParentActivityClass. When it is non-null, onEgretRuntimeExit finishes the
	 * activity. onDestroy clears it.
	 */
	protected static Class<?> parent_activity;

	public static void setParentActivityClass(Class<?> parentAcClass) {
		parent_activity = parentAcClass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "Runtime Version = " + EgretRuntime.getRuntimeVersion());
		// Runs before the getters below, which read their values back from the runtime it sets up.
		EgretRuntime.initEgretRuntime(this, this);

		egret_game_root = EgretRuntime.getEgretRootFolder();
		egret_game_id = EgretRuntime.getEgretGameId();
		game_load_file_url = EgretRuntime.getGameLaunchUrl();
		Log.i(LOG_TAG, " root = " + egret_game_root + ";id=" + egret_game_id + ";url=" + game_load_file_url);
		EgretRuntime.configEgretRuntime(egret_game_root, egret_game_id, game_load_file_url);

		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		framelayout = new MainFrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);

		EGTEditText edittext = EgretRuntime.getEgretEditText(this);
		// The edit text is added first. FrameLayout draws later children on top, so the GL view
		// covers it.
		framelayout.addView(edittext);
		mView = EgretRuntime.getEgretRuntimeGLView(this);
		mView.setId(99999);
		framelayout.addView(mView);
		setContentView(framelayout);

	}

	GL2JNIView mView;
	FrameLayout framelayout = null;

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		Log.i(LOG_TAG, "onKeyDown");
		switch (pKeyCode) {
		// Both keys stop the game when the GL view exists. The event still goes to super, so
		// default key handling also applies.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			if (mView != null) {
				EgretRuntime.stopGame();
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(pKeyCode, pKeyEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mView is assigned in onCreate, which runs before this lifecycle callback.
		mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "  onResume egret_game_root = " + egret_game_root + "; egret_game_id = " + egret_game_id + ";game_load_file_url = " + game_load_file_url);
		mView.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, a later onEgretRuntimeExit no longer finishes any activity.
		parent_activity = null;
		mView.clearFocus();
		framelayout.removeView(mView);
		framelayout.removeAllViews();
		framelayout.removeAllViewsInLayout();
		framelayout = null;
		// The runtime is destroyed only after the GL view has been detached from the layout.
		EgretRuntime.destroy();
		mView = null;
		System.gc();
		Log.i(LOG_TAG, "onDestroy");

	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		Log.i(LOG_TAG, "EgretRuntimeActivity finalize");
	}

	/**
	 * Crash reports are received here but ignored.
	 */
	@Override
	public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo) {

	}

	@Override
	public void onEgretRuntimeExit(Activity egretactivity) {
		if (parent_activity != null) {
			// This finishes the runtime's current activity, which is not necessarily this
			// instance.
			EgretRuntime.getCurActivity().finish();
		}
	}
}
