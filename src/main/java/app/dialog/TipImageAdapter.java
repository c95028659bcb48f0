/*
 * Supplies a grid with thumbnails of PNG files from a directory on storage. The constructor takes
 * absolute paths from TipSelectDialog.listPngFiles. getItem returns a path, which getView decodes
 * for its thumbnail and TipItemClickListener decodes again when it is picked.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.R;

public class TipImageAdapter extends BaseAdapter {
    final TipSelectDialog dialog;
	private Context context;
	private final String[] files;

	public TipImageAdapter(TipSelectDialog dialog, Context context,
			String basePath) {
		this.dialog = dialog;
		this.context = context;
		// Null when the directory could not be listed; getCount then reports 0.
		files = dialog.listPngFiles(basePath);
	}

	public String getPathAt(int position) {
		String ret = "";
		if (files != null) {
			if (position >= 0 && position < files.length) {
				// Paths are already absolute, so no folder is prepended. Out-of-range positions
				// give the empty string.
				ret = files[position];
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		return (files == null) ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		return getPathAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// 64dp四方程度とする
			int pixel = AppUtils.dpToPixelsRounded(64f, parent.getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(pixel, pixel));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// Decoded anew on each bind with an argument of 50. A null result shows the help icon
		// instead.
		Bitmap sampleImage = AppUtils.decodeSampledFile(getPathAt(position), 50);
		if (sampleImage != null) {
			imageView.setImageBitmap(sampleImage);
			// The tip is shown as it is; an opaque tint would cover an opaque image.
			imageView.setColorFilter(null);
		} else {
			imageView.setImageResource(R.drawable.ic_action_help);
			imageView.setColorFilter(null);
		}

		return imageView;
	}
}
