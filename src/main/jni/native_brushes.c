/*
 * RavioliPaint2 native library: the brush strokes (SpotTool, BitmapSpotTool, MixerTool,
 * BlurSmudgeTool, SmudgeTool, ColorMatrixTool).
 *
 * Every stroke function walks the PathMeasure from a start position, places a dab every
 * spacing * radius pixels, paints the dabs into the rectangle of the bitmap they cover (read,
 * paint, write back), widens the int[4] dirty rect (left, top, right, bottom; an empty rect is
 * replaced) to that rectangle and returns the position along the path where the next dab is due.
 * Pressure runs from the segment's start value to its end value between the start position and
 * the end of the path. Colours are non-premultiplied ARGB ints.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "rp_common.h"

#define NB_MIN_STEP 0.5f
#define NB_MAX_DABS 200000

/* one dab: centre, centre of the path one step back (smudge), radius, opacity, rotation */
typedef struct {
	float x, y, px, py, r, a, th, ds;
} NbDab;

/* how the dabs follow the pressure; min* are the fractions kept at zero pressure */
typedef struct {
	float radius, minR, jitR, alpha, minA, jitA, rot, jitRot, spacing, scatter;
	int lockRot;
} NbWalk;

/* dab shape: round with softness 0..3, or a byte-map tip (0..127) */
typedef struct {
	int softness;
	const unsigned char *tip;
	int tw, th;
	float flat;
} NbShape;

static uint32_t nb_seed;

static float nb_rand(void)
{
	if (nb_seed == 0) nb_seed = ((uint32_t)time(NULL) << 1) | 1u;
	nb_seed ^= nb_seed << 13;
	nb_seed ^= nb_seed >> 17;
	nb_seed ^= nb_seed << 5;
	return (nb_seed >> 8) * (1.0f / 16777216.0f);
}

static float nb_clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* ARGB (non-premultiplied) <-> premultiplied floats 0..1 in r, g, b, a order */
static void nb_unpack(uint32_t c, float p[4])
{
	float a = RP_A(c) * (1.0f / 255.0f), k = a * (1.0f / 255.0f);
	p[0] = RP_R(c) * k;
	p[1] = RP_G(c) * k;
	p[2] = RP_B(c) * k;
	p[3] = a;
}

static uint32_t nb_pack(const float p[4])
{
	float a = nb_clampf(p[3], 0.0f, 1.0f);
	if (a <= 0.5f / 255.0f) return 0;
	float k = 255.0f / a;
	int r = (int)(nb_clampf(p[0] * k, 0.0f, 255.0f) + 0.5f);
	int g = (int)(nb_clampf(p[1] * k, 0.0f, 255.0f) + 0.5f);
	int b = (int)(nb_clampf(p[2] * k, 0.0f, 255.0f) + 0.5f);
	return RP_ARGB((int)(a * 255.0f + 0.5f), r, g, b);
}

/* blend colour (r,g,b 0..255) with alpha sa onto dst: 0 source-over, 1 erase, 2 only over paint */
static uint32_t nb_blend(uint32_t dst, float cr, float cg, float cb, float sa, int mode)
{
	if (sa <= 0.0f) return dst;
	if (sa > 1.0f) sa = 1.0f;
	float da = RP_A(dst) * (1.0f / 255.0f);
	float dr = RP_R(dst), dg = RP_G(dst), db = RP_B(dst);
	if (mode == 1) {
		return RP_ARGB((int)(da * (1.0f - sa) * 255.0f + 0.5f), (int)dr, (int)dg, (int)db);
	} else if (mode == 2) {
		if (da <= 0.0f) return dst;
		return RP_ARGB(RP_A(dst), (int)(cr * sa + dr * (1.0f - sa) + 0.5f),
				(int)(cg * sa + dg * (1.0f - sa) + 0.5f), (int)(cb * sa + db * (1.0f - sa) + 0.5f));
	}
	float na = sa + da * (1.0f - sa);
	float kd = da * (1.0f - sa) / na, ks = sa / na;
	return RP_ARGB((int)(na * 255.0f + 0.5f), (int)(cr * ks + dr * kd + 0.5f),
			(int)(cg * ks + dg * kd + 0.5f), (int)(cb * ks + db * kd + 0.5f));
}

/* Places the dabs from start to the end of the path; *next gets where the next dab is due. */
static NbDab *nb_walk(JNIEnv *env, jobject pm, float start, float p0, float p1, const NbWalk *w,
		int *count, float *next)
{
	float len = rp_path_length(env, pm);
	float pos = start < 0.0f ? 0.0f : start, from = pos;
	float pt[2], tn[2], prev[2];
	int n = 0, cap = 0, havePrev = 0;
	NbDab *dabs = NULL;
	while (pos <= len && n < NB_MAX_DABS) {
		if (!rp_path_postan(env, pm, pos, pt, tn)) break;
		float p = nb_clampf(len > from ? p0 + (p1 - p0) * (pos - from) / (len - from) : p1, 0.0f, 1.0f);
		float r = w->radius * (w->minR + (1.0f - w->minR) * p);
		float step = w->spacing * r;
		if (step < NB_MIN_STEP) step = NB_MIN_STEP;
		if (n == cap) {
			cap = cap ? cap * 2 : 64;
			NbDab *grown = realloc(dabs, cap * sizeof(NbDab));
			if (grown == NULL) break;
			dabs = grown;
		}
		NbDab *d = &dabs[n++];
		if (!havePrev) {
			float back = pos - step, bt[2];
			if (back < 0.0f || !rp_path_postan(env, pm, back, prev, bt)) {
				prev[0] = pt[0];
				prev[1] = pt[1];
			}
			d->ds = step;
		} else {
			d->ds = hypotf(pt[0] - prev[0], pt[1] - prev[1]);
		}
		d->px = prev[0];
		d->py = prev[1];
		d->x = pt[0];
		d->y = pt[1];
		d->r = w->jitR > 0.0f ? r * (1.0f - w->jitR * nb_rand()) : r;
		d->a = w->alpha * (w->minA + (1.0f - w->minA) * p);
		if (w->jitA > 0.0f) d->a *= 1.0f - w->jitA * nb_rand();
		d->th = w->rot + (w->jitRot > 0.0f ? w->jitRot * (2.0f * nb_rand() - 1.0f) : 0.0f)
				+ (w->lockRot ? 0.0f : atan2f(tn[1], tn[0]));
		if (w->scatter > 0.0f) {
			float rho = w->scatter * nb_rand(), phi = 6.2831853f * nb_rand();
			d->x += rho * cosf(phi);
			d->y += rho * sinf(phi);
		}
		prev[0] = pt[0];
		prev[1] = pt[1];
		havePrev = 1;
		pos += step;
	}
	*count = n;
	*next = pos;
	return dabs;
}

/* A dab smaller than half a pixel is drawn at half a pixel with its opacity scaled by area. */
static void nb_fix_small(NbDab *d)
{
	if (d->r < 0.5f) {
		d->a *= (d->r * d->r) * 4.0f;
		d->r = 0.5f;
	}
}

static float nb_extent(const NbShape *s, float r)
{
	if (s->tip != NULL) {
		float m = (float)(s->tw > s->th ? s->tw : s->th);
		return r * sqrtf((float)s->tw * s->tw + (float)s->th * s->th) / m;
	}
	return r;
}

static float nb_tip_at(const NbShape *s, float fx, float fy)
{
	int x0 = (int)floorf(fx), y0 = (int)floorf(fy);
	float ax = fx - x0, ay = fy - y0, v = 0.0f;
	for (int j = 0; j < 2; j++) {
		int yy = y0 + j;
		if (yy < 0 || yy >= s->th) continue;
		for (int i = 0; i < 2; i++) {
			int xx = x0 + i;
			if (xx < 0 || xx >= s->tw) continue;
			int t = s->tip[yy * s->tw + xx];
			v += (i ? ax : 1.0f - ax) * (j ? ay : 1.0f - ay) * (t > 127 ? 127 : t);
		}
	}
	return v * (1.0f / 127.0f);
}

/* coverage 0..1 of the dab (radius r, rotation cos c / sin sn) at offset dx, dy from its centre */
static float nb_cover(const NbShape *s, float r, float c, float sn, float dx, float dy)
{
	float f = 1.0f - s->flat;
	if (s->tip != NULL) {
		float m = (float)(s->tw > s->th ? s->tw : s->th);
		float scale = m / (2.0f * r);
		int ns = (int)ceilf(scale / f);
		if (ns < 1) ns = 1;
		if (ns > 4) ns = 4;
		float sum = 0.0f;
		for (int j = 0; j < ns; j++) {
			for (int i = 0; i < ns; i++) {
				float sx = dx + (i + 0.5f) / ns - 0.5f, sy = dy + (j + 0.5f) / ns - 0.5f;
				float u = sx * c + sy * sn, v = (-sx * sn + sy * c) / f;
				sum += nb_tip_at(s, u * scale + s->tw * 0.5f - 0.5f, v * scale + s->th * 0.5f - 0.5f);
			}
		}
		return sum / (ns * ns);
	}
	float u = dx * c + dy * sn, v = (-dx * sn + dy * c) / f;
	float d = sqrtf(u * u + v * v);
	if (s->softness <= 0) return nb_clampf(r - d + 0.5f, 0.0f, 1.0f);
	float q = d / r;
	if (q >= 1.0f) return 0.0f;
	float h = 1.0f - (s->softness > 3 ? 3 : s->softness) / 3.0f;
	if (q <= h) return 1.0f;
	float x = (q - h) / (1.0f - h);
	return 1.0f - x * x * (3.0f - 2.0f * x);
}

/* integer box of a dab of extent e around (x, y), right/bottom exclusive */
static void nb_dab_box(float x, float y, float e, int box[4])
{
	box[0] = (int)floorf(x - e - 1.0f);
	box[1] = (int)floorf(y - e - 1.0f);
	box[2] = (int)ceilf(x + e + 1.0f);
	box[3] = (int)ceilf(y + e + 1.0f);
}

static void nb_union(int acc[4], const int box[4])
{
	if (acc[0] >= acc[2] || acc[1] >= acc[3]) {
		memcpy(acc, box, 4 * sizeof(int));
		return;
	}
	if (box[0] < acc[0]) acc[0] = box[0];
	if (box[1] < acc[1]) acc[1] = box[1];
	if (box[2] > acc[2]) acc[2] = box[2];
	if (box[3] > acc[3]) acc[3] = box[3];
}

/* clips a box to the pixel buffer; returns 0 when nothing is left */
static int nb_clip(const RpPixels *b, const int box[4], int out[4])
{
	out[0] = box[0] < b->x ? b->x : box[0];
	out[1] = box[1] < b->y ? b->y : box[1];
	out[2] = box[2] > b->x + b->w ? b->x + b->w : box[2];
	out[3] = box[3] > b->y + b->h ? b->y + b->h : box[3];
	return out[0] < out[2] && out[1] < out[3];
}

/* widens the caller's dirty rect (an empty one is replaced) to the painted rectangle */
static void nb_grow_rect(JNIEnv *env, jintArray rect, const RpPixels *b)
{
	if (rect == NULL || b->w <= 0 || b->h <= 0 || (*env)->GetArrayLength(env, rect) < 4) return;
	jint v[4];
	int box[4] = { b->x, b->y, b->x + b->w, b->y + b->h };
	(*env)->GetIntArrayRegion(env, rect, 0, 4, v);
	int acc[4] = { v[0], v[1], v[2], v[3] };
	nb_union(acc, box);
	for (int i = 0; i < 4; i++) v[i] = acc[i];
	(*env)->SetIntArrayRegion(env, rect, 0, 4, v);
}

/* reads the bitmap under the union of the dab boxes (each widened by margin) */
static int nb_read(JNIEnv *env, jobject bmp, const NbShape *s, const NbDab *dabs, int n, float margin,
		int withPrev, RpPixels *buf)
{
	int acc[4] = { 0, 0, 0, 0 }, box[4];
	buf->px = NULL;
	buf->w = buf->h = 0;
	for (int i = 0; i < n; i++) {
		if (dabs[i].a <= 0.0f && !withPrev) continue;
		float e = nb_extent(s, dabs[i].r < 0.5f ? 0.5f : dabs[i].r) + margin;
		nb_dab_box(dabs[i].x, dabs[i].y, e, box);
		nb_union(acc, box);
		if (withPrev) {
			nb_dab_box(dabs[i].px, dabs[i].py, e, box);
			nb_union(acc, box);
		}
	}
	if (acc[0] >= acc[2] || acc[1] >= acc[3]) return -1;
	return rp_pixels_read(env, bmp, acc[0], acc[1], acc[2] - acc[0], acc[3] - acc[1], buf);
}

/* the dirty rect covers only the dab boxes, not the margins read around them */
static void nb_painted(const RpPixels *buf, const NbShape *s, const NbDab *dabs, int n, RpPixels *out)
{
	int acc[4] = { 0, 0, 0, 0 }, box[4], clip[4];
	for (int i = 0; i < n; i++) {
		nb_dab_box(dabs[i].x, dabs[i].y, nb_extent(s, dabs[i].r < 0.5f ? 0.5f : dabs[i].r), box);
		if (dabs[i].a > 0.0f && nb_clip(buf, box, clip)) nb_union(acc, clip);
	}
	*out = *buf;
	out->x = acc[0];
	out->y = acc[1];
	out->w = acc[2] - acc[0];
	out->h = acc[3] - acc[1];
}

static void nb_finish(JNIEnv *env, RpPixels *buf, const NbShape *s, const NbDab *dabs, int n, jintArray rect)
{
	RpPixels area;
	rp_pixels_write(env, buf);
	nb_painted(buf, s, dabs, n, &area);
	nb_grow_rect(env, rect, &area);
	rp_pixels_free(buf);
}

/* copies the byte-map tip, or leaves the shape round when there is none (or it is too short) */
static unsigned char *nb_tip(JNIEnv *env, jbyteArray clip, int cx, int cy, NbShape *s)
{
	s->tip = NULL;
	if (clip == NULL || cx <= 0 || cy <= 0 || (*env)->GetArrayLength(env, clip) < cx * cy) return NULL;
	unsigned char *t = malloc((size_t)cx * cy);
	if (t == NULL) return NULL;
	(*env)->GetByteArrayRegion(env, clip, 0, cx * cy, (jbyte *)t);
	s->tip = t;
	s->tw = cx;
	s->th = cy;
	return t;
}

static void nb_spot_walk(NbWalk *w, jdouble scatter, jint radius, jdouble minR, jdouble jitR, jdouble alpha,
		jdouble minA, jdouble jitA, jdouble rot, jdouble jitRot, jboolean lockRot, jdouble spacing)
{
	w->scatter = (float)scatter;
	w->radius = (float)radius;
	w->minR = (float)minR;
	w->jitR = (float)jitR;
	w->alpha = (float)alpha;
	w->minA = (float)minA;
	w->jitA = (float)jitA;
	w->rot = (float)rot;
	w->jitRot = (float)jitRot;
	w->lockRot = lockRot ? 1 : 0;
	w->spacing = (float)spacing;
}

/*
 * Pen, pencil, airbrush and eraser. Callers pass: start position, pressure at start and end,
 * scatter (px), radius, min radius, radius jitter, opacity, min opacity, opacity jitter, rotation,
 * rotation jitter, rotation lock, spacing, blend mode, colour, softness, byte-map tip and its
 * size, flattening, dirty rect. mixMask (SrSpotPath) is the layer snapshot taken at the start
 * of the edit: the stroke is painted non-incrementally against it.
 */
static jfloat nb_spot(JNIEnv *env, jobject dest, jobject pm, jfloat start, jfloat p0, jfloat p1,
		jdouble scatter, jint radius, jdouble minR, jdouble jitR, jdouble alpha, jdouble minA, jdouble jitA,
		jdouble rot, jdouble jitRot, jboolean lockRot, jdouble spacing, jint mode, jint color, jint softness,
		jbyteArray clip, jint cx, jint cy, jdouble flat, jintArray rect, jintArray snapshot)
{
	NbWalk w;
	NbShape s;
	RpPixels buf;
	int n;
	float next;
	nb_spot_walk(&w, scatter, radius, minR, jitR, alpha, minA, jitA, rot, jitRot, lockRot, spacing);
	NbDab *dabs = nb_walk(env, pm, start, p0, p1, &w, &n, &next);
	s.softness = softness;
	s.flat = nb_clampf((float)flat, 0.0f, 0.99f);
	unsigned char *tip = nb_tip(env, clip, cx, cy, &s);
	if (n > 0 && nb_read(env, dest, &s, dabs, n, 0.0f, 0, &buf) == 0) {
		uint32_t c = (uint32_t)color;
		float cr = RP_R(c), cg = RP_G(c), cb = RP_B(c), ca = RP_A(c) * (1.0f / 255.0f);
		int W = buf.width, H = buf.height;
		uint16_t *amax = NULL;
		if (snapshot != NULL && (*env)->GetArrayLength(env, snapshot) >= W * H)
			amax = calloc((size_t)buf.w * buf.h, sizeof(uint16_t));
		for (int i = 0; i < n; i++) {
			NbDab d = dabs[i];
			int box[4], cl[4];
			nb_fix_small(&d);
			if (d.a <= 0.0f) continue;
			nb_dab_box(d.x, d.y, nb_extent(&s, d.r), box);
			if (!nb_clip(&buf, box, cl)) continue;
			float co = cosf(d.th), sn = sinf(d.th);
			for (int y = cl[1]; y < cl[3]; y++) {
				size_t row = (size_t)(y - buf.y) * buf.w - buf.x;
				for (int x = cl[0]; x < cl[2]; x++) {
					float cov = nb_cover(&s, d.r, co, sn, x + 0.5f - d.x, y + 0.5f - d.y);
					if (cov <= 0.0f) continue;
					float a = nb_clampf(d.a * cov, 0.0f, 1.0f);
					if (amax != NULL) {
						uint16_t q = (uint16_t)(a * 65535.0f + 0.5f);
						if (q > amax[row + x]) amax[row + x] = q;
					} else {
						buf.px[row + x] = nb_blend(buf.px[row + x], cr, cg, cb, a * ca, mode);
					}
				}
			}
		}
		if (amax != NULL) {
			/* Each pixel is the snapshot S moved toward the stroke's result by the stroke's
			 * alpha so far: D = S + a*V. a is recovered from the current pixel and only
			 * raised to this call's dab alpha, never accumulated. */
			float cp[4], sp[4], dp[4], v[4];
			nb_unpack(c, cp);
			uint32_t *srow = malloc(buf.w * sizeof(uint32_t));
			for (int y = 0; srow != NULL && y < buf.h; y++) {
				(*env)->GetIntArrayRegion(env, snapshot, (buf.y + y) * W + buf.x, buf.w, (jint *)srow);
				for (int x = 0; x < buf.w; x++) {
					size_t k = (size_t)y * buf.w + x;
					if (amax[k] == 0) continue;
					float an = amax[k] * (1.0f / 65535.0f);
					nb_unpack(srow[x], sp);
					nb_unpack(buf.px[k], dp);
					for (int j = 0; j < 4; j++) {
						if (mode == 1) v[j] = -sp[j] * ca;
						else if (mode == 2) v[j] = j == 3 ? 0.0f : cp[j] * sp[3] - sp[j] * ca;
						else v[j] = cp[j] - sp[j] * ca;
					}
					float vv = v[0] * v[0] + v[1] * v[1] + v[2] * v[2] + v[3] * v[3];
					if (vv <= 1e-9f) continue;
					float ap = ((dp[0] - sp[0]) * v[0] + (dp[1] - sp[1]) * v[1] + (dp[2] - sp[2]) * v[2]
							+ (dp[3] - sp[3]) * v[3]) / vv;
					if (an <= ap + 0.5f / 255.0f) continue;
					for (int j = 0; j < 4; j++) dp[j] = sp[j] + an * v[j];
					buf.px[k] = nb_pack(dp);
				}
			}
			free(srow);
			free(amax);
		}
		nb_finish(env, &buf, &s, dabs, n, rect);
	}
	free(tip);
	free(dabs);
	return next;
}

JNIEXPORT jfloat JNICALL Java_util_Native_SpotPath2(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jdouble angle, jint count, jdouble opacity, jdouble flow,
		jdouble interval, jdouble intervalp, jdouble scatter, jdouble scatterv, jdouble randomcolor,
		jboolean sync, jdouble density, jint mode, jint color, jint alphaType, jbyteArray clipMask,
		jint cx, jint cy, jdouble clipSize, jintArray mask)
{
	return nb_spot(env, dest, pm, x, y, size, angle, count, opacity, flow, interval, intervalp, scatter,
			scatterv, randomcolor, sync, density, mode, color, alphaType, clipMask, cx, cy, clipSize, mask, NULL);
}

JNIEXPORT jfloat JNICALL Java_util_Native_SrSpotPath(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jdouble angle, jint count, jdouble opacity, jdouble flow,
		jdouble interval, jdouble intervalp, jdouble scatter, jdouble scatterv, jdouble randomcolor,
		jboolean sync, jdouble density, jint mode, jint color, jint alphaType, jbyteArray clipMask,
		jint cx, jint cy, jdouble clipSize, jintArray mask, jintArray mixMask)
{
	return nb_spot(env, dest, pm, x, y, size, angle, count, opacity, flow, interval, intervalp, scatter,
			scatterv, randomcolor, sync, density, mode, color, alphaType, clipMask, cx, cy, clipSize, mask, mixMask);
}

/* premultiplied sample of the colour tip (ARGB pixels tw x th) at tip coordinates fx, fy */
static void nb_bitmap_at(const uint32_t *px, int tw, int th, float fx, float fy, int filter, float out[4])
{
	float p[4];
	out[0] = out[1] = out[2] = out[3] = 0.0f;
	if (!filter) {
		int xx = (int)floorf(fx + 0.5f), yy = (int)floorf(fy + 0.5f);
		if (xx >= 0 && yy >= 0 && xx < tw && yy < th) nb_unpack(px[yy * tw + xx], out);
		return;
	}
	int x0 = (int)floorf(fx), y0 = (int)floorf(fy);
	float ax = fx - x0, ay = fy - y0;
	for (int j = 0; j < 2; j++) {
		int yy = y0 + j;
		if (yy < 0 || yy >= th) continue;
		for (int i = 0; i < 2; i++) {
			int xx = x0 + i;
			if (xx < 0 || xx >= tw) continue;
			float wt = (i ? ax : 1.0f - ax) * (j ? ay : 1.0f - ay);
			nb_unpack(px[yy * tw + xx], p);
			for (int k = 0; k < 4; k++) out[k] += wt * p[k];
		}
	}
}

/*
 * Colour bitmap tip. Callers pass: start, pressure start/end, scatter, radius, min radius, radius
 * jitter, opacity, min opacity, opacity jitter, rotation, rotation jitter, rotation lock, spacing,
 * tip bitmap, filter (always true: bilinear sampling), flattening, lock alpha (paint only over
 * existing paint), dirty rect. The tip's longer side spans the dab's diameter.
 */
JNIEXPORT jfloat JNICALL Java_util_Native_BitmapSpot(JNIEnv *env, jclass cls, jobject srcbmp, jobject pm,
		jfloat x, jfloat y, jfloat size, jdouble angle, jint count, jdouble opacity, jdouble flow,
		jdouble interval, jdouble intervalv, jdouble scatter, jdouble scatterv, jdouble randomcolor,
		jboolean sync, jdouble density, jobject brush, jboolean flip_h, jdouble rotation, jboolean fill,
		jintArray mask)
{
	NbWalk w;
	NbShape s;
	RpPixels buf, tip;
	int n, tw, th;
	float next;
	if (brush == NULL || rp_bitmap_size(env, brush, &tw, &th) != 0 || tw <= 0 || th <= 0) return x;
	nb_spot_walk(&w, angle, count, opacity, flow, interval, intervalv, scatter, scatterv, randomcolor, sync, density);
	NbDab *dabs = nb_walk(env, pm, x, y, size, &w, &n, &next);
	/* the byte-map fields only size the dab box here */
	s.tip = (const unsigned char *)"";
	s.tw = tw;
	s.th = th;
	s.softness = 0;
	s.flat = nb_clampf((float)rotation, 0.0f, 0.99f);
	if (n > 0 && rp_pixels_read(env, brush, 0, 0, tw, th, &tip) == 0) {
		if (nb_read(env, srcbmp, &s, dabs, n, 0.0f, 0, &buf) == 0) {
			int mode = fill ? 2 : 0;
			float f = 1.0f - s.flat, m = (float)(tw > th ? tw : th), sp[4], acc[4];
			for (int i = 0; i < n; i++) {
				NbDab d = dabs[i];
				int box[4], cl[4];
				nb_fix_small(&d);
				if (d.a <= 0.0f) continue;
				nb_dab_box(d.x, d.y, nb_extent(&s, d.r), box);
				if (!nb_clip(&buf, box, cl)) continue;
				float co = cosf(d.th), sn = sinf(d.th), scale = m / (2.0f * d.r);
				int ns = (int)ceilf(scale / f);
				if (ns < 1) ns = 1;
				if (ns > 4) ns = 4;
				for (int yy = cl[1]; yy < cl[3]; yy++) {
					size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
					for (int xx = cl[0]; xx < cl[2]; xx++) {
						acc[0] = acc[1] = acc[2] = acc[3] = 0.0f;
						for (int j = 0; j < ns; j++) {
							for (int i2 = 0; i2 < ns; i2++) {
								float dx = xx + (i2 + 0.5f) / ns - d.x, dy = yy + (j + 0.5f) / ns - d.y;
								float u = dx * co + dy * sn, v = (-dx * sn + dy * co) / f;
								nb_bitmap_at(tip.px, tw, th, u * scale + tw * 0.5f - 0.5f,
										v * scale + th * 0.5f - 0.5f, flip_h, sp);
								for (int k = 0; k < 4; k++) acc[k] += sp[k];
							}
						}
						float inv = 1.0f / (ns * ns), ta = acc[3] * inv;
						if (ta <= 0.0f) continue;
						float k = 255.0f / acc[3];
						buf.px[row + xx] = nb_blend(buf.px[row + xx], acc[0] * k, acc[1] * k, acc[2] * k,
								d.a * ta, mode);
					}
				}
			}
			nb_finish(env, &buf, &s, dabs, n, mask);
		}
		rp_pixels_free(&tip);
	}
	free(dabs);
	return next;
}

/* premultiplied ABGR, the format of MixerTool.sampleTipColor */
static void nb_unpack_pm_abgr(uint32_t c, float p[4])
{
	float a = ((c >> 24) & 0xff) * (1.0f / 255.0f);
	p[0] = nb_clampf((c & 0xff) * (1.0f / 255.0f), 0.0f, a);
	p[1] = nb_clampf(((c >> 8) & 0xff) * (1.0f / 255.0f), 0.0f, a);
	p[2] = nb_clampf(((c >> 16) & 0xff) * (1.0f / 255.0f), 0.0f, a);
	p[3] = a;
}

static uint32_t nb_pack_pm_abgr(const float p[4])
{
	int a = (int)(nb_clampf(p[3], 0.0f, 1.0f) * 255.0f + 0.5f);
	int r = (int)(nb_clampf(p[0], 0.0f, 1.0f) * 255.0f + 0.5f);
	int g = (int)(nb_clampf(p[1], 0.0f, 1.0f) * 255.0f + 0.5f);
	int b = (int)(nb_clampf(p[2], 0.0f, 1.0f) * 255.0f + 0.5f);
	return ((uint32_t)a << 24) | ((uint32_t)(b > a ? a : b) << 16) | ((uint32_t)(g > a ? a : g) << 8)
			| (uint32_t)(r > a ? a : r);
}

/*
 * Mixer brush. Callers pass the SpotTool values (no blend mode) with colour in `mode`, softness
 * in `color`, then 1 - blending (share of the brush colour in the paint), 1 - dilution (how much
 * of the brush colour is not thinned), the carried colour from rets (0 = stroke start), the
 * persistence length in px (persistence * 10), the canvas colour sampled at pen-down (premultiplied
 * ABGR), the dirty rect and rets. The brush carries a colour K that picks up the canvas under each
 * dab (the faster, the shorter the persistence); each dab moves the canvas toward
 * brush colour * share * (1 - dilution) + K * (1 - share). K goes back in rets.intValue (premultiplied
 * ABGR), the next dab position in rets.floatValue.
 */
JNIEXPORT jfloat JNICALL Java_util_Native_BlendPath2(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jdouble angle, jint count, jdouble opacity, jdouble flow,
		jdouble interval, jdouble intervalp, jdouble scatter, jdouble scatterp, jdouble randomcolor,
		jboolean sync, jdouble density, jint mode, jint color, jbyteArray clipMask, jint cx, jint cy,
		jdouble clipSize, jfloat flip_h, jfloat flip_v, jint alphaType, jfloat angleOffset, jint strokeMode,
		jintArray mask, jobject rets)
{
	NbWalk w;
	NbShape s;
	RpPixels buf;
	int n;
	float next, k[4], cp[4], dp[4], pnt[4];
	nb_spot_walk(&w, angle, count, opacity, flow, interval, intervalp, scatter, scatterp, randomcolor, sync, density);
	NbDab *dabs = nb_walk(env, pm, x, y, size, &w, &n, &next);
	s.softness = color;
	s.flat = nb_clampf((float)clipSize, 0.0f, 0.99f);
	unsigned char *tip = nb_tip(env, clipMask, cx, cy, &s);
	nb_unpack_pm_abgr((uint32_t)(alphaType != 0 ? alphaType : strokeMode), k);
	nb_unpack((uint32_t)mode, cp);
	float share = nb_clampf(flip_h, 0.0f, 1.0f), thin = nb_clampf(flip_v, 0.0f, 1.0f);
	if (n > 0 && nb_read(env, dest, &s, dabs, n, 0.0f, 0, &buf) == 0) {
		float *cov = NULL;
		size_t covCap = 0;
		for (int i = 0; i < n; i++) {
			NbDab d = dabs[i];
			int box[4], cl[4];
			nb_fix_small(&d);
			if (d.a <= 0.0f) continue;
			nb_dab_box(d.x, d.y, nb_extent(&s, d.r), box);
			if (!nb_clip(&buf, box, cl)) continue;
			size_t bw = cl[2] - cl[0], need = bw * (cl[3] - cl[1]);
			if (need > covCap) {
				float *grown = realloc(cov, need * sizeof(float));
				if (grown == NULL) break;
				cov = grown;
				covCap = need;
			}
			float co = cosf(d.th), sn = sinf(d.th), sum = 0.0f, pick[4] = { 0, 0, 0, 0 };
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++) {
					float c = nb_cover(&s, d.r, co, sn, xx + 0.5f - d.x, yy + 0.5f - d.y);
					cov[(yy - cl[1]) * bw + xx - cl[0]] = c;
					if (c <= 0.0f) continue;
					nb_unpack(buf.px[row + xx], dp);
					for (int j = 0; j < 4; j++) pick[j] += c * dp[j];
					sum += c;
				}
			}
			if (sum <= 0.0f) continue;
			float rate = angleOffset > 0.0f ? 1.0f - expf(-d.ds / angleOffset) : 1.0f;
			for (int j = 0; j < 4; j++) {
				k[j] += (pick[j] / sum - k[j]) * rate;
				pnt[j] = cp[j] * share * thin + k[j] * (1.0f - share);
			}
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++) {
					float a = nb_clampf(d.a * cov[(yy - cl[1]) * bw + xx - cl[0]], 0.0f, 1.0f);
					if (a <= 0.0f) continue;
					nb_unpack(buf.px[row + xx], dp);
					for (int j = 0; j < 4; j++) dp[j] += (pnt[j] - dp[j]) * a;
					buf.px[row + xx] = nb_pack(dp);
				}
			}
		}
		free(cov);
		nb_finish(env, &buf, &s, dabs, n, mask);
	}
	if (rets != NULL) {
		jclass rc = (*env)->GetObjectClass(env, rets);
		jfieldID fi = (*env)->GetFieldID(env, rc, "intValue", "I");
		jfieldID ff = (*env)->GetFieldID(env, rc, "floatValue", "F");
		uint32_t carried = nb_pack_pm_abgr(k);
		/* 0 would read as a new stroke next time */
		if (fi != NULL) (*env)->SetIntField(env, rets, fi, (jint)(carried != 0 ? carried : 1u));
		if (ff != NULL) (*env)->SetFloatField(env, rets, ff, next);
		(*env)->DeleteLocalRef(env, rc);
	}
	free(tip);
	free(dabs);
	return next;
}

/* walk shared by blur, smudge and colour matrix: pressure drives size / strength unless fixed */
static void nb_filter_walk(NbWalk *w, jint pen, jdouble spacing, jdouble strength, int fixedSize, int fixedStrength)
{
	memset(w, 0, sizeof(*w));
	w->radius = (float)pen;
	w->minR = fixedSize ? 1.0f : 0.0f;
	w->alpha = nb_clampf((float)strength, 0.0f, 1.0f);
	w->minA = fixedStrength ? 1.0f : 0.0f;
	w->spacing = (float)spacing;
	w->lockRot = 1;
}

/*
 * Blur brush. Callers pass: start, pressure start/end, radius, spacing, strength, fixed size
 * (!press_size), fixed strength (!press_dens), softness, dirty rect. Each dab mixes the pixels
 * under it with their box blur (kernel radius 1 + radius / 8) by strength * coverage.
 */
JNIEXPORT jfloat JNICALL Java_util_Native_BlurPath(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jint pen, jdouble strength, jdouble intervalp, jboolean sync,
		jboolean loop, jint alphaType, jintArray mask)
{
	NbWalk w;
	NbShape s = { alphaType, NULL, 0, 0, 0.0f };
	RpPixels buf;
	int n;
	float next;
	nb_filter_walk(&w, pen, strength, intervalp, sync, loop);
	NbDab *dabs = nb_walk(env, pm, x, y, size, &w, &n, &next);
	int kmax = 1 + pen / 8;
	if (n > 0 && nb_read(env, dest, &s, dabs, n, (float)kmax, 0, &buf) == 0) {
		for (int i = 0; i < n; i++) {
			NbDab d = dabs[i];
			int box[4], cl[4], src[4], sbox[4];
			if (d.r < 0.5f || d.a <= 0.0f) continue;
			int kr = 1 + (int)(d.r / 8.0f);
			nb_dab_box(d.x, d.y, d.r, box);
			if (!nb_clip(&buf, box, cl)) continue;
			sbox[0] = cl[0] - kr;
			sbox[1] = cl[1] - kr;
			sbox[2] = cl[2] + kr;
			sbox[3] = cl[3] + kr;
			nb_clip(&buf, sbox, src);
			int bw = cl[2] - cl[0], bh = cl[3] - cl[1], sw = src[2] - src[0], sh = src[3] - src[1];
			float *pm4 = malloc((size_t)sw * sh * 4 * sizeof(float));
			float *hs = malloc((size_t)bw * sh * 4 * sizeof(float));
			float *out = malloc((size_t)bw * bh * 4 * sizeof(float));
			if (pm4 == NULL || hs == NULL || out == NULL) {
				free(pm4);
				free(hs);
				free(out);
				break;
			}
			float p[4];
			for (int yy = 0; yy < sh; yy++) {
				const uint32_t *row = buf.px + (size_t)(yy + src[1] - buf.y) * buf.w + src[0] - buf.x;
				for (int xx = 0; xx < sw; xx++) nb_unpack(row[xx], pm4 + ((size_t)yy * sw + xx) * 4);
			}
			/* box average with running sums: rows of the source box, then columns */
			for (int yy = 0; yy < sh; yy++) {
				const float *in = pm4 + (size_t)yy * sw * 4;
				float acc[4] = { 0, 0, 0, 0 };
				int lo = cl[0] - kr - src[0], hi = cl[0] + kr - src[0];
				for (int t = lo < 0 ? 0 : lo; t <= hi && t < sw; t++)
					for (int j = 0; j < 4; j++) acc[j] += in[t * 4 + j];
				for (int xx = 0; xx < bw; xx++, lo++, hi++) {
					if (xx > 0) {
						if (lo - 1 >= 0) for (int j = 0; j < 4; j++) acc[j] -= in[(lo - 1) * 4 + j];
						if (hi < sw) for (int j = 0; j < 4; j++) acc[j] += in[hi * 4 + j];
					}
					int cnt = (hi < sw ? hi : sw - 1) - (lo > 0 ? lo : 0) + 1;
					float *o = hs + ((size_t)yy * bw + xx) * 4;
					for (int j = 0; j < 4; j++) o[j] = acc[j] / cnt;
				}
			}
			for (int xx = 0; xx < bw; xx++) {
				float acc[4] = { 0, 0, 0, 0 };
				int lo = cl[1] - kr - src[1], hi = cl[1] + kr - src[1];
				for (int t = lo < 0 ? 0 : lo; t <= hi && t < sh; t++)
					for (int j = 0; j < 4; j++) acc[j] += hs[((size_t)t * bw + xx) * 4 + j];
				for (int yy = 0; yy < bh; yy++, lo++, hi++) {
					if (yy > 0) {
						if (lo - 1 >= 0) for (int j = 0; j < 4; j++) acc[j] -= hs[((size_t)(lo - 1) * bw + xx) * 4 + j];
						if (hi < sh) for (int j = 0; j < 4; j++) acc[j] += hs[((size_t)hi * bw + xx) * 4 + j];
					}
					int cnt = (hi < sh ? hi : sh - 1) - (lo > 0 ? lo : 0) + 1;
					float *o = out + ((size_t)yy * bw + xx) * 4;
					for (int j = 0; j < 4; j++) o[j] = acc[j] / cnt;
				}
			}
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++) {
					float a = d.a * nb_cover(&s, d.r, 1.0f, 0.0f, xx + 0.5f - d.x, yy + 0.5f - d.y);
					if (a <= 0.0f) continue;
					const float *o = out + ((size_t)(yy - cl[1]) * bw + xx - cl[0]) * 4;
					nb_unpack(buf.px[row + xx], p);
					for (int j = 0; j < 4; j++) p[j] += (o[j] - p[j]) * a;
					buf.px[row + xx] = nb_pack(p);
				}
			}
			free(pm4);
			free(hs);
			free(out);
		}
		nb_finish(env, &buf, &s, dabs, n, mask);
	}
	free(dabs);
	return next;
}

/* bilinear premultiplied sample of the buffer, clamped to its edges */
static void nb_buf_at(const RpPixels *b, float fx, float fy, float out[4])
{
	float p[4];
	fx -= b->x + 0.5f;
	fy -= b->y + 0.5f;
	int x0 = (int)floorf(fx), y0 = (int)floorf(fy);
	float ax = fx - x0, ay = fy - y0;
	out[0] = out[1] = out[2] = out[3] = 0.0f;
	for (int j = 0; j < 2; j++) {
		int yy = rp_clampi(y0 + j, 0, b->h - 1);
		for (int i = 0; i < 2; i++) {
			int xx = rp_clampi(x0 + i, 0, b->w - 1);
			float wt = (i ? ax : 1.0f - ax) * (j ? ay : 1.0f - ay);
			nb_unpack(b->px[(size_t)yy * b->w + xx], p);
			for (int k = 0; k < 4; k++) out[k] += wt * p[k];
		}
	}
}

/*
 * Smudge brush. Callers pass: start, pressure start/end, radius, spacing, strength, fixed
 * strength (!press_dens), softness, dirty rect. Each dab pulls the pixels from one step back
 * along the path into its place, by strength * coverage, so paint is dragged along the stroke.
 */
JNIEXPORT jfloat JNICALL Java_util_Native_SmudgePath(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jint pen, jdouble strength, jdouble intervalp, jboolean sync,
		jint alphaType, jintArray mask)
{
	NbWalk w;
	NbShape s = { alphaType, NULL, 0, 0, 0.0f };
	RpPixels buf;
	int n;
	float next;
	nb_filter_walk(&w, pen, strength, intervalp, 1, sync);
	NbDab *dabs = nb_walk(env, pm, x, y, size, &w, &n, &next);
	if (n > 0 && nb_read(env, dest, &s, dabs, n, 1.0f, 1, &buf) == 0) {
		float *out = NULL;
		size_t cap = 0;
		for (int i = 0; i < n; i++) {
			NbDab d = dabs[i];
			int box[4], cl[4];
			float dx = d.x - d.px, dy = d.y - d.py, p[4];
			if (d.r < 0.5f || d.a <= 0.0f || (dx == 0.0f && dy == 0.0f)) continue;
			nb_dab_box(d.x, d.y, d.r, box);
			if (!nb_clip(&buf, box, cl)) continue;
			size_t bw = cl[2] - cl[0], need = bw * (cl[3] - cl[1]) * 4;
			if (need > cap) {
				float *grown = realloc(out, need * sizeof(float));
				if (grown == NULL) break;
				out = grown;
				cap = need;
			}
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++) {
					float *o = out + ((yy - cl[1]) * bw + xx - cl[0]) * 4;
					float a = d.a * nb_cover(&s, d.r, 1.0f, 0.0f, xx + 0.5f - d.x, yy + 0.5f - d.y);
					nb_unpack(buf.px[row + xx], o);
					if (a <= 0.0f) continue;
					nb_buf_at(&buf, xx + 0.5f - dx, yy + 0.5f - dy, p);
					for (int j = 0; j < 4; j++) o[j] += (p[j] - o[j]) * a;
				}
			}
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++)
					buf.px[row + xx] = nb_pack(out + ((yy - cl[1]) * bw + xx - cl[0]) * 4);
			}
		}
		free(out);
		nb_finish(env, &buf, &s, dabs, n, mask);
	}
	free(dabs);
	return next;
}

/*
 * Colour-matrix brush. Callers pass: start, pressure start/end, radius, spacing, strength, fixed
 * size (!press_size), fixed strength (!press_dens), softness, the filter's 4x5 matrix (Android
 * ColorMatrix order, offsets in 0..255; a 5x5 matrix uses its first four rows), dirty rect.
 */
JNIEXPORT jfloat JNICALL Java_util_Native_ColorMatrixPath(JNIEnv *env, jclass cls, jobject dest, jobject pm,
		jfloat x, jfloat y, jfloat size, jint pen, jdouble strength, jdouble intervalp, jboolean sync,
		jboolean loop, jint alphaType, jfloatArray matrix, jintArray mask)
{
	NbWalk w;
	NbShape s = { alphaType, NULL, 0, 0, 0.0f };
	RpPixels buf;
	int n;
	float next, m[20];
	nb_filter_walk(&w, pen, strength, intervalp, sync, loop);
	NbDab *dabs = nb_walk(env, pm, x, y, size, &w, &n, &next);
	if (matrix != NULL && (*env)->GetArrayLength(env, matrix) >= 20 && n > 0
			&& nb_read(env, dest, &s, dabs, n, 0.0f, 0, &buf) == 0) {
		(*env)->GetFloatArrayRegion(env, matrix, 0, 20, m);
		for (int i = 0; i < n; i++) {
			NbDab d = dabs[i];
			int box[4], cl[4];
			if (d.r < 0.5f || d.a <= 0.0f) continue;
			nb_dab_box(d.x, d.y, d.r, box);
			if (!nb_clip(&buf, box, cl)) continue;
			for (int yy = cl[1]; yy < cl[3]; yy++) {
				size_t row = (size_t)(yy - buf.y) * buf.w - buf.x;
				for (int xx = cl[0]; xx < cl[2]; xx++) {
					float a = d.a * nb_cover(&s, d.r, 1.0f, 0.0f, xx + 0.5f - d.x, yy + 0.5f - d.y);
					if (a <= 0.0f) continue;
					uint32_t c = buf.px[row + xx];
					float in[4] = { RP_R(c), RP_G(c), RP_B(c), RP_A(c) }, o[4], p[4], q[4];
					for (int j = 0; j < 4; j++) {
						const float *r = m + j * 5;
						o[j] = nb_clampf(r[0] * in[0] + r[1] * in[1] + r[2] * in[2] + r[3] * in[3] + r[4],
								0.0f, 255.0f);
					}
					nb_unpack(c, p);
					nb_unpack(RP_ARGB((int)(o[3] + 0.5f), (int)(o[0] + 0.5f), (int)(o[1] + 0.5f),
							(int)(o[2] + 0.5f)), q);
					for (int j = 0; j < 4; j++) p[j] += (q[j] - p[j]) * a;
					buf.px[row + xx] = nb_pack(p);
				}
			}
		}
		nb_finish(env, &buf, &s, dabs, n, mask);
	}
	free(dabs);
	return next;
}
