/*
 * Supplies an include checkbox column for the project explorer table that both shows and edits
 * each entry's state in the FileSelectionModel. getColumn builds the column from a converter that
 * reads the model, an editor that writes the toggled value back, and a comparator that orders
 * selected entries ahead of unselected ones. The column starts hidden, is not the default sort
 * column, and is given no fixed width of its own.
 */
package com.mathworks.toolbox.slproject.project.extensions.util.fileselection;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.CheckBoxEditor;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.awt.Component;
import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;

public class ProjectCheckBoxColumn implements ProjectColumn
{
    /**
     * Column key, used both for the column and for its tooltip affordance so both refer to the
     * same column.
     */
    private static final String KEY = "Include";

    private final FileSelectionModel fFileSelectionModel;

    public ProjectCheckBoxColumn(FileSelectionModel fileSelectionModel)
    {
        fFileSelectionModel = fileSelectionModel;
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider)
    {
        final String name = SlProjectResources.getString("explorer.column.include");
        // The column is hidden until the user turns it on.
        final boolean visible = false;
        final Icon icon = null;
        final Class<Boolean> dataClass = Boolean.class;
        final Converter<FileSystemEntry, Boolean> converter = new CheckBoxConverter();
        final CheckBoxEditor<FileSystemEntry> editor = new CheckBoxEditor<FileSystemEntry>()
        {
            // The edited value arrives as text, so Boolean.valueOf parses it; anything other than
            // a case-insensitive "true" counts as unchecked. The same entry is returned because
            // the state lives in the model, not in the entry.
            public FileSystemEntry edit(Component editorComponent, FileSystemEntry value, String convertedValue)
            {
                boolean isSelectedNow = Boolean.valueOf(convertedValue);
                File file = value.getLocation().toFile();
                fFileSelectionModel.setFileState(file, isSelectedNow);
                return value;
            }
        };
        // Selected entries sort first: a checked entry against an unchecked one gives -1 and the
        // reverse gives 1, while two entries in the same state fall back to File.compareTo on
        // their paths, so the order is deterministic.
        Comparator<FileSystemEntry> comparator = new Comparator<FileSystemEntry>()
        {
            @Override
            public int compare(FileSystemEntry fileEntry1, FileSystemEntry fileEntry2)
            {
                // The converter holds no state of its own, so a fresh one here just reads the
                // model once for each entry.
                Converter<FileSystemEntry,Boolean> converter = new CheckBoxConverter();
                boolean isSelected1 = converter.convert(fileEntry1);
                boolean isSelected2 = converter.convert(fileEntry2);
                
                if (isSelected1 && !isSelected2) {
                    return -1;
                } else if (!isSelected1 && isSelected2) {
                    return 1;
                } else {
                    File file1 = fileEntry1.getLocation().toFile();
                    File file2 = fileEntry2.getLocation().toFile();
                    
                    // In case of a tie, sort by file path
                    return file1.compareTo(file2);
                }
            }
        };
        
        return new GroupingTableColumn<FileSystemEntry>(KEY, name, visible, dataClass, icon, converter, editor, comparator);
    }

    @Override
    public void addToolTip(ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> config)
    {
        config.addAffordance(new BlankTooltipAffordance(KEY));
    }

    @Override
    public boolean isDefaultSortedColumn()
    {
        return false;
    }

    @Override
    public int getFixedWidth()
    {
        return -1;
    }

    /**
     * Reads the model on every call with no caching, so the checkbox shows the selection as it
     * currently stands; the boolean result is boxed to Boolean.
     */
    private class CheckBoxConverter implements Converter<FileSystemEntry,Boolean>
    {
        @Override
        public Boolean convert(FileSystemEntry entry)
        {
            File file = entry.getLocation().toFile();
            return fFileSelectionModel.isFileSelected(file);
        }
    }
}
