package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordFilter;

/**
 * Filters of workspace variables, by their class ("double", "logical"...) or by their size as the
 * workspace shows it ("3x4"): each accepts the class or size text of a variable. The size filters
 * tell a matrix, a row and a column apart and pass no scalar ("1x1"); an empty row such as the
 * data tools' None row ("1x0", "1x-1") counts as a row.
 */
public abstract class WorkspaceFilter implements IRecordFilter {
    private static final String[] NUMERIC_CLASSES = { "double", "single", "int8", "uint8", "int16",
        "uint16", "int32", "uint32", "int64", "uint64" };

    private WorkspaceFilter() {
    }

    /** Accepts the numeric classes. */
    public static WorkspaceFilter getNumericFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                for (String c : NUMERIC_CLASSES)
                    if (c.equals(value))
                        return true;
                return false;
            }
        };
    }

    /** Accepts the class logical. */
    public static WorkspaceFilter getLogicalFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                return "logical".equals(value);
            }
        };
    }

    /** Accepts the class double. */
    public static WorkspaceFilter getDoubleFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                return "double".equals(value);
            }
        };
    }

    /** Accepts two-dimensional sizes with more than one row and column. */
    public static WorkspaceFilter get2DFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                int[] d = dims(value);
                return d != null && d.length == 2 && d[0] > 1 && d[1] > 1;
            }
        };
    }

    /** Accepts rows: one row, any number of columns but one. */
    public static WorkspaceFilter getRowFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                int[] d = dims(value);
                return d != null && d.length == 2 && d[0] == 1 && d[1] != 1;
            }
        };
    }

    /** Accepts columns: one column, any number of rows but one. */
    public static WorkspaceFilter getColumnFilter() {
        return new WorkspaceFilter() {
            public boolean accept(Object value) {
                int[] d = dims(value);
                return d != null && d.length == 2 && d[0] != 1 && d[1] == 1;
            }
        };
    }

    /** The dimensions of a size text such as "3x4" (or with the multiplication sign); else null. */
    private static int[] dims(Object size) {
        if (!(size instanceof String))
            return null;
        String[] parts = ((String) size).trim().split("[x\u00d7]");
        int[] d = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                d[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return d;
    }
}
