/*
 * Darkens a pixel buffer by scaling red, green and blue by one factor through a color matrix,
 * leaving alpha as it is. The static burn percent starts at 10 and is shared by all instances. The
 * BurnListener given to the seekbar in buildOptions sets it.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class BurnFilter extends Filter implements FilterParams
{
	static int burn = 10;
	
	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.filter_burn);
	}
	
	@Override
	public void buildOptions(LinearLayout parent, Context context)
	{
		if(context == null)
			return;
		
		CustomSeekbar seekbar = new CustomSeekbar(context, null);
		seekbar.configure(context.getString(R.string.filter_burn), "", 0, 100, burn);
		seekbar.setListener(new BurnListener(this));
		
		parent.addView(seekbar);
	}
	
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor)
	{
		// At zero the factor is 1, so apply skips the native call and returns false, matching
		// isEnabled.
		if(burn == 0)
			return false;
		
		if(Native.ColorMatrix(width, height, buffer, buildMatrix()) != 0)
			return false;
		
		return true;
	}
	
	public float[] buildMatrix()
	{
		// Burn 10 gives a factor of 0.9. Burn 100 gives 0, which zeroes every color channel.
		float value = 1.0f - burn * 0.01f;
		return new float[]{
			value, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, value, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, value, 0.0f, 0.0f,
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
		return burn != 0;
	}
}
