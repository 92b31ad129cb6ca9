/*
 * Shows one dataset from a MATLAB-side database object in a dialog and lets the user edit
 * exclusions, choose a source dataset and choose where results are written. reset stores the
 * database object, clears both table models on the Swing event thread and asks MATLAB for
 * "getstate". That result arrives in matlabEvent, which fills the data set combo. Selecting an
 * entry sends "setposition", whose result goes to UpdateTableCallback; it rebuilds the raw and
 * modified tables and re-enables the controls. Cell edits in the raw table are sent back as
 * "update". Close, window events and dispose each send "close", and the disposed flag keeps a
 * disposed dialog from being shown again until the next reset.
 */
package com.mathworks.toolbox.control.preprocess;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.util.MJComboBoxForLongStrings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements ActionListener for its three main buttons, MatlabListener for the "getstate" result
 * and WindowListener for its own window events.
 */
class Preprocess extends MJDialog implements ActionListener, MatlabListener, WindowListener 
{

	private static final long serialVersionUID = 24362462L;
	public Matlab fMatlab;
	/**
	 * Set by dispose and cleared by reset; while it is true, show returns without showing
	 * anything.
	 */
	public boolean disposed = false;
	/**
	 * Placeholder put in the data set combo when MATLAB reports no names; setBusyEnabled compares
	 * the selection with it to keep the buttons disabled.
	 */
	public final String NONE = "(none)";
	public final String COPY = " copy ";
	public final String CB_COL_NAME = " ";

	private MJComboBoxForLongStrings fDataSetsCombo;
	/**
	 * Lists existing destination datasets; it is enabled only while existSaveRadio is selected.
	 */
	public MJComboBoxForLongStrings fNodesCombo;
	private DataSetsComboListener fDataSetsComboListener;
	private PreprocessTable fExcludeTable;
	private MJTable fModDataTable;
	private ExcludeTableModelListener fExcludeTableModelListener;
	private ExclusionPanel fExclusionPanel;
	private FilterPanel fFilterPanel;
	private InterPanel fInterPanel;
	private MJButton fExcludeViaGraphButton;		
	public GreyEditBox fNewNodeText;
	private MJButton fAddButton; 
	private MJButton fCloseButton; 
	public MJButton fHelpButton; 
	public MJRadioButton newSaveRadio;
	public MJRadioButton existSaveRadio;

	private clearMouseCallback fclearMouseCallback;
	private Dimension comboSize;
	/**
	 * Filled from the fourth result returned to UpdateTableCallback.
	 */
	private String timeUnits;
	private UpdateTableCallback fUpdateTableCallback;
	private String fname;
	/**
	 * Passed as the first argument of every MATLAB call; it is null until reset sets it.
	 */
	public UDDObject fGUIdatabase;

	/**
	 * Three headers that reset puts on both table models.
	 */
	private String[] defaultColumnNames = {"time", "", ""};
	/**
	 * Backs fExcludeTable; UpdateTableCallback and reset rebuild it in place, so the table keeps
	 * the same model object.
	 */
	private PreprocessTableModel model = new PreprocessTableModel();
	private ModifiedDataModel modDataModel = new ModifiedDataModel();

	/**
	 * Goes through the overridden show, so a disposed dialog stays hidden; toFront then raises it
	 * if it is shown.
	 */
	public void showPreprocess() {
		show();
		toFront();
	}

	public PreprocessTable getTable() {
		return fExcludeTable;
	}
	
	public MJTable getModDataTable() {
		return fModDataTable;
	}

	/**
	 * Builds and wires the components. inputdatabase goes only to the raw table, so fGUIdatabase
	 * stays null until reset is called.
	 */
	public Preprocess(MJFrame owner, UDDObject inputdatabase)
	{
		super(owner);

		fMatlab = new Matlab();

		fExcludeTable = new PreprocessTable(model, fMatlab, inputdatabase);
		fModDataTable = new MJTable(modDataModel);
		fModDataTable.setRowSelectionAllowed(false);
		fModDataTable.setColumnSelectionAllowed(false);

		fDataSetsCombo = new MJComboBoxForLongStrings();
		fDataSetsComboListener = new DataSetsComboListener();
		fclearMouseCallback = new clearMouseCallback();
		fUpdateTableCallback = new UpdateTableCallback();
		fExcludeViaGraphButton = new MJButton("Exclude Graphically");
		fAddButton = new MJButton("Add"); 
		fCloseButton = new MJButton("Close"); 
		fHelpButton = new MJButton("Help"); 

		// Renderer for cell formatting:
		fModDataTable.setDefaultRenderer(stringClass==null?stringClass=this.loadClass("java.lang.String"):stringClass, new PreprocessRenderer());
		// Each cell class gets its own PreprocessRenderer. The Class objects are looked up once by
		// name and cached in the static fields.
		fModDataTable.setDefaultRenderer(doubleClass==null?doubleClass=this.loadClass("java.lang.Double"):doubleClass, new PreprocessRenderer());
		fModDataTable.setDefaultRenderer(integerClass==null?integerClass=this.loadClass("java.lang.Integer"):integerClass, new PreprocessRenderer());
		fModDataTable.getTableHeader().setReorderingAllowed(false);
		fExcludeTable.setCellSelectionEnabled(true);
		fExcludeTable.setPreferredScrollableViewportSize(new Dimension(50,150));
		fModDataTable.setPreferredScrollableViewportSize(new Dimension(50,150));

		// Created here but attached to the model only by reset and UpdateTableCallback, after they
		// finish rebuilding it.
		fExcludeTableModelListener = new ExcludeTableModelListener();

		fExcludeViaGraphButton.addActionListener(this);
		fAddButton.addActionListener(this);
		fCloseButton.addActionListener(this);
		fDataSetsCombo.addItemListener(fDataSetsComboListener);
		setTitle("Data Preprocessing Tool");
		setName("Preprocess Dialog");

		layoutPreprocess();

		this.addWindowListener(this);
		// pack runs after layoutPreprocess, so the dialog size comes from the laid-out components.
		this.pack();

	} // constructor


	public ExclusionPanel getExclusionPanel() {
		return fExclusionPanel;
	}

	public FilterPanel getFilterPanel() {
		return fFilterPanel;
	}

	public InterPanel getInterPanel() {
		return fInterPanel;
	}

	/**
	 * Nests the panels: a top row with source and destination, a titled "Data Editing" area with
	 * the tab of tables and the rule tabs, a "Missing Data Handling" area, and the button bar at
	 * the bottom.
	 */
	private void layoutPreprocess()  {
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout(5,5));
		int horizinset = 10;

		MJPanel jp = new MJPanel(new BorderLayout(5,5));
		MJPanel jpStupid = new MJPanel(new BorderLayout(5,5));
		EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);

		MJPanel jpExpts = new MJPanel(new BorderLayout(5,5));

		ButtonGroup SaveToButtonGroup = new ButtonGroup();
		existSaveRadio = new MJRadioButton("existing dataset");
		newSaveRadio = new MJRadioButton("new dataset");
		// "New dataset" is the default, which matches the combo being disabled below while the
		// text box stays enabled.
		newSaveRadio.setSelected(true);

		// Each radio gets its own listener instance; each one recomputes the enabled states from
		// the current selection, so the order of events does not matter.
		newSaveRadio.addActionListener(new radioListener());
		existSaveRadio.addActionListener(new radioListener());

		SaveToButtonGroup.add(existSaveRadio);
		SaveToButtonGroup.add(newSaveRadio);
		fNodesCombo = new MJComboBoxForLongStrings();
		fNodesCombo.setEnabled(false);
		fNewNodeText = new GreyEditBox( 8);

		// Top row: source data set and where the results are written
		MJPanel NorthPanel = new MJPanel(new BorderLayout(5,0));
		MJPanel SpreadSheet = new MJPanel(new GridBagLayout());
		GridBagConstraints gbctop = new GridBagConstraints();
		gbctop.fill = GridBagConstraints.NONE;
		gbctop.insets = new Insets(5,0,5,0);
		gbctop.gridwidth = 1;
		gbctop.anchor = GridBagConstraints.WEST;
		gbctop.gridx = 0;
		SpreadSheet.add(new MJLabel(" Modify data from "), gbctop);
		gbctop.anchor = GridBagConstraints.WEST;
		gbctop.gridx = 1;
		SpreadSheet.add(fDataSetsCombo, gbctop);

		gbctop.anchor = GridBagConstraints.EAST;
		gbctop.gridx = 2;
		SpreadSheet.add(new MJLabel("       Write results to: "), gbctop);

		MJPanel existPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, horizinset, 5));
		existPanel.add(existSaveRadio);
		existPanel.add(fNodesCombo);

		gbctop.anchor = GridBagConstraints.WEST;
		gbctop.gridx = 3;
		SpreadSheet.add(existPanel, gbctop);

		MJPanel newPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, horizinset, 5));
		newPanel.add(newSaveRadio);
		newPanel.add(fNewNodeText);

		gbctop.anchor = GridBagConstraints.EAST;
		gbctop.gridx = 4;
		// REMAINDER makes this the last cell of the row.
		gbctop.gridwidth = GridBagConstraints.REMAINDER;
		SpreadSheet.add(newPanel, gbctop);

		NorthPanel.add(SpreadSheet, BorderLayout.WEST);

		MJPanel jpTrace = new MJPanel(new BorderLayout(5,5));
		JTabbedPane TraceTabs = new JTabbedPane();
		TraceTabs.add("Raw data", new MJScrollPane(fExcludeTable));
		TraceTabs.add("Modified data", new MJScrollPane(fModDataTable));

		// The resource below is looked up relative to the Preprocess class's package.
		Class thisclass = preprocessClass==null?preprocessClass=this.loadClass("com.mathworks.toolbox.control.preprocess.Preprocess"):preprocessClass;
		ImageIcon rawdataimage = new ImageIcon(thisclass.getResource("resources/tablelegend.gif"));
		JLabel rawdataJL = new JLabel(rawdataimage);
		jpTrace.add(TraceTabs, BorderLayout.CENTER);

		jp.add(jpTrace, BorderLayout.CENTER);

		JTabbedPane ExptTabs = new JTabbedPane();
		fExclusionPanel = new ExclusionPanel(this);
		ExptTabs.add("Exclusion Rules",fExclusionPanel);
		fFilterPanel = new FilterPanel();
		ExptTabs.add("Detrend/Filtering",fFilterPanel);
		
		// Not added to the rule tabs; it goes into the "Missing Data Handling" panel instead.
		fInterPanel = new InterPanel();

		// Table legend and the exclude button go below the tables
		Box MiddleSouthButtonBox = new Box(BoxLayout.X_AXIS);
		MiddleSouthButtonBox.add(rawdataJL);
		MiddleSouthButtonBox.add(Box.createHorizontalGlue());
		MiddleSouthButtonBox.add(fExcludeViaGraphButton);

		jp.add(MiddleSouthButtonBox, BorderLayout.SOUTH);

		MJPanel jpLOLO = new MJPanel(new BorderLayout(5,5));
		jpLOLO.add(jp, BorderLayout.CENTER);
		// The rule tabs sit to the right of the tables.
		jpLOLO.add(ExptTabs, BorderLayout.EAST);
		jpLOLO.setBorder(new CompoundBorder(new TitledBorder("Data Editing"), eb));

		MJPanel jpLOLO2 = new MJPanel(new BorderLayout());
		jpLOLO2.setBorder(BorderFactory.createTitledBorder("Missing Data Handling"));
		jpLOLO2.add(fInterPanel, BorderLayout.WEST);

		jpExpts.add(NorthPanel, BorderLayout.NORTH);
		jpExpts.add(jpLOLO, BorderLayout.CENTER);
		jpExpts.add(jpLOLO2, BorderLayout.SOUTH);

		// South Button Panel
		Box b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalGlue());

		MJPanel jb2 = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		jb2.add(fAddButton);
		jb2.add(fCloseButton);
		jb2.add(fHelpButton);
		b.add(jb2);

		jpStupid.add(jpExpts, BorderLayout.CENTER);
		jpStupid.add(b, BorderLayout.SOUTH);
		contentPane.add(jpStupid);
	} //layoutPreprocess()

	/**
	 * Always queued on the event thread, even when called from it, so the title changes later
	 * rather than at once.
	 */
	public void setTitleLabel(String newName)
	{
		SwingUtilities.invokeLater(new TitleUpdateThreadSafe(newName));
	}

	private class TitleUpdateThreadSafe implements Runnable 
	{
		private String titletext;

		public TitleUpdateThreadSafe(String newName)
		{
			titletext = newName;
		}

		public void run()
		{
			setTitle(titletext);
		}
	}

	/**
	 * Runs the update at once on the event thread; otherwise it queues it.
	 */
	public void setNodeComboContents(String[] nodenames) {
		nodeComboUpdate NCU = new nodeComboUpdate(nodenames);
		if (SwingUtilities.isEventDispatchThread()) {
			NCU.run();
		} else {
			SwingUtilities.invokeLater(NCU);
		}
	} //setNodeComboContents()

	/**
	 * Replaces every destination entry, then sets the preferred width of the data set combo to
	 * that of the exclude button and keeps the combo's own height.
	 */
	private class nodeComboUpdate implements Runnable {
		private String[] nodenames;

		public nodeComboUpdate(String[] nodes) {
			nodenames = nodes;
		}

		public void run() {
			fNodesCombo.removeAllItems();
			for (int i=0; i<nodenames.length; i++) {
				fNodesCombo.addItem(nodenames[i]);
			}
			Dimension dcombobox = fExcludeViaGraphButton.getPreferredSize();
			comboSize = fDataSetsCombo.getPreferredSize();
			// For example, a button preferred at 140x25 and a combo at 90x22 leave the combo
			// preferred at 140x22.
			comboSize.width = dcombobox.width;
			fDataSetsCombo.setPreferredSize(comboSize);
		} // nodeComboUpdate.run()
	} //nodeComboUpdate

	/**
	 * Passing true enables the controls. The combo always follows the argument, but the two
	 * buttons follow it only while the selection is not NONE; otherwise they stay disabled.
	 */
	public void setBusyEnabled(boolean busy)  {
		fDataSetsCombo.setEnabled(busy);
		String strSelectedNode = (String)fDataSetsCombo.getSelectedItem();
		if (strSelectedNode.equals(NONE)) {
			fExcludeViaGraphButton.setEnabled(false);
			fAddButton.setEnabled(false);
		} else {
			fExcludeViaGraphButton.setEnabled(busy);
			fAddButton.setEnabled(busy);
		}
	}

	private void updateTable(String dbName)	 {
		// Asks for four outputs, which are handled by UpdateTableCallback just like the
		// "setposition" result.
		fMatlab.fevalConsoleOutput("getdata", new Object[]{fGUIdatabase, dbName}, 4, fUpdateTableCallback);
	} // updateTable()

	/**
	 * Expects four results: the time vector, the channel data stored column by column, the column
	 * labels and the time units.
	 */
	class UpdateTableCallback implements MatlabListener   {
		public void matlabEvent(MatlabEvent e)	   {
			if (e.getStatus() == 0) {
				if (model.getTableModelListeners().length > 0) {
					// Detached during the rebuild so that no events reach
					// ExcludeTableModelListener, which sends "update" to MATLAB on UPDATE events.
					model.removeTableModelListener(fExcludeTableModelListener);
				}
				model.setRowCount(0);
				Object[] results = (Object[])e.getResult();
				int nrows, ncols;

				double[] time = (double[])results[0];
				double[] data = (double[])results[1];
				String[] channellabels = (String[])results[2];
				// Both names refer to the same array, so the stars added by the loop below are
				// written into the label array received from MATLAB.
				String[] modDataColNames = (String[])results[2];

				timeUnits = (String)results[3];

				nrows = time.length;
				// data holds the channels column by column
				ncols = data.length/nrows;

				// One extra column for time ahead of the channels.
				model.setColumnCount(ncols+1);
				model.setColumnIdentifiers(channellabels);

				Object[] dataArray = new Object[ncols+1];
				// Exclusion flags use the same column-major index as data and all start false.
				boolean[] manexcluded = new boolean[nrows*ncols];
				boolean[] modexcluded = new boolean[nrows*ncols];
				for(int k=0; k<nrows; ++k) {
					dataArray[0] = new Double(time[k]);
					for(int n=0; n<ncols; ++n) {
						// With nrows 100, row k=5 of channel n=2 reads data[205].
						dataArray[n+1] = new Double(data[k+n*nrows]);
						manexcluded[k + n*nrows] = false;
						modexcluded[k + n*nrows] = false;
					}
					model.addRow(dataArray);
				}
				model.setStatus(manexcluded, modexcluded);
				modDataModel.setData(time, data);
				// Starts at 1, so the label of the first column gets no star.
				for (int lewp=1; lewp<modDataColNames.length; ++lewp) {
					modDataColNames[lewp] = modDataColNames[lewp] + "*";
				}
				modDataModel.setColumnIdentifiers(modDataColNames);
				// Re-enables the controls disabled by DataSetsComboListener; the error branch does
				// this too, so the dialog is not left disabled.
				setBusyEnabled(true);
				// Attached again only once the model holds the new rows and status.
				model.addTableModelListener(fExcludeTableModelListener);
			} else {
				System.out.println("MATLAB Listener error in UpdateTableCallback.");
				setBusyEnabled(true);
			}
		} // matlabEvent()
	} // class UpdateTableCallback


	// Add ItemListener to track when data sets are selected
	class DataSetsComboListener implements ItemListener    {
		public void itemStateChanged(ItemEvent e)	   {
			// Reacts only to SELECTED, so the DESELECTED event paired with each change sends
			// nothing.
			if (e.getStateChange()==ItemEvent.SELECTED) {
				setBusyEnabled(false);
				// Disables the controls until the callback runs, then sends the combo's zero-based
				// index and the chosen name, asking for four outputs.
				fMatlab.feval("setposition", new Object[]{fGUIdatabase, new Integer(fDataSetsCombo.getSelectedIndex()), (String)fDataSetsCombo.getSelectedItem()}, 4, fUpdateTableCallback);
			}
		}
	} // class DataSetsComboListener

	// Restores the default cursor once MATLAB's "edit" call has returned
	class clearMouseCallback implements MatlabListener	{
		public void matlabEvent(MatlabEvent e) {
			// On error the wait cursor set by actionPerformed stays in place.
			if (e.getStatus() == 0) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} else {
				System.out.println("MATLAB Listener error in clearMouseCallback.");
			}
		} 
	} 

	/**
	 * Each button is tested separately against the event source; an unknown source does nothing.
	 */
	public void actionPerformed(ActionEvent e)	{
		if ((Component)e.getSource()==fExcludeViaGraphButton) {
			// The wait cursor stays until clearMouseCallback receives MATLAB's reply.
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			fMatlab.feval("edit", new Object[]{fGUIdatabase}, 0, fclearMouseCallback);
		}

		if ((Component)e.getSource()==fCloseButton) {
			// Sent with no observer, so nothing waits for the reply. The dialog is hidden, not
			// disposed, so showPreprocess can bring it back.
			fMatlab.fevalConsoleOutput("close", new Object[]{fGUIdatabase}, 0, (CompletionObserver)null);
			this.hide();
		}

		if ((Component)e.getSource()==fAddButton) {
			// Sent without waiting for a reply, with false as the second argument.
			fMatlab.fevalConsoleOutput("create", new Object[]{fGUIdatabase,new Boolean(false)}, 0, (CompletionObserver)null);
		}

	}

	// Listen for changes to the exclusion table.
	class ExcludeTableModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// Only UPDATE events, such as cell edits, are forwarded; each sends the whole manual
			// exclusion array with true.
			if (e.getType() == TableModelEvent.UPDATE) {
				fMatlab.fevalConsoleOutput("update", new Object[]{fGUIdatabase, ((PreprocessTableModel)fExcludeTable.getModel()).getManStatus(), new Boolean(true)}, 0, (CompletionObserver)null);
			}
		} 
	}

	// Listen for changes to the "Save as" fields
	class radioListener implements ActionListener {
		/**
		 * Keeps exactly one of the destination inputs enabled: the combo for an existing dataset,
		 * the text box for a new one.
		 */
		public void actionPerformed(ActionEvent e) {
			if (existSaveRadio.isSelected()) {
				fNewNodeText.setEnabled(false);
				fNodesCombo.setEnabled(true);
			} else { // newSaveRadio.isSelected()
				fNewNodeText.setEnabled(true);
				fNodesCombo.setEnabled(false);
			}
		} 
	} 

	//	 WindowListener interface methods

	public void windowActivated(WindowEvent e) {}

	/**
	 * Does the same as the Close button.
	 */
	public void windowClosing(WindowEvent e) 
	{
		fMatlab.fevalConsoleOutput("close", new Object[]{fGUIdatabase}, 0, (CompletionObserver)null);
		this.hide();
	}

	public void windowClosed(WindowEvent e) {
		// Sends "close" again once the window is gone; together with dispose and windowClosing,
		// MATLAB can get "close" more than once.
		fMatlab.fevalConsoleOutput("close", new Object[]{fGUIdatabase}, 0, (CompletionObserver)null);
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}


	// Called when MATLAB returns from "getstate"
	public void matlabEvent(MatlabEvent e) {
		if (e.getStatus() != 0) 
		{
			System.out.println("MATLAB Listener error in @preprocess/getnames.");
		} 
		else 
		{
			Object[] results = (Object[])e.getResult();
			// names fill the combo; positions holds a one-based index of the dataset to select.
			String[] names = (String[])results[0];
			double[] positions = (double[])results[1];
			fDataSetsCombo.removeAllItems();
			// With no names, NONE is the only entry and the loop below adds nothing.
			if (names.length==0) 
			{
				fDataSetsCombo.addItem(NONE);
				fExcludeViaGraphButton.setEnabled(false);
				fAddButton.setEnabled(false);
			}
			for (int i=0; i<names.length; i++) 
			{
				fDataSetsCombo.addItem(names[i]);
			}
			if (positions.length > 0) 
			{
				// One-based: a position of 3 selects index 2. Zero or a negative value leaves the
				// selection as the combo set it.
				if (positions[0] > 0) {
					fDataSetsCombo.setSelectedIndex((int)positions[0] - 1);
				}
			}
			// Keep the data set combo as wide as the exclude button
			Dimension dcombobox = fExcludeViaGraphButton.getPreferredSize();
			comboSize = fDataSetsCombo.getPreferredSize();
			comboSize.width = dcombobox.width;
			fDataSetsCombo.setPreferredSize(comboSize);
		}
	}


	/**
	 * Resets the tables and panels on the event thread, at once or queued, and then asks MATLAB
	 * for "getstate" with two outputs. The reply goes to this dialog's matlabEvent.
	 */
	public void reset(UDDObject GUIdatabase) {
		fGUIdatabase = GUIdatabase;
		disposed = false;
		Runnable setup = new Runnable() {
      public void run() {
				// Detached so that clearing the headers and rows sends no "update" to MATLAB.
				if (model.getTableModelListeners().length > 0) {
					model.removeTableModelListener(fExcludeTableModelListener);
				}
				model.setColumnIdentifiers(defaultColumnNames);
				modDataModel.setColumnIdentifiers(defaultColumnNames);
				model.setRowCount(0);
				model.addTableModelListener(fExcludeTableModelListener);
				fExclusionPanel.reset();
				fInterPanel.reset();
				fFilterPanel.reset();
      }
    };
    if(!SwingUtilities.isEventDispatchThread()) {
    	SwingUtilities.invokeLater(setup);    	
    } else {
    	setup.run();    	
    }
		fMatlab.feval("getstate", new Object[]{fGUIdatabase}, 2, this);
	}

	/**
	 * Sends "close" first and sets disposed at once, so show refuses even before a queued window
	 * disposal has run.
	 */
	public void dispose() {
		fMatlab.fevalConsoleOutput("close", new Object[]{fGUIdatabase}, 0, (CompletionObserver)null);
    Runnable setup = new Runnable() {
      public void run() {
      	// Calls the dialog's inherited dispose and skips this override, so the method does not
      	// call itself.
      	Preprocess.super.dispose();
      }
    };
    disposed = true;
    if(!SwingUtilities.isEventDispatchThread()) {
    	SwingUtilities.invokeLater(setup);    	
    } else {
    	setup.run();    	
    }
	}
	
	/**
	 * Blocks showing after dispose until reset clears the flag.
	 */
	public void show() {
		if(disposed) {
			return;
		}
		super.show();
	}

	/**
	 * Runs the dialog alone with no owner and no database object, so any MATLAB call receives a
	 * null database.
	 */
	public static void main(String args[]) 
	{
		Preprocess pdlg = new Preprocess((MJFrame)null, (UDDObject)null);

		pdlg.addWindowListener(new WindowAdapter() 
		{
			public void windowClosed(WindowEvent e)	   {
				System.exit(0);
			}
		} 
		    );
		// DISPOSE_ON_CLOSE makes closing fire windowClosed, which exits through the adapter above.
		pdlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pdlg.setVisible(true);
	}


	// Cached class objects, looked up once by name
	static Class stringClass, doubleClass, integerClass, preprocessClass ;

	/**
	 * Turns the checked ClassNotFoundException into an error, so the lookups can sit inside
	 * expressions with no try block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
