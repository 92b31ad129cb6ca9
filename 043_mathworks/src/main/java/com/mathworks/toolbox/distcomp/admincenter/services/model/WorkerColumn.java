package com.mathworks.toolbox.distcomp.admincenter.services.model;

import java.util.Date;
import java.util.MissingResourceException;

/**
 * Columns for a table displaying <code>WorkerServiceInfo</code>s
 */
public enum WorkerColumn implements ServiceTableModelColumn<WorkerColumn> {    

    /** The name of the worker */
    NAME(String.class),
    
    /** The host on which the worker is located */
    HOST(Hostname.class),
    
    /** The status of the worker */
    STATUS(StatusModel.class),

    /** The start time of the worker */
    START_TIME(Date.class),
    
    /** The connection status of the worker to its Job Manager */
    JM_CONNECTION(StatusModel.class),
    
    /** The name of the Job Manager with which the worker is registered */
    JM_NAME(String.class),

    /** The host on which the Job Manager is located */
    JM_HOST(String.class),
    /**
     * The lone semicolon closes the constant list; the trailing comma before it is allowed.
     */
    ;

    /** Column's name (user-visible) */
    private final String fColumnName;
    
    /** Classes used as values of the cells in this column */
    private final Class fColumnClass;
    
    /** Tooltip for the column header */
    private final String fTooltip;
    
    /** Name of the grouping, or null if there is none */
    private final String fGroup;

    /**
     * Constructs a <code>WorkerColumn</code> with the given column class
     * @param columnClass Class for the values in this column
     */
    private WorkerColumn(final Class columnClass) {
        fColumnClass = columnClass;
        // The name and tooltip lookups are required: a missing key throws while the enum
        // initializes, and the class becomes unusable. The keys use name(), so renaming a constant
        // needs matching resource keys.
        fColumnName = sRes.getString("services.model.WorkerColumn.name." + name()); //$NON-NLS-1$
        String group = null;
        // The group is optional, and a missing resource leaves it null.
        try {
            group = sRes.getString("services.model.WorkerColumn.group." + name()); //$NON-NLS-1$
        } catch (MissingResourceException e) {}
        fGroup = group;
        fTooltip = sRes.getString("services.model.WorkerColumn.tt." + name()); //$NON-NLS-1$
    }
    
    public Class getColumnClass() {
        return fColumnClass;
    }

    public String getColumnName() {
        return fColumnName;
    }

    public String getGroup() {
        return fGroup;
    }
    
    public String getTooltip() {
        return fTooltip;
    }
    
    /**
     * Every column returns STATUS, whichever constant this is called on.
     */
    public WorkerColumn getMajorStatusColumn() {
        // The STATUS field indicates the major status of the worker.
        return STATUS;
    }
    
}
