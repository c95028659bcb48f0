/*
 * Stretches or compresses red, green and blue around mid-gray through a color matrix passed to
 * Native.ColorMatrix. The static contrast field is shared by all instances. It is set by the
 * ContrastListener attached in buildOptions and read by apply, getMatrix and isEnabled.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class ContrastFilter extends Filter implements FilterParams
{
	static int contrast = 0;
	
	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.filter_contrast);
	}
	
	@Override
	public void buildOptions(LinearLayout parent, Context context)
	{
		if(context == null)
			return;
		
		CustomSeekbar seekbar = new CustomSeekbar(context, null);
		seekbar.configure(context.getString(R.string.filter_contrast), "", 100, 200, contrast);
		seekbar.setListener(new ContrastListener(this));
		
		parent.addView(seekbar);
	}
	
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor)
	{
		// Zero gives a gain of 1 and no shift, so the buffer is skipped and false returned.
		if(contrast == 0)
			return false;
		
		if(Native.ColorMatrix(width, height, buffer, buildMatrix()) != 0)
			return false;
		
		return true;
	}
	
	public float[] buildMatrix()
	{
		// Gain is 1 plus the contrast percent. Contrast 50 gives 1.5 and a shift of 128 * (1 -
		// 1.5) = -64, so 128 maps to 192 - 64 = 128.
		float value = contrast * 0.01f + 1.0f;
		// shift so that mid-gray (128) stays fixed
		float shift = 128.0f * (1.0f - value);
		return new float[]{
			value, 0.0f, 0.0f, 0.0f, shift,
			0.0f, value, 0.0f, 0.0f, shift,
			0.0f, 0.0f, value, 0.0f, shift,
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
		return contrast != 0;
	}
}
