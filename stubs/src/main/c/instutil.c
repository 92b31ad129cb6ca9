/*
 * Stand-in for the host's native install library "instutil" (in no part): the machine's
 * identifiers, file permissions and the user's licence folder, for the installer and activation
 * client classes that load it (MachineInfo, FilePermissionsUtil, LicenseUtil). Linux only; the
 * Windows registry and security calls answer as on a machine without them.
 *
 * Build into <root>/bin/glnxa64 of a product root:
 *   gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o <root>/bin/glnxa64/libinstutil.so stubs/src/main/c/instutil.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <unistd.h>
#include <sys/stat.h>
#include <ifaddrs.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static void append(JNIEnv *env, jobject buffer, const char *text)
{
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID m = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallObjectMethod(env, buffer, m, s);
    (*env)->DeleteLocalRef(env, s);
}

/* The hardware addresses of the network interfaces (no loopback), 12 hex digits each, space separated. */
static void mac_addresses(char *out, size_t size)
{
    DIR *dir = opendir("/sys/class/net");
    struct dirent *entry;
    out[0] = '\0';
    if (dir == NULL) {
        return;
    }
    while ((entry = readdir(dir)) != NULL) {
        char path[512], mac[64], hex[13];
        FILE *f;
        int i, j = 0;
        if (entry->d_name[0] == '.' || strcmp(entry->d_name, "lo") == 0) {
            continue;
        }
        snprintf(path, sizeof path, "/sys/class/net/%s/address", entry->d_name);
        f = fopen(path, "r");
        if (f == NULL) {
            continue;
        }
        if (fgets(mac, sizeof mac, f) != NULL) {
            for (i = 0; mac[i] != '\0' && j < 12; i++) {
                if (mac[i] != ':' && mac[i] != '\n') {
                    hex[j++] = mac[i];
                }
            }
            hex[j] = '\0';
            if (j == 12 && strcmp(hex, "000000000000") != 0 && strlen(out) + 14 < size) {
                if (out[0] != '\0') {
                    strcat(out, " ");
                }
                strcat(out, hex);
            }
        }
        fclose(f);
    }
    closedir(dir);
}

/* The first IPv4 address that is not loopback, else the loopback address. */
static void ip_address(char *out, size_t size)
{
    struct ifaddrs *all, *a;
    snprintf(out, size, "127.0.0.1");
    if (getifaddrs(&all) != 0) {
        return;
    }
    for (a = all; a != NULL; a = a->ifa_next) {
        if (a->ifa_addr != NULL && a->ifa_addr->sa_family == AF_INET) {
            struct in_addr addr = ((struct sockaddr_in *) a->ifa_addr)->sin_addr;
            if ((ntohl(addr.s_addr) >> 24) != 127) {
                inet_ntop(AF_INET, &addr, out, size);
                break;
            }
        }
    }
    freeifaddrs(all);
}

JNIEXPORT jint JNICALL Java_com_mathworks_instutil_MachineInfo_getHostId(JNIEnv *env, jobject self,
        jobject ethernet, jobject ip, jobject host, jobject disk, jobject hostId)
{
    char text[1024];
    mac_addresses(text, sizeof text);
    append(env, ethernet, text);
    ip_address(text, sizeof text);
    append(env, ip, text);
    if (gethostname(text, sizeof text) != 0) {
        text[0] = '\0';
    }
    append(env, host, text);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_instutil_MachineInfo_isHighContrast(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_mathworks_instutil_MachineInfo_getRegKeyValue(JNIEnv *env, jobject self,
        jstring root, jstring key, jstring name)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_mathworks_instutil_MachineInfo_setRegKeyValue(JNIEnv *env, jobject self,
        jstring root, jstring key, jstring name, jstring value)
{
}

JNIEXPORT void JNICALL Java_com_mathworks_instutil_MachineInfo_createRegKey(JNIEnv *env, jobject self,
        jstring root, jstring key)
{
}

JNIEXPORT jint JNICALL Java_com_mathworks_instutil_MachineInfo_deleteRegKey(JNIEnv *env, jobject self,
        jstring root, jstring key)
{
    return -1;
}

/* "w": writable by everyone; "r": read-only for everyone. */
JNIEXPORT void JNICALL Java_com_mathworks_instutil_FilePermissionsUtil_changeFileAttribute(JNIEnv *env, jobject self,
        jstring file, jstring mod)
{
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    const char *m = (*env)->GetStringUTFChars(env, mod, NULL);
    chmod(path, m[0] == 'w' ? 0666 : 0444);
    (*env)->ReleaseStringUTFChars(env, mod, m);
    (*env)->ReleaseStringUTFChars(env, file, path);
}

/* Access control lists are Windows': nothing to add or check here (0 is success). */
JNIEXPORT jint JNICALL Java_com_mathworks_instutil_FilePermissionsUtil_addACEToFilesDACL(JNIEnv *env, jobject self,
        jstring file, jstring type, jstring trustee, jlong mask)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mathworks_instutil_FilePermissionsUtil_verifyACEToFilesDACL(JNIEnv *env, jobject self,
        jstring file, jstring trustee, jlong mask)
{
    return 0;
}

/* The user's licence folder: $HOME/.licenses/ */
JNIEXPORT jstring JNICALL Java_com_mathworks_instutil_licensefiles_LicenseUtil_nativeGetUserLicensePath(JNIEnv *env, jclass cls)
{
    char path[1024];
    const char *home = getenv("HOME");
    snprintf(path, sizeof path, "%s/.licenses/", home == NULL ? "" : home);
    return (*env)->NewStringUTF(env, path);
}
