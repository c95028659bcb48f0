/*
 * Draws two overlapping squares outlined in gray on top of the ImageButton's own content. The
 * back-color square lies lower right, and the front-color square is drawn after it in the upper
 * left, so it covers their overlap. setColors stores both colors and requests a redraw.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomColorButton extends ImageButton{
	private int frontColor = Color.BLACK;
	private int backColor = Color.WHITE;

	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();

	/**
	 * ImageButton をベースとしたカスタム View。
	 * @param context コンテクスト
	 * @param attrs 属性
	 */
	public CustomColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setAntiAlias(true);
	}

	/**
	 * 表示色を指定する。
	 * @param frontColor 前景色
	 * @param backColor 背景色
	 */
	public void setColors(int frontColor, int backColor){
		this.frontColor = frontColor;
		this.backColor = backColor;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		fillPaint.setColor(backColor);

		// The back square spans 40% to 70% of the view and is drawn first, so the front square
		// covers the shared region from 40% to 60%.
		canvas.drawRect(width * 0.4f, height * 0.4f, width * 0.7f, height * 0.7f, fillPaint);
		// The same rectangle is drawn again with the gray stroke paint to give it an outline.
		canvas.drawRect(width * 0.4f, height * 0.4f, width * 0.7f, height * 0.7f, strokePaint);

		fillPaint.setColor(frontColor);

		canvas.drawRect(width * 0.3f, height * 0.3f, width * 0.6f, height * 0.6f, fillPaint);
		canvas.drawRect(width * 0.3f, height * 0.3f, width * 0.6f, height * 0.6f, strokePaint);
	}

}
