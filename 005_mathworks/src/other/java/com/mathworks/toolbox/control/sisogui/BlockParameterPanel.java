/*
 * Builds a panel with a five-column parameter table (parameter, value, min, slider, max) above an
 * instruction label. The table uses BlockParameterTableModel, whose isCellEditable drives both
 * drawing and editing: each renderer and the slider editor show a grey blank label for cells it
 * reports as not editable. Column 3 uses a 0 to 1000 JSlider as both renderer and editor.
 * Releasing the slider ends the edit, and the model converts the slider position into a value.
 * Column 0 uses a truncating renderer and the remaining columns use a text renderer.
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
import javax.swing.table.TableColumn;

public class BlockParameterPanel extends MJPanel {
    
	private ResourceBundle resources;
	
	public BlockParameterTableModel TableModel;
	public MJTable Table;
	public MJLabel Instruct;
	
	/**
	 * Preferred column widths in column order; CreateTable sets them before InitTable reads them.
	 */
	int[] HeaderWidths;
	
	private Runnable runnable;
		
	private static final String key = "blockparameter.";
	private static final String resStr = "com.mathworks.toolbox.control.resources.BlockParameterPanel";
	
    public BlockParameterPanel() {

		resources = ResourceBundle.getBundle(resStr);
		
        // CreateTable also assigns the TableModel and Table fields that the editor and callers
        // use.
        MJScrollPane PModPane = CreateTable();
		setLayout (new BorderLayout(5, 5));
		add(PModPane, BorderLayout.CENTER);
		
		Instruct = new MJLabel(resources.getString(key+"Instruct"));
		MJPanel PanelPanel = new MJPanel();
		PanelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		PanelPanel.add(Instruct);
		
		add(PanelPanel, BorderLayout.SOUTH);
		
    }
	
	private class EditorRenderer	extends DefaultTableCellRenderer{
		
		public EditorRenderer(){
			super();
		}

   		public Component getTableCellRendererComponent(JTable table, Object value,
															boolean isSelected, boolean hasFocus, int row, int column){
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Each row must hold parseable Min and Max strings in columns 2 and 4, because the
			// model's isCellEditable parses them every time a cell is drawn.
			BlockParameterTableModel model = (BlockParameterTableModel) table.getModel();
			// Non-editable cells are shown as grey blanks
			if (! model.isCellEditable(row,column)) {
				JLabel thisLabel = new JLabel();
				thisLabel.setOpaque(true);
				thisLabel.setBackground(Color.LIGHT_GRAY);
				return thisLabel;
			}
			setEnabled(model.isCellEditable(row,column));
			// Cells drawn by this renderer must hold String values; the cast throws for anything
			// else.
			setText(((String)value).toString());
			return this;
		}
	}
	
	private class SliderRenderer extends JSlider implements TableCellRenderer {
		
		public SliderRenderer() {
					// The 0 to 1000 range matches the 1000-step scale the model uses to convert
					// between slider position and value.
					super(0, 1000);
					setMajorTickSpacing(50);
					setMinorTickSpacing(25);
					setExtent(0);
		
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
				BlockParameterTableModel model = (BlockParameterTableModel) table.getModel();
				if (! model.isCellEditable(row,column)){
					JLabel thisLabel = new JLabel();
					thisLabel.setOpaque(true);
					thisLabel.setBackground(Color.LIGHT_GRAY); 
					return thisLabel;
				}else{
					setValue(((Integer)value).intValue());
					// The slider is drawn as enabled only in the selected row, so sliders in other
					// rows appear disabled.
					setEnabled(isSelected);
					updateUI();
					return this;
				}
		}

	}

	private class SliderEditor extends AbstractCellEditor
			implements TableCellEditor{
	
		/**
		 * A separate slider instance from the column's renderer, so editing one row does not
		 * disturb the drawing of the others.
		 */
		private SliderRenderer slider = new SliderRenderer();
	
		public SliderEditor() {
			super();
		
			// Realize the slider once so it has its UI set up before use
			javax.swing.JFrame tmpFrame = new javax.swing.JFrame();
			tmpFrame.getContentPane().add(slider);
			tmpFrame.pack();
			tmpFrame.getContentPane().removeAll();
			tmpFrame.dispose();
		
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					JSlider s = (JSlider) evt.getSource();
					// Intermediate drag events are ignored; the edit is committed only when the
					// user releases the slider.
					if (!s.getValueIsAdjusting()) {
						stopCellEditing();
					}
				}
			});
		}
		
		public Object getCellEditorValue() {
			// Returns an Integer because the model's setValueAt casts column 3 values to Integer.
			return new Integer(slider.getValue());
		}
	
		public Component getTableCellEditorComponent(JTable table, Object value,
							boolean isSelected, int row, int column)
		{
			// Checks editability through the panel's TableModel field rather than through the
			// table argument.
			if (! TableModel.isCellEditable(row,column)){
				JLabel thisLabel = new JLabel();
				thisLabel.setOpaque(true);
				thisLabel.setBackground(Color.LIGHT_GRAY); 
				return thisLabel;
			}else{
				int val = ((Integer) value).intValue();
				slider.setValue(val);
				return slider;
			}
		}

	}
	
	public MJScrollPane CreateTable(){
		String RowData0, RowData1, RowData2, RowData3, RowData4;
		RowData0	= resources.getString(key+"Parameter");
		RowData1 	= resources.getString(key+"Value");
		RowData2 	= resources.getString(key+"Min");
		RowData3 	= resources.getString(key+"ScalarSlider");
		RowData4	= resources.getString(key+"Max");

		String[] ColumnNames = {RowData0, RowData1, RowData2, RowData3, RowData4};
        
		TableModel 				= new BlockParameterTableModel(ColumnNames);
		// These widths add up to 675 pixels, more than the 600-pixel viewport set in InitTable.
		HeaderWidths			= new int[]{150, 75, 75, 300, 75};
		Table					= new MJTable(TableModel);
		InitTable();

		MJScrollPane ScrollPane	= new MJScrollPane(Table);
		return ScrollPane;
    }

	public void InitTable(){
		Table.setPreferredScrollableViewportSize(new Dimension(600, 250));
		Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Table.setColumnSelectionAllowed(false);
		
		SliderRenderer renderer		= new SliderRenderer();
		SliderEditor editor			= new SliderEditor();
		
		Dimension preferredSize = renderer.getPreferredSize();
		// Rows take the slider's preferred height so the slider fits in column 3.
		Table.setRowHeight(preferredSize.height);
		// Text renderer for every column; columns 0 and 3 replace it just below.
		Table.setDefaultRenderer(Object.class, new EditorRenderer());
		Table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
		Table.getColumnModel().getColumn(3).setCellRenderer(renderer);
		Table.getColumnModel().getColumn(3).setCellEditor(editor);

		TableColumn column = null;
		// The bound of 5 matches both ColumnNames and HeaderWidths.
		for (int i = 0; i < 5; i++){
			column = Table.getColumnModel().getColumn(i);
			column.setPreferredWidth(HeaderWidths[i]);
		
		}
 
	}
}
