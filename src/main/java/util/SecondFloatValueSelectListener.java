package util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

	/**
	 * Setting the text triggers SecondFloatInputWatcher, which parses this value back and stores
	 * it again.
	 */
	class SecondFloatValueSelectListener implements AdapterView.OnItemSelectedListener {

		private final EditText input;

		SecondFloatValueSelectListener(SecondFloatParamTable options, EditText input) {
			this.input = input;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			input.setText(String.valueOf(SecondFloatParamTable.values[position]));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
