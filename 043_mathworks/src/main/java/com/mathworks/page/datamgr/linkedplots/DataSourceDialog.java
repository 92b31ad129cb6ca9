/*
 * Shows a modal dialog with one row per plotted series: its legend icon, an editable display name,
 * and combo-box cells for the X, Y and Z data sources. Edits and button actions go to the MATLAB
 * function datamanager.sourceDialogBuilder. A finished data-source edit is checked on the MATLAB
 * thread by validateCellEditInMATLAB, and the reply, handled on the event thread, either updates
 * the display name or restores the old value. OK, Apply and Cancel each start a
 * DataSourceDialogButtonWorker. fValidatingInput, fCancelling and fPendingButtonWorker order these
 * steps, so a button pressed during validation runs only after a successful reply.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DataSourceDialog extends MJDialog {

    // ----------------------------------------------------------------------------
    // Inner class that overrides the DefaultTableModel
    // ----------------------------------------------------------------------------
    private class IconTableModel extends DefaultTableModel {

        public IconTableModel(Object[][] data, Object[] colNames) {
            super(data, colNames);
        }

        /**
         * Column 0 (the icon) is never editable and column 1 always is. A data-source cell is
         * editable only when its entry has a non-empty list of choices. For example, an entry from
         * createSourceDialogTableEntryArray with dataStrings always holds at least " " and so is
         * editable, while one from the no-argument builder is not.
         */
        @Override
        public boolean isCellEditable(final int row, final int col) {
            if (col == 0) {
                return false;
            }
            if (col == 1) {
                // Editing the display name of a series is allowed
                return true;
            }
            if (getValueAt(row, col) instanceof SourceDialogTableEntry) {
                Object cell = getValueAt(row, col);
                return cell != null ? ((SourceDialogTableEntry) cell).isEditable() : false;
            }
            return false;
        }

        /**
         * For data-source columns the stored SourceDialogTableEntry is kept and only its current
         * value changes to value.toString(), so its list of choices survives an edit. This
         * requires the cell to hold an entry and value to be non-null.
         */
        public void setValueAt(Object value, int row, int col){

           if (col >= 2){
                // only set the current value, and don't touch the entire entry.
                ((SourceDialogTableEntry)getValueAt(row,col)).setCurrentValue(value.toString());
            }
            else {
                // for all values 0 and 1, set the value
                super.setValueAt(value,row,col);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Inner class to render the graphic icons in the cells
    // ----------------------------------------------------------------------------
    private class IconRenderer implements TableCellRenderer {
        private LegendIcon fLegendIcon;
        private MJPanel fPanel;

        /**
         * One panel and icon are reused for every cell of column 0; the panel is not opaque, so
         * the table paints the cell background behind the icon.
         */
        public IconRenderer() {
            fLegendIcon = new LegendIcon();
            fPanel = new MJPanel();
            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
            fPanel.setOpaque(false);
            fPanel.add(fLegendIcon);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int col)
        {
            // The cell value must be a SeriesProxy (column 0 holds the proxies placed there by
            // makeTableData); the shared icon is repointed at it on each paint.
            fLegendIcon.setSeriesProxy((ChartObjectProxyFactory.SeriesProxy)value);
            return fPanel;
        }
    }

    // ----------------------------------------------------------------------------
    // Inner class to render cells as combo boxes showing the current value;
    // disabled when there is no value.
    // ----------------------------------------------------------------------------
    private class ComboCellRenderer implements TableCellRenderer {
        public MJComboBox fComboBox;

        public ComboCellRenderer() {
          fComboBox = new MJComboBox();
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int col)
        {
            // The single combo box is emptied on every call and refilled with only the current
            // value, so the full list of choices appears only in the editor. Its enabled state
            // mirrors isCellEditable, so an entry with no choices paints greyed out.
            fComboBox.removeAllItems();
             if (value == null) {
                fComboBox.setEnabled(false);
            } else {
                 // make the cell editable only if the table deems it to be editable
                fComboBox.setEnabled(table.isCellEditable(row,col));
                fComboBox.addItem(value.toString());
            }
            return fComboBox;
        }
    }

    // ----------------------------------------------------------------------------
    //  Entry class to be used as the data entries in the table model
    // ----------------------------------------------------------------------------
    static class SourceDialogTableEntry {
        /**
         * Starts empty, so a fresh entry shows and exports as an empty string through toString.
         */
        protected String fCurrentValue = "";
        //Vector of current legal strings
        protected Vector<String> fContents = new Vector<String>();

        public SourceDialogTableEntry(){
        }

        public SourceDialogTableEntry(String[] contents){
            setContent(contents);
        }

        public SourceDialogTableEntry(Vector<String> contents){
            // Keeps the given vector itself, so entries built by createSourceDialogTableEntryArray
            // with dataStrings all share one list.
            fContents = contents;
        }

        public void setCurrentValue(String currentValue){
            fCurrentValue = currentValue;
        }

        public Vector<String> getContentVector(){
            return fContents;
        }

        /**
         * Appends to the existing list rather than replacing it.
         */
        public void setContent(String[] contents){
            for (String s : contents) {
                fContents.add(s);
            }
        }

        /**
         * The renderers, validateCellEditInMATLAB and getTableData all read cells through
         * toString, so this current value is what the table paints, compares and exports.
         */
        public String toString(){
            return fCurrentValue;
        }

        /**
         * True only for a non-null, non-empty list of choices; IconTableModel uses this to decide
         * whether a data-source cell can be edited.
         */
        public boolean isEditable(){
            return fContents != null ? fContents.size() > 0 : false;
        }
    }
    /*
     * Editable combo box cell editor for the data source columns. Committed edits
     * are sent to MATLAB for validation.
     */
    static class DataSourceComboBoxEditor extends AbstractCellEditor implements TableCellEditor{

        private JComboBox iComboBox;
        private DataSourceDialog iDataSourceDialog;

        /**
         * One editor instance serves columns 2 to 4 (see setupTable). Picking an item or pressing
         * Enter fires the action listener, which ends the edit and so starts validation.
         */
        public DataSourceComboBoxEditor(DataSourceDialog q){
            iDataSourceDialog = q;
            iComboBox = new JComboBox();
            iComboBox.setEditable(true);
            iComboBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    stopCellEditing();
                }
            });

        }

        boolean superStopCellEditing(){
            return super.stopCellEditing();
        }

        /**
         * While a cancel or a validation is under way, the edit ends without validating: listeners
         * are told editing stopped, but false is returned. Otherwise the trimmed text goes to
         * validateCellEditInMATLAB before the base class commits it. That order lets the
         * validation still read the editing row and column. The committed value then reaches the
         * model's setValueAt, which updates the entry's current value; a later failed reply puts
         * the old value back.
         */
        public boolean stopCellEditing(){
             if(iDataSourceDialog.fCancelling || iDataSourceDialog.fValidatingInput){
                fireEditingStopped();
                return false;
            }
            iDataSourceDialog.validateCellEditInMATLAB(getCellEditorValue().toString().trim());
             return super.stopCellEditing();
         }

        /**
         * For an entry, the combo model is built from the entry's choice vector and the entry
         * itself is selected, so the editable field shows its current value. Any other value
         * leaves the combo box empty.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if(value instanceof SourceDialogTableEntry){
                SourceDialogTableEntry ds = (SourceDialogTableEntry)value;
                iComboBox.setModel(new DefaultComboBoxModel(ds.getContentVector()));
                iComboBox.setSelectedItem(value);
            }
            else {
                iComboBox.removeAllItems();
            }

            return iComboBox;

         }
        public Object getCellEditorValue() {
            // Reads the text straight from the combo's text-field editor, so typed input that was
            // never chosen from the list still counts.
            String s = ((JTextField) iComboBox.getEditor().getEditorComponent()).getText();
            // Prefer the text in the editor; fall back to the selected item when there is none.
            return s == null ? iComboBox.getSelectedItem() : s;

         }

    }


    //-------------------------------------------------------------------
    // Source Dialog static builder
    //-------------------------------------------------------------------
    public static SourceDialogTableEntry[][] createSourceDialogTableEntryArray(int rowCount,int colCount,String[] dataStrings){
        SourceDialogTableEntry[][] data = new SourceDialogTableEntry[rowCount][colCount];

        // create the contents vector
        Vector<String> c = new Vector<String>();
        // Every list begins with a single space as its first choice, so each entry built here has
        // at least one choice and counts as editable. For example, dataStrings {"a","b"} gives the
        // choices " ", "a", "b".
        c.add(" ");

        if(dataStrings != null){
            for (String s : dataStrings) {
                c.add(s);
            }
        }

        // Every cell receives the same vector c, so the whole grid shares one list of choices;
        // rowCount 2 and colCount 3 give six entries over that one list.
        for(int i = 0; i < data.length; i++){
            for(int j = 0; j<data[0].length;j++){
                data[i][j] = new SourceDialogTableEntry(c);
            }
        }

        return data;
    }

    public static SourceDialogTableEntry[][] createSourceDialogTableEntryArray(int rowCount, int colCount){
        SourceDialogTableEntry[][] data = new SourceDialogTableEntry[rowCount][colCount];


        // Entries made here have no choices, so IconTableModel treats them as not editable and the
        // combo renderer paints them disabled.
        for(int i = 0; i < data.length; i++){
            for(int j = 0; j<data[0].length;j++){
                data[i][j] = new SourceDialogTableEntry();
            }
        }

        return data;
    }


    // ----------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------
    protected volatile MJTable fSourceTable;
    protected MJButton fOkBtn;
    protected MJButton fApplyBtn;
    protected MJButton fCancelBtn;
    protected Object fFigure;
    /**
     * Set while a data-source edit waits for MATLAB. While it is true, ending another edit skips
     * validation, and OK or Apply is queued in fPendingButtonWorker instead of started.
     */
    private boolean fValidatingInput = false;
    /**
     * Set by Cancel before its worker starts and cleared in that worker's event-thread callback;
     * while it is set, ending an edit does not validate.
     */
    private boolean fCancelling = false;
    /**
     * Holds at most one queued OK or Apply worker, and a later press replaces an earlier one. It
     * is started after a successful validation reply and dropped after a failed one.
     */
    private DataSourceDialogButtonWorker fPendingButtonWorker = null;

    // resources
    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    /**
     * Prefix for every key read from the resource bundle, e.g. key + "OK".
     */
    private static final String key = "DataSourceDialog.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);


    // static values for default row height and primary column
    private static int ROW_HEIGHT = 22;
    /**
     * Maximum pixel width of the icon column; setupTable applies it along with ROW_HEIGHT.
     */
    private static int PRIMARY_COL_WIDTH = 30;



    // ----------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------
    public DataSourceDialog(Object fig,
                         FigurePeer aPeer,
                         String title,
                         String mssg,
                         ChartObjectProxyFactory.SeriesProxy[] seriesProxies,
                         String[] names,
                         SourceDialogTableEntry[][] dataSources){

        // A modal dialog owned by the frame holding the figure's axis component; the empty title
        // is replaced on the next line.
        super(MJFrame.getFrame(aPeer.getAxisComponent()), "", true);

        this.setTitle(title);
        setLocationRelativeTo(MJFrame.getFrame(aPeer.getAxisComponent()));
        fFigure = fig;
        this.setName("DataSourceDialog");


        /* create the top portion of the GUI that describes the purpose */
        MJPanel mssgPanel = new MJPanel(new BorderLayout());
        mssgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mssgPanel.add(new MJLabel(mssg),BorderLayout.WEST);


        /* now create the center panel */
        // convert model data into a row-based array of objects.
        Object[][] tableData = makeTableData(seriesProxies,names,dataSources);

        // The column order is fixed: icon, display name, then X, Y and Z data sources.
        // makeTableData, setupTable and the model's column checks all assume indices 0 to 4.
        String[] colNames = {" ", "DisplayName", "XDataSource", "YDataSource", "ZDataSource" };
        fSourceTable = new MJTable(new IconTableModel(tableData, colNames));
        fSourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        MJScrollPane scroller = new MJScrollPane(fSourceTable);
        // Must run after the table has its model, since it configures columns by index.
        setupTable();
        fSourceTable.setName("DataSource.Table");

        MJPanel contentP = new MJPanel(new BorderLayout(5,5));
        contentP.add(scroller, BorderLayout.CENTER);
        contentP.add(mssgPanel, BorderLayout.NORTH);
        contentP.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));



        // --------------------------------------------------------------------
        //  Create the buttons:
        //      OK ---> do apply and close the dialog.
        //    APPLY --> keep the dialog open.
        //   CANCEL --> close the dialog without applying the changes
        //
        // While a cell edit is being validated in MATLAB, an OK or APPLY
        // request is queued and run once validation succeeds.
        // -------------------------------------------------------------------

        /* ------------------------------------------------------------
              OK BUTTON -- causes entries to be applied and dlg closed
            ------------------------------------------------------------ */
        fOkBtn = new MJButton(resources.getString(key + "OK"));
        fOkBtn.setName("DataSource.OK");
        fOkBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Ending an active edit first triggers validation, which may set fValidatingInput
                // so the worker below is queued instead of started. For example, after typing a
                // new Y source and pressing OK, the edit goes to MATLAB, the OK worker waits in
                // fPendingButtonWorker, and it starts once MATLAB replies with a String.
                if (fSourceTable.isEditing()) {
                    fSourceTable.getCellEditor().stopCellEditing();
                }
                 DataSourceDialogButtonWorker worker = new DataSourceDialogButtonWorker(true,"ok");
                if(!fValidatingInput){
                    // Disabling both buttons stops a second press from starting another worker;
                    // the worker's callback enables them again.
                    fOkBtn.setEnabled(false);
                    fApplyBtn.setEnabled(false);
                    worker.start();
                }
                else {
                    fPendingButtonWorker = worker;
                }
            }
        });

        /* ------------------------------------------------------------
              APPLY BUTTON -- causes entries to be applied
            ------------------------------------------------------------ */
        fApplyBtn = new MJButton(resources.getString(key + "Apply"));
        fApplyBtn.setName("DataSource.Apply");
        fApplyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (fSourceTable.isEditing()) {
                    fSourceTable.getCellEditor().stopCellEditing();
                }
                // The false flag keeps the dialog open when the MATLAB call succeeds.
                DataSourceDialogButtonWorker worker = new DataSourceDialogButtonWorker(false,"ok");

                if(!fValidatingInput){
                    fOkBtn.setEnabled(false);
                    fApplyBtn.setEnabled(false);
                    worker.start();
                }
                else {
                    fPendingButtonWorker = worker;
                }
            }
        });

        /* ------------------------------------------------------------
              CANCEL BUTTON -- causes dlg to close, no values changed.
            ------------------------------------------------------------ */
        fCancelBtn = new MJButton(resources.getString(key + "Cancel"));
        fCancelBtn.setName("DataSource.Cancel");
        fCancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancelling the edit drops any typed text without validating it.
                if (fSourceTable.isEditing()) {
                    fSourceTable.getCellEditor().cancelCellEditing();
                }
                // Set before the worker starts so that any edit ending meanwhile skips validation;
                // the worker's callback clears it.
                fCancelling = true;
                DataSourceDialogButtonWorker worker = new DataSourceDialogButtonWorker(true,"cancel");
                worker.start();
             }
        });

        /* ------------------------------------------------------------
              FILL IN THE BUTTON PANEL
            ------------------------------------------------------------ */
        MJPanel buttonPanel = new MJPanel(new BorderLayout(5,5));
        MJPanel bpSilly = new MJPanel();
        bpSilly.add(fOkBtn);
        bpSilly.add(fCancelBtn);
        bpSilly.add(fApplyBtn);
        buttonPanel.add(bpSilly, BorderLayout.EAST);


        /* finally, layout  the dialog canvas */
        getContentPane().add(contentP, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(438, 204));


    }

    // -------------------------------------------------------------------
    // PRIVATE METHODS
    // -------------------------------------------------------------------

    /**
     * Helper method to build the table rows: series proxy, display name and
     * the three data source entries for each series.
     */
    private Object[][] makeTableData(ChartObjectProxyFactory.SeriesProxy[] proxies,
                            String[] names,
                            SourceDialogTableEntry[][] dataSources){

            // The row count comes from names. proxies and dataSources need at least as many rows,
            // and each dataSources row needs at least three entries, which fill columns 2 to 4:
            // dataSources[i][0] becomes the X source, [1] the Y and [2] the Z.
            Object[][] m = new Object[names.length][5];
            for(int i = 0; i < m.length; i++){
                m[i][0] = proxies[i];

                m[i][1] = names[i];
                for(int j = 2; j < 5;j++){
                    m[i][j] = dataSources[i][j-2];
                }
            }

            return m;

    }



    /**
     * Sends the edited data source value to MATLAB for validation. On failure
     * an error message is shown and the old value is restored.
     */
    private void validateCellEditInMATLAB(final String newValue){
        // Raised first, and every path below lowers it again: each early return, the
        // unchanged-value branch, or the MATLAB reply callback.
        fValidatingInput = true;

        final int row = fSourceTable.getEditingRow();
        final int col = fSourceTable.getEditingColumn();
        // Only data-source columns (2 and up) are validated; when no row is being edited the row
        // is -1 and nothing is sent.
        if ((row == -1) || (col < 2)) {
            fValidatingInput = false;
            return;
        }
        // Read before the editor commits, so this is still the value from before the edit and can
        // be restored if MATLAB rejects the new one.
        final String oldValue = fSourceTable.getValueAt(row,col).toString().trim();
        if(newValue == null || newValue.length() == 0){
            fValidatingInput = false;
            return;
        }
        // MATLAB is not called when the trimmed text equals the old value, e.g. retyping "x1" over
        // "x1".
        if (newValue.length() > 0 && !newValue.equals(oldValue)) {

            MatlabWorker m = new MatlabWorker(){
                      public void runOnAWTEventDispatchThread(Object o){

                        // A String reply means MATLAB accepted the edit. The string is written
                        // into the display-name column (1) of the same row, and any queued OK or
                        // Apply worker then starts with both buttons disabled.
                        if (o instanceof String)    {

                            utSetValueAt((String)o,row,1);

                            if(fPendingButtonWorker != null){

                                fOkBtn.setEnabled(false);
                                fApplyBtn.setEnabled(false);
                                // Cleared before the queued worker starts, so later edits are
                                // validated again while it runs.
                                fValidatingInput = false;

                                fPendingButtonWorker.start();
                                fPendingButtonWorker = null;
                            }
                            else {
                                fValidatingInput = false;
                            }
                        }
                        else  {
                         // set the value in the table -- don't do anything else here.
                         openMsgDialog(newValue + " " + resources.getString(key + "InvSourceMsg"), row, col, oldValue);
                         // Any other reply, including the false returned on an exception, counts
                         // as a rejection. The message box has been shown and the old value
                         // restored. A queued button action is dropped here, so an OK pressed
                         // during the edit does not run after an invalid entry.
                         fPendingButtonWorker = null;
                         fValidatingInput = false;
                        }
                      }

                      // Declare what to do in ML thread
                      public Object runOnMatlabThread() {

                          // Call to ML
                          Object[] mtfevalArgs = new Object[] {
                             fFigure,"edit",row,col,newValue,DataSourceDialog.this
                          };

                          try {
                            // Passes the figure, the action "edit", the row and column, the new
                            // text and this dialog; the event-thread callback inspects whatever
                            // this returns.
                            return Matlab.mtFeval("datamanager.sourceDialogBuilder", mtfevalArgs, 0);
                          } catch (Exception e){
                             // Any exception becomes false, which the event-thread callback treats
                             // as a rejection.
                             return false;
                          }
                      }
            };

            m.start();
               
        }
        else {
            // no change in value; reset the validate flag here
            fValidatingInput = false;
        }

    }


    /**
     * setModel rebuilds the table's columns, so setupTable must run again to restore the icon
     * renderer, combo renderers, editors, widths and row height. Because the dialog is modal, the
     * setVisible(true) at the end returns only after the dialog is hidden.
     */
    private void init(ChartObjectProxyFactory.SeriesProxy[] seriesProxies, String[] names, SourceDialogTableEntry[][] dataSources ){

        //Update table data
        Object[][] tableData = makeTableData(seriesProxies,names,dataSources);
        String[] colNames = {" ", "DisplayName", "XDataSource", "YDataSource", "ZDataSource" };
        fSourceTable.setModel(new IconTableModel(tableData,colNames));

        setupTable();

        this.setVisible(true);
    }

    /**
     * Basic setup of the table columns
     *
     */
    private void setupTable(){
        // Set up the first column to display the graphic data. Note, setting the cell
        // editor to null disables editing.
        fSourceTable.getColumnModel().getColumn(0).setMaxWidth(PRIMARY_COL_WIDTH);
        fSourceTable.getColumnModel().getColumn(0).setCellEditor(null);
        fSourceTable.getColumnModel().getColumn(0).setCellRenderer(new IconRenderer());

        // Columns 2 to 4 each get their own combo renderer instance.
        fSourceTable.getColumnModel().getColumn(2).setCellRenderer(new ComboCellRenderer());
        fSourceTable.getColumnModel().getColumn(3).setCellRenderer(new ComboCellRenderer());
        fSourceTable.getColumnModel().getColumn(4).setCellRenderer(new ComboCellRenderer());


        // Data source columns have JComboBox cell editors which contain all options for that cell.
        TableCellEditor cellEditor = new DataSourceComboBoxEditor(this);


        // Assign cell combo box cell editor assigned for each column
        for (int i = 2; i < 5; i++) {
           // A single editor instance is set on all three columns; only one cell is edited at a
           // time.
           fSourceTable.getColumnModel().getColumn(i).setCellEditor(cellEditor);
        }


        //Equal heights for all rows in the table
        fSourceTable.setRowHeight(ROW_HEIGHT);
    }

    /**
     * For a SourceDialogTableEntry cell, the entry's current value is set and the same entry is
     * passed back to the model; for columns 2 and up the model just sets that value again. Any
     * other cell, such as the display-name string in column 1, is replaced by newVal.
     */
    private void utSetValueAt(String newVal, int row, int col){

             Object obj = fSourceTable.getValueAt(row,col);
             if(obj instanceof SourceDialogTableEntry){
                 SourceDialogTableEntry ds = ((SourceDialogTableEntry)obj);
                 ds.setCurrentValue(newVal);
                 fSourceTable.setValueAt(ds,row,col);
             }
             else {
                fSourceTable.setValueAt(newVal,row,col);
             }

    }

    /**
     * Exposes the table's selection model so callers can follow the selected row; the table allows
     * only single selection.
     */
    public ListSelectionModel getSelectionModel(){
        return fSourceTable.getSelectionModel();
    }


    // ----------------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------------

    /**
    * Initialize the table with supplied information
    *
    */
    public void initialize(final ChartObjectProxyFactory.SeriesProxy[] objProxies, final String[] displayNames, final SourceDialogTableEntry[][] dataSources ){

        // Table and dialog work must run on the event thread, so init is called directly there and
        // queued with invokeLater from any other thread.
        if(SwingUtilities.isEventDispatchThread()){
            init(objProxies, displayNames, dataSources);
        }
        else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    init(objProxies, displayNames, dataSources);
                }
            });
        }
    }

        /**
    * Convenience method to fill in the contents of the table into a String [][]
    * It's easier to work with, since the strings that can represent values are
    * also wrapped into another object.
    *
    */
    public Object[][] getTableData(){

        // Every cell is converted with toString, so data-source columns give the entries' current
        // values and column 0 gives the series proxy's toString; empty cells stay null. The array
        // built is a String[][] even though the method is declared to return Object[][].
        String[][] tableData = new String[fSourceTable.getRowCount()][fSourceTable.getColumnCount()];
        for(int i = 0; i < fSourceTable.getRowCount(); i++){
            for(int j = 0; j < fSourceTable.getColumnCount(); j++){
                if(fSourceTable.getValueAt(i,j) != null){
                     tableData[i][j] = fSourceTable.getValueAt(i ,j).toString();
                }
                else{
                    tableData[i][j] = null;
                }
            }
        }

        return tableData;
    }

    private void openMsgDialog(String mssg, int row, int col, String oldValue){
        // The message box is modal, so the old value is put back only after the user dismisses it;
        // for columns 2 and up the model writes it into the existing entry's current value.
        MJOptionPane.showMessageDialog(this,mssg, resources.getString(key + "Error"), JOptionPane.ERROR_MESSAGE);
        fSourceTable.setValueAt(oldValue,row,col);
        fSourceTable.repaint();

    }

    /**
     *
     * Class to run the ML thread for SourceDialogBuilder.
     */

    class DataSourceDialogButtonWorker extends MatlabWorker {

        /**
         * Whether a normal finish hides the dialog: true for OK and Cancel, false for Apply.
         */
        private Boolean fCloseOnSuccess = true;
        private String fActionString;

        /**
         * actionString is passed to MATLAB as the action: "ok" for OK and Apply, "cancel" for
         * Cancel.
         */
        public DataSourceDialogButtonWorker(boolean okPressed, String actionString) {
            fCloseOnSuccess = okPressed;
            fActionString = actionString;
        }

        /**
         * Returns the close flag after the MATLAB call. If the call throws, true is returned, so
         * the dialog is hidden whichever button was pressed.
         */
        public Object runOnMatlabThread() throws Exception {
            try {
                Matlab.mtFeval("datamanager.sourceDialogBuilder", 
                        new Object[]{
                            fFigure, // Graphics handle
                            fActionString,
                            DataSourceDialog.this  // Source dialog object
                        }, 0);
            } catch (Exception ex) {

                return true;
            }

            return fCloseOnSuccess;
        }

        public void runOnAWTEventDispatchThread(Object result) {

            // The buttons are enabled again whatever the result, undoing the disabling done when
            // the worker was started.
            fOkBtn.setEnabled(true);
            fApplyBtn.setEnabled(true);

            // A true result hides the dialog; since the dialog is modal, this lets a blocked
            // setVisible(true) call return.
            if ((Boolean)result) {

                DataSourceDialog.this.setVisible(false);

            }

            // Cleared only here, so edits stay unvalidated until the cancel round trip has
            // finished.
            fCancelling = false;
        }

    }

}
