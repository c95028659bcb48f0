package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * Passes the colours chosen in the colour popup to the tools and the colour button.
 */
class ToolColorListener implements ColorListener{
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new tool colour listener.
	 *
	 * @param activity the activity
	 */
	ToolColorListener(MainActivity activity){
		// toolManager, colorButton and screen must be set on the activity before the popup reports
		// anything, since every callback uses them with no null check.
		this.activity = activity;
	}

	@Override
	public void onPageChanged(int page) {
		// ColorPanel reports the page it shows, so the popup reopens on it; the tool colours stay
		// unchanged until onColorChanged.
		activity.colorPickerState = page;
	}

	@Override
	public void onColorChanged(int fgColor, int bgColor) {
		// Both colours go to the tools and the button, then the button and the canvas are redrawn.
		activity.toolManager.setColor(fgColor);
		// The foreground colour is set before the background colour, and both are applied before
		// any redraw.
		activity.toolManager.setBackgroundColor(bgColor);
		activity.colorButton.setColors(fgColor, bgColor);
		activity.colorButton.invalidate();
		activity.screen.invalidate();
	}

}
