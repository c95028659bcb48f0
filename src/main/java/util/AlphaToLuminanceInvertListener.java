/*
 * Copies the checkbox state into the static AlphaToLuminanceFilter.invert flag, which the filter
 * reads on its next getColorMatrix call.
 */
package util;

import android.widget.CompoundButton;

class AlphaToLuminanceInvertListener implements CompoundButton.OnCheckedChangeListener
{
    final AlphaToLuminanceFilter owner;

    AlphaToLuminanceInvertListener(AlphaToLuminanceFilter _owner)
    {
        owner = _owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AlphaToLuminanceFilter.invert = isChecked;
    }
}
