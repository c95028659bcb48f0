/*
 * Parses the input field after every edit and writes the number into CustomMatrixFilter.values at
 * the spinner's selected position. It then shows the stored value in the text view whose id is at
 * the same index of CustomMatrixFilter.viewIds.
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

	/**
	 * Same logic as KernelInputWatcher, but for the CustomMatrixFilter arrays.
	 */
	class MatrixInputWatcher implements TextWatcher {

		private final Spinner spinner;
		private final EditText input;
		private final View rootView;

		MatrixInputWatcher(CustomMatrixFilter options, Spinner spinner, EditText input, View rootView) {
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

			int selPosition = spinner.getSelectedItemPosition();

			Editable editable = input.getText();
			// Blank or unparsable text falls back to 0.0, so every edit writes an entry; "1e2"
			// parses to 100.0.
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

			CustomMatrixFilter.values[selPosition] = v;

			//テキストビューに反映
			TextView textView = rootView.findViewById(CustomMatrixFilter.viewIds[selPosition]);
			// Showing the stored float normalizes the display, so typing 2 shows 2.0 in the cell
			// view.
			textView.setText(String.valueOf(CustomMatrixFilter.values[selPosition]));
		}
	}
