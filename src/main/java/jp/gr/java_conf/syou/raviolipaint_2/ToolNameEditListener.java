package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import app.dialog.TextInputDialog;

/**
 * The type Tool name edit listener.
 */
class ToolNameEditListener implements android.view.View.OnLongClickListener {
	/**
	 * The Activity.
	 */
	final MainActivity activity;
	private final TextView toolNameView;

			/**
	 * Instantiates a new Tool name edit listener.
	 *
	 * @param activity the activity
	 * @param toolNameView the tool name view
	 */
	ToolNameEditListener(MainActivity activity, TextView toolNameView){
		this.activity = activity;
		this.toolNameView = toolNameView;
	}

	@Override
	public boolean onLongClick(View v) {
		// The popup is closed before the dialog opens. The dialog gets the row's text as its
		// initial value and the row's tag as its identifier.
		activity.dismissPopup();
		FragmentManager fm = activity.getFragmentManager();
		TextInputDialog.newInstance(
				activity.getString(R.string.action_settings),
				String.valueOf(toolNameView.getText()), 0,
				String.valueOf(toolNameView.getTag()), true, null
		).show(fm, "edit_tool_name");
		// Returning true consumes the long click, so no normal click follows it.
		return true;
	}

}
