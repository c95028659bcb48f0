/*
 * Runs Native.Gamma on the buffer, with gamma kept as a static percentage that a seekbar edits
 * through GammaListener.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class GammaFilter extends Filter {

	/**
	 * Defaults to 100, the value at which apply and isEnabled report no effect.
	 */
	static int gamma = 100;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_gamma);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		if (context != null) {
			//ガンマ値
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.filter_gamma), "%", -1, 399, gamma);
			seekbar.setListener(new GammaListener(this));
			layout.addView(seekbar);
		}
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// A value of 100 stands for gamma 1.0 and is skipped, returning false; otherwise, for
		// example, 150 is passed as 1.5.
		return gamma != 100 && Native.Gamma(width, height, buffer, 0.01 * gamma) == 0;
	}

	@Override
	public int getExtent() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return gamma != 100;
	}

}
