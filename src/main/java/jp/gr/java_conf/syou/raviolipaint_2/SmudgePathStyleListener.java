/*
 * Stores the chosen spinner position as the SmudgeTool's path style, and unlocks the activity on
 * the first change that arrives while the tool is not visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class SmudgePathStyleListener implements AdapterView.OnItemSelectedListener {
    final SmudgeTool tool;

    SmudgePathStyleListener(SmudgeTool tool) {
        this.tool = tool;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!tool.visible) {
            tool.constraints.getActivity().setLocked(false);
            tool.visible = true;
        }
        // Positions 1 to 3 pick a shape stroke; any other position traces freehand.
        tool.pathStyle = position;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
