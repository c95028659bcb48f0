/*
 * Region tool that builds a rectangle, ellipse or freehand curve from touches, or starts an
 * asynchronous bucket fill, and then paints or erases through that region on the target bitmap.
 * onTouch grows regionPath over the down, move and up events, and on up applyPath composites it
 * using the mode from resolveRegionOp and the strength alpha; bucket fills instead finish in
 * RegionApplyCallback. The visible flag is false while a region is in progress and is read by
 * createPath. Settings round-trip through the same string-keyed map in the constructor and
 * getParams.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.HashMap;

import jp.gr.java_conf.syou.raviolipaint_2.FloodFill.BucketFillTask;

public class RegionTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener, SeekbarValueListener {

    private float touchX;
    private float touchY;
    /**
     * Anchor of the current gesture: the press point for rectangle and ellipse, and the previous
     * point for the curve, advancing on each move.
     */
    private float startX;
    private float startY;

    /** 領域描画モード(0〜3) */
    int regionOp = 0;
    /** 領域描画形状 0:矩形 1:楕円 2:曲線 3:バケツ */
    int regionStyle = 0;

    /** 塗り強度 */
    int alpha = 100;

    /** バケツモード */
    private boolean bucketMode = true;
    /** 展開 */
    private int expansion = 0;
    /** 誤差 下限 */
    private int threshold = 20;

    /**
     * Region being built by the current gesture; createPath exposes it while a gesture is in
     * progress.
     */
    Path regionPath = new Path();

    public RegionTool(ToolController controller, String name, HashMap<String, String> args) {
        super(controller, name);
        regionPath.setFillType(Path.FillType.WINDING);

        // パラメータ取り込み
        if (args != null && !args.isEmpty()) {
            // Key names, including their spelling, must match getParams or saved settings are not
            // read back.
            regionOp = AppUtils.parseIntClamped(args.get("region_op"), 0, 0, 3);
            regionStyle = AppUtils.parseIntClamped(args.get("region_style"), 0, 0, 3);
            alpha = AppUtils.parseIntClamped(args.get("alpha"), 100, 0, 100);
            expansion = AppUtils.parseIntClamped(args.get("expantion"), 0, 0, 10);
            threshold = AppUtils.parseIntClamped(args.get("thrshld"), 20, 0, 100);
            // Boolean.valueOf gives false for a missing key, so a non-empty map without
            // bucket_mode turns the default true into false.
            bucketMode = Boolean.valueOf(args.get("bucket_mode"));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // private
    // 領域PATHをピクセル反映
    // @param path 反映するパス
    private void applyPath(Bitmap bitmap, int[] bounds, Path path) {
        // A missing or recycled target leaves bounds as passed in; onTouch zeroes them beforehand.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        RectF bb = new RectF();
        path.computeBounds(bb, true);
        // Left and top are truncated and right and bottom get one added, so a partly covered edge
        // pixel is included: 10.6 to 20.2 gives 10 to 21.
        bounds[0] = (int) bb.left;
        bounds[1] = (int) bb.top;
        bounds[2] = (int) bb.right + 1;
        bounds[3] = (int) bb.bottom + 1;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // alpha is a 0..100 percentage scaled to 0..255 with rounding: 100 gives 255, 50 gives
        // 128, 1 gives 3. The paint keeps its default black colour, so only alpha varies.
        paint.setAlpha(AppUtils.clampInt((int) (alpha * 2.55 + 0.5), 0, 255));
        Canvas canvas = new Canvas(bitmap);

        switch (resolveRegionOp()) {
            // 領域を抜く
            case 1: {
                // DST_OUT removes existing pixels under the path in proportion to the paint alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawPath(path, paint);
                break;
            }
            // 領域を重ねる
            case 2: {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                canvas.drawPath(path, paint);
                break;
            }
            // 反転領域
            case 3: {
                // INVERSE_WINDING fills everything outside the path, so the whole bitmap may
                // change and bounds become its full size; the fill type is restored because the
                // path may be regionPath, which later gestures reuse.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                canvas.drawPath(path, paint);
                path.setFillType(Path.FillType.WINDING);
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = bitmap.getWidth();
                bounds[3] = bitmap.getHeight();
                break;
            }
            // 全体を塗ってから領域を抜く
            default: {
                // Mode 0 and any value outside 1..3: the bitmap is filled opaque black and the
                // region cut out, so every pixel changes and bounds cover the full bitmap.
                bitmap.eraseColor(0xFF000000);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = bitmap.getWidth();
                bounds[3] = bitmap.getHeight();
                canvas.drawPath(path, paint);
                break;
            }
        }
        return;
    }

    /**
     * Lock and hide states override the chosen mode: locked gives 1, hidden gives 2, and only
     * otherwise is regionOp used; lock is checked first, so a target both locked and hidden gives
     * 1. RegionApplyCallback uses the same result for bucket fills.
     */
    final int resolveRegionOp() {
        if (constraints.isLocked()) {
            return 1;
        } else if (constraints.isHidden()) {
            return 2;
        } else {
            return regionOp;
        }
    }

    @Override
    void reset() {
        // With the path cleared and visible true, createPath returns false until the next press.
        regionPath.reset();
        visible = true;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // ツールパネル用
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    void addControls(LinearLayout panel) {

        // レイアウトインフレーター
        LayoutInflater inflater = (LayoutInflater) panel.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the panel itself, so the lookups below and the
        // detach listener act on the panel.
        View v = inflater.inflate(R.layout.dialog_tool_region, panel, true);
        CheckBox bucket = (CheckBox) v.findViewById(R.id.tool_arg_view);
        bucket.setChecked(bucketMode);
        bucket.setOnCheckedChangeListener(this);
        CustomSeekbar density = (CustomSeekbar) v.findViewById(R.id.tool_arg_density);
        density.setProgress(alpha);
        // These locals shadow the threshold and expansion fields, so the field values are read
        // through this.
        CustomSeekbar threshold = (CustomSeekbar) v.findViewById(R.id.tool_arg_threshold);
        threshold.setProgress(this.threshold);
        CustomSeekbar expansion = (CustomSeekbar) v.findViewById(R.id.tool_arg_expansion);
        expansion.setProgress(this.expansion);
        density.setListener(this);
        threshold.setListener(this);
        expansion.setListener(this);

        ///////////////////////////////////////////////
        // 合成モード

        Spinner opSpinner = (Spinner) v.findViewById(R.id.spinner2);
        // A stored value above 3 falls back to the first entry so setSelection gets an index no
        // higher than 3.
        opSpinner.setSelection(regionOp > 3 ? 0 : regionOp);
        opSpinner.setOnItemSelectedListener(new RegionOpSpinnerListener(this));

        ///////////////////////////////////////////////
        // 領域モード

        Spinner styleSpinner = (Spinner) v.findViewById(R.id.spinner1);
        styleSpinner.setSelection(regionStyle > 3 ? 0 : regionStyle);
        styleSpinner.setOnItemSelectedListener(new RegionStyleVisibilityListener(this, bucket, expansion, threshold));
        // Bucket-only controls start visible only for style 3; RegionStyleVisibilityListener
        // receives the same three widgets for later style changes.
        if (regionStyle == 3) {
            bucket.setVisibility(View.VISIBLE);
            expansion.setVisibility(View.VISIBLE);
            threshold.setVisibility(View.VISIBLE);
        } else {
            bucket.setVisibility(View.GONE);
            expansion.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
        }

        // detachでリスナを削除
        v.addOnAttachStateChangeListener(new RegionToolDetachCleaner(
                this, density, threshold, expansion, styleSpinner, opSpinner, bucket));
        return;
    }

    /**
     * シークバー値変更
     * @param bar    相手
     * @param val    値
     */
    @Override
    public void onValueChanged(CustomSeekbar bar, int val) {
        // Values are routed by the seekbar's view id; an unlisted id changes nothing.
        switch (bar.getId()) {
            case R.id.tool_arg_density:
                alpha = val;
                break;
            case R.id.tool_arg_threshold:
                threshold = val;
                break;
            case R.id.tool_arg_expansion:
                expansion = val;
                break;
            default:
                break;
        }
        return;
    }

    @Override
    void setActive(boolean decrease) {
        // Steps strength by 10 and clamps to 1..100, so it never reaches 0: 95 up gives 100, 5
        // down gives 1.
        alpha = AppUtils.clampInt(alpha + (decrease ? -10 : 10), 1, 100);
    }

    @Override
    boolean createPath(Path res) {
        // res is cleared on every call and gets regionPath only while a gesture is in progress;
        // the return value tells the caller whether res holds a region.
        res.reset();
        // パスは非表示の状態
        if (!visible) {
            res.addPath(regionPath);
        }
        // パスが空かどうか
        return !visible;
    }

    @Override
    public boolean onBitmapFill(Path path, int taperIn, int taperOut, Bitmap bitmap, int[] bounds) {
        // The fill targets constraints.getBitmap(); true is returned only when a non-empty path
        // was applied and a redraw requested.
        if (path != null && !path.isEmpty()) {
            applyPath(constraints.getBitmap(), bounds, path);
            constraints.redraw();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] bounds) {
        Bitmap targetBitmap = constraints.getBitmap();
        touchX = event.getX();
        touchY = event.getY();
        // bounds を初期化
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = 0;
        bounds[3] = 0;

        switch (regionStyle) {
            case 1:
                // 楕円パス
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        regionPath.reset();
                        startX = touchX;
                        startY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move or release while visible is true belongs to no gesture started
                        // here, so the event is consumed without touching the path.
                        if (visible) return true;
                        regionPath.reset();
                        regionPath.addOval(new RectF(touchX, touchY, startX, startY), Path.Direction.CW);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (visible) return true;
                        // On release the region is applied, the screen redrawn, and visible reset
                        // so createPath stops returning the region.
                        applyPath(targetBitmap, bounds, regionPath);
                        constraints.redraw();
                        visible = true;
                        break;
                }
                break;
            case 0:
                // 矩形パス
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        regionPath.reset();
                        startX = touchX;
                        startY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (visible) return true;
                        regionPath.reset();
                        regionPath.addRect(startX, startY, touchX, touchY, Path.Direction.CW);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (visible) return true;
                        applyPath(targetBitmap, bounds, regionPath);
                        constraints.redraw();
                        visible = true;
                        break;
                }
                break;
            case 3:
                // バケツ塗り
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    regionPath.reset();
                    visible = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && !visible) {
                    BucketFillTask task = null;
                    MainActivity activity = constraints.getActivity();
                    if (activity != null) {
                        Project project = activity.getProject();
                        if (project != null) {
                            // bucketMode chooses the fill source: true uses
                            // project.renderFullBitmap(), false project.copyCurrentBitmap().
                            // threshold goes in as a fraction, for example 20 gives 0.2.
                            if (bucketMode) {
                                try {
                                    targetBitmap = project.renderFullBitmap();
                                    task = new BucketFillTask(constraints.getActivity(), targetBitmap,
                                            (int) event.getX(), (int) event.getY(), threshold * 0.01,
                                            1, true, expansion);
                                } catch (Exception ex) {
                                    // A failure while preparing the source is printed and leaves
                                    // task null, so nothing is filled.
                                    ex.printStackTrace();
                                }
                            } else {
                                try {
                                    targetBitmap = project.copyCurrentBitmap();
                                    task = new BucketFillTask(constraints.getActivity(), targetBitmap,
                                            (int) event.getX(), (int) event.getY(), threshold * 0.01,
                                            1, true, expansion);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    if (task != null) {
                        // 完了時のコールバックを設定
                        task.setCallback(new RegionApplyCallback(this));
                        task.execute();
                    }
                }
                break;
            default:
                // 曲線パス
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        visible = false;
                        regionPath.reset();
                        regionPath.moveTo(touchX, touchY);
                        startX = touchX;
                        startY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (visible) return true;
                        // Each move adds a quadratic segment with the previous point as control
                        // and the midpoint to the new point as end, smoothing the stroke: from
                        // (0,0) to (10,20) the segment ends at (5,10).
                        regionPath.quadTo(startX, startY, (startX + touchX) * 0.5F, (startY + touchY) * 0.5F);
                        startX = touchX;
                        startY = touchY;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (visible) return true;
                        applyPath(targetBitmap, bounds, regionPath);
                        constraints.redraw();
                        visible = true;
                        break;
                }
                break;
        }
        // True only on release for the shape styles, after the region was applied; bucket fills
        // return false because they finish asynchronously.
        return regionStyle != 3 && event.getAction() == MotionEvent.ACTION_UP;
    }

    /**
     * Writes each setting under the key the constructor reads, so the map round-trips; bucketMode
     * is written as true or false for Boolean.valueOf.
     */
    @Override
    HashMap<String, String> getParams() {
        // 準備
        HashMap<String, String> res = new HashMap<>();
        // 領域描画モード
        res.put("region_op", String.valueOf(regionOp));
        // 領域描画形状
        res.put("region_style", String.valueOf(regionStyle));
        // 塗り強度
        res.put("alpha", String.valueOf(alpha));
        // バケツ展開率
        res.put("expantion", String.valueOf(expansion));
        // バケツ誤差下限
        res.put("thrshld", String.valueOf(threshold));
        // 比較モード
        res.put("bucket_mode", String.valueOf(bucketMode));
        // 返却
        return res;
    }

    @Override
    void setFilled(boolean filled) {
        // 特に処理なし
    }

    /**
     * チェックボックス状態変更
     * @param view   ビュー
     * @param checked boolean
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Only the bucket checkbox is handled; its state picks the fill source for the next bucket
        // release.
        switch (view.getId()) {
            case R.id.tool_arg_view:
                bucketMode = checked;
                break;
            default:
                break;
        }
    }
}
