/*
 * Copies each seekbar position into the static BlurFilter.radius, so one radius is shared by every
 * BlurFilter and is kept when its options are rebuilt.
 */
package util;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.SeekbarValueListener;

class BlurRadiusListener implements SeekbarValueListener
{
	final BlurFilter						blurFilter;
	
	BlurRadiusListener(BlurFilter parent)
	{
		blurFilter = parent;
	}
	
	@Override
	public void onValueChanged(CustomSeekbar seekbar, int position)
	{
		BlurFilter.radius = position;
	}
}
