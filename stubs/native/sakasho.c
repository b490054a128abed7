/*
 * Stand-in for libsakasho, the Sakasho SDK's native half. It implements
 * every `native` method the SDK's Java declares:
 * - request and response "cooking" is a plain pass-through copy (no cipher is invented);
 * - generateRequestSignature is a SHA-256 digest of the session id, method, path (less its _reqid)
 *   and body, so that cached answers belong to the session that made them;
 * - cookResponse with verify on checks that the answer is a JSON object (else
 *   InvalidResponseException) and that the server's reqid equals the request's (else
 *   RawResponseException with the body attached);
 * - sendToPlatform hands results to the engine stand-in org.cocos2dx.lib.EngineRecorder;
 * - updateSessionId keeps the session id here;
 * - the NG-word validator matches the ng_words (substrings) and ng_tokens (whole whitespace-separated
 *   tokens) it was initialised with.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* ---- SHA-256 (FIPS 180-4) ---- */

typedef struct {
    uint32_t h[8];
    uint64_t len;
    unsigned char buf[64];
    size_t used;
} sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const unsigned char *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++) {
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16
             | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    }
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(c->h, iv, sizeof iv);
    c->len = 0;
    c->used = 0;
}

static void sha256_update(sha256_ctx *c, const void *data, size_t n) {
    const unsigned char *p = data;
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->used < n ? 64 - c->used : n;
        memcpy(c->buf + c->used, p, take);
        c->used += take; p += take; n -= take;
        if (c->used == 64) {
            sha256_block(c, c->buf);
            c->used = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, unsigned char out[32]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lenbuf[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->used != 56) {
        sha256_update(c, &zero, 1);
    }
    for (i = 0; i < 8; i++) {
        lenbuf[i] = (unsigned char)(bits >> (56 - 8 * i));
    }
    sha256_update(c, lenbuf, 8);
    for (i = 0; i < 8; i++) {
        out[4 * i] = (unsigned char)(c->h[i] >> 24);
        out[4 * i + 1] = (unsigned char)(c->h[i] >> 16);
        out[4 * i + 2] = (unsigned char)(c->h[i] >> 8);
        out[4 * i + 3] = (unsigned char)c->h[i];
    }
}

/* ---- helpers ---- */

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray src) {
    jsize n;
    jbyteArray out;
    jbyte *p;
    if (src == NULL) {
        return NULL;
    }
    n = (*env)->GetArrayLength(env, src);
    out = (*env)->NewByteArray(env, n);
    if (out == NULL) {
        return NULL;
    }
    p = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, p);
    (*env)->ReleaseByteArrayElements(env, src, p, JNI_ABORT);
    return out;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

/* Copies a Java string to a malloc'd modified-UTF-8 C string; NULL for a null string. */
static char *dup_string(JNIEnv *env, jstring s) {
    const char *chars;
    char *out;
    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return NULL;
    }
    out = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

/* ---- CookedRequestBody ---- */

JNIEXPORT jbyteArray JNICALL
Java_jp_obtarel_sakasho_core_http_CookedRequestBody_cookRequest(JNIEnv *env, jobject self,
                                                                jbyteArray data) {
    (void)self;
    return copy_bytes(env, data);
}

/* ---- SakashoRequest ---- */

static void sha256_string(JNIEnv *env, sha256_ctx *c, jstring s) {
    const char *chars;
    if (s == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        sha256_update(c, chars, strlen(chars));
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* The path without the "_reqid" parameter SakashoRequest appends, so that the same request has
 * the same signature whatever its reqid (the response cache is keyed on it). */
static void sha256_path(JNIEnv *env, sha256_ctx *c, jstring s) {
    const char *chars, *reqid;
    size_t n;
    if (s == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        reqid = strstr(chars, "_reqid=");
        n = reqid != NULL && reqid > chars ? (size_t)(reqid - chars) - 1 : strlen(chars);
        sha256_update(c, chars, n);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* the session id that SakashoLogin.updateSessionId hands over ("" when logged out) */
static char session_id[1024];

JNIEXPORT jbyteArray JNICALL
Java_jp_obtarel_sakasho_core_network_SakashoRequest_generateRequestSignature(
        JNIEnv *env, jobject self, jstring method, jstring path, jbyteArray body) {
    sha256_ctx c;
    unsigned char digest[32];
    jbyteArray out;
    (void)self;
    sha256_init(&c);
    sha256_update(&c, session_id, strlen(session_id) + 1);
    sha256_string(env, &c, method);
    sha256_update(&c, "\n", 1);
    sha256_path(env, &c, path);
    sha256_update(&c, "\n", 1);
    if (body != NULL) {
        jsize n = (*env)->GetArrayLength(env, body);
        jbyte *p = (*env)->GetByteArrayElements(env, body, NULL);
        sha256_update(&c, p, (size_t)n);
        (*env)->ReleaseByteArrayElements(env, body, p, JNI_ABORT);
    }
    sha256_final(&c, digest);
    out = (*env)->NewByteArray(env, 32);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, 32, (const jbyte *)digest);
    }
    return out;
}

/* ---- CookedResponseDelegate ---- */

JNIEXPORT jboolean JNICALL
Java_jp_obtarel_sakasho_core_delegate_CookedResponseDelegate_initializeNative(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    return JNI_TRUE;
}

static int starts_with_object(JNIEnv *env, jbyteArray response) {
    jsize n = (*env)->GetArrayLength(env, response), i;
    jbyte *p = (*env)->GetByteArrayElements(env, response, NULL);
    int ok = 0;
    for (i = 0; i < n; i++) {
        char ch = (char)p[i];
        if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
            continue;
        }
        ok = ch == '{';
        break;
    }
    (*env)->ReleaseByteArrayElements(env, response, p, JNI_ABORT);
    return ok;
}

/* Whether the server's reqid bytes (the decimal text) equal the request's reqid string. */
static int reqid_matches(JNIEnv *env, jbyteArray responseReqId, jstring reqId) {
    const char *chars;
    jsize n;
    jbyte *p;
    int same;
    if (responseReqId == NULL || reqId == NULL) {
        return 0;
    }
    chars = (*env)->GetStringUTFChars(env, reqId, NULL);
    if (chars == NULL) {
        return 0;
    }
    n = (*env)->GetArrayLength(env, responseReqId);
    p = (*env)->GetByteArrayElements(env, responseReqId, NULL);
    same = (size_t)n == strlen(chars) && memcmp(p, chars, (size_t)n) == 0;
    (*env)->ReleaseByteArrayElements(env, responseReqId, p, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, reqId, chars);
    return same;
}

static void throw_raw_response(JNIEnv *env, jbyteArray body) {
    jclass c = (*env)->FindClass(env, "jp/obtarel/sakasho/core/network/RawResponseException");
    jmethodID init;
    jfieldID field;
    jobject e;
    if (c == NULL) {
        return;
    }
    init = (*env)->GetMethodID(env, c, "<init>", "()V");
    field = (*env)->GetFieldID(env, c, "body", "[B");
    if (init == NULL || field == NULL) {
        return;
    }
    e = (*env)->NewObject(env, c, init);
    if (e == NULL) {
        return;
    }
    (*env)->SetObjectField(env, e, field, copy_bytes(env, body));
    (*env)->Throw(env, (jthrowable)e);
}

JNIEXPORT jbyteArray JNICALL
Java_jp_obtarel_sakasho_core_delegate_CookedResponseDelegate_cookResponse(
        JNIEnv *env, jobject self, jbyteArray response, jbyteArray responseReqId,
        jstring reqId, jstring signature, jboolean verify) {
    (void)self; (void)signature;
    if (response == NULL) {
        throw_new(env, "jp/obtarel/sakasho/core/network/InvalidResponseException",
                  "invalid response. response = null.");
        return NULL;
    }
    if (verify) {
        if (!starts_with_object(env, response)) {
            throw_new(env, "jp/obtarel/sakasho/core/network/InvalidResponseException",
                      "invalid response. not a JSON object.");
            return NULL;
        }
        if (!reqid_matches(env, responseReqId, reqId)) {
            throw_raw_response(env, response);
            return NULL;
        }
    }
    return copy_bytes(env, response);
}

/* ---- PlatformDelegate: results to the engine stand-in ---- */

static void call_engine(JNIEnv *env, const char *method, jint handle, jint status, jstring body) {
    jclass c = (*env)->FindClass(env, "org/cocos2dx/lib/EngineRecorder");
    jmethodID m;
    if (c == NULL) {
        return;
    }
    m = (*env)->GetStaticMethodID(env, c, method, "(IILjava/lang/String;)V");
    if (m == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, c, m, handle, status, body);
}

JNIEXPORT void JNICALL
Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_sendToPlatform__ILjava_lang_String_2(
        JNIEnv *env, jclass cls, jint requestHandle, jstring body) {
    (void)cls;
    call_engine(env, "platformResult", requestHandle, 200, body);
}

JNIEXPORT void JNICALL
Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_sendToPlatform__IILjava_lang_String_2(
        JNIEnv *env, jclass cls, jint requestHandle, jint responseCode, jstring body) {
    (void)cls;
    call_engine(env, "platformError", requestHandle, responseCode, body);
}

/* ---- SakashoLogin ---- */

JNIEXPORT void JNICALL
Java_jp_obtarel_sakasho_core_aoitsuru_SakashoLogin_updateSessionId(JNIEnv *env, jclass cls,
                                                                  jstring newSessionId) {
    const char *chars;
    (void)cls;
    session_id[0] = '\0';
    if (newSessionId == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, newSessionId, NULL);
    if (chars != NULL) {
        strncpy(session_id, chars, sizeof session_id - 1);
        session_id[sizeof session_id - 1] = '\0';
        (*env)->ReleaseStringUTFChars(env, newSessionId, chars);
    }
}

/* ---- SakashoNgWords: the local NG-word validator ---- */

static char **ng_words, **ng_tokens;
static int ng_word_count, ng_token_count, validator_ready;

static void free_list(char ***list, int *count) {
    int i;
    for (i = 0; i < *count; i++) {
        free((*list)[i]);
    }
    free(*list);
    *list = NULL;
    *count = 0;
}

static void forget_validator(void) {
    free_list(&ng_words, &ng_word_count);
    free_list(&ng_tokens, &ng_token_count);
    validator_ready = 0;
}

/* Copies the non-null, non-empty strings of a Java String[] into a C list. */
static void keep_list(JNIEnv *env, jobjectArray array, char ***list, int *count) {
    jsize n = array == NULL ? 0 : (*env)->GetArrayLength(env, array), i;
    *list = calloc(n > 0 ? (size_t)n : 1, sizeof(char *));
    *count = 0;
    for (i = 0; i < n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, array, i);
        char *c = dup_string(env, s);
        if (c != NULL && c[0] != '\0') {
            (*list)[(*count)++] = c;
        } else {
            free(c);
        }
        if (s != NULL) {
            (*env)->DeleteLocalRef(env, s);
        }
    }
}

JNIEXPORT void JNICALL
Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_initializeValidator(
        JNIEnv *env, jclass cls, jstring systemDic, jstring userDic,
        jobjectArray ngWords, jobjectArray ngTokens) {
    struct stat st;
    char *path, message[1200];
    (void)cls;
    path = dup_string(env, systemDic);
    if (path == NULL || stat(path, &st) != 0) {
        snprintf(message, sizeof message, "systemDic not found: %s", path == NULL ? "null" : path);
        free(path);
        throw_new(env, "java/lang/Exception", message);
        return;
    }
    free(path);
    if (userDic != NULL) {
        path = dup_string(env, userDic);
        if (path == NULL || stat(path, &st) != 0) {
            snprintf(message, sizeof message, "userDic not found: %s", path == NULL ? "null" : path);
            free(path);
            throw_new(env, "java/lang/Exception", message);
            return;
        }
        free(path);
    }
    forget_validator();
    keep_list(env, ngWords, &ng_words, &ng_word_count);
    keep_list(env, ngTokens, &ng_tokens, &ng_token_count);
    validator_ready = 1;
}

/* Length of the whitespace (ASCII or U+3000 ideographic space) at p, 0 if none. */
static size_t space_at(const char *p) {
    if (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r' || *p == '\f' || *p == '\v') {
        return 1;
    }
    if ((unsigned char)p[0] == 0xE3 && (unsigned char)p[1] == 0x80 && (unsigned char)p[2] == 0x80) {
        return 3;
    }
    return 0;
}

static int has_ng(const char *text) {
    const char *p = text;
    int i;
    for (i = 0; i < ng_word_count; i++) {
        if (strstr(text, ng_words[i]) != NULL) {
            return 1;
        }
    }
    while (*p != '\0') {
        size_t sp = space_at(p), len = 0;
        if (sp > 0) {
            p += sp;
            continue;
        }
        while (p[len] != '\0' && space_at(p + len) == 0) {
            len++;
        }
        for (i = 0; i < ng_token_count; i++) {
            if (strlen(ng_tokens[i]) == len && memcmp(ng_tokens[i], p, len) == 0) {
                return 1;
            }
        }
        p += len;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_validateWithValidator(
        JNIEnv *env, jclass cls, jstring text) {
    char *c;
    int ng;
    (void)cls;
    if (!validator_ready) {
        throw_new(env, "java/lang/Exception", "validator_error");
        return JNI_FALSE;
    }
    c = dup_string(env, text);
    if (c == NULL) {
        return JNI_TRUE;
    }
    ng = has_ng(c);
    free(c);
    return ng ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_finishValidator(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    forget_validator();
}
