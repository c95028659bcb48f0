/*
 * Defines what a canvas must offer the view. A colour, filter and lock flag are set from outside,
 * offset, scale and colour are read back, and scale and offsets are clamped against a render area.
 * It also loads a bitmap, handles touches, strokes paths into a bitmap, reports where it lies on
 * screen and draws itself through a matrix. Seven methods take the render width and height, so
 * callers pass the current view size on each call.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

public interface CanvasTool {
	
	void setFilter(PixelFilter filter);
	void setLocked(boolean locked);
	
    void setColor(int color);
    
    int getOffsetX();
    int getOffsetY();
    float getScale();
    int getColor();
    
    float clampScale(float scale, int renderWidth, int renderHeight);
    int clampOffsetX(int offsetX, int renderWidth, int renderHeight);
    int clampOffsetY(int offsetY, int renderWidth, int renderHeight);
    
	void loadBitmap(Bitmap bitmap, int renderWidth, int renderHeight);
	void onTouch(MotionEvent event, Bitmap bitmap, int renderWidth, int renderHeight);
	void drawTo(Canvas canvas, Matrix matrix, Paint paint);
	void drawPath(Path path, int taperIn, int taperOut, Bitmap bitmap, int renderWidth, int renderHeight);
	/**
	 * Writes where the canvas lies in a render area of the given size into rect; false when no project is open.
	 */
	boolean isVisible(final Rect rect, int renderWidth, int renderHeight);
}
