/*
 * Panel with a five-column table (parameter, value, min, slider, max) above an instruction label,
 * all text read from a resource bundle. Column 3 holds an integer slider from 0 to 1000 whose
 * editor, while dragging, maps the position linearly between the Min (column 2) and Max (column 4)
 * strings. The editor stores the result in MovingSliderRow and MovingSliderValue, and
 * EditorRenderer shows that value in column 1 of the dragged row in place of the model value.
 * Releasing the slider clears the row and stops editing, which hands the slider integer to the
 * model. Cells the model marks non-editable render as blank grey labels. CreateTable must run
 * before InitTable, since InitTable uses Table and HeaderWidths.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.MyTruncateRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

////////////////////////////////////////////////////////////////////
// Lists existing Blocks and their parameter settings             //
////////////////////////////////////////////////////////////////////

public class BlockParameterPanel extends MJPanel {
	// Visual tools
	public BlockParameterTableModel TableModel;  // Table model
	/**
	 * Built by CreateTable; the slider editor repaints it on every drag step.
	 */
	public MJTable Table;                  // Table display

        /**
         * Preferred widths indexed by column; InitTable reads exactly five entries.
         */
        int [] HeaderWidths;                   // Width of each column
        private Runnable  runnable;
        private static final String key = "blockparameter.";    // Register label strings here
        private static final String resStr = "com.mathworks.toolbox.control.resources.BlockParameterPanel";
        /**
         * getBundle throws MissingResourceException if the bundle cannot be found.
         */
        private ResourceBundle resources = ResourceBundle.getBundle(resStr);
        public MJLabel Instruct = new MJLabel(resources.getString(key+"Instruct"));  //Instruction

        // All info for table are stored in the BlockParameterTableModel class
        int MovingSliderRow = -1;             // Row of moving slider if any
        /**
         * Meaningful only while MovingSliderRow is 0 or more.
         */
        double MovingSliderValue;             // Value of moving slider
        static Class objectClass;
	/////////////////////////////////////////////////////////////////
	// CONSTRUCTION + INITIALIZATION                               //
	/////////////////////////////////////////////////////////////////
	public BlockParameterPanel() {
		// Builds the model and table first, so both fields are set before the rest of the layout.
		MJScrollPane P1 = CreateTable();   //Table layout

                /*** Specify Global Look ***/
                this.setLayout(new BorderLayout(5,5));
                this.add(P1,BorderLayout.CENTER);          //Table Itself

                /*** Specify Bottom Look ***/
                MJPanel P2 = new MJPanel();
                P2.setLayout(new FlowLayout(FlowLayout.LEFT, 10,5));
                P2.add(Instruct);
                this.add(P2,BorderLayout.SOUTH);
	}


	/////////////////////////////////////////////////////////////////
	// CREATE TABLE PANEL                                          //
	/////////////////////////////////////////////////////////////////
	private class EditorRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
								boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			BlockParameterTableModel Block = (BlockParameterTableModel) table.getModel();
			// Non-editable cells get a fresh grey label, so their value is never shown.
			if (!Block.isCellEditable(row,column)) {
				JLabel l2 = new JLabel();
				l2.setOpaque(true);
				l2.setBackground(Color.LIGHT_GRAY);
				return l2;
			}
			setEnabled(Block.isCellEditable(row,column));
 			// During a drag, column 1 of the dragged row shows the live value; other cells must
 			// hold Strings or the cast fails.
 			if( column==1 && row == MovingSliderRow) setText(Double.toString(MovingSliderValue).toString());
			else setText(((String) value).toString());
			return this;
		}		
	}

	private class SliderRenderer extends JSlider implements TableCellRenderer {
		public SliderRenderer() {
        		// The 0 to 1000 range is the scale that the editor maps onto Min to Max.
        		super(0, 1000);
            		setMajorTickSpacing(50);
			setMinorTickSpacing(25);
			setExtent(0);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
								       boolean isSelected, boolean hasFocus, 
								       int row, int column) {
			BlockParameterTableModel Block = (BlockParameterTableModel) table.getModel();
			if (!Block.isCellEditable(row,column)) {
				JLabel l = new JLabel();
				l.setOpaque(true);
				l.setBackground(Color.LIGHT_GRAY);
				return l;
			}
	    		// Column 3 values must be Integers between 0 and 1000 to show correctly.
	    		setValue(((Integer) value).intValue());
			// The slider looks enabled only in the selected row.
			setEnabled(isSelected);
			updateUI();
	    		return this;
		}
	}
	
	private class SliderEditor extends AbstractCellEditor  implements TableCellEditor {
		private SliderRenderer slider = new SliderRenderer();
		/**
		 * Row being edited; -1 until the first edit starts.
		 */
		private int rowNumber = -1;

		public SliderEditor() {

		// Lays the slider out once in a throwaway frame, then detaches it and disposes the frame,
		// so it is sized before it is first shown.
		JFrame TempFrame = new JFrame();
                TempFrame.getContentPane().add(slider);
                TempFrame.pack();
                TempFrame.getContentPane().removeAll();
	        TempFrame.dispose();
			slider.addChangeListener(new ChangeListener () {
				public void stateChanged(ChangeEvent e) {
					// On release, the moving row is cleared and stopCellEditing stores
					// getCellEditorValue in the model.
					if (!slider.getValueIsAdjusting()) {
						MovingSliderRow = -1;
						stopCellEditing();  // this will cause repaint
					}
					else { // repaint for every slider move.
						int v = slider.getValue();
						MovingSliderRow = rowNumber;
						if(MovingSliderRow >= 0) {
							double v1 = Double.valueOf((String) TableModel.getValueAt(MovingSliderRow,2)).doubleValue();
							double v2 = Double.valueOf((String) TableModel.getValueAt(MovingSliderRow,4)).doubleValue();
							// Example: Min "0", Max "10", position 250 gives 0 + 10/1000*250 =
							// 2.5; Min or Max strings that are not numbers throw
							// NumberFormatException.
							MovingSliderValue = v1 + (v2-v1)/1000.0*(double)v;
							Table.repaint();
						}
					}
				}
			});
		}

		public Object getCellEditorValue() {
			// Returns the raw slider position, not the mapped parameter value.
			return (new Integer(slider.getValue()));
		}

		public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int rowNumber, int column) {
			// Reads the panel's own model field rather than the table argument.
			BlockParameterTableModel Block = TableModel;
			if (!Block.isCellEditable(rowNumber,column)) {
				JLabel l1 = new JLabel();
				l1.setOpaque(true);
				l1.setBackground(Color.LIGHT_GRAY);
				return l1;
			}
			int data = ((Integer) value).intValue();
			slider.setValue(data);
			// Remembered so the change listener knows which row is being dragged.
			this.rowNumber = rowNumber;
			return slider;
	 	}
	}
	
	public MJScrollPane CreateTable() {
		// Set column headers  0  1  2  3  4
                String[] ColumnHeaders = {resources.getString(key+"Parameter"), resources.getString(key+"Value"), resources.getString(key+"Min"),resources.getString(key+"ScalarSlider"),resources.getString(key+"Max")};

		// Initialize table data
		TableModel = new BlockParameterTableModel(ColumnHeaders);

                // Set column widths
                HeaderWidths = new int [] {150,75,75,300,75};

		// Set model for JTable
		Table = new MJTable(TableModel);

		// Initialize table look
		InitTable();
		
		// return scrollpane with associated table
		return (new MJScrollPane(Table));
	}


	public void InitTable() {
		// View more rows on start
		Table.setPreferredScrollableViewportSize( new Dimension(600,250) );

		// Single row selection, no column selection
		Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                Table.setColumnSelectionAllowed(false);

		SliderRenderer SlideRender = new SliderRenderer();
		SliderEditor SlideEdit = new SliderEditor();
		Dimension d = SlideRender.getPreferredSize();
		// Row height follows the slider's preferred height so the slider fits in its cell.
		Table.setRowHeight(d.height);
		// EditorRenderer is the default for columns whose class is Object; columns 0 and 3
		// override it below.
		Table.setDefaultRenderer(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, new EditorRenderer());
		Table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
		Table.getColumnModel().getColumn(3).setCellRenderer(SlideRender);
		Table.getColumnModel().getColumn(3).setCellEditor(SlideEdit);

                // Change column widths
		Object dummy = null;
                // Assumes the table has at least five columns to match HeaderWidths.
                for (int i=0; i < 5; i++) 
			Table.getColumnModel().getColumn(i).setPreferredWidth(HeaderWidths[i]);
	}
        
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
