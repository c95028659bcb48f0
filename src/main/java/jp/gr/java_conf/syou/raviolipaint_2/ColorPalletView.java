/*
 * A scrollable grid of colour swatches with a vertical scroll bar along its right edge. The
 * swatches live in a fixed array of 200 slots. The constructor loads them from SharedPreferences
 * and falls back to the preset table. onSizeChanged derives columns, rows and cell size from the
 * view width, and onDraw paints the slice selected by scrollOffset. onTouchEvent turns touches
 * into scrolling, into filling an empty slot with the base colour given to setColor, or into
 * picking a swatch, which is reported to the ColorListener on release. A slot value of 0 marks an
 * empty slot.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ColorPalletView extends View
{
    /**
     * Default colours for the first slots; any slot past the end of this table defaults to 0,
     * meaning empty.
     */
    private static int[] presetColors = new int[]
        {
            -16777216, -9868951, -8355712, -5658199, -4144960, -2894893, -2302756, -657931, -1, -1286,
            -460545, -1296, -331546, -332841, -4139, -5171, -6972, -6987, -8531, -9543, -6943, -3851, -2578, -133658,
            -16, -983056, -655366, -983041, -984833, -1644806, -5192482, -8943463, -9404272, -12156236, -12490271,
            -15132304, -16777088, -16777077, -16777011, -16776961, -14774017, -10185235, -16728065, -7876870, -7876885,
            -5383962, -5185306, -5247250, -2031617, -16711681, -16711681, -12525360, -12004916, -16724271, -14634326,
            -10510688, -16741493, -16744320, -13676721, -16751616, -16744448, -14513374, -13726889, -12799119,
            -10039894, -7357297, -8388652, -6751336, -7278960, -16711809, -16713062, -8586240, -8388864, -5374161,
            -16711936, -13447886, -6632142, -11179217, -9728477, -8355840, -4343957, -1120086, -1828, -657956, -32,
            -329006, -1331, -663885, -2180985, -2968436, -989556, -256, -10496, -23296, -744352, -29696, -2448096,
            -3308225, -4684277, -2987746, -6270419, -7650029, -8388608, -7667712, -5952982, -5103070, -3318692,
            -4419697, -1468806, -1015680, -360334, -24454, -32944, -40121, -47872, -65536, -2354116, -3730043, -60269,
            -38476, -2396013, -16181, -18751, -2572328, -65281, -65281, -1146130, -2252579, -2461482, -4565549,
            -6737204, -7077677, -7667573, -8388480, -11861886, -12042869, -7722014, -7114533, -9807155, -8689426
        };

    private ColorListener listener = null;
    private float cellSize = 0;
    /**
     * Cell under the finger, or -1 when there is none; drawGrid outlines this cell and ACTION_UP
     * resets it.
     */
    int touchedIndex = -1;
    /**
     * Starts at -1 because field initialisers run in order and touchedIndex is already set;
     * afterwards it holds the last non-empty cell picked during a gesture.
     */
    private int chosenIndex = touchedIndex;
    /**
     * Set on a grid ACTION_DOWN, and cleared once the finger moves over a cell other than
     * chosenIndex, or on ACTION_UP.
     */
    boolean tapping = true;
    private float gridWidth = 0;
    private float contentHeight = 0;
    /**
     * Vertical translation of the grid, zero or negative: 0 shows the top row and -(contentHeight
     * - viewHeight) shows the bottom.
     */
    private float scrollOffset = 0;
    /**
     * Scroll position from 0 (top) to 1 (bottom), shared by the thumb drawing in onDraw and the
     * offset computed in onTouchEvent.
     */
    private float scrollFraction = 0;
    /**
     * Palette slots; each index is also the SharedPreferences key under which that slot is saved.
     */
    private int[] colors = new int[200];
    /**
     * Colour exactly as passed to setColor, copied into an empty slot when that slot is touched.
     */
    private int baseColor;
    private Paint fillPaint, strokePaint;
    private RectF gridBounds = new RectF();
    private RectF scrollBarBounds = new RectF();
    private boolean inGrid = false;
    private boolean inScrollBar = false;
    private GestureDetector.SimpleOnGestureListener gestureListener = new PalletGestureListener(this);
    private GestureDetector gestureDetector;
    private int color;
    private int viewHeight;
    private int columns;
    private int rows;

    public ColorPalletView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xff33b5e5);
        strokePaint.setStrokeWidth(2);
        // Each slot is read by its index as a string, so saved slots override the presets and
        // unsaved ones keep their default.
        SharedPreferences preferences = context.getSharedPreferences("COLO_PALLET_VIEW", Context.MODE_PRIVATE);

        if (preferences != null)
        {
            for (int i = 0; i < colors.length; i++)
            {
                int defaultColor = 0x000000;

                if (i < presetColors.length)
                {
                    defaultColor = presetColors[i];
                }

                colors[i] = preferences.getInt(String.valueOf(i), defaultColor);
            }
        }
    }

    /**
     * Stores a colour in a slot and persists it at once with apply(), which writes asynchronously.
     * Non-zero colours are forced opaque, so a half-transparent red becomes opaque red. 0 is left
     * untouched, so storing it keeps the slot empty. Out-of-range indices change nothing.
     */
    final void setColorAt(int __index, int __color)
    {
        if (__color != 0x000000)
        {
            __color = Color.argb(0xff, Color.red(__color), Color.green(__color), Color.blue(__color));
        }

        if (isValidIndex(__index))
        {
            colors[__index] = __color;
            SharedPreferences preferences = getContext().getSharedPreferences("COLO_PALLET_VIEW", Context.MODE_PRIVATE);

            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(String.valueOf(__index), __color);
                editor.apply();
            }
        }
    }

    /**
     * Draws every slot row by row inside a canvas shifted by scrollOffset. Each cell gets its own
     * save/restore so the per-cell translate does not accumulate. Empty slots get a grey plus sign
     * and outline, filled slots a rect inset by 2 pixels, and the touched cell a highlight outline
     * 1 pixel in.
     */
    private void drawGrid(Canvas __canvas)
    {
        __canvas.save();
        __canvas.translate(0, scrollOffset);

        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < columns; x++)
            {
                int index = y * columns + x;

                // The last row may be only partly filled when 200 is not a multiple of columns;
                // cells past the end are skipped.
                if (!isValidIndex(index))
                {
                    break;
                }

                __canvas.save();
                __canvas.translate(x * cellSize, y * cellSize);

                if (colorAt(index) == 0)
                {
                    fillPaint.setColor(0xffcccccc);
                    __canvas.drawRect(cellSize * 0.45f, cellSize * 0.3f, cellSize * 0.55f, cellSize * 0.70f, fillPaint);
                    __canvas.drawRect(cellSize * 0.3f, cellSize * 0.45f, cellSize * 0.70f, cellSize * 0.55f, fillPaint);
                    strokePaint.setColor(0xffcccccc);
                    __canvas.drawRect(2, 2, cellSize - 2, cellSize - 2, strokePaint);
                }
                else
                {
                    fillPaint.setColor(colorAt(index));
                    __canvas.drawRect(2, 2, cellSize - 2, cellSize - 2, fillPaint);
                }

                if (touchedIndex == index)
                {
                    strokePaint.setColor(0xff33b5e5);
                    __canvas.drawRect(1, 1, cellSize - 1, cellSize - 1, strokePaint);
                }

                __canvas.restore();
            }
        }

        __canvas.restore();
    }

    private boolean isValidIndex(int __index)
    {
        return __index >= 0 && __index < colors.length;
    }

    private int colorAt(int __index)
    {
        return isValidIndex(__index) ? colors[__index] : 0;
    }

    /**
     * The stored colour is made opaque, but baseColor keeps the argument unchanged; setColorAt
     * forces opacity later, when that base colour fills a slot.
     */
    public void setColor(int __color)
    {
        color = Color.argb(0xff, Color.red(__color), Color.green(__color), Color.blue(__color));
        invalidate();
        baseColor = __color;
    }

    public int getColor()
    {
        return color;
    }

    @Override
    public void onDraw(Canvas __canvas)
    {
        // 色のグリッドを表示
        drawGrid(__canvas);
        // スクロールバーを表示
        if (contentHeight > viewHeight)
        {
            // Thumb height scales with the visible share of the content, kept between 10 pixels
            // and the view height; a 1000-pixel view over 1944 pixels of content gives about 514.
            float scrollBarHeight = AppUtils.clampFloat(viewHeight * viewHeight / contentHeight, 10f, viewHeight);
            if (inScrollBar)
            {
                fillPaint.setColor(0xff33b5e5);
            }
            else
            {
                fillPaint.setColor(0xffcccccc);
            }
            // The thumb travels over viewHeight minus its own height, so a fraction of 1 puts its
            // bottom at the view's bottom.
            __canvas.drawRect(
                gridWidth,
                (viewHeight - scrollBarHeight) * scrollFraction,
                __canvas.getWidth(),
                (viewHeight - scrollBarHeight) * scrollFraction + scrollBarHeight, fillPaint);
        }
    }

    @Override
    public void onSizeChanged(int __w, int __h, int __oldw, int __oldh)
    {
        super.onSizeChanged(__w, __h, __oldw, __oldh);
        scrollFraction = 0;
        // The rightmost 36 dp is kept for the scroll bar, and the rest holds the grid.
        gridWidth = __w - AppUtils.dpToPixelsRounded(36, getContext());
        viewHeight = __h;
        // One column more than fits at 36 dp, so cells come out slightly narrower than 36 dp. If
        // 36 dp is 108 pixels and the width is 1080, then gridWidth is 972, columns is 9 + 1 = 10,
        // rows is 20, cellSize is 97.2 and contentHeight is 1944.
        columns = (int) (gridWidth / AppUtils.dpToPixelsRounded(36, getContext())) + 1;
        // Rows round up so that a partial last row still counts.
        rows = colors.length / columns;
        if (colors.length % columns != 0)
        {
            rows++;
        }
        cellSize = gridWidth / columns;
        contentHeight = cellSize * rows;
        // Scroll state is reset because the old offset may not fit the new layout.
        scrollOffset = 0;
        gridBounds.set(0, 0, gridWidth, __h);
        scrollBarBounds.set(gridWidth, 0, __w, __h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent __event)
    {
        float x = __event.getX();
        // Subtracting scrollOffset turns a screen y into a y within the whole grid; with
        // scrollOffset -200, a touch at y 130 maps to 330.
        float y = __event.getY() - scrollOffset;
        int maxHeight = getHeight();

        // Events consumed by the gesture detector return early, skipping the switch and the
        // redraw.
        if (gestureDetector.onTouchEvent(__event))
        {
            return true;
        }

        switch (__event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                inScrollBar = scrollBarBounds.contains(__event.getX(), __event.getY());
                if (inScrollBar)
                {
                    // Scrolling only happens when the content is taller than the view; otherwise
                    // the thumb stays put.
                    if (contentHeight - maxHeight > 0)
                    {
                        float scrollThumbHeight = AppUtils.clampFloat(maxHeight / contentHeight * maxHeight, 10f, maxHeight);
                        // The thumb's centre follows the finger. With a 1000-pixel view and a
                        // 514-pixel thumb, a touch at 600 gives (600 - 257) / 486, about 0.71, and
                        // an offset of about -666 for 1944 pixels of content.
                        scrollFraction = __event.getY() - scrollThumbHeight * 0.5f;
                        scrollFraction /= maxHeight - scrollThumbHeight;
                        scrollFraction = AppUtils.clampFloat(scrollFraction, 0, 1);
                        scrollOffset = (contentHeight - maxHeight) * -scrollFraction;
                    }
                }
                else
                {
                    inGrid = gridBounds.contains(__event.getX(), __event.getY());
                    if (inGrid)
                    {
                        tapping = true;
                        // Column plus row times columns; with 97.2-pixel cells and 10 columns, x
                        // 250 and grid y 330 give 2 + 3 * 10 = 32.
                        touchedIndex = (int) (x / cellSize) + (int) (y / cellSize) * columns;

                        if (isValidIndex(touchedIndex))
                        {
                            if (colorAt(touchedIndex) != 0)
                            {
                                color = colorAt(touchedIndex);
                                chosenIndex = touchedIndex;
                            }
                            else
                            {
                                // Touching an empty slot fills it with the base colour but does
                                // not pick it; the pick happens on a later move or on ACTION_UP,
                                // once the slot is non-zero.
                                setColorAt(touchedIndex, baseColor);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inScrollBar)
                {
                    if (contentHeight - maxHeight > 0)
                    {
                        float scrollThumbHeight = AppUtils.clampFloat(maxHeight / contentHeight * maxHeight, 10f, maxHeight);
                        scrollFraction = __event.getY() - scrollThumbHeight * 0.5f;
                        scrollFraction /= maxHeight - scrollThumbHeight;
                        scrollFraction = AppUtils.clampFloat(scrollFraction, 0, 1);
                        scrollOffset = (contentHeight - maxHeight) * -scrollFraction;
                    }
                }
                else
                {
                    inGrid = gridBounds.contains(__event.getX(), __event.getY());
                    if (inGrid)
                    {
                        touchedIndex = (int) (x / cellSize) + (int) (y / cellSize) * columns;

                        // Moving onto any cell other than the last picked one ends the tap.
                        if (tapping && chosenIndex != touchedIndex)
                        {
                            tapping = false;
                        }

                        if (isValidIndex(touchedIndex))
                        {
                            if (colorAt(touchedIndex) != 0)
                            {
                                color = colorAt(touchedIndex);
                                chosenIndex = touchedIndex;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            {
                // inGrid comes from the last down or move, so a release after dragging off the
                // grid reports nothing.
                if (inGrid)
                {
                    touchedIndex = (int) (x / cellSize) + (int) (y / cellSize) * columns;

                    if (isValidIndex(touchedIndex))
                    {
                        if (colorAt(touchedIndex) != 0)
                        {
                            color = colorAt(touchedIndex);
                            chosenIndex = touchedIndex;

                            if (listener != null)
                            {
                                // Only a non-empty slot under the finger at release reaches the
                                // listener.
                                listener.onColorChanged(color, 0);
                            }
                        }
                    }
                }

                // Gesture state is cleared so the highlight disappears and the next touch starts
                // fresh.
                touchedIndex = -1;
                tapping = false;
                inScrollBar = false;
                inGrid = false;

                break;
            }
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setListener(ColorListener __colorListener)
    {
        listener = __colorListener;
    }
}
