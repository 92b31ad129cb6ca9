package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups entries by the day they were modified: today, yesterday, this year, earlier. */
public class DateGroupingMode implements GroupingMode<FileSystemEntry> {

    @Override
    public String getName() {
        return "Date Modified";
    }

    @Override
    public String getKey() {
        return "date";
    }

    @Override
    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> items) {
        LocalDate today = LocalDate.now();
        Map<String, Group<FileSystemEntry>> groups = new LinkedHashMap<String, Group<FileSystemEntry>>();
        for (FileSystemEntry item : items) {
            LocalDate day = item.getDateModified().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            String name = day.equals(today) ? "Today" : day.equals(today.minusDays(1)) ? "Yesterday"
                    : day.getYear() == today.getYear() ? "Earlier this year" : "Older";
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
