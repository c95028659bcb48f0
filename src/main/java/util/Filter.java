/*
 * The common contract for image filters: a title, options added to a layout, apply on an int pixel
 * buffer that returns success, a reach (extent) and an enabled check.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

abstract public class Filter {

	/**
	 * フィルタリスト表示用タイトル
	 */
	public abstract String getTitle(Context context);

	/**
	 * オプション項目のセットアップ
	 */
	public abstract void buildOptions(LinearLayout layout, Context context);

	/**
	 * 画像にフィルタを適用
	 */
	public abstract boolean apply(int width, int height, int[] buffer, int bgColor);

	/**
	 * フィルタの作用範囲を取得
	 */
	public abstract int getExtent();

	/**
	 * フィルタの設定でのフィルタ効果の有無
	 */
	public abstract boolean isEnabled();
}
