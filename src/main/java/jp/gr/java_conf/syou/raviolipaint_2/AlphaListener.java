/*
 * Copies each seekbar value into the stroke tool's alpha, which drawStroke later converts from a
 * percentage to a paint alpha of 0..255.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

class AlphaListener implements SeekbarValueListener
{
    final StrokeTool tool;
    
    AlphaListener(final StrokeTool tool) {
        this.tool = tool;
    }
    
    @Override
    public void onValueChanged(final CustomSeekbar customSeekbar, final int alpha) {
        this.tool.alpha = alpha;
    }
}
