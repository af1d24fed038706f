/*
 * Static facade holding the runtime's shared state: game folder, game id and launch URL, the host
 * Activity, and the single edit text and GL view. initEgretRuntime must run first to register the
 * listener, crash handler and helper contexts. getEgretEditText must then be called before
 * getEgretRuntimeGLView, which returns null otherwise. destroy releases the helpers and clears the
 * stored objects, so the next getters create fresh ones.
 */
package org.egret.egretframeworknative;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

import org.egret.egretframeworknative.egretjni.EGTAudioEngine;
import org.egret.egretframeworknative.egretjni.EGTBitmap;
import org.egret.egretframeworknative.egretjni.EGTEditText;
import org.egret.egretframeworknative.egretjni.FileTool;
import org.egret.egretframeworknative.egretjni.TTFUtil;
import org.egret.egretframeworknative.egretjni.net.HttpRequestManager;

public class EgretRuntime {

    private static String LOG_TAG = "EgretRuntime";

    /**
     * Defaults until configEgretRuntime replaces them.
     */
    private static String egret_game_root = "egret_root_fold";
    private static String egret_game_id = "gameID";
    private static String game_load_file_url = "";

    private static Activity run_activity = null;
    private static GL2JNIView mView = null;
    private static EGTEditText edittext = null;
    public static String getEgretRootFolder() {
        return egret_game_root;
    }

    public static Activity getCurActivity() {
        return run_activity;
    }

    public static void destroy() {
        HttpRequestManager.releaseRequestManager();
        GL2JNIView.releaseGL2JNIView();
        EgretCrashHandle.releaseCrashHandle();

        run_activity = null;
        mView = null;
        edittext = null;
    }

    public static void stopGame() {
        mView.stopGame();
    }

    public static String getEgretGameId() {
        return egret_game_id;
    }

    public static String getGameLaunchUrl() {
        return game_load_file_url;
    }

    public static final int THERE_IS_NO_GAME = -1;
    public static final int DELETE_FAIL = 0;
    public static final int DELETE_SUCCESS = 1;

    /**
     * Looks for the folder root/gameId; root "games" with id "g1" gives games/g1. Returns
     * THERE_IS_NO_GAME if it is missing or not a directory, otherwise DELETE_SUCCESS or
     * DELETE_FAIL according to FileTool.DeleteFolder.
     */
    public static int deleteGame(String gameId) {
        File file = new File(egret_game_root + "/" + gameId);
        if (file.exists() && file.isDirectory()) {
            if (FileTool.DeleteFolder(file.getAbsolutePath())) {
                return DELETE_SUCCESS;
            } else {
                return DELETE_FAIL;
            }
        }
        return THERE_IS_NO_GAME;
    }

    /**
     * Deletes the whole root folder, not only its children, when it holds at least one entry; an
     * empty or missing root gives THERE_IS_NO_GAME.
     */
    public static int deleteAllGame(){
        File file = new File(egret_game_root);
        if (file.exists() && file.isDirectory()) {
            File[] gameFolds = file.listFiles();
            if (gameFolds.length < 1) {
                return THERE_IS_NO_GAME;
            } else {
                if (FileTool.DeleteFolder(file.getAbsolutePath())) {
                    return DELETE_SUCCESS;
                } else {
                    return DELETE_FAIL;
                }
            }
        }
        return THERE_IS_NO_GAME;
    }

    public static void configEgretRuntime(String egret_root_folder, String game_id,
                                   String launch_url) {
        egret_game_root = egret_root_folder;
        egret_game_id = game_id;
        game_load_file_url = launch_url;
    }

    public static void setEgretRuntimeListener(EgretRuntimeCollecter.EgretRuntimeListener listener) {
        EgretRuntimeCollecter.setEgretRuntimeListener(listener);
    }

    public static void initEgretRuntime(Activity activity, EgretRuntimeCollecter.EgretRuntimeListener listener) {
        setEgretRuntimeListener(listener);

        run_activity = activity;
        // Installed as the default handler for every thread, so an uncaught exception on any
        // thread reports a crash and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(EgretCrashHandle.getInstance(run_activity));
        FileTool.setAssetManager(activity.getApplication().getAssets());

        TTFUtil.getSystemFontName();

        ////bitmap util
        EGTBitmap.setContext(activity);
        EGTAudioEngine.initEGTAudioEngine(activity);
    }

    /**
     * Created once, full width and content height; later calls return it and ignore the context.
     */
    public static EGTEditText getEgretEditText(Context context) {
        if (edittext == null) {
            ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            edittext = new EGTEditText(context);
            edittext.setLayoutParams(edittext_layout_params);
        }
        return edittext;
    }

    /**
     * Stays null until getEgretEditText has created the edit text; once made, the view is reused
     * and the context argument is ignored.
     */
    public static GL2JNIView getEgretRuntimeGLView(Context context) {
        if (mView == null && edittext != null) {
            mView = new GL2JNIView(context);
            mView.setEGTEditText(edittext);
        }
        return mView;
    }

    public static String getRuntimeVersion(){
        return nativeGetRuntimeVersion();
    }
    private static native String nativeGetRuntimeVersion();
}
