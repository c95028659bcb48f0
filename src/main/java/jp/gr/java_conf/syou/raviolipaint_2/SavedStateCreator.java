/*
 * Lets the platform rebuild CustomSeekbar.SavedState objects from a Parcel; the untyped
 * Parcelable.Creator methods simply delegate to the typed ones.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator
{
  public CustomSeekbar.SavedState readSavedState(Parcel parcel)
  {
    return new CustomSeekbar.SavedState(parcel);
  }

  public CustomSeekbar.SavedState[] createSavedStateArray(int size)
  {
    return new CustomSeekbar.SavedState[size];
  }

  public Object createFromParcel(Parcel parcel)
  {
    return readSavedState(parcel);
  }

  public Object[] newArray(int size)
  {
    return createSavedStateArray(size);
  }
}
