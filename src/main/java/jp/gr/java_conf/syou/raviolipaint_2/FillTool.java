/*
 * Fills a region of a bitmap. Touch events build an outline in fillPath, and on release drawFill
 * paints it with a flat color, a two-color linear gradient or a tiled external image, under one of
 * three blend modes. Settings come from a string map in the constructor and are edited through the
 * inflated control panel, where this class handles the checkbox and seekbars and listener classes
 * write regionStyle, blendMode and fillMode; getParams writes them back out. During a gesture the
 * visible flag is false and createPath exposes fillPath as the preview.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.HashMap;

public class FillTool extends ShapeTool
        implements CompoundButton.OnCheckedChangeListener, ToolListener, SeekbarValueListener {

    // Common properties
    private boolean gradientEnabled = false;
    // 0 = addShape(0) の図形
    // 1 = addShape(1) の図形
    // 2 = 線画
    int regionStyle = 0;
    // 0 : SRC_OVER
    // 1 : DST_OUT
    // 2 : SRC_ATOP
    int blendMode = 0;
    // 0 = 通常
    // 1 = 画像塗り
    // 2 = 図版合成
    int fillMode = 0;

    /**
     * Opacity percentages for the gradient start (alpha, also used for flat and image fills) and
     * the gradient end (alphaStop). drawFill scales them to 0..255 as value times 2.55 plus 0.5,
     * truncated, so 1 gives 3 and 100 gives 255.
     */
    private int alpha = 100;
    private int alphaStop = 50;
    /**
     * Gradient tilt in degrees, restored within 0 to 180 and passed to computeGradientEnds.
     */
    private int angle = 0;

    // External stuff
    Bitmap externalBitmap = null;
    /**
     * Kept paired with externalBitmap: the code here sets or clears the two together, and the
     * constructor drops the path when its image cannot be decoded.
     */
    String externalImagePath;

    // Runtime properties
    private float startX;
    private float startY;
    /**
     * touchX and touchY hold the latest event point, while startX and startY hold the ACTION_DOWN
     * point that addShape receives as the first corner.
     */
    private float touchX;
    private float touchY;
    /**
     * Outline of the current gesture. It is reset on each ACTION_DOWN and copied out by createPath
     * as the preview while visible is false.
     */
    Path fillPath = new Path();

    /**
     * With a null or empty map every field keeps its default. The gradient flag becomes true only
     * for the string "true" in any case, so a missing key leaves it off.
     */
    public FillTool(ToolController constraints, String name, HashMap<String, String> params) {
        super(constraints, name);
        // デフォルト設定
        fillPath.setFillType(Path.FillType.WINDING);
        // 設定復元
        if (params == null || params.isEmpty()) return; // なにもしない
        regionStyle = AppUtils.parseIntClamped(params.get("region_style"), 0, 0, 2);
        blendMode = AppUtils.parseIntClamped(params.get("blend_mode"), 0, 0, 2);

        alpha = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
        alphaStop = AppUtils.parseIntClamped(params.get("alpha_stop"), 50, 1, 100);
        angle = AppUtils.parseIntClamped(params.get("angle"), 0, 0, 180);

        fillMode = AppUtils.parseIntClamped(params.get("fill_mode"), 0, 0, 2);
        gradientEnabled = Boolean.valueOf(params.get("gradient"));

        externalBitmap = null;
        externalImagePath = params.get("external_image_path");
        // An image is decoded only when a path was saved. An OutOfMemoryError while decoding is
        // swallowed, so an oversized image loses only the tile and not the whole tool.
        if (externalImagePath != null) {
            try {
                externalBitmap = AppUtils.decodeSampledFile(externalImagePath, 512);
            } catch (OutOfMemoryError e) {
                // nothing
            }
            // A failed or null decode also forgets the path, so getParams never saves a path whose
            // image did not load.
            if (externalBitmap == null)
                externalImagePath = null;
        }
    }

    /**
     * Draws fillPath onto bitmap and writes the touched area into dirtyRect as left, top, right,
     * bottom.
     */
    public static void drawFill(Path fillPath, Bitmap bitmap, Bitmap externalBitmap, int fillMode,
                         boolean gradientEnabled, int color, int subColor,
                         int alpha, int alphaStop, int angle, int blendMode,
                         int[] dirtyRect) {
        // An empty path draws nothing and leaves dirtyRect unchanged.
        if (fillPath.isEmpty()) return;

        // The dirty rectangle comes from the path's exact bounds. Left and top are truncated,
        // while right and bottom are rounded and widened by one pixel: a right edge of 40.6
        // becomes 41 + 1 = 42.
        RectF bounds = new RectF();
        fillPath.computeBounds(bounds, true);
        dirtyRect[0] = (int) bounds.left;
        dirtyRect[1] = (int) bounds.top;
        dirtyRect[2] = (int) (bounds.right + 0.5) + 1;
        dirtyRect[3] = (int) (bounds.bottom + 0.5) + 1;
        // Alpha starts at full 255. The shader branches carry opacity in their colors, while the
        // flat-color and plain-image branches overwrite it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        // Image compositing: the tile is the destination and the color gradient the source under
        // SRC_IN. The output keeps the gradient's colors, shown only where the tile is opaque, so
        // the tile acts as a stencil tinted from the main color at alpha to subColor at alphaStop.
        if ((externalBitmap != null) && (fillMode == 2)) {
            if (gradientEnabled) {
                final int argb1 = Color.argb(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255), Color.red(color), Color.green(color), Color.blue(color));
                final int argb2 = Color.argb(AppUtils.clampInt((int)(alphaStop * 2.55 + 0.5), 0, 255), Color.red(subColor), Color.green(subColor), Color.blue(subColor));
                int[] axis = computeGradientEnds(bounds.left, bounds.top, bounds.right, bounds.bottom, angle);

                BitmapShader bs = new BitmapShader(externalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                LinearGradient lg = new LinearGradient(
                        axis[0], axis[1], axis[2], axis[3],
                        argb1, argb2, Shader.TileMode.CLAMP);
                ComposeShader cs = new ComposeShader(bs, lg, PorterDuff.Mode.SRC_IN);

                paint.setShader(cs);

            } else {
                // Without a gradient, both stops are the same color, so the gradient shader is a
                // flat main-color layer that can still be composed with the tile.
                final int argb1 = Color.argb(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255), Color.red(color), Color.green(color), Color.blue(color));

                BitmapShader bs = new BitmapShader(externalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                LinearGradient lg = new LinearGradient(
                        bounds.left, bounds.top, bounds.right, bounds.bottom,
                        argb1, argb1, Shader.TileMode.CLAMP);
                ComposeShader cs = new ComposeShader(bs, lg, PorterDuff.Mode.SRC_IN);

                paint.setShader(cs);
            }

        } else if ((externalBitmap != null) && (fillMode == 1)) {
            if (gradientEnabled) {
                final int argb1 = Color.argb(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255), 255, 255, 255);
                final int argb2 = Color.argb(AppUtils.clampInt((int)(alphaStop * 2.55 + 0.5), 0, 255), 255, 255, 255);
                int[] axis = computeGradientEnds(bounds.left, bounds.top, bounds.right, bounds.bottom, angle);

                BitmapShader bs = new BitmapShader(externalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                LinearGradient lg = new LinearGradient(
                        axis[0], axis[1], axis[2], axis[3],
                        argb1, argb2, Shader.TileMode.CLAMP);
                ComposeShader cs = new ComposeShader(bs, lg, PorterDuff.Mode.MULTIPLY);

                paint.setShader(cs);

            } else {

                // Plain image fill: the tile is drawn as is, and the paint alpha applies the alpha
                // setting.
                paint.setShader(new BitmapShader(externalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                paint.setAlpha(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255));

            }

        } else if (gradientEnabled) {
            final int argb1 = Color.argb(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255), Color.red(color), Color.green(color), Color.blue(color));
            final int argb2 = Color.argb(AppUtils.clampInt((int)(alphaStop * 2.55 + 0.5), 0, 255), Color.red(subColor), Color.green(subColor), Color.blue(subColor));
            int[] axis = computeGradientEnds(bounds.left, bounds.top, bounds.right, bounds.bottom, angle);

            paint.setShader(new LinearGradient(
                    axis[0], axis[1], axis[2], axis[3],
                    argb1, argb2, Shader.TileMode.CLAMP));

        } else {
            // setColor also sets the color's own alpha, so setAlpha must come after it to apply
            // the alpha setting instead.
            paint.setColor(color);
            paint.setAlpha(AppUtils.clampInt((int)(alpha * 2.55 + 0.5), 0, 255));
        }

        // DST_OUT erases existing pixels under the path by the paint's alpha, SRC_ATOP paints only
        // where the bitmap already has pixels, and SRC_OVER draws normally.
        switch (blendMode) {
            case 2:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            case 1:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;
            case 0:
            default:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(fillPath, paint);
    }

    /**
     * Returns integer start and end points {x1, y1, x2, y2} for a gradient axis tilted by angle.
     * The bounds' corners, shifted back by width and height, are rotated by -angle, and the lowest
     * and highest rotated y are kept. The points (0, minY) and (0, maxY) are rotated back by
     * +angle and offset by width and height. For example, bounds 0,0 to 100,50 at angle 0 give
     * minY -50 and maxY 0, so the ends are (100,0) and (100,50), a top-to-bottom gradient.
     */
    public static int[] computeGradientEnds(float left, float top, float right, float bottom, int angle) {
        final int[] res = new int[4];

        // 受け取った範囲を元に勾配の始点と終点を求める
        final float width = right - left;
        final float height = bottom - top;
        final float ax1 = left - width;
        final float ay1 = top - height;
        final float ax2 = right - width;
        final float ay2 = bottom - height;

        // 傾け(ラジアン値)
        final float r = (float)(angle * Math.PI / 180.0);
        final float cos = (float)Math.cos(-r);
        final float sin = (float)Math.sin(-r);

        // 傾けた後の各頂点のy座標
        final float y1 = sin * ax1 + cos * ay1;
        final float y2 = ay1 * cos + sin * ax2;
        final float y3 = ax2 * sin + cos * ay2;
        final float y4 = ax1 * sin + ay2 * cos;

        final float minY = Math.min(y4, Math.min(y3, Math.min(y2, y1)));
        final float maxY = Math.max(y4, Math.max(y3, Math.max(y2, y1)));

        final float cos2 = (float)Math.cos(+r);
        final float sin2 = (float)Math.sin(+r);

        // 傾け値分戻す
        res[0] = (int)(cos2 * 0.0f - sin2 * minY + width);
        res[1] = (int)(minY * cos2 + sin2 * 0.0f + height);

        res[2] = (int)(width + (cos2 * 0.0f - sin2 * maxY));
        res[3] = (int)(height + (maxY * cos2 + 0.0f * sin2));

        return res;
    }

    @Override
    void reset() {
        visible = true;
    }

    /**
     * Inflates the fill panel into controls and seeds each widget from the current fields before
     * attaching its listener. For the checkbox and radio group, which call back right away on a
     * change, this keeps setup from writing back into the tool.
     */
    @Override
    void addControls(LinearLayout controls) {
        LayoutInflater inflater = (LayoutInflater) controls.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_tool_fill, controls, true);

        CheckBox gradientBox = view.findViewById(R.id.tool_arg_gradient);
        gradientBox.setChecked(gradientEnabled);
        gradientBox.setOnCheckedChangeListener(this);

        CustomSeekbar densitySeekbar = view.findViewById(R.id.tool_arg_density);
        densitySeekbar.setProgress(alpha);
        CustomSeekbar densityStopSeekbar = view.findViewById(R.id.tool_arg_density_stop);
        densityStopSeekbar.setProgress(alphaStop);
        CustomSeekbar angleSeekbar = view.findViewById(R.id.tool_arg_angle);
        angleSeekbar.setProgress(angle);
        densitySeekbar.setListener(this);
        densityStopSeekbar.setListener(this);
        angleSeekbar.setListener(this);

        Spinner styleSpinner = view.findViewById(R.id.tool_arg_style);
        // Values above 2 fall back to the first entry.
        styleSpinner.setSelection((regionStyle > 2) ? 0 : regionStyle);
        styleSpinner.setOnItemSelectedListener(new FillStyleSpinnerListener(this));

        Spinner modeSpinner = view.findViewById(R.id.tool_blendmode);
        modeSpinner.setSelection((blendMode > 2) ? 0 : blendMode);
        modeSpinner.setOnItemSelectedListener(new FillBlendSpinnerListener(this));

        // extraBitmap
        ImageButton button = view.findViewById(R.id.tool_arg_bitmap_tile);
        button.setOnClickListener(new PickImageClickListener(this));
        if (externalBitmap != null) {
            // The factor is the larger side divided by 50, rounded up, so the preview stays within
            // 50 pixels. A 512x300 tile gives max(11, 6) = 11 and a 46x27 preview.
            final int factor = Math.max(externalBitmap.getWidth() % 50 == 0 ? externalBitmap.getWidth() / 50 : externalBitmap.getWidth() / 50 + 1,
                    externalBitmap.getHeight() % 50 == 0 ? externalBitmap.getHeight() / 50 : externalBitmap.getHeight() / 50 + 1);
            try {
                // Scaling allocates a new bitmap, and if that runs out of memory the button is
                // simply left without a preview.
                button.setImageBitmap(Bitmap.createScaledBitmap(externalBitmap,
                        externalBitmap.getWidth() / factor,
                        externalBitmap.getHeight() / factor, true));
            } catch (OutOfMemoryError e) {
                button.setImageBitmap(null);
            }
        }
        ImageButton clearButton = view.findViewById(R.id.tool_action_discard_bitmap_tile);
        clearButton.setOnClickListener(new DiscardImageClickListener(this, button));
        RadioGroup fillModeGroup = view.findViewById(R.id.radioGroup1);
        // fillMode 2 and 1 select radio2 and radio1, and any other value selects radio0.
        fillModeGroup.check((fillMode == 2) ? R.id.radio2 : ((fillMode == 1) ? R.id.radio1 : R.id.radio0));
        fillModeGroup.setOnCheckedChangeListener(new FillModeRadioListener(this));

        view.addOnAttachStateChangeListener(new FillToolDetachCleaner(this,
                gradientBox, styleSpinner, modeSpinner, densitySeekbar, densityStopSeekbar, angleSeekbar,
                button, clearButton, fillModeGroup));
    }

    /**
     * Seekbar values are stored by view id exactly as received, with no clamping here.
     */
    @Override
    public void onValueChanged(CustomSeekbar seekBar, int progress) {
        switch (seekBar.getId()) {
            case R.id.tool_arg_density:
                this.alpha = progress;
                break;
            case R.id.tool_arg_density_stop:
                this.alphaStop = progress;
                break;
            case R.id.tool_arg_angle:
                this.angle = progress;
                break;
            default:
                break;
        }
    }

    /**
     * Lowers alpha by 10 when activated and raises it by 10 otherwise, then clamps it to 1..100.
     * For example, 5 activated gives -5 then 1, and 95 deactivated gives 105 then 100.
     */
    @Override
    void setActive(boolean active) {
        this.alpha += 10 * ((active) ? -1 : 1);
        this.alpha = AppUtils.clampInt(this.alpha, 1, 100);
    }

    /**
     * Only request id 4 changes the image: a non-null tile replaces the bitmap and its path, and a
     * null tile clears both. If a panel is given and still has the tile button, its preview is
     * rebuilt with the same 50-pixel scaling as addControls. Any id returns true.
     */
    @Override
    public boolean applyImage(int id, String path, Bitmap tile, LinearLayout controls) {
        if (id == 4) {
            // reset bitmap
            if (tile != null) {
                externalBitmap = tile;
                externalImagePath = path;
            } else {
                externalBitmap = null;
                externalImagePath = null;
            }

            if (controls != null) {
                ImageButton button = controls.findViewById(R.id.tool_arg_bitmap_tile);
                if (button != null) {
                    if (externalBitmap != null) {
                        final int factor = Math.max(externalBitmap.getWidth() % 50 == 0 ? externalBitmap.getWidth() / 50 : externalBitmap.getWidth() / 50 + 1,
                                externalBitmap.getHeight() % 50 == 0 ? externalBitmap.getHeight() / 50 : externalBitmap.getHeight() / 50 + 1);
                        try {
                            button.setImageBitmap(Bitmap.createScaledBitmap(externalBitmap,
                                    externalBitmap.getWidth() / factor,
                                    externalBitmap.getHeight() / factor, true));
                        } catch (OutOfMemoryError e) {
                            button.setImageBitmap(null);
                        }
                    } else {
                        button.setImageBitmap(null);
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Resets path first so no earlier preview lingers. It then copies fillPath in only while a
     * gesture is in progress and returns whether it did.
     */
    @Override
    boolean createPath(Path path) {
        path.reset();
        if (!visible) {
            path.addPath(fillPath);
        }
        return (!visible);
    }

    /**
     * Fills an outline supplied by the caller rather than one drawn by touch. A null or empty path
     * returns false and draws nothing. The caller's Path is closed and set to WINDING in place
     * before drawing.
     */
    @Override
    public boolean onBitmapFill(Path path, int taperIn, int taperOut, Bitmap bitmap, int[] dirtyRect) {
        if ((path != null) && (!path.isEmpty())) {
            constraints.commitTool();
            path.setFillType(Path.FillType.WINDING);
            path.close();
            drawFill(path, bitmap,
                    externalBitmap, fillMode,
                    gradientEnabled, constraints.getColor(), constraints.getBackgroundColor(),
                    alpha, alphaStop, angle, blendMode,
                    dirtyRect);
            // Reports the changed area that drawFill wrote into dirtyRect.
            constraints.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
            return true;
        }
        return false;
    }

    /**
     * Grows fillPath across a gesture and fills it on release, with regionStyle choosing how the
     * outline grows. It returns true for every event, and actions other than down, move and up
     * leave all state unchanged.
     */
    @Override
    public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] dirtyRect) {
        touchX = event.getX();
        touchY = event.getY();
        // Events that draw nothing report an all-zero area; drawFill overwrites these values on a
        // completed fill.
        dirtyRect[0] = 0;
        dirtyRect[1] = 0;
        dirtyRect[2] = 0;
        dirtyRect[3] = 0;
        switch (regionStyle) {
            // Covers regionStyle 0 and any unexpected value, passing style 0 to addShape with the
            // down point and the current point.
            default:
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        fillPath.reset();
                        startX = touchX;
                        startY = touchY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // visible is false only between a down and its up, so moves and ups with
                        // no preceding down do nothing.
                        if (!visible) {
                            super.addShape(fillPath, startX, startY, touchX, touchY, 0);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!visible) {
                            // commitTool runs before the bitmap changes. visible becomes true only
                            // after the fill, so createPath stops showing the preview once the
                            // result is on the bitmap.
                            constraints.commitTool();
                            drawFill(fillPath, bitmap,
                                    externalBitmap, fillMode,
                                    gradientEnabled, constraints.getColor(), constraints.getBackgroundColor(),
                                    alpha, alphaStop, angle, blendMode,
                                    dirtyRect);
                            constraints.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
                            visible = true;
                        }
                        break;
                }
                break;
            // Same flow as the default branch, but with addShape style 1.
            case 1:
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        fillPath.reset();
                        startX = touchX;
                        startY = touchY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!visible) {
                            super.addShape(fillPath, startX, startY, touchX, touchY, 1);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!visible) {
                            constraints.commitTool();
                            drawFill(fillPath, bitmap,
                                    externalBitmap, fillMode,
                                    gradientEnabled, constraints.getColor(), constraints.getBackgroundColor(),
                                    alpha, alphaStop, angle, blendMode,
                                    dirtyRect);
                            constraints.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
                            visible = true;
                        }
                        break;
                }
                break;
            // Freehand outline: each move appends a straight segment, and close on release joins
            // the last point back to the first before filling.
            case 2: // 線画
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        fillPath.reset();
                        fillPath.moveTo(touchX, touchY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!visible) {
                            fillPath.lineTo(touchX, touchY);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!visible) {
                            constraints.commitTool();
                            fillPath.close();
                            drawFill(fillPath, bitmap,
                                    externalBitmap, fillMode,
                                    gradientEnabled, constraints.getColor(), constraints.getBackgroundColor(),
                                    alpha, alphaStop, angle, blendMode,
                                    dirtyRect);
                            constraints.translateProject(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
                            visible = true;
                        }
                        break;
                }
        }
        return true;
    }

    /**
     * Writes each setting as a string under the keys the constructor reads; external_image_path is
     * put as null when no image is set.
     */
    @Override
    HashMap<String, String> getParams () {
        HashMap<String, String> params = new HashMap<>();
        params.put("region_style", String.valueOf(regionStyle));
        params.put("blend_mode", String.valueOf(blendMode));
        params.put("alpha", String.valueOf(alpha));
        params.put("alpha_stop", String.valueOf(alphaStop));
        params.put("angle", String.valueOf(angle));
        params.put("gradient", String.valueOf(gradientEnabled));
        params.put("fill_mode", String.valueOf(fillMode));
        params.put("external_image_path", externalImagePath);
        return params;
    }

    @Override
    void setFilled(boolean flag) {
        // Do nothing.
    }

    // onCheckedChanged
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tool_arg_gradient:
                this.gradientEnabled = isChecked;
                break;
            default:
                break;
        }
    }
}
