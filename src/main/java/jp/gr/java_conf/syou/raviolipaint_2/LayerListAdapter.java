/*
 * Fills the layer panel list from the activity's current project, top layer first, and binds each
 * row's name, alpha, blend mode, visibility checkbox and highlight. The activity is held only
 * weakly, so the methods check it and the project before use and fall back to an empty list when
 * either is gone.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The type Layer list adapter.
 */
class LayerListAdapter extends BaseAdapter {
	/**
	 * The Activity ref.
	 */
	WeakReference<MainActivity> activityRef;

	private LayoutInflater inflater;

	/**
	 * Instantiates a new Layer list adapter.
	 *
	 * @param activity the activity
	 */
	public LayerListAdapter(MainActivity activity) {
		activityRef = new WeakReference<MainActivity>(activity);
		inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
		int count = 0;
		if (activityRef == null) {
			return 0;
		}
		MainActivity activity = activityRef.get();
		if (activity == null) {
			return 0;
		}
		if (!activity.hasProject()) {
			return 0;
		}
		count = activity.getProject().getLayerCount();
        return count;
    }

    @Override
    public Object getItem(int index) {
        Object layer = null;

		if (activityRef == null) {
			return 0;
		}
		MainActivity activity = activityRef.get();
		if (activity == null) {
			return 0;
		}

		if (activity.hasProject()) {
			layer = activity.getProject().getLayer(index);
		}

        return layer;
    }

	@Override
	public long getItemId(int position) {
		// Maps a row to a layer index in reverse order: with 3 layers, row 0 gives 2 and row 2
		// gives 0.
		return getCount() - position - 1;
	}


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
		// rows are shown in reverse layer order
		index = (int) getItemId(index);

        View v = convertView;
        if (v == null){
            v = inflater.inflate(R.layout.layer_list_row, parent, false);
        }

        TextView textName = (TextView)v.findViewById(R.id.list_row_name);
        TextView textAlpha = (TextView)v.findViewById(R.id.list_row_alpha);
        TextView textBlendMode = (TextView)v.findViewById(R.id.list_row_mode);
        CheckBox checkVisibility = (CheckBox) v.findViewById(R.id.list_row_visibility);

        // Index has already been converted to a layer index, so getItem fetches the layer this row
        // shows.
        Project.Resouce entry = (Project.Resouce) getItem(index);
        if (entry != null) {
            textName.setText(entry.getName());
            textAlpha.setText(entry.getAlpha() + "%");
            textBlendMode.setText(Project.blendModeLabelRes(entry
					.getBlendMode()));
            // The old listener is removed first so that setChecked on a recycled row does not fire
            // it and change the layer that row was bound to before.
            checkVisibility.setOnCheckedChangeListener(null);
            checkVisibility.setChecked(entry.isVisibility());
            checkVisibility.setOnCheckedChangeListener(new LayerVisibilityListener(this, index));
        }
		// Only the row of the project's current layer gets the highlight colour; every other row,
		// including recycled ones, is reset to transparent.
		if (!(activityRef.get() != null && activityRef.get().hasProject() &&
				activityRef.get().getProject().getCurrentIndex() == index)) {
        	v.setBackgroundColor(Color.TRANSPARENT);
		} else {
        	v.setBackgroundColor(0xff455a64);
		}
        return v;
    }

}
