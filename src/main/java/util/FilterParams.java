/*
 * Lets a filter add option controls to a layout and supply a color matrix.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

public interface FilterParams
{
	public void buildOptions(LinearLayout parent, Context context);
	public float[] getMatrix(int color);
}
