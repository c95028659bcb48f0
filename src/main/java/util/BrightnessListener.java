/*
 * Writes each seekbar position straight into the static BrightnessFilter.brightness, so one value
 * is shared by all BrightnessFilter instances and option views.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class BrightnessListener implements SeekbarValueListener
{
	final BrightnessFilter filter;
	
	BrightnessListener(BrightnessFilter parent)
	{
		filter = parent;
	}
	
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int position)
	{
		BrightnessFilter.brightness = position;
	}
}
