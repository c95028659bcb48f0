/*
 * Handler for the chooser's OK button. It joins the dialog's 'directory' and 'file' arguments, so
 * /sdcard and a.png become /sdcard/a.png, and passes that path with the dialog's tag to
 * MainActivity.onPathChosen.
 */
package ui.filechooser;

import android.content.DialogInterface;

import java.io.File;

import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class ConfirmListener implements DialogInterface.OnClickListener
{
    final FileChooserDialog dialog;

    ConfirmListener(FileChooserDialog __dialog)
    {
        dialog = __dialog;
    }

    @Override
    public void onClick(DialogInterface __dialog, int __which)
    {
        String directory = dialog.getArguments().getString("directory");
        String file = dialog.getArguments().getString("file");
        String selectedPath = directory + File.separator + file;

        MainActivity activity = (MainActivity) dialog.getActivity();

        // A fragment with no activity reports nothing.
        if (activity != null)
        {
            activity.onPathChosen(dialog.getTag(), selectedPath);
        }
    }
}
