/*
 * Shows a non-cancelable progress dialog while ProjectLoader opens a project in the background,
 * either from a zip archive or from a directory, and reports the loaded project to MainActivity.
 * newInstance stores the path and archive flag, and onActivityCreated starts loader id 0 with
 * them. onCreateLoader builds the ProjectLoader, and onLoadFinished hands the result to
 * notifyResult. extractZip is a static helper that ProjectLoader calls to unpack an archive into
 * its workspace directory.
 */
package app.dialog;

import android.app.AlertDialog;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;
import jp.gr.java_conf.syou.raviolipaint_2.Project;
import jp.gr.java_conf.syou.raviolipaint_2.R;

public class ProjectLoadDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * fromArchive is stored under "mode": true means strPath names an archive to unpack, false
     * means a project directory or, when the path is empty, the workspace.
     */
    public static ProjectLoadDialog  newInstance(String strPath, boolean fromArchive) {
        ProjectLoadDialog frag = new ProjectLoadDialog();
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("path", strPath);
        args.putBoolean("mode", fromArchive);
        frag.setArguments(args);
        return frag;
    }

    public ProjectLoadDialog() {
    }

    private void dismissDialog() {
        this.onDismiss(this.getDialog());
    }

    /**
     * Id 0 must match the id destroyed in onCancel. An existing loader with that id is reused
     * rather than restarted.
     */
    private void startLoader(Bundle args) {
        this.getLoaderManager().initLoader(0, args, this);
    }

    /**
     * Extracts every file entry into destDir. It returns false when opening, reading or writing
     * fails; those IOExceptions are printed.
     */
    static boolean extractZip(String strPath, File destDir) throws IOException {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        ZipEntry ze;

        try {
            fis = new FileInputStream(strPath);
            try {
                zis = new ZipInputStream(fis);

                // The trailing separator makes the prefix test exact. With destination /w/ws, an
                // entry resolving to /w/ws2/a gives "/w/ws2/a", which does not start with
                // "/w/ws/".
                String destPath = destDir.getCanonicalPath() + File.separator;
                while ((ze = zis.getNextEntry()) != null) {
                    File outFile = new File(destDir, ze.getName());
                    // skip entries that would be written outside the destination directory
                    if (!outFile.getCanonicalPath().startsWith(destPath)) {
                        zis.closeEntry();
                        continue;
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(outFile));
                    try {
                        // Copies the current entry in 1024-byte chunks until read returns -1 at
                        // the end of that entry.
                        byte[] bs = new byte[1024];
                        int len = 0;
                        while ((len = zis.read(bs)) != -1) {
                            bos.write(bs, 0, len);
                        }
                        zis.closeEntry();
                    } finally {
                        // The output file is closed even if copying throws.
                        bos.close();
                    }
                }
            } finally {
                // Closing zis also closes fis beneath it. The outer finally still closes fis for
                // the case where zis was never created.
                if (zis != null) {
                    zis.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        return true;
    }


    /**
     * A null project is reported as failure, and the project itself is passed along either way.
     */
    public void notifyResult(Loader<Project> loader, Project data) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onProjectLoaded(data != null, data);
        }

        this.dismissDialog();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.startLoader(this.getArguments());
    }

    public void onCancel(DialogInterface dialog) {

        // Destroys loader 0 before showing MainActivity's cancel toast.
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
        ((TextView) contentView.findViewById(R.id.textView1)).setText(R.string.mes_wait_for_load);


        return new AlertDialog.Builder(getActivity()).setView(contentView)
                .create();
    }


    @Override
    public Loader<Project> onCreateLoader(int id, Bundle args) {

        ProjectLoader loader = null;
        // Without arguments no loader is built and null is returned.
        if (args != null) {

            String strPath = args.getString("path");
            // A missing "mode" defaults to archive loading, unlike the false default the export
            // dialogs use for overwrite.
            boolean fromArchive = args.getBoolean("mode", true);

            loader = new ProjectLoader(getActivity().getApplicationContext(), strPath, fromArchive);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The cast relies on ProjectLoader returning a Project or null from loadInBackground.
        this.notifyResult(loader, (Project) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
