// Stand-in for the loader part of the app's native library (com.torbera.data.Loader): the data
// step that Loader runs once the library is loaded. Where the maker's library learns from its
// update server that this version is out of date, this one takes the answer from a setting: the
// Java system property torbera.update.url names the new version's page and torbera.update.force
// (true) makes the update forced. With a URL set it calls Loader.showUpdateDialog(url, force);
// without one it does nothing.

#include <jni.h>

JNIEXPORT void JNICALL Java_com_torbera_data_Loader_loaderNativeLoadData(JNIEnv *env, jclass cls) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring url = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "torbera.update.url"));
    if (url == NULL) return;
    jclass flag = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID isSet = (*env)->GetStaticMethodID(env, flag, "getBoolean", "(Ljava/lang/String;)Z");
    jboolean force = (*env)->CallStaticBooleanMethod(env, flag, isSet, (*env)->NewStringUTF(env, "torbera.update.force"));
    jmethodID show = (*env)->GetStaticMethodID(env, cls, "showUpdateDialog", "(Ljava/lang/String;Z)V");
    (*env)->CallStaticVoidMethod(env, cls, show, url, force);
}
