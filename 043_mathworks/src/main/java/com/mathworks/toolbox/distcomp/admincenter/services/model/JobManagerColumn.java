/*
 * Defines the five job manager table columns, each pairing a cell value class with a display name
 * and tooltip. Every column names STATUS as its major status column, so the generic table model
 * turns an empty cell into the unavailable marker when the status level is not good.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import java.util.Date;

public enum JobManagerColumn implements ServiceTableModelColumn<JobManagerColumn> {
    NAME(String.class),
    HOST(Hostname.class),
    STATUS(StatusModel.class),
    START_TIME(Date.class),
    WORKERS(Integer.class);

    private final String fColumnName;
    private final Class fColumnClass;
    private final String fTooltip;

    private JobManagerColumn(final Class columnClass) {
        fColumnClass = columnClass;
        // Both resource keys end with the constant's name, so renaming a constant needs matching
        // bundle entries.
        fColumnName = sRes.getString("services.model.JobManagerColumn.name." + name());
        fTooltip = sRes.getString("services.model.JobManagerColumn.tt." + name());
    }

    public Class getColumnClass() {
        return fColumnClass;
    }

    public String getColumnName() {
        return fColumnName;
    }

    public String getGroup() {
        return null;
    }

    public String getTooltip() {
        return fTooltip;
    }

    public JobManagerColumn getMajorStatusColumn() {
        return STATUS;
    }
}
