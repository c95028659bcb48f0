/*
 * Turns pinch gestures into zoom and pan state on the shared Screen. onScaleBegin records the
 * current scale and the canvas point under the focus. onScale multiplies in each step's factor,
 * clamps the result, and places the offset so that this canvas point stays under the fingers,
 * shifting the screen offset by however much the listener's clamping moved it. onScaleEnd clears
 * the zooming flag and locks the listener. Scale and offset change only while the screen has a
 * listener.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
    /**
     * Focus position in canvas units, fixed when the gesture begins.
     */
    float focusOffsetX;
    float focusOffsetY;
    
    final Screen screen;

    /**
     * Zoom built up across onScale calls, seeded from the listener's scale at begin.
     */
    float scale = 1;

    ZoomGestureListener(Screen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (screen.onScreenEventListener != null) {

            scale *= detector.getScaleFactor();
            // Bounded to 0.05..10 before the listener's own clamp; for example, 8 times 1.5 gives
            // 12, stored as 10.
            scale = (scale < 0.05f) ? 0.05f : ((scale > 10f) ? 10f : scale);

            screen.zoomScale =
                    screen.onScreenEventListener.clampScale(scale,
                            screen.scaledCanvasWidth, screen.scaledCanvasHeight);

            screen.offsetX = detector.getFocusX() * screen.inverseScale;
            screen.offsetY = detector.getFocusY() * screen.inverseScale;

            // With focus at 300, focusOffsetX 100 and scale 2, the offset that keeps the focus
            // fixed is 100.
            int newOffsetXi = (int) (screen.offsetX - focusOffsetX *
                    screen.onScreenEventListener.getScale());
            int newOffsetYi = (int) (screen.offsetY - focusOffsetY *
                    screen.onScreenEventListener.getScale());

            int clOffsetX = screen.onScreenEventListener.clampOffsetX(newOffsetXi,
                    screen.scaledCanvasWidth, screen.scaledCanvasHeight);
            int clOffsetY = screen.onScreenEventListener.clampOffsetY(newOffsetYi,
                    screen.scaledCanvasWidth, screen.scaledCanvasHeight);

            // If clamping moved the offset, the screen offset takes the same shift; a new offset
            // of 100 clamped to 80 subtracts 20.
            screen.offsetX += clOffsetX - newOffsetXi;
            screen.offsetY += clOffsetY - newOffsetYi;

            screen.invalidate();
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (screen.onScreenEventListener != null) {
            screen.zoomScale =
                    screen.previousScale =
                            scale = screen.onScreenEventListener.getScale();

            screen.offsetX = detector.getFocusX() * screen.inverseScale;
            screen.offsetY = detector.getFocusY() * screen.inverseScale;
            screen.pivotX = detector.getFocusX() * screen.inverseScale;
            screen.pivotY = detector.getFocusY() * screen.inverseScale;

            // Subtracting the offset and dividing by scale maps the screen focus to canvas units,
            // so pivot 300, offset 100 and scale 2 give 100.
            focusOffsetX = (screen.pivotX - screen.onScreenEventListener.getOffsetX()) /
                    screen.onScreenEventListener.getScale();
            focusOffsetY = (screen.pivotY - screen.onScreenEventListener.getOffsetY()) /
                    screen.onScreenEventListener.getScale();

            screen.zooming = true;
        }

        screen.invalidate();

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (screen.onScreenEventListener != null) {
            screen.onScreenEventListener.setLocked(true);
        }

        screen.zooming = false;
        screen.invalidate();
    }
}
