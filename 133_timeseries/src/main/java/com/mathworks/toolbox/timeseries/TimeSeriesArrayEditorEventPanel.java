/*
 * Shows and edits the events of a time series in the array editor. Each cell edit, add and delete
 * becomes a MATLAB command string that updates the variable named by fEditor.getVarName(), and the
 * command is evaluated through the engine. resetEventTableData replaces the displayed rows. Adding
 * an event goes through the NewEventDialog singleton. Deleting sets the editor busy and clears
 * that state when MATLAB reports back.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class TimeSeriesArrayEditorEventPanel
    extends MJPanel


{

    /**
     * fEventTable is the MJtable object which shows the events
     */
    protected MJTable fEventTable;

    /**
     * ftableHeadingVector holds the table headings
     */
    protected Vector ftableHeadingVector;

    /**
     * fEditor is the array editor.
     */
    protected TimeSeriesArrayEditorTablePanel fEditor;

    /**
     *fMatlab is the instance of the Matlab engine.
     */
    protected Matlab fMatlab;

    /**
     * fNewEventBtn is the button for adding a new event
     */
    protected MJButton fNewEventBtn;

    /**
     * fDelEventBtn is the button for deleting an event
     */
    protected MJButton fDelEventBtn;

    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "arrayEditor.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);


    /**
     * Headings are localized from resource keys, and the table starts with no rows. The model
     * listener is attached once, and resetEventTableData keeps the same model, so edits after any
     * reset still reach MATLAB.
     */
    public TimeSeriesArrayEditorEventPanel(TimeSeriesArrayEditorTablePanel inobj) {

	super(new BorderLayout(5, 5));
	setName("TimeSeriesArrayEditorEventPanel");

	fEditor = inobj;
	fMatlab = new Matlab();
	ftableHeadingVector = new Vector();
	String [] fTableHeadings = {"NamePropHeading", "EventDataPropHeading", "TimePropHeading"};
	for(int i = 0; i < fTableHeadings.length; i++){
	    ftableHeadingVector.addElement(resources.getString(key + fTableHeadings[i]));
	}

	fEventTable = new MJTable(new EventTableModel(new Vector(), ftableHeadingVector));
	fEventTable.setName("TimeSeriesArrayEditorEventPanel:fEventTable");
	fEventTable.setDefaultEditor(String.class,new EventDataCellEditor());
	fEventTable.getColumnModel().getColumn(1).setCellEditor(new EventDataCellEditor());
	((DefaultTableModel)fEventTable.getModel()).addTableModelListener(new EventTableListener());
	add( new MJScrollPane(fEventTable), BorderLayout.CENTER);

	MJPanel listSelPanel = new MJPanel(new BorderLayout(5,5));
        MJPanel fEventBtnPanel = new MJPanel();
	fNewEventBtn = new MJButton(resources.getString(key + "AddEvent"));
	fNewEventBtn.setName("TimeSeriesArrayEditorEventPanel:fNewEventBtn");
	fNewEventBtn.addActionListener(new NewEventButtonCallback());
	fEventBtnPanel.add(fNewEventBtn);

	fDelEventBtn = new MJButton(resources.getString(key + "DelEvent"));
	fDelEventBtn.setName("TimeSeriesArrayEditorEventPanel:fDelEventBtn");
	fDelEventBtn.addActionListener(new DelEventButtonCallback());
	fEventBtnPanel.add(fDelEventBtn);
        listSelPanel.add(fEventBtnPanel, BorderLayout.EAST);
        add(listSelPanel, BorderLayout.SOUTH);
    }

    /**
     * Swaps in new rows under the same headings, then sets a fixed row height and a 120-pixel
     * width for each column. Auto-resize is turned off so those widths hold.
     */
    public void resetEventTableData(Vector inVec){
	((DefaultTableModel)fEventTable.getModel()).setDataVector(inVec, ftableHeadingVector);
	((DefaultTableModel)fEventTable.getModel()).fireTableDataChanged();
	fEventTable.setRowHeight(23);
        fEventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for(int i = 0; i< fEventTable.getColumnModel().getColumnCount();i++) // set the width for event names, time and data
            fEventTable.getColumnModel().getColumn(i).setPreferredWidth(120);
	fEventTable.getTableHeader().setReorderingAllowed(false);
    }


    public MJTable getEventTable(){
	return fEventTable;
    }
   
    class EventTableModel
	extends DefaultTableModel {

	public EventTableModel(Vector data, Vector fTableHeadings) {
	    super(data, fTableHeadings);
	}

        /**
         * Reporting String for column 1 lets the String default editor registered in the
         * constructor, an EventDataCellEditor, apply to it; other columns use the Object default.
         */
        public Class getColumnClass(int c) {
	    if(c == 1) // event data
		return java.lang.String.class;
	    else
		return java.lang.Object.class;
        }
    }
    
    class errorHandler
        implements MatlabListener {

        /**
         * A nonzero execution status from the command shows the localized invalid-event-time
         * message.
         */
        public void matlabEvent(MatlabEvent event) {
            if(Matlab.getExecutionStatus(event.getStatus()) != 0) {
                MJOptionPane.showMessageDialog(TimeSeriesArrayEditorEventPanel.this,
                                               resources.getString(key + "InvEventTime"),
                                               resources.getString(key + "TsTools"),
                                               MJOptionPane.ERROR_MESSAGE);
            }
        }
    }


    class EventDataCellEditor
	extends DefaultCellEditor {
	public EventDataCellEditor(){
	    super(new JTextField());
	}
	public Component getTableCellEditorComponent(JTable table, Object value,
						     boolean isSelected,
						     int row,
						     int column){
	    JTextField editor = (JTextField) super.getTableCellEditorComponent(table, value,
									       isSelected, row, column);
	    if(editor.getText().startsWith("<")) // clear placeholder text shown for empty data
		editor.setText("");
	    return editor;
	}
	
    }

    class EventTableListener implements TableModelListener {

	public EventTableListener() {
	}

	public void tableChanged(TableModelEvent e) {
	    if(e.getType() == TableModelEvent.UPDATE){
		// setDataVector and fireTableDataChanged send UPDATE events whose row or column is -1, so
		// this check lets only single-cell edits through to MATLAB.
		if((e.getFirstRow() >= 0) && (e.getColumn() >= 0)){
		    // The cell value must be a String or null; null becomes empty text.
		    String text = (String) fEventTable.getValueAt(e.getFirstRow(), e.getColumn());
                    if(text == null)
                        text = "";
                    // escape single quotes for the MATLAB string literal
                    text = text.replace("'", "''");
		    // Row and column are sent as zero-based Java indices. For variable ts, an edit at row
		    // 2, column 1 with text it's gives ts= tsguis.ArrayEditorEditEvent(ts,2,1,'it''s');.
		    String outtoMatlab = fEditor.getVarName() + "= tsguis.ArrayEditorEditEvent(" + fEditor.getVarName() + "," +
			String.valueOf(e.getFirstRow()) + "," + String.valueOf(e.getColumn()) +",'" +  text + "');";
		    fMatlab.evalConsoleOutput(outtoMatlab, new errorHandler());
		}
	    }
	}
    }

    class NewEventButtonCallback
	implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    final int[] rows = fEditor.getDataTable().getSelectedRows();
	    String strCmd =fEditor.getVarName() + " = tsguis.neweventdlg(" +
		fEditor.getVarName() + ",'open'";
	    // If data rows are selected, the column 0 value of the first one is added as a time
	    // argument: ts = tsguis.neweventdlg(ts,'open',5);. Otherwise the command ends at 'open'.
	    if((rows != null) && (rows.length > 0))// optional time argument
		strCmd = strCmd + "," + fEditor.getDataTable().getValueAt(rows[0],0).toString() + ");";
	    else
		strCmd = strCmd + ");";
	    final String inCmd = strCmd;
	    final Object [] inargs = new Object[1];
	    inargs[0] = inCmd;
	    NewEventDialog newEvtDlg = NewEventDialog.getInstance();
	    // The dialog is told the variable name before MATLAB runs the open command.
	    newEvtDlg.fVar = fEditor.getVarName();

	    Matlab.whenMatlabIdle(
				  new Runnable() {
				      public void run() {
					  try {
					      Matlab.mtFeval("eval",inargs,0);    
					  }
					  catch(Exception err) {
					  }
				      }
				  }
				  );
	    newEvtDlg.setVisible(true);
	}// called when new event button is selected
    }

    class DelEventButtonCallback
	implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	   
	    int[] rows = fEventTable.getSelectedRows();
	    // With no rows selected, nothing is sent and the busy state is left alone.
	    if((rows !=null) && (rows.length != 0)){
		fEditor.setBusyState(true);
		String in = "[";
		// The loop stops before the last index so the list closes with "]" and no trailing comma.
		// Rows {0,3,4} give ts=tsguis.ArrayEditorDelEvent(ts,[0,3,4]); and a single row 2 gives
		// [2].
		for(int i = 0; i < rows.length -1 ; i++)
		    in = in + String.valueOf(rows[i]) + ",";

		in = in + String.valueOf(rows[rows.length-1]) + "]";
		String outtoMatlab = fEditor.getVarName() + "=tsguis.ArrayEditorDelEvent(" + fEditor.getVarName()
		    + "," + in +");";
		fMatlab.evalConsoleOutput(outtoMatlab, new MatlabListener(){			
			
			public void matlabEvent(MatlabEvent event) {
			    // The busy state is cleared whatever status the command reports.
			    fEditor.setBusyState(false);	   
			}
		    });

	    }
	}
    }
}
