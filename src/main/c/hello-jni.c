/*
 * hello-jni: the app's native encoder behind com.test.tryndk.Hello.SayHello(String,int) and
 * com.example.iland.util.EncryptUtils.SayHello(String).
 * A tag id or work id is turned into 16 hex digits: 64-bit FNV-1a over the text, started from a
 * basis that depends on the flag, so that the same input and flag always give the same string and
 * flag 0 and flag 1 give different ones. The backend computes the same value to check a tag.
 */
#include <jni.h>
#include <stdio.h>

static jstring encode(JNIEnv *env, jstring text, jint flag)
{
    unsigned long long hash = 0xcbf29ce484222325ULL ^ ((unsigned long long) (flag & 0xff) * 0x9e3779b97f4a7c15ULL);
    char out[17];
    const char *chars;
    const unsigned char *p;

    if (text == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    chars = (*env)->GetStringUTFChars(env, text, NULL);
    for (p = (const unsigned char *) chars; *p; p++) {
        hash ^= *p;
        hash *= 0x100000001b3ULL;
    }
    (*env)->ReleaseStringUTFChars(env, text, chars);
    snprintf(out, sizeof(out), "%016llx", hash);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_test_tryndk_Hello_SayHello(JNIEnv *env, jclass clazz, jstring hello, jint flag)
{
    return encode(env, hello, flag);
}

JNIEXPORT jstring JNICALL Java_com_example_iland_util_EncryptUtils_SayHello(JNIEnv *env, jobject thiz, jstring str)
{
    return encode(env, str, 0);
}
