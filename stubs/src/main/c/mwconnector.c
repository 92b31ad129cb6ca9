/*
 * Stands in for the host's native connector library (mwconnectorjavaconnectorjavaimpljni): the
 * native side of the message service (com.mathworks.connector.message_service.api.
 * JniMessageServiceAdaptor) and of the native bridge (com.mathworks.connector.native_bridge.
 * NativeBridge). Each native method hands its call to host.HostConnector, the Java class in
 * stubs/ that plays the host's side in this process.
 */
#include <jni.h>
#include <stdarg.h>

static jclass host(JNIEnv *env)
{
    return (*env)->FindClass(env, "host/HostConnector");
}

static void callVoid(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = host(env);
    if (cls == NULL)
        return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL)
        return;
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, m, args);
    va_end(args);
}

JNIEXPORT void JNICALL
Java_com_mathworks_connector_message_1service_api_JniMessageServiceAdaptor_doStart(JNIEnv *env, jclass cls)
{
    callVoid(env, "startMessageService", "()V");
}

JNIEXPORT void JNICALL
Java_com_mathworks_connector_message_1service_api_JniMessageServiceAdaptor_doStop(JNIEnv *env, jclass cls)
{
    callVoid(env, "stopMessageService", "()V");
}

JNIEXPORT void JNICALL
Java_com_mathworks_connector_message_1service_api_JniMessageServiceAdaptor_doPublish(JNIEnv *env, jclass cls, jobject request)
{
    callVoid(env, "publish", "(Lcom/mathworks/connector/message_service/bayeux/PublishRequest;)V", request);
}

JNIEXPORT jint JNICALL
Java_com_mathworks_connector_message_1service_api_JniMessageServiceAdaptor_doSubscribe(JNIEnv *env, jclass cls, jstring channel)
{
    jclass h = host(env);
    if (h == NULL)
        return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, h, "subscribe", "(Ljava/lang/String;)I");
    if (m == NULL)
        return -1;
    return (*env)->CallStaticIntMethod(env, h, m, channel);
}

JNIEXPORT void JNICALL
Java_com_mathworks_connector_message_1service_api_JniMessageServiceAdaptor_doUnsubscribe(JNIEnv *env, jclass cls, jint id)
{
    callVoid(env, "unsubscribe", "(I)V", id);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_connector_native_1bridge_NativeBridge_toNative(JNIEnv *env, jclass cls, jobject data, jobject addr)
{
    jclass h = host(env);
    if (h == NULL)
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, h, "toNative",
        "(Ljava/lang/Object;Lcom/mathworks/connector/Address;)Ljava/lang/Object;");
    if (m == NULL)
        return NULL;
    return (*env)->CallStaticObjectMethod(env, h, m, data, addr);
}
