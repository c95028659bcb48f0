/*
 * Background loader that produces a Project, or null on failure. In archive mode it prepares a
 * "workspace" directory under the app's files directory, unpacks the archive there with
 * ProjectLoadDialog.extractZip and loads from it. Otherwise it loads from the given path, or from
 * that same workspace when no path is given.
 */
package app.dialog;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.Project;

class ProjectLoader extends AsyncTaskLoader {

    private String path = "";
    private Context context = null;
    private boolean fromArchive;

    public ProjectLoader(Context context, String path, boolean fromArchive) {
        super(context);
        this.path = path;
        this.context = context;
        this.fromArchive = fromArchive;
    }

    public Project loadProject() {
        Project result = null;

        if (this.context == null) {
            return result;
        }

        if (this.fromArchive) {

            // Archives without a project.xml entry are not unpacked and give null.
            if (AppUtils.zipContainsEntry(this.path, "project.xml")) {
                File workDir = this.context.getFilesDir();

                File workFile = new File(workDir, "workspace");

                // Makes workspace a directory before unpacking: a plain file of that name is
                // replaced, a missing one is created, and an existing directory is passed to
                // deleteRecursively.
                if (workFile.exists() && workFile.isFile()) {
                    workFile.delete();
                    workFile.mkdir();
                } else if (!workFile.exists()) {
                    workFile.mkdir();
                } else {
                    AppUtils.deleteRecursively(workFile, false);
                }
                workDir = workFile;

                try {
                    // Project.load runs only if extraction reported success.
                    if (ProjectLoadDialog.extractZip(this.path, workDir)) {
                        result = Project.load(workDir);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // An empty or null path reloads the workspace directory that archive mode unpacks
            // into.
            if (this.path == null || this.path.isEmpty()) {
                File workDir = this.context.getFilesDir();
                File workFile = new File(workDir, "workspace");
                result = Project.load(workFile);

            } else {
                File workFile = new File(this.path);
                result = Project.load(workFile);
            }
        }

        return result;
    }

    @Override
    public Object loadInBackground() {
        return loadProject();
    }

    @Override
    protected void onReset() {
        super.onReset();

        this.path = null;
        // With context cleared, a later loadProject returns null at the first check.
        this.context = null;
    }

    @Override
    protected void onStartLoading() {
        this.forceLoad();
    }
}
