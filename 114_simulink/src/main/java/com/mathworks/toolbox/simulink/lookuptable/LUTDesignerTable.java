/*
 * Displays the lookup-table design grid as a Swing table over a LUTDesignerTableModel. It picks
 * each cell's renderer, editor and editability from the column index, whether the row is the last
 * one, and the design mode held in fMode. The mode is stored by setDesignMode and then applied by
 * setTable, which resizes the model, relabels column 1 and restores minimum widths, in that order.
 * Column indices are fixed for the model's six columns, with columns 4 and 5 holding the
 * breakpoint-count and spacing choices. Some renderer lookups write fixed values back into the
 * model while the table paints.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This class defines a custom LookuTable Designer Table that inherits from
 * MJTable to provide the drawing functions that will let us modify the
 * look of the tables according to their functionality.
 *
 */
public class LUTDesignerTable  extends MJTable {
    // Variable for the connection to the engine
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    
    // ThickLineRenderer
    private ThickLineRenderer sThickRenderer = new ThickLineRenderer();
    
    // LUTMultilineHeaderRenderer object
    private LUTMultilineHeaderRenderer sMlh = new LUTMultilineHeaderRenderer();
    
    // Custom LUT Header Renderer
    private LUTRowHeaderRenderer sRowHeaderRenderer = new LUTRowHeaderRenderer(SwingConstants.LEFT);
    
    // ComboBox renderer for the breakpoint columns
    private LUTComboBoxRenderer sComboBoxRenderer = new LUTComboBoxRenderer();
    
    // Table Cell Renderer
    private DefaultTableCellRenderer sTblCellRenderer = new DefaultTableCellRenderer();
    
    // Model for the first Data Table
    private LUTDesignerTableModel fTableModel = null;
    
    // Design mode: 0 literal, 1 workspace variable, 2 function expression, 3 variable name
    private int fMode = 0;
    
    /** Creates a new designer table backed by the given model. */
    public LUTDesignerTable(int nRows, LUTDesignerTableModel model) {
        super();
        this.setDoubleBuffered(true);
        setName("LUTDesignerTable");
        // Reordering is disabled because every renderer, editor and editability rule below tests
        // view column indices directly, so moved columns would get the wrong behaviour.
        getTableHeader().setReorderingAllowed(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setRowHeight(25);
        setCellSelectionEnabled(true);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);        
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        fTableModel = model;
        // The model is resized with this table's mode before it is installed; fMode is still 0
        // here, so the model gets exactly nRows rows and no extra table-data row.
        fTableModel.setRowCountWithMode(nRows,fMode);
        setModel(fTableModel);
    }

    public LUTDesignerTable(LUTDesignerTableModel model) {
        this(2,model);
    }
    
    public LUTDesignerTable(Object rowData[][], Object columnNames[], LUTDesignerTableModel model) {
        this(2,model);
        setModel(fTableModel);
    }

    public LUTDesignerTableModel getTableModel(){
        return fTableModel;
    }
    
    public TableCellRenderer getCellRenderer(int rowIndex, int vColIndex){
        sTblCellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        sRowHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        sThickRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        // When the view's column count differs from the model's, such as while columns are being
        // rebuilt after a structure change, a fresh plain renderer is returned so the fixed
        // indices below are not applied to a stale layout.
        if (getModel().getColumnCount() != getColumnCount()){
            // return the default cell renderer
             return new DefaultTableCellRenderer();
        }
        //Index column
        if (vColIndex ==0 ){
            sMlh.setAlignmentX(0.5f);
            sMlh.setAlignmentY(0.5f);
            return sMlh;
        }
        //for the bp table
        if((fMode==1 || fMode==2)
                &&  rowIndex == (getRowCount()-1) &&  (vColIndex !=1) && (vColIndex!=0)){
            // In modes 1 and 2 the last row is the table-data row. Its cells after column 1 are
            // blanked through setValueAt and drawn like headers. The write also makes the model
            // rescan for empty cells and fire CellEmpty on each paint.
            setValueAt("",rowIndex,vColIndex);
            return sRowHeaderRenderer;
        }
        // Special rows
        if (vColIndex==1){
            if (fMode == 0){
                // In literal mode column 1 is forced to "Literal" and shown as a header cell, and
                // isCellEditable keeps it read-only.
                setValueAt("Literal",rowIndex,vColIndex);
                return sRowHeaderRenderer;
            }  else{
                return sThickRenderer;
            }
        } else if((vColIndex==4 || vColIndex==5)
                && !(fMode != 0 && fMode != 3
                    && (rowIndex==(getRowCount()-1) || fMode == 0 && fMode == 3))){
            // Columns 4 and 5 get the combo look. The mode 1 and 2 last-row case has already
            // returned above, so this applies to every remaining row of these columns.
            return sComboBoxRenderer;
        } else if(rowIndex<0){
            return sMlh;
        } else{
            //for the rest of cells
            return sThickRenderer;
        }
    }

    /**
     * A new editor is built for each edit. Columns 4 and 5 get combo boxes preselected with the
     * cell's current value, or with the first entry when that value is null; all other columns get
     * a left-aligned text field.
     */
    public TableCellEditor getCellEditor(int row, int col){
          if (col==4 || col==5){
              if (col==4){
                  String list[] = { "Auto", "10", "20", "50", "100" };
                  MJComboBox myComboBox = new MJComboBox(list){
                      public ListCellRenderer getRenderer(){
                          return new LUTModelListComboBoxRenderer();
                      }
                  };
                  if ( getValueAt(row,col)!= null ){
                      myComboBox.setSelectedItem(getValueAt(row,col));
                  } else{
                      myComboBox.setSelectedIndex(0);
                  }
                  // The breakpoint-count combo accepts typed counts besides the listed ones, while
                  // the spacing combo below allows only its three listed entries.
                  myComboBox.setEditable(true);
                  return new LUTCellEditor(myComboBox);
              } else{
                  String list[] = { "Unrestricted", "Evenly Spaced", "pow2"};
                  MJComboBox myComboBox = new MJComboBox(list){
                      public ListCellRenderer getRenderer(){
                          return new LUTModelListComboBoxRenderer();
                      }
                  };
                  if ( getValueAt(row,col)!= null ){
                      myComboBox.setSelectedItem(getValueAt(row,col));
                  } else{
                      myComboBox.setSelectedIndex(0);
                  }
                  myComboBox.setEditable(false);
                  return new LUTCellEditor(myComboBox);
              }
          }
          else {
              LUTTextField txtFld = new LUTTextField();
              txtFld.setHorizontalAlignment(SwingConstants.LEFT);
              return new LUTCellEditor(txtFld,true);
          }
    }
    
    /**
     * Only stores the mode. Renderers and editability follow it at once, but the row count and the
     * column 1 header change only after setTable.
     */
    public void setDesignMode(int mode){
        fMode = mode;
    }
    
    /**
     * For example, in mode 1 with 3 rows, row 2 is editable only in column 1. Column 0 is never
     * editable, and in mode 0 column 1 is locked too.
     */
    public boolean isCellEditable(int rowInd, int colInd){
        if (colInd==0){
            return false;
        } else if(rowInd==(getRowCount()-1) && colInd!=1 && fMode!=0 && fMode !=3){
            return false;
        } else if (colInd==1 && fMode==0){
            return false;
        }
        return true;
    }
    
    /**
     * Relabels column 1 from the resource bundle according to the mode; any other mode value
     * leaves the header as it was.
     */
    private void setSecondColumnHeader(){
        if (fMode == 0){
            getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.param"));
        }else if (fMode == 1){
            getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.varFromWS"));
        } else if(fMode ==  2){
            getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.fcnExp"));
        } else if(fMode == 3){
            getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.varName"));
        }
    }
    /**
     * Needs at least four columns, and with the model's six the last two are columns 4 and 5.
     * sizeColumnsToFit(false) then spreads the width after the minimums are set.
     */
    public void setTableColumnsMinWidth(){
        TableColumnModel colmodel = getColumnModel();
        if (colmodel.getColumnCount()>0){
            colmodel.getColumn(0).setMinWidth(130);
            colmodel.getColumn(1).setMinWidth(130);
            colmodel.getColumn(2).setMinWidth(75);
            colmodel.getColumn(3).setMinWidth(75);
            colmodel.getColumn(getColumnCount()-2).setMinWidth(130);
            colmodel.getColumn(getColumnCount()-1).setMinWidth(130);
            sizeColumnsToFit(false);
        }
    }
    
    /**
     * The argument goes to the model as its row count, plus one in modes 1 and 2. The model fires
     * a structure change, and when columns are auto-created from the model that rebuild drops the
     * column 1 header and the widths, so both are reapplied afterwards.
     */
    public void setTable(int mode){
        fTableModel.setRowCountWithMode(mode,fMode);
        setSecondColumnHeader();
        setTableColumnsMinWidth();
    }
    
    /**
     * Get the column content.
     */
    public String[] getColumnContent(String colName){
        
        // The array has one slot per row, but the loop stops before the last row, so the final
        // entry stays null; each value is cast to String.
        String[] col = new String[getRowCount()];
        
        // Matches the column identifier, which for columns created from the model falls back to
        // the header text, so column 1 must be looked up by its current mode label. An unknown
        // name makes getColumnIndex throw IllegalArgumentException.
        int index = getColumnModel().getColumnIndex(colName);
        
        for(int j=0; j<getRowCount()-1;j++){
            col[j] = (String)getValueAt(j,index);
        }
        
        return col;
    }
    /**
     * Get the column index.
     */
    public int getColumnIndex(String colName) {
        return getColumnModel().getColumnIndex(colName);
    }
    
    /**
     * Check if the table has empty cells.
     */
    public boolean hasEmptyCell() {
        
        boolean flag = false;
        // Checks every row except the last, and columns 1 up to getColumnCount()-3, which is
        // columns 1 to 3 for six columns. Unlike the model's scan, "--" does not count as empty
        // here.
        for(int i=0; i<getRowCount()-1; i++) {
            for(int j=1; j<getColumnCount()-2; j++) {
                if (getValueAt(i,j)==null ||
                    getValueAt(i,j).toString().length()==0) {
                    flag = true;
                    // The break leaves only the inner loop; the outer loop goes on, but the flag
                    // stays true.
                    break;
                } 
            }
        }
        return flag;
    }
}
