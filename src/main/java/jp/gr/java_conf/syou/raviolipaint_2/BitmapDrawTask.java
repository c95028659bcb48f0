/*
 * Composites a stored source bitmap onto a target bitmap through a matrix, with the stored alpha
 * and, when antiAlias is set, smoothed edges and bitmap filtering.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapDrawTask extends PixelFilter {

	final Matrix matrix;
	final Bitmap bitmap;
	final int alpha;
	final boolean antiAlias;

	public BitmapDrawTask(Bitmap bitmap, Matrix matrix, int alpha,
			boolean antiAlias) {
		this.matrix = matrix;
		this.bitmap = bitmap;
		this.alpha = alpha;
		this.antiAlias = antiAlias;
	}

	@Override
	public boolean apply(Bitmap bitmap, int[] diff) {
		boolean result;
		// A null or recycled target returns false and leaves diff unchanged.
		if (bitmap == null || bitmap.isRecycled())
			result = false;
		else {
			Canvas tempCanvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(antiAlias);
			paint.setStyle(Paint.Style.FILL);
			paint.setFilterBitmap(antiAlias);
			paint.setAlpha(alpha);
			tempCanvas.drawBitmap(this.bitmap, matrix, paint);
			// The whole target, from 0,0 to its width and height, is reported as changed, whatever
			// area the matrix covered.
			diff[0] = 0;
			diff[1] = 0;
			diff[2] = bitmap.getWidth();
			diff[3] = bitmap.getHeight();
			result = true;
		}
		return result;
	}

}
