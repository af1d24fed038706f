/*
 * Keeps one static runtime listener and forwards exit and crash notices to it. Each notify call
 * does nothing when no listener is set, and setting a listener replaces the previous one, so only
 * the last one registered receives events.
 */
package org.egret.egretframeworknative;

import android.app.Activity;

public class EgretRuntimeCollecter {

    protected static EgretRuntimeListener _listener;

    //runtime 事件有：游戏结束 ， 异常
    public interface EgretRuntimeListener {
        public void onEgretRuntimeExit(Activity egretactivity);
        public void onEgretRuntimeCrash(Activity egretactivity, String crashinfo);
    }

    public static void notifyEgretRuntimeWillExit(Activity egretactivity) {
        if(_listener != null) {
            _listener.onEgretRuntimeExit(egretactivity);
        }
    }

    public static void notifyEgretRuntimeCrash(Activity egretactivity, String crashinfo) {
        if(_listener != null) {
            _listener.onEgretRuntimeCrash(egretactivity, crashinfo);
        }
    }

    public static void setEgretRuntimeListener(EgretRuntimeListener listener) {
        _listener = listener;
    }

    public static boolean isListenerExists() {
        return _listener != null;
    }

}
