/*
 * The app's native library. baseUrlFromJNI gives the base URL of the app's API from the setting
 * "vidbits.api.url" (a Java system property), so a run or a test points the app at its API server.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixritec_vidbits_api_APIClient_baseUrlFromJNI(JNIEnv *env, jclass clazz) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "vidbits.api.url");
    jstring fallback = (*env)->NewStringUTF(env, "http://localhost/");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
}
