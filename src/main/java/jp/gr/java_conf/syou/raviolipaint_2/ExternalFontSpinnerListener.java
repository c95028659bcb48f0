/*
 * Spinner listener that switches the text tool between built-in font families and a font file.
 * Position 0 clears the font path and enables the family spinner. Any other position builds the
 * path from the spinner's tag and the selected item name, then disables the family spinner. Either
 * branch invalidates the screen when an activity and screen exist.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class ExternalFontSpinnerListener implements AdapterView.OnItemSelectedListener {

    final TextTool owner;
    private final Spinner familySpinner;

    ExternalFontSpinnerListener(TextTool editor, Spinner familySpinner) {
        owner = editor;
        this.familySpinner = familySpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            owner.settings.setFontPath(null);
            if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
                owner.controller.getActivity().getScreen().invalidate();
            }
            familySpinner.setEnabled(true);
        } else {
            String name = (String) parent.getItemAtPosition(position);
            // The adapter view's tag must hold a String directory; e.g. tag "/fonts" with item
            // "a.ttf" gives the path "/fonts/a.ttf".
            String path = (String) parent.getTag();
            owner.settings.setFontPath(path + "/" + name);
            if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
                owner.controller.getActivity().getScreen().invalidate();
            }
            familySpinner.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
