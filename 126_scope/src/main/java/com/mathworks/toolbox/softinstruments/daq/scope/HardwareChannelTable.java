/*
 * Editable table of hardware channel rows held in a shared Object[][]. Column 0 holds a Boolean
 * selection flag, column 2 the name returned for selected rows, and column 4 an input-range string
 * chosen from a combo box. The combo box choices are the distinct ranges found in the data.
 * ChannelTableModel reads and writes the array in place, and every setValueAt sets tableChanged.
 * Callers read that flag with didTableChange and clear it with setTableChanged. Column 1 is the
 * only read-only column.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.toolbox.testmeas.guiutil.EditTextFieldTableCellEditor;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class HardwareChannelTable extends JTable implements FocusListener {
  
    /**
     * Rows of channel values; column 0 must hold a Boolean and columns 2 and 4 Strings, as
     * getSelectedChannels and initInputRanges cast them.
     */
    protected Object [][] data;
    protected String[] columnNames;
    protected ChannelTableModel model; 
    protected HardwareChannelTable table;
    /**
     * Choices offered by the column 4 combo editor.
     */
    protected String[] inputRanges;
    /**
     * Set by every ChannelTableModel.setValueAt, including the select and unselect helpers, and
     * cleared only by the constructor and setTableChanged.
     */
    private boolean tableChanged = false; 
    
    public HardwareChannelTable( Object[][] data, String [] columnNames){
        this.data = data;
        this.columnNames = columnNames;
        // Ranges are gathered from the data before the model exists; configureTable then needs the
        // model in place and at least five columns.
        initInputRanges(this.data);
        model = new HardwareChannelTable.ChannelTableModel(this);
        setModel(model);
        configureTable();
        table = this;
        tableChanged = false;
        addFocusListener(this);
    
    }
    
    public void focusLost( FocusEvent e) {}
    
    public void focusGained( FocusEvent e) {
        // Selecting then clearing leaves no row highlighted when the table takes focus.
        selectAll();
        clearSelection();
    }
    
    public void unselectAllRowsInTable() {
        for( int i = 0 ; i < data.length; i++)
            model.setValueAt( new Boolean(false), i, 0);
        model.fireTableDataChanged();
    }

    public void selectAllRowsInTable() {
        for(int i=0;i<data.length;i++) 
            model.setValueAt( new Boolean(true), i, 0);
        model.fireTableDataChanged();
        
    }
    
    public void selectRow(int row, boolean select)
    {	 
	 // Also marks the table changed; only a repaint follows, not a data event.
	 model.setValueAt( new Boolean(select), row, 0);
		
	 repaint();
		
    }		

    public boolean didTableChange() {
        return tableChanged;
    }

    public void setTableChanged(boolean state) {
        tableChanged = state;
    }
    
    private void initInputRanges( Object[][]vectors){

        Vector ranges = new Vector();
        // Keeps distinct column 4 values in first-seen order, e.g. "[-5 5]", "[-10 10]", "[-5 5]"
        // gives two entries.
        for(int j=0; j< vectors.length; j++)
	{
            String range = (String)vectors[j][4]; //inputrange
            if(!ranges.contains( range)){
                ranges.addElement( range);
            }
	}
        inputRanges = new String[ranges.size()];
        for( int i = 0; i < inputRanges.length; i++)
	{
            inputRanges[i] = (String)ranges.elementAt( i);
	}
    }

    
    public void setData( Object[][] newData)
    {
        data = null;
        // inputRanges is not rebuilt here; call setInputRanges if the new rows use other ranges.
        data = newData;
        model.fireTableDataChanged();
    }

    public void setInputRanges( String[] rangeStrings){
      inputRanges = rangeStrings;
      model.fireTableDataChanged();
    }
    
    public Object [][] getData() {
        return data;
    }

    public void setColumnNames(String[] newColumnNames){
        columnNames = null;
        columnNames = newColumnNames;
        model.fireTableDataChanged();
    }
        
    protected void configureTable(){      
        getTableHeader().setReorderingAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The five fixed widths require at least five columns.
        getColumnModel().getColumn(0).setPreferredWidth(10);
        getColumnModel().getColumn(1).setPreferredWidth(70);
        getColumnModel().getColumn(2).setPreferredWidth(30);
        getColumnModel().getColumn(3).setPreferredWidth(160);
        getColumnModel().getColumn(4).setPreferredWidth( 70);
    }
            
    public String[] getSelectedChannels()  {  
        Boolean flag;
        int rows  = data.length;
        int numChannels = 0;
        // Two passes, counting and then filling; flags true, false, true give a two-element array
        // with the names from rows 0 and 2.
        for(int i=0; i<rows; i++)
	{
            flag = (Boolean)data[i][0];
            if(flag.booleanValue() == true)                    
                numChannels ++;
	}

        // Returns null, not an empty array, when no row is flagged.
        if(numChannels == 0)
            return null;

        String [] selectedChannelNames = new String[numChannels];
        int newRow = 0;
        for(int i=0; i<rows; i++)
	{
            flag = (Boolean)data[i][0];
            if(flag.booleanValue() == true)                    
            {                              
                selectedChannelNames[newRow++] = (String)data[i][2];
            }
	}
        return selectedChannelNames;
    }
    
    public TableCellRenderer getCellRenderer(int r, int c)
    {          
        // Column 4 is drawn with the editor's combo box, so every row shows its range as a combo
        // box.
        if(c == 4)
            return  new HardwareChannelTableCellRenderer();
        else
            return super.getCellRenderer(r,c);
    }
    
    public TableCellEditor getCellEditor(int row, int col)
    {
        // A new editor is built on each call: a combo box for column 4, a text editor for the name
        // columns 2 and 3, and the default editor elsewhere, a check box for the Boolean column 0.
        if( col == 4)
            return new HardwareChannelTableCellEditor(this, new JComboBox());
        else if( col == 2 || col == 3)
            return new EditTextFieldTableCellEditor(this.model, new JTextField(), row, col);
        else
            return super.getCellEditor(row, col);
    }
    
    
    public static class HardwareChannelTableCellEditor extends DefaultCellEditor{
        
        private final HardwareChannelTable hardwareTable;
        
        public HardwareChannelTableCellEditor(HardwareChannelTable hardwareTable, JComboBox comboBox)
        {
            super( comboBox);
            this.hardwareTable = hardwareTable;
            // With no ranges the combo box is left as given.
            if( hardwareTable.inputRanges == null)
                return;

            comboBox.removeAllItems();
            comboBox.validate();
            for(int i = 0;i < hardwareTable.inputRanges.length; i++)
                comboBox.addItem( hardwareTable.inputRanges[i]);

            // A non-null inputRanges must hold at least one entry here, since index 0 is read.
            comboBox.setSelectedItem( hardwareTable.inputRanges[0]);
            comboBox.repaint();
            comboBox.validate();
            comboBox.revalidate();

        }    
        
        public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int col)        
        {
            JComboBox editor = (JComboBox) super.getComponent ();
            // Shows the cell's value if it is among the choices, otherwise the first choice, e.g.
            // a range not in inputRanges displays as entry 0.
            for ( int i = 0; i < editor.getItemCount(); i++){
                if( ((String)editor.getItemAt( i)).equals(((String) value))){
                    editor.setSelectedItem( value);
                    return editor;
                }
            }  
            if ( editor.getItemCount() > 0) 
                editor.setSelectedIndex( 0);
            return editor;
        }
        
    }
    
    public class HardwareChannelTableCellRenderer implements TableCellRenderer{
                
        public HardwareChannelTableCellRenderer()
        {
            super();
        }
        
        public Component getTableCellRendererComponent( JTable table, Object data, boolean sel, boolean foc, int row, int col)
        {    
            // Asks the table for a new column 4 editor each time and returns its combo box as the
            // renderer component.
            return table.getCellEditor(row,col).getTableCellEditorComponent(table,data,sel,row,col); 
 	}	    
    }	
    
    public static class ChannelTableModel extends AbstractTableModel{
        
        private final HardwareChannelTable hardwareTable;
        
        public ChannelTableModel(HardwareChannelTable hardwareTable)
        {
            this.hardwareTable = hardwareTable;
        }
        
        public int getColumnCount(){
            return hardwareTable.columnNames.length;
        }
        
        public int getRowCount(){
            if( hardwareTable.data == null)
                return 0;
            return hardwareTable.data.length;
        }
        
        public String getColumnName( int col)
        {
            return hardwareTable.columnNames[col];
        }

        public Object getValueAt( int row, int col)
        {   
            return hardwareTable.data[row][col];
        }
        
        public void setValueAt( Object aValue, int row, int col)
        {         
            hardwareTable.data[row][col] = aValue;
            fireTableCellUpdated( row, col);
            // Always mark the table as changed when a cell is edited
            hardwareTable.tableChanged = true;
        }
        
        public Class getColumnClass(int col)
        {   
            // Each column's class comes from its row 0 value, so the Boolean column 0 gets a check
            // box.
            return getValueAt(0, col).getClass();
        }
    
        public boolean isCellEditable( int row, int col)
        {	           
            // Only column 1 is read-only; every other column, including column 0, accepts edits.
            if(col == 1)
                return false;
            else
                return true;   
        }    
        
    }  
    
}
