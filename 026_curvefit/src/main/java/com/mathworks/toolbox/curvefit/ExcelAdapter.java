/*
 * Adds spreadsheet-style copy and paste of tab-separated text between the system clipboard and a
 * table. The constructor binds Ctrl+C and Ctrl+V, while the table has focus, to this listener
 * under the command names "Copy" and "Paste", and actionPerformed branches on that name. Copy
 * accepts only a contiguous rectangular selection and writes it as tab-joined lines. Paste writes
 * clipboard cells into the table starting at the first selected cell.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ExcelAdapter
implements ActionListener {
    /**
     * Scratch holders for the current pasted row and cell; nothing reads them between calls.
     */
    private String rowstring,value;
    private Clipboard system;
    private StringSelection stsel;
    /**
     * The key bindings are registered on the table passed to the constructor, so setJTable changes
     * which table actionPerformed reads and writes but does not move those bindings.
     */
    private MJTable jTable1 ;
    private CurveFitting cf = CurveFitting.getCurveFitting();

    /**
     * The Excel Adapter is constructed with a
     * JTable on which it enables Copy-Paste and acts
     * as a Clipboard listener.
     */
    public ExcelAdapter(MJTable myJTable){
        jTable1 = myJTable;
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK, false);
  // Identifying the copy KeyStroke user can modify this
  // to copy on some other Key combination.
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK, false);
  // Identifying the Paste KeyStroke user can modify this
  //to paste on some other Key combination.
        jTable1.registerKeyboardAction(this,"Copy",copy,JComponent.WHEN_FOCUSED);
        jTable1.registerKeyboardAction(this,"Paste",paste,JComponent.WHEN_FOCUSED);
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public MJTable getJTable() {
        return jTable1;
    }
    public void setJTable(MJTable jj){
        jTable1=jj;
    }

    public void actionPerformed(ActionEvent e){

        if(e.getActionCommand().compareTo("Copy")==0){
            StringBuffer sbf=new StringBuffer();
   // Check to ensure we have selected only a contiguous block of
   // cells
            int numcols=jTable1.getSelectedColumnCount();
            int numrows=jTable1.getSelectedRowCount();
            int[] rowsselected=jTable1.getSelectedRows();
            int[] colsselected=jTable1.getSelectedColumns();
            // Empty selections are rejected first, so the arrays always have an element to index.
            // A selection is contiguous when last minus first equals the count minus one: rows
            // 2,3,4 give 4-2 = 3-1, while rows 2,4 give 4-2 = 2 against 2-1 = 1 and are rejected.
            if (rowsselected.length==0 || colsselected.length==0 || !((numrows-1==rowsselected[rowsselected.length-1]-rowsselected[0] &&
    numrows==rowsselected.length) &&
    (numcols-1==colsselected[colsselected.length-1]-colsselected[0] &&
    numcols==colsselected.length))){
         MJOptionPane.showMessageDialog(null,CurveFitting.getString("error.invalidCopySelection"),CurveFitting.getString("title.invalidCopySelection"),JOptionPane.ERROR_MESSAGE);
     return;
            }

            for (int i=0;i<numrows;i++){
                for (int j=0;j<numcols;j++){
                    sbf.append( jTable1.getValueAt(rowsselected[i],colsselected[j]));
                    // Cells are tab-separated and every row, including the last, ends with a
                    // newline; a 2x2 block of a, b, c, d becomes "a\tb\nc\td\n".
                    if (j<numcols-1)sbf.append("\t");
                }
                sbf.append("\n");
            }
            stsel  = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection object is also passed as the clipboard owner.
            system.setContents(stsel,stsel);
        }
        if(e.getActionCommand().compareTo("Paste")==0){
            if (jTable1.getSelectedRows().length==0 || jTable1.getSelectedColumns().length==0) return;
            // The paste anchors at the first selected row and column; the rest of the selection's
            // extent does not limit the paste.
            int startRow=(jTable1.getSelectedRows())[0];
            int startCol=(jTable1.getSelectedColumns())[0];
            try{
                Transferable trans = system.getContents(this);
                String trstring= (String)(trans.getTransferData(DataFlavor.stringFlavor));
      // The tokenizer skips blank lines, so they do not advance the target row. The split with
      // limit -1 keeps empty trailing cells: "1\t\t" gives the three cells "1", "" and "".
      StringTokenizer st1=new StringTokenizer(trstring,"\n");
                for(int i=0;st1.hasMoreTokens();i++){
                    rowstring=st1.nextToken();
                    String[] cells=rowstring.split("\t",-1);
                    for(int j=0;j<cells.length;j++){
                        value=cells[j];
                        // Cells that fall beyond the table's last row or column are dropped, and
                        // the table is not enlarged.
                        if (startRow+i< jTable1.getRowCount() &&
                                startCol+j<jTable1.getColumnCount())
                            jTable1.setValueAt(value,startRow+i,startCol+j);

                    }
                }
            }catch(Exception ex){ex.printStackTrace();}

        }
    }


}
