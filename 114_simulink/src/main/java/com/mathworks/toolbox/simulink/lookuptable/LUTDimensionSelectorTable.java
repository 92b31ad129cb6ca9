/*
 * Shows the dimension-selection grid for a lookup table, where column 0 holds row labels and each
 * further column is one dimension. Row 0 uses a shared text editor, row 1 a combo box listing
 * "All" and the indices from 1 to the size entered in row 0 of that column, and later rows boolean
 * radio-button cells; the renderers follow the same row split. setLUTTableModel queues the model
 * swap and column sizing on the Swing event thread, and getNumberOfDimension derives the dimension
 * count from the column count.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table for selecting the dimensions of a lookup table.
 *
 */
public class LUTDimensionSelectorTable extends LUTCommonTable implements ItemListener{
    // Variable for the connection to the engine
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    
    /**
     * The editors and renderers in these fields are created once and shared by every cell they
     * serve; only the row 1 combo editor is built anew for each edit.
     */
    LUTCellEditor fTextEditor = new LUTCellEditor(new LUTTextField());
    LUTCellEditor fBoolEditor = new LUTCellEditor(new MJRadioButton());
    LUTDefaultCellRenderer fDefaultCellRenderer = new LUTDefaultCellRenderer();
    LUTRowHeaderRenderer fRowHeaderRenderer = new LUTRowHeaderRenderer();
    LUTBooleanCellRenderer fBoolCellRenderer = new LUTBooleanCellRenderer();
    LUTIndexCellRenderer fIndexCellRenderer = new LUTIndexCellRenderer();
    
    public TableCellEditor getCellEditor(int row, int col){
        Object value;  
        switch(row){
            case 0:
                return fTextEditor; 
            case 1:
                MJComboBox myComboBox = new MJComboBox();
                myComboBox .addItem("All");
                // The size comes from row 0 of the same column, so "3" yields the items All, 1, 2,
                // 3. A Character or String that is not a number makes parseInt throw
                // NumberFormatException, and any other type gives only "All".
                value = getValueAt(row-1,col);
                int numOfItems = 0;
                if (value instanceof Character){
                    numOfItems = Integer.parseInt(((Character)value).toString());
                } else if (value instanceof String){
                    numOfItems = Integer.parseInt((String)value);
                } else if(value instanceof Integer){
                   numOfItems =  ((Integer)value).intValue();
                }
                for (int i=0; i<numOfItems;i++){
                    myComboBox.addItem(new Integer(i+1));
                }
                myComboBox.setSelectedItem(getValueAt(row,col));
                myComboBox.addItemListener(this);
                return new LUTCellEditor(myComboBox);
            default:
                return fBoolEditor;
        }
    }
    
    public void itemStateChanged(ItemEvent e) {
        e.getSource();
        Object selected = null;
        if (selected !=null){
            Object[] params = new Object[]{"java_event",selected};
            fMatlab.feval("sltbledit", params, (CompletionObserver) null);
        }        
    }
    
    public TableCellRenderer getCellRenderer(int row, int col){
        switch(col){
            case 0 :
                fRowHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);
                return fRowHeaderRenderer;
            default:
                switch (row) {
                    case 0:
                        return fDefaultCellRenderer;
                    case 1:
                        return fIndexCellRenderer;
                    default:
                        return fBoolCellRenderer;
                }
        }
    }
    
    /**
     * Column 0 is fixed at 150 pixels and each dimension column is capped at 75 before fitting;
     * nothing happens while there are no columns.
     */
    private void setColumnsWidth(){
        if (getColumnModel().getColumnCount()>0){
            getColumnModel().getColumn(0).setMinWidth(150);
            getColumnModel().getColumn(0).setMaxWidth(150);
            for(int i=1; i<getColumnCount();i++){
                getColumnModel().getColumn(i).setMaxWidth(75);
            }
            sizeColumnsToFit(false);
        }
    }
    
    public void setLUTTableModel(TableModel tableModel){
        
        Runnable runnableSetColumnsWidth = new Runnable() {
            public void run() {
                setColumnsWidth();
            }
        };
        
        Runnable runnableSetTableModel= new LUTSetModelRunnable(this, tableModel);
        
        // Both steps run later on the event dispatch thread in the order posted, so the widths are
        // applied before the model runnable runs, and neither happens before this method returns.
        SwingUtilities.invokeLater(runnableSetColumnsWidth);
        SwingUtilities.invokeLater(runnableSetTableModel);

    }
    
    
    /**
     * Column 0 is the label column, so 4 columns mean 3 dimensions, and 0 or 1 columns give 0.
     */
    public int getNumberOfDimension(){
        if (getColumnCount()>1){
            return getColumnCount()-1;
        } else{
            return 0;
        }
    }
}
