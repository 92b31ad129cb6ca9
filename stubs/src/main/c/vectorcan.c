/*
 * Stands in for the Vector CAN card driver library (vector_can_library_exports), which the
 * project's com.mathworks.toolbox.ecoder.canlib.vector.VectorCANJNI loads with System.loadLibrary.
 * A device stand-in for a machine with no CAN card: frames are real (allocated, set and read),
 * the constants and channel names are the library's table, and opening a channel, or anything
 * done with a channel or port, throws the library's VectorException with VCAND32_NOT_LOADED
 * (the card's driver is not loaded), as the library reports a machine without the driver.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>

typedef struct { jint length, rtr, type; jlong id; jshort data[8]; } Frame;

static const char *NAMES[] = {"Virtual channel 1", "Virtual channel 2", "CAN-AC2-PCI channel 1", "CAN-AC2-PCI channel 2", "CAN-AC2 channel 1", "CAN-AC2 channel 2", "CANcardX channel 1", "CANcardX channel 2", "CANpari", "CANcardXL channel 1", "CANcardXL channel 2"};

static void noDriver(JNIEnv *env, const char *call)
{
    jclass cls = (*env)->FindClass(env, "com/mathworks/toolbox/ecoder/canlib/vector/VectorException");
    jmethodID ctor;
    jobject ex;
    if (cls == NULL)
        return;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(SSLjava/lang/String;Ljava/lang/String;)V");
    ex = (*env)->NewObject(env, cls, ctor, (jshort)12, (jshort)0,
                           (*env)->NewStringUTF(env, call), (*env)->NewStringUTF(env, "VCAND32_NOT_LOADED"));
    if (ex != NULL)
        (*env)->Throw(env, (jthrowable)ex);
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1MESSAGE_1STANDARD(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1MESSAGE_1EXTENDED(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1LEN(JNIEnv *env, jclass cls)
{
    return 8;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_set_1CAN_1FRAME_1LENGTH(JNIEnv *env, jclass cls, jlong a1, jint a2)
{
    ((Frame *)(intptr_t)a1)->length = a2;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1FRAME_1LENGTH(JNIEnv *env, jclass cls, jlong a1)
{
    return ((Frame *)(intptr_t)a1)->length;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_set_1CAN_1FRAME_1RTR(JNIEnv *env, jclass cls, jlong a1, jint a2)
{
    ((Frame *)(intptr_t)a1)->rtr = a2;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1FRAME_1RTR(JNIEnv *env, jclass cls, jlong a1)
{
    return ((Frame *)(intptr_t)a1)->rtr;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_set_1CAN_1FRAME_1type(JNIEnv *env, jclass cls, jlong a1, jint a2)
{
    ((Frame *)(intptr_t)a1)->type = a2;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1FRAME_1type(JNIEnv *env, jclass cls, jlong a1)
{
    return ((Frame *)(intptr_t)a1)->type;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_set_1CAN_1FRAME_1ID(JNIEnv *env, jclass cls, jlong a1, jlong a2)
{
    ((Frame *)(intptr_t)a1)->id = a2;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1FRAME_1ID(JNIEnv *env, jclass cls, jlong a1)
{
    return ((Frame *)(intptr_t)a1)->id;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_set_1CAN_1FRAME_1DATA(JNIEnv *env, jclass cls, jlong a1, jshortArray a2)
{
    jsize n = (*env)->GetArrayLength(env, a2);
    (*env)->GetShortArrayRegion(env, a2, 0, n < 8 ? n : 8, ((Frame *)(intptr_t)a1)->data);
}

JNIEXPORT jshortArray JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CAN_1FRAME_1DATA(JNIEnv *env, jclass cls, jlong a1)
{
    jshortArray data = (*env)->NewShortArray(env, 8);
    (*env)->SetShortArrayRegion(env, data, 0, 8, ((Frame *)(intptr_t)a1)->data);
    return data;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_new_1CAN_1FRAME(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Frame));
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_delete_1CAN_1FRAME(JNIEnv *env, jclass cls, jlong a1)
{
    free((Frame *)(intptr_t)a1);
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_new_1MasterPort(JNIEnv *env, jclass cls, jint a1, jstring a2)
{
    noDriver(env, "new_MasterPort");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_delete_1MasterPort(JNIEnv *env, jclass cls, jlong a1)
{
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_MasterPort_1isValid(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "MasterPort_isValid");
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_MasterPort_1getInitAccess(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "MasterPort_getInitAccess");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_MasterPort_1ShutdownPort(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "MasterPort_ShutdownPort");
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_MasterPort_1sendData(JNIEnv *env, jclass cls, jlong a1, jlong a2)
{
    noDriver(env, "MasterPort_sendData");
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_MasterPort_1getID(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "MasterPort_getID");
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_new_1ReadPort(JNIEnv *env, jclass cls, jlong a1, jlong a2, jint a3, jlong a4, jint a5, jstring a6)
{
    noDriver(env, "new_ReadPort");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_delete_1ReadPort(JNIEnv *env, jclass cls, jlong a1)
{
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_ReadPort_1isValid(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "ReadPort_isValid");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_ReadPort_1ShutdownPort(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "ReadPort_ShutdownPort");
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_ReadPort_1readData(JNIEnv *env, jclass cls, jlong a1, jlong a2, jlongArray a3)
{
    noDriver(env, "ReadPort_readData");
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_ReadPort_1getID(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "ReadPort_getID");
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_new_1VectorChannel(JNIEnv *env, jclass cls, jint a1)
{
    noDriver(env, "new_VectorChannel");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_delete_1VectorChannel(JNIEnv *env, jclass cls, jlong a1)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1setBitTiming(JNIEnv *env, jclass cls, jlong a1, jint a2, jint a3, jint a4, jint a5, jint a6)
{
    noDriver(env, "VectorChannel_setBitTiming");
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1createMasterPort(JNIEnv *env, jclass cls, jlong a1, jstring a2)
{
    noDriver(env, "VectorChannel_createMasterPort");
    return 0;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1_1createReadPort(JNIEnv *env, jclass cls, jlong a1, jlong a2, jlongArray a3, jint a4, jlongArray a5, jint a6, jstring a7)
{
    noDriver(env, "VectorChannel__createReadPort");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1flushTransmitQueues(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1displayPorts(JNIEnv *env, jclass cls)
{
    printf("No CAN channels: the Vector driver is not loaded.\n");
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1setVerbose(JNIEnv *env, jclass cls, jint a1)
{
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1getChannelName(JNIEnv *env, jclass cls, jlong a1)
{
    noDriver(env, "VectorChannel_getChannelName");
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_VectorChannel_1getChannelNameFromID(JNIEnv *env, jclass cls, jint a1)
{
    return a1 >= 0 && a1 < 11 ? (*env)->NewStringUTF(env, NAMES[a1]) : NULL;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VIRTUAL_11(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VIRTUAL_12(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2PCI_11(JNIEnv *env, jclass cls)
{
    return 2;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2PCI_12(JNIEnv *env, jclass cls)
{
    return 3;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2_11(JNIEnv *env, jclass cls)
{
    return 4;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2_12(JNIEnv *env, jclass cls)
{
    return 5;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDX_11(JNIEnv *env, jclass cls)
{
    return 6;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDX_12(JNIEnv *env, jclass cls)
{
    return 7;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANPARI(JNIEnv *env, jclass cls)
{
    return 8;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDXL_11(JNIEnv *env, jclass cls)
{
    return 9;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDXL_12(JNIEnv *env, jclass cls)
{
    return 10;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1END_1OF_1CHANNELS(JNIEnv *env, jclass cls)
{
    return 11;
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VIRTUAL_11_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[0]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VIRTUAL_12_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[1]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2PCI_11_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[2]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2PCI_12_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[3]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2_11_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[4]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANAC2_12_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[5]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDX_11_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[6]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDX_12_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[7]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANPARI_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[8]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDXL_11_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[9]);
}

JNIEXPORT jstring JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CANCARDXL_12_1NAME(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, NAMES[10]);
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1LIBRARY_1SUCCESS(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VECTOR_1API_1ERROR(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1ID_1STRING_1NOT_1IN_1MAP(JNIEnv *env, jclass cls)
{
    return 2;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VPORTHANDLE_1NOT_1IN_1MAP(JNIEnv *env, jclass cls)
{
    return 3;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1SHUTDOWN_1PORT_1FAILURE(JNIEnv *env, jclass cls)
{
    return 4;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CHANNEL_1PARAM_1OUT_1OF_1RANGE(JNIEnv *env, jclass cls)
{
    return 5;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1ID_1STRING_1ALREADY_1IN_1MAP(JNIEnv *env, jclass cls)
{
    return 6;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1BIT_1TIMING_1NOT_1SET(JNIEnv *env, jclass cls)
{
    return 7;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VPORTHANDLE_1ALREADY_1IN_1MAP(JNIEnv *env, jclass cls)
{
    return 8;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1GDRIVERCONFIG_1NOT_1NULL(JNIEnv *env, jclass cls)
{
    return 9;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1GDRIVERCONFIG_1IS_1NULL(JNIEnv *env, jclass cls)
{
    return 10;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1DESIRED_1BIT_1TIMING_1NOT_1SET(JNIEnv *env, jclass cls)
{
    return 11;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VCAND32_1NOT_1LOADED(JNIEnv *env, jclass cls)
{
    return 12;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1VCAND32_1NOT_1UNLOADED(JNIEnv *env, jclass cls)
{
    return 13;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1CHANNEL_1NOT_1AVAILABLE(JNIEnv *env, jclass cls)
{
    return 14;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1APPLICATION_1CHANNEL_1NOT_1AVAILABLE(JNIEnv *env, jclass cls)
{
    return 15;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_ecoder_canlib_vector_VectorCANJNI_get_1BAD_1GET_1CHANNEL_1INDEX(JNIEnv *env, jclass cls)
{
    return 16;
}
