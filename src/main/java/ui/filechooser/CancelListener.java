/*
 * Handler for the chooser's cancel button; its click does nothing, and the dialog closes on its
 * own.
 */
package ui.filechooser;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
    final FileChooserDialog dialog;

    CancelListener(FileChooserDialog __dialog)
    {
        dialog = __dialog;
    }

    @Override
    public void onClick(DialogInterface __dialog, int __which)
    {
    }
}
