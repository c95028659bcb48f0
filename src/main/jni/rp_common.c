/* RavioliPaint2 native library: Bitmap and PathMeasure access through JNI calls on the objects. */
#include <stdlib.h>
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
