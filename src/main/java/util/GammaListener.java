/*
 * Stores each seekbar position as the static GammaFilter.gamma percentage, which the next apply
 * reads.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

	class GammaListener implements SeekbarValueListener {

		GammaListener(GammaFilter filter) {
		}

		@Override
		public void onValueChanged(CustomSeekbar sb, int position) {
			GammaFilter.gamma = position;
		}
	}
