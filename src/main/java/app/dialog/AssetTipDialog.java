/*
 * Shows the assets of one folder as a tappable grid inside an AlertDialog with a Cancel button.
 * newInstance stores the caller's dialog id and folder in the arguments. onCreateDialog reads the
 * folder for AssetTipAdapter, and AssetTipClickListener later reads the id back when an item is
 * picked.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.GridView;

import jp.gr.java_conf.syou.raviolipaint_2.R;

public class AssetTipDialog extends DialogFragment {
	public AssetTipDialog() {
		super();
	}

	public static AssetTipDialog newInstance(int dialogId, String folderName) {
		AssetTipDialog adialog = new AssetTipDialog();
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		args.putString("folder", folderName);
		adialog.setArguments(args);
		return adialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity().getApplicationContext();
		final GridView view = (GridView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_tip_select, null, false);
		// A missing "folder" argument falls back to the empty string, which lists the asset root.
		view.setAdapter(new AssetTipAdapter(this, getActivity()
				.getApplicationContext(), getArguments().getString("folder", "")));
		view.setOnItemClickListener(new AssetTipClickListener(this));
		return new AlertDialog.Builder(getActivity()).setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
