package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import util.BitmapFilter;
import util.Filter;
import util.Native;

/**
 * Applies a util filter to the selection bounds of the layer bitmap. The pixels are read with a
 * margin of the filter's extent, and only the bounds are written back.
 */
public class FilterTask extends PixelFilter {

	final Filter filter;
	final int bgColor;
	final Bitmap mask;

	public FilterTask(Filter filter, int bgColor, Bitmap mask) {
		this.filter = filter;
		this.bgColor = bgColor;
		this.mask = mask;
	}

	/**
	 * diff receives the changed rectangle (left, top, right, bottom), empty when nothing was applied.
	 */
	@Override
	public boolean apply(Bitmap bitmap, int[] diff) {
		// Cleared first, so every false return reports an empty rectangle.
		diff[0] = diff[1] = diff[2] = diff[3] = 0;
		if (bitmap == null || bitmap.isRecycled())
			return false;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Rect rect = new Rect(0, 0, width, height);
		try {
			// The whole layer stays the target when the mask has no selected pixel.
			BitmapFilter.cropToContent(mask, rect);
		} catch (Exception e) {
			// Any exception while cropping also falls back to the whole layer.
			rect.set(0, 0, width, height);
		}
		int extent = filter.getExtent();
		// The margin lets the filter see neighbours of edge pixels, clamped to the bitmap: bounds
		// 10..50 with extent 16 read 0..66.
		int left = Math.max(rect.left - extent, 0);
		int top = Math.max(rect.top - extent, 0);
		int right = Math.min(rect.right + extent, width);
		int bottom = Math.min(rect.bottom + extent, height);
		int w = right - left;
		int h = bottom - top;
		int[] pixels = new int[w * h];
		Native.getPixels(bitmap, pixels, 0, w, left, top, w, h);
		// On failure the bitmap is not written and diff stays empty.
		if (!filter.apply(w, h, pixels, bgColor))
			return false;
		// The offset skips the margin: left margin 6 and top margin 4 in a 60-wide buffer give 6 +
		// 4*60 = 246.
		Native.setPixels(bitmap, pixels, (rect.left - left) + (rect.top - top) * w, w, rect.left, rect.top, rect.width(), rect.height());
		diff[0] = rect.left;
		diff[1] = rect.top;
		diff[2] = rect.right;
		diff[3] = rect.bottom;
		return true;
	}
}
