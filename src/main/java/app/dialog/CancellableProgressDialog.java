/*
 * Shows a non-cancelable progress dialog whose only exit for the user is its Cancel button,
 * reported to a CancelListener. Saving instance state records a cancel flag and cancels at once. A
 * recreated instance reads the flag back and, on resume, cancels and dismisses itself, so the
 * operation is cancelled whenever state is saved.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.gr.java_conf.syou.raviolipaint_2.R;

public class CancellableProgressDialog extends DialogFragment {
    /**
     * Set only through newInstance. A fragment rebuilt by the framework runs the no-arg
     * constructor, so this stays null and its cancels reach no listener.
     */
    private CancelListener l;

    private boolean cancelFlag = false;

    public CancellableProgressDialog() {}

    public static CancellableProgressDialog newInstance(CancelListener l) {
        CancellableProgressDialog d = new CancellableProgressDialog();
        // The back key and outside taps are ignored, so cancelling has to go through the button.
        d.setCancelable(false);
        d.setListener(l);
        return d;
    }

    private void setListener(CancelListener l) {
        this.l = l;
    }

    public void dismissProgress() {
        onDismiss(getDialog());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (l != null) {
            l.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログのレイアウトを取得
        LayoutInflater factory = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_progress, null, false);
        if (savedInstanceState != null) {
            cancelFlag = savedInstanceState.getBoolean("cacel_flag", false);
        }
        return new AlertDialog.Builder(getActivity()).setView(view)
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cancelFlag) {
            onCancel(getDialog());
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true regardless of cancelFlag, under the same "cacel_flag" key that
        // onCreateDialog reads.
        outState.putBoolean("cacel_flag", true);
        onCancel(getDialog());
    }
}
