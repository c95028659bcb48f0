/*
 * Spinner handler for BlurSmudgeTool that writes the chosen position into pathStyle, first ending
 * any stroke in progress the same way onValueChanged does.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class BlurSmudgePathStyleListener implements AdapterView.OnItemSelectedListener {

    final BlurSmudgeTool owner;

    /** コンストラクタ */
    BlurSmudgePathStyleListener(BlurSmudgeTool owner) {
        this.owner = owner;
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (!owner.visible) {
            owner.constraints.getActivity().setLocked(false);
            owner.visible = true;
        }
        // onTouch and createPath read 1, 2 and 3 as shape styles and any other value as freehand.
        owner.pathStyle = pos;
    }
    @Override public void onNothingSelected(AdapterView<?> parent) { }
}
