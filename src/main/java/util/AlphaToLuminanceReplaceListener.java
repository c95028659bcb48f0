/*
 * Copies the checkbox state into the static AlphaToLuminanceFilter.replace flag, which the filter
 * reads on its next getColorMatrix call.
 */
package util;

import android.widget.CompoundButton;

class AlphaToLuminanceReplaceListener implements CompoundButton.OnCheckedChangeListener
{
    final AlphaToLuminanceFilter owner;

    AlphaToLuminanceReplaceListener(AlphaToLuminanceFilter _owner)
    {
        owner = _owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AlphaToLuminanceFilter.replace = isChecked;
    }
}
