/*
 * Implements a brush that stamps a repeated tip along a touch path, leaving the per-stamp drawing
 * to Native.SpotPath2 or, when incremental is off, to Native.SrSpotPath with the layer cache. Its
 * settings live in int and boolean fields. The constructor restores them from a string map or a
 * style preset, addControls binds them to seek bars, check boxes and spinners, and getParams
 * writes them back under the same keys. onTouch builds strokePath from MotionEvents: freehand
 * strokes are stamped on each move with pressure mapped through a min, max and gamma, while shape
 * styles 1 to 3 are stamped once on release. The visible flag ties these steps together:
 * ACTION_DOWN clears it, later events are ignored once it is set again, and createPath's result
 * depends on it.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import util.ByteMap;
import util.ByteMapLoader;
import util.Native;

/**
 * 筆ツール
 */
public class SpotTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener, ToolListener, SeekbarValueListener {
	/**
	 * Bounds of the area drawn in the current stroke, widened by min/max as each native call
	 * reports its rectangle, and handed to translateProject when the stroke ends.
	 */
	private int dirtyLeft;
	private int dirtyRight;
	private int dirtyTop;
	private int dirtyBottom;
	/**
	 * Previous touch point of a freehand stroke, which is also the quadTo control point when
	 * smoothing is on, or the anchor of a shape stroke recorded on ACTION_DOWN.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Latest touch point; createPath also centers the brush-circle preview on it.
	 */
	private float curX;
	private float curY;
	/**
	 * Mapped pressure of the previous event, passed with the current value as the start and end
	 * pressures of the segment drawn on each move.
	 */
	private float lastPressure;
	private float pressure;
	/**
	 * Value returned by the last native call during a freehand stroke and passed back as its start
	 * argument on the next move; it starts at 0.5 on ACTION_DOWN and is reset to 0 on ACTION_UP.
	 */
	private float progress;
	/**
	 * pressMax and pressMin as fractions of 0..1, recomputed on every freehand event; raw pressure
	 * is clamped into this band.
	 */
	private float maxPressureScale;
	private float minPressureScale;

	// parameters saved in getParams()
	private int radius = 3;
	/**
	 * Percent settings are multiplied by 0.01 before they reach the native stamper, so interval 50
	 * becomes 0.5 and minRadius 100 becomes 1.0.
	 */
	private int interval = 50;
	private int pressMax = 100;
	private int pressMin = 0;
	private int alpha = 50;
	private int softness = 0;
	/**
	 * 0 is freehand; 1, 2 and 3 are shapes built by drawShape and stamped only on release.
	 */
	int pathStyle = 0;
	/**
	 * Passed unchanged to the native call; restored values are clamped to 0..2, and the blend
	 * spinner mirrors the value.
	 */
	int blendMode = 0;
	/**
	 * Exponent in hundredths applied to normalized pressure: 100 keeps it linear and 200 squares
	 * it; restored values are clamped to 17..400.
	 */
	private int pressGamma = 100;
	private boolean smoothing = true;
	private int jitterRadius = 0;
	private int minRadius = 0;
	private int jitterAlpha = 0;
	private int minAlpha = 0;
	private int rotate = 0;
	private int jitterRotate = 0;
	private int jitter = 0;
	private int flattening = 0;
	private boolean lockRotate = false;
	/**
	 * True selects Native.SpotPath2; false selects Native.SrSpotPath, which also receives the
	 * layer cache.
	 */
	private boolean incremental = true;
	/**
	 * When false, null is passed in place of tipBytes, so a loaded tip is kept but not used.
	 */
	private boolean useByteTip = false;
	private int tipWidth = 0;
	private int tipHeight = 0;
	/**
	 * Tip mask of tipWidth by tipHeight taken from a ByteMap; null while no tip is loaded.
	 */
	private byte[] tipBytes = null;
	/**
	 * Whether each settings group starts expanded; addControls hides the controls of collapsed
	 * groups.
	 */
	boolean viewstateCore = true;
	boolean viewstateJitter = false;
	boolean viewstateTip = false;
	boolean viewstateOpt = false;
	/**
	 * Lengths of the start and end ramps passed to onBitmapFill on release when simulatePressure
	 * is set; restored values are clamped to 0..500.
	 */
	private int simulateStart = 100;
	private int simulateEnd = 100;
	private boolean simulatePressure = false;
	/**
	 * Path of the current stroke: reset on ACTION_DOWN, then extended on freehand moves or rebuilt
	 * by drawShape for shapes.
	 */
	private Path strokePath;

	/**
	 * One measure is reused, rebound to strokePath or to the path given to onBitmapFill before
	 * each native call.
	 */
	private PathMeasure pathMeasure;

	/**
	 * Source of the current tip, saved by getParams; once the constructor or applyImage has run,
	 * at most one of the two is non-null.
	 */
	private String externalTipPath;
	private String internalTipPath;

	/**
	 * Constructor
	 * 
	 * @param controller
	 *            owning tool controller
	 * @param name
	 *            tool name
	 * @param params
	 *            saved parameters, or null/empty for the style defaults
	 * @param style
	 *            preset used for defaults
	 */
	public SpotTool(ToolController controller, String name, HashMap<String, String> params, int style) {
		super(controller, name);
		// The pressure band covers the full 0..1 range until the first freehand event recomputes
		// it.
		maxPressureScale = 1.0f;
		minPressureScale = 0;
		strokePath = new Path();
		pathMeasure = new PathMeasure();
		// Without a saved map, a style preset fills in the fields that differ from the field
		// defaults, and any style other than 1, 2 or 3 takes the default case; no tip is loaded on
		// this path.
		if (params == null || params.isEmpty()) {
			switch (style) {
			default:
				blendMode = 0;
				alpha = 100;
				softness = 0;
				break;
			case 1:
				blendMode = 0;
				radius = 2;
				minRadius = 50;
				jitter = 20;
				alpha = 100;
				softness = 0;
				break;
			case 2:
				blendMode = 1;
				alpha = 100;
				softness = 0;
				minRadius = 100;
				break;
			case 3:
				blendMode = 0;
				alpha = 50;
				softness = 2;
				minRadius = 100;
				break;
			}
		} else {
			// restore parameters
			radius = AppUtils.parseIntClamped(params.get("radius"), style == 1 ? 2 : 3, 1, 50);
			minRadius = AppUtils.parseIntClamped(params.get("min_radius"), style == 0 ? 0 : 100, 0, 100);
			interval = AppUtils.parseIntClamped(params.get("interval"), 50, 1, 400);
			pressMax = AppUtils.parseIntClamped(params.get("press_max"), 100, 0, 100);
			pressMin = AppUtils.parseIntClamped(params.get("press_min"), 0, 0, 100);
			pressGamma = AppUtils.parseIntClamped(params.get("press_gamma"), 100, 17, 400);
			blendMode = AppUtils.parseIntClamped(params.get("blend_mode"), style == 2 ? 1 : 0, 0, 2);
			alpha = AppUtils.parseIntClamped(params.get("alpha"), style == 3 ? 50 : 100, 1, 100);
			minAlpha = AppUtils.parseIntClamped(params.get("min_alpha"), 0, 0, 100);
			softness = AppUtils.parseIntClamped(params.get("softness"), style == 3 ? 2 : 0, 0, 3);
			pathStyle = AppUtils.parseIntClamped(params.get("path_style"), 0, 0, 3);
			jitter = AppUtils.parseIntClamped(params.get("jitter"), style == 1 ? 20 : 0, 0, 50);
			jitterRadius = AppUtils.parseIntClamped(params.get("jitter_radius"), 0, 0, 100);
			jitterAlpha = AppUtils.parseIntClamped(params.get("jitter_alpha"), 0, 0, 100);
			jitterRotate = AppUtils.parseIntClamped(params.get("jitter_rotate"), 0, 0, 180);
			minRadius = AppUtils.parseIntClamped(params.get("min_radius"), 100, 0, 100);
			minAlpha = AppUtils.parseIntClamped(params.get("min_alpha"), 100, 0, 100);
			rotate = AppUtils.parseIntClamped(params.get("rotate"), 0, 0, 360);
			flattening = AppUtils.parseIntClamped(params.get("flattening"), 0, 0, 99);
			// Boolean.valueOf gives false for a missing key, so absent flags turn off, including
			// smoothing, whose field default is true.
			lockRotate = Boolean.valueOf(params.get("lock_rotate"));
			smoothing = Boolean.valueOf(params.get("smoothing"));
			viewstateCore = Boolean.valueOf(params.get("viewstate_core"));
			viewstateJitter = Boolean.valueOf(params.get("viewstate_jitter"));
			viewstateTip = Boolean.valueOf(params.get("viewstate_tip"));
			viewstateOpt = Boolean.valueOf(params.get("viewstate_opt"));
			useByteTip = Boolean.valueOf(params.get("use_byte_tip"));
			// incremental is read only when its key exists; otherwise it keeps its default of
			// true.
			if (params.containsKey("incremental")) {
				this.incremental = Boolean.valueOf(params.get("incremental"));
			}
			simulateStart = AppUtils.parseIntClamped(params.get("simulate_start"), 100, 0, 500);
			simulateEnd = AppUtils.parseIntClamped(params.get("simulate_end"), 100, 0, 500);
			simulatePressure = Boolean.valueOf(params.get("simulate_pressure"));
			// Tip state is cleared first, so a failed load leaves the tool without a tip.
			this.tipBytes = null;
			this.tipWidth = 0;
			this.tipHeight = 0;
			externalTipPath = params.get("external_tip_path");
			internalTipPath = params.get("internal_tip_path");
			ByteMap map = null;
			// An asset tip takes priority: if it loads, the external path is dropped, and if it
			// fails, its own path is dropped so getParams won't save it.
			if (internalTipPath != null) {
				map = ByteMapLoader.loadFromAssets(controller.getActivity(), internalTipPath);
				if (map == null) {
					internalTipPath = null;
				} else {
					externalTipPath = null;
				}
			}
			// The file tip is tried only when no asset tip loaded, and a failed load clears its
			// path.
			if (map == null) {
				if (externalTipPath != null) {
					map = ByteMapLoader.loadFromFile(externalTipPath, 100);
					if (map == null) {
						externalTipPath = null;
					}
				}
			}
			if (map != null) {
				this.tipBytes = map.toBytes();
				this.tipWidth = map.width;
				this.tipHeight = map.height;
			}
		}
	}

	/**
	 * Marks the tool idle, so onTouch ignores events until the next ACTION_DOWN.
	 */
	@Override
	void reset() {
		this.visible = true;
	}

	/**
	 * Inflates the settings panel into root, loads every control from the fields, attaches this
	 * tool as listener, and collapses the groups whose view state is off.
	 */
	@Override
	void addControls(LinearLayout root) {
		LayoutInflater inflater = (LayoutInflater) root.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_tool_spot2, root, true);
		TextView groupCoreTitle =  (TextView) view.findViewById(R.id.tool_set_core);
		TextView groupTipTitle = (TextView) view
				.findViewById(R.id.tool_set_tip);
		TextView groupJitterTitle = (TextView) view
				.findViewById(R.id.tool_set_jitter);
		TextView groupOptionTitle = (TextView) view
				.findViewById(R.id.tool_set_option);
		CustomSeekbar groupCoreRadius = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_radius);
		CustomSeekbar groupCoreDensity = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_density);
		CustomSeekbar groupCoreWeight = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_hardness);
		CustomSeekbar groupCoreInterval = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_interval);
		CustomSeekbar groupTipFlat = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_flat);
		CustomSeekbar groupTipRotate = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_rotation);
		CustomSeekbar groupJitterJitter = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_jitter);
		CustomSeekbar groupJitterRadius = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_radius_jitter);
		CustomSeekbar groupJitterDensity = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_density_jitter);
		CustomSeekbar groupJitterRotate = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_rotate_jitter);
		CustomSeekbar groupTipRadius = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_radius_min);
		CustomSeekbar groupTipDensity = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_density_min);
		CustomSeekbar groupOptionPressMin = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_press_min);
		CustomSeekbar groupOptionPressMax = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_press_max);
		CustomSeekbar groupOptionPressGamma = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_press_curve);
		CustomSeekbar groupOptionSimPress1 = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_simulate_pressure_start);
		CustomSeekbar groupOptionSimPress2 = (CustomSeekbar) view
				.findViewById(R.id.tool_arg_simulate_pressure_end);
		Spinner pathStyleSpinner = (Spinner) view
				.findViewById(R.id.spinner1);
		Spinner blendModeSpinner = (Spinner) view
				.findViewById(R.id.tool_blendmode);
		CheckBox chkSmoothing = (CheckBox) view
				.findViewById(R.id.tool_arg_smoothing);
		CheckBox chkLockTipAngle = (CheckBox) view
				.findViewById(R.id.tool_arg_lock_tip_angle);
		CheckBox chkIncremental = (CheckBox) view
				.findViewById(R.id.tool_arg_incremental);
		CheckBox chkUseByteTip = (CheckBox) view
		.findViewById(R.id.tool_arg_use_byte_tip);
		CheckBox chkSimulatePressure = (CheckBox) view
				.findViewById(R.id.tool_arg_simulate_pressure);
		View groupCoreTitleFlame = view.findViewById(R.id.tool_flame1);
		// Each group title toggles its own controls through a listener that holds the tool and the
		// controls it shows or hides.
		groupCoreTitle.setOnClickListener(new SpotCoreToggleListener(this, groupCoreRadius, groupCoreDensity, groupCoreWeight,
				groupCoreInterval, blendModeSpinner, pathStyleSpinner, chkIncremental, groupCoreTitleFlame, groupCoreTitle));
		groupTipTitle.setOnClickListener(new SpotTipToggleListener(this, groupTipRadius, groupTipDensity, groupTipFlat,
				groupTipRotate, chkLockTipAngle, groupTipTitle));
		groupJitterTitle.setOnClickListener(new SpotJitterToggleListener(this, groupJitterJitter, groupJitterRadius,
				groupJitterDensity, groupJitterRotate, groupJitterTitle));
		groupOptionTitle.setOnClickListener(new SpotOptionToggleListener(this, 
				groupOptionPressMin, groupOptionPressMax, groupOptionPressGamma,
				chkSmoothing, groupOptionSimPress1, groupOptionSimPress2, chkSimulatePressure, groupOptionTitle));
		// Values are pushed before the listeners are attached, so any notification raised by
		// setProgress doesn't reach onValueChanged.
		groupCoreRadius.setProgress(radius);
		groupCoreInterval.setProgress(interval);
		groupOptionPressMin.setProgress(pressMin);
		groupOptionPressMax.setProgress(pressMax);
		groupOptionPressGamma.setProgress(pressGamma);
		groupCoreDensity.setProgress(alpha);
		groupCoreWeight.setProgress(softness);
		groupTipFlat.setProgress(flattening);
		groupTipRotate.setProgress(rotate);
		groupJitterJitter.setProgress(jitter);
		groupJitterRadius.setProgress(jitterRadius);
		groupJitterDensity.setProgress(jitterAlpha);
		groupJitterRotate.setProgress(jitterRotate);
		groupTipRadius.setProgress(minRadius);
		groupTipDensity.setProgress(minAlpha);
		groupOptionSimPress1.setProgress(simulateStart);
		groupOptionSimPress2.setProgress(simulateEnd);
		groupCoreRadius.setListener(this);
		groupCoreInterval.setListener(this);
		groupOptionPressMin.setListener(this);
		groupOptionPressMax.setListener(this);
		groupOptionPressGamma.setListener(this);
		groupCoreDensity.setListener(this);
		groupCoreWeight.setListener(this);
		groupTipFlat.setListener(this);
		groupTipRotate.setListener(this);
		groupJitterJitter.setListener(this);
		groupJitterRadius.setListener(this);
		groupJitterDensity.setListener(this);
		groupJitterRotate.setListener(this);
		groupTipRadius.setListener(this);
		groupTipDensity.setListener(this);
		groupOptionSimPress1.setListener(this);
		groupOptionSimPress2.setListener(this);
		// setChecked runs before each listener is set, so restoring the saved state doesn't call
		// onCheckedChanged.
		chkSmoothing.setChecked(this.smoothing);
		chkSmoothing.setOnCheckedChangeListener(this);
		chkLockTipAngle.setChecked(this.lockRotate);
		chkLockTipAngle.setOnCheckedChangeListener(this);
		chkUseByteTip.setChecked(this.useByteTip);
		chkUseByteTip.setOnCheckedChangeListener(this);
		
		chkIncremental.setChecked(this.incremental);
		chkIncremental.setOnCheckedChangeListener(this);
		chkSimulatePressure.setChecked(this.simulatePressure);
		chkSimulatePressure.setOnCheckedChangeListener(this);
		// A style above 3 falls back to the first spinner item; the constructor's clamping keeps
		// restored values within range.
		int pathStylePosition = 0;
		if (pathStyle <= 3) {
			pathStylePosition = pathStyle;
		}
		pathStyleSpinner.setSelection(pathStylePosition);
		pathStyleSpinner.setOnItemSelectedListener(new SpotPathStyleListener(this));
		int blendModePosition = 0;
		if (blendMode <= 2) {
			blendModePosition = blendMode;
		}
		blendModeSpinner.setSelection(blendModePosition);
		blendModeSpinner.setOnItemSelectedListener(new SpotBlendModeListener(
				this));
		// Set view state
		if (viewstateCore) {
			// open group
			groupCoreTitle.setTextColor(Color.LTGRAY);
		} else {
			// hide controls
			groupCoreRadius.setVisibility(View.GONE);
			groupCoreDensity.setVisibility(View.GONE);
			groupCoreWeight.setVisibility(View.GONE);
			groupCoreInterval.setVisibility(View.GONE);
			blendModeSpinner.setVisibility(View.GONE);
			pathStyleSpinner.setVisibility(View.GONE);
			chkIncremental.setVisibility(View.GONE);
			groupCoreTitleFlame.setVisibility(View.GONE);
			groupCoreTitle.setTextColor(Color.WHITE);
		}
		// The tip, jitter and option groups follow the core pattern: expanded titles are light
		// gray, while collapsed groups get a white title and hidden controls.
		if (viewstateTip) {
			groupTipTitle.setTextColor(Color.LTGRAY);
		} else {
			groupTipRadius.setVisibility(View.GONE);
			groupTipDensity.setVisibility(View.GONE);
			groupTipFlat.setVisibility(View.GONE);
			groupTipRotate.setVisibility(View.GONE);
			chkLockTipAngle.setVisibility(View.GONE);
			groupTipTitle.setTextColor(Color.WHITE);
		}
		if (viewstateJitter) {
			groupJitterTitle.setTextColor(Color.LTGRAY);
		} else {
			groupJitterJitter.setVisibility(View.GONE);
			groupJitterRadius.setVisibility(View.GONE);
			groupJitterDensity.setVisibility(View.GONE);
			groupJitterRotate.setVisibility(View.GONE);
			groupJitterTitle.setTextColor(Color.WHITE);
		}
		if (viewstateOpt) {
			groupOptionTitle.setTextColor(Color.LTGRAY);
		} else {
			groupOptionPressMin.setVisibility(View.GONE);
			groupOptionPressMax.setVisibility(View.GONE);
			groupOptionPressGamma.setVisibility(View.GONE);
			chkSmoothing.setVisibility(View.GONE);
			groupOptionSimPress1.setVisibility(View.GONE);
			groupOptionSimPress2.setVisibility(View.GONE);
			chkSimulatePressure.setVisibility(View.GONE);
			groupOptionTitle.setTextColor(Color.WHITE);
		}
		// applyImage finds this same button by id to show a newly imported tip.
		CustomByteMapButton btnByteMapTip = (CustomByteMapButton) view
				.findViewById(R.id.customByteMapButton1);
		btnByteMapTip.setOnClickListener(new SpotAssetTipClickListener(this));
		btnByteMapTip.setByteMap(this.tipBytes, tipWidth, tipHeight, 0);
		ImageButton btnExternalTip = (ImageButton) view
				.findViewById(R.id.tool_open_external_tip);
		btnExternalTip.setOnClickListener(new SpotExternalTipClickListener(this));
		// On detach, the listener receives the tool and every control built above.
		view.addOnAttachStateChangeListener(new SpotDetachListener(this, groupCoreTitle, groupTipTitle, groupJitterTitle,
				groupOptionTitle, groupCoreRadius, groupCoreInterval,
				groupOptionPressMin, groupOptionPressMax,
				groupCoreDensity, groupCoreWeight, groupTipFlat,
				groupTipRotate, groupJitterJitter, groupJitterRadius,
				groupJitterDensity, groupJitterRotate, groupTipRadius,
				groupTipDensity, groupOptionPressGamma, groupOptionSimPress1,
				groupOptionSimPress2, chkSmoothing, chkLockTipAngle, 
				chkUseByteTip, chkIncremental,
				chkSimulatePressure, pathStyleSpinner, blendModeSpinner,
				btnByteMapTip, btnExternalTip));
	}

	/**
	 * Copies a seek bar's value into the field that matches its id. Values are stored as given, so
	 * their range comes from the seek bar. A change made while a stroke is pending unlocks the
	 * activity and sets visible, so onTouch drops that stroke's remaining events.
	 */
	@Override
	public void onValueChanged(CustomSeekbar cs, int progress) {
		
		// end the pending stroke on the first change
		if (!visible) {
			constraints.getActivity().setLocked(false);
			visible = true;
		}
		switch (cs.getId()) {
		case R.id.tool_arg_radius:
			this.radius = progress;
			break;
		case R.id.tool_arg_density:
			this.alpha = progress;
			break;
		case R.id.tool_arg_interval:
			this.interval = progress;
			break;
		case R.id.tool_arg_radius_min:
			this.minRadius = progress;
			break;
		case R.id.tool_arg_density_min:
			this.minAlpha = progress;
			break;
		case R.id.tool_arg_flat:
			this.flattening = progress;
			break;
		case R.id.tool_arg_rotation:
			this.rotate = progress;
			break;
		case R.id.tool_arg_jitter:
			this.jitter = progress;
			break;
		case R.id.tool_arg_radius_jitter:
			this.jitterRadius = progress;
			break;
		case R.id.tool_arg_density_jitter:
			this.jitterAlpha = progress;
			break;
		case R.id.tool_arg_rotate_jitter:
			this.jitterRotate = progress;
			break;
		case R.id.tool_arg_press_curve:
			this.pressGamma = progress;
			break;
		case R.id.tool_arg_press_min:
			this.pressMin = progress;
			break;
		case R.id.tool_arg_press_max:
			this.pressMax = progress;
			break;
		case R.id.tool_arg_hardness:
			this.softness = progress;
			break;
		case R.id.tool_arg_simulate_pressure_start:
			this.simulateStart = progress;
			break;
		case R.id.tool_arg_simulate_pressure_end:
			this.simulateEnd = progress;
			break;
		}
	}

	/**
	 * Lowers alpha by 10 when switched on and raises it by 10 when off, within 1..100; for
	 * example, alpha 5 switched on gives 1, not -5.
	 */
	@Override
	void setActive(boolean switchOn) {
		alpha = AppUtils.clampInt(alpha + (switchOn ? -10 : 10), 1, 100);
	}

	/**
	 * Import tip
	 * 
	 * @param toolIndex
	 *            1: internal tip, 2: external tip
	 * @param path
	 *            path the tip came from
	 * @param bitmap
	 *            tip image
	 * @param root
	 *            root control
	 * @return always true
	 */
	@Override
	public boolean applyImage(int toolIndex, String path, Bitmap bitmap,
			LinearLayout root) {
		// Only indices 1 and 2 are handled, and other indices change nothing. A bitmap that
		// ByteMapLoader can't convert leaves the current tip and paths untouched.
		if (toolIndex == 1) {
			// internal tip
			ByteMap map = ByteMapLoader.fromBitmap(bitmap);
			if (map != null) {
				tipBytes = map.toBytes();
				tipWidth = map.width;
				tipHeight = map.height;
				// When root is null or lacks the tip button, only the fields change; otherwise the
				// button gets the result of a second toBytes() call.
				if (root != null) {
					View tipButton = root
							.findViewById(R.id.customByteMapButton1);
					if (tipButton != null
							&& tipButton instanceof CustomByteMapButton) {
						CustomByteMapButton spotButton = (CustomByteMapButton) tipButton;
						spotButton
								.setByteMap(map.toBytes(), map.width, map.height, 0);
					}
				}
				// Recording this path and clearing the other means getParams saves only the latest
				// source.
				internalTipPath = path;
				externalTipPath = null;
			}
		} else if (toolIndex == 2) {
			// external tip
			ByteMap map = ByteMapLoader.fromBitmap(bitmap);
			if (map != null) {
				tipBytes = map.toBytes();
				tipWidth = map.width;
				tipHeight = map.height;
				if (root != null) {
					View tipButton = root
							.findViewById(R.id.customByteMapButton1);
					if (tipButton != null
							&& tipButton instanceof CustomByteMapButton) {
						CustomByteMapButton spotButton = (CustomByteMapButton) tipButton;
						spotButton
								.setByteMap(map.toBytes(), map.width, map.height, 0);
					}
				}
				internalTipPath = null;
				externalTipPath = path;
			}
		}
		return true;
	}

	/**
	 * Fills path with the preview and returns true while a stroke is in progress (visible false).
	 * Shape styles preview strokePath. Freehand previews a circle of the current radius at the
	 * touch point, but only when selected; otherwise path is left as is and false is returned.
	 */
	@Override
	boolean createPath(Path path) {
		boolean commitAfterPreview = false;
		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			// shape styles: preview the drawn shape
			path.reset();
			path.addPath(strokePath);
			commitAfterPreview = visible ? false : true;
			break;
		default:
			// freehand: preview the brush circle at the touch point
			if (selected) {
				path.reset();
				path.addCircle(curX, curY, radius, Path.Direction.CW);
				commitAfterPreview = visible ? false : true;
			}
			break;
		}
		return commitAfterPreview;
	}

	/**
	 * Draws a path with pressure ramps at its start and end.
	 * 
	 * @param path
	 *            path to draw
	 * @param progress1
	 *            length of the rising ramp at the start
	 * @param progress2
	 *            length of the falling ramp at the end
	 * @param bitmap
	 *            active layer
	 * @param dirtyRect
	 *            where the change was made
	 * @return true: path was drawn, false: no path
	 */
	@Override
	public boolean onBitmapFill(Path path, int progress1, int progress2,
			Bitmap bitmap, int[] dirtyRect) {
		boolean committed = false;
		if (path != null && !path.isEmpty()) {
			constraints.commitTool();
			// The measure is cleared before the new path is bound.
			pathMeasure.setPath(null, false);
			pathMeasure.setPath(path, false);
			float length = pathMeasure.getLength();
			// Ramp lengths are clamped to the path length, so a ramp of 600 on a path 400 long
			// becomes 400.
			float preSkip = AppUtils.clampFloat(progress1, 0, length);
			float postSkip = AppUtils.clampFloat(progress2, 0, length);

			boolean firstPass = true;
			float innerSkip;
			// When the ramps cover the whole path, they share it in proportion: length 150 with
			// ramps 100 and 100 gives 75 and 75 with no middle. A zero sum is only possible when
			// the length is 0, which leaves all three segments empty.
			if (preSkip + postSkip >= length) {
				// ramps overlap: share the length between them
				if (preSkip + postSkip > 0) {
					preSkip = preSkip / (postSkip + preSkip) * length;
					innerSkip = 0;
					postSkip = length - preSkip;
				} else {
					innerSkip = 0;
					preSkip = length - postSkip;
				}
			} else {
				// Otherwise the middle takes the remainder: length 500 with ramps 100 and 100
				// leaves 300 drawn at full pressure.
				innerSkip = length - (preSkip + postSkip);
			}
			// If no segment draws, these zeros are what gets written back to dirtyRect.
			dirtyLeft = 0;
			dirtyTop = 0;
			dirtyRight = 0;
			dirtyBottom = 0;
			// lastPos holds the previous segment's native return value and prevLength that
			// segment's length; their difference, floored at 0, is the start argument for the next
			// segment.
			float lastPos = 0;
			// length of the previously drawn segment
			float prevLength = 0;
			Path workPath = new Path();
			// Rising ramp, with pressure from 0 to 1 over [0, preSkip]. Each segment is copied
			// into its own path with a leading moveTo and measured separately.
			if (preSkip > 0
					&& pathMeasure.getSegment(0, preSkip, workPath, true)) {
				PathMeasure pm = new PathMeasure();
				pm.setPath(workPath, false);
				if (incremental) {
					lastPos = Native.SpotPath2(bitmap, pm, 0, 0, 1, jitter, radius,
							minRadius * 0.01, jitterRadius * 0.01, alpha * 0.01,
							minAlpha * 0.01, jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect);
				} else {
					lastPos = Native.SrSpotPath(bitmap, pm, 0, 0, 1, jitter, radius,
							minRadius * 0.01, jitterRadius * 0.01, alpha * 0.01,
							minAlpha * 0.01, jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect, constraints.getLayerCache());
				}
				// The first drawn segment's rectangle is taken as is.
				dirtyLeft = dirtyRect[0];
				dirtyTop = dirtyRect[1];
				dirtyRight = dirtyRect[2];
				dirtyBottom = dirtyRect[3];
				firstPass = false;
				prevLength = preSkip;
			}
			workPath.reset();
			// Middle segment, drawn at a constant pressure of 1.
			if (innerSkip > 0
					&& pathMeasure.getSegment(preSkip, preSkip + innerSkip,
							workPath, true)) {
				PathMeasure pm = new PathMeasure();
				pm.setPath(workPath, false);
				if (incremental) {
					lastPos = Native.SpotPath2(bitmap, pm, lastPos - prevLength < 0 ? 0
							: lastPos - prevLength, 1, 1, jitter, radius,
							minRadius * 0.01, jitterRadius * 0.01, alpha * 0.01,
							minAlpha * 0.01, jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect);
				} else {
					lastPos = Native.SrSpotPath(bitmap, pm, lastPos - prevLength < 0 ? 0
							: lastPos - prevLength, 1, 1, jitter, radius,
							minRadius * 0.01, jitterRadius * 0.01, alpha * 0.01,
							minAlpha * 0.01, jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect, constraints.getLayerCache());
				}
				// The first segment drawn sets the bounds, and each later one widens them with
				// min/max.
				if (firstPass) {
					dirtyLeft = dirtyRect[0];
					dirtyTop = dirtyRect[1];
					dirtyRight = dirtyRect[2];
					dirtyBottom = dirtyRect[3];
					firstPass = false;
				} else {
					dirtyLeft = Math.min(dirtyLeft, dirtyRect[0]);
					dirtyTop = Math.min(dirtyTop, dirtyRect[1]);
					dirtyRight = Math.max(dirtyRight, dirtyRect[2]);
					dirtyBottom = Math.max(dirtyBottom, dirtyRect[3]);
				}
				prevLength = innerSkip;
			}
			workPath.reset();
			// Falling ramp from 1 to 0 up to the path end; its return value is discarded because
			// no segment follows.
			if (postSkip > 0
					&& pathMeasure.getSegment(preSkip + innerSkip, length,
							workPath, true)) {
				PathMeasure pm = new PathMeasure();
				pm.setPath(workPath, false);
				if (incremental) {
					Native.SpotPath2(bitmap, pm, lastPos - prevLength < 0 ? 0 : lastPos
							- prevLength, 1, 0, jitter, radius, minRadius * 0.01,
							jitterRadius * 0.01, alpha * 0.01, minAlpha * 0.01,
							jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect);
				} else {
					Native.SrSpotPath(bitmap, pm, lastPos - prevLength < 0 ? 0 : lastPos
							- prevLength, 1, 0, jitter, radius, minRadius * 0.01,
							jitterRadius * 0.01, alpha * 0.01, minAlpha * 0.01,
							jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate, interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight, flattening * 0.01, dirtyRect, constraints.getLayerCache());
				}
				if (firstPass) {
					dirtyLeft = dirtyRect[0];
					dirtyTop = dirtyRect[1];
					dirtyRight = dirtyRect[2];
					dirtyBottom = dirtyRect[3];
				} else {
					dirtyLeft = Math.min(dirtyLeft, dirtyRect[0]);
					dirtyTop = Math.min(dirtyTop, dirtyRect[1]);
					dirtyRight = Math.max(dirtyRight, dirtyRect[2]);
					dirtyBottom = Math.max(dirtyBottom, dirtyRect[3]);
				}
			}
			// The union of all segments replaces the rectangle left by the last native call.
			dirtyRect[0] = dirtyLeft;
			dirtyRect[1] = dirtyTop;
			dirtyRect[2] = dirtyRight;
			dirtyRect[3] = dirtyBottom;
			// Setting visible makes onTouch ignore the rest of the stroke, and the area is passed
			// to translateProject.
			visible = true;
			committed = true;
			constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight,
					dirtyBottom);
		} else {
			committed = false;
		}
		return committed;
	}

	/**
	 * Handles one touch event and returns true in every case.
	 */
	@Override
	public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] dirtyRect) {
		curX = event.getX();
		curY = event.getY();
		// ACTION_DOWN starts a stroke by clearing visible. Any other event arriving after visible
		// is set again, by release, a setting change or reset, is dropped.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			visible = false;
			strokePath.reset();
		} else {
			if (visible) {
				return true;
			}
		}
		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			// Shape styles keep the down point as anchor and rebuild strokePath from it to the
			// current point on every later event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = curX;
				lastY = curY;
			} else {
				// Moves report a one-point rectangle at the finger; the drawn area is filled in
				// only on release.
				dirtyRect[0] = (int) curX;
				dirtyRect[1] = (int) curY;
				dirtyRect[2] = (int) curX;
				dirtyRect[3] = (int) curY;
				super.drawShape(strokePath, lastX, lastY, curX, curY, pathStyle);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!strokePath.isEmpty()) {
						constraints.commitTool();
						pathMeasure.setPath(strokePath, false);
						// Style 1 ramps pressure from pressMin to pressMax percent along the
						// shape, so 20 and 80 give 0.2 to 0.8; other shapes use a constant 1.
						float p0 = (pathStyle == 1) ? pressMin * 0.01f : 1f;
						float p1 = (pathStyle == 1) ? pressMax * 0.01f : 1f;
						if (incremental) {
							Native.SpotPath2(bitmap, pathMeasure, 0, p0, p1, jitter, radius,
									minRadius * 0.01, jitterRadius * 0.01,
									alpha * 0.01, minAlpha * 0.01,
									jitterAlpha * 0.01,
									AppUtils.degreesToRadians(rotate),
									AppUtils.degreesToRadians(jitterRotate), lockRotate,
									interval * 0.01, blendMode,
									constraints.getColor(), softness,
									useByteTip ? tipBytes : null, tipWidth,
									tipHeight, flattening * 0.01, dirtyRect);
						} else {
							Native.SrSpotPath(bitmap, pathMeasure, 0, p0, p1, jitter, radius,
									minRadius * 0.01, jitterRadius * 0.01,
									alpha * 0.01, minAlpha * 0.01,
									jitterAlpha * 0.01,
									AppUtils.degreesToRadians(rotate),
									AppUtils.degreesToRadians(jitterRotate), lockRotate,
									interval * 0.01, blendMode,
									constraints.getColor(), softness,
									useByteTip ? tipBytes : null, tipWidth,
									tipHeight, flattening * 0.01, dirtyRect, constraints.getLayerCache());
						}
						// The native call leaves the drawn area in dirtyRect, which becomes the
						// stroke bounds.
						dirtyLeft = dirtyRect[0];
						dirtyTop = dirtyRect[1];
						dirtyRight = dirtyRect[2];
						dirtyBottom = dirtyRect[3];
						visible = true;
						constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
					}
				}
			}
			break;
		default:
			// Raw pressure is clamped into [pressMin, pressMax], rescaled to 0..1 and raised to
			// pressGamma/100. With 20, 80 and gamma 200, raw 0.5 gives (0.5-0.2)/0.6 = 0.5 and
			// then 0.25, while raw 0.9 clamps to 0.8 and gives 1.
			maxPressureScale = pressMax * 0.01f;
			minPressureScale = pressMin * 0.01f;
			if (maxPressureScale - minPressureScale > 0) {
				pressure = event.getPressure();
				pressure = AppUtils.clampFloat(pressure, minPressureScale, maxPressureScale);
				pressure = (pressure - minPressureScale)
						/ (maxPressureScale - minPressureScale);
				pressure = (float) Math.pow(pressure, 0.01 * pressGamma);
			} else {
				pressure = 1;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// commitTool runs before any drawing, and the bounds start as the single down
				// point.
				constraints.commitTool();
				strokePath.reset();
				strokePath.moveTo(curX, curY);
				progress = 0.5f;
				dirtyLeft = dirtyRight = (int) curX;
				dirtyTop = dirtyBottom = (int) curY;
				lastX = curX;
				lastY = curY;
				lastPressure = pressure;
				break;
			case MotionEvent.ACTION_MOVE:
				// Without smoothing, every historical sample is joined by straight lines. With
				// smoothing, one quadratic curve uses the previous point as control and ends
				// midway to the current point, so the path trails the finger by half a step.
				if (!smoothing) {
					int len = event.getHistorySize();
					for (int i = 0; i < len; i++) {
						strokePath.lineTo(event.getHistoricalX(i),
								event.getHistoricalY(i));
					}
					strokePath.lineTo(curX, curY);
				} else {
					strokePath.quadTo(lastX, lastY, (lastX + curX) * 0.5f,
							(lastY + curY) * 0.5f);
				}
				// The whole path is re-measured on each move, while progress is passed in and
				// replaced by the native return value.
				pathMeasure.setPath(strokePath, false);
				if (incremental) {
					progress = Native.SpotPath2(bitmap, pathMeasure, progress, lastPressure,
							pressure, jitter, radius, minRadius * 0.01,
							jitterRadius * 0.01, alpha * 0.01, minAlpha * 0.01,
							jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate,
							interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight,
							flattening * 0.01, dirtyRect);
				} else {
					progress = Native.SrSpotPath(bitmap, pathMeasure, progress, lastPressure,
							pressure, jitter, radius, minRadius * 0.01,
							jitterRadius * 0.01, alpha * 0.01, minAlpha * 0.01,
							jitterAlpha * 0.01,
							AppUtils.degreesToRadians(rotate),
							AppUtils.degreesToRadians(jitterRotate), lockRotate,
							interval * 0.01, blendMode,
							constraints.getColor(), softness,
							useByteTip ? tipBytes : null, tipWidth, tipHeight,
							flattening * 0.01, dirtyRect, constraints.getLayerCache());
				}
				// Only a rectangle with nonzero width and height widens the bounds, so a call that
				// reports a degenerate one leaves them unchanged.
				if (dirtyRect[0] != dirtyRect[2] && dirtyRect[1] != dirtyRect[3]) {
					dirtyLeft = Math.min(dirtyLeft, dirtyRect[0]);
					dirtyTop = Math.min(dirtyTop, dirtyRect[1]);
					dirtyRight = Math.max(dirtyRight, dirtyRect[2]);
					dirtyBottom = Math.max(dirtyBottom, dirtyRect[3]);
				}
				// The current point and pressure become the start of the next segment.
				lastX = curX;
				lastY = curY;
				lastPressure = pressure;
				break;
			case MotionEvent.ACTION_UP:
				// Release ends the stroke, and visible blocks further events until the next
				// ACTION_DOWN.
				progress = 0;
				visible = true;
				if (simulatePressure) {
					// redraw the whole stroke with simulated pressure ramps
					// The live stroke's bounds are saved because onBitmapFill resets the dirty
					// fields; they are merged back so the reported area covers both drawings.
					int simLeft = dirtyLeft;
					int simRight = dirtyRight;
					int simTop = dirtyTop;
					int simBottom = dirtyBottom;
					onBitmapFill(strokePath, simulateStart, simulateEnd, bitmap, dirtyRect);
					dirtyRect[0] = Math.min(dirtyRect[0], simLeft);
					dirtyRect[1] = Math.min(dirtyRect[1], simTop);
					dirtyRect[2] = Math.max(dirtyRect[2], simRight);
					dirtyRect[3] = Math.max(dirtyRect[3], simBottom);
				} else {
					// Without simulation, the bounds gathered over the moves are reported.
					constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
				}
				break;
			}
			break;
		}
		return true;
	}

	/**
	 * Serializes every setting as a decimal or true/false string under the keys the constructor
	 * reads. The tip mask itself isn't stored: a source path is saved only while a tip is loaded,
	 * and the constructor reloads the tip from it.
	 */
	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("blend_mode", String.valueOf(blendMode));
		map.put("radius", String.valueOf(radius));
		map.put("interval", String.valueOf(interval));
		map.put("press_max", String.valueOf(pressMax));
		map.put("press_min", String.valueOf(pressMin));
		map.put("press_gamma", String.valueOf(pressGamma));
		map.put("softness", String.valueOf(softness));
		map.put("alpha", String.valueOf(alpha));
		map.put("path_style", String.valueOf(pathStyle));
		map.put("jitter", String.valueOf(jitter));
		map.put("jitter_radius", String.valueOf(jitterRadius));
		map.put("jitter_alpha", String.valueOf(jitterAlpha));
		map.put("jitter_rotate", String.valueOf(jitterRotate));
		map.put("min_radius", String.valueOf(minRadius));
		map.put("min_alpha", String.valueOf(minAlpha));
		map.put("rotate", String.valueOf(rotate));
		map.put("flattening", String.valueOf(flattening));
		map.put("lock_rotate", String.valueOf(lockRotate));
		map.put("smoothing", String.valueOf(smoothing));
		map.put("incremental", String.valueOf(incremental));
		map.put("viewstate_core", String.valueOf(viewstateCore));
		map.put("viewstate_jitter", String.valueOf(viewstateJitter));
		map.put("viewstate_tip", String.valueOf(viewstateTip));
		map.put("viewstate_opt", String.valueOf(viewstateOpt));
		map.put("simulate_start", String.valueOf(simulateStart));
		map.put("simulate_end", String.valueOf(simulateEnd));
		map.put("simulate_pressure", String.valueOf(simulatePressure));
		map.put("use_byte_tip", String.valueOf(useByteTip));
		if (this.tipBytes != null) {
			if (internalTipPath != null) {
				map.put("internal_tip_path", internalTipPath);
			}
			if (externalTipPath != null) {
				map.put("external_tip_path", externalTipPath);
			}
		}
		return map;
	}

	/**
	 * Shrinks radius by 1 when switched on and grows it by 1 when off, within 1..50; for example,
	 * radius 50 switched off stays 50.
	 */
	@Override
	void setFilled(boolean switchOn) {
		radius = (AppUtils.clampInt((switchOn ? -1 : 1) + radius, 1, 50));
	}

	/**
	 * Copies a check box's state into the flag that matches its id and ignores other ids; the new
	 * flag applies from the next drawing call.
	 */
	@Override
	public void onCheckedChanged(CompoundButton b, boolean c) {
		switch (b.getId()) {
		case R.id.tool_arg_lock_tip_angle:
			lockRotate = c;
			break;
		case R.id.tool_arg_smoothing:
			smoothing = c;
			break;
		case R.id.tool_arg_use_byte_tip:
			useByteTip = c;
			break;
		case R.id.tool_arg_incremental:
			incremental = c;
			break;
		case R.id.tool_arg_simulate_pressure:
			simulatePressure = c;
			break;
		}
	}
}
