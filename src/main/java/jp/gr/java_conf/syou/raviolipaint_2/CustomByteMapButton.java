/*
 * Shows a byte array as a small grayscale thumbnail in the middle of a button. setByteMap keeps a
 * copy of the array, and onSizeChanged creates a bitmap of at most 20 by 20 pixels. Whichever runs
 * second resamples the stored map into that bitmap, so the calls work in either order. onDraw then
 * stretches the bitmap over the central area of the view.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomByteMapButton extends Button{
	private Paint paint = new Paint();
	private Bitmap bitmap;
	private byte[] byteMap;
	private int mapWidth;
	private int mapHeight;

	private Rect srcRect = new Rect();
	private RectF destRect = new RectF();

	public CustomByteMapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setByteMap(byte[] byteMap, int width, int height, int encoding){
		// Clear old pixels first, so a rejected map or areas outside the map show as white.
		if(bitmap != null)
			bitmap.eraseColor(Color.WHITE);

		if(byteMap == null){
			this.byteMap = null;
			mapWidth = mapHeight = 0;
			invalidate();
		}else if(byteMap.length != width * height){
			this.byteMap = null;
			mapWidth = mapHeight = 0;
			invalidate();
		}else{
			// Keep a copy, so later changes to the caller's array do not alter what onSizeChanged
			// resamples.
			this.byteMap = byteMap.clone();
			mapWidth = width;
			mapHeight = height;

			if(bitmap != null){
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();

				float scaleW = 1.0f * width / bitmapWidth;
				float scaleH = 1.0f * height / bitmapHeight;

				// The larger ratio keeps the aspect and fits the whole map. For a 40x20 map in a
				// 20x20 bitmap, the scale is 2, and rows from 10 up map past row 19, so they stay
				// white.
				float scale = Math.max(scaleW, scaleH);

				for(int y = 0; y < bitmapHeight; y++){
					int originalY = (int)(y * scale);

					if(originalY < 0 || originalY >= height)
						continue;

					for(int x = 0; x < bitmapWidth; x++){
						int originalX = (int)(x * scale);

						if(originalX < 0 || originalX >= width)
							continue;

						int data = byteMap[originalX + originalY * width];
						// A value of 0 gives white (255), and 50 gives 155.
						int color = 255 - data * 2;

						bitmap.setPixel(x, y, Color.argb(255, color, color, color));
					}
				}
			}

			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(bitmap != null)
			canvas.drawBitmap(bitmap, srcRect, destRect, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}

		// The size is capped at 20 per side, so resampling and setPixel stay cheap however large
		// the view is.
		int bitmapWidth = Math.min(w, 20);
		int bitmapHeight = Math.min(h, 20);

		if(bitmapWidth > 0 && bitmapHeight > 0){
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
			bitmap.eraseColor(Color.WHITE);

			if(byteMap != null){
				float scaleW = 1.0f * mapWidth / bitmapWidth;
				float scaleH = 1.0f * mapHeight / bitmapHeight;

				float scale = Math.max(scaleW, scaleH);

				for(int y = 0; y < bitmapHeight; y++){
					for(int x = 0; x < bitmapWidth; x++){
						int originalX = (int)(x * scale);
						int originalY = (int)(y * scale);

						if(originalX < 0 || originalY < 0 || originalX >= mapWidth || originalY >= mapHeight)
							continue;

						int data = byteMap[originalX + originalY * mapWidth];
						int color = 255 - data * 2;

						bitmap.setPixel(x, y, Color.argb(255, color, color, color));
					}
				}
			}

			srcRect.set(0, 0, bitmapWidth, bitmapHeight);
			// Stretch the whole bitmap across the span from 20% to 80% of each side.
			destRect.set(w * 0.2f, h * 0.2f, w * 0.8f, h * 0.8f);
		}
	}

}
