/*
 * A table grouping mode that groups file entries by the string the supplied converter gives each
 * one, and orders the groups with the supplied comparator. The key and column name passed in are
 * returned unchanged to identify the mode. Groups are compared through their first item, so the
 * one comparator decides group order as well as how single entries compare.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BasicProjectGroupingMode implements GroupingMode<FileSystemEntry> {

    private final Converter<FileSystemEntry,String> fConverter;
    private final Comparator<FileSystemEntry> fComparator;
    private final String fKey;
    private final String fColumnName;

    public BasicProjectGroupingMode(Converter<FileSystemEntry,String> converter,
                                    Comparator<FileSystemEntry> comparator,
                                    String key,
                                    String columnName) {
        fConverter = converter;
        fComparator = comparator;
        fKey = key;
        fColumnName = columnName;
    }

    @Override
    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fColumnName;
    }

    /**
     * The shared table utility builds the groups keyed on the converter's string. The sort then
     * reorders only the list of groups and leaves the items inside each group as they are.
     */
    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> entries) {
        List<Group<FileSystemEntry>> groups = GroupingTableUtils.generateDirectGrouping(entries, fConverter);
        Collections.sort(groups, new ProjectFileStatusComparator().toGroupComparator());
        return groups;
    }

    private class ProjectFileStatusComparator implements Comparator<FileSystemEntry> {

        @Override
        public int compare(FileSystemEntry file1, FileSystemEntry file2) {
            return fComparator.compare(file1, file2);
        }

        public Comparator<Group<FileSystemEntry>> toGroupComparator() {
            return new Comparator<Group<FileSystemEntry>>() {
                @Override
                public int compare(Group<FileSystemEntry> group1, Group<FileSystemEntry> group2) {

                    List<FileSystemEntry> entryList1 = group1.getItems();
                    List<FileSystemEntry> entryList2 = group2.getItems();

                    // An empty group has no item to compare, so it is treated as unknown status
                    // and sorts before any non-empty group. Two empty groups compare equal.
                    final boolean statusUnknown1 = entryList1.isEmpty();
                    final boolean statusUnknown2 = entryList2.isEmpty();

                    final boolean statusDiffers = (statusUnknown1 ^ statusUnknown2);
                    if(statusDiffers)
                        return (statusUnknown1) ? -1 : 1;

                    final boolean bothUnknown = statusUnknown1;
                    if(bothUnknown)
                        return 0;

                    // When both groups are non-empty, only their first items are compared, so
                    // group order depends on which entry the grouping placed first in each group.
                    return fComparator.compare(entryList1.get(0), entryList2.get(0));
                }
            };
        }
    }
}
