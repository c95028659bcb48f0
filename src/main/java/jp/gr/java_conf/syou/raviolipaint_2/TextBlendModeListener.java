/*
 * Spinner listener that stores the selected position as the text tool's blend mode, the value
 * ApplyClickListener passes to drawText. It then invalidates the screen when an activity and
 * screen exist.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class TextBlendModeListener implements AdapterView.OnItemSelectedListener {

    final TextTool owner;

    TextBlendModeListener(TextTool editor) {
        owner = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.blendMode = position;
        if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
            owner.controller.getActivity().getScreen().invalidate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
