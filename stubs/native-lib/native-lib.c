/*
 * Stand-in for the app's missing JNI library "native-lib" (loaded by RegisterActivity and
 * VerificationActivity). The values the real library holds stay hidden: each function returns
 * the environment variable named after it, or "" when it is unset. Nothing depends on them.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_value(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_lanvemex_android_ui_RegisterActivity_getValidateAuthKey(JNIEnv *env, jobject self) {
    return env_value(env, "getValidateAuthKey");
}

JNIEXPORT jstring JNICALL Java_com_lanvemex_android_ui_RegisterActivity_isMobileNumberExist(JNIEnv *env, jobject self) {
    return env_value(env, "isMobileNumberExist");
}

JNIEXPORT jstring JNICALL Java_com_lanvemex_android_ui_RegisterActivity_getSalt(JNIEnv *env, jobject self) {
    return env_value(env, "getSalt");
}

JNIEXPORT jstring JNICALL Java_com_lanvemex_android_ui_VerificationActivity_getDetails(JNIEnv *env, jobject self) {
    return env_value(env, "getDetails");
}
