package jp.gr.java_conf.syou.raviolipaint_2;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The type Auto saver.
 */
class AutoSaver implements Runnable{
	/**
	 * The App.
	 */
	final Globals app;

			/**
	 * Instantiates a new Auto saver.
	 *
	 * @param app the app
	 */
	AutoSaver(Globals app){
		this.app = app;
	}

	@Override
	public void run() {
		// Runs forever, one save per item taken from the queue; projectRetained is false only
		// while waiting, so it is true for the whole of a save attempt.
		while (true) {
			app.projectRetained = false;
			try {
				// An interrupted or failed wait skips this round and goes back to waiting.
				app.saveQueue.take();
			} catch (Exception e) {
				continue;
			}
			app.projectRetained = true;
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				continue;
			}
			File autosaveDir = app.getExternalFilesDir("autosave");
			if (!autosaveDir.canWrite()) {
				continue;
			}
			Project p = app.currentProject;
			if (p == null || !p.dirty) {
				continue;
			}
			try {
				// The one-second pause lets a burst of requests settle; an interruption is only
				// printed and the save still goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The project is checked again after the pause and before writing, since it may have
			// been closed meanwhile.
			if (app.projectClosed(p)) {
				continue;
			}
			File dataDir = new File(autosaveDir, "data");
			File backupDir = new File(autosaveDir, "backup");
			// keep the previous save as backup before writing a new one
			if (dataDir.exists()) {
				boolean b = false;
				// Each step is tried up to 10 times; if one still fails the round is dropped and
				// the old data directory stays as it was.
				for (int i = 0; i < 10; i++) {
					b = AppUtils.deleteRecursively(backupDir, true);
					if (b) {
						break;
					}
				}
				if (!b) {
					continue;
				}
				b = false;
				for (int i = 0; i < 10; i++) {
					// After the backup is cleared, the current save becomes the backup.
					b = dataDir.renameTo(backupDir);
					if (b) {
						break;
					}
				}
				if (!b) {
					continue;
				}
			}
			File tmpDir = new File(autosaveDir, "temporary");
			boolean b = false;
			for (int r = 0; r < 10; r++) {
				b = Globals.prepareDirectory(tmpDir);
				if (b) {
					break;
				}
			}
			if (!b) {
				continue;
			}
			if (app.projectClosed(p)) {
				continue;
			}
			// The project is marked clean before its snapshot is written, so an edit made during
			// the save marks it dirty again; a failed save marks it dirty for the next request.
			p.dirty = false;
			b = false;
			{
				FileOutputStream fos = null;
				try {
					// project.xml is written first; a write failure leaves b false and skips the
					// layers.
					byte[] xml = p.toXmlBytes();
					fos = new FileOutputStream(new File(tmpDir, "project.xml"));
					fos.write(xml, 0, xml.length);
					fos.flush();
					fos.close();
					b = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (!b) {
				p.dirty = true;
				continue;
			}
			int layers = p.getLayerCount();
			// Pages are exported one by one, stopping at the first failure or as soon as the
			// project is closed.
			for (int i = 0; i < layers; i++) {
				if (app.projectClosed(p)) {
					b = false;
					break;
				}
				if (!b) {
					break;
				}
				b = app.exportPage(tmpDir, p, i);
			}
			if (!b) {
				p.dirty = true;
				continue;
			}
			// the finished temporary directory becomes the new save
			b = false;
			for (int i = 0; i < 10; i++) {
				b = tmpDir.renameTo(dataDir);
				if (b) {
					break;
				}
			}
			if (!b) {
				p.dirty = true;
			}
		}
	}

}
