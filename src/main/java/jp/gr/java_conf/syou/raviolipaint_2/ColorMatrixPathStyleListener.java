/*
 * Stores the chosen spinner position as the tool's pathStyle, which onTouch and createPath switch
 * on (0 freehand, 1 to 3 shapes from drawShape). If visible is false, it first unlocks the
 * activity and sets visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class ColorMatrixPathStyleListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	final ColorMatrixTool owner;

	ColorMatrixPathStyleListener(ColorMatrixTool owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (!owner.visible) {
			owner.constraints.getActivity().setLocked(false);
			owner.visible = true;
		}
		// ペンスタイルを設定
		owner.pathStyle = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
