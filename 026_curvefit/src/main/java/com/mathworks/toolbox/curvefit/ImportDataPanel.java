package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.widgets.recordlist.IRecordFilter;
import com.mathworks.widgets.recordlist.RecordFilterFactory;
import com.mathworks.widgets.recordlist.RecordlistComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.MemoryImageSource;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for importing workspace vectors as data sets and managing the data sets list. It listens
 * to DataSetsManager and to the name field's document.
 */
public class ImportDataPanel extends MJPanel implements DataSetsListener,
DocumentListener,
ActionListener{
	
	// MATLAB connection, set only when MATLAB is available
	private Matlab fMatlab;
	private	static ResourceBundle fRes = ControlPanel.fRes;
	
	private CurveFitting cf;
	
	//Object used to detect the "(None)" string shown as the
	//first choice of the combo boxes.
	public final String NONE;
	
	{
		// This block runs before the field initializers below, so cf is set before
		// fDataSetNameLabel and the other fields call cf.getString. Moving it below them would
		// leave cf null there.
		this.cf = CurveFitting.getCurveFitting();
		// If label.none is "None", NONE is "(None)". It is the name shown in row 0 of every combo
		// model.
		NONE = new StringBuffer().append("(").append(cf.getString("label.none")).append(")").toString();
	}
		
	/////////////////////////////////////*
	/////////////////////////////////////*
	// Private Field Section 
	/////////////////////////////////////*
	/////////////////////////////////////*
	
	// Fields related to event handling:
	
	private AbstractAction fSelectionChangeAction = new SelectionChangeAction(this);
	private DataListener fDataListener = new DataListener();
	
	// List models that are passed to the combo boxes. 
	// The combo boxes are populated based on the contents 
	// of MWS.
	private MatlabWSModelWithNone mwsmX = new MatlabWSModelWithNone(this),
	mwsmY = new MatlabWSModelWithNone(this),
	mwsmWeight = new MatlabWSModelWithNone(this);
	
	// Combo boxes and other components related to GUI layout:
	private RecordlistComboBox fXCombo = new RecordlistComboBox(mwsmX),
	fYCombo = new RecordlistComboBox(mwsmY),
	fWeightCombo = new RecordlistComboBox(mwsmWeight);
	
	private MJLabel fDataSetNameLabel = new MJLabel(cf.getString("label.dataSetName"));
	private MJTextField fDataSetNameTextField = new MJTextField("");
	MJLabel fPreviewLabel = new MJLabel();
	
	private CFButton fApplyButton = new CFButton(new ApplyAction(this)),
	fRenameButton = new CFButton(new RenameAction(this));
	private CFButton fViewButton = new CFButton(new ViewAction(this));
	
	private DeleteAction deleteAction = new DeleteAction(this);
	private CFButton fDeleteButton = new CFButton(deleteAction);
	private MJList fDataSetsList = new MJList();
	private DefaultListModel fDataSetsListModel = new DefaultListModel();
	private MJScrollPane dataSetsScrollPane;
	
	// Field used in the autonaming of data sets.
	private static boolean automaticDataSetName;
	private StringBuffer fDataSetName;
	String [] existingNames;
	
	private CFPanel fMessagePanel; 
	private CardPanel fPreviewPanel;
	
	MJLabel line1 = new MJLabel(),
	line2 = new MJLabel(),
	line3 = new MJLabel(),
	line4 = new MJLabel();
	
	String indent = "    ";
	
	private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener(this);
	
	private static ImportDataPanel sImportDataPanel = null;
	
	//////////////////////////////////////
	//////////////////////////////////////*
	// Constructor Method: ImportDataPanel
	//////////////////////////////////////*
	//////////////////////////////////////*
	
	// Constructs the panel and populates it, registering all 
	// listeners and initializing all event handlers.
	
	/**
	 Constructor
	 Builds the entire Import Data panel
	 **/	
	
	public ImportDataPanel(){  		
		this.cf = CurveFitting.getCurveFitting(); 
		
		sImportDataPanel = this;
		
		//Add the data sets listener from DataSetsManager
		DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();
		dataSetsManager.addDataSetsListener(this);
		
		// Add the list selection listener for the 
		// data sets list.
		DataSetListSelectionListener dSetSelectionListener = 
			new DataSetListSelectionListener();
		
		//Set the data sets list width
		fDataSetsList.setPrototypeCellValue("WWWWWWWWWWWWWWWWWWWWW");
		// Enter in the name field validates and imports, through actionPerformed.
		fDataSetNameTextField.addActionListener(this);
		
		fXCombo.setName("combo.Xdata");
		fYCombo.setName("combo.Ydata");
		fWeightCombo.setName("combo.weight");
		fDataSetNameTextField.setName("textfield.datasetname");                    
		fDataSetsList.setName("DataSetsList");
		
		// Set the model for the data sets list.
		// This list is populated separately than the combo boxes
		// from a separate list model.
		fDataSetsList.setModel(fDataSetsListModel);
		
		fDataSetsList.setVisibleRowCount(6);
		fDataSetsList.addKeyListener(fDeleteKeyListener);
		
		// Add filters to the combo boxes that list variables.
		final int BEGINS_WITH = 2,
		TYPE_IS = 4;
		
		IRecordFilter orFilter = RecordFilterFactory.getOrFilter(
				WorkspaceFilter.getRowFilter(),
				WorkspaceFilter.getColumnFilter());
		
		fXCombo.setFilter(orFilter, BEGINS_WITH);
		fYCombo.setFilter(orFilter, BEGINS_WITH);
		fWeightCombo.setFilter(orFilter, BEGINS_WITH);
		
		IRecordFilter numericFilter = WorkspaceFilter.getNumericFilter();
		
		fXCombo.setFilter(numericFilter, TYPE_IS);
		fYCombo.setFilter(numericFilter, TYPE_IS);
		fWeightCombo.setFilter(numericFilter, TYPE_IS);
		
		fXCombo.setIconVisibility(false);
		fYCombo.setIconVisibility(false);
		fWeightCombo.setIconVisibility(false);
		
		// Index 0 is the NONE row.
		fXCombo.setSelectedIndex(0);
		fYCombo.setSelectedIndex(0);
		fWeightCombo.setSelectedIndex(0);
		
		dataSetsScrollPane = new MJScrollPane(fDataSetsList);
		
		// fMatlab stays null without MATLAB. Preview and import call through it, so those paths
		// need MATLAB available.
		if (Matlab.isMatlabAvailable()) {
			fMatlab = ControlPanel.MATLAB;
		}

		fSelectionChangeAction.setEnabled(false);    	
		
		// This also fills existingNames, which setDataSetName needs before the first autoname.
		initDataSetsList();        
		
		fDataSetsList.addListSelectionListener(dSetSelectionListener);    	
		
		//Begin of graphical initialization...
		setLayout(new BorderLayout());
		
		final FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
		
		///////////////////////////////////////////*    	
		// Create the panel that contains the "Import variable from Matlab" section
		
		MJPanel topPanel = new MJPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setBorder(new EmptyBorder (new Insets(5, 10, 2, 10)) );
		
		topPanel.add(new MJLabel(cf.getString("label.importVars")), 
		"North");
		
		///////////////////////////////////////////*    	    		
		// Set up the panel for the controls.
		
		MJPanel importPanel = new MJPanel();    	
		importPanel.setLayout(new BorderLayout());
		
		final MJPanel dataLabelPanel = new MJPanel(new GridLayout(1, 1)),
		paddingPanel = new MJPanel(new BorderLayout()),
		labelPanel = new MJPanel(new GridLayout(6,1,5,3)),
		comboPanel = new MJPanel(new GridLayout(6,1,5,3));
		
		//Leave a few pixels at the top.
		labelPanel.add(Box.createVerticalStrut(3));
		labelPanel.add(new MJLabel(indent+cf.getString("label.xdata")));
		labelPanel.add(new MJLabel(indent+cf.getString("label.ydata")));
		labelPanel.add(new MJLabel(indent+cf.getString("label.weight")));    	    	
		
		//fill in data set name label and combo panel with 3 line buffer between
		//combo boxes and dataSet label....
		labelPanel.add(Box.createVerticalStrut(3));  	    	
		labelPanel.add(fDataSetNameLabel);
		
		comboPanel.add(Box.createVerticalStrut(3));
		comboPanel.add(fXCombo);
		comboPanel.add(fYCombo);
		comboPanel.add(fWeightCombo);  	    	
		comboPanel.add(Box.createVerticalStrut(3));
		comboPanel.add(fDataSetNameTextField);
		
		dataLabelPanel.add(paddingPanel);
		paddingPanel.add(labelPanel, BorderLayout.WEST);
		paddingPanel.add(comboPanel, BorderLayout.CENTER);
		importPanel.add(dataLabelPanel, BorderLayout.NORTH);    		
		
		MJPanel buttonPanel = new MJPanel(flowLayout);    	
		// A negative right inset cancels the FlowLayout gap, so the button lines up with the panel
		// edge.
		buttonPanel.setBorder(new EmptyBorder(new Insets(3, 0, 3, -flowLayout.getHgap())));    	
		
		fApplyButton.setEnabled(false);
		buttonPanel.add(fApplyButton);
		importPanel.add(buttonPanel, BorderLayout.CENTER);    	    
		
		MJPanel separatorPanel = new MJPanel(new BorderLayout());
		separatorPanel.setBorder(new EmptyBorder(new Insets(3, -flowLayout.getHgap(), 3, -flowLayout.getHgap())));
		separatorPanel.add(new JSeparator(), BorderLayout.NORTH);
		importPanel.add(separatorPanel, BorderLayout.SOUTH);
		
		topPanel.add(importPanel, BorderLayout.CENTER);    	
		
		///////////////////////////////////////////*    	    		
		// Set up the panel for the data sets list.
		MJPanel fitListPanel = new MJPanel();
		fitListPanel.setLayout(new BorderLayout());    	    	
		
		MJPanel headerPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBorder(new EmptyBorder(new Insets(3, -flowLayout.getHgap(), 3, 0)));    	    	
		headerPanel.add(new MJLabel(cf.getString("label.datasets")));
		fitListPanel.add(headerPanel, BorderLayout.NORTH);
		
		fitListPanel.add(dataSetsScrollPane, BorderLayout.CENTER);        
		
		// Set up the panel for the buttons for the data sets list.
		MJPanel listButtonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));    	
		
		//Crop the padding on top and right of panel (use the negative space!)
		listButtonPanel.setBorder(new EmptyBorder(new Insets(2, 0, 0, -flowLayout.getHgap())));
		
		listButtonPanel.add(fViewButton);
		listButtonPanel.add(fRenameButton);
		listButtonPanel.add(fDeleteButton);        
		fitListPanel.add(listButtonPanel, BorderLayout.SOUTH);    	
		topPanel.add(fitListPanel, BorderLayout.SOUTH);     	    	
		
		///////////////////////////////////////////*    	    		
		// Set up the preview panel.
		
		CFPanel previewPanel = new CFPanel();    	    	
		previewPanel.setBorder(new TitledBorder(new EtchedBorder(), fRes.getString("label.preview")));
		
		add(previewPanel, BorderLayout.EAST);
		add(topPanel, BorderLayout.CENTER);
		
		//Use a card panel to handle the preview/instructions part of the import panel
		fPreviewPanel = new CardPanel();
		
		line1.setText(fRes.getString("label.importMsg1"));
		line2.setText(fRes.getString("label.importMsg2"));    	 
		
		final Dimension panelSize = new Dimension(250, 250);
		fPreviewPanel.setPreferredSize(panelSize);
		previewPanel.add(fPreviewPanel);
		
		fMessagePanel = new CFPanel(new VertFlowLayout(3));
		
		fMessagePanel.add(line1);
		fMessagePanel.add(line2);
		fMessagePanel.add(line3);
		fMessagePanel.add(line4);
		
		// The card names must match the showCard strings in SelectionChangeAction.
		fPreviewPanel.add(fMessagePanel, "message");
		fPreviewPanel.add(fPreviewLabel, "plot");
		
		// Listeners are added only after the combos were set to index 0, so the initial selections
		// do not trigger a preview.
		addComboListeners();
		
		automaticDataSetName = true;			 	   
		// The document listener is attached last, so setup text changes do not switch autonaming
		// off.
		fDataSetNameTextField.getDocument().addDocumentListener(this);
	}
	
	
	/// End of Constructor method "ImportData Panel"
	/////////////////////////////////////////////*
	/////////////////////////////////////////////*
	
	
	/////////////////////////////////////////////*
	/////////////////////////////////////////////*
	// Private Method Section
	/////////////////////////////////////////////*
	/////////////////////////////////////////////*
	
	/**
	 This method is used by the constructor in order to set up the 
	 data sets list when the panel must be refreshed. When this
	 method is called, the data list is cleared and then the updated
	 contents of the data list are provided by the DataSetsManager class.
	 **/
	
	public void initDataSetsList() {
		fDataSetsListModel.removeAllElements();
		existingNames = DataSetsManager.getDataSetsManager().getNames();
		
		for (int count = 0; count < existingNames.length; count++) {
			fDataSetsListModel.addElement(existingNames[count]);
		}
		
		enableButtons();
	}
	
	class DataSetListSelectionListener implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent e){
			
			if(!e.getValueIsAdjusting()) {				
				enableButtons();
			}
		}    	
	}
		
	/**
	 * The list model is changed only on the event dispatch thread, through invokeLater.
	 */
	public void dataSetsStateChanged(UDDObject dataSet, int nl, String oldName, String newName) {
		SwingUtilities.invokeLater(new RunnableDataSetsChanged(dataSet, nl, oldName, newName));
	}
	
	private class RunnableDataSetsChanged implements Runnable {
		
		UDDObject dataSet;
		int state;
		String oldName, newName;
		
		public RunnableDataSetsChanged(UDDObject dataSet, int nl, String oldName, String newName) {
			this.dataSet = dataSet;
			this.state = nl;
			this.oldName = oldName;
			this.newName = newName;
		}
		
		/**
		 * State 1 means created, and the new name arrives in oldName. State 2 means renamed, and
		 * the entry is replaced at the same index and selected; oldName must be in the list.
		 */
		public void run() {
			// state 1: data set created, state 2: data set renamed
			if (state == 1) {
				fDataSetsListModel.addElement(oldName);
				fDataSetsList.ensureIndexIsVisible(fDataSetsListModel.getSize()-1);
			} else if (state == 2) {
				if ((oldName != null) && (newName != null)) {
					int index = fDataSetsListModel.indexOf(oldName);
					fDataSetsListModel.removeElementAt(index);
					fDataSetsListModel.insertElementAt(newName, index);
					fDataSetsList.setSelectedIndex(index);
				}                   
			}			
			DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();			
			// existingNames is refreshed so that autonaming sees the current names.
			existingNames = dataSetsManager.getNames();
		}
	}
	
	public void dataSetsStateChangedDeleted(String[] names) {		
		SwingUtilities.invokeLater(new RunnableDataSetsChangedDeleted(names));		
	}
	
	private class RunnableDataSetsChangedDeleted implements Runnable {
		
		String[] names;		
		
		public RunnableDataSetsChangedDeleted(String[] names) {
			this.names = names;
		}
		
		public void run() {
			// removeElement ignores names that are not in the list.
			for (int count = 0; count < names.length; count++) {
				fDataSetsListModel.removeElement(names[count]);
			}			
			
			enableButtons();
			
			DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();
			existingNames = dataSetsManager.getNames();			
		}
	}
	
	/**
	 This method resets the combo boxes to the NONE selection after 
	 the "Create Data Set" button has been pressed. 
	 **/
	
	private void resetImport(){
		fXCombo.setSelectedIndex(0);
		fYCombo.setSelectedIndex(0);
		fWeightCombo.setSelectedIndex(0);
		// When autonaming is on, clearing the field fires removeUpdate, which turns autonaming
		// off. The block below then turns it back on and reattaches the listener, so autonaming is
		// always on after an import.
		fDataSetNameTextField.setText("");
		
		if(!automaticDataSetName){
			automaticDataSetName = true;            
			fDataSetNameTextField.getDocument().addDocumentListener(sImportDataPanel);
		}
	}
	
	/**
	 This method enables and disables the buttons associated with 
	 data set management. The algorithm is as follows:
	 - If no data sets are selected then all buttons should be disabled.
	 - If one data set is selected then it can be either viewed,
	 renamed, or deleted. Thus, all buttons should be enabled.
	 - If more than one data set is selected, the
	 only thing that should be allowed to be done is to delete them. 
	 If this is the case then one should disable all buttons except the 
	 delete button. 
	 **/
	
	private void enableButtons(){	    		    	
		// With zero selected, all buttons are off. With one, all are on. With more, only Delete is
		// on.
		int[] selectedFits = fDataSetsList.getSelectedIndices();
		
		if (selectedFits.length == 0){
			fViewButton.setEnabled(false);
			fRenameButton.setEnabled(false);
			fDeleteButton.setEnabled(false);
		}else if (selectedFits.length == 1){
			fViewButton.setEnabled(true);			
			fRenameButton.setEnabled(true);
			fDeleteButton.setEnabled(true);			    			
		}else{
			fViewButton.setEnabled(false);
			fRenameButton.setEnabled(false);
			fDeleteButton.setEnabled(true);			    			
		}
	}
	
	//////////////////////////////////////////
	
	public void insertUpdate(DocumentEvent event){
		// The first user edit of the name field turns autonaming off. The listener then removes
		// itself, so later edits do nothing here.
		automaticDataSetName = false;
		fDataSetNameTextField.getDocument().removeDocumentListener(sImportDataPanel);
	}
	
	public void removeUpdate(DocumentEvent event){
		automaticDataSetName = false;
		fDataSetNameTextField.getDocument().removeDocumentListener(sImportDataPanel);
	}
	
	public void changedUpdate(DocumentEvent event){
	}    
	
	/**
	 * Enter in the name field lands here. This checks lengths itself, because it does not go
	 * through the Apply button's enabled state.
	 */
	public void actionPerformed(ActionEvent event) {
		String errMessage = checkSelections();
		
		if (errMessage == null) { 
			applyImport();
		} else {
			MJOptionPane.showMessageDialog(sImportDataPanel, 
					errMessage, 
					fRes.getString("title.incompatibleSelection"), 
					MJOptionPane.ERROR_MESSAGE);
		}		
	}	
	
	/**
	 * DeleteKeyListener: listens for "delete" keystroke, and calls
	 * (delete) action of panel.
	 */
	private static class DeleteKeyListener extends KeyAdapter{
		private final ImportDataPanel panel;
		
		private DeleteKeyListener(ImportDataPanel panel){
			this.panel = panel;
		}
		
		/**
		 * Routed through deleteAction with a null event, which DeleteAction never reads.
		 */
		public void keyPressed(KeyEvent event){
			if (event.getKeyCode() == KeyEvent.VK_DELETE)
				panel.deleteAction.actionPerformed(null);
		}
	}
	
	
	/**
	 * Registered only on the X combo's model, but it checks all three combos.
	 */
	class DataListener implements ListDataListener{
		
		// Reset a combo box to NONE when its selection left the workspace.
		public void contentsChanged(ListDataEvent event){            
			if(itemNotInList((String) fXCombo.getSelectedItem(), mwsmX))
				fXCombo.setSelectedIndex(0);
			
			if(itemNotInList((String) fYCombo.getSelectedItem(), mwsmY))
				fYCombo.setSelectedIndex(0);
			
			if(itemNotInList((String) fWeightCombo.getSelectedItem(), mwsmWeight))
				fWeightCombo.setSelectedIndex(0);
		}
		
		public void intervalRemoved(ListDataEvent event){}
		public void intervalAdded(ListDataEvent event){}
	}
	
	static class SelectionChangeAction extends AbstractAction {    	
		final ImportDataPanel panel;
		
		SelectionChangeAction(ImportDataPanel panel) {
			this.panel = panel;            
		}
		
		/**
		 * Recomputes the autoname, the preview or instruction text, and the Apply button state
		 * after any combo selection change.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {                
			// Combo listeners are detached while this runs, so any combo change made here does not
			// re-enter. They are reattached at the end.
			panel.removeComboListeners();                    
			panel.setDataSetName();
			
			int lengthX = 0,
			lengthY = 0,
			lengthW = 0;
			
			boolean matchedLengths = false;
			
			if(panel.fXCombo.getSelectedIndex() != -1)
				lengthX = panel.getVectorLength((String)panel.fXCombo.getSelectedItem(), panel.mwsmX);
			
			if(panel.fYCombo.getSelectedIndex() != -1)
				lengthY = panel.getVectorLength((String)panel.fYCombo.getSelectedItem(), panel.mwsmY);
			
			if(panel.fWeightCombo.getSelectedIndex() != -1)
				lengthW = panel.getVectorLength((String)panel.fWeightCombo.getSelectedItem(), panel.mwsmWeight);
			
			// X or Y must have a positive length, and every positive length among X, Y and weights
			// must be equal. For example, X 10 and Y 10 with no weights matches, and X 10 alone
			// matches. X 10 with Y 12 does not, and weights alone never do.
			if(lengthX > 0 || lengthY > 0)
				if(lengthX > 0 && (lengthX == lengthY || lengthY == 0) && (lengthX == lengthW || lengthW == 0))
					matchedLengths = true;
				else if(lengthY > 0 && (lengthY == lengthX || lengthX == 0) && (lengthY == lengthW || lengthW == 0))
					matchedLengths = true;
			
			if(matchedLengths){
				panel.fPreviewPanel.showCard("plot");
				panel.fApplyButton.setEnabled(true);
				
				// The preview is requested from MATLAB with the X and Y items, which may be the
				// NONE string. On status 0 the result is taken as a MemoryImageSource and shown in
				// the "plot" card; any other status only prints a line.
				panel.fMatlab.fevalConsoleOutput("cfswitchyard", new Object[] {"cftoolmakepreview",
						panel.fXCombo.getSelectedItem(), 
						panel.fYCombo.getSelectedItem()}, 1,                                      
						new MatlabListener(){
							public void matlabEvent(MatlabEvent matlabEvent){
								if (matlabEvent.getStatus() != 0){    					
									System.out.println("MATLAB Listener error in SelectionChangeAction.");                        
								} else {                                        
									MemoryImageSource msi = (MemoryImageSource)matlabEvent.getResult();
									Image myImage = panel.fPreviewLabel.createImage(msi);
									ImageIcon icon = new ImageIcon(myImage);
									panel.fPreviewLabel.setIcon(icon);                                        
								}
							}
						});
			}else{
				panel.fApplyButton.setEnabled(false);

				panel.line1.setText("");
				panel.line2.setText("");
				panel.line3.setText("");
				panel.line4.setText("");
				
				if(lengthX > 0){
					MessageFormat toPrint1 = new MessageFormat(fRes.getString("label.lengthX"));
					Object args[] = {new Integer(lengthX)}; 
					
					panel.line1.setText(panel.indent + toPrint1.format(args));
					panel.line4.setText(fRes.getString("label.lengthsMustBeEqual"));
				}
				
				if(lengthY > 0){
					MessageFormat toPrint1 = new MessageFormat(fRes.getString("label.lengthY"));
					Object args[] = {new Integer(lengthY)};
					
					panel.line2.setText(panel.indent + toPrint1.format(args));
					panel.line4.setText(fRes.getString("label.lengthsMustBeEqual"));
				}            		
				
				if(lengthW > 0){
					MessageFormat toPrint1 = new MessageFormat(fRes.getString("label.lengthWeights"));
					Object args[] = {new Integer(lengthW)};
					
					panel.line3.setText(panel.indent + toPrint1.format(args));               		
				}
				
				// With neither X nor Y selected, the initial instructions come back.
				if(lengthX == 0 && lengthY == 0){
					panel.line1.setText(fRes.getString("label.importMsg1"));
					panel.line2.setText(fRes.getString("label.importMsg2"));
					panel.line4.setText("");
				}
				
				panel.fPreviewPanel.showCard("message");
				
				panel.fPreviewLabel.setIcon(null);
			}   	    
			
			panel.addComboListeners();
		}    	    	
	}   
	
	private String checkSelections(){
		String errMessage = null;
		
		int lengthX = 0,
		lengthY = 0,
		lengthW = 0;
		
		boolean matchedLengths = false;
		
		if(fXCombo.getSelectedIndex() != -1)
			lengthX = getVectorLength((String)fXCombo.getSelectedItem(), mwsmX);
		
		if(fYCombo.getSelectedIndex() != -1)
			lengthY = getVectorLength((String)fYCombo.getSelectedItem(), mwsmY);
		
		if(fWeightCombo.getSelectedIndex() != -1)
			lengthW = getVectorLength((String)fWeightCombo.getSelectedItem(), mwsmWeight);
		
		if(lengthX > 0 || lengthY > 0)
			if(lengthX > 0 && (lengthX == lengthY || lengthY == 0) && (lengthX == lengthW || lengthW == 0))
				matchedLengths = true;
			else if(lengthY > 0 && (lengthY == lengthX || lengthX == 0) && (lengthY == lengthW || lengthW == 0))
				matchedLengths = true;
		
		if(!matchedLengths){
			if(lengthX > 0){
				MessageFormat toPrint = new MessageFormat(fRes.getString("label.lengthX"));
				
				Object args[] = {new Integer(lengthX)}; 
				
				errMessage = toPrint.format(args) + "\n";				
			}
			
			if(lengthY > 0){
				MessageFormat toPrint = new MessageFormat(fRes.getString("label.lengthY"));
				
				Object args[] = {new Integer(lengthY)};
				
				if (errMessage == null)
					errMessage = toPrint.format(args) + "\n";				    
				else
					errMessage = errMessage + toPrint.format(args) + "\n";
			}            		
			
			if(lengthW > 0){
				MessageFormat toPrint = new MessageFormat(fRes.getString("label.lengthWeights"));
				
				Object args[] = {new Integer(lengthW)};
				
				if (errMessage == null)
					errMessage = toPrint.format(args) + "\n";                    
				else
					errMessage = errMessage + toPrint.format(args) + "\n";               	
			}
			
			// Instructions are appended when X and Y disagree or when neither is selected.
			if ((lengthX > 0 && lengthY > 0 && lengthX != lengthY) || (lengthX == 0 && lengthY == 0)) {
				if (errMessage == null) {
					errMessage = fRes.getString("label.importMsg1") + "\n" 
					+ fRes.getString("label.importMsg2");
				} else {
					errMessage = errMessage + fRes.getString("label.importMsg1") + "\n" 
					+ fRes.getString("label.importMsg2");
				}				
			} else {
				//If we get here, the x and y lengths agree and the weight
				//vector has a different length.
				if (lengthY == 0) {
					errMessage = errMessage + fRes.getString("label.badWeightLengthX");
				} else {
					errMessage = errMessage + fRes.getString("label.badWeightLengthY");					
				}
			}
		}
		
		return (errMessage);
	}
	
	/**
	 This method is used in autonaming the data set. If the user has not provided
	 an alternative name for the data set then the method sets a default name based on the factors. 
	 The algorithm is as follows:
	 - This method only handles the case where automatic naming is enabled.
	 - If y only is selected, but not x 
	 then name with y.
	 - if x is being used but y is not 
	 then name with x.
	 - else
	 name with y and x, where y is the dependent variable.
	 - If fWeight is selected then append " with " and the weight name.
	 **/
	
	private void setDataSetName(){    	
		// Check to see if auto naming is enabled
		
		if(automaticDataSetName){
			int intX = fXCombo.getSelectedIndex(),
			intY = fYCombo.getSelectedIndex(),
			intW = fWeightCombo.getSelectedIndex();
			
			String itemX, itemY, itemW;
			
			// Get the selected item from the fX combo box.
			
			if(intX == 0 || intX == -1){
				itemX = new String("");
			}else{
				itemX = new String((String) fXCombo.getSelectedItem());
			}
			
			// Get the selected item from the fY combo box.
			
			if(intY == 0 || intY == -1){
				itemY = new String("");
			}else{
				itemY = new String((String) fYCombo.getSelectedItem());
			}
			
			// Get the selected item from the fWeight combo box.
			
			if(intW == 0 || intW == -1){
				itemW = new String("");
			}else{
				itemW = new String((String) fWeightCombo.getSelectedItem());
			}
			
			// Now that the selected items have been extracted from the combo boxes,
			// set the name of the dataset based on what's there.
			
			StringBuffer baseName;
			
			// For example, X "t", Y "v" and weights "w" give "v vs. t with w". Weights alone give
			// just "w", and nothing selected gives "".
			if(itemX.length() == 0)
				baseName = new StringBuffer(itemY);
			else if (itemY.length() == 0)
				baseName = new StringBuffer(itemX);
			else{
				baseName = new StringBuffer(itemY);
				
				baseName.append(" vs. ");
				baseName.append(itemX);
			}
			
			if(itemW.length() != 0){
				if(itemX.length() != 0 || itemY.length() != 0)  
					baseName.append(" with ");
				
				baseName.append(itemW);
			}
			
			StringBuffer defaultStringName = new StringBuffer(baseName.toString());
			
			// Check to make sure that the default data set name is unique.
			
			boolean isDuplicate;
			// The suffix starts at 2 and the scan restarts after each bump until no existing name
			// matches. For example, if "v vs. t" exists, the name becomes "v vs. t (2 )".
			int label = 1;
			do{
				isDuplicate = false;
				
				for (int i = 0; (i < existingNames.length) && !isDuplicate; i++) {
					if (defaultStringName.toString().equals(existingNames[i])) {
						isDuplicate = true;
						
						label++;
						defaultStringName.setLength(0);
						defaultStringName.append(baseName);
						defaultStringName.append(" " + "(" + label + " )");
					}
				}
			}while (isDuplicate == true);
			
			// Detach the listener so that writing the generated name is not taken as a user edit,
			// which would switch autonaming off.
			fDataSetNameTextField.getDocument().removeDocumentListener(this);
			fDataSetNameTextField.setText(defaultStringName.toString());
			fDataSetNameTextField.getDocument().addDocumentListener(this);
		}
	}
	
	static class ApplyAction extends AbstractAction {
		private final ImportDataPanel panel;
		
		ApplyAction(ImportDataPanel panel) {
			this.panel = panel;
			putValue(Action.NAME, "button.createDataSet");
		}
		
		public void actionPerformed(ActionEvent e) {
			panel.applyImport();
		}
	}
	
	private void applyImport() {
		boolean startImport = true;
		Object labels[] = null;		
		
		// The checked name is written back through the document listener, so a pending automatic
		// name counts as a user edit. If the import is then abandoned, autonaming stays off until
		// resetImport runs.
		fDataSetNameTextField.setText(cf.nameChecker (sImportDataPanel, fRes.getString("label.dataSet"), fDataSetNameTextField.getText()));
		String truncatedName = fDataSetNameTextField.getText();
		
		// An empty name from nameChecker means no import and no message.
		if (truncatedName.equals("")) {
			startImport = false;
		} else {
			// Duplicates are checked against DataSetsManager, not the cached existingNames.
			if (DataSetsManager.getDataSetsManager().isDuplicateName(truncatedName)) {
				MessageFormat toPrint = new MessageFormat(fRes.getString("error.duplicateName"));
				Object args[] = {truncatedName};
				startImport = false;
				
				MJOptionPane.showMessageDialog(sImportDataPanel, 
						toPrint.format(args), 
						fRes.getString("title.duplicateName"), 
						MJOptionPane.ERROR_MESSAGE);				
			}
		}
		
		if (startImport) {
			// Unselected combos pass the NONE string. No outputs are requested and no observer is
			// given.
			fMatlab.fevalConsoleOutput("cftool.dataset", 
					new Object[] {fXCombo.getSelectedItem(), fYCombo.getSelectedItem(), fWeightCombo.getSelectedItem(), truncatedName}, 
					0, (CompletionObserver) null);	    			
			resetImport();
		}
	}
	
	static class ViewAction extends AbstractAction {
		private final ImportDataPanel panel;
		
		ViewAction(ImportDataPanel panel) {
			this.panel = panel;
			putValue(Action.NAME, "button.view");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Single selection is assured because View is enabled only for one selected entry.
			String name = (String) panel.fDataSetsList.getSelectedValue();
			ViewData.getViewData().displayViewData(name);
		}
	}
	
	static class RenameAction extends AbstractAction {
		private final ImportDataPanel panel;
		
		RenameAction(ImportDataPanel panel) {
			this.panel = panel;
			putValue(Action.NAME, "button.rename");
		}
		
		public void actionPerformed(ActionEvent e) {
			String oldName = (String) panel.fDataSetsList.getSelectedValue();
			new RenameCFObject((JComponent) e.getSource(), panel.cf.getString("title.renameDataSet"), oldName, "DATASET");
			panel.enableButtons();
		}
	}
	
	static class DeleteAction extends AbstractAction {
		private final ImportDataPanel panel;
		
		DeleteAction(ImportDataPanel panel) {
			this.panel = panel;
			putValue(Action.NAME, "button.delete");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Names are collected before deleting, because the list model changes later through
			// dataSetsStateChangedDeleted.
			final int[] selectedDataSets = panel.fDataSetsList.getSelectedIndices();
			
			String[] dnames = new String[selectedDataSets.length];
			
			for (int i = 0; i < selectedDataSets.length; i++) {
				dnames[i] = (String)panel.fDataSetsListModel.elementAt(selectedDataSets[i]);
			}
			
			DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();			
			dataSetsManager.deleteDataSetsEtal(dnames);				
		}
	}
	
	private void addComboListeners(){    	
		fXCombo.getModel().addListDataListener(fDataListener);
		fXCombo.addActionListener(fSelectionChangeAction);
		fYCombo.addActionListener(fSelectionChangeAction);
		fWeightCombo.addActionListener(fSelectionChangeAction);
	}
	
	private void removeComboListeners(){    	
		fXCombo.getModel().removeListDataListener(fDataListener);
		fXCombo.removeActionListener(fSelectionChangeAction);
		fYCombo.removeActionListener(fSelectionChangeAction);
		fWeightCombo.removeActionListener(fSelectionChangeAction);
	}
	
	public void setPaneFocus(){
		fDataSetNameTextField.requestFocus();
	}   
	
	/**
	 * Workspace model with a synthetic "(None)" row at index 0; real rows are shifted down by one.
	 * The column numbers match the 0 (name) and 2 (size) columns read by getVectorLength.
	 */
	private static class MatlabWSModelWithNone extends MatlabWorkspaceModel {    	
		private final int NAME = 0, VALUE = 1, SIZE = 2, BYTES = 3, CLASS = 4;    	
		
		private final ImportDataPanel panel;
		
		public MatlabWSModelWithNone(ImportDataPanel panel){   		
			this.panel = panel;
		}
		
		/**
		 Returns a Object representing the value for cell (row, column) 
		 in the table. Row 0 is the "(None)" entry.
		 
		 @param row      the row whose value is to be looked up 
		 @param column   the column whose value is to be looked up 
		 @return   the value Object at the cell specified
		 **/
		public Object getValueAt(final int row, final int column) {
			Object probe = "";
			
			if(row == 0)
				switch (column){
				case NAME:
					probe = panel.NONE;
					break;
				case VALUE:
					probe = "0";
					break;
				case SIZE:
					probe = "1x0";
					break;
				case BYTES:
					probe = "0";
					break;
				case CLASS:
					probe = "double";
					break;
				}    			
			else
				probe = super.getValueAt(row-1, column);
			
			return probe;
		}	
		
		public int getRecordCount() {  
			// Counts the added NONE row.
			return super.getRecordCount() + 1;
		}
	}
	
	/**
	 * Returns the length of a row or column vector from the SIZE column, "RxC". For example,
	 * "1x25" gives 25, "25x1" gives 25, "1x1" gives 1 and "3x4" gives 0. The NONE row's "1x0"
	 * gives 0, and a name not found also gives 0. Only the first two tokens are read, and each
	 * must parse as an int.
	 */
	private int getVectorLength(String selectedItem, MatlabWSModelWithNone wsModel){
		int vectLength = 0;
		
		int inList = 0;
		
		while ((inList < wsModel.getRecordCount())) {         		
			String probe = (String) wsModel.getValueAt(inList, 0);
			
			if(probe.equals(selectedItem)){
				probe = (String) wsModel.getValueAt(inList, 2);
				
				StringTokenizer tokenMan = new StringTokenizer(probe, "x");
				
				String size0Str = (String) tokenMan.nextElement(),
				size1Str = (String) tokenMan.nextElement();
				
				int rows = Integer.parseInt(size0Str),
				cols = Integer.parseInt(size1Str);
				
				if(rows == 1)
					vectLength = cols;
				else if(cols == 1)
					vectLength = rows;
				
				break;
			}
			
			inList++;
		}
		
		return vectLength;    	
	}
	
	// Utility method to verify that a member of list is
	// currently in the workspace model, used to set selected
	// index in a combo box. If the item is not in the list then the
	// NONE item is used instead.
	//
	private boolean itemNotInList(String item, MatlabWSModelWithNone wsModel){
		boolean itemNotFound = true;
		
		int inList = 0;
		
		while ((inList < wsModel.getRecordCount()) && itemNotFound){
			String probe = (String) wsModel.getValueAt(inList, 0);
			
			if(item.equals(probe))
				itemNotFound = false;
			
			inList++;
		}
		
		return itemNotFound;
	}
}
