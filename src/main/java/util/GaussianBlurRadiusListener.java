/*
 * Writes each seekbar position to the static GaussianBlurFilter.radius, which sets both the kernel
 * size and getExtent on the next apply.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

	class GaussianBlurRadiusListener implements SeekbarValueListener {

		GaussianBlurRadiusListener(GaussianBlurFilter filter) {
		}

		@Override
		public void onValueChanged(CustomSeekbar sb, int position) {
			GaussianBlurFilter.radius = position;
		}
	}
