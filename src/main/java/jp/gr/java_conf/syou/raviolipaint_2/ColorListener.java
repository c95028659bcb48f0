package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.EventListener;

/**
 * Receives colour changes; ColorPanel passes its shown page to onColorPreview.
 */
public abstract interface ColorListener extends EventListener
{
  public abstract void onColorPreview(int color);

  public abstract void onColorChanged(int color, int subColor);
}
