/*
 * Shows a fixed six-row table for choosing plot types. Column 0 holds row labels, column 1 a plot
 * type picked from a combo box of ten resource-defined names, and column 2 a text value. The ten
 * names are read once into fields and feed both the combo editor and PlotTypeRenderer, which maps
 * a cell's string back to a combo index. Column widths come from sample values with per-column
 * minimums. The scroll pane hides both scrollbars and asks for a preferred height of 118 pixels.
 */
package com.mathworks.toolbox.slcontrol.LinearizationViewConfiguration;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PlotTypeSetupTable extends JScrollPane {
	

	 private ResourceBundle resources=ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask",Locale.getDefault());
	 private ExplorerUtilities utils=ExplorerUtilities.getInstance();
	 private static final String key1="plotsetup.";
	 
	/**
	 * Instance field initializers run in textual order. comboStr must therefore stay below
	 * resources and utils and above the ten name fields that index it. The "plotsetup.combobox"
	 * string needs at least ten tokens.
	 */
	String[] comboStr=utils.tokenize(resources.getString(key1+"combobox"),"|");

	/**
	 * The order of these names, 0 to 9, must match the order of items added to both combo boxes
	 * and the indices chosen in PlotTypeRenderer.
	 */
	private  String None   = comboStr[0];
    private  String Step    = comboStr[1];
    private  String Impulse = comboStr[2];
	private  String Bode= comboStr[3];
	private  String BodeMag= comboStr[4];
	private  String Nyquist= comboStr[5];
	private  String Nichols= comboStr[6];
	private  String Sigma= comboStr[7];
	private  String PoleZero= comboStr[8];
	private  String IOPoleZero= comboStr[9];
	
	public AttributiveCellTableModel PlotSetupTableModel;
	public MJTable PlotSetupTable;
	public PlotTypeSetupTable()
	{
		
		super();
		this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		this.setMaximumSize(new Dimension(32767, 116));
		this.setMinimumSize(new Dimension(7, 118));
		this.setName("PlotSetupTableScrollPane");
		this.setPreferredSize(new Dimension(453, 118));
		
		final String[]headers=utils.tokenize(resources.getString(key1+"headers"),"|");
		final String[]column=utils.tokenize(resources.getString(key1+"column"),"|");
		// Every row starts with the first combo name in column 1 and an empty string in column 2.
		// The "plotsetup.column" string must give at least six tokens for the row labels.
		Object [][] rows =
	    { 
			{column[0], None,""}, 
			{column[1], None,""}, 
			{column[2], None,""}, 
			{column[3], None,""}, 
			{column[4], None,""}, 
			{column[5], None,""}, 
	    };
		PlotSetupTableModel = new AttributiveCellTableModel(rows, headers);
		Boolean [] Editablecolumns={false,true,true};
		PlotSetupTableModel.Editablecolumns = Editablecolumns;
        PlotSetupTable = new MJTable(PlotSetupTableModel);
        PlotSetupTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        // Column 1 uses a combo box editor for changes and a separate PlotTypeRenderer for
        // display, so both are filled with the same ten items in the same order.
        TableColumn ComboBoxColumn= PlotSetupTable.getColumnModel().getColumn(1);
        
        
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(None);
        comboBox.addItem(Step);
        comboBox.addItem(Impulse);
        comboBox.addItem(Bode);
        comboBox.addItem(BodeMag);
        comboBox.addItem(Nyquist);
        comboBox.addItem(Nichols);
        comboBox.addItem(Sigma);
        comboBox.addItem(PoleZero);
        comboBox.addItem(IOPoleZero);
        
        ComboBoxColumn.setCellRenderer(new PlotTypeRenderer());
        ComboBoxColumn.setCellEditor(new DefaultCellEditor(comboBox));
        
        PlotSetupTable.getColumnModel().getColumn(0).setCellRenderer(new MyTCRenderer());
        	
        PlotSetupTable.getColumnModel().getColumn(2).setCellRenderer(new MyTCRenderer());
        
        initColumnSizes();
        setViewportView(PlotSetupTable);
        
	}
	
	/**
	 * Replaces the model's row array wholesale, then fires fireTableDataChanged so the table
	 * rereads every row. The renderers read columns 0 to 2 of each row.
	 */
	private void RenderTable(Object [][] RowData){
		PlotSetupTableModel.data = RowData;
		PlotSetupTableModel.fireTableDataChanged();
		
	}
	
	/**
	 * One combo box instance is reused as the renderer for every cell in column 1. Each call
	 * recolors it and moves its selection to the cell's plot name.
	 */
	private class PlotTypeRenderer extends JComboBox
	implements TableCellRenderer {
		
         public PlotTypeRenderer() {
             super();
             addItem(None);             
             addItem(Step);
             addItem(Impulse);
             addItem(Bode);
             addItem(BodeMag);
             addItem(Nyquist);
             addItem(Nichols);
             addItem(Sigma);
             addItem(PoleZero);
             addItem(IOPoleZero);
         }

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
             if (isSelected) {
                 setForeground(table.getSelectionForeground());
                 super.setBackground(table.getSelectionBackground());
             } else {
                 setForeground(table.getForeground());
                 setBackground(table.getBackground());
               }

             // The value must be a String: any other type throws ClassCastException, and null
             // makes compareTo throw NullPointerException. A value matching none of the ten names
             // keeps the previous selection. For example, a value equal to comboStr[3] selects
             // index 3.
             String str = (String)value;

             // Select the current value
             if (str.compareTo(None) == 0) {
                 setSelectedIndex(0);
             } else if (str.compareTo(Step) == 0) {
                 setSelectedIndex(1);
             } else if (str.compareTo(Impulse) == 0) {
                 setSelectedIndex(2);
             } else if (str.compareTo(Bode) == 0) {
            	 setSelectedIndex(3);
             } else if (str.compareTo(BodeMag) == 0) {
            	 setSelectedIndex(4);
             } else if (str.compareTo(Nyquist) == 0) {
            	 setSelectedIndex(5);
             } else if (str.compareTo(Nichols) == 0) {
            	 setSelectedIndex(6);
             } else if (str.compareTo(Sigma) == 0) {
            	 setSelectedIndex(7);
             } else if (str.compareTo(PoleZero) == 0) {
            	 setSelectedIndex(8);
             } else if (str.compareTo(IOPoleZero) == 0) {
            	 setSelectedIndex(9);
             }

             return this;
         }
   }
	
	/**
	 * Sets each column's preferred width to the larger of a fixed minimum and the rendered width
	 * of a sample string. For example, if "Plot Number" renders 82 pixels wide, column 0 gets
	 * max(100, 82) = 100.
	 */
	private void initColumnSizes() {
		int [] prefferedcolwidth={100,190,350};
		Object[] longValues = {"Plot Number",
			                   "2-D Characteristic",
			                   "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"};

	      for (int i = 0; i < 3; i++) {
	            TableColumn column = PlotSetupTable.getColumnModel().getColumn(i);
	            
	            TableCellRenderer renderer = PlotSetupTable.getDefaultRenderer(PlotSetupTableModel.getColumnClass(i));
	            Component comp = renderer.getTableCellRendererComponent(PlotSetupTable, longValues[i],false, false, 0, i);
	            int headerWidth = comp.getPreferredSize().width;
	           
	            column.setPreferredWidth(Math.max(prefferedcolwidth[i], headerWidth));
	        }


		
	}
	
	/**
	 * Centers the content of columns 0 and 2. The alignment is set before delegating so the parent
	 * renderer draws with it, and the renderer always returns itself as the component.
	 */
	public class MyTCRenderer extends AttributiveCellRenderer
	{
		
		public Component getTableCellRendererComponent(
		      JTable table, Object value, boolean isSelected,
		      boolean hasFocus, int row, int column) {
			setHorizontalAlignment(SwingConstants.CENTER);
        	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return this;
		}
	}

}
