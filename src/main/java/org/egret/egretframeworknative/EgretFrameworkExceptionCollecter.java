/*
 * Holds one static listener for exceptions posted from the native side; postExceptionFromNative
 * forwards the name and description to it, drops them when none is set, and a new listener
 * replaces the old one.
 */
package org.egret.egretframeworknative;

public class EgretFrameworkExceptionCollecter {
    private static EgretFrameworkExceptionListener _exception_listener;
    public interface EgretFrameworkExceptionListener {
        public void onReceivedException(String exception_name, String exception_intro);
    }

    public static void setExceptionListener(EgretFrameworkExceptionListener listener) {
        _exception_listener = listener;
    }

    public static void removeExceptionListener() {
        _exception_listener = null;
    }

    protected static void postExceptionFromNative(String exception_name, String exception_intro) {
        if(_exception_listener != null) {
            _exception_listener.onReceivedException(exception_name, exception_intro);
        }
    }
}
