/*
 * Stores each slider position in the static GaussianBlurFilter.power, shared by every filter
 * instance; the constructor keeps nothing from its filter argument.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

	class GaussianBlurPowerListener implements SeekbarValueListener {

		GaussianBlurPowerListener(GaussianBlurFilter filter) {
		}

		@Override
		public void onValueChanged(CustomSeekbar sb, int position) {
			GaussianBlurFilter.power = position;
		}
	}
