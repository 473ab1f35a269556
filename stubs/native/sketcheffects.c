/*
 * Stand-in for the outside native sketch SDK "libsketcheffects" that EffectsNativeWrapper loads,
 * which can't be had here: a small working replacement, one plain recipe a style on shared
 * helpers for gray, blur and blend. It keeps the data folder it is given but reads nothing there.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define RED(c) (((c) >> 16) & 255)
#define GREEN(c) (((c) >> 8) & 255)
#define BLUE(c) ((c) & 255)

static char g_resPath[1024];

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

static jint rgb(int r, int g, int b) { return (jint) (0xFF000000u | clamp(r) << 16 | clamp(g) << 8 | clamp(b)); }

static int gray(jint c) { return (RED(c) * 30 + GREEN(c) * 59 + BLUE(c) * 11) / 100; }

/* Box blur of one channel with radius r, along the rows, then along the columns. */
static void blur(int *v, int w, int h, int r) {
    int *tmp = malloc(sizeof(int) * w * h);
    for (int pass = 0; pass < 2; pass++) {
        memcpy(tmp, v, sizeof(int) * w * h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sum = 0, n = 0;
                for (int k = -r; k <= r; k++) {
                    int xx = pass ? x : x + k, yy = pass ? y + k : y;
                    if (xx >= 0 && xx < w && yy >= 0 && yy < h) { sum += tmp[yy * w + xx]; n++; }
                }
                v[y * w + x] = sum / n;
            }
    }
    free(tmp);
}

/* Pencil lines into s: gray, inverted, blurred, colour-dodged over the gray; dark deepens them. */
static void sketch(const jint *px, int *s, int w, int h, int radius, int dark) {
    int n = w * h, *inv = malloc(sizeof(int) * n);
    for (int i = 0; i < n; i++) { s[i] = gray(px[i]); inv[i] = 255 - s[i]; }
    blur(inv, w, h, radius);
    for (int i = 0; i < n; i++) {
        int dodge = inv[i] >= 255 ? 255 : clamp(s[i] * 255 / (255 - inv[i]));
        s[i] = clamp(255 - (255 - dodge) * (dark + 32) / 64);
    }
    free(inv);
}

/* Contrast around mid-gray (128 keeps it), paper grain, then colour percent of the original. */
static void finish(const jint *px, jint *out, const int *s, int n, int contrast, int grain, int colour) {
    for (int i = 0; i < n; i++) {
        int noise = grain > 0 ? (int) (((unsigned) i * 2654435761u) >> 20) % (2 * grain + 1) - grain : 0;
        int v = clamp(128 + (s[i] - 128) * contrast / 128 + noise);
        out[i] = rgb(v + (RED(px[i]) * v / 255 - v) * colour / 100, v + (GREEN(px[i]) * v / 255 - v) * colour / 100,
                v + (BLUE(px[i]) * v / 255 - v) * colour / 100);
    }
}

/* Old photo: brightness p[0], sepia tint p[2] (0..100), contrast p[3]. */
static void old(const jint *px, jint *out, int n, const int *p) {
    for (int i = 0; i < n; i++) {
        int v = clamp(128 + (gray(px[i]) - 128) * p[3] / 160) * p[0] / 255;
        out[i] = rgb(v + p[2] * 40 / 100, v + p[2] * 10 / 100, v - p[2] * 40 / 100);
    }
}

/* Painting: colours blurred by p[0], cut into 2 + p[3] / 32 levels, pencil lines of strength p[2]. */
static void painting(const jint *px, jint *out, int *s, int w, int h, const int *p) {
    int n = w * h, *ch = malloc(sizeof(int) * n * 3), step = 255 / (1 + p[3] / 32);
    for (int i = 0; i < n; i++) { ch[i] = RED(px[i]); ch[n + i] = GREEN(px[i]); ch[2 * n + i] = BLUE(px[i]); }
    for (int c = 0; c < 3; c++) {
        blur(ch + c * n, w, h, p[0]);
        for (int i = 0; i < n; i++) ch[c * n + i] = (ch[c * n + i] + step / 2) / step * step;
    }
    sketch(px, s, w, h, 3, p[1]);
    for (int i = 0; i < n; i++) {
        int line = 255 - (255 - s[i]) * p[2] / 100;
        out[i] = rgb(ch[i] * line / 255, ch[n + i] * line / 255, ch[2 * n + i] * line / 255);
    }
    free(ch);
}

/* Enhance: colour saturation p[0], contrast p[3], detail sharpened by p[4]. */
static void enhance(const jint *px, jint *out, int *s, int w, int h, const int *p) {
    int n = w * h;
    for (int i = 0; i < n; i++) s[i] = gray(px[i]);
    blur(s, w, h, 2);
    for (int i = 0; i < n; i++) {
        int g = gray(px[i]), detail = (g - s[i]) * p[4] / 8, c[3] = { RED(px[i]), GREEN(px[i]), BLUE(px[i]) };
        for (int k = 0; k < 3; k++)
            c[k] = 128 + (g + (c[k] - g) * (100 + p[0]) / 100 - 128) * p[3] / 128 + detail;
        out[i] = rgb(c[0], c[1], c[2]);
    }
}

JNIEXPORT void JNICALL Java_com_lorrabex_photosketch_effects_EffectsNativeWrapper_initialize(JNIEnv *env,
        jobject self, jstring resPath) {
    const char *path = (*env)->GetStringUTFChars(env, resPath, NULL);
    strncpy(g_resPath, path, sizeof(g_resPath) - 1);
    (*env)->ReleaseStringUTFChars(env, resPath, path);
}

JNIEXPORT void JNICALL Java_com_lorrabex_photosketch_effects_EffectsNativeWrapper_uninitialize(JNIEnv *env,
        jobject self) {
    g_resPath[0] = 0;
}

/* EffectType 0 rough, 1 pencil, 2 colour pencil, 3 delicate, 4 ink on canvas, 5 old photo,
   6 painting, 7 enhance; paramArray holds the five values EffectSketch.prepairParamArray sends. */
JNIEXPORT jintArray JNICALL Java_com_lorrabex_photosketch_effects_EffectsNativeWrapper_pencilsketch(JNIEnv *env,
        jobject self, jint type, jintArray raw, jint w, jint h, jintArray params) {
    int n = w * h, p[5] = { 0 }, *s = malloc(sizeof(int) * n);
    jint *px = malloc(sizeof(jint) * n), *out = malloc(sizeof(jint) * n);
    (*env)->GetIntArrayRegion(env, raw, 0, n, px);
    (*env)->GetIntArrayRegion(env, params, 0, 5, (jint *) p);
    switch (type) {
    case 0: sketch(px, s, w, h, p[0] / 3, p[1]); finish(px, out, s, n, p[3], p[4], p[2]); break;
    case 1: sketch(px, s, w, h, p[0], p[1]); finish(px, out, s, n, p[3], p[2] / 2, 0); break;
    case 2: sketch(px, s, w, h, p[2] / 5, p[0]); finish(px, out, s, n, p[1], p[3] / 2, p[4] * 100 / 255); break;
    case 3: sketch(px, s, w, h, 1 + p[3] / 64, p[0]); finish(px, out, s, n, 64 + p[1], p[2] / 10, p[4]); break;
    case 4:
        sketch(px, s, w, h, 2 + p[1] / 32, 64);
        for (int i = 0; i < n; i++) s[i] = s[i] < p[0] ? 0 : 255;
        finish(px, out, s, n, 128, p[2] / 4, 0);
        break;
    case 5: old(px, out, n, p); break;
    case 6: painting(px, out, s, w, h, p); break;
    case 7: enhance(px, out, s, w, h, p); break;
    default: memcpy(out, px, sizeof(jint) * n);
    }
    jintArray result = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, result, 0, n, out);
    free(s);
    free(px);
    free(out);
    return result;
}
