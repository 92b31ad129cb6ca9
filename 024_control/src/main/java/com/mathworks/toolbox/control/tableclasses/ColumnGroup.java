package com.mathworks.toolbox.control.tableclasses;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A heading drawn over several columns (or groups) of a GroupableTableHeader.
 */
public class ColumnGroup {
    private String name;
    private final List<Object> members = new ArrayList<>();

    public ColumnGroup(String name) {
        this.name = name;
    }

    public void add(TableColumn column) {
        members.add(column);
    }

    public void add(ColumnGroup group) {
        members.add(group);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the column is in this group or in one of its groups. */
    public boolean contains(TableColumn column) {
        for (Object m : members)
            if (m == column || (m instanceof ColumnGroup && ((ColumnGroup) m).contains(column)))
                return true;
        return false;
    }
}
