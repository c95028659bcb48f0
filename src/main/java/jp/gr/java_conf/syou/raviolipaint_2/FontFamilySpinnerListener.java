/*
 * Spinner listener that passes the selected position to the text tool's settings as the font
 * family index. It then invalidates the screen, when an activity and screen exist, so the preview
 * redraws.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class FontFamilySpinnerListener implements AdapterView.OnItemSelectedListener {

    final TextTool owner;

    FontFamilySpinnerListener(TextTool editor) {
        owner = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.settings.setFontFamily(position);
        if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
            owner.controller.getActivity().getScreen().invalidate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
