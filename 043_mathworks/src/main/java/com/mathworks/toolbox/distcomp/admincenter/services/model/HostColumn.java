/*
 * Lists the host table's columns, each with the value class its cells hold. Each column's name,
 * group and tooltip are looked up from sRes by keys built from the constant's name. MDCE_STATUS
 * serves as the major status column.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import java.util.Date;

public enum HostColumn
    implements ServiceTableModelColumn<HostColumn>
{
    HOSTNAME(Hostname.class),
    HOST_REACHABLE(StatusModel.class),
    CORES(Integer.class),
    MDCE_STATUS(StatusModel.class),
    START_TIME(Date.class),
    JOB_MANAGERS(StringList.class),
    WORKERS(Integer.class);
    
    private final Class fColumnClass;
    private final String fColumnName;
    private final String fGroup;
    private final String fTooltip;
    
    HostColumn(final Class columnClass) {
        fColumnClass = columnClass;
        // Keys take the form services.model.HostColumn.<kind>.<CONSTANT>; for example,
        // services.model.HostColumn.tt.CORES is the tooltip of CORES. All three strings are read
        // once per constant when the enum is initialized.
        fColumnName = sRes.getString("services.model.HostColumn.name." + this.name());
        fGroup = sRes.getString("services.model.HostColumn.group." + this.name());
        fTooltip = sRes.getString("services.model.HostColumn.tt." + this.name());
    }
    
    @Override
    public Class getColumnClass() {
        return fColumnClass;
    }
    
    @Override
    public String getColumnName() {
        return fColumnName;
    }
    
    @Override
    public String getGroup() {
        return fGroup; 
    }
    
    @Override
    public String getTooltip() {
        return fTooltip; 
    }
    
    @Override
    public HostColumn getMajorStatusColumn() { return MDCE_STATUS; }
}
