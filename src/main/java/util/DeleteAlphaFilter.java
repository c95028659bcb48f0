/*
 * A filter with no options that hands the pixel buffer and background color to Native.DeleteAlpha.
 * It reports success when the native call returns 0, always counts as enabled and reports an
 * extent of 0.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class DeleteAlphaFilter extends Filter {

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_delete_alpha);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		return Native.DeleteAlpha(width, height, buffer, bgColor) == 0;
	}

	@Override
	public int getExtent() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
