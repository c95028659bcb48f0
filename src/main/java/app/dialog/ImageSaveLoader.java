/*
 * Background loader that renders a project to a bitmap and writes it as a PNG, returning whether
 * the save succeeded; its inputs stay in fields until reset clears them.
 */
package app.dialog;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.Project;

class ImageSaveLoader extends AsyncTaskLoader {
    private Context context;
    private Project project;
    private String path;
    private boolean overwrite;


    public ImageSaveLoader(Context context, Project project, String path, boolean overwrite) {
        super(context);
        this.context = context;
        this.project = project;
        this.path = path;
        this.overwrite = overwrite;
    }

    public Boolean saveImage() {

        boolean result = false;

        // Any missing input yields false before anything is rendered.
        if (this.context == null || this.path == null || this.path.isEmpty() || this.project == null) {
            return result;
        }

        File outFile = new File(this.path);
        // Without overwrite, an existing file ends the save early, so the render is skipped.
        if (!this.overwrite) {
            if (outFile.exists()) {

                return result;
            }
        }

        Bitmap bitmapImage = this.project.renderToBitmap();

        if (bitmapImage != null) {
            result = AppUtils.saveBitmapAsPng(context, this.path, bitmapImage, this.overwrite);
            // The bitmap is recycled after the save, whatever its result.
            bitmapImage.recycle();
        }

        return result;
    }

    @Override
    public Object loadInBackground() {
        return saveImage();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.stopLoading();

        // With these cleared, a later saveImage returns false at the first guard.
        this.path = null;
        this.context = null;
        this.project = null;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept, so each start runs the save in the background again.
        this.forceLoad();
    }
}
