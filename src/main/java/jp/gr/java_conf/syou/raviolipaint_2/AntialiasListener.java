/*
 * Copies the check box state into the stroke tool's antialias flag, which drawStroke passes to
 * Paint.setAntiAlias the next time a stroke is rasterized.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.CompoundButton;

class AntialiasListener implements CompoundButton.OnCheckedChangeListener
{
    final StrokeTool tool;
    
    AntialiasListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean antialias) {
        this.tool.antialias = antialias;
    }
}
