/*
 * File filter that accepts directories only, for the chooser's folder listing.
 */
package ui.filechooser;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter
{
    @Override
    public boolean accept(File __file)
    {
        return __file.isDirectory();
    }
}
