/* RavioliPaint2 native library: Bitmap and PathMeasure access through JNI calls on the objects. */
#include <stdlib.h>
#include <math.h>
#include "rp_common.h"

int rp_bitmap_size(JNIEnv *env, jobject bitmap, int *width, int *height)
{
	if (bitmap == NULL) return -1;
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	*width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	*height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

int rp_pixels_read(JNIEnv *env, jobject bitmap, int x, int y, int w, int h, RpPixels *out)
{
	out->px = NULL;
	out->bitmap = bitmap;
	if (rp_bitmap_size(env, bitmap, &out->width, &out->height) != 0) return -1;
	int x1 = rp_clampi(x + w, 0, out->width), y1 = rp_clampi(y + h, 0, out->height);
	out->x = rp_clampi(x, 0, out->width);
	out->y = rp_clampi(y, 0, out->height);
	out->w = x1 - out->x;
	out->h = y1 - out->y;
	if (out->w <= 0 || out->h <= 0) {
		out->w = out->h = 0;
		return -1;
	}
	size_t n = (size_t)out->w * out->h;
	jintArray arr = (*env)->NewIntArray(env, (jsize)n);
	if (arr == NULL) return -1;
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID get = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, get, arr, 0, out->w, out->x, out->y, out->w, out->h);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env) || (out->px = malloc(n * sizeof(uint32_t))) == NULL) {
		(*env)->DeleteLocalRef(env, arr);
		return -1;
	}
	(*env)->GetIntArrayRegion(env, arr, 0, (jsize)n, (jint *)out->px);
	(*env)->DeleteLocalRef(env, arr);
	return 0;
}

void rp_pixels_write(JNIEnv *env, RpPixels *p)
{
	if (p->px == NULL) return;
	size_t n = (size_t)p->w * p->h;
	jintArray arr = (*env)->NewIntArray(env, (jsize)n);
	if (arr == NULL) return;
	(*env)->SetIntArrayRegion(env, arr, 0, (jsize)n, (const jint *)p->px);
	jclass cls = (*env)->GetObjectClass(env, p->bitmap);
	jmethodID set = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, p->bitmap, set, arr, 0, p->w, p->x, p->y, p->w, p->h);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, arr);
}

void rp_pixels_free(RpPixels *p)
{
	free(p->px);
	p->px = NULL;
}

float rp_path_length(JNIEnv *env, jobject pathMeasure)
{
	jclass cls = (*env)->GetObjectClass(env, pathMeasure);
	float len = (*env)->CallFloatMethod(env, pathMeasure, (*env)->GetMethodID(env, cls, "getLength", "()F"));
	(*env)->DeleteLocalRef(env, cls);
	return (*env)->ExceptionCheck(env) ? 0.0f : len;
}

int rp_path_postan(JNIEnv *env, jobject pathMeasure, float d, float pos[2], float tan[2])
{
	jclass cls = (*env)->GetObjectClass(env, pathMeasure);
	jmethodID m = (*env)->GetMethodID(env, cls, "getPosTan", "(F[F[F)Z");
	(*env)->DeleteLocalRef(env, cls);
	jfloatArray jp = (*env)->NewFloatArray(env, 2), jt = (*env)->NewFloatArray(env, 2);
	jboolean ok = (*env)->CallBooleanMethod(env, pathMeasure, m, d, jp, jt);
	if (!(*env)->ExceptionCheck(env) && ok) {
		(*env)->GetFloatArrayRegion(env, jp, 0, 2, pos);
		(*env)->GetFloatArrayRegion(env, jt, 0, 2, tan);
	} else {
		ok = JNI_FALSE;
	}
	(*env)->DeleteLocalRef(env, jp);
	(*env)->DeleteLocalRef(env, jt);
	return ok ? 1 : 0;
}

/* Layer blending (see rp_common.h). */

static float rp_blend_channel(int mode, float b, float s)
{
	switch (mode) {
	case RP_BLEND_MULTIPLY: return b * s;
	case RP_BLEND_ADD: return b + s > 1.0f ? 1.0f : b + s;
	case RP_BLEND_OVERLAY: return b <= 0.5f ? 2.0f * b * s : 1.0f - 2.0f * (1.0f - b) * (1.0f - s);
	case RP_BLEND_SCREEN: return b + s - b * s;
	case RP_BLEND_DARKEN: return b < s ? b : s;
	case RP_BLEND_LIGHTEN: return b > s ? b : s;
	case RP_BLEND_DIFFERENCE: return fabsf(b - s);
	case RP_BLEND_EXCLUSION: return b + s - 2.0f * b * s;
	case RP_BLEND_SUBTRACT: return b - s < 0.0f ? 0.0f : b - s;
	case RP_BLEND_COLOR_DODGE:
		if (b <= 0.0f) return 0.0f;
		if (s >= 1.0f) return 1.0f;
		return b / (1.0f - s) > 1.0f ? 1.0f : b / (1.0f - s);
	case RP_BLEND_COLOR_BURN:
		if (b >= 1.0f) return 1.0f;
		if (s <= 0.0f) return 0.0f;
		return (1.0f - b) / s > 1.0f ? 0.0f : 1.0f - (1.0f - b) / s;
	case RP_BLEND_HARD_LIGHT: return s <= 0.5f ? 2.0f * b * s : 1.0f - 2.0f * (1.0f - b) * (1.0f - s);
	case RP_BLEND_SOFT_LIGHT:
		if (s <= 0.5f) return b - (1.0f - 2.0f * s) * b * (1.0f - b);
		return b + (2.0f * s - 1.0f) * ((b <= 0.25f ? ((16.0f * b - 12.0f) * b + 4.0f) * b : sqrtf(b)) - b);
	default: return s;
	}
}

static float rp_lum(const float c[3]) { return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2]; }

static void rp_set_lum(float c[3], float l)
{
	float d = l - rp_lum(c);
	c[0] += d; c[1] += d; c[2] += d;
	l = rp_lum(c);
	float n = fminf(c[0], fminf(c[1], c[2])), x = fmaxf(c[0], fmaxf(c[1], c[2]));
	for (int k = 0; k < 3; k++) {
		if (n < 0.0f) c[k] = l + (c[k] - l) * l / (l - n);
		if (x > 1.0f) c[k] = l + (c[k] - l) * (1.0f - l) / (x - l);
	}
}

static float rp_sat(const float c[3]) { return fmaxf(c[0], fmaxf(c[1], c[2])) - fminf(c[0], fminf(c[1], c[2])); }

static void rp_set_sat(float c[3], float s)
{
	int imax = 0, imin = 0;
	for (int k = 1; k < 3; k++) {
		if (c[k] > c[imax]) imax = k;
		if (c[k] < c[imin]) imin = k;
	}
	if (imax == imin) { c[0] = c[1] = c[2] = 0.0f; return; }
	int imid = 3 - imax - imin;
	c[imid] = (c[imid] - c[imin]) * s / (c[imax] - c[imin]);
	c[imax] = s;
	c[imin] = 0.0f;
}

static inline int rp_to8(float v)
{
	int i = (int)(v * 255.0f + 0.5f);
	return i < 0 ? 0 : (i > 255 ? 255 : i);
}

uint32_t rp_blend_pixel(uint32_t dst, uint32_t src, int mode, float opacity)
{
	const float k = 1.0f / 255.0f;
	float sa = (float)RP_A(src) * opacity * k;
	if (sa <= 0.0f) return dst;
	if (RP_A(dst) == 0) return (src & 0xffffffu) | ((uint32_t)rp_to8(sa) << 24);
	if (mode <= RP_BLEND_NORMAL || mode > RP_BLEND_LUMINOSITY) {
		/* Normal mode in integers: the same formula with B(Cb,Cs) = Cs. */
		if (sa >= 1.0f) return src;
		uint32_t as = (uint32_t)(sa * 4096.0f + 0.5f);  /* 12-bit fixed point */
		uint32_t ws = as * 255, wb = RP_A(dst) * (4096 - as), sum = ws + wb, half = sum / 2;
		return RP_ARGB((sum + 2048) >> 12,
			(RP_R(src) * ws + RP_R(dst) * wb + half) / sum,
			(RP_G(src) * ws + RP_G(dst) * wb + half) / sum,
			(RP_B(src) * ws + RP_B(dst) * wb + half) / sum);
	}
	float da = RP_A(dst) * k;
	float cb[3] = { RP_R(dst) * k, RP_G(dst) * k, RP_B(dst) * k };
	float cs[3] = { RP_R(src) * k, RP_G(src) * k, RP_B(src) * k };
	float bl[3];
	switch (mode) {
	case RP_BLEND_HUE:
		bl[0] = cs[0]; bl[1] = cs[1]; bl[2] = cs[2];
		rp_set_sat(bl, rp_sat(cb));
		rp_set_lum(bl, rp_lum(cb));
		break;
	case RP_BLEND_SATURATION:
		bl[0] = cb[0]; bl[1] = cb[1]; bl[2] = cb[2];
		rp_set_sat(bl, rp_sat(cs));
		rp_set_lum(bl, rp_lum(cb));
		break;
	case RP_BLEND_COLOR:
		bl[0] = cs[0]; bl[1] = cs[1]; bl[2] = cs[2];
		rp_set_lum(bl, rp_lum(cb));
		break;
	case RP_BLEND_LUMINOSITY:
		bl[0] = cb[0]; bl[1] = cb[1]; bl[2] = cb[2];
		rp_set_lum(bl, rp_lum(cs));
		break;
	default:
		for (int k = 0; k < 3; k++) bl[k] = rp_blend_channel(mode, cb[k], cs[k]);
		break;
	}
	float ao = sa + da - sa * da, inv = 1.0f / ao, wb = da * (1.0f - sa);
	int co[3];
	for (int c = 0; c < 3; c++) {
		float mixed = (1.0f - da) * cs[c] + da * bl[c];
		co[c] = rp_to8((sa * mixed + wb * cb[c]) * inv);
	}
	return RP_ARGB(rp_to8(ao), co[0], co[1], co[2]);
}

void rp_blend_span(uint32_t *dst, const uint32_t *src, size_t n, int mode, float opacity)
{
	for (size_t i = 0; i < n; i++) dst[i] = rp_blend_pixel(dst[i], src[i], mode, opacity);
}
