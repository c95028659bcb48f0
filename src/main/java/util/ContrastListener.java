/*
 * Copies each seekbar position into the static ContrastFilter.contrast, which later apply and
 * isEnabled calls on any ContrastFilter read.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class ContrastListener implements SeekbarValueListener
{
	final ContrastFilter		filter;
	
	ContrastListener(ContrastFilter parent)
	{
		filter = parent;
	}
	
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int position)
	{
		ContrastFilter.contrast = position;
	}
}
