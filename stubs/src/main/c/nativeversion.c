/*
 * Stands in for the host's native version library (nativeversion), which the cluster's
 * com.mathworks.toolbox.distcomp.util.Version loads with System.loadLibrary. The host reports the
 * installation's version number and its names; this stand-in reports 37, the newest version the
 * Java code names (MINIMUM_JAVA_FREE_WORKERS_VERSION), names a version number n "mdce_n" and its
 * release "Rn", reads both names back, and finds a client compatible when its version lies between
 * the minimum client version and the server's version.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CURRENT_VERSION 37

static jstring named(JNIEnv *env, const char *prefix, jint version)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%s%d", prefix, (int) version);
    return (*env)->NewStringUTF(env, buf);
}

static jint parse(JNIEnv *env, jstring name, const char *prefix)
{
    jint result = -1;
    const char *s;
    size_t n = strlen(prefix);
    if (name == NULL) {
        return -1;
    }
    s = (*env)->GetStringUTFChars(env, name, NULL);
    if (s != NULL && strncmp(s, prefix, n) == 0 && s[n] != '\0') {
        char *end;
        long v = strtol(s + n, &end, 10);
        if (*end == '\0') {
            result = (jint) v;
        }
    }
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, s);
    }
    return result;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeGetCurrentVersionNum(JNIEnv *env, jclass cls)
{
    return CURRENT_VERSION;
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeGetVersionString(JNIEnv *env, jclass cls, jint version)
{
    return named(env, "mdce_", version);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeGetReleaseString(JNIEnv *env, jclass cls, jint version)
{
    return named(env, "R", version);
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeGetVersionNumFromVersionString(JNIEnv *env, jclass cls, jstring version)
{
    return parse(env, version, "mdce_");
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeGetVersionNumFromReleaseString(JNIEnv *env, jclass cls, jstring release)
{
    return parse(env, release, "R");
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_toolbox_distcomp_util_Version_nativeAreCompatibleVersions(JNIEnv *env, jclass cls,
        jint serverVersion, jint clientVersion, jint minimumClientVersion)
{
    return clientVersion >= minimumClientVersion && clientVersion <= serverVersion;
}
