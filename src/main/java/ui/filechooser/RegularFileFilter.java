/*
 * File filter that accepts only regular files, so folders are left out.
 */
package ui.filechooser;

import java.io.File;
import java.io.FileFilter;

class RegularFileFilter implements FileFilter
{
    @Override
    public boolean accept(File __file)
    {
        return __file.isFile();
    }
}
