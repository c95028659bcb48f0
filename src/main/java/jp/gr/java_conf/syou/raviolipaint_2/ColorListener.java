package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.EventListener;

/**
 * Receives colour changes; ColorPanel passes its shown page to onPageChanged.
 */
public abstract interface ColorListener extends EventListener
{
  public abstract void onPageChanged(int page);

  public abstract void onColorChanged(int color, int subColor);
}
