/*
 * Stands in for the host's native release library (nativepctGetMATLABRelease), which the cluster's
 * com.mathworks.toolbox.distcomp.mjs.worker.matlab.NativeMATLABReleaseProvider loads with
 * System.loadLibrary. The host reports the installation's release name; this stand-in reports the
 * release of the version that the native version library stand-in reports (37): "R37".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_distcomp_mjs_worker_matlab_NativeMATLABReleaseProvider_getMATLABReleaseString(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "R37");
}
