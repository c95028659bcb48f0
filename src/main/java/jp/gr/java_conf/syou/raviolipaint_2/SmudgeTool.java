/*
 * Smudges a bitmap along a stroke through Native.SmudgePath. With pathStyle 0 the stroke is traced
 * freehand from touch events; styles 1 to 3 build a shape with the inherited drawShape from the
 * touch-down point; onBitmapFill replays a given path in three pieces. Settings are read from a
 * string map in the constructor, edited through the controls that addControls wires back to this
 * object, and written out by getParams under the same keys. Touch-down clears the visible flag,
 * and a committed stroke or the first control change sets it.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import util.Native;

public class SmudgeTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener, SeekbarValueListener {
    /**
     * Brush radius passed to Native.SmudgePath and used for the preview circle; the constructor
     * and setFilled both bound it to 1 and 50.
     */
    private int radius = 5;
    /**
     * Scaled by .01 for Native.SmudgePath, so the default 25 is passed as 0.25.
     */
    private int interval = 25;
    private int pressMax = 100;
    private int pressMin = 0;
    /**
     * Edited on the density seekbar and passed scaled by .01, so 100 becomes 1.0.
     */
    private int alpha = 100;
    private int softness = 2;
    /**
     * Written directly by SmudgePathStyleListener; 1 to 3 build a shape stroke, and any other
     * value traces freehand.
     */
    int pathStyle = 0;
    /**
     * Pressure curve exponent in hundredths: 100 keeps pressure linear, 200 squares it.
     */
    private int pressGamma = 100;
    /**
     * Passed inverted to Native.SmudgePath.
     */
    private boolean pressDensity = false;
    private boolean pressSize = false;
    private boolean smoothing = true;
    /**
     * Flipped by SmudgeOptionToggleListener and saved as viewstate_opt.
     */
    boolean optionsVisible = false; //advanced settings
    //cached values
    private float pressureMax = 1.f;
    private float pressureMin = 0.f;
    /**
     * The stroke in progress; createPath copies it for the shape styles.
     */
    private Path strokePath = new Path();
    private PathMeasure pathMeasure = new PathMeasure();
    private float touchX, touchY, lastX, lastY;
    private float pressureFactor;
    /**
     * The previous event's pressure factor, used as the start pressure of the next freehand piece.
     */
    private float lastPressure;
    /**
     * What Native.SmudgePath returned for the last move, fed back in on the next; zeroed at
     * touch-down and touch-up.
     */
    private float smudgeCarry;
    /**
     * Bounds of what the current stroke changed, handed to translateProject.
     */
    private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;

    public SmudgeTool(ToolController controller, String token, HashMap<String, String> params) {
        super(controller, token);
        // A null or empty map leaves every field at its declared default.
        if (params != null && !params.isEmpty()) {
            radius = AppUtils.parseIntClamped(params.get("radius"), 5, 1, 50);
            interval = AppUtils.parseIntClamped(params.get("interval"), 25, 1, 400);
            pressMax = AppUtils.parseIntClamped(params.get("press_max"), 100, 0, 100);
            pressMin = AppUtils.parseIntClamped(params.get("press_min"), 0, 0, 100);
            pressGamma = AppUtils.parseIntClamped(params.get("press_gamma"), 100, 17, 400);
            alpha = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
            pathStyle = AppUtils.parseIntClamped(params.get("path_style"), 0, 0, 3);
            softness = AppUtils.parseIntClamped(params.get("softness"), 2, 0, 3);
            // Boolean.valueOf gives false for a missing key, so a non-empty map without smoothing
            // turns smoothing off, although its field default is true.
            pressDensity = Boolean.valueOf(params.get("press_dens"));
            pressSize = Boolean.valueOf(params.get("press_size"));
            smoothing = Boolean.valueOf(params.get("smoothing"));
            optionsVisible = Boolean.valueOf(params.get("viewstate_opt"));
        }
    }

    /**
     * Marks the tool visible so that createPath stops requesting a redraw.
     */
    @Override void reset() {
        visible = true;
    }

    @Override void addControls(LinearLayout root) {
        Context context = root.getContext();
        //inflate view from xml
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns root itself, so the lookups and the detach
        // listener below work on root.
        final View view = inflater.inflate(R.layout.dialog_tool_blur_smudge, root, true);
        //initialize text block
        final TextView titleView = (TextView) view.findViewById(R.id.tool_set_option);
        //initialize seekbars
        final CustomSeekbar radiusSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_radius);
        final CustomSeekbar intervalSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_interval);
        final CustomSeekbar densitySeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_density);
        final CustomSeekbar pressMinSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_min);
        final CustomSeekbar pressMaxSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_max);
        final CustomSeekbar pressCurveSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_press_curve);
        final CustomSeekbar hardnessSeekbar = (CustomSeekbar) view.findViewById(R.id.tool_arg_hardness);
        //restore values
        radiusSeekbar.setProgress(radius);
        intervalSeekbar.setProgress(interval);
        pressMinSeekbar.setProgress(pressMin);
        pressMaxSeekbar.setProgress(pressMax);
        pressCurveSeekbar.setProgress(pressGamma);
        densitySeekbar.setProgress(alpha);
        hardnessSeekbar.setProgress(softness);
        //set callback
        radiusSeekbar.setListener(this);
        // Listeners are attached only after every value is restored, so the restores above cannot
        // reach onValueChanged.
        intervalSeekbar.setListener(this);
        pressMinSeekbar.setListener(this);
        pressMaxSeekbar.setListener(this);
        pressCurveSeekbar.setListener(this);
        densitySeekbar.setListener(this);
        hardnessSeekbar.setListener(this);
        //initialize check boxes
        final CheckBox pressDensityCheck = (CheckBox) view.findViewById(R.id.tool_arg_press_dens);
        pressDensityCheck.setChecked(pressDensity);
        pressDensityCheck.setOnCheckedChangeListener(this);
        CheckBox pressSizeCheck = (CheckBox) view.findViewById(R.id.tool_arg_press_size);
        // Unchecked, disabled and left without a listener, so the UI never changes pressSize.
        pressSizeCheck.setChecked(false);
        pressSizeCheck.setEnabled(false);
        final CheckBox smoothingCheck = (CheckBox) view.findViewById(R.id.tool_arg_smoothing);
        smoothingCheck.setChecked(smoothing);
        smoothingCheck.setOnCheckedChangeListener(this);
        //initialize spinner
        final Spinner styleSpinner = (Spinner) view.findViewById(R.id.spinner1);
        // Values above 3 fall back to the first entry.
        styleSpinner.setSelection(pathStyle > 3 ? 0 : pathStyle);
        styleSpinner.setOnItemSelectedListener(new SmudgePathStyleListener(this));
        //advanced options toggle
        titleView.setOnClickListener(new SmudgeOptionToggleListener(this, pressMinSeekbar, pressMaxSeekbar, pressCurveSeekbar, smoothingCheck, titleView));
        //apply previous selection
        if (!optionsVisible) {
            // Mirrors the closed branch of SmudgeOptionToggleListener so the panel opens in its
            // saved state.
            pressMinSeekbar.setVisibility(View.GONE);
            pressMaxSeekbar.setVisibility(View.GONE);
            pressCurveSeekbar.setVisibility(View.GONE);
            smoothingCheck.setVisibility(View.GONE);
            titleView.setTextColor(0xFFFFFFFF); //closed
        } else {
            titleView.setTextColor(0xFFCCCCCC); //open
        }
        view.addOnAttachStateChangeListener(new SmudgeDetachListener(this, titleView, radiusSeekbar, intervalSeekbar, pressMinSeekbar, pressMaxSeekbar, pressCurveSeekbar, densitySeekbar, hardnessSeekbar, pressDensityCheck, smoothingCheck, styleSpinner));
    }
    /**
     * Serves every seekbar from addControls and tells them apart by view id; an unknown id changes
     * nothing.
     */
    @Override public void onValueChanged(CustomSeekbar seekbar, int val) {
        //the first change notifies the activity
        if (!visible) {
            // This runs only on the first change while the tool is hidden, because visible is set
            // right after.
            constraints.getActivity().setLocked(false);
            visible = true;
        }
        //edit arguments
        switch (seekbar.getId()) {
            case R.id.tool_arg_radius:  radius = val; break;
            case R.id.tool_arg_density: alpha = val; break;
            case R.id.tool_arg_interval:    interval = val; break;
            case R.id.tool_arg_press_curve: pressGamma = val; break;
            case R.id.tool_arg_press_min:   pressMin = val; break;
            case R.id.tool_arg_press_max:   pressMax = val; break;
            case R.id.tool_arg_hardness:    softness = val; break;
        }
    }

    /**
     * Steps alpha by 10, down when fwd is true and up otherwise, within 1 and 100: alpha 100 with
     * fwd becomes 90.
     */
    @Override void setActive(boolean fwd) {
        alpha = AppUtils.clampInt(alpha + (fwd ? -10 : 10),  1, 100);
    }

    //point redraw
    @Override boolean createPath(Path path) {
        // Returns true only while visible is false, so that the caller redraws the preview.
        boolean redraw = false;
        switch (pathStyle) {
            case 1:
            case 2:
            case 3:
                // Shape styles preview the whole strokePath that onTouch built.
                path.reset();
                path.addPath(strokePath);
                if (!visible) redraw = true;
                break;
            default:
                // Point style previews a radius-sized circle at the last touch, but only while the
                // inherited selected flag is set.
                if (selected) {
                    path.reset();
                    path.addCircle(touchX, touchY, radius, Path.Direction.CW);
                    if (!visible) redraw = true;
                }
                break;
        }
        return redraw;
    }
    //playback
    @Override public boolean onBitmapFill(Path path, int start, int end, Bitmap bitmap, int[] rect) {
        // Treats start and end as the lengths of a lead-in and a lead-out; when path has content,
        // it returns true and leaves the merged dirty bounds in rect.
        boolean redraw = false;
        if (path != null && !path.isEmpty()) {
            constraints.commitTool();
            pathMeasure.setPath(path, false);
            //split path into a leading, a middle and a trailing segment
            float length = pathMeasure.getLength();
            // Example: length 100, start 30 and end 20 give the pieces 0 to 30, 30 to 80 and 80 to
            // 100, with trimLength 50.
            float startLength = AppUtils.clampFloat(start, 0.f, length);
            float endLength = AppUtils.clampFloat(end, 0.f, length);
            float trimLength;
            // Overlapping ends scale startLength to its share: start 70, end 50 and length 100
            // give about 58.3, no middle piece, and 58.3 to 100 for the trailing piece.
            if (startLength + endLength >= length) {
                if (startLength + endLength > 0.f) {
                    startLength = startLength / (endLength + startLength) * length;
                    trimLength = 0.f;
                } else {
                    // Reached only when both ends and the length are zero, so startLength becomes
                    // 0.
                    trimLength = 0.f;
                    startLength = length - endLength;
                }
            } else {
                trimLength = length - (startLength + endLength);
            }
            boolean first;
            float gain = 0.f;
            float prevLength;
            dirtyLeft = 0;
            dirtyTop = 0;
            dirtyRight = 0;
            dirtyBottom = 0;
            //path a
            Path path2 = new Path();
            // Leading piece: its pressure arguments go from 0 to 1, in the slots where onTouch
            // passes the previous and current pressure.
            PathMeasure pathMeasure2;
            if (pathMeasure.getSegment(0.f, startLength, path2, true)) {
                pathMeasure2 = new PathMeasure();
                pathMeasure2.setPath(path2, false);
                gain = Native.SmudgePath(bitmap, pathMeasure2, 0.f, 0.f, 1.f, radius, interval * .01d, alpha * .01d, !pressDensity, softness, rect);
                dirtyLeft = rect[0];
                dirtyTop = rect[1];
                dirtyRight = rect[2];
                dirtyBottom = rect[3];
                first = false;
                prevLength = startLength;
            } else {
                first = true;
                prevLength = 0.f;
            }
            //path b
            path2.reset();
            // Middle piece at pressure 1 at both ends, started with the returned value minus
            // prevLength, floored at 0.
            if (pathMeasure.getSegment(startLength, startLength + trimLength, path2, true)) {
                pathMeasure2 = new PathMeasure();
                pathMeasure2.setPath(path2, false);
                gain = Native.SmudgePath(bitmap, pathMeasure2, gain - prevLength < 0.f ? 0.f : gain - prevLength, 1.f, 1.f, radius, interval * .01d, alpha * .01d, !pressDensity, softness, rect);
                if (first) {
                    dirtyLeft = rect[0];
                    dirtyTop = rect[1];
                    dirtyRight = rect[2];
                    dirtyBottom = rect[3];
                    first = false;
                } else {
                    dirtyLeft = Math.min(dirtyLeft, rect[0]);
                    dirtyTop = Math.min(dirtyTop, rect[1]);
                    dirtyRight = Math.max(dirtyRight, rect[2]);
                    dirtyBottom = Math.max(dirtyBottom, rect[3]);
                }
                prevLength = trimLength;
            }
            //path c
            path2.reset();
            // Trailing piece, with pressure going from 1 to 0; its return value is not kept.
            if (pathMeasure.getSegment(startLength + trimLength, length, path2, true)) {
                pathMeasure2 = new PathMeasure();
                pathMeasure2.setPath(path2, false);
                Native.SmudgePath(bitmap, pathMeasure2, gain - prevLength < 0.f ? 0.f : gain - prevLength, 1.f, 0.f, radius, interval * .01d, alpha * .01d, !pressDensity, softness, rect);
                if (first) {
                    dirtyLeft = rect[0];
                    dirtyTop = rect[1];
                    dirtyRight = rect[2];
                    dirtyBottom = rect[3];
                } else {
                    dirtyLeft = Math.min(dirtyLeft, rect[0]);
                    dirtyTop = Math.min(dirtyTop, rect[1]);
                    dirtyRight = Math.max(dirtyRight, rect[2]);
                    dirtyBottom = Math.max(dirtyBottom, rect[3]);
                }
            }
            //commit
            rect[0] = dirtyLeft;
            // The merged bounds replace rect's contents so the caller sees the whole changed area,
            // and then they go to translateProject.
            rect[1] = dirtyTop;
            rect[2] = dirtyRight;
            rect[3] = dirtyBottom;
            visible = true;
            redraw = true;
            constraints.translateProject(rect[0], rect[1], rect[2], rect[3]);
        }
        return redraw;
    }
    /**
     * Handles one touch event; a commit makes later events return at once until the next
     * touch-down. Every path returns true.
     */
    @Override public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] rect) {
        //init settings
        touchX = event.getX();
        touchY = event.getY();
        //action down resets dirty rect
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // After a commit or a control change sets visible, any event other than touch-down
            // returns at once.
            visible = false;
            strokePath.reset();
        } else if (visible) {
            return true;
        }
        switch (pathStyle) {
            case 1:
            case 2:
            case 3:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch-down only records the anchor that the shape is drawn from.
                    lastX = touchX;
                    lastY = touchY;
                } else {
                    // Other events reseed rect at the current point and rebuild the shape from the
                    // anchor.
                    rect[0] = (int) touchX;
                    rect[1] = (int) touchY;
                    rect[2] = (int) touchX;
                    rect[3] = (int) touchY;
                    super.drawShape(strokePath, lastX, lastY, touchX, touchY, pathStyle);
                    //execute
                    if (event.getAction() == MotionEvent.ACTION_UP && !strokePath.isEmpty()) {
                        // Only touch-up with a non-empty shape smudges; moves just update the
                        // preview path.
                        constraints.commitTool();
                        pathMeasure.setPath(strokePath, false);
                        // Style 1 ramps pressure from pressMin to pressMax in hundredths (20 and
                        // 80 give 0.2 to 0.8); styles 2 and 3 use 1 at both ends.
                        float pstart = pathStyle == 1 ? pressMin * .01f : 1.f;
                        float pend   = pathStyle == 1 ? pressMax * .01f : 1.f;
                        Native.SmudgePath(bitmap, pathMeasure, 0.f, pstart, pend, radius, interval * .01d, alpha * .01d, !pressDensity, softness, rect);
                        dirtyLeft = rect[0];
                        dirtyTop = rect[1];
                        dirtyRight = rect[2];
                        dirtyBottom = rect[3];
                        visible = true;
                        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                    }
                }
                break;
            default:
                // Freehand: the pressure bounds are in hundredths, so pressMin 20 gives 0.2.
                pressureMax = .01f * pressMax;
                pressureMin = .01f * pressMin;
                //map pressure into [0, 1] and apply the gamma curve
                if (pressureMax - pressureMin > 0.f) {
                    // Example: pressMin 20, pressMax 100, gamma 200 and raw pressure 0.6 give (0.6
                    // - 0.2) / 0.8 = 0.5, which squares to 0.25.
                    pressureFactor = AppUtils.clampFloat(event.getPressure(), pressureMin, pressureMax);
                    pressureFactor = (pressureFactor - pressureMin) / (pressureMax - pressureMin);
                    pressureFactor = (float) Math.pow(pressureFactor, .01d * pressGamma);
                } else {
                    // An empty or inverted range means pressure is ignored, which avoids dividing
                    // by zero or a negative span.
                    pressureFactor = 1.f;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        constraints.commitTool();
                        strokePath.reset();
                        strokePath.moveTo(touchX, touchY);
                        smudgeCarry = 0.f;
                        //start tracking dirty rect
                        dirtyLeft = dirtyRight = (int) touchX;
                        dirtyTop = dirtyBottom = (int) touchY;
                        //hold on to this value
                        lastX = touchX;
                        lastY = touchY;
                        lastPressure = pressureFactor;
                        return true;
                    // The smoothed trace ends each curve at the midpoint of the last and current
                    // points, with the last point as control: (0, 0) and (10, 4) end at (5, 2).
                    case MotionEvent.ACTION_MOVE:
                    {
                        //tracing
                        if (smoothing) {
                            //uses lastX and lastY quadratic approximation
                            strokePath.quadTo(lastX, lastY, (lastX + touchX) * .5f, (lastY + touchY) * .5f);
                        } else {
                            // Unsmoothed: the samples batched into this event are appended in
                            // order before the current point.
                            int quantity = event.getHistorySize();
                            for (int i = 0; i < quantity; ++i) {
                                strokePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                            }
                            strokePath.lineTo(touchX, touchY);
                        }
                        //smudge along the path, keeping the leftover distance
                        pathMeasure.setPath(strokePath, false);
                        // Passes the previous and current pressure factors as the piece's start
                        // and end, and gets back the carry for the next move.
                        smudgeCarry = Native.SmudgePath(bitmap, pathMeasure, smudgeCarry, lastPressure, pressureFactor, radius, interval * .01d, alpha * .01d, !pressDensity, softness, rect);
                        //recompute dirty boundaries
                        if (rect[0] != rect[2] && rect[1] != rect[3]) {
                            // Merged only when rect has both width and height; a flat result
                            // leaves the bounds unchanged.
                            dirtyLeft = Math.min(dirtyLeft, rect[0]);
                            dirtyTop = Math.min(dirtyTop, rect[1]);
                            dirtyRight = Math.max(dirtyRight, rect[2]);
                            dirtyBottom = Math.max(dirtyBottom, rect[3]);
                        }
                        //hold on to this value
                        lastX = touchX;
                        lastY = touchY;
                        lastPressure = pressureFactor;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // Touch-up adds no segment; it zeroes the carry and commits the bounds
                        // gathered since touch-down.
                        smudgeCarry = 0.f;
                        visible = true;
                        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                        break;
                }
                break;
        }
        return true;
    }
    /**
     * Tells the checkboxes apart by id; the press_size box never gets this listener.
     */
    @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.tool_arg_smoothing:   smoothing = checked; break;
            case R.id.tool_arg_press_dens:  pressDensity = checked; break;
            case R.id.tool_arg_press_size:  pressSize = checked; break;
        }
    }
    @Override HashMap<String, String> getParams() {
        // The keys match the constructor's, so passing this map back to it restores the same
        // settings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("radius", String.valueOf(radius));
        params.put("interval", String.valueOf(interval));
        params.put("press_max", String.valueOf(pressMax));
        params.put("press_min", String.valueOf(pressMin));
        params.put("press_gamma", String.valueOf(pressGamma));
        params.put("alpha", String.valueOf(alpha));
        params.put("path_style", String.valueOf(pathStyle));
        params.put("softness", String.valueOf(softness));
        params.put("smoothing", String.valueOf(smoothing));
        params.put("viewstate_opt", String.valueOf(optionsVisible));
        params.put("press_dens", String.valueOf(pressDensity));
        params.put("press_size", String.valueOf(pressSize));
        return params;
    }
    /**
     * Steps radius by 1, down when fwd is true and up otherwise, within 1 and 50: radius 5 with
     * fwd becomes 4.
     */
    @Override void setFilled(boolean fwd) {
        radius = AppUtils.clampInt(radius + (fwd ? -1 : 1),  1, 50);
    }
}
