/*
 * Declares the contract for a touch tool bound to one Screen. Subclasses consume touch events and
 * moves, then paint a frame, an overlay placed by the canvas offset and scale, and pixels into a
 * bitmap, and return to their starting state through reset. The Screen is handed in once at
 * construction and kept in a protected field for subclasses to use.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public abstract class BaseTool {
    protected Screen screen;

    public BaseTool(Screen screen) {
        this.screen = screen;
    }

    public abstract boolean handleTouchEvent(MotionEvent event);

    public abstract void handleTouchMove(MotionEvent event, float touchScale);

    public abstract void drawFrame(Canvas canvas,
                                   Paint framePaint,
                                   Paint backgroundPaint);

    /**
     * Overlay is drawn with the canvas offset and scale, then multiplied by the screen's display
     * scale.
     */
    public abstract void drawOverlay(Canvas canvas,
                                     int offsetX,
                                     int offsetY,
                                     float scale,
                                     float displayScale);

    public abstract void drawBitmap(Bitmap bitmap,
                                    int offsetX,
                                    int offsetY,
                                    float scale);

    public abstract void reset();
}
