/*
 * Presents a list of discovered cluster records as a Swing table with five fixed columns: cluster
 * name, host, worker count, type and matching profile names. Each cell is read from its row's
 * record on demand, so the table always shows the current contents of the list it was given. The
 * model fires no change events of its own, so callers must refresh the table when the list
 * changes. The cluster table page does this through updateTable. Header text comes from the shared
 * profile resource bundle.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

final class ClusterTableModel extends AbstractTableModel {

    //
    // Required fields by this model
    //

    // Holds the data in the table
    private final List<DiscoverClusterData> fTableData;

    // Contains all columns (0 indexed in the right hand side of each value)
    private static final int NUM_COLUMNS = 5;
    private static final int CLUSTER_NAME_COLUMN = 0;
    private static final int HOSTNAME_COLUMN = 1;
    /**
     * Package-visible so the page can attach custom renderers to these columns by index.
     */
    static final int NUM_WORKERS_COLUMN = 2;
    static final int TYPE_COLUMN = 3;
    static final int PROFILE_COLUMN = 4;

    // Resource bundles for getting the strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");


    //
    // Construtor
    //

    ClusterTableModel(List<DiscoverClusterData> data) {
        super();
        // Only the reference is stored, so this list stays shared with the wizard model that the
        // renderers and the selection listener index.
        fTableData = data;
    }


    //
    // AbstractTableModel Interface
    //

    public int getRowCount() {
        return fTableData.size();
    }

    public int getColumnCount() {
        return NUM_COLUMNS;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        // Get the data item for this row
        final DiscoverClusterData discoveredCluster = fTableData.get(rowIndex);

        if (columnIndex == TYPE_COLUMN) {
            return discoveredCluster.getType();
        } else if (columnIndex == CLUSTER_NAME_COLUMN) {
            return discoveredCluster.getClusterName();
        } else if (columnIndex == NUM_WORKERS_COLUMN) {
            return discoveredCluster.getNumWorkers();
        } else if (columnIndex == PROFILE_COLUMN) {
            // Returns the raw String[], which may be null or empty; the page's renderer turns it
            // into comma-separated text.
            return discoveredCluster.getCorrespondingProfileNames();
        } else if (columnIndex == HOSTNAME_COLUMN) {
            return discoveredCluster.getHostname();
        }

        // Any index outside 0–4 ends here, and null is returned when assertions are disabled.
        assert false : "Unknown column index = " + columnIndex;
        return null;
    }

    public String getColumnName(int column) {
        // Get the name of the header for this table column
        if (column == TYPE_COLUMN) {
            return sRes.getString("DiscoverDialog.ClusterTable.TypeColumn");
        } else if (column == CLUSTER_NAME_COLUMN) {
            return sRes.getString("DiscoverDialog.ClusterTable.ClusterNameColumn");
        } else if (column == NUM_WORKERS_COLUMN) {
            return sRes.getString("DiscoverDialog.ClusterTable.NumWorkersColumn");
        } else if (column == PROFILE_COLUMN) {
            return sRes.getString("DiscoverDialog.ClusterTable.ProfileColumn");
        } else if (column == HOSTNAME_COLUMN) {
            return sRes.getString("DiscoverDialog.ClusterTable.HostnameColumn");
        }

        assert false : "Unknown column = " + column;
        // Falls back to AbstractTableModel's letter names, so column 5 would be shown as "F".
        return super.getColumnName(column);
    }
}
