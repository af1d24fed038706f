/*
 * Hosts the runtime: on create it loads the native library, initializes EgretRuntime with itself
 * as both activity and listener, and shows a frame layout holding the shared edit text beneath the
 * GL view. Pause and resume are forwarded to the GL view, the menu and back keys stop the game,
 * and onDestroy removes the views and calls EgretRuntime.destroy.
 */
package org.egret.egretframeworknative;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.egretjni.EGTEditText;

public class EgretRuntimeActivity extends Activity implements EgretRuntimeCollecter.EgretRuntimeListener {

    //EGlet runtime 入口

    public final static String LOG_TAG = "EgretRuntimeActivity";
    GL2JNIView mView;
    FrameLayout framelayout = null;


    public static final String EXTRA_GAME_CENTER_ROOT = "egret_root_fold";
    public static final String EXTRA_GAME_ID = "egret_game_fold";
    public static final String EXTRA_GAME_URL = "EXTRA_GAME_URL";

    private static String egret_game_root;
    private static String egret_game_id;
    private static String game_load_file_url;


    /**
     * Set by the host app; when non-null, a runtime exit finishes the current activity. Cleared in
     * onDestroy.
     */
    protected static Class<?> parent_activity = null;

    public static void setParentActivityClass(Class<?> activity) {
        parent_activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load egretnative
        System.loadLibrary("EgretFrameworkNative");

        Log.i(LOG_TAG, "Runtime Version = "+EgretRuntime.getRuntimeVersion());
        EgretRuntime.initEgretRuntime(this, this);

        egret_game_root = EgretRuntime.getEgretRootFolder();
        egret_game_id = EgretRuntime.getEgretGameId();
        game_load_file_url = EgretRuntime.getGameLaunchUrl();

        Log.i(LOG_TAG," root = "+
                egret_game_root+";id="+egret_game_id+";url="+game_load_file_url);

        // Writes back the values just read, so the static configuration stays the same.
        EgretRuntime.configEgretRuntime(egret_game_root, egret_game_id, game_load_file_url);


        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        framelayout = new MainFrameLayout(this);
        framelayout.setLayoutParams(framelayout_params);

        // The edit text must exist before the GL view is requested, and it is added first so the
        // GL view is drawn above it.
        EGTEditText edittext = EgretRuntime.getEgretEditText(this);
        framelayout.addView(edittext);

        mView = EgretRuntime.getEgretRuntimeGLView(this);
        mView.setId(99999);
        framelayout.addView(mView);

        setContentView(framelayout);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(LOG_TAG,"onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                if (mView != null) {
                    EgretRuntime.stopGame();
                }
                break;
        }
        // The key is still passed to the base class, so back keeps its default handling after the
        // game is stopped.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mView is set in onCreate and cleared only in onDestroy.
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(LOG_TAG, "  onResume egret_game_root = " + egret_game_root + "; egret_game_id = " + egret_game_id +
                ";game_load_file_url = " + game_load_file_url);
        mView.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        parent_activity = null;

        mView.clearFocus();
        framelayout.removeView(mView);
        framelayout.removeAllViews();
        framelayout.removeAllViewsInLayout();
        framelayout = null;

        // Releases the static runtime state so a later launch creates a new edit text and GL view.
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


    @Override
    public void onEgretRuntimeExit(Activity egretactivity) {
        // Finishes only when a parent activity class was registered; the activity finished is the
        // one stored by EgretRuntime, not the egretactivity argument.
        if(parent_activity != null) {
            EgretRuntime.getCurActivity().finish();
        }
    }

    @Override
    public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo) {

    }
}
