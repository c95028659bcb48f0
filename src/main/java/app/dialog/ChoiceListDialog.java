/*
 * Rebuilds an AlertDialog from the fragment arguments each time onCreateDialog runs, so a
 * recreated fragment shows the same content. Title and button texts go through getText, which
 * accepts a literal string or a resource id, while message, items and icon are each read from one
 * key. The callback is picked in onAttach, which the framework calls before the dialog can be
 * cancelled.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Message or item list with up to three buttons, built from the arguments DialogBuilder stores.
 * Items and buttons report to the callback through ButtonClickListener, a cancel through
 * onDialogAction.
 */
public class ChoiceListDialog extends DialogFragment {
    DialogCallback callback;

    public ChoiceListDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement DialogCallback gets an EmptyDialogCallback around
        // this fragment, so callback is set either way.
        callback = activity instanceof DialogCallback ? (DialogCallback) activity : new EmptyDialogCallback(this);
    }

    /**
     * A string stored under the key wins over a resource id stored under key + "_id".
     */
    private CharSequence getText(Bundle args, String key) {
        String text = args.getString(key);
        // Bundle.getInt gives 0 for a missing key, so 0 counts as unset; with neither key, null is
        // returned.
        if (text == null && args.getInt(key + "_id") != 0) {
            text = getActivity().getString(args.getInt(key + "_id"));
        }
        return text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ButtonClickListener listener = new ButtonClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(args, "title"));
        if (args.getInt("icon") != 0) {
            builder.setIcon(args.getInt("icon"));
        }
        if (args.getString("message") != null) {
            builder.setMessage(args.getString("message"));
        }
        if (args.getStringArray("items") != null) {
            builder.setItems(args.getStringArray("items"), listener);
        }
        // Each button appears only when its text resolves, so a builder without button keys gives
        // a dialog with no buttons.
        if (getText(args, "positive") != null) {
            builder.setPositiveButton(getText(args, "positive"), listener);
        }
        if (getText(args, "negative") != null) {
            builder.setNegativeButton(getText(args, "negative"), listener);
        }
        if (getText(args, "neutral") != null) {
            builder.setNeutralButton(getText(args, "neutral"), listener);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onDialogAction(getTag(), getArguments().getBundle("params"));
    }
}
