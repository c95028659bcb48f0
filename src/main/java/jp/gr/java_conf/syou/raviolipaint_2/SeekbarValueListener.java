/*
 * Receives a CustomSeekbar and its value with the offset already subtracted.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import java.util.EventListener;

public abstract interface SeekbarValueListener extends EventListener
{
  public abstract void onValueChanged(CustomSeekbar seekbar, int value);
}
