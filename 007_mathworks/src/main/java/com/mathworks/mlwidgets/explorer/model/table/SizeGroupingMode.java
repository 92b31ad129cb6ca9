package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups entries by size: folders, then files of up to 1 KB, 1 MB, 1 GB and more. */
public class SizeGroupingMode implements GroupingMode<FileSystemEntry> {
    private static final long[] LIMITS = {1L << 10, 1L << 20, 1L << 30};
    private static final String[] NAMES = {"Up to 1 KB", "Up to 1 MB", "Up to 1 GB", "Over 1 GB"};

    @Override
    public String getName() {
        return "Size";
    }

    @Override
    public String getKey() {
        return "size";
    }

    @Override
    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> items) {
        Map<String, Group<FileSystemEntry>> groups = new LinkedHashMap<String, Group<FileSystemEntry>>();
        for (FileSystemEntry item : items) {
            String name = item.isFolder() ? "Folders" : NAMES[bucket(item.getSize())];
            Group<FileSystemEntry> group = groups.get(name);
            if (group == null) {
                group = new Group<FileSystemEntry>(name, name);
                groups.put(name, group);
            }
            group.addItem(item);
        }
        return new ArrayList<Group<FileSystemEntry>>(groups.values());
    }

    private static int bucket(long size) {
        int i = 0;
        while (i < LIMITS.length && size > LIMITS[i]) {
            i++;
        }
        return i;
    }
}
