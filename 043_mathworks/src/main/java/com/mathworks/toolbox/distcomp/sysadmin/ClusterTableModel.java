/*
 * Adapts a ClusterData's nodes to a two-column table, with rows in getAllNodes order plus, while
 * fHasNewNode is set, one pending row at the end. The pending row shows an empty node and becomes
 * a real node when its hostname is set. The scheduler column is derived from the cluster's
 * scheduler node, and changing it refreshes both the old and the new scheduler cell. Column
 * positions and types come from the ClusterTableColumn enum's order.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class ClusterTableModel extends AbstractTableModel {

    private final ClusterData fClusterData;

    /**
     * Shared placeholder shown for the pending row, which has no node in ClusterData yet.
     */
    private static final NodeData EMPTY_NODE = new NodeData( "" );
    /**
     * Allows at most one pending row, always at index getNodeCount.
     */
    private boolean fHasNewNode = false;

    public ClusterTableModel( final ClusterData aClusterData ) {
        fClusterData = aClusterData;
    }

    public int getRowCount() {
        // Example: 3 nodes with a pending row give 4 rows, and the pending row is index 3.
        return fClusterData.getNodeCount() + ( fHasNewNode ? 1 : 0 );
    }

    public int getColumnCount() {
        return ClusterTableColumn.values().length;
    }

    public Object getValueAt( final int aRow, final int aCol ) {
        // The pending row is checked first because its index lies one past the end of getAllNodes.
        final NodeData rowNode = isNewRow( aRow ) ? EMPTY_NODE : fClusterData.getAllNodes()[ aRow ];
        final ClusterTableColumn column = ClusterTableColumn.values()[ aCol ];
        switch( column ) {
        case NODE:
            return rowNode;
        case IS_SCHED:
            return fClusterData.isSchedulerNode( rowNode );
        default:
            return null;
        }
    }

    @Override
    public String getColumnName( final int aCol ) {
        return ClusterTableColumn.values()[ aCol ].getName();
    }

    @Override
    public Class getColumnClass( final int aCol ) {
        return ClusterTableColumn.values()[ aCol ].getType();
    }

    @Override
    public boolean isCellEditable( final int aRow, final int aCol ) {
        // Only the scheduler cell of the pending row is locked; every other cell is editable.
        return !isNewRow( aRow ) || aCol != ClusterTableColumn.IS_SCHED.ordinal();
    }

    @Override
    public void setValueAt( final Object aVal, final int aRow, final int aCol ) {
        final ClusterTableColumn column = ClusterTableColumn.values()[ aCol ];
        switch( column ) {
        case NODE:
            if ( isNewRow( aRow ) ) {
                // Adding the node ends the pending state; the method returns before the cell
                // update fired at the end.
                fClusterData.addNode( ( NodeData )aVal );
                fHasNewNode = false;
                return;
            } else {
                final NodeData oldNode = fClusterData.getAllNodes()[ aRow ];
                fClusterData.replaceNode( oldNode, ( NodeData )aVal );
            }
            break;
        case IS_SCHED:
            final boolean value = ( ( Boolean )aVal ).booleanValue();
            final NodeData[] rowNodes = fClusterData.getAllNodes();
            final NodeData schedulerNode = fClusterData.getSchedulerNode();
            // A false value clears the scheduler rather than assigning one.
            final NodeData newSchedNode = value ? rowNodes[ aRow ] : null;
            // Nothing to do when no scheduler exists and none is requested, or when the same node
            // is chosen again.
            if ( schedulerNode == null && newSchedNode == null ) {
                return;
            }
            if ( newSchedNode != null && newSchedNode.equals( schedulerNode ) ) {
                return;
            }
            // Set or clear the scheduler node, then refresh the previous scheduler's cell
            fClusterData.setSchedulerNode( newSchedNode );
            if ( schedulerNode != null ) {
                // Finds the previous scheduler's row in the snapshot taken before the change so
                // its button is redrawn as cleared.
                for ( int i = 0; i < rowNodes.length; ++i ) {
                    if ( rowNodes[ i ].equals( schedulerNode ) ) {
                        fireTableCellUpdated( i, aCol );
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        fireTableCellUpdated( aRow, aCol );
    }

    boolean isNewRow( final int aRow ) {
        // Example: with 3 nodes and the flag set, only row 3 is the new row.
        return fHasNewNode && aRow == fClusterData.getNodeCount();
    }

    boolean containsNode( final NodeData aNode ) {
        return fClusterData.containsNode( aNode );
    }

    void removeRow( final int aRow ) {
        if ( isNewRow( aRow ) ) {
            fHasNewNode = false;
        } else {
            // An existing row is removed by node, looked up from its index.
            final NodeData node = fClusterData.getAllNodes()[ aRow ];
            fClusterData.removeNode( node );
        }
        fireTableRowsDeleted( aRow, aRow );
    }

    void removeRows( final int[] aRows ) {
        final ArrayList< NodeData > nodes = new ArrayList< NodeData >();
        // All nodes are collected from one snapshot before any removal, so later indices still
        // point at the right nodes.
        final NodeData[] allNodes = fClusterData.getAllNodes();
        for ( final int row : aRows ) {
            if ( isNewRow( row ) ) {
                fHasNewNode = false;
            } else {
                nodes.add( allNodes[ row ] );
            }

        }
        fClusterData.removeNodes( nodes );
        // One full refresh covers any number of deleted rows, scattered or not.
        fireTableDataChanged();
    }

    void setHasNewNode( final boolean hasNewNode ) {
        fHasNewNode = hasNewNode;
        final int nodeCount = fClusterData.getNodeCount();
        // Fires an insert at index nodeCount, where the pending row sits; ClusterEditTable
        // responds by opening that row for editing.
        fireTableRowsInserted( nodeCount, nodeCount );
    }

    boolean hasNewNode() {
        return fHasNewNode;
    }

    /**
     * Declaration order sets the column indices used throughout as ordinals; headers come from
     * resource strings.
     */
    enum ClusterTableColumn {

        NODE( ResourceStatics.sRes.getString( "cluster.edit.table.column.node" ), NodeData.class ),
        IS_SCHED( ResourceStatics.sRes.getString( "cluster.edit.table.column.sched" ), Boolean.class );

        private final String fName;
        private final Class fType;

        private ClusterTableColumn( final String aName, final Class aType ) {
            fName = aName;
            fType = aType;
        }

        public String getName() {
            return fName;
        }

        public Class getType() {
            return fType;
        }
    }
}
