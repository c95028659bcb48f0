/*
 * A mutable holder for one float and one int, passed to Native.BlendPath2 so results can be read
 * back through the getters.
 */
package util;

/**
 * ブラシ動作用 結果受け取り用パラメータ
 */
public class ToolRetValues {
	private float floatValue;
	private int intValue;

	public float getFloatValue() {
		return floatValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setFloatValue(float value) {
		this.floatValue = value;
	}

	public void setIntValue(int value) {
		this.intValue = value;
	}
}
