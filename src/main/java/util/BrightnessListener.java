package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

/**
 * Copies the slider position into the static brightness.
 */
class BrightnessListener implements SeekbarValueListener {
	BrightnessListener(DodgeFilter filter){}
	@Override
	public void onValueChanged(CustomSeekbar sb, int position) {
		DodgeFilter.brightness = position;
	}
}
