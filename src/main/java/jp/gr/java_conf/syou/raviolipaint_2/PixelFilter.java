package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;

/**
 * 各種フィルター処理を請け負う抽象クラス
 */
public abstract class PixelFilter {
    /**
     * Returns whether the filter was applied to the bitmap; bounds receives the changed rectangle.
     */
    public abstract boolean apply(final Bitmap bitmap, final int[] bounds);
}
