/*
 * Shows a wait message while SaveLoader saves the current project, then reports the result.
 * onActivityCreated starts loader 0 with the fragment's arguments, and onCreateLoader reads mode,
 * path and overwrite from them and fetches the project from the Globals application. When loading
 * finishes, the result goes to MainActivity.showSaveResult and the dialog is dismissed. onCancel
 * instead destroys the loader and shows a cancel toast.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.gr.java_conf.syou.raviolipaint_2.Globals;
import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;
import jp.gr.java_conf.syou.raviolipaint_2.Project;
import jp.gr.java_conf.syou.raviolipaint_2.R;

public class SaveProgressDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean> {
    public SaveProgressDialog() {}

    /**
     * The loader passes the "overwrite" argument on as the overwrite flag of Project.saveAsZip.
     */
    public static SaveProgressDialog newInstance(
            boolean exportMode, String filename, boolean overwrite) {
        SaveProgressDialog d = new SaveProgressDialog();
        // The back key and outside taps cannot close it; it closes once the save reports back.
        d.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean("mode", exportMode);
        args.putString("path", filename);
        args.putBoolean("overwrite", overwrite);
        d.setArguments(args);
        return d;
    }

    /* LoaderCallbacks implements */
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle extras) {
        SaveLoader loader = null;
        // Without arguments no loader is created and null is returned.
        if (extras != null) {
            String path = extras.getString("path");
            boolean overwrite = extras.getBoolean("overwrite", false);
            boolean exportMode = extras.getBoolean("mode", false);
            Application a = getActivity().getApplication();
            Project p;
            // With any other Application class the project is null, and SaveLoader then reports
            // failure without saving.
            if (a instanceof Globals) {
                p = ((Globals) a).getCurrentProject();
            }
            else {
                p = null;
            }
            loader = new SaveLoader(
                    getActivity().getApplicationContext(), exportMode, path, p, overwrite);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // do nothing
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        onSaveResult(loader, success);
    }

    public void onSaveResult(Loader<Boolean> loader, Boolean success) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSaveResult(success);
        }
        dismissProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader 0. After the activity is recreated, the running
        // save is kept and its result redelivered instead of a second save starting.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    public void dismissProgress() {
        onDismiss(getDialog());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Destroying the loader detaches these callbacks, so onLoadFinished does not run for this
        // save.
        getLoaderManager().destroyLoader(0);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showCancelToast();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログのレイアウトを取得
        LayoutInflater factory = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_progress, null, false);
        // Reuses the generic progress layout and swaps in the save message.
        TextView message = (TextView) view.findViewById(R.id.textView1);
        message.setText(R.string.mes_wait_for_save);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
