/*
 * Dithers the pixel buffer with one of five methods chosen in a spinner, optionally in color. The
 * static ditherType and colorEnabled hold the choice. buildOptions fills the spinner and checkbox
 * from them and attaches listeners that write the choices back. apply routes the choice to one of
 * three native calls.
 */
package util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class DitherFilter extends Filter {

	/**
	 * An index in the spinner's list order, from 0 to 4; any other value makes apply return false
	 * and isEnabled return false.
	 */
	static int ditherType = 0;
	static boolean colorEnabled = false;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_dither);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		if (context != null) {
			//ディザ種別
			final String[] ditherlist = {
					context.getString(R.string.bayer),
					context.getString(R.string.eddy),
					context.getString(R.string.dot),
					context.getString(R.string.error_diffusion),
					context.getString(R.string.random_dither)};
			// The items must stay in the same order as the cases in apply, because the selected
			// position becomes ditherType directly.
			Spinner typeSpin = new Spinner(context, Spinner.MODE_DIALOG);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ditherlist);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpin.setAdapter(adapter);

			typeSpin.setSelection(ditherType);
			typeSpin.setOnItemSelectedListener(new DitherTypeListener(this));
			layout.addView(typeSpin);

			//カラーチェック
			CheckBox colorCheck = new CheckBox(context);
			colorCheck.setText(R.string.color);
			colorCheck.setChecked(colorEnabled);
			colorCheck.setOnCheckedChangeListener(new DitherColorListener(this));
			layout.addView(colorCheck);
		}
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		boolean ret;

		// Types 0 to 2 share Native.Dither with the index passed through. Types 3 and 4 each have
		// their own native call, and the random one uses a fixed spread of 255.
		switch (ditherType) {
			case 0: //ベイヤー
				ret = Native.Dither(width, height, buffer, ditherType, colorEnabled) == 0;
				break;
			case 1: //うずまき
				ret = Native.Dither(width, height, buffer, ditherType, colorEnabled) == 0;
				break;
			case 2: //網点
				ret = Native.Dither(width, height, buffer, ditherType, colorEnabled) == 0;
				break;
			case 3: //拡散
				ret = Native.DiffusionDither(width, height, buffer, colorEnabled) == 0;
				break;
			case 4: //無作為
				ret = Native.RandomDither(width, height, buffer, 255, colorEnabled) == 0;
				break;
			default:
				ret = false;
		}
		return ret;
	}

	@Override
	public int getExtent() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return ditherType >= 0 && ditherType <= 4;
	}

}
