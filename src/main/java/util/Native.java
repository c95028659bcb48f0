package util;

import android.graphics.Bitmap;
import android.graphics.PathMeasure;

import java.util.ArrayList;

import jp.gr.java_conf.syou.raviolipaint_2.Project.Resouce;

//JNIで使う関数を定義
public class Native {

    static {
        // The native library must load before nativeClassInit can run; a false result makes class
        // initialization fail, so no native method is reachable afterwards.
        System.loadLibrary("RavioliPaint2");
        if (!nativeClassInit()) {
            throw new RuntimeException("native init failed");
        }
    }


	//JNI
	public static native boolean nativeClassInit();

	//ドローイングツール用関数
	public static native boolean enableMask(Bitmap bmp);
	/**
	 * getPixels and setPixels mirror the Bitmap calls of the same shape: offset and stride index
	 * the int array, and x, y, width and height select the bitmap region.
	 */
	public static native void getPixels(Bitmap src, int dest[], int offset, int stride, int x, int y, int width, int height);
	public static native void setPixels(Bitmap dest, int src[], int offset, int stride, int x, int y, int width, int height);
	public static native float BitmapSpot(Bitmap srcbmp, PathMeasure pm, float x, float y, float size, double angle, int count, double opacity, double flow, double interval, double intervalv
		, double scatter, double scatterv, double randomcolor, boolean sync, double density, Bitmap brush, boolean flip_h, double rotation, boolean fill, int mask[]);
	/**
	 * The stroke functions return a float, and BlendPath2 also takes a ToolRetValues that the
	 * native side can fill with extra results.
	 */
	public static native float BlendPath2(Bitmap dest, PathMeasure pm, float x, float y, float size, double angle, int count, double opacity, double flow, double interval, double intervalp
		, double scatter, double scatterp, double randomcolor, boolean sync, double density, int mode, int color, byte clipMask[], int cx, int cy, double clipSize, float flip_h, float flip_v
		, int alphaType, float angleOffset, int strokeMode, int mask[], ToolRetValues rets);
	public static native float BlurPath(Bitmap dest, PathMeasure pm, float x, float y, float size, int pen, double strength, double intervalp, boolean sync, boolean loop, int alphaType, int mask[]);
	public static native float SmudgePath(Bitmap dest, PathMeasure pm, float x, float y, float size, int pen, double strength, double intervalp, boolean sync, int alphaType, int mask[]);
	public static native float ColorMatrixPath(Bitmap dest, PathMeasure pm, float x, float y, float size, int pen, double strength, double intervalp, boolean sync, boolean loop, int alphaType, float matrix[], int mask[]);
	public static native float SpotPath2(Bitmap dest, PathMeasure pm, float x, float y, float size, double angle, int count, double opacity, double flow, double interval, double intervalp
		, double scatter, double scatterv, double randomcolor, boolean sync, double density, int mode, int color, int alphaType, byte clipMask[], int cx, int cy, double clipSize, int mask[]);
	public static native float SrSpotPath(Bitmap dest, PathMeasure pm, float x, float y, float size, double angle, int count, double opacity, double flow, double interval, double intervalp
		, double scatter, double scatterv, double randomcolor, boolean sync, double density, int mode, int color, int alphaType, byte clipMask[], int cx, int cy, double clipSize, int mask[], int mixMask[]);
	
	//画像処理フィルタ用関数
	public static native int ColorMatrix(int width, int height, int pixels[], float matrix[]);
	/**
	 * The filter functions work on the pixel array in place; callers in this package treat a
	 * return of 0 as success.
	 */
	public static native int Posterize(int width, int height, int pixels[], int figure);
	public static native int Gamma(int width, int height, int pixels[], double gamma);
	public static native int Level(int width, int height, int pixels[], int input_b, int input_w, int gamma, int output_b, int output_w);
	public static native int DeleteAlpha(int width, int height, int pixels[], int bgcolor);
	public static native int Convolution(int width, int height, int pixels[], float kernel[], int radius, int mode);
	public static native int Pixelization(int width, int height, int pixels[], int block);
	public static native int Diffuse(int width, int height, int pixels[], int range);
	public static native int Dither(int width, int height, int pixels[], int type, boolean color);
	public static native int DiffusionDither(int width, int height, int pixels[], boolean color);
	public static native int RandomDither(int width, int height, int pixels[], int figure, boolean color);
	public static native int Binalize(int width, int height, int pixels[], int threshold, boolean alpha);
	public static native int Grayscale(int width, int height, int pixels[], int mode);
	public static native int ColorHalftone(int width, int height, int pixels[], int radius, int cyan, int magenta, int yellow);

	//レイヤ用関数
	public static native int drawScreenAll(ArrayList<Resouce> resource, int cx, int cy, Bitmap scrbmp, float per, int x, int y);
	/**
	 * The layer functions read the Resouce list and draw into the given Bitmap, so the bitmap must
	 * be large enough for the requested region.
	 */
	public static native int drawScreen2(ArrayList<Resouce> resource, int cx, int cy, Bitmap scrbmp, int bx, int by, int scrx, int scry, float per, int curLayer, int gridMode);
	public static native int convert2Bitmap(ArrayList<Resouce> resource, Bitmap srcbmp);
	public static native int getMergedLayer(Resouce layer, Resouce scrLayer, Bitmap destBmp);
	public static native int copyBitmap(Bitmap src, int mask[], Bitmap dest, int x, int y, int maskx, int masky, int cx, int cy);
	
}
