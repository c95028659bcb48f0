package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.EventListener;

/**
 * Told which page of ColorPanel's flipper is shown: 0 the wheel, 1 the palette.
 */
interface PageChangeListener extends EventListener {
    /**
     * page is the index now shown; only 0 and 1 are defined.
     */
    void onPageChanged(int page);
}
