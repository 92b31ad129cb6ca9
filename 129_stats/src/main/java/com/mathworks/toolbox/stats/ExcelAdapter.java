package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The ExcelAdapter class provides a handler for generic MJTable to enable
 * Copy and Paste functionalities similar to that of Excel.
 */

public class ExcelAdapter implements ActionListener {
    private String rowstring,value;
    private Clipboard system;
    private StringSelection stsel;
    private MJTable jTable1 ;
    private DistributionFitting df = DistributionFitting.getDistributionFitting();
    /**
     * The Excel Adapter is constructed with a
     * JTable on which it enables Copy-Paste and acts
     * as a Clipboard listener.
     */
    public ExcelAdapter(MJTable myJTable){
        jTable1 = myJTable;
        // Both bindings use Ctrl and act only while this table has focus.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK,false);
        // Identifying the copy KeyStroke user can modify this
        //to copy on some other Key combination.
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK,false);
        //Identifying the Paste KeyStroke user can modify this
        //to copy on some other Key combination.
        jTable1.registerKeyboardAction(this,"Copy",copy,JComponent.WHEN_FOCUSED);
        jTable1.registerKeyboardAction(this,"Paste",paste,JComponent.WHEN_FOCUSED);
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    
    
    /**
     * Public Accessor methods for the Table on which this adapter acts.
     */
    public MJTable getJTable() {return jTable1;}
    /**
     * The keystroke bindings stay on the table given to the constructor. After this call their
     * actions read and write the new table instead.
     */
    public void setJTable(MJTable jTable1) {this.jTable1=jTable1;}
    
    
    /**
     * This method is activated on the Keystrokes we are listening to
     * in this implementation. Here it listens for Copy and Paste ActionCommands.
     * Selections comprising non-adjacent cells result in invalid selection and
     * then copy action cannot be performed.
     * Paste is done by aligning the upper left corner of the selection with the
     * 1st element in the current selection of the Clipboard.
     */
    public void actionPerformed(ActionEvent e){
    	  StringBuffer sbf;
        if(e.getActionCommand().compareTo("Copy") ==0){
        	sbf=new StringBuffer();
            //Check to ensure we have selected only a contiguous block of
            //cells
            int numcols=jTable1.getSelectedColumnCount();
            int numrows=jTable1.getSelectedRowCount();
            int[] rowsselected=jTable1.getSelectedRows();
            int[] colsselected=jTable1.getSelectedColumns();
            // A selection is contiguous when, in both dimensions, the count equals the index span
            // and the array length. Rows [2,3,5] give count 3 but span 5-2+1=4, so they are
            // rejected.
            if (rowsselected.length==0 || colsselected.length==0 || !((numrows-1==rowsselected[rowsselected.length-1]-rowsselected[0]
            &&numrows==rowsselected.length) &&
            (numcols-1==colsselected[colsselected.length-1]-colsselected[0]
            &&numcols==colsselected.length))){
            	MJOptionPane.showMessageDialog(null, df.getString("error.invalidCopySelection"),
						df.getString("title.invalidCopySelection"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Cells are tab-separated and every row ends in a newline, so a 2x2 block gives
            // "a\tb\nc\td\n". Null cells are written as "null".
            for (int i=0;i<numrows;i++){
                for (int j=0;j<numcols;j++){
                    sbf.append(jTable1.getValueAt(rowsselected[i],colsselected[j]));
                    if (j<numcols-1) sbf.append("\t");
                }
            sbf.append("\n");
            }
            stsel  = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            system.setContents(stsel,stsel);
          }
        if(e.getActionCommand().compareTo("Paste")==0){
        	 // Pasting starts at the first selected row and column.
        	 if (jTable1.getSelectedRows().length==0 || jTable1.getSelectedColumns().length==0) return;
        	 int startRow=(jTable1.getSelectedRows())[0];
        	 int startCol=(jTable1.getSelectedColumns())[0];
        	 try{
        		 	String trstring= (String)(system.getContents(this).getTransferData(DataFlavor.stringFlavor));
			        // StringTokenizer merges repeated delimiters, so blank lines are dropped. Cells are
			        // split on every tab, so an empty cell stays in its column.
			        StringTokenizer st1=new StringTokenizer(trstring,"\n");
			        for(int i=0;st1.hasMoreTokens();i++){
			              rowstring=st1.nextToken();
			              String[] cells=rowstring.split("\t",-1);
			              for(int j=0;j<cells.length;j++){
			                 value=cells[j];
			                 // Values beyond the table's last row or column are discarded, and no
			                 // rows or columns are added.
			                 if (startRow+i< jTable1.getRowCount() && startCol+j< jTable1.getColumnCount()){
			              	    jTable1.setValueAt(value,startRow+i,startCol+j);
			              	 }
			              }
                }
        	 	}
			 catch(Exception ex){
                  // Non-text clipboard contents land here and are only printed. Cells already
                  // pasted are kept.
                  ex.printStackTrace();
              }
        	}
      }
}
