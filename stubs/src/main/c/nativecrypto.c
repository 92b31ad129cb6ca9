/*
 * Stands in for the host's native crypto library (nativecrypto), which the cluster's
 * com.mathworks.toolbox.distcomp.util.security Native* classes load with System.loadLibrary. The
 * host uses it only for the sessions of native clients of the job manager's native service
 * framework (see nativespf.c), which is not rebuilt: no native client connects, so no session
 * key is made or used. This stand-in lets the classes load; it holds none of the crypto entry
 * points, so a session that reached one would fail with UnsatisfiedLinkError.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_8;
}
