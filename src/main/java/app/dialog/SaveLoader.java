/*
 * Runs a project save off the main thread as an AsyncTaskLoader that yields success. Starting the
 * loader forces a load, and loadInBackground calls saveProject. A reset drops the context, path
 * and project, after which saveProject returns false.
 */
package app.dialog;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;

import jp.gr.java_conf.syou.raviolipaint_2.Project;

class SaveLoader extends AsyncTaskLoader<Boolean> {
    private String path;
    private Context context;
    private boolean overwrite;
    private boolean exportMode;
    private Project project;

    public SaveLoader(Context context, boolean exportMode, String filePath,
            Project project, boolean overwrite) {
        super(context);
        path = filePath;
        this.context = context;
        this.overwrite = overwrite;
        this.exportMode = exportMode;
        this.project = project;
    }

    /**
     * コンテキストとプロジェクトが有効ならプロジェクトデータを保存する
     *
     * @return せいこう: true, 失敗: false
     */
    public Boolean saveProject() {
        Boolean ret = false;
        if (context != null && project != null) {
            // Plain saves go to the app's private "workspace" directory and ignore path and
            // overwrite. Export mode calls saveAsZip with path and overwrite.
            if (!exportMode) {
                ret = project.saveToDirectory(new File(context.getFilesDir(), "workspace"));
            }
            else {
                ret = project.saveAsZip(context, path, overwrite);
            }
        }
        return ret;
    }

    /* implements */
    @Override
    public Boolean loadInBackground() {
        return saveProject();
    }

    @Override
    protected void onReset() {
        super.onReset();
        stopLoading();
        path = null;
        context = null;
        project = null;
    }

    @Override
    protected void onStartLoading() {
        // Loads again on every start; no earlier result is cached and redelivered.
        forceLoad();
    }
}
