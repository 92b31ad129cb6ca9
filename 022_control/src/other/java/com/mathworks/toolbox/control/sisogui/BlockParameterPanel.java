/*
 * Shows a block's tunable parameters in a five-column table (Parameter, Value, Min, Scalar Slider,
 * Max) above an instruction label. The slider column maps 0-1000 linearly onto each row's Min-Max
 * range. While a slider is dragged, its editor records the row and the live value in
 * MovingSliderRow and MovingSliderValue and repaints, so the Value renderer shows that number.
 * When the drag ends, editing stops and the slider position goes to the BlockParameterTableModel,
 * which recomputes Value. Cells the model reports as not editable are drawn as blank gray labels.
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

public class BlockParameterPanel extends MJPanel {

    /**
     * Public so callers can load rows; the slider editor reads each row's bounds from it.
     */
    public BlockParameterTableModel TableModel; 
    public MJTable Table;
    /**
     * Preferred pixel widths for the five columns, in column order.
     */
    int[] HeaderWidths;
    public MJLabel Instruct;
    /**
     * Live Value for the row in MovingSliderRow during a drag; read only while that row is 0 or
     * more.
     */
    double MovingSliderValue;
    // Row whose slider is being dragged, -1 if none
    int MovingSliderRow = -1;
    
    private Runnable runnable;
    
    private static final String key = "blockparameter.";
    private ResourceBundle resources;
    private static final String resStr = "com.mathworks.toolbox.control.resources.BlockParameterPanel";

    /**
     * The bundle must load before CreateTable, which takes its column names from it.
     */
    public BlockParameterPanel() {
        // Load resources
        resources = ResourceBundle.getBundle(resStr);
        Instruct = new MJLabel(resources.getString(key + "Instruct"));
        // Create table 
        MJScrollPane BPTable = CreateTable();
        this.setLayout(new BorderLayout(5,5));
        this.add(BPTable,BorderLayout.CENTER);
        // bottom panel
        MJPanel SouthPanel = new MJPanel();
        // use flow layout with some customization.
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setHgap(10);
        fl.setVgap(5);
        SouthPanel.setLayout(fl);
        // Add Instructions at the bottom of the table
        SouthPanel.add(Instruct);
        // Add instructions to this panel.
        this.add(SouthPanel,BorderLayout.SOUTH);
    } 
    
    /**
     * Default renderer that hides non-editable cells behind a gray label and shows the live slider
     * value in the Value cell of the row being dragged.
     */
    private class EditorRenderer extends DefaultTableCellRenderer
    {
        public EditorRenderer() {
            super();
        }
        
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
            super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
            // Specialized rendering here.
            
            // Get Table Model
            BlockParameterTableModel tm = (BlockParameterTableModel)table.getModel();
            // For example, a Min or Max of "-inf" or "inf" makes Min, Slider and Max non-editable,
            // so those cells draw as gray blanks while Value, which is always editable, still
            // shows its text.
            if (!tm.isCellEditable(row,column)) {
                // Show non-editable cells as a gray label
                JLabel RenderLabel = new JLabel();
                RenderLabel.setOpaque(true);
                RenderLabel.setBackground(Color.LIGHT_GRAY);
                return RenderLabel;
            } else {
                this.setEnabled(tm.isCellEditable(row,column));
                // For example, with Min 0, Max 10 and the slider at 250, the dragged row's Value
                // cell shows 2.5 instead of the stored string.
                if ((column == 1) && (row == MovingSliderRow)){
                    // Show the value of the slider being dragged
                    setText(((Double)MovingSliderValue).toString());
                } else {
                    // Values in these columns must be Strings.
                    setText(((String)value).toString());
                }
            }
            return this;
        }
    }
    
    /**
     * Slider spanning 0-1000 with ticks every 50 and 25; one instance draws every slider cell, so
     * its value and enabled state are set again on each call.
     */
    private class SliderRenderer extends JSlider implements TableCellRenderer {
        public SliderRenderer() 
        {
            super(0,1000);
            setMajorTickSpacing(50);
            setMinorTickSpacing(25);
            setExtent(0);
        }
    
        public Component getTableCellRendererComponent(JTable table,Object value,
            boolean isSelected, boolean hasFocus, int row, int column) 
        {
            // Get Table Model
            BlockParameterTableModel tm = (BlockParameterTableModel)table.getModel();
            if (!tm.isCellEditable(row,column)) {
                // Show non-editable cells as a gray label
                JLabel RenderLabel = new JLabel();
                RenderLabel.setOpaque(true);
                RenderLabel.setBackground(Color.LIGHT_GRAY);
                return RenderLabel;
            }
            
            // The slider cell must hold an Integer, read as a position in 0-1000.
            setValue(((Integer)value).intValue());
            // Only the selected row's slider is drawn enabled.
            this.setEnabled(isSelected);
            updateUI();
            return this;
        }
    }
    
    /**
     * Edits the slider column with its own slider, tracking the live value during a drag and
     * ending the edit when the drag stops.
     */
    private class SliderEditor extends AbstractCellEditor
        implements TableCellEditor 
    {
      private int rowNumber = -1;
      private SliderRenderer slider = new SliderRenderer();

      // Initializes the rendering cell.
      public SliderEditor() 
      {
        // Packing a temporary frame lays the slider out at its preferred size; the frame is then
        // emptied and disposed, and the slider is kept.
        JFrame frame = new JFrame();
        frame.getContentPane().add(slider);
        frame.pack();
        frame.getContentPane().removeAll();
        frame.dispose();
        // While the slider is adjusting, the listener records the row and the mapped value and
        // repaints. Once adjusting stops, it clears MovingSliderRow and stops editing, which
        // commits the position.
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Get slider value
                if (!slider.getValueIsAdjusting()){
                    
                    // Slider operation complete
                    MovingSliderRow = -1; // reset
                    // Call stopCellEditing
                    stopCellEditing();
                } else {
                    int value = ((JSlider)e.getSource()).getValue();
                    MovingSliderRow = rowNumber;
                    if (MovingSliderRow >=0) { 
                        double minval = Double.valueOf((String)(TableModel.getValueAt(MovingSliderRow,2))).doubleValue();
                        double maxval = Double.valueOf((String)(TableModel.getValueAt(MovingSliderRow,4))).doubleValue() ;
                        // Same mapping the model uses for column 3, e.g. Min 0, Max 10 and
                        // position 250 give 0 + 10/1000*250 = 2.5.
                        MovingSliderValue = minval + (double)(maxval-minval)/1000*value;
                        // Redraw so the value column shows the moving value
                        Table.repaint();
                    }     
                } 
            }
        });
      }
      
      // This method is called to retrieve the value in the cell editor
      // after editing is complete.
      public Object getCellEditorValue() {
        // JTable passes this Integer to the model's setValueAt for column 3, which turns it into
        // the Value string.
        return new Integer(slider.getValue());
      }
      
      // This method is called after we select a cell we want to edit.
      public Component getTableCellEditorComponent(JTable table,
          Object value, boolean isSelected, int row, int col) 
      {
        // Non-editable slider cells get a gray label instead of the slider, and rowNumber keeps
        // its previous row.
        if (!TableModel.isCellEditable(row,col)) {
            JLabel RenderLabel = new JLabel();
            RenderLabel.setOpaque(true);
            RenderLabel.setBackground(Color.LIGHT_GRAY);
            return RenderLabel;
        }
          
        int initValue = ((Integer)value).intValue();
        slider.setValue(initValue);
        // Stored so the change listener knows which row's bounds to use.
        rowNumber = row;
        return slider;
      }
    }
    
    /**
     * Builds the model and table, applies renderers, editor and widths through InitTable, and
     * returns the table in a scroll pane.
     */
    public MJScrollPane CreateTable()
    {
        // Column names
        String[] ColumnNames = new String[]{
           resources.getString(key + "Parameter"),resources.getString(key + "Value"),
           resources.getString(key + "Min"),resources.getString(key + "ScalarSlider"),
           resources.getString(key + "Max")};
        
        // Create table model
        TableModel = new BlockParameterTableModel(ColumnNames);
        // Add column header sizes.
        HeaderWidths = new int[]{150,75,75,300,75};
        
        // HeaderWidths must be set before this point, because InitTable reads it.
        Table = new MJTable(TableModel);
        // Initialize Table.
        InitTable(); 
     
        // Create the scroll pane and add the table to it.
        MJScrollPane TableScroller = new MJScrollPane(Table);       
        return TableScroller;
    }
    
    /**
     * Sets single-row selection, row height, the column renderers and editor, and the preferred
     * widths; it needs Table and HeaderWidths to exist.
     */
    public void InitTable(){
        Table.setPreferredScrollableViewportSize(new Dimension(600,250));
        Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Table.setColumnSelectionAllowed(false);
        // sliderRenderer for scalar slider.
        SliderRenderer sliderRenderer = new SliderRenderer();
        SliderEditor sliderEditor = new SliderEditor();
        Dimension d_slider = sliderRenderer.getPreferredSize();
        
        // Rows take the slider's preferred height so the slider fits inside a cell.
        Table.setRowHeight(d_slider.height);
        // EditorRenderer is the default; the parameter and slider columns get their own.
        Table.setDefaultRenderer(Object.class,new EditorRenderer());
        // The Parameter column uses a truncating renderer instead of EditorRenderer, and the
        // slider column gets the slider renderer and editor.
        Table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        Table.getColumnModel().getColumn(3).setCellRenderer(sliderRenderer);
        Table.getColumnModel().getColumn(3).setCellEditor(sliderEditor);
        // Applies one preferred width to each of the five columns.
        for (int i=0;i<5; i++){
            Table.getColumnModel().getColumn(i).setPreferredWidth(HeaderWidths[i]);
        }
    }


}
