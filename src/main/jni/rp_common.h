/*
 * RavioliPaint2 native library: helpers shared by the layer, filter and brush functions.
 * A host JVM has no libjnigraphics, so a Bitmap is reached through its own Java methods
 * (getPixels/setPixels) and a PathMeasure through getLength/getPosTan.
 */
#ifndef RP_COMMON_H
#define RP_COMMON_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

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

/* Layer blend modes, numbered as in Project.blendModeLabelRes; other values blend as normal. */
enum {
	RP_BLEND_NORMAL, RP_BLEND_MULTIPLY, RP_BLEND_ADD, RP_BLEND_OVERLAY, RP_BLEND_SCREEN,
	RP_BLEND_DARKEN, RP_BLEND_LIGHTEN, RP_BLEND_DIFFERENCE, RP_BLEND_EXCLUSION, RP_BLEND_SUBTRACT,
	RP_BLEND_COLOR_DODGE, RP_BLEND_COLOR_BURN, RP_BLEND_HARD_LIGHT, RP_BLEND_SOFT_LIGHT,
	RP_BLEND_HUE, RP_BLEND_SATURATION, RP_BLEND_COLOR, RP_BLEND_LUMINOSITY
};
/*
 * Composites src over dst (both non-premultiplied ARGB) with the blend mode; opacity (0..1)
 * scales the source alpha. Source-over with the blend term weighted by the backdrop alpha, as in
 * W3C Compositing and Blending: Cs' = (1-ab)Cs + ab B(Cb,Cs), co = as Cs' + ab Cb (1-as).
 */
uint32_t rp_blend_pixel(uint32_t dst, uint32_t src, int mode, float opacity);
void rp_blend_span(uint32_t *dst, const uint32_t *src, size_t n, int mode, float opacity);

#endif
