/*
 * RavioliPaint2 native library: helpers shared by the layer, filter and brush functions.
 * A host JVM has no libjnigraphics, so a Bitmap is reached through its own Java methods
 * (getPixels/setPixels) and a PathMeasure through getLength/getPosTan.
 */
#ifndef RP_COMMON_H
#define RP_COMMON_H

#include <jni.h>
#include <stdint.h>

/* A rectangle of a Bitmap copied into C memory as ARGB (non-premultiplied) ints. */
typedef struct {
	jobject bitmap;
	int width, height;       /* of the whole bitmap */
	int x, y, w, h;          /* the copied rectangle, clipped to the bitmap */
	uint32_t *px;            /* w * h pixels, row by row */
} RpPixels;

int rp_bitmap_size(JNIEnv *env, jobject bitmap, int *width, int *height);
/* Copies the given rectangle (clipped) out of the bitmap; returns 0 on success. */
int rp_pixels_read(JNIEnv *env, jobject bitmap, int x, int y, int w, int h, RpPixels *out);
/* Writes the rectangle back into the bitmap. */
void rp_pixels_write(JNIEnv *env, RpPixels *p);
void rp_pixels_free(RpPixels *p);

float rp_path_length(JNIEnv *env, jobject pathMeasure);
/* Position and unit tangent at distance d along the path; returns 0 on failure. */
int rp_path_postan(JNIEnv *env, jobject pathMeasure, float d, float pos[2], float tan[2]);

static inline int rp_clampi(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

#define RP_A(c) (((c) >> 24) & 0xff)
#define RP_R(c) (((c) >> 16) & 0xff)
#define RP_G(c) (((c) >> 8) & 0xff)
#define RP_B(c) ((c) & 0xff)
#define RP_ARGB(a, r, g, b) (((uint32_t)(a) << 24) | ((uint32_t)(r) << 16) | ((uint32_t)(g) << 8) | (uint32_t)(b))

#endif
