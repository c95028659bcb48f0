/*
 * Image button that marks its true state with a faint white wash and a half-transparent white
 * triangle in the bottom-right corner. Both are painted before the normal drawing, so the image
 * appears on top. setState repaints, and every size change rebuilds the triangle.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.widget.ImageButton;

public class TriangleToggleButton extends ImageButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts true, so the marker shows until setState(false) is called.
	 */
	private boolean state = true;
	private Path path = new Path();

	public boolean getState() {
		return state;
	}

	public void onDraw(Canvas canvas) {
		if (state) {
			// An alpha of 63 out of 255 gives a wash about a quarter opaque.
			canvas.drawARGB(63, 255, 255, 255);
			canvas.drawPath(path, paint);
		}
		super.onDraw(canvas);
	}

	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// small triangle in the bottom-right corner
		float triangleSize = (width * 0.2f);
		path.reset();
		path.moveTo(width, height);
		path.lineTo(width - triangleSize, height);
		path.lineTo(width, height - triangleSize);
		path.close();
	}

	public void setState(boolean whichState) {
		state = whichState;
		invalidate();
	}

	public TriangleToggleButton(Context context) {
		super(context);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		// Must follow setColor, which sets alpha to fully opaque along with the colour.
		paint.setAlpha(0x7f);
	}
}
