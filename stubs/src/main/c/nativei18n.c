/*
 * Stands in for the host's native i18n library (nativei18n), which the project's
 * com.mathworks.fl.i18n classes load with System.loadLibrary. It implements the two native
 * methods of com.mathworks.fl.i18n.XMLMessageSystem: the message catalogue initializes at once
 * (the catalogues themselves are read by the XMLMessageSystemJNI stand-in), and the global
 * messages locale is the JVM's default Locale.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_mathworks_fl_i18n_XMLMessageSystem_nativeInitializeMessageCatalog(JNIEnv *env, jclass cls, jstring catalogPath)
{
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_fl_i18n_XMLMessageSystem_nativeGetGlobalMwMessagesLocale(JNIEnv *env, jclass cls)
{
    jclass localeClass = (*env)->FindClass(env, "java/util/Locale");
    if (localeClass == NULL)
        return NULL;
    jmethodID getDefault = (*env)->GetStaticMethodID(env, localeClass, "getDefault", "()Ljava/util/Locale;");
    if (getDefault == NULL)
        return NULL;
    return (*env)->CallStaticObjectMethod(env, localeClass, getDefault);
}
