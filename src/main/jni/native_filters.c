/*
 * RavioliPaint2 native library: the image filters of util's Filter classes.
 * Each works in place on an ARGB (non-premultiplied) int array of width x height and returns 0 on
 * success, -1 on arguments it cannot use. Colour values and matrix offsets are on a 0..255 scale.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "rp_common.h"

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

typedef struct {
	JNIEnv *env;
	jintArray arr;
	uint32_t *px;
	int n;
} NfPixels;

static int nf_get(JNIEnv *env, jintArray arr, int width, int height, NfPixels *p)
{
	p->env = env;
	p->arr = arr;
	p->px = NULL;
	if (arr == NULL || width <= 0 || height <= 0) return -1;
	p->n = width * height;
	if ((*env)->GetArrayLength(env, arr) < p->n) return -1;
	p->px = (uint32_t *)(*env)->GetIntArrayElements(env, arr, NULL);
	return p->px != NULL ? 0 : -1;
}

/* Copies the pixels back into the Java array (or drops them when commit is 0). */
static void nf_release(NfPixels *p, int commit)
{
	(*p->env)->ReleaseIntArrayElements(p->env, p->arr, (jint *)p->px, commit ? 0 : JNI_ABORT);
}

static inline int nf_clamp8(float v)
{
	return v <= 0.0f ? 0 : (v >= 255.0f ? 255 : (int)(v + 0.5f));
}

/* Luminance with the NTSC weights. */
static inline int nf_luma(uint32_t c)
{
	return (299 * RP_R(c) + 587 * RP_G(c) + 114 * RP_B(c) + 500) / 1000;
}

/* Applies a 256-entry table to R, G and B; alpha is kept. */
static void nf_apply_lut(uint32_t *px, int n, const uint8_t lut[256])
{
	for (int i = 0; i < n; i++) {
		uint32_t c = px[i];
		px[i] = RP_ARGB(RP_A(c), lut[RP_R(c)], lut[RP_G(c)], lut[RP_B(c)]);
	}
}

/* xorshift random source for Diffuse and RandomDither. */
static uint32_t nf_seed;

static uint32_t nf_rand(void)
{
	if (nf_seed == 0) nf_seed = (uint32_t)time(NULL) ^ 0x9e3779b9u;
	nf_seed ^= nf_seed << 13;
	nf_seed ^= nf_seed >> 17;
	nf_seed ^= nf_seed << 5;
	return nf_seed;
}

/* 4x5 row-major matrix, rows R, G, B, A; columns R, G, B, A weights then the offset (0..255).
 * A 5x5 matrix has the same layout for its first four rows, so only the first 20 floats are read. */
JNIEXPORT jint JNICALL Java_util_Native_ColorMatrix(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jfloatArray matrix)
{
	float m[20];
	NfPixels p;
	if (matrix == NULL || (*env)->GetArrayLength(env, matrix) < 20) return -1;
	(*env)->GetFloatArrayRegion(env, matrix, 0, 20, m);
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int i = 0; i < p.n; i++) {
		uint32_t c = p.px[i];
		float in[4] = { (float)RP_R(c), (float)RP_G(c), (float)RP_B(c), (float)RP_A(c) };
		int out[4];
		for (int k = 0; k < 4; k++) {
			const float *row = m + k * 5;
			out[k] = nf_clamp8(row[0] * in[0] + row[1] * in[1] + row[2] * in[2] + row[3] * in[3] + row[4]);
		}
		p.px[i] = RP_ARGB(out[3], out[0], out[1], out[2]);
	}
	nf_release(&p, 1);
	return 0;
}

/* Reduces each of R, G and B to `figure` evenly spaced levels (2 or more). */
JNIEXPORT jint JNICALL Java_util_Native_Posterize(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint figure)
{
	uint8_t lut[256];
	NfPixels p;
	if (figure < 2 || figure > 256) return -1;
	for (int v = 0; v < 256; v++) {
		int level = (v * (figure - 1) + 127) / 255;
		lut[v] = (uint8_t)((level * 255 + (figure - 1) / 2) / (figure - 1));
	}
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	nf_apply_lut(p.px, p.n, lut);
	nf_release(&p, 1);
	return 0;
}

/* out = 255 * (in / 255) ^ (1 / gamma): gamma above 1 brightens, below 1 darkens. */
JNIEXPORT jint JNICALL Java_util_Native_Gamma(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jdouble gamma)
{
	uint8_t lut[256];
	NfPixels p;
	if (!(gamma > 0.0)) return -1;
	for (int v = 0; v < 256; v++)
		lut[v] = (uint8_t)nf_clamp8((float)(255.0 * pow(v / 255.0, 1.0 / gamma)));
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	nf_apply_lut(p.px, p.n, lut);
	nf_release(&p, 1);
	return 0;
}

/* Maps input_b..input_w onto output_b..output_w (values outside the input range are clamped to it).
 * gamma is a percentage as in GammaFilter (100 = linear, above 100 brightens the midtones);
 * 0 or less also means linear. */
JNIEXPORT jint JNICALL Java_util_Native_Level(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint input_b, jint input_w, jint gamma, jint output_b, jint output_w)
{
	uint8_t lut[256];
	NfPixels p;
	double g = gamma > 0 ? gamma * 0.01 : 1.0;
	for (int v = 0; v < 256; v++) {
		double t;
		if (input_w == input_b)
			t = v >= input_b ? 1.0 : 0.0;
		else
			t = (double)(v - input_b) / (double)(input_w - input_b);
		t = t < 0.0 ? 0.0 : (t > 1.0 ? 1.0 : t);
		if (g != 1.0) t = pow(t, 1.0 / g);
		lut[v] = (uint8_t)nf_clamp8((float)(output_b + t * (output_w - output_b)));
	}
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	nf_apply_lut(p.px, p.n, lut);
	nf_release(&p, 1);
	return 0;
}

/* Flattens the pixels onto the RGB of bgcolor; the result is opaque. */
JNIEXPORT jint JNICALL Java_util_Native_DeleteAlpha(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint bgcolor)
{
	NfPixels p;
	uint32_t bg = (uint32_t)bgcolor;
	int br = RP_R(bg), bgg = RP_G(bg), bb = RP_B(bg);
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int i = 0; i < p.n; i++) {
		uint32_t c = p.px[i];
		int a = RP_A(c), ia = 255 - a;
		p.px[i] = RP_ARGB(255,
			(RP_R(c) * a + br * ia + 127) / 255,
			(RP_G(c) * a + bgg * ia + 127) / 255,
			(RP_B(c) * a + bb * ia + 127) / 255);
	}
	nf_release(&p, 1);
	return 0;
}

/* kernel is (2 * radius + 1)^2 weights, row-major, kernel[(dy + radius) * size + dx + radius] for the
 * pixel at (x + dx, y + dy). Pixels beyond the array edge repeat the edge pixel.
 * mode 0: all four channels, colour weighted by alpha (so transparent pixels lend no colour).
 * other modes: R, G and B only, alpha kept. */
JNIEXPORT jint JNICALL Java_util_Native_Convolution(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jfloatArray kernel, jint radius, jint mode)
{
	NfPixels p;
	if (kernel == NULL || radius < 0) return -1;
	int size = radius * 2 + 1;
	if ((*env)->GetArrayLength(env, kernel) < size * size) return -1;
	float *k = (float *)malloc(sizeof(float) * size * size);
	if (k == NULL) return -1;
	(*env)->GetFloatArrayRegion(env, kernel, 0, size * size, k);
	if (nf_get(env, pixels, width, height, &p) != 0) {
		free(k);
		return -1;
	}
	uint32_t *src = (uint32_t *)malloc(sizeof(uint32_t) * p.n);
	if (src == NULL) {
		nf_release(&p, 0);
		free(k);
		return -1;
	}
	memcpy(src, p.px, sizeof(uint32_t) * p.n);
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			float sa = 0.0f, sr = 0.0f, sg = 0.0f, sb = 0.0f;
			for (int dy = -radius; dy <= radius; dy++) {
				const uint32_t *row = src + rp_clampi(y + dy, 0, height - 1) * width;
				const float *krow = k + (dy + radius) * size + radius;
				for (int dx = -radius; dx <= radius; dx++) {
					float w = krow[dx];
					if (w == 0.0f) continue;
					uint32_t c = row[rp_clampi(x + dx, 0, width - 1)];
					if (mode == 0) {
						float wa = w * RP_A(c);
						sa += wa;
						sr += wa * RP_R(c);
						sg += wa * RP_G(c);
						sb += wa * RP_B(c);
					} else {
						sr += w * RP_R(c);
						sg += w * RP_G(c);
						sb += w * RP_B(c);
					}
				}
			}
			uint32_t *d = p.px + y * width + x;
			if (mode != 0)
				*d = RP_ARGB(RP_A(*d), nf_clamp8(sr), nf_clamp8(sg), nf_clamp8(sb));
			else if (sa <= 0.0f)
				*d = 0;
			else
				*d = RP_ARGB(nf_clamp8(sa), nf_clamp8(sr / sa), nf_clamp8(sg / sa), nf_clamp8(sb / sa));
		}
	}
	free(src);
	free(k);
	nf_release(&p, 1);
	return 0;
}

/* Mosaic: every block x block square (from the array's top left; partial at the right and bottom)
 * takes the average of its pixels, colour weighted by alpha. */
JNIEXPORT jint JNICALL Java_util_Native_Pixelization(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint block)
{
	NfPixels p;
	if (block < 1) return -1;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int by = 0; by < height; by += block) {
		int ey = by + block < height ? by + block : height;
		for (int bx = 0; bx < width; bx += block) {
			int ex = bx + block < width ? bx + block : width;
			double sa = 0, sr = 0, sg = 0, sb = 0, pr = 0, pg = 0, pb = 0;
			int count = (ey - by) * (ex - bx);
			for (int y = by; y < ey; y++) {
				for (int x = bx; x < ex; x++) {
					uint32_t c = p.px[y * width + x];
					int a = RP_A(c);
					sa += a;
					sr += (double)a * RP_R(c);
					sg += (double)a * RP_G(c);
					sb += (double)a * RP_B(c);
					pr += RP_R(c);
					pg += RP_G(c);
					pb += RP_B(c);
				}
			}
			uint32_t c;
			if (sa > 0)
				c = RP_ARGB(nf_clamp8((float)(sa / count)), nf_clamp8((float)(sr / sa)),
					nf_clamp8((float)(sg / sa)), nf_clamp8((float)(sb / sa)));
			else
				c = RP_ARGB(0, nf_clamp8((float)(pr / count)), nf_clamp8((float)(pg / count)),
					nf_clamp8((float)(pb / count)));
			for (int y = by; y < ey; y++)
				for (int x = bx; x < ex; x++)
					p.px[y * width + x] = c;
		}
	}
	nf_release(&p, 1);
	return 0;
}

/* Each pixel takes the original pixel at a random offset of up to range in x and in y (kept inside
 * the array). */
JNIEXPORT jint JNICALL Java_util_Native_Diffuse(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint range)
{
	NfPixels p;
	if (range < 0) return -1;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	uint32_t *src = (uint32_t *)malloc(sizeof(uint32_t) * p.n);
	if (src == NULL) {
		nf_release(&p, 0);
		return -1;
	}
	memcpy(src, p.px, sizeof(uint32_t) * p.n);
	uint32_t span = (uint32_t)range * 2 + 1;
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			int sx = rp_clampi(x + (int)(nf_rand() % span) - range, 0, width - 1);
			int sy = rp_clampi(y + (int)(nf_rand() % span) - range, 0, height - 1);
			p.px[y * width + x] = src[sy * width + sx];
		}
	}
	free(src);
	nf_release(&p, 1);
	return 0;
}

/* Ordered dither thresholds (0..15): Bayer, whirl (spiral from the centre) and clustered dot. */
static const uint8_t nf_dither_maps[3][16] = {
	{ 0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5 },
	{ 6, 7, 8, 9, 5, 0, 1, 10, 4, 3, 2, 11, 15, 14, 13, 12 },
	{ 11, 4, 6, 9, 12, 0, 2, 14, 7, 8, 10, 5, 3, 15, 13, 1 },
};

/* Two levels per pixel: black or white from the luminance, or with color each of R, G and B on its
 * own (8 colours). Alpha is kept. */
JNIEXPORT jint JNICALL Java_util_Native_Dither(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint type, jboolean color)
{
	NfPixels p;
	if (type < 0 || type > 2) return -1;
	const uint8_t *map = nf_dither_maps[type];
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			uint32_t *d = p.px + y * width + x;
			int t = map[(y & 3) * 4 + (x & 3)] * 16 + 8;
			if (color) {
				*d = RP_ARGB(RP_A(*d), (int)RP_R(*d) >= t ? 255 : 0, (int)RP_G(*d) >= t ? 255 : 0,
					(int)RP_B(*d) >= t ? 255 : 0);
			} else {
				int v = nf_luma(*d) >= t ? 255 : 0;
				*d = RP_ARGB(RP_A(*d), v, v, v);
			}
		}
	}
	nf_release(&p, 1);
	return 0;
}

/* Floyd-Steinberg error diffusion to two levels, on the luminance or (color) on R, G and B. */
JNIEXPORT jint JNICALL Java_util_Native_DiffusionDither(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jboolean color)
{
	NfPixels p;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	int ch = color ? 3 : 1;
	float *cur = (float *)calloc((size_t)(width + 2) * ch, sizeof(float));
	float *nxt = (float *)calloc((size_t)(width + 2) * ch, sizeof(float));
	if (cur == NULL || nxt == NULL) {
		free(cur);
		free(nxt);
		nf_release(&p, 0);
		return -1;
	}
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			uint32_t *d = p.px + y * width + x;
			int in[3], out[3];
			if (color) {
				in[0] = RP_R(*d);
				in[1] = RP_G(*d);
				in[2] = RP_B(*d);
			} else {
				in[0] = nf_luma(*d);
			}
			for (int c = 0; c < ch; c++) {
				float v = in[c] + cur[(x + 1) * ch + c];
				float e;
				out[c] = v >= 128.0f ? 255 : 0;
				e = v - out[c];
				cur[(x + 2) * ch + c] += e * (7.0f / 16.0f);
				nxt[x * ch + c] += e * (3.0f / 16.0f);
				nxt[(x + 1) * ch + c] += e * (5.0f / 16.0f);
				nxt[(x + 2) * ch + c] += e * (1.0f / 16.0f);
			}
			if (color)
				*d = RP_ARGB(RP_A(*d), out[0], out[1], out[2]);
			else
				*d = RP_ARGB(RP_A(*d), out[0], out[0], out[0]);
		}
		float *t = cur;
		cur = nxt;
		nxt = t;
		memset(nxt, 0, sizeof(float) * (width + 2) * ch);
	}
	free(cur);
	free(nxt);
	nf_release(&p, 1);
	return 0;
}

/* Two levels with a random threshold spread `figure` wide around the middle (255: anywhere in
 * 1..255; 0: a fixed threshold of 128), on the luminance or (color) on R, G and B. */
JNIEXPORT jint JNICALL Java_util_Native_RandomDither(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint figure, jboolean color)
{
	NfPixels p;
	if (figure < 0 || figure > 255) return -1;
	uint32_t span = (uint32_t)figure + 1;
	int base = 128 - (figure + 1) / 2;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int i = 0; i < p.n; i++) {
		uint32_t c = p.px[i];
		if (color) {
			int r = (int)RP_R(c) >= base + (int)(nf_rand() % span) ? 255 : 0;
			int g = (int)RP_G(c) >= base + (int)(nf_rand() % span) ? 255 : 0;
			int b = (int)RP_B(c) >= base + (int)(nf_rand() % span) ? 255 : 0;
			p.px[i] = RP_ARGB(RP_A(c), r, g, b);
		} else {
			int v = nf_luma(c) >= base + (int)(nf_rand() % span) ? 255 : 0;
			p.px[i] = RP_ARGB(RP_A(c), v, v, v);
		}
	}
	nf_release(&p, 1);
	return 0;
}

/* Values above threshold become 255, the rest 0: the luminance (black or white), or with color
 * (BinarizeFilter's flag) each of R, G and B on its own. Alpha is kept. */
JNIEXPORT jint JNICALL Java_util_Native_Binalize(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint threshold, jboolean color)
{
	NfPixels p;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int i = 0; i < p.n; i++) {
		uint32_t c = p.px[i];
		if (color) {
			p.px[i] = RP_ARGB(RP_A(c), (int)RP_R(c) > threshold ? 255 : 0, (int)RP_G(c) > threshold ? 255 : 0,
				(int)RP_B(c) > threshold ? 255 : 0);
		} else {
			int v = nf_luma(c) > threshold ? 255 : 0;
			p.px[i] = RP_ARGB(RP_A(c), v, v, v);
		}
	}
	nf_release(&p, 1);
	return 0;
}

/* mode 0 intermediate (max + min) / 2, 1 NTSC weights, 2 simple average, 3 median of R, G, B.
 * Alpha is kept. */
JNIEXPORT jint JNICALL Java_util_Native_Grayscale(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint mode)
{
	NfPixels p;
	if (mode < 0 || mode > 3) return -1;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	for (int i = 0; i < p.n; i++) {
		uint32_t c = p.px[i];
		int r = RP_R(c), g = RP_G(c), b = RP_B(c), v;
		int mx = r > g ? (r > b ? r : b) : (g > b ? g : b);
		int mn = r < g ? (r < b ? r : b) : (g < b ? g : b);
		switch (mode) {
		case 0:
			v = (mx + mn + 1) / 2;
			break;
		case 1:
			v = nf_luma(c);
			break;
		case 2:
			v = (r + g + b + 1) / 3;
			break;
		default:
			v = r + g + b - mx - mn;
			break;
		}
		p.px[i] = RP_ARGB(RP_A(c), v, v, v);
	}
	nf_release(&p, 1);
	return 0;
}

/* Part of a unit cell covered by a dot of radius r (in cell widths) at its centre. */
static double nf_dot_cover(double r)
{
	if (r <= 0.5) return M_PI * r * r;
	if (r >= 0.70710678) return 1.0;
	return M_PI * r * r - 4.0 * (r * r * acos(0.5 / r) - 0.5 * sqrt(r * r - 0.25));
}

/* One halftone screen: the channel at `shift` (the ink is 255 minus it) is redrawn as dots on a
 * grid of cell x cell rotated by angle degrees; a dot covers as much of its cell as the ink at the
 * cell centre. */
static void nf_halftone_screen(const uint32_t *src, uint32_t *dst, int width, int height, int shift,
	double cell, int angle)
{
	double th = angle * M_PI / 180.0, cs = cos(th), sn = sin(th);
	double radius[256];
	for (int v = 0; v < 256; v++) {
		double ink = (255 - v) / 255.0, lo = 0.0, hi = 0.70710678;
		for (int i = 0; i < 30; i++) {
			double mid = (lo + hi) * 0.5;
			if (nf_dot_cover(mid) < ink) lo = mid; else hi = mid;
		}
		/* full ink also fills the cell corners, which the antialiased edge would leave grey */
		radius[v] = v == 0 ? hi * cell + 1.0 : hi * cell;
	}
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			/* screen coordinates of the pixel centre */
			double px = x + 0.5, py = y + 0.5;
			double u = px * cs + py * sn, v = -px * sn + py * cs;
			double cu = (floor(u / cell) + 0.5) * cell, cv = (floor(v / cell) + 0.5) * cell;
			double cover = 0.0;
			for (int j = -1; j <= 1; j++) {
				for (int i = -1; i <= 1; i++) {
					double du = cu + i * cell, dv = cv + j * cell;
					int sx = rp_clampi((int)floor(du * cs - dv * sn), 0, width - 1);
					int sy = rp_clampi((int)floor(du * sn + dv * cs), 0, height - 1);
					double rad = radius[(src[sy * width + sx] >> shift) & 0xff];
					if (rad <= 0.0) continue;
					double c = rad - hypot(u - du, v - dv) + 0.5;
					if (c > M_PI * rad * rad) c = M_PI * rad * rad;
					if (c > cover) cover = c;
				}
			}
			if (cover > 1.0) cover = 1.0;
			uint32_t val = (uint32_t)nf_clamp8((float)(255.0 * (1.0 - cover)));
			uint32_t *d = dst + y * width + x;
			*d = (*d & ~(0xffu << shift)) | (val << shift);
		}
	}
}

/* Colour halftone: cyan (from R), magenta (from G) and yellow (from B) screens at their own angles in
 * degrees, on cells of 2 * radius (a full dot reaches radius * 1.41). Alpha is kept. */
JNIEXPORT jint JNICALL Java_util_Native_ColorHalftone(JNIEnv *env, jclass cls, jint width, jint height,
	jintArray pixels, jint radius, jint cyan, jint magenta, jint yellow)
{
	NfPixels p;
	if (radius < 1) return -1;
	if (nf_get(env, pixels, width, height, &p) != 0) return -1;
	uint32_t *src = (uint32_t *)malloc(sizeof(uint32_t) * p.n);
	if (src == NULL) {
		nf_release(&p, 0);
		return -1;
	}
	memcpy(src, p.px, sizeof(uint32_t) * p.n);
	nf_halftone_screen(src, p.px, width, height, 16, radius * 2.0, cyan);
	nf_halftone_screen(src, p.px, width, height, 8, radius * 2.0, magenta);
	nf_halftone_screen(src, p.px, width, height, 0, radius * 2.0, yellow);
	free(src);
	nf_release(&p, 1);
	return 0;
}
