/*
 * Process-wide handler for uncaught Java exceptions and native crashes: it reports the crash
 * through EgretRuntimeCollecter with the Activity it was created for, then ends the process with
 * exit status 10. One instance is kept in a static field until releaseCrashHandle clears it.
 */
package org.egret.egretframeworknative;

import android.app.Activity;

public class EgretCrashHandle implements Thread.UncaughtExceptionHandler {
    private final static String LOG_TAG = "EgretCrashHandle";

    private static EgretCrashHandle _instance = null;

    private EgretCrashHandle(Activity activity) {
        context = activity;
    }

    /**
     * The activity argument is used only when no instance exists; later calls return the stored
     * instance unchanged.
     */
    public static EgretCrashHandle getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new EgretCrashHandle(activity);
        }
        return _instance;
    }

    public static void releaseCrashHandle(){
        _instance = null;
    }

    private Activity context;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            EgretRuntimeCollecter.notifyEgretRuntimeCrash(context, ex.toString());
        } else {
            EgretRuntimeCollecter.notifyEgretRuntimeCrash(context, "uncaughtException");
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Reports on a new thread, and only if an instance with an activity exists; exits either way.
     */
    public static void onNativeCrash(){
        new Thread(new Runnable() {
            public void run() {
                if (_instance != null && _instance.context != null) {
                    EgretRuntimeCollecter.notifyEgretRuntimeCrash(_instance.context, "EgretRuntime native error ");
                }
                android.os.Process.killProcess(android.os.Process.myTid());
                System.exit(10);
            }
        }).start();
    }
}
