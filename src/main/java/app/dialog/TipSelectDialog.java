/*
 * Lets the user pick a PNG from the app's external "tip" directory in a grid dialog.
 * onCreateDialog checks the storage state. When storage is mounted, it attaches a TipImageAdapter
 * over that directory and a TipItemClickListener and shows the directory path as the title;
 * otherwise the grid stays empty under a not-mounted title.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.syou.raviolipaint_2.R;

public class TipSelectDialog extends DialogFragment {
	public TipSelectDialog() {
	}

	public static TipSelectDialog newInstance(int dialogId) {
		TipSelectDialog adialog = new TipSelectDialog();
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		adialog.setArguments(args);
		return adialog;
	}

	/* ファイル一覧取得(拡張子) */
	String[] listPngFiles(String basePath) {
		// Returns absolute paths of regular files whose name ends in ".png", matched
		// case-sensitively. It returns null when listFiles fails and an empty array when nothing
		// matches.
		String[] fileList = null;
		List<String> pathList = new ArrayList<String>();

		File[] listedFiles = new File(basePath).listFiles();
		if (listedFiles != null) {
			for (int k = 0; k < listedFiles.length; ++k) {
				if (listedFiles[k].isFile()
						&& listedFiles[k].getName().endsWith(".png")) {
					pathList.add(listedFiles[k].getAbsolutePath());
				}
			}
			fileList = pathList.toArray(new String[0]);
		}
		return fileList;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity().getApplicationContext();
		final GridView view = (GridView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_tip_select, null, false);
		String title = "External media not mounted.";
		String tipSubDir = "tip";
		/* 外部ストレージチェック */
		String state = Environment.getExternalStorageState();
		// Read-only media still allows the tips to be listed and decoded.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// getExternalFilesDir creates the "tip" directory when it does not yet exist.
			String tipPath = view.getContext().getExternalFilesDir(tipSubDir)
					.getAbsolutePath();
			view.setAdapter(new TipImageAdapter(this, getActivity()
					.getApplicationContext(), tipPath));
			view.setOnItemClickListener(new TipItemClickListener(this));
			title = tipPath;
		}
		return new AlertDialog.Builder(getActivity()).setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setTitle(title).create();
	}
}
