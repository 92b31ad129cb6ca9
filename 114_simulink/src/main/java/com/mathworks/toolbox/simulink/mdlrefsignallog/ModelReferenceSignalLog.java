/*
 * Builds a dialog that edits per-signal logging settings for the signals under a model reference
 * block: log on or off, log name, point limit, decimation and per-frame logging. It lays out a
 * model hierarchy tree, a signal table and a properties pane. populate sends "Populate" to the
 * MATLAB function modelrefsiglog, and PopulateObserver then rebuilds the table and nine Hashtables
 * keyed by each row's DataCheckbox. Event handlers edit those tables in place, use the enabled
 * state of the Apply button as the dirty flag, and record the 1-based row numbers of touched
 * signals. Apply and OK send every row plus that changed-row list back as "ApplyAll"; Cancel and
 * closing the window send "Close" and dispose the frame.
 */
package com.mathworks.toolbox.simulink.mdlrefsignallog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;
import com.mathworks.util.Assert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This class generates the dialog for configuring signal logging of a model reference block.
 */
public class ModelReferenceSignalLog extends MWCommandPanel implements ActionListener, MouseListener, FocusListener, ItemListener,TextListener
{
    /**
     * Loaded once when the class initializes; a missing bundle or key throws
     * MissingResourceException, so every getString key used here must exist in the bundle.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.mdlrefsignallog.resources.RES_mdlrefsiglog");

    /**
     * The selected node decides which subsystem handle populate asks MATLAB about, and its encoded
     * path is sent with every apply.
     */
    private SVTree fModelTree;
    private int fNumOfTestPoints = 0;
    private MWCardPanel fSignalPanel;
    /**
     * Each row holds one DataCheckbox in column 0; the selected row is the signal whose values the
     * properties pane shows and edits.
     */
    private SignalTable fSignalTable;

    /**
     * The order matters: the combo listener treats index 0 as "log name follows the signal name"
     * and any other index as a custom name.
     */
    private String[] fVarName = { sRes.getString("items.useSigName"), sRes.getString("items.custom")};
    /**
     * When checked, per-signal editors are disabled, the table turns gray, and on apply the
     * block's DefaultDataLogging parameter is set to "on".
     */
    MWCheckbox fSpecifiedByReferenceModel;
    /**
     * Set when the checkbox above changes; setParamDefaultDataLogging sends set_param only while
     * it is true and then clears it.
     */
    private boolean fSpecifiedByRefModelButtonDirty = false;
    /**
     * Passed as the second flag of "Populate". It is true for the first load and after Refresh,
     * and reset to false after each successful load, so later reloads from tree clicks or window
     * activation do not request it.
     */
    private boolean fDiveIntoRefMdls = true;

    // Data box
    MWGroupbox fDataPanel;
    MWCheckbox fLimitDataPointsCheckBox;
    MWCheckbox fDecimationCheckBox;
    MWCheckbox fLogFramesIndividuallyCheckBox;
    MWTextField fLimitDataPointsEditBox;
    MWTextField fDecimationEditBox;
    MWCheckbox fLogSigDataCheckBox;
    MWTextField fCustomSigName;
    MWTextField fSignalNameEditBox;
    MJComboBox fLogChoice;

    // Control buttons
    private MJStatusBar fStatusBar;
    private MJStatusBar.Field fLockStatusLabel;
    private MWButton fHelpButton;
    private MWButton fCancelButton;
    private MWButton fApplyButton;
    private MWButton fOkButton;
    private MWButton fRefreshButton;

    /**
     * Both handles stay -1 until the constructor stores the caller's values; they travel to MATLAB
     * wrapped as Double.
     */
    private double fModelHandle = -1.0;
    private double fModelRefBlockHandle = -1.0;

    /**
     * Every MATLAB call in this class goes through this one instance.
     */
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    /**
     * Set when the last populate reported an error; while true, window activation does not reload
     * automatically.
     */
    private boolean fPopulateError = false;
    /**
     * Row-ordered array from the last populate; the same objects are used as keys in the
     * per-signal Hashtables and as the table cell data.
     */
    private DataCheckbox[] fCheckbox;
    private boolean fValidMouseClick = false;

    /* Signal Properties for each signal in model*/
    private Hashtable fLogSignal;
    /**
     * Like fLogSignal, each of these tables maps a row's DataCheckbox to one value from the last
     * Populate reply. Numbers are stored as Double, with flags as 1 or 0, and strings as String.
     * Every table is replaced as a whole on each successful populate.
     */
    private Hashtable fLogName;
    private Hashtable fMaxPoints;
    private Hashtable fDecimation;
    private Hashtable fLogFramesIndv;
    private Hashtable fBlockPath;
    private Hashtable fPortIndex;
    /**
     * A value above 0 marks a signal with no name. The table still shows its display label, but
     * the properties pane shows an empty name and getCurrentSignals sends "" as its name.
     */
    private Hashtable fIsSigNameEmpty;
    private Hashtable fSigNamesToShow;

    /**
     * Holds Integer row numbers, 1-based, without duplicates. It is emptied after a successful
     * populate, after Apply and after ApplyAll.
     */
    private Vector fVectorOfChangedSignals = new Vector();
    /**
     * The 0-based row last loaded into the properties pane, or -1 before any. The populate
     * observer clamps it back into range.
     */
    private int fActiveSignalIndex = -1;
    /**
     * Tree node id whose encoded path is sent on apply; a value of -1 is replaced by 0 and that
     * node is selected.
     */
    private int fActiveTreeNodeItem = 0;
    /**
     * Lets selectTreeItemFromBlockHandle expand the whole tree only once per dialog.
     */
    boolean fTreeHasBeenExpanded = false;
    /**
     * True only when the last mouse press was on fLogChoice. The combo listener then writes to the
     * tables only for a user choice, not for the queued setSelectedIndex calls made by
     * setCustomSigNameUI.
     */
    boolean fUpdateCustomLogName = false;

    /**
     * Receives the 11 outputs requested by populate and turns them into table rows and Hashtable
     * entries.
     */
    private class PopulateObserver implements CompletionObserver
    {
        /**
         * A non-zero error keeps the previous tables and widgets as they are, shows "Error", and
         * sets fPopulateError so window activation stops reloading.
         */
        public void completed(int error, Object obj)
        {
            if (error != 0) {
                fPopulateError = true;
                setLockStatus("Error");
                return;
            }
            fPopulateError = false;
            setLockStatus("Loading...");
            // The reply is positional: 0 signal name, 1 log flag, 2 log name, 3 max points, 4
            // decimation, 5 per-frame flag, 6 block path, 7 port index, 9 empty-name flag, 10
            // display label.
            Object[] objs = (Object[]) obj;
            String[] sigName = (String[])objs[0];
            double[] logSignal = (double[])objs[1];
            String[] logName = (String[]) objs[2];
            double[] maxPoints = (double[])objs[3];
            double[] decimation = (double[])objs[4];
            double[] logFramesIndv = (double[])objs[5];
            String[] blockPath = (String[])objs[6];
            double[] portIndex = (double[])objs[7];
            String dummyString = (String) objs [8];
            double[] isSigNameEmpty = (double[]) objs [9];
            String[] sigNamesToShow = (String[])objs[10];

            // The row count comes from the max-points array, so every other array must be at least
            // that long or the loop throws ArrayIndexOutOfBoundsException.
            int numData = maxPoints.length;
            // The checkbox array and table height are sized to the new count before the rows are
            // filled; one column is used here, with each checkbox placed in column 0.
            fCheckbox = new DataCheckbox[numData];
            fSignalTable.getData().setHeight(numData);
            // Fresh Hashtables drop the keys of the checkboxes from the previous load, which no
            // longer appear in the table.
            ModelReferenceSignalLog.this.fLogSignal = new Hashtable();
            ModelReferenceSignalLog.this.fLogName = new Hashtable();
            ModelReferenceSignalLog.this.fMaxPoints = new Hashtable();
            ModelReferenceSignalLog.this.fDecimation = new Hashtable();
            ModelReferenceSignalLog.this.fLogFramesIndv = new Hashtable();
            ModelReferenceSignalLog.this.fBlockPath = new Hashtable();
            ModelReferenceSignalLog.this.fPortIndex = new Hashtable();
            ModelReferenceSignalLog.this.fIsSigNameEmpty = new Hashtable();
            ModelReferenceSignalLog.this.fSigNamesToShow = new Hashtable();
            int i;
            for (i = 0; i < numData; i++) {
                // A row is checked only when its log flag truncates to exactly 1; for example 1.0
                // is checked, while 0.0 and 2.0 are not.
                DataCheckbox aCheckbox = new DataCheckbox(sigNamesToShow[i],
                                                     (int)logSignal[i] == 1,
                                                     null);
                fCheckbox[i] = aCheckbox;
                fSignalTable.setCellData(i, 0, fCheckbox[i]);
                fLogSignal.put(aCheckbox, new Double(logSignal[i]));
                fLogName.put(aCheckbox, logName[i]);
                fMaxPoints.put(aCheckbox, new Double(maxPoints[i]));
                fDecimation.put(aCheckbox, new Double(decimation[i]));
                fLogFramesIndv.put(aCheckbox, new Double(logFramesIndv[i]));
                fBlockPath.put(aCheckbox,blockPath[i]);
                fPortIndex.put(aCheckbox,new Double(portIndex[i]));
                fIsSigNameEmpty.put (aCheckbox,new Double (isSigNameEmpty[i]));
                fSigNamesToShow.put(aCheckbox,new String(sigNamesToShow[i]));
            }

            // Initialize pane with first signal
            if (numData > 0) {
                /* Set GUI to currently selected item in the table */
                int index = (fActiveSignalIndex < numData ? fActiveSignalIndex : 0);
                if (index < 0)
                    index = 0;

                // Loads the pane from the arrays rather than the tables; they hold the same values
                // at this point.
                fLogSigDataCheckBox.setState((int) logSignal[index] == 1);
                setLimitDataPointsUI((int) maxPoints[index], (int) logSignal[index] == 1);
                setDecimationUI((int) decimation[index], (int) logSignal[index] == 1);
                // Per-frame editing is enabled for any flag above 0, while the other two editors
                // need the flag to equal exactly 1.
                setLogFrameUI((int)logFramesIndv[index], (int) logSignal[index] > 0);
                fSignalNameEditBox.setText(sigName[index]);
                setCustomSigNameUI(sigName[index], logName[index]);
                fActiveSignalIndex = index;
                // If the remembered row cannot be selected, row 0 is used instead.
                try {
                    fSignalTable.select(fActiveSignalIndex, 0);
                } catch (ArrayIndexOutOfBoundsException e) {
                    fSignalTable.select(0, 0);
                }
                // Column width is the widest label in pixels plus 50.
                int maxLen = getMaxTextWidth(fCheckbox);
                fSignalTable.getColumnOptions().setDefaultWidth(maxLen);
            } else {
                // With no signals the table is gray, and the properties pane is disabled just
                // below.
                fSignalTable.setTableBackground(java.awt.Color.lightGray);
            }
            // Enable the signal properties only if there are signals
            // and logging is not specified by the referenced model.

            boolean flag = (!fSpecifiedByReferenceModel.getState() && numData > 0);
            enableSignalPropertiesPanel(flag);
            if(flag) {
                fSignalTable.setTableBackground(Decorations.getColor(2));
            }
            else {
                fSignalTable.setTableBackground(java.awt.Color.lightGray);
            }

            // Queued on the event thread, so it runs after the combo selections queued by
            // setCustomSigNameUI above.
            updateCustomUIState();
            setCustomSigName(flag);
            fSignalTable.repaint();
            // Forces the top-left cell to redraw even when the rest of the table does not change.
            fSignalTable.repaintCells(0,0,0,0); // Repaint the cell in the top-left corner

            fModelTree.repaint();
            setLockStatus("Ready");
            // The tables now match MATLAB, so no rows count as changed.
            fVectorOfChangedSignals.removeAllElements();
            // Turns off the dive flag for later loads; the Apply button is then re-enabled only if
            // a default-logging change is still unsent.
            fDiveIntoRefMdls = false;
            
            // reset apply state
            setApplyButton(fSpecifiedByRefModelButtonDirty);
        }
    }


    /**
     * Tells MATLAB the dialog for this block is closing without waiting for a reply, then disposes
     * the frame, so the panel must already be inside a frame.
     */
    private void doClose()
    {
        Object[] args = { new String("Close"),
                          new Double(fModelRefBlockHandle)
        };
        fMatlab.feval("modelrefsiglog", args, (CompletionObserver) null);
        getFrame().dispose();
    }

    /**
     * These setters ignore a null checkbox, which is what the handlers pass when no row is
     * selected.
     */
    private void setLogSignalHashValue(DataCheckbox aCheckbox, double value)
    {
        if (aCheckbox != null) {
            fLogSignal.put(aCheckbox, new Double(value));
        }
    }
    /**
     * Hashtable.put throws NullPointerException for a null key or value; catching it makes a
     * missing selection or missing text a no-op.
     */
    private void setCustomLoginNameHashValue(DataCheckbox aCheckbox, String value)
    {
        try {
            fLogName.put(aCheckbox, value);
        } catch (NullPointerException e) {}

    }
    private void setLimitDataPointsHashValue(DataCheckbox aCheckbox, double value)
    {
        if (aCheckbox != null) {
            fMaxPoints.put(aCheckbox, new Double(value));
        }
    }

    private void setDecimationHashValue(DataCheckbox aCheckbox, double value)
    {
        if (aCheckbox != null) {
            fDecimation.put(aCheckbox, new Double(value));
        }
    }

    private void setLogFramesIndvHashValue(DataCheckbox aCheckbox, double value)
    {
        if (aCheckbox != null) {
            fLogFramesIndv.put(aCheckbox, new Double(value));
        }
    }

    /**
     * Parses the decimation text into the selected row's table entry. Empty or non-numeric text
     * leaves the stored value unchanged, and " 4 " stores 4.0.
     */
    private void updateDecimationHashTable (DataCheckbox aCheckbox) {
            try {
                String decimation = fDecimationEditBox.getText();
                if(decimation.length() > 0) {
                    double decimationValue = Double.valueOf(decimation.trim()).doubleValue();
                    setDecimationHashValue(aCheckbox, decimationValue);
                }
            } catch (NumberFormatException e) {};
    }

    /**
     * Same as the decimation parser but for the point limit; for example "1000" stores 1000.0 and
     * "abc" changes nothing.
     */
    private void updateDataPointHashTable (DataCheckbox aCheckbox) {
        try {                
            String dataPoints = fLimitDataPointsEditBox.getText();
            if (dataPoints.length() > 0) {
                double dataPointValue = Double.valueOf(dataPoints.trim()).doubleValue();
                setLimitDataPointsHashValue(aCheckbox, dataPointValue);    
            }
        } catch (NumberFormatException e) {};
    }

    /**
     * Stores row plus one so MATLAB receives 1-based indices. Row -1, meaning no selection, is
     * ignored, and Integer equality prevents duplicates.
     */
    private void updateVectorOfChangedSignals(int currentSelection) {
        if (currentSelection > -1) {
            if (!fVectorOfChangedSignals.contains(new Integer(currentSelection+1))) {
                fVectorOfChangedSignals.add(new Integer(currentSelection+1));
            }
        }
    }

    /**
     * Reloads the signals with the new checkbox state and marks the change as pending; set_param
     * is sent later by Apply or OK.
     */
    private void updateDefaultDataLogging() {
        populate();
        if(fSpecifiedByReferenceModel.getState()) {
           fSignalTable.setTableBackground(Color.lightGray);
        } else {
           fSignalTable.setTableBackground(Decorations.getColor(2));
        }

        fSpecifiedByRefModelButtonDirty = true;
        setApplyButton(true);
    }

    /**
     * Sends DefaultDataLogging "on" or "off" to the block only when the checkbox changed since the
     * last send, with no completion observer.
     */
    private void setParamDefaultDataLogging() {
        if (fSpecifiedByRefModelButtonDirty) {
            boolean isModelBlock = fSpecifiedByReferenceModel.getState();
            Object[] args = { new Double(fModelRefBlockHandle),
                              new String("DefaultDataLogging"),
                              isModelBlock ? new String("on") : new String("off")
            };
            fMatlab.feval("set_param", args, (CompletionObserver) null);
            fSpecifiedByRefModelButtonDirty = false;
        }
    }

    /**
     * Asks MATLAB to show help for this block; no reply is awaited.
     */
    private void doHelp() {
        Object[] args = { new String("Help"),
                          new Double(fModelRefBlockHandle)
        };
        fMatlab.feval("modelrefsiglog", args, (CompletionObserver) null);
    }

    /**
     * Sends only the selected signal, taking its values straight from the editor text rather than
     * the tables. The index is converted to 1-based, so row 0 is sent as 1. With no selection
     * nothing is sent, yet Apply is still disabled and the changed list is cleared.
     */
    private void doApply() {
        int currSignal = fActiveSignalIndex+1; // translate to 1-based index
        String blockPath = "";
        DataCheckbox aCheckbox = (DataCheckbox)fSignalTable.getFirstSelectedItem();
        if (aCheckbox != null) {
            blockPath = (String)fBlockPath.get(aCheckbox);
            Object[] args = { new String("Apply"),
                              new Double(fModelHandle),
                              new Double(fModelRefBlockHandle),
                              new Integer(currSignal),
                              fSignalNameEditBox.getText(),
                              new Boolean(fLogSigDataCheckBox.getState()),
                              fCustomSigName.getText(),
                              fLimitDataPointsEditBox.getText(),
                              fDecimationEditBox.getText(),
                              new Boolean (fLogFramesIndividuallyCheckBox.getState()),
                              blockPath,
                              getEncodedPathFromSelectedNode()
            };
            fMatlab.feval("modelrefsiglog", args, (CompletionObserver) null);
        }
        setApplyButton(false);
        fVectorOfChangedSignals.removeAllElements();
    }

    /**
     * Checks each checked row. The first row that has no signal name and an empty log name raises
     * an alert naming its block path and port, and the method returns true; for example port 2.0
     * appears as "port 2". Every row must have entries in fIsSigNameEmpty and fLogName, or a
     * NullPointerException results.
     */
    private boolean isAnySignalEmpty() {
        int currSignal;
        boolean isError = false;
        boolean flag2;
        for (currSignal = 0; currSignal < fSignalTable.getData().getHeight(); currSignal++) {
            DataCheckbox aCheckbox = (DataCheckbox)fSignalTable.getCellData(currSignal, 0);
            if (aCheckbox != null) {
                boolean isSelected = aCheckbox.getState();
                if (isSelected) {
                    double flag1 = ((Double) fIsSigNameEmpty.get(aCheckbox)).doubleValue();
                    String logName = (String) fLogName.get(aCheckbox);
                    flag2 = logName.equals("");
                    if ((flag1 > 0.0) && flag2) {
                        String titleString = "Model Reference Signal Logging";
                        String fileName = (String)fBlockPath.get(aCheckbox);
                        Double port = (Double)fPortIndex.get(aCheckbox);
                        String fullName = "Error: Invalid logging name specified for block:\n  " + fileName + ", port " + port.intValue();
                        
                        new MWAlert(getFrame(), titleString, fullName, 1);                    
                        isError = true;
                        return isError;    
                    }
                }
            }
        }
        return isError;
    }

    // applies all signals
    private boolean doApplyAll()
    {
        // This form also flushes the default-logging checkbox. Tree selection changes use the
        // false form, so that change waits for Apply or OK.
        return doApplyAll(true);
    }

    /**
     * Returns true when the dialog should stay open. The default-logging parameter is sent before
     * validation, so it is applied even if a signal then fails the check.
     */
    private boolean doApplyAll(boolean bSaveStateOfDataLoggingCb) {
        if (bSaveStateOfDataLoggingCb)  {
            setParamDefaultDataLogging();
        }

        boolean isError = isAnySignalEmpty();
		if (isError) {
            return isError;
        }

		// With more than 1000 changed rows, for example 1001, only the selected signal is applied.
		// The method returns true so OK does not close, and Apply stays disabled by doApply.
		final int MaxNumberOfSignalsToProcessOnApplyAll = 1000;
		if (fVectorOfChangedSignals.size() > MaxNumberOfSignalsToProcessOnApplyAll) {
			System.out.println("Number of signals to be updated is greater than "+MaxNumberOfSignalsToProcessOnApplyAll+", updating the current selected signal only");
			doApply();
			isError = true;
			return isError;
		}

        // Sends the full table snapshot, the 1-based changed-row indices and the tree path, so
        // MATLAB can pick out the changed rows.
        Object[] args = { new String("ApplyAll"),
                          new Double(fModelHandle),
                          new Double(fModelRefBlockHandle),
                          getCurrentSignals(),
                          fVectorOfChangedSignals.toArray(),
                          getEncodedPathFromSelectedNode()
        };
        setLockStatus("Please wait... Updating Model Block");
        // The observer only restores the status text; any error code MATLAB returns is not shown.
        fMatlab.feval("modelrefsiglog", args, new CompletionObserver() {
                                                  public void completed(int error, Object obj) {setLockStatus("Ready");}
                                              });
        // Reset apply button and vector size
        setApplyButton(false);
        // Apply is disabled and the list cleared at once, before MATLAB has finished the update.
        fVectorOfChangedSignals.removeAllElements();
        return isError;
    }

    /**
     * Returns the id of the tree's first selected item.
     */
    public int getLastNode() {
        return fModelTree.getFirstSelectedItem();
    }
    
    /**
     * Returns the id of the tree's last selected item; mouse handlers store it as the active node.
     */
    public int  getFirstNode() {
        return fModelTree.getLastSelectedItem();
    }

    /**
     * A stored id of -1 is reset to the root id 0 and that node is selected, so an encoded path
     * can always be produced.
     */
    public String getEncodedPathFromSelectedNode() {
        if(fActiveTreeNodeItem == -1) {
            fActiveTreeNodeItem = 0;
            fModelTree.selectItem(fActiveTreeNodeItem);
        }
        Assert._assert(fActiveTreeNodeItem != -1, "ModelRef: Invalid tree node item");
        String encodedString = fModelTree.getEncodedPathFromNodeId(fActiveTreeNodeItem);
        return encodedString;
    }

    /**
     * One row of eight values per table row: name, block path, port, log flag, log name, max
     * points, decimation and per-frame flag. A row whose cell is null stays all null, and nameless
     * signals are sent as "".
     */
    public Object[][] getCurrentSignals() {
	Object[][] currentSignals = new Object[fSignalTable.getData().getHeight()][8];
        int i;
        for (i = 0; i < fSignalTable.getData().getHeight(); i++) {
            DataCheckbox aCheckbox = (DataCheckbox)fSignalTable.getCellData(i, 0);
            if (aCheckbox != null) {
                double flag1 = ((Double) fIsSigNameEmpty.get(aCheckbox)).doubleValue();
                if ( flag1 > 0.0) {
                    currentSignals[i][0] = "";
                } else {
                    currentSignals[i][0] = aCheckbox.getLabel();
                }
                currentSignals[i][1] = (String) fBlockPath.get(aCheckbox);
                currentSignals[i][2] = (Double)fPortIndex.get(aCheckbox);
                currentSignals[i][3] = (Double)fLogSignal.get(aCheckbox);
                currentSignals[i][4] = (String)fLogName.get(aCheckbox);
                currentSignals[i][5] = (Double)fMaxPoints.get(aCheckbox);
                currentSignals[i][6] = (Double)fDecimation.get(aCheckbox);
                currentSignals[i][7] = (Double)fLogFramesIndv.get(aCheckbox);
            }
        }
        return currentSignals;
    }
	
	/**
	 * Runs safeUpdateSignal on the event thread and blocks until it finishes. Callers must not be
	 * on the event dispatch thread, where invokeAndWait throws an Error that this catch does not
	 * handle; other failures are only printed.
	 */
	public void updateSignal(
		final String sigName, 
		final String in_blockpath, 
		final double logsignal,   
		final String logName, 
		final double maxpoints,   
		final double decimation,
        final double logframesindv) {

		try {
			SwingUtilities.invokeAndWait (new Runnable () {
				public void run () {
		            safeUpdateSignal(sigName,in_blockpath ,logsignal,logName,maxpoints,decimation, logframesindv);
				}
			});
		} catch (Exception dummyException) {
		
			dummyException.printStackTrace();
		
		}
		
	}	
	
    /**
     * Finds the first row whose block path matches ignoring case, overwrites its five values and
     * its label, loads them into the pane, selects the row and applies all changes at once. If no
     * row matches, nothing happens. The log checkbox is left enabled only when logSignal is
     * exactly 1.
     */
    public void safeUpdateSignal(
	    String sigName, 
		String blockpath, 
		double logSignal,   
		String logName, 
		double maxPoints,   
		double decimation, 
		double logFramesIndv) {

		String currentFullName = "";
		
		for (int i = 0; i < fSignalTable.getData().getHeight(); i++) {
		    DataCheckbox aCheckbox = (DataCheckbox)fSignalTable.getCellData(i, 0);
            if (aCheckbox != null) {
				currentFullName =  (String)fBlockPath.get(aCheckbox); 	
				if (currentFullName.equalsIgnoreCase(blockpath)){
				    fLogSignal.put(aCheckbox,new Double (logSignal));
                    fLogName.put(aCheckbox,logName);
                    fMaxPoints.put(aCheckbox,new Double (maxPoints));
                    fDecimation.put(aCheckbox,new Double (decimation));
                    fLogFramesIndv.put(aCheckbox,new Double (logFramesIndv));
               
                    aCheckbox.setLabel(sigName);
                    /* reset the GUI */
                    fLogSigDataCheckBox.setState ((int)logSignal == 1);
                    fLogSigDataCheckBox.setEnabled ((int)logSignal == 1);
                    
                    fSignalNameEditBox.setText (sigName);
                    setCustomSigNameUI (sigName,logName);
                    setLimitDataPointsUI ((int)maxPoints,(int)logSignal == 1);
                    setDecimationUI ((int)decimation,(int)logSignal == 1);
                    setLogFrameUI ((int)logFramesIndv,(int)logSignal > 0);
                    
                    fSignalNameEditBox.setText (sigName);
                    fSignalTable.select(i,0);
                    updateVectorOfChangedSignals(i);
                    fSignalTable.repaint();
                    doApplyAll();
                    break;                  
                }
                
            }
        }
    }


    /**
     * Returns the id that follows the tree's first item in its traversal order.
     */
    public int getNextTreeItem()
    {
        int currentFirstModelTreeItem = fModelTree.getFirstItem();
        int currentNextModelTreeItem = fModelTree.getNextItem(currentFirstModelTreeItem);

        return currentNextModelTreeItem;
    }


    /**
     * Negative ids are ignored. A valid id is both selected and stored as the node for the next
     * apply; the signals are not reloaded.
     */
    public void selectTreeItem(int treeItem)
    {
        if ( treeItem >= 0)
        {
            fModelTree.selectItem(treeItem);
            fActiveTreeNodeItem = treeItem;
        }

    }

    /**
     * Moves the tree to the node for the given block handle and then selects the signal row whose
     * block path matches bPath, ignoring case. The signals are reloaded only when a different node
     * was found and selected.
     */
    public void selectTreeItemFromBlockHandle(double handle, String bPath)
    {
        int currentSelectedTreeItem = fModelTree.getFirstSelectedItem();
        double currentModelTreeBlockHandle = -1;
        int i;
        DataCheckbox aCheckbox = null;
        boolean rePopulate = false;

        // check to see if the selected block has been already selected
        if (currentSelectedTreeItem >= 0)
            currentModelTreeBlockHandle = fModelTree.getHandlefromId(currentSelectedTreeItem);

        // if the block is not selected
        if ((currentModelTreeBlockHandle != handle) || (!(currentModelTreeBlockHandle >= 0)))
        {
            // if tree has not been expanded, then expand
            if (!fTreeHasBeenExpanded)
            {
                // Expands everything below node 0 once; the flag stops later calls from expanding
                // again.
                fModelTree.expandAllChilds( 0 );
                fTreeHasBeenExpanded = true;
            }

            // get the Tree Node handle from the Model Block handle
            int currentModelTreeItem = fModelTree.getFirstItem();

            // Walks the nodes in traversal order, starting after the first item, for at most
            // getRows()+1 steps.
            for ( i = 0; i <= fModelTree.getRows(); i++)
            {
                // check if 'handle'  is currently selected node handle
                currentModelTreeItem = fModelTree.getNextItem(currentModelTreeItem);

                // A node whose handle lookup throws NullPointerException is skipped, and the walk
                // goes on.
                try{
                currentModelTreeBlockHandle = fModelTree.getHandlefromId( currentModelTreeItem );
                if (handle ==  currentModelTreeBlockHandle) {
                    fModelTree.selectItem(currentModelTreeItem);
                    rePopulate = true;
                    break;
                }
                } catch (java.lang.NullPointerException e) {
                }
                // if there are no more nodes to search for a handle, then stop
                if (currentModelTreeItem == fModelTree.getLastItem() ) {
                    break;
                }
            }
        } else { // block is already selected on the model tree
            // The matching node is already selected; selecting it again does not reload the
            // signals.
            fModelTree.selectItem(currentSelectedTreeItem);
        }

        if (rePopulate) {
             populate();
        }

        // Search for block name in the list of signals and select it
        // with it's name displayed on the Signal Properties pane.
        String currentFullName = "";
        // Selects the first row whose block path matches ignoring case and loads its values into
        // the pane.
        for ( i = 0; i < fSignalTable.getData().getHeight(); i++)
        {
            aCheckbox = (DataCheckbox)fSignalTable.getCellData(i, 0);
            if (aCheckbox != null) {
                currentFullName =  (String)fBlockPath.get(aCheckbox);
                if (currentFullName.equalsIgnoreCase(bPath))  {
                    fSignalTable.select(i, 0);
                    selectSignalProperies();
                    fSignalTable.repaint();
                    break;
                }
            }
        }

    }

    /**
     * Rebuilds the tree from scratch: it clears all nodes, sets the modifiers and populates again.
     */
    private void updateModelTree()
    {
        fModelTree.removeAll();
        fModelTree.setModifiers(513);
        fModelTree.populate();

    }


    /**
     * Returns -1 when no node is selected; populate then falls back to the model handle.
     */
    private double getSelectedBlockHandle()
    {
        double blockHandle = -1.0;
        int firstSelectedNodeItem = fModelTree.getFirstSelectedItem();

        if ( firstSelectedNodeItem >= 0)
        {
            blockHandle = fModelTree.getHandlefromId( firstSelectedNodeItem );

        }

        return(blockHandle);


    }

    /**
     * Gray when logging comes from the referenced model or before the checkbox exists; otherwise
     * the editable table color.
     */
    Color getSignalPanelBackGroundColor()
    {
        Color aColor = Color.lightGray;
        if (fSpecifiedByReferenceModel != null) {
            if (!fSpecifiedByReferenceModel.getState()) {
                aColor = Decorations.getColor(2);
            }
        }
        return aColor;
    }


    /**
     * Widest label in pixels in the panel's current font, plus 50. Labels of 120 and 80 pixels
     * give 170; an empty array gives 49.
     */
    private int getMaxTextWidth(DataCheckbox[] cB)
    {
        int maxLength = -1;
        FontMetrics fm = getFontMetrics(getFont());
        for (int i = 0; i < cB.length; i++) {
            if(maxLength < (fm.stringWidth(cB[i].getLabel()))) {
                maxLength = fm.stringWidth(cB[i].getLabel());
            }
        }
        return (maxLength + 50);
    }


    /**
     * Spreads the checkboxes column by column over as many rows as fit the table's height. The
     * table is emptied first and stays empty when there are no checkboxes.
     */
    private void adjustTableContents()
    {
        fSignalTable.getData().setHeight(0);

        boolean isCheckBoxExist = false;
        if ((fCheckbox != null) && (fCheckbox.length > 0))
            isCheckBoxExist = true;

        if (!isCheckBoxExist) return;

        int totalNumOfCheckbox = fCheckbox.length;
        /* get row height */
        Rectangle totalBound = fSignalTable.getBounds();
        int heightPerRow = fSignalTable.getRowOptions().getDefaultHeight();
        // One row is held back from the fitted count, and at least one row is always used. For
        // example, a height of 200 with 20-pixel rows gives 9 rows.
        int numOfRows = (totalBound.height / heightPerRow) - 1;
        if (numOfRows <= 0) numOfRows = 1;
        // Always adds one column. With 20 boxes in 9 rows the columns hold 9, 9 and 2; with 18
        // boxes the third column is empty, and the loop returns once the last box is placed.
        int numOfCols = (totalNumOfCheckbox / numOfRows) + 1;
        int maxNumLength = getMaxTextWidth(fCheckbox);

        fSignalTable.getColumnOptions().setDefaultWidth(maxNumLength);
        fSignalTable.getData().setWidth(numOfCols);
        fSignalTable.getData().setHeight(numOfRows);

        int indexCheckbox = 0;
        for (int j = 0; j < numOfCols; j++) {
            for (int i = 0; i < numOfRows; i++) {
                fSignalTable.setCellData(i, j, fCheckbox[indexCheckbox++]);
                if (indexCheckbox == totalNumOfCheckbox)
                    return;
            }
        }
    }


    /**
     * Sends the default-logging flag and the dive flag as a pair, asks for 11 outputs and lets
     * PopulateObserver fill the table. The table and editors are reset to defaults (5000 points,
     * decimation 2) right away, before the reply arrives.
     */
    public void populate()
    {
        boolean go = fSpecifiedByReferenceModel.getState();

        double selectedSubsystemHandle = getSelectedBlockHandle();
        if (selectedSubsystemHandle < 0.0)  selectedSubsystemHandle = fModelHandle;

        Object[] args = {
                            new String("Populate"),
                            new Double(fModelHandle),
                            new Double(selectedSubsystemHandle),
                            new Double(fModelRefBlockHandle),
                            new Integer[] {
                                new Integer(go ? 1 : 0),
                                new Integer(fDiveIntoRefMdls ? 1 : 0)     /* Dive*/
                            }
        };

        fSignalTable.getData().setHeight(0);
        fSignalNameEditBox.setText("");
        fCustomSigName.setText("");
        fLimitDataPointsEditBox.setText("5000");
        fDecimationEditBox.setText("2");

        setLockStatus("Please wait... Loading signals");
        fMatlab.feval("modelrefsiglog", args, 11, new PopulateObserver());
    }



    /**
     * Builds a single-card panel holding the signal table, with no headers, grid or visible
     * scrollbars. DataCheckbox cells are drawn by CellRenderer, and this panel receives the
     * table's mouse, item, action and focus events.
     */
    private MWCardPanel createSignalViewPanel()
    {
        MWCardPanel cardPanel = new MWCardPanel("", 5);
        cardPanel.setMargins(new Insets(0, 0, 0, 0));

        fSignalTable = new SignalTable();
        fSignalTable.getTableStyle().setHGridVisible(false);
        fSignalTable.getTableStyle().setVGridVisible(false);
        fSignalTable.getColumnOptions().setHeaderVisible(false);
        fSignalTable.getRowOptions().setHeaderVisible(false);

        fSignalTable.setCursorType(0);
        fSignalTable.getSelectionOptions().setMode(1);
        fSignalTable.getSelectionOptions().setSelectBy(0);
        fSignalTable.getTableStyle().setCustomHilite(true);
        fSignalTable.setTableBackground(getSignalPanelBackGroundColor());
        fSignalTable.getTableStyle().setBackground(Decorations.getColor(2));

        fSignalTable.getData().setHeight(1);
        fSignalTable.getData().setWidth(1);
        fSignalTable.getVScrollbarOptions().setVisibility(0);
        fSignalTable.getHScrollbarOptions().setVisibility(0);
        fSignalTable.getHScrollbarOptions().setMode(1);

        fSignalTable.addMouseListener(this);
        fSignalTable.addItemListener(this);
        fSignalTable.addActionListener(this);
        fSignalTable.addFocusListener(this);

        // The DataCheckbox Class is looked up once by name and kept in the static field for later
        // calls.
        fSignalTable.registerCellType(
            dataCheckboxClass==null?(dataCheckboxClass=classForName("com.mathworks.toolbox.simulink.mdlrefsignallog.DataCheckbox")):dataCheckboxClass,new CellRenderer(fSignalTable,this));
        // Add the table to the card panel
        cardPanel.addPanel("Signals", fSignalTable);
        return cardPanel;
    }


    /**
     * The container must already use GridBagLayout, otherwise the cast throws ClassCastException;
     * each call builds a fresh constraint.
     */
    private void addComponent(Container container,
                              Component component,
                              int x, int y,
                              double horizontalWeight,
                              double verticalWeight,
                              int horizontalSpan,
                              int verticalSpan,
                              int fill,
                              Insets margins,
                              int position)
    {
        GridBagLayout gridBag = (GridBagLayout) container.getLayout();
        GridBagConstraints costraint = new GridBagConstraints();
        costraint.gridx = x;
        costraint.gridy = y;
        costraint.gridwidth = horizontalSpan;
        costraint.gridheight = verticalSpan;
        costraint.weightx = horizontalWeight;
        costraint.weighty = verticalWeight;
        costraint.fill = fill;
        costraint.insets = margins;
        costraint.anchor = position;
        container.add(component, costraint);
    }


    /**
     * Creates every editor field that populate, the observer and the handlers touch, so it must
     * run before the constructor's populate call. The signal name box is read-only, and the limit
     * and decimation controls start disabled until a signal is loaded.
     */
    private MWGroupbox createPropertiesPanel()
    {
        //Signal Name Panel
        MWPanel SignalNamePanel = new MWPanel();
        MWLabel SignalNameLabel = new MWLabel(sRes.getString("label.sigName"));
        fSignalNameEditBox = new MWTextField();
        fSignalNameEditBox.setEnabled(false);

        // Log Signal check Box
        fLogSigDataCheckBox = new MWCheckbox(sRes.getString("label.logSigData"));
        fLogSigDataCheckBox.addItemListener(this);

        SignalNamePanel.setLayout(new BorderLayout(5, 5));
        SignalNamePanel.add(SignalNameLabel, BorderLayout.WEST);
        SignalNamePanel.add(fSignalNameEditBox, BorderLayout.CENTER);
        SignalNamePanel.add(fLogSigDataCheckBox, BorderLayout.SOUTH);

        // customize log signal name
        MWGroupbox CustomLogNamePanel = new MWGroupbox(sRes.getString("label.logName"));
        CustomLogNamePanel.setLayout(new MWBorderLayout(5, 5));

        fLogChoice = new MJComboBox();
        fLogChoice.addItem(fVarName[0]);
        fLogChoice.addItem(fVarName[1]);
        fLogChoice.addMouseListener(this);
        // Choosing index 0 copies the signal name into the log name and locks the field. The
        // tables and changed list are updated only when the user pressed on the combo. Any other
        // index unlocks the field unless logging comes from the referenced model.
        fLogChoice.addItemListener(new ItemListener() {
                                       public void itemStateChanged(ItemEvent evt) {
                                           int currentSignalSelection = fSignalTable.getFirstSelectedRow() ;
                                           if (fLogChoice.getSelectedIndex() == 0) {
                                               fCustomSigName.setText(fSignalNameEditBox.getText());
                                               fCustomSigName.setEnabled(false);
                                               if (fUpdateCustomLogName) {
                                                   DataCheckbox aCheckbox = (DataCheckbox)fSignalTable.getFirstSelectedItem();
                                                   setApplyButton(true);
                                                   setCustomLoginNameHashValue(aCheckbox, fCustomSigName.getText());
                                                   updateVectorOfChangedSignals(currentSignalSelection);
                                               }
                                           } else {
                                                if (!fSpecifiedByReferenceModel.getState()) {
                                                    fCustomSigName.setEnabled(true);
                                                }
                                           }
                                           fCustomSigName.repaint();
                                       }
                                   });


        fCustomSigName = new MWTextField();
        fCustomSigName.addTextListener(this);
        CustomLogNamePanel.add(fLogChoice, BorderLayout.WEST);
        CustomLogNamePanel.add(fCustomSigName, BorderLayout.CENTER);

        //layout the subpanel
        MWPanel propPanel = new MWPanel();
        propPanel.setLayout(new BorderLayout(5, 5));
        propPanel.add(SignalNamePanel, BorderLayout.NORTH);
        propPanel.add(CustomLogNamePanel, BorderLayout.CENTER);

        // DATA PANEL
        fDataPanel = new MWGroupbox(sRes.getString("label.data"));
        fDataPanel.setLayout(new GridBagLayout());

        fLimitDataPointsCheckBox = new MWCheckbox(sRes.getString("label.limit"));
        fDecimationCheckBox = new MWCheckbox(sRes.getString("label.dec"));
        fLogFramesIndividuallyCheckBox = new MWCheckbox("Log frames individually (frame signals only) ");

        fLimitDataPointsCheckBox.addItemListener(this);
        fDecimationCheckBox.addItemListener(this);
        fLogFramesIndividuallyCheckBox.addItemListener(this);

        // These stay disabled until setLimitDataPointsUI or setDecimationUI loads a logging
        // signal.
        fLimitDataPointsCheckBox.setEnabled(false);
        fDecimationCheckBox.setEnabled(false);

        fLimitDataPointsEditBox = new MWTextField();
        fLimitDataPointsEditBox.addTextListener(this);

        fDecimationEditBox = new MWTextField();
        fDecimationEditBox.addTextListener(this);

        fLimitDataPointsEditBox.setEnabled(false);
        fDecimationEditBox.setEnabled(false);

        // DATA SUBPANEL
        MWPanel dataSubPanel = new MWPanel();
        dataSubPanel.setLayout(new GridLayout(2, 2, 5, 5));
        dataSubPanel.add(fLimitDataPointsCheckBox);
        dataSubPanel.add(fLimitDataPointsEditBox);
        dataSubPanel.add(fDecimationCheckBox);
        dataSubPanel.add(fDecimationEditBox);
        dataSubPanel.setInsets(new Insets(5, 10, 5, 5));

        // datalogging subpanel
        MWPanel LogFramesSubPanel = new MWPanel();
        LogFramesSubPanel.setLayout(new GridLayout(0, 1));     
        LogFramesSubPanel.setInsets(new Insets(5, 10, 5, 5));
              
        // add dataSubPanel to dataPanel as pos 0,0
        addComponent(fDataPanel, dataSubPanel, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), GridBagConstraints.NORTHWEST);
        addComponent(fDataPanel, LogFramesSubPanel, 0, 1, 0, 0, 1, 1, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), GridBagConstraints.NORTHWEST);
        
        
        MJPanel labelPanel = new MJPanel();
        addComponent(fDataPanel, labelPanel, 1, 0, 1.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 6, 3), GridBagConstraints.NORTHWEST);
        
        // create groupbox and add subpanels
        MWGroupbox propertiesPanel = new MWGroupbox(sRes.getString("label.sigProp"), 0);
        propertiesPanel.setLayout(new GridBagLayout());
        addComponent(propertiesPanel, propPanel, 0, 0, 1.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), GridBagConstraints.NORTHWEST);
        addComponent(propertiesPanel, fDataPanel, 0, 1, 1.0, 1.0, 1, 30, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), GridBagConstraints.NORTHWEST);

        // return groupbox
        return propertiesPanel;
    }


    /**
     * fModelHandle must be set before this runs, because it becomes the tree's root handle. The
     * tree is filled right away and reports single clicks immediately.
     */
    private MWGroupbox createTreePanel(String systemTitle)
    {
        fModelTree = new SVTree(true, Simulink.getSimulinkInstance(), 1);
        fModelTree.setModelName(systemTitle);
        fModelTree.setRootModelHandle(fModelHandle);
        fModelTree.setModelReferenceBlockDisplayStatus( true );
        fModelTree.addItemListener(this);
        fModelTree.addMouseListener(this);
        fModelTree.setImmediateClick(true);
        updateModelTree();
        MWGroupbox modelTreeGroup = new MWGroupbox("Model hierarchy", 0);
        modelTreeGroup.setLayout(new MWBorderLayout(5, 5));
        modelTreeGroup.setInsets(new Insets(0, 0, 0, 0));
        modelTreeGroup.add(fModelTree, BorderLayout.CENTER);
        return modelTreeGroup;
    }

    /**
     * The Refresh button is handled in actionPerformed, which reloads the signals with the dive
     * flag set.
     */
    private MWGroupbox createRefreshPanel()
    {
        MWGroupbox RefreshPanel = new MWGroupbox("", 0);
        RefreshPanel.setLayout(new GridBagLayout());
        fRefreshButton = new MWButton("Refresh");
        fRefreshButton.addActionListener(this);
        addComponent(RefreshPanel, fRefreshButton, 0, 0, 1, 0, 1, 1, 2, new Insets(0, 0, 0, 0), 13);
        return RefreshPanel;
    }

    /**
     * Event Handlers
     */
    public void focusGained(FocusEvent e)
    {
        Object object = e.getSource();       
    }


    public void focusLost(FocusEvent e)
    {
        Object object = e.getSource();
    }


    /**
     * Dispatches the dialog buttons by comparing the event source with each button.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object object = e.getSource();
        if (object == fApplyButton) {
            doApplyAll();
        }

        if (object == fCancelButton) {
            doClose();
        }

        // With per-signal logging, OK applies all rows, which also sends a pending default-logging
        // change. With default logging on, row changes are skipped and only the parameter is sent,
        // because the Apply button is still enabled. The dialog closes unless validation or the
        // 1000-row limit returned true.
        if (object == fOkButton) {
            boolean hasAlertFired = false; // errors
            if (!getDefaultDataLogging()) {
                hasAlertFired = doApplyAll();
            }
            if (isDirty()) {
                setParamDefaultDataLogging();
            }
            if (!hasAlertFired) {
                doClose();
            }
                
        }

        // Refresh asks MATLAB to look into referenced models again on this reload.
        if (object == fRefreshButton) {
            fDiveIntoRefMdls = true;
            populate();
        }

        if (object == fHelpButton) {
            doHelp();
        }
    }


    /**
     * Shared handler for the tree, the default-logging checkbox and the data checkboxes; each
     * branch edits the selected row's tables and marks it changed.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object object = e.getSource();
        DataCheckbox aCheckbox = null;
        aCheckbox = (DataCheckbox)fSignalTable.getFirstSelectedItem();
        int currentSignalSelection = fSignalTable.getFirstSelectedRow() ;

        // Before a new tree node takes over, pending row changes are applied, but the
        // default-logging change is held back.
        if ((object == fModelTree) && (e.getStateChange() == ItemEvent.SELECTED)) {
            if (isDirty())
                doApplyAll(false);
        }

        if (object == fSpecifiedByReferenceModel) {
            updateDefaultDataLogging();
        }

        // Copies the log state onto the table checkbox and stores it as 1 or 0, then enables or
        // disables the data editors to match.
        if (object == fLogSigDataCheckBox) {
            boolean status = fLogSigDataCheckBox.getState();
            setSignalDataProperties(fLogSigDataCheckBox.getState());
            if (aCheckbox != null) {
                aCheckbox.setState(status);
                fSignalTable.repaint();
                setLogSignalHashValue(aCheckbox, status==true? 1:0);
                setApplyButton(true);
                updateVectorOfChangedSignals(currentSignalSelection);
            }

        }

        // Checking the box reads the edit box into the table and forces logging on (1). Unchecking
        // it stores 0 points.
        if (object == fLimitDataPointsCheckBox) {
            fLimitDataPointsEditBox.setEnabled(fLimitDataPointsCheckBox.getState());
            boolean status =  fLimitDataPointsCheckBox.getState ();
            if (status) {  // when a user clicks the checkbox
                updateDataPointHashTable (aCheckbox);
                setLogSignalHashValue(aCheckbox, 1);
            } else {
                setLimitDataPointsHashValue(aCheckbox, 0);
            }
            setApplyButton(true);
            updateVectorOfChangedSignals(currentSignalSelection);
        }

        // Unchecking the box stores a decimation of 1, unlike the point limit, which stores 0.
        if (object == fDecimationCheckBox) {
            fDecimationEditBox.setEnabled(fDecimationCheckBox.getState());
            boolean status =  fDecimationCheckBox.getState ();
            if (status) { // when a user clicks the checkbox
                updateDecimationHashTable (aCheckbox);
                setLogSignalHashValue(aCheckbox, 1);
            } else {
                setDecimationHashValue(aCheckbox, 1);
            }
            setApplyButton(true);
            updateVectorOfChangedSignals(currentSignalSelection);
        }
        // Stores 1 when logging frames individually is checked and 0 when it is not.
        if (object == fLogFramesIndividuallyCheckBox) {
            setLogFramesIndvHashValue(aCheckbox,
                (fLogFramesIndividuallyCheckBox.getState() ? 1:0));
            setApplyButton(true);
            updateVectorOfChangedSignals(currentSignalSelection);

        }
    }


    /**
     * Each edit marks the selected row as changed and copies the text into its table entry;
     * unparsable numbers are ignored by the helpers.
     */
    public void textValueChanged(TextEvent e)
    {
        Object object = e.getSource();
        DataCheckbox aCheckbox = null;
        aCheckbox = (DataCheckbox)fSignalTable.getFirstSelectedItem();
        int currentSignalSelection = fSignalTable.getFirstSelectedRow() ;
        if ((object == fLimitDataPointsEditBox) ||
                (object == fDecimationEditBox) ||
                (object == fCustomSigName)) {
            setApplyButton(true);
            updateVectorOfChangedSignals(currentSignalSelection);
        }
        if (object == fCustomSigName) {
            setCustomLoginNameHashValue(aCheckbox, fCustomSigName.getText());
        }
        if (object == fDecimationEditBox)  {
            updateDecimationHashTable(aCheckbox);
        }
        if (object == fLimitDataPointsEditBox) {
            updateDataPointHashTable(aCheckbox);
        }
    }

    /**
     * If the press leaves no row selected, the last shown row is selected again. The custom-name
     * flag records whether this press was on the combo, and a press on the tree stores its node as
     * the active one.
     */
    public void mousePressed(MouseEvent e)
    {
        Object object = e.getSource();
        if ((object == fSignalTable) && (fSignalTable.isContent(e.getX(), e.getY()))) {
            fValidMouseClick = true;
        }
        if (((DataCheckbox)fSignalTable.getFirstSelectedItem()) == null) {
            /* reselect back */
            fSignalTable.select(fActiveSignalIndex, 0);
        }
        if (object == fLogChoice)  {
            fUpdateCustomLogName = true;
        }  else {
            fUpdateCustomLogName = false;
        }
        
        if (object == fModelTree) {
            fActiveTreeNodeItem = getFirstNode();
        }
    }



    /**
     * A release inside the table loads the row's values. A release with x below 16 pixels toggles
     * that row's checkbox unless logging comes from the referenced model. A release on the tree
     * reloads the signals for the node stored as active.
     */
    public void mouseReleased(MouseEvent e) {
        Object object = e.getSource();
        if ((object == fSignalTable) && (fSignalTable.isContent(e.getX(), e.getY()))) {
            selectSignalProperies();
            if (e.getX() < 16) { // if the user clicked on checkbox
                if (!fSpecifiedByReferenceModel.getState()) {
                    DataCheckbox aCheckbox = null;
                    Object item = fSignalTable.getFirstSelectedItem();
                    int currentSignalSelection = fSignalTable.getFirstSelectedRow() ;
                    if(item instanceof DataCheckbox)  {
                        aCheckbox = (DataCheckbox)item;
                        selectThisCheckbox(aCheckbox, !aCheckbox.getState());
                    }

                    setApplyButton(true);
                    updateVectorOfChangedSignals(currentSignalSelection);
                }
            }
            selectSignalProperies();
        }

        if (object == fModelTree) {
            fActiveTreeNodeItem = getFirstNode();
            if(fActiveTreeNodeItem >= 0) {
                populate();
            }
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        Object object = e.getSource();
    }


    public void mouseEntered(MouseEvent e) {
        Object object = e.getSource();
    }

    public void mouseExited(MouseEvent e) { }

    private void processContextEvents(MouseEvent e)
    {
    }

    /**
     * Only acts when exactly one cell is selected. It flips the visual state of that cell's
     * checkbox and of the log checkbox, but, unlike selectThisCheckbox, writes nothing to
     * fLogSignal.
     */
    private void processSingleSelection()
    {
        int numOfSelections = 0;
        Enumeration selectedCells = fSignalTable.getSelectedCells();
        while(selectedCells.hasMoreElements()) {
            selectedCells.nextElement();
            numOfSelections++;
        }
        if (numOfSelections == 1) {
            DataCheckbox[] aCheckbox = null;
            Object fItem = fSignalTable.getFirstSelectedItem();
            int currentSignalSelection = fSignalTable.getFirstSelectedRow() ;
            if(fItem instanceof DataCheckbox)  {
                aCheckbox = new DataCheckbox[1];
                aCheckbox[0] = (DataCheckbox)fItem;
                if(fItem instanceof DataCheckbox) {
                    selectCheckbox(aCheckbox, !aCheckbox[0].getState(), currentSignalSelection);
                }
            }
        }
    }

    /**
     * Returns false until the default-logging checkbox exists, then returns its state.
     */
    public boolean getDefaultDataLogging() {
        boolean dDL = false;
        if (fSpecifiedByReferenceModel != null) {
            if (fSpecifiedByReferenceModel.getState())
                dDL = true;
        }

        return dDL;
    }

    /**
     * The box is checked only for a limit above 1 with logging on, and 0 is shown as 5000. For
     * example, a limit of 1 shows the text "1" with the box unchecked.
     */
    private void setLimitDataPointsUI(int maxPoints, boolean state) {
        fLimitDataPointsCheckBox.setState(maxPoints > 1 && state);
        fLimitDataPointsCheckBox.setEnabled(state && !getDefaultDataLogging());
        fLimitDataPointsEditBox.setEnabled(maxPoints > 1 && state && !getDefaultDataLogging());
        if(maxPoints == 0) {
            fLimitDataPointsEditBox.setText("5000");
        }
        else {
            fLimitDataPointsEditBox.setText(String.valueOf(maxPoints));
        }
    }

    /**
     * The box is checked only for a decimation above 1 with logging on, and values below 2 are
     * shown as 2. For example, a decimation of 1 shows "2" with the box unchecked.
     */
    private void setDecimationUI(int decimation, boolean state) {
        fDecimationCheckBox.setState(decimation > 1 && state);
        fDecimationCheckBox.setEnabled(state && !getDefaultDataLogging());
        fDecimationEditBox.setEnabled(decimation > 1 && state && !getDefaultDataLogging());
        if(decimation < 2) {
            fDecimationEditBox.setText("2");
        }
        else {
            fDecimationEditBox.setText(String.valueOf(decimation));
        }
    }

    /**
     * The checked state follows the stored flag alone; only enabling depends on logging being on
     * and default logging being off.
     */
    private void setLogFrameUI(int logFrameIndv, boolean state) {
        fLogFramesIndividuallyCheckBox.setState(logFrameIndv > 0);
        fLogFramesIndividuallyCheckBox.setEnabled(state && !getDefaultDataLogging());
    }

    /**
     * Deferred to the event queue, so it reads the log checkbox and combo after the queued
     * selection changes have run.
     */
    private void updateCustomUIState() {
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run () {
                                           fLogChoice.setEnabled(fLogSigDataCheckBox.getState() && !getDefaultDataLogging());
                                           setCustomSigName(fLogChoice.isEnabled());
                                       }
                                   });
    }

    /**
     * A log name equal to the signal name, ignoring case, selects index 0 and locks the field; any
     * other name selects index 1. The selection is queued, so its listener fires later. logName
     * must not be null, or equalsIgnoreCase throws.
     */
    private void setCustomSigNameUI(String signame, String logName) {


        fCustomSigName.setText(logName);
        if (!logName.equalsIgnoreCase(signame)) {
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run () {
                                               fLogChoice.setSelectedIndex(1);
                                           }
                                       });
            if (!fSpecifiedByReferenceModel.getState()) {
                fCustomSigName.setEnabled(true);
            } else {
                fCustomSigName.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run () {
                                               fLogChoice.setSelectedIndex(0);
                                           }
                                       });
            fCustomSigName.setEnabled(false);
        }

        updateCustomUIState();

        fCustomSigName.repaint();
        fLogChoice.repaint();
    }

    /**
     * Loads the selected row's table values into the pane and records its row as active. When
     * default logging is on, the log checkbox and combo are disabled again afterwards.
     */
    private void selectSignalProperies()
    {
        DataCheckbox aCheckbox = null;
        Object item = fSignalTable.getFirstSelectedItem();
        String fullName = "";
        if( item instanceof DataCheckbox ) {
            aCheckbox = (DataCheckbox)item;
            fullName = aCheckbox.getLabel();

            double flag1 =  ((Double) fIsSigNameEmpty.get(aCheckbox)).doubleValue();
            if (flag1 > 0.0) {
                fSignalNameEditBox.setText("");
            } else {
                fSignalNameEditBox.setText(fullName);
            }
            fLogSigDataCheckBox.setState(aCheckbox.getState());
            
            setCustomSigNameUI(fullName, (String)fLogName.get(aCheckbox));
            setLimitDataPointsUI(((Double)fMaxPoints.get(aCheckbox)).intValue(), aCheckbox.getState());
            setDecimationUI(((Double)fDecimation.get(aCheckbox)).intValue(), aCheckbox.getState());
            setLogFrameUI(((Double)fLogFramesIndv.get(aCheckbox)).intValue(), aCheckbox.getState());            
            fActiveSignalIndex = fSignalTable.getFirstSelectedRow();

        }

        boolean isModelBlock = fSpecifiedByReferenceModel.getState();
        if (isModelBlock)
            enableSignalPropertiesPanel(!isModelBlock);
    }

    /**
     * The dialog keeps no separate dirty flag; any pending change is shown only by the enabled
     * Apply button.
     */
    private boolean isDirty() {
        return  fApplyButton.isEnabled();
    }

    private void setApplyButton(boolean status) {
        fApplyButton.setEnabled(status);
        fApplyButton.repaint();
    }

    private void selectCheckbox(DataCheckbox[] aCheckboxes, boolean state, int currentSignalSelection) {
        fLogSigDataCheckBox.setState(state);
        aCheckboxes[0].setState(state);
        fSignalTable.repaint();
    }

    /**
     * Sets both checkboxes and stores the state as 1 or 0 in fLogSignal for the row.
     */
    private void selectThisCheckbox(DataCheckbox aCheckbox, boolean state) {
        fLogSigDataCheckBox.setState(state);
        aCheckbox.setState(state);
        setLogSignalHashValue(aCheckbox, state ? 1:0);
        fSignalTable.repaint();
    }

    /**
     * The custom name is editable only when asked for, when default logging is off and when the
     * combo is on a custom entry.
     */
    private void setCustomSigName(boolean status) {
        boolean newState = status &&
                           (!getDefaultDataLogging()) &&
                           (fLogChoice.getSelectedIndex() != 0);
        fCustomSigName.setEnabled (newState);
    }

    /**
     * Each edit box follows both the logging state and its own checkbox, so turning logging back
     * on re-enables only the boxes that are checked.
     */
    private void setSignalDataProperties(boolean status)  {
        fDataPanel.setEnabled(status);
        fLimitDataPointsCheckBox.setEnabled(status && !getDefaultDataLogging());
        fDecimationCheckBox.setEnabled(status && !getDefaultDataLogging());
        fLogFramesIndividuallyCheckBox.setEnabled(status && !getDefaultDataLogging());
        fLimitDataPointsEditBox.setEnabled(status && fLimitDataPointsCheckBox.getState());
        fDecimationEditBox.setEnabled(status && fDecimationCheckBox.getState());
        updateCustomUIState();
        fDataPanel.repaint();
    }


    /**
     * The log checkbox changes now, while the combo change is queued, matching the other deferred
     * combo updates.
     */
    private void enableSignalPropertiesPanel(final boolean fstate)
    {
        fLogSigDataCheckBox.setEnabled(fstate);
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run () {
        fLogChoice.setEnabled(fstate);
                                       }
                                   });
    }


    /**
     * Only "on", in any case, gives true; "always_off" and any other value give false.
     */
    private boolean getBooleanValueFromString(String value)
    {
        boolean retVal = false;
        if (value.equalsIgnoreCase("on"))
            retVal = true;

        return retVal;
    }

    /**
     * Always queued, so a caller on any thread, such as a MATLAB completion observer, updates the
     * label on the event dispatch thread.
     */
    private void setLockStatus(final String status)
    {
        SwingUtilities.invokeLater(new Runnable() {
                                       public void run () {
                    			          fLockStatusLabel.setText(status);
                                       }
                                   });
    }

    //Inner class to handle window activated event.
    class ModelRefSigLogWindowActivater extends WindowAdapter {
        /**
         * The component argument is not kept.
         */
        public ModelRefSigLogWindowActivater(Component component)
        {
        }

        /**
         * The frame does nothing on close by itself, so this handler tells MATLAB and disposes the
         * frame.
         */
        public void windowClosing(WindowEvent windowevent)
        {
            doClose();
        }

        /**
         * Reloads the signals on every activation unless the last load failed or unapplied edits
         * exist, so pending edits are not overwritten.
         */
        public void windowActivated(WindowEvent windowevent)
        {
            super.windowActivated(windowevent);
            if ((!fPopulateError) && (!fApplyButton.isEnabled())) {
                populate();
            }
        }

        public void windowDeactivated(WindowEvent windowevent) {
            super.windowDeactivated(windowevent);
        }
    }

    /**
     * Order matters: the properties panel must exist before the default-logging checkbox is
     * created, the checkbox before the signal table's background is chosen, and the tree, table
     * and buttons before the final populate call.
     */
    public ModelReferenceSignalLog(String           blockName,
                                   double           modelHandle,
                                   double           modelRefBlockHandle,
                                   String           sigLoggingDefault,
                                   boolean          isDebugMode)
    {
        fModelHandle = modelHandle;
        fModelRefBlockHandle = modelRefBlockHandle;
        String systemTitle = blockName;

        setLayout(new BorderLayout(0, 0));  // Border
        setInsets(new Insets(0, 5, 0, 5));  // Separator

        // set Properties Panel
        MWGroupbox propertiesPanel = createPropertiesPanel();
        fSpecifiedByReferenceModel = new MWCheckbox(sRes.getString("label.asSpecified"));
        fSpecifiedByReferenceModel.addItemListener(this);

        // "always_off" leaves the checkbox unchecked and locks it so it cannot be turned on.
        fSpecifiedByReferenceModel.setState(getBooleanValueFromString(sigLoggingDefault));
        if (sigLoggingDefault.equalsIgnoreCase("always_off"))
            fSpecifiedByReferenceModel.setEnabled(false);

        //set the signal card panel
        fSignalPanel = createSignalViewPanel();

        //Signal View Panel
        MWGroupbox SignalViewPanel = new MWGroupbox("Signals", 0);
        SignalViewPanel.setLayout(new MWBorderLayout(5, 5));
        SignalViewPanel.setInsets(new Insets(0, 0, 0, 0));
        SignalViewPanel.add(fSignalPanel, BorderLayout.CENTER);


        // create a panel with the default logging checkbox on top
        // and the signal properties below it.
        MWPanel propertiesColPanel = new MWPanel();
        propertiesColPanel.setLayout(new MWBorderLayout(5, 5));
        propertiesColPanel.setInsets(new Insets(12, 5, 0, 5));
        propertiesColPanel.add(fSpecifiedByReferenceModel, BorderLayout.NORTH);
        propertiesColPanel.add(propertiesPanel, BorderLayout.CENTER);

        MWSplitter signalSplitPane =  new MWSplitter(SignalViewPanel,
                propertiesColPanel,
                0);
        signalSplitPane.setDividerLocation(0.33);

        // In debug mode the tree is still built but not shown, because populate and the encoded
        // path read fModelTree.
        if (!isDebugMode) {
            // create a panel with the tree view and the refresh button at the bottom.
            MWPanel treeColPane = new MWPanel(new BorderLayout(0, 0));
            treeColPane.add(createTreePanel(systemTitle), BorderLayout.CENTER);
            treeColPane.add(createRefreshPanel(), BorderLayout.SOUTH);

            // create a split pane, left-treepane, right - Signal view
            MWSplitter splitPane =
                new MWSplitter(treeColPane, signalSplitPane, 0);
            splitPane.setDividerLocation(0.3);

            add(splitPane, BorderLayout.CENTER);
        }
        else {
            // create the Model Tree but don't
            // bother about displaying it. Need to populate the tree first.
            createTreePanel(systemTitle);
            add(signalSplitPane, BorderLayout.CENTER);
        }

        // create a button panel
        fHelpButton = new MWButton(sRes.getString("label.hp"));
        fHelpButton.addActionListener(this);

        fCancelButton = new MWButton(sRes.getString("label.cl"));
        fCancelButton.addActionListener(this);

        fOkButton = new MWButton(sRes.getString("label.ok"));
        fOkButton.addActionListener(this);

        fApplyButton = new MWButton(sRes.getString("label.ap"));
        fApplyButton.addActionListener(this);
        // Starts disabled because nothing has changed yet; enabling it marks the dialog as dirty.
        fApplyButton.setEnabled(false);

        fStatusBar = new MJStatusBar();
        fLockStatusLabel = new MJStatusBar.Field(250, true);
        // The label is created above, so this queued update has a field to write to.
        setLockStatus("Ready");
        fStatusBar.add (fLockStatusLabel, BorderLayout.WEST);

        // Layout status and command buttons
        MWPanel statusPanel = new MWPanel();
        statusPanel.setLayout(new GridBagLayout());
        addComponent(statusPanel, fStatusBar, 0, 0, 1.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL,
                     new Insets(2, 2, 2, 2), GridBagConstraints.WEST);
        addComponent(statusPanel, fOkButton, 1, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                     new Insets(2, 0, 2, 2), GridBagConstraints.EAST);
        addComponent(statusPanel, fCancelButton, 2, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                     new Insets(2, 2, 2, 2), GridBagConstraints.EAST);
        addComponent(statusPanel, fHelpButton, 3, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                     new Insets(2, 2, 2, 2), GridBagConstraints.EAST);
        addComponent(statusPanel, fApplyButton, 4, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                     new Insets(2, 2, 2, 2), GridBagConstraints.EAST);
        add(statusPanel, BorderLayout.SOUTH);

        // populate screen with signals
        populate();
    }


    /**
     * Builds a frame around this panel, turning newlines in the title into spaces, and routes
     * close and activation to the inner listener. The frame is sized and wired but not shown by
     * this method.
     */
    public void CreateModelReferenceSignalLogWindow(String titleString)
    {
        MJFrame windowFrame = new MJFrame(titleString.replace('\n', ' '));
        windowFrame.setBounds(100, 100, 850, 420);
        windowFrame.getContentPane().setLayout(new BorderLayout(5, 5));
        windowFrame.getContentPane().add(this, "Center");
        windowFrame.setDefaultCloseOperation(MJFrame.DO_NOTHING_ON_CLOSE);
        windowFrame.addWindowListener(new ModelRefSigLogWindowActivater(this));
    }

    /**
     * Builds the panel, which starts loading the signals, then wraps it in its frame and returns
     * it.
     */
    public static ModelReferenceSignalLog CreateModelReferenceSignal( String blockName,
                                                                      double modelHandle,
                                                                      double modelRefBlockHandle,
                                                                      String titleString,
                                                                      String sigLoggingDefault,
                                                                      boolean isDebugMode)
    {
        ModelReferenceSignalLog signalObject = new ModelReferenceSignalLog( blockName,
                                                                            modelHandle,
                                                                            modelRefBlockHandle,
                                                                            sigLoggingDefault,
                                                                            isDebugMode);

        signalObject.CreateModelReferenceSignalLogWindow(titleString);
        return signalObject;
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the lookup can be used inside an
     * expression.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
    /**
     * Starts null and is filled on first use by createSignalViewPanel.
     */
    static Class dataCheckboxClass;
}
