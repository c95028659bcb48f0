/*
 * Draws strokes into a bitmap from touch events. A stroke is either a freehand line or a shape
 * spanning from the press point to the finger. Its settings are package-visible fields that the
 * spinner, seekbar and check box listeners write directly. A press clears visible and starts
 * strokePath; each move extends or rebuilds the path, and meanwhile createPath hands it out as a
 * preview. On release the tool calls commitTool, rasterizes the path through drawStroke, reports
 * the dirty rectangle to translateProject and sets visible again. Settings are read from a string
 * map in the constructor and written back to one by getParams, under the same keys.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.HashMap;

public class StrokeTool extends ShapeTool
{
	/**
	 * 0 is SRC_OVER, 1 is DST_OUT and 2 is SRC_ATOP; any other value falls through to SRC_OVER.
	 */
	int blendMode;
	boolean antialias;
	/**
	 * The previous touch sample in freehand mode, or the press point for shape styles.
	 */
	private float lastX;
	private float lastY;
	/**
	 * The path of the current gesture. It is reset on every press and by reset(), and it is drawn
	 * only on release.
	 */
	Path strokePath;
	/**
	 * 0 is round, 1 is square and 2 is butt; other values fall back to round.
	 */
	int strokeCap;
	/**
	 * 0 is round, 1 is bevel and 2 is miter; other values fall back to round.
	 */
	int strokeJoin;
	/**
	 * Percentage applied to dash lengths, loaded with bounds 50 and 200.
	 */
	int dashScale;
	/**
	 * Miter limit, loaded with bounds 0 and 100. With a miter join it is also multiplied by width
	 * to widen the dirty rectangle.
	 */
	int miter;
	/**
	 * 0 is freehand; 1 to 3 are passed unchanged to drawShape.
	 */
	int pathStyle;
	/**
	 * Stroke width, loaded with bounds 1 and 100. It also sets the dirty margin and the dash unit.
	 */
	int width;
	/**
	 * Opacity as a percentage, loaded with bounds 1 and 100, and converted to 0..255 in
	 * drawStroke.
	 */
	int alpha;
	/**
	 * 0 is solid and 1 to 9 pick a pattern from dashIntervals.
	 */
	int strokeDash;

	/**
	 * Latest touch position. createPath uses it to place the freehand preview dot.
	 */
	private float touchX;

	private float touchY;

	/**
	 * Every field gets its default first. A null or empty map keeps all of the defaults; otherwise
	 * each key goes to AppUtils.parseIntClamped with the field's default followed by its lower and
	 * upper bound.
	 */
	public StrokeTool(final ToolController toolController, final String name, final HashMap<String, String> map) {
        super(toolController, name);
        this.pathStyle = 0;
        this.blendMode = 0;
        this.width = 1;
        this.alpha = 100;
        this.antialias = true;
        this.strokeCap = 0;
        this.strokeJoin = 0;
        this.strokeDash = 0;
        this.dashScale = 100;
        this.miter = 100;
        this.strokePath = new Path();
        if (map != null && !map.isEmpty()) {
            this.blendMode = AppUtils.parseIntClamped(map.get("blend_mode"), 0, 0, 2);
            this.width = AppUtils.parseIntClamped(map.get("width"), 1, 1, 100);
            this.alpha = AppUtils.parseIntClamped(map.get("alpha"), 100, 1, 100);
            this.pathStyle = AppUtils.parseIntClamped(map.get("path_style"), 0, 0, 3);
            this.strokeCap = AppUtils.parseIntClamped(map.get("stroke_cap"), 0, 0, 2);
            this.strokeJoin = AppUtils.parseIntClamped(map.get("stroke_join"), 0, 0, 2);
            this.strokeDash = AppUtils.parseIntClamped(map.get("stroke_dash"), 0, 0, 9);
            this.dashScale = AppUtils.parseIntClamped(map.get("stroke_dash_scale"), 100, 50, 200);
            this.miter = AppUtils.parseIntClamped(map.get("stroke_miter"), 100, 0, 100);
            // If the antialias key is missing the value stays true. If present, Boolean.valueOf is
            // used, so any text other than "true" (in any case) gives false.
            boolean antialias = true;
            if (map.containsKey("antialias")) {
                antialias = Boolean.valueOf(map.get("antialias"));
            }
            this.antialias = antialias;
        }
    }

    /**
     * Draws the path into the bitmap and writes the changed rectangle as left, top, right, bottom
     * into dirtyRect[0..3].
     */
    private void drawStroke(final Bitmap bitmap, final int[] dirtyRect, final Path path) {
        // An empty path draws nothing and leaves dirtyRect as the caller set it, which is zeros
        // when called from onTouch.
        if (!path.isEmpty()) {
            final RectF rectF = new RectF();
            // Passing true to computeBounds gives exact bounds that include the curve extents, not
            // just the control points.
            path.computeBounds(rectF, true);
            // Miter joins may reach far outside the path, so the dirty area is widened by the miter limit
            if (this.strokeJoin == 2) {
                // Worked example with width 4 and miter 100: a left bound of 50 becomes 50 - 4 -
                // 400 = -354. The rectangle can therefore extend well past the bitmap edges.
                dirtyRect[0] = (int)(rectF.left - this.width - this.width * this.miter);
                dirtyRect[1] = (int)(rectF.top - this.width - this.width * this.miter);
                dirtyRect[2] = (int)(rectF.right + this.width + 0.5f + this.width * this.miter) + 1;
                dirtyRect[3] = (int)(rectF.bottom + this.width + 0.5f + this.width * this.miter) + 1;
            }
            else {
                // Here the bounds grow by one full width on each side. The right and bottom edges
                // are rounded and then padded by 1; for example, a right bound of 20.3 with width
                // 4 gives (int)24.8 + 1 = 25.
                dirtyRect[0] = (int)(rectF.left - this.width);
                dirtyRect[1] = (int)(rectF.top - this.width);
                dirtyRect[2] = (int)(rectF.right + this.width + 0.5f) + 1;
                dirtyRect[3] = (int)(rectF.bottom + this.width + 0.5f) + 1;
            }
            final Paint paint = new Paint();
            paint.setAntiAlias(this.antialias);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.width);
            final float[] intervals;
            // A null result (style 0 or out of range) leaves no path effect, so the stroke is
            // solid.
            if ((intervals = dashIntervals(this.strokeDash, this.width, this.dashScale)) != null) {
                // Non-butt caps extend each dash, so dashes are shortened and gaps lengthened by the width
                if (this.strokeCap != 2) {
                    // Example with width 4, style 2 and scale 100: the pattern 24 on, 24 off
                    // becomes 20 on, 28 off. Math.max keeps every entry at least 1.
                    for (int i = 0; i < intervals.length; ++i) {
                        if (i % 2 == 0) {
                            intervals[i] = Math.max(1.0f, intervals[i] - this.width);
                        }
                        else {
                            intervals[i] = Math.max(1.0f, intervals[i] + this.width);
                        }
                    }
                }
                paint.setPathEffect(new DashPathEffect(intervals, 0.0f));
            }
            switch (this.strokeCap) {
                case 1: {
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    break;
                }
                case 2: {
                    paint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                }
                default: {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    break;
                }
            }
            switch (this.strokeJoin) {
                default: {
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    break;
                }
                case 1: {
                    paint.setStrokeJoin(Paint.Join.BEVEL);
                    break;
                }
                case 2: {
                    paint.setStrokeJoin(Paint.Join.MITER);
                    // The int miter is used as the float miter limit. This is the same value that
                    // widened the dirty rectangle above.
                    paint.setStrokeMiter(this.miter);
                    break;
                }
            }
            // The color comes from the controller on every draw, so the color in effect when the
            // stroke is released is the one used.
            paint.setColor(this.controller.getColor());
            // setAlpha replaces the alpha of the controller's color. The percentage maps with
            // rounding: 100 gives 255.5, which becomes 255, and 50 gives 127.5 + 0.5 = 128.
            paint.setAlpha(AppUtils.clampInt((int)(this.alpha * 2.55 + 0.5), 0, 255));
            switch (this.blendMode) {
                default: {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    break;
                }
                case 1: {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    break;
                }
                case 2: {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    break;
                }
            }
            // Draws straight into the caller's bitmap, which must be mutable for Canvas to accept
            // it.
            new Canvas(bitmap).drawPath(path, paint);
        }
    }

    // Dash on/off lengths for a dash style, scaled by the stroke width and a percentage; null for a solid line
    private static float[] dashIntervals(final int dashStyle, final int strokeWidth, final int scalePercent) {
        float[] array = null;
        // The unit is width times scale/100. For example, width 10 at scale 50 gives 5, so style 1
        // yields 45 on, 15 off.
        final float unit = strokeWidth * (0.01f * scalePercent);
        switch (dashStyle) {
            case 1: {
                array = new float[] { 9.0f * unit, 3.0f * unit };
                break;
            }
            case 2: {
                array = new float[] { 6.0f * unit, 6.0f * unit };
                break;
            }
            case 3: {
                array = new float[] { 3.0f * unit, 9.0f * unit };
                break;
            }
            case 4: {
                array = new float[] { unit, 5.0f * unit };
                break;
            }
            case 5: {
                array = new float[] { unit, 3.0f * unit };
                break;
            }
            case 6: {
                array = new float[] { unit, unit };
                break;
            }
            case 7: {
                array = new float[] { unit * 0.5f, unit * 0.5f };
                break;
            }
            case 8: {
                // Styles 8 and 9 alternate on and off over four and six entries: a long dash
                // followed by one or two single-unit dots.
                array = new float[] { 7.0f * unit, 2.0f * unit, unit, unit * 2.0f };
                break;
            }
            case 9: {
                array = new float[] { 7.0f * unit, unit, unit, unit, unit, unit };
                break;
            }
            // Style 0 and any value outside 1..9 return null, which drawStroke treats as a solid
            // stroke.
            default: {
                break;
            }
        }
        return array;
    }

	@Override
	void reset () {
		strokePath.reset();
		visible = true;
	}

	@Override
	void addControls (final LinearLayout linearLayout) {
		final View view = ((LayoutInflater) linearLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_tool_stroke, linearLayout, true);
		final CustomSeekbar widthSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_radius);
		// Progress is set before the listener is attached, so filling the control cannot reach
		// this tool through WidthListener.
		widthSeekbar.setProgress(width);
		widthSeekbar.setListener(new StrokeWidthListener(this));
		final CustomSeekbar alphaSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_density);
		alphaSeekbar.setProgress(alpha);
		alphaSeekbar.setListener(new AlphaListener(this));
		final CustomSeekbar miterSeekbar;
		(miterSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_miter)).setProgress(miter);
		miterSeekbar.setListener(new MiterListener(this));
		final CustomSeekbar dashScaleSeekbar;
		(dashScaleSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_dash_scale)).setProgress(dashScale);
		dashScaleSeekbar.setListener(new DashScaleListener(this));
		final Spinner blendModeSpinner;
		(blendModeSpinner = (Spinner) view.findViewById(R.id.tool_blendmode)).setSelection((this.blendMode > 2) ? 0 : this.blendMode);
		blendModeSpinner.setOnItemSelectedListener(new BlendModeSelectListener(this));
		final Spinner pathStyleSpinner;
		(pathStyleSpinner = (Spinner) view.findViewById(R.id.spinner1)).setSelection((this.pathStyle > 3) ? 0 : this.pathStyle);
		pathStyleSpinner.setOnItemSelectedListener(new PathStyleSelectListener(this));
		final Spinner capSpinner;
		(capSpinner = (Spinner) view.findViewById(R.id.tool_arg_cap)).setSelection((this.strokeCap > 2) ? 0 : this.strokeCap);
		capSpinner.setOnItemSelectedListener(new CapSelectListener(this));
		final Spinner joinSpinner;
		(joinSpinner = (Spinner) view.findViewById(R.id.tool_arg_join)).setSelection((this.strokeJoin > 2) ? 0 : this.strokeJoin);
		joinSpinner.setOnItemSelectedListener(new JoinSelectListener(this));
		final Spinner dashSpinner;
		(dashSpinner = (Spinner) view.findViewById(R.id.tool_arg_dash)).setSelection((this.strokeDash <= 9) ? this.strokeDash : 0);
		dashSpinner.setOnItemSelectedListener(new DashSelectListener(this));
		final CheckBox antialiasCheckBox;
		(antialiasCheckBox = (CheckBox) view.findViewById(R.id.tool_arg_antialias)).setChecked(this.antialias);
		antialiasCheckBox.setOnCheckedChangeListener(new AntialiasListener(this));
		// The cleaner needs the same ten controls so it can null their listeners when this view
		// leaves the window.
		view.addOnAttachStateChangeListener(new StrokeToolDetachCleaner(this, widthSeekbar, alphaSeekbar, miterSeekbar, dashScaleSeekbar, pathStyleSpinner, blendModeSpinner, capSpinner, joinSpinner, dashSpinner, antialiasCheckBox));
	}

	@Override
	void setActive (final boolean decrease) {
		this.alpha = AppUtils.clampInt(this.alpha + (decrease ? -10 : 10), 1, 100);
	}

	@Override
	boolean createPath (final Path path) {
		path.reset();
		if (!this.visible) {
			path.addPath(this.strokePath);
			// In freehand mode, when selected is set, a circle whose diameter equals the stroke
			// width marks the finger position.
			if (this.pathStyle == 0 && this.selected) {
				path.addCircle(this.touchX, this.touchY, this.width * 0.5f, Path.Direction.CW);
			}
		}
		return !this.visible;
	}

	@Override
    public boolean onBitmapFill(final Path path, final int taperIn, final int taperOut, final Bitmap bitmap, final int[] dirtyRect) {
        boolean drawn = true;
        if (path == null || path.isEmpty()) {
            drawn = false;
        }
        else {
            // Same order as a release in onTouch: commitTool, then rasterize, then report the
            // changed rectangle.
            this.controller.commitTool();
            this.drawStroke(bitmap, dirtyRect, path);
            this.controller.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
        }
        return drawn;
    }

    @Override
	public boolean onTouch(final MotionEvent motionEvent, final Bitmap bitmap, final int[] dirtyRect) {
		this.touchX = motionEvent.getX();
		this.touchY = motionEvent.getY();
		// Zeroed so that events which draw nothing report an empty rectangle; only a release with
		// an active gesture fills it in.
		dirtyRect[0] = 0;
        dirtyRect[1] = 0;
        dirtyRect[2] = 0;
        dirtyRect[3] = 0;
		switch (this.pathStyle) {
			case 1:
			case 2:
			case 3: {
				switch (motionEvent.getAction()) {
					// Styles 1..3 rebuild a shape from the press point to the current point on
					// each move.
					case MotionEvent.ACTION_DOWN: {
						// visible false marks the gesture as active, which enables the preview in
						// createPath and the commit on release.
						this.visible = false;
						this.strokePath.reset();
						this.lastY = this.touchY;
						this.lastX = this.touchX;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A move is ignored if there was no press in this tool, or if reset or a
                        // settings listener has already set visible.
                        if (!this.visible) {
                            super.drawShape(this.strokePath, this.lastX, this.lastY, this.touchX, this.touchY, this.pathStyle);
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (!this.visible) {
							// Setting visible after drawing makes sure a gesture commits at most
							// once, even if another release arrives.
							this.controller.commitTool();
							this.drawStroke(bitmap, dirtyRect, this.strokePath);
							this.controller.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
							this.visible = true;
						}
						break;
					}
				}
				break;
			}
			default: {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						this.visible = false;
						this.strokePath.reset();
						// The freehand path starts at the press point so that the first quadTo has
						// a start to curve from.
						this.strokePath.moveTo(this.touchX, this.touchY);
						this.lastY = this.touchY;
						this.lastX = this.touchX;
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// Freehand line smoothed by quadratic segments ending at the midpoints of touch samples
						if (!this.visible) {
							// Example with samples (0,0) then (10,0): the control point is (0,0)
							// and the end is (5,0). The path therefore stops at the last midpoint,
							// not at the final sample.
							this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + this.touchX) * 0.5f, (this.lastY + this.touchY) * 0.5f);
							this.lastX = this.touchX;
							this.lastY = this.touchY;
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (!this.visible) {
							// Same commit sequence as the shape styles. Only strokePath differs,
							// built from quadratic segments instead of drawShape.
							this.controller.commitTool();
							this.drawStroke(bitmap, dirtyRect, this.strokePath);
							this.controller.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
							this.visible = true;
						}
						break;
					}
                }
                break;
            }
        }
		return true;
	}

	@Override
	HashMap<String, String> getParams () {
		final HashMap<String, String> hashMap;
		(hashMap = new HashMap<String, String>()).put("blend_mode", String.valueOf(this.blendMode));
		hashMap.put("width", String.valueOf(this.width));
		hashMap.put("alpha", String.valueOf(this.alpha));
		hashMap.put("path_style", String.valueOf(this.pathStyle));
		hashMap.put("stroke_cap", String.valueOf(this.strokeCap));
		hashMap.put("stroke_join", String.valueOf(this.strokeJoin));
		hashMap.put("stroke_dash", String.valueOf(this.strokeDash));
		hashMap.put("stroke_dash_scale", String.valueOf(this.dashScale));
		hashMap.put("stroke_miter", String.valueOf(this.miter));
		hashMap.put("antialias", String.valueOf(this.antialias));
		return hashMap;
	}

	@Override
	void setFilled (final boolean decrease) {
		// Steps width by 1 and keeps it within 1..100; for example, width 1 with decrease stays 1.
		this.width = AppUtils.clampInt(this.width + (decrease ? -1 : 1), 1, 100);
	}
}
