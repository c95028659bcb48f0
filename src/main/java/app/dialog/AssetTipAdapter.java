/*
 * Supplies a grid with thumbnails of the files in one asset folder. The constructor lists the
 * folder once through the AssetManager. getPathAt turns a position into an asset path, which
 * getItem hands to the click listener and getView decodes for display. A failed listing leaves the
 * grid empty.
 */
package app.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.R;

public class AssetTipAdapter extends BaseAdapter {
    final AssetTipDialog dialog;
    private Context context;
    /**
     * Bare asset names from the listing, or null when the listing threw, which getCount turns into
     * 0.
     */
    private final String[] files;
    private final String folder;

    public AssetTipAdapter(AssetTipDialog dialog, Context context,
            String subDirName) {
        this.dialog = dialog;
        this.context = context;
        if (subDirName == null) {
            folder = "";
        }
        else {
            folder = subDirName;
        }
        AssetManager am = dialog.getResources().getAssets();
        String[] list = null;
        try {
            list = am.list(subDirName);
        }
        catch (IOException e) {
        }
        files = list;
    }

    /**
     * Joins folder, slash and name: folder "tips" and name "pen.png" give "tips/pen.png". A null
     * list or a position outside 0..length-1 gives the empty string.
     */
    public String getPathAt(int position) {
        String ret = "";
        if (files != null) {
            if (position >= 0 && position < files.length) {
                StringBuilder sb = new StringBuilder(folder);
                sb.append("/");
                sb.append(files[position]);
                ret = sb.toString();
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
        // All items share id 0; the click listener works from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            int pixel = AppUtils.dpToPixelsRounded(64f, parent.getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(pixel, pixel));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        try {
            // Decodes the asset again on every bind. On IOException the help icon replaces it and
            // the white filter set on success is cleared.
            Bitmap sampleImage =
                    AppUtils.loadAssetBitmap(parent.getContext(),
                            getPathAt(position), 2);
            imageView.setImageBitmap(sampleImage);
            imageView.setColorFilter(0xffffffff);
        }
        catch (IOException e) {
            imageView.setImageResource(R.drawable.ic_action_help);
            imageView.setColorFilter(null);
        }

        return imageView;
    }
}
