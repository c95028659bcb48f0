/*
 * Fills the width and height fields of the sketch dialog from the preset chosen in its spinner,
 * looked up by position through getSizePreset.
 */
package app.dialog;

import android.graphics.Point;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class SizePresetListener implements AdapterView.OnItemSelectedListener {
    final SketchCreatorDialog dialog;
    private final EditText widthField;
    private final EditText heightField;

    SizePresetListener(SketchCreatorDialog dialog,
            EditText widthField, EditText heightField) {
        this.dialog = dialog;
        this.widthField = widthField;
        this.heightField = heightField;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Also runs for the spinner's initial selection, so the fields start from a preset. For
        // example, position 2 writes 600 and 800.
        Point p = dialog.getSizePreset(position);
        widthField.setText(String.valueOf(p.x));
        heightField.setText(String.valueOf(p.y));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }
}
