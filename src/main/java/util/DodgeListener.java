/*
 * Copies each slider position into the static DodgeFilter.brightness; the filter passed to the
 * constructor is not kept.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class DodgeListener implements SeekbarValueListener {
	DodgeListener(DodgeFilter filter){}
	@Override
	public void onValueChanged(CustomSeekbar sb, int position) {
		DodgeFilter.brightness = position;
	}
}
