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

/**
 * This class creates the panel seen by the user for selecting
 * products.
 */

class ProductFilterPanel extends MJPanel
{  
  /**
   * The model that holds the data for the panel
   */
  private ProductFilterModel fTableModel;
  
  /**
   * The table to hold the list of products and selection checkboxes
   */
  private MJTable fTable;
  
  /**
   * The select all button
   */
  private MJButton fSelectAll;

  /**
   * Boolean class for the checkbox column, cached on the first getColumnClass call.
   */
  static Class booleanClass;
  
    /**
     * Constructor
     */
    ProductFilterPanel() {
	
	// Set the layout 
	setLayout(new BorderLayout(5,5));
	
	// Create the table model and table
	fTableModel = new ProductFilterModel();
	fTable = new MJTable(fTableModel);
	fTable.setName("Product Filter Table");
	
	// Take away the grid 
	fTable.setShowGrid(false);
	
	// Turn cell viewer on
	fTable.setCellViewerEnabled(true);
	// With a single column, the last column fills the table width.
	fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	  
	// No header 
	fTable.setTableHeader(null);
		
	// No row or column selection - just checkboxes
	fTable.setRowSelectionAllowed(false);
	fTable.setColumnSelectionAllowed(false);
	  
	// Add the renderer and editor
	TableColumn  column = fTable.getColumn(fTable.getColumnName(0));
	// Column 0 is the only column. Its editor toggles the product on the first click, and its
	// renderer reads state from the model, not from the cell value.
	column.setCellEditor(new ProductTableEditor(new MJCheckBox()));
	column.setCellRenderer(new ProductTableRenderer());	
	
	// Add it to a MJScrollPane
	MJScrollPane scrollPane = new MJScrollPane(fTable);
	scrollPane.getViewport().setBackground(Color.white);
	add(scrollPane, BorderLayout.CENTER);
	
	// Add the Select All and Clear All Buttons, and their listener
	MJPanel buttonPanel = new MJPanel(
					  new FlowLayout(FlowLayout.CENTER,5,5));
	ButtonActionListener buttonListener = 
	    new ButtonActionListener();	
	fSelectAll = new MJButton(HelpUtils.sRes.getString("filter.select_all"));
	fSelectAll.setActionCommand("SelectAll");
	fSelectAll.addActionListener(buttonListener);
	fSelectAll.setName("Select All Button");

	MJButton clearAll = new MJButton(HelpUtils.sRes.getString("filter.clear_all"));
	clearAll.setActionCommand("ClearAll");
	clearAll.addActionListener(buttonListener);
	clearAll.setName("Clear All Button");

	buttonPanel.add(fSelectAll);
	buttonPanel.add(clearAll);
	add(buttonPanel, BorderLayout.SOUTH);

	// Color
	fTable.setBackground(ColorPrefs.getBackgroundColor());
	// Replaces the white viewport background set above.
	scrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
	fTable.setForeground(ColorPrefs.getTextColor());
}
	

    /**
     * Get the preferred size. This will keep the height of the table to 
     * 10 rows.
     */
    public Dimension getPreferredSize() 
    {
    	// Example: a row height of 16 and a button height of 25 give 16 * 10 + 25 + 5 = 190
    	// pixels. The width stays 250 whatever the product names.
    	final int TABLE_WIDTH = 250;
    	final int NUM_ROWS_IN_TABLE = 10;
    	final int GAP = 5;
        int height = fTable.getRowHeight() * NUM_ROWS_IN_TABLE 
	    + fSelectAll.getPreferredSize().height + GAP;
        return new Dimension(TABLE_WIDTH, height);
    }
 

    /**
     * Save the selected products.
     */
    void saveSelectedProducts()
    {
        // Stores the ';'-prefixed list built by getSelectedProducts.
        HelpPrefs.saveSelectedProducts(fTableModel.getSelectedProducts());
    }

    /**
     * Reset the selected products.
     */
    void resetSelectedProducts()
    {
        fTableModel.resetSelectedProducts();
    }
    
    /**
     * Empty when nothing is selected, which the dialog uses to refuse OK.
     */
    String getSelectedProducts()
    {
        return fTableModel.getSelectedProducts();
    }

    /**
     * This class listens for actions of the two buttons: select all and clear all.
     */
    private class ButtonActionListener implements ActionListener 
    {
        public void actionPerformed(ActionEvent evt)
        {
	    // Any command other than SelectAll clears, so the Clear All button relies on this else
	    // branch.
	    if (evt.getActionCommand().equals("SelectAll"))
	    {
		fTableModel.selectAll();
	    }
	    else
	    {
		fTableModel.clearAll();
	    }
        }
    }
    
    /**
     * This is the model that contains all the product information for the 
     * Product Filter Mode.
     */
    private class ProductFilterModel extends AbstractTableModel
    {
        /**
	* The help information for the products.
         */
        private HelpInfoItem[] fHelpInfo;
        
        /**
         * Constructor
         * This creates the HelpInfo array.
         */
        private ProductFilterModel()
        {
            // The row count follows the length of this array, which is read once when the model is
            // built.
            fHelpInfo = HelpInfo.getToplevelProductHelpInfo();
        }

        /**
         * Determines if a cell is editable.  All cells are editable.
         *
         * @param rowIndex The index  of the  row in question
         * @param columnIndex The index of the column in question
	*
         * @return a boolean, always true as all cells are editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        } 
        
        /**
         * Get the column count.
         *
         * @return Returns an int always equal to one.
         */
        public int getColumnCount()
        {
            return 1;
        }
        
        /**
         * Returns the row count of the  model
         *
         * @return returns the number of rows, i.e. the length of the 
	*        HelpInfoItem array
         */
        public int getRowCount()
        {
            return fHelpInfo.length;
        }


	/**
	 * Whether a product name is selected or not.
	 *
	 * @param index the index of the product name.
	 * @return true if it is selected, otherwise false
	 */
	public boolean isSelected(int index)
	{
	    return fHelpInfo[index].isSelected();
	}
        
        /**
         * Gets the names of all of the selected products, each preceded by ';'.
         *
         * @return returns a single string containing all of the selected names.
         */
        public String getSelectedProducts()
        {
            // Example: with products A and B selected the result is ";A;B"; with none it stays
            // empty.
            String selected = "";
            for (int i = 0; i < fHelpInfo.length; i++) {
                if (fHelpInfo[i].isSelected()) {
                    selected += (";" + fHelpInfo[i].getProductName());
                }
            }
	    return selected;
	}

        /**
         * Select all the products
         */
        public void selectAll()
        {
	    for(int i = 0; i< fHelpInfo.length; i++)
	    {
		setSelected( i, true);
	    }
	    // One data-changed event after the loop, not one per row, so every checkbox is repainted.
	    fireTableDataChanged(); 
	}

        /**
         * Clear all of the selections
         */
        public void clearAll()
        {
	    for(int i = 0; i< fHelpInfo.length; i++)
	    {
		setSelected( i, false);
	    }
	    fireTableDataChanged(); 
	}
        /**
         * Reset the selected products as defined in the preferences. This is called
	* if the user hits Cancel in the ProductFilterWindow.
         */
        public void resetSelectedProducts()
        {
	    for(int i = 0; i< fHelpInfo.length; i++)
	    {
		// Restores the saved state for every row, undoing toggles made since the dialog opened.
		setSelected( i, HelpPrefs.isProductSelected(fHelpInfo[i].getProductName()));
	    }
	    fireTableDataChanged(); 
        }
        /**
         * Set the selected value of an HelpInfoItem.
         *
         * @param index The position of the HelpInfoItem in the array.
         * @param selected A boolean representing the state of selection of the
         * HelpInfoItem.
         */
        public void setSelected(int index, boolean selected)
        {
	    // Fires no change event; callers that change many rows fire one themselves.
	    fHelpInfo[index].setSelected(selected);
	}
        /**
         * Get the product name of a HelpInfoItem.
         *
         * @param index The position of the HelpInfoItem in the array.
         * @return returns the string representing the product name
         */
        public String getName(int index)
        {
            return fHelpInfo[index].getProductName();
        }
        /**
         * Get the value of a cell, which can be used to determine if the cell is selected or not. 
         * This is the checkbox value. The row corresponds to the index in the HelpInfo array. 
	*
         * @param rowIndex The row in which the HelpInfoItem is stored.
         * @param columnIndex The column in which to access.
         * @return returns a boolean representing the state of the HelpInfoItem
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return new Boolean(fHelpInfo[rowIndex].isSelected());
	}

        /**
         * This returns the class of the type of objects that are contained within the 
	* column.  All cells in this column are of type Boolean.
         *
         * @param columnIndex The column index for which the class is queried.
         * @return Returns java.lang.Boolean as the class.
         */
        public Class getColumnClass(int columnIndex)
        {
		return (booleanClass == null ? booleanClass =
				loadClass("java.lang.Boolean") : booleanClass);
        } 
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into NoClassDefFoundError, so getColumnClass needs no checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
/**
 * Private Checkbox Editor for the Product Table.
 */
private class ProductTableEditor extends DefaultCellEditor
{       
    /**
     * The checkbox used as the editor component.
     */
    private MJCheckBox fCheckbox;
    
    /**
     * Constructor
     */
    public ProductTableEditor(MJCheckBox checkbox)
    {
        super(checkbox);
        fCheckbox = checkbox;
    }
    
    /**
     * Always yes, we are always ready to be edited.
     *
     * @param event - It's an event.
     * @return returns true always.
     */
    public boolean isCellEditable(EventObject event)
    {
        // Any event starts editing, so a single click toggles the product.
        return true;
    }
    
    /**
     * Toggles the selection of the product in the edited row and keeps the
     * checkbox and the model in sync.
     *
     * @param table The JTable instance.
     * @param value The value of the cell to be edited.
     * @param isSelected Whether the cell is selected or not.
     * @param row The row of the cell being edited.
     * @param column The column of the cell being edited.
     * @return The component to be used as the editor.
     */
    public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row, int column)
    {
        fCheckbox.setBackground(table.getBackground());
        fCheckbox.setForeground(table.getForeground());
     
        // Toggle the selection and store it in the model as well.
        boolean tempSelected = !fTableModel.isSelected(row);
        fCheckbox.setSelected(tempSelected);
        fCheckbox.setText(fTableModel.getName(row));
            // The model changes as soon as editing starts, not when it stops. The incoming value
            // is not used.
            fTableModel.setSelected(row, tempSelected);
            
        return fCheckbox;
    }
}    
            
/**
 * ProductTableRenderer class. This adds custom rendering for the Check boxes.
 * The checkboxes take the colors of the table and have their text set to the
 * name gathered out of the model. A line border is painted on the focused cell.
 */
private class ProductTableRenderer extends MJCheckBox implements TableCellRenderer
{
    /**
     * Constructor
     */
    public ProductTableRenderer()
    {
        // Center the checkbox vertically
        setVerticalAlignment(SwingConstants.CENTER);
    }
    
        /**
         * This determines how the renderer of the cell will look and behave.
         *
         * @param table The Jtable
         * @param value The value of the cell to be renderer (Boolean)
         * @param isSelected Boolean whether or not the cell is selected
	* @param hasFocus whether the cell has the focus
         * @param row The row of the cell being edited.
         * @param column The column of the cell being edited.
         * @return The component serving as the renderer (this checkbox).
         */
        public Component getTableCellRendererComponent(JTable table, 
                                                       Object value, 
                                                       boolean isSelected, 
                                                       boolean hasFocus, 
                                                       int row, int column)
            {
	// get the basecolor of the table so it matches
        setBackground(table.getBackground());
        setForeground(table.getForeground());
        // Text and state come from the model by row; the cell value passed in is not used.
        setText(fTableModel.getName(row));
        setSelected(fTableModel.isSelected(row));
        if (hasFocus)
        {
		setBorder(BorderFactory.createLineBorder(table.getForeground(), 1));
        }
        // Without focus the border is not painted, so only the focused cell shows the line.
        setBorderPainted(hasFocus);

        return this;
    }
}
}
