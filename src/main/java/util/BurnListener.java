/*
 * Writes each seekbar position straight into the static BurnFilter.burn, so the next apply or
 * buildOptions call sees the new value.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class BurnListener implements SeekbarValueListener
{
	final BurnFilter						filter;
	
	BurnListener(BurnFilter parent)
	{
		filter = parent;
	}
	
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int position)
	{
		BurnFilter.burn = position;
	}
}
