/*
 * Sort key for chooser entries: folders come before files, then names are compared after
 * lowercasing in Locale.US, so b/ precedes A.png and a.png precedes B.png.
 */
package ui.filechooser;

import java.io.File;
import java.util.Locale;

class FileEntry implements Comparable
{
    private File file;
    
    public FileEntry(File file)
    {
        this.file = file;
    }
    
    public int compareEntries(FileEntry fileEntry)
    {
        // フォルダの位置を上に持ってくる
        if (this.file.isDirectory() && ! fileEntry.file.isDirectory())
        {
            return -1;
        }
        else if ( ! this.file.isDirectory() && fileEntry.file.isDirectory())
        {
            return 1;
        }

        return this.file.getName().toLowerCase(Locale.US).compareTo(
            fileEntry.file.getName().toLowerCase(Locale.US));
    }
    
    public File getFile()
    {
        return this.file;
    }

    @Override
    public int compareTo(Object __obj)
    {
        // The raw Comparable takes Object, so comparing with anything but a FileEntry throws
        // ClassCastException.
        return compareEntries((FileEntry) __obj);
    }
}
