package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Table order comparator. Sorts table entries according to the name of the
 * entries.
 */
public class TableEntryComparator implements Comparator<TableEntry>, Serializable {

    /**
     * Order follows the natural ordering of the names; a null name on te1 throws.
     */
    @Override
    public int compare(final TableEntry te1, final TableEntry te2) {
        return te1.getName().compareTo(te2.getName());
    }
}
