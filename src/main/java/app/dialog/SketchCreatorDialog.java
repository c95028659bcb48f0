/*
 * Builds the new-sketch dialog: width and height fields, a preset spinner, a swap button, and OK
 * and Cancel. SizePresetListener writes preset sizes into the fields, SwapSizeClickListener
 * exchanges them, and SizeDialogClickListener receives the fields and spinner for OK. onCreateView
 * hides the soft keyboard when the dialog opens.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.R;

public class SketchCreatorDialog extends DialogFragment {
    public SketchCreatorDialog() {
    }

    /**
     * Maps a spinner position to a width and height. Positions 1 to 5 have their own sizes, while
     * 0 and any other value give 512 by 768; position 4, for example, gives 800 by 800.
     */
    final Point getSizePreset(int id) {
        Point p;
        switch (id) {
        case 1:
            p = new Point(720, 1080);
            break;
        case 2:
            p = new Point(600, 800);
            break;
        case 3:
            p = new Point(768, 1024);
            break;
        case 4:
            p = new Point(800, 800);

            break;
        case 5:
            p = new Point(1024, 1024);
            break;
        case 0:
            default:
                p = new Point(512, 768);
                break;
        }
        return p;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_sketch_creator, null, false);
        // Making the root focusable and giving it focus keeps the first EditText from taking focus
        // and bringing up the keyboard.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        final EditText widthText = (EditText) view.findViewById(R.id.editText1);
        final EditText heightText = (EditText) view.findViewById(R.id.editText2);
        final Spinner sizepresetSpinner = (Spinner) view.findViewById(R.id.spinner1);
        sizepresetSpinner.setOnItemSelectedListener(
                new SizePresetListener(this, widthText, heightText));
        ImageButton swapButton = (ImageButton) view.findViewById(R.id.imageButton1);
        swapButton.setOnClickListener(new SwapSizeClickListener(this, widthText, heightText));
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.action_settings)
                .setPositiveButton(android.R.string.ok,
                        new SizeDialogClickListener(
                                this, widthText, heightText, sizepresetSpinner))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment builds the dialog in
        // onCreateDialog before asking for a view. The hidden keyboard state matches the focused
        // root set above.
        getDialog().getWindow()
                .setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
