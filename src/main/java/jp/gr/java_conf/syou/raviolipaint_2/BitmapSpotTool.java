/*
 * Stamps a tip image, or no image when none is set, repeatedly along a stroke into the screen
 * bitmap through Native.BitmapSpot, with size, density, rotation, jitter, spacing and pressure
 * settings. Settings are read from a string map in the constructor and written back under the same
 * keys by getParams; the panel built by addControls shows them and writes changes back through
 * onValueChanged and onCheckedChanged. onTouch draws freehand strokes (pathStyle 0) piece by piece
 * with pen pressure, or builds a shape with drawShape for styles 1 to 3 and stamps it on
 * ACTION_UP; onBitmapFill stamps a given path in fade-in, middle and fade-out parts. The visible
 * flag is false while a stroke is running, and the dirty fields collect the changed area handed to
 * constraints.translateProject.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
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

import util.Native;

/**
 * One instance is the listener for the panel's checkboxes and seekbars, so all edits land directly
 * in the fields below.
 */
public class BitmapSpotTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener, ToolListener, SeekbarValueListener
{
    /**
     * Settings are kept as integers; most are percentages that are multiplied by 0.01 before the
     * native call, while rotate and jitterRotate are degrees converted to radians.
     */
    private int radius = 20;
    private int interval = 200;
    private int pressMax = 100;
    private int pressMin = 0;
    private int alpha = 100;
    /**
     * 0 is the freehand stroke with live pressure; 1 to 3 are shape styles built by drawShape. The
     * constructor clamps this to 0..3.
     */
    int pathStyle = 0;
    private int pressGamma = 100;
    private boolean smoothing = true;
    private int jitterRadius = 0;
    private int minRadius = 0;
    private int jitterAlpha = 0;
    private int minAlpha = 100;
    private int rotate = 0;
    private int jitterRotate = 0;
    private int jitter = 0;
    private int flattening = 0;
    private boolean lockRotate = false;
    private boolean lockAlpha = false;
    /**
     * Which of the four panel sections is open; saved with the settings so the panel reopens the
     * same way.
     */
    boolean viewStateCore = true;
    boolean viewStateJitter = false;
    boolean viewStateTip = false;
    boolean viewStateOpt = false;
    /**
     * Saved under external_image_path; the constructor sets it back to null when the image cannot
     * be loaded, so a path is not saved without a bitmap.
     */
    private String externalImagePath = null;
    /**
     * Last event position, used by createPath to place the circle cursor.
     */
    private float touchX;
    private float touchY;

    private Bitmap tipBitmap;

    /**
     * Recomputed from pressMax and pressMin on every freehand event.
     */
    private float pressureMax = 1.0f;
    private float pressureMin = 0.f;

    /**
     * Previous touch point: the start point for drawShape, and the control point of the quadratic
     * curve when smoothing.
     */
    private float lastX;
    private float lastY;

    private float pressure;

    /**
     * Value returned by Native.BitmapSpot and passed back into the next call, so stamping carries
     * on across move events; it is 0.5 at the start of a stroke.
     */
    private float strokeProgress;
    /**
     * Pressure at the previous event, used as the start pressure of the next piece so pressure
     * blends from one event to the next.
     */
    private float lastPressure;

    /**
     * The whole current stroke; it grows during the stroke and pathMeasure is set to it again
     * before each native call.
     */
    private Path strokePath = new Path();
    private PathMeasure pathMeasure = new PathMeasure();
    
    
    /**
     * Union of the areas changed by the current stroke, in bitmap coordinates.
     */
    private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;
    
    

    /**
     * With a null or empty map the field defaults stay. Boolean.valueOf gives false for a missing
     * key or any text other than "true", so a map without smoothing turns smoothing off.
     */
    public BitmapSpotTool(ToolController controller, String tool, HashMap<String, String> map)
    {
        super(controller, tool);
        if (map != null && !map.isEmpty()) {
            // Each number falls back to its default when missing and is clamped to its range, e.g.
            // a stored radius of 900 becomes 512.
            radius = AppUtils.parseIntClamped(map.get("radius"), 20, 1, 512);
            interval = AppUtils.parseIntClamped(map.get("interval"), 200, 1, 400);
            pressMax = AppUtils.parseIntClamped(map.get("press_max"), 100, 0, 100);
            pressMin = AppUtils.parseIntClamped(map.get("press_min"), 0, 0, 100);
            pressGamma = AppUtils.parseIntClamped(map.get("press_gamma"), 100, 17, 400);
            alpha = AppUtils.parseIntClamped(map.get("alpha"), 100, 1, 100);
            pathStyle = AppUtils.parseIntClamped(map.get("path_style"), 0, 0, 3);
            jitter = AppUtils.parseIntClamped(map.get("jitter"), 0, 0, 50);
            jitterRadius = AppUtils.parseIntClamped(map.get("jitter_radius"), 0, 0, 100);
            jitterAlpha = AppUtils.parseIntClamped(map.get("jitter_alpha"), 0, 0, 100);
            jitterRotate = AppUtils.parseIntClamped(map.get("jitter_rotate"), 0, 0, 180);
            minRadius = AppUtils.parseIntClamped(map.get("min_radius"), 100, 0, 100);
            minAlpha = AppUtils.parseIntClamped(map.get("min_alpha"), 100, 0, 100);
            rotate = AppUtils.parseIntClamped(map.get("rotate"), 0, 0, 360);
            flattening = AppUtils.parseIntClamped(map.get("flattening"), 0, 0, 99);
            lockAlpha = Boolean.valueOf(map.get("lock_alpha"));
            lockRotate = Boolean.valueOf(map.get("lock_rotate"));
            smoothing = Boolean.valueOf(map.get("smoothing"));
            viewStateCore = Boolean.valueOf(map.get("viewstate_core"));
            viewStateJitter = Boolean.valueOf(map.get("viewstate_jitter"));
            viewStateTip = Boolean.valueOf(map.get("viewstate_tip"));
            viewStateOpt = Boolean.valueOf(map.get("viewstate_opt"));
            this.tipBitmap = null;
            externalImagePath = map.get("external_image_path");
            if (externalImagePath != null) {
                try {
                    // The file is decoded with 512 as the size argument, then copied to a mutable
                    // ARGB_8888 bitmap; running out of memory leaves tipBitmap null.
                    Bitmap bitmap = AppUtils.decodeSampledFile(externalImagePath, 512);
                    if (bitmap != null)
                    	tipBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError oae) {
                    // falls back to no tip image
                }
                // Drop the path when no bitmap was loaded.
                if (tipBitmap == null) {
                    externalImagePath = null;
                }
            }
        }
    }

    /**
     * Only marks the tool as not stroking; stroke path and progress are left as they are.
     */
    @Override
    void reset()
    {
        visible = true;
    }

    /**
     * Acts only for type 4 with a non-null image and path. The image is stored as given, the panel
     * preview is refreshed when the panel is present, and the method returns false in every case.
     */
    @Override
    public boolean applyImage(int type, String path, Bitmap image, LinearLayout layout)
    {
        if (image != null && path != null) {
        	if (type == 4) {
                        tipBitmap = image;
                    if (layout != null) {
                        ImageButton button = (ImageButton) layout.findViewById(R.id.tool_arg_bitmap_tip);
                        if (button != null) {
	                        if (tipBitmap != null) {
	                            // Shrinks the preview so its longest side is under 100: a 512x300
	                            // tip gives mul 512/100+1 = 6 and a 85x50 preview; a 50x50 tip
	                            // gives mul 1 and is not scaled.
	                            int mul = (int) (Math.max(tipBitmap.getWidth(), 
														  tipBitmap.getHeight()) / 100) + 1;
	                            Bitmap scaled = Bitmap.createScaledBitmap(tipBitmap,
	                            											   tipBitmap.getWidth() / mul, 
	                            											   tipBitmap.getHeight() / mul, true);
	                            button.setImageBitmap(scaled);
	                        } else
	                            button.setImageBitmap(null);
                        }
                    }
                // Recorded so getParams saves the new tip's path.
                externalImagePath = path;
            }
        }
        return false;
    }


    /**
     * true shrinks radius by 1 and false grows it by 1, clamped to 1..512.
     */
    @Override
    void setFilled(boolean filled)
    {
        radius = AppUtils.clampInt(radius + (filled ? -1 : 1), 1, 512);
    }


    /**
     * Steps alpha by 10 within 1..100, e.g. alpha 5 with true gives -5, clamped to 1.
     */
    @Override
    void setActive(boolean active)
    {
        alpha = AppUtils.clampInt(alpha + (active ? -10 : 10), 1, 100);
    }


    /**
     * A change during a stroke unlocks the activity and sets visible, so onTouch ignores the rest
     * of that stroke until the next ACTION_DOWN. Values are stored without clamping; the seekbars
     * set the ranges, and unknown ids change nothing.
     */
    @Override
	public void onValueChanged(CustomSeekbar seekbar, int value) {
		if (!visible) {
			constraints.getActivity().setLocked(false);
			visible = true;
		}
		switch (seekbar.getId()) {
		case R.id.tool_arg_radius_jitter:
			jitterRadius = value;
			break;
		case R.id.tool_arg_density_jitter:
			jitterAlpha = value;
			break;
		case R.id.tool_arg_radius_min:
			minRadius = value;
			break;
		case R.id.tool_arg_rotate_jitter:
			jitterRotate = value;
			break;
		case R.id.tool_arg_density_min:
			minAlpha = value;
			break;
		case R.id.tool_arg_rotation:
			rotate = value;
			break;
		case R.id.tool_arg_flat:
			flattening = value;
			break;
		case R.id.tool_arg_jitter:
			jitter = value;
			break;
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
		case R.id.tool_arg_press_max:
			pressMax = value;
			break;
		case R.id.tool_arg_press_min:
			pressMin = value;
			break;
		}
	}

    @Override
    void addControls(LinearLayout layout)
    {
        // With attachToRoot true, inflate returns the layout itself, so the lookups below search
        // the whole panel.
        LayoutInflater li = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_tool_bitmap_spot, layout, true);
        TextView setCore = (TextView) view.findViewById(R.id.tool_set_core);
        TextView setTip = (TextView) view.findViewById(R.id.tool_set_tip);
        TextView setJitter = (TextView) view.findViewById(R.id.tool_set_jitter);
        TextView setOption = (TextView) view.findViewById(R.id.tool_set_option);
        // seekbars
        CustomSeekbar radiusSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_radius);
        CustomSeekbar densitySeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_density);
        CustomSeekbar intervalSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_interval);
        CustomSeekbar flatnessSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_flat);
        CustomSeekbar rotateSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_rotation);
        CustomSeekbar jitterSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_jitter);
        CustomSeekbar radiusJSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_radius_jitter);
        CustomSeekbar densityJSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_density_jitter);
        CustomSeekbar rotateJSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_rotate_jitter);
        CustomSeekbar radiusMSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_radius_min);
        CustomSeekbar densityMSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_density_min);
        CustomSeekbar pressMinSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_min);
        CustomSeekbar pressMaxSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_max);
        CustomSeekbar pressureSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_curve);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        
        CheckBox smoothingCheckbox = (CheckBox) view.findViewById(R.id.tool_arg_smoothing);
        CheckBox lockRotateCheckbox = (CheckBox) view.findViewById(R.id.tool_arg_lock_tip_angle);
        CheckBox lockAlphaCheckbox = (CheckBox) view.findViewById(R.id.tool_arg_lock_alpha);

        ImageButton tipImageButton = (ImageButton) view.findViewById(R.id.tool_arg_bitmap_tip);
        // The tip button opens the image picker through TipImageClickListener.
        tipImageButton.setOnClickListener(new TipImageClickListener(this));
        
        // Same preview scaling as in applyImage, so the longest side is under 100.
        if (tipBitmap != null) {
            int mul = (int) (Math.max(tipBitmap.getWidth(), 
									  tipBitmap.getHeight()) / 100) + 1;
            Bitmap scaled = Bitmap.createScaledBitmap(tipBitmap,
            											   tipBitmap.getWidth() / mul, 
            											   tipBitmap.getHeight() / mul, true);
            tipImageButton.setImageBitmap(scaled);
        }

        // Each section header gets a listener holding that section's widgets and its own label.
        setCore.setOnClickListener(new BitmapSpotCoreToggleListener(
				this, radiusSeekbar, densitySeekbar, lockAlphaCheckbox,
				intervalSeekbar, spinner, tipImageButton, setCore));
        setTip.setOnClickListener(new BitmapSpotTipToggleListener(this, radiusMSeekbar, densityMSeekbar,
				flatnessSeekbar, rotateSeekbar, lockRotateCheckbox, setTip));
        setJitter.setOnClickListener(new BitmapSpotJitterToggleListener(this,
				jitterSeekbar, radiusJSeekbar, densityJSeekbar, rotateJSeekbar, setJitter));
        setOption.setOnClickListener(new BitmapSpotOptionToggleListener(this, pressMinSeekbar, pressMaxSeekbar,
				pressureSeekbar, smoothingCheckbox, setOption));

        // Initial values are set before the listeners are registered below, so filling the panel
        // never reaches onValueChanged and its unlock step.
        radiusSeekbar.setProgress(radius);
        intervalSeekbar.setProgress(interval);
        pressMinSeekbar.setProgress(pressMin);
        pressMaxSeekbar.setProgress(pressMax);
        pressureSeekbar.setProgress(pressGamma);
        densitySeekbar.setProgress(alpha);
        flatnessSeekbar.setProgress(flattening);
        rotateSeekbar.setProgress(rotate);
        
        jitterSeekbar.setProgress(jitter);
        radiusJSeekbar.setProgress(jitterRadius);
        densityJSeekbar.setProgress(jitterAlpha);
        rotateJSeekbar.setProgress(jitterRotate);
        radiusMSeekbar.setProgress(minRadius);
        densityMSeekbar.setProgress(minAlpha);

        radiusSeekbar.setListener(this);
        intervalSeekbar.setListener(this);
        pressMinSeekbar.setListener(this);
        pressMaxSeekbar.setListener(this);
        pressureSeekbar.setListener(this);
        densitySeekbar.setListener(this);
        flatnessSeekbar.setListener(this);
        rotateSeekbar.setListener(this);
        
        jitterSeekbar.setListener(this);
        radiusJSeekbar.setListener(this);
        densityJSeekbar.setListener(this);
        rotateJSeekbar.setListener(this);
        radiusMSeekbar.setListener(this);
        densityMSeekbar.setListener(this);

        // Each checkbox is set before its listener is attached, for the same reason.
        smoothingCheckbox.setChecked(smoothing);
        smoothingCheckbox.setOnCheckedChangeListener(this);
        lockRotateCheckbox.setChecked(lockRotate);
        lockRotateCheckbox.setOnCheckedChangeListener(this);
        lockAlphaCheckbox.setChecked(lockAlpha);
        lockAlphaCheckbox.setOnCheckedChangeListener(this);

        // Any style above 3 shows the first entry.
        spinner.setSelection(pathStyle > 3 ? 0 : pathStyle);
        spinner.setOnItemSelectedListener(new BitmapSpotPathStyleListener(this));

        // An open section gets a grey header; a closed one hides its widgets and uses a white
        // header.
        if (viewStateCore) setCore.setTextColor(0xffcccccc);
        else {
            radiusSeekbar.setVisibility(View.GONE);
            densitySeekbar.setVisibility(View.GONE);
            intervalSeekbar.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            lockAlphaCheckbox.setVisibility(View.GONE);
            tipImageButton.setVisibility(View.GONE);
            setCore.setTextColor(0xffffffff);
        }
        if (viewStateTip) setTip.setTextColor(0xffcccccc);
        else {
            radiusMSeekbar.setVisibility(View.GONE);
            densityMSeekbar.setVisibility(View.GONE);
            flatnessSeekbar.setVisibility(View.GONE);
            rotateSeekbar.setVisibility(View.GONE);
            lockRotateCheckbox.setVisibility(View.GONE);
            setTip.setTextColor(0xffffffff);
        }
        if (viewStateJitter) setJitter.setTextColor(0xffcccccc);
        else {
            jitterSeekbar.setVisibility(View.GONE);
            radiusJSeekbar.setVisibility(View.GONE);
            densityJSeekbar.setVisibility(View.GONE);
            rotateJSeekbar.setVisibility(View.GONE);
            setJitter.setTextColor(0xffffffff);
        }
        if (viewStateOpt) setOption.setTextColor(0xffcccccc);
        else {
            pressMinSeekbar.setVisibility(View.GONE);
            pressMaxSeekbar.setVisibility(View.GONE);
            pressureSeekbar.setVisibility(View.GONE);
            smoothingCheckbox.setVisibility(View.GONE);
            setOption.setTextColor(0xffffffff);
        }
        // Hands every widget to BitmapSpotDetachListener so it can act when the panel is detached.
        view.addOnAttachStateChangeListener(new BitmapSpotDetachListener(
				this, setCore, setTip, setJitter, setOption,
				radiusSeekbar, intervalSeekbar, pressMinSeekbar, pressMaxSeekbar,
				pressureSeekbar, densitySeekbar, flatnessSeekbar, rotateSeekbar, jitterSeekbar,
				radiusJSeekbar, densityJSeekbar, rotateJSeekbar, radiusMSeekbar,
				densityMSeekbar, smoothingCheckbox, lockRotateCheckbox,
				lockAlphaCheckbox, spinner, tipImageButton));

    }
    
    
    /**
     * Uses exactly the keys the constructor reads, so the settings round-trip; external_image_path
     * may be stored with a null value.
     */
    @Override
    HashMap<String, String> getParams()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("radius", String.valueOf(radius));
        map.put("interval", String.valueOf(interval));
        map.put("press_max", String.valueOf(pressMax));
        map.put("press_min", String.valueOf(pressMin));
        map.put("press_gamma", String.valueOf(pressGamma));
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
        map.put("lock_alpha", String.valueOf(lockAlpha));
        map.put("lock_rotate", String.valueOf(lockRotate));
        map.put("smoothing", String.valueOf(smoothing));
        map.put("viewstate_core", String.valueOf(viewStateCore));
        map.put("viewstate_jitter", String.valueOf(viewStateJitter));
        map.put("viewstate_tip", String.valueOf(viewStateTip));
        map.put("viewstate_opt", String.valueOf(viewStateOpt));
        map.put("external_image_path", externalImagePath);
        return map;
    }


    /**
     * Styles 1 to 3 copy the stroke path into shape; style 0 draws a circle of the current radius
     * at the last touch point, and only while selected. Returns true only when shape was updated
     * during a running stroke (visible false).
     */
    @Override
    boolean createPath(Path shape)
    {
        boolean dirty = false;
        switch (pathStyle) {
            case 1:
            case 2:
            case 3:
                shape.reset();
                shape.addPath(strokePath);
            	dirty = !visible;
                break;
            default:
                if (selected) {
                    shape.reset();
                    shape.addCircle(touchX, touchY, radius, Path.Direction.CW);
                    dirty = !visible;
                }
                break;
        }
        return dirty;
    }

    /**
     * A null or empty path draws nothing and returns false. Otherwise the path is stamped in three
     * parts whose start and end pressures are 0 to 1, 1 to 1 and 1 to 0.
     */
    @Override
    public boolean onBitmapFill(Path path, int inset_a, int inset_b, Bitmap screen, int[] bitmapRect)
    {
        if (path == null || path.isEmpty()) return false;
        
        constraints.commitTool();
        
        pathMeasure.setPath(path, false);
        float len = pathMeasure.getLength();
        // the path is drawn as a fade-in part, a full-pressure middle part and a fade-out part
		float psra = AppUtils.clampFloat((float) inset_a, 0.f, len);
		float psrb = AppUtils.clampFloat((float) inset_b, 0.f, len);
        float sl = 0.0f;
        if (psra + psrb < len) sl = len - psra - psrb;
        else if (psra + psrb > 0) {
            psra = psra / (psra + psrb) * len;
            psrb = len - psra;

        } else {
            psra = len - psrb;
        }

        float progress = 0.f;
        float lp = 0.f;
        boolean first = true;
        
        // first stays true until a part has drawn, so the first drawn part sets the rectangle and
        // later ones are merged into it.
        dirtyLeft = 0;
        dirtyRight = 0;
        dirtyTop = 0;
        dirtyBottom = 0;
        
        Path p = new Path();
        // getSegment returns false for a zero-length segment, so an empty part is skipped and no
        // native call is made for it.
        if (pathMeasure.getSegment(0, psra, p, true)) {
            PathMeasure arc = new PathMeasure();
            arc.setPath(p, false);
            progress = Native.BitmapSpot(screen,
												 arc, 0.f, 0.f, 1.f,
												 jitter,
												 radius,
												 minRadius * 0.01, jitterRadius * 0.01,
												 alpha * 0.01, minAlpha * 0.01, jitterAlpha * 0.01,
												 AppUtils.degreesToRadians(rotate),
												 AppUtils.degreesToRadians(jitterRotate), lockRotate,
												 interval * 0.01, tipBitmap, true, flattening * 0.01,
												 lockAlpha, bitmapRect);
            dirtyLeft = bitmapRect[0];
            dirtyTop = bitmapRect[1];
            dirtyRight = bitmapRect[2];
            dirtyBottom = bitmapRect[3];
            // lp holds the length of the part just drawn, used to turn the returned progress into
            // the next part's start.
            lp = psra;
            first = false;

            
        } 
        p.reset();
        if (pathMeasure.getSegment(psra, psra + sl, p, true)) {
            PathMeasure arc = new PathMeasure();
            arc.setPath(p, false);
            // The start offset is the last returned progress minus lp, floored at 0; e.g. a return
            // of 33 after a part of length 30 gives 3.
            progress = Native.BitmapSpot(screen, arc, (progress - lp) < 0 ? 0 : progress - lp, 1.f, 1.f,
												 jitter,
												 radius,
												 minRadius * 0.01, jitterRadius * 0.01,
												 alpha * 0.01, minAlpha * 0.01, jitterAlpha * 0.01,
												 AppUtils.degreesToRadians(rotate),
												 AppUtils.degreesToRadians(jitterRotate), lockRotate,
												 interval * 0.01, tipBitmap, true, flattening * 0.01,
												 lockAlpha, bitmapRect);
            if (first) {
                dirtyLeft = bitmapRect[0];
                dirtyTop = bitmapRect[1];
                dirtyRight = bitmapRect[2];
                dirtyBottom = bitmapRect[3];
                first = false;
            } else {
                dirtyLeft = Math.min(dirtyLeft, bitmapRect[0]);
                dirtyTop = Math.min(dirtyTop, bitmapRect[1]);
                dirtyRight = Math.max(dirtyRight, bitmapRect[2]);
                dirtyBottom = Math.max(dirtyBottom, bitmapRect[3]);
            }

            // lp becomes the middle part's length for the fade-out part's offset.
            lp = sl;
            
        }
        p.reset();
        if (pathMeasure.getSegment(psra + sl, len, p, true)) {
            PathMeasure arc = new PathMeasure();
            arc.setPath(p, false);
            progress = Native.BitmapSpot(screen, arc,
											 (progress - lp) < 0 ? 0 : progress - lp, 1.f, 0.f,
											 jitter,
											 radius,
											 minRadius * 0.01, jitterRadius * 0.01,
											 alpha * 0.01, minAlpha * 0.01, jitterAlpha * 0.01,
											 AppUtils.degreesToRadians(rotate),
											 AppUtils.degreesToRadians(jitterRotate), lockRotate,
											 interval * 0.01, tipBitmap, true, flattening * 0.01,
											 lockAlpha, bitmapRect);
            if (first) {
                dirtyLeft = bitmapRect[0];
                dirtyTop = bitmapRect[1];
                dirtyRight = bitmapRect[2];
                dirtyBottom = bitmapRect[3];
            } else {
                dirtyLeft = Math.min(dirtyLeft, bitmapRect[0]);
                dirtyTop = Math.min(dirtyTop, bitmapRect[1]);
                dirtyRight = Math.max(dirtyRight, bitmapRect[2]);
                dirtyBottom = Math.max(dirtyBottom, bitmapRect[3]);
            }
        }

            // The union is written back to the caller's array; when no part drew it stays all
            // zeros.
            bitmapRect[0] = dirtyLeft;
            bitmapRect[1] = dirtyTop;
            bitmapRect[2] = dirtyRight;
            bitmapRect[3] = dirtyBottom;

        visible = true;
        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
        return true;
    }

    /**
     * ACTION_DOWN starts a stroke with visible false. Any other event while visible is true
     * returns at once, so events after a finished or interrupted stroke are ignored until the next
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouch(MotionEvent event, Bitmap screen, int[] bitmapRect)
    {
        touchX = event.getX();
        touchY = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            visible = false;
            strokePath.reset();

        } else if (visible) return true;

        switch(pathStyle) {
            case 1:
            case 2:
            case 3:
                // For shapes, ACTION_DOWN only records the anchor point.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = touchX;
                    lastY = touchY;
                    return true;
                }
                // Sets bitmapRect to a zero-size rectangle at the touch point; Native.BitmapSpot
                // fills it in only on ACTION_UP.
                bitmapRect[0] = (int) touchX;
                bitmapRect[1] = (int) touchY;
                bitmapRect[2] = (int) touchX;
                bitmapRect[3] = (int) touchY;
                // ShapeTool.drawShape is given strokePath, the anchor, the current point and the
                // style, and the result is drawn only on release.
                super.drawShape(strokePath, lastX, lastY, touchX, touchY, pathStyle);
                if (event.getAction()  == MotionEvent.ACTION_UP && !strokePath.isEmpty()) {
                    constraints.commitTool();
                    pathMeasure.setPath(strokePath, false);
                    // Only style 1 ramps pressure along the path, e.g. pressMin 20 and pressMax 80
                    // give 0.2 rising to 0.8; the other styles use full pressure.
                    float ppp = (pathStyle == 1) ? pressMin * 0.01f : 1.0f;
                    float pte = (pathStyle == 1) ? pressMax * 0.01f : 1.0f;
                    // Starts at progress 0; the returned progress is not needed because the shape
                    // is drawn in one call.
                    Native.BitmapSpot(screen, pathMeasure, 0, ppp, pte, jitter, radius,
                            minRadius * 0.01, jitterRadius * 0.01,
                            alpha * 0.01, minAlpha * 0.01, jitterAlpha * 0.01,
                            AppUtils.degreesToRadians(rotate),
                            AppUtils.degreesToRadians(jitterRotate), lockRotate,
                            interval * 0.01, tipBitmap, true, flattening * 0.01,
                            lockAlpha, bitmapRect);
                    dirtyLeft = bitmapRect[0];
                    dirtyTop = bitmapRect[1];
                    dirtyRight = bitmapRect[2];
                    dirtyBottom = bitmapRect[3];
                    visible = true;
                    constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                }
                break;

            default:

                // Maps pen pressure through the min/max window and the gamma curve: min 20, max
                // 80, gamma 200 and a raw 0.5 give (0.5-0.2)/0.6 = 0.5, then 0.5^2 = 0.25. When
                // pressMin is not below pressMax, pressure is fixed at 1.
                pressureMax = 0.01f * pressMax;
                pressureMin = 0.01f * pressMin;
                if (pressureMax - pressureMin > 0) {
                    pressure = event.getPressure();
                    pressure = AppUtils.clampFloat(pressure, pressureMin, pressureMax);
                    pressure = (pressure - pressureMin) / (pressureMax - pressureMin);
                    pressure = (float) Math.pow(pressure, 0.01 * pressGamma);
                } else pressure = 1.f;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        constraints.commitTool();
                        strokePath.reset();
                        strokePath.moveTo(touchX, touchY);
                        strokeProgress = 0.5f;
                        lastX = touchX;
                        lastY = touchY;
                        // The dirty area starts as a zero-size rectangle at the down point.
                        dirtyLeft = (int) touchX;
                        dirtyTop = (int) touchY;
                        dirtyRight = (int) touchX;
                        dirtyBottom = (int) touchY;
                        lastPressure = pressure;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Without smoothing, the batched historical points are added as straight
                        // lines so fast moves keep every sample. With smoothing, a curve to the
                        // midpoint of the previous and current points is added, using the previous
                        // point as control, and the historical points are not used.
                        if (!smoothing) {
                            final int N = event.getHistorySize();
                            for (int i = 0; i < N; i++) {
                                strokePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                            }
                            strokePath.lineTo(touchX, touchY);
                        } else strokePath.quadTo(lastX, lastY, (lastX + touchX) * 0.5f, (lastY + touchY) * 0.5f);
                        pathMeasure.setPath(strokePath, false);
                        // Stamps with pressure blending from the previous event to this one; the
                        // returned progress is the next call's start.
                        strokeProgress = Native.BitmapSpot(screen, pathMeasure, strokeProgress, lastPressure, pressure,
                											       jitter,
                                                                   radius,
                                                                   minRadius * 0.01, jitterRadius * 0.01,
                                                                   alpha * 0.01, minAlpha * 0.01, jitterAlpha * 0.01,
                                                                   AppUtils.degreesToRadians(rotate),
                                                                   AppUtils.degreesToRadians(jitterRotate), lockRotate,
                                                                   interval * 0.01, tipBitmap, true, flattening * 0.01,
                                                                   lockAlpha, bitmapRect);

                        // A returned rectangle with zero width or zero height is not merged into
                        // the dirty area.
                        if (bitmapRect[0] != bitmapRect[2] && bitmapRect[1] != bitmapRect[3])
                        {
                            dirtyLeft = Math.min(dirtyLeft, bitmapRect[0]);
                            dirtyTop = Math.min(dirtyTop, bitmapRect[1]);
                            dirtyRight = Math.max(dirtyRight, bitmapRect[2]);
                            dirtyBottom = Math.max(dirtyBottom, bitmapRect[3]);
                        }
                        
                        lastX = touchX;
                        lastY = touchY;
                        lastPressure = pressure;
                        break;
                    // Release resets progress, ends the stroke and reports the collected dirty
                    // area; no extra piece is drawn.
                    case MotionEvent.ACTION_UP:
                        strokeProgress = 0.f;
                        visible = true;
                        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                        break;

                }
                break;
        }
        return true;
    }

	/**
	 * Stores the new state for the matching checkbox; unlike the seekbars, this does not touch
	 * visible or the activity lock.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tool_arg_lock_alpha:
			lockAlpha = isChecked;
			break;
		case R.id.tool_arg_lock_tip_angle:
			lockRotate = isChecked;
			break;
		case R.id.tool_arg_smoothing:
			smoothing = isChecked;
			break;
		}
	}
}
