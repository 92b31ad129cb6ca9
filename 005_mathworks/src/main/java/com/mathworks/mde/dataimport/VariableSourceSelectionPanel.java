/*
 * A Swing panel in an import wizard where the user picks how the incoming data becomes variables:
 * as the variables shown in the preview, as one variable per column header, or as one per row
 * header. The constructor builds a radio-button strip above a split pane that holds a variable
 * table and a contents preview, then calls reinitialize to load the variable arrays. Radio-button
 * actions rebuild the shared list model from the stored variable arrays and headers. Selecting a
 * table row swaps a VariableContentsViewer into the preview. finish checks the chosen names
 * against existing variables, asks the user to confirm any overwrite, and then hands a style code
 * and both name arrays to the import proxy.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class VariableSourceSelectionPanel extends MJPanel 
    implements ActionListener
{

    /**
     * Action commands that actionPerformed compares against; each radio button is given one of
     * them.
     */
    private static final String RADIO_PREVIEW = "PREVIEW";
    private static final String RADIO_COL = "COL";
    private static final String RADIO_ROW = "ROW";

    private ImportProxy fImportProxy;

    private MJRadioButton fPreviewButton;
    private MJRadioButton fColButton;
    private MJRadioButton fRowButton;

    /**
     * The four fTrue arrays are parallel and hold the variables as delivered, so preview mode can
     * restore them after column or row mode has replaced the list model's data.
     */
    private String[] fTrueVars;
    private String[] fTrueSizes;
    private long[] fTrueBytes;
    private String[] fTrueClasses;

    /**
     * Names that already exist; finish iterates this array, so it must be non-null by then.
     */
    private String[] fExistingMatlabVariables;

    private ImportVariableListModel fListModel;

    private WorkspaceTable fWorkspaceTable;
    private MJScrollPane fWorkspaceScrollPane;

    private MJPanel fVariablePreviewPanel;

    private File fFileToImport;
    private MJPanel fPreviewPanel;

    /**
     * A null header array disables the matching radio button in setTrueVariableList.
     */
    private String[] fColHeaders;
    private String[] fRowHeaders;

	VariableSourceSelectionPanel(ImportProxy importProxy,
				     File fileToPreview,
				     String[] varNames, String[] sizeLabels,
				     long[] bytes, String[] classNames,
				     String[] colHeaders, String[] rowHeaders,
				     String[] existingVariables)
	{
	    // Order matters: both create methods must run before reinitialize, which needs
	    // fPreviewPanel for its border, fListModel for the data and the buttons for their state.
	    fImportProxy = importProxy;
		setLayout(new BorderLayout());
		MJPanel variableStyleSelectionPanel = createVariableStyleSelectionPanel();
		MJPanel dataPreviewPanel = createDataPreviewPanel();
		add(variableStyleSelectionPanel, BorderLayout.NORTH);
		add(dataPreviewPanel, BorderLayout.CENTER);

		reinitialize(fileToPreview, varNames, sizeLabels, bytes, classNames, colHeaders, rowHeaders, existingVariables);
	}

	private MJPanel createVariableStyleSelectionPanel()
	{
		MJPanel variableStyleSelectionPanel = new MJPanel();
		
		MJRadioButton button = new MJRadioButton(ImportUtils.getResource("vssp.createMatching"));
		button.setMnemonic('P');
		button.setActionCommand(RADIO_PREVIEW);
		button.addActionListener(this);
		// Preview mode is the default, and reinitialize selects it again on each reload.
		button.setSelected(true);
		button.setName("MatchPreview");
		fPreviewButton = button;
		
		button = new MJRadioButton(ImportUtils.getResource("vssp.createColumns"));
		button.setMnemonic('C');
		button.setActionCommand(RADIO_COL);
		button.addActionListener(this);
		button.setName("CreateColumns");
		fColButton = button;
		
		button = new MJRadioButton(ImportUtils.getResource("vssp.createRows"));
		button.setMnemonic('R');
		button.setActionCommand(RADIO_ROW);
		button.addActionListener(this);
		button.setName("CreateRows");
		fRowButton = button;
					
		//button pane
		ButtonGroup buttonGroup = new ButtonGroup();

		buttonGroup.add(fPreviewButton);
		buttonGroup.add(fColButton);
		buttonGroup.add(fRowButton);

		JPanel bp = new JPanel();
		bp.setLayout(new GridLayout(3, 1));
		bp.add(fPreviewButton);
		bp.add(fColButton);
		bp.add(fRowButton);

		variableStyleSelectionPanel.setLayout(new BorderLayout());
		variableStyleSelectionPanel.add(bp, BorderLayout.WEST);

		variableStyleSelectionPanel.setBorder(
		BorderFactory.createTitledBorder(
		ImportUtils.getResource("vssp.checkboxBorder")));
		return variableStyleSelectionPanel;
	}

	/**
	 * Resets the panel to preview mode for a new data source. setSelected does not fire an action
	 * event, so the list is loaded here by setTrueVariableList itself rather than through
	 * actionPerformed.
	 */
	void reinitialize(File fileToPreview,
			  String[] varNames, String[] sizeLabels,
			  long[] bytes, String[] classNames,
			  String[] colHeaders, String[] rowHeaders,
			  String[] existingVariables)
	{
	    fFileToImport = fileToPreview;
	    refreshPreviewBorder();
	    fExistingMatlabVariables = existingVariables;
	    fPreviewButton.setSelected(true);
	    setTrueVariableList(varNames, sizeLabels, bytes, classNames, colHeaders, rowHeaders);
	}

    private void refreshPreviewBorder()
    {
	String s = null;
	// A null file means the data came from the clipboard; otherwise the title shows the file's
	// absolute path.
	if (fFileToImport == null)
	    {
		s = ImportUtils.getResource("vssp.varsInClipboard");
	    }else{
		s = ImportUtils.getResource("vssp.varsInArg", fFileToImport.getAbsolutePath());
	    }

	fPreviewPanel.setBorder(BorderFactory.createTitledBorder(
	BorderFactory.createEmptyBorder(),
	s));
    }

	private void setTrueVariableList(String[] varNames,
					 String[] sizeLabels,
					 long[] bytes,
					 String[] classNames,
					 String[] colHeaders, String[] rowHeaders)
    {
	// The list model and buttons are touched only on the event dispatch thread; from any other
	// thread, the same arguments are replayed later through VariableListUpdater.
	if (SwingUtilities.isEventDispatchThread())
	    {
		String[] selectedVarNames = new String[varNames.length];
		for (int i = 0; i < varNames.length; i++)
		    {
			selectedVarNames[i] = "64";
		    }
		// The model always receives the true variables here, whichever button is selected.
		fListModel.setData(varNames, sizeLabels, bytes, classNames);
		fTrueVars = varNames;
		fTrueSizes = sizeLabels;
		fTrueBytes = bytes;
		fTrueClasses = classNames;
		fColHeaders = colHeaders;
		fRowHeaders = rowHeaders;

		// Falls back to preview mode when column or row mode is selected but the new data has no
		// such headers. The column check sits inside the loop, so it takes effect only when
		// varNames is non-empty.
		for (int i = 0; i < varNames.length; i++)
		    {
			if (colHeaders == null && fColButton.isSelected())
			    {
				fPreviewButton.setSelected(true);
			    }
		    }
		if (rowHeaders == null && fRowButton.isSelected())
		    {
			fPreviewButton.setSelected(true);
		    }
		// Buttons without headers are disabled, which keeps setShownVariableList from reading a
		// null header array through them.
		fColButton.setEnabled(colHeaders != null);
		fRowButton.setEnabled(rowHeaders != null);
	    }else{
		SwingUtilities.invokeLater(new VariableListUpdater(varNames, sizeLabels, bytes, classNames, colHeaders, rowHeaders));
	    }
	
    }


    /**
     * Holds a copy of setTrueVariableList's arguments so that the call can be rerun on the event
     * dispatch thread.
     */
    class VariableListUpdater implements Runnable
    {
	private String[] lVarNames;
	private String[] lSizes;
	private long[] lByteses;
	private String[] lClasses;
	private String[] lColHeaders;
	private String[] lRowHeaders;

	VariableListUpdater(String[] varNames, 
			    String[] sizeLabels,
			    long[] bytes,
			    String[] classNames,
			    String[] colHeaders, String[] rowHeaders)
	{
	    lVarNames = varNames;
	    lSizes = sizeLabels;
	    lByteses = bytes;
	    lClasses = classNames;
	    lColHeaders = colHeaders;
	    lRowHeaders = rowHeaders;
	}

	public void run()
	{
	    setTrueVariableList(lVarNames, lSizes, lByteses, lClasses, lColHeaders, lRowHeaders);
	}
    }

    /**
     * Rebuilds the list model for the selected mode. Column and row modes read only index 0 of the
     * true arrays, so those arrays must be non-empty and fTrueSizes[0] must contain an 'x'.
     */
    private void setShownVariableList()
    {
	if (SwingUtilities.isEventDispatchThread())
	{
	    if(fColButton.isSelected())
		{
		    // One entry per column header, each taking the first variable's class and an equal
		    // integer share of its bytes. Example: size "100x3", 2400 bytes and three headers give
		    // three "100x1" entries of 800 bytes each; 2401 bytes would still give 800 each.
		    int numvars = fColHeaders.length;
		    long[] modByteses = new long[numvars];
		    String[] modClasses = new String[numvars];
		    String[] modSizes = new String[numvars];
		    String prevSize = fTrueSizes[0];
		    String preserualSize = prevSize.substring(0, prevSize.indexOf('x')) + "x1";
		    for (int i = 0; i < numvars; i++)
			{
			    modByteses[i] = (fTrueBytes[0] / numvars);
                            modClasses[i] = fTrueClasses[0];
                            modSizes[i] = preserualSize;
			}
		    fListModel.setData(fColHeaders, modSizes, modByteses, modClasses);
	    
		}

	    if(fRowButton.isSelected())
		{
		    int numvars = fRowHeaders.length;
		    long[] modByteses = new long[numvars];
		    String[] modClasses = new String[numvars];
		    String[] modSizes = new String[numvars];
		    String prevSize = fTrueSizes[0];
		    // Keeps the part from the 'x' onward and prefixes "1", so "100x3" becomes "1x3". With
		    // zero headers the loop never runs, so no division by zero occurs.
		    String preserualSize = "1" + prevSize.substring(prevSize.indexOf('x'));
		    
		    for (int i = 0; i < numvars; i++)
			{
			    modByteses[i] = (fTrueBytes[0] / numvars);
			    modClasses[i] = fTrueClasses[0];
			    modSizes[i] = preserualSize;
			}
		    fListModel.setData(fRowHeaders, modSizes, modByteses, modClasses);
	    
		}

	    // Preview mode restores the arrays saved in setTrueVariableList.
	    if(fPreviewButton.isSelected())
		{
		    fListModel.setData(fTrueVars, fTrueSizes, fTrueBytes, fTrueClasses);
		}
	}else{
	    SwingUtilities.invokeLater(new ShownVariableListUpdater());
	}
    }

    class ShownVariableListUpdater implements Runnable
    {


	public void run()
	{
	    setShownVariableList();
	}
    }

    /**
     * All three commands lead to the same rebuild, because setShownVariableList reads the button
     * state itself.
     */
    public void actionPerformed(ActionEvent ae)
    {
	String command = ae.getActionCommand();

	if (command.equals(RADIO_PREVIEW))
	    {
		setShownVariableList();
	    }
	if (command.equals(RADIO_COL))
	    {
		setShownVariableList();
	    }
	if (command.equals(RADIO_ROW))
	    {
		setShownVariableList();
	    }
    }

	/**
	 * Creates fPreviewPanel, fListModel, fWorkspaceTable, fWorkspaceScrollPane and
	 * fVariablePreviewPanel, which later methods assume are present.
	 */
	private MJPanel createDataPreviewPanel()
	{
	    fPreviewPanel = new MJPanel();
	    fPreviewPanel.setLayout(new BorderLayout());
	    
	    fListModel = new ImportVariableListModel();
	    fWorkspaceTable = new ImportWorkspaceTable(fListModel);
	    fWorkspaceTable.setName("VariableTable");
	    fWorkspaceTable.sortByColumn(1, 0);
	    
	    fWorkspaceScrollPane = new MJScrollPane(fWorkspaceTable);
	    fWorkspaceScrollPane.setName("VariableTableScrollPane");

	    fVariablePreviewPanel = new MJPanel();
	    fVariablePreviewPanel.setLayout(new BorderLayout());
	    
	    MJTextArea noVariableTextArea = new MJTextArea("No variable selected for preview.");
	    noVariableTextArea.setName("NoVariableTextArea");
	    noVariableTextArea.setForeground(com.mathworks.services.ColorPrefs.getTextColor());
	    noVariableTextArea.setBackground(com.mathworks.services.ColorPrefs.getBackgroundColor());
	    noVariableTextArea.setEditable(false);
	    fVariablePreviewPanel.add(noVariableTextArea);
	    // fFileToImport is still null during construction, so the clipboard title shows until
	    // reinitialize sets the file.
	    refreshPreviewBorder();
	    
	    MJSplitPane splitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, fWorkspaceScrollPane, fVariablePreviewPanel);
	    splitPane.setName("VariableSelectionSplitPane");
	    fPreviewPanel.add(splitPane, BorderLayout.CENTER);
	    splitPane.setDividerLocation(.5);
	    // A resize weight of 0.5 gives each side half of any extra width.
	    splitPane.setResizeWeight(.5d);
	
	    resetColors();
	    
	    // Each completed selection change rebuilds the preview through VariableSelectionListener.
	    fWorkspaceTable.getSelectionModel().addListSelectionListener(new VariableSelectionListener());
		return fPreviewPanel;
	}

    private String[] getOrigNamesOfVarsToImport()
    {
	return fListModel.getApprovedVariables();
    }
    private String[] getNewNamesOfVarsToImport()
    {
	return fListModel.getApprovedNewVariables();
    }

    /**
     * Returns false when the user declines the overwrite; otherwise requests the import with style
     * 0 for preview, 1 for rows or 2 for columns, along with the original and new names from the
     * model.
     */
    boolean finish()
    {
	boolean ready = getProceedConfirmation(findMatchingStrings(fExistingMatlabVariables, getNewNamesOfVarsToImport()));
		    
	if (ready)
	{
	    int style = 0;
	    if (fRowButton.isSelected())
		{
		    style = 1;
		}
	    if (fColButton.isSelected())
		{
		    style = 2;
		}
	    fImportProxy.requestFinish(style, null, getOrigNamesOfVarsToImport(), getNewNamesOfVarsToImport());
	}
	return ready;
    }

    /**
     * Returns the entries of primaryArray that also appear in secondaryArray, in primaryArray's
     * order. The break adds each primary entry at most once, but repeated entries in primaryArray
     * appear repeatedly. Example: {"a","b","c"} against {"c","a"} gives {"a","c"}.
     */
    private String[] findMatchingStrings(String[] primaryArray, String[] secondaryArray)
    {
	Vector result = new Vector();
	for (int i = 0; i < primaryArray.length; i++)
	    {
		for (int j = 0; j < secondaryArray.length; j++)
		    {
			if (primaryArray[i].equals(secondaryArray[j]))
			    {
				result.add(primaryArray[i]);
				break;
			    }
		    }
	    }
	String[] rs = new String[result.size()];
	for (int i = 0; i < rs.length; i++)
	{
	    rs[i] = (String)result.elementAt(i);
	}
	return rs;
    }

    /**
     *
     * @param listToConfirm String Array of names that get overwritten
     * @return boolean true if the user selected to continue import anyway
     */
    private boolean getProceedConfirmation(String[] listToConfirm)
    {
	
	// An empty list means nothing is overwritten, so the method returns true without a dialog. One
	// or two names are quoted in the message; three or more get a generic text.
	boolean ready = true;
	if (listToConfirm.length > 0)
	{
	    String s0;
	    String s1;
	    switch (listToConfirm.length)
	    {
	    case 1:
		s0 = ImportUtils.getResource("vssp.overwrite.start.one", listToConfirm[0]);
		s1 = ImportUtils.getResource("vssp.overwrite.finish.single");
		break;
	    case 2:
		s0 = ImportUtils.getResource("vssp.overwrite.start.two", listToConfirm[0], listToConfirm[1]);
		s1 = ImportUtils.getResource("vssp.overwrite.finish.plural");
		break;
	    default:
		s0 = ImportUtils.getResource("vssp.overwrite.start.many");
		s1 = ImportUtils.getResource("vssp.overwrite.finish.plural");
		break;
	    }
	    // The result is true only when the dialog's answer equals YES_OPTION.
	    ready = (MJOptionPane.showConfirmDialog(this, s0 + "\n\n" + s1 + "\n\n", ImportUtils.getResource("dialog.title"), MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE) == MJOptionPane.YES_OPTION) ? true : false;  
	}
	return ready;
    }

	/**
	 * Reapplies the preference colors to the table, its viewport and the preview content. A viewer
	 * recolors itself; the placeholder text area is colored directly.
	 */
	void resetColors()
	{
	    Color fore = com.mathworks.services.ColorPrefs.getTextColor();
	    Color back = com.mathworks.services.ColorPrefs.getBackgroundColor();

	    Component preview = fWorkspaceScrollPane.getViewport();

	    fWorkspaceTable.setForeground(fore);
	    preview.setForeground(fore);
	    fWorkspaceTable.setBackground(back);
	    preview.setBackground(back);
	    
	    // Assumes the preview panel always has at least one child. Both
	    // cleanupVariablePreviewPanel callers in this class refill it right afterward, except
	    // cleanup.
	    Component varCompFromPanel = fVariablePreviewPanel.getComponent(0);
	    if (varCompFromPanel instanceof VariableContentsViewer)
		{
		    ((VariableContentsViewer) varCompFromPanel).resetColors();
		}else{
		    varCompFromPanel.setForeground(fore);
		    varCompFromPanel.setBackground(back);
		}
	}


    /**
     * A table over the import list model whose edits are watched by an observer on the same model,
     * which shows failures in a dialog. Its popup menu offers only the editing action at index 1.
     */
    class ImportWorkspaceTable extends WorkspaceTable
    {
	/**
	 * Create a <code>WorkspaceTable</code> for the variables to import.
	 */
	ImportWorkspaceTable(ImportVariableListModel varListModel)
	{
	    super(varListModel);
	    ObserverAdapter editingObserver = new ObserverAdapter(varListModel);
	    setEditingObserver(editingObserver);
	    editingObserver.enableEditingFailureDialog(this,
						       ImportUtils.getResource("dialog.title"));
	    MJPopupMenu selectionPopupMenu = new MJPopupMenu();
	    selectionPopupMenu.add(getEditingActions()[1]);
	    setSelectionPopupMenu(selectionPopupMenu);
	}

	public void addNotify()
	{ 
	    super.addNotify();
	    // Lays out again once the table has a native peer.
	    doLayout();
	}

    }
    
    class VariableSelectionListener
	implements ListSelectionListener
    {
	public void valueChanged(ListSelectionEvent lse)
	{
	    // Intermediate events during a drag are skipped, so the preview is rebuilt once per
	    // finished selection.
	    if (!lse.getValueIsAdjusting()) //finish selected event, if more than one row
		{
		    int selectedRow = fWorkspaceTable.getSelectedRow();
		    
		    // The old viewer is cleaned up and removed before a new component is added, so the
		    // panel holds a single child.
		    cleanupVariablePreviewPanel(fVariablePreviewPanel);

		    if (selectedRow != -1) //something still selected after event
			{
			    // Model column 1 is mapped to its view position so the lookup still works if the
			    // columns have been reordered; getTrueName maps the displayed value back to its
			    // source name.
			    String selectedVarNameColor = (String) fWorkspaceTable.getValueAt(selectedRow, 
											      fWorkspaceTable.convertColumnIndexToView(1));		    
			    
			    String selectedTrueVarName = fListModel.getTrueName(selectedVarNameColor);

			    String vcfVarName = selectedTrueVarName;

			    int columnToSelect = -1;
			    int rowToSelect = -1;

			    // In column or row mode, the viewer shows the variable "data" at a one-based
			    // index: a header at array index 2 gives column 3. With duplicate headers the last
			    // match wins; the unused index stays -1.
			    if (fColButton.isSelected())
				{
				    vcfVarName = "data";
				    for (int i = 0; i < fColHeaders.length; i++)
					{
					    if (fColHeaders[i].equals(selectedTrueVarName))
						{
						    columnToSelect = i + 1;
						}
					}
				}

			    if (fRowButton.isSelected())
				{
				    vcfVarName = "data";
				    for (int i = 0; i < fRowHeaders.length; i++)
					{
					    if (fRowHeaders[i].equals(selectedTrueVarName))
						{
						    rowToSelect = i + 1;
						}
					}
				}
			    
			    VariableContentsViewer vcf = new VariableContentsViewer(fImportProxy, new ValueSpecification(vcfVarName, rowToSelect, columnToSelect));
			    vcf.setName("VariablecontentsViewer");
			    fVariablePreviewPanel.add(vcf, BorderLayout.CENTER);
			}else{
			    // Unlike the initial placeholder, this one is not given the preference colors
			    // until resetColors runs again.
			    MJTextArea noVariableTextArea = new MJTextArea("No variable selected");
			    noVariableTextArea.setEditable(false);
			    noVariableTextArea.setName("NoVariableTextArea");
			    fVariablePreviewPanel.add(noVariableTextArea);
			}
		    // Both calls are needed after swapping children so that the new component is laid out
		    // and drawn.
		    fVariablePreviewPanel.revalidate();
		    fVariablePreviewPanel.repaint();
		}
	}
    }

	boolean isBackAvailable()
	{
	    return true;
	}

	/**
	 * Detaches children and drops references; the panel must not be used afterward, since most
	 * methods would then dereference null fields.
	 */
	public void cleanup()
	{
	    removeAll();
	    fImportProxy = null;
	    fWorkspaceTable.cleanup();
	    fWorkspaceTable = null;
	    fWorkspaceScrollPane.setViewportView(null);
	    fWorkspaceScrollPane = null;
	    fListModel = null;
	    // The preview panel is not a child of this panel, so its viewers need explicit cleanup
	    // here.
	    cleanupVariablePreviewPanel(fVariablePreviewPanel);
	    fVariablePreviewPanel = null;
	}


    /**
     * Cleans up each VariableContentsViewer child before removing all children; a null panel is
     * ignored.
     */
    private void cleanupVariablePreviewPanel(MJPanel vpp)
    {
	if(vpp != null)
	    {
		Component[] previewComponentArray = vpp.getComponents();
		for (int i = 0; i < previewComponentArray.length; i++)
		    {
			Component previewComp = previewComponentArray[i];
			if (previewComp instanceof VariableContentsViewer)
			    {
				((VariableContentsViewer) previewComp).cleanup();
			    }
		    }
	 
		vpp.removeAll();
	    }
    }
}
