/*
 * Transposes a flat list of test results into a grid of nodes by DetailColumn. Each result is
 * filed under the executor's and/or the receiving node's column, as its test category dictates,
 * and also under that node's NODE column, so the first column aggregates the whole row. Cells hold
 * ResultsComposite objects in per-node HashMaps inside a LinkedHashMap, and the node keys are
 * copied once into fSortedKeys, whose order defines the rows. sortBy reorders that array in place
 * and fires an update, so row indices given to getNode, getValueAt and getResultsAt refer to the
 * current sorted order.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import static com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics.sRes;

import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

/**
 * How a row of {@link NodeData} info is presented in a table.
 */
public class DetailTableModel extends AbstractTableModel
{
    /**
     * Each constant is one column, in ordinal order. Its display strings come from resources keyed
     * by the constant name; e.g. NODE reads results.details.NODE, results.details.short.NODE and
     * results.details.tt.NODE.
     */
    public enum DetailColumn
    {
        NODE,
        CLIENT_HOSTNAME,
        CLIENT_MDCS,
        MDCS_HOSTNAME,
        MPI_HOSTNAME,
        OUTBOUND,
        INBOUND,
        PORT_AVAILABILITY,
        PORT_CONNECT,
        NODE2CLIENT;
        
        public String getName()
        {
            return sRes.getString( "results.details." + this );
        }
        
        public String getShortName()
        {
            return sRes.getString( "results.details.short." + this );
        }
        
        public String getTooltip()
        {
            return sRes.getString( "results.details.tt." + this );
        }
    }
    
    /**
     * For a particular node, store the ResultComposite objects corresponding to each {@link DetailColumn}.
     */
    private final LinkedHashMap<NodeData, HashMap<DetailColumn, ResultsComposite>> fTableData = new LinkedHashMap<NodeData, HashMap<DetailColumn, ResultsComposite>>();
    /** Sorted NodeData keys for fTableData. */
    private final NodeData[] fSortedKeys;
    
    /**
     * Results for the same node share one row. Rows start in the order in which each node first
     * appears, as executor or as receiver.
     */
    public DetailTableModel( TestResultsContainer aTestResults )
    {
        // Transpose the test results data.
        for( TestResultData datum : aTestResults.getTestResults() )
        {
            // Add result for both executor and receiving nodes.
            
            NodeData executor = datum.getExecutorNode();
            NodeData receiver = datum.getReceivingNode();
            
            // A null column means that side of the test has no cell; addResult then stores nothing
            // for it.
            DetailColumn executorCol = null;
            DetailColumn receiverCol = null;
            
            // Categories not listed leave both columns null, so such results appear nowhere in the
            // grid.
            switch( datum.getTestCategory() )
            {
                case CLIENT_HOSTNAMES:
                    receiverCol = DetailColumn.CLIENT_HOSTNAME;
                    break;
                case INTERNODE_HOSTNAMES:
                    receiverCol = DetailColumn.INBOUND;
                    executorCol = DetailColumn.OUTBOUND;
                    break;
                case MDCE_CONNECT:
                    receiverCol = DetailColumn.CLIENT_MDCS;
                    break;
                case MDCE_HOSTNAME:
                    receiverCol = DetailColumn.MDCS_HOSTNAME;
                    break;
                case MPI_HOSTNAME:
                    receiverCol = DetailColumn.MPI_HOSTNAME;
                    executorCol = DetailColumn.MPI_HOSTNAME;
                    break;
                case POOL2CLIENT:
                    // executor receives
                    executorCol = DetailColumn.NODE2CLIENT;
                    break;
                case PORTS_AVAILABLE:
                    receiverCol = DetailColumn.PORT_AVAILABILITY;
                    break;
                case PORT_CONNECT:
                    receiverCol = DetailColumn.PORT_CONNECT;
                    executorCol = DetailColumn.PORT_CONNECT;
                    break;
            }
            
            // The executor is added first, so a node first seen as an executor gets its row ahead
            // of the receiver's.
            addResult( datum, executor, executorCol );
            
            // check for non-self-test
            if( !executor.equals( receiver ) || executorCol != receiverCol )
            {
                // Skipped only when a node tested itself and both sides map to the same column,
                // e.g. an MPI_HOSTNAME result whose executor equals its receiver; the result is
                // then counted once in that cell instead of twice.
                addResult( datum, receiver, receiverCol );
            }
        }
        // eagerly combine the keys
        fSortedKeys = fTableData.keySet().toArray( new NodeData[ 0 ] );
    }
    
    public int getRowCount()
    {
        // Equal to fSortedKeys.length, since fTableData is not changed after construction.
        return fTableData.size();
    }
    
    public int getColumnCount()
    {
        // One column per DetailColumn constant, so a model column index equals its ordinal.
        return DetailColumn.values().length;
    }
    
    /**
     * NODE cells return the NodeData itself; other cells return the ResultsComposite, or null when
     * the node had no result in that column.
     */
    public Object getValueAt( int rowIndex, final int viewColIndex )
    {
        final NodeData node = getNode( rowIndex );
        
        final DetailColumn column = DetailColumn.values()[ viewColIndex ];
        if( column == DetailColumn.NODE )
        {
            return node;
        }
        else
        {
            /* get the ResultsComposite associated with the node for this column */
            return doGetResultsAt( node, column );
        }
    }
    
    public void sortBy( final int modelColumnIndex, final int sortDirection )
    {
        final DetailColumn column = DetailColumn.values()[ modelColumnIndex ];
        
        // Direction 0 sorts ascending (factor 1); any other value inverts every comparison (factor
        // -1).
        final int factor = sortDirection == 0 ? 1 : -1;
        
        if( column == DetailColumn.NODE ) // sort by hostname
        {   
            java.util.Arrays.sort( fSortedKeys, //
                                   new Comparator<NodeData>()
                                   {
                                       
                                       public int compare( NodeData t, NodeData t1 )
                                       {
                                           // Plain String ordering of hostnames, compared
                                           // character by character, so e.g. node10 sorts before
                                           // node2.
                                           return t.getHostname().compareTo( t1.getHostname() )
                                               * factor;
                                       }
                                       
                                   } );
            
        }
        else
        {
           Arrays.sort( fSortedKeys, //
                                   new Comparator<NodeData>()
                                   {
                                       
                                       public int compare( NodeData t, NodeData t1 )
                                       {                                   
                                           // Never null, because every key in fSortedKeys came
                                           // from fTableData.
                                           final HashMap<DetailColumn, ResultsComposite> compositeMap = fTableData.get( t );
                                           ResultsComposite left = compositeMap.get( column );
                                           
                                           final HashMap<DetailColumn, ResultsComposite> compositeMap1 = fTableData.get( t1 );
                                           ResultsComposite right = compositeMap1.get( column );
                                           
                                           // Empty cells rank below filled ones. Ascending (factor
                                           // 1), a null left returns -1, so empty cells come
                                           // first; descending, they go last.
                                           if( left == null && right == null )
                                           {
                                               return 0;
                                           }
                                           else if( left == null )
                                           {
                                               return -factor;
                                           }
                                           else if( right == null )
                                           {
                                               return factor;
                                           }
                                           
                                           // Filled cells use ResultsComposite's own ordering,
                                           // inverted for descending.
                                           return left.compareTo( right ) * factor;
                                       }
                                       
                                   } );
        }
        // Only the order changes, not the row count, so updating every row repaints the table;
        // with no rows there is no range to report.
        if( fSortedKeys.length > 0 )
        {
            fireTableRowsUpdated( 0, fSortedKeys.length - 1 );
        }
    }
    
    
    public Class getColumnClass( final int modelViewColIndex )
    {
        // Drives JTable's renderer choice: NodeData for the first column, ResultsComposite for the
        // others.
        return DetailColumn.values()[ modelViewColIndex ] == DetailColumn.NODE ? //
        NodeData.class : ResultsComposite.class;
    }
    
    public String getColumnName( final int modelViewColIndex )
    {
        return DetailColumn.values()[ modelViewColIndex ].getName();
    }
    
    public NodeData getNode( int rowIndex )
    {
        // The row index is a position in the current sorted order, not the insertion order.
        return fSortedKeys[ rowIndex ];
    }
    
    /**
     * viewColumn is used directly as a DetailColumn ordinal, so callers must pass the model column
     * index.
     */
    public ResultsComposite getResultsAt( final int row, final int viewColumn )
    {
        final NodeData node = getNode( row );
        return doGetResultsAt( node, DetailColumn.values()[ viewColumn ] );
    }
    
    /**
     * Add the given TestResultData for the given column and node.
     * 
     * @param aResult a TestResultData.
     * @param node a NodeData.
     * @param column a DetailColumn; nothing is added if null.
     */
    private void addResult( final TestResultData aResult, final NodeData node,
                            final DetailColumn column )
    {
        // Checked before the null-argument test, so a side with no column is ignored even if its
        // node is null.
        if( column == null )
            return;
        
        if( aResult == null || node == null )
        {
            throw new IllegalArgumentException( "Result and node must be non-null." );
        }
        
        // Add result at this node's column.
        HashMap<DetailColumn, ResultsComposite> colToResults = fTableData.get( node );
        // Each node's row map and each cell's composite are created on first use.
        if( colToResults == null )
        {
            colToResults = new HashMap<DetailColumn, ResultsComposite>();
            fTableData.put( node, colToResults );
        }
        
        ResultsComposite composite = colToResults.get( column );
        
        if( composite == null )
        {
            composite = new ResultsComposite();
            colToResults.put( column, composite );
        }
        
        composite.addResult( aResult );
        
        // Also add result under the "node" key so that it is counted in the whole row.
        if( column != DetailColumn.NODE )
        {
            // Recursion stops after one level because the nested call has column NODE. For
            // example, a PORT_CONNECT result ends up in both the PORT_CONNECT cell and the NODE
            // cell of that node.
            addResult( aResult, node, DetailColumn.NODE );
        }
    }
    
    /**
     * Grab the appropriate ResultsComposite for the given node and column.
     * 
     * @param node a NodeData.
     * @param testCellCategory a DetailColumn.
     * @return possibly null ResultsComposite if there is nothing to display for this cell.
     */
    private ResultsComposite doGetResultsAt( final NodeData node, final DetailColumn testCellCategory )
    {
        final HashMap<DetailColumn, ResultsComposite> cellToResults = fTableData.get( node );
        // Returns null for a node that has no row.
        if( cellToResults == null )
            return null;
        
        return cellToResults.get( testCellCategory );
    }
}
