/*
 * Background loader that writes a project as an OpenRaster file through OpenRasterExporter and, on
 * success, adds a MediaStore row for it; loadInBackground returns the Boolean outcome that
 * ArchiveExportDialog receives.
 */
package app.dialog;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import jp.gr.java_conf.syou.raviolipaint_2.Project;

import util.OpenRasterExporter;

class MediaRegisterLoader extends AsyncTaskLoader {
    private Context context;
    private boolean overwrite;
    private Project project;
    private String path;

    /**
     * Argument order is context, path, project, overwrite, unlike ImageSaveLoader, which takes the
     * project before the path.
     */
    public MediaRegisterLoader(Context context, String path, Project project, boolean overwrite) {
        super(context);

        this.path = path;
        this.overwrite = overwrite;
        this.project = project;
        this.context = context;
    }

    public Boolean registerMedia() {
        // Without a project nothing is written and the result is false.
        if (this.project == null) {
            return false;
        }

        if (OpenRasterExporter.saveOra(project, path, overwrite)) {
            // A null context skips the registration, but the call still returns true since saveOra
            // succeeded.
            if (context != null) {
                // 書き出したファイルをギャラリー・メディアに登録・通知します。
                ContentValues values = new ContentValues();
                ContentResolver contentResolver = context.getContentResolver();
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/openraster");
                // Both the title and data columns hold the full output path.
                values.put(MediaStore.Images.ImageColumns.TITLE, this.path);
                values.put(MediaStore.Images.ImageColumns.DATA, this.path);
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return true;
        }

        return false;
    }

    @Override
    public Object loadInBackground() {
        return registerMedia();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.stopLoading();
        // After reset, the null project makes registerMedia return false.
        context = null;
        path = null;
        project = null;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept, so each start runs the export again in the background.
        this.forceLoad();
    }
}
