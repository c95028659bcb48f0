/*
 * Runs the file workflows through menu items, Ctrl and Ctrl+Shift shortcuts, and dialog fragments
 * found by tag, using the helpers statically imported from FileJobSteps. Each outcome is read back
 * from the project, from files on disk, or from the latest toast. Preference changes are made with
 * prefs and take effect only after the activity controller pauses and resumes. docs() creates an
 * external docs folder and stores it as the remembered directory, so saves and opens in those
 * tests use it.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static jp.gr.java_conf.syou.raviolipaint_2.FileJobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New canvas, save and open of .rpp project files, pause/resume and the auto-save, as a user runs
 * them from the menu and the shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectFileTest {
	/**
	 * KeyEvent meta flags; they are OR-ed for Ctrl+Shift.
	 */
	private static final int CTRL = KeyEvent.META_CTRL_ON;
	private static final int SHIFT = KeyEvent.META_SHIFT_ON;

	/** Menu New → close the open project → blank canvas → preset, typed width, swap → OK. */
	@Test
	public void newBlankCanvas() {
		MainActivity a = start();
		menu(a, R.id.action_new);
		button(a, dialog(a, "close_before_create_new"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.hasProject());
		item(a, dialog(a, "tag_s_create_project_new_or_import"), 0);

		DialogFragment creator = dialog(a, "project_creator");
		Spinner presets = (Spinner) content(creator).findViewById(R.id.spinner1);
		EditText width = (EditText) content(creator).findViewById(R.id.editText1);
		EditText height = (EditText) content(creator).findViewById(R.id.editText2);
		presets.setSelection(5);
		settle(a);
		// Preset 5 fills in a height of 1024.
		assertEquals("1024", height.getText().toString());
		width.setText("300");
		// Typed text is light on the dark dialog.
		assertTrue(Color.luminance(width.getCurrentTextColor()) > 0.8f);
		// The swap button turns 300 × 1024 into the 1024 × 300 asserted below.
		content(creator).findViewById(R.id.imageButton1).performClick();
		button(a, creator, DialogInterface.BUTTON_POSITIVE);

		assertEquals(1024, a.getProject().width);
		assertEquals(300, a.getProject().height);
		assertEquals(1, a.getProject().getLayerCount());
	}

	/** Typed sides are capped at 2048 unless the limit is off; a blank side takes the preset. */
	@Test
	public void newCanvasSizeRules() {
		ActivityController<MainActivity> app = launch();
		MainActivity a = app.get();
		// 5000 is capped to 2048, and the blank height takes 768 from the preset.
		newCanvas(a, "5000", "");
		assertEquals(2048, a.getProject().width);
		assertEquals(768, a.getProject().height);
		prefs("prefs_disable_worksize_limit", true);
		// The activity reads the preference again only after a pause and resume.
		app.pause().resume();
		newCanvas(a, "3000", "10");
		assertEquals(3000, a.getProject().width);
	}

	private static void newCanvas(MainActivity a, String width, String height) {
		key(a, KeyEvent.KEYCODE_N, CTRL);
		button(a, dialog(a, "close_before_create_new"), DialogInterface.BUTTON_POSITIVE);
		item(a, dialog(a, "tag_s_create_project_new_or_import"), 0);
		DialogFragment creator = dialog(a, "project_creator");
		((EditText) content(creator).findViewById(R.id.editText1)).setText(width);
		((EditText) content(creator).findViewById(R.id.editText2)).setText(height);
		button(a, creator, DialogInterface.BUTTON_POSITIVE);
	}

	/** Ctrl+N → close → from an image → picker 1 → the picked file becomes the project. */
	@Test
	public void newCanvasFromImage() throws Exception {
		ActivityController<MainActivity> app = launch();
		MainActivity a = app.get();
		File dir = a.getCacheDir();
		// png writes a 40 × 30 image with red at (5, 6); the picked image sets the canvas size and
		// the first layer's pixels.
		assertEquals(40, pickNewImage(a, png(dir, "small.png", 40, 30, 5, 6, Color.RED)).width);
		assertEquals(30, a.getProject().height);
		assertEquals(Color.RED, a.getProject().getLayer(0).getBitmap().getPixel(5, 6));

		// Images are capped at 2048 per side unless the limit is turned off in the settings.
		File wide = png(dir, "wide.png", 5000, 8, 0, 0, Color.RED);
		// The capped width is only required to be at most 2048, not exactly 2048.
		assertTrue(pickNewImage(a, wide).width <= 2048);
		prefs("prefs_disable_worksize_limit", true);
		app.pause().resume();
		assertEquals(5000, pickNewImage(a, wide).width);
	}

	private static Project pickNewImage(MainActivity a, final File file) {
		key(a, KeyEvent.KEYCODE_N, CTRL);
		// The close question appears only while a project is open.
		if (a.hasProject()) {
			button(a, dialog(a, "close_before_create_new"), DialogInterface.BUTTON_POSITIVE);
		}
		item(a, dialog(a, "tag_s_create_project_new_or_import"), 1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 1 is the "from an image" pick.
		assertEquals(1, pick.requestCode);
		Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		// The path is set before the result is delivered, because handling the result queries for
		// it.
		gallery().picked = file.getAbsolutePath();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		settle(a);
		return a.getProject();
	}

	/** Save (Ctrl+S, typed name) then Open (menu, close, list click): every layer setting survives. */
	@Test
	public void saveThenOpenRoundTrip() throws Exception {
		File docs = docs();
		MainActivity a = start();
		Project p = a.getProject();
		twoLayers(p);

		key(a, KeyEvent.KEYCODE_S, CTRL);
		choose(a, "drop_project", "pic");
		await(a, "_saveing_dialog_");
		assertEquals(a.getString(R.string.mes_save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(docs, "pic.rpp").isFile());

		// Erasing layer 0 shows that the red pixel checked later comes from the file.
		p.getLayer(0).getBitmap().eraseColor(Color.BLUE);
		menu(a, R.id.action_open);
		button(a, dialog(a, "close_before_create_load"), DialogInterface.BUTTON_POSITIVE);
		DialogFragment chooser = dialog(a, "pick_project");
		ListView list = find(content(chooser), ListView.class);
		// The list's item 1 holds the saved file.
		assertEquals("pic.rpp", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		button(a, chooser, DialogInterface.BUTTON_POSITIVE);
		await(a, "_loading_dialog_");

		p = a.getProject();
		assertEquals(2, p.getLayerCount());
		assertEquals(2, ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("Base", p.getLayer(0).getName());
		assertEquals("Top", p.getLayer(1).getName());
		assertTrue(p.getLayer(0).isVisibility());
		assertFalse(p.getLayer(1).isVisibility());
		assertEquals(100, p.getLayer(0).getAlpha());
		assertEquals(40, p.getLayer(1).getAlpha());
		assertEquals(3, p.getLayer(1).getBlendMode());
		assertEquals(Color.RED, p.getLayer(0).getBitmap().getPixel(1, 1));
		// Pixel (2, 2) of the base layer was never painted, so it must stay transparent after the
		// round trip.
		assertEquals(0, p.getLayer(0).getBitmap().getPixel(2, 2));
		assertEquals(Color.GREEN, p.getLayer(1).getBitmap().getPixel(2, 2));
	}

	/** ".rpp" is appended; an existing file is only replaced after the overwrite question. */
	@Test
	public void saveNamingAndOverwrite() throws Exception {
		File docs = docs();
		MainActivity a = start();
		// "a.txt" does not end in .rpp, so ".rpp" is appended to it.
		File file = new File(docs, "a.txt.rpp");
		save(a, "a.txt");
		assertTrue(file.isFile());
		long size = file.length();

		a.getProject().addLayer("Layer1");
		// Typing the full name targets the same file, which raises the overwrite question;
		// NEGATIVE leaves the file at its old size.
		save(a, "a.txt.rpp");
		button(a, dialog(a, "overwrite_save"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(size, file.length());
		save(a, "a.txt");
		button(a, dialog(a, "overwrite_save"), DialogInterface.BUTTON_POSITIVE);
		await(a, "_saveing_dialog_");
		// The second layer added above must be in the rewritten zip.
		assertTrue(new ZipFile(file).getEntry("image_1.bin") != null);

		save(a, "");
		assertEquals(a.getString(R.string.mes_save_missing), ShadowToast.getTextOfLatestToast());
		// The empty name writes nothing, so the folder still holds only a.txt.rpp.
		assertEquals(1, docs.list().length);
	}

	/** A file that is no project, or a zip without project.xml, fails with a message. */
	@Test
	public void openBrokenFileFails() throws Exception {
		File docs = docs();
		try (FileOutputStream out = new FileOutputStream(new File(docs, "text.rpp"))) {
			out.write("not a zip".getBytes("UTF-8"));
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(docs, "zip.rpp")))) {
			zip.putNextEntry(new ZipEntry("image_0.bin"));
			zip.closeEntry();
		}
		MainActivity a = start();
		for (String name : new String[] {"text.rpp", "zip.rpp"}) {
			key(a, KeyEvent.KEYCODE_O, CTRL);
			// After the first failure no project is open, so the close question is skipped.
			if (a.hasProject()) {
				button(a, dialog(a, "close_before_create_load"), DialogInterface.BUTTON_POSITIVE);
			}
			choose(a, "pick_project", name);
			await(a, "_loading_dialog_");
			assertEquals(a.getString(R.string.mes_load_missing), ShadowToast.getTextOfLatestToast());
			assertFalse(a.hasProject());
		}
	}

	/**
	 * Pause (Ctrl+Shift+S) writes files/workspace; Resume (Ctrl+Shift+O) reloads it. The menu shows
	 * both entries only with the temporary-save setting.
	 */
	@Test
	public void pauseAndResume() throws Exception {
		ActivityController<MainActivity> app = launch();
		MainActivity a = app.get();
		// subMenu opens the menu popup, and dismissPopup closes it again before the next step.
		assertEquals(View.GONE, subMenu(a).findViewById(R.id.action_pause).getVisibility());
		a.dismissPopup();
		prefs("prefs_enable_temporary_save", true);
		app.pause().resume();
		assertEquals(View.VISIBLE, subMenu(a).findViewById(R.id.action_resume).getVisibility());
		a.dismissPopup();

		a.getProject().getLayer(0).getBitmap().setPixel(3, 4, Color.RED);
		key(a, KeyEvent.KEYCODE_S, CTRL | SHIFT);
		await(a, "_pause_dialog_");
		assertTrue(new File(a.getFilesDir(), "workspace/project.xml").isFile());

		a.getProject().getLayer(0).getBitmap().eraseColor(0);
		key(a, KeyEvent.KEYCODE_O, CTRL | SHIFT);
		button(a, dialog(a, "resume_tmp"), DialogInterface.BUTTON_POSITIVE);
		await(a, "_resume_dialog_");
		assertEquals(Color.RED, a.getProject().getLayer(0).getBitmap().getPixel(3, 4));
	}

	/**
	 * Leaving the app lets the auto-saver write autosave/data. Resume's neutral button loads it, and
	 * so does the activity rebuilt after the process was lost.
	 */
	@Test
	public void autoSaveAndRecovery() throws Exception {
		ActivityController<MainActivity> app = launch();
		MainActivity a = app.get();
		Globals globals = (Globals) a.getApplication();
		a.getProject().getLayer(0).getBitmap().setPixel(7, 8, Color.RED);
		app.pause();
		File data = new File(a.getExternalFilesDir("autosave"), "data/image_0.bin");
		// The auto-save is awaited by polling for up to 1200 × 50 ms = 60 s.
		for (int i = 0; i < 1200 && !data.isFile(); i++) {
			Thread.sleep(50);
		}
		assertTrue(data.isFile());
		assertEquals(data.getParent(), globals.getAutoSaveDirectory());
		app.resume();

		a.getProject().getLayer(0).getBitmap().eraseColor(0);
		key(a, KeyEvent.KEYCODE_O, CTRL | SHIFT);
		button(a, dialog(a, "resume_tmp"), DialogInterface.BUTTON_NEUTRAL);
		await(a, "_resume_dialog_");
		assertEquals(Color.RED, a.getProject().getLayer(0).getBitmap().getPixel(7, 8));

		// The process dies: a new process has no project, and the activity comes back from its state.
		Bundle state = new Bundle();
		app.saveInstanceState(state).pause().stop().destroy();
		// Clearing these globals makes the application look like a fresh process.
		globals.currentProject = null;
		globals.projectClosed = false;
		a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		await(a, "auto_resume_dialog");
		assertEquals(Color.RED, a.getProject().getLayer(0).getBitmap().getPixel(7, 8));
	}

	private static File docs() {
		File docs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "docs");
		docs.mkdirs();
		// Stores the folder as the remembered directory, so the file choosers start there.
		prefs("lastest_directory", docs.getAbsolutePath());
		return docs;
	}

	private static void twoLayers(Project p) {
		p.setLayerName("Base", 0);
		p.getLayer(0).getBitmap().setPixel(1, 1, Color.RED);
		p.addLayer("Top");
		// setLayerAlpha and setLayerBlendMode take no layer index, so layer 1 is selected first;
		// the round trip expects both settings on layer 1.
		p.selectLayer(1);
		p.setLayerAlpha(40);
		p.setLayerBlendMode(3);
		p.setLayerVisible(false, 1);
		p.getLayer(1).getBitmap().setPixel(2, 2, Color.GREEN);
	}

	private static void save(MainActivity a, String name) {
		menu(a, R.id.action_save);
		choose(a, "drop_project", name);
		await(a, "_saveing_dialog_");
	}

	/** Types the name into the file chooser and presses OK. */
	private static void choose(MainActivity a, String tag, String name) {
		DialogFragment chooser = dialog(a, tag);
		find(content(chooser), EditText.class).setText(name);
		button(a, chooser, DialogInterface.BUTTON_POSITIVE);
	}

	private static View subMenu(MainActivity a) {
		a.findViewById(R.id.sidebar_toggle_menu).performClick();
		// The caller dismisses this popup when done.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
