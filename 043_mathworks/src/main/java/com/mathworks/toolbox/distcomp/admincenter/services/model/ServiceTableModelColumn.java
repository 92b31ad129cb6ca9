package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

/**
 * Interface implemented by columns for the service info table model(s).
 */
public interface ServiceTableModelColumn<C extends ServiceTableModelColumn> {
    /**
     * Shared bundle that implementing enums use to look up column names and tooltips.
     */
    public static final ResourceBundleUtilities sRes =  ResourceBundleUtilities.getInstance(ServiceTableModelColumn.class);

    /**
     * Return the class for the column
     *
     * @return the class
     */
    public Class getColumnClass();

    /**
     * Return the name of the column
     *
     * @return the name of the column
     */
    public String getColumnName();

    /**
     * May return null, as JobManagerColumn does.
     */
    public String getGroup();

    public String getTooltip();

    /**
     * Column whose StatusModel decides whether empty values show as unavailable. Return null or
     * this column itself to skip that check.
     */
    public C getMajorStatusColumn();
}
