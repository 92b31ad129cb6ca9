package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.util.List;

/** What the core action providers share: they apply to every entry. */
public abstract class CoreActionProvider implements ActionProvider {

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return true;
    }

    /** The label of the single-entry key with the entry's name, or of the multiple key with the count. */
    public static String formatLabel(String singleKey, String multipleKey, List<FileSystemEntry> entries) {
        return entries.size() == 1 ? ExplorerResources.getString(singleKey, entries.get(0).getName())
                : ExplorerResources.getString(multipleKey, entries.size());
    }
}
