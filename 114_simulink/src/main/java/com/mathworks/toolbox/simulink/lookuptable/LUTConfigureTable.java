package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class LUTConfigureTable extends LUTCommonTable {
    
    private DefaultTableCellRenderer tblRenderer = new DefaultTableCellRenderer();
    
    public LUTConfigureTable() {
        setDoubleBuffered(true);
        setToolTipText(LUTResourceBundle.getString("tooltip.lutConfigureTable"));
        setName("LUTConfigTable");
        getTableHeader().setReorderingAllowed(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        setRowHeight(20);
        setCellSelectionEnabled(true);
        setRowSelectionAllowed(true);
    }
    
    // Sets the model later on the Swing event dispatch thread
    public void setLUTTableModel(TableModel tblModel) {
        // The model is set later on the event thread, so getModel right after this call still
        // returns the previous model.
        SwingUtilities.invokeLater(new LUTSetModelRunnable(this, tblModel));
    }
    
    /**
     * Get custom renderer for TableCellRenderer and by extension, the editor.
     *
     * @param mode Parameter ignored
     * @param col specifies the cell column
     */
    public TableCellRenderer getCellRenderer(int mode, int col) {
        // Column 0 always gets the one shared renderer, centered and using the header background.
        // Every other column gets a new default renderer on each call. The row argument is not
        // used.
        tblRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        tblRenderer.setBackground(this.getTableHeader().getBackground());
        
        if (col == 0) {
            // left column has the tblRenderer all other columns have a new DefaultTableCellRenderer
            return tblRenderer;
        } else {
            return new DefaultTableCellRenderer();
        }
    }
}
