/*
 * Tests EgretRuntime under Robolectric with a GameFrameAndroid activity. It covers deleting games,
 * renderer start and the frame loop, touch, text and key forwarding through GL2JNIView, crash and
 * exception listeners, and exit. launch configures the runtime before building the activity and
 * returns the GL view found by id 99999. tearDown destroys the activity and resets the global
 * uncaught-exception handler and security manager that tests install. Engine calls are read back
 * as strings from engineLog, and awaitGlThread is called before asserting on work queued to the GL
 * thread.
 */
package org.egret.egretframeworknative;

import static org.egret.java.GameFrameAndroid.GameFrameLauncher.awaitGlThread;
import static org.egret.java.GameFrameAndroid.GameFrameLauncher.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretframeworknative.egretjni.EGTEditText;
import org.egret.java.GameFrameAndroid.GameFrameAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EgretRuntimeTest {

    private ActivityController<GameFrameAndroid> app;

    private GL2JNIView launch(String root, String url) {
        EgretRuntime.configEgretRuntime(root, "id7", url);
        app = Robolectric.buildActivity(GameFrameAndroid.class).setup();
        return app.get().findViewById(99999);
    }

    @After
    public void tearDown() {
        // A test may have destroyed the activity already, and destroying it twice is avoided.
        if (app != null && !app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
        // Both are process-wide, so they are reset to keep later tests unaffected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.setSecurityManager(null);
    }

    @Test
    public void deleteGameAndDeleteAllGameGiveTheirThreeResults() throws Exception {
        File root = Files.createTempDirectory("games").toFile();
        EgretRuntime.configEgretRuntime(root.getPath(), "id7", "");
        // A root that does not exist yet counts as having no game.
        assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteAllGame());
        new File(root, "g1/res").mkdirs();
        Files.write(new File(root, "g1/res/a.png").toPath(), new byte[] { 1 });
        new File(root, "g2").mkdirs();
        Files.write(new File(root, "plain").toPath(), new byte[] { 1 });

        assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteGame("none"));
        // A plain file under the root is not a game, even when it is named like one.
        assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteGame("plain"));
        assertEquals(EgretRuntime.DELETE_SUCCESS, EgretRuntime.deleteGame("g1"));
        assertFalse(new File(root, "g1").exists());
        assertTrue(new File(root, "g2").exists());
        // deleteAllGame removes the root folder itself, so a second call finds no game.
        assertEquals(EgretRuntime.DELETE_SUCCESS, EgretRuntime.deleteAllGame());
        assertFalse(root.exists());
        assertEquals(EgretRuntime.THERE_IS_NO_GAME, EgretRuntime.deleteAllGame());

        // The process's own entries in /proc can't be deleted, even by root.
        EgretRuntime.configEgretRuntime("/proc", "self", "");
        assertEquals(EgretRuntime.DELETE_FAIL, EgretRuntime.deleteGame("self"));
        EgretRuntime.configEgretRuntime("/proc/self/fd", "id7", "");
        assertEquals(EgretRuntime.DELETE_FAIL, EgretRuntime.deleteAllGame());
    }

    @Test
    public void surfaceCreatedStartsTheGameAndFramesRunUntilStopGameAndAgainAfterANewStart() throws Exception {
        GL2JNIView view = launch("/g", "host/x");
        MyRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        EgretRuntime.configEgretRuntime("/g/", "id7", "");
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        // After the stop has run on the GL thread, the next frame logs no mainloop until
        // startNewGame runs.
        EgretRuntime.stopGame();
        awaitGlThread(view);
        renderer.onDrawFrame(null);
        renderer.startNewGame();
        renderer.onDrawFrame(null);

        int w = app.get().getResources().getDisplayMetrics().widthPixels;
        int h = app.get().getResources().getDisplayMetrics().heightPixels;
        List<String> log = engineLog();
        // The log is cut from the first matching nativeInit on, dropping engine calls made earlier
        // during launch.
        log = log.subList(log.indexOf("nativeInit " + w + " " + h + " /g/ id7 http://host/x/"), log.size());
        assertEquals(List.of("nativeInit " + w + " " + h + " /g/ id7 http://host/x/",
                "nativeStartNewGame /g/ id7 http://host/x/", "nativeInit " + w + " " + h + " /g/ id7 ",
                "nativeStartNewGame /g/ id7 ", "mainloop", "nativeStopGame", "nativeStartNewGame /g/ id7 ", "mainloop"), log);
    }

    @Test
    public void touchesReachTheEngineWithIdsAndCoordinates() throws Exception {
        GL2JNIView view = launch("/g", "");
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        ids[0].id = 0;
        ids[1].id = 3;
        at[0].x = 10;
        at[0].y = 20;
        at[1].x = 30;
        at[1].y = 40;
        ShadowLog.clear();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A move with pointer ids 0 and 3 is sent as one call that carries both pointers.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        awaitGlThread(view);
        assertEquals(List.of("nativeTouchesBegin 0:10,20", "nativeTouchesMove [0:10,20 3:30,40]", "nativeTouchesEnd 0:10,20"),
                engineLog());
    }

    @Test
    public void typedTextDeleteDoneAndBackReachTheEngine() throws Exception {
        GL2JNIView view = launch("/g", "");
        MyRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        EGTEditText edittext = EgretRuntime.getEgretEditText(app.get());
        // Taken as a baseline, because the content may hold text before the edits.
        String before = renderer.getContentText();
        // The append arrives as one insert, and the delete below as one delete-backward, leaving
        // the baseline plus "游戏a".
        edittext.getText().append("游戏ab");
        edittext.getText().delete(edittext.length() - 1, edittext.length());
        // The Done action reaches the engine as nativeKeyboardFinish.
        edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitGlThread(view);
        assertEquals(before + "游戏a", renderer.getContentText());
        assertTrue(engineLog().contains("nativeKeyboardFinish"));

        edittext.requestFocus();
        // Back pressed in the edit text hands focus back to the GL view.
        edittext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(view.isFocused());
    }

    @Test
    public void crashesAndNativeExceptionsReachTheirListeners() throws Exception {
        launch("/g", "");
        final List<String> crashes = new ArrayList<>();
        final List<Integer> exits = new ArrayList<>();
        EgretRuntime.setEgretRuntimeListener(new EgretRuntimeCollecter.EgretRuntimeListener() {
            public void onEgretRuntimeExit(Activity egretactivity) {
            }

            public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo) {
                crashes.add(crashinfo);
            }
        });
        // Allows every permission but refuses exit and records its status, so the test JVM
        // survives the crash handler's exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused");
            }
        });
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // The crash info is the exception's toString text, and the exit status is 10.
        assertEquals("java.lang.IllegalStateException: boom", crashes.get(0));
        assertEquals(List.of(10), exits);

        EgretCrashHandle.onNativeCrash();
        // The native crash path exits asynchronously, so this polls at most about 2 seconds for
        // the second exit.
        for (int i = 0; i < 100 && exits.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("EgretRuntime native error ", crashes.get(1));
        assertEquals(10, (int) exits.get(1));

        EgretFrameworkExceptionCollecter.postExceptionFromNative("TypeError", "x is undefined");
        // Checks that the listener installed by ExternalInterface logs "name: intro".
        assertEquals("TypeError: x is undefined", ShadowLog.getLogsForTag("ExternalInterface").get(0).msg);
    }

    @Test
    public void engineExitFinishesOnlyWithAParentClass() {
        launch("/g", "");
        // With no parent activity class set, exitApp leaves the activity running.
        MyRenderer.exitApp();
        assertFalse(app.get().isFinishing());
        EgretRuntimeActivity.setParentActivityClass(Activity.class);
        MyRenderer.exitApp();
        assertTrue(app.get().isFinishing());
    }
}
