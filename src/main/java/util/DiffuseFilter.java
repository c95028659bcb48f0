/*
 * Runs Native.Diffuse on the pixel buffer with a single static radius, which a seekbar edits
 * through DiffuseRadiusListener. The filter is always enabled and reports an extent of 0.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class DiffuseFilter extends Filter {

	static int radius = 1;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_diffuse);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		if (context != null) {
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			// Offset -1 and max 99 give values from 1 to 100, starting at the current radius.
			seekbar.configure(context.getString(R.string.arg_radius), "", -1, 99, radius);
			seekbar.setListener(new DiffuseRadiusListener(this));
			layout.addView(seekbar);
		}
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// The radius starts at 1 and is passed as the native range; a native return of 0 maps to
		// true.
		return Native.Diffuse(width, height, buffer, radius) == 0;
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
