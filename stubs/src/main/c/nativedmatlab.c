/*
 * Stands in for the host engine's native library of the older cluster worker (nativedmatlab), which
 * com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods loads with System.loadLibrary. The
 * engine prints a worker's messages in its command window; no engine runs here, so printOutput
 * writes the message to the process's standard output. Only the member that the worker calls is
 * here.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_NativeMethods_printOutput(JNIEnv *env, jobject self, jstring message)
{
    const char *text;
    if (message == NULL) {
        return;
    }
    text = (*env)->GetStringUTFChars(env, message, NULL);
    if (text == NULL) {
        return;
    }
    fputs(text, stdout);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, message, text);
}
