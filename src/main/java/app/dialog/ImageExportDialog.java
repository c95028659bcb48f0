/*
 * Shows a non-cancelable progress dialog while a background loader renders the current project and
 * saves it as a PNG. newInstance stores the output path and overwrite flag, and onActivityCreated
 * starts loader id 0 with them. onCreateLoader builds an ImageSaveLoader with the application's
 * current project. onLoadFinished passes the Boolean outcome to notifyResult, which tells
 * MainActivity and closes the dialog.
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

public class ImageExportDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * These keys differ from ArchiveExportDialog's: "output_name" and "output_overwrite" must
     * match what onCreateLoader reads.
     */
    public static ImageExportDialog  newInstance(String path, boolean overwrite) {
        ImageExportDialog frag = new ImageExportDialog();
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("output_name", path);
        args.putBoolean("output_overwrite", overwrite);
        frag.setArguments(args);
        return frag;
    }

    public ImageExportDialog() {
    }

    public void dismissDialog() {
        this.onDismiss(this.getDialog());
    }

    public void notifyResult(Loader<Boolean> loader, Boolean result) {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSaveResult(result);
        }

        this.dismissDialog();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 must match the id onCancel destroys. An existing loader with that id is
        // reconnected rather than started again.
        this.getLoaderManager().initLoader(0, this.getArguments(), this);
    }

    /**
     * Destroys loader 0 before showing MainActivity's cancel toast.
     */
    public void onCancel(DialogInterface dialog) {

        this.getLoaderManager().destroyLoader(0);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showCancelToast();
        }
    }

    /**
     * Builds a progress dialog with no buttons, only the inflated layout and its wait-for-export
     * text.
     */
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
        ImageSaveLoader loader = null;
        if (args != null) {


            String filename = args.getString("output_name");
            boolean ow = args.getBoolean("output_overwrite", false);

            Application app = this.getActivity().getApplication();
            Project pro = null;
            if (app instanceof Globals) {
                pro = ((Globals) app).getCurrentProject();
            }


            // ImageSaveLoader takes the project before the path, the reverse of
            // MediaRegisterLoader's order. A null project makes the save return false.
            loader = new ImageSaveLoader(app.getApplicationContext(), pro, filename, ow);
        }


        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        this.notifyResult(loader, (Boolean) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
