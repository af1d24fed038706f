/*
 * Connects a GLSurfaceView's render callbacks and the app's touch, lifecycle, key and
 * soft-keyboard events to static native functions. When the GL surface is created, it normalizes
 * the root folder and the launch URL, initializes the native side with the stored screen size, and
 * starts a game. After that, each frame runs the native main loop while isGameRun is set.
 * setScreenWidthAndHeight has to run before the surface is created, because onSurfaceCreated reads
 * _screenw and _screenh from it. startNewGame and stopGame restart or halt the game without
 * initializing the native side again.
 */
package org.egret.egretframeworknative;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {
	/**
	 * Screen size in pixels that is handed to nativeInit. Both fields stay 0 unless
	 * setScreenWidthAndHeight ran before onSurfaceCreated.
	 */
	int _screenw;
	int _screenh;
	private final static String LOG_TAG = "MyRenderer";
	private static boolean is_native_init = false;
	/**
	 * Decides whether onDrawFrame calls mainloop. It starts true, so frames run as soon as the
	 * surface exists.
	 */
	private boolean isGameRun = true;

	@Override
	public void onDrawFrame(GL10 gl) {
		// stopGame clears this flag and starting a game sets it again; in between, frames skip mainloop.
		if (isGameRun) {
			mainloop();
		}
	}

	public void setScreenWidthAndHeight(int w, int h) {
		_screenw = w;
		_screenh = h;
	}

	/**
	 * The body is empty, so size changes after creation are not passed on, and the native side
	 * keeps the size given to nativeInit.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void finalize() throws Throwable {
		Log.i(LOG_TAG, "MyRenderer finalize ");
		super.finalize();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
		Log.i(LOG_TAG, "MyRenderer::onSurfaceCreated (" + _screenw + "," + _screenh + ")");
		String _root = EgretRuntime.getEgretRootFolder();
		// A root of "/data/game" becomes "/data/game/", so the native side can append file names
		// directly.
		if (!_root.endsWith("/")) {
			_root = _root + "/";
		}
		String _cur = EgretRuntime.getGameLaunchUrl();
		if (_cur.length() > 0) {
			if (!_cur.startsWith("http://")) {
				_cur = "http://" + _cur;
			}
			if (!_cur.endsWith("/")) {
				_cur = _cur + "/";
			}
		}
		// nativeInit runs before nativeStartNewGame in this method, and both get the same root,
		// game id and URL.
		nativeInit(this._screenw, this._screenh, _root, EgretRuntime.getEgretGameId(), _cur);
		isGameRun = true;
		nativeStartNewGame(_root, EgretRuntime.getEgretGameId(), _cur);
	}

	public void handleActionDown(final int idPointerDown, final float xPointerDown, final float yPointerDown) {
		nativeTouchesBegin(idPointerDown, xPointerDown, yPointerDown);
	}

	/**
	 * The three arrays are parallel, with one entry per pointer at the same index.
	 * handleActionCancel uses the same layout.
	 */
	public void handleActionMove(final int[] ids, final float[] xs, final float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	public void handleActionUp(final int idPointerUp, final float xPointerUp, final float yPointerUp) {
		nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
	}

	public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	public void handleReturnOrMenuKeyDown(final int pKeyCode) {
		Log.i(LOG_TAG, "handleReturnOrMenuKeyDown");
		nativeReturnOrMenuKeyDown(pKeyCode);
	}

	/**
	 * This only notifies a registered runtime listener, with the current activity. It makes no
	 * native call and does not finish anything itself.
	 */
	public static void exitApp() {
		if (EgretRuntimeCollecter.isListenerExists()) {
			EgretRuntimeCollecter.notifyEgretRuntimeWillExit(EgretRuntime.getCurActivity());
		}
	}

	public void handleInsertText(String pText) {
		nativeInsertText(pText);
	}

	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	public void handleKeyboardDidShow() {
		nativeKeyboardDidShow();
	}

	public void handleKeyboardDidHide() {
		nativeKeyboardDidHide();
	}

	public void handleKeyboardFinish() {
		nativeKeyboardFinish();
	}

	/**
	 * The text is read from the native side; nothing is stored in Java.
	 */
	public String getContentText() {
		return nativeGetContentText();
	}

	/**
	 * This repeats the root and URL normalization from onSurfaceCreated but skips nativeInit, so
	 * it relies on the surface having been created already.
	 */
	public void startNewGame() {
		String _root = EgretRuntime.getEgretRootFolder();
		if (!_root.endsWith("/")) {
			_root = _root + "/";
		}
		String _cur = EgretRuntime.getGameLaunchUrl();
		if (!_cur.isEmpty()) {
			if (!_cur.startsWith("http://")) {
				_cur = "http://" + _cur;
			}
			if (!_cur.endsWith("/")) {
				_cur = _cur + "/";
			}
		}
		isGameRun = true;
		nativeStartNewGame(_root, EgretRuntime.getEgretGameId(), _cur);
	}

	/**
	 * The flag is cleared before the native stop call, so frames drawn from now on skip mainloop.
	 */
	public void stopGame() {
		Log.i(LOG_TAG, "MyRenderer stopGame");
		isGameRun = false;
		nativeStopGame();
	}

	// native function
	private static native void nativeInit(int w, int h, String root, String id, String url);

	/**
	 * Runs one native frame each time onDrawFrame calls it.
	 */
	private static native void mainloop();

	private static native void nativeTouchesBegin(final int i, final float x, final float y);

	private static native void nativeTouchesEnd(final int i, final float x, final float y);

	private static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);

	private static native void nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);

	private static native void nativeOnPause();

	private static native void nativeOnResume();

	private static native void nativeReturnOrMenuKeyDown(final int pKeyCode);

	private static native void nativeInsertText(String text);

	private static native void nativeDeleteBackward();

	private static native void nativeKeyboardDidShow();

	private static native void nativeKeyboardDidHide();

	private static native void nativeKeyboardFinish();

	private static native String nativeGetContentText();

	private static native void nativeStartNewGame(String root, String id, String url);

	private static native void nativeStopGame();
}
