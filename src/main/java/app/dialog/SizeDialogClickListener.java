/*
 * Click handler for SketchCreatorDialog's size form: it reads width and height from the two text
 * fields, replaces any value below 1 with the spinner's selected preset, and asks MainActivity to
 * create a project of that size.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class SizeDialogClickListener implements DialogInterface.OnClickListener {

    final SketchCreatorDialog owner;

    private final EditText widthInput;
    private final EditText heightInput;
    private final Spinner sizeSpinner;


    SizeDialogClickListener(SketchCreatorDialog owner, EditText widthInput,
                            EditText heightInput,
                            Spinner sizeSpinner) {
        this.owner = owner;

        this.widthInput = widthInput;
        this.heightInput = heightInput;
        this.sizeSpinner = sizeSpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int width = AppUtils.parseIntOrDefault(this.widthInput.getText().toString(), 0);
        int height = AppUtils.parseIntOrDefault(this.heightInput.getText().toString(), 0);


        // Each side falls back on its own. Width "640" with an empty height gives 640 by the
        // preset's y, since text that cannot be parsed becomes 0.
        if (width < 1) {
            width = this.owner.getSizePreset(
                    this.sizeSpinner.getSelectedItemPosition()).x;
        }
        if (height < 1) {
            height = this.owner.getSizePreset(
                    this.sizeSpinner.getSelectedItemPosition()).y;
        }

        // Outside a MainActivity the click does nothing.
        if (this.owner.getActivity() instanceof MainActivity) {
            ((MainActivity) this.owner.getActivity()).createProject(width, height);
        }
    }

}
