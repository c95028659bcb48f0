/*
 * Paints strokes that mix the chosen colour with paint already on the canvas bitmap, through
 * Native.BlendPath2. Settings come from a string map in the constructor, are edited by the
 * seekbars and checkboxes built in addControls, and go back out as a map in getParams. A stroke
 * starts with ACTION_DOWN, which clears visible and samples a pickup colour into tipColor. Moves,
 * a finished shape, or onBitmapFill then feed the stroke path to the native blender. The blender
 * gets a running carry and retValues across calls, and the touched area is grown in the dirty
 * fields and passed to translateProject.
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
import util.ToolRetValues;

/**
 * A mixing brush with two input routes: freehand touch with pressure, and a whole path (a shape
 * from ShapeTool or one given to onBitmapFill). The visible flag is false while a stroke is in
 * progress, and createPath returns its inverse.
 */
public class MixerTool extends ShapeTool 
	implements CompoundButton.OnCheckedChangeListener, ToolListener, SeekbarValueListener {

	/**
	 * Latest touch position; the circle cursor in createPath is drawn around it.
	 */
	private float curX,curY;
	
	/**
	 * Bounds of everything painted in the current stroke, grown by min/max against each rectangle
	 * the blender returns.
	 */
	private int dirtyBottom;
	private int dirtyLeft;
	private int dirtyTop;
	private int dirtyRight;
	/**
	 * Percentages 0 to 100; they reach the blender as 1 minus the fraction (blending 90 gives 0.1)
	 * and, for persistence, multiplied by 10.
	 */
	private int blending=90, dilution=40, persistence=0;
	/**
	 * Brush radius in pixels, kept in 1 to 50 by the constructor and setFilled.
	 */
	private int radius=10;
	
	/**
	 * Dab spacing as a percentage; the blender gets interval * 0.01, so 50 becomes 0.5.
	 */
	private int interval=50;
	/**
	 * Pressure of the previous freehand event; each segment goes from this value to the current
	 * pressure.
	 */
	private float lastPressure;
	/**
	 * pressureMin and pressureMax are pressMin and pressMax rescaled to 0..1 on each freehand
	 * event. carry is the blender's return value, passed back in on the next move.
	 */
	private float lastX, lastY, pressure, pressureMax=1.0f, pressureMin=0.f, carry;
	
	
	/**
	 * pressMin and pressMax are percentages of raw touch pressure. alpha is the opacity percentage
	 * (1 to 100) and softness ranges 0 to 3.
	 */
	private int pressMax=100, pressMin=0, alpha=100, softness=2;
	/**
	 * 0 is freehand; 1, 2 and 3 draw a shape from the anchor to the current point and blend it on
	 * release.
	 */
	int pathStyle=0;
	private int blendMode=0;

	private int pressGamma=100;
	private boolean smoothing = true;
	
	/**
	 * Jitter amounts and minimum percentages for radius and alpha, plus rotation in degrees; each
	 * is scaled by 0.01 or converted to radians before it reaches the blender.
	 */
	private int jitterRadius=0,minRadius=0,jitterAlpha=0,minAlpha=0,rotate=0,jitterRotate=0,jitter=0;
	private int flattening=0;
	/**
	 * useByteTip decides whether tipBytes goes to the blender; when it is false, null is sent even
	 * if a tip is loaded.
	 */
	private boolean lockRotate=false, useByteTip = false;
	/**
	 * Whether each panel section starts expanded; addControls hides the controls of any section
	 * whose flag is false.
	 */
	boolean viewCore=true,viewJitter=false,viewTip=false,viewOption=false,viewMixer=true;

	private int          tipWidth=0;
	private int          tipHeight=0;
	/**
	 * Tip bitmap as bytes, tipWidth by tipHeight, or null when no tip image is loaded.
	 */
	private byte[]       tipBytes=null;
	private String       externalTipPath;
	private String       internalTipPath;
	/**
	 * Stroke geometry shared by onTouch and createPath; it is reset on every ACTION_DOWN.
	 */
	private Path         strokePath = new Path();
	private PathMeasure  pathMeasure = new PathMeasure();
	/**
	 * Holds an int that is zeroed at each stroke start, passed into every blend call and handed
	 * over as an output, so it carries state between calls of one stroke.
	 */
	private ToolRetValues retValues = new ToolRetValues();
	
	/**
	 * Average canvas colour under the brush at the stroke start, in the premultiplied ABGR form
	 * from sampleTipColor, or 0 when nothing opaque was found.
	 */
	private int tipColor = 0;
	

	
	/**
	 * Builds the tool from saved settings. Each number is parsed and clamped to its range, with a
	 * default used when the key is absent.
	 */
	public MixerTool(ToolController ct, String toolName, HashMap<String, String> params) {
		super(ct, toolName);
		// With no map, the field initialisers stay in force, including viewCore and viewMixer as
		// true.
		if(params == null || params.isEmpty()) return;

		// Example: a saved radius of "80" becomes 50, and a missing or unparsable one gives 10, as
		// far as parseIntClamped takes the second argument as its default.
		blending      = AppUtils.parseIntClamped(params.get("blending"), 90, 0, 100);
		dilution      = AppUtils.parseIntClamped(params.get("dilution"), 40, 0, 100);
		persistence   = AppUtils.parseIntClamped(params.get("persistence"), 0, 0, 100);
		radius        = AppUtils.parseIntClamped(params.get("radius"), 10, 1, 50);
		minRadius     = AppUtils.parseIntClamped(params.get("min_radius"), 0, 0, 100);
		interval      = AppUtils.parseIntClamped(params.get("interval"), 50, 1, 400);
		pressMax      = AppUtils.parseIntClamped(params.get("press_max"), 100, 0, 100);
		pressMin      = AppUtils.parseIntClamped(params.get("press_min"), 0, 0, 100);
		pressGamma    = AppUtils.parseIntClamped(params.get("press_gamma"), 100, 17, 400);
		blendMode     = AppUtils.parseIntClamped(params.get("blend_mode"), 0, 0, 2);
		alpha         = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
		minAlpha      = AppUtils.parseIntClamped(params.get("min_alpha"), 0, 0, 100);
		softness      = AppUtils.parseIntClamped(params.get("softness"), 2, 0, 3);
		pathStyle     = AppUtils.parseIntClamped(params.get("path_style"), 0, 0, 3);
		jitter        = AppUtils.parseIntClamped(params.get("jitter"), 0, 0, 50);
		jitterRadius  = AppUtils.parseIntClamped(params.get("jitter_radius"), 0, 0, 100);
		jitterAlpha   = AppUtils.parseIntClamped(params.get("jitter_alpha"), 0, 0, 100);
		jitterRotate  = AppUtils.parseIntClamped(params.get("jitter_rotate"), 0, 0, 180);
		minRadius     = AppUtils.parseIntClamped(params.get("min_radius"), 100, 0, 100);
		minAlpha      = AppUtils.parseIntClamped(params.get("min_alpha"), 100, 0, 100);
		rotate        = AppUtils.parseIntClamped(params.get("rotate"), 0, 0, 360);
		flattening    = AppUtils.parseIntClamped(params.get("flattening"), 0, 0, 99);

		// Boolean.valueOf returns false for a missing key, so absent flags become false here even
		// where the field default is true.
		lockRotate    = Boolean.valueOf(params.get("lock_rotate")).booleanValue();
		smoothing     = Boolean.valueOf(params.get("smoothing")).booleanValue();
		
		// These panel-state flags also become false when missing, so a map without them collapses
		// every section.
		viewCore      = Boolean.valueOf(params.get("viewstate_core")).booleanValue();
		viewJitter    = Boolean.valueOf(params.get("viewstate_jitter")).booleanValue();
		viewTip       = Boolean.valueOf(params.get("viewstate_tip")).booleanValue();
		viewOption    = Boolean.valueOf(params.get("viewstate_opt")).booleanValue();
		viewMixer     = Boolean.valueOf(params.get("viewstate_mixer")).booleanValue();
		
		useByteTip    = Boolean.valueOf(params.get("use_byte_tip")).booleanValue();
		
		// The tip is cleared first, so a failed load below leaves the tool with no tip image.
		tipBytes = null;
		tipWidth = 0;
		tipHeight = 0;

		externalTipPath = params.get("external_tip_path");
		internalTipPath = params.get("internal_tip_path");

		
		// The asset tip takes priority; on success the external path is dropped, so at most one
		// path survives for getParams.
		ByteMap bytemap = null;
		// A path that fails to load is set to null, so getParams does not save a broken reference.
		if(internalTipPath != null) {
			bytemap = ByteMapLoader.loadFromAssets(ct.getActivity(), internalTipPath);
			if(bytemap == null) {
				internalTipPath = null;
			}
			else {
				externalTipPath = null;
			}
		}
		
		// The external file is tried only when no asset tip was loaded.
		if(bytemap == null && externalTipPath != null) {
			bytemap = ByteMapLoader.loadFromFile(externalTipPath, 100);
			if(bytemap == null) {
				externalTipPath = null;
			}

		}
		
		// Width and height are taken from the same map as the bytes, so they match tipBytes.
		if(bytemap != null){
			tipBytes = bytemap.toBytes();
			tipWidth = bytemap.width;
			tipHeight = bytemap.height;
		}
	}

	private static int clampInt(int value, int minimum, int maximum) {
		if (value > maximum) return maximum;
		if (value < minimum) return minimum;
		return value;
	}

	/**
	 * Averages the pixels inside a circle of the given radius around the centre and returns a
	 * premultiplied colour. Pixels off the bitmap are skipped, and the result is 0 when nothing
	 * with alpha is found, including radius 0.
	 */
	private static int sampleTipColor(Bitmap bitmap, int centerX, int centerY, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int radiusSquared = radius * radius;
		double redSum = 0.0;
		double greenSum = 0.0;
		double blueSum = 0.0;
		double alphaSum = 0.0;
		int pixelCount = 0;

		// The bounds are half-open, from -radius to radius - 1, so the row and column at +radius
		// are never sampled.
		for (int y = -radius; y < radius; ++y) {
			for (int x = -radius; x < radius; ++x) {
				int px = x + centerX;
				int py = y + centerY;
				// Coordinates outside the bitmap are skipped rather than clamped, so a brush at an
				// edge averages only the pixels on the canvas.
				if (px < 0 || px >= width || py < 0 || py >= height) {
					continue;
				}
				// Keeps only offsets inside the circle, x*x + y*y <= r*r.
				if (x * x + y * y > radiusSquared) {
					continue;
				}
				int argb = bitmap.getPixel(px, py);
				// Each channel is weighted by its own alpha, so the sums are premultiplied.
				double alphaRatio = Color.alpha(argb) / 255.0;
				redSum += Color.red(argb) * alphaRatio;
				greenSum += Color.green(argb) * alphaRatio;
				blueSum += Color.blue(argb) * alphaRatio;
				alphaSum += Color.alpha(argb);
				pixelCount++;
			}
		}

		// Dividing by the number of sampled pixels counts transparent pixels too. Example: one
		// opaque pure red and one transparent pixel give red 127.5 and alpha 127.5, which are
		// truncated to 127 each below.
		if (pixelCount > 0) {
			redSum /= pixelCount;
			greenSum /= pixelCount;
			blueSum /= pixelCount;
			alphaSum /= pixelCount;
		}

		// A fully transparent area returns 0 instead of a black colour.
		if (alphaSum <= 0.0) {
			return 0;
		}

		// Truncation to int comes first; then red, green and blue are capped at alpha to keep the
		// premultiplied rule that no channel exceeds alpha.
		int alpha = clampInt((int) alphaSum, 0, 255);
		int red = clampInt((int) redSum, 0, alpha);
		int green = clampInt((int) greenSum, 0, alpha);
		int blue = clampInt((int) blueSum, 0, alpha);

		// premultiplied color, packed as ABGR
		return (alpha << 24) | (blue << 16) | (green << 8) | red;
	}

	
	/**
	 * Marks the tool as idle (no stroke in progress) without touching any settings.
	 */
	@Override
	void reset() {
		visible=true;
	}

	/**
	 * Inflates the settings panel into parent, loads the current values into its controls, then
	 * registers this tool as the listener. Each section's label gets a listener that toggles that
	 * section, and the sections whose view flag is false start hidden.
	 */
	@Override
	void addControls(LinearLayout parent) {
		Context ctx=parent.getContext();
		LayoutInflater li=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View thisTool = li.inflate(R.layout.dialog_tool_mixer2, parent,true);
		
		TextView labelCore=(TextView)thisTool.findViewById(R.id.tool_set_core);
		TextView labelTip=(TextView)thisTool.findViewById(R.id.tool_set_tip);
		TextView labelJitter=(TextView)thisTool.findViewById(R.id.tool_set_jitter);
		TextView labelOption=(TextView)thisTool.findViewById(R.id.tool_set_option);
		TextView labelMixer=(TextView)thisTool.findViewById(R.id.tool_set_mixer);
		
		CustomSeekbar coreRadius = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_radius);
		CustomSeekbar coreSolidity = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_density);
		CustomSeekbar coreSoftness = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_hardness);
		CustomSeekbar coreInterval = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_interval);
		
		CustomSeekbar tipFlattening = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_flat);
		CustomSeekbar tipRotate = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_rotation);
		
		CustomSeekbar jitParticle = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_jitter);
		CustomSeekbar jitRadius = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_radius_jitter);
		CustomSeekbar jitSolidity = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_density_jitter);
		CustomSeekbar jitRoll = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_rotate_jitter);
		
		CustomSeekbar optRadius = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_radius_min);
		CustomSeekbar optSolidity = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_density_min);
		CustomSeekbar optPressMin = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_press_min);
		CustomSeekbar optPressMax = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_press_max);
		CustomSeekbar optPressCurve = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_press_curve);

		CustomSeekbar mixerBlend = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_blending);
		CustomSeekbar mixerDilution = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_dilution);
		CustomSeekbar mixerPersistence = (CustomSeekbar)thisTool.findViewById(R.id.tool_arg_persistence);
		
		CheckBox checkByteMap = (CheckBox) thisTool.findViewById(R.id.tool_arg_use_byte_tip);

		Spinner pathType = (Spinner)thisTool.findViewById(R.id.spinner1);
		CheckBox optSmoothing = (CheckBox) thisTool.findViewById(R.id.tool_arg_smoothing);
		CheckBox checkTipAngle = (CheckBox) thisTool.findViewById(R.id.tool_arg_lock_tip_angle);

		View tipView=thisTool.findViewById(R.id.tool_flame1);

		// Each toggle listener gets the tool and the views of its section; the core section also
		// owns the path-style spinner and the tip preview frame.
		labelCore.setOnClickListener(new MixerCoreToggleListener(
				this, coreRadius,coreSolidity,coreSoftness,coreInterval,pathType,tipView,labelCore));
		labelTip.setOnClickListener(new MixerTipToggleListener(
				this, optRadius,optSolidity,tipFlattening,tipRotate,checkTipAngle,labelTip));
		labelJitter.setOnClickListener(new MixerJitterToggleListener(
				this, jitParticle, jitRadius, jitSolidity, jitRoll, labelJitter));
		labelOption.setOnClickListener(new MixerOptionToggleListener(
				this, optPressMin, optPressMax, optPressCurve,optSmoothing,labelOption));
		labelMixer.setOnClickListener(new MixerMixingToggleListener(
				this, mixerBlend, mixerDilution, mixerPersistence,labelMixer));
		
		//notify ui values
		coreRadius.setProgress(radius);
		// These setProgress calls copy the fields into the seekbars before any listener is
		// attached, so they cannot reach onValueChanged through this tool.
		coreInterval.setProgress(interval);
		optPressMin.setProgress(pressMin);
		optPressMax.setProgress(pressMax);
		optPressCurve.setProgress(pressGamma);
		coreSolidity.setProgress(alpha);
		coreSoftness.setProgress(softness);
		tipFlattening.setProgress(flattening);
		tipRotate.setProgress(rotate);
		jitParticle.setProgress(jitter);
		jitRadius.setProgress(jitterRadius);
		jitSolidity.setProgress(jitterAlpha);
		jitRoll.setProgress(jitterRotate);
		optRadius.setProgress(minRadius);
		optSolidity.setProgress(minAlpha);

		mixerBlend.setProgress(blending);
		mixerDilution.setProgress(dilution);
		mixerPersistence.setProgress(persistence);

		// The listeners are attached only now, after every initial value is in place.
		coreRadius.setListener(this);
		coreInterval.setListener(this);
		optPressMin.setListener(this);
		optPressMax.setListener(this);
		optPressCurve.setListener(this);
		coreSolidity.setListener(this);
		coreSoftness.setListener(this);
		tipFlattening.setListener(this);
		tipRotate.setListener(this);
		
		jitParticle.setListener(this);
		jitRadius.setListener(this);
		jitSolidity.setListener(this);
		jitRoll.setListener(this);
		
		optRadius.setListener(this);
		optSolidity.setListener(this);

		mixerBlend.setListener(this);
		mixerDilution.setListener(this);
		mixerPersistence.setListener(this);
		
		// setChecked runs before the change listener is set, so the initial state does not call
		// onCheckedChanged.
		optSmoothing.setChecked(smoothing);
		optSmoothing.setOnCheckedChangeListener(this);
		checkTipAngle.setChecked(lockRotate);
		checkTipAngle.setOnCheckedChangeListener(this);
		checkByteMap.setChecked(useByteTip);
		checkByteMap.setOnCheckedChangeListener(this);

		// Any style above 3 falls back to the first spinner entry, freehand.
		pathType.setSelection( pathStyle > 3 ? 0 : pathStyle );
		pathType.setOnItemSelectedListener( new MixerPathStyleListener(this));
		
		// The tip preview button shows the loaded bytes; the click listeners on it and on the
		// image button lead to applyImage.
		CustomByteMapButton byteMapButton = (CustomByteMapButton) thisTool.findViewById(R.id.customByteMapButton1);
		byteMapButton.setOnClickListener(new MixerAssetTipClickListener(this));
		byteMapButton.setByteMap(tipBytes, tipWidth, tipHeight, 0);

		ImageButton imButton = (ImageButton) thisTool.findViewById(R.id.tool_open_external_tip);
		imButton.setOnClickListener(new MixerExternalTipClickListener(this));

		// A shown section gets a grey label; a hidden one has its controls set to GONE and a white
		// label.
		if (viewCore) {
			labelCore.setTextColor(0xffcccccc);
		} else {
			coreRadius.setVisibility(View.GONE);
			coreSolidity.setVisibility(View.GONE);
			coreSoftness.setVisibility(View.GONE);
			coreInterval.setVisibility(View.GONE);
			pathType.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
			labelCore.setTextColor(0xffffffff);
		}
		
		if (viewTip) {
			labelTip.setTextColor(0xffcccccc);
		} else {
			optRadius.setVisibility(View.GONE);
			optSolidity.setVisibility(View.GONE);
			tipFlattening.setVisibility(View.GONE);
			tipRotate.setVisibility(View.GONE);
			checkTipAngle.setVisibility(View.GONE);
			labelTip.setTextColor(0xffffffff);
		}
		
		if (viewJitter) {
			labelJitter.setTextColor(0xffcccccc);
		} else {
			jitParticle.setVisibility(View.GONE);
			jitRadius.setVisibility(View.GONE);
			jitSolidity.setVisibility(View.GONE);
			jitRoll.setVisibility(View.GONE);
			labelJitter.setTextColor(0xffffffff);
		}
		
		if (viewOption) {
			labelOption.setTextColor(0xffcccccc);
		} else {
			optPressMin.setVisibility(View.GONE);
			optPressMax.setVisibility(View.GONE);
			optPressCurve.setVisibility(View.GONE);
			optSmoothing.setVisibility(View.GONE);
			labelOption.setTextColor(0xffffffff);
		}
		
		if (viewMixer) {
			labelMixer.setTextColor(0xffcccccc);
		} else {
			mixerBlend.setVisibility(View.GONE);
			mixerDilution.setVisibility(View.GONE);
			mixerPersistence.setVisibility(View.GONE);
			labelMixer.setTextColor(0xffffffff);
		}
		
		// Every control is handed to MixerDetachListener, registered for attach-state changes of
		// the inflated panel.
		thisTool.addOnAttachStateChangeListener(new MixerDetachListener(
				this, labelCore,labelTip,labelJitter,labelOption,labelMixer,
				coreRadius, coreInterval, optPressMin, optPressMax, optPressCurve,
				coreSolidity, coreSoftness, tipFlattening, tipRotate,
				jitParticle, jitRadius,jitSolidity,jitRoll, 
				optRadius, optSolidity,
				mixerBlend, mixerDilution, mixerPersistence, 
				optSmoothing,checkTipAngle,checkByteMap,pathType,byteMapButton,imButton));
		
	}
	
	/**
	 * Stores the new value of whichever seekbar moved, found by its view id. Values are stored as
	 * the seekbar sends them, with no clamping here.
	 */
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int value) {
		// Touching a control while a stroke is open unlocks the activity and marks the tool as
		// idle.
		if(!visible) {
			constraints.getActivity().setLocked(false);
			visible=true;
		}
		// Ids not listed here are ignored.
		switch (seekbar.getId()) {
		case R.id.tool_arg_radius:
			radius=value;
			break;
		case R.id.tool_arg_density:
			alpha=value;
			break;
		case R.id.tool_arg_interval:
			interval = value;
			break;
		case R.id.tool_arg_radius_min:
			minRadius = value;
			break;
		case R.id.tool_arg_density_min:
			minAlpha = value;
			break;
		case R.id.tool_arg_flat:
			flattening =  value;
			break;
		case R.id.tool_arg_rotation:
			rotate =  value;
			break;
		case R.id.tool_arg_jitter:
			jitter =  value;
			break;
		case R.id.tool_arg_radius_jitter:
			jitterRadius  = value;
			break;
		case R.id.tool_arg_density_jitter:
			jitterAlpha  = value;
			break;
		case R.id.tool_arg_rotate_jitter:
			jitterRotate  = value;
			break;
		case R.id.tool_arg_press_curve:
			pressGamma  = value;
			break;
		case R.id.tool_arg_press_min:
			pressMin  = value;
			break;
		case R.id.tool_arg_press_max:
			pressMax  = value;
			break;
		case R.id.tool_arg_hardness:
			softness  = value;	
			break;
		case R.id.tool_arg_blending:
			blending = value;
			break;
		case R.id.tool_arg_dilution:
			dilution = value;
			break;
		case R.id.tool_arg_persistence:
			persistence = value;
			break;
		}
	}

	
	/**
	 * Steps opacity by 10 points, down when up is true. Example: alpha 5 with up gives -5, which
	 * is clamped to 1.
	 */
	@Override
	void setActive(boolean up) {
		int newAlpha=alpha+(up?-10:+10);
		alpha=AppUtils.clampInt(newAlpha, 1, 100);
	}
	
	/**
	 * Takes a new tip image from bmp. Mode 1 records path as an asset tip and mode 2 as an
	 * external file. Any other mode, or a bitmap the loader rejects, changes nothing; the method
	 * returns true in every case.
	 */
	@Override
	public boolean applyImage(int mode, String path, Bitmap bmp, LinearLayout panelUi) {
		// On success the bytes, size and on-screen preview are replaced together, and the other
		// path is cleared so getParams saves only one.
		if( mode == 1 ) {
			ByteMap bytemap = ByteMapLoader.fromBitmap(bmp);
			if( bytemap != null ) {
				tipBytes = bytemap.toBytes();
				tipWidth = bytemap.width;
				tipHeight = bytemap.height;
				// panelUi may be null when no panel is open; then only the fields change.
				if( panelUi != null ) {
					View v = panelUi.findViewById(R.id.customByteMapButton1);
					if( v != null && v instanceof CustomByteMapButton) {
						((CustomByteMapButton)v).setByteMap(bytemap.toBytes(), bytemap.width, bytemap.height, 0);
					}
				}
				internalTipPath = path;
				externalTipPath = null;
			}
		}
		else if( mode == 2 ) {
			// Same as mode 1 except that the path is kept as an external file path.
			ByteMap bytemap = ByteMapLoader.fromBitmap(bmp);
			if( bytemap != null ) {
				tipBytes = bytemap.toBytes();
				tipWidth = bytemap.width;
				tipHeight = bytemap.height;
				if( panelUi != null ) {
					View v = panelUi.findViewById(R.id.customByteMapButton1);
					if( v != null && v instanceof CustomByteMapButton) {
						((CustomByteMapButton)v).setByteMap(bytemap.toBytes(), bytemap.width, bytemap.height, 0);
					}
				}
				internalTipPath = null;
				externalTipPath = path;
			}

		}
		return true;
	}
	
	/**
	 * Fills dst with the outline to preview and returns true while a stroke is in progress
	 * (visible false).
	 */
	@Override
	boolean createPath(Path dst) {
		// Shape styles preview the stroke path itself.
		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			dst.reset();
			dst.addPath(strokePath);
			return !visible;
		// Freehand shows a brush-sized circle at the touch point, but only while the tool is
		// selected; otherwise nothing is drawn and false is returned.
		default:
			if(selected){
				dst.reset();
				dst.addCircle(curX, curY, radius, Path.Direction.CW);
				return !visible;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Blends along a given path in three segments: a head where pressure rises 0 to 1, a middle at
	 * 1, and a tail falling 1 to 0. The painted bounds are returned in dirtyRect and passed to
	 * translateProject.
	 */
	@Override
	public boolean onBitmapFill(Path path, int contraction, int expansion, Bitmap bitmap, int[] dirtyRect) {
		// A null or empty path paints nothing and leaves dirtyRect untouched.
		if (path == null || path.isEmpty()) {
			return false;
		}

		constraints.commitTool();

		this.pathMeasure.setPath(path, false);
		float length = this.pathMeasure.getLength();
		// The head length (contraction) and tail length (expansion) are each clamped to the path
		// length.
		float sub1 = AppUtils.clampFloat(contraction, 0.0f, length);
		float sub2 = AppUtils.clampFloat(expansion, 0.0f, length);

		// the path is drawn as a tapering head, a middle part and a tapering tail
		float split1 = sub1;
		float split2 = 0.0f;
		float split3 = 0.0f;
		float middle;

		// When head and tail overlap, they are scaled to share the length in proportion and the
		// middle disappears. Example: length 100, head 80, tail 40 gives head 66.7, tail 33.3,
		// middle 0.
		if (split1 + sub2 >= length) {
			if (split1 + sub2 > 0.0f) {
				// Reached only when the sum is positive, so the division cannot be by zero.
				split1 = split1 / (sub2 + split1) * length;
				sub2 = length - split1;
				middle = 0.0f;
			} else {
				// Both lengths are zero here, which means length is zero too, so every split stays
				// at 0.
				middle = 0.0f;
				split1 = length - sub2;
			}
		} else {
			middle = length - (split1 + sub2);
		}

		// The bounds start at zero and are overwritten by the first segment that paints.
		this.dirtyTop = 0;
		this.dirtyLeft = 0;
		this.dirtyRight = 0;
		this.dirtyBottom = 0;

		this.retValues.setIntValue(0);
		float[] posVector = new float[2];
		// The pickup colour is sampled once, at the path start, and is shared by all three
		// segments.
		this.pathMeasure.getPosTan(0.0f, posVector, null);
		this.tipColor = sampleTipColor(bitmap, (int) posVector[0], (int) posVector[1], this.radius);

		Path subpath = new Path();
		boolean updateDirtyFully;

		// getSegment returns false for a zero-length segment, and that segment is then skipped;
		// updateDirtyFully records that no bounds exist yet.
		if (this.pathMeasure.getSegment(0.0f, split1, subpath, true)) {
			PathMeasure fp = new PathMeasure();
			fp.setPath(subpath, false);
			// The head runs with pressure from 0 to 1 and carry 0; its return value is kept in
			// split2.
			split2 = Native.BlendPath2(
				bitmap,
				fp,
				0.0f,
				0.0f,
				1.0f,
				this.jitter,
				this.radius,
				this.minRadius * 0.01,
				this.jitterRadius * 0.01,
				this.alpha * 0.01,
				this.minAlpha * 0.01,
				this.jitterAlpha * 0.01,
				AppUtils.degreesToRadians(this.rotate),
				AppUtils.degreesToRadians(this.jitterRotate),
				this.lockRotate,
				this.interval * 0.01,
				this.constraints.getColor(),
				this.softness,
				this.useByteTip ? this.tipBytes : null,
				this.tipWidth,
				this.tipHeight,
				this.flattening * 0.01,
				1.0f - this.blending * 0.01f,
				1.0f - this.dilution * 0.01f,
				this.retValues.getIntValue(),
				this.persistence * 10,
				this.tipColor,
				dirtyRect,
				this.retValues);

			this.dirtyLeft = dirtyRect[0];
			this.dirtyTop = dirtyRect[1];
			this.dirtyRight = dirtyRect[2];
			this.dirtyBottom = dirtyRect[3];
			updateDirtyFully = false;
			// split3 holds the length of the last painted segment, so split2 - split3 is what
			// passes to the next segment as carry.
			split3 = split1;
		} else {
			updateDirtyFully = true;
			split3 = 0.0f;
		}

		// The same Path is reused; reset clears the head before the middle is extracted.
		subpath.reset();

		// Example: length 100, head 30, tail 20 gives a middle from 30 to 80 and a tail from 80 to
		// 100.
		if (this.pathMeasure.getSegment(split1, split1 + middle, subpath, true)) {
			PathMeasure fp = new PathMeasure();
			fp.setPath(subpath, false);
			// A negative difference is floored at 0, so the next segment never gets a negative
			// starting carry.
			float carry = split2 - split3;
			if (carry < 0.0f) {
				carry = 0.0f;
			}
			split2 = Native.BlendPath2(
				bitmap,
				fp,
				carry,
				1.0f,
				1.0f,
				this.jitter,
				this.radius,
				this.minRadius * 0.01,
				this.jitterRadius * 0.01,
				this.alpha * 0.01,
				this.minAlpha * 0.01,
				this.jitterAlpha * 0.01,
				AppUtils.degreesToRadians(this.rotate),
				AppUtils.degreesToRadians(this.jitterRotate),
				this.lockRotate,
				this.interval * 0.01,
				this.constraints.getColor(),
				this.softness,
				this.useByteTip ? this.tipBytes : null,
				this.tipWidth,
				this.tipHeight,
				this.flattening * 0.01,
				1.0f - this.blending * 0.01f,
				1.0f - this.dilution * 0.01f,
				this.retValues.getIntValue(),
				this.persistence * 10,
				this.tipColor,
				dirtyRect,
				this.retValues);

			// The first segment that paints sets the bounds; later ones widen them with min and
			// max.
			if (updateDirtyFully) {
				this.dirtyLeft = dirtyRect[0];
				this.dirtyTop = dirtyRect[1];
				this.dirtyRight = dirtyRect[2];
				this.dirtyBottom = dirtyRect[3];
				updateDirtyFully = false;
			} else {
				this.dirtyLeft = Math.min(this.dirtyLeft, dirtyRect[0]);
				this.dirtyTop = Math.min(this.dirtyTop, dirtyRect[1]);
				this.dirtyRight = Math.max(this.dirtyRight, dirtyRect[2]);
				this.dirtyBottom = Math.max(this.dirtyBottom, dirtyRect[3]);
			}
			// split3 is updated only when the middle paints, so a skipped middle leaves the head's
			// value in place for the tail.
			split3 = middle;
		}

		subpath.reset();
		// The tail's pressure falls from 1 to 0; its return value is not needed because nothing
		// follows it.
		if (this.pathMeasure.getSegment(split1 + middle, length, subpath, true)) {
			PathMeasure fp = new PathMeasure();
			fp.setPath(subpath, false);
			float carry = split2 - split3;
			if (carry < 0.0f) {
				carry = 0.0f;
			}

			Native.BlendPath2(
				bitmap,
				fp,
				carry,
				1.0f,
				0.0f,
				this.jitter,
				this.radius,
				this.minRadius * 0.01,
				this.jitterRadius * 0.01,
				this.alpha * 0.01,
				this.minAlpha * 0.01,
				this.jitterAlpha * 0.01,
				AppUtils.degreesToRadians(this.rotate),
				AppUtils.degreesToRadians(this.jitterRotate),
				this.lockRotate,
				this.interval * 0.01,
				this.constraints.getColor(),
				this.softness,
				this.useByteTip ? this.tipBytes : null,
				this.tipWidth,
				this.tipHeight,
				this.flattening * 0.01,
				1.0f - this.blending * 0.01f,
				1.0f - this.dilution * 0.01f,
				this.retValues.getIntValue(),
				this.persistence * 10,
				this.tipColor,
				dirtyRect,
				this.retValues);

			if (updateDirtyFully) {
				this.dirtyLeft = dirtyRect[0];
				this.dirtyTop = dirtyRect[1];
				this.dirtyRight = dirtyRect[2];
				this.dirtyBottom = dirtyRect[3];
			} else {
				this.dirtyLeft = Math.min(this.dirtyLeft, dirtyRect[0]);
				this.dirtyTop = Math.min(this.dirtyTop, dirtyRect[1]);
				this.dirtyRight = Math.max(this.dirtyRight, dirtyRect[2]);
				this.dirtyBottom = Math.max(this.dirtyBottom, dirtyRect[3]);
			}
		}
		// dirtyRect is overwritten with the union of all segments, not with the last segment's
		// rectangle.
		dirtyRect[0] = this.dirtyLeft;
		dirtyRect[1] = this.dirtyTop;
		dirtyRect[2] = this.dirtyRight;
		dirtyRect[3] = this.dirtyBottom;
		// The operation closes the stroke at once, so the tool goes back to idle before the
		// project is updated.
		this.visible = true;
		this.constraints.translateProject(this.dirtyLeft, this.dirtyTop, this.dirtyRight, this.dirtyBottom);
		return true;
	}

	
	/**
	 * Handles one touch event on canvas bitmap cbmp and writes the area to redraw into dirty.
	 * Every path returns true.
	 */
	@Override
	public boolean onTouch(MotionEvent event, Bitmap cbmp, int[] dirty) {
		this.curX = event.getX();
		this.curY = event.getY();
		
		// A stroke begins only with ACTION_DOWN; once a stroke has finished and visible is true
		// again, later events are ignored until the next down.
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			visible=false;
			strokePath.reset();
		}
		else if(visible)return true;
		
		// Shape styles record the anchor on down; every later event redraws the shape from the
		// anchor to the current point.
		switch (pathStyle) {
		case 1:
		case 2:
		case 3:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = curX;
				lastY = curY;
			} else {
				// Only the current point is reported as dirty during the drag; the area painted on
				// release is reported through translateProject.
				dirty[0] = (int) curX;
				dirty[1] = (int) curY;
				dirty[2] = (int) curX;
				dirty[3] = (int) curY;

				super.drawShape(this.strokePath, this.lastX, this.lastY, this.curX, this.curY, this.pathStyle);
				// Paint is applied only on ACTION_UP, and only when the shape has some geometry.
				if (event.getAction() == MotionEvent.ACTION_UP && !strokePath.isEmpty()) {
					constraints.commitTool();
					retValues.setIntValue(0);
					pathMeasure.setPath(this.strokePath, false);
					float[] posVector = new float[2];
					// If the path has no position at its start, no pickup colour is used.
					if (pathMeasure.getPosTan(0.0f, posVector, null)) {
						this.tipColor = sampleTipColor(cbmp, (int) posVector[0], (int) posVector[1], radius);
					} else {
						this.tipColor = 0;
					}
					// Style 1 ramps pressure from pressMin to pressMax along the shape (20 and 80
					// give 0.2 to 0.8); styles 2 and 3 stay at full pressure.
					float pressStart = pathStyle == 1 ? pressMin * 0.01f : 1.0f;
					float pressEnd = pathStyle == 1 ? pressMax * 0.01f : 1.0f;
					// The whole shape is blended in one call starting at carry 0, and the blender
					// fills dirty with the painted rectangle.
					Native.BlendPath2(
						cbmp,
						pathMeasure,
						0.0f,
						pressStart,
						pressEnd,
						this.jitter,
						this.radius,
						this.minRadius * 0.01,
						this.jitterRadius * 0.01,
						this.alpha * 0.01,
						this.minAlpha * 0.01,
						this.jitterAlpha * 0.01,
						AppUtils.degreesToRadians(this.rotate),
						AppUtils.degreesToRadians(this.jitterRotate),
						this.lockRotate,
						this.interval * 0.01,
						constraints.getColor(),
						this.softness,
						this.useByteTip ? this.tipBytes : null,
						this.tipWidth,
						this.tipHeight,
						this.flattening * 0.01,
						1.0f - this.blending * 0.01f,
						1.0f - this.dilution * 0.01f,
						this.retValues.getIntValue(),
						this.persistence * 10,
						this.tipColor,
						dirty,
						this.retValues);

					// These bounds come only from this call, because a shape is painted in one
					// pass.
					this.dirtyLeft = dirty[0];
					this.dirtyTop = dirty[1];
					this.dirtyRight = dirty[2];
					this.dirtyBottom = dirty[3];
					this.visible = true;
					this.constraints.translateProject(
						this.dirtyLeft,
						this.dirtyTop,
						this.dirtyRight,
						this.dirtyBottom);
				}
			}
			return true;

		default:
			// Raw pressure is clamped to the pressMin..pressMax window, rescaled to 0..1, then
			// raised to the power pressGamma/100.
			pressureMax = .01f*pressMax;
			pressureMin = 0.01f*pressMin;
			// Example: pressMin 20, pressMax 80 and a raw pressure of 0.5 give (0.5 - 0.2) / 0.6 =
			// 0.5; gamma 100 keeps 0.5 and gamma 200 gives 0.25.
			if(pressureMax- pressureMin > 0.0f) {
				pressure = AppUtils.clampFloat(event.getPressure(),pressureMin,pressureMax);
				pressure = (pressure - pressureMin) / (pressureMax - pressureMin);
				pressure = (float)Math.pow(pressure,.01*pressGamma);
			}
			else {
				// When the window is empty or inverted, pressure is fixed at 1.
				pressure=1.0f;
			}
			switch (event.getAction()) {
			// Starts a freehand stroke: the path, carry, bounds, previous point, pressure and
			// retValues are set here, and the pickup colour is sampled under the brush at the
			// touch point.
			case MotionEvent.ACTION_DOWN:
				constraints.commitTool();
				this.strokePath.reset();
				this.strokePath.moveTo(this.curX, this.curY);
				carry = 0.5f;
				this.dirtyRight = this.dirtyLeft = (int) this.curX;
				this.dirtyBottom = this.dirtyTop = (int) this.curY;
				this.lastX = this.curX;
				this.lastY = this.curY;
				this.lastPressure=this.pressure;
				this.retValues.setIntValue(0);
				this.tipColor = sampleTipColor(cbmp, (int) this.lastX, (int) this.lastY, this.radius);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Without smoothing every batched historical point is added as a straight line.
				// With smoothing, a quadratic curve goes through the previous point to the
				// midpoint, which makes each segment end halfway to the finger.
				if (!smoothing) {
					int last = event.getHistorySize();
					for (int i = 0; i < last; i++) {
						this.strokePath.lineTo(
								event.getHistoricalX(i),
								event.getHistoricalY(i));
					}
					this.strokePath.lineTo(this.curX, this.curY);
				} else {
					this.strokePath.quadTo(this.lastX, this.lastY,
							(this.lastX + this.curX) * .5f,
							(this.lastY + this.curY) * .5f);
				}

				this.pathMeasure.setPath(this.strokePath, false);

				// The whole path so far is measured again and handed over with the carry from the
				// previous move; the return value becomes the next carry.
				this.carry = Native.BlendPath2(
						cbmp,
						this.pathMeasure,
						this.carry,
						this.lastPressure,
						this.pressure,
						this.jitter,
						this.radius,
						this.minRadius * 0.01,
						this.jitterRadius * 0.01,
						this.alpha * 0.01,
						this.minAlpha * 0.01,
						this.jitterAlpha * 0.01,
						AppUtils.degreesToRadians(this.rotate),
						AppUtils.degreesToRadians(this.jitterRotate),
						this.lockRotate,
						this.interval * 0.01,
						constraints.getColor(),
						this.softness,
						this.useByteTip ? this.tipBytes : null,
						this.tipWidth,
						this.tipHeight,
						this.flattening * 0.01,
						1.0f - this.blending*         .01f,
						1.0f - this.dilution*         .01f,
						this.retValues.getIntValue(),
						this.persistence * 10,
						this.tipColor,
						dirty,
						this.retValues);
				// A returned rectangle that is flat in either axis is not merged into the stroke
				// bounds.
				if (dirty[0]!=dirty[2]&&dirty[1]!=dirty[3]){
					dirtyLeft   = Math.min(dirtyLeft, dirty[0]);
					dirtyTop    = Math.min(dirtyTop, dirty[1]);
					dirtyRight  = Math.max(dirtyRight, dirty[2]);
					dirtyBottom = Math.max(dirtyBottom, dirty[3]);
				}
				this.lastX = this.curX;
				this.lastY = this.curY;
				this.lastPressure=this.pressure;
				return true;
			// Ends the stroke: carry is cleared, the tool goes idle, and the bounds collected
			// since ACTION_DOWN go to translateProject.
			case MotionEvent.ACTION_UP:
				carry = 0.0f;
				visible = true;
				this.constraints.translateProject(this.dirtyLeft, this.dirtyTop, this.dirtyRight, this.dirtyBottom);
				return true;
			}
		}
		return true;
	}

	/**
	 * Writes every setting as a string under the same keys the constructor reads, so a saved map
	 * rebuilds the same tool.
	 */
	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("blending",      String.valueOf(blending));
		params.put("dilution",      String.valueOf(dilution));
		params.put("persistence",   String.valueOf(persistence));
		params.put("blend_mode",    String.valueOf(blendMode));
		params.put("radius",        String.valueOf(radius));
		params.put("interval",      String.valueOf(interval));
		params.put("press_max",     String.valueOf(pressMax));
		params.put("press_min",     String.valueOf(pressMin));
		params.put("press_gamma",   String.valueOf(pressGamma));
		params.put("softness",      String.valueOf(softness));
		params.put("alpha",         String.valueOf(alpha));
		params.put("path_style",    String.valueOf(pathStyle));
		params.put("jitter",        String.valueOf(jitter));
		params.put("jitter_radius", String.valueOf(jitterRadius));
		params.put("jitter_alpha",  String.valueOf(jitterAlpha));
		params.put("jitter_rotate", String.valueOf(jitterRotate));
		params.put("min_radius",    String.valueOf(minRadius));
		params.put("min_alpha",     String.valueOf(minAlpha));
		params.put("rotate",        String.valueOf(rotate));
		params.put("flattening",    String.valueOf(flattening));
		params.put("lock_rotate",   String.valueOf(lockRotate));
		params.put("smoothing",     String.valueOf(smoothing));
		params.put("viewstate_core",   String.valueOf(viewCore));
		params.put("viewstate_jitter", String.valueOf(viewJitter));
		params.put("viewstate_tip",    String.valueOf(viewTip));
		params.put("viewstate_opt",    String.valueOf(viewOption));
		params.put("viewstate_mixer",  String.valueOf(viewMixer));
		
		// The tip image itself is not saved, only where to reload it from.
		params.put("use_byte_tip",   String.valueOf(useByteTip));

		// Paths are saved only while a tip is loaded; the constructor and applyImage leave at most
		// one of them set.
		if( tipBytes != null ) {

			if( internalTipPath != null ) {
				params.put("internal_tip_path",internalTipPath);
			}
			if( externalTipPath != null ) {
				params.put("external_tip_path",externalTipPath);
			}
		}

		return params;
	}	
	/**
	 * Steps the radius by one pixel, down when track is true, kept in 1 to 50.
	 */
	@Override
	void setFilled(boolean track) {
		int newRadius = radius + (track ? -1 : 1);
		radius = AppUtils.clampInt(newRadius, 1, 50);
	}
	
	/**
	 * Copies the new state of the smoothing, tip-angle-lock or byte-tip checkbox into its field,
	 * found by view id; other ids are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tool_arg_smoothing:
			this.smoothing=isChecked;
			break;
		case R.id.tool_arg_lock_tip_angle:
			this.lockRotate=isChecked;
			break;
		case R.id.tool_arg_use_byte_tip:
			this.useByteTip=isChecked;
			break;
		}		
	}

}
