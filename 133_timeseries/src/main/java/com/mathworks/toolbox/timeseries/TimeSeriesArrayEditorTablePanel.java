package com.mathworks.toolbox.timeseries;

import com.jidesoft.grid.CellSpanTable;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.array.ArrayCellComponentFactory;
import com.mathworks.mlwidgets.array.EditableValue;
import com.mathworks.mlwidgets.array.FormatActionsProvider;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 *  CLASS NAME:  TimeSeriesArrayEditorTablePanel 
 *  
 *  This implementation draws the time series name, Time vs events table and
 *  a "Current" time. 
 *    
 */
public class TimeSeriesArrayEditorTablePanel extends MJPanel implements EditableValue, UpdatableData, FormatActionsProvider { 
    
    /**
     * Set to true by every constructor call, and this class never resets it, so it records only
     * that at least one panel was built.
     */
    public static boolean fInstanceCreated=false;
    
    protected String fVar=null;
    
    protected MJTextField fNameLabel = null;
    
    protected TimeSeriesTable fDataTable = null;
    protected TimeSeriesArrayEditorTableModel fDataTableModel = null;
    
    protected JScrollBar fVertScrollBar;
    protected JScrollBar fHorzScrollBar;
    private Matlab fMatlab = new Matlab();
    
    protected MJButton fUniformTimeBtn;
    protected TimeSeriesArrayEditorEventPanel fEventTablePanel;
    protected MJCheckBox fEventsCheckBox;
    protected MJScrollPane fTableScrollHost; // the scroll panel that holds the time vs events table
    protected MJButton fAddRowBtn;
    protected MJButton fAttributesBtn;
    protected MJLabel fCurrentTimeLbl;
    
    protected TableCellEditor fLocalEventCellEditor = null;
    protected TableCellRenderer fLocalEventCellRenderer = null;

    // the valid panel is drawn for a valid timeseries; if the timeseries is
    // invalid, the invalid panel is drawn in the main timeseries array editor panel
    protected MJPanel fValidTimeseriesPanel;
    protected MJPanel fInvalidTimeseriesPanel;  
    protected MJTextArea fTimeSeriesDisplay;
    /**
     * Guards addNotify so the wait cursor is turned on only the first time this panel joins a
     * component hierarchy.
     */
    private boolean isInitializing = true;

    // format for the numbers in this table
    private FormatCheckBoxAbstractAction[] fFormatActions;
    /**
     * Starts at the default so each FormatCheckBoxAbstractAction can mark itself selected while
     * the constructor builds the actions; the SHORT action starts checked.
     */
    private FormatIdentifier fFormatID = DEFAULT_FORMAT;
    private static final FormatIdentifier DEFAULT_FORMAT = FormatIdentifier.SHORT;
       
    
    /////////////////////////////////////////////////////////////////////////////////////////
    static final private String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    static final private String key = "arrayEditor.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    
    /**
     * 
     * Constructor.
     *
     */
    public TimeSeriesArrayEditorTablePanel(String varname) { 
        super(new BorderLayout(5,5));
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        fVar = varname;

        // Neither this nor fInvalidTimeseriesPanel is added to the panel here. updateListener adds
        // one of them when the first MATLAB reply arrives, so the panel stays empty until then.
        fValidTimeseriesPanel = new MJPanel(new BorderLayout(5,5));
        
        this.setName("TimeSeriesArrayEditorTablePanel");
        fInstanceCreated=true;
        
        // get the panel that draws the name label
        // NAME LABEL//////////////
        fNameLabel = new MJTextField(10);
        MJPanel fTSNamePane = new MJPanel(new BorderLayout(5,5));
        MJLabel fTSListLabel = new MJLabel(resources.getString(key+"TsName"));
        fNameLabel.setName("TimeSeriesArrayEditorTablePanel:fNameLabel");
        fTSNamePane.add(fTSListLabel,BorderLayout.WEST);
        fTSNamePane.add(fNameLabel,BorderLayout.CENTER);
       
        fNameLabel.addActionListener(new ActionListener(){
             // Rename code comes here  
             public void actionPerformed(ActionEvent e ) {

                 // Turn the wait cursor on
                 setBusyState(true);
                 
                 // The field text becomes a MATLAB char literal, e.g. typing ts2 in the panel for
                 // ts1 sends set(ts1,'Name','ts2');
                 setProperty("Name", "'" + fNameLabel.getText().replace("'", "''") + "'", new ClearMatlabCursor());
            }
                
        });
        
        // initialize format actions
        FormatIdentifier[] formatIDs = FormatIdentifier.values();
        // There is one action per FormatIdentifier value, in declaration order, and each starts
        // selected only if it matches fFormatID.
        fFormatActions = new FormatCheckBoxAbstractAction[formatIDs.length];
        for(int i = 0; i < formatIDs.length; i++){
            fFormatActions[i] = new FormatCheckBoxAbstractAction(formatIDs[i]);
        }
        
        ////////DATA TABLE//////////////
        // create table model
        fDataTableModel = new TimeSeriesArrayEditorTableModel(varname);
        
        
        // create a table and assign it the model
        fDataTable = new com.mathworks.toolbox.timeseries.TimeSeriesTable(fDataTableModel);
        fDataTable.setName("TimeSeriesArrayEditorTablePanel:fDataTable");
        fDataTableModel.setTableParent(fDataTable);
        
        // This runs before fEventTablePanel exists, so only the data table gets format components
        // here. The event table's editor and renderer are set on the next setFormat call.
        setFormatComponents(DEFAULT_FORMAT);
        
        // Add fTSNamePane to North, a JScrollPane to Center
        fValidTimeseriesPanel.add(fTSNamePane, BorderLayout.NORTH );
        
        //add the data table
        fTableScrollHost = new MJScrollPane(fDataTable);
        // These scroll bars are kept so refresh can turn the scroll offsets into the top-left
        // visible cell.
        fVertScrollBar = fTableScrollHost.getVerticalScrollBar();
        fHorzScrollBar = fTableScrollHost.getHorizontalScrollBar();
        
        // This is the starting preferred size. EventTableVisibilityListener replaces it from the
        // live size each time the checkbox changes.
        fTableScrollHost.setPreferredSize(new Dimension(100,100));
        fValidTimeseriesPanel.add(fTableScrollHost, BorderLayout.CENTER);
        
        // get the panel with the checkbox and the eventTablePanel
        MJPanel totalEventsPanel = new MJPanel(new BorderLayout(5,5));
        
        fEventTablePanel = new TimeSeriesArrayEditorEventPanel(this);
		// The event panel stays hidden until the Events checkbox is selected.
		fEventTablePanel.setVisible(false);
        totalEventsPanel.add(fEventTablePanel, BorderLayout.CENTER);

		MJPanel showEventsPane = new MJPanel(new BorderLayout(5,5));
        // first the "Events" check button  
        fEventsCheckBox = new MJCheckBox(resources.getString(key+"EventTable"));
        fEventsCheckBox.setName("TimeSeriesArrayEditorTablePanel:fEventsCheckBox");
        fEventsCheckBox.addActionListener(new EventTableVisibilityListener());
        
        showEventsPane.add(fEventsCheckBox, BorderLayout.WEST);

		// buttons for attributes, adding and deleting rows
		MJPanel timeseriesButtonsPane = new MJPanel();
        fAttributesBtn = new MJButton(resources.getString(key+"Attributes"));
        fAttributesBtn.setName("TimeSeriesArrayEditorTablePanel:fAttributesBtn");
		fAttributesBtn.addActionListener(new AttributesAction());
		timeseriesButtonsPane.add(fAttributesBtn);
		fAddRowBtn = new MJButton(resources.getString(key+"AddRow"));
        fAddRowBtn.setName("TimeSeriesArrayEditorTablePanel:fAddRowBtn");
		fAddRowBtn.addActionListener(new AddRowsAction());
		timeseriesButtonsPane.add(fAddRowBtn);
        MJButton fDelBtn = new MJButton(resources.getString(key+"DelRow"));
        fDelBtn.setName("TimeSeriesArrayEditorTablePanel:BTNdelRows");
        fDelBtn.addActionListener(new DeleteRowsAction());
        timeseriesButtonsPane.add(fDelBtn);        

		showEventsPane.add(timeseriesButtonsPane, BorderLayout.EAST);
        // add the event button
        showEventsPane.add(fEventsCheckBox, BorderLayout.WEST);
       
		totalEventsPanel.add(showEventsPane, BorderLayout.NORTH);
        
        // Panel to show the current time and the uniform time button
        MJPanel currTimeAttribPanel = new MJPanel(new BorderLayout(5,5));
        currTimeAttribPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        
        fCurrentTimeLbl = new MJLabel(resources.getString(key+"CurrTime"));
        currTimeAttribPanel.add(fCurrentTimeLbl,BorderLayout.WEST);
       
        fUniformTimeBtn = new MJButton(resources.getString(key+"UniformTime"));
        fUniformTimeBtn.setName("TimeSeriesArrayEditorTablePanel:fUniformTimeBtn");
        fUniformTimeBtn.addActionListener(new UniformTimeButtonCallback());
        currTimeAttribPanel.add(fUniformTimeBtn,BorderLayout.EAST  );
        
        
        // the south part is two panels....
        totalEventsPanel.add(currTimeAttribPanel,BorderLayout.SOUTH);
        
        // add the two-paned portion
        fValidTimeseriesPanel.add(totalEventsPanel,BorderLayout.SOUTH);
        
        
        // initialize the invalidTimeseriesPanel - this is just a
        // non-editable display of the timeseries when there's an error
        fInvalidTimeseriesPanel = new MJPanel(new BorderLayout(5,5));
        fTimeSeriesDisplay = new MJTextArea();
        fInvalidTimeseriesPanel.add(fTimeSeriesDisplay,BorderLayout.CENTER  );
        
        fTimeSeriesDisplay.setEditable(false);
        
        // Make sure the attributes dialog is built
        AttributesDialog.getInstance();
        
    }
    
    /**
     * Overridden method - get the format actions used by this editor
     * 
     * @return the format actions used by this editor
     */
    public MJAbstractAction[] getFormatActions() {
        return fFormatActions;
    }
    
    /**
     * After calling this method, this panel cannot be used.
     */
    public void cleanup(){
        // clean up data table
        fDataTable.cleanupLocalCellComponents();
        // clean up event table
        cleanupLocalCellComponents();
        // Nulling the table and event panel makes refresh, and any late updateListener reply,
        // return without touching them.
        fDataTable = null;
        fDataTableModel = null;
        fEventTablePanel = null;
        fLocalEventCellEditor = null;
        fLocalEventCellRenderer = null;
    }
    
    /**
     * Get the format for this panel
     * 
     * @return this panel's format
     */
    public FormatIdentifier getFormat(){
        return fFormatID;
    }
    
    /**
     * Set the format for this panel
     * 
     * @param formatID the new format
     */
    public void setFormat(FormatIdentifier formatID){
        fFormatID = formatID;
        
        // update actions
        if(fFormatActions != null){
            // Re-sync every action's check state so only the new format shows as selected.
            for(int i = 0; i < fFormatActions.length; i++){
                fFormatActions[i].formatChanged();
            }
        }

        setFormatComponents(formatID);

    }
    
    /**
     * Initialize/update things that have to do with the numberFormat
     */
    private void setFormatComponents(FormatIdentifier formatID){
        // cleanup all local components
        cleanupLocalCellComponents();
        // update data table format components
        fDataTable.setFormatComponents(formatID);
        
        // During construction fEventTablePanel is still null, so only the data table is updated
        // then.
        if (fEventTablePanel==null || fEventTablePanel.getEventTable()==null)
            return;
                
        // New editor and renderer instances are made for each format; the previous ones were
        // released by cleanupLocalCellComponents above.
        fLocalEventCellEditor = ArrayCellComponentFactory
            .getEditorInstance(formatID);
        fLocalEventCellRenderer = ArrayCellComponentFactory
                .getRendererInstance(formatID);
        
        fEventTablePanel.getEventTable().setDefaultEditor(Object.class, fLocalEventCellEditor);
        fEventTablePanel.getEventTable().setDefaultRenderer(Object.class, fLocalEventCellRenderer);

        fEventTablePanel.getEventTable().repaint();

    }
    
    /**
     * Method to clean up the local cell components.  This must be called each time
     * the format changes.
     */
    private void cleanupLocalCellComponents() {

        // Only spreadsheet editors and renderers have a cleanup hook, but both fields are cleared
        // whatever their type.
        if (fLocalEventCellEditor != null) {
            if (fLocalEventCellEditor instanceof SpreadsheetCellEditor) {
                ((SpreadsheetCellEditor) fLocalEventCellEditor).cleanup();
            }
        }
        fLocalEventCellEditor = null;
        if (fLocalEventCellRenderer != null) {
            if (fLocalEventCellRenderer instanceof SpreadsheetCellRenderer) {
                ((SpreadsheetCellRenderer) fLocalEventCellRenderer).cleanup();
            }
        }
        fLocalEventCellRenderer = null;
    }
    
    // implements method for EditableValue interface
    public void setEditable(boolean editable) {
        // do nothing - values are not editable
    }
    
    // implements method for EditableValue interface
    public boolean isEditable() {
        // This always returns false, and setEditable does not change it.
        return false;
    }
  
    /**
     * Implement UpdatableData interface method
     */
    public void updateData() {
        refresh();  
    }
    
    /**
     * Called to update the table model when a time series change causes changes
     * in this array editor panels displayed data.
     */
    public void refresh(){
        // fDataTable is null after cleanup, and then no MATLAB call is made.
        if (fDataTable==null)
            return;
        
        // upon refresh, reset the cache
        // first arg is the timeserie(s), second is the top left row, third is the top left column
        String getDataCmd = "tsguis.ArrayEditorReset("+ fVar +","
            +String.valueOf(fDataTable.rowAtPoint(new Point(0,fVertScrollBar.getValue())))
            +","
            +String.valueOf(fDataTable.columnAtPoint(new Point(fHorzScrollBar.getValue(),0)))
            +");";                                                               
        // The command reads like tsguis.ArrayEditorReset(ts1,12,0); where 12 is the row under the
        // vertical scroll offset. fVar is inserted as a MATLAB expression, not quoted. The reply
        // arrives asynchronously in updateListener, which also clears the wait cursor.
        fMatlab.feval("eval", new Object[]{getDataCmd}, 1, new updateListener());
    }
    
    
    /**
     * addNotify method for the component: when the component is created, turn
     * the waitcursor on. The Timeseries Array Editor Table Panel gets info
     * from MATLAB that must be processed before panel is drawn, so don't turn
     * cursor off until then.
     */
    public void addNotify(){
    	// getRootPane is null until the panel is in a hierarchy, so the wait cursor can only be
    	// shown from here and not from the constructor. It stays on until updateListener gets the
    	// first reply.
    	super.addNotify();
    	if (isInitializing){
	    	setBusyState(true);
	    	isInitializing = false;
    	}
    }
    /**
     * Get the underlying JTable implementation for this panel, if one exists
     * 
     * @return the underlying JTable implementation for this panel, if one exists
     */
    public CellSpanTable getDataTable(){
        return fDataTable;
    }
    /**
     * @return Returns the fDataTableModel.
     */
    public TimeSeriesArrayEditorTableModel getDataTableModel() {
        return fDataTableModel;
    }
    
    /**
     * @return Returns the fVar.
     */
    public String getVarName() {
        return fVar;
    }
    
    /**
     * Implement EditableValue interface method - stop editing any cell in this panel.
     */
    public void stopEditing() {
        // doNothing for now...
    }
    
    /**
     * Implement EditableValue interface method
     */
    public void setOpenActionListener(ActionListener l) {
        // Do nothing for now...
        
    }

    /**
     * Rename this timeseries in this editor.
     * @param varName
     */
    void rename(String varName) {
        fVar = varName;
        // Both names must change so that later MATLAB commands built by the panel and by the model
        // address the renamed variable.
        fDataTableModel.rename(varName);
    }
    /**
     *  execute matlab statement here
     *
     */
    private void setProperty(String pvn, String pv, MatlabListener ml )
    {
        // pv is spliced in verbatim, so callers quote string values themselves, as the name field
        // does.
        String getDataCmd = "set(" + fVar +",'" + pvn + "'," + pv +");"; 
        fMatlab.evalConsoleOutput(getDataCmd, (MatlabListener)null);
    }

    /**
     * set the Busy state on this panel using the WaitCursor property
     */
    public void setBusyState(boolean on) {
        JRootPane r = this.getRootPane();
        if (r==null)
            return;
        // Without a root pane or glass pane this call does nothing.
        Component c = r.getGlassPane();
        if (c==null)
            return;
        
        // A visible glass pane covers the root pane and takes mouse input, so the window is
        // blocked while busy.
        c.setVisible(on);
        if (on)
            c.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        else
            c.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    ///////////////////////////////////////////////////////////////////
    class updateListener implements MatlabListener{
        public void matlabEvent(MatlabEvent mevt){
            
            // The reply is either a Vector of name, event data, current time text and table cache,
            // or a String describing why the timeseries cannot be shown.
            Object r = mevt.getResult();
            
            // turn the wait cursor off
            setBusyState(false);
            
            // The wait cursor is cleared above, so a reply arriving after cleanup still releases
            // the window.
            if ( fDataTable == null || fEventTablePanel == null )
                return;
            
            // Elements are read by position 0 to 3 and cast to fixed types.
            if ( r instanceof Vector ) {
            
                // from the Vector, reset the Name Label, the eventTable panel info and the currtime label.  
                
                Vector pv = (Vector)r;
                // element 0 is time series name
                fNameLabel.setText( (String)(pv.elementAt(0)));
                // element 1 is event info
                fEventTablePanel.resetEventTableData((Vector)pv.elementAt(1));
                // element 2 is string for current time
                fCurrentTimeLbl.setText((String)(pv.elementAt(2)));
                // element 3 is cache of values in table
                fDataTableModel.setCache( (TimeSeriesArrayEditorTableCache)pv.elementAt(3));
                
                
                // manage the fValidTimeserieePanel, fInvalidTimeseriesPanel
                if ( !fValidTimeseriesPanel.isShowing()) {
                    // The panels are swapped only when the valid panel is not showing, so repeated
                    // good replies do not re-add it.
                    remove(fInvalidTimeseriesPanel);
                    add(fValidTimeseriesPanel,BorderLayout.CENTER);
                    revalidate();
                    repaint();
                } 
            } else {
                // Any other result type leaves the display unchanged.
                if (r instanceof String ) {
                    // display the supplied info in fInvalidTimeseriesPanel
                    fTimeSeriesDisplay.setText( (String)r);
                    // The panels are swapped only when the invalid panel is not showing, so
                    // repeated error replies just update its text.
                    if ( !fInvalidTimeseriesPanel.isShowing()) {
                        remove(fValidTimeseriesPanel);
                        add( fInvalidTimeseriesPanel,BorderLayout.CENTER);
                        revalidate();
                        repaint();
                    }
                } 
            }
        }
    }
    class UniformTimeButtonCallback implements ActionListener {
                  
                 public void actionPerformed(ActionEvent e ) {
                     // This opens the shared dialog instance for this panel's current variable
                     // name.
                     UniformTimeDialog utd = UniformTimeDialog.getInstance();
                     
                     utd.open(fVar);      
                     
                 }
                 
    }
    //////////////////////////////////////////////////////
    class DeleteRowsAction implements ActionListener {
        public void actionPerformed(ActionEvent evt) { 
            
            // With nothing selected, an error is reported and no command is sent.
            if (fDataTable.getSelectedRowCount() == 0) {

                MJOptionPane.showMessageDialog(TimeSeriesArrayEditorTablePanel.this, 
                        resources.getString(key+"SelectMsg"), 
                                   resources.getString(key+"TsTools"),
                                   MJOptionPane.ERROR_MESSAGE);
                return;
            }
            // we need the selected rows and find out which ones belong to ts displayed
            int j =0;
            int selectedRows[] = fDataTable.getSelectedRows();
            int displayedRowsSelected[] = new int[selectedRows.length];
            for (int i =0; i<fDataTable.getSelectedRowCount(); i++) {
                // This maps view rows to displayed rows around the blank edit row. With no edit
                // row (a negative index), or for a row above it, the index is kept. The edit row
                // itself is dropped, and rows below it shift up by one. Example: with edit row 3,
                // the selection [1,3,5] gives [1,4].
                if ( !(fDataTableModel.getEditRowNumber()>=0) || !(selectedRows[i] >= fDataTableModel.getEditRowNumber() )) {
                    displayedRowsSelected[j] = selectedRows[i];
                    j++; 
                }else if (selectedRows[i] > fDataTableModel.getEditRowNumber() ) {
                    displayedRowsSelected[j] = selectedRows[i]-1;
                    j++;
                }                
            }
            // keep only the rows that were collected (the edit row is skipped)
            displayedRowsSelected = Arrays.copyOf(displayedRowsSelected, j);
            
            // check for no rows selected
            fDataTableModel.resetEdit();
            // If only the edit row was selected, discarding the edit and refreshing is all that is
            // needed.
            if (displayedRowsSelected.length == 0 )  {
                updateData();
                return;
            }
            
            // Both lists become MATLAB row vectors such as [1,4]. tsRows holds the matching
            // timeseries row numbers, and dispRows holds the displayed ones.
            String tsRows = "[";
            for (int i=0; i<displayedRowsSelected.length-1; i++) {
                tsRows+=String.valueOf(fDataTableModel.getTimeseriesRowNumber(displayedRowsSelected[i])) + ",";
            }
            tsRows += String.valueOf(fDataTableModel.getTimeseriesRowNumber(displayedRowsSelected[displayedRowsSelected.length-1])) + "]";
            
            String dispRows = "[";
            for (int i=0; i<displayedRowsSelected.length-1; i++) dispRows += String.valueOf(displayedRowsSelected[i]) + ",";
            dispRows += String.valueOf(displayedRowsSelected[displayedRowsSelected.length-1]) + "]";
            
            // The result is assigned back to the variable named by fVar.
            String getDataCmd = fVar+"= tsguis.ArrayEditorDeleteRow("+ fVar +","+dispRows+","+tsRows+");";   
            setBusyState(true);
            fMatlab.evalConsoleOutput(getDataCmd, new ClearMatlabCursor());
            
        }
    }
    //////////////////////////////////////////////////////    
    // This class adds a new blank row to the data table
    //////////////////////////////////////////////////////    
    class AddRowsAction implements ActionListener {
        public void actionPerformed(ActionEvent evt) { 
            fDataTable.addNewBlankRow();
        }
    }
    //////////////////////////////////////////////////////    
    // This class opens the attributes dialog for this timeseries
    //////////////////////////////////////////////////////    
    class AttributesAction implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
    
            // This opens the shared dialog instance for this panel's current variable name.
            AttributesDialog attrDialog = AttributesDialog.getInstance();
            attrDialog.open( fVar ) ; 
        }
    }
    
    //////////////////////////////////////////////////////    
    // This class will trap the JCheckBox state change and flip the
    // visibility of the event table
    //////////////////////////////////////////////////////    
    class EventTableVisibilityListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // Sizes are read before visibility changes. When checked, the table's current height
            // is split evenly, e.g. 400 becomes 200 each. When unchecked, the table takes back the
            // event panel's height, e.g. 200 + 200 = 400.
            Dimension evtSize = fEventTablePanel.getSize();
            Dimension tblSize = fTableScrollHost.getSize(); 
            
            // on a checked box, the table and the event panel each get half of the table height
            if ( fEventsCheckBox.isSelected() ) {
                fTableScrollHost.setPreferredSize( new Dimension( tblSize.width, (new Double( .5 * tblSize.height)).intValue() ) );
                fEventTablePanel.setPreferredSize( new Dimension( tblSize.width, (new Double( .5 * tblSize.height)).intValue() ) );
            } else {
                fTableScrollHost.setPreferredSize( 
                    new Dimension(tblSize.width, tblSize.height+evtSize.height) );
            }
            fEventTablePanel.setVisible( fEventsCheckBox.isSelected() );    
            
            revalidate();
            repaint();
        }
    }
    
    /**
     * Inner class to implement the format check box items. 
     */
    private class FormatCheckBoxAbstractAction extends MJAbstractAction{
        private FormatIdentifier lFormatID = null;
        
        FormatCheckBoxAbstractAction(FormatIdentifier formatID){
            // The action starts selected only for the panel's current format.
            super(formatID.getName(), getFormat() == formatID);
            lFormatID = formatID;
        }
        
        public void actionPerformed(ActionEvent e){
            // Choosing one format deselects the rest through the formatChanged loop in setFormat.
            setFormat(lFormatID);
        }
        
        /**
         * Hook for when the format setting changes
         */
        public void formatChanged(){
            setSelected(getFormat() == lFormatID);
        }
    }
    
    
     /**
      * The callback is empty, so the MATLAB reply is ignored.
      */
     class ClearMatlabCursor implements MatlabListener {
         public void matlabEvent(MatlabEvent mevt){  }
     }
}
