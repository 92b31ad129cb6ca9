/*
 * Shows and edits a timeseries that lives in a MATLAB variable named by fVar. The constructor
 * builds a name field, a data table backed by TimeSeriesArrayEditorTableModel, a hidden event
 * panel, buttons and a read-only text view. Each edit is sent to MATLAB as an eval'd command
 * string. refresh asks tsguis.ArrayEditorReset for the current state, and updateListener turns a
 * Vector result into table, event and name updates or a String result into the text view, swapping
 * the matching panel in. The glass-pane busy cursor is set when requests start and cleared when
 * updateListener gets a result, and the format actions share fFormat to keep one checked.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.array.ArrayCellComponentFactory;
import com.mathworks.mlwidgets.array.EditableValue;
import com.mathworks.mlwidgets.array.FormatActionsProvider;
import com.mathworks.mlwidgets.array.MatlabFormatFactory;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;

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

public class TimeSeriesArrayEditorTablePanel extends MJPanel implements EditableValue, UpdatableData, FormatActionsProvider {
    /**
     * Static, so shared by every instance; the constructor sets it to true.
     */
    public static boolean fInstanceCreated = false;

    /** Timeseries variable */
    protected String fVar = null;

    /** Text field giving the name of the timeseries */
    protected MJTextField fNameLabel = null;

    /** Main data table showing the data points in a timeseries */
    protected TimeSeriesTable fDataTable = null;

    /** Table model that maps a timeseries into a table model */
    protected TimeSeriesArrayEditorTableModel fDataTableModel = null;

    /** Scroll bar for the data table */
    protected JScrollBar fScrollBar;

    /** Matlab interface */
    private Matlab fMatlab = new Matlab();

    /** Uniform time button */
    protected MJButton fUniformTimeBtn;

    /** Event table panel */
    protected TimeSeriesArrayEditorEventPanel fEventTablePanel;

    /** Event table visibility check box */
    protected MJCheckBox fEventsCheckBox;

    /** Scroll pane to host table */
    protected MJScrollPane fTableScrollHost;

    /** Button to invoke the "add row" callback */
    protected MJButton fAddRowBtn;

    /** Button to invoke the attribute dialog */
    protected MJButton fAttributesBtn;

    /** Label with the current time information */
    protected MJLabel fCurrentTimeLbl;

    /** Cell editors and renderers for the event table */
    protected TableCellEditor fLocalEventCellEditor = null;
    /**
     * Held so cleanupLocalCellComponents can call cleanup on them before new ones replace them.
     */
    protected TableCellRenderer fLocalEventCellRenderer = null;

    /** Valid timeseries panel that shows the main data table */
    protected MJPanel fValidTimeseriesPanel;

    /** Invalid timeseries panel that shows text of the timeseries */
    protected MJPanel fInvalidTimeseriesPanel;

    /** Timeseries display in text format */
    protected MJTextArea fTimeSeriesDisplay;

    /** Check if the panel is just being initialized */
    private boolean isInitializing = true;

    /** Format actions */
    private FormatCheckBoxAbstractAction[] fFormatActions;
    /**
     * Index into the supported format strings; each FormatCheckBoxAbstractAction compares its own
     * index with this value to decide whether it is checked.
     */
    private int fFormat = 0;
    private static final MatlabFormatFactory.FormatSpecifier DEFAULT_FORMAT = MatlabFormatFactory.SHORT;

    /** Resource bundle for this class */
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "arrayEditor.";
    /**
     * Keys are built as key plus a suffix, so "TsName" is looked up as "arrayEditor.TsName".
     */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * Neither the valid nor the invalid panel is added to this panel here; the first result
     * handled by updateListener adds one of them. fDataTable must exist before setFormatComponents
     * runs, and fEventTablePanel is still null at that point, so only the data table gets
     * formatted then.
     */
    public TimeSeriesArrayEditorTablePanel(String var) {
        super(new BorderLayout(5, 5));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        fVar = var;

        // A panel to show the valid timeseries
        fValidTimeseriesPanel = new MJPanel(new BorderLayout(5,5));
        fInstanceCreated = true;

        // Name field for the timeseries
        fNameLabel = new MJTextField(10);
        MJPanel lblPanel = new MJPanel(new BorderLayout(5, 5));
        MJLabel lbl = new MJLabel(resources.getString(key + "TsName"));
        fNameLabel.setName("TimeSeriesArrayEditorTablePanel:fNameLabel");
        lblPanel.add(lbl, BorderLayout.WEST);
        lblPanel.add(fNameLabel, BorderLayout.CENTER);
        fNameLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusyState(true);
                // Quotes the text as a MATLAB string literal by doubling single quotes, so a'b
                // becomes 'a''b'.
                setProperty("Name", "\'" + fNameLabel.getText().replace("'", "''") + "\'", new ClearMatlabCursor());
            }
        });

	    	String[] strFormat = com.mathworks.mlwidgets.array.MatlabFormatFactory.getSupportedFormatStrings();

	    	// One action per supported format, with index i; because fFormat is still 0, only the
	    	// first action starts checked.
	    	fFormatActions = new FormatCheckBoxAbstractAction[strFormat.length];

	    	for(int i = 0; i < strFormat.length; i++){
	    		fFormatActions[i] = new FormatCheckBoxAbstractAction(strFormat[i], i);
	    }

        // Time series data table
        fDataTableModel = new TimeSeriesArrayEditorTableModel(var, 0, 0);
        fDataTable = new TimeSeriesTable(fDataTableModel);
        fDataTable.setName("TimeSeriesArrayEditorTablePanel:fDataTable");
        fDataTableModel.setTableParent(fDataTable);

        // Set table cell components
        setFormatComponents(DEFAULT_FORMAT);
        fValidTimeseriesPanel.add(lblPanel, BorderLayout.NORTH);

        // Scroll pane that hosts the data table
        fTableScrollHost = new MJScrollPane(fDataTable);
        // Kept so refresh can find the top visible row and AddRowsAction can scroll back to the
        // top.
        fScrollBar = fTableScrollHost.getVerticalScrollBar();
        fTableScrollHost.setPreferredSize(new Dimension(100, 100));
        fValidTimeseriesPanel.add(fTableScrollHost, BorderLayout.CENTER);
        fDataTable.addScrollUpdateListener(fScrollBar);

        // Event table panel and its visibility check box
        MJPanel fEventTableContainer = new MJPanel(new BorderLayout(5,5));
        fEventTablePanel = new TimeSeriesArrayEditorEventPanel(this);
        // Stays hidden until the events check box is selected.
        fEventTablePanel.setVisible(false);

        fEventTableContainer.add(fEventTablePanel, BorderLayout.CENTER);
        MJPanel fEventCheckBoxPanel = new MJPanel(new BorderLayout(5,5));

        fEventsCheckBox = new MJCheckBox(resources.getString(key + "EventTable"));
        fEventsCheckBox.setName("TimeSeriesArrayEditorTablePanel:fEventsCheckBox");
        fEventsCheckBox.addActionListener(new EventTableVisibilityListener());
        fEventCheckBoxPanel.add(fEventsCheckBox, BorderLayout.WEST);
        MJPanel fButtonPanel = new MJPanel();

        fAttributesBtn = new MJButton(resources.getString(key + "Attributes"));
        fAttributesBtn.setName("TimeSeriesArrayEditorTablePanel:fAttributesBtn");
        fAttributesBtn.addActionListener(new AttributesAction());
        fButtonPanel.add(fAttributesBtn);
        fAddRowBtn = new MJButton(resources.getString(key + "AddRow"));
        fAddRowBtn.setName("TimeSeriesArrayEditorTablePanel:fAddRowBtn");
        fAddRowBtn.addActionListener(new AddRowsAction());
        fButtonPanel.add(fAddRowBtn);
        MJButton fDelRowsBtn = new MJButton(resources.getString(key + "DelRow"));
        fDelRowsBtn.setName("TimeSeriesArrayEditorTablePanel:BTNdelRows");
        fDelRowsBtn.addActionListener(new DeleteRowsAction());
        fButtonPanel.add(fDelRowsBtn);
        fEventCheckBoxPanel.add(fButtonPanel, BorderLayout.EAST);

        fEventCheckBoxPanel.add(fEventsCheckBox, BorderLayout.WEST);
        fEventTableContainer.add(fEventCheckBoxPanel, BorderLayout.NORTH);

        // Uniform time button and current time label
        MJPanel uniformPanel = new MJPanel(new BorderLayout(5,5));
        uniformPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        fCurrentTimeLbl = new MJLabel(resources.getString(key + "CurrTime"));
        uniformPanel.add(fCurrentTimeLbl, BorderLayout.WEST);
        fUniformTimeBtn = new MJButton(resources.getString(key + "UniformTime"));
        fUniformTimeBtn.setName("TimeSeriesArrayEditorTablePanel:fUniformTimeBtn");
        fUniformTimeBtn.addActionListener(new UniformTimeButtonCallback());
        uniformPanel.add(fUniformTimeBtn, BorderLayout.EAST);
        fEventTableContainer.add(uniformPanel, BorderLayout.SOUTH);

        fValidTimeseriesPanel.add(fEventTableContainer, BorderLayout.SOUTH);

        // Used when MATLAB returns a String instead of timeseries data, which shows that the
        // variable is not a valid timeseries.
        fInvalidTimeseriesPanel = new MJPanel(new BorderLayout(5,5));
        fTimeSeriesDisplay = new MJTextArea();
        fInvalidTimeseriesPanel.add(fTimeSeriesDisplay, BorderLayout.CENTER);
        fTimeSeriesDisplay.setEditable(false);

        // Create the attributes dialog up front
        AttributesDialog.getInstance();
    }

    public MJAbstractAction[] getFormatActions() {
    	return fFormatActions;
    }

    /**
     *     Make sure cleanup is performed.
     *
     */
    public void cleanup() {
        // Cell components are released before the references are nulled; afterwards refresh
        // returns at once and updateListener drops results, because both test fDataTable for null.
        fDataTable.cleanupLocalCellComponents();
        cleanupLocalCellComponents();

        // Decouple references.
        fDataTable = null;
        fDataTableModel = null;
        fEventTablePanel = null;
        fLocalEventCellEditor = null;
        fLocalEventCellRenderer = null;
    }

    /**
     * @see com.mathworks.mlwidgets.array.FormatActionsProvider#getFormat()
     */
    public int getFormat() {
        return fFormat;
    }

    /**
     * @see com.mathworks.mlwidgets.array.FormatActionsProvider#setFormat(int)
     */
    public void setFormat(int format) {
        // Store the index first so that formatChanged lets each action compare against the new
        // value; only the action whose index matches ends up checked.
        fFormat = format;
        if(fFormatActions != null){
	        for(int i = 0; i < fFormatActions.length; i++){
	        	fFormatActions[i].formatChanged();
	        }
        }
        this.setFormatComponents(format);
    }

    private void setFormatComponents(int format) {
        // Turns the format index into the specifier used by the cell component factory.
        setFormatComponents(MatlabFormatFactory.updateFormatKeyToObject(format));
    }

    /**
     * Set the cell editor/renderers. This can happen at creation time or in response to
     * user choice to change the format in the context menu.
     *
     * @param specifier
     */
    private void setFormatComponents(MatlabFormatFactory.FormatSpecifier specifier) {

        // Releases the previous event-table editor and renderer before making new ones.
        cleanupLocalCellComponents();
        // Make local copies of the cell components for tidy cleanup later.
        // The same formatting applies to both the event table the data table
        fDataTable.setFormatComponents(specifier);
        // fEventTablePanel is null during construction, so the event table only gets the format on
        // later calls.
        if (fEventTablePanel != null && fEventTablePanel.getEventTable() != null) {
            fLocalEventCellEditor = com.mathworks.mlwidgets.array.ArrayCellComponentFactory.getEditorInstance(specifier);
            fLocalEventCellRenderer = com.mathworks.mlwidgets.array.ArrayCellComponentFactory.getRendererInstance((specifier));
            fEventTablePanel.getEventTable().setDefaultEditor(Object.class, fLocalEventCellEditor);
            fEventTablePanel.getEventTable().setDefaultRenderer(Object.class, fLocalEventCellRenderer);
            fEventTablePanel.getEventTable().repaint();
        }
    }

    private void cleanupLocalCellComponents() {
        // Only spreadsheet editors and renderers have a cleanup method; other types are just
        // dropped.
        if (fLocalEventCellEditor != null
            && fLocalEventCellEditor instanceof com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor) {
            ((SpreadsheetCellEditor)fLocalEventCellEditor).cleanup();
        }
        fLocalEventCellEditor = null;
        if (fLocalEventCellRenderer != null
            && fLocalEventCellRenderer instanceof com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer) {
            ((SpreadsheetCellRenderer) fLocalEventCellRenderer).cleanup();
        }
        fLocalEventCellRenderer = null;
    }

    /**
     * The editable flag is ignored, and isEditable reports false whatever is passed here.
     */
    public void setEditable(boolean b) {
        // nothing
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * The UpdatableData hook does the same work as a refresh.
     */
    public void updateData() {
        refresh();
    }

    public void refresh() {

        if (fDataTable == null) {
            return;
        }
        // The second argument is the row at the top of the visible area, e.g. variable ts scrolled
        // to row 40 gives tsguis.ArrayEditorReset(ts,40);. JTable.rowAtPoint yields -1 when no row
        // is there, such as in an empty table.
        String tsguiCmd = "tsguis.ArrayEditorReset(" + fVar + ","
                + String.valueOf(fDataTable.rowAtPoint(new Point(0, fScrollBar.getValue()))) + ");";
        Object[] tsguiObj = new Object[1];
        tsguiObj[0] = tsguiCmd;
        // Runs the command through MATLAB eval asking for one output; the result reaches
        // updateListener later.
        fMatlab.feval("eval", tsguiObj, 1, new updateListener());
    }

    /**
     * Add notify
     *
     * @see java.awt.Component#addNotify()
     */
    public void addNotify() {
        // The busy cursor goes on only the first time the panel joins a hierarchy; it is cleared
        // when updateListener receives the first result.
        super.addNotify();

        // Show the busy state when the panel first comes on screen
        if (isInitializing) {
            setBusyState(true);
            isInitializing = false;
        }
    }

    public MJTable getDataTable() {
        return fDataTable;
    }

    public TimeSeriesArrayEditorTableModel getDataTableModel() {
        return fDataTableModel;
    }

    public String getVarName() {
        return fVar;
    }

    private void setProperty(String prop, String value, MatlabListener listener) {
        // For example, prop Name with value 'abc' on variable ts builds set(ts,'Name','abc');.
        String cmd = "set(" + fVar + ",'" + prop + "'," + value + ");";
        fMatlab.evalConsoleOutput(cmd, (MatlabListener) null);
    }

    /**
     * Callbacks
     *
     */

    /**
     * Listener for events triggered by the update command
     */
    class updateListener implements MatlabListener {
        public void matlabEvent(MatlabEvent mlevent) {
            Object retObj = mlevent.getResult();

            // The busy state is cleared before the null checks, so it is reset even when the
            // result is then dropped.
            setBusyState(false);

            if (fDataTable != null && fEventTablePanel != null) {
                if (retObj instanceof Vector) {
                    // Valid timeseries.
                    Vector resultsVector = (Vector) retObj;
                    // The Vector is read by position: 0 is the name, 1 the event data, 2 the
                    // current-time text and 3 the data cache given to the model.
                    fNameLabel.setText((String)resultsVector.elementAt(0));
                    fEventTablePanel.resetEventTableData((Vector) resultsVector.elementAt(1));
                    fCurrentTimeLbl.setText((String)resultsVector.elementAt(2));
                    TimeSeriesArrayEditorTableCache cache = (TimeSeriesArrayEditorTableCache) resultsVector.elementAt(3);
                    fDataTableModel.setCache(cache);
                    // Swaps panels only when the valid one is not showing; Container.remove does
                    // nothing if the invalid panel is not a child.
                    if (!fValidTimeseriesPanel.isShowing()) {
                        remove(fInvalidTimeseriesPanel);
                        add(fValidTimeseriesPanel, BorderLayout.CENTER);
                        revalidate();
                        repaint();
                    }
                } else if (retObj instanceof String) {
                    // Invalid timeseries.  Show error message.
                    fTimeSeriesDisplay.setText((String) retObj);
                    if (!fInvalidTimeseriesPanel.isShowing()) {
                        remove(fValidTimeseriesPanel);
                        add(fInvalidTimeseriesPanel, BorderLayout.CENTER);
                        revalidate();
                        repaint();
                    }
                }
            }
        }
    }

    class UniformTimeButtonCallback implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Opens the shared uniform time dialog on this variable.
            UniformTimeDialog.getInstance().open(fVar);
        }
    }

    class DeleteRowsAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            // With nothing selected, the user is shown a message and no command is sent.
            if (fDataTable.getSelectedRowCount() == 0) {
                MJOptionPane.showMessageDialog(TimeSeriesArrayEditorTablePanel.this,
                        resources.getString(key + "SelectMsg"), resources.getString(key
                                                                                  + "TsTools"), 0);
                return;
            }
            // One slot per selected row. The array is trimmed afterwards to the rows actually kept.
            int[] ind = new int[fDataTable.getSelectedRowCount()];
            int k = 0;
            int[] sel = fDataTable.getSelectedRows();
            for (int i = 0; i < fDataTable.getSelectedRowCount(); i++) {
                // When the model has an edit row (index 0 or more), that row is skipped and rows
                // below it move up by one, since it is not a timeseries row. With edit row 3 and
                // selected rows 1, 3 and 5, ind becomes [1, 4] and k is 2.
                if ((fDataTableModel.getEditRowNumber() >= 0) && (sel[i] >= fDataTableModel.getEditRowNumber())) {
                    if (sel[i]  > fDataTableModel.getEditRowNumber()) {
                        ind[k] = (sel[i]  - 1);
                        k++;
                    }
                } else {
                    ind[k] = sel[i];
                    k++;
                }
            }

            ind = Arrays.copyOf(ind, k);

            // Reset the edit row.
            fDataTableModel.resetEdit();

            // Happens when only the edit row was selected; clearing the edit and refreshing is
            // then all that is needed.
            if (ind.length == 0) {
                refresh();
                return;
            }

            // Builds a MATLAB row vector of timeseries row numbers such as [2,5]; the last element
            // is appended outside the loop so no trailing comma remains.
            String indexStr = "[";
            for (int i = 0; i < ind.length - 1; i++) {
                indexStr += String.valueOf(fDataTableModel.getTimeseriesRowNumber(ind[i])) + ",";
            }
            indexStr += String.valueOf(fDataTableModel.getTimeseriesRowNumber(ind[ind.length - 1])) + "]";

	    String tableRowStr = "[";
            for (int i = 0; i < ind.length - 1; i++) {
                tableRowStr += String.valueOf(ind[i]) + ",";
            }
            tableRowStr += String.valueOf(ind[ind.length - 1]) + "]";

            // Pass both the table rows and the timeseries rows
            String deleteCmd = fVar + "= tsguis.ArrayEditorDeleteRow(" + fVar + "," + tableRowStr +"," + indexStr + ");";

            setBusyState(true);
            fMatlab.evalConsoleOutput(deleteCmd, new ClearMatlabCursor());
        }
    }

    class AddRowsAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Commits any cell edit in progress before the edit row moves.
            TableCellEditor editor = fDataTable.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
            // With no selection the new row goes at 0, and the view scrolls to the top so it is
            // visible.
            int row = fDataTable.getSelectedRow();
            if (row < 0) {
                row = 0;
            }
            fDataTableModel.resetEdit();
            fDataTableModel.setEditRowNumber(row);
            if ( row == 0 ) {
                fScrollBar.setValue(0);
            }
            // Notifies the table so it shows the new edit row, then selects it.
            fDataTableModel.fireTableDataChanged();
            fDataTable.setRowSelectionInterval(row, row);
         }
    }

    class AttributesAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            AttributesDialog.getInstance().open(fVar);
        }
    }

    class EventTableVisibilityListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // Sizes are read before anything changes. On showing, both the table and the event
            // panel get half the current table height, e.g. 400 gives 200 each; on hiding, the
            // table takes back the event panel's height, e.g. 200 plus 200 gives 400.
            Dimension eventPanelSize = fEventTablePanel.getSize();
            Dimension scrollHostSize = fTableScrollHost.getSize();

            if (fEventsCheckBox.isSelected())
            {
	           fTableScrollHost.setPreferredSize(new Dimension(scrollHostSize.width,
                        (new Double(0.5*scrollHostSize.height)).intValue()));
                fEventTablePanel.setPreferredSize(new Dimension(scrollHostSize.width,
                        (new Double(0.5*scrollHostSize.height)).intValue()));
            } else
            {
	           fTableScrollHost.setPreferredSize(new Dimension(scrollHostSize.width,
                        scrollHostSize.height + eventPanelSize.height));
            }
            fEventTablePanel.setVisible(fEventsCheckBox.isSelected());
            revalidate();
            repaint();
         }
    }

    class FormatCheckBoxAbstractAction extends MJAbstractAction {

    	/**
    	 * Position of this action's format in the supported format list, given by the constructor.
    	 */
    	int fIndex = -1;

    	public FormatCheckBoxAbstractAction(final String name, final int index){
    		// Starts checked only if this index is the current format.
    		super(name, TimeSeriesArrayEditorTablePanel.this.getFormat() == index );
    		fIndex = index;
    	}

    	 public void actionPerformed(final ActionEvent e) {
            TimeSeriesArrayEditorTablePanel.this.setFormat(fIndex);
         }

    	public void formatChanged(){
    		// Called by setFormat on every action, so only the one whose index matches stays
    		// checked.
    		setSelected(TimeSeriesArrayEditorTablePanel.this.getFormat() == fIndex);
    	}
    }

    class ClearMatlabCursor implements MatlabListener {
        /**
         * Ignores the MATLAB result; passing it only gives the call a listener object.
         */
        public void matlabEvent(MatlabEvent mlevent) {
        }
    }

        /**
     * <p>
     * Sets the dialog to a busy state.
     * </p>
     * <p>
     * This state should be used with care. Use should be paired, so if true is called, false must be called for the cursor to be changed back.
     * </p>
     * @param state <code>true</code> sets the dialog to busy state, <code>false</code> set default state.
     */
    public void setBusyState(boolean state) {
        // Does nothing until the panel sits in a root pane; calls should come in true/false pairs,
        // because the wait cursor stays on the visible glass pane until false is passed.
        JRootPane rootPane = getRootPane();
        if (rootPane != null) {
            Component glass = rootPane.getGlassPane();
            if (glass != null) {
                glass.setVisible(state);
                if (state == true) {
                    glass.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
                else {
                    glass.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }



}
