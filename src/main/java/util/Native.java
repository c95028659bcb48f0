/*
 * Declares the JNI entry points of the RavioliPaint2 library: pixel copying, drawing tools that
 * work along a PathMeasure, image filters and layer functions. The static block loads the library
 * and runs nativeClassInit before any other native method can be called. If loading or init fails,
 * the class cannot initialize. Filter functions return int codes, and the filters in this package
 * treat 0 as success.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.PathMeasure;

import java.util.ArrayList;

import jp.gr.java_conf.syou.raviolipaint_2.Project.Resouce;

//JNIで使う関数を定義
public class Native {

    static {
        // Loading must come first because nativeClassInit is itself native; a missing library
        // makes loadLibrary throw UnsatisfiedLinkError.
        System.loadLibrary("RavioliPaint2");
        // A false result throws from the static initializer. The JVM reports this as
        // ExceptionInInitializerError on first use, and later uses fail with NoClassDefFoundError.
        if (!nativeClassInit()) {
            throw new RuntimeException("native init failed");
        }
    }


	//JNI
	public static native boolean nativeClassInit();

	//ドローイングツール用関数
	public static native boolean enableMask(Bitmap mask);
	/**
	 * Parameters follow the order of Bitmap.getPixels and setPixels: the array offset, the row
	 * stride, then x, y, width and height.
	 */
	public static native void getPixels(Bitmap src, int dest[], int offset, int stride, int x, int y, int width, int height);
	public static native void setPixels(Bitmap dest, int src[], int offset, int stride, int x, int y, int width, int height);
	/**
	 * The path tools share a pattern: a PathMeasure with a start value, pressures at both ends,
	 * then radius, opacity and rotation settings with minimum and jitter variants, and a dirtyRect
	 * int array.
	 */
	public static native float BitmapSpot(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, double scatter, int radius, double minRadius, double radiusJitter, double opacity, double minOpacity
		, double opacityJitter, double rotation, double rotationJitter, boolean lockRotation, double spacing, Bitmap tip, boolean filter, double flattening, boolean lockAlpha, int dirtyRect[]);
	/**
	 * Only this tool also takes a ToolRetValues, whose setters give the native side a float slot
	 * and an int slot beside the float return value.
	 */
	public static native float BlendPath2(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, double scatter, int radius, double minRadius, double radiusJitter, double opacity, double minOpacity
		, double opacityJitter, double rotation, double rotationJitter, boolean lockRotation, double spacing, int color, int softness, byte tip[], int tipWidth, int tipHeight, double flattening, float brushShare, float undilutedShare
		, int carriedColor, float persistenceLength, int tipColor, int dirtyRect[], ToolRetValues rets);
	public static native float BlurPath(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, int radius, double spacing, double strength, boolean fixedSize, boolean fixedStrength, int softness, int dirtyRect[]);
	public static native float SmudgePath(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, int radius, double spacing, double strength, boolean fixedStrength, int softness, int dirtyRect[]);
	public static native float ColorMatrixPath(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, int radius, double spacing, double strength, boolean fixedSize, boolean fixedStrength, int softness, float matrix[], int dirtyRect[]);
	public static native float SpotPath2(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, double scatter, int radius, double minRadius, double radiusJitter, double opacity, double minOpacity
		, double opacityJitter, double rotation, double rotationJitter, boolean lockRotation, double spacing, int blendMode, int color, int softness, byte tip[], int tipWidth, int tipHeight, double flattening, int dirtyRect[]);
	/**
	 * Takes the same parameters as SpotPath2, plus a layerCache int array.
	 */
	public static native float SrSpotPath(Bitmap dest, PathMeasure pm, float start, float startPressure, float endPressure, double scatter, int radius, double minRadius, double radiusJitter, double opacity, double minOpacity
		, double opacityJitter, double rotation, double rotationJitter, boolean lockRotation, double spacing, int blendMode, int color, int softness, byte tip[], int tipWidth, int tipHeight, double flattening, int dirtyRect[], int layerCache[]);
	
	//画像処理フィルタ用関数
	public static native int ColorMatrix(int width, int height, int pixels[], float matrix[]);
	/**
	 * Each filter takes width, height and the int pixel buffer, then its own settings; the Filter
	 * subclasses here pass their buffer through and compare the result with 0.
	 */
	public static native int Posterize(int width, int height, int pixels[], int levels);
	public static native int Gamma(int width, int height, int pixels[], double gamma);
	public static native int Level(int width, int height, int pixels[], int minIn, int maxIn, int gamma, int minOut, int maxOut);
	public static native int DeleteAlpha(int width, int height, int pixels[], int bgColor);
	/**
	 * GaussianBlurFilter passes a kernel of (2*radius+1) squared weights with the matching radius
	 * and mode 0.
	 */
	public static native int Convolution(int width, int height, int pixels[], float kernel[], int radius, int mode);
	public static native int Pixelization(int width, int height, int pixels[], int block);
	public static native int Diffuse(int width, int height, int pixels[], int range);
	public static native int Dither(int width, int height, int pixels[], int type, boolean color);
	public static native int DiffusionDither(int width, int height, int pixels[], boolean color);
	public static native int RandomDither(int width, int height, int pixels[], int spread, boolean color);
	public static native int Binalize(int width, int height, int pixels[], int threshold, boolean color);
	public static native int Grayscale(int width, int height, int pixels[], int mode);
	public static native int ColorHalftone(int width, int height, int pixels[], int radius, int cyan, int magenta, int yellow);

	//レイヤ用関数
	public static native int drawScreenAll(ArrayList<Resouce> layers, int canvasWidth, int canvasHeight, Bitmap screen, float scale, int offsetX, int offsetY);
	/**
	 * Takes drawScreenAll's arguments plus a left, top, right, bottom rectangle, placed before
	 * scale and the offsets.
	 */
	public static native int drawScreen2(ArrayList<Resouce> layers, int canvasWidth, int canvasHeight, Bitmap screen, int left, int top, int right, int bottom, float scale, int offsetX, int offsetY);
	public static native int convert2Bitmap(ArrayList<Resouce> layers, Bitmap dest);
	public static native int getMergedLayer(Resouce lower, Resouce upper, Bitmap dest);
	public static native int copyBitmap(Bitmap bitmap, int pixelCache[], Bitmap mask, int left, int top, int right, int bottom, int cx, int cy);
	
}
