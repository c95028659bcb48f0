/*
 * A file-chooser dialog built in code from a list of the current folder's entries, a path line and
 * an editable file name. All navigation state lives in the fragment's arguments Bundle, which
 * initArguments fills with defaults before anything reads it. loadEntries rebuilds the list from
 * the 'directory' argument. onItemClick changes that argument or the 'file' argument, then
 * reloads. Row 0 of the list is always the 'previous' label and row n maps to entries[n - 1], so
 * the adapter and entries must be rebuilt together.
 */
package ui.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.FilenameInputFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooserDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
    private EditText fileNameView;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    /**
     * Sorted entries of the current folder, in the same order as list rows 1 onwards.
     */
    private List<FileEntry> entries = new ArrayList<>();
    /**
     * File extension to show, without the dot; null or empty shows every regular file.
     */
    private String mask = null;

    private static FilenameFilter regexFilter(final String pattern)
    {
        return new RegexFilter(pattern);
    }

    /**
     * Defaults chain together: a missing root becomes the separator, a missing initial folder
     * becomes the root, and a missing current folder becomes the initial one, so a caller that
     * gives only a root opens at that root. Must run before loadEntries, which reads these keys.
     */
    private void initArguments()
    {
        Bundle arguments = getArguments();
        if (arguments.getString("rootDirectory") == null)
        {
            arguments.putString("rootDirectory", File.separator);
        }

        if (arguments.getString("initialDirectory") == null)
        {
            arguments.putString("initialDirectory", arguments.getString("rootDirectory"));
        }

        if (arguments.getString("directory") == null)
        {
            arguments.putString("directory", arguments.getString("initialDirectory"));
        }

        if (arguments.getString("previous") == null)
        {
            arguments.putString("previous", "..");
        }

        if (arguments.getString("file") == null)
        {
            arguments.putString("file", "");
        }

        if (arguments.getString("TITLE") == null)
        {
            arguments.putString("TITLE", "");
        }

        mask = arguments.getString("mask");
    }

    private void loadEntries()
    {
        adapter.clear();
        Bundle arguments = getArguments();
        adapter.add(arguments.getString("previous"));

        String directory = arguments.getString("directory");

        // An empty directory string, which going up from a top-level folder produces, is read as
        // the filesystem root.
        if (directory == null || directory.equals(""))
        {
            directory = File.separator;
        }

        entries.clear();
        // listFiles returns null when the path is not a readable folder, so the null checks leave
        // the list holding only the 'previous' row.
        File[] directories = new File(directory).listFiles(directoryFilter());

        if (directories != null)
        {
            for (File file : directories)
            {
                entries.add(new FileEntry(file));
            }
        }

        File[] files;
        if (mask != null && ! mask.isEmpty())
        {
            // The mask goes into the regex as is. With mask png, a.png matches but .png and A.PNG
            // do not, because the whole name must match and case counts.
            files = new File(directory).listFiles(regexFilter(".+\\." + mask + "$"));
        }
        else
        {
            files = new File(directory).listFiles(fileFilter());
        }

        if (files != null)
        {
            for (File file : files)
            {
                entries.add(new FileEntry(file));
            }
        }

        if (!entries.isEmpty())
        {
            // Sorting by FileEntry puts folders first, then orders names without regard to case.
            Collections.sort(entries);

            for (FileEntry entry : entries)
            {
                File file = entry.getFile();

                if (file.isDirectory())
                {
                    // A trailing separator marks folders in the list.
                    adapter.add(file.getName() + File.separator);
                }
                else
                {
                    adapter.add(file.getName());
                }
            }
        }

        pathView.setText(directory + File.separator);
    }

    /**
     * Colours the file name by whether it exactly matches the name of an entry in the current
     * folder, using the 'file' argument; an empty or missing name shows white.
     */
    final void updateFileNameColor()
    {
        String fileName = getArguments().getString("file");

        if (fileName != null && ! fileName.isEmpty())
        {
            boolean exists = false;

            for (FileEntry entry : entries)
            {
                if (fileName.equals(entry.getFile().getName()))
                {
                    exists = true;
                    break;
                }
            }
            fileNameView.setTextColor(exists ? 0xffffbb33 : 0xffe5e5e5);
        }
        else
        {
            fileNameView.setTextColor(Color.WHITE);
        }
    }

    private static FileFilter directoryFilter()
    {
        return new DirectoryFilter();
    }

    private static FileFilter fileFilter()
    {
        return new RegularFileFilter();
    }

    @Override
    public Dialog onCreateDialog(Bundle __bundle)
    {
        Activity context = getActivity();
        Bundle arguments = getArguments();

        initArguments();

        fileNameView = new EditText(getActivity());

        // The input filter is applied only when the caller sets enable_filter.
        if (arguments.getBoolean("enable_filter"))
        {
            fileNameView.setFilters(new InputFilter[]{new FilenameInputFilter()});
        }

        fileNameView.setSingleLine(true);
        fileNameView.setText(arguments.getString("file"));
        fileNameView.addTextChangedListener(new FileNameWatcher(this));

        pathView = new TextView(context);
        pathView.setBackgroundColor(Color.DKGRAY);
        pathView.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        listViewParams.weight = 1;

        ListView listView = new ListView(context);
        listView.setLayoutParams(listViewParams);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // loadEntries needs both the adapter and pathView, so it runs only after both exist.
        loadEntries();
        listView.setOnItemClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView);
        layout.addView(pathView);
        layout.addView(fileNameView);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(arguments.getString("TITLE"))
                .setPositiveButton(android.R.string.ok, new ConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelListener(this))
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Bundle arguments = getArguments();
        String directory = arguments.getString("directory");

        if (position == 0)
        {
            // 上のディレクトリに移動
            if (directory.length() > arguments.getString("rootDirectory").length())
            {
                directory = directory.substring(0, directory.lastIndexOf(File.separator));
                arguments.putString("directory", directory);
                loadEntries();
                updateFileNameColor();
            }
        }
        else
        {
            // Row positions are one past entry indices because row 0 is the 'previous' label.
            String fileName = entries.get(position - 1).getFile().getName();
            String filePath = directory + File.separator + fileName;

            if (new File(filePath).isDirectory())
            {
                // フォルダ移動
                arguments.putString("directory", filePath);
                loadEntries();
                updateFileNameColor();
            }
            else
            {
                // ファイルを選択
                arguments.putString("file", fileName);
                // Setting the text also fires FileNameWatcher, since it is registered as a text
                // listener on this view.
                fileNameView.setText(fileName);
                updateFileNameColor();
            }
        }
    }
}
