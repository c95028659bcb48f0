/*
 * Replaces one RGBA channel with another, optionally inverted, through a color matrix run by
 * Native.ColorMatrix. Source, target and invert are static fields shared by all instances.
 * buildOptions shows two spinners and a checkbox whose listeners update them. buildMatrix turns
 * them into an identity matrix with only the target row rewritten.
 */
package util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.gr.java_conf.syou.raviolipaint_2.R;

class CopyChannelFilter extends Filter implements FilterParams
{
	/**
	 * Channel indices follow the spinner entries, 0 red, 1 green, 2 blue, 3 alpha, which is also
	 * the matrix row and column order.
	 */
	static int sourceChannel = 0;
	static int targetChannel = 0;
	static boolean invert = false;
	
	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.filter_copy_channel);
	}
	
	@Override
	public void buildOptions(LinearLayout parent, Context context)
	{
		if(context == null)
			return;
		
		String[] entries = new String[]{
			context.getString(R.string.red),
			context.getString(R.string.green),
			context.getString(R.string.blue),
			context.getString(R.string.alpha),
		};
		
		{
			TextView caption = new TextView(context);
			
			caption.setText(R.string.copy_src);
			caption.setEnabled(false);
			
			parent.addView(caption);
		}
		
		// both spinners share this adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
		{
			Spinner spinner = new Spinner(context, Spinner.MODE_DIALOG);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Each spinner and the checkbox start from the current static values, so a rebuilt
			// panel shows the last choice.
			spinner.setSelection(sourceChannel);
			spinner.setOnItemSelectedListener(new SourceChannelListener(this));
			
			parent.addView(spinner);
		}
		
		{
			TextView caption = new TextView(context);
			
			caption.setText(R.string.copy_dst);
			caption.setEnabled(false);
			
			parent.addView(caption);
		}
		{
			Spinner spinner = new Spinner(context, Spinner.MODE_DIALOG);
			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(targetChannel);
			spinner.setOnItemSelectedListener(new TargetChannelListener(this));
			
			parent.addView(spinner);
		}
		
		{
			CheckBox invertCheck = new CheckBox(context);
			
			invertCheck.setText(R.string.invert);
			invertCheck.setChecked(invert);
			invertCheck.setOnCheckedChangeListener(new CopyChannelInvertListener(this));
			
			parent.addView(invertCheck);
		}
	}
	
	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor)
	{
		// Copying a channel onto itself without inversion is the identity, so the buffer is
		// skipped, the same case in which isEnabled is false.
		if(sourceChannel == targetChannel && !invert)
			return false;
		
		if(Native.ColorMatrix(width, height, buffer, buildMatrix()) != 0)
			return false;
		
		return true;
	}
	
	public float[] buildMatrix()
	{
		float[] matrix = new float[]{
			1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
		};
		
		if(invert)
		{
			// targetChannel * 6 is the diagonal cell of the target row. It is cleared first so
			// that, when source equals target, the next line overwrites that same cell with -1 and
			// the channel is inverted in place.
			matrix[targetChannel * 6] = 0.0f;
			// Source 0 and target 2 set cell 10 to -1 and cell 14 to 255, so blue becomes 255
			// minus red.
			matrix[targetChannel * 5 + sourceChannel] = -1.0f;
			matrix[targetChannel * 5 + 4] = 255.0f;
		}
		else
		{
			matrix[targetChannel * 6] = 0.0f;
			// Without inversion, source 0 and target 2 zero cell 12 and set cell 10 to 1, so blue
			// takes red's value.
			matrix[targetChannel * 5 + sourceChannel] = 1.0f;
		}
		
		return matrix;
	}
	
	@Override
	public float[] getMatrix(int color)
	{
		return buildMatrix();
	}
	
	@Override
	public int getExtent()
	{
		return 0;
	}
	
	@Override
	public boolean isEnabled()
	{
		return sourceChannel != targetChannel || invert;
	}
}
