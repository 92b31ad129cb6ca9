/*
 * Swing table model that shows a list of discovered cluster records as six columns: name, host,
 * worker count, type, release and matching profile names. getValueAt fetches the row's record and
 * picks a getter by column index. Column headers come from a resource bundle, and preferred widths
 * are fixed base values scaled for the display resolution through ResolutionUtils.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.mathworks.util.ResolutionUtils;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Holds 'discovered' clusters and their contents in a corresponding model.
 */
final class ClusterTableModel extends AbstractTableModel {
    /**
     * Held by reference, so row count and cell values follow the caller's list.
     */
    private final List<DiscoverClusterData> fTableData;
    
    // Number of columns for the table layout.
    private static final int NUM_COLUMNS = 6;
    
    // Column indices.
    private static final int CLUSTER_NAME_COLUMN = 0;
    private static final int HOSTNAME_COLUMN     = 1;
    /**
     * Package-visible so other classes here can name these columns; the switches below use the
     * literals 0 to 5 in the same order.
     */
    static final int NUM_WORKERS_COLUMN          = 2;
    static final int TYPE_COLUMN                 = 3;
    static final int RELEASE_COLUMN              = 4;
    static final int PROFILE_COLUMN              = 5;

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$
    
    ClusterTableModel(final List<DiscoverClusterData> tableData) {
        fTableData = tableData;        
    }

    @Override
    public int getRowCount() {
        return fTableData.size();
    }

    @Override
    public int getColumnCount() {
        return NUM_COLUMNS;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // A row index outside the list makes the list's get throw.
        final DiscoverClusterData dcd = fTableData.get(rowIndex);
        
        switch (columnIndex) {
        case 0:
            return dcd.getClusterName();
        case 1:
            return dcd.getHostname();
        case 2:
            return dcd.getNumWorkers();
        case 3:
            return dcd.getType();
        case 4:
            return dcd.getMatlabRelease();
        case 5:
            return dcd.getCorrespondingProfileNames();
        // An unknown column fails the assertion when assertions are enabled; otherwise the cell
        // value is null.
        default:
            assert false : "Unknown column index = " + columnIndex;
            return null;
        }
    }
    
    /**
     * Base widths before scaling; the six columns add up to 700 (140+160+75+150+75+100).
     */
    private int getUnscaledColumnWidth(final int columnIndex) {
        switch (columnIndex) {
        case 0:
            return 140;
        case 1:
            return 160;
        case 2:
            return 75;
        case 3:
            return 150;
        case 4:
            return 75;
        case 5:
            return 100;
        default:
            assert false : "Unknown column index = " + columnIndex;
            return -1;
        }
    }
    
    int getColumnWidth(final int columnIndex) {
        // Scales the base width for the current screen resolution, for example the name column's
        // 140.
        return ResolutionUtils.scaleSize(getUnscaledColumnWidth(columnIndex));
    }

    @Override public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
        case 0:
            return sRes.getString("DiscoverDialog.ClusterTable.ClusterNameColumn");
        case 1:
            return sRes.getString("DiscoverDialog.ClusterTable.HostnameColumn");
        case 2:
            return sRes.getString("DiscoverDialog.ClusterTable.NumWorkersColumn");
        case 3:
            return sRes.getString("DiscoverDialog.ClusterTable.TypeColumn");
        case 4:
            return sRes.getString("DiscoverDialog.ClusterTable.ReleaseColumn");
        case 5:
            return sRes.getString("DiscoverDialog.ClusterTable.ProfileColumn");
        default:
            assert false : "Unknown column index = " + columnIndex;
            // With assertions disabled, an unknown column falls back to the AbstractTableModel
            // default header.
            return super.getColumnName(columnIndex);
        }
    }
}
