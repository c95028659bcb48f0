/*
 * Paints the source color over an ARGB pixel by the source-over rule. Result alpha is sa + da −
 * da·sa, and each channel is the premultiplied sum divided back by that alpha.
 */
package util;

import android.graphics.Color;

class SourceOverBlend extends BlendMode
{
    @Override
    int blend(int strenth, int sourceR, int sourceG, int sourceB, int destColor)
    {
        // Blends with pre-multiplied components and converts the result back.
        float sa = strenth * 0.003921569f;
        float da = Color.alpha(destColor) * 0.003921569f;
        float spa = sa * sourceR;
        float spg = sa * sourceG;
        float spb = sa * sourceB;
        float dpr = da * Color.red(destColor);
        float dpg = da * Color.green(destColor);
        float dpb = da * Color.blue(destColor);
        // Strength 255 gives sa 1, so the result is opaque with exactly the source color; on a
        // transparent pixel, the result alpha equals sa.
        da = sa + da - (da * sa);
        int destA = Math.round(255.0f * da);
        int destR = 0;
        int destG = 0;
        int destB = 0;
        // Guards the division; strength 0 on a transparent pixel yields all zeros.
        if (da > 0)
        {
            destR = Math.round((spa + ((1.0f - sa) * dpr)) / da);
            destG = Math.round((spg + ((1.0f - sa) * dpg)) / da);
            destB = Math.round((spb + ((1.0f - sa) * dpb)) / da);
        }
        return Color.argb(destA, destR, destG, destB);
    }
}
