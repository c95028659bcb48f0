/*
 * RavioliPaint2 native library, part 1: start-up, pixel copies, the selection mask and layer
 * compositing (into a bitmap of the canvas size, or scaled and offset into the screen bitmap).
 * Layers are Project.Resouce objects; their fields are read by name on the object's own class.
 */
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "rp_common.h"

/* About this many pixels are handled per band, so big canvases need no full-size buffers. */
#define BAND_PIXELS (1 << 18)

static jmethodID g_list_size, g_list_get;
static int g_ready;

typedef struct {
	jobject bitmap;
	int width, height;
	int mode;
	float opacity;
} Layer;

JNIEXPORT jboolean JNICALL Java_util_Native_nativeClassInit(JNIEnv *env, jclass clazz)
{
	if (g_ready) return JNI_TRUE;
	jclass list = (*env)->FindClass(env, "java/util/List");
	if (list == NULL) return JNI_FALSE;
	g_list_size = (*env)->GetMethodID(env, list, "size", "()I");
	g_list_get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
	(*env)->DeleteLocalRef(env, list);
	if (g_list_size == NULL || g_list_get == NULL) return JNI_FALSE;
	g_ready = 1;
	return JNI_TRUE;
}

static void call_bitmap_pixels(JNIEnv *env, jobject bitmap, const char *name, jintArray arr, jint offset, jint stride, jint x, jint y, jint width, jint height)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
	(*env)->DeleteLocalRef(env, cls);
	if (m != NULL) (*env)->CallVoidMethod(env, bitmap, m, arr, offset, stride, x, y, width, height);
}

JNIEXPORT void JNICALL Java_util_Native_getPixels(JNIEnv *env, jclass clazz, jobject src, jintArray dest, jint offset, jint stride, jint x, jint y, jint width, jint height)
{
	call_bitmap_pixels(env, src, "getPixels", dest, offset, stride, x, y, width, height);
}

JNIEXPORT void JNICALL Java_util_Native_setPixels(JNIEnv *env, jclass clazz, jobject dest, jintArray src, jint offset, jint stride, jint x, jint y, jint width, jint height)
{
	call_bitmap_pixels(env, dest, "setPixels", src, offset, stride, x, y, width, height);
}

/* True if any mask pixel has alpha, i.e. protects (part of) a pixel from edits. */
JNIEXPORT jboolean JNICALL Java_util_Native_enableMask(JNIEnv *env, jclass clazz, jobject bmp)
{
	int w, h;
	if (rp_bitmap_size(env, bmp, &w, &h) != 0 || w <= 0) return JNI_FALSE;
	int band = BAND_PIXELS / w > 0 ? BAND_PIXELS / w : 1;
	for (int y = 0; y < h; y += band) {
		RpPixels p;
		if (rp_pixels_read(env, bmp, 0, y, w, band, &p) != 0) return JNI_FALSE;
		size_t n = (size_t)p.w * p.h;
		for (size_t i = 0; i < n; i++) {
			if (p.px[i] & 0xff000000u) {
				rp_pixels_free(&p);
				return JNI_TRUE;
			}
		}
		rp_pixels_free(&p);
	}
	return JNI_FALSE;
}

/*
 * Called as (layerBitmap, pixelCache, mask, left, top, right, bottom, 0, 0): within the region
 * (ordered and clamped to the bitmap), each pixel goes back towards its snapshot in pixelCache
 * (full-width layout) by the mask alpha: an opaque mask pixel keeps the old pixel, a clear one
 * the edit. Partial alpha mixes the two premultiplied. The last two arguments are not used.
 */
JNIEXPORT jint JNICALL Java_util_Native_copyBitmap(JNIEnv *env, jclass clazz, jobject bitmap, jintArray cache, jobject mask, jint x1, jint y1, jint x2, jint y2, jint cx, jint cy)
{
	int bw, bh;
	if (cache == NULL || mask == NULL || rp_bitmap_size(env, bitmap, &bw, &bh) != 0) return -1;
	if ((*env)->GetArrayLength(env, cache) < (jsize)((size_t)bw * bh)) return -1;
	int left = rp_clampi(x1 < x2 ? x1 : x2, 0, bw), right = rp_clampi(x1 < x2 ? x2 : x1, 0, bw);
	int top = rp_clampi(y1 < y2 ? y1 : y2, 0, bh), bottom = rp_clampi(y1 < y2 ? y2 : y1, 0, bh);
	if (left >= right || top >= bottom) return 0;
	RpPixels img, msk;
	if (rp_pixels_read(env, bitmap, left, top, right - left, bottom - top, &img) != 0) return -1;
	if (rp_pixels_read(env, mask, left, top, right - left, bottom - top, &msk) != 0) {
		rp_pixels_free(&img);
		return -1;
	}
	/* The mask may be smaller than the layer; only their common part is restored. */
	int w = msk.w < img.w ? msk.w : img.w, h = msk.h < img.h ? msk.h : img.h;
	uint32_t *old = malloc((size_t)w * sizeof(uint32_t));
	if (old == NULL) {
		rp_pixels_free(&img);
		rp_pixels_free(&msk);
		return -1;
	}
	for (int y = 0; y < h; y++) {
		(*env)->GetIntArrayRegion(env, cache, (jsize)((size_t)(top + y) * bw + left), w, (jint *)old);
		uint32_t *row = img.px + (size_t)y * img.w;
		const uint32_t *mrow = msk.px + (size_t)y * msk.w;
		for (int x = 0; x < w; x++) {
			uint32_t m = RP_A(mrow[x]);
			if (m == 0) continue;
			if (m == 255) {
				row[x] = old[x];
				continue;
			}
			uint32_t e = row[x], c = old[x];
			uint32_t we = RP_A(e) * (255 - m), wc = RP_A(c) * m, sum = we + wc;
			if (sum == 0) {
				row[x] = 0;
				continue;
			}
			uint32_t half = sum / 2;
			row[x] = RP_ARGB((sum + 127) / 255,
				(RP_R(e) * we + RP_R(c) * wc + half) / sum,
				(RP_G(e) * we + RP_G(c) * wc + half) / sum,
				(RP_B(e) * we + RP_B(c) * wc + half) / sum);
		}
	}
	free(old);
	rp_pixels_write(env, &img);
	rp_pixels_free(&img);
	rp_pixels_free(&msk);
	return 0;
}

/* Reads one layer's bitmap, visibility, alpha (percent) and blend mode; 1 if it is drawn, 0 if skipped, -1 on error. */
static int read_layer(JNIEnv *env, jobject res, Layer *l)
{
	if (res == NULL) return 0;
	jclass cls = (*env)->GetObjectClass(env, res);
	jfieldID fb = (*env)->GetFieldID(env, cls, "bitmap", "Landroid/graphics/Bitmap;");
	jfieldID fv = fb ? (*env)->GetFieldID(env, cls, "visible", "Z") : NULL;
	jfieldID fa = fv ? (*env)->GetFieldID(env, cls, "alpha", "I") : NULL;
	jfieldID fm = fa ? (*env)->GetFieldID(env, cls, "blendMode", "I") : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (fm == NULL) return -1;
	int alpha = (*env)->GetIntField(env, res, fa);
	if (!(*env)->GetBooleanField(env, res, fv) || alpha <= 0) return 0;
	l->bitmap = (*env)->GetObjectField(env, res, fb);
	if (l->bitmap == NULL) return 0;
	if (rp_bitmap_size(env, l->bitmap, &l->width, &l->height) != 0) return -1;
	l->mode = (*env)->GetIntField(env, res, fm);
	l->opacity = alpha >= 100 ? 1.0f : alpha / 100.0f;
	return 1;
}

/* Collects the drawn layers of a List<Resouce>, bottom (index 0) first; returns their count or -1. */
static int read_layer_list(JNIEnv *env, jobject list, Layer **out)
{
	*out = NULL;
	if (list == NULL) return 0;
	if (!g_ready && !Java_util_Native_nativeClassInit(env, NULL)) return -1;
	int n = (*env)->CallIntMethod(env, list, g_list_size);
	if ((*env)->ExceptionCheck(env)) return -1;
	if (n <= 0) return 0;
	if ((*env)->EnsureLocalCapacity(env, n * 2 + 16) != 0) return -1;
	Layer *ls = calloc((size_t)n, sizeof(Layer));
	if (ls == NULL) return -1;
	int count = 0;
	for (int i = 0; i < n; i++) {
		jobject res = (*env)->CallObjectMethod(env, list, g_list_get, i);
		int r = (*env)->ExceptionCheck(env) ? -1 : read_layer(env, res, &ls[count]);
		if (res != NULL) (*env)->DeleteLocalRef(env, res);
		if (r < 0) {
			free(ls);
			return -1;
		}
		count += r;
	}
	*out = ls;
	return count;
}

/*
 * Renders the layers into target[left..right) x [top..bottom) (clipped to the target): target
 * pixel (sx, sy) shows canvas pixel floor((sx + 0.5 - ox) / scale), likewise for y, i.e. canvas
 * pixel c covers target [c * scale + ox, (c + 1) * scale + ox). The layers are composited bottom
 * first over transparent, and the result replaces the target pixels. Target pixels outside the
 * canvas become transparent if clearOutside is set, and are left untouched otherwise.
 */
static int render(JNIEnv *env, Layer *ls, int nl, int cw, int ch, jobject target, int left, int top, int right, int bottom, double scale, int ox, int oy, int clearOutside)
{
	int tw, th;
	if (target == NULL || !(scale > 0.0) || rp_bitmap_size(env, target, &tw, &th) != 0) return -1;
	left = rp_clampi(left, 0, tw);
	right = rp_clampi(right, 0, tw);
	top = rp_clampi(top, 0, th);
	bottom = rp_clampi(bottom, 0, th);
	if (left >= right || top >= bottom) return 0;

	int sw = right - left;
	int *cols = malloc((size_t)sw * sizeof(int));   /* column index into the unique list, or -1 */
	int *ux = malloc((size_t)sw * sizeof(int));     /* unique canvas x, increasing */
	if (cols == NULL || ux == NULL) {
		free(cols);
		free(ux);
		return -1;
	}
	int nux = 0, first = -1, last = -1;
	for (int i = 0; i < sw; i++) {
		double c = floor((left + i + 0.5 - ox) / scale);
		if (c < 0 || c >= cw) {
			cols[i] = -1;
			continue;
		}
		if (nux == 0 || ux[nux - 1] != (int)c) ux[nux++] = (int)c;
		cols[i] = nux - 1;
		if (first < 0) first = i;
		last = i;
	}
	if (!clearOutside) {
		/* Only the columns over the canvas are touched. */
		if (nux == 0) {
			free(cols);
			free(ux);
			return 0;
		}
		memmove(cols, cols + first, (size_t)(last - first + 1) * sizeof(int));
		left += first;
		sw = last - first + 1;
		int t = top, b = bottom;
		while (t < b && (floor((t + 0.5 - oy) / scale) < 0 || floor((t + 0.5 - oy) / scale) >= ch)) t++;
		while (b > t && (floor((b - 0.5 - oy) / scale) < 0 || floor((b - 0.5 - oy) / scale) >= ch)) b--;
		top = t;
		bottom = b;
		if (top >= bottom) {
			free(cols);
			free(ux);
			return 0;
		}
	}

	int span = nux > 0 ? ux[nux - 1] - ux[0] + 1 : 0;  /* canvas columns read per row */
	int contiguous = span == nux;
	int bandRows = BAND_PIXELS / (sw > span ? sw : (span > 0 ? span : 1));
	if (bandRows < 1) bandRows = 1;
	if (bandRows > bottom - top) bandRows = bottom - top;

	int *rows = malloc((size_t)bandRows * sizeof(int));
	int *uy = malloc((size_t)bandRows * sizeof(int));
	uint32_t *comp = malloc((size_t)bandRows * (nux > 0 ? nux : 1) * sizeof(uint32_t));
	uint32_t *raw = malloc((size_t)bandRows * (span > 0 ? span : 1) * sizeof(uint32_t));
	uint32_t *sample = contiguous ? NULL : malloc((size_t)bandRows * nux * sizeof(uint32_t));
	uint32_t *out = malloc((size_t)bandRows * sw * sizeof(uint32_t));
	/* Bitmap.getPixels may copy its whole int[] (it does under Robolectric), so each call gets an array of its own size. */
	jintArray jrow = (*env)->NewIntArray(env, span > 0 ? span : 1);
	jintArray jout = NULL;
	jclass tcls = NULL;
	jmethodID setm = NULL;
	int result = -1;
	if (rows == NULL || uy == NULL || comp == NULL || raw == NULL || (!contiguous && sample == NULL) || out == NULL || jrow == NULL) goto done;
	tcls = (*env)->GetObjectClass(env, target);
	setm = (*env)->GetMethodID(env, tcls, "setPixels", "([IIIIIII)V");
	if (setm == NULL) goto done;
	jout = (*env)->NewIntArray(env, (jsize)((size_t)bandRows * sw));
	if (jout == NULL) goto done;

	for (int y0 = top; y0 < bottom; y0 += bandRows) {
		int bh = bottom - y0 < bandRows ? bottom - y0 : bandRows;
		int nuy = 0;
		for (int j = 0; j < bh; j++) {
			double c = floor((y0 + j + 0.5 - oy) / scale);
			if (c < 0 || c >= ch || nux == 0) {
				rows[j] = -1;
				continue;
			}
			if (nuy == 0 || uy[nuy - 1] != (int)c) uy[nuy++] = (int)c;
			rows[j] = nuy - 1;
		}
		size_t ncomp = (size_t)nuy * nux;
		memset(comp, 0, ncomp * sizeof(uint32_t));
		for (int l = 0; l < nl && nuy > 0; l++) {
			Layer *L = &ls[l];
			/* Canvas columns ux[0] .. ux[0] + rw - 1 exist in this layer's bitmap. */
			int rw = L->width - ux[0] < span ? L->width - ux[0] : span;
			if (rw <= 0) continue;
			jclass lcls = (*env)->GetObjectClass(env, L->bitmap);
			jmethodID getm = (*env)->GetMethodID(env, lcls, "getPixels", "([IIIIIII)V");
			(*env)->DeleteLocalRef(env, lcls);
			if (getm == NULL) goto done;
			for (int j = 0; j < nuy;) {
				int k = j + 1;
				while (k < nuy && uy[k] == uy[k - 1] + 1) k++;
				int y = uy[j], n = k - j;
				if (y + n > L->height) n = L->height - y;
				if (n > 0) {
					jintArray arr = n == 1 ? jrow : (*env)->NewIntArray(env, (jsize)((size_t)n * rw));
					if (arr == NULL) goto done;
					(*env)->CallVoidMethod(env, L->bitmap, getm, arr, 0, rw, ux[0], y, rw, n);
					for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++)
						(*env)->GetIntArrayRegion(env, arr, i * rw, rw, (jint *)(raw + (size_t)(j + i) * span));
					if (arr != jrow) (*env)->DeleteLocalRef(env, arr);
					if ((*env)->ExceptionCheck(env)) goto done;
				}
				j = k;
			}
			/* Rows or columns past this layer's bitmap are transparent. */
			for (int j = 0; j < nuy; j++) {
				uint32_t *r = raw + (size_t)j * span;
				if (uy[j] >= L->height) memset(r, 0, (size_t)span * sizeof(uint32_t));
				else if (rw < span) memset(r + rw, 0, (size_t)(span - rw) * sizeof(uint32_t));
			}
			const uint32_t *src = raw;
			if (!contiguous) {
				for (int j = 0; j < nuy; j++) {
					const uint32_t *r = raw + (size_t)j * span;
					uint32_t *s = sample + (size_t)j * nux;
					for (int i = 0; i < nux; i++) s[i] = r[ux[i] - ux[0]];
				}
				src = sample;
			}
			if (l == 0 && L->opacity >= 1.0f) memcpy(comp, src, ncomp * sizeof(uint32_t));
			else rp_blend_span(comp, src, ncomp, L->mode, L->opacity);
		}
		for (int j = 0; j < bh; j++) {
			uint32_t *o = out + (size_t)j * sw;
			if (rows[j] < 0) {
				memset(o, 0, (size_t)sw * sizeof(uint32_t));
				continue;
			}
			const uint32_t *c = comp + (size_t)rows[j] * nux;
			for (int i = 0; i < sw; i++) o[i] = cols[i] < 0 ? 0 : c[cols[i]];
		}
		(*env)->SetIntArrayRegion(env, jout, 0, (jsize)((size_t)bh * sw), (const jint *)out);
		(*env)->CallVoidMethod(env, target, setm, jout, 0, sw, left, y0, sw, bh);
		if ((*env)->ExceptionCheck(env)) goto done;
	}
	result = 0;
done:
	if (jout != NULL) (*env)->DeleteLocalRef(env, jout);
	if (tcls != NULL) (*env)->DeleteLocalRef(env, tcls);
	if (jrow != NULL) (*env)->DeleteLocalRef(env, jrow);
	free(cols);
	free(ux);
	free(rows);
	free(uy);
	free(comp);
	free(raw);
	free(sample);
	free(out);
	return result;
}

static void free_layers(JNIEnv *env, Layer *ls, int n)
{
	for (int i = 0; i < n; i++) (*env)->DeleteLocalRef(env, ls[i].bitmap);
	free(ls);
}

/* Composites all layers, with their visibility, opacity and blend mode, into dest at 1:1. */
JNIEXPORT jint JNICALL Java_util_Native_convert2Bitmap(JNIEnv *env, jclass clazz, jobject list, jobject dest)
{
	int w, h;
	if (rp_bitmap_size(env, dest, &w, &h) != 0) return -1;
	Layer *ls;
	int n = read_layer_list(env, list, &ls);
	if (n < 0) return -1;
	int r = render(env, ls, n, w, h, dest, 0, 0, w, h, 1.0, 0, 0, 1);
	free_layers(env, ls, n);
	return r;
}

/* Composites the lower layer and then the upper one into dest, as convert2Bitmap does. */
JNIEXPORT jint JNICALL Java_util_Native_getMergedLayer(JNIEnv *env, jclass clazz, jobject lower, jobject upper, jobject dest)
{
	int w, h;
	if (rp_bitmap_size(env, dest, &w, &h) != 0) return -1;
	Layer ls[2];
	int n = 0;
	jobject pair[2] = { lower, upper };
	for (int i = 0; i < 2; i++) {
		int r = read_layer(env, pair[i], &ls[n]);
		if (r < 0) {
			for (int k = 0; k < n; k++) (*env)->DeleteLocalRef(env, ls[k].bitmap);
			return -1;
		}
		n += r;
	}
	int r = render(env, ls, n, w, h, dest, 0, 0, w, h, 1.0, 0, 0, 1);
	for (int k = 0; k < n; k++) (*env)->DeleteLocalRef(env, ls[k].bitmap);
	return r;
}

/* Renders the canvas (cw x ch) into the whole screen bitmap; the screen outside the canvas becomes transparent. */
JNIEXPORT jint JNICALL Java_util_Native_drawScreenAll(JNIEnv *env, jclass clazz, jobject list, jint cw, jint ch, jobject screen, jfloat scale, jint ox, jint oy)
{
	int sw, sh;
	if (rp_bitmap_size(env, screen, &sw, &sh) != 0) return -1;
	Layer *ls;
	int n = read_layer_list(env, list, &ls);
	if (n < 0) return -1;
	int r = render(env, ls, n, cw, ch, screen, 0, 0, sw, sh, scale, ox, oy, 1);
	free_layers(env, ls, n);
	return r;
}

/*
 * Called as (layers, cw, ch, screen, left, top, right, bottom, scale, offsetX, offsetY): renders
 * only the screen rectangle [left, right) x [top, bottom), and only where it lies over the canvas.
 */
JNIEXPORT jint JNICALL Java_util_Native_drawScreen2(JNIEnv *env, jclass clazz, jobject list, jint cw, jint ch, jobject screen, jint left, jint top, jint right, jint bottom, jfloat scale, jint ox, jint oy)
{
	Layer *ls;
	int n = read_layer_list(env, list, &ls);
	if (n < 0) return -1;
	int r = render(env, ls, n, cw, ch, screen, left, top, right, bottom, scale, ox, oy, 0);
	free_layers(env, ls, n);
	return r;
}
