/*
 * Stand-in for the native library "core" behind net.ralnetra.core.CoreLib: not the real library.
 * Each of the six functions returns the Java system property named below, set by whoever starts
 * the JVM (e.g. -Draysurvey.core.cloudBaseUrl=http://127.0.0.1:8080); an unset property gives ""
 * or an empty array.
 *   raysurvey.core.cadastreIVPattern  bytes as hex (e.g. 000102...0f)
 *   raysurvey.core.cadastrePass       string
 *   raysurvey.core.cloudIV            bytes as hex
 *   raysurvey.core.cloudPass          string
 *   raysurvey.core.cloudBaseUrl       string
 *   raysurvey.core.cloudKey           string
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux core.c -o libcore.so
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring prop(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
        (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return 0;
}

static jbyteArray hexProp(JNIEnv *env, const char *name) {
    jstring s = prop(env, name);
    const char *hex = (*env)->GetStringUTFChars(env, s, NULL);
    jsize n = (jsize) (strlen(hex) / 2);
    jbyte *buf = malloc(n ? n : 1);
    for (jsize i = 0; i < n; i++) buf[i] = (jbyte) (nibble(hex[2 * i]) << 4 | nibble(hex[2 * i + 1]));
    (*env)->ReleaseStringUTFChars(env, s, hex);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_net_ralnetra_core_CoreLib_cadastreIVPattern(JNIEnv *env, jobject self, jobject ctx) {
    return hexProp(env, "raysurvey.core.cadastreIVPattern");
}

JNIEXPORT jstring JNICALL Java_net_ralnetra_core_CoreLib_cadastrePass(JNIEnv *env, jobject self, jobject ctx) {
    return prop(env, "raysurvey.core.cadastrePass");
}

JNIEXPORT jbyteArray JNICALL Java_net_ralnetra_core_CoreLib_cloudIV(JNIEnv *env, jobject self, jobject ctx) {
    return hexProp(env, "raysurvey.core.cloudIV");
}

JNIEXPORT jstring JNICALL Java_net_ralnetra_core_CoreLib_cloudPass(JNIEnv *env, jobject self, jobject ctx) {
    return prop(env, "raysurvey.core.cloudPass");
}

JNIEXPORT jstring JNICALL Java_net_ralnetra_core_CoreLib_cloudBaseUrl(JNIEnv *env, jobject self, jobject ctx) {
    return prop(env, "raysurvey.core.cloudBaseUrl");
}

JNIEXPORT jstring JNICALL Java_net_ralnetra_core_CoreLib_cloudKey(JNIEnv *env, jobject self, jobject ctx) {
    return prop(env, "raysurvey.core.cloudKey");
}
