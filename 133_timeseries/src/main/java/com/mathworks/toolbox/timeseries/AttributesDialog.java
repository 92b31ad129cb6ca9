/*
 * Shows a single shared modal dialog that edits a time series' quality codes, data units and
 * interpolation method, across two tabs. open(tsVar) records the variable name and empties the
 * table. It then evaluates tsguis.attributesdlg(var,'open') on the MATLAB thread and hands the
 * resulting map to setMetaData on the event thread before showing the dialog. OK stops any cell
 * edit and sends 'ok' to the same MATLAB function, either for the workspace variable (fNode null)
 * or for fNode. getCodes and getDescriptions return the same filtered rows in the same order, so
 * their arrays pair by index.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/** 
**  Dialog for editing quality codes, units and interpolation of a time series
** 
**/

public class AttributesDialog extends TSModalDialog {
    protected MJButton fAddCodeBtn,fDelCodeBtn;
    public MJTextField fTextUnits;
    public MJComboBox fCombInterp;

    /**
     * Its model is a QualTableModel: column 0 holds Integer codes and column 1 holds description
     * strings.
     */
    public MJTable fQualTable;
    
    /**
     * Reused on every setDataVector call so the two column headers survive each data replacement.
     */
    protected Vector<String> fColumnIdentifiers;

    /**
     * Prefix for every resource key the dialog looks up, e.g. "attributesDlg.Code".
     */
    protected static final String key = "attributesDlg.";
    
    // Singleton instance
    static AttributesDialog sInstance = null;

    /**
     * Hidden parent frame created together with the single instance and kept for its lifetime.
     */
    static MJDialogParent sParent = null;
    
    /**
     * Private, so getInstance is the only way to obtain the dialog.
     */
    @SuppressWarnings("unchecked")
	private AttributesDialog(JFrame frame){
	super(frame);
	
	// Title
	setTitle(resources.getString( key + "Definition"));
	
	fMfileGateway = "tsguis.attributesdlg";
        
        setName("AttributesDlg");

	// Widgets
	// Create the TabbedPanes
	// --> the top tab
	MJTabbedPane tabPane = new MJTabbedPane();
        tabPane.setName("AttributesDialogTabbedPane");
	
	// Create the bottom area and add it to the main dialog
	MJPanel bottomPane = new MJPanel(new BorderLayout(5,5));

	MJPanel okcancelPanel = new MJPanel();
	
	// OK is the only button given a listener in this class.
	fOKButton.addActionListener(new OKButtonCallback());
	fOKButton.setName("OKBtn");
	fCancelButton.setName("CancelBtn");
	fHelpButton.setName("HelpBtn");
	okcancelPanel.add(fOKButton);
	okcancelPanel.add(fCancelButton);
	okcancelPanel.add(fHelpButton);
	bottomPane.add(okcancelPanel, BorderLayout.EAST);

	getContentPane().add(bottomPane,BorderLayout.SOUTH);

	// Add the tabbed panel
	getContentPane().add(tabPane,BorderLayout.CENTER);
		
	// ****************************** 1st tab ******************************
	MJPanel panelinfo = new MJPanel(new BorderLayout(5,5));

	MJPanel paneltext = new MJPanel(new BorderLayout(5,5));
	paneltext.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	
	// Quality codes panel with a titled border
	MJPanel panQual = panelinfo;
	// panQual refers to the same panel as panelinfo, so this border, the table and the buttons all
	// land in one panel.
	Border panQualEtchedBorder = BorderFactory.createEtchedBorder();
	Border panQualTitledBorder = BorderFactory.createTitledBorder(panQualEtchedBorder,resources.getString( key + "QualCode"));
	panQual.setBorder(panQualTitledBorder);

	// Table
	fColumnIdentifiers = new Vector<String>();
	fColumnIdentifiers.addElement(resources.getString( key + "Code"));
	
	fColumnIdentifiers.addElement(resources.getString( key + "Description"));
	
        // Null rows give an empty table that still has the two named columns.
        QualTableModel qualTableModel = new QualTableModel(null,fColumnIdentifiers);
	
    fQualTable = new MJTable(qualTableModel);
    fQualTable.setName("attributesdlg:statustable");
	// Column 1 is the description column; it gets at least 200 pixels.
	fQualTable.getColumnModel().getColumn(1).setMinWidth(200);
    fQualTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// On Intel Macs the grid lines are drawn in gray.
	if (PlatformInfo.isIntelMac()){
		fQualTable.setGridColor(Color.gray);
	}

	panQual.add(new MJScrollPane(fQualTable),BorderLayout.CENTER);
	panQual.setPreferredSize(new Dimension(270, 200));

	
	
	MJPanel panQualSouth = new MJPanel(new BorderLayout(5,5));
	MJPanel panelbutt = new MJPanel();
	fAddCodeBtn = new MJButton(resources.getString( key + "AddCode"));
	fAddCodeBtn.addActionListener(new AddRowListener());
	fAddCodeBtn.setName("fAddCodeBtn");

	fDelCodeBtn = new MJButton(resources.getString( key + "DelCode"));
	fDelCodeBtn.addActionListener(new DelRowListener());
	fDelCodeBtn.setName("fDelCodeBtn");
	
	panelbutt.add(fAddCodeBtn);
	panelbutt.add(fDelCodeBtn);
	
	panQualSouth.add(panelbutt, BorderLayout.EAST);

	// add the quality code panel to the dialog
	panQual.add(panQualSouth, BorderLayout.SOUTH);
	paneltext.add(panQual,BorderLayout.CENTER);
	tabPane.add(paneltext, resources.getString( key + "QualCodes"));
	
	// ****************************** 2nd tab ******************************
	// units & interpolation
	MJPanel panelunits = new MJPanel(new BorderLayout(5,5));
	panelunits.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

	
	
	// labels
	MJPanel panInfo = new MJPanel(new BorderLayout(5,5));

	// titled border on panel
	Border panQualEtchedBorder2 = BorderFactory.createEtchedBorder();
	Border panQualTitledBorder2 = BorderFactory.createTitledBorder(panQualEtchedBorder2,resources.getString( key + "DefMetaData"));
	panInfo.setBorder(panQualTitledBorder2);

	MJLabel nameUnits = new MJLabel(resources.getString( key + "DataUnits"));
	MJLabel nameInter = new MJLabel(resources.getString( key + "Interpolation"));
	
	// Text fields	
	fTextUnits = new MJTextField();
	fTextUnits.setName("TextUnits");

	// Interpolation Popupmmenu
	fCombInterp = new MJComboBox();
	fCombInterp.setName("CombInterp");
	fCombInterp.addItem(resources.getString( key + "Linear"));
	fCombInterp.addItem(resources.getString( key + "Zoh"));
	

	
	// Formatting 
	// same sizes
	Dimension size1 = nameInter.getPreferredSize();
	int size2 = (int)nameUnits.getPreferredSize().getWidth();
	// Both labels take the wider of the two widths so their fields line up; e.g. widths 80 and 60
	// give 80 for both, with the interpolation label's height.
	size1.width = size1.width > size2 ? size1.width : size2;
	nameUnits.setPreferredSize(size1);
	nameInter.setPreferredSize(size1);
	
	
	MJPanel panUnits = new MJPanel(new BorderLayout(5,5));
	panUnits.add(nameUnits, BorderLayout.WEST);
	panUnits.add(fTextUnits, BorderLayout.CENTER);

	MJPanel panInter = new MJPanel(new BorderLayout(5,5));
	panInter.add(nameInter, BorderLayout.WEST);
	panInter.add(fCombInterp, BorderLayout.CENTER);

	MJPanel panInfo1 = new MJPanel(new BorderLayout(5,5));
	panInfo1.add(panUnits, BorderLayout.NORTH);
	panInfo1.add(panInter, BorderLayout.SOUTH);

	panInfo.add(panInfo1, BorderLayout.NORTH);

	panelunits.add(panInfo,BorderLayout.CENTER);
	tabPane.add(panelunits, resources.getString( key + "UnitsInterp"));
	    pack();

	}


    /**
     * Creates the dialog and its parent on first use, then returns that same object; each call
     * sets it always-on-top again.
     */
    public static AttributesDialog getInstance() {
    	
    	if (sInstance == null){
		sParent = new com.mathworks.mwswing.MJDialogParent();
    		sInstance = new AttributesDialog(sParent);
        }
        sInstance.setAlwaysOnTop(true);
    	return sInstance;
    }
    
    
    /** clear the quality code table
     *  Note that the Object fNode is reset (= null)*/
    public void clear(){
	// clear Qualities 
	fNode = null;
	// Installs a fresh empty model instead of deleting rows; a new model rebuilds the column
	// model, so the width and selection settings must be applied again.
	QualTableModel qualTableModel = new QualTableModel(null,fColumnIdentifiers);
	fQualTable.setModel(qualTableModel);
	fQualTable.getColumnModel().getColumn(1).setMinWidth(200);
    fQualTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

    public void open(String tsVar){
	// clear fields and open the gui for a new variable
	// Note that the Object fNode is reset (= null)
	this.fVar = tsVar;
	// clear() also sets fNode to null, so a dialog opened here commits through the
	// workspace-variable branch of OK.
	clear();
	
	// The first method runs on the MATLAB thread, and its return value is passed to the second
	// method on the Swing thread, so the widgets are only touched there.
	MatlabWorker aw = new MatlabWorker() {
		public Object runOnMatlabThread()
		throws Exception {
			Map<String, Object> metaInfo = 
			    (Map)Matlab.mtFeval("eval", new Object[] {"tsguis.attributesdlg(" + fVar + ",'open');"}, 1);
			return metaInfo;
		}	
		public void runOnAWTEventDispatchThread(Object data) {
			setMetaData((Map)data);
			getInstance().setVisible(true);
		}
	};
	aw.start();
    }
    
    /**
     * Rows [3,"ok"], [null,"x"], [5,"bad"] give {3,5}, because a row missing either cell is
     * skipped.
     */
    public int[] getCodes() {
    	// return the Integer codes of the valid rows in table
    	Vector rows = getQualRows();
		int[] rowsInt = new int[rows.size()];
    	for (int i = 0; i < rows.size(); i++) {
    		Vector vt = (Vector)rows.elementAt(i);
  			rowsInt[i] =  ((Integer)vt.elementAt(0)).intValue();
  		}
    	return rowsInt;
    }

    /**
     * The same rows as getCodes, in the same order; the example there gives {"ok","bad"}.
     */
    public String[] getDescriptions() {
    	// return the descriptions of the valid rows in table
    	Vector rows = getQualRows();
		String[] rowsInt = new String[rows.size()];
    	for (int i = 0; i < rows.size(); i++) {
    		Vector vt = (Vector)rows.elementAt(i);
  			rowsInt[i] =  (String)vt.elementAt(1);
  		}
    	return rowsInt;
    }

    /**
     * Callable from any thread; off the event thread the stop is queued and so may finish after
     * this returns.
     */
    public void stopEditing(){
	// make sure to stop editing before committing edits
	if (!SwingUtilities.isEventDispatchThread()){
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			utStopEditing();
		}
	    });
	}else{
	    utStopEditing();
	}
    }
    
    /**
     * Expects the map shape produced by the 'open' call; a null "units" entry becomes an empty
     * field.
     */
    public void setMetaData(Map<String, Object> metaInfo){
    	// set the Meta Data for chosen variable 

    	// Qualities codes
		((QualTableModel)fQualTable.getModel()).setDataVector((Vector) metaInfo.get("qualityinfo"),fColumnIdentifiers);
		// setDataVector fires a structure change that rebuilds the columns, so the minimum width
		// is set again.
		fQualTable.getColumnModel().getColumn(1).setMinWidth(200);
		
		// Data Info
		Map info = (Map)metaInfo.get("datainfo");
		// Units:
		String val = (info.get("units") == null ? "" : String.valueOf(info.get("units")));
		fTextUnits.setText(val);
		// Interpolation popup menu
		String interpol = (String)info.get("interp");
		// An interp value other than "linear" or "zoh" leaves the combo's current selection
		// unchanged.
		if("linear".equals(interpol)){
			fCombInterp.setSelectedItem(resources.getString( key + "Linear"));
		}else if("zoh".equals(interpol)){
			fCombInterp.setSelectedItem(resources.getString( key + "Zoh"));
		}
    }

    /**
     * Deletes the selected row; with no selection the index is -1 and nothing happens.
     */
    class DelRowListener implements ActionListener { 
        public void actionPerformed(ActionEvent ev) {	
            // Commits any pending cell edit before rows shift, so the typed value is not lost or
            // written to the wrong row.
            utStopEditing();
		int index = fQualTable.getSelectedRow();
		if (index>=0) {
			Vector tableVector = ((QualTableModel)fQualTable.getModel()).getDataVector();    
			tableVector.remove(index);
			((QualTableModel)fQualTable.getModel()).setDataVector(tableVector,fColumnIdentifiers);
			fQualTable.getColumnModel().getColumn(1).setMinWidth(200);
		}   
        }
    }

    private class AddRowListener implements ActionListener { 
        public void actionPerformed(ActionEvent ev) {	
            utStopEditing();
	    // The new row has two null cells; getQualRows ignores it until both a code and a
	    // description are entered.
	    Vector tableVector = ((DefaultTableModel)fQualTable.getModel()).getDataVector();

            Vector ce = new Vector();

            ce.addElement(null);
            ce.addElement(null);

            tableVector.addElement(ce);
            ((QualTableModel)fQualTable.getModel()).setDataVector(tableVector,fColumnIdentifiers);
            fQualTable.getColumnModel().getColumn(1).setMinWidth(200);
        }
    }
    
    /**
     * Must run on the event dispatch thread; it does nothing when no cell is being edited.
     */
    private void  utStopEditing(){
    	// this method can only be called from the event dispatch thread
    	TableCellEditor editor = fQualTable.getCellEditor();
    	if (editor != null){
    		editor.stopCellEditing();
    	}
    }

    /**
     * Returns the model's own row vectors rather than copies, keeping only rows whose code and
     * description are both non-null.
     */
    private Vector<Vector<Object>> getQualRows(){
    	// method to return the valid rows of the table

	    Vector tableVector = ((DefaultTableModel)fQualTable.getModel()).getDataVector();
        Vector<Vector<Object>> labelsVector = new Vector<Vector<Object>>();
		for (int i = 0; i < tableVector.size(); ++i) {
		    Vector ce = (Vector) tableVector.elementAt(i);
		    if (ce != null) {
				String labelName = (String)ce.elementAt(1);
				// The Integer cast relies on QualTableModel reporting Integer for column 0, so the
				// editor stores Integer values.
				Integer codeVal = (Integer)ce.elementAt(0);
				if(labelName!=null && codeVal!=null){
		   			labelsVector.addElement(ce);
				}
			}
		}
	return  labelsVector;

    }

    static class QualTableModel extends DefaultTableModel{
	public QualTableModel(Vector rows, Vector columnIdentifiers){
	    super(rows, columnIdentifiers);
	}
	
	/**
	 * Strips every single quote from descriptions, e.g. "it's bad" is stored as "its bad".
	 */
	public void setValueAt(Object value, int row, int column){
	    if ((column==1) && (value instanceof String)){		
		super.setValueAt(((String) value).replaceAll("'", ""),row,1);
	    }else{
		super.setValueAt(value,row,column);
	    }
	}
	/**
	 * Declaring Integer makes JTable use its number editor and renderer for the code column.
	 */
	public Class getColumnClass(int column) {
	    if (column==0) {
		return Integer.class;
	    }
	    else {
		return super.getColumnClass(column);
	    }
	}
    }
    
    public class OKButtonCallback implements ActionListener { 
        public void actionPerformed(ActionEvent ev) {
            utStopEditing();
			// The MATLAB call is deferred until MATLAB is idle, and the dialog is hidden on the
			// Swing thread only when that call succeeds.
			Matlab.whenMatlabIdle(new Runnable(){
                public void run(){
					if(fNode==null){
						try {
						    // from gui of variable...
							Matlab.mtFeval("eval", new Object[]{fVar+"= tsguis.attributesdlg("+fVar+",'ok');"}, 0);
							SwingUtilities.invokeLater(new Runnable() { public void run() { setVisible(false); } });
						}catch (Exception e){
						    // Only MatlabException produces a message; any other exception leaves
						    // the dialog open without one.
						    if (e instanceof MatlabException){
							// Drops everything up to the first newline, e.g. "Error using f\nBad
							// code" shows "Bad code"; with no newline ind is -1 and the whole text
							// is shown.
							final String text = e.getMessage(); final int ind = text.indexOf('\n');
							SwingUtilities.invokeLater(new Runnable() { public void run() {
							MJOptionPane.showMessageDialog(AttributesDialog.this, text.substring(ind+1), resources.getString( "attributesDlg." + "TsTools"), MJOptionPane.ERROR_MESSAGE);
							} });
						    }
						}
					}else{
						// from data tree
		                try {
							// In this branch the node object is passed straight to the MATLAB
							// function instead of a variable expression.
							Matlab.mtFeval("tsguis.attributesdlg", new Object[]{fNode,"ok"}, 0);   
						    SwingUtilities.invokeLater(new Runnable() { public void run() { setVisible(false); } });
		                }catch (Exception e){
		                     if (e instanceof MatlabException){
			                 	final String text = e.getMessage(); final int ind = text.indexOf('\n');
			                 	SwingUtilities.invokeLater(new Runnable() { public void run() {
			                 	MJOptionPane.showMessageDialog(AttributesDialog.this, text.substring(ind+1), resources.getString( "attributesDlg." + "TsTools"), MJOptionPane.ERROR_MESSAGE);
			                 	} });
		                    }
		                }
					}				    			
				}
			});

        }
	}
}
