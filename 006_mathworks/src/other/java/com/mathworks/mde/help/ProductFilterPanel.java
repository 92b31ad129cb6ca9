/*
 * Shows one checkbox row for each top-level product help item so the user can pick which products
 * to include. Each row's ticked state is kept on its HelpInfoItem, and the model, renderer, editor
 * and Select All / Clear All buttons all read and write it there. getSelectedProducts joins the
 * ticked product names into one string, and saveSelectedProducts writes that string to HelpPrefs.
 * resetSelectedProducts discards unsaved changes by reloading every item's state from HelpPrefs.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ProductFilterPanel extends MJPanel
{
    /**
     * The renderer and editor reach this model directly by row index, not through the table's
     * value argument.
     */
    private ProductFilterModel fTableModel;
    private MJTable fTable;
    /**
     * Kept as a field because getPreferredSize uses its height.
     */
    private MJButton fSelectAll;

    ProductFilterPanel()
    {
        super();
        setLayout(new BorderLayout(5, 5));

		fTableModel = new ProductFilterModel();
		fTable = new MJTable(fTableModel);
        fTable.setName("Product Filter Table");
		fTable.setShowGrid(false);
        fTable.setCellViewerEnabled(true);
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The table has a single column, so no header is shown.
        fTable.setTableHeader(null);
        fTable.setRowSelectionAllowed(false);
        fTable.setColumnSelectionAllowed(false);		  
		// Looks up the model's only column by its default name, so the checkbox editor and
		// renderer can be attached to it.
		TableColumn column = fTable.getColumn(fTable.getColumnName(0));
		column.setCellEditor(new ProductTableEditor(new MJCheckBox()));		
        column.setCellRenderer(new ProductTableRenderer());

        MJScrollPane sp = new MJScrollPane(fTable);
        sp.getViewport().setBackground(Color.white);
        add(sp, BorderLayout.CENTER);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ButtonActionListener listener = new ButtonActionListener();
        
        fSelectAll = new MJButton(HelpUtils.getLocalizedString("filter.select_all"));
        fSelectAll.setActionCommand("SelectAll");
        fSelectAll.addActionListener(listener);
        fSelectAll.setName("Select All Button");
        MJButton clearAll  = new MJButton(HelpUtils.getLocalizedString("filter.clear_all"));
        clearAll.setActionCommand("ClearAll");
        clearAll.addActionListener(listener);
		clearAll.setName("Clear All Button");
        
        buttonPanel.add(fSelectAll);
        buttonPanel.add(clearAll);                               
        add(buttonPanel, BorderLayout.SOUTH);

        // These preference colours replace the defaults set above, and the renderer and editor
        // copy them from the table for each cell.
        fTable.setBackground(ColorPrefs.getBackgroundColor());
        sp.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        fTable.setForeground(ColorPrefs.getTextColor());
    }

    public Dimension getPreferredSize()
    {
        // Makes room for ten rows, the button row and a 5-pixel gap; for example, 16-pixel rows
        // and a 25-pixel button give 160 + 25 + 5 = 190. The width is fixed at 250.
        int height = fTable.getRowHeight() * 10 + fSelectAll.getPreferredSize().height + 5;
        return new Dimension(250, height);
    }
    
    /**
     * Stores the products selected in the products filtering window.
     */
    
    void saveSelectedProducts()
    {
        // Writes the current ticks as one string, so unticked products are left out of what is
        // stored.
        String selectedProducts = fTableModel.getSelectedProducts();
        HelpPrefs.saveSelectedProducts(selectedProducts);
    }

    void resetSelectedProducts()
    {
        fTableModel.resetSelectedProducts();
    }
    
    /**
     * Returns the products selected in the products filtering window.
     */
		
    String getSelectedProducts()
    {
        return fTableModel.getSelectedProducts();
    }

    /**
     * One listener serves both buttons: any command other than "SelectAll" clears every row.
     */
    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("SelectAll"))
            {							
                fTableModel.selectAll();
            }
            
            else
            {
                fTableModel.clearAll();
            }
        }
    }

    private class ProductFilterModel extends AbstractTableModel
    {
        /**
         * Loaded once when the model is built, and row i is element i, so the row count never
         * changes afterwards.
         */
        private HelpInfoItem[] fHelpInfo;

        ProductFilterModel()
        {
            fHelpInfo = HelpInfo.getToplevelProductHelpInfo();
        }

        /**
         * Every cell is editable, so a click on any row reaches ProductTableEditor.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        { return true; }

        public int getColumnCount()
        { return 1; }

        public int getRowCount()
        { return fHelpInfo.length; }

        public boolean isSelected(int row)
        {
            return (fHelpInfo[row].isSelected());
        }

        /**
         * Returns the semicolon-delimited list of selected products in the Products
         * column in the ProductFilterTable.
         */

        public String getSelectedProducts()
        {
            // Each ticked name is prefixed with ";". Ticking A and C gives ";A;C", and no ticks
            // gives "", which ProductFilterWindow treats as "nothing selected".
            String selectedProducts = "";
            for (int i=0; i< fHelpInfo.length; i++)
            {
                if (fHelpInfo[i].isSelected())
                {
                    selectedProducts = selectedProducts + ";" + fHelpInfo[i].getProductName();
                }
            }
            return selectedProducts;
        }

        public void selectAll()
        {
            for (int i=0; i< fHelpInfo.length; i++)
            {
                    setSelected(i, true);
            }
            // setSelected fires no event, so the table repaints only through this single notice
            // after the loop.
            fireTableDataChanged();
        }

        public void clearAll()
        {
            for (int i=0; i< fHelpInfo.length; i++)
            {
                setSelected(i, false);
            }
            fireTableDataChanged();
        }

        public void resetSelectedProducts()
        {
            for (int i=0; i< fHelpInfo.length; i++)
            {
                // Asks the preferences whether each product name was stored as selected; the ticks
                // the user has not saved are overwritten.
                boolean isSelected = HelpPrefs.isProductSelected(fHelpInfo[i].getProductName());
                setSelected(i, isSelected);
            }
            fireTableDataChanged();
        }

        /**
         * Changes only the item and notifies no listeners. Callers that need a repaint must fire
         * the change themselves.
         */
        public void setSelected(int row, boolean isSelected)
        {
            fHelpInfo[row].setSelected(isSelected);
        }

        public String getName(int row)
        {
            return fHelpInfo[row].getProductName();
        }
        
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Boxes the item's flag for the Boolean column, although the renderer reads the model
            // directly.
            return new Boolean(fHelpInfo[rowIndex].isSelected());
        }

        public Class getColumnClass(int column)
        {
            return Boolean.class;
        }    
    }
		
    private class ProductTableRenderer extends MJCheckBox implements TableCellRenderer
    {          
        public ProductTableRenderer()
        {
            setVerticalAlignment(SwingConstants.CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Ignores value and isSelected, and takes the label and tick state from fTableModel by
            // row, since row selection is turned off.
            setBackground(table.getBackground());
            setForeground(table.getForeground());
            setText(fTableModel.getName(row));
            setSelected(fTableModel.isSelected(row));
            // Only the focused cell gets a one-pixel border in the text colour; for other cells
            // the border is set but not painted.
            if (hasFocus)
            {
                setBorder(BorderFactory.createLineBorder(table.getForeground(), 1));
            }
            setBorderPainted(hasFocus);
            return this;
        }
    }

    private class ProductTableEditor extends DefaultCellEditor
    {
        private MJCheckBox fCheckbox;

        public ProductTableEditor(MJCheckBox checkBox)
        {
            super(checkBox);
            fCheckbox = checkBox;
        }
        
        /**
         * Lets any event start an edit, so one click is enough.
         */
        public boolean isCellEditable(EventObject anEvent)
        { 
            return true;
        }   

        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
        {
            fCheckbox.setBackground(table.getBackground());
            fCheckbox.setForeground(table.getForeground());
            // Starting an edit inverts the row's stored state and writes it back at once; for
            // example, a ticked row is saved as unticked before the checkbox is even shown. No
            // table-change event is fired here.
            boolean isRowSelected = !fTableModel.isSelected(row);
            fCheckbox.setSelected(isRowSelected);
            fCheckbox.setText(fTableModel.getName(row));
            fTableModel.setSelected(row, isRowSelected);
            return fCheckbox;           
        }
    }
}
