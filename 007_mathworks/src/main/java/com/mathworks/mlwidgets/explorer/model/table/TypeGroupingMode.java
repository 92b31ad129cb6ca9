package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups entries by their type name, as the view's extensions give it. */
public class TypeGroupingMode implements GroupingMode<FileSystemEntry> {
    private final FileSystemExpansionProvider fProvider;

    public TypeGroupingMode(FileSystemExpansionProvider provider) {
        fProvider = provider;
    }

    @Override
    public String getName() {
        return "Type";
    }

    @Override
    public String getKey() {
        return "type";
    }

    @Override
    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> items) {
        Map<String, Group<FileSystemEntry>> groups = new LinkedHashMap<String, Group<FileSystemEntry>>();
        for (FileSystemEntry item : items) {
            String type = new EntryDecorations(item, fProvider.getNavigationContext().getExtensionRegistry())
                    .get(CoreFileDecoration.TYPE_NAME);
            String name = type == null ? "" : type;
            Group<FileSystemEntry> group = groups.get(name);
            if (group == null) {
                group = new Group<FileSystemEntry>(name, name);
                groups.put(name, group);
            }
            group.addItem(item);
        }
        return new ArrayList<Group<FileSystemEntry>>(groups.values());
    }
}
