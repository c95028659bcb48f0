/*
 * Lets the user place, delete and drag control points, previews a smooth curve through them, and
 * hands that curve to the screen as a Path with two slider values from 0 to 100. handleTouchEvent
 * serves a button panel drawn by drawFrame and consumes only events that land on, or started on, a
 * button. handleTouchMove edits the point list according to the current mode. drawOverlay and
 * buildPath both run smoothCurve, which refills the shared curvePoints list from points. Panel
 * cells are 48dp: actions 0 to 3 in row 0, modes 7 to 9 and toggle 4 in row 1, and sliders 5 and 6
 * below.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CurveTool extends BaseTool {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius of 16dp in pixels, used to draw each control point and, divided by magnification, as
	 * the grab distance on touch.
	 */
	public final float pointRadius;
	/**
	 * This and withoutLength are slider values in 0..100, set by dragging buttons 5 and 6 and
	 * passed to screen.applyPath.
	 */
	public int enterLength = 0;
	public int withoutLength = 0;
	/**
	 * Approximate spacing in pixels between curve samples; see the skip count in smoothCurve.
	 */
	private int sampleStep = 10;
	/**
	 * When true, the two slider rows are drawn and hitTest reports buttons 5 and 6.
	 */
	public boolean extended = false;
	/**
	 * Side of one panel cell, 48dp in pixels; every panel coordinate is a multiple of it.
	 */
	public final float unit;
	private final String enterLabel;
	private final String withoutLabel;

	/**
	 * Cap on control points; a down in add mode at the cap adds nothing.
	 */
	private final int maxPoints = 100;
	private float lastX;
	private float lastY;
	/**
	 * True between the down that added a point and its up; reset discards that point if the
	 * gesture is interrupted.
	 */
	private boolean pointPending = false;
	private ArrayList<PointF> points = new ArrayList<PointF>();
	/**
	 * Sample output of smoothCurve, reused and overwritten by both drawOverlay and buildPath.
	 */
	private ArrayList<PointF> curvePoints = new ArrayList<PointF>();
	private int mode = 0; // add point, delete point, move
	/**
	 * Index into points of the grabbed point, or -1 for none; in move mode -1 means every point is
	 * dragged.
	 */
	private int selectedIndex;
	private boolean touchReleased;

    /**
     * Top-left corner of the panel; touches are shifted by it before hitTest, and drawFrame
     * translates by it.
     */
    private int offsetX;
    private int offsetY;

	/**
	 * Button under the current press: -1 for none, or 10 once the finger slid off the action
	 * buttons, which matches no action on release.
	 */
	public int selectedButton = -1;

	/**
	 * Reused by drawFrame for the arc icon, so no rectangle is allocated per frame.
	 */
	RectF arcRect = new RectF();

	public CurveTool(Screen screen) {
		super(screen);
		selectedIndex = -1;
		touchReleased = true;
		Context context = screen.getContext();
		pointRadius = AppUtils
				.dpToPixelsRounded(16, context);
		unit = AppUtils
				.dpToPixelsRounded(48, context);
		enterLabel = context.getString(R.string.length_enter);
		withoutLabel = context.getString(R.string.length_without);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

        offsetX = AppUtils.dpToPixelsRounded(72, screen.getContext());
        offsetY = AppUtils.dpToPixelsRounded(4, screen.getContext());
	}

	/**
	 * Maps a panel-relative position to a button id, or -1. With unit 48, (100, 60) falls in row 1
	 * and is under 144, so it gives 9. A y exactly on unit * 2 or unit * 3 gives -1 because the
	 * slider row checks are strict.
	 */
	public int hitTest(float x, float y) {
		int result = -1;
		if (x < 0 || y < 0)
			result = -1;
		else if (x < unit * 4 && y < unit)
			result = (int) (x / unit);
		else if (x < unit * 4 && y < unit * 2) {
			if (x < unit)
				result = 7;
			else if (x < unit * 2)
				result = 8;
			else if (x < unit * 3)
				result = 9;
			else if (x < unit * 4)
				result = 4;
		} else if (extended && x < unit * 4 && y < unit * 3
				&& y > unit * 2)
			result = 5;
		else if (extended && x < unit * 4 && y < unit * 4
				&& y > unit * 3)
			result = 6;
		return result;
	}

	/**
	 * Square test on each axis, not a circle; when hit areas overlap, the earliest point in the
	 * list wins.
	 */
	private int findPointIndex(float x, float y, float threshold) {
		for (int i = 0; i < points.size(); i++) {
			PointF p = points.get(i);
			if (Math.abs(x - p.x) <= threshold
					&& Math.abs(y - p.y) <= threshold)
				return i;
		}
		return -1;
	}

	@Override
	public void reset() {
		// An interrupted gesture drops the point its down added and leaves the gesture ready for a
		// fresh down.
		if (pointPending && points.size() > 0) {
			points.remove(points.size() - 1);
			selectedIndex = -1;
		}
		touchReleased = true;
		pointPending = false;
	}

	/**
	 * Fills dst with points sampled along a cubic spline through src, with chord length as the
	 * parameter, and returns true. It returns false only when dst is null. Fewer than three source
	 * points are copied unchanged, so two points give a straight segment.
	 */
	private static boolean smoothCurve(ArrayList<PointF> src,
			ArrayList<PointF> dst, int sampleStep) {
		if (dst == null)
			return false;
		dst.clear();
		int n = src.size();
		if (n < 3) {
			dst.addAll(src);
			return true;
		}

		double[] knots = new double[n];
		double[][] a = new double[n][3];
		double[][] b = new double[n][2];
		double[][] c = new double[n][2];
		PointF p0 = new PointF();
		PointF p1 = new PointF();

		{
			PointF[] points = new PointF[n];
			points[0] = src.get(0);
			int nknots = 1;
			p0 = points[0];
			PointF t;
			// A point is kept only if its squared distance from the last kept one exceeds 10,
			// about 3.16 pixels, so every chord below is nonzero. Example: after 0,0 the point 2,2
			// (squared 8) is dropped and 3,2 (13) is kept.
			for (int i = 1; i < n; i++) {
				t = src.get(i);
				if ((t.x - p0.x) * (t.x - p0.x) + (t.y - p0.y)
						* (t.y - p0.y) > 10.0f) {
					points[nknots] = t;
					p0 = points[nknots];
					++nknots;
				}
			}
			// all points within the distance of the first: only that one is kept
			if (nknots < 2) {
				dst.add(new PointF(points[0].x, points[0].y));
				return true;
			}

			// knots[i] is the straight distance from kept point i to i+1 and serves as that
			// segment's parameter length.
			for (int i = 0; i < nknots - 1; i++) {
				p0 = points[i];
				p1 = points[i + 1];
				knots[i] = Math.sqrt((p0.x - p1.x)
						* (p0.x - p1.x) + (p0.y - p1.y)
						* (p0.y - p1.y));
			}
			// Rows of a tridiagonal system for the tangent at each kept point: a holds the sub,
			// main and super diagonal, and b holds the right side for x and y. The first and last
			// rows make the second derivative zero at both ends.
			a[0][0] = 0;
			a[0][1] = 1;
			a[0][2] = 0.5;
			b[0][0] = 3 / (2 * knots[0])
					* (points[1].x - points[0].x);
			b[0][1] = 3 / (2 * knots[0])
					* (points[1].y - points[0].y);
			a[nknots - 1][0] = 1;
			a[nknots - 1][1] = 2;
			a[nknots - 1][2] = 0;
			b[nknots - 1][0] = 3 / (knots[nknots - 2])
					* (points[nknots - 1].x - points[nknots - 2].x);
			b[nknots - 1][1] = 3 / (knots[nknots - 2])
					* (points[nknots - 1].y - points[nknots - 2].y);
			// Each interior row ties a tangent to its two neighbours, and weights each side's
			// slope by the other side's chord length.
			for (int i = 1; i < nknots - 1; i++) {
				a[i][0] = knots[i];
				a[i][1] = 2 * (knots[i] + knots[i - 1]);
				a[i][2] = knots[i - 1];
				b[i][0] = (3 * knots[i - 1] * knots[i - 1]
						* (points[i + 1].x - points[i].x) + (3 * knots[i]
						* knots[i] * (points[i].x - points[i - 1].x)))
						/ (knots[i] * knots[i - 1]);
				b[i][1] = (3 * knots[i - 1] * knots[i - 1]
						* (points[i + 1].y - points[i].y) + (3 * knots[i]
						* knots[i] * (points[i].y - points[i - 1].y)))
						/ (knots[i - 1] * knots[i]);
			}

			// Forward elimination: row i is scaled by g and row i-1 is subtracted to clear its
			// sub-diagonal, then the row is divided so its diagonal becomes 1. Row 0 starts with
			// diagonal 1, so g is always 1 / a[i][0].
			for (int i = 1; i < nknots; i++) {
				double g = a[i - 1][1] / a[i][0];
				a[i][0] = 0;
				a[i][1] = a[i][1] * g - a[i - 1][2];
				a[i][2] = a[i][2] * g;
				b[i][0] = b[i][0] * g - b[i - 1][0];
				b[i][1] = b[i][1] * g - b[i - 1][1];
				a[i][2] = a[i][2] / a[i][1];
				b[i][0] = b[i][0] / a[i][1];
				b[i][1] = b[i][1] / a[i][1];
				a[i][1] = 1;
			}
			// Back substitution leaves the tangent at knot i in c[i], with x in column 0 and y in
			// column 1.
			c[nknots - 1][0] = b[nknots - 1][0];
			c[nknots - 1][1] = b[nknots - 1][1];
			for (int i = nknots - 1; i > 0; i--) {
				c[i - 1][0] = b[i - 1][0] - a[i - 1][2]
						* c[i][0];
				c[i - 1][1] = b[i - 1][1] - a[i - 1][2]
						* c[i][1];
			}
			double ax, bx, cx, dx;
			double ay, by, cy, dy;
			double tx;
			double dtx, dty;
			int skip;
			// Each segment is ax + bx t + cx t^2 + dx t^3 for t from 0 to the chord length. The
			// coefficients make it start at point i with tangent c[i] and end at point i+1 with
			// tangent c[i+1]. It is evaluated in Horner form below.
			for (int i = 0; i < nknots - 1; i++) {
				dtx = knots[i];
				dty = knots[i];

				ax = points[i].x;
				bx = c[i][0];
				cx = (points[i + 1].x - points[i].x) * 3.0
						/ (dtx * dtx) - (c[i + 1][0] + 2 * c[i][0])
						/ dtx;
				dx = (c[i + 1][0] + c[i][0]) * (1 / (dtx * dtx))
						+ (points[i + 1].x - points[i].x)
						* (-2 / (dtx * dtx * dtx));
				ay = points[i].y;
				by = c[i][1];
				cy = (points[i + 1].y - points[i].y) * 3.0
						/ (dty * dty) - (c[i + 1][1] + 2 * c[i][1])
						/ dty;
				dy = (c[i + 1][1] + c[i][1]) * (1 / (dty * dty))
						+ (points[i + 1].y - points[i].y)
						* (-2 / (dty * dty * dty));

				tx = 0;
				// Example: a 25 pixel chord with sampleStep 10 gives skip 3 and samples at t 0,
				// 8.33 and 16.67. t never reaches the chord length, so each segment's end comes
				// from the next segment or from the final add.
				skip = (int) (dtx / sampleStep) + 1;

				for (int k = 0; k < skip; k++) {
					dst.add(new PointF(
							(float) (((dx * tx + cx) * tx + bx) * tx + ax),
							(float) (((dy * tx + cy) * tx + by) * tx + ay)));
					tx += dtx / skip;
				}
			}
			dst.add(new PointF(points[nknots - 1].x,
					points[nknots - 1].y));
		}
		return true;
	}

	@Override
	public void drawBitmap(Bitmap bitmap, int offsetX, int offsetY,
			float scale) {
		// does nothing
	}

	@Override
	public void drawOverlay(Canvas canvas, int offsetX, int offsetY,
			float scale, float magnification) {
		// Each point is drawn twice, a 2px white ring under a 1px black one, so it shows on light
		// and dark pixels. Points and curve share the (p * scale + offset) * magnification
		// mapping.
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2);
		for (int i = 0; i < points.size(); i++) {
			PointF p = points.get(i);
			canvas.drawCircle(
					(p.x * scale + offsetX) * magnification,
					(p.y * scale + offsetY) * magnification,
					pointRadius, paint);
		}
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(1);
		for (int i = 0; i < points.size(); i++) {
			PointF p = points.get(i);
			canvas.drawCircle(
					(p.x * scale + offsetX) * magnification,
					(p.y * scale + offsetY) * magnification,
					pointRadius, paint);
		}

		// Two or more points make smoothCurve leave curvePoints non-empty, so get(0) has an
		// element. The curve is resampled on every redraw and drawn as a white-under-black
		// polyline.
		if (points.size() > 1) {
			smoothCurve(points, curvePoints, sampleStep);
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(2);
			PointF f = curvePoints.get(0);
			float x0 = (f.x * scale + offsetX)
					* magnification;
			float y0 = (f.y * scale + offsetY)
					* magnification;
			float x1;
			float y1;
			for (int i = 1; i < curvePoints.size(); i++) {
				PointF p = curvePoints.get(i);
				x1 = (p.x * scale + offsetX)
						* magnification;
				y1 = (p.y * scale + offsetY)
						* magnification;
				canvas.drawLine(x0, y0, x1, y1, paint);
				x0 = x1;
				y0 = y1;
			}
			paint.setColor(0xFF000000);
			paint.setStrokeWidth(1);
			PointF p = curvePoints.get(0);
			x0 = (p.x * scale + offsetX)
					* magnification;
			y0 = (p.y * scale + offsetY)
					* magnification;
			for (int i = 1; i < curvePoints.size(); i++) {
				p = curvePoints.get(i);
				x1 = (p.x * scale + offsetX)
						* magnification;
				y1 = (p.y * scale + offsetY)
						* magnification;
				canvas.drawLine(x0, y0, x1, y1, paint);
				x0 = x1;
				y0 = y1;
			}
		}
	}

	@Override
	public void drawFrame(Canvas canvas, Paint paint,
			Paint framePaint) {
		// Everything is drawn relative to the panel origin; the restore at the end undoes the
		// translate.
		canvas.save();
		canvas.translate(offsetX, offsetY);

		framePaint.setColor(0xCC000000);
		canvas.drawRect(0, 0, unit * 4, unit * 2, framePaint);
		if (extended)
			canvas.drawRect(0, unit * 2, unit * 4, unit * 4,
					framePaint);
		// Row 1 highlights the cell of the current mode, matching buttons 7 to 9 in hitTest. The
		// pressed row 0 button or the toggle cell is highlighted as well.
		framePaint.setColor(0xCC888888);
		canvas.drawRect(unit * mode, unit, unit * (mode + 1),
				unit * 2, framePaint);
		if (selectedButton >= 0 && selectedButton < 4)
			canvas.drawRect(unit * selectedButton, 0, unit
					* (selectedButton + 1), unit, framePaint);
		if (selectedButton == 4)
			canvas.drawRect(unit * 3, unit, unit * 4, unit * 2,
					framePaint);

		canvas.drawLine(unit * 0.2f, unit * 0.5f, unit * 0.35f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 0.75f, unit * 0.25f, unit * 0.35f,
				unit * 0.75f, paint);

		canvas.drawLine(unit * 1.25f, unit * 0.25f, unit * 1.75f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 1.25f, unit * 0.75f, unit * 1.75f,
				unit * 0.25f, paint);

		canvas.drawLine(unit * 3.2f, unit * 1.25f, unit * 3.8f,
				unit * 1.25f, paint);
		canvas.drawLine(unit * 3.2f, unit * 1.5f, unit * 3.8f,
				unit * 1.5f, paint);
		canvas.drawLine(unit * 3.2f, unit * 1.75f, unit * 3.8f,
				unit * 1.75f, paint);
		canvas.drawCircle(unit * 3.65f, unit * 1.25f, 4, paint);
		canvas.drawCircle(unit * 3.35f, unit * 1.5f, 4, paint);
		canvas.drawCircle(unit * 3.65f, unit * 1.75f, 4, paint);

		canvas.drawLine(unit * 2.325f, unit * 0.35f, unit * 2.375f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 2.675f, unit * 0.35f, unit * 2.625f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 2.325f, unit * 0.35f, unit * 2.675f,
				unit * 0.35f, paint);
		canvas.drawLine(unit * 2.375f, unit * 0.75f, unit * 2.625f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 2.44f, unit * 0.35f, unit * 2.44f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 2.56f, unit * 0.35f, unit * 2.56f,
				unit * 0.75f, paint);
		canvas.drawLine(unit * 2.3f, unit * 0.25f, unit * 2.7f,
				unit * 0.25f, paint);
		canvas.drawLine(unit * 2.4f, unit * 0.25f - 3,
				unit * 2.6f, unit * 0.25f - 3, paint);
		arcRect.set(unit * 3.25f, unit * 0.25f, unit * 3.75f,
				unit * 0.75f);
		canvas.drawArc(arcRect, 225, 270, false, paint);
		canvas.drawLine(unit * 3.3f, unit * 0.3f, unit * 3.45f,
				unit * 0.4f, paint);
		canvas.drawLine(unit * 3.3f, unit * 0.3f, unit * 3.35f,
				unit * 0.15f, paint);

		canvas.drawLine(unit * 2.2f, unit * 1.7f, unit * 2.6f,
				unit * 1.7f, paint);
		canvas.drawLine(unit * 2.2f, unit * 1.7f, unit * 2.4f,
				unit * 1.9f, paint);
		canvas.drawLine(unit * 2.2f, unit * 1.7f, unit * 2.4f,
				unit * 1.5f, paint);
		canvas.drawLine(unit * 2.4f, unit * 1.3f, unit * 2.8f,
				unit * 1.3f, paint);
		canvas.drawLine(unit * 2.6f, unit * 1.1f, unit * 2.8f,
				unit * 1.3f, paint);
		canvas.drawLine(unit * 2.6f, unit * 1.5f, unit * 2.8f,
				unit * 1.3f, paint);

		canvas.drawLine(unit * 0.2f, unit * 1.5f, unit * 0.8f,
				unit * 1.5f, paint);
		canvas.drawLine(unit * 0.5f, unit * 1.2f, unit * 0.5f,
				unit * 1.8f, paint);
		canvas.drawLine(unit * 1.2f, unit * 1.5f, unit * 1.8f,
				unit * 1.5f, paint);

		if (extended) {
			canvas.drawLine(unit * 0.5f, unit * 2.5f, unit * 3.5f,
					unit * 2.5f, paint);
			// The knob sits at 0.5 unit plus value percent of a 3 unit track, the inverse of the
			// drag mapping in handleTouchEvent. Its radius grows from 5 to 10 while its slider is
			// held.
			canvas.drawCircle(unit * 0.5f + unit * 3 * 0.01f
					* enterLength, unit * 2.5f,
					(selectedButton == 5) ? 10 : 5, paint);
			canvas.drawLine(unit * 0.5f, unit * 3.5f, unit * 3.5f,
					unit * 3.5f, paint);
			canvas.drawCircle(unit * 0.5f + unit * 3 * 0.01f
					* withoutLength, unit * 3.5f, (selectedButton == 6) ? 10
					: 5, paint);

			framePaint.setColor(0xFFFFFFFF);
			canvas.drawText(enterLabel, 10, unit * 2.25f, framePaint);
			canvas.drawText(withoutLabel, 10, unit * 3.25f,
					framePaint);
			canvas.drawText(String.valueOf(enterLength), unit * 3.25f,
					unit * 2.25f, framePaint);
			canvas.drawText(String.valueOf(withoutLength),
					unit * 3.25f, unit * 3.25f, framePaint);
		}

		canvas.restore();
	}

	@Override
	public void handleTouchMove(MotionEvent event, float magnification) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchReleased = false;
			lastX = x;
			lastY = y;
			// Both axes must be within pointRadius / magnification of the touch. Example:
			// pointRadius 32 at magnification 2 grabs within 16.
			selectedIndex = findPointIndex(x, y, 1.0f * pointRadius
					/ magnification);
			switch (mode) {
			case 0:
				// A down on empty space appends a point and selects it, so later moves drag it
				// under the finger. A down on an existing point only selects it.
				if (selectedIndex == -1
						&& points.size() < maxPoints) {
					points.add(new PointF(x, y));
					selectedIndex = points.size() - 1;
					pointPending = true;
				}
				lastX = x;
				lastY = y;
				break;
			case 1:
				// Delete mode removes the hit point and clears the selection, so moves in the same
				// gesture change nothing.
				if (selectedIndex >= 0
						&& selectedIndex < points.size()) {
					points.remove(selectedIndex);
					selectedIndex = -1;
				}
				lastX = x;
				lastY = y;
				break;
			case 2:
				lastX = x;
				lastY = y;
				break;
			default:
				selectedIndex = -1;
				lastX = x;
				lastY = y;
				break;
			}
			// Returning here skips the shared lastX/lastY update below, which every branch above
			// has already done.
			return;
		case MotionEvent.ACTION_UP:
			// A finished gesture keeps any point it added, so reset will no longer remove it.
			selectedIndex = -1;
			touchReleased = true;
			pointPending = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!touchReleased) {
				// Move mode shifts by the finger's change since the last event, and with nothing
				// grabbed the whole curve moves. Other modes put the grabbed point exactly under
				// the finger.
				if (mode == 2) {
					if (selectedIndex <= -1
							|| selectedIndex >= points.size()) {
						for (PointF p : points)
							p.set(p.x + (x - lastX), p.y + (y - lastY));
					} else {
						PointF p = points.get(selectedIndex);
						p.set(p.x + (x - lastX), p.y + (y - lastY));
					}
				} else if (selectedIndex > -1
						&& selectedIndex < points.size()) {
					PointF p = points.get(selectedIndex);
					p.set(x, y);
				}
			}
			break;
		}

		lastX = x;
		lastY = y;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
        // Panel-relative position, the same frame that hitTest and drawFrame use.
        float posX = x - offsetX;
        float posY = y - offsetY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            selectedButton = hitTest(posX, posY);
			// A miss returns false, reporting the event as not consumed by the panel.
			if (selectedButton >= 0)
				return true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedButton == 5) {
				// The 3 unit track starts at 0.5 unit, so with unit 48 a posX of 120 gives (120 -
				// 24) / 144 * 100 = 66. Left of the track gives 0, and the right side clamps to
				// 100.
				posX = posX - unit * 0.5f;
				enterLength = (posX > 0) ? AppUtils
						.clampInt(
								(int) (posX / (unit * 3) * 100), 0,
								100) : 0;
                return true;
			} else if (selectedButton == 6) {
                posX = posX - unit * 0.5f;
                withoutLength = (posX > 0) ? AppUtils
                        .clampInt(
                                (int) (posX / (unit * 3) * 100), 0,
                                100) : 0;
                return true;
			} else if (selectedButton >= 0) {
                // Sliding onto another action button moves the selection there, so release
                // triggers that one instead. Sliding off, or onto a slider row, sets 10 and
                // cancels the press.
                selectedButton = hitTest(posX, posY);
				if (selectedButton < 0 || selectedButton == 5
						|| selectedButton == 6)
					selectedButton = 10;
                return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Ids 5, 6 and 10 match no case, so releasing a slider or a cancelled press only
			// clears the selection and redraws.
			if (selectedButton >= 0) {
				switch (selectedButton) {
				case 0:
					screen.applyPath(buildPath(), enterLength,
							withoutLength);
					break;
				case 1:
					screen.resetTool();
					break;
				case 2:
					clearPoints();
					break;
				case 3:
					removeLastPoint();
					break;
				case 4:
					extended = !extended;
					break;
				case 7:
					setMode(0);
					break;
				case 8:
					setMode(1);
					break;
				case 9:
					setMode(2);
					break;
				}
				selectedButton = -1;
				screen.invalidate();
				return true;
			}
			break;
		}
		return false;
	}

	public void setMode(int value) {
		// Values outside 0..2 fall back to add mode 0.
		mode = ((value < 0) || (value > 2)) ? 0 : value;
	}

	public void removeLastPoint() {
		if (!points.isEmpty())
			points.remove(points.size() - 1);
	}

	public void clearPoints() {
		points.clear();
	}

	/**
	 * Fewer than two points give an empty Path. Otherwise it returns a polyline through the
	 * resampled spline, and this call also overwrites the curvePoints that drawOverlay uses.
	 */
	public Path buildPath() {
		Path path = new Path();
		if (points.size() > 1) {
			smoothCurve(points, curvePoints, sampleStep);
			PointF p = curvePoints.get(0);
			path.moveTo(p.x, p.y);
			for (int i = 1; i < curvePoints.size(); i++) {
				p = curvePoints.get(i);
				path.lineTo(p.x, p.y);
			}
		}
		return path;
	}
}
