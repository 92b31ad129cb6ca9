/*
 * Builds the explorer's Type column, whose cell text is the TYPE_NAME decoration that the
 * expansion provider reports for each entry. The cell converter first looks in a per-instance map
 * keyed by entry and asks the provider only on a miss, storing the answer unless it is empty. The
 * static flag can send every lookup straight to the provider instead. Sorting compares type
 * strings read directly from the provider, so it neither reads nor fills the map.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

/**
 * Type column.
 */
public class FileTypeColumn implements ProjectColumn {
    public static final String KEY = "projectType";

    // Whether non-empty type names are cached per entry.
    private static boolean sUseCaching = true;

    /**
     * Shared by every converter this instance builds through getColumn. Entries are only ever
     * added, never removed, so a type cached once stays in use for that entry. ConcurrentHashMap
     * lets get and put be called from several threads without outside locking.
     */
    private Map<FileSystemEntry, String> fTypeCache = new ConcurrentHashMap<>();

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider expansionProvider) {
        final String headerText = SlProjectResources.getString("explorer.column.type");
        final boolean canBeHidden = true;
        final Icon icon = null;
        final Converter<FileSystemEntry,String> converter = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry entry) {
                // The static flag is read on every conversion, so switching it also affects
                // columns that were already built.
                if (sUseCaching) {
                    return getTypeWithCaching(entry);
                }
                return getTypeWithoutCaching(entry);
            }

            private String getTypeWithoutCaching(FileSystemEntry entry) {
                return getType(entry, expansionProvider);
            }

            private String getTypeWithCaching(FileSystemEntry entry) {
                String value = fTypeCache.get(entry);
                if (value == null) {
                    value = getTypeWithoutCaching(entry);
                    // Empty results are not stored, so an entry whose type came back empty is
                    // looked up again on each later conversion instead of keeping the empty value.
                    if (!value.isEmpty()) {
                        fTypeCache.put(entry, value);
                    }
                }
                return value;
            }
        };
        final GroupingTableEditor editor = null;
        final Comparator<FileSystemEntry> comparator = new Comparator<FileSystemEntry>() {
            @Override
            public int compare(FileSystemEntry e1, FileSystemEntry e2) {
                String type1 = getType(e1, expansionProvider);
                String type2 = getType(e2, expansionProvider);
                // This is plain case-sensitive String ordering, so for example "Zip" sorts before
                // "apple".
                return type1.compareTo(type2);
            }
        };
        return new GroupingTableColumn<FileSystemEntry>(
            KEY, headerText, canBeHidden, String.class, icon, converter, editor, comparator);
    }


    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config) {
        config.addAffordance(new BlankTooltipAffordance(KEY));
    }

    @Override
    public int getFixedWidth() {
        return -1;
    }

    @Override
    public boolean isDefaultSortedColumn() {
        return false;
    }

    private static String getType(FileSystemEntry fileSystemEntry, FileSystemExpansionProvider treeModel) {
        return treeModel.getDecoration(fileSystemEntry, CoreFileDecoration.TYPE_NAME);
    }
}
