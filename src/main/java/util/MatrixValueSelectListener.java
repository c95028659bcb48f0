package util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

	/**
	 * Setting the text triggers MatrixInputWatcher, which parses this value back and stores
	 * it again.
	 */
	class MatrixValueSelectListener implements AdapterView.OnItemSelectedListener {

		private final EditText input;

		MatrixValueSelectListener(CustomMatrixFilter options, EditText input) {
			this.input = input;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Float.toString output parses back to the identical float, so the watcher's re-store
			// leaves values unchanged.
			input.setText(String.valueOf(CustomMatrixFilter.values[position]));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
