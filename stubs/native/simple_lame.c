/*
 * Stand-in for SimpleLame's native library (libmp3lame.so, loaded by
 * cn.talravan.voiceassistant.SimpleLame with System.loadLibrary("mp3lame")), which is not in the
 * tree: a small JNI shim that hands its four native methods on to the system's LAME
 * (Debian's libmp3lame-dev). One global encoder state, as the Java side takes no handle.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_cn_talravan_voiceassistant_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outSamplerate, jint outChannels, jint outBitrate, jint quality)
{
    if (lame != NULL)
        lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_num_channels(lame, outChannels);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_cn_talravan_voiceassistant_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    if (lame == NULL)
        return -1;
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jsize mp3size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, mp3size);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_cn_talravan_voiceassistant_SimpleLame_flush(JNIEnv *env, jclass cls,
        jbyteArray mp3buf)
{
    if (lame == NULL)
        return -1;
    jsize mp3size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(lame, (unsigned char *) out, mp3size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_cn_talravan_voiceassistant_SimpleLame_close(JNIEnv *env, jclass cls)
{
    if (lame != NULL)
        lame_close(lame);
    lame = NULL;
}
