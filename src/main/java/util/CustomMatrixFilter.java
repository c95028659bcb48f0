/*
 * Builds the options panel for a user-typed colour matrix and applies it to a pixel buffer. The
 * panel shows all twenty elements in a table, names each one in a spinner, and takes edits through
 * an edit field. The matrix is one static array shared by every instance, so edits outlive the
 * panel. getMatrix and apply both read that same array, the first returning it and the second
 * handing it to Native.ColorMatrix.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.gr.java_conf.syou.raviolipaint_2.R;

/**
 * User-typed 4x5 color matrix (rows R, G, B, A; columns R, G, B, A and an offset).
 */
class CustomMatrixFilter extends Filter implements FilterParams {
	// Starts from the identity matrix.
	static float[] values = {
		1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
	};
	/**
	 * Twenty cells in the same row-major order as values; viewIds[i] shows values[i].
	 */
	static int[] viewIds = {
		R.id.second_float_param_0, R.id.second_float_param_1, R.id.second_float_param_2, R.id.second_float_param_3, R.id.second_float_param_4,
		R.id.second_float_param_5, R.id.second_float_param_6, R.id.second_float_param_7, R.id.second_float_param_8, R.id.second_float_param_9,
		R.id.second_float_param_10, R.id.second_float_param_11, R.id.second_float_param_12, R.id.second_float_param_13, R.id.second_float_param_14,
		R.id.second_float_param_15, R.id.second_float_param_16, R.id.second_float_param_17, R.id.second_float_param_18, R.id.second_float_param_19,
	};

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_custom_matrix);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		// With no context no panel is built or added.
		if (context == null) return;

		// Inflated unattached so it is added only after its listeners are set.
		View rootView = LayoutInflater.from(context).inflate(R.layout.second_float_param_table, layout, false);

		// One entry per matrix element: the output channel, then the input channel or "+" for the offset.
		String[] channels = {
			context.getString(R.string.red),
			context.getString(R.string.green),
			context.getString(R.string.blue),
			context.getString(R.string.alpha),
		};
		// One name per element, in the same order as values.
		String[] entries = new String[values.length];
		for (int i = 0; i < entries.length; i++) {
			// Row i / 5 is the output channel and column i % 5 the input; column 4 is the offset.
			// Example: i = 7 gives the green name, an arrow, then the blue name; i = 9 gives the
			// green name followed by " +".
			entries[i] = channels[i / 5] + (i % 5 < 4 ? " \u2190 " + channels[i % 5] : " +");
			((TextView) rootView.findViewById(viewIds[i])).setText(String.valueOf(values[i]));
		}

		Spinner spinner = rootView.findViewById(R.id.second_float_param_spinner);
		EditText input = rootView.findViewById(R.id.second_float_param_input);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Both listeners get this filter and the edit field; the watcher also gets the spinner and
		// the table.
		spinner.setOnItemSelectedListener(new MatrixValueSelectListener(this, input));
		input.addTextChangedListener(new MatrixInputWatcher(this, spinner, input, rootView));

		layout.addView(rootView);
	}

	@Override
	public float[] getMatrix(int color) {
		// The colour argument is not used; the static array itself is returned, so later edits
		// show through it.
		return values;
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// Success only when the native call returns 0.
		return Native.ColorMatrix(width, height, buffer, values) == 0;
	}

	@Override
	public int getExtent() {
		// Each output pixel depends only on its own input pixel, so the filter reaches no
		// neighbours.
		return 0;
	}

	@Override
	public boolean isEnabled() {
		// Always listed as available.
		return true;
	}
}
