/*
 * Shows a non-cancelable progress dialog while a background loader writes the current project to
 * an OpenRaster file and registers it with the media store. newInstance stores the path and
 * overwrite flag as arguments. onActivityCreated passes them to loader id 0, and onCreateLoader
 * builds a MediaRegisterLoader from them and the project held by the application. onLoadFinished
 * hands the Boolean outcome to notifyResult, which reports it to MainActivity and closes the
 * dialog.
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

public class  ArchiveExportDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {
    /**
     * The keys "path" and "overwrite" must match those read in onCreateLoader.
     * setCancelable(false) keeps back presses and outside touches from closing the dialog while
     * the export runs.
     */
    public static ArchiveExportDialog  newInstance(String path, boolean overwrite) {
        ArchiveExportDialog frag = new ArchiveExportDialog();
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("overwrite", overwrite);
        frag.setArguments(args);
        return frag;
    }

    public ArchiveExportDialog() {
    }

    public void dismissDialog() {
        this.onDismiss(this.getDialog());
    }

    /**
     * Reports only when attached to a MainActivity, then closes the dialog in either case.
     */
    public void notifyResult(Loader<Boolean> loader, Boolean result) {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSaveResult(result);
        }

        this.dismissDialog();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0, the same id onCancel destroys. If a loader with that id already
        // exists, the manager reconnects to it instead of starting another export.
        this.getLoaderManager().initLoader(0, this.getArguments(), this);
    }

    public void onCancel(DialogInterface dialog) {

        // Destroys loader 0, the id started in onActivityCreated, before showing MainActivity's
        // cancel toast.
        this.getLoaderManager().destroyLoader(0);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showCancelToast();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.dialog_progress, null,
                false);
        ((TextView) contentView.findViewById(R.id.textView1)).setText(R.string.mes_wait_for_export);


        return new AlertDialog.Builder(getActivity()).setView(contentView)
                .create();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Returns null when there are no arguments. A null project is passed through, and the
        // loader then reports false.
        MediaRegisterLoader loader = null;
        if (args != null) {


            String filename = args.getString("path");
            boolean ow = args.getBoolean("overwrite", false);

            Application app = this.getActivity().getApplication();
            Project pro = null;
            if (app instanceof Globals) {
                pro = ((Globals) app).getCurrentProject();
            }

            loader = new MediaRegisterLoader(getActivity().getApplicationContext(), filename, pro, ow);
        }


        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        this.notifyResult(loader, (Boolean) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing ...
    }
}
