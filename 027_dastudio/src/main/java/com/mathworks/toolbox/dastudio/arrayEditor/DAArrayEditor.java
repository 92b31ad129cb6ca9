/*
 * Builds a window for editing a grid of strings. It has a Value field, a row-by-column pair of
 * size fields, the editable table, and OK/Cancel buttons. Typing a number into either size field
 * grows or shrinks the table from its end through document listeners. OK copies every cell as a
 * string and passes the grid to the interface's saveTableValues. The table starts at 1 row by 5
 * columns with automatic column creation turned off, so every column change must update both the
 * view's column model and the table model, which betterAddColumn and removeColumnAndData do
 * together.
 */
package com.mathworks.toolbox.dastudio.arrayEditor;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class DAArrayEditor extends MJFrame
{
    int inside;
    private MJTable table;    
    private JScrollPane tablePane;   
    private DAArrayEditorTableModel model;
    private DAArrayEditorTableModel model2;
    private DAArrayEditorInterface uddInterface;
    private JTextField valueField;
    private JTextField rowSizeField ;
    private JTextField colSizeField ;
    

    public DAArrayEditor(DAArrayEditorInterface uddInterf_val) {
        int row, col;

        this.uddInterface = uddInterf_val;
        inside = 5;

        okButton.setText("OK");           
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    String[][] tableValues;
                    // Reads the cells into a rows-by-columns array before handing it over, so the
                    // interface receives plain strings rather than the live model.
                    tableValues = getValues(); 
                    uddInterface.saveTableValues(tableValues);
                }
            }
            );

        cancelButton.setText("Cancel");    
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.out.println(" Inside Cancel button listener \n");
                }
            }
            );

        JPanel buttonPanel = new JPanel();     // new panel to put the buttons in
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        valueField = new JTextField();
        valueField.setColumns(10);
        valueField.addKeyListener(new KeyHandler(this));
        JLabel valueFieldLabel = new JLabel("Value");
        valueFieldLabel.setLabelFor(valueField);
       
        JLabel rowSizeFieldLabel = new JLabel("Size");
        rowSizeField = new JTextField();

        // Resizes rows to match the field. For example, with 3 rows, typing "5" appends 2 empty
        // rows and "1" removes the last 2. Non-numeric text only beeps and leaves the table as it
        // was.
        class RowSizeListener implements DocumentListener{
            public void insertUpdate(DocumentEvent e) {
                String text = rowSizeField.getText();
                
                try {
                    // Negative input is clamped, so "-2" is treated as 0 and removes every row.
                    int value = Math.max(0, Integer.parseInt(text));
                    int numberRows = table.getRowCount();
                    DAArrayEditorTableModel model = (DAArrayEditorTableModel)table.getModel();
                    if (numberRows < value) {
                        for (int i = 0; i < value-numberRows; i++)
                            model.insertRow(model.getRowCount(), new Object[] { "" });
                    } else {
                        for (int i = 0; i < numberRows-value; i++)
                            model.removeRow(model.getRowCount()-1);
                    }
                } catch (NumberFormatException nfe) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
           
            /**
             * Clearing the field beeps instead of parsing an empty string. A partial deletion,
             * such as "12" becoming "1", reapplies the new size.
             */
            public void removeUpdate(DocumentEvent e) {
                if(rowSizeField.getText().length()==0){
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    insertUpdate(e);
                }                
            }

            /**
             * Attribute changes do not alter the text, so they leave the size alone.
             */
            public void changedUpdate(DocumentEvent e) {
            }
        };
     
        rowSizeField.getDocument().addDocumentListener(new RowSizeListener());
        rowSizeField.setColumns(7);
        rowSizeFieldLabel.setLabelFor(rowSizeField);

        // byLabel
        JLabel byLabel = new JLabel("By");


        // Same scheme as the row listener. Because the table does not auto-create columns, it goes
        // through betterAddColumn and removeColumnAndData rather than calling the model alone.
        class ColumnSizeListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                String text = colSizeField.getText();
               
                try {
                    int value = Math.max(0, Integer.parseInt(text));
                    int numberColumns = table.getColumnCount();
                    if (numberColumns < value) {
                        for (int i = 0; i < value-numberColumns; i++) {
                            // New columns get a one-space header, and "" only in the first row.
                            betterAddColumn(table, " ", new Object[] {""});
                        }
                    } else {
                        for (int i = 0; i < numberColumns-value; i++) {
                            // Always removes the current last view column, one at a time.
                            removeColumnAndData(table, table.getColumnCount()-1);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            public void removeUpdate(DocumentEvent e) {
                if(colSizeField.getText().length()==0){
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    insertUpdate(e);
                }                
            }
            public void changedUpdate(DocumentEvent e) {
            }
        };

        // The listener reads colSizeField only when an event fires, so the field can be created
        // after the listener class is declared.
        colSizeField = new JTextField();
        colSizeField.getDocument().addDocumentListener(new ColumnSizeListener());
        colSizeField.setColumns(7);
        byLabel.setLabelFor(colSizeField);

        JPanel textAreaPanel = new JPanel();
        textAreaPanel.add(valueFieldLabel);
        textAreaPanel.add(valueField);
        textAreaPanel.add(rowSizeFieldLabel);
        textAreaPanel.add(rowSizeField);
        textAreaPanel.add(byLabel);
        textAreaPanel.add(colSizeField);
        
        this.addWindowListener(new WindowAdapter() {
                               public void windowClosing(WindowEvent e) {
                                   System.out.println("Hello close");
                               }
                           } );

        row = 1;
        col = 5;
        model = new DAArrayEditorTableModel(table, row, col);
        table = new MJTable(model);
        // With auto-creation off, columns added to the model do not appear in the view by
        // themselves. betterAddColumn requires this and throws otherwise.
        table.setAutoCreateColumnsFromModel(false);

        JPanel allPanel = new JPanel();
        allPanel.setLayout(new BorderLayout());

        allPanel.add(textAreaPanel, BorderLayout.NORTH);
        allPanel.add(table, BorderLayout.CENTER);
        allPanel.add(buttonPanel, BorderLayout.SOUTH);
       
        getContentPane().add( allPanel);
        setSize(600,400);

        // center the frame on the screen
        Toolkit tk = getToolkit();
        // Centers the frame. For a 600x400 frame on a 1920x1080 screen, x = 960 - 300 = 660 and y
        // = 540 - 200 = 340.
        Dimension d = tk.getScreenSize();
        Dimension fd = this.getSize();
        setBounds (d.width/2 - fd.width/2,
                   d.height/ 2 - fd.height/2,
                   fd.width,
                   fd.height);
    }


    /**
     * Reads through the view, so cells come in view column order. Null cells become "". An empty
     * table yields an array with zero rows.
     */
    public String[][] getValues()
    {
        int numberColumns = table.getColumnCount();
        int numberRows = table.getRowCount();
        String[][] valueTable =  new String[numberRows][numberColumns];
        System.out.println("no cols \n"+numberColumns);
        System.out.println("no rows \n"+numberRows);
        for (int i = 0; i <= numberRows-1; i++){
            for (int j = 0; j <= numberColumns-1; j++ ){
                System.out.println("Val is "+table.getValueAt(i, j));
                Object cell = table.getValueAt(i, j);
                valueTable[i][j] = (cell == null) ? "" : cell.toString();
            }

        }
        return valueTable;

    }



    /**
     * The new view column is bound to the model index equal to the current model column count,
     * which is the index the model column receives when it is appended. Rows past the data length
     * are padded with null by DefaultTableModel, and getValues turns null into "".
     */
    public void  betterAddColumn(JTable us, Object columnName, Object[] data){
        DAArrayEditorTableModel dtm = (DAArrayEditorTableModel)us.getModel();
        TableColumn newColumn = new TableColumn (dtm.getColumnCount());
        if (us.getAutoCreateColumnsFromModel())
            throw new IllegalStateException ();
        newColumn.setHeaderValue(columnName);
        us.addColumn(newColumn);
        dtm.addColumn(columnName.toString(), data);
    }


    /**
     * The row count is taken once because getRowCount shrinks on each removal. Rows go from last
     * to first.
     */
    public void emptyTableData(){
        DAArrayEditorTableModel dtm =
            (DAArrayEditorTableModel)table.getModel();
        int rowCount = dtm.getRowCount();
        for (int i =0; i<rowCount; i++){
            dtm.removeRow(dtm.getRowCount()-1);
        }
    }


    /**
     * Row 0 is reused, and each later row is appended first and then filled. For a 2x3 array on a
     * 1x5 table, one row is added, columns 0 to 2 of both rows are set to strings such as "1.5",
     * and columns 3 and 4 keep their old contents.
     */
    public void  populate(double[][] values){
        DAArrayEditorTableModel dtm =
            (DAArrayEditorTableModel)table.getModel();

        for (int i =0; i<values.length; i++){
            if (i!=0){
                dtm.insertRow(dtm.getRowCount(), new Object[] { "" });
            }
            for (int j = 0; j<values[i].length; j++){
                table.setValueAt(String.valueOf(values[i][j]), i , j);
            }
        }
    }

    /**
     * Writes into row 0 only, at columns 0 to length - 1.
     */
    public void  populate(double[] values){
        for (int j = 0; j<values.length; j++){
            System.out.println("Value is %f"+values[j]);
            table.setValueAt(String.valueOf(values[j]), 0 , j);
        }

    }

    /**
     * Removes a view column and its data. The model index is looked up through the view column
     * because view order and model order can differ.
     */
    public void  removeColumnAndData(JTable table, int vColIndex) {

        DAArrayEditorTableModel dtm = (DAArrayEditorTableModel)table.getModel();

        TableColumn col = table.getColumnModel().getColumn(vColIndex);  
    
       
        int columnModelIndex = col.getModelIndex();  
        
        Vector dataVector = dtm.getDataVector();  
        Vector columnIdentifiers = dtm.getColumnIdentifiers();
        
       
        // The view column is detached before the model changes, so the view never points at the
        // column being deleted.
        table.removeColumn(col);  
        columnIdentifiers.removeElementAt(columnModelIndex);  
            

        for (int r=0; r<dataVector.size(); r++) {
            Vector row = (Vector)dataVector.get(r);
            row.removeElementAt(columnModelIndex);
        }
        // Reinstalls the trimmed rows and identifiers. With auto-creation off, this does not
        // rebuild the view's columns, hence the reindexing below.
        dtm.setDataVector(dataVector, columnIdentifiers);


        // shift the model indices of the remaining columns down
        Enumeration en = table.getColumnModel().getColumns();  
        while (en.hasMoreElements()) {  
            TableColumn c = (TableColumn)en.nextElement();  
            // Columns after the removed one shift down by one. For example, removing model index 2
            // of 5 makes columns that referred to 3 and 4 refer to 2 and 3.
            if (c.getModelIndex() >= columnModelIndex) {
                c.setModelIndex(c.getModelIndex()-1);
            }
        }
        
        dtm.fireTableStructureChanged();    
    }


    /**
     * Handles key presses in the Value field. On Enter it reads the field's text through the frame
     * reference and prints it.
     */
    private static class KeyHandler extends KeyAdapter {

        private final DAArrayEditor e;

        private KeyHandler(final DAArrayEditor e) {
            this.e = e;
        }

        public void keyPressed(KeyEvent ke){
            int mask = ke.getModifiers();

            boolean isKey = (((ke.getKeyCode() == KeyEvent.VK_ENTER)));
           
            if (isKey) {
                String fieldVal = e.valueField.getText();
                String val = fieldVal;
                System.out.println("Please be right %s"+val);
            }
        }
    }



     /**
      * Field initializers run before the constructor body, so both buttons already exist when the
      * constructor sets their text and listeners.
      */
     private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    
     }
