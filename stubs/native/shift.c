/*
 * Stand-in for the game engine, the native library "shift" behind Shift's nine native methods.
 * It is not the engine: it reports each call it gets on Java's System.out, one line a call, and
 * does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static const char *bool_text(jboolean value)
{
    return value ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_start(JNIEnv *env, jclass cls, jint width, jint height, jstring apkpath, jboolean reinit)
{
    const char *path = apkpath ? (*env)->GetStringUTFChars(env, apkpath, NULL) : NULL;
    report(env, "engine: start(%d, %d, %s, %s)", width, height, path ? path : "null", bool_text(reinit));
    if (path) (*env)->ReleaseStringUTFChars(env, apkpath, path);
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_update(JNIEnv *env, jclass cls)
{
    report(env, "engine: update()");
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_stop(JNIEnv *env, jclass cls)
{
    report(env, "engine: stop()");
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_pauseGame(JNIEnv *env, jclass cls)
{
    report(env, "engine: pauseGame()");
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_updateCursor(JNIEnv *env, jclass cls, jfloat x, jfloat y, jboolean pressed)
{
    report(env, "engine: updateCursor(%.1f, %.1f, %s)", x, y, bool_text(pressed));
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_updateCursor2(JNIEnv *env, jclass cls, jfloat x, jfloat y, jboolean pressed)
{
    report(env, "engine: updateCursor2(%.1f, %.1f, %s)", x, y, bool_text(pressed));
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_backButtonPressed(JNIEnv *env, jclass cls)
{
    report(env, "engine: backButtonPressed()");
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_sendPseudo(JNIEnv *env, jclass cls, jstring pseudo)
{
    const char *text = pseudo ? (*env)->GetStringUTFChars(env, pseudo, NULL) : NULL;
    report(env, "engine: sendPseudo(%s)", text ? text : "null");
    if (text) (*env)->ReleaseStringUTFChars(env, pseudo, text);
}

JNIEXPORT void JNICALL Java_com_belsavio_shift_Shift_deviceIsMultiTouch(JNIEnv *env, jclass cls)
{
    report(env, "engine: deviceIsMultiTouch()");
}
