/*
 * Stores each position of the magenta seekbar in the static ColorHalftoneFilter.magenta, which the
 * next apply passes to Native.ColorHalftone.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class HalftoneMagentaListener implements SeekbarValueListener
{
	final ColorHalftoneFilter filter;
	
	HalftoneMagentaListener(ColorHalftoneFilter parent)
	{
		this.filter = parent;
	}
	
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int position)
	{
		ColorHalftoneFilter.magenta = position;
	}
}
