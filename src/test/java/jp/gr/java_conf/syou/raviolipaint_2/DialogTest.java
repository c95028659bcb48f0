/*
 * Tests the file dialogs with the steps in FileJobSteps. A shortcut opens a dialog found by its
 * fragment tag, then a button or list row is pressed. The outcome is read from the fragment
 * manager, the latest toast, the chooser's list rows, or the arguments of the dialog that follows.
 * Each test builds its own activity with start().
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static jp.gr.java_conf.syou.raviolipaint_2.FileJobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The dialogs as the file jobs use them: question buttons and cancel, the file chooser's
 * navigation and mask. (Typed text through TextInputDialog: LayerPanelTest's rename.)
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/** "No" and Back both keep the open project; Back says "Cancel". */
	@Test
	public void questionNoAndCancelKeepTheProject() {
		MainActivity a = start();
		Project p = a.getProject();
		// Ctrl+N first asks to close the current project; the negative button must end the job
		// before the new-or-import dialog is added.
		key(a, KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON);
		button(a, dialog(a, "close_before_create_new"), DialogInterface.BUTTON_NEGATIVE);
		assertNull(a.getFragmentManager().findFragmentByTag("tag_s_create_project_new_or_import"));

		key(a, KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON);
		// cancel() is what Back on a dialog leads to; settle() then runs the resulting work,
		// including the toast, before the asserts.
		dialog(a, "close_before_create_new").getDialog().cancel();
		settle(a);
		assertEquals(a.getString(android.R.string.cancel), ShadowToast.getTextOfLatestToast());
		assertNull(a.getFragmentManager().findFragmentByTag("tag_s_create_project_new_or_import"));
		// The very same Project instance is still open after both answers.
		assertSame(p, a.getProject());
	}

	/** Directories first, only *.rpp files, into a folder and back with "..", the picked path. */
	@Test
	public void fileChooserNavigates() throws Exception {
		File docs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "docs");
		new File(docs, "sub").mkdirs();
		// Two project files in mixed case, a png the chooser must leave out, and c.rpp inside a
		// subfolder.
		for (String name : new String[] {"b.rpp", "A.rpp", "c.png", "sub/c.rpp"}) {
			new File(docs, name).createNewFile();
		}
		// Written before start() so the chooser opens in docs.
		prefs("lastest_directory", docs.getPath());
		MainActivity a = start();
		key(a, KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON);
		DialogFragment chooser = dialog(a, "drop_project");
		ListView list = find(content(chooser), ListView.class);
		// Order: "..", then folders with a slash, then .rpp files with A before b regardless of
		// case.
		assertEquals("[.., sub/, A.rpp, b.rpp]", rows(list));

		// Position 1 is sub/ and position 0 is ".."; each click's id argument equals its position.
		list.performItemClick(null, 1, 1);
		assertEquals("[.., c.rpp]", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals("[.., sub/, A.rpp, b.rpp]", rows(list));
		// Enters sub/ again, then clicks c.rpp at position 1, which fills the name field.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		assertEquals("c.rpp", find(content(chooser), EditText.class).getText().toString());

		button(a, chooser, DialogInterface.BUTTON_POSITIVE);
		DialogFragment overwrite = dialog(a, "overwrite_save");
		// The overwrite question carries the full chosen path in its "params" bundle.
		assertEquals(new File(docs, "sub/c.rpp").getPath(),
				overwrite.getArguments().getBundle("params").getString("output_file_path"));
	}

	/**
	 * Collects the adapter's items and joins them with List.toString, giving forms like "[..,
	 * sub/]".
	 */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows.toString();
	}
}
