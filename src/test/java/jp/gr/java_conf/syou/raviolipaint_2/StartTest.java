/*
 * Launches MainActivity under Robolectric on a landscape hdpi display and drains the main looper
 * so work posted during startup has run. It then checks what the app builds on start: the project
 * canvas size, the icons of the default tool column in order, and a layer list holding one row
 * named "Layer".
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-hdpi") // a 1200 x 600 pixel display
public class StartTest {

	@Test
	public void firstStartMakesDefaultCanvasToolsAndOneLayer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		// Width 1200 is clamped to 1024; height is 600 less 50dp (75 pixels at hdpi).
		Project project = ((Globals) activity.getApplication()).getCurrentProject();
		assertEquals(1024, project.width);
		assertEquals(525, project.height);

		// Expected iconSrc of each button in column order: 16 entries from 0 to 16 with 12 absent
		// and 15 placed before 13.
		int[] defaultTools = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 15, 13, 14, 16};
		ViewGroup tools = ((CustomToolSelectorEditor) activity.findViewById(R.id.customToolView1)).toolContainer;
		assertEquals(defaultTools.length, tools.getChildCount());
		for (int i = 0; i < defaultTools.length; i++) {
			assertEquals(defaultTools[i], ((ToolTag) tools.getChildAt(i).getTag()).iconSrc);
		}

		ListView layers = (ListView) activity.findViewById(R.id.listView1);
		// Only one row exists, so index 0 is the single default layer.
		assertEquals(1, layers.getChildCount());
		TextView name = (TextView) layers.getChildAt(0).findViewById(R.id.list_row_name);
		assertEquals("Layer", name.getText().toString());
	}
}
