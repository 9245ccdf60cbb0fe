/*
 * native-lib: the natives of com.ralrotec.calculatorplus.MainActivity. Each does what the Java path
 * it replaces does (MCObject.formatNumber and MathOps.addRounded/subtractRounded's formatting step).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* "%.<length>G", then trailing zeros (and a bare point) before the exponent dropped; NAN/INFINITY. */
JNIEXPORT jstring JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_PrintGDouble(JNIEnv *env, jclass clazz, jdouble value, jint length)
{
    char buf[512];
    if (isnan(value)) {
        strcpy(buf, "NAN");
    } else if (isinf(value)) {
        strcpy(buf, value < 0 ? "-INFINITY" : "INFINITY");
    } else {
        int digits = length < 0 ? 0 : (length > 300 ? 300 : length);
        snprintf(buf, sizeof buf, "%.*G", digits, value);
        char *dot = strchr(buf, '.');
        if (dot != NULL) {
            char *e = strchr(buf, 'E');
            char *end = e != NULL ? e : buf + strlen(buf);
            char *last = end - 1;
            while (last > dot && *last == '0')
                last--;
            if (last == dot)
                last--;
            memmove(last + 1, end, strlen(end) + 1);
        }
    }
    return (*env)->NewStringUTF(env, buf);
}

/* Rounds val to 15 - exponent decimals when the larger operand's exponent is 1 through 9. */
JNIEXPORT jdouble JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_FixNumberDouble(JNIEnv *env, jclass clazz, jdouble val, jdouble argbInfo)
{
    int exponent = (int) (argbInfo == 0.0 ? 1.0 : log10(argbInfo));
    if (exponent > 0 && exponent < 10) {
        char buf[400];
        snprintf(buf, sizeof buf, "%.*f", 15 - exponent, val);
        return strtod(buf, NULL);
    }
    return val;
}

JNIEXPORT jstring JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "native-lib");
}
