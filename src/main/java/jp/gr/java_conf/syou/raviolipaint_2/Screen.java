/*
 * Custom View that shows the painting and routes touches to it. It draws into an offscreen bitmap
 * at reduced size (the view size divided by displayScale, which is 1, 2 or 4 from preferences).
 * The CanvasTool listener fills that bitmap through loadBitmap, and onDraw stretches it back to
 * view size. A single-pointer touch is mapped into bitmap coordinates and sent to the listener.
 * When a BaseTool overlay is active, the touch goes to the tool, mapped further into canvas
 * coordinates using the listener's offset and scale. Multi-pointer touches go to a
 * ScaleGestureDetector; while the package-visible zoom fields are set, onDraw shows a stretched
 * preview. Mirror mode flips both drawing and input about the view centre. onDraw draws nothing
 * until updateBitmap has allocated the bitmap.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Screen extends View {

	private int currentX;
	private int currentY;
	/**
	 * Pinch pivot and offset in offscreen-bitmap units; onDraw multiplies them by displayScale.
	 */
	float pivotX;
	float pivotY;
	float offsetX;
	float offsetY;

	CanvasTool onScreenEventListener;
	private BaseTool tool = null;

	private boolean mirrored = false;
	/**
	 * While true, onDraw shows the bitmap stretched by zoomScale / previousScale and drawOverlay
	 * shows the percentage.
	 */
	boolean zooming = false;
	float previousScale = 1f;
	float zoomScale = 1f;

	private Paint textPaint = new Paint();
	private Paint boxPaint = new Paint();
	private Paint tilePaint = new Paint();

	/**
	 * Size of scaledBitmap: with displayScale 2, a 1080x1920 view gives 540x960.
	 */
	int scaledCanvasHeight = 0;
	int scaledCanvasWidth = 0;
	private Bitmap scaledBitmap = null;
	/**
	 * True until updateBitmap allocates scaledBitmap. While it is set, onDraw, onSizeChanged,
	 * refreshBitmap's redraw and listener touch dispatch are skipped; releaseBitmap sets it again.
	 */
	private boolean needsResize = true;

	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();
	private FpsCounter fpsCounter = new FpsCounter();

	protected boolean touchLocked = false;
	protected boolean scrolling = false;
	protected boolean scaling = false;

	private Matrix transformMatrix = new Matrix();
	private Rect tmpRect = new Rect();

	private float currentScale = 1f;

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ZoomGestureListener(
			this);
	private ScaleGestureDetector scaleDetector;
	/**
	 * Preference value "1" gives 2, "2" gives 4, and any other value gives 1; inverseScale maps
	 * view pixels to bitmap pixels.
	 */
	public final float displayScale;
	public final float inverseScale;
	private final boolean showFps;

	public final float buttonSize;

	private Paint strokePaint;

	public Screen(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				scaleListener);

		textPaint.setTextSize(32f);
		textPaint.setStyle(Paint.Style.STROKE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean background;
		// Without preferences the view uses full resolution, no FPS display and the tiled
		// background.
		if (sp != null) {
			final String scaleSettings = sp.getString("prefs_screen_scale", "0");
			final int internalScaleSettings = AppUtils.parseIntOrDefault(scaleSettings, 0);
			switch(internalScaleSettings) {
			case 1:
				displayScale = 2f;
				break;
			case 2:
				displayScale = 4f;
				break;
			case 0:
			default:
				displayScale = 1f;
				break;
			}
			inverseScale = 1f / displayScale;
			
			showFps = sp.getBoolean("prefs_show_fps", false);
			background = sp.getBoolean("prefs_background", true);
		}
		else {
			displayScale = 1f;
			inverseScale = 1f;
			showFps = false;
			background = true;
		}

		buttonSize = AppUtils.dpToPixelsRounded(48f, getContext());

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2f);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(Color.WHITE);

		tilePaint.setAlpha(255);
		// Either a repeating RGB_565 tile shader or a plain white fill paints the canvas area
		// behind transparent pixels.
		if(background) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.tile, options);
			BitmapShader shader = new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			tilePaint.setShader( shader );
		}
		else {
			tilePaint.setStyle(Paint.Style.FILL);
			tilePaint.setColor(Color.WHITE);
		}
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Draws the unmirrored UI on top of the view. While zooming, it shows a grey box with the zoom
	 * percentage at the centre; zoomScale 1.5 shows "150%". In mirror mode with no tool, it shows
	 * a dark square at the bottom centre with a double-headed arrow; its area matches the hit test
	 * in onTouchEvent. It can also show the FPS in the bottom-right corner, counted each time the
	 * FPS is drawn, and draws the tool's frame last.
	 */
	private void drawOverlay(final Canvas canvas) {
		// 拡大率の表示
		if (zooming) {
			final String zoomMessage = "" + Math.round(zoomScale * 100) + "%";
			textPaint.getTextBounds(zoomMessage, 0, zoomMessage.length(), tmpRect);
			final float textWidth = tmpRect.width() / 2;
			final float textHeight = tmpRect.height();
			boxPaint.setColor(0xffCCCCCC);
			canvas.drawRect(canvas.getWidth() / 2 - textWidth - 5f,
					canvas.getHeight() / 2 - textHeight - 5f,
					canvas.getWidth() / 2 + textWidth + 5f,
					canvas.getHeight() / 2 + 5f, boxPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(zoomMessage, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
		}
		if (tool == null && mirrored) {
			final float buttonCenterX = canvas.getWidth() * 0.5f;
			final float buttonCenterY = canvas.getHeight() - this.buttonSize * 0.5f;

			boxPaint.setColor(0xCC000000);
			canvas.drawRect(
					buttonCenterX - buttonSize * 0.5f,
					buttonCenterY - buttonSize * 0.5f,
					buttonCenterX + buttonSize * 0.5f,
					buttonCenterY + buttonSize * 0.5f, boxPaint);
			canvas.drawLine(buttonCenterX - buttonSize * 0.4f, buttonCenterY, buttonCenterX + buttonSize * 0.4f, buttonCenterY, strokePaint);

			canvas.drawLine(buttonCenterX - buttonSize * 0.4f, buttonCenterY, buttonCenterX - buttonSize * 0.2f, buttonCenterY - buttonSize * 0.25f, strokePaint);
			canvas.drawLine(buttonCenterX - buttonSize * 0.4f, buttonCenterY, buttonCenterX - buttonSize * 0.2f, buttonCenterY + buttonSize * 0.25f, strokePaint);
			canvas.drawLine(buttonCenterX + buttonSize * 0.4f, buttonCenterY, buttonCenterX + buttonSize * 0.2f, buttonCenterY + buttonSize * 0.25f, strokePaint);
			canvas.drawLine(buttonCenterX + buttonSize * 0.4f, buttonCenterY, buttonCenterX + buttonSize * 0.2f, buttonCenterY - buttonSize * 0.25f, strokePaint);
		}

		// fps表示
		if (showFps) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText((int)this.fpsCounter.getFps() + "fps", canvas.getWidth(), canvas.getHeight(), textPaint);
			this.fpsCounter.tick();
		}

		if (tool != null) {
			tool.drawFrame(canvas, strokePaint, boxPaint);
		}
	}

	/**
	 * Converts view coordinates to bitmap coordinates, clamps them to the bitmap edges and blends
	 * the pixel over white. For alpha 128 and red 0, transparent is 128/255 and red is 127 + 0 +
	 * 0.5, which becomes 127. Returns white when there is no live bitmap.
	 */
	public int getColorAt(float x, float y) {
		int color = Color.WHITE;
		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			int xx = (int)(x * inverseScale);
			int yy = (int)(y * inverseScale);
			if (xx < 0) {
				xx = 0;
			} else if (xx >= scaledCanvasWidth) {
				xx = scaledCanvasWidth - 1;
			}
			if (yy < 0) {
				yy = 0;
			} else if (yy >= scaledCanvasHeight) {
				yy = scaledCanvasHeight - 1;
			}
			color = scaledBitmap.getPixel(xx, yy);
			final double transparent = Color.alpha(color) / 255.0;
			color = Color.argb(
					0xff,
					(int)(+ 255.0 * (1 - transparent)
							+ Color.red(color)
							* transparent + 0.5),
							(int)(+ 255.0 * (1 - transparent)
									+ Color.green(color)
									* transparent + 0.5),
									(int)(+ 255.0 * (1 - transparent)
											+ Color.blue(color)
											* transparent + 0.5));	
		}
		return color;
	}

	/**
	 * The next updateBitmap allocates a fresh bitmap, because needsResize is set again.
	 */
	public void releaseBitmap() {
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		needsResize = true;
	}

	/**
	 * Unlocks the listener and installs a ColorPickTool overlay.
	 */
	public void setColorPickerTool(final int color) {
		if (onScreenEventListener != null) {
			onScreenEventListener.setLocked(false);
		}
		tool = new ColorPickTool(this);
		invalidate();
	}

	/**
	 * Installs a TransformTool holding the given bitmap and redraws so the image appears in the
	 * offscreen bitmap.
	 */
	public void setImageTool(final Bitmap bitmap, final int centerX, final int centerY, 
			final float scale) {
		final TransformTool t = new TransformTool(this);
		t.setBitmap(bitmap, centerX, centerY, scale);
		tool = t;
		refreshBitmap();
	}

	/**
	 * The listener receives the offscreen bitmap and its size together with the path.
	 */
	protected void applyPath(final Path path, final int mode, final int strength) {
		if (onScreenEventListener != null) {
			onScreenEventListener.drawPath(path, mode, strength, scaledBitmap,
					scaledCanvasWidth, scaledCanvasHeight);
		}
	}

	/**
	 * Allocates the bitmap only when needsResize is set. A view that has not been laid out yet
	 * gets a 100x100 placeholder. With width 1001 and displayScale 2, the bitmap is ceil(500.5) =
	 * 501 wide and destRect is 1002 wide. Only the tool is drawn here; the listener's content
	 * arrives through refreshBitmap or onSizeChanged.
	 */
	public void updateBitmap() {
		if (needsResize) {
			scaledCanvasWidth = (int) Math.ceil(getWidth() * inverseScale);
			scaledCanvasHeight = (int) Math.ceil(getHeight() * inverseScale);
			if (scaledCanvasWidth > 0 && scaledCanvasHeight > 0) {
				scaledBitmap = Bitmap.createBitmap(scaledCanvasWidth,
						scaledCanvasHeight, Bitmap.Config.ARGB_8888);
			} else {
				scaledCanvasWidth = 100;
				scaledCanvasHeight = 100;
				scaledBitmap = Bitmap.createBitmap(scaledCanvasWidth,
						scaledCanvasHeight, Bitmap.Config.ARGB_8888);
			}

			if (tool != null) {
				if (onScreenEventListener != null) {
					currentScale = onScreenEventListener.getScale();
					currentX = onScreenEventListener.getOffsetX();
					currentY = onScreenEventListener.getOffsetY();
				}
				else {
					currentScale = 1f;
					currentX = 0;
					currentY = 0;
				}
				tool.drawBitmap(scaledBitmap, currentX, currentY, currentScale);
			}
		}
		destRect.set(0, 0, (int)(scaledCanvasWidth * displayScale), (int)(scaledCanvasHeight * displayScale));
		sourceRect.set(0, 0, scaledCanvasWidth, scaledCanvasHeight);
		needsResize = false;
	}

	/**
	 * 0 selects BezierTool and 1 selects CurveTool; any other value keeps the current tool.
	 */
	public void setToolType(final int type) {
		if (onScreenEventListener != null) {
			onScreenEventListener.setLocked(false);
		}
		if (type == 0) {
			tool = new BezierTool(this);
		}
		else if (type == 1) {
			tool = new CurveTool(this);
		}
		invalidate();
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public boolean toggleMirror() {
		mirrored = !mirrored;
		invalidate();
		return mirrored;
	}

	/**
	 * Rebuilds the offscreen content: clears it, lets the listener load the layers, then draws the
	 * tool on top with the listener's offset and scale. It only invalidates while needsResize is
	 * set, because scaledBitmap may be null then.
	 */
	public void refreshBitmap() {
		if (!needsResize) {
			// ビットマップの生成
			scaledBitmap.eraseColor(Color.TRANSPARENT);
			if (onScreenEventListener != null) {
				onScreenEventListener.loadBitmap(scaledBitmap,
						scaledCanvasWidth, scaledCanvasHeight);
			}
			if (tool != null) {
				if (onScreenEventListener != null) {
					currentScale = onScreenEventListener.getScale();
					currentX = onScreenEventListener.getOffsetX();
					currentY = onScreenEventListener.getOffsetY();
				}
				else {
					currentScale = 1f;
					currentX = 0;
					currentY = 0;
				}
				tool.drawBitmap(scaledBitmap, currentX, currentY, currentScale);
			}
		}
		invalidate();
	}

	/**
	 * Only a TransformTool is removed; any other tool stays.
	 */
	public void cancelImageTool() {
		if (tool != null && tool instanceof TransformTool) {
			tool = null;
			refreshBitmap();
		}
	}

	public void clearTool() {
		tool = null;
		invalidate();
	}

	/**
	 * Returns the listener's foreground colour, or 0 without a listener.
	 */
	protected int getColor() {
		return onScreenEventListener != null ? onScreenEventListener.getColor() : 0;
	}

	public CanvasTool getOnScreenEventListener() {
		return onScreenEventListener;
	}

	public int getScaledCanvasHeight() {
		return scaledCanvasHeight;
	}

	public int getScaledCanvasWidth() {
		return scaledCanvasWidth;
	}

	public void resetTool() {
		tool = null;
		invalidate();
	}

	/**
	 * The mirror flip is applied before the content and applied again after the tool overlay. Two
	 * flips cancel out, so drawOverlay's UI is drawn unmirrored. Without a listener, the tool
	 * overlay gets scale 1 and offset 0.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (needsResize)
			return;
		if (mirrored) {
			canvas.scale(-1f, 1f, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
		}

		if (onScreenEventListener != null) {
			// isVisible fills tmpRect with the visible canvas area in bitmap units, which is
			// scaled up to view pixels for the background.
			if (onScreenEventListener.isVisible(tmpRect, scaledCanvasWidth, scaledCanvasHeight)) {
				canvas.drawRect(tmpRect.left * displayScale, tmpRect.top * displayScale, tmpRect.right * displayScale,
						tmpRect.bottom * displayScale, tilePaint);
			}
			currentScale = onScreenEventListener.getScale();
			currentX = onScreenEventListener.getOffsetX();
			currentY = onScreenEventListener.getOffsetY();
			if (zooming) {
				float sourceLeft = sourceRect.left;
				float sourceRight = sourceRect.right;
				float sourceTop = sourceRect.top;
				float sourceBottom = sourceRect.bottom;

				// Each source edge is scaled about the pivot, then shifted by offset minus pivot,
				// then converted to view pixels. For edges 0..500, pivot 250, ratio 2 and offset
				// 300: -250..750, then -200..800, then -400..1600 at displayScale 2.
				float scaleFactor = zoomScale / previousScale;
				sourceLeft = (sourceLeft - pivotX) * scaleFactor + pivotX;
				sourceRight = (sourceRight - pivotX) * scaleFactor + pivotX;
				sourceTop = (sourceTop - pivotY) * scaleFactor + pivotY;
				sourceBottom = (sourceBottom - pivotY) * scaleFactor + pivotY;

				sourceLeft += offsetX - pivotX;
				sourceRight += offsetX - pivotX;
				sourceTop += offsetY - pivotY;
				sourceBottom += offsetY - pivotY;

				sourceLeft *= displayScale;
				sourceRight *= displayScale;
				sourceTop *= displayScale;
				sourceBottom *= displayScale;

				tmpRect.set((int)sourceLeft, (int)sourceTop, (int)sourceRight, (int)sourceBottom);
				canvas.drawBitmap(scaledBitmap, sourceRect, tmpRect, textPaint);
			}
			else {
				// 表示
				canvas.drawBitmap(scaledBitmap, sourceRect, destRect, textPaint);
				// オブジェクトの表示
				transformMatrix.setScale(currentScale, currentScale);
				transformMatrix.postTranslate(currentX, currentY);
				transformMatrix.postScale(displayScale, displayScale);
				onScreenEventListener.drawTo(canvas, transformMatrix, textPaint);
			}
		}
		else {
			currentScale = 1f;
			currentX = 0;
			currentY = 0;
		}

		if (tool != null) {
			tool.drawOverlay(canvas, currentX, currentY, currentScale, displayScale);
		}
		if (mirrored) {
			canvas.scale(-1f, 1f, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
		}

		drawOverlay(canvas);
	}

	@Override
	protected void onSizeChanged(final int width, final int height,
			final int oldWidth, final int oldHeight) {
		// Skipped until the first updateBitmap. After that, the bitmap is rebuilt at the new size
		// (with the same 100x100 fallback) and the listener reloads it; the tool is not redrawn
		// here.
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (needsResize)
			return;
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		scaledCanvasWidth = (int) Math.ceil(width * inverseScale);
		scaledCanvasHeight = (int) Math.ceil(height * inverseScale);
		if (scaledCanvasWidth > 0 && scaledCanvasHeight > 0) {
			scaledBitmap = Bitmap.createBitmap(scaledCanvasWidth,
					scaledCanvasHeight, Bitmap.Config.ARGB_8888);
		} else {
			scaledCanvasWidth = 100;
			scaledCanvasHeight = 100;
			scaledBitmap = Bitmap.createBitmap(scaledCanvasWidth,
					scaledCanvasHeight, Bitmap.Config.ARGB_8888);
		}
		destRect.set(0, 0, (int)(scaledCanvasWidth * displayScale), (int)(scaledCanvasHeight * displayScale));
		sourceRect.set(0, 0, scaledCanvasWidth, scaledCanvasHeight);
		if (onScreenEventListener != null) {
			onScreenEventListener.loadBitmap(scaledBitmap, scaledCanvasWidth, scaledCanvasHeight);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = true;
		// The mirror exit button is hit only on ACTION_DOWN within the bottom buttonSize strip and
		// the centred buttonSize-wide span, and only when no tool is active.
		if (tool == null && mirrored && event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getY() > getHeight() - this.buttonSize
				&& event.getX() > (getWidth() - this.buttonSize) * 0.5f && event.getX() < (getWidth() + this.buttonSize) * 0.5f) {
			toggleMirror();
		}
		else if (tool != null) {
			// A second finger abandons the tool's gesture. The event is flipped back when mirrored
			// and passed to the scale detector; an IllegalArgumentException from the detector
			// leaves the result false.
			if (event.getPointerCount() > 1) {
				tool.reset();
				if (mirrored) {
					transformMatrix.setScale(-1f, 1f, getWidth() >> 1,
							getHeight() >> 1);
					event.transform(transformMatrix);
				}
				result = false;
				try {
					result = scaleDetector.onTouchEvent(event);
				} catch (IllegalArgumentException e) {
					// OK
				}
			}
			else {
				// The tool first sees raw view coordinates. Only if it does not consume the event
				// is the event changed in place to canvas coordinates: flip, divide by
				// displayScale, subtract the offset, divide by the scale. With displayScale 2,
				// offset 100 and scale 2, x = 600 becomes 300, then 200, then 100.
				if (!tool.handleTouchEvent(event)) {
					if (onScreenEventListener != null) {
						currentScale = onScreenEventListener.getScale();
						currentX = onScreenEventListener.getOffsetX();
						currentY = onScreenEventListener.getOffsetY();
					}
					else {
						currentScale = 1f;
						currentX = 0;
						currentY = 0;
					}
					if (mirrored) {
						transformMatrix.setScale(-1f, 1f, getWidth() >> 1, getHeight() >> 1);
						transformMatrix.postScale(inverseScale, inverseScale);
						transformMatrix.postTranslate(-currentX, -currentY);
						transformMatrix.postScale(1f / currentScale, 1f / currentScale);
					}
					else {
						transformMatrix.setScale(inverseScale, inverseScale);
						transformMatrix.postTranslate(-currentX, -currentY);
						transformMatrix.postScale(1f / currentScale, 1f / currentScale);
					}
					event.transform(transformMatrix);
					tool.handleTouchMove(event, currentScale * displayScale);
				}
				invalidate();
			}
		}
		else if (event.getPointerCount() > 1) {
			if (mirrored) {
				transformMatrix.setScale(-1f, 1f, getWidth() >> 1,
						getHeight() >> 1);
				event.transform(transformMatrix);
			}
			result = false;
			try {
				result = scaleDetector.onTouchEvent(event);
			}
			catch (IllegalArgumentException e) {
				// OK
			}
		}
		else {
			// Without a tool, the event is mapped only into bitmap pixels. It reaches the listener
			// only once the bitmap exists.
			if (onScreenEventListener != null) {
				if (mirrored) {
					transformMatrix.setScale(-1f, 1f, getWidth() >> 1, getHeight() >> 1);
					transformMatrix.postScale(inverseScale, inverseScale);
				}
				else {
					transformMatrix.setScale(inverseScale, inverseScale);
				}
				event.transform(transformMatrix);
				if (!needsResize)
					onScreenEventListener.onTouch(event, scaledBitmap,
							scaledCanvasWidth, scaledCanvasHeight);
			}
			invalidate();
		}
		return result;
	}

	public void setListener(final CanvasTool onScreenEventListener) {
		this.onScreenEventListener = onScreenEventListener;
	}
}
