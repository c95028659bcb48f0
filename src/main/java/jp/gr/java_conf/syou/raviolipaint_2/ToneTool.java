/*
 * Tool that fills a region drawn by touch with a tone pattern on a bitmap. A drag builds either a
 * rectangle from the down point to the current point or, with region style 1, a freehand polygon.
 * On release the region goes to PolygonPainter along with the tone size, angle, density range,
 * tone type, color, alpha, sub-pixel count and blend mode, and the rect it was given then goes to
 * translateProject. The visible flag is false while a drag is under way, which makes createPath
 * return the outline for preview. Settings are read from a string map in the constructor, edited
 * through inflated controls, and written back by getParams under the same keys.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.LinkedList;

import util.PolygonPainter;

public class ToneTool extends ShapeTool implements CheckBox.OnCheckedChangeListener, SeekbarValueListener {

    /**
     * Polygon vertices in touch coordinates, gathered during a polygon drag or by sampling a path
     * in onBitmapFill, and cleared after each fill.
     */
    private final LinkedList<PointF> points;
    /**
     * Outline of the region being dragged, copied into the preview path by createPath while
     * visible is false.
     */
    Path regionPath;
    int regionStyle = 0; /* 1: polygon, otherwise: rect */
    /**
     * Blend mode index, 0 to 2 when loaded from params, passed straight through to the painter.
     */
    int blendMode = 0;
    private boolean gradient = false;
    /**
     * Start density as a percentage; 0.01 * alpha is the fraction the painter receives, e.g. 50
     * gives 0.5.
     */
    private int alpha = 50;
    /**
     * End density percentage, used only when gradient is on; otherwise the start density is passed
     * for both ends.
     */
    private int alphaStop = 0;
    private int angle = 0;
    /**
     * Tone alpha in the range 1 to 255, which setActive shifts up or down.
     */
    private int toneAlpha = 255;
    int toneType = 0;
    private int toneSize = 10;
    private int subPixels = 3;
    /**
     * Latest touch position; on release it becomes the far corner of the rectangle.
     */
    private float touchX;
    private float touchY;
    /**
     * Down point, the fixed corner of the rectangle region.
     */
    private float startX;
    private float startY;

    /**
     * When params is null or empty, every field keeps its initial value. Otherwise the second
     * argument of each parseIntClamped call equals the field's initial value and the last two give
     * its allowed range.
     */
    public ToneTool(ToolController controller, String label, HashMap<String, String> params) {
        super(controller, label);
        regionPath = new Path();
        regionPath.setFillType(Path.FillType.WINDING);
        this.points = new LinkedList<PointF>();

        if (params != null && !params.isEmpty()) {
            toneAlpha = AppUtils.parseIntClamped(params.get("tone_alpha"), 255, 1, 255);
            toneSize = AppUtils.parseIntClamped(params.get("tone_size"), 10, 1, 100);
            angle = AppUtils.parseIntClamped(params.get("tone_angle"), 0, 0, 180);
            alpha = AppUtils.parseIntClamped(params.get("alpha"), 50, 0, 100);
            alphaStop = AppUtils.parseIntClamped(params.get("alpha_stop"), 0, 0, 100);
            subPixels = AppUtils.parseIntClamped(params.get("tone_sub_pixels"), 3, 1, 5);
            toneType = AppUtils.parseIntClamped(params.get("tone_type"), 0, 0, 5);
            regionStyle = AppUtils.parseIntClamped(params.get("region_style"), 0, 0, 1);
            blendMode = AppUtils.parseIntClamped(params.get("blend_mode"), 0, 0, 2);
            // Boolean.valueOf is true only for "true", ignoring case, so a missing key turns
            // gradient off.
            gradient = Boolean.valueOf(params.get("tone_gradient"));
        }
    }

    /**
     * Drops any gathered vertices and marks the tool visible, which ends a drag in progress: the
     * move and up cases of onTouch do nothing until the next down.
     */
    @Override
    void reset() {
        points.clear();
        visible = true;
    }

    /**
     * Inflates the tone controls into layout and loads them with the current settings. This tool
     * becomes the listener for the checkbox and every seekbar, and each spinner gets its own small
     * listener. A ToneToolDetachCleaner removes all of them when the view leaves the window.
     */
    @Override
    void addControls(LinearLayout layout) {
        View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.dialog_tool_tone, layout, true);
        CheckBox checkBoxGradient = (CheckBox) view.findViewById(R.id.tool_arg_gradient);
        CustomSeekbar densityStart = (CustomSeekbar) view.findViewById(R.id.tool_arg_density_start);
        CustomSeekbar densityStop = (CustomSeekbar) view.findViewById(R.id.tool_arg_density_stop);
        CustomSeekbar angle = (CustomSeekbar) view.findViewById(R.id.tool_arg_angle);
        CustomSeekbar density = (CustomSeekbar) view.findViewById(R.id.tool_arg_density);
        CustomSeekbar size = (CustomSeekbar) view.findViewById(R.id.tool_arg_size);
        CustomSeekbar subPixels = (CustomSeekbar) view.findViewById(R.id.tool_arg_sub_pixels);
        Spinner spinnerRegionStyle = (Spinner) view.findViewById(R.id.tool_arg_style);
        Spinner spinnerBlendMode = (Spinner) view.findViewById(R.id.tool_blendmode);
        Spinner spinnerToneType = (Spinner) view.findViewById(R.id.tool_tone_style);

        // The widgets get their values before any listener is attached, so loading them does not
        // call back into this tool.
        checkBoxGradient.setChecked(gradient);
        densityStart.setProgress(alpha);
        densityStop.setProgress(alphaStop);
        angle.setProgress(this.angle);
        density.setProgress(toneAlpha);
        size.setProgress(toneSize);
        subPixels.setProgress(this.subPixels);

        checkBoxGradient.setOnCheckedChangeListener(this);
        densityStart.setListener(this);
        densityStop.setListener(this);
        angle.setListener(this);
        density.setListener(this);
        size.setListener(this);
        subPixels.setListener(this);

        // Out-of-range indexes show item 0 instead; e.g. a blend mode of 3 selects the first
        // entry.
        spinnerRegionStyle.setSelection(regionStyle > 1 ? 0 : regionStyle);
        spinnerRegionStyle.setOnItemSelectedListener(new RegionStyleListener(this));
        spinnerBlendMode.setSelection(blendMode > 2 ? 0 : blendMode);
        spinnerBlendMode.setOnItemSelectedListener(new BlendModeListener(this));
        spinnerToneType.setSelection(toneType > 5 ? 0 : toneType);
        spinnerToneType.setOnItemSelectedListener(new ToneStyleListener(this));

        view.addOnAttachStateChangeListener(new ToneToolDetachCleaner(this, checkBoxGradient, spinnerRegionStyle, spinnerBlendMode, spinnerToneType, densityStart, densityStop, angle, density, size, subPixels));
    }

    /**
     * Routes a seekbar value to the field that matches the seekbar's id; unknown ids are ignored.
     */
    @Override
    public void onValueChanged(CustomSeekbar view, int value) {
        switch (view.getId()) {
            case R.id.tool_arg_angle:
                angle = value;
                break;
            case R.id.tool_arg_size:
                this.toneSize = value;
                break;
            case R.id.tool_arg_density_start:
                alpha = value;
                break;
            case R.id.tool_arg_density:
                toneAlpha = value;
                break;
            case R.id.tool_arg_density_stop:
                alphaStop = value;
                break;
            case R.id.tool_arg_sub_pixels:
                subPixels = value;
                break;
        }
    }

    /**
     * Moves toneAlpha by 25, down on activation and up on deactivation, kept within 1 to 255; e.g.
     * 255 becomes 230 on activation, and 240 becomes 255, not 265, on deactivation.
     */
    @Override
    void setActive(boolean active) {
        toneAlpha = AppUtils.clampInt(toneAlpha + (active ? -25 : 25), 1, 255);
    }

    /**
     * Resets iPath and copies the region outline into it only while a drag is under way; the
     * return value tells the caller whether iPath now holds a shape.
     */
    @Override
    boolean createPath(Path iPath) {
        iPath.reset();
        if (!visible) {
            iPath.addPath(regionPath);
        }
        return !visible;
    }

    /**
     * Fills the area enclosed by a given path. The path is closed and sampled every 10 units along
     * its length to make polygon vertices, which go to the same painter call a polygon drag uses.
     * A null or empty path returns false and leaves the bitmap alone.
     */
    @Override
    public boolean onBitmapFill(Path path, int taperIn, int taperOut, Bitmap bitmap, int[] rect) {
        if (path != null && !path.isEmpty()) {
            path.close();
            PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            float distance = pathMeasure.getLength();
            float[] point = new float[2];
            points.clear();
            // Example: a closed path of length 35 gives samples at 0, 10, 20 and 30; the stretch
            // from 30 to 35 is not sampled.
            for (float i = 0; i <= distance; i += 10) {
                pathMeasure.getPosTan(i, point, null);
                points.add(new PointF(point[0], point[1]));
            }
            // commitTool runs before painting, in the same order as the touch-up branches.
            constraints.commitTool();
            PolygonPainter.fillPolygon(bitmap, points, toneSize, AppUtils.degreesToRadians(angle), 0.01 * alpha,
                    (gradient ? 0.01 * alphaStop : 0.01 * alpha), toneType, constraints.getColor(), toneAlpha, rect, subPixels, blendMode);
            constraints.translateProject(rect[0], rect[1], rect[2], rect[3]);
            points.clear();
            return true;
        }
        return false;
    }

    /**
     * Builds the region over down, move and up events and paints it on up. rect is zeroed first,
     * so events that paint nothing report an empty area. The method always returns true.
     */
    @Override
    public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] rect) {
        touchX = event.getX();
        touchY = event.getY();
        rect[0] = rect[1] = rect[2] = rect[3] = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The default branch covers every style other than 1, so any other value draws a
                // rectangle.
                switch (regionStyle) {
                    default:
                        // visible false marks a drag in progress; the move and up cases act only
                        // while it is false.
                        visible = false;
                        regionPath.reset();
                        startX = touchX;
                        startY = touchY;
                        break;
                    case 1:
                        visible = false;
                        points.clear();
                        points.add(new PointF(touchX, touchY));
                        regionPath.reset();
                        regionPath.moveTo(touchX, touchY);
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (regionStyle) {
                    default:
                        if (!visible) {
                            regionPath.reset();
                            // The rectangle is rebuilt from scratch on each move, spanning the
                            // down point and the current point.
                            regionPath.addRect(touchX, touchY, startX, startY, Path.Direction.CW);
                        }
                        break;
                    case 1:
                        if (!visible) {
                            // Every move event adds a vertex with no spacing filter, so the vertex
                            // count follows the event rate rather than the distance moved.
                            points.add(new PointF(touchX, touchY));
                            regionPath.lineTo(touchX, touchY);
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (regionStyle) {
                    default:
                        if (!visible) {
                            constraints.commitTool();
                            regionPath.close();
                            // The corners reach the painter as truncated ints, e.g. 12.8 becomes
                            // 12.
                            PolygonPainter.fillRotatedRect(bitmap, (int) startX, (int) startY, (int) touchX, (int) touchY, toneSize,
                                    AppUtils.degreesToRadians(angle), 0.01 * alpha, (gradient ? 0.01 * alphaStop : 0.01 * alpha), toneType, constraints.getColor(), toneAlpha, rect, subPixels, blendMode);
                            constraints.translateProject(rect[0], rect[1], rect[2], rect[3]);
                            visible = true;
                        }
                        break;
                    case 1:
                        if (!visible) {
                            // The release point is added as the final vertex before filling.
                            points.add(new PointF(touchX, touchY));
                            constraints.commitTool();
                            regionPath.close();
                            PolygonPainter.fillPolygon(bitmap, points, toneSize, AppUtils.degreesToRadians(angle),
                            0.01 * alpha, (gradient ? 0.01 * alphaStop : 0.01 * alpha), toneType, constraints.getColor(), toneAlpha, rect, subPixels, blendMode);
                            constraints.translateProject(rect[0], rect[1], rect[2], rect[3]);
                            points.clear();
                            // Ending the drag here makes createPath stop returning the preview
                            // outline.
                            visible = true;
                        }
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Writes every setting under the keys the constructor reads, so passing this map back in
     * restores the same state.
     */
    @Override
    HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tone_alpha", String.valueOf(toneAlpha));
        params.put("tone_size", String.valueOf(toneSize));
        params.put("tone_angle", String.valueOf(angle));
        params.put("alpha", String.valueOf(alpha));
        params.put("alpha_stop", String.valueOf(alphaStop));
        params.put("tone_sub_pixels", String.valueOf(subPixels));
        params.put("tone_type", String.valueOf(toneType));
        params.put("region_style", String.valueOf(regionStyle));
        params.put("blend_mode", String.valueOf(blendMode));
        params.put("tone_gradient", String.valueOf(gradient));
        return params;
    }

    /**
     * Has no effect; every completed region is filled regardless.
     */
    @Override
    void setFilled(boolean filled) {
        // do nothing
    }

    /**
     * Only the gradient checkbox is handled; other buttons are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tool_arg_gradient:
                gradient = isChecked;
                break;
        }
    }
}
