package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * The type Main size listener.
 */
class MainSizeListener implements ColorListener{
	/**
	 * The Activity.
	 */
	final MainActivity activity;

			/**
	 * Instantiates a new Main size listener.
	 *
	 * @param activity the activity
	 */
	MainSizeListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onColorPreview(int c) {
		// ColorPanel reports the page it shows, so the popup reopens on it; the tool colours stay
		// unchanged until onColorChanged.
		activity.colorPickerState = c;
	}

	@Override
	public void onColorChanged(int fgColor, int bgColor) {
		// Both colours go to the tools and the button, then the button and the canvas are redrawn.
		activity.toolManager.setColor(fgColor);
		activity.toolManager.setBackgroundColor(bgColor);
		activity.colorButton.setColors(fgColor, bgColor);
		activity.colorButton.invalidate();
		activity.screen.invalidate();
	}

}
