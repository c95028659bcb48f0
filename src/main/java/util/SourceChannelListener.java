/*
 * Stores the index chosen in the source spinner as CopyChannelFilter.sourceChannel, which
 * buildMatrix reads as the column to copy from.
 */
package util;

import android.view.View;
import android.widget.AdapterView;

class SourceChannelListener implements AdapterView.OnItemSelectedListener
{
	final CopyChannelFilter		filter;
	
	SourceChannelListener(CopyChannelFilter parent)
	{
		filter = parent;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		CopyChannelFilter.sourceChannel = position;
	}
	
	/**
	 * Clearing the selection keeps the previous source channel.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	
	}
}
