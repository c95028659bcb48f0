/*
 * Loads the value of the selected kernel cell into the input field as text from String.valueOf, so
 * a cell holding 2 shows "2.0".
 */
package util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

	class KernelValueSelectListener implements AdapterView.OnItemSelectedListener {

		private final EditText input;

		KernelValueSelectListener(ConvolutionFilter options, EditText input) {
			this.input = input;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			input.setText(String.valueOf(ConvolutionFilter.values[position]));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
