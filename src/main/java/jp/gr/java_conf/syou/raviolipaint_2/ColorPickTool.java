/*
 * Samples a colour from the screen under the finger, shows it in a preview disc while pressed, and
 * on release hands it to the screen's listener and removes the tool. handleTouchEvent stores
 * pressed, touchX, touchY and color, and drawOverlay reads them to draw the preview. drawFrame
 * paints a close button at 72dp, 4dp, and handleTouchEvent tests for a tap in that same square.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class ColorPickTool extends BaseTool {
	/**
	 * Outline and fill for the preview disc; the fill colour is set to the picked colour on each
	 * draw.
	 */
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0xFF000000;
	private boolean pressed = false;
	private float touchX;
	private float touchY;
    private int originX;
    private int originY;

	public ColorPickTool(Screen screen) {
		super(screen);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
        originX = AppUtils.dpToPixelsRounded(72, screen.getContext());
        originY = AppUtils.dpToPixelsRounded(4, screen.getContext());
	}

	@Override
	public void handleTouchMove(MotionEvent event, float magnification) {
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Only a down strictly inside the close square cancels without picking; every other event,
		// including downs elsewhere, samples a colour.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getX() < originX + screen.buttonSize && event.getX() > originX
				&& event.getY() < originY + screen.buttonSize
				&& event.getY() > originY) {
				screen.clearTool();
				screen.invalidate();
				pressed = false;
		} else {
			pressed = true;
			// When mirrored, x is reflected across the view width before sampling, and the preview
			// uses that same reflected x.
			if (screen.isMirrored()) {
				touchX = screen.getWidth() - event.getX();
				touchY = event.getY();
			} else {
				touchX = event.getX();
				touchY = event.getY();
			}
			color = screen.getColorAt(touchX, touchY);
			// Only the up commits: the tool is cleared first, then the listener, if there is one,
			// gets the last sampled colour.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				screen.clearTool();
				if (screen.getOnScreenEventListener() != null)
					screen.getOnScreenEventListener().setColor(color);
				pressed = false;
			}
		}
		return true;
	}

	@Override
	public void drawBitmap(Bitmap bitmap, int offsetX, int offsetY,
			float displayScale) {
		// does nothing
	}

	@Override
	public void drawOverlay(Canvas canvas, int offsetX, int offsetY,
			float displayScale, float magnification) {
		if (pressed) {
			fillPaint.setColor(color);
			// The disc is centred two button sizes above the touch point with a radius of half a
			// button, filled first and then outlined.
			canvas.drawCircle(touchX, touchY - screen.buttonSize * 2,
					screen.buttonSize * 0.5f, fillPaint);
			canvas.drawCircle(touchX, touchY - screen.buttonSize * 2,
					screen.buttonSize * 0.5f, strokePaint);
		}
	}

	@Override
	public void drawFrame(Canvas canvas, Paint paint, Paint focusPaint) {
		focusPaint.setColor(0xCC000000);
		canvas.drawRect(originX, originY, originX + screen.buttonSize, originY + screen.buttonSize,
				focusPaint);
		canvas.drawLine(originX + screen.buttonSize * 0.25f, originY + screen.buttonSize * 0.25f,
				originX + screen.buttonSize * 0.75f, originY + screen.buttonSize * 0.75f, paint);
		canvas.drawLine(originX + screen.buttonSize * 0.25f, originY + screen.buttonSize * 0.75f,
				originX + screen.buttonSize * 0.75f, originY + screen.buttonSize * 0.25f, paint);
	}

	@Override
	public void reset() {
		pressed = false;
	}
}
