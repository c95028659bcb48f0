/*
 * Lets the user place a bitmap on the picture by moving, scaling, rotating or corner-pinning it,
 * shows a preview, then hands the result on as a draw task. Two geometries are kept side by side:
 * a centre, per-axis scale and rotation used while transformMode is true, and four free corners
 * mapped by a perspective matrix otherwise; setBitmap starts both from the same rectangle.
 * handleTouchMove edits the geometry chosen by hitHandle on ACTION_DOWN, and drawBitmap and
 * drawOverlay render the preview and its outline. drawFrame and handleTouchEvent draw and read a
 * toolbar of five buttons plus an optional alpha slider row, and confirming closes the tool
 * through screen.cancelImageTool.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

public class TransformTool extends BaseTool {
	/**
	 * Image being placed; drawBitmap and drawOverlay return early when it is null or recycled, and
	 * setBitmap takes width and height from it.
	 */
	private Bitmap bitmap;
	/**
	 * Source size in pixels; zero when no bitmap is set, which puts every corner on the centre.
	 */
	private int width=0, height=0;
	/**
	 * Transform-mode geometry: the bitmap centre, rotation in radians (converted to degrees only
	 * for Matrix), and signed per-axis scale where a negative value mirrors that axis. downX/downY
	 * hold the last touch used for deltas, and startRotation holds the rotation at ACTION_DOWN.
	 */
	private float centerX, centerY, rotation, scaleX, scaleY, downX, downY, startRotation;
	/**
	 * transformMode picks which geometry is edited and drawn; while released is true, ACTION_MOVE
	 * is ignored until the next ACTION_DOWN clears it, which is how reset stops a drag in
	 * progress.
	 */
	private boolean transformMode=true,keepAspect, released;
	/**
	 * Canvas drag target chosen on ACTION_DOWN: 0–3 a corner, 4 the inside (move), -1 anywhere
	 * else (rotate).
	 */
	private int activeHandle=-1;
	private float touchX, touchY;
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Hit and drawn handle radius in screen pixels; hitHandle converts it to image units.
	 */
	private final float handleRadius;
	//キャンセルOKと確定OKの判定開始位置
	private int offsetX;
	/**
	 * With offsetX, the toolbar origin: drawFrame translates by it and handleTouchEvent subtracts
	 * it, so drawn buttons and their hit areas line up.
	 */
	private int offsetY;
	/**
	 * Toolbar button under the finger: -1 none, 0–4 the top row, 5 the alpha slider, 10 when a
	 * press has slid off its button, so that ACTION_UP consumes the event but triggers nothing.
	 */
	private int pressedHandle =-1;
	/**
	 * saved* snapshot the corners on ACTION_DOWN in corner mode, so whole-quad rotation is
	 * computed from the start pose rather than accumulated; tempX/tempY hold one corner so an
	 * invalid corner drag can be undone.
	 */
	private float savedX0, savedX1, savedX2, savedX3, savedY0, savedY1, savedY2, savedY3, tempX, tempY;
	/**
	 * Opacity 0–255 applied to the preview and passed to the committed draw task.
	 */
	private int alpha=255;
	/**
	 * Corner mode only: swaps the left and right source points in the poly-to-poly mapping,
	 * mirroring the bitmap horizontally.
	 */
	private boolean flipped=false;
	/**
	 * Quad in image coordinates, ordered top-left, top-right, bottom-right, bottom-left as
	 * setBitmap lays it out; isValidQuad depends on this order and winding.
	 */
	private PointF[] corners = {
			new PointF(0, 0), new PointF(100, 0),
			new PointF(100, 100), new PointF(0, 100)
	};
	/**
	 * Shows the second toolbar row with the alpha slider; getHandleAt reports button 5 only while
	 * this is set.
	 */
	private boolean alphaVisible;

	/**
	 * コンストラクタ
	 */
	public TransformTool(Screen screen) {
		super(screen);
		// One Paint serves both the blue stroke outline in drawOverlay and the bitmap preview,
		// where filtering smooths scaled pixels; drawBitmap therefore puts its alpha back to 255
		// after each draw.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		paint.setFilterBitmap(true);
		// Density-independent sizes: 16dp handles and a toolbar shifted 72dp right and 4dp down.
		handleRadius= AppUtils.dpToPixelsRounded(16, screen.getContext());
		offsetX = AppUtils.dpToPixelsRounded(72,screen.getContext());
		offsetY = AppUtils.dpToPixelsRounded(4,screen.getContext());
	}

	/**
	 * タッチした位置のハンドルを判定
	 * 回転していても正しく判定する
	 */
	private int hitHandle(float x, float y,float inverseScale) {
		// Returns 0–3 for a corner, 4 for the inside and -1 otherwise; corners are tested first,
		// so they win where they overlap the inside. x and y must be in the same space as centerX
		// and corners. handleRadius is in screen pixels, so it is multiplied by inverseScale to
		// give a square tolerance in that space. In transform mode each corner is the centre plus
		// the rotation of (±width/2·scaleX, ±height/2·scaleY), the same placement drawBitmap's
		// matrix produces.
		if (transformMode) {
			float localX, localY;
			float cos = (float) Math.cos(rotation);
			float sin = (float) Math.sin(rotation);

			// 回転を考慮したハンドル位置を計算（左上）
			float hx0 = centerX + (-width*0.5f * scaleX * cos - -height*0.5f * scaleY * sin);
			float hy0 = centerY + (-width*0.5f * scaleX * sin + -height*0.5f * scaleY * cos);

			if (Math.abs(hx0 - x) < handleRadius*inverseScale && Math.abs(hy0 - y) < handleRadius*inverseScale) return 0;

			// 右上
			float hx1 = centerX + (width*0.5f * scaleX * cos - -height*0.5f * scaleY * sin);
			float hy1 = centerY + (width*0.5f * scaleX * sin + -height*0.5f * scaleY * cos);
			if (Math.abs(hx1 - x) < handleRadius*inverseScale && Math.abs(hy1 - y) < handleRadius*inverseScale) return 1;

			// 右下
			float hx2 = centerX + (width*0.5f * scaleX * cos - height*0.5f * scaleY * sin);
			float hy2 = centerY + (width*0.5f * scaleX * sin + height*0.5f * scaleY * cos);
			if (Math.abs(hx2 - x) < handleRadius*inverseScale && Math.abs(hy2 - y) < handleRadius*inverseScale) return 2;

			// 左下
			float hx3 = centerX + (-width*0.5f * scaleX * cos - height*0.5f * scaleY * sin);
			float hy3 = centerY + (-width*0.5f * scaleX * sin + height*0.5f * scaleY * cos);
			if (Math.abs(hx3 - x) < handleRadius*inverseScale && Math.abs(hy3 - y) < handleRadius*inverseScale) return 3;

			// For the inside test, the touch is rotated back by -rotation and divided by the
			// scales, giving coordinates in the unscaled bitmap frame. Example: width 100, height
			// 50, scale 2, no rotation, centre (200,200): a touch at (250,210) gives local (25,5),
			// inside; at (300,210) local x is 50, not strictly below 50, so -1.
			float cosInv = (float) Math.cos(-rotation);
			float sinInv = (float) Math.sin(-rotation);
			// 拡大率が0の時は0除算を避ける
			if(scaleX != 0)
			localX = ((x - centerX) * cosInv - (y - centerY) * sinInv) / scaleX;
			else localX = 0;
			if(scaleY != 0)
			localY = ((x - centerX) * sinInv + (y - centerY) * cosInv) / scaleY;
			else localY = 0;

			// With a zero scale the local value is 0, so that axis always counts as inside when
			// the bitmap has nonzero size.
			if (Math.abs(localX) < Math.abs(width*0.5f) && Math.abs(localY) < Math.abs(height*0.5f)) {
				return 4;
			}
			return -1;
		}
		else{
			// 各頂点付近をタッチしたかチェック
			for (int i = 0; i < 4; i++) {
				// When two corner areas overlap, the lower index is returned.
				if (Math.abs(x - corners[i].x) < handleRadius*inverseScale && Math.abs(y - corners[i].y) < handleRadius*inverseScale) {
					return i; // ハンドル 0～3を返す
				}
			}
			// 内部判定
			if (pointInPolygon(x, y, 4, corners)) {
				return 4;
			}
			return -1;
		}

	}

	/**
	 * 点pが線分abのどちら側にあるかの判定
	 */
	private static boolean isLeftOf(float px, float py, float ax, float ay, float bx, float by) {
		// Sign of the cross product of (p−a) and (b−a); true only when it is strictly negative, so
		// points on the line give false. With a=(0,0), b=(100,0) and p=(0,100) the value is 0·0 −
		// 100·100 = −10000, so p is on the side the default corner order needs.
		return ((px - ax) * (by - ay) + (-(py - ay) * (bx - ax))) < 0;
	}

	/**
	 * 四角の内部判定
	 * 超簡略
	 */
	private boolean pointInPolygon(float x, float y, int numPoints, PointF[] points) {
		// Winding-number test: each edge that crosses the horizontal line through y adds ±1, by
		// direction, when the crossing lies at or right of x, and a nonzero total means inside.
		// lastX/lastY flag whether x and y are at most the previous vertex's coordinates, so an
		// edge crosses only when the y flags differ. Example: square (0,0)–(100,100) and point
		// (50,50): only the right edge counts, +1, so inside.
		PointF pLast = points[0];
		int lastX = x <= pLast.x ? 1 : 0;
		int lastY = y <= pLast.y ? 1 : 0;
		int cnt = 0;

		for (int i = 1; i < numPoints + 1; ++i) {
			PointF pCur = points[i % numPoints];
			int curX = x <= pCur.x ? 1 : 0;
			int curY = y <= pCur.y ? 1 : 0;
			if (lastY != curY) {
				// Both endpoints are on the same side in x, so the crossing is right of the point
				// only if x is at most both, and no intersection needs computing.
				if (lastX == curX) {
					if (lastX != 0)
						cnt += (lastY != 0) ? -1 : +1;
				} else {
					// Reached only when the y flags differ, which needs the two y values to
					// differ, so the divisor is never zero; x0 is where the edge meets the line
					// through y.
					float x0 = pLast.x + ((pCur.x - pLast.x) * (y - pLast.y)) / (pCur.y - pLast.y);
					if (x <= x0) {
						cnt += (lastY != 0) ? -1 : +1;
					}
				}
			}
			lastX = curX;
			lastY = curY;
			pLast = pCur;
		}
		return cnt != 0;
	}

	/**
	 * 四角の妥当性チェック
	 */
	private boolean isValidQuad() {
		// For each edge in order, checks that the vertex before it lies on the required side, i.e.
		// every three consecutive corners turn the same way as the initial top-left, top-right,
		// bottom-right, bottom-left layout. The quad must stay convex with that winding; collinear
		// corners, a self-crossing shape or reversed order fail.
		if(!isLeftOf(corners[3].x, corners[3].y, corners[0].x, corners[0].y, corners[1].x, corners[1].y))
			return false;
		if(!isLeftOf(corners[0].x, corners[0].y, corners[1].x, corners[1].y, corners[2].x, corners[2].y))
			return false;
		if(!isLeftOf(corners[1].x, corners[1].y, corners[2].x, corners[2].y, corners[3].x, corners[3].y))
			return false;
		if(!isLeftOf(corners[2].x, corners[2].y, corners[3].x, corners[3].y, corners[0].x, corners[0].y))
			return false;
		return true;
	}

	/**
	 * タッチパネルのサイズからどのボタンかを計算
	 */
	public int getHandleAt(float touchX, float touchY) {
		// タッチ無視領域より左や上に小さい場合は即リターン
		if(touchX < 0 || touchY < 0){
			return -1;
		}
		// タッチパネルがどこを押されたかを計算
		if(touchX < screen.buttonSize * 5 && touchY < screen.buttonSize){
			// x and y are relative to the toolbar origin, and the top row is five square buttons
			// of screen.buttonSize, so the index is x divided by that size: with size 96, x 200
			// gives 2.
			return (int)(touchX / screen.buttonSize);
		}

		/**
		 * アルファ値ボタン
		 */
		if(alphaVisible){
			// The second row is a single slider reported as 5 across its whole width; a y exactly
			// equal to buttonSize falls in neither row.
			if(touchX < screen.buttonSize * 5 && touchY < screen.buttonSize * 2 && touchY > screen.buttonSize){
				return 5;
			}
		}

		return -1;
	}



	/**
	 * Only marks the drag as released, so further ACTION_MOVE events are ignored; geometry, mode
	 * and alpha are kept.
	 */
	@Override
	public void reset() {
		this.released=true;
	}

	/**
	 * ビットマップを描画する
	 */
	@Override
	public void drawBitmap(Bitmap image, final int viewOffsetX, final int viewOffsetY, final float zoomScale) {
		// Draws the placed bitmap into image; the geometry is in image units, and zoomScale and
		// the view offset are applied last to reach image's pixels.
		if (bitmap == null || bitmap.isRecycled()|| image== null || image.isRecycled()) {
			return;
		}
		Canvas canvas = new Canvas(image);
		if (transformMode) {
			// Post-concatenation applies the steps in written order: put the bitmap's centre on
			// (centerX,centerY), scale about that centre, rotate about it, then zoom and offset.
			// handleTouchEvent builds the committed matrix from the same first three steps, so the
			// preview matches the result.
			Matrix matrix = new Matrix();
			matrix.setTranslate(centerX - width*0.5f, centerY - height*0.5f);
			matrix.postScale(scaleX, scaleY, centerX, centerY);
			matrix.postRotate((float) AppUtils.radiansToDegrees(rotation), centerX, centerY);
			matrix.postScale(zoomScale, zoomScale);
			matrix.postTranslate(viewOffsetX, viewOffsetY);
			paint.setAlpha(alpha);
			canvas.drawBitmap(bitmap, matrix, paint);
			paint.setAlpha(255);
		} else {
			float x0 = corners[0].x*zoomScale+viewOffsetX, y0 = corners[0].y*zoomScale+viewOffsetY;
			float x1 = corners[1].x*zoomScale+viewOffsetX, y1 = corners[1].y*zoomScale+viewOffsetY;
			float x2 = corners[2].x*zoomScale+viewOffsetX, y2 = corners[2].y*zoomScale+viewOffsetY;
			float x3 = corners[3].x*zoomScale+viewOffsetX, y3 = corners[3].y*zoomScale+viewOffsetY;
			// Source points are the bitmap corners in the same order as corners; when flipped,
			// source left and right swap, so corner 0 receives the bitmap's top-right pixel.
			float[] src;
			if (flipped) {
				// 左右反転
				src = new float[] {
						width, 0, 0, 0,
						0, height, width, height
				};
			} else {
				src = new float[] {
						0, 0, width, 0,
						width, height, 0, height
				};
			}
			float[] dst = new float[] {
					x0, y0, x1, y1, x2, y2, x3, y3
			};
			Matrix matrix = new Matrix();
			// With four point pairs, setPolyToPoly yields a perspective matrix; if it returns
			// false, only an error label is drawn at the centre of the quad's bounding box.
			if (matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
				paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, matrix, paint);
				paint.setAlpha(255);
			} else {
				canvas.drawText("matrix error", (float) ((Math.min(x0, Math.min(x1, Math.min(x2, x3))) + Math.max(x0, Math.max(x1, Math.max(x2, x3)))) * 0.5),(float) ((Math.min(y0, Math.min(y1, Math.min(y2, y3))) + Math.max(y0, Math.max(y1, Math.max(y2, y3)))) * 0.5), this.paint);
			}
		}
	}

	/**
	 * Outline points go from image space through zoom and view offset and then screenZoomScale,
	 * while the circles keep the fixed handleRadius, so handles stay the same size on screen at
	 * any zoom.
	 */
	@Override
	public void drawOverlay(Canvas canvas, final int viewOffsetX, final int viewOffsetY, final float zoomScale, final float screenZoomScale) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (transformMode) {
			double cos = Math.cos(rotation);
			double sin = Math.sin(rotation);
			// 左側と上側の辺は1ピクセル外側に描く
			float x0 = (float) (centerX + (-(width*0.5f+1) * scaleX * cos - -(height*0.5f+1) * scaleY * sin));
			float y0 = (float) (centerY + (-(width*0.5f+1) * scaleX * sin + -(height*0.5f+1) * scaleY * cos));
			float x1 = (float) (centerX + (width*0.5f * scaleX * cos - -(height*0.5f+1) * scaleY * sin));
			float y1 = (float) (centerY + (width*0.5f * scaleX * sin + -(height*0.5f+1) * scaleY * cos));
			float x2 = (float) (centerX + (width*0.5f * scaleX * cos - height*0.5f * scaleY * sin));
			float y2 = (float) (centerY + (width*0.5f * scaleX * sin + height*0.5f * scaleY * cos));
			float x3 = (float) (centerX + (-(width*0.5f+1) * scaleX * cos - height*0.5f * scaleY * sin));
			float y3 = (float) (centerY + (-(width*0.5f+1) * scaleX * sin + height*0.5f * scaleY * cos));
			canvas.drawLine((x0*zoomScale+viewOffsetX)*screenZoomScale, (y0*zoomScale+viewOffsetY)*screenZoomScale, (x1*zoomScale+viewOffsetX)*screenZoomScale, (y1*zoomScale+viewOffsetY)*screenZoomScale, paint);
			canvas.drawLine((x1*zoomScale+viewOffsetX)*screenZoomScale, (y1*zoomScale+viewOffsetY)*screenZoomScale, (viewOffsetX+x2*zoomScale)*screenZoomScale, (y2*zoomScale+viewOffsetY)*screenZoomScale, paint);
			canvas.drawLine((viewOffsetX+x2*zoomScale)*screenZoomScale, (y2*zoomScale+viewOffsetY)*screenZoomScale, (x3*zoomScale+viewOffsetX)*screenZoomScale, (y3*zoomScale+viewOffsetY)*screenZoomScale, paint);
			canvas.drawLine((x3*zoomScale+viewOffsetX)*screenZoomScale, (y3*zoomScale+viewOffsetY)*screenZoomScale, (x0*zoomScale+viewOffsetX)*screenZoomScale, (y0*zoomScale+viewOffsetY)*screenZoomScale, paint);
			// 4隅ハンドル描画
			canvas.drawCircle((x0*zoomScale+viewOffsetX)*screenZoomScale, (y0*zoomScale+viewOffsetY)*screenZoomScale, handleRadius, paint);
			canvas.drawCircle((x1*zoomScale+viewOffsetX)*screenZoomScale, (y1*zoomScale+viewOffsetY)*screenZoomScale, handleRadius, paint);
			canvas.drawCircle((viewOffsetX+x2*zoomScale)*screenZoomScale, (y2*zoomScale+viewOffsetY)*screenZoomScale, handleRadius, paint);
			canvas.drawCircle((x3*zoomScale+viewOffsetX)*screenZoomScale, (y3*zoomScale+viewOffsetY)*screenZoomScale, handleRadius, paint);
		} else {
			float x0 = (corners[0].x*zoomScale+viewOffsetX)*screenZoomScale, y0 = (corners[0].y*zoomScale+viewOffsetY)*screenZoomScale;
			float x1 = (corners[1].x*zoomScale+viewOffsetX)*screenZoomScale, y1 = (corners[1].y*zoomScale+viewOffsetY)*screenZoomScale;
			float x2 = (corners[2].x*zoomScale+viewOffsetX)*screenZoomScale, y2 = (corners[2].y*zoomScale+viewOffsetY)*screenZoomScale;
			float x3 = (corners[3].x*zoomScale+viewOffsetX)*screenZoomScale, y3 = (corners[3].y*zoomScale+viewOffsetY)*screenZoomScale;
			canvas.drawLine(x0,y0,x1,y1, paint);
			canvas.drawLine(x1,y1,x2,y2, paint);
			canvas.drawLine(x2,y2,x3,y3, paint);
			canvas.drawLine(x3,y3,x0,y0, paint);
			// 4隅ハンドル描画
			canvas.drawCircle(x0, y0, handleRadius, paint);
			canvas.drawCircle(x1, y1, handleRadius, paint);
			canvas.drawCircle(x2, y2, handleRadius, paint);
			canvas.drawCircle(x3, y3, handleRadius, paint);
		}
	}

	/**
	 * 各ボタンアイコンの作成
	 */
	@Override
	public void drawFrame(Canvas canvas,Paint compornentPaint,Paint backPaint) {
		// キャンバスの移動
		canvas.save();

		// Draws the toolbar in its own coordinates from (offsetX, offsetY); button i spans x from
		// i·buttonSize to (i+1)·buttonSize in the first row, matching getHandleAt.
		canvas.translate(offsetX,offsetY);
		float center=screen.buttonSize*0.5f;

		// 描画エリアの識別色
		backPaint.setColor(0xcc000000);
		canvas.drawRect(0, 0, screen.buttonSize * 5, screen.buttonSize, backPaint);
		if(alphaVisible){
			canvas.drawRect(0, 0+screen.buttonSize, screen.buttonSize * 5, screen.buttonSize * 2, backPaint);
		}
		// This lighter colour highlights the pressed button; 5 and 10 fall outside the 0–4 check
		// and get no highlight.
		backPaint.setColor(0xcc888888);

		// どこがタッチされているかを色分け
		if(pressedHandle >= 0 && pressedHandle < 5){
			canvas.drawRect(screen.buttonSize * pressedHandle, 0, screen.buttonSize * (pressedHandle+1), 0+ screen.buttonSize, backPaint);
		}

		// コントローラー描画

		/// 確定
		{
			canvas.drawLine(screen.buttonSize *0.20f, center, screen.buttonSize *0.35f, center + screen.buttonSize *0.25f, compornentPaint);
			canvas.drawLine(screen.buttonSize *0.75f, center - 0.25f* screen.buttonSize, screen.buttonSize *0.35f, center + 0.25f* screen.buttonSize, compornentPaint);
		}
		/// キャンセル
		{
			canvas.drawLine(screen.buttonSize *1.25f, center - screen.buttonSize *0.25f, screen.buttonSize *1.75f, center + screen.buttonSize *0.25f, compornentPaint);
			canvas.drawLine(screen.buttonSize *1.25f, center + screen.buttonSize *0.25f, screen.buttonSize *1.75f, center - screen.buttonSize *0.25f, compornentPaint);
		}
		/// 透明度設定の表示切替
		{
			canvas.drawLine(screen.buttonSize *4.2f, center - screen.buttonSize *0.25f,   screen.buttonSize *4.8f, center - screen.buttonSize *0.25f, compornentPaint);
			canvas.drawLine(screen.buttonSize *4.2f, center,  screen.buttonSize *4.8f, center, compornentPaint);
			canvas.drawLine(screen.buttonSize *4.2f, center + screen.buttonSize *0.25f,   screen.buttonSize *4.8f, center + screen.buttonSize *0.25f, compornentPaint);
			canvas.drawCircle(screen.buttonSize *4.65f, center - screen.buttonSize *0.25f, 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *4.35f, center, 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *4.65f, center+ screen.buttonSize *0.25f, 4,compornentPaint);

		}

		/// 変形モード切替と変倍方法(反転)切替
		if(transformMode){
			canvas.drawLine(screen.buttonSize *2.3f, screen.buttonSize *0.3f,   screen.buttonSize *2.6f, screen.buttonSize *0.2f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.6f, screen.buttonSize *0.2f,   screen.buttonSize *2.7f, screen.buttonSize *0.7f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.7f, screen.buttonSize *0.7f,  screen.buttonSize *2.2f, screen.buttonSize *0.6f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.2f, screen.buttonSize *0.6f, screen.buttonSize *2.3f, screen.buttonSize *0.3f, compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.3f , screen.buttonSize *0.3f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.6f , screen.buttonSize *0.2f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.7f , screen.buttonSize *0.7f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.2f , screen.buttonSize *0.6f , 4,compornentPaint);

			// Button 3 shows keepAspect here; in corner mode the same slot shows the flip arrows,
			// since handleTouchEvent gives button 3 a different action per mode.
			if(keepAspect){
				canvas.drawLine(screen.buttonSize *3.3f, screen.buttonSize *0.7f,  screen.buttonSize *3.8f,  screen.buttonSize *0.7f, compornentPaint);
				canvas.drawLine(screen.buttonSize *3.3f, screen.buttonSize *0.7f,  screen.buttonSize *3.3f,  screen.buttonSize *0.2f, compornentPaint);

				canvas.drawLine(screen.buttonSize *3.7f, screen.buttonSize *0.3f,  screen.buttonSize *3.2f,  screen.buttonSize *0.3f, compornentPaint);
				canvas.drawLine(screen.buttonSize *3.7f, screen.buttonSize *0.3f,  screen.buttonSize *3.7f,  screen.buttonSize *0.8f, compornentPaint);
				canvas.drawLine(screen.buttonSize *3.3f, screen.buttonSize *0.7f,  screen.buttonSize *3.8f,  screen.buttonSize *0.2f, compornentPaint);
			}
			else{
				canvas.drawLine(screen.buttonSize *3.2f, screen.buttonSize *0.8f,  screen.buttonSize *3.6f,  screen.buttonSize *0.8f, compornentPaint);
				canvas.drawLine(screen.buttonSize *3.2f, screen.buttonSize *0.8f,  screen.buttonSize *3.2f,  screen.buttonSize *0.4f, compornentPaint);


				canvas.drawLine(screen.buttonSize *3.8f, screen.buttonSize *0.2f,  screen.buttonSize *3.4f,  screen.buttonSize *0.2f, compornentPaint);
				canvas.drawLine(screen.buttonSize *3.8f, screen.buttonSize *0.2f,  screen.buttonSize *3.8f,  screen.buttonSize *0.6f, compornentPaint);

				canvas.drawLine(screen.buttonSize *3.3f, screen.buttonSize *0.7f,  screen.buttonSize *3.7f,  screen.buttonSize *0.3f, compornentPaint);

			}
		}
		else{
			canvas.drawLine(screen.buttonSize *3.2f, screen.buttonSize *0.5f,  screen.buttonSize *3.8f,  screen.buttonSize *0.5f, compornentPaint);
			canvas.drawLine(screen.buttonSize *3.2f, screen.buttonSize *0.5f,  screen.buttonSize *3.35f,  screen.buttonSize *0.3f, compornentPaint);
			canvas.drawLine(screen.buttonSize *3.2f, screen.buttonSize *0.5f,  screen.buttonSize *3.35f,  screen.buttonSize *0.7f, compornentPaint);

			canvas.drawLine(screen.buttonSize *3.8f, screen.buttonSize *0.5f,  screen.buttonSize *3.65f,  screen.buttonSize *0.3f, compornentPaint);
			canvas.drawLine(screen.buttonSize *3.8f, screen.buttonSize *0.5f,  screen.buttonSize *3.65f,  screen.buttonSize *0.7f, compornentPaint);

			canvas.drawLine(screen.buttonSize *2.3f, screen.buttonSize *0.2f,   screen.buttonSize *2.8f, screen.buttonSize *0.3f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.8f, screen.buttonSize *0.3f,   screen.buttonSize *2.7f, screen.buttonSize *0.8f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.7f, screen.buttonSize *0.8f,  screen.buttonSize *2.2f, screen.buttonSize *0.7f, compornentPaint);
			canvas.drawLine(screen.buttonSize *2.2f, screen.buttonSize *0.7f, screen.buttonSize *2.3f, screen.buttonSize *0.2f, compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.3f , screen.buttonSize *0.2f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.8f , screen.buttonSize *0.3f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.7f , screen.buttonSize *0.8f , 4,compornentPaint);
			canvas.drawCircle(screen.buttonSize *2.2f , screen.buttonSize *0.7f , 4,compornentPaint);
		}

		// 透明度
		if(alphaVisible){
			// バー
			canvas.drawLine(screen.buttonSize * 0.5f, screen.buttonSize * 1.5f,   screen.buttonSize *4.5f, screen.buttonSize *1.5f, compornentPaint);
			// Knob x runs from 0.5 to 4.5 button widths: 4·buttonSize·0.003921569·alpha plus half
			// a button, so alpha 255 lands at about 4.5·buttonSize, matching the slider mapping in
			// handleTouchEvent. The knob is drawn larger while the slider is held.
			canvas.drawCircle(screen.buttonSize *4.0f * 0.003921569f * alpha + screen.buttonSize * 0.5f, screen.buttonSize * 1.5f,    (pressedHandle ==5 ? 10f : 5f), compornentPaint);
			backPaint.setColor(0xFFFFFFFF);
			canvas.drawText("alpha", 10,  screen.buttonSize * 1.25f, backPaint);
			canvas.drawText(String.valueOf(alpha), screen.buttonSize *4.25f,screen.buttonSize *1.25f, backPaint);
		}
		canvas.restore();
	}

	/**
	 * タッチイベントにより変形させる
	 */
	@Override
	public void handleTouchMove(MotionEvent event, float invScale) {
		// ACTION_DOWN picks the target with hitHandle, passing the inverse of invScale as its
		// radius factor; ACTION_MOVE edits the geometry of the current mode; ACTION_UP ends the
		// drag and asks the screen to refresh. Touch coordinates are compared directly with
		// centerX and corners, so they must already be in image space.
		touchX = event.getX();
		touchY = event.getY();
		if (transformMode) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					released=false;
					activeHandle = hitHandle(touchX, touchY, 1f / invScale);
					// The down point and startRotation anchor the rotation gesture; a translation
					// drag overwrites downX/downY on every move.
					downX = touchX; downY = touchY; startRotation = rotation;
					break;
				case MotionEvent.ACTION_UP:
					activeHandle = -1;
					screen.refreshBitmap();
					if(!released){
						released=true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(released){
						break;
					}
					float mdx,mdy,cos,sin,sign;
					switch (activeHandle) {
						// 回転
						case -1:
							// Rotation adds the change in the finger's angle around the centre
							// since ACTION_DOWN to startRotation, so the bitmap does not jump to
							// the finger's absolute angle. Example: centre (0,0), down at (100,0),
							// now at (0,100): the angle grows by π/2, a quarter turn.
							double angle = startRotation + Math.atan2(touchY - centerY, touchX - centerX) - Math.atan2(downY - centerY, downX - centerX);
							if(screen.touchLocked){
								// 15度単位
								final double div = 0.2617993877991494;
								angle = Math.round(angle/div)*div;
							}
							this.rotation = (float) angle; break;

						// 四角変形 左上
						case 0:
							// With keepAspect or touchLocked set, the touch is rotated into the
							// bitmap's local frame and each axis is scaled on its own so the
							// dragged corner sits under the finger. Dividing by the corner's
							// signed half-size (negative for the left and top sides) keeps the
							// scale positive until the finger crosses the centre, after which that
							// axis mirrors. The centre stays fixed.
							if(keepAspect || screen.touchLocked){
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								this.scaleX = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (-width*0.5f);
								float slideY = (touchX - centerX) * sin + (touchY - centerY) * cos;
								this.scaleY = (slideY) / (-height*0.5f);
							}
							else{
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								mdx = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (-width*0.5f);
								mdy = ((touchX - centerX) * sin + (touchY - centerY) * cos) / (-height*0.5f);
								// Otherwise the larger of the two relative scales wins and both
								// axes get its magnitude, each keeping its own sign through the
								// signum of the product; if the smaller value is exactly zero, its
								// axis becomes zero.
								if(Math.abs(mdx) < Math.abs(mdy)){
									this.scaleY = mdy;
									sign = mdy * mdx;
									this.scaleX = mdy * Math.signum(sign);
								}
								else{
									this.scaleX =mdx;
									sign = this.scaleX * mdy;
									this.scaleY = this.scaleX*Math.signum(sign);
								}
							}
							break;

						// 四角変形 右上
						case 1:
							// Same as the top-left case, but with the x half-size positive, since
							// this corner lies on the +x side.
							if(keepAspect || screen.touchLocked){
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								this.scaleX = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (width*0.5f);
								float slideY = (touchX - centerX) * sin + (touchY - centerY) * cos;
								this.scaleY = (slideY) / (-height*0.5f);
							}
							else{
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								mdx = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (width*0.5f);
								mdy = ((touchX - centerX) * sin + (touchY - centerY) * cos) / (-height*0.5f);
								if(Math.abs(mdx) < Math.abs(mdy)){
									this.scaleY = mdy;
									sign = mdy * mdx;
									this.scaleX = mdy * Math.signum(sign);
								}
								else{
									this.scaleX =mdx;
									sign = this.scaleX * mdy;
									this.scaleY = this.scaleX*Math.signum(sign);
								}
							}
							break;

						// 四角変形 右下
						case 2:
							// Both half-sizes are positive for this corner.
							if(keepAspect || screen.touchLocked){
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								this.scaleX = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (width*0.5f);
								float slideY = (touchX - centerX) * sin + (touchY - centerY) * cos;
								this.scaleY = (slideY) / (height*0.5f);
							}
							else{
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								mdx = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (width*0.5f);
								// Example: width 100, height 50, no rotation, centre (0,0),
								// dragged to (80,10): mdx is 80/50 = 1.6 and mdy is 10/25 = 0.4,
								// so both scales become 1.6.
								mdy = ((touchX - centerX) * sin + (touchY - centerY) * cos) / (height*0.5f);
								if(Math.abs(mdx) < Math.abs(mdy)){
									this.scaleY = mdy;
									sign = mdy * mdx;
									this.scaleX = mdy * Math.signum(sign);
								}
								else{
									this.scaleX =mdx;
									sign = this.scaleX * mdy;
									this.scaleY = this.scaleX*Math.signum(sign);
								}
							}
							break;

						// 四角変形 左下
						case 3:
							// The x half-size is negative and the y half-size positive for this
							// corner.
							if(keepAspect || screen.touchLocked){
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								this.scaleX = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (-width*0.5f);
								float slideY = (touchX - centerX) * sin + (touchY - centerY) * cos;
								this.scaleY = (slideY) / (height*0.5f);
							}
							else{
								cos = (float) Math.cos(-rotation);
								sin = (float) Math.sin(-rotation);
								mdx = ((touchX - centerX) * cos - (touchY - centerY) * sin) / (-width*0.5f);
								mdy = ((touchX - centerX) * sin + (touchY - centerY) * cos) / (height*0.5f);
								if(Math.abs(mdx) < Math.abs(mdy)){
									this.scaleY = mdy;
									sign = mdy * mdx;
									this.scaleX = mdy * Math.signum(sign);
								}
								else{
									this.scaleX =mdx;
									sign = this.scaleX * mdy;
									this.scaleY = this.scaleX*Math.signum(sign);
								}
							}
							break;

						// 並進移動
						case 4:
							// Translation uses the delta since the previous move and then moves
							// the anchor, so each movement is applied once.
							centerX += touchX - downX;
							centerY += touchY - downY;
							downX = touchX; downY = touchY;
							break;
					}
					break;
			}
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					released=false;
					activeHandle = hitHandle(touchX, touchY, 1f / invScale);
					switch (activeHandle) {
						// Only a rotation gesture needs the snapshot; corner and interior drags
						// work from the live corners.
						case -1:
							savedX0 = corners[0].x;
							savedY0 = corners[0].y;
							savedX1 = corners[1].x;
							savedY1 = corners[1].y;
							savedX2 = corners[2].x;
							savedY2 = corners[2].y;
							savedX3 = corners[3].x;
							savedY3 = corners[3].y;
							break;
					}
					downX = touchX;
					downY = touchY;
					break;

				case MotionEvent.ACTION_UP:
					activeHandle = -1;
					screen.refreshBitmap();
					if(!released){
						released=true;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if(released){
						break;
					}
					switch (activeHandle) {
						// 全体回転
						case -1:
							// The pivot is the centre of the snapshot's bounding box, not the
							// average of the corners, and the corners are rotated from the
							// snapshot each time, so repeated moves don't pile up rounding error.
							float cx = (float) ((Math.min(savedX0, Math.min(savedX1, Math.min(savedX2, savedX3))) + Math.max(savedX0, Math.max(savedX1, Math.max(savedX2, savedX3)))) * 0.5);
							float cy = (float) ((Math.min(savedY0, Math.min(savedY1, Math.min(savedY2, savedY3))) + Math.max(savedY0, Math.max(savedY1, Math.max(savedY2, savedY3)))) * 0.5);

							double angle = Math.atan2(touchY - cy, touchX - cx) - Math.atan2(downY - cy, downX - cx);
							if(screen.touchLocked){
								// 15度単位
								final double div = 0.2617993877991494;
								angle = Math.round(angle/div)*div;
							}
							double sin=Math.sin(angle),cos=Math.cos(angle);

							this.corners[0].x = (float) ((savedX0 - cx) * cos - (savedY0 - cy) * sin + cx);
							this.corners[0].y = (float) ((savedX0 - cx) * sin + (savedY0 - cy) * cos + cy);
							this.corners[1].x = (float) ((savedX1 - cx) * cos - (savedY1 - cy) * sin + cx);
							this.corners[1].y = (float) ((savedX1 - cx) * sin + (savedY1 - cy) * cos + cy);
							this.corners[2].x = (float) ((savedX2 - cx) * cos - (savedY2 - cy) * sin + cx);
							this.corners[2].y = (float) ((savedX2 - cx) * sin + (savedY2 - cy) * cos + cy);
							this.corners[3].x = (float) ((savedX3 - cx) * cos - (savedY3 - cy) * sin + cx);
							this.corners[3].y = (float) ((savedX3 - cx) * sin + (savedY3 - cy) * cos + cy);
							// If the rotated quad fails the validity check, the snapshot is
							// replaced by the rotated corners, so later moves rotate from this
							// pose.
							if(!isValidQuad()){
								savedX0 = corners[0].x;
								savedY0 = corners[0].y;
								savedX1 = corners[1].x;
								savedY1 = corners[1].y;
								savedX2 = corners[2].x;
								savedY2 = corners[2].y;
								savedX3 = corners[3].x;
								savedY3 = corners[3].y;
							}
							break;

						// 左上移動
						case 0:
							tempX = corners[0].x; tempY = corners[0].y;
							// The corner jumps to the finger itself rather than moving by a delta,
							// and the move is undone whenever the quad would stop being convex
							// with the required winding; the corner then stays at its last valid
							// place while the finger goes on.
							corners[0].x = touchX; corners[0].y = touchY;
							if (!isValidQuad()) {
								// 元に戻す
								corners[0].x = tempX; corners[0].y = tempY;
							}
							break;

						// 右上移動
						case 1:
							tempX = corners[1].x; tempY = corners[1].y;
							corners[1].x = touchX; corners[1].y = touchY;
							if (!isValidQuad()) {
								// 元に戻す
								corners[1].x = tempX; corners[1].y = tempY;
							}
							break;

						// 右下移動
						case 2:
							tempX = corners[2].x; tempY = corners[2].y;
							corners[2].x = touchX; corners[2].y = touchY;
							if (!isValidQuad()) {
								// 元に戻す
								corners[2].x = tempX; corners[2].y = tempY;
							}
							break;

						// 左下移動
						case 3:
							tempX = corners[3].x; tempY = corners[3].y;
							corners[3].x = touchX; corners[3].y = touchY;
							if (!isValidQuad()) {
								// 元に戻す
								corners[3].x = tempX; corners[3].y = tempY;
							}
							break;

						// 平行移動
						case 4:
							corners[0].x += touchX - downX;
							corners[0].y += touchY - downY;
							corners[1].x += touchX - downX;
							corners[1].y += touchY - downY;
							corners[2].x += touchX - downX;
							corners[2].y += touchY - downY;
							corners[3].x += touchX - downX;
							corners[3].y += touchY - downY;
							downX = touchX;
							downY = touchY;
							break;
					}
					break;
			}
		}
	}


	/**
	 * ボタンを押した時の処理
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Returns true when the event belongs to the toolbar. The coordinates are shifted by the
		// toolbar offset to match getHandleAt. ACTION_DOWN chooses a button, ACTION_MOVE tracks
		// which button the finger is over or drives the alpha slider, and ACTION_UP performs the
		// action.
		float x = event.getX(), y = event.getY();
		x -= offsetX;
		y -= offsetY;
		if(transformMode){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedHandle =getHandleAt(x, y);
					// ボタンでないならfalseなので下へ
					if(pressedHandle >= 0){
						return true;
					}
					break;

				case MotionEvent.ACTION_UP:
					if(pressedHandle >= 0){

						switch(pressedHandle){
							// 載せ換え
							case 0:
							{
								// Commits the same placement as the preview but without zoom or
								// view offset, so the matrix is in image coordinates. The task
								// goes to the listener only if one is set, while the tool is
								// closed either way.
								Matrix matrix = new Matrix();
								matrix.setTranslate(centerX - this.width*0.5f, centerY - this.height*0.5f);
								matrix.postScale(scaleX, scaleY, centerX, centerY);
								matrix.postRotate((float) AppUtils.radiansToDegrees(rotation), centerX, centerY);
								if(screen.getOnScreenEventListener() != null){
									screen.getOnScreenEventListener().setFilter(new BitmapDrawTask(this.bitmap ,matrix,alpha, true));
								}
								screen.cancelImageTool();
								break;
							}
							// キャンセル
							case 1:
								screen.cancelImageTool();
								break;

							// 行列のタイプ切替
							case 2:
								// Switching mode leaves both geometries as they are; edits made in
								// one mode are not carried into the other.
								transformMode = !transformMode;
								screen.refreshBitmap();
								break;

							// 等倍変倍と自由変倍変形を切替
							case 3:
								// Only changes how corner drags scale; the preview looks the same,
								// so no refresh is requested.
								keepAspect = !keepAspect;
								break;

							case 4:
								alphaVisible = !alphaVisible;
								break;
							case 5:
								// Releasing the alpha slider refreshes the screen; the opacity
								// changes made while dragging are not refreshed until then.
								screen.refreshBitmap();
								break;
						}
						// A value of 10 matches no case, so a press that slid off its button ends
						// here with nothing done but the event still consumed.
						this.pressedHandle =-1;
						return true;

					}
					break;

				case MotionEvent.ACTION_MOVE:
					// While the slider is held, alpha follows x measured from half a button in,
					// over four button widths. Example: buttonSize 100 and x 250 give
					// (200/400)·255 = 127.
					if(pressedHandle == 5){
						x = x-screen.buttonSize*0.5f;
						alpha = x > 0 ?  AppUtils.clampInt( (int) ((x / (screen.buttonSize*4)) * 255), 0, 255) : 0;
						return true;
					}
					// Sliding over the top row retargets the press to that button; anywhere else,
					// the slider row included, sets 10, so release does nothing.
					if(pressedHandle >= 0){
						pressedHandle =getHandleAt(x, y);
						if(pressedHandle >= 0 && pressedHandle != 5){
							return true;
						}
						else{
							pressedHandle =10;
							return true;
						}
					}
					break;
			}
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedHandle =getHandleAt(x, y);
					// ボタンでないならfalseなので下へ
					if(pressedHandle >= 0){
						return true;
					}
					break;

				case MotionEvent.ACTION_UP:
					if(pressedHandle >= 0){
						switch(pressedHandle){
							// 載せ換え
							case 0:
							{
								float[] src;
								if (flipped) {
									// 左右反転
									src = new float[] {
											width, 0, 0, 0,
											0, height, width, height
									};
								} else {
									src = new float[] {
											0, 0, width, 0,
											width, height, 0, height
									};
								}
								float[] dst = new float[] {
										corners[0].x, corners[0].y, corners[1].x, corners[1].y, corners[2].x, corners[2].y, corners[3].x, corners[3].y
								};
								final Matrix matrix = new Matrix();
								// If the four-point mapping can't be built, nothing is committed,
								// but the tool still closes.
								if (matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
									if(screen.getOnScreenEventListener() != null){
										screen.getOnScreenEventListener().setFilter(new BitmapDrawTask(this.bitmap ,matrix,alpha, true));
									}
								}
								screen.cancelImageTool();
								break;
							}
							// キャンセル
							case 1:
								screen.cancelImageTool();
								break;

							// 行列のタイプ切替
							case 2:
								transformMode = !transformMode;
								screen.refreshBitmap();
								break;

							// 左右反転を切替
							case 3:
								// Flipping changes the preview, hence the refresh.
								flipped = !flipped;
								screen.refreshBitmap();
								break;

							case 4:
								alphaVisible = !alphaVisible;
								break;
							case 5:
								screen.refreshBitmap();
								break;
						}
						this.pressedHandle =-1;
						return true;

					}
					break;

				case MotionEvent.ACTION_MOVE:
					if(pressedHandle == 5){
						x = x-screen.buttonSize*0.5f;
						alpha = x > 0 ?  AppUtils.clampInt( (int) ((x / (screen.buttonSize*4)) * 255), 0, 255) : 0;
						return true;
					}
					if(pressedHandle >= 0){
						pressedHandle =getHandleAt(x, y);
						if(pressedHandle >= 0 && pressedHandle != 5){
							return true;
						}
						else{
							pressedHandle =10;
							return true;
						}
					}
					break;

			}
		}
		return false;
	}

	/**
	 * Starts both geometries from the same axis-aligned rectangle, width·scale by height·scale
	 * around (centerX, centerY), with no rotation and no flip; alpha, mode, keepAspect and
	 * alphaVisible stay as they were. Example: a 200×100 bitmap at (300,300) with scale 0.5 gives
	 * corners (250,275), (350,275), (350,325) and (250,325).
	 */
	public void setBitmap(Bitmap bitmap, int centerX, int centerY, float scale) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
		} else {
			this.width = 0;
			this.height = 0;
		}
		this.centerX = centerX;
		this.centerY = centerY;
		this.rotation = 0f;
		this.scaleY = this.scaleX =scale;
		float halfW = width * 0.5f * scale;
		float halfH = height * 0.5f * scale;
		corners[0].x = centerX - halfW;
		corners[0].y = centerY - halfH;
		corners[1].x = centerX + halfW;
		corners[1].y = centerY - halfH;
		corners[2].x = centerX + halfW;
		corners[2].y = centerY + halfH;
		corners[3].x = centerX - halfW;
		corners[3].y = centerY + halfH;
		flipped = false;
	}
}
