/*
 * Replaces each chosen color channel with the matching channel of the background color, in one
 * Native.ColorMatrix pass. Three static flags decide which channels are replaced; checkboxes built
 * in buildOptions set them through their listeners. When all three flags are off, apply and
 * isEnabled skip the work.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class DeleteChannelFilter extends Filter implements FilterParams {

	static boolean redEnabled = true;
	static boolean greenEnabled = true;
	static boolean blueEnabled = true;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_delete_channel);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		if (context != null) {
			//赤チェック
			CheckBox redCheck = new CheckBox(context);
			redCheck.setText(R.string.red);
			redCheck.setChecked(redEnabled);
			redCheck.setOnCheckedChangeListener(new DeleteRedListener(this));
			layout.addView(redCheck);

			//緑チェック
			CheckBox greenCheck = new CheckBox(context);
			greenCheck.setText(R.string.green);
			greenCheck.setChecked(greenEnabled);
			greenCheck.setOnCheckedChangeListener(new DeleteGreenListener(this));
			layout.addView(greenCheck);

			//青チェック
			CheckBox blueCheck = new CheckBox(context);
			blueCheck.setText(R.string.blue);
			blueCheck.setChecked(blueEnabled);
			blueCheck.setOnCheckedChangeListener(new DeleteBlueListener(this));
			layout.addView(blueCheck);
		}

	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// The OR short-circuits, so when no channel is chosen the native call is skipped and false
		// is returned.
		return (redEnabled || greenEnabled || blueEnabled)
				&& (Native.ColorMatrix(width, height, buffer, getMatrix(bgColor)) == 0);
	}

	@Override
	public float[] getMatrix(int bgColor) {
		// Read as four rows of five, for red, green, blue and alpha, each with four multipliers
		// and then an added constant. For example, with red on and a white background the red row
		// becomes 0,0,0,0,255, so every pixel's red becomes 255.
		return new float[]{
				redEnabled ? 0.0f : 1.0f,
				0.0f,
				0.0f,
				0.0f,
				redEnabled ? Color.red(bgColor) : 0.0f,
				0.0f,
				greenEnabled ? 0.0f : 1.0f,
				0.0f,
				0.0f,
				greenEnabled ? Color.green(bgColor) : 0.0f,
				0.0f,
				0.0f,
				blueEnabled ? 0.0f : 1.0f,
				0.0f,
				blueEnabled ? Color.blue(bgColor) : 0.0f,
				0.0f,
				0.0f,
				0.0f,
				1.0f,
				0.0f
		};
	}

	@Override
	public int getExtent() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return redEnabled || greenEnabled || blueEnabled;
	}

}
