/*
 * Lays text out on an Android Canvas inside a rectangle given by the caller, either as horizontal
 * lines running downward or as vertical columns running right to left. It does its own wrapping,
 * applies spacing percentages and draws under- and overlines. One shared Paint is rebuilt by
 * updateTypeface whenever a typeface-related setting changes. Each draw sets colour, alpha, blend
 * mode, alignment, anti-aliasing, hinting, text size and stroke width again before drawing. Text
 * is walked one token at a time, where a token is one code point or a CR LF pair, and advances
 * come from charWidths, which is resized whenever the text changes.
 */
package util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;

// テキストエフェクト用クラス
public class TextRenderer {

    // メンバ変数
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Shared by every draw. updateTypeface calls reset() on it, so each setting made outside that
     * method has to be set again by drawText or drawVertical.
     */
    private final Paint paint = new Paint();
    /**
     * Built once; each draw picks one of these by its mode argument.
     */
    private final PorterDuffXfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private final PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    // 各文字の送り幅
    private float[] charWidths;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean overline = false;
    private boolean antiAlias = true;
    private boolean hinting = false;
    private boolean vertical = false;   // 縦書きにする
    private boolean rotateChars = true; // 文字を90°回転する(縦書きの場合のみ有効)
    private boolean syntheticStyle = false;
    /**
     * Text size at scale 1; setFontSize and configure keep it at 1 or more.
     */
    private int fontSize = 16;
    private int alpha = 255;
    /**
     * Example: 150 with a scaled size of 32 puts lines or columns 48 px apart.
     */
    private int lineSpacing = 100;          // 行間隔の割合([%])
    private int charSpacing = 100;          // (単一行では)文字間隔の割合([%])
    private int fontFamily = 0;             // サンセリフ，セリフ，モノスペース
    private String fontPath = null;         // フォントファイル
    private String text = "NULL";           // 描画するテキスト
    // 処理用定数など
    private String[] kanaMarks = {"\u309b", "\u309c"};
    /**
     * Token tables for vertical layout, matched whole by containsString. drawVertical tests
     * isSideways first, which includes brackets, then commaPeriods, smallKana, kanaMarks and
     * prolongedSounds, so a token gets the placement of the first test it matches.
     */
    private String[] commaPeriods = {"\u3001", "\u3002", "\ufe50", "\ufe51", "\ufe52", "\uff0c", "\uff0e"};
    private String[] brackets = {"\u2329", "\u232a", "\u3008", "\u3009", "\u300a", "\u300b", "\u300c", "\u300d",
            "\u300e", "\u300f", "\u3010", "\u3011", "\u3014", "\u3015", "\u3016", "\u3017", "\u3018", "\u3019",
            "\u301a", "\u301b", "\u30a0", "\ufe59", "\ufe5a", "\ufe5b", "\ufe5c", "\ufe5d", "\ufe5e", "\uff08",
            "\uff09", "\uff1a", "\uff1b", "\uff3b", "\uff3d", "\uff3f", "\uff5b", "\uff5c", "\uff5d", "\uff5f",
            "\uff60", "\uffe3",};
    private String[] prolongedSounds = {"\u301c", "\u3030", "\u30fc", "\uff5e",};
    private String[] smallKana = {"\u3041", "\u3043", "\u3045", "\u3047", "\u3049", "\u3063", "\u3083", "\u3085",
            "\u3087", "\u308e", "\u3095", "\u3096", "\u30a1", "\u30a3", "\u30a5", "\u30a7", "\u30a9", "\u30c3",
            "\u30e3", "\u30e5", "\u30e7", "\u30ee", "\u30f5", "\u30f6", "\u31f0", "\u31f1", "\u31f2", "\u31f3",
            "\u31f4", "\u31f5", "\u31f6", "\u31f7", "\u31f8", "\u31f9", "\u31fa", "\u31fb", "\u31fc", "\u31fd",
            "\u31fe", "\u31ff",};

    // コンストラクタ
    public TextRenderer() {
        // テキストが空の場合の対策
        if (text == null || text.isEmpty()) {
            text = "NULL";
        }

        // 文字と同じ数だけ文字送り幅を記録する配列を確保
        charWidths = new float[text.length()];

        // With fontPath null, fontFamily 0 and no style flags set, this builds a normal sans-serif
        // face.
        updateTypeface();
    }

    // 文字列配列内に引数strを含むかどうかを調べる
    private static boolean containsString(String[] strings, String str) {
        boolean contains = false;
        for (String string : strings) {
            if (string.equals(str)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    // 縦書きを描画する
    private boolean drawVertical(Canvas c, float left, float top, float right, float bottom,
                                      float scale, int color, int mode) {
        // Columns start near the right edge and move left by lineSpacingScaled. Within a column y
        // moves down per token, and the column ends at a line break, when y passes bottom, or at
        // the last token. Returns false when the box is not wider and taller than one em;
        // otherwise it returns true, even when text was cut off.
        paint.setColor(color);
        paint.setAlpha(alpha);
        // mode: 2 = SRC_ATOP, 1 = DST_OUT, その他 = SRC_OVER
        paint.setXfermode((mode == 2) ? srcAtopMode
                : ((mode == 1) ? dstOutMode : srcOverMode));
        // CENTER alignment makes x the centre line of the column.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(antiAlias);
        if (hinting) {
            paint.setHinting(Paint.HINTING_ON);
        } else {
            paint.setHinting(Paint.HINTING_OFF);
        }

        if (text == null || text.length() < 1) {
            return false;
        }
        int l = text.length();
        // The scaled size is at least 1 px. The stroke width, 5 % of it, is what the under- and
        // overlines use: for example 1.6 px at a size of 32.
        float fontSizeScaled = Math.max(1, fontSize * scale);
        paint.setTextSize(fontSizeScaled);
        paint.setStrokeWidth(0.05f * fontSizeScaled);
        float lineSpacingScaled = lineSpacing * fontSizeScaled * 0.01f;

        // The first column's centre sits half an em inside right, and the first baseline sits one
        // em below top.
        float textRight = right - 0.5f * fontSizeScaled;
        float textLeft = left + 0.5f * fontSizeScaled;
        float textTop = top + fontSizeScaled;
        float textBottom = bottom;
        if (textRight - textLeft <= 0 || textBottom - textTop <= 0) {
            return false;
        }
        paint.getFontMetrics(fontMetrics);
        // Equals -(ascent + descent) / 2, the distance from the baseline up to the middle of the
        // ascent-descent box. y - baselineOfs is the pivot used for rotated glyphs.
        float baselineOfs = (fontMetrics.descent - fontMetrics.ascent) * 0.5f - fontMetrics.descent;
        // Fills one advance per UTF-16 unit of text, which is read at the token's first index i.
        paint.getTextWidths(text, charWidths);
        float x = textRight;
        float y = textTop;
        float lineUnderlineY = textTop;
        for (int i = 0, next; i < l; i = next) {
            // A character outside the BMP is one surrogate pair, and CR LF is one line break.
            next = text.startsWith("\r\n", i) ? i + 2 : text.offsetByCodePoints(i, 1);
            String sChar = text.substring(i, next);
            // Once x is left of textLeft no column fits, so the remaining tokens are dropped.
            if (x < textLeft) {
                break;
            }

            // 改行に対応
            boolean drawUnderOver = false;
            if (isLineBreak(sChar)) {
                drawUnderOver = true;
            } else {
                // 特殊文字の描画
                if (rotateChars) {
                    if (isSideways(sChar)) {
                        // 90度回転
                        c.save();
                        // The pivot is the glyph's centre, rounded to whole pixels with (int)(v +
                        // 0.5f). The drawing x is moved left by half of the em minus the glyph's
                        // advance.
                        c.rotate(90, (int) (x + 0.5f), (int) (y + (-baselineOfs) + 0.5f));
                        c.drawText(sChar, x - 0.5f * (fontSizeScaled - charWidths[i]), y, paint);
                        c.restore();
                        // Sideways tokens advance by their own width rather than a full em, scaled
                        // by charSpacing: a 10 px advance at 200 % moves y by 20. lineUnderlineY
                        // leaves the spacing out.
                        lineUnderlineY = y + charWidths[i];
                        y += charWidths[i] * charSpacing * 0.01f;
                    } else if (containsString(commaPeriods, sChar)) {
                        // 句読点
                        c.drawText(sChar, x + 0.7f * fontSizeScaled, y - 0.6f * fontSizeScaled, paint);
                        lineUnderlineY = y + fontSizeScaled;
                        // Upright tokens advance by a full em times the charSpacing percent, for
                        // example 32 px at 100 % or 48 px at 150 % when the size is 32.
                        y += charSpacing * fontSizeScaled * 0.01f;
                    } else if (containsString(smallKana, sChar)) {
                        // 小書きの仮名
                        c.drawText(sChar, x + 0.1f * fontSizeScaled, y - 0.1f * fontSizeScaled, paint);
                        lineUnderlineY = y + fontSizeScaled;
                        y += charSpacing * fontSizeScaled * 0.01f;
                    } else if (containsString(kanaMarks, sChar)) {
                        // 濁点・半濁点
                        c.drawText(sChar, x + 0.7f * fontSizeScaled, y + 0.7f * fontSizeScaled, paint);
                        lineUnderlineY = y + fontSizeScaled;
                        y += charSpacing * fontSizeScaled * 0.01f;
                    } else if (containsString(prolongedSounds, sChar)) {
                        // 回転して描画する
                        // 90度回転＋上下反転
                        c.save();
                        // Canvas concatenates transforms, so the text is rotated first and then
                        // mirrored, both about the glyph centre.
                        c.scale(1, -1, (int) (x + 0.5f), (int) (y + (-baselineOfs) + 0.5f));
                        c.rotate(90, (int) (x + 0.5f), (int) (y + (-baselineOfs) + 0.5f));
                        c.drawText(sChar, x, y, paint);
                        c.restore();
                        lineUnderlineY = y + fontSizeScaled;
                        y += charSpacing * fontSizeScaled * 0.01f;
                    } else {
                        // 通常文字
                        c.drawText(sChar, x, y, paint);
                        lineUnderlineY = y + fontSizeScaled;
                        y += charSpacing * fontSizeScaled * 0.01f;
                    }
                } else {
                    // 回転して描画しない
                    c.drawText(sChar, x, y, paint);
                    lineUnderlineY = y + fontSizeScaled;
                    y += charSpacing * fontSizeScaled * 0.01f;
                }

                // 下辺で改行
                if (y > bottom || next >= l) {
                    drawUnderOver = true;
                }
            }
            if (drawUnderOver) {
                // アンダーライン・オーバーラインを描画する
                if (lineUnderlineY != textTop) {
                    if (underline) {
                        c.drawLine(x + 0.5f * fontSizeScaled, textTop - fontSizeScaled, x + 0.5f * fontSizeScaled, lineUnderlineY - fontSizeScaled, paint);
                    }
                    if (overline) {
                        c.drawLine(x, textTop - fontSizeScaled, x, lineUnderlineY - fontSizeScaled, paint);
                    }
                }

                // 改行：次の行に移る
                y = textTop;
                x -= lineSpacingScaled;
                lineUnderlineY = textTop;
            }
        }

        return true;
    }

    // 改行文字かどうかを調べる
    private static boolean isLineBreak(String s) {
        // Tokens arrive whole, so CR LF is matched as one two-char string, and CR or LF alone also
        // match.
        if (s == null) return false;
        if (s.equals("\n")) return true;        // LF: U+000A
        if (s.equals("\r")) return true;        // CR: U+000D
        if (s.equals("\r\n")) return true;      // CR+LF: U+000D,U+000A
        if (s.equals("\u0085")) return true;    // NEL: U+0085
        if (s.equals("\u2028")) return true;    // LS: U+2028
        if (s.equals("\u2029")) return true;    // PS: U+2029
        return false;
    }

    // 横に倒して描画する文字かどうかを調べる
    private boolean isSideways(String s) {
        // Only the first UTF-16 unit is tested. The result is true for any unit up to '~' (control
        // codes included), for U+00A5 and U+203E, for units U+FF61 to U+FF9F, and for any token
        // listed in brackets. drawVertical draws such tokens rotated.
        char c = s.charAt(0);
        return !((c > '~') && (c != '\u00A5') && (c != '\u203e')
                && !((c >= '\uff61') && (c <= '\uff9f'))) || containsString(brackets, s);
    }

    // タイプフェースを設定する
    private void updateTypeface() {
        // reset() clears fake bold, skew and every earlier draw setting, so synthetic styling does
        // not build up across calls.
        paint.reset();
        int style = Typeface.NORMAL;
        // With syntheticStyle set, italic is never requested from the face and is always drawn by
        // skewing. Bold is still requested, and is faked only when the face is not bold.
        if (syntheticStyle) {
            if (bold) {
                style = Typeface.BOLD;
            }
        } else {
            if (bold && italic) {
                style = Typeface.BOLD_ITALIC;
            } else if (bold) {
                style = Typeface.BOLD;
            } else if (italic) {
                style = Typeface.ITALIC;
            }
        }
        Typeface face = null;

        // フォントファイルが指定されている場合，そちらを優先する
        if (fontPath != null && !fontPath.isEmpty()) {
            // A font file takes precedence over fontFamily and gets no requested style; fake bold
            // and skew below supply it. If loading throws, fontPath is cleared so later updates
            // skip the file, and the default face with the requested style is used.
            try {
                face = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                // 不正なパス(存在しない，など)
                fontPath = null;
            }
            if (face == null) {
                face = Typeface.create(Typeface.DEFAULT, style);
            }
        } else {
            // フォントファイル指定がない場合，指定のファミリを利用
            switch (fontFamily) {
                case 1:
                    // 明朝体(serif)
                    face = Typeface.create(Typeface.SERIF, style);
                    break;
                case 2:
                    // 等幅(monospace)
                    face = Typeface.create(Typeface.MONOSPACE, style);
                    break;
                default:
                    // サンセリフ(sans-serif)
                    face = Typeface.create(Typeface.SANS_SERIF, style);
                    break;
            }
        }

        paint.setTypeface(face);
        paint.setSubpixelText(false);

        if (face != null) {
            // Example: with bold and italic set and syntheticStyle off, BOLD_ITALIC is requested.
            // If the face reports neither bold nor italic, both fake bold and a -0.25 skew are
            // added.
            if (!face.isBold() && bold) {
                paint.setFakeBoldText(bold);
            }
            if (italic && (syntheticStyle || !face.isItalic())) {
                paint.setTextSkewX(-0.25f);
            }
        }
    }

    // 個別のパラメータを設定するセッタ
    public void setFontSize(int fontSize) {
        // No typeface rebuild is needed, because text size is set at draw time.
        this.fontSize = Math.max(1, fontSize);
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        // This setter, setBold, setItalic, setFontFamily and setSyntheticStyle rebuild the Paint
        // at once through updateTypeface.
        updateTypeface();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateTypeface();
    }

    // パラメータをまとめて設定する
    public void configure(boolean bold, boolean italic, boolean underline, boolean overline,
                          boolean antiAlias, boolean hinting, boolean vertical, boolean rotateChars,
                          boolean syntheticStyle, int fontSize, int alpha, int lineSpacing, int charSpacing,
                          int fontFamily, String fontPath, String text) {
        // Stores every setting in one go. It keeps fontSize at 1 or more, clamps alpha to 1..255
        // and both spacings to 50..500 %, replaces a null or empty text with "NULL", resizes
        // charWidths, and rebuilds the typeface only once.
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.overline = overline;
        this.antiAlias = antiAlias;
        this.hinting = hinting;
        this.vertical = vertical;
        this.rotateChars = rotateChars;
        this.syntheticStyle = syntheticStyle;
        this.fontSize = Math.max(1, fontSize);
        this.alpha = AppUtils.clampInt(alpha, 1, 255);
        this.lineSpacing = AppUtils.clampInt(lineSpacing, 50, 500);
        this.charSpacing = AppUtils.clampInt(charSpacing, 50, 500);
        this.fontFamily = fontFamily;
        this.fontPath = fontPath;
        this.text = text;

        if (this.text == null || this.text.isEmpty()) {
            this.text = "NULL";
        }

        // 文字と同じ数だけ文字送り幅を記録する配列を確保
        charWidths = new float[this.text.length()];

        updateTypeface();
    }

    public boolean isBold() {
        return bold;
    }

    // 描画に関する計算をして，指定されたキャンバスにテキストを描画する
    public boolean drawText(Canvas c, float left, float top, float right, float bottom,
                                 float scale, int color, int mode) {
        // The horizontal path below writes left to right and wraps when a token's spaced advance
        // would pass textRight. It returns false only when the box is not more than one em wide
        // and tall; otherwise it returns true, even if lines were cut at the bottom.
        if (vertical) {
            return drawVertical(c, left, top, right, bottom, scale, color, mode);
        }

        paint.setColor(color);
        paint.setAlpha(alpha);
        // mode: 2 = SRC_ATOP, 1 = DST_OUT, その他 = SRC_OVER
        paint.setXfermode((mode == 2) ? srcAtopMode
                : ((mode == 1) ? dstOutMode : srcOverMode));
        // LEFT alignment makes x the start of the glyph.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(antiAlias);
        if (hinting) {
            paint.setHinting(Paint.HINTING_ON);
        } else {
            paint.setHinting(Paint.HINTING_OFF);
        }

        if (text == null || text.length() < 1) {
            return false;
        }
        int l = text.length();
        float fontSizeScaled = Math.max(1, fontSize * scale);
        paint.setTextSize(fontSizeScaled);
        paint.setStrokeWidth(0.05f * fontSizeScaled);
        float lineSpacingScaled = lineSpacing * fontSizeScaled * 0.01f;

        // Wrapping is judged against right minus one em. Example: with a size of 20 and right at
        // 200, textRight is 180. A 20 px token at x 170 gives nextX 190, so it is drawn at 170,
        // ends at 190, and the line then wraps.
        float textRight = right - fontSizeScaled;
        float textLeft = left;
        float textTop = top + fontSizeScaled;
        float textBottom = bottom;
        if (textRight - textLeft <= 0 || textBottom - textTop <= 0) {
            return false;
        }
        paint.getTextWidths(text, charWidths);
        paint.getFontMetrics(fontMetrics);
        float x = textLeft;
        float y = textTop;
        float lineUnderlineX = textLeft;
        for (int i = 0, next; i < l; i = next) {
            // A character outside the BMP is one surrogate pair, and CR LF is one line break.
            next = text.startsWith("\r\n", i) ? i + 2 : text.offsetByCodePoints(i, 1);
            String sChar = text.substring(i, next);
            // Once a baseline reaches textBottom no further line fits, so the rest of the text is
            // dropped.
            if (y >= textBottom) {
                break;
            }

            // 改行に対応
            if (isLineBreak(sChar)) {
                // アンダーライン・オーバーラインを描画する
                if (lineUnderlineX != textLeft) {
                    if (underline) {
                        c.drawLine(textLeft, y + 0.5f * fontMetrics.descent, lineUnderlineX, y + 0.5f * fontMetrics.descent, paint);
                    }
                    if (overline) {
                        float overlineY =
                                y - ((fontMetrics.descent - fontMetrics.ascent) * 0.5f - fontMetrics.descent);
                        c.drawLine(textLeft, overlineY, lineUnderlineX, overlineY, paint);
                    }
                }

                // 改行：次の行に移る
                y += lineSpacingScaled;
                x = textLeft;
                lineUnderlineX = textLeft;
                continue;
            }

            // Spaced advance: a 20 px glyph at charSpacing 150 moves x by 30.
            float nextX = x + charWidths[i] * charSpacing * 0.01f;
            // Wrapping and the last token share this path. The token is drawn on the current line,
            // the line's decorations follow, then y moves down. For the last token, this is the
            // step that decorates the final line.
            if (nextX > textRight || next >= l) {
                c.drawText(sChar, x, y, paint);
                // Uses the plain advance, so decorations stop at the glyph's end without the extra
                // spacing.
                lineUnderlineX = x + charWidths[i];

                // アンダーライン・オーバーラインを描画する
                if (lineUnderlineX != textLeft) {
                    if (underline) {
                        c.drawLine(textLeft, y + 0.5f * fontMetrics.descent, lineUnderlineX, y + 0.5f * fontMetrics.descent, paint);
                    }
                    if (overline) {
                        float overlineY =
                                y - ((fontMetrics.descent - fontMetrics.ascent) * 0.5f - fontMetrics.descent);
                        c.drawLine(textLeft, overlineY, lineUnderlineX, overlineY, paint);
                    }
                }

                // 改行：次の行に移る
                y += lineSpacingScaled;
                x = textLeft;
                lineUnderlineX = textLeft;
            } else {
                c.drawText(sChar, x, y, paint);
                lineUnderlineX = x + charWidths[i];
                x += charWidths[i] * charSpacing * 0.01f;
            }
        }

        return true;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setText(String text) {
        // Leaves the typeface alone. It only resizes charWidths, which getTextWidths needs to hold
        // one slot per UTF-16 unit of text.
        this.text = text;

        if (this.text == null || this.text.isEmpty()) {
            this.text = "NULL";
        }

        // 文字と同じ数だけ文字送り幅を記録する配列を確保
        charWidths = new float[this.text.length()];
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateTypeface();
    }

    public boolean isItalic() {
        return italic;
    }

    public void setLineSpacing(int lineSpacing) {
        // Clamped to 50..500 %, so 30 becomes 50.
        this.lineSpacing = AppUtils.clampInt(lineSpacing, 50, 500);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setCharSpacing(int charSpacing) {
        this.charSpacing = AppUtils.clampInt(charSpacing, 50, 500);
    }

    public void setOverline(boolean overline) {
        this.overline = overline;
    }

    public boolean isOverline() {
        return overline;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
        updateTypeface();
    }

    public void setAntiAlias(boolean antiAlias) {
        // Anti-aliasing, hinting, underline, overline, vertical and rotateChars are read at draw
        // time, so their setters only store the value.
        this.antiAlias = antiAlias;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public void setHinting(boolean hinting) {
        this.hinting = hinting;
    }

    public boolean isHinting() {
        return hinting;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setRotateChars(boolean rotateChars) {
        this.rotateChars = rotateChars;
    }

    public boolean isRotateChars() {
        return rotateChars;
    }

    public void setSyntheticStyle(boolean syntheticStyle) {
        this.syntheticStyle = syntheticStyle;
        updateTypeface();
    }

    public boolean isSyntheticStyle() {
        return syntheticStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    // stroke width of underline/overline at scale 1, as drawText sets it
    public float getLineWidth() {
        // Example: a fontSize of 20 gives 1.0.
        return 0.05f * Math.max(1, fontSize);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getText() {
        return text;
    }

}
