/*
 * Copies each seekbar value into the stroke tool's miter, which serves as the miter limit and also
 * widens the dirty area.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

class MiterListener implements SeekbarValueListener
{
    final StrokeTool tool;
    
    MiterListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onValueChanged(final CustomSeekbar customSeekbar, final int miter) {
        this.tool.miter = miter;
    }
}
