/*
 * Stand-in for the analyser's native library ndkcs2300native-lib, which cannot be had. There is no
 * analyser behind it. startWBCCheck answers -2, "SDK expired" (the code SDKNativeLib lists for
 * it): that expiry check stays in force.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_initCore(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_disPoseall(JNIEnv *env, jobject self) {
}

/* No machine is attached, so there is no machine ID. */
JNIEXPORT jstring JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_queryMachineID(JNIEnv *env, jobject self) {
    return NULL;
}

/* No machine is attached, so nothing is reset. */
JNIEXPORT jboolean JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_resetMachine(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

/* -2: SDK expired. */
JNIEXPORT jshort JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_startWBCCheck(JNIEnv *env, jobject self) {
    return -2;
}

JNIEXPORT jshort JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_querySOC(JNIEnv *env, jobject self) {
    return 0;
}

/* -1: no pulses received. */
JNIEXPORT jshort JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_processPluseData(JNIEnv *env, jobject self, jint age, jint month, jint day) {
    return -1;
}

/* An empty sample: nothing was measured. */
JNIEXPORT jobject JNICALL Java_cn_pelmetix_cs2300library_SDKNativeLib_getWBCCheckdata(JNIEnv *env, jobject self, jint status) {
    jclass cls = (*env)->FindClass(env, "cn/pelmetix/cs2300library/model/exportSample");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    return (*env)->NewObject(env, cls, init);
}
