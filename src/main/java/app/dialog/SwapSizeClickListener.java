/*
 * Exchanges the texts of the width and height fields when the swap button is tapped.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;

class SwapSizeClickListener implements View.OnClickListener {
    final SketchCreatorDialog dialog;
    private final EditText widthField;
    private final EditText heightField;

    SwapSizeClickListener(SketchCreatorDialog dialog,
            EditText widthField, EditText heightField) {
        this.dialog = dialog;
        this.widthField = widthField;
        this.heightField = heightField;
    }

    @Override
    public void onClick(View view) {
        // Unparsable text counts as 0. For example, width "600" and an empty height become width
        // "0" and height "600".
        int w = AppUtils.parseIntOrDefault(widthField.getText().toString(), 0);
        int h = AppUtils.parseIntOrDefault(heightField.getText().toString(), 0);
        widthField.setText(String.valueOf(h));
        heightField.setText(String.valueOf(w));
    }
}
