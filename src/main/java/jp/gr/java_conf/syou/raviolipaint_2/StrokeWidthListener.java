package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * Copies each seekbar value into the stroke tool's width, which sets the stroke, the dirty margin
 * and the dash lengths.
 */
class StrokeWidthListener implements SeekbarValueListener
{
    final StrokeTool tool;
    
    StrokeWidthListener(final StrokeTool tool) {
        this.tool = tool;
    }

	@Override
	public void onValueChanged(final CustomSeekbar customSeekbar, final int width) {
		this.tool.width = width;
	}
}
