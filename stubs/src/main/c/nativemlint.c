/*
 * Stands in for the host engine's native code analyzer library (nativemlint), which the project's
 * com.mathworks.widgets.text.mcode.MLint loads with System.loadLibrary. The analyzer itself is the
 * engine's and is not rebuilt: every call goes on to the Java side of this stand-in,
 * host.NativeMLint, which returns the messages the host has given it for a buffer (none unless
 * given), no message definitions and no categories. MTree loads the same library for the host's
 * M parser (nativeParse), whose Java side is host.NativeMTree.
 */
#include <jni.h>

static jobject callList(JNIEnv *env, const char *name, const char *sig, jstring a, jstring b)
{
    jclass cls = (*env)->FindClass(env, "host/NativeMLint");
    if (cls == NULL)
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL)
        return NULL;
    if (a == NULL)
        return (*env)->CallStaticObjectMethod(env, cls, m);
    return (*env)->CallStaticObjectMethod(env, cls, m, a, b);
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeEnableJapaneseMessages(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeSetConfiguration(JNIEnv *env, jclass cls, jstring configuration)
{
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetMessages(JNIEnv *env, jclass cls, jstring buffer, jstring bufferName)
{
    return callList(env, "getMessages", "(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;", buffer, bufferName);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetMessageDefinitions(JNIEnv *env, jclass cls)
{
    return callList(env, "getMessageDefinitions", "()Ljava/util/List;", NULL, NULL);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MLint_nativeGetCategories(JNIEnv *env, jclass cls)
{
    return callList(env, "getCategories", "()Ljava/util/List;", NULL, NULL);
}

/* The host's M parser: the tree comes from the Java side, host.NativeMTree. */
JNIEXPORT jobject JNICALL
Java_com_mathworks_widgets_text_mcode_MTree_nativeParse(JNIEnv *env, jclass cls, jstring code, jboolean includeText)
{
    jclass host = (*env)->FindClass(env, "host/NativeMTree");
    if (host == NULL)
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, host, "parse",
        "(Ljava/lang/String;Z)Lcom/mathworks/widgets/text/mcode/MTree;");
    if (m == NULL)
        return NULL;
    return (*env)->CallStaticObjectMethod(env, host, m, code, includeText);
}
