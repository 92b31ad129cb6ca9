/*
 * Stands in for the host's native process library (dctprocess), which the cluster's
 * com.mathworks.toolbox.distcomp.nativedmatlab ProcessManipulation and FreeableDirectByteBuffer
 * load with System.loadLibrary. On this (POSIX) machine: the process and parent IDs, whether a
 * process lives, process groups and signals to this process; no Windows owner SID; and direct
 * buffers in native memory that carry their allocation key (the address, big-endian) in their
 * first 8 bytes, freed by that key, with a count of the bytes allocated.
 */
#include <jni.h>
#include <errno.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static jlong bytesAllocated = 0;

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_getParentPID(JNIEnv *env, jobject self)
{
    return (jint) getppid();
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_getPID(JNIEnv *env, jobject self)
{
    return (jint) getpid();
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_isPIDAlive(JNIEnv *env, jobject self, jint pid)
{
    return (kill((pid_t) pid, 0) == 0 || errno == EPERM) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_getProcessOwnerSidAsString(JNIEnv *env, jclass cls, jobject sb)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_setProcessGroup(JNIEnv *env, jclass cls, jint pid, jint groupId)
{
    setpgid((pid_t) pid, (pid_t) groupId);
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_sendSIGTERM(JNIEnv *env, jobject self)
{
    kill(getpid(), SIGTERM);
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_ProcessManipulation_sendSIGKILL(JNIEnv *env, jobject self)
{
    kill(getpid(), SIGKILL);
}

JNIEXPORT jobject JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_FreeableDirectByteBuffer_nativeAllocateDirect(JNIEnv *env, jclass cls, jint size)
{
    unsigned char *memory = malloc((size_t) size + sizeof(jlong));
    uint64_t key = (uint64_t) (uintptr_t) memory;
    int i;
    if (memory == NULL) {
        return NULL;
    }
    *(jlong *) memory = (jlong) size;
    memory += sizeof(jlong);
    for (i = 0; i < 8; i++) {
        memory[i] = (unsigned char) (key >> (56 - 8 * i));
    }
    bytesAllocated += size;
    return (*env)->NewDirectByteBuffer(env, memory, (jlong) size);
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_FreeableDirectByteBuffer_nativeFree(JNIEnv *env, jclass cls, jlong key)
{
    unsigned char *block = (unsigned char *) (uintptr_t) key;
    if (block == NULL || key == -1) {
        return JNI_FALSE;
    }
    bytesAllocated -= *(jlong *) block;
    free(block);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_FreeableDirectByteBuffer_nativeMemstats(JNIEnv *env, jclass cls)
{
    return bytesAllocated;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_nativedmatlab_FreeableDirectByteBuffer_nativeBytesAllocated(JNIEnv *env, jclass cls)
{
    return bytesAllocated;
}
