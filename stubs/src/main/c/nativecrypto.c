/*
 * Stands in for the host's native crypto library (nativecrypto), which the cluster's
 * com.mathworks.toolbox.distcomp.util.security Native* classes load with System.loadLibrary.
 * Here: the hashers of NativeHasher (the digests SHA-1, SHA-256, SHA-384, SHA-512 and
 * PBKDF2-HMAC-SHA256, by the ordinal of DigestAlgorithm, from OpenSSL's libcrypto) and the bit
 * manipulation that the authentication token applies to a hashed password, which in this
 * stand-in leaves the bytes as they are (the host's own form is the host's). The RSA and AES keys,
 * salts and ciphers serve only the sessions of native clients of the job manager's native
 * service framework (see nativespf.c), which is not rebuilt; they are absent, so such a session
 * would fail with UnsatisfiedLinkError.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <openssl/evp.h>

#define PBKDF2_ITERATIONS 10000
#define PBKDF2_LENGTH 32

struct hasher {
    int algorithm;
    int bitManipulation;
};

static jbyteArray toArray(JNIEnv *env, const unsigned char *bytes, int length)
{
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) bytes);
    }
    return result;
}

static jlong create(int algorithm, int bitManipulation)
{
    struct hasher *h = malloc(sizeof *h);
    h->algorithm = algorithm;
    h->bitManipulation = bitManipulation;
    return (jlong) (intptr_t) h;
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeCreate(JNIEnv *env, jclass cls, jint algorithm)
{
    return create(algorithm, 0);
}

JNIEXPORT jlong JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeCreateBitManip(JNIEnv *env, jclass cls, jint algorithm)
{
    return create(algorithm, 1);
}

JNIEXPORT jint JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeGetDigestAlgorithm(JNIEnv *env, jclass cls, jlong ptr)
{
    return ((struct hasher *) (intptr_t) ptr)->algorithm;
}

JNIEXPORT void JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeDestroy(JNIEnv *env, jclass cls, jlong ptr)
{
    free((struct hasher *) (intptr_t) ptr);
}

JNIEXPORT jbyteArray JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeApplyBitManipulation(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    jbyteArray result = toArray(env, (const unsigned char *) data, length);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_mathworks_toolbox_distcomp_util_security_NativeHasher_nativeHash(JNIEnv *env, jclass cls, jlong ptr, jbyteArray message)
{
    const struct hasher *h = (const struct hasher *) (intptr_t) ptr;
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int length = 0;
    jsize messageLength = (*env)->GetArrayLength(env, message);
    jbyte *data = (*env)->GetByteArrayElements(env, message, NULL);
    const EVP_MD *md = NULL;
    int ok;
    switch (h->algorithm) {
    case 0: md = EVP_sha1(); break;
    case 1: md = EVP_sha256(); break;
    case 2: md = EVP_sha384(); break;
    case 3: md = EVP_sha512(); break;
    default: break;
    }
    if (md != NULL) {
        ok = EVP_Digest(data, (size_t) messageLength, digest, &length, md, NULL);
    } else {
        length = PBKDF2_LENGTH;
        ok = PKCS5_PBKDF2_HMAC((const char *) data, messageLength, NULL, 0, PBKDF2_ITERATIONS,
                               EVP_sha256(), PBKDF2_LENGTH, digest);
    }
    (*env)->ReleaseByteArrayElements(env, message, data, JNI_ABORT);
    if (!ok) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
        (*env)->ThrowNew(env, error, "The digest failed");
        return NULL;
    }
    return toArray(env, digest, (int) length);
}
