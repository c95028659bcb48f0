/*
 * Checks export from start to finish. Each test registers the Gallery provider, starts the app,
 * puts a red pixel in layer 0 and a blue one in the new current layer 1, fills the export settings
 * dialog and waits for the progress dialogs to close. The file written to the Pictures directory
 * is then decoded: a PNG for spinner position 0, or for position 1 a zip holding mimetype,
 * stack.xml, a merged image, a thumbnail and one PNG per layer. The overwrite test reuses one name
 * to bring up the question and try both answers.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static jp.gr.java_conf.syou.raviolipaint_2.FileJobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Export to the Pictures folder as PNG (the composite) or OpenRaster (the layers), from Ctrl+E or
 * the menu, with the overwrite question.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/** Ctrl+E → name (characters not allowed in file names are dropped) → PNG of all layers. */
	@Test
	public void exportPng() {
		// Kept so the row the export inserts into MediaStore can be checked.
		Gallery gallery = gallery();
		MainActivity a = start();
		Project p = twoLayers(a);
		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		// The slash in "o/ut" is dropped, giving out.png; spinner position 0 is PNG.
		export(a, "o/ut", 0);

		File file = new File(AppUtils.getPicturesDirectory(), "out.png");
		Bitmap png = BitmapFactory.decodeFile(file.getPath());
		assertEquals(a.getString(R.string.mes_save_success), ShadowToast.getTextOfLatestToast());
		// The inserted row's _data column holds the exported file's absolute path.
		assertEquals(file.getAbsolutePath(), gallery.inserted.get(0).getAsString("_data"));
		assertEquals(p.width, png.getWidth());
		assertEquals(p.height, png.getHeight());
		// Both layers' pixels appear in the single image, so the PNG is the composite.
		assertEquals(Color.RED, png.getPixel(1, 1));
		assertEquals(Color.BLUE, png.getPixel(2, 2));
	}

	/** Menu Export → OpenRaster: mimetype first, stack.xml top layer first, merged image, layers. */
	@Test
	public void exportOpenRaster() throws Exception {
		gallery();
		MainActivity a = start();
		Project p = twoLayers(a);
		// The alpha of 40 goes to the current layer 1, which stack.xml reports as opacity 0.4;
		// layer 1 is also hidden.
		p.setLayerAlpha(40);
		p.setLayerVisible(false, 1);
		menu(a, R.id.action_export);
		export(a, "art", 1);

		ZipFile ora = new ZipFile(new File(AppUtils.getPicturesDirectory(), "art.ora"));
		Enumeration<? extends ZipEntry> entries = ora.entries();
		ZipEntry first = entries.nextElement();
		assertEquals("mimetype", first.getName());
		// The test requires mimetype to be the first zip entry and stored without compression.
		assertEquals("stored uncompressed", ZipEntry.STORED, first.getMethod());
		assertEquals("image/openraster", new String(read(ora, "mimetype"), "UTF-8"));

		XmlPullParser stack = Xml.newPullParser();
		stack.setInput(ora.getInputStream(ora.getEntry("stack.xml")), "UTF-8");
		List<String> layers = new ArrayList<>();
		// Records name, src, visibility and opacity for each layer element in document order;
		// parsing the opacity as a float makes "0.40" and "0.4" compare alike.
		while (stack.next() != XmlPullParser.END_DOCUMENT) {
			if (stack.getEventType() == XmlPullParser.START_TAG && "layer".equals(stack.getName())) {
				layers.add(stack.getAttributeValue(null, "name") + " " + stack.getAttributeValue(null, "src")
						+ " " + stack.getAttributeValue(null, "visibility")
						+ " " + Float.parseFloat(stack.getAttributeValue(null, "opacity")));
			}
		}
		// The top layer comes first: the hidden Top at 0.4 from data/001.png, then the bottom
		// layer from data/000.png.
		assertEquals("[Top data/001.png hidden 0.4, Layer data/000.png visible 1.0]", layers.toString());

		Bitmap merged = decode(ora, "mergedimage.png");
		assertEquals(p.width, merged.getWidth());
		assertEquals(Color.RED, merged.getPixel(1, 1));
		// The merged image leaves out the hidden layer, so the blue pixel at (2, 2) reads as 0.
		assertEquals(0, merged.getPixel(2, 2));
		assertNotNull(decode(ora, "Thumbnails/thumbnail.png"));
		// The per-layer files keep each layer's own pixels, hidden or not.
		assertEquals(Color.BLUE, decode(ora, "data/001.png").getPixel(2, 2));
		assertEquals(Color.RED, decode(ora, "data/000.png").getPixel(1, 1));
	}

	/** An existing file is replaced only after the question; the extension is always appended. */
	@Test
	public void exportOverwriteAsks() {
		gallery();
		MainActivity a = start();
		Project p = twoLayers(a);
		// The name x.jpg keeps its dot and gets .png added, not replaced.
		File file = new File(AppUtils.getPicturesDirectory(), "x.jpg.png");
		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		export(a, "x.jpg", 0);
		assertTrue(file.isFile());

		// Changing layer 0's pixel to green lets the file's content show whether an overwrite
		// happened.
		p.getLayer(0).getBitmap().setPixel(1, 1, Color.GREEN);
		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		export(a, "x.jpg.png", 0);
		// No leaves the earlier export in place, so the pixel is still red.
		button(a, dialog(a, "overwrite_export"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.RED, BitmapFactory.decodeFile(file.getPath()).getPixel(1, 1));
		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		export(a, "x.jpg", 0);
		button(a, dialog(a, "overwrite_export"), DialogInterface.BUTTON_POSITIVE);
		// After Yes the export starts only now, so its progress dialog is awaited here.
		await(a, "_exporting_dialog_");
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(file.getPath()).getPixel(1, 1));

		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		export(a, "x.jpg", 1);
		// Size of the first .ora, taken before a third layer is added.
		long size = new File(AppUtils.getPicturesDirectory(), "x.jpg.ora").length();
		p.addLayer("More");
		key(a, KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON);
		export(a, "x.jpg.ora", 1);
		button(a, dialog(a, "overwrite_export_ora"), DialogInterface.BUTTON_POSITIVE);
		await(a, "_exporting_openraster_dialog_");
		// A larger file after Yes shows the .ora was rewritten with the extra layer.
		assertTrue(new File(AppUtils.getPicturesDirectory(), "x.jpg.ora").length() > size);
	}

	/** Layer 0 has a red pixel at (1,1), the current layer 1 a blue one at (2,2). */
	private static Project twoLayers(MainActivity a) {
		Project p = a.getProject();
		p.getLayer(0).getBitmap().setPixel(1, 1, Color.RED);
		p.addLayer("Top");
		// Selecting layer 1 makes it current, so later per-layer calls such as setLayerAlpha act
		// on Top.
		p.selectLayer(1);
		p.getLayer(1).getBitmap().setPixel(2, 2, Color.BLUE);
		return p;
	}

	/** Fills the export settings and presses OK; waits when the export starts at once. */
	private static void export(MainActivity a, String name, int format) {
		// The name field and format spinner are found in the dialog's window; position 0 is PNG
		// and 1 is OpenRaster.
		DialogFragment settings = dialog(a, "set_export_settings");
		((EditText) content(settings).findViewById(R.id.dialog_export_filename)).setText(name);
		((Spinner) content(settings).findViewById(R.id.spinner1)).setSelection(format);
		button(a, settings, DialogInterface.BUTTON_POSITIVE);
		// Each wait returns at once when its dialog is absent, so one call covers either format
		// and also a question that stopped the export.
		await(a, "_exporting_dialog_");
		await(a, "_exporting_openraster_dialog_");
	}

	private static byte[] read(ZipFile zip, String name) throws Exception {
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
			// readAllBytes reads the whole entry, and try-with-resources closes the stream.
			return in.readAllBytes();
		}
	}

	private static Bitmap decode(ZipFile zip, String name) throws Exception {
		byte[] bytes = read(zip, name);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
