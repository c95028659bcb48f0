package app.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Collects the title, message, items and buttons of a ChoiceListDialog in its arguments, so the
 * dialog can rebuild itself after recreation. Int values are resource ids, resolved when shown.
 */
public class DialogBuilder {
    /**
     * Keys must match those ChoiceListDialog reads: a string under the key, a resource id under
     * key + "_id".
     */
    private final Bundle args = new Bundle();
    private boolean cancelable = true;

    public DialogBuilder() {
    }

    /**
     * If both forms of the title are set, the string wins when the dialog is built.
     */
    public void setTitle(int titleId) {
        args.putInt("title_id", titleId);
    }

    public void setTitle(String title) {
        args.putString("title", title);
    }

    public void setMessage(String message) {
        args.putString("message", message);
    }

    public void setItems(String[] items) {
        args.putStringArray("items", items);
    }

    public void setPositiveButton(int textId) {
        args.putInt("positive_id", textId);
    }

    public void setPositiveButton(String text) {
        args.putString("positive", text);
    }

    public void setNegativeButton(int textId) {
        args.putInt("negative_id", textId);
    }

    public void setNegativeButton(String text) {
        args.putString("negative", text);
    }

    /**
     * The neutral button takes only a resource id here.
     */
    public void setNeutralButton(int textId) {
        args.putInt("neutral_id", textId);
    }

    public void setIcon(int iconId) {
        args.putInt("icon", iconId);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * The bundle is handed back to the callback as its params, e.g. "output_file_path".
     */
    public void setArguments(Bundle params) {
        args.putBundle("params", params);
    }

    public DialogFragment create() {
        ChoiceListDialog dialog = new ChoiceListDialog();
        // The fragment gets a copy of the top-level entries, so later setter calls don't change a
        // dialog already created.
        dialog.setArguments(new Bundle(args));
        // Cancelable is set on the fragment, not stored in the arguments; it is true unless
        // changed.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
