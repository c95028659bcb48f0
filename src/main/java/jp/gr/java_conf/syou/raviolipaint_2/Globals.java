/*
 * Keeps app-wide state for the painting app: the open Project, a flag that allows or blocks
 * saving, and a SynchronousQueue that hands save requests to an AutoSaver thread started in
 * onCreate. setCurrentProject and closeProject decide when the old project is reset.
 * projectClosed(Project) lets a worker check whether a given project is still the active, savable
 * one. Helpers write one layer to a PNG file, prepare an empty output directory, find the autosave
 * directory and keep the last used directory in the default shared preferences.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.SynchronousQueue;

import util.Native;

public class Globals extends Application {
	Project currentProject = null;
	protected boolean projectClosed = false;
	private boolean saveEnabled = true;
	/**
	 * A hand-off channel: offer only succeeds while another thread is blocked taking from it;
	 * otherwise the request is dropped and the caller does not wait.
	 */
	SynchronousQueue<Boolean> saveQueue = new SynchronousQueue<Boolean>();
	private final int maxHistory = 10;
	boolean projectRetained = false;
	/**
	 * Writes one layer to baseDir under Project.layerFileName(page) as a PNG at quality 100. An
	 * index outside the layer range returns false, so page 3 of a 3-layer project fails. Otherwise
	 * the result is what compress returns, or false on any I/O exception.
	 */
	final boolean exportPage(final File baseDir, final Project project,
			final int selectedPage) {
		if (selectedPage < 0 || selectedPage >= project.getLayerCount())
			return false;
		boolean success = false;
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(new File(baseDir,
					Project.layerFileName(selectedPage)));
			success = project.getLayer(selectedPage).getBitmap()
					.compress(Bitmap.CompressFormat.PNG, 100, fs);
			fs.flush();
			fs.close();
		} catch (final FileNotFoundException ex) {
			ex.printStackTrace();
			success = false;
		} catch (final IOException ex) {
			ex.printStackTrace();
			success = false;
		} finally {
			// Closes the stream again so it is released even when compress or flush threw; closing
			// an already closed FileOutputStream has no effect.
			if (fs != null)
				try {
					fs.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
		}

		return success;
	}

	/**
	 * Leaves an empty directory at baseDir. A plain file at that path is deleted and replaced by a
	 * directory, and an existing directory is emptied through AppUtils.deleteRecursively. A
	 * missing one is created; mkdir returns false when the parent does not exist.
	 */
	static boolean prepareDirectory(final File baseDir) {
		final boolean success;
		if (baseDir.exists() && baseDir.isFile()) {
			baseDir.delete();
			success = baseDir.mkdir();
		} else if (baseDir.exists()) {
			success = AppUtils.deleteRecursively(baseDir, false);
		} else {
			success = baseDir.mkdir();
		}

		return success;
	}

	/**
	 * True when a save for this project should stop: the project is null, saving is disabled, or
	 * it is no longer the current project.
	 */
	boolean projectClosed(final Project project) {
		return project == null || !saveEnabled || !project.equals(currentProject);
	}

	private void startAutoSave() {
		new Thread(new AutoSaver(this)).start();
	}

	/**
	 * A directory path is stored as its absolute path and a file path as its parent; null or empty
	 * clears it. commit writes synchronously under the same key that getLastDirectory reads.
	 */
	public void setLastDirectory(String lastDirectory) {
		if (lastDirectory != null && !lastDirectory.isEmpty()) {
			File dir = new File(lastDirectory);
			this.lastDirectory = dir.isDirectory() ? dir.getAbsolutePath() : new File(lastDirectory).getParent();
		} else {
			this.lastDirectory = null;
		}
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = spref.edit();
		edit.putString("lastest_directory", this.lastDirectory);
		edit.commit();
	}

	private String lastDirectory = null;

	/**
	 * Returns an empty string when external storage is not mounted.
	 */
	private static String getDownloadDirectory() {
		String downloadDir;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downloadDir = "";
		} else {
			downloadDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		return downloadDir;
	}

	/**
	 * Setting a different project, or null, closes the old one first. Setting the same instance
	 * again keeps it unchanged.
	 */
	public void setCurrentProject(final Project project) {
		if (currentProject != null && !currentProject.equals(project)) {
			closeProject();
		}
		currentProject = project;
		projectClosed = (currentProject == null);
	}

	public boolean hasProject() {
		return currentProject != null;
	}

	public Project getCurrentProject() {
		return currentProject;
	}

	/**
	 * The old project is reset only when projectRetained is false; the reference is dropped either
	 * way.
	 */
	public void closeProject() {
		if (currentProject != null && !projectRetained)
			currentProject.reset();
		currentProject = null;
		projectClosed = true;
		System.gc();
	}

	/**
	 * Turning saving back on while there are unsaved changes signals the autosaver at once, if it
	 * is waiting.
	 */
	public void enableSave() {
		saveEnabled = true;
		if (currentProject != null && currentProject.dirty) {
			saveQueue.offer(true);
		}
	}

	public void disableSave() {
		saveEnabled = false;
	}

	/**
	 * Prefers the "data" subfolder and falls back to "backup". Returns null when neither exists or
	 * storage is not mounted.
	 */
	public String getAutoSaveDirectory() {
		String out = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File baseDir = this.getExternalFilesDir("autosave");
			File data = new File(baseDir, "data");
			if (data.exists() && data.isDirectory()) {
				return data.getAbsolutePath();
			}
			File backup = new File(baseDir, "backup");
			if (backup.exists() && backup.isDirectory()) {
				out = backup.getAbsolutePath();
			}
		}
		return out;
	}

	/**
	 * Reads the stored value from preferences only while the cached field is null. The saved path
	 * is returned only if it still exists and can be read; otherwise the Downloads path is
	 * returned, which may be empty.
	 */
	public String getLastDirectory() {
		if (lastDirectory == null) {
			SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			lastDirectory = spref.getString("lastest_directory", null);
		}
		if (lastDirectory != null && !lastDirectory.isEmpty()) {
			File dir = new File(lastDirectory);
			if (dir.exists() && dir.isDirectory() && dir.canRead()) {
				return dir.getAbsolutePath();
			}
		}
		return getDownloadDirectory();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Native class setup runs before the autosave thread starts.
		Native.nativeClassInit();
		startAutoSave();
	}
}
