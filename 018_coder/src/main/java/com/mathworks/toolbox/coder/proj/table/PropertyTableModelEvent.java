/*
 * Carries one change to a PropertyTableModel to its listeners as an inclusive row range plus a
 * type code, with the model as the event source; the model passes the same index as first and last
 * row for a single-row change.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.util.EventObject;

/**
 * As modifications to a {@link PropertyTableModel} occur, listeners on the model are
 * notified via an instance of {@code PropertyTableModelEvent}.
 *
 */
public class PropertyTableModelEvent extends EventObject
{
    /**
     * The codes are plain ints and the constructor does not check them, so getType returns
     * whatever the caller passed.
     */
    public static final int INSERT = 1;
    public static final int DELETE = -1;
    public static final int UPDATE = 0;

    private final int fFirstRow;
    private final int fLastRow;
    private final int fType;

    public PropertyTableModelEvent(final PropertyTableModel<?> model,
                                   final int firstRow,
                                   final int lastRow,
                                   final int type)
    {
        super(model);
        fFirstRow = firstRow;
        fLastRow = lastRow;
        fType = type;
    }

    public int getFirstRow()
    {
        return fFirstRow;
    }

    public int getLastRow()
    {
        return fLastRow;
    }

    public int getType()
    {
        return fType;
    }
}
