/*
 * Stand-in for the native library "nfcsec" of the wallet's crypto code (not this project's code),
 * which tencent/com/nfcsec/EncryptUtil loads. It does real SHA-1, MD5 and DES by calling the Java
 * platform's MessageDigest and Cipher through JNI, with the same made-up key table and the same
 * rules as stubs/java/tencent/com/cftutils/KeyTable.java:
 *   sha1 / md5 with index i:  digest of  data + "&key=" + SALTS[i mod 16]
 *   sha1 / md5 with key k:    digest of  data + "&key=" + k,  or of data alone when k is empty
 *                             (answered as lower-case hexadecimal; the Java side upper-cases it)
 *   des with index i:         DES/ECB/PKCS5Padding with the 8 ASCII bytes of DES_KEYS[i mod 16]
 *   des with key k:           the same with the first 8 bytes of k, padded with zero bytes
 *                             mode 0 encrypts the bytes to upper-case hexadecimal text,
 *                             mode 1 decrypts such text (either case) to the plain bytes.
 * The answer is put into the caller's field byte[] k_buf; on failure k_buf is left alone and
 * false is returned.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char *DES_KEYS[16] = {
    "M0XvqZjx", "TW3xvboS", "Rt5Mh3dA", "wVtRMflh", "bmuaptt0", "Azn0DNRU", "QxA71p2T", "d8VKqxry",
    "o1nIj7BR", "d03Q2ybv", "097SHzxg", "QA6TCvY4", "dhKMlRdZ", "Q9QsTXUu", "SnH6av1I", "b8pp1xxX"};

static const char *SALTS[16] = {
    "HU0BScJXj675eVq3", "0XYqaNUDqN9Nifp2", "8uwCDydesokF5NSA", "llsNdV40J599dTCZ",
    "WZYvRSZeyx4Ag8Ss", "axTmknuj64AX6VM2", "ewMuBY6rfNcAKEIO", "UttYpATIk27f4t3t",
    "GolUByxRmXBYQ0DV", "bpag1xYKiuMw7TpH", "D8BHbNdZU0NYJ2gC", "lNbc7Hrd0APsmYaU",
    "SRCsllZq3ZycZOkN", "8gaW18vjsgJ0Wu8F", "xTwXqxni7z9KwRkN", "r4aE28uz5eRTpPWz"};

static int key_index(jint i) {
    return ((i % 16) + 16) % 16;
}

static jboolean failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_TRUE;
    }
    return JNI_FALSE;
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *data, jsize len) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr != NULL) {
        (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    }
    return arr;
}

/* Copies a Java byte[] (null counts as empty) into malloc'd memory; *len gets its length. */
static unsigned char *from_java(JNIEnv *env, jbyteArray arr, jsize *len) {
    jsize n = arr != NULL ? (*env)->GetArrayLength(env, arr) : 0;
    unsigned char *buf = malloc(n + 1);
    if (buf != NULL && n > 0) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
    }
    *len = n;
    return buf;
}

static jboolean set_k_buf(JNIEnv *env, jobject thiz, const unsigned char *data, jsize len) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "k_buf", "[B");
    if (failed(env) || field == NULL) {
        return JNI_FALSE;
    }
    jbyteArray out = to_java(env, data, len);
    if (failed(env) || out == NULL) {
        return JNI_FALSE;
    }
    (*env)->SetObjectField(env, thiz, field, out);
    return JNI_TRUE;
}

/* MessageDigest.getInstance(algorithm).digest(data), as lower-case hexadecimal into k_buf. */
static jboolean digest_to_k_buf(JNIEnv *env, jobject thiz, const char *algorithm,
                                const unsigned char *data, jsize len) {
    static const char digits[] = "0123456789abcdef";
    jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
    if (failed(env) || cls == NULL) {
        return JNI_FALSE;
    }
    jmethodID get_instance = (*env)->GetStaticMethodID(env, cls, "getInstance",
                                                       "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, cls, "digest", "([B)[B");
    if (failed(env) || get_instance == NULL || digest == NULL) {
        return JNI_FALSE;
    }
    jobject md = (*env)->CallStaticObjectMethod(env, cls, get_instance, (*env)->NewStringUTF(env, algorithm));
    if (failed(env) || md == NULL) {
        return JNI_FALSE;
    }
    jbyteArray input = to_java(env, data, len);
    jbyteArray hash = input != NULL ? (jbyteArray) (*env)->CallObjectMethod(env, md, digest, input) : NULL;
    if (failed(env) || hash == NULL) {
        return JNI_FALSE;
    }
    jsize n;
    unsigned char *raw = from_java(env, hash, &n);
    unsigned char *hex = malloc(2 * n + 1);
    if (raw == NULL || hex == NULL) {
        free(raw);
        free(hex);
        return JNI_FALSE;
    }
    for (jsize i = 0; i < n; i++) {
        hex[2 * i] = digits[raw[i] >> 4];
        hex[2 * i + 1] = digits[raw[i] & 0xf];
    }
    jboolean ok = set_k_buf(env, thiz, hex, 2 * n);
    free(raw);
    free(hex);
    return ok;
}

/* data + "&key=" + key (or data alone when key is empty), digested into k_buf. */
static jboolean keyed_digest(JNIEnv *env, jobject thiz, const char *algorithm, jbyteArray raw_buf,
                             const unsigned char *key, jsize key_len) {
    jsize data_len;
    unsigned char *data = from_java(env, raw_buf, &data_len);
    jsize total = data_len + (key_len > 0 ? 5 + key_len : 0);
    unsigned char *msg = malloc(total + 1);
    if (data == NULL || msg == NULL) {
        free(data);
        free(msg);
        return JNI_FALSE;
    }
    memcpy(msg, data, data_len);
    if (key_len > 0) {
        memcpy(msg + data_len, "&key=", 5);
        memcpy(msg + data_len + 5, key, key_len);
    }
    jboolean ok = digest_to_k_buf(env, thiz, algorithm, msg, total);
    free(data);
    free(msg);
    return ok;
}

static jboolean keyed_digest_java_key(JNIEnv *env, jobject thiz, const char *algorithm,
                                      jbyteArray key_buf, jbyteArray raw_buf) {
    jsize key_len;
    unsigned char *key = from_java(env, key_buf, &key_len);
    if (key == NULL) {
        return JNI_FALSE;
    }
    jboolean ok = keyed_digest(env, thiz, algorithm, raw_buf, key, key_len);
    free(key);
    return ok;
}

static int hex_value(unsigned char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* DES/ECB/PKCS5Padding through javax.crypto.Cipher; mode 0 encrypts to hex, 1 decrypts hex. */
static jboolean des_to_k_buf(JNIEnv *env, jobject thiz, const unsigned char key[8], jbyteArray raw_buf, jint mode) {
    static const char digits[] = "0123456789ABCDEF";
    if (mode != 0 && mode != 1) {
        return JNI_FALSE;
    }
    jsize len;
    unsigned char *data = from_java(env, raw_buf, &len);
    if (data == NULL) {
        return JNI_FALSE;
    }
    if (mode == 1) {
        if (len % 2 != 0) {
            free(data);
            return JNI_FALSE;
        }
        for (jsize i = 0; i < len / 2; i++) {
            int hi = hex_value(data[2 * i]);
            int lo = hex_value(data[2 * i + 1]);
            if (hi < 0 || lo < 0) {
                free(data);
                return JNI_FALSE;
            }
            data[i] = (unsigned char) ((hi << 4) | lo);
        }
        len /= 2;
    }

    jboolean ok = JNI_FALSE;
    jclass cipher_cls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jclass key_cls = failed(env) ? NULL : (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (failed(env) || cipher_cls == NULL || key_cls == NULL) {
        free(data);
        return JNI_FALSE;
    }
    jmethodID get_instance = (*env)->GetStaticMethodID(env, cipher_cls, "getInstance",
                                                       "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cipher_cls, "init", "(ILjava/security/Key;)V");
    jmethodID do_final = (*env)->GetMethodID(env, cipher_cls, "doFinal", "([B)[B");
    jmethodID key_new = (*env)->GetMethodID(env, key_cls, "<init>", "([BLjava/lang/String;)V");
    if (failed(env) || get_instance == NULL || init == NULL || do_final == NULL || key_new == NULL) {
        free(data);
        return JNI_FALSE;
    }
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipher_cls, get_instance,
                                                    (*env)->NewStringUTF(env, "DES/ECB/PKCS5Padding"));
    jobject secret = (*env)->NewObject(env, key_cls, key_new, to_java(env, key, 8), (*env)->NewStringUTF(env, "DES"));
    if (failed(env) || cipher == NULL || secret == NULL) {
        free(data);
        return JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, cipher, init, mode == 0 ? 1 : 2, secret); /* Cipher.ENCRYPT_MODE / DECRYPT_MODE */
    if (failed(env)) {
        free(data);
        return JNI_FALSE;
    }
    jbyteArray result = (jbyteArray) (*env)->CallObjectMethod(env, cipher, do_final, to_java(env, data, len));
    free(data);
    if (failed(env) || result == NULL) {
        return JNI_FALSE;
    }
    jsize n;
    unsigned char *out = from_java(env, result, &n);
    if (out == NULL) {
        return JNI_FALSE;
    }
    if (mode == 0) {
        unsigned char *hex = malloc(2 * n + 1);
        if (hex != NULL) {
            for (jsize i = 0; i < n; i++) {
                hex[2 * i] = digits[out[i] >> 4];
                hex[2 * i + 1] = digits[out[i] & 0xf];
            }
            ok = set_k_buf(env, thiz, hex, 2 * n);
            free(hex);
        }
    } else {
        ok = set_k_buf(env, thiz, out, n);
    }
    free(out);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_sha1(JNIEnv *env, jobject thiz, jint index, jbyteArray raw_buf) {
    const char *salt = SALTS[key_index(index)];
    return keyed_digest(env, thiz, "SHA-1", raw_buf, (const unsigned char *) salt, (jsize) strlen(salt));
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_sha1_1with_1key(JNIEnv *env, jobject thiz, jbyteArray key_buf, jbyteArray raw_buf) {
    return keyed_digest_java_key(env, thiz, "SHA-1", key_buf, raw_buf);
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_md5(JNIEnv *env, jobject thiz, jint index, jbyteArray raw_buf) {
    const char *salt = SALTS[key_index(index)];
    return keyed_digest(env, thiz, "MD5", raw_buf, (const unsigned char *) salt, (jsize) strlen(salt));
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_md5_1with_1key(JNIEnv *env, jobject thiz, jbyteArray key_buf, jbyteArray raw_buf) {
    return keyed_digest_java_key(env, thiz, "MD5", key_buf, raw_buf);
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_des(JNIEnv *env, jobject thiz, jint index, jbyteArray raw_buf, jint mode) {
    return des_to_k_buf(env, thiz, (const unsigned char *) DES_KEYS[key_index(index)], raw_buf, mode);
}

JNIEXPORT jboolean JNICALL Java_tencent_com_nfcsec_EncryptUtil_des_1with_1key(JNIEnv *env, jobject thiz, jbyteArray key_buf, jbyteArray raw_buf, jint mode) {
    unsigned char key[8] = {0};
    jsize key_len;
    unsigned char *k = from_java(env, key_buf, &key_len);
    if (k == NULL) {
        return JNI_FALSE;
    }
    memcpy(key, k, key_len < 8 ? key_len : 8);
    free(k);
    return des_to_k_buf(env, thiz, key, raw_buf, mode);
}
