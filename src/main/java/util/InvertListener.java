package util;

import android.widget.CompoundButton;

/**
 * Stores the checkbox state in the shared static invert flag; owner is kept but not read.
 */
class InvertListener implements CompoundButton.OnCheckedChangeListener
{
    final AlphaToLuminanceFilter owner;

    InvertListener(AlphaToLuminanceFilter _owner)
    {
        owner = _owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AlphaToLuminanceFilter.invert = isChecked;
    }
}
