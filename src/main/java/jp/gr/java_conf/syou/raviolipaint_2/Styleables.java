package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * Attribute arrays of the custom views, from the declare-styleable entries in res/values/attrs.xml.
 */
public final class Styleables {
	/**
	 * CustomSeekbar: 0 title, 1 unit, 2 max, 3 offset, 4 unused, 5 progress drawable.
	 */
	public static final int[] CustomSeekbar = R.styleable.CustomSeekbar;
}
