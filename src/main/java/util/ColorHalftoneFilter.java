/*
 * Runs a native color halftone over a pixel buffer, driven by four static settings: a radius and
 * separate cyan, magenta and yellow values. buildOptions adds one seekbar per setting, each wired
 * to a listener that writes the matching static field. apply then passes all four to
 * Native.ColorHalftone. Unlike the matrix filters it has no getMatrix and always reports itself
 * enabled.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class ColorHalftoneFilter extends Filter
{
	static int radius = 4;
	static int cyan = 15;
	static int magenta = 75;
	static int yellow = 30;
	
	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.filter_colorhalftone);
	}
	
	@Override
	public void buildOptions(LinearLayout parent, Context context)
	{
		if(context == null)
			return;
		
		{
			// Each seekbar sits in its own block so the local name can be reused. Each starts at
			// the current static value, so a rebuilt panel shows the last setting.
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.arg_radius), "", -1, 99, radius);
			seekbar.setListener(new HalftoneRadiusListener(this));
			parent.addView(seekbar);
		}
		{
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.cyan), "", 0, 360, cyan);
			seekbar.setListener(new HalftoneCyanListener(this));
			parent.addView(seekbar);
		}
		{
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.magenta), "", 0, 360, magenta);
			seekbar.setListener(new HalftoneMagentaListener(this));
			parent.addView(seekbar);
		}
		{
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.yellow), "", 0, 360, yellow);
			seekbar.setListener(new HalftoneYellowListener(this));
			parent.addView(seekbar);
		}
	}
	
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor)
	{
		// There is no skip case here: only a nonzero native status gives false.
		if(Native.ColorHalftone(width, height, buffer, radius, cyan, magenta, yellow) != 0)
			return false;
		
		return true;
	}
	
	@Override
	public int getExtent()
	{
		return 0;
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
