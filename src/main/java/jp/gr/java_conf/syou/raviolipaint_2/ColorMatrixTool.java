/*
 * Applies a colour-matrix filter to a bitmap along a freehand stroke or a shape outline, using
 * radius, spacing, density, softness and pressure settings. onTouch builds the path from touch
 * events and passes each new part to Native.ColorMatrixPath, which writes the changed rectangle
 * into a four-int array. The union of these rectangles goes to constraints.translateProject when
 * the stroke ends. onBitmapFill does the same along a given path, split into a ramp-up part, a
 * full-pressure part and a ramp-down part. The matrix comes from the FilterParams chosen by
 * filterIndex and is refreshed from the current colour at each touch-down and fill.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import java.util.HashMap;

import util.FilterFactory;
import util.FilterParams;
import util.Native;

public class ColorMatrixTool extends ShapeTool implements
		CompoundButton.OnCheckedChangeListener, SeekbarValueListener {
	/**
	 * Settings are whole numbers; interval, pressMin, pressMax, pressGamma and alpha are scaled by
	 * 0.01 before use, e.g. interval 50 reaches the native call as 0.5.
	 */
	private int radius = 5;
	private int interval = 50;
	private int pressMax = 100;
	private int pressMin = 0;
	private int alpha = 50;
	private int softness = 1;
	/**
	 * Package-visible so ColorMatrixPathStyleListener can set it: 0 is freehand, and 1 to 3 are
	 * shapes built by drawShape.
	 */
	int pathStyle = 0;
	private int pressGamma = 100;
	/**
	 * Spinner position 0 to 7, turned into a FilterFactory style by toFilterStyle.
	 */
	int filterIndex = 0;
	private boolean pressDensity = true;
	private boolean pressSize = true;
	private boolean smoothing = true;
	boolean optionsVisible = false;

	/**
	 * Recomputed from pressMax and pressMin on every freehand touch event.
	 */
	private float pressureMax = 1.0f;
	private float pressureMin = 0.0f;
	/**
	 * Holds the current stroke or shape in view coordinates, and pm measures it for the native
	 * call.
	 */
	private Path p = new Path();
	private android.graphics.PathMeasure pm = new android.graphics.PathMeasure();

	/**
	 * sx, sy is the current touch point; lx, ly is the shape anchor or the previous freehand
	 * sample.
	 */
	private float sx, sy, lx, ly;
	/**
	 * Dirty rectangle being built up for the stroke in progress.
	 */
	private int left, right, bottom, top;

	/**
	 * pathOffset carries each native call's return value into the next call and is zeroed at
	 * touch-down and up. lastPressure is the start pressure of each freehand part, and pressure is
	 * its end pressure.
	 */
	private float pathOffset, pressure, lastPressure;
	/**
	 * Identity matrix in the 4x5 layout of 20 values, replaced from optionPanel before any
	 * painting.
	 */
	private float[] matrix = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0,
			0, 0, 0, 1, 0 };
	/**
	 * Supplies the colour matrix and the filter's own option widgets, and is replaced by
	 * FilterSpinnerListener when the filter changes.
	 */
	FilterParams optionPanel;

	@Override
	void addControls(android.widget.LinearLayout layout) {
		final android.widget.LinearLayout option_panel = layout;
		// With attachToRoot true, inflate returns the given layout itself, so the lookups and the
		// detach listener below act on that layout.
		final android.view.View rootView = ((android.view.LayoutInflater) option_panel
				.getContext().getSystemService(
						android.content.Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_tool_color_matrix, option_panel, true);
		final android.widget.LinearLayout filterParent = (android.widget.LinearLayout) rootView
				.findViewById(R.id.tool_filter_dialog_parentview);
		optionPanel.buildOptions(filterParent, filterParent.getContext());

		final android.widget.TextView optionText = (android.widget.TextView) rootView
				.findViewById(R.id.tool_set_option);

		CustomSeekbar radiusBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_radius);
		CustomSeekbar intervalBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_interval);
		CustomSeekbar densityBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_density);
		CustomSeekbar pressMinBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_press_min);
		CustomSeekbar pressMaxBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_press_max);
		CustomSeekbar pressCurveBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_press_curve);
		CustomSeekbar hardnessBar = (CustomSeekbar) rootView
				.findViewById(R.id.tool_arg_hardness);

		radiusBar.setProgress(radius);
		intervalBar.setProgress(interval);
		pressMinBar.setProgress(pressMin);
		pressMaxBar.setProgress(pressMax);
		pressCurveBar.setProgress(pressGamma);
		densityBar.setProgress(alpha);
		hardnessBar.setProgress(softness);

		radiusBar.setListener(this);
		intervalBar.setListener(this);
		pressMinBar.setListener(this);
		pressMaxBar.setListener(this);
		pressCurveBar.setListener(this);
		densityBar.setListener(this);
		hardnessBar.setListener(this);

		android.widget.CheckBox pressDensBox = (android.widget.CheckBox) rootView
				.findViewById(R.id.tool_arg_press_dens);
		// The checkbox is set before its listener is attached, so setting the stored value does
		// not come back through onCheckedChanged.
		pressDensBox.setChecked(pressDensity);
		pressDensBox.setOnCheckedChangeListener(this);

		android.widget.CheckBox pressSizeBox = (android.widget.CheckBox) rootView
				.findViewById(R.id.tool_arg_press_size);
		pressSizeBox.setChecked(pressSize);
		pressSizeBox.setOnCheckedChangeListener(this);

		android.widget.CheckBox smoothingBox = (android.widget.CheckBox) rootView
				.findViewById(R.id.tool_arg_smoothing);
		smoothingBox.setChecked(smoothing);
		smoothingBox.setOnCheckedChangeListener(this);

		android.widget.Spinner pathStyleSpinner = (android.widget.Spinner) rootView
				.findViewById(R.id.spinner1);
		// A pathStyle above 3 falls back to item 0, because the field is package-writable although
		// the constructor clamps it to 0 to 3.
		pathStyleSpinner.setSelection(pathStyle > 3 ? 0 : pathStyle);
		pathStyleSpinner
				.setOnItemSelectedListener(new ColorMatrixPathStyleListener(this));

		android.widget.Spinner filterSpinner = (android.widget.Spinner) rootView
				.findViewById(R.id.spinner2);
		// Eight entries match toFilterStyle's cases 0 to 7, and anything larger shows item 0.
		filterSpinner.setSelection(filterIndex > 7 ? 0 : filterIndex);
		filterSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, filterParent));

		// テキストのリスナーを設定
		optionText.setOnClickListener(new ColorMatrixOptionToggleListener(this, pressMinBar, pressMaxBar, pressCurveBar,smoothingBox, optionText));

		// アドバンスドビューの表示
		if (optionsVisible) {
			// The open state leaves the advanced widgets at their inflated visibility and only
			// greys the text.
			optionText.setTextColor(0xffcccccc);
		} else {
			// The closed state hides the same four widgets that ColorMatrixOptionToggleListener
			// toggles.
			pressMinBar.setVisibility(android.view.View.GONE);
			pressMaxBar.setVisibility(android.view.View.GONE);
			pressCurveBar.setVisibility(android.view.View.GONE);
			smoothingBox.setVisibility(android.view.View.GONE);
			optionText.setTextColor(0xffffffff);
		}

		// デタッチ用リスナ
		rootView.addOnAttachStateChangeListener(new ColorMatrixDetachListener(this, filterParent, optionText, radiusBar, intervalBar, densityBar, pressMinBar, pressMaxBar, pressCurveBar, hardnessBar, pressDensBox, pressSizeBox, smoothingBox, pathStyleSpinner,filterSpinner));
	}


	/**
	 * Routes each seekbar to its field by view id, and unknown ids change nothing. If visible is
	 * false, any change first unlocks the activity and sets visible, as the spinner listeners do.
	 */
	@Override
	public void onValueChanged(CustomSeekbar bar, int value) {
		if (!visible) {
			constraints.getActivity().setLocked(false);
			visible = true;
		}
		switch (bar.getId()) {
		case R.id.tool_arg_radius:
			radius = value;
			break;
		case R.id.tool_arg_density:
			alpha = value;
			break;
		case R.id.tool_arg_interval:
			interval = value;
			break;
		case R.id.tool_arg_press_curve:
			pressGamma = value;
			break;
		case R.id.tool_arg_press_min:
			pressMin = value;
			break;
		case R.id.tool_arg_press_max:
			pressMax = value;
			break;
		case R.id.tool_arg_hardness:
			softness = value;
			break;
		}
	}

	/**
	 * Steps density by 10 within 1 to 100, e.g. 95 + 10 gives 100 and 5 - 10 gives 1.
	 */
	@Override
	void setActive(boolean negative) {
		alpha = AppUtils.clampInt(alpha + (negative ? -10 : 10), 1, 100);
	}

	/**
	 * For shape styles, copies the current shape into path. For freehand, draws a radius-sized
	 * circle at the last touch point, but only while selected; otherwise path is untouched.
	 * Returns true only when something was copied or drawn while visible is false.
	 */
	@Override
	boolean createPath(Path path) {
		boolean shapeChanged = false;
		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			path.reset();
			path.addPath(p);
			if (!visible) {
				shapeChanged = true;
			}
			break;
		default:
			if (selected) {
				path.reset();
				path.addCircle(sx, sy, radius, Path.Direction.CW);
				if (!visible) {
					shapeChanged = true;
				}
			}
			break;
		}

		return shapeChanged;
	}

	/**
	 * Maps a spinner position to a FilterFactory style: 1→6, 2→1, 3→2, 4→3, 5→4, 6→18, 7→19, and 0
	 * or any other value gives 5.
	 */
	static int toFilterStyle(int index) {
		switch (index){
		case 1: return 6;
		case 2: return 1;
		case 3: return 2;
		case 4: return 3;
		case 5: return 4;
		case 6: return 18;
		case 7: return 19;
		default : return 5;
		}
	}
	
	
	
	/**
	 * Paints along path in up to three parts, with pressure going 0→1 over margin, staying at 1 in
	 * the middle and going 1→0 over margin2. The union of their bounds is written into b and sent
	 * to translateProject. A null or empty path returns false before anything is committed.
	 */
	@Override
	public boolean onBitmapFill(Path path, int margin, int margin2, Bitmap bitmap,
			int[] b) {
		
			if (path == null || path.isEmpty()) {
				return false;
			}
		// 画像を編集する前に編集モードにする
		constraints.commitTool();

		// 適用色変更
		matrix = optionPanel.getMatrix( constraints.getColor());
		
		
		// ストロークレンジを算出
		pm.setPath(path, false);
		float length = pm.getLength();
		// Margins are clamped to the path length. If they overlap, the ramp-up is scaled to its
		// share and the middle is dropped, e.g. length 100 with margins 80 and 60 gives m1≈57.1,
		// middle 0 and a ramp-down from 57.1 to 100. Margins 20 and 30 on length 200 give middle
		// 150.
		float m1 = AppUtils.clampFloat(margin, 0, length);
		float m2 = AppUtils.clampFloat(margin2, 0, length);
		float middle;
		if (m1 + m2 >= length) {
			if (m1 + m2 > 0) {
				m1 = (m1 / (m1 + m2)) * length;
				middle = 0;
			} else {
				middle = 0;
				m1 = length - m2;
			}
		} else
			middle = length - (m1 + m2);
		float totalLength = 0.0f;

		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		boolean first = true;
		// 直前に描画した区間の長さ
		float lastSegment = 0.0f;

		Path tmp = new Path();

		// getSegment returns false for an empty range, so a zero margin skips its part and leaves
		// first unchanged.
		if (pm.getSegment(0, m1, tmp, true)) {
			PathMeasure tmpMeasure = new PathMeasure();
			tmpMeasure.setPath(tmp, false);

			totalLength = Native.ColorMatrixPath(bitmap, tmpMeasure, 0.0f,
					0.0f, 1.0f, radius, interval * 0.01, alpha * 0.01,
					!pressSize, !pressDensity, softness, matrix, b);

			left = b[0];
			top = b[1];
			right = b[2];
			bottom = b[3];
			first = false;
			lastSegment = m1;
		}
		tmp.reset();

		if (pm.getSegment(m1, m1 + middle, tmp, true)) {
			PathMeasure tmpMeasure = new PathMeasure();
			tmpMeasure.setPath(tmp, false);

			// The previous return value minus the previous part's length, floored at 0, becomes
			// this part's start offset, e.g. a return of 52 after a 50-long ramp-up gives 2.
			float mg = totalLength - lastSegment < 0 ? 0 : totalLength - lastSegment;
			totalLength = Native.ColorMatrixPath(bitmap, tmpMeasure, mg, 1.0f,
					1.0f, radius, interval * 0.01, alpha * 0.01, !pressSize,
					!pressDensity, softness, matrix, b);

			// first is still true only when the ramp-up painted nothing, so this part's bounds
			// start the union.
			if (first) {
				left = b[0];
				top = b[1];
				right = b[2];
				bottom = b[3];
				first = false;
			} else {
				left = Math.min(left, b[0]);
				top = Math.min(top, b[1]);
				right = Math.max(right, b[2]);
				bottom = Math.max(bottom, b[3]);
			}
			lastSegment = middle;
		}
		tmp.reset();

		if (pm.getSegment(m1 + middle, length, tmp, true)) {
			PathMeasure tmpMeasure = new PathMeasure();
			tmpMeasure.setPath(tmp, false);

			float mg = totalLength - lastSegment < 0 ? 0 : totalLength - lastSegment;
			Native.ColorMatrixPath(bitmap, tmpMeasure, mg, 1.0f,
					0.0f, radius, interval * 0.01, alpha * 0.01, !pressSize,
					!pressDensity, softness, matrix, b);

			if (first) {
				left = b[0];
				top = b[1];
				right = b[2];
				bottom = b[3];
			} else {
				left = Math.min(left, b[0]);
				top = Math.min(top, b[1]);
				right = Math.max(right, b[2]);
				bottom = Math.max(bottom, b[3]);
			}
		}
		// The merged rectangle is handed back to the caller through b.
		b[0] = left;
		b[1] = top;
		b[2] = right;
		b[3] = bottom;
		visible = true;
		// 編集した部分を再描画するようConstraintsを更新
		constraints.translateProject(left, top, right, bottom);
		return true;
	}
	
	/**
	 * ACTION_DOWN sets visible false, clears the path and refreshes the matrix. Once a stroke sets
	 * visible true, every non-down event returns at once until the next down. Always returns true.
	 */
	@Override
	public boolean onTouch(MotionEvent event, Bitmap plane, int[] bounds_out) {
		sx = event.getX();
		sy = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			visible = false;
			p.reset();
			// タッチ開始時に適用色を更新
			matrix = optionPanel.getMatrix(
					constraints.getColor());
		} else {
			if (visible) {
				return true;
			}
		}

		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			// Shape styles record the anchor at down. Each later event rebuilds the shape from the
			// anchor to the current point, but only ACTION_UP applies the filter along it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lx = sx;
				ly = sy;
			} else {
				bounds_out[0] = (int) sx;
				bounds_out[1] = (int) sy;
				bounds_out[2] = (int) sx;
				bounds_out[3] = (int) sy;

				// 選択パスを更新
				super.drawShape(p, lx, ly, sx, sy, pathStyle);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// An empty shape applies nothing and leaves visible false.
					if (p.isEmpty()) {
						break;
					}
					// 画像を編集する前に編集モードにする
					constraints.commitTool();
					pm.setPath(p, false);
					// Style 1 ramps pressure along the shape from pressMin to pressMax, e.g. 20
					// and 80 give 0.2 to 0.8. Styles 2 and 3 use full pressure.
					final float pressStart = pathStyle == 1 ? pressMin * 0.01f
							: 1f;
					final float pressEnd = pathStyle == 1 ? pressMax * 0.01f
							: 1f;
					pathOffset = Native.ColorMatrixPath(plane, pm,
							0, pressStart, pressEnd, radius,
							interval * 0.01, alpha * 0.01, !pressSize,
							!pressDensity, softness, matrix, bounds_out);
					left = bounds_out[0];
					top = bounds_out[1];
					right = bounds_out[2];
					bottom = bounds_out[3];
					visible = true;
					constraints.translateProject(left, top, right, bottom);
				}
			}
			break;
		default:
			// Raw pressure is clamped to the min and max range, normalised and raised to
			// pressGamma/100. For example, min 0.2, max 0.8 and raw 0.5 give 0.5, and gamma 200
			// then gives 0.25. A max no greater than min gives pressure 1.
			pressureMax = 0.01f * pressMax;
			pressureMin = 0.01f * pressMin;
			final float pressDeff = pressureMax - pressureMin;
			if (pressDeff > 0) {
				pressure = AppUtils.clampFloat(event.getPressure(),
						pressureMin, pressureMax);
				pressure = (pressure - pressureMin) / (pressureMax - pressureMin);
				pressure = (float) Math.pow(pressure, 0.01 * pressGamma);
			} else {
				pressure = 1f;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Without smoothing, the historical samples batched into this event become
				// straight segments. With smoothing, a quadratic curve uses the previous point as
				// control and ends midway to the current point.
				if (!smoothing) {
					final int n = event.getHistorySize();
					for (int i = 0; i < n; i++) {
						p.lineTo(event.getHistoricalX(i),
								event.getHistoricalY(i));
					}
					p.lineTo(sx, sy);
				} else {
					p.quadTo(lx, ly, (lx + sx) * 0.5f, (ly + sy) * 0.5f);
				}
				// The whole path is re-measured on each move, and pathOffset passes the previous
				// return value into this call.
				pm.setPath(p, false);

				pathOffset = Native.ColorMatrixPath(plane, pm,
						pathOffset, lastPressure, pressure, radius,
						interval * 0.01, alpha * 0.01, !pressSize,
						!pressDensity, softness, matrix, bounds_out);
				// 有効な変更が発生した場合のみ、Dirty Rectangleを広げる
				if (bounds_out[0] != bounds_out[2]
						&& bounds_out[1] != bounds_out[3]) {
					left = Math.min(left, bounds_out[0]);
					top = Math.min(top, bounds_out[1]);
					right = Math.max(right, bounds_out[2]);
					bottom = Math.max(bottom, bounds_out[3]);

				}

				lx = sx;
				ly = sy;
				lastPressure = pressure;
				break;
			case MotionEvent.ACTION_UP:
				pathOffset = 0; // オフセットを消去
				visible = true;
				constraints.translateProject(left, top, right, bottom);
				break;
			case MotionEvent.ACTION_DOWN:
				constraints.commitTool();
				p.reset();
				p.moveTo(sx, sy);
				pathOffset = 0; // オフセットを消去
				// The dirty rectangle starts as the touch point, and later moves grow it by union.
				right = left = (int) sx;
				bottom = top = (int) sy;
				lx = sx;
				ly = sy;
				// Seeds lastPressure so the first move's part starts at the touch-down pressure.
				lastPressure = pressure;
			}
			break;
		}

		return true;
	}
	/**
	 * Keys match those the constructor reads, and booleans are stored as "true" or "false".
	 */
	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("radius", String.valueOf(radius));
		config.put("interval", String.valueOf(interval));
		config.put("press_max", String.valueOf(pressMax));
		config.put("press_min", String.valueOf(pressMin));
		config.put("press_gamma", String.valueOf(pressGamma));
		config.put("alpha", String.valueOf(alpha));
		config.put("path_style", String.valueOf(pathStyle));
		config.put("softness", String.valueOf(softness));
		config.put("filter_index", String.valueOf(filterIndex));
		config.put("smoothing", String.valueOf(smoothing));
		config.put("viewstate_opt", String.valueOf(optionsVisible));
		config.put("press_dens", String.valueOf(pressDensity));
		config.put("press_size", String.valueOf(pressSize));
		return config;
	}

	@Override
	void setFilled(boolean negative) {
		// Steps radius by 1 within 1 to 50.
		radius = AppUtils.clampInt(radius + (negative ? -1 : 1), 1, 50);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Routes each checkbox by view id, and unknown ids change nothing.
		switch (buttonView.getId()) {
		case R.id.tool_arg_smoothing:
			smoothing = isChecked;
			break;
		case R.id.tool_arg_press_dens:
			pressDensity = isChecked;
			break;
		case R.id.tool_arg_press_size:
			pressSize = isChecked;
			break;
		}
	}

	public ColorMatrixTool(ToolController tc, String name,
			HashMap<String, String> params) {
		super(tc, name);
		// A null or empty map keeps the field initialisers (alpha 50, softness 1). Otherwise each
		// value is parsed and clamped, with alpha defaulting to 100 and softness to 2.
		// Boolean.valueOf(null) is false, so a missing flag turns that option off.
		if (params != null && !params.isEmpty()) {
			radius = AppUtils.parseIntClamped(params.get("radius"), 5, 1, 50);
			interval = AppUtils.parseIntClamped(params.get("interval"), 50, 1,
					400);
			pressMax = AppUtils.parseIntClamped(params.get("press_max"), 100, 0,
					100);
			pressMin = AppUtils.parseIntClamped(params.get("press_min"), 0, 0,
					100);
			pressGamma = AppUtils.parseIntClamped(params.get("press_gamma"),
					100, 17, 400);
			alpha = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
			pathStyle = AppUtils.parseIntClamped(params.get("path_style"), 0, 0,
					3);
			softness = AppUtils.parseIntClamped(params.get("softness"), 2, 0, 3);
			pressDensity = Boolean.valueOf(params.get("press_dens"));
			pressSize = Boolean.valueOf(params.get("press_size"));
			smoothing = Boolean.valueOf(params.get("smoothing"));
			optionsVisible = Boolean.valueOf(params.get("viewstate_opt"));
			filterIndex =  AppUtils.parseIntClamped(params.get("filter_index"), 0, 0,7);
		}
		// Runs for every construction, so filterIndex 0 gives style 5 when there are no params.
		optionPanel = FilterFactory.createColorFilter(toFilterStyle(filterIndex));

	}

	@Override
	void reset() {
		// Setting visible makes onTouch ignore all non-down events until the next touch-down.
		visible = true;
	}
}
