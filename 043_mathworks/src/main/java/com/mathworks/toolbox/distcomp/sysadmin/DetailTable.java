/*
 * Shows one row per tested node and one column per DetailColumn. Result cells are drawn as centred
 * status icons and the node column as text, and both carry HTML tooltips that count results by
 * ReturnStatus. A double click maps the clicked view cell to a model column, collects that cell's
 * results into a LogReport and hands it to the DialogFactory under a title built from node and
 * column. Sort requests are recorded here and forwarded to DetailTableModel, which reorders its
 * own rows, so view row indices go to the model without conversion. Every model lookup casts to
 * DetailTableModel, which setModel enforces.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import static com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics.sRes;

import com.mathworks.mwswing.AbstractSortableTable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.sysadmin.DetailTableModel.DetailColumn;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Displays detailed status information about each test node and allows browsing of related log
 * information.
 */
class DetailTable extends AbstractSortableTable
{
    /** Which column the table is sorted on. */
    private int fSortColumn = -1;
    /** Which direction the table is sorted. */
    private int fSortDirection = 0;
    /** Where to create a dialog instance to show logs. */
    private final DialogFactory fDialogFactory;
    
    /**
     * Sets up double-click log browsing, type-based cell renderers chosen through the model's
     * getColumnClass (NodeData for the node column, ResultsComposite for the others), and a custom
     * header whose height fits multi-line column names.
     */
    public DetailTable( DetailTableModel model, DialogFactory dialogFactory )
    {
        super( model );
        
        fDialogFactory = dialogFactory;
        
        setCellSelectionEnabled( true );
        
        addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e ) 
            { 
                // Single clicks only select. A double click outside any cell yields -1 from
                // rowAtPoint or columnAtPoint, which showCellLogs rejects.
                if( e.getClickCount() == 2 )
                {
                    showCellLogs( rowAtPoint( e.getPoint() ), 
                                  columnAtPoint( e.getPoint() ) );
                }
            }
        } );
        
        // One MJLabel is shared by all ResultsComposite cells, so each call must reset icon,
        // background and tooltip rather than rely on what an earlier cell left behind.
        final TableCellRenderer compositeRenderer = new TableCellRenderer()
        {
            MJLabel renderer = new MJLabel();
            
            public Component getTableCellRendererComponent( JTable table, 
                                                            Object value, boolean isSelected, boolean hasFocus, int row, int column )
            {
                renderer.setHorizontalAlignment( MJLabel.CENTER );
                
                final ResultsComposite composite = (ResultsComposite) value;
                // Cleared first because the label is reused; without this an empty cell (null
                // composite) would show the icon of the last cell painted.
                renderer.setIcon( null );
                if( composite != null )
                {
                    renderer.setIcon( composite.getStatusIcon() );
                }
                
                final Color color = isSelected ?
                                    table.getSelectionBackground() :
                                    table.getBackground();
                
                // Opaque is needed for the background colour to be painted; without it the
                // selection highlight would not appear behind the icon.
                renderer.setOpaque( true );
                
                renderer.setBackground( color );
                
                // Recomputed on each paint from the view row and column; it is null for cells with
                // no results, which Swing treats as no tooltip.
                renderer.setToolTipText( generateTootip( row, column ) );
                
                return renderer;
            }
            
        };
        setDefaultRenderer( ResultsComposite.class, compositeRenderer );
        
        final DefaultTableCellRenderer nodeRenderer = new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
            {
                // Keeps the default text rendering and selection colours of
                // DefaultTableCellRenderer and adds only the per-cell tooltip.
                final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                
                final JComponent tableCellComp = (JComponent) tableCellRendererComponent;
                
                tableCellComp.setToolTipText( generateTootip( row, column ) );
                
                return tableCellRendererComponent;
            }
        };
        setDefaultRenderer( NodeData.class, nodeRenderer );
        
        
        // Replaces the default header so that its renderer adds per-column tooltips and its height
        // grows to fit the tallest column name.
        final JTableHeader header = new JTableHeader( getColumnModel() )
        {
            protected TableCellRenderer createDefaultRenderer()
            {
                return new MultilineHeaderRenderer()
                {
                    public Component getTableCellRendererComponent( JTable table, Object value,
                                                                    boolean isSelected,
                                                                    boolean hasFocus, int row,
                                                                    int column )
                    {
                        final JComponent comp = (JComponent) super.getTableCellRendererComponent(
                            table, value, isSelected, hasFocus, row, column );
                        
                        // The header's column index is a view index. Converting it to the model
                        // index keeps the tooltip on the right column after columns are dragged,
                        // because model indices equal DetailColumn ordinals.
                        int modelColumn = getColumnModel().getColumn( column ).getModelIndex();
                        final String headerTooltip = generateHeaderTooltip(  DetailColumn.values()[ modelColumn ] );
                        comp.setToolTipText( headerTooltip );
                        return comp;
                    }
                };
            }
            
            public Dimension getPreferredSize()
            {
                // make room for second row of text in column headers
                final Dimension basePrefSize = super.getPreferredSize();
                // Starts from the base height and takes the maximum preferred height of the header
                // renderer over all column names; e.g. a base of 18 and one name needing 34 gives
                // a header 34 high.
                int h = basePrefSize.height;
                final TableCellRenderer r = getDefaultRenderer();
                for( int ii = 0; ii < DetailTable.this.getColumnCount(); ii++ )
                {
                    Component c = r.getTableCellRendererComponent( DetailTable.this, 
                                                                   getColumnName( ii ),
                                                                   false, false, 0, ii );
                    h = Math.max( h, c.getPreferredSize().height );
                }
                
                basePrefSize.height = h;
                return basePrefSize;
            }
        };
        setTableHeader( header );
        // Set sorting functionality on the table.
        
        setHeaderSortingEnabled( false );
        setHeaderSortingEnabled( true );
    }
    
    public void setModel( TableModel model )
    {
        // The rest of this class casts getModel() to DetailTableModel, so any other model is
        // refused here with IllegalArgumentException.
        if( !( model instanceof DetailTableModel ) )
        {
            throw new IllegalArgumentException( "TableModel must be instance of DetailTableModel." );
        }
        
        super.setModel( model );
    }
    
    public void sortByColumn( int column, int sortDirection )
    {
        // column is a view index, or -1 for no sort. For -1 only this state is recorded and the
        // model's row order is left as it is.
        fSortColumn = column;
        fSortDirection = sortDirection;
        
        if( column != -1 )
        {
            // The model sorts its own key array, so rows are reordered in the model itself rather
            // than through a view-to-model row mapping.
            getDetailTableModel().sortBy( getColumnModel().getColumn( column ).getModelIndex(),
                                          sortDirection );
        }
        
        // force the JTableHeader to refresh itself
        getTableHeader().revalidate();
    }
    
    
    /**
     * Returns the view column last passed to sortByColumn, -1 until then.
     */
    public int getSortColumn()
    {
        return fSortColumn;
    }
    
    public int getSortDirection()
    {
        // Returns the direction last passed to sortByColumn. The model's sortBy treats 0 as
        // ascending and any other value as descending.
        return fSortDirection;
    }
    
    /**
     * Generate the tooltip for the specified column header.
     * 
     * @param aColumn the column.
     * @return the tooltip String.
     */
    final String generateHeaderTooltip( final DetailColumn aColumn )
    {
        // Wrapping the resource string in html lets Swing render any markup it contains.
        final String html = "<html>" + aColumn.getTooltip() + "</html>";
        
        return html;
    }
    
    /**
     * Generate the tooltip text for a given row and column.
     * 
     * @param aViewRow the view row.
     * @param aViewColumn the view column (cell).
     * @return the tooltip text.
     */
    private String generateTootip( final int aViewRow, final int aViewColumn )
    {
        // Converts the view column to a DetailColumn through its model index; that ordinal is the
        // model column index getResultsAt expects.
        int modelIndex = getColumnModel().getColumn( aViewColumn ).getModelIndex();
        final DetailColumn column = DetailColumn.values()[ modelIndex ];
        final ResultsComposite results = getDetailTableModel().getResultsAt( aViewRow,
                                                                             column.ordinal() );
        // Empty cells get no tooltip.
        if( results == null )
            return null;
        
        final NodeData node = getDetailTableModel().getNode( aViewRow );
        final StringBuffer sb = new StringBuffer();
        
        sb.append( "<html><div width=\"250px\"><p>" );
        // Node-column cells describe the whole row, since the model's NODE composite holds every
        // result of that node; other cells name both node and column.
        if( column != DetailColumn.NODE )
        {
            sb.append( String.format(
                sRes.getString( "results.details.tt.cell" ), "<b>" + node + "</b>", 
                "<b>" + column.getShortName() + "</b>" ) );
        }
        else
        {
            sb.append( String.format( sRes.getString( "results.details.tt.row" ), "<b>" + node
                + "</b>" ) );
        }
        sb.append( "</p><br>" );
        
        // Adds one line per ReturnStatus with a positive count, in enum order. A cell with 3 of
        // one status and 0 of another lists only the first, as its summary label followed by ":
        // 3".
        for( final ReturnStatus status : ReturnStatus.values() )
        {
            int cnt = results.getCount( status );
            if( cnt > 0 )
            {
                sb.append( "" ).append( sRes.getString( "results.summary." + status ) )
                    .append( ": " ).append( cnt ).append( "<br>" );
            }
        }
        sb.append( "<br>" );
        // The reminder string from resources closes the tooltip, after a blank line.
        sb.append( sRes.getString( "results.details.tt.cell.reminder" ) );
        sb.append( "</div></html>" );
        
        return sb.toString();
    }
    
    /**
     * Show all logs at a particular cell. Ignored if row/viewColumn are out of range.
     * 
     * @param row a row in the table.
     * @param viewColumn a column in the table.
     */
    private void showCellLogs( final int row, final int viewColumn )
    {
        // Rejects clicks off the grid, where rowAtPoint or columnAtPoint return -1, and indices
        // beyond the current table size.
        if( row < 0 || viewColumn < 0 || row >= getRowCount() || viewColumn >= getColumnCount() )
        {
            return;
        }
        final ResultsComposite results = getDetailTableModel().getResultsAt( row,
                                                                             getColumnModel().getColumn( viewColumn ).getModelIndex() );
        // A double click on an empty cell opens nothing.
        if( results == null )
        {
            return;
        }
        
        final TestResultData[] testResultData = results.getResults();
        // All results of the cell go into one LogReport; for the node column that is every result
        // of the row.
        final LogReport logReport = new LogReport( testResultData );
        
        String title;
        int modelViewColumn = getColumnModel().getColumn( viewColumn ).getModelIndex();
        final DetailColumn column = DetailColumn.values()[ modelViewColumn ];
        final NodeData node = getDetailTableModel().getNode( row );
        if( column == DetailColumn.NODE )
        {
            title = String.format( sRes.getString( "results.details.log.row" ), node );
        }
        else
        {
            title = String.format( sRes.getString( "results.details.log.cell" ), node,
                                   column.getShortName() );
        }
        
        // The factory reuses its single frame, so each double click replaces the content and title
        // shown before.
        fDialogFactory.showDialog( logReport, title );
    }
    
    private DetailTableModel getDetailTableModel()
    {
        // The cast holds because setModel rejects any other model type.
        return (DetailTableModel) getModel();
    }
    
}
