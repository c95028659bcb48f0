package ui.filechooser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the "file" argument equal to the typed name, which ConfirmListener reads, and refreshes
 * the name's colour.
 */
class FileNameWatcher implements TextWatcher
{
    final FileChooserDialog dialog;

    FileNameWatcher(FileChooserDialog __dialog)
    {
        dialog = __dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence __s, int __start, int __count, int __after)
    {
    }

    @Override
    public void onTextChanged(CharSequence __s, int __start, int __before, int __count)
    {
    }

    @Override
    public void afterTextChanged(Editable __s)
    {
        // Every edit, typed or set from code, overwrites "file". The dialog must have an arguments
        // Bundle, or this throws.
        dialog.getArguments().putString("file", __s.toString());
        // The colour refresh runs after the argument is updated.
        dialog.updateFileNameColor();
    }
}
