/*
 * Stands in for the host's native service framework library (nativespf), which the cluster's
 * com.mathworks.toolbox.distcomp.spf SPFFramework, SPFService and MulticastSRVPublisher load with
 * System.loadLibrary. The host's framework serves the job manager to native clients over its own
 * protocol; that server is not rebuilt. This stand-in binds the framework's listening socket on
 * the loopback address, on the first free port of the endpoint's range (so the port the job
 * manager hands out is real and taken), and keeps nothing else: services, their methods, discovery
 * information and publishing are accepted and do nothing, as no native client calls in.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

struct framework {
    int fd;
    int port;
};

static jint intGetter(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    return m == NULL ? -1 : (*env)->CallIntMethod(env, obj, m);
}

static void throwIO(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFFramework_nativeCreateFramework(JNIEnv *env, jclass cls, jobject endpoint,
        jlong inactivityTimeout, jstring fileDirectory, jlong backlogThreshold, jint backlogHeadroom, jint numWorkers)
{
    jint first = intGetter(env, endpoint, "getPortRangeStart");
    jint last = intGetter(env, endpoint, "getPortRangeEnd");
    jint port;
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    if (last < first) {
        last = first;
    }
    for (port = first; port <= last; port++) {
        struct sockaddr_in address;
        int one = 1;
        int fd = socket(AF_INET, SOCK_STREAM, 0);
        if (fd < 0) {
            break;
        }
        setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
        memset(&address, 0, sizeof address);
        address.sin_family = AF_INET;
        address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        address.sin_port = htons((unsigned short) port);
        if (bind(fd, (struct sockaddr *) &address, sizeof address) == 0 && listen(fd, 16) == 0) {
            struct framework *f = malloc(sizeof *f);
            if (port == 0) {
                socklen_t length = sizeof address;
                getsockname(fd, (struct sockaddr *) &address, &length);
                port = ntohs(address.sin_port);
            }
            f->fd = fd;
            f->port = port;
            return (jlong) (intptr_t) f;
        }
        close(fd);
    }
    throwIO(env, "Could not bind the service framework to any port of its range");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFFramework_nativeSetLogLevel(JNIEnv *env, jclass cls, jint level)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFFramework_nativeSetLogSpec(JNIEnv *env, jclass cls, jstring spec)
{
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFFramework_nativeGetFrameworkPort(JNIEnv *env, jclass cls, jlong ptr)
{
    return ptr == 0 ? -1 : ((struct framework *) (intptr_t) ptr)->port;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFFramework_nativeDestroyFramework(JNIEnv *env, jclass cls, jlong ptr)
{
    if (ptr != 0) {
        struct framework *f = (struct framework *) (intptr_t) ptr;
        close(f->fd);
        free(f);
    }
}

static jlong nextService = 0;

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeCreateService(JNIEnv *env, jclass cls, jlong framework,
        jstring group, jstring name, jint numWorkers)
{
    return ++nextService;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeAddMethod(JNIEnv *env, jclass cls, jlong service,
        jstring name, jobject method)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeAddMethodWithCallback(JNIEnv *env, jclass cls, jlong service,
        jstring name, jobject method, jobject onClose)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeFire(JNIEnv *env, jclass cls, jlong service, jstring name, jbyteArray data)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeRemoveCallback(JNIEnv *env, jclass cls, jlong service, jstring name)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeAddDiscoveryInfo(JNIEnv *env, jclass cls, jlong service, jstring key, jstring value)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativePublish(JNIEnv *env, jclass cls, jlong service, jlong port)
{
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_SPFService_nativeDestroy(JNIEnv *env, jclass cls, jlong service)
{
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_spf_MulticastSRVPublisher_nativeCreateMulticastSRVPublisher(JNIEnv *env, jclass cls, jstring service, jint port)
{
    return 1;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_spf_MulticastSRVPublisher_nativeDestroy(JNIEnv *env, jclass cls, jlong ptr)
{
}
