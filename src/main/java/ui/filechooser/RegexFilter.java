/*
 * Name filter that passes files whose whole name matches the regular expression, using
 * String.matches.
 */
package ui.filechooser;

import java.io.File;
import java.io.FilenameFilter;

class RegexFilter implements FilenameFilter
{
    private final String pattern;

    RegexFilter(String __pattern)
    {
        pattern = __pattern;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return name.matches(pattern);
    }
}
