/*
 * Stand-in for libIndyCppLib, the game's cocos2d-x C++ library (the engine and game are not
 * rebuilt here). It holds the engine's receiving end of WebViewController's native callbacks and
 * hands what arrives to the engine stand-in org.cocos2dx.lib.EngineRecorder, which records it; the
 * link callback answers what EngineRecorder answers (whether the engine lets the link load).
 */
#include <jni.h>

static jclass recorder(JNIEnv *env) {
    return (*env)->FindClass(env, "org/cocos2dx/lib/EngineRecorder");
}

JNIEXPORT jboolean JNICALL
Java_org_cocos2dx_lib_WebViewController_nativeCallLinkClickCallback(JNIEnv *env, jclass cls,
        jstring schema, jstring url) {
    jclass c = recorder(env);
    jmethodID m;
    if (c == NULL) return JNI_FALSE;
    m = (*env)->GetStaticMethodID(env, c, "linkClicked", "(Ljava/lang/String;Ljava/lang/String;)Z");
    if (m == NULL) return JNI_FALSE;
    return (*env)->CallStaticBooleanMethod(env, c, m, schema, url);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_WebViewController_nativeCallCloseCallback(JNIEnv *env, jclass cls) {
    jclass c = recorder(env);
    jmethodID m;
    if (c == NULL) return;
    m = (*env)->GetStaticMethodID(env, c, "webViewClosed", "()V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_WebViewController_nativeCallErrorCallback(JNIEnv *env, jclass cls, jint code) {
    jclass c = recorder(env);
    jmethodID m;
    if (c == NULL) return;
    m = (*env)->GetStaticMethodID(env, c, "webViewError", "(I)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, c, m, code);
}
