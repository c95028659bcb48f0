/*
 * Keeps characters that AppUtils.isValidFilenameChar rejects out of a text field's input.
 */
package app.dialog;

import android.text.InputFilter;
import android.text.Spanned;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;

public class FilenameInputFilter implements InputFilter {
    /* 入力文字をフィルタ */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        // Spanned input is returned unchanged. Plain input is rebuilt from index 0 up to end with
        // rejected characters dropped, and the result replaces the inserted text.
        if (!(source instanceof Spanned)) {
            StringBuffer fbuf = new StringBuffer(end);
            for (int i = 0; i < end; ++i) {
                char c = source.charAt(i);
                if (AppUtils.isValidFilenameChar(c)) {
                    fbuf.append(c);
                }
            }
            source = fbuf.toString();
        }
        return source;
    }
}
