/*
 * Stands in for the host's native file browser library (nativecfb), which the project's
 * com.mathworks.cfbutils.NativeCfb loads with System.loadLibrary. Called members only: the current
 * directory of the process, where the file browser starts, and a file's stat entry (mode, size,
 * times in seconds, whether it is a folder or hidden), or null when the file cannot be read.
 */
#include <jni.h>
#include <limits.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL
Java_com_mathworks_cfbutils_NativeCfb_getCurrentDirectory(JNIEnv *env, jclass cls)
{
    char path[PATH_MAX];
    if (getcwd(path, sizeof path) == NULL)
        return NULL;
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_cfbutils_NativeCfb_getStat(JNIEnv *env, jclass cls, jstring name)
{
    struct stat st;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    const char *base;
    int rc;
    jclass entry;
    jmethodID init;
    if (path == NULL)
        return NULL;
    rc = stat(path, &st);
    base = strrchr(path, '/');
    base = base == NULL ? path : base + 1;
    jboolean hidden = base[0] == '.';
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (rc != 0)
        return NULL;
    entry = (*env)->FindClass(env, "com/mathworks/cfbutils/StatEntry");
    if (entry == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, entry, "<init>", "(JJJJZZ)V");
    if (init == NULL)
        return NULL;
    return (*env)->NewObject(env, entry, init, (jlong) st.st_mode, (jlong) st.st_size,
                             (jlong) st.st_mtime, (jlong) st.st_ctime,
                             (jboolean) S_ISDIR(st.st_mode), hidden);
}
