// Stand-in for the loader part of the app's native library (com.torbera.data.Loader): the data
// step that Loader runs once the library is loaded. Loader reads nothing back from it, and there is
// no data to load here.

#include <jni.h>

JNIEXPORT void JNICALL Java_com_torbera_data_Loader_loaderNativeLoadData(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
}
