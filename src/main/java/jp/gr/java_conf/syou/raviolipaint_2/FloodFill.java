package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Region;
import android.os.AsyncTask;

import java.util.Arrays;

/**
 * Bucket fill shared by the bucket and selection tools: finds the area around a point whose
 * colour is within a tolerance of the colour there, and hands it over as a Region.
 */
public class FloodFill {
	
	/**
	 * Both methods run on the UI thread.
	 */
	public interface FillCallback {
		void onStart();
		
		// region is null when the fill could not be made
		void onRegionFilled(Region region);
	}
	
	/**
	 * Fills from (x, y) of the source. tolerance 0..1 is the largest difference of a colour
	 * channel (premultiplied, so all clear pixels match each other) as a part of 255. The source
	 * is read every sampleSize pixels (1 = every pixel); contiguous false takes every matching
	 * pixel instead of only those connected to the point. The area grows by expansion pixels.
	 */
	public static class BucketFillTask extends AsyncTask<Void, Void, Region> {
		private final int[] pixels;
		private final int width;
		private final int height;
		private final int startX;
		private final int startY;
		private final double tolerance;
		private final int sampleSize;
		private final boolean contiguous;
		private final int expansion;
		private FillCallback callback;
		
		// The pixels are copied here, on the caller's thread, so the source may change afterwards.
		// context is the callers' activity; the fill itself does not need it.
		public BucketFillTask(Context context, Bitmap source, int x, int y, double tolerance,
				int sampleSize, boolean contiguous, int expansion) {
			this.width = source.getWidth();
			this.height = source.getHeight();
			// Holds the whole bitmap, width times height ints.
			this.pixels = new int[width * height];
			source.getPixels(pixels, 0, width, 0, 0, width, height);
			this.startX = x;
			this.startY = y;
			this.tolerance = tolerance;
			// A sampleSize below 1 becomes 1, and a negative expansion becomes 0.
			this.sampleSize = Math.max(1, sampleSize);
			this.contiguous = contiguous;
			this.expansion = Math.max(0, expansion);
		}
		
		public void setCallback(FillCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.onStart();
			}
		}
		
		@Override
		protected Region doInBackground(Void... params) {
			// A start point outside the bitmap gives a null region.
			if (startX < 0 || startY < 0 || startX >= width || startY >= height) {
				return null;
			}
			// the fill works on a grid of sampleSize x sampleSize cells
			final int s = sampleSize;
			// Rounded up so the last cells cover the edge, e.g. width 1001 with s 4 gives 251
			// columns.
			final int gw = (width + s - 1) / s;
			final int gh = (height + s - 1) / s;
			// Tolerance is clamped to 0..1 first; 0.1 gives 0.1*255 = 25.5, rounded to 26.
			final int limit = (int) Math.round(Math.max(0.0, Math.min(1.0, tolerance)) * 255);
			// The seed is the top-left pixel of the start cell, e.g. x 7 with s 4 samples x 4.
			final int seed = premultiply(pixels[(startY / s) * s * width + (startX / s) * s]);
			boolean[] mask = new boolean[gw * gh];
			
			if (contiguous) {
				// scanline fill, 4-connected
				int[] stack = new int[64];
				int size = 0;
				stack[size++] = (startY / s) * gw + startX / s;
				while (size > 0) {
					int index = stack[--size];
					// A cell can be pushed more than once, so filled cells are skipped here.
					if (mask[index]) continue;
					int gy = index / gw;
					int row = gy * gw;
					int left = index - row;
					int right = left;
					while (left > 0 && !mask[row + left - 1] && matches(left - 1, gy, seed, limit)) left--;
					while (right < gw - 1 && !mask[row + right + 1] && matches(right + 1, gy, seed, limit)) right++;
					for (int gx = left; gx <= right; gx++) {
						mask[row + gx] = true;
					}
					for (int ny = gy - 1; ny <= gy + 1; ny += 2) {
						if (ny < 0 || ny >= gh) continue;
						// Only the first open cell of each run above and below is pushed, which
						// keeps the stack small.
						boolean inRun = false;
						for (int gx = left; gx <= right; gx++) {
							boolean open = !mask[ny * gw + gx] && matches(gx, ny, seed, limit);
							if (open && !inRun) {
								// The stack doubles when full, so deep fills need no recursion.
								if (size == stack.length) stack = Arrays.copyOf(stack, size * 2);
								stack[size++] = ny * gw + gx;
							}
							inRun = open;
						}
					}
				}
			} else {
				for (int gy = 0; gy < gh; gy++) {
					for (int gx = 0; gx < gw; gx++) {
						mask[gy * gw + gx] = matches(gx, gy, seed, limit);
					}
				}
			}
			// Cancellation is checked only once, after the fill.
			if (isCancelled()) return null;
			
			// The expansion in pixels is rounded up to whole cells: 5 pixels with s 4 gives 2
			// cells, 8 pixels.
			int grow = (expansion + s - 1) / s;
			if (grow > 0) {
				mask = dilate(mask, gw, gh, grow);
			}
			return toRegion(mask, gw, gh);
		}
		
		@Override
		protected void onPostExecute(Region region) {
			if (callback != null) {
				callback.onRegionFilled(region);
			}
		}
		
		private boolean matches(int gx, int gy, int seed, int limit) {
			// Each cell is judged by its top-left pixel alone.
			int c = premultiply(pixels[gy * sampleSize * width + gx * sampleSize]);
			// All four channels, alpha included, must be within the limit.
			for (int shift = 0; shift < 32; shift += 8) {
				if (Math.abs(((c >>> shift) & 0xff) - ((seed >>> shift) & 0xff)) > limit) {
					return false;
				}
			}
			return true;
		}
		
		private static int premultiply(int c) {
			int a = c >>> 24;
			// e.g. red 200 at alpha 128 becomes 200*128/255 = 100.
			int r = ((c >> 16) & 0xff) * a / 255;
			int g = ((c >> 8) & 0xff) * a / 255;
			int b = (c & 0xff) * a / 255;
			return (a << 24) | (r << 16) | (g << 8) | b;
		}
		
		// Grows the set cells by radius cells in every direction (a square), first along the rows,
		// then along the columns.
		private static boolean[] dilate(boolean[] mask, int gw, int gh, int radius) {
			boolean[] rows = new boolean[mask.length];
			for (int gy = 0; gy < gh; gy++) {
				// filledTo stops overlapping spans from writing the same cells again.
				int filledTo = -1;
				for (int gx = 0; gx < gw; gx++) {
					if (!mask[gy * gw + gx]) continue;
					int end = Math.min(gw - 1, gx + radius);
					for (int i = Math.max(filledTo + 1, gx - radius); i <= end; i++) {
						rows[gy * gw + i] = true;
					}
					filledTo = end;
				}
			}
			boolean[] out = new boolean[mask.length];
			for (int gx = 0; gx < gw; gx++) {
				int filledTo = -1;
				for (int gy = 0; gy < gh; gy++) {
					if (!rows[gy * gw + gx]) continue;
					int end = Math.min(gh - 1, gy + radius);
					for (int i = Math.max(filledTo + 1, gy - radius); i <= end; i++) {
						out[i * gw + gx] = true;
					}
					filledTo = end;
				}
			}
			return out;
		}
		
		// Rows with the same runs are merged into one band of rectangles before they become a
		// region.
		private Region toRegion(boolean[] mask, int gw, int gh) {
			final int s = sampleSize;
			Path path = new Path();
			// Room for gw+1 entries, because a run open at the row's end gets gw appended.
			int[] runs = new int[gw + 1];
			int count = 0;
			int[] bandRuns = new int[gw + 1];
			int bandCount = 0;
			int bandTop = 0;
			// The extra pass at gy == gh is never the same as the band, which writes out the last
			// band.
			for (int gy = 0; gy <= gh; gy++) {
				count = 0;
				if (gy < gh) {
					for (int gx = 0; gx < gw; gx++) {
						boolean set = mask[gy * gw + gx];
						boolean before = gx > 0 && mask[gy * gw + gx - 1];
						if (set != before) runs[count++] = gx;
					}
					if (count % 2 == 1) runs[count++] = gw;
				}
				boolean same = gy < gh && count == bandCount;
				for (int i = 0; same && i < count; i++) {
					same = runs[i] == bandRuns[i];
				}
				if (!same) {
					for (int i = 0; i < bandCount; i += 2) {
						// Cells are scaled to pixels; the last cells can reach past the bitmap.
						path.addRect(bandRuns[i] * s, bandTop * s, bandRuns[i + 1] * s, gy * s,
								Path.Direction.CW);
					}
					int[] swap = bandRuns;
					bandRuns = runs;
					runs = swap;
					bandCount = count;
					bandTop = gy;
				}
			}
			Region region = new Region();
			// The clip trims the last cells to the bitmap's bounds.
			region.setPath(path, new Region(0, 0, width, height));
			return region;
		}
	}
}
