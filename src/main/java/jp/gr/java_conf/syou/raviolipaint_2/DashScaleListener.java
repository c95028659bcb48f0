/*
 * Copies each seekbar value into the stroke tool's dashScale, the percentage that dashIntervals
 * applies to every dash and gap.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

class DashScaleListener implements SeekbarValueListener
{
    final StrokeTool tool;
    
    DashScaleListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onValueChanged(final CustomSeekbar customSeekbar, final int dashScale) {
        this.tool.dashScale = dashScale;
    }
}
