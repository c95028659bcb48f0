/*
 * Scales red, green and blue by one plus a percentage through Native.ColorMatrix. The static
 * brightness is edited by a seekbar in buildOptions. getMatrix returns the same matrix for
 * FilterParams users.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class DodgeFilter extends Filter implements FilterParams {

	static int brightness = 10;

	@Override
	public String getTitle(Context context){
		return context.getString(R.string.filter_dodge);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context){
		if (context != null){
			//カラーフィルタの強さ
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.filter_dodge), "", 0, 100, brightness);
			seekbar.setListener(new DodgeListener(this));
			layout.addView(seekbar);
		}
	}
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor){
		// Zero gives the identity matrix, so the native call is skipped and false is returned.
		return (brightness != 0) && Native.ColorMatrix(width, height, buffer, buildBrightnessMatrix()) == 0;
	}
	public float[] buildBrightnessMatrix(){
		// For example, brightness 10 gives 1.1 on the three color diagonals and 1.0 for alpha,
		// with zero offsets, so a channel of 100 becomes 110.
		float array[] = {1.0f + (brightness * 0.01f), 0.0f, 0.0f,   0.0f, 0.0f
			, 0.0f, 1.0f + (brightness * 0.01f), 0.0f,   0.0f, 0.0f
			, 0.0f, 0.0f, 1.0f + (brightness * 0.01f),   0.0f, 0.0f
			, 0.0f, 0.0f, 0.0f,   1.0f, 0.0f};
		return array;
	}
	@Override
	public float[] getMatrix(int bgColor){
		return buildBrightnessMatrix();
	}
	@Override
	public int getExtent(){
		return 0;
	}
	@Override
	public boolean isEnabled(){
		return brightness != 0;
	}
}
