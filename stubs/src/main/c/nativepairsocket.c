/*
 * Stand-in for the host's native message socket library (libnativepairsocket) that
 * com.mathworks.toolbox.parallel.mapreduce.ipc.AbstractNativeSocket calls. It carries whole
 * messages over local (Unix domain, sequenced packet) sockets: an address "ipc://name" is the file
 * name under the endpoint's base folder. A bound socket takes every peer that connects; a pair or
 * request socket sends to its first peer, a bus socket to all, and a reply socket answers the peer
 * whose request it last received. A connect that finds no listener yet is retried at each send
 * and receive, as the native library reconnects on its own. It also reads and sets the process
 * environment for EnvironmentManipulation, and keeps SharedMemory's named shared state (a POSIX
 * shared memory object) that ProcessSingleton swaps process ids in.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <sys/file.h>
#include <sys/mman.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define MAX_SOCKETS 1024
#define MAX_PEERS 64
enum { PAIR, REQ, REP, BUS };

typedef struct {
    int used, type, listener, npeers, last, sendTimeout, recvTimeout;
    int peers[MAX_PEERS];
    char connectPath[sizeof(((struct sockaddr_un *) 0)->sun_path)];
} Sock;

static Sock sSocks[MAX_SOCKETS];

static void throwIO(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

static void throwOther(JNIEnv *env, const char *what) {
    char msg[256];
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    throwIO(env, "com/mathworks/toolbox/parallel/mapreduce/ipc/AbstractNativeSocket$OtherIOException", msg);
}

static Sock *get(JNIEnv *env, jint h) {
    if (h < 0 || h >= MAX_SOCKETS || !sSocks[h].used) {
        throwIO(env, "com/mathworks/toolbox/parallel/mapreduce/ipc/AbstractNativeSocket$OtherIOException",
                "bad socket handle");
        return NULL;
    }
    return &sSocks[h];
}

static long nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static int address(JNIEnv *env, jstring jaddr, jstring jbase, struct sockaddr_un *sa) {
    const char *addr = (*env)->GetStringUTFChars(env, jaddr, NULL);
    const char *name = strncmp(addr, "ipc://", 6) == 0 ? addr + 6 : addr;
    memset(sa, 0, sizeof *sa);
    sa->sun_family = AF_UNIX;
    int n;
    if (jbase != NULL) {
        const char *base = (*env)->GetStringUTFChars(env, jbase, NULL);
        n = snprintf(sa->sun_path, sizeof sa->sun_path, "%s/%s", base, name);
        (*env)->ReleaseStringUTFChars(env, jbase, base);
    } else {
        n = snprintf(sa->sun_path, sizeof sa->sun_path, "%s", name);
    }
    (*env)->ReleaseStringUTFChars(env, jaddr, addr);
    if (n >= (int) sizeof sa->sun_path) {
        errno = ENAMETOOLONG;
        return -1;
    }
    return 0;
}

static int newFd(void) {
    int fd = socket(AF_UNIX, SOCK_SEQPACKET | SOCK_CLOEXEC, 0);
    if (fd >= 0) {
        int size = 8 << 20;
        setsockopt(fd, SOL_SOCKET, SO_SNDBUF, &size, sizeof size);
        setsockopt(fd, SOL_SOCKET, SO_RCVBUF, &size, sizeof size);
    }
    return fd;
}

static void addPeer(Sock *s, int fd) {
    if (s->npeers < MAX_PEERS)
        s->peers[s->npeers++] = fd;
    else
        close(fd);
}

static void dropPeer(Sock *s, int i) {
    close(s->peers[i]);
    s->peers[i] = s->peers[--s->npeers];
    if (s->last == i)
        s->last = -1;
}

/* Accepts waiting peers and retries a pending connect. */
static void progress(Sock *s) {
    if (s->listener >= 0) {
        int fd;
        while ((fd = accept4(s->listener, NULL, NULL, SOCK_NONBLOCK | SOCK_CLOEXEC)) >= 0) {
            fcntl(fd, F_SETFL, 0);
            addPeer(s, fd);
        }
    }
    if (s->connectPath[0] != 0 && s->npeers == 0) {
        struct sockaddr_un sa;
        memset(&sa, 0, sizeof sa);
        sa.sun_family = AF_UNIX;
        strcpy(sa.sun_path, s->connectPath);
        int fd = newFd();
        if (fd >= 0 && connect(fd, (struct sockaddr *) &sa, sizeof sa) == 0)
            addPeer(s, fd);
        else if (fd >= 0)
            close(fd);
    }
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeCreate(
        JNIEnv *env, jclass cls, jstring jtype) {
    const char *type = (*env)->GetStringUTFChars(env, jtype, NULL);
    int t = strcmp(type, "NN_PAIR") == 0 ? PAIR : strcmp(type, "NN_REQ") == 0 ? REQ
          : strcmp(type, "NN_REP") == 0 ? REP : strcmp(type, "NN_BUS") == 0 ? BUS : -1;
    (*env)->ReleaseStringUTFChars(env, jtype, type);
    if (t < 0) {
        errno = EINVAL;
        throwOther(env, "unknown socket type");
        return -1;
    }
    for (int h = 0; h < MAX_SOCKETS; h++) {
        if (!__sync_bool_compare_and_swap(&sSocks[h].used, 0, 1))
            continue;
        Sock *s = &sSocks[h];
        s->type = t;
        s->listener = -1;
        s->npeers = 0;
        s->last = -1;
        s->sendTimeout = s->recvTimeout = -1;
        s->connectPath[0] = 0;
        return h;
    }
    errno = EMFILE;
    throwOther(env, "create");
    return -1;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeClose(
        JNIEnv *env, jclass cls, jint h) {
    Sock *s = get(env, h);
    if (s == NULL)
        return;
    while (s->npeers > 0)
        dropPeer(s, 0);
    if (s->listener >= 0) {
        struct sockaddr_un sa;
        socklen_t len = sizeof sa;
        if (getsockname(s->listener, (struct sockaddr *) &sa, &len) == 0)
            unlink(sa.sun_path);
        close(s->listener);
    }
    __sync_lock_release(&s->used);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetSendTimeout(
        JNIEnv *env, jclass cls, jint h, jint timeout) {
    Sock *s = get(env, h);
    if (s != NULL)
        s->sendTimeout = timeout;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetRecvTimeout(
        JNIEnv *env, jclass cls, jint h, jint timeout) {
    Sock *s = get(env, h);
    if (s != NULL)
        s->recvTimeout = timeout;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetMaxRecvSize(
        JNIEnv *env, jclass cls, jint h, jint size) {
    get(env, h);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetResendTimeout(
        JNIEnv *env, jclass cls, jint h, jint timeout) {
    get(env, h);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeBind(
        JNIEnv *env, jclass cls, jint h, jstring jaddr, jstring jbase) {
    Sock *s = get(env, h);
    struct sockaddr_un sa;
    if (s == NULL)
        return;
    if (address(env, jaddr, jbase, &sa) != 0) {
        throwOther(env, "bind");
        return;
    }
    int fd = newFd();
    if (fd >= 0 && bind(fd, (struct sockaddr *) &sa, sizeof sa) != 0 && errno == EADDRINUSE) {
        /* A file left by a closed listener is taken over; a live listener keeps its address. */
        int probe = newFd();
        int live = probe >= 0 && connect(probe, (struct sockaddr *) &sa, sizeof sa) == 0;
        if (probe >= 0)
            close(probe);
        close(fd);
        if (live) {
            throwIO(env, "com/mathworks/toolbox/parallel/mapreduce/ipc/AbstractNativeSocket$AddressInUseException",
                    sa.sun_path);
            return;
        }
        unlink(sa.sun_path);
        fd = newFd();
        if (fd >= 0 && bind(fd, (struct sockaddr *) &sa, sizeof sa) != 0) {
            close(fd);
            fd = -1;
        }
    }
    if (fd < 0 || listen(fd, 64) != 0) {
        if (fd >= 0)
            close(fd);
        throwOther(env, "bind");
        return;
    }
    fcntl(fd, F_SETFL, O_NONBLOCK);
    s->listener = fd;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeConnect(
        JNIEnv *env, jclass cls, jint h, jstring jaddr, jstring jbase) {
    Sock *s = get(env, h);
    struct sockaddr_un sa;
    if (s == NULL)
        return;
    if (address(env, jaddr, jbase, &sa) != 0) {
        throwOther(env, "connect");
        return;
    }
    strcpy(s->connectPath, sa.sun_path);
    progress(s);
}

/* Waits until a peer is there, or the timeout (ms; negative: none) has passed. */
static int awaitPeer(Sock *s, int timeout) {
    long end = nowMs() + timeout;
    for (progress(s); s->npeers == 0; progress(s)) {
        if (timeout >= 0 && nowMs() >= end)
            return 0;
        usleep(10000);
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSend(
        JNIEnv *env, jclass cls, jint h, jbyteArray jbytes) {
    Sock *s = get(env, h);
    if (s == NULL)
        return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, jbytes);
    jbyte *bytes = (*env)->GetByteArrayElements(env, jbytes, NULL);
    int sent = 0;
    if (s->type == REP) {
        progress(s);
        if (s->last >= 0)
            sent = send(s->peers[s->last], bytes, n, MSG_NOSIGNAL) == n;
        s->last = -1;
    } else if (awaitPeer(s, s->sendTimeout)) {
        int count = s->type == BUS ? s->npeers : 1;
        for (int i = count - 1; i >= 0; i--) {
            if (send(s->peers[i], bytes, n, MSG_NOSIGNAL) == n)
                sent = 1;
            else
                dropPeer(s, i);
        }
    }
    (*env)->ReleaseByteArrayElements(env, jbytes, bytes, JNI_ABORT);
    return sent ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeRecv(
        JNIEnv *env, jclass cls, jint h, jboolean hasTimeout) {
    Sock *s = get(env, h);
    if (s == NULL)
        return NULL;
    long end = nowMs() + (hasTimeout ? s->recvTimeout : 0);
    for (;;) {
        progress(s);
        struct pollfd fds[MAX_PEERS];
        for (int i = 0; i < s->npeers; i++) {
            fds[i].fd = s->peers[i];
            fds[i].events = POLLIN;
        }
        long left = end - nowMs();
        int wait = !hasTimeout ? 0 : s->recvTimeout < 0 ? 10 : left < 0 ? 0 : left < 10 ? (int) left : 10;
        if (poll(fds, s->npeers, wait) > 0) {
            for (int i = 0; i < s->npeers; i++) {
                if (!(fds[i].revents & (POLLIN | POLLHUP | POLLERR)))
                    continue;
                ssize_t size = recv(s->peers[i], NULL, 0, MSG_PEEK | MSG_TRUNC | MSG_DONTWAIT);
                if (size <= 0 && !(fds[i].revents & POLLIN && size == 0)) {
                    dropPeer(s, i);
                    break;
                }
                char *buf = malloc(size > 0 ? size : 1);
                ssize_t got = recv(s->peers[i], buf, size, 0);
                if (got == 0 && (fds[i].revents & POLLHUP)) {
                    free(buf);
                    dropPeer(s, i);
                    break;
                }
                jbyteArray out = (*env)->NewByteArray(env, (jsize) got);
                (*env)->SetByteArrayRegion(env, out, 0, (jsize) got, (jbyte *) buf);
                free(buf);
                if (s->type == REP)
                    s->last = i;
                return out;
            }
        }
        if (hasTimeout && s->recvTimeout >= 0 && nowMs() >= end)
            return NULL;
        if (!hasTimeout)
            return NULL;
    }
}

/* The process environment, for com.mathworks.toolbox.parallel.mapreduce.EnvironmentManipulation. */
JNIEXPORT jstring JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_EnvironmentManipulation_doGetVariable(
        JNIEnv *env, jclass cls, jstring jname) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *value = getenv(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_EnvironmentManipulation_doSetVariable(
        JNIEnv *env, jclass cls, jstring jname, jstring jvalue) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (jvalue == NULL) {
        unsetenv(name);
    } else {
        const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
        setenv(name, value, 1);
        (*env)->ReleaseStringUTFChars(env, jvalue, value);
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

/*
 * SharedMemory: the POSIX shared memory object "/name" (a '/' in the name becomes '_'), created
 * zero-filled when new and mapped. A compare and swap runs under an exclusive lock on the object;
 * when the contents differ from the compare bytes, those bytes receive the current contents.
 */
typedef struct {
    int fd, size;
    unsigned char *mem;
    char name[256];
} Shm;

static void throwShm(JNIEnv *env, const char *what) {
    char msg[320];
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    throwIO(env, "com/mathworks/toolbox/parallel/mapreduce/ipc/InterprocessException", msg);
}

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_initializeReference(
        JNIEnv *env, jclass cls, jstring jname, jint size) {
    Shm *m = calloc(1, sizeof *m);
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    snprintf(m->name, sizeof m->name, "/%s", name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    for (char *c = m->name + 1; *c; c++)
        if (*c == '/')
            *c = '_';
    m->size = size;
    m->fd = shm_open(m->name, O_CREAT | O_RDWR, 0600);
    if (m->fd < 0 || ftruncate(m->fd, size) != 0
            || (m->mem = mmap(NULL, size, PROT_READ | PROT_WRITE, MAP_SHARED, m->fd, 0)) == MAP_FAILED) {
        throwShm(env, m->name);
        if (m->fd >= 0)
            close(m->fd);
        free(m);
        return 0;
    }
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_uninitializeReference(
        JNIEnv *env, jclass cls, jlong ref) {
    Shm *m = (Shm *) (intptr_t) ref;
    munmap(m->mem, m->size);
    close(m->fd);
    free(m);
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_compareAndSwapSharedMemory(
        JNIEnv *env, jclass cls, jlong ref, jbyteArray jcompare, jbyteArray jvalue) {
    Shm *m = (Shm *) (intptr_t) ref;
    jsize n = (*env)->GetArrayLength(env, jcompare);
    if ((*env)->GetArrayLength(env, jvalue) != n || n > m->size) {
        errno = EINVAL;
        throwShm(env, m->name);
        return JNI_FALSE;
    }
    if (flock(m->fd, LOCK_EX) != 0) {
        throwShm(env, m->name);
        return JNI_FALSE;
    }
    jbyte *compare = (*env)->GetByteArrayElements(env, jcompare, NULL);
    int same = memcmp(m->mem, compare, n) == 0;
    if (same)
        (*env)->GetByteArrayRegion(env, jvalue, 0, n, (jbyte *) m->mem);
    else
        memcpy(compare, m->mem, n);
    (*env)->ReleaseByteArrayElements(env, jcompare, compare, same ? JNI_ABORT : 0);
    flock(m->fd, LOCK_UN);
    return same ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_removeSharedMemory(
        JNIEnv *env, jclass cls, jlong ref) {
    shm_unlink(((Shm *) (intptr_t) ref)->name);
}
