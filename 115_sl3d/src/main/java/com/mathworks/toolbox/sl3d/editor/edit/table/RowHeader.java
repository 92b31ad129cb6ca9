/*
 * Shows a one-column table of row indices beside a TreeItemTable and keeps the selections of the
 * two tables in step. Its model takes its row count from the main model and reports each row's own
 * index as the value. It listens to the main model, so each change there resizes the header width
 * and refreshes its rows. Selecting header rows turns on row selection in the main table and
 * copies those rows over, while clearing them restores the main table's single-cell selection.
 * Right arrow moves focus to column 0 of the same row in the main table.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

class RowHeader 

    extends JTable implements KeyListener {

    protected TreeItemTable mainTable = null;
    protected JLabel cellRenderer = null;
    private static final int ROW_HEADER_GAP = 10;
    private static final String JUMP_ACTION = "JUMP_TO_MAIN_TABLE";

    public RowHeader( TreeItemTable mainTable ) {
        
        super();
        this.mainTable = mainTable;

        //Building RowHeader TableModel 
        RowHeaderModel model = new RowHeaderModel();
        // Changes to the main model arrive in this table's tableChanged, which resizes the header
        // and refreshes its rows from the main row count.
        this.mainTable.getModel().addTableModelListener( this );
        setModel( model );

        //Allow row selection
        setRowSelectionAllowed( true );

        //Alignement and font
        cellRenderer = ( JLabel ) getDefaultRenderer( Object.class );  
        cellRenderer.setHorizontalAlignment( SwingConstants.CENTER );
        LookAndFeel.installColorsAndFont(
            cellRenderer,
            "TableHeader.background",
            "TableHeader.foreground",
            "TableHeader.font" 
        );
        
        // Lets the main table's submit keystroke fire while the header has focus.
        mainTable.addSubmitActionKeyStrokeToComponent( this );
        
        //Resize according to the main table cells
        setRowHeight( mainTable.getRowHeight() );
        resizeRowHeader();

        //Navigation between RowHeader and the main table
        addKeyListener( this );
    } 

    @Override
    public void valueChanged(ListSelectionEvent e) { 
        
        super.valueChanged(e);
        int[] rows = getSelectedRows();
        
        int selectedRow = mainTable.getSelectedRow();
        int selectedColumn = mainTable.getSelectedColumn();
        
        // Row selection in the main table is on only while header rows are selected, and the main
        // selection is cleared either way before it is rebuilt.
        mainTable.setRowSelectionAllowed( rows.length>0 );
        mainTable.getSelectionModel().clearSelection();
                
        if ( ! mainTable.getRowSelectionAllowed() ) {
            // With no header rows selected, the main table's first selected row and column, read
            // before clearing, are reselected so that the cell selection survives.
            if ( selectedRow != -1 && selectedColumn != -1 ) {
                mainTable.changeSelection( selectedRow, selectedColumn, false, false );
            }
        }
        else {
            for (int i = 0; i < rows.length; i++) { 
                // Each header row is added as its own one-row interval, so a non-contiguous header
                // selection carries over unchanged.
                mainTable.addRowSelectionInterval(rows[i], rows[i]);
            } //end for
        }
    } 

    @Override
    public void keyPressed(KeyEvent e) { 
        
        //Right arrow jumps to the first cell of the row in the main table
        if ( e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_KP_RIGHT ) {
            int row = getSelectedRow();
            clearSelection();
            mainTable.changeSelection( row, 0, false, false );
            // Row selection is switched off after the jump, so only the single cell at column 0
            // stays selected.
            mainTable.setRowSelectionAllowed( false );
            mainTable.requestFocusInWindow();
        }
    } 

    @Override
    public void keyReleased(KeyEvent e) { 
    } 

    @Override
    public void keyTyped(KeyEvent e) { 
    } 

    @Override
    public void tableChanged(TableModelEvent e) { 
        
        resizeRowHeader();

        // Selected rows are read before super.tableChanged can reset them; only UPDATE events keep
        // them, while inserts and deletes drop the header selection.
        int[] rows = ( e.getType() == TableModelEvent.UPDATE ) ? getSelectedRows() : new int[0];
        super.tableChanged( e );
        
        // addRowSelectionInterval throws IllegalArgumentException for a saved row beyond the new
        // row count, and the remaining rows of that restore are then skipped.
        try {
            for (int i = 0; i < rows.length; i++) {
                addRowSelectionInterval( rows[i], rows[i] );
            }//end for
        }
        catch ( IllegalArgumentException exc ) { 
        }
    } 

    /**
     * The null check matters because setModel, both in the JTable constructor and in this
     * constructor, calls tableChanged before cellRenderer is assigned.
     */
    protected void resizeRowHeader() {

        //Update the width of RowHeader according to number of rows
        if(cellRenderer != null) {
            Dimension dim = cellRenderer.getPreferredSize();
            int digitWidth = getFontMetrics( getFont() ).charWidth( '0' );
            // Width is the gap plus a digit width times the ceiling of log10 of the row count; for
            // example, 250 rows with 7-pixel digits give 10 + 7 * ceil(2.397) = 31, and counts of
            // 0 or 1 use 2 instead.
            dim.setSize(
                ROW_HEADER_GAP + digitWidth * Math.ceil( Math.log10( (getRowCount() > 1) ? getRowCount() : 2 ) ),
                dim.getHeight()
            );
        // Only the preferred viewport width is computed; the height is the renderer's preferred
        // height.
        setPreferredScrollableViewportSize( dim );
        }
    }

    //********************* RowHeader TableModel *********************************
    class RowHeaderModel 

        extends AbstractTableModel {

        public int getRowCount() {
            return mainTable.getModel().getRowCount();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt( int row, int column ) {
            // Each row shows its own zero-based index, so the first row reads 0.
            return row;
        }    
    } // End of RowHeaderModel

} // End of RowHeader
