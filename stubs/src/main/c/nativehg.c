/*
 * Stands in for the host's native graphics library (nativehg), which the figure peers
 * (com.mathworks.hg.peer, com.mathworks.hg.util) load with System.loadLibrary when the engine is
 * available. The host's renderer draws the figure's contents into the figure's canvas; this
 * stand-in renders nothing: the canvas paint does nothing, the pending-updates flag and the stack
 * dump have no engine to reach, and no native window handle is found.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_mathworks_hg_util_HGPeerQueue_SetRootUpdatesPendingFlag(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_hg_util_HGPeerQueue_NdumpStackTrace(JNIEnv *env, jclass cls, jint threadID)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_hg_peer_AxisCanvas_paint(JNIEnv *env, jobject canvas, jobject graphics)
{
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_hg_peer_AxisCanvas_preDestroyHook(JNIEnv *env, jobject canvas)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_hg_peer_AxisCanvasBase_preDestroyHook(JNIEnv *env, jobject canvas)
{
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_hg_peer_AxisPanel_findNativeWindowHandle(JNIEnv *env, jobject panel, jobject heavy)
{
    return 0;
}
