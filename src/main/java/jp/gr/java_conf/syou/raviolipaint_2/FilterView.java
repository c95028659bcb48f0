package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import util.Filter;
import util.FilterFactory;

/**
 * Filter menu: a spinner of the filters, the chosen filter's options, and a button that applies it
 * to the current layer and closes the popup.
 */
public class FilterView extends ScrollView implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Filters are made from indices 0..29, and a filter's spinner position is its index.
	 */
	private static final int FILTER_COUNT = 30;
	// The filters keep their options in static fields, so the chosen filter is kept the same way.
	private static int filterIndex = 0;

	private final MainActivity activity;
	private final ToolController toolManager;
	private final Filter[] filters = new Filter[FILTER_COUNT];
	private final LinearLayout options;

	public FilterView(MainActivity activity, ToolController toolManager) {
		super(activity);
		this.activity = activity;
		this.toolManager = toolManager;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setMinimumWidth(AppUtils.dpToPixelsRounded(280, activity));
		addView(root);

		String[] titles = new String[FILTER_COUNT];
		for (int i = 0; i < FILTER_COUNT; i++) {
			filters[i] = FilterFactory.create(i);
			titles[i] = filters[i].getTitle(activity);
		}

		// Dialog mode shows the whole list, not a drop-down.
		Spinner spinner = new Spinner(activity, Spinner.MODE_DIALOG);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		root.addView(spinner);

		options = new LinearLayout(activity);
		options.setOrientation(LinearLayout.VERTICAL);
		root.addView(options);

		Button apply = new Button(activity);
		apply.setText(android.R.string.ok);
		apply.setOnClickListener(this);
		root.addView(apply);

		// The first layout reports the selection, which builds its options.
		spinner.setSelection(filterIndex);
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		filterIndex = position;
		// The old controls are removed first, so only the chosen filter's options are shown.
		options.removeAllViews();
		filters[position].buildOptions(options, activity);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		// filterIndex is static, so it holds the last choice made in any FilterView.
		Filter filter = filters[filterIndex];
		// A filter whose settings change nothing is skipped, so no empty undo step is made.
		if (filter.isEnabled() && activity.hasProject()) {
			// The background colour and mask are taken at the moment of the press.
			activity.setFilter(new FilterTask(filter, toolManager.getBackgroundColor(), activity.getProject().getMask()));
		}
		// The popup closes whether or not a task was set.
		activity.dismissPopup();
	}
}
