/*
 * Stands in for the host's native compiler library (nativemcc), which the deployment tool's build command
 * com.mathworks.toolbox.compiler.plugin.MccWrapper loads with System.loadLibrary. The host prepares the
 * compiler's call on the engine's thread and hands the command line to run to onProcessStart; this stand-in hands
 * on the compiler arguments as they are (each in double quotes), so the installation's compiler program runs them.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jboolean JNICALL
Java_com_mathworks_toolbox_compiler_plugin_MccWrapper_start(JNIEnv *env, jclass cls, jobject commands,
                                                            jobject path, jobject status, jobject onProcessStart)
{
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jint n = (*env)->CallIntMethod(env, commands, size);
    size_t length = 1;
    char *line = malloc(length);
    line[0] = '\0';
    for (jint i = 0; i < n; i++) {
        jstring arg = (jstring) (*env)->CallObjectMethod(env, commands, get, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        length += strlen(chars) + 3;
        line = realloc(line, length);
        if (i > 0) {
            strcat(line, " ");
        }
        strcat(line, "\"");
        strcat(line, chars);
        strcat(line, "\"");
        (*env)->ReleaseStringUTFChars(env, arg, chars);
    }
    jclass runnableClass = (*env)->GetObjectClass(env, onProcessStart);
    jmethodID run = (*env)->GetMethodID(env, runnableClass, "run", "(Ljava/lang/Object;)V");
    jstring command = (*env)->NewStringUTF(env, line);
    free(line);
    (*env)->CallVoidMethod(env, onProcessStart, run, command);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
