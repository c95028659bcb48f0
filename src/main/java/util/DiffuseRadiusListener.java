/*
 * Stores each seekbar position as DiffuseFilter.radius, the static value that the next apply
 * passes to Native.Diffuse.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

	class DiffuseRadiusListener implements SeekbarValueListener {

		DiffuseRadiusListener(DiffuseFilter filter) {
		}

		@Override
		public void onValueChanged(CustomSeekbar sb, int position) {
			DiffuseFilter.radius = position;
		}
	}
