/*
 * Runs Native.BlurPath on a bitmap along a stroke. It works live while a finger moves (path style
 * 0), once at release along a shape (styles 1 to 3), or along a whole given path in onBitmapFill.
 * Settings are loaded from and saved to a string map under the same keys, and are edited through
 * inflated seekbars, checkboxes and a spinner whose listeners write back into the fields. The
 * visible flag links these parts: a down event clears it, and ending a stroke or changing a
 * setting sets it. While it is set, onTouch ignores every event until the next down. Dirty bounds
 * are gathered here and passed to constraints.translateProject when a stroke ends.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import util.Native;

public class BlurSmudgeTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener,SeekbarValueListener {

    /**
     * Brush radius, kept in 1..50 by the constructor and setFilled; it is also the size of the
     * preview circle in createPath.
     */
    private int radius = 5;
    /**
     * Spacing setting in 1..400; BlurPath receives it times 0.01, so 50 is passed as 0.5.
     */
    private int interval = 50;
    /**
     * Pressure window in percent (0..100). Freehand strokes map raw pressure inside this window
     * onto 0..1, and shape style 1 uses the two values as its start and end pressures.
     */
    private int pressMax = 100;
    private int pressMin = 0;
    /**
     * Strength in 1..100, passed to BlurPath as alpha * 0.01; edited by the density seekbar and
     * stepped by 10 in setActive.
     */
    private int alpha = 100;
    /**
     * In 0..3 from params; edited by the hardness seekbar and passed to BlurPath without scaling.
     */
    private int softness = 2;
    /**
     * Package-private so BlurSmudgePathStyleListener can write the spinner position into it.
     */
    int pathStyle = 0;
    /**
     * Pressure curve exponent in hundredths, 17..400 from params: 100 leaves pressure linear and
     * 200 squares it.
     */
    private int pressGamma = 100;
    /**
     * Both flags are passed to BlurPath negated. addControls shows the press-size box unchecked
     * and disabled with no listener, so pressSize comes only from params.
     */
    private boolean pressDensity = false;
    private boolean pressSize = false;
    /**
     * True builds the freehand stroke from quadratic curves through midpoints; false builds it
     * from straight lines through every historical point.
     */
    private boolean smoothing = true;
    boolean optionsVisible = false;

    /**
     * pressMax and pressMin scaled to 0..1, recomputed on every freehand touch event.
     */
    private float pressureMax = 1.0F;
    private float pressureMin = 0.0F;
    /**
     * Current pressure after the window and the curve are applied, in 0..1.
     */
    private float pressure;
    /**
     * Return value of the last BlurPath call in a freehand stroke, fed into the next call; reset
     * to 0 on down and on up.
     */
    private float blurCarry;
    /**
     * Union of the areas reported by BlurPath for the current stroke, sent to translateProject
     * when the stroke ends.
     */
    private int dirtyLeft;
    private int dirtyRight;
    private int dirtyTop;
    private int dirtyBottom;
    /**
     * For freehand, the previous touch point; for shapes, the anchor recorded on down.
     */
    private float lastX;
    private float lastY;
    private float touchX;
    private float touchY;
    /**
     * Pressure of the previous event, so each BlurPath call gets a start and an end pressure for
     * the new piece.
     */
    private float lastPressure;

    /**
     * Stroke built by onTouch; createPath copies it for the shape styles.
     */
    private Path strokePath = new Path();
    /**
     * Shared by onTouch and onBitmapFill; each sets its own path on it before measuring.
     */
    private PathMeasure strokeMeasure = new PathMeasure();

    /**
     * With null or empty params every field keeps its default. Otherwise each int goes through
     * AppUtils.parseIntClamped with the field's default and a min and max.
     */
    public BlurSmudgeTool(ToolController constraints, String code, HashMap<String, String> params) {
        super(constraints, code);
        if (params != null && !params.isEmpty()) {
            radius = AppUtils.parseIntClamped(params.get("radius"), 5, 1, 50);
            interval = AppUtils.parseIntClamped(params.get("interval"), 50, 1, 400);
            pressMax = AppUtils.parseIntClamped(params.get("press_max"), 100, 0, 100);
            pressMin = AppUtils.parseIntClamped(params.get("press_min"), 0, 0, 100);
            pressGamma = AppUtils.parseIntClamped(params.get("press_gamma"), 100, 17, 400);
            alpha = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
            pathStyle = AppUtils.parseIntClamped(params.get("path_style"), 0, 0, 3);
            softness = AppUtils.parseIntClamped(params.get("softness"), 2, 0, 3);
            // Boolean.valueOf reads a missing key as false, so with non-empty params smoothing
            // becomes false unless the map says true.
            pressDensity = Boolean.valueOf(params.get("press_dens")).booleanValue();
            pressSize = Boolean.valueOf(params.get("press_size")).booleanValue();
            smoothing = Boolean.valueOf(params.get("smoothing")).booleanValue();
            optionsVisible = Boolean.valueOf(params.get("viewstate_opt")).booleanValue();
        }
    }

    /**
     * Only marks the stroke as finished, so onTouch ignores events until the next down.
     */
    @Override
    void reset() {
        visible = true;
    }

    @Override
    void addControls(LinearLayout parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns parent itself, so the lookups below search
        // parent and the attach-state listener is registered on parent.
        View view = inflater.inflate(R.layout.dialog_tool_blur_smudge, parent, true);
        TextView optionLabel = view.findViewById(R.id.tool_set_option);
        CustomSeekbar radiusSeekbar = view.findViewById(R.id.tool_arg_radius);
        CustomSeekbar intervalSeekbar = view.findViewById(R.id.tool_arg_interval);
        CustomSeekbar densitySeekbar = view.findViewById(R.id.tool_arg_density);
        CustomSeekbar pressMinSeekbar = view.findViewById(R.id.tool_arg_press_min);
        CustomSeekbar pressMaxSeekbar = view.findViewById(R.id.tool_arg_press_max);
        CustomSeekbar hardnessSeekbar = view.findViewById(R.id.tool_arg_hardness);
        CustomSeekbar pressCurveSeekbar = view.findViewById(R.id.tool_arg_press_curve);
        // Progress is set before any listener is attached, so these initial values cannot reach
        // onValueChanged.
        radiusSeekbar.setProgress(radius);
        intervalSeekbar.setProgress(interval);
        pressMinSeekbar.setProgress(pressMin);
        pressMaxSeekbar.setProgress(pressMax);
        pressCurveSeekbar.setProgress(pressGamma);
        // The density bar edits alpha and the hardness bar edits softness; onValueChanged uses the
        // same pairing by id.
        densitySeekbar.setProgress(alpha);
        hardnessSeekbar.setProgress(softness);
        radiusSeekbar.setListener(this);
        intervalSeekbar.setListener(this);
        pressMinSeekbar.setListener(this);
        pressMaxSeekbar.setListener(this);
        pressCurveSeekbar.setListener(this);
        densitySeekbar.setListener(this);
        hardnessSeekbar.setListener(this);

        CheckBox pressDensBox = view.findViewById(R.id.tool_arg_press_dens);
        // Checked before the listener is set, so restoring the saved state does not call
        // onCheckedChanged.
        pressDensBox.setChecked(pressDensity);
        pressDensBox.setOnCheckedChangeListener(this);

        CheckBox pressSizeBox = view.findViewById(R.id.tool_arg_press_size);
        pressSizeBox.setChecked(false);
        pressSizeBox.setEnabled(false);

        CheckBox smoothingBox = view.findViewById(R.id.tool_arg_smoothing);
        smoothingBox.setChecked(smoothing);
        smoothingBox.setOnCheckedChangeListener(this);

        Spinner pathSpinner = view.findViewById(R.id.spinner1);
        // Positions above 3 fall back to 0; values in range match the style switch in onTouch.
        pathSpinner.setSelection(pathStyle > 3 ? 0 : pathStyle);
        pathSpinner.setOnItemSelectedListener(new BlurSmudgePathStyleListener(this));

        // The toggle receives the four option controls that the branch below hides, plus the
        // heading whose color it changes.
        optionLabel.setOnClickListener(new BlurSmudgeOptionToggleListener(this, pressMinSeekbar, pressMaxSeekbar, pressCurveSeekbar, smoothingBox, optionLabel));
        // Matching the toggle listener, light gray marks the open state.
        if (optionsVisible) {
            optionLabel.setTextColor(Color.LTGRAY);
        } else {
            // Collapses the closed section once at build time; later clicks on the heading flip it
            // from this state.
            pressMinSeekbar.setVisibility(View.GONE);
            pressMaxSeekbar.setVisibility(View.GONE);
            pressCurveSeekbar.setVisibility(View.GONE);
            smoothingBox.setVisibility(View.GONE);
            optionLabel.setTextColor(Color.WHITE);
        }

        // BlurSmudgeDetachListener receives the heading and every control given a listener above.
        view.addOnAttachStateChangeListener(new BlurSmudgeDetachListener(this, optionLabel, radiusSeekbar, intervalSeekbar, pressMinSeekbar, pressMaxSeekbar, pressCurveSeekbar, densitySeekbar, hardnessSeekbar, pressDensBox, smoothingBox, pathSpinner));
    }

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
                // Last case, so no break is needed.
                softness = value;
        }
    }

    @Override
    void setActive(boolean bigger) {
        alpha = AppUtils.clampInt(alpha + (bigger ? -10 : 10), 1, 100);
    }

    @Override
    boolean createPath(Path path) {
        boolean drawPreview = false;
        switch (pathStyle) {
            default:
                // When selected is false the default branch leaves path untouched and returns
                // false.
                if (selected) {
                    path.reset();
                    // Circle of the brush radius at the last touch point.
                    path.addCircle(touchX, touchY, radius, Path.Direction.CW);
                    if (!visible) {
                        drawPreview = true;
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                path.reset();
                // Copy of the shape that onTouch built, so the caller's path does not alias
                // strokePath.
                path.addPath(strokePath);
                if (!visible) {
                    drawPreview = true;
                }
                break;
        }
        return drawPreview;
    }

    @Override
    public boolean onBitmapFill(Path path, int start, int end, Bitmap bitmap, int[] dirtyRect) {
        if (path != null && !path.isEmpty()) {
            constraints.commitTool();
            strokeMeasure.setPath(path, false);
            float total = strokeMeasure.getLength();
            // start and end are lengths along the path, clamped to 0..total.
            float safeStart = AppUtils.clampFloat(start, 0.0F, total);
            float safeEnd = AppUtils.clampFloat(end, 0.0F, total);
            float middle = 0.0F;
            float length;
            // Overlapping ends are shared out in proportion: total 100, start 70 and end 50 give
            // start 100*70/120 ≈ 58.3, end ≈ 41.7 and no middle.
            if (safeStart + safeEnd >= total) {
                if (safeStart + safeEnd > 0.0F) {
                    safeStart = safeStart / (safeEnd + safeStart) * total;
                    safeEnd = total - safeStart;
                } else {
                    // Reached only when both ends are 0, which forces total to 0 as well; start
                    // becomes 0.
                    safeStart = total - safeEnd;
                }
            } else {
                // Otherwise the rest is the middle: total 100, start 30 and end 20 give pieces
                // 0–30, 30–80 and 80–100.
                middle = total - (safeStart + safeEnd);
            }

            length = 0.0F;
            dirtyLeft = 0;
            dirtyTop = 0;
            dirtyRight = 0;
            dirtyBottom = 0;

            // 入り・中間・抜きの3区間に分けて筆圧を変えながら処理する
            Path tempPath = new Path();
            PathMeasure tempMeasure;
            boolean isFirst;
            float consumed;
            // A false result skips the piece and leaves isFirst true, so the next piece that is
            // drawn seeds the bounds instead of merging.
            if (strokeMeasure.getSegment(0.0F, safeStart, tempPath, true)) {
                tempMeasure = new PathMeasure();
                tempMeasure.setPath(tempPath, false);
                // Pressure rises from 0 to 1; the return value is kept as length for the next
                // piece.
                length = Native.BlurPath(bitmap, tempMeasure, 0, 0.0F, 1.0F, radius, interval * 0.01D, alpha * 0.01D, !pressSize, !pressDensity, softness, dirtyRect);
                dirtyLeft = dirtyRect[0];
                dirtyTop = dirtyRect[1];
                dirtyRight = dirtyRect[2];
                dirtyBottom = dirtyRect[3];
                isFirst = false;
                consumed = safeStart;
            } else {
                isFirst = true;
                consumed = 0.0F;
            }

            tempPath.reset();
            if (strokeMeasure.getSegment(safeStart, safeStart + middle, tempPath, true)) {
                tempMeasure = new PathMeasure();
                tempMeasure.setPath(tempPath, false);
                // The third argument is the previous return value minus consumed, floored at 0;
                // pressure holds at 1.
                length = Native.BlurPath(bitmap, tempMeasure, length - consumed < 0.0F ? 0.0F : length - consumed, 1.0F, 1.0F, radius, interval * 0.01D, alpha * 0.01D, !pressSize, !pressDensity, softness, dirtyRect);
                if (isFirst) {
                    dirtyLeft = dirtyRect[0];
                    dirtyTop = dirtyRect[1];
                    dirtyRight = dirtyRect[2];
                    dirtyBottom = dirtyRect[3];
                    isFirst = false;
                } else {
                    dirtyLeft = Math.min(dirtyLeft, dirtyRect[0]);
                    dirtyTop = Math.min(dirtyTop, dirtyRect[1]);
                    dirtyRight = Math.max(dirtyRight, dirtyRect[2]);
                    dirtyBottom = Math.max(dirtyBottom, dirtyRect[3]);
                }
                consumed = middle;
            }

            tempPath.reset();
            if (strokeMeasure.getSegment(safeStart + middle, total, tempPath, true)) {
                tempMeasure = new PathMeasure();
                tempMeasure.setPath(tempPath, false);
                // Pressure falls from 1 to 0; this return value is not kept.
                Native.BlurPath(bitmap, tempMeasure, length - consumed < 0.0F ? 0.0F : length - consumed, 1.0F, 0.0F, radius, interval * 0.01D, alpha * 0.01D, !pressSize, !pressDensity, softness, dirtyRect);
                if (isFirst) {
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

            // The merged bounds are written back into dirtyRect for the caller before the stroke
            // is marked finished.
            dirtyRect[0] = dirtyLeft;
            dirtyRect[1] = dirtyTop;
            dirtyRect[2] = dirtyRight;
            dirtyRect[3] = dirtyBottom;
            visible = true;
            constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(MotionEvent e, Bitmap bitmap, int[] dirtyRect) {
        touchX = e.getX();
        touchY = e.getY();

        // A down starts a new stroke. Any other event after the stroke has ended (by up,
        // onBitmapFill, reset or a settings change) is ignored.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            visible = false;
            strokePath.reset();
        } else if (visible) {
            return true;
        }

        switch (pathStyle) {
            default:
                pressureMax = 0.01F * pressMax;
                pressureMin = 0.01F * pressMin;

                // Maps raw pressure into the window and applies the curve: with pressMin 20,
                // pressMax 80 and gamma 200, a raw 0.5 gives (0.5−0.2)/0.6 = 0.5, then 0.25. An
                // empty or inverted window uses full pressure.
                if (pressureMax - pressureMin > 0) {
                    pressure = AppUtils.clampFloat(e.getPressure(), pressureMin, pressureMax);
                    pressure = (pressure - pressureMin) / (pressureMax - pressureMin);
                    pressure = (float) Math.pow(pressure, 0.01 * pressGamma);
                } else {
                    pressure = 1.0F;
                }

                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!smoothing) {
                            // Historical points are added first so fast moves keep every sampled
                            // position.
                            int n = e.getHistorySize();
                            for (int i = 0; i < n; ++i)
                                strokePath.lineTo(e.getHistoricalX(i), e.getHistoricalY(i));
                            strokePath.lineTo(touchX, touchY);
                        } else {
                            // Quadratic piece with the previous point as control and the midpoint
                            // of previous and current as end, so the curve trails the finger by
                            // half a step.
                            strokePath.quadTo(lastX, lastY, (touchX + lastX) * 0.5F, (touchY + lastY) * 0.5F);
                        }
                        // The whole stroke is measured again; blurCarry from the previous call
                        // goes in and is replaced by the new return value.
                        strokeMeasure.setPath(strokePath, false);
                        blurCarry = Native.BlurPath(bitmap, strokeMeasure, blurCarry, lastPressure, pressure, radius, interval * 0.01D, alpha * 0.01D, !pressSize, !pressDensity, softness, dirtyRect);
                        // Only a rect with nonzero width and height is merged into the stroke
                        // bounds.
                        if (dirtyRect[0] != dirtyRect[2] && dirtyRect[1] != dirtyRect[3]) {
                            dirtyLeft = Math.min(dirtyLeft, dirtyRect[0]);
                            dirtyTop = Math.min(dirtyTop, dirtyRect[1]);
                            dirtyRight = Math.max(dirtyRight, dirtyRect[2]);
                            dirtyBottom = Math.max(dirtyBottom, dirtyRect[3]);
                        }
                        lastX = touchX;
                        lastY = touchY;
                        lastPressure = pressure;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // commitTool runs before the path starts. The bounds start as the single
                        // touch point, and lastPressure takes the down pressure so the first move
                        // ramps from it.
                        constraints.commitTool();
                        strokePath.reset();
                        strokePath.moveTo(touchX, touchY);
                        blurCarry = 0.0F;
                        dirtyLeft = dirtyRight = (int) touchX;
                        dirtyTop = dirtyBottom = (int) touchY;
                        lastX = touchX;
                        lastY = touchY;
                        lastPressure = pressure;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Up adds no blur of its own: it clears the carry, marks the stroke
                        // finished and passes on the gathered bounds.
                        blurCarry = 0.0F;
                        visible = true;
                        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                }

                break;
            case 1:
            case 2:
            case 3:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = touchX;
                    lastY = touchY;
                } else {
                    // While the shape is dragged, dirtyRect holds only the current point.
                    dirtyRect[0] = (int) touchX;
                    dirtyRect[1] = (int) touchY;
                    dirtyRect[2] = (int) touchX;
                    dirtyRect[3] = (int) touchY;
                    // Gives drawShape the anchor from down, the current point and the style, with
                    // strokePath as the target.
                    drawShape(strokePath, lastX, lastY, touchX, touchY, pathStyle);
                    // The blur runs only once, at release, and only if the shape produced a
                    // non-empty path.
                    if (e.getAction() == MotionEvent.ACTION_UP && !strokePath.isEmpty()) {
                        constraints.commitTool();
                        strokeMeasure.setPath(strokePath, false);
                        // Style 1 ramps pressure from pressMin to pressMax scaled (20 and 80 give
                        // 0.2 to 0.8); styles 2 and 3 use a constant 1.
                        float ps1 = pathStyle == 1 ? 0.01F * pressMin : 1.0F;
                        float ps2 = pathStyle == 1 ? 0.01F * pressMax : 1.0F;
                        Native.BlurPath(bitmap, strokeMeasure, 0.0F, ps1, ps2, radius, interval * 0.01D, alpha * 0.01D, !pressSize, !pressDensity, softness, dirtyRect);
                        dirtyLeft = dirtyRect[0];
                        dirtyTop = dirtyRect[1];
                        dirtyRight = dirtyRect[2];
                        dirtyBottom = dirtyRect[3];
                        visible = true;
                        constraints.translateProject(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                    }
                }
                break;
        }

        return true;
    }

    @Override
    HashMap<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("radius", String.valueOf(radius));
        map.put("interval", String.valueOf(interval));
        map.put("press_max", String.valueOf(pressMax));
        map.put("press_min", String.valueOf(pressMin));
        map.put("press_gamma", String.valueOf(pressGamma));
        map.put("alpha", String.valueOf(alpha));
        map.put("path_style", String.valueOf(pathStyle));
        map.put("softness", String.valueOf(softness));
        map.put("smoothing", String.valueOf(smoothing));
        map.put("viewstate_opt", String.valueOf(optionsVisible));
        map.put("press_dens", String.valueOf(pressDensity));
        map.put("press_size", String.valueOf(pressSize));
        return map;
    }

    @Override
    void setFilled(boolean bigger) {
        radius = AppUtils.clampInt(radius + (bigger ? -1 : 1), 1, 50);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean state) {
        switch (btn.getId()) {
            case R.id.tool_arg_smoothing:
                smoothing = state;
                break;
            case R.id.tool_arg_press_dens:
                pressDensity = state;
                break;
            case R.id.tool_arg_press_size:
                pressSize = state;
        }
    }
}
