/*
 * Stand-in for the Egret native engine (libEgretFrameworkNative), which is a host program and is
 * not rebuilt here. Every native method of EgretRuntime, MyRenderer and EGTZipUtil is implemented:
 * each call logs one line with its arguments through android.util.Log under the tag
 * "EgretFrameworkNative". The only state kept is the text that nativeInsertText and
 * nativeDeleteBackward edit and nativeGetContentText returns.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOG_TAG "EgretFrameworkNative"
#define LINE_MAX_LEN 1024

static char *content_text = NULL;
static size_t content_len = 0;

static void log_line(JNIEnv *env, const char *format, ...)
{
    char line[LINE_MAX_LEN];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof(line), format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, LOG_TAG);
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf as modified UTF-8; null becomes "null". */
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* Writes "[id:x,y ...]" for each pointer into buf. */
static const char *pointers(JNIEnv *env, jintArray ids, jfloatArray xs, jfloatArray ys, char *buf, size_t size)
{
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    size_t used = snprintf(buf, size, "[");
    for (jsize i = 0; i < n && used < size; i++) {
        used += snprintf(buf + used, size - used, "%s%d:%g,%g", i ? " " : "", id[i], x[i], y[i]);
    }
    if (used < size) {
        snprintf(buf + used, size - used, "]");
    }
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    return buf;
}

JNIEXPORT jstring JNICALL Java_org_egret_egretframeworknative_EgretRuntime_nativeGetRuntimeVersion(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeGetRuntimeVersion");
    return (*env)->NewStringUTF(env, "EgretFrameworkNative stand-in 1.0");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeInit(JNIEnv *env, jclass cls, jint w, jint h, jstring root, jstring id, jstring url)
{
    char r[512], i[256], u[512];
    log_line(env, "nativeInit %d %d %s %s %s", w, h, utf(env, root, r, sizeof(r)), utf(env, id, i, sizeof(i)), utf(env, url, u, sizeof(u)));
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeStartNewGame(JNIEnv *env, jclass cls, jstring root, jstring id, jstring url)
{
    char r[512], i[256], u[512];
    log_line(env, "nativeStartNewGame %s %s %s", utf(env, root, r, sizeof(r)), utf(env, id, i, sizeof(i)), utf(env, url, u, sizeof(u)));
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_mainloop(JNIEnv *env, jclass cls)
{
    log_line(env, "mainloop");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeTouchesBegin(JNIEnv *env, jclass cls, jint i, jfloat x, jfloat y)
{
    log_line(env, "nativeTouchesBegin %d:%g,%g", i, x, y);
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeTouchesEnd(JNIEnv *env, jclass cls, jint i, jfloat x, jfloat y)
{
    log_line(env, "nativeTouchesEnd %d:%g,%g", i, x, y);
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeTouchesMove(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    char p[512];
    log_line(env, "nativeTouchesMove %s", pointers(env, ids, xs, ys, p, sizeof(p)));
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeTouchesCancel(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    char p[512];
    log_line(env, "nativeTouchesCancel %s", pointers(env, ids, xs, ys, p, sizeof(p)));
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeOnPause(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeOnPause");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeOnResume(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeOnResume");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeReturnOrMenuKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
    log_line(env, "nativeReturnOrMenuKeyDown %d", keyCode);
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeInsertText(JNIEnv *env, jclass cls, jstring text)
{
    char t[512];
    utf(env, text, t, sizeof(t));
    size_t n = strlen(t);
    content_text = realloc(content_text, content_len + n + 1);
    memcpy(content_text + content_len, t, n + 1);
    content_len += n;
    log_line(env, "nativeInsertText %s", t);
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeDeleteBackward(JNIEnv *env, jclass cls)
{
    /* drops the last UTF-8 character: its continuation bytes, then its lead byte */
    while (content_len > 0 && (content_text[content_len - 1] & 0xC0) == 0x80) {
        content_len--;
    }
    if (content_len > 0) {
        content_text[--content_len] = '\0';
    }
    log_line(env, "nativeDeleteBackward");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeKeyboardDidShow(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeKeyboardDidShow");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeKeyboardDidHide(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeKeyboardDidHide");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeKeyboardFinish(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeKeyboardFinish");
}

JNIEXPORT jstring JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeGetContentText(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeGetContentText");
    return (*env)->NewStringUTF(env, content_text != NULL ? content_text : "");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_MyRenderer_nativeStopGame(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeStopGame");
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_EGTZipUtil_nativeNotifyUnzipStep(JNIEnv *env, jclass cls, jstring zip, jstring file)
{
    char z[512], f[512];
    log_line(env, "nativeNotifyUnzipStep %s %s", utf(env, zip, z, sizeof(z)), utf(env, file, f, sizeof(f)));
}

JNIEXPORT void JNICALL Java_org_egret_egretframeworknative_EGTZipUtil_nativeNotifyUnzipResult(JNIEnv *env, jclass cls, jstring zip, jboolean isFinish, jboolean isSuccess)
{
    char z[512];
    log_line(env, "nativeNotifyUnzipResult %s %s %s", utf(env, zip, z, sizeof(z)), isFinish ? "true" : "false", isSuccess ? "true" : "false");
}
