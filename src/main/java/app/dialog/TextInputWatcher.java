package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed text in the "default_string" argument, so a recreated dialog shows it again.
 */
class TextInputWatcher implements TextWatcher {
    final TextInputDialog dialog;

    TextInputWatcher(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the argument always holds the whole current text, an empty
        // string once the field is cleared.
        dialog.getArguments().putString("default_string", s.toString());
    }
}
