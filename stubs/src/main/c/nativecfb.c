/*
 * Stands in for the host's native file browser library (nativecfb), which the project's
 * com.mathworks.cfbutils.NativeCfb loads with System.loadLibrary. Called members only: the current
 * directory of the process, where the file browser starts.
 */
#include <jni.h>
#include <limits.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL
Java_com_mathworks_cfbutils_NativeCfb_getCurrentDirectory(JNIEnv *env, jclass cls)
{
    char path[PATH_MAX];
    if (getcwd(path, sizeof path) == NULL)
        return NULL;
    return (*env)->NewStringUTF(env, path);
}
