/*
 * Stand-in for the game's native (C++) side: the three callbacks that AppActivity declares.
 * Each reports its call through the JVM's System.out, as "[native] name(args)".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_bigshot_AppActivity_cbShowMsgBox(JNIEnv *env, jclass cls) {
    report(env, "[native] cbShowMsgBox()");
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_bigshot_AppActivity_cbReview(JNIEnv *env, jclass cls, jint res) {
    char text[40];
    snprintf(text, sizeof text, "[native] cbReview(%d)", (int) res);
    report(env, text);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_bigshot_AppActivity_cbShare(JNIEnv *env, jclass cls, jint isSuccess) {
    char text[40];
    snprintf(text, sizeof text, "[native] cbShare(%d)", (int) isSuccess);
    report(env, text);
}
