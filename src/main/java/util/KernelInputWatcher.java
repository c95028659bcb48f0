/*
 * Keeps one convolution kernel cell in step with a text field. After each edit it parses the text
 * and stores the result in ConvolutionFilter.values at the spinner's selected index. It then shows
 * the stored value in that cell's text view, found through ConvolutionFilter.viewIds.
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

	class KernelInputWatcher implements TextWatcher {

		private final Spinner spinner;
		private final EditText input;
		private final View rootView;

		KernelInputWatcher(ConvolutionFilter options, Spinner spinner, EditText input, View rootView) {
			this.spinner = spinner;
			this.input = input;
			this.rootView = rootView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Spinner positions must be valid indices into both values and viewIds.
			int selPosition = spinner.getSelectedItemPosition();

			Editable editable = input.getText();
			// Empty or unparsable text leaves 0.0, so typing "abc" stores and shows 0.0.
			float v = 0.0f;
			if (editable != null) {
				String value = editable.toString();
				if (value != null && !value.isEmpty()) {
					try {
						v = Float.valueOf(value);
					} catch (NumberFormatException E) {
					}
				}
			}

			ConvolutionFilter.values[selPosition] = v;

			//テキストビューに反映
			TextView textView = rootView.findViewById(ConvolutionFilter.viewIds[selPosition]);
			textView.setText(String.valueOf(ConvolutionFilter.values[selPosition]));
		}
	}
