/*
 * Stand-in for the sound-wave Wi-Fi set-up SDK's native library libvoiceRecog: makes the 16-bit
 * mono samples of a tone sequence for voice.encoder.VoicePlayer. Each tone is a sine (a rotating
 * phasor, so no libm is needed) with 5 ms fade in and out, so the steps don't click.
 */
#include <jni.h>
#include <stdlib.h>

/* cos and sin of a small angle (|x| < 2) by their series */
static void cos_sin(double x, double *c, double *s)
{
    double term = 1.0, cc = 0.0, ss = 0.0;
    for (int k = 0; k < 24; k++) {
        if (k % 4 == 0) cc += term;
        else if (k % 4 == 1) ss += term;
        else if (k % 4 == 2) cc -= term;
        else ss -= term;
        term *= x / (k + 1);
    }
    *c = cc;
    *s = ss;
}

JNIEXPORT jshortArray JNICALL
Java_voice_encoder_VoicePlayer_synth(JNIEnv *env, jclass cls, jintArray freqs, jint rate, jint toneMs)
{
    jsize n = (*env)->GetArrayLength(env, freqs);
    jint *f = (*env)->GetIntArrayElements(env, freqs, NULL);
    int per = rate * toneMs / 1000, fade = rate / 200;
    jshortArray out = (*env)->NewShortArray(env, n * per);
    jshort *buf = malloc(sizeof(jshort) * (size_t)(n * per > 0 ? n * per : 1));
    for (int t = 0; t < n; t++) {
        double cw, sw, c = 1.0, s = 0.0, tmp;
        cos_sin(2.0 * 3.14159265358979323846 * f[t] / rate, &cw, &sw);
        for (int i = 0; i < per; i++) {
            double gain = 1.0;
            if (i < fade) gain = (double)i / fade;
            else if (per - i < fade) gain = (double)(per - i) / fade;
            buf[t * per + i] = (jshort)(16000.0 * gain * s);
            tmp = c * cw - s * sw;
            s = s * cw + c * sw;
            c = tmp;
        }
    }
    (*env)->SetShortArrayRegion(env, out, 0, n * per, buf);
    free(buf);
    (*env)->ReleaseIntArrayElements(env, freqs, f, JNI_ABORT);
    return out;
}
