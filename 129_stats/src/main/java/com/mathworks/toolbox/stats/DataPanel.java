/*
 * Builds the Swing panel that turns MATLAB workspace variables into distribution-fitting data sets
 * and manages the data sets already created. Three editable combo boxes (data, censoring,
 * frequency) list workspace variables behind an extra leading "none" row. Each selection passes
 * through SelectionChangeAction, which records the chosen names in a ComboInfo and asks MATLAB,
 * through dfswitchyard, for a preview thumbnail; Apply then sends dfcreatedataset. The lower table
 * mirrors DataSetsManager: the panel listens for added, changed and deleted data sets and keeps
 * the table rows and the parallel dataSetPlotOK vector in step, while DSTableListener writes
 * checkbox edits back to the data set objects. The constructor must run on the MATLAB thread
 * because it calls initDataSetsList.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.recordlist.IRecordFilter;
import com.mathworks.widgets.recordlist.RecordFilterFactory;
import com.mathworks.widgets.recordlist.RecordlistComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.MemoryImageSource;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//===================================================================
public class DataPanel extends MJPanel implements DataSetsListener,
                                                  DocumentListener,
                                                  ActionListener
//===================================================================

{

    /**
     * Column indices of the data set table: plot checkbox, bounds checkbox, then the data set
     * name. They must match the order of the column headers built in the constructor.
     */
    private static final int PLOT_COL = 0;
    private static final int BOUNDS_COL = 1;
    private static final int NAME_COL = 2;

    /**
     * Left null when MATLAB is not available at construction, so every fevalConsoleOutput call in
     * this class depends on MATLAB being present.
     */
    private Matlab fMatlab;
    
    private DistributionFitting df = DistributionFitting.getDistributionFitting();
    
    /**
     * Localized "(none)" text, shown as row 0 of every combo model and used as the marker for
     * "nothing selected" in each ComboInfo.
     */
    public final String NONE = "("+DistributionFitting.getString("label.none")+")";

    /**
     * One listener per combo box, each a SelectionChangeAction bound to its combo, select button,
     * model and ComboInfo.
     */
    private AbstractAction fSelectionChangeActionData;
    private AbstractAction fSelectionChangeActionCensor;
    private AbstractAction fSelectionChangeActionFreq;
    
    /**
     * Per-combo state shared by SelectionChangeAction, ComboTextFieldListener, SelectionAction and
     * updatePreview: the previous and modified names, the variable name, the selected column and
     * the select-button flag.
     */
    private ComboInfo dataComboInfo = new ComboInfo();
    private ComboInfo censoringComboInfo = new ComboInfo();
    private ComboInfo frequencyComboInfo = new ComboInfo();
    private JTextField fDataTextField;
    private JTextField fCensoringTextField;
    private JTextField fFrequencyTextField;

    /**
     * Each combo gets its own model so that each can carry its own filters; row 0 of each model is
     * the synthetic "none" entry.
     */
    private MatlabWSModelWithNone mwsmData = new MatlabWSModelWithNone();
    private MatlabWSModelWithNone mwsmCen = new MatlabWSModelWithNone();
    private MatlabWSModelWithNone mwsmFreq = new MatlabWSModelWithNone();
    private RecordlistComboBox fData = new RecordlistComboBox(mwsmData);
    private RecordlistComboBox fCensoring = new RecordlistComboBox(mwsmCen);
    private RecordlistComboBox fFrequency = new RecordlistComboBox(mwsmFreq);

    /**
     * The column-select buttons open a DataSelector on the matching combo and ComboInfo; they
     * start disabled and are switched by the combo listeners.
     */
    private DFButton fDataSelect = new DFButton(new SelectionAction("button.selectColD", fData, dataComboInfo));
    private DFButton fCensorSelect = new DFButton(new SelectionAction("button.selectColC", fCensoring, censoringComboInfo));
    private DFButton fFreqSelect = new DFButton(new SelectionAction("button.selectColF", fFrequency, frequencyComboInfo));

    private MJLabel fDataSetNameLabel = new MJLabel(DistributionFitting.getString("label.dataSetName")+"  ");
    private MJTextField fDataSetNameTextField = new MJTextField(11);
    private MJLabel fPreviewLabel = new MJLabel();

    private DFButton fApplyButton = new DFButton(new ApplyAction());
    private DFButton fRenameButton = new DFButton(new RenameAction());
    private DFButton fViewButton = new DFButton(new ViewAction());
    private DFButton fBinWidthButton = new DFButton(new BinWidthAction());
    private DFButton fHelpButton = new DFButton(new HelpAction());
    private DFButton fCloseButton = new DFButton(new CloseAction());
    private DeleteAction deleteAction = new DeleteAction();
    private DFButton fDeleteButton = new DFButton(deleteAction);
	
    /**
     * Table listing the existing data sets, backed by fDataSetModel; its renderer is swapped for
     * cells that cellDisabled reports.
     */
    private MJTable fDataSetTable;
    private MJScrollPane dataSetsScrollPane;

    /**
     * Static, so it is shared by every DataPanel. It is true while the name field follows the data
     * combo automatically, and a user edit to the name field makes it false until resetImport.
     */
    private static boolean automaticDataSetName;

    private ComboTextFieldListener dataTextListener;
    private ComboTextFieldListener censoringTextListener;
    private ComboTextFieldListener frequencyTextListener;

    private DSTableListener fDSTableListener = new DSTableListener();

    /**
     * Set to nothing in this class; the names used for data sets are built as local buffers in
     * setDataSetName.
     */
    private StringBuffer fDataSetName;
	
    /**
     * Snapshot of the data set names, refreshed after every add, change and delete; setDataSetName
     * checks candidate names against it for uniqueness.
     */
    String[] existingNames;

    /**
     * Kept as a field so that SelectionChangeAction can test a variable's size string and decide
     * whether to pick its first column.
     */
    private IRecordFilter twoDFilt;

    private CustomModel fDataSetModel;
    /**
     * Parallel to the table rows: element i holds the Integer "plotok" value of row i. Every row
     * add or remove must update it at the same index, or cellDisabled reads the wrong row or goes
     * out of range.
     */
    private Vector dataSetPlotOK;

    /**
     * fPreviewPanel switches between the cards "message" and "plot"; fDataSetListPanel switches
     * between "list" and "message".
     */
    private DFPanel fMessagePanel;
    private CardPanel fPreviewPanel;
    private CardPanel fDataSetListPanel;
	private DFPanel fDataSetListMessagePanel;
    private MJTextArea fDataSetListMessageTextArea =  new MJTextArea();
    private MJTextArea fMessageTextArea = new MJTextArea();

    /**
     * Static handle to the most recently constructed panel, returned by getDataPanel and used as
     * the document listener and dialog parent elsewhere in this class.
     */
    private static DataPanel sDataPanel = null;
    private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener();

    /**
     * Lazily filled caches of the Boolean and String classes, read by CustomModel.getColumnClass
     * and isCellEditable.
     */
    static Class booleanClass = null;
    static Class stringClass = null;
  
    public static DataPanel getDataPanel() { return sDataPanel; }

    public DataPanel()
    {
	    // With MATLAB absent, fMatlab stays null and only the Swing side is built.
	    if (Matlab.isMatlabAvailable())
            fMatlab = df.MATLAB;

        sDataPanel = this;

        // Create name filters to be used by combo boxes.
        twoDFilt = WorkspaceFilter.get2DFilter();
        // Filter combinations: a variable qualifies by size if it is two-dimensional or a row or a
        // column, and by class if it is double; the censoring combo also accepts logical.
        DisabledCellRenderer renderer = new DisabledCellRenderer();
        IRecordFilter rowFilt = WorkspaceFilter.getRowFilter();
        IRecordFilter colFilt = WorkspaceFilter.getColumnFilter();
        IRecordFilter logicFilt = WorkspaceFilter.getLogicalFilter();
        IRecordFilter dblFilt = WorkspaceFilter.getDoubleFilter();
        IRecordFilter rcFilt = RecordFilterFactory.getOrFilter(rowFilt, colFilt);
        IRecordFilter group2DFilt = RecordFilterFactory.getOrFilter(twoDFilt, rcFilt);
        IRecordFilter groupDblFilt = RecordFilterFactory.getOrFilter(dblFilt, logicFilt);
		
        // Filter on the size column (2) and the class column (4) of the workspace model.
        fData.setFilter(group2DFilt, 2);
        // A second setFilter call on the same combo uses a different column index, so the data
        // combo is narrowed by both size and class.
        fData.setFilter(dblFilt, 4);
        fCensoring.setFilter(group2DFilt, 2);
        fCensoring.setFilter(groupDblFilt, 4);
        fFrequency.setFilter(group2DFilt, 2);
        fFrequency.setFilter(dblFilt, 4);

        // The Data Select buttons start as disabled since the combo boxes
        // are initially empty.
        fDataSelect.setEnabled(false);
        fCensorSelect.setEnabled(false);
        fFreqSelect.setEnabled(false);

        // Hide the variable icons in the combo boxes.
        fData.setIconVisibility(false);
        fCensoring.setIconVisibility(false);
        fFrequency.setIconVisibility(false);

        // From here on, the DataSetsListener callbacks may arrive, which is why the table model is
        // created in this constructor before any rows are added.
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);

        DataSetListSelectionListener dsListener = new DataSetListSelectionListener();

        // Pressing Enter in the name field goes to actionPerformed, which runs the same import as
        // the Apply button.
        fDataSetNameTextField.addActionListener(this);

        // Listeners to take care of the combo boxes. 
        fSelectionChangeActionData = new SelectionChangeAction(fData,fDataSelect,
                                                         mwsmData,dataComboInfo);
        fSelectionChangeActionCensor = 
		new SelectionChangeAction(fCensoring,fCensorSelect,mwsmCen,censoringComboInfo);
        fSelectionChangeActionFreq  = 
		new SelectionChangeAction(fFrequency,fFreqSelect,mwsmFreq,frequencyComboInfo);
        dataTextListener = new ComboTextFieldListener(dataComboInfo, fDataSelect);
        censoringTextListener = new ComboTextFieldListener(censoringComboInfo,
                                                           fCensorSelect);
        frequencyTextListener = new ComboTextFieldListener(frequencyComboInfo,
                                                           fFreqSelect);

        fData.setName("combo.data");
        fCensoring.setName("combo.censoring");
        fFrequency.setName("combo.frequency");

        fCensorSelect.setName("combo.censorCol");
        fFreqSelect.setName("combo.freqcol");
        fDataSetNameTextField.setName("textfield.datasetname");

        // Only the AbstractAction enabled property is cleared here; the actions are attached to
        // the combos later by addComboListeners.
        fSelectionChangeActionData.setEnabled(false);
        fSelectionChangeActionCensor.setEnabled(false);
        fSelectionChangeActionFreq.setEnabled(false);

        // Set up the DataSets List Table
        String[] colIds = new String[3];
        colIds[PLOT_COL] = DistributionFitting.getString("header.plot");
        colIds[BOUNDS_COL] = DistributionFitting.getString("header.bounds");
        colIds[NAME_COL] = DistributionFitting.getString("header.setName");
        // The same localized header strings are used below to look up the plot and bounds columns
        // with getColumn, so header text and lookup must stay identical.
        String[] columnIdentifiers = colIds;

        fDataSetModel = new CustomModel();
        // Created together with the model and empty, so that initDataSetsList fills both in the
        // same order.
        dataSetPlotOK = new Vector();

        fDataSetModel.setColumnIdentifiers(columnIdentifiers);

        // For a cell that cellDisabled reports (a plot cell whose data set has plotok 0), the
        // table uses the greyed checkbox renderer; all other cells use the renderer chosen for
        // their column class.
        fDataSetTable = new MJTable(fDataSetModel) {
            public TableCellRenderer 
                getCellRenderer(int row, int column) {
                if (cellDisabled(row,column)) {
                    return renderer;
                }
                return super.getCellRenderer(row,column);
            };
        };
        fDataSetTable.setName("dataSetTable");
        fDataSetTable.addKeyListener(fDeleteKeyListener);

        fDataSetTable.getSelectionModel().addListSelectionListener(dsListener);

        TableColumn plotColumn = fDataSetTable.getColumn(DistributionFitting.getString("header.plot"));
        TableColumn boundsColumn = fDataSetTable.getColumn(DistributionFitting.getString("header.bounds"));
        // The plot and bounds columns are fixed at 40 and 80 pixels, so resizing gives the
        // remaining width to the name column.
        plotColumn.setMaxWidth(40);
        plotColumn.setMinWidth(40);
        boundsColumn.setMaxWidth(80);
        boundsColumn.setMinWidth(80);
		
        fDataSetTable.sizeColumnsToFit(0);

        // This call must come after the model and dataSetPlotOK exist, and it throws if the
        // constructor is not on the MATLAB thread.
        initDataSetsList();
		
        dataSetsScrollPane = new MJScrollPane(fDataSetTable);

        // layoutPanel creates fPreviewPanel and fDataSetListPanel, which resetImport,
        // updatePreview and updateDataSetListPanel use later, so it has to come before them.
        layoutPanel();

        // The name-field document listener is attached only after this point, so setting up the
        // panel does not count as a user edit.
        automaticDataSetName = true;

        fDataSetNameTextField.getDocument().addDocumentListener(this);

        // initCombos assigns the editor text fields; addComboListeners dereferences them, so the
        // two calls must stay in this order.
        initCombos();

        addComboListeners();

        // Attached after the initial rows are added, so loading the existing data sets does not
        // write their flags back through DSTableListener.
        fDataSetTable.getModel().addTableModelListener(fDSTableListener);
		
        updateDataSetListPanel();
    }

    /**
     * Fills the table with one row per data set known to DataSetsManager: a plot property of 0
     * shows as unchecked and any other value as checked, and the same holds for showbounds. The
     * plotok value of each set is pushed onto dataSetPlotOK at the same index. The whole routine
     * must run on the MATLAB thread and throws an Error otherwise.
     */
    public void initDataSetsList() {
        if(!NativeMatlab.nativeIsMatlabThread())
            throw new Error("Expected Matlab thread.");

        // A single row array is reused for every row; this relies on DefaultTableModel.addRow
        // copying the values into a new row vector.
        Object[] dataSetRow = new Object[3];

        existingNames = DataSetsManager.getDataSetsManager().getNames();

        for (int i=0; i<existingNames.length; i++) {
            UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(existingNames[i]);

            if ((((Integer)ds.getPropertyValue("plot")).intValue()) == 0) {
                dataSetRow[PLOT_COL] = new Boolean(false);
            }
            else {
                dataSetRow[PLOT_COL] = new Boolean(true);
            }
        
            if ((((Integer)ds.getPropertyValue("showbounds")).intValue()) == 0) {
                dataSetRow[BOUNDS_COL] = new Boolean(false);
            }
            else {
                dataSetRow[BOUNDS_COL] = new Boolean(true);
            }

            dataSetRow[NAME_COL] = new String(existingNames[i]);
            fDataSetModel.addRow(dataSetRow);
            dataSetPlotOK.addElement((Integer)ds.getPropertyValue("plotok"));
        } 

        // The button state depends on the table selection, which is empty after loading, so this
        // normally leaves View, Bin Width, Rename and Delete disabled.
        enableButtons();
    }

    /**
     * Makes the three combos editable, so a user can type an expression instead of picking a
     * variable, and hands each ComboInfo the combo's editor text field. The cast assumes the
     * editor component is a JTextField.
     */
    public void initCombos() {
        fData.setEditable(true);
        fCensoring.setEditable(true);
        fFrequency.setEditable(true);

        fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));

        fDataTextField = (JTextField)fData.getEditor().getEditorComponent();
        dataComboInfo.setTextField(fDataTextField);
        fCensoringTextField =(JTextField) fCensoring.getEditor().getEditorComponent();
        censoringComboInfo.setTextField(fCensoringTextField);
        fFrequencyTextField = (JTextField)fFrequency.getEditor().getEditorComponent();
        frequencyComboInfo.setTextField(fFrequencyTextField);

        clearCombos();
    }

    /**
     * Returns all three combos to the synthetic "none" row. Previous and modified names are reset
     * to NONE, so picking "none" again afterwards is short-circuited by SelectionChangeAction as
     * no change. The select buttons are disabled because no variable is chosen.
     */
    private void clearCombos()
    {
        fData.setSelectedIndex(0);
        dataComboInfo.setPrevious(NONE);
        dataComboInfo.setModifiedName(NONE);
        fDataTextField.setText(NONE);

        fCensoring.setSelectedIndex(0);
        censoringComboInfo.setPrevious(NONE);
        censoringComboInfo.setModifiedName(NONE);
        fCensoringTextField.setText(NONE);

        fFrequency.setSelectedIndex(0);
        frequencyComboInfo.setPrevious(NONE);
        frequencyComboInfo.setModifiedName(NONE);
        fFrequencyTextField.setText(NONE);

        fDataSelect.setEnabled(false);
        fCensorSelect.setEnabled(false);
        fFreqSelect.setEnabled(false);

        repaint();
    }

    /**
     * Called when data sets are removed. It collects the indices of matching table rows in
     * ascending order, removes the parallel dataSetPlotOK entries from the highest index down so
     * that earlier removals do not shift later ones, then removes the rows from the table. For
     * matched rows 1 and 3, element 3 is removed first, then element 1. Names with no row are
     * ignored.
     */
    public void dataSetsDeleted(UDDObject[] dataSets, String[] names) {
        // Find the rows which match the given set of names.
        int rowsToDelete[] = new int[names.length];
        int numMatched = 0;

        for (int i=0; i<fDataSetModel.getRowCount(); i++) {
            String currentName = (String)fDataSetModel.getValueAt(i, NAME_COL);
            for (int j=0; j<names.length; j++) {
		    if (names[j].equals(currentName)) {
                    rowsToDelete[numMatched] = i;
                    numMatched++;
                    break;
                }
            }
        }
        // Trims the index array to the rows actually found, so the removal below gets no trailing
        // zero entries, which would name row 0.
        rowsToDelete = java.util.Arrays.copyOf(rowsToDelete, numMatched);
        for (int i = numMatched - 1; i >= 0; i--) {
            dataSetPlotOK.removeElementAt(rowsToDelete[i]);
        }

        df.safeRemoveRows(fDataSetTable, fDSTableListener, rowsToDelete);
	
        // Refreshed after the rows are gone, so automatic naming no longer treats the deleted
        // names as taken.
        existingNames = DataSetsManager.getDataSetsManager().getNames();
        enableButtons();

        updateDataSetListPanel();
    }

    /**
     * Applies a data set event to the table. State 1 appends a row built from the set's plot,
     * showbounds and name properties, and state 2 rewrites all three cells of the matching row.
     * Any other value only refreshes existingNames. When called on the event thread the work is
     * deferred with Matlab.whenMatlabReady; otherwise it runs inline, so the UDD property reads
     * happen off the event thread.
     */
    public void dataSetsStateChanged(final UDDObject dataSet, final int stateChange, final String oldName, final String newName) {

        Runnable r = new Runnable() {
            public void run() {
                // 1: a data set was added.
                if (stateChange == 1) {
                    Object[] dataSetRow = new Object[3];
                    if ((((Integer)dataSet.getPropertyValue("plot")).intValue()) == 0) {
                        dataSetRow[PLOT_COL] = new Boolean(false);
                    }
                    else {
                        dataSetRow[PLOT_COL] = new Boolean(true);
                    }
        
                    if ((((Integer)dataSet.getPropertyValue("showbounds")).intValue()) == 0) {
                        dataSetRow[BOUNDS_COL] = new Boolean(false);
                    }
                    else {
                        dataSetRow[BOUNDS_COL] = new Boolean(true);
                    }
                    dataSetRow[NAME_COL] = new String((String)(dataSet.getPropertyValue("name")));

                    // The plotok entry is appended before the row is added, so that when the new
                    // row is rendered, cellDisabled finds its entry.
                    dataSetPlotOK.addElement((Integer)dataSet.getPropertyValue("plotok"));  
                    df.safeAddRow(fDataSetTable, fDSTableListener, dataSetRow, true);
                }
                // 2: a data set was modified.
                else if (stateChange == 2) {
                    int rowcount = fDataSetModel.getRowCount();
                
                    String keyName;
                    String itemName;
                    // With no old or new name given, the set is located under its current name and
                    // keeps it. For a rename, the row holding the old name is found and its name
                    // cell set to the new name.
                    if (oldName == null && newName == null) {
                        keyName = (String) dataSet.getPropertyValue("name"); 
                        itemName = keyName;
                    }
                    else {
                        keyName = oldName;
                        itemName = newName;
                    }

                    // All three cells of the one matched row are listed, so each column of the row
                    // is rewritten even when only one property changed.
                    int rowsUpdated[] = new int[3];
                    int columnsUpdated[] = new int[3];
                    Object[] dataSetRow = new Object[3];

                    for (int i=0; i<rowcount; i++) {
                        String currentName = (String)fDataSetModel.getValueAt(i, NAME_COL);
                        if (currentName.equals(keyName)) {
                            if ((((Integer)dataSet.getPropertyValue("plot")).intValue()) == 0) {
                                dataSetRow[PLOT_COL] = new Boolean(false);
                            }
                            else {
                                dataSetRow[PLOT_COL] = new Boolean(true);
                            }
                            rowsUpdated[0] = i;
                            columnsUpdated[0] = PLOT_COL;
        
                            if ((((Integer)dataSet.getPropertyValue("showbounds")).intValue()) == 0) {
                                dataSetRow[BOUNDS_COL] = new Boolean(false);
                            }
                            else {
                                dataSetRow[BOUNDS_COL] = new Boolean(true);
                            }
                            rowsUpdated[1] = i;
                            columnsUpdated[1] = BOUNDS_COL;
        
                            dataSetRow[NAME_COL] = itemName;
                            rowsUpdated[2] = i;
                            columnsUpdated[2] = NAME_COL;
			
                            dataSetPlotOK.setElementAt((Integer)dataSet.getPropertyValue("plotok"), i);
                            df.safeSetValueAt(fDataSetTable, fDSTableListener, dataSetRow, rowsUpdated, columnsUpdated);

                            // Only the first row with the key name is updated.
                            break;
                        }			   
                    }
                } 
                existingNames = DataSetsManager.getDataSetsManager().getNames();
            }
	    };

        if(SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(r);
        } else {
            r.run();
        }

        // Runs right after the runnable is started or queued, so when the work was deferred this
        // may check the row count before the new row exists.
        updateDataSetListPanel();
    }
	
    /**
     * Shows the "message" card when the table has no rows and the "list" card otherwise, moving
     * the Swing work onto the event thread when called from elsewhere.
     */
    private void updateDataSetListPanel() {
        if(SwingUtilities.isEventDispatchThread()) {
            updateDataSetListPanelNow();
        } else {
            SwingUtilities.invokeLater(new UpdateDataSetListPanelLater());
        }
    }
	
    private class UpdateDataSetListPanelLater implements Runnable {
        public void run() {
            updateDataSetListPanelNow();
        }
    }
	
    private void updateDataSetListPanelNow() {
        if (fDataSetModel.getRowCount()==0) {
            fDataSetListPanel.showCard("message");
        } else {
            fDataSetListPanel.showCard("list");
        }
    }
	
    /**
     * Puts the import area back to its initial state after an import or a close. The combo
     * listeners are detached while the combos are cleared, so clearing does not trigger
     * SelectionChangeAction or a preview request. The name field is emptied with the panel's
     * document listener off, so emptying it does not count as a user edit.
     */
    private void resetImport() {
        removeComboListeners();
        clearCombos();
        addComboListeners();
        fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
        fDataSetNameTextField.setText("");
        fDataSetNameTextField.getDocument().addDocumentListener(sDataPanel);
        fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));
        fPreviewPanel.showCard("message");
        fPreviewLabel.setIcon(null);
        if (!automaticDataSetName) {
            automaticDataSetName = true;
            fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
            fDataSetNameTextField.getDocument().addDocumentListener(sDataPanel);
        }
    }
	
    /**
     * Buttons may only be touched on the event thread, so calls from the MATLAB thread are queued
     * with invokeLater.
     */
    private void enableButtons() {
        if(SwingUtilities.isEventDispatchThread()) {
            enableButtonsDoIt();
        } else {
            SwingUtilities.invokeLater(new EnableButtonsDoItLater());
        }
    }
	
    private class EnableButtonsDoItLater implements Runnable {
        public void run() {
            enableButtonsDoIt();
        }
    }
	
    /**
     * No selection disables View, Bin Width, Rename and Delete. One selected row enables all four.
     * Several selected rows leave only Delete enabled, since the other actions work on a single
     * data set name.
     */
    private void enableButtonsDoIt() {
        int[] selectedRows = fDataSetTable.getSelectedRows();
		
        if (selectedRows.length == 0) {
            // Disable as nothing is selected.
            fBinWidthButton.setEnabled(false);
            fViewButton.setEnabled(false);
            fRenameButton.setEnabled(false);
            fDeleteButton.setEnabled(false);
        } else if (selectedRows.length==1) {
            // Enable as one row is selected.
            fBinWidthButton.setEnabled(true);
            fViewButton.setEnabled(true);
            fRenameButton.setEnabled(true);
            fDeleteButton.setEnabled(true);			
        } else {
            // Disable all but deletion since more than one row is selected.
            fBinWidthButton.setEnabled(false);
            fViewButton.setEnabled(false);
            fRenameButton.setEnabled(false);
            fDeleteButton.setEnabled(true);			
        }
    }	
	
    /**
     * Any typed insert or removal in the name field is treated as the user taking over the name.
     * Automatic naming stops and the panel detaches itself, so later edits are not seen until
     * resetImport attaches it again. Code that sets the name itself detaches the listener first to
     * avoid this.
     */
    public void insertUpdate(DocumentEvent e){
        automaticDataSetName = false;
        fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
    }

    public void removeUpdate(DocumentEvent e){
        automaticDataSetName = false;
        fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
    }

    public void changedUpdate(DocumentEvent e){
    }

    /**
     * Fired by Enter in the data set name field.
     */
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        applyImport();
    }

    /**
     * Refreshes the preview after a combo change. If all three combos sit on the "none" row, it
     * clears the name, shows the help message and disables Apply. Otherwise, a change to the data
     * combo regenerates the automatic name, and MATLAB's dfpreview is asked for a 210 by 190
     * thumbnail, the same size as the preview card, built from the three modified names.
     */
    public void updatePreview(ComboInfo comboInfo) {

        if ((fCensoring.getSelectedIndex() == 0) &&
            (fFrequency.getSelectedIndex() == 0) &&
            (fData.getSelectedIndex() == 0)) {
            // If no boxes have any value, then pre-clean up.
            setDataSetName("");
            fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));
            fPreviewPanel.showCard("message");
            fPreviewLabel.setIcon(null);
            fApplyButton.setEnabled(false);
            return;
        }

        if (comboInfo == dataComboInfo) {
            setDataSetName(dataComboInfo.getModifiedName());
        }

        // The plot card is shown before the reply arrives; a failed preview switches back to the
        // message card in displayInvalidSelections.
        fPreviewPanel.showCard("plot");

        //Call matlab for plot thumbnail.
        fMatlab.fevalConsoleOutput("dfswitchyard",
				   new Object[] {"dfpreview",
						 dataComboInfo.getModifiedName(),
						 censoringComboInfo.getModifiedName(),
						 frequencyComboInfo.getModifiedName(),
						 new Integer(210),
						 new Integer(190)},
				   2, new MatlabListener() {

				       public void matlabEvent(MatlabEvent evt) {
					   // The request asks for two results: an error string and an image source. A
					   // non-zero status is only printed to the console, and Apply keeps whatever
					   // state it had.
					   if (evt.getStatus() != 0) {
	                       System.out.println("MATLAB Listener error in SelectionChangeAction.");
                       } else {
                           Object[] returns = (Object[]) evt.getResult();
                           String errorString = (String)returns[0];
                           // An empty error string means the selection is valid. Only then is the
                           // thumbnail installed and Apply enabled, so Apply is on only after a
                           // successful preview.
                           if (errorString.equals("")) {
                               MemoryImageSource image = (MemoryImageSource)(returns[1]);
                               Image pixpainterImage = fPreviewLabel.createImage(image);
                               ImageIcon icon = new ImageIcon(pixpainterImage);
                               fPreviewLabel.setIcon(icon);
                               fApplyButton.setEnabled(true);
                           } else {
                               fApplyButton.setEnabled(false);
                               displayInvalidSelections(errorString);
                           }
                       }
				   }
			});
    }

    /**
     * Shows the localized title followed by MATLAB's error text on the message card and drops any
     * old thumbnail.
     */
    private void displayInvalidSelections(String errorString)
    {
        fMessageTextArea.setText(DistributionFitting.getString("title.invalidSelections")+"\n\n");
        fMessageTextArea.append(errorString);
        fPreviewPanel.showCard("message");
        fPreviewLabel.setIcon(null);
    }

    /**
     * Returns the number before the first "x" in a size string, so "10x3" gives 10. A string whose
     * leading token is not an integer makes parseInt throw NumberFormatException.
     */
    private int getColumnLength(String size)
    {
        String length = (String)new StringTokenizer(size, "x").nextElement();
        return (Integer.parseInt(length));
    }

    /**
     * While automatic naming is on, builds the data set name from the data combo's name plus "
     * data" and adds a counter until the name is not in existingNames. For x(:,1) with "x(:,1)
     * data" taken, the counter goes to 2 and gives "x(:,1) data (2 )"; if that is also taken, the
     * scan restarts and tries 3. With the data combo on "none", the field gets a run of spaces
     * instead.
     */
    private void setDataSetName(String comboName)
    {
        StringBuffer dataSetName;
        if (automaticDataSetName) {
            if (fData.getSelectedIndex() != 0) {
                StringBuffer dataColumnName = new StringBuffer(comboName);
                dataColumnName.append(" data");
                dataSetName = new StringBuffer(dataColumnName.toString());
                int counter = 1;
                boolean nameOK = true; 
                // Each pass scans every existing name. A match rewrites the candidate and breaks
                // off to rescan from the start, and the loop ends only when a full scan finds no
                // match (i reaches the array length).
                while (nameOK) {
                    int i;
                    for (i = 0; i < existingNames.length; i++) {
                        if (dataSetName.toString().equals(existingNames[i])) {
                            counter = counter + 1;
                            dataSetName.setLength(0);
                            dataSetName.append(dataColumnName);
                            dataSetName.append(" (" + counter + " )");
                        break;
                        }
                    
                    }
                    if (i == existingNames.length)
                        nameOK = false;
                }
            }else{
                // Make sure dataset name always has something.
                dataSetName = new StringBuffer("                            ");
            }
            // The listener is detached so that this programmatic setText does not count as a user
            // edit and switch automatic naming off.
            fDataSetNameTextField.getDocument().removeDocumentListener(this);
            fDataSetNameTextField.setText(dataSetName.toString());
            fDataSetNameTextField.getDocument().addDocumentListener(this);
        }
    }

    /**
     * Creates a data set from the current selections. The name is first passed through
     * DistributionFitting.nameChecker and written back with the document listener detached. A name
     * that is empty after trimming stops the import without a MATLAB call. The request sends the
     * combos' selected items, not the ComboInfo modified names; after a two-dimensional pick the
     * selected item is already the name(:,1) text.
     */
    private void applyImport()
    {
        fDataSetNameTextField.getDocument().removeDocumentListener(this);
        fDataSetNameTextField.setText(DistributionFitting.nameChecker(sDataPanel,
                        DistributionFitting.getString("label.dataSet"),fDataSetNameTextField.getText()));
        fDataSetNameTextField.getDocument().addDocumentListener(this);
        final String name = fDataSetNameTextField.getText().trim();
        if (name.equals("")) {
            return;
        }
		
        // Apply stays disabled while MATLAB creates the set, so repeated clicks cannot send
        // duplicate requests. It comes back on a failed MATLAB call, on a duplicate-name error or
        // after a later valid preview.
        fApplyButton.setEnabled(false);

        fMatlab.fevalConsoleOutput("dfswitchyard",
				   new Object[] {"dfcreatedataset",
						 fData.getSelectedItem(),
						 fCensoring.getSelectedItem(),
						 fFrequency.getSelectedItem(),
						 name},
				   4, new MatlabListener() {

				       public void matlabEvent(MatlabEvent evt) {
					   if (evt.getStatus() != 0) {
					       System.out.println("MATLAB Listener error in ApplyImport.");
					       fApplyButton.setEnabled(true);
					   } else {
					       Object[] returns = (Object[]) evt.getResult();
					       String errorString = (String)returns[1];
					       if (errorString.equals("")) {
						       resetImport();
                           } else if (errorString.equals("datanamethesame")) {
						       fApplyButton.setEnabled(true);
						       JOptionPane.showMessageDialog(sDataPanel,
					               (new MessageFormat(DistributionFitting.getString("error.duplicateName"))).format(new Object[] {name}),
                                   DistributionFitting.getString("title.duplicateName"),JOptionPane.ERROR_MESSAGE);
						   } else {
						       displayInvalidSelections(errorString);
						       JOptionPane.showMessageDialog(sDataPanel,
					               errorString,DistributionFitting.getString("title.invalidSelections"),JOptionPane.ERROR_MESSAGE);
                           }
					   }
				   }
			});
    }

    // Set focus to the text field.
    public void setPaneFocus() {
        // requestFocus does not guarantee the field receives focus; the window system may refuse
        // it.
        fDataSetNameTextField.requestFocus(); 
    }

    /**
     * Attaches the selection and text listeners to the three combos. It is paired with
     * removeComboListeners to bracket programmatic changes to the combos, and it must not run
     * before initCombos has assigned the editor text fields.
     */
    public void addComboListeners()
    {
        fData.addActionListener(fSelectionChangeActionData);
        fCensoring.addActionListener(fSelectionChangeActionCensor);
        fFrequency.addActionListener(fSelectionChangeActionFreq);

        fDataTextField.getDocument().addDocumentListener(dataTextListener);
        fCensoringTextField.getDocument().addDocumentListener(censoringTextListener);
        fFrequencyTextField.getDocument().addDocumentListener(frequencyTextListener);
    }

    /**
     * Detaching the same listener objects that addComboListeners attached undoes exactly that
     * registration; a listener removed while not attached is simply ignored by Swing.
     */
    public void removeComboListeners()
    {
        fData.removeActionListener(fSelectionChangeActionData);
        fCensoring.removeActionListener(fSelectionChangeActionCensor);
        fFrequency.removeActionListener(fSelectionChangeActionFreq);

        fDataTextField.getDocument().removeDocumentListener(dataTextListener);
        fCensoringTextField.getDocument().removeDocumentListener(censoringTextListener);
        fFrequencyTextField.getDocument().removeDocumentListener(frequencyTextListener);
    }

    /**
     * Only plot cells can be disabled: a row whose stored plotok value is 0 cannot be plotted, so
     * its plot checkbox is greyed and locked. The row must be a valid index into dataSetPlotOK.
     */
    final boolean cellDisabled(int row, int col) {
        if (col == PLOT_COL) {
            return (((Integer)dataSetPlotOK.elementAt(row)).intValue()==0);
        } else {
            return false;
        }
    }    
    
    /**
     * Renders disabled plot cells as a centered, disabled checkbox on the table's background, so
     * they look inactive whatever the selection.
     */
    private class DisabledCellRenderer extends JCheckBox 
                                       implements TableCellRenderer {
        public synchronized Component 	
            getTableCellRendererComponent(JTable table,
                                          Object value,
                                          boolean isSelected,
                                          boolean hasFocus,
                                          int row,
                                          int col) {
            setHorizontalAlignment(CENTER);
	    setEnabled(false);
	    setBackground(fDataSetTable.getBackground());
            return this;
        }
    }
	
    /**
     * Builds the layout top to bottom in one vertical box: the import area (combo grid, name field
     * and Apply) beside the preview, then the data set list with its buttons, a separator, and the
     * Close and Help row.
     */
    private void layoutPanel()
    {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
        setLayout(new BorderLayout());
        GridBagLayout gridbag = new GridBagLayout();

        Box mainBox = new Box(BoxLayout.Y_AXIS);
        MJPanel importPanel = new MJPanel();
        importPanel.setLayout(new BorderLayout());
        importPanel.add(new MJLabel(DistributionFitting.getString("label.importVars")),BorderLayout.NORTH);

        MJPanel comboPanel = new MJPanel();
        comboPanel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.gridy = 0;
        c.gridx = 0;
        // Rows 0, 2, 4 and 6 of the grid hold only vertical struts for spacing; the labels sit in
        // column 0, the combos in column 1 and the select buttons in column 2.
        comboPanel.add(Box.createVerticalStrut(10), c);

        c.gridy = 1;
        comboPanel.add(new MJLabel("    "+DistributionFitting.getString("label.data")+"  "), c);
        c.gridx = 1;
        c.weightx = 1;
        comboPanel.add(fData,c);
        c.weightx = 0;
        c.gridx = 2;
        c.weightx = 1;
        comboPanel.add(fDataSelect, c);

        c.weightx = 0;
        c.gridy = 2;
        c.gridx = 0;
        comboPanel.add(Box.createVerticalStrut(6), c);
        c.gridy = 3;
        comboPanel.add(new MJLabel("    "+DistributionFitting.getString("label.censoring")+"  "), c);
        c.gridx = 1;
        comboPanel.add(fCensoring, c);
        c.gridx = 2;
        comboPanel.add(fCensorSelect, c);

        c.gridx = 0;
        c.gridy = 4;
        comboPanel.add(Box.createVerticalStrut(6), c);
        c.gridy = 5;
        comboPanel.add(new MJLabel("    "+DistributionFitting.getString("label.frequency")+"  "), c);
        c.gridx = 1;
        comboPanel.add(fFrequency, c);
        c.gridx = 2;
        comboPanel.add(fFreqSelect, c);

        c.gridx = 0;
        c.gridy = 6;
        comboPanel.add(Box.createVerticalStrut(12), c);
        c.gridy = 7;
        comboPanel.add(fDataSetNameLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        // The name field spans three columns, so it lines up under the combo and button columns.
        c.gridwidth=3;
        comboPanel.add(fDataSetNameTextField, c);
                
        importPanel.add(comboPanel,BorderLayout.CENTER);

        MJPanel applyPanel = new MJPanel(flowLayout);
        // Apply starts disabled and is enabled only by a successful preview or after a
        // duplicate-name error.
        fApplyButton.setEnabled(false);
        applyPanel.add(fApplyButton);
        importPanel.add(applyPanel,BorderLayout.SOUTH);

        MJPanel dataPanel = new MJPanel();
        dataPanel.add(importPanel,BorderLayout.CENTER);

        DFPanel previewPanel = new DFPanel();
        previewPanel.setBorder(new TitledBorder(new EtchedBorder(),
						DistributionFitting.getString("label.preview")));

        fPreviewPanel = new CardPanel();
        // 210 by 190 is the same size that updatePreview requests from dfpreview, so the thumbnail
        // fills the card.
        fPreviewPanel.setPreferredSize(new Dimension(210,190));
        previewPanel.add(fPreviewPanel);

        // Set up preview card 1 -- message
        fMessagePanel = new DFPanel(new BorderLayout());
        fMessageTextArea.setEditable(false);

        fMessagePanel.add (new MJScrollPane(fMessageTextArea), BorderLayout.CENTER);
        // The names "message" and "plot" are the keys that showCard uses elsewhere in this class.
        fPreviewPanel.add(fMessagePanel, "message");


        // Set up preview card 2 -- preview
        fPreviewPanel.add(fPreviewLabel, "plot");

        dataPanel.add(previewPanel,BorderLayout.EAST);
        mainBox.add(dataPanel);

        fDataSetListMessageTextArea.setText(DistributionFitting.getString("label.noDataSets"));
        fDataSetListMessageTextArea.setEditable(false);
		fDataSetListMessageTextArea.setBackground(dataPanel.getBackground());

        fDataSetListMessagePanel = new DFPanel(new BorderLayout());
        fDataSetListMessagePanel.add
            (new MJScrollPane(fDataSetListMessageTextArea), BorderLayout.CENTER);
        fDataSetListPanel = new CardPanel();
		   
        MJPanel dataSetListPanel = new MJPanel(new BorderLayout());

        // A scroll pane for the table is built here; this one is the instance placed in the "list"
        // card.
        dataSetsScrollPane = new MJScrollPane(fDataSetTable);
        fDataSetTable.setPreferredScrollableViewportSize(new Dimension(250,100));
		
        fDataSetListPanel.add(dataSetsScrollPane, "list");
        fDataSetListPanel.add(fDataSetListMessagePanel, "message");
		
        dataSetListPanel.add(new Label(DistributionFitting.getString("label.manageDataSets")), BorderLayout.NORTH);
        dataSetListPanel.add(fDataSetListPanel, BorderLayout.CENTER);

        // Set up buttons.
        MJPanel dataSetListButtonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));

        dataSetListButtonPanel.add(fViewButton);
        dataSetListButtonPanel.add(fBinWidthButton);
        dataSetListButtonPanel.add(fRenameButton);
        dataSetListButtonPanel.add(fDeleteButton);
		
        dataSetListPanel.add(dataSetListButtonPanel, BorderLayout.SOUTH);

        mainBox.add(dataSetListPanel);
        JSeparator separator1 = new JSeparator();
        // The maximum height is held to the preferred height, so the box layout stretches the
        // separator only horizontally.
        separator1.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                                                separator1.getPreferredSize().height));
        mainBox.add(separator1);

        MJPanel bottomPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(fCloseButton);
        bottomPanel.add(fHelpButton);
        mainBox.add(bottomPanel);
                     
        add(mainBox);
    }
	
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can be used inside getColumnClass.
     */
    static Class classForName(String string) {
        try {
		return Class.forName(string);
        } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
        }
    }

    //===================================================================
    public class MatlabWSModelWithNone extends MatlabWorkspaceModel
    //===================================================================
    {
        /**
         * Column indices of the workspace model; SIZE (2) and CLASS (4) are the columns that the
         * constructor's setFilter calls target.
         */
        private final int NAME = 0;
        private final int VALUE = 1;
        private final int SIZE = 2;
        private final int BYTES = 3;
        private final int CLASS = 4;

        /**
         * Maps a combo row to a workspace variable name, allowing for the shifted rows; row 0
         * gives NONE.
         */
        public String getOriginalName(int rowIndex) {
            if (rowIndex == 0)
                {
                    return NONE;
                }
            return (String)super.getValueAt(rowIndex-1,0);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Object toReturn = "";

            // Row 0 reports fixed values in every column so that it can pass the combos' filters
            // and display like a variable; any column index outside 0 to 4 gives an empty string.
            if (rowIndex==0)
                {
                    switch (columnIndex)
                        {
                        case NAME:
                            toReturn = NONE;
                            break;
                        case VALUE:
                            toReturn = "0";
                            break;
                        case SIZE:
                            toReturn = "1x-1";
                            break;
                        case BYTES:
                            toReturn = "0";
                            break;
                        case CLASS:
                            toReturn = "double";
                            break;
                        }
                }  
            else
                {
                    toReturn = super.getValueAt(rowIndex-1,columnIndex);
                }
            return toReturn;
        }
		
        public int getRecordCount() {
            return super.getRecordCount()+1;
        }
    }

    //===================================================================
    private class ComboTextFieldListener implements DocumentListener
    //===================================================================
    {
        DFButton button;
        ComboInfo comboInfo;

        public ComboTextFieldListener(ComboInfo comboInfo,DFButton button)
        {
            this.button = button;
            this.comboInfo = comboInfo;
        }

        public void insertUpdate(DocumentEvent e){
            if (comboInfo.getButtonState()) {
                button.setEnabled(true);
                comboInfo.setButtonState(false);
            } else {
                button.setEnabled(false);
            }
        }

        public void removeUpdate(DocumentEvent e){
            button.setEnabled(false);
        }

        public void changedUpdate(DocumentEvent e){
        }
    }
	
    /**
     * Combo box whose preferred size is fixed at construction, so later changes to its contents do
     * not change its preferred size.
     */
    class VectorSelectCombo extends MJComboBox {
        Dimension ps;
		
        VectorSelectCombo(Action action) {
            super();
            ps = super.getPreferredSize();
        }
        public Dimension getPreferredSize() {
            return ps;
        }
    }

    /**
     * Renders a cell with the selection and focus flags forced to false, so the cell never shows
     * selection or focus highlighting.
     */
    private class CustomStringRenderer extends DefaultTableCellRenderer 
    {
        public
            Component 	getTableCellRendererComponent(JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      boolean hasFocus,
                                                      int row,
                                                      int column) {

            // Render without selection or focus highlighting.
            super.getTableCellRendererComponent(table, 
                                                value, 
                                                false, 
                                                false, 
                                                row, 
                                                column);
            return this;
        }
    }

    /**
     * Table model for the data set list. Columns 0 and 1 report Boolean, so the table shows them
     * as checkboxes, and the other columns report String. Only the Boolean columns can be edited,
     * unless cellDisabled locks the cell, so names change only through the Rename button.
     */
    class CustomModel extends DefaultTableModel {
        public
            CustomModel()
            {
                super();
            }

        public
            CustomModel(Object[][] cells, Object[] names) 
            {
                super(cells, names);
            }

        public
            CustomModel(Object[] names, int rowCount) {
            super(names,rowCount);
        }


        public Class getColumnClass(int col) {
            switch (col) {
            case 0:
            case 1: 
                return (booleanClass == null) ? 
                (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            default:
                return (stringClass == null) ?
                (stringClass = classForName("java.lang.String")) : stringClass;
            }
        }
        public boolean isCellEditable(int row, int col){
	    if (cellDisabled(row,col)) {
		return false;
	    }
            return (getColumnClass(col) == ((booleanClass == null) ? 
                        (booleanClass = classForName("java.lang.Boolean")) :
                        booleanClass));
        }
    }
	
    /**
     * Writes checkbox edits in the table back to the data set objects. Only UPDATE events are
     * handled, and only the first row of an event is read. A plot change sets "plot" to 1 or 0; a
     * bounds change sets "showbounds", and turning bounds on also has MATLAB run dfboundwarn for
     * that set, with no outputs and no observer. Edits to other columns, including an event for
     * all columns, change nothing.
     */
    private class DSTableListener implements TableModelListener {
        /** 
         *Implementation of the TableModelListener interface, 
         *for handling table updates
         */
        public void tableChanged(TableModelEvent evt) {
            if (evt.getType() != TableModelEvent.UPDATE) {
                return;
            }

            Runnable r = new Runnable() {
                public void run() {
                    // evt is read inside the deferred runnable, so the row index is read when the
                    // runnable runs and may not match the table if rows changed in between.
                    int row=evt.getFirstRow();
                    int col=evt.getColumn();
			
                    String dataSetName = (String)fDataSetModel.getValueAt(row, NAME_COL); 
                    UDDObject dataSet = 
                        DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
			
                    if (col == PLOT_COL) {
                        if (((Boolean)fDataSetModel.getValueAt(row, 0)).booleanValue()) {
                            dataSet.setPropertyValue("plot", new Integer(1));
                        } else {
                            dataSet.setPropertyValue("plot", new Integer(0));
                        }
                    } else if (col == BOUNDS_COL) {
                        if (((Boolean)fDataSetModel.getValueAt(row, 1)).booleanValue()) {
                            dataSet.setPropertyValue("showbounds", new Integer(1));
                            fMatlab.fevalConsoleOutput("dfswitchyard",
						       new Object[] {"dfboundwarn",
								     dataSet},
						       0,
						       (CompletionObserver) null);
                        } else {
                            dataSet.setPropertyValue("showbounds", new Integer(0));
                        } 
                    }
                }
	    };

            // Same thread rule as dataSetsStateChanged: on the event thread the UDD writes are
            // deferred to when MATLAB is ready; elsewhere they run at once.
            if(SwingUtilities.isEventDispatchThread()) {
                Matlab.whenMatlabReady(r);
            } else {
                r.run();
            }
        }
    }

    //===================================================================
    class DeleteAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        DeleteAction()
        //-----------------------------------------
        {
            putValue(Action.NAME,"button.delete");
        }
	     
        /**
         * Sends the names of the selected data sets to DataSetsManager for deletion. The table
         * rows are not removed here but in dataSetsDeleted. With nothing selected, which can
         * happen through the Delete key, an empty name array is passed.
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Get the selected rows, in sorted order.
            int[] selectedRows = fDataSetTable.getSelectedRows();
            String[] names = new String[selectedRows.length];

            // Get the names of the data sets
            // to delete, last row to first.
            int i = 0;
            // getSelectedRows returns ascending indices, so walking j backwards lists the names
            // from the last selected row to the first; for rows 0, 2 and 5 the names come out in
            // the order 5, 2, 0.
            for (int j = selectedRows.length - 1; j >= 0; j--) {
                names[i] = (String) fDataSetModel.getValueAt(selectedRows[j], NAME_COL);
                i++;
            }
			
            DataSetsManager.getDataSetsManager().deleteDataSetsEtal(names);
        }
    }

    //===================================================================
    class RenameAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        RenameAction()
        //-----------------------------------------
        {
            putValue(Action.NAME, "button.rename");
        }

        /**
         * Opens the rename dialog for the single selected row. The Rename button is enabled only
         * when exactly one row is selected, so getSelectedRow does not return -1 here.
         */
        public void actionPerformed(ActionEvent evt) {
            int rowIndex = fDataSetTable.getSelectedRow();
            String name = (String)fDataSetTable.getValueAt(rowIndex, NAME_COL);
            new RenameDFObject((JComponent)evt.getSource(), 
                               DistributionFitting.getString("title.renameData"),
                               name,"DATASET");

            enableButtons();

        }

    }

    //===================================================================
    class HelpAction extends AbstractAction
    //===================================================================
    {
        //-----------------------------------------
        HelpAction()
        //-----------------------------------------
        {
            putValue(Action.NAME,"button.help");
        }
		
        public void actionPerformed(ActionEvent e)
        {
            // Asks MATLAB to open the help page for the import-data topic; no outputs are
            // requested and no observer is given.
            fMatlab.fevalConsoleOutput("dfswitchyard",
				       new Object[] {"dfhelpviewer",
							 "import_data",
							 "data"},
				       0,
				       (CompletionObserver) null);
        }
		
    }

    //===================================================================
    class CloseAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        CloseAction()
        //-----------------------------------------
        {
            putValue(Action.NAME,"button.close");
        }
		
        /**
         * If Apply is enabled, a valid preview has not been imported yet, so the user is asked
         * whether to import it. Yes imports and then closes, No closes without importing, and
         * Cancel keeps the window open. Closing the dialog itself returns CLOSED_OPTION, which is
         * not CANCEL_OPTION, so the window closes. When Apply is disabled, result stays NO_OPTION
         * and the window closes at once.
         */
        public void actionPerformed(ActionEvent evt)
        {
            int result = JOptionPane.NO_OPTION;
            if (fApplyButton.isEnabled()) {
                result = JOptionPane.showConfirmDialog(fApplyButton,
                                           DistributionFitting.getString("warning.notImported"),
                                           DistributionFitting.getString("title.notImported"),
					   JOptionPane.YES_NO_CANCEL_OPTION,
					   JOptionPane.QUESTION_MESSAGE);
            }
            if (result == JOptionPane.YES_OPTION) {
                // applyImport builds its MATLAB arguments from the combos and name field before
                // returning, so resetImport clearing them next does not change the request already
                // sent.
                applyImport();
            }
            if (result != JOptionPane.CANCEL_OPTION) {
                resetImport();
                Data.getData().setVisible(false);
            }			
        }
		
    }

    //===================================================================
    class BinWidthAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        BinWidthAction()
        //-----------------------------------------
        {
            putValue(Action.NAME,"button.binWidth");
        }

        /**
         * Opens the bin width dialog for the selected data set; column 2 is the name column, and
         * the button is enabled only with exactly one row selected.
         */
        public void actionPerformed(ActionEvent evt)
        {
            int selectedComponentIndex = fDataSetTable.getSelectedRow();
            String name = (String)fDataSetTable.getValueAt(selectedComponentIndex, 2);

            BinWidth bw = BinWidth.getBinWidth();
            bw.displayBinWidth(name);
        }

    }

    //===================================================================
    class ViewAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        ViewAction()
        //-----------------------------------------
        {
            putValue(Action.NAME, "button.view");
        }
		
        /**
         * Opens the data viewer for the selected data set, found by its name in column 2;
         * single-row selection is guaranteed by enableButtonsDoIt.
         */
        public void actionPerformed(ActionEvent e)
        {
            int selectedComponentIndex = fDataSetTable.getSelectedRow();
            String name = (String)fDataSetTable.getValueAt(selectedComponentIndex, 2);

            ViewData vd = ViewData.getViewData();
            vd.displayViewData(name);
        }
	
    }

    //===================================================================
    class SelectionAction extends AbstractAction		
    //===================================================================
    {
        RecordlistComboBox combo;
        ComboInfo comboInfo;

        //-----------------------------------------
        SelectionAction(String s,RecordlistComboBox combo,ComboInfo comboInfo)
	{
            putValue(Action.NAME,s);
            this.combo = combo;
            this.comboInfo = comboInfo;
	}
	     
        /**
         * Opens a DataSelector for this combo and its ComboInfo, which lets the user pick a column
         * of a two-dimensional variable.
         */
        public void actionPerformed(ActionEvent e)
        {   
            new DataSelector(sDataPanel,comboInfo,combo);
        }

    }

    //===================================================================
    class ApplyAction extends AbstractAction		
    //===================================================================
    {
        //-----------------------------------------
        ApplyAction()
        //-----------------------------------------
        {
            putValue(Action.NAME, "button.createDataSet");
        }
		
        public void actionPerformed(ActionEvent evt)
        {
            applyImport();
        }
		
    }

    //===================================================================
    class SelectionChangeAction extends AbstractAction
    //===================================================================
    {
        RecordlistComboBox combo;
        DFButton button;
        MatlabWSModelWithNone wsmodel;
        ComboInfo comboInfo;

        public SelectionChangeAction(RecordlistComboBox combo,DFButton button,
				     MatlabWSModelWithNone wsmodel,ComboInfo comboInfo)
        {
            this.combo = combo;
            this.button = button;
            this.wsmodel = wsmodel;
            this.comboInfo = comboInfo;
        }

        /**
         * Reacts to a combo change. An unchanged name (equal to ComboInfo's previous value)
         * returns without a new preview. Index 0 records NONE. Index -1 means typed text that
         * matches no list row: the text is used as both names and the select button is disabled.
         * Otherwise the matching variable is looked up in the model. A variable whose size passes
         * the two-dimensional filter is replaced by its first column, so a matrix M becomes
         * "M(:,1)" with column 1 and the button flag set; any other variable keeps its plain name.
         */
        public void actionPerformed(ActionEvent e){

            String name = (String)combo.getModel().getSelectedItem();
            int index = combo.getSelectedIndex();
            // The button flag is cleared on every change, so only a fresh two-dimensional pick
            // sets it again below.
            comboInfo.setButtonState(false);

            if (comboInfo.getPrevious().equals(name)) {
                return;
            }
			
            if (index == 0) {
                comboInfo.setModifiedName(NONE);
                comboInfo.setVarName(NONE);
            } else if (index != -1) {
                for (int k = 0; k < wsmodel.getRecordCount(); k++) {
                    if (((String)wsmodel.getValueAt(k,0)).equals(name)) {
                        comboInfo.setVarName(name);
						
                        String size = (String)wsmodel.getValueAt(k,2);
                        if (twoDFilt.accept(size)) {
                            comboInfo.setModifiedName(new StringBuffer().append(name).append("(:,1)").toString());
                            comboInfo.setIsColumnSelected(true);
                            comboInfo.setColumn(1);
                            comboInfo.setButtonState(true);
                            // The combo text is replaced with the listeners detached, so setting
                            // "M(:,1)" does not re-enter this action or the text listener.
                            removeComboListeners();
                            combo.setSelectedItem(comboInfo.getModifiedName());
                            addComboListeners();
                        }
                        else {
                            comboInfo.setModifiedName(name);
                            comboInfo.setButtonState(false);
                        }
                        break;
                    }
                }
            } else {
                button.setEnabled(false);
                comboInfo.setModifiedName(name);
                comboInfo.setVarName(name);
            }
            // The modified name is stored as previous, so the follow-up event carrying "M(:,1)"
            // matches and returns early.
            comboInfo.setPrevious(comboInfo.getModifiedName());
            updatePreview(comboInfo);					
        }
    }
	
    /**
     * The Delete key in the table runs the delete action directly, even while the Delete button is
     * disabled; passing null is possible because DeleteAction never reads its event.
     */
    private class DeleteKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                deleteAction.actionPerformed(null);
            }
        }
    }

    /**
     * Updates the buttons only once a selection gesture has finished, skipping the intermediate
     * events sent while the mouse is still dragging.
     */
    class DataSetListSelectionListener implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent evt) {
	        if (!evt.getValueIsAdjusting()) {
                enableButtons();   
            }
        }
    }
	
}
