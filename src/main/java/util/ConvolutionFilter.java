/*
 * Builds the options panel for a 3x3 convolution and runs it on a pixel buffer. The panel holds a
 * table of the nine weights, a spinner that picks one weight by its offset from the centre, an
 * edit field for typing that weight, and a keep-alpha checkbox. All filter state is static, so the
 * weights and flag outlive the panel and are shared by every instance. apply reads the current
 * weights at call time and hands them to Native.Convolution.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.gr.java_conf.syou.raviolipaint_2.R;

/**
 * User-typed 3x3 convolution kernel; keepAlpha is passed as the mode of Native.Convolution.
 */
class ConvolutionFilter extends Filter {
	/**
	 * A radius of 1 gives a kernel of 2 * 1 + 1 = 3 weights per side, the nine held in values.
	 */
	static final int radius = 1;
	static boolean keepAlpha = false;
	// Kernel weights in rows, starting from the identity kernel.
	static float[] values = {
		0.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f,
	};
	/**
	 * viewIds[i] is the table cell that shows values[i], so the two arrays must keep the same
	 * order and length.
	 */
	static int[] viewIds = {
		R.id.float_param_0, R.id.float_param_1, R.id.float_param_2,
		R.id.float_param_3, R.id.float_param_4, R.id.float_param_5,
		R.id.float_param_6, R.id.float_param_7, R.id.float_param_8,
	};

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_convolution);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		// With no context nothing is inflated and the layout stays unchanged.
		if (context == null) return;

		// Inflated against layout but not attached, so every listener is set before the panel is
		// shown at the end.
		View rootView = LayoutInflater.from(context).inflate(R.layout.float_param_table, layout, false);

		// One entry per kernel weight, named by its offset from the centre pixel.
		String[] entries = new String[values.length];
		for (int i = 0; i < entries.length; i++) {
			// Example: i = 5 gives column 5 % 3 - 1 = 1 and row 5 / 3 - 1 = 0, so "(1, 0)"; i = 0
			// gives "(-1, -1)".
			entries[i] = "(" + (i % 3 - radius) + ", " + (i / 3 - radius) + ")";
			((TextView) rootView.findViewById(viewIds[i])).setText(String.valueOf(values[i]));
		}

		Spinner spinner = rootView.findViewById(R.id.float_param_spinner);
		EditText input = rootView.findViewById(R.id.float_param_input);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The spinner's listener and the watcher both get this filter and the edit field; the
		// watcher also gets the spinner and the table, whose cells are reached through viewIds.
		spinner.setOnItemSelectedListener(new KernelValueSelectListener(this, input));
		input.addTextChangedListener(new KernelInputWatcher(this, spinner, input, rootView));

		CheckBox keepAlphaBox = rootView.findViewById(R.id.float_param_flag);
		// Set before the listener is attached, so restoring the saved flag does not fire a change.
		keepAlphaBox.setChecked(keepAlpha);
		keepAlphaBox.setOnCheckedChangeListener(new KeepAlphaListener(this));

		layout.addView(rootView);
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// Mode 1 keeps alpha and 0 does not; only a native result of 0 counts as success.
		return Native.Convolution(width, height, buffer, values, radius, keepAlpha ? 1 : 0) == 0;
	}

	@Override
	public int getExtent() {
		// A 3x3 kernel reads neighbours one pixel away from each output pixel, so the reach equals
		// the radius.
		return radius;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
