/*
 * Brightens a pixel buffer by adding one constant to red, green and blue through a 4x5 color
 * matrix run by Native.ColorMatrix. The amount sits in a static field shared by all instances. The
 * seekbar built in buildOptions reports to a BrightnessListener, and apply, getMatrix and
 * isEnabled read that field.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class BrightnessFilter extends Filter implements FilterParams
{
	static int brightness = 0;
	
	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.filter_brightness);
	}
	
	@Override
	public void buildOptions(LinearLayout parent, Context context)
	{
		if(context == null)
			return;
		
		CustomSeekbar seekbar = new CustomSeekbar(context, null);
		seekbar.configure(context.getString(R.string.brightness), "", 100, 200, brightness);
		seekbar.setListener(new BrightnessListener(this));
		
		parent.addView(seekbar);
	}
	
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor)
	{
		// Zero adds nothing, so the native call is skipped and false returned. A nonzero native
		// status also yields false.
		if(brightness == 0)
			return false;
		
		if(Native.ColorMatrix(width, height, buffer, buildMatrix()) != 0)
			return false;
		
		return true;
	}
	
	public float[] buildMatrix()
	{
		// Brightness 20 gives 0.2 * 255 = 51 added to each color channel, while the alpha row
		// stays unchanged.
		float value = brightness * 0.01f;
		return new float[]{
			1.0f, 0.0f, 0.0f, 0.0f, value*255,
			0.0f, 1.0f, 0.0f, 0.0f, value*255,
			0.0f, 0.0f, 1.0f, 0.0f, value*255,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
		};
	}
	
	@Override
	public float[] getMatrix(int color)
	{
		return buildMatrix();
	}
	
	@Override
	public int getExtent()
	{
		return 0;
	}
	
	@Override
	public boolean isEnabled()
	{
		return brightness != 0;
	}
}
