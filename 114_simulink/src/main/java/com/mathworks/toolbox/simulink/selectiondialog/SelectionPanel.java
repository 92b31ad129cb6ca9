/*
 * Hosts up to three subpanels in a BorderLayout and drives an M-function through the Simulink
 * interface to fill and close a selection dialog. Broadcast states -11, -12 and -13 supply the
 * M-function name, the action command and the Simulink proxy. They are cached here and must arrive
 * before any command runs. Commands 1 and 2 call the M-function with the action command and the
 * current chain states to repopulate the panel; command 11 finalizes. Finalization reads the
 * current selection (state -502) and the typed text (state -611), and turns typed names into
 * handles through a blocking query when they differ. It stores the result in fSelectionData and
 * then sends the Dispose command with the parent dialog.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p><code>SelectionPanel</code> is the abstract prototypical foundation
 * for concrete <code>SelectionPanel</code> implementations. It fosters
 * customized concrete implementations via the <code>set*Subpanel</code>
 * methods. Additionally it handles selection data acquisition and
 * finalization.</p>
 *
 */

public abstract class SelectionPanel extends StateBroadcastingCmdPanel {
    /**
     * Corresponding control subpanel.
     *
     */
    protected ControlSubpanel fCSubpanel;
    
    /**
     * Corresponding navigation subpanel.
     *
     */
    protected NavigationSubpanel fNSubpanel;
    
    /**
     * Corresponding filter subpanel.
     *
     */
    protected FilterSubpanel fFSubpanel;
    
    /**
     * Shared localized strings for the alert title, the alert footer and every validation message.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
    
    /**
     * Set from state -13; repopulatePanel asks it for a completion observer, so it is null until
     * that state arrives.
     */
    private SimulinkProxy fSimulinkProxy;
    private Simulink fSimulink = Simulink.getSimulinkInstance();
    /**
     * Set from state -11 and used as the target of every feval call made here.
     */
    private String fMFunctionName;
    /**
     * Set from state -12 and passed as the command argument when repopulating.
     */
    private String fActionCommand;
    private String fFinalizationCommand = "Dispose";
    private String fDataQueryCommand = "LookUpHandlesByNames";
    /**
     * Handed to the Dispose call as its argument; stays null unless setParentObject has been
     * called.
     */
    private SelectionDialog fParentSelectionDialog;
    /**
     * Null until finalization; the query observer also writes it while queryDataHandles waits.
     */
    private double[] fSelectionData;
    
    private static String fErrorAlertTitle = sRes.getString("title.Selection");
    private String fAdditionalAlertText = sRes.getString("string.AdditionalAlertText");

    /**
     * Carries the offending text and a localized description; launchAlertDialog joins them into
     * the alert message.
     */
    private class DataValidationException extends Exception {
        private String fDataEntry;
        private String fDescription;
        
        public DataValidationException(String entry, String description) {
            super(entry);
            fDataEntry = entry;
            fDescription = description;
        }
        
        public String getDataEntry() {
            return fDataEntry;
        }
        
        public String getDescription() {
            return fDescription;
        }
    }

    /**
     * <p><code>SelectionPanel</code> constructor.</p>
     *
     */
    public SelectionPanel() {
        super();
        // BorderLayout is needed because the three set*Subpanel methods place their panels in
        // NORTH, CENTER and SOUTH.
        setLayout(new BorderLayout());
    }

    /**
     * Sets the associated control subpanel.
     *
     * @see ControlSubpanel
     *
     */
    public void setControlSubpanel(ControlSubpanel panel) {
        // Removing the old panel first keeps a single component in the region when a subpanel is
        // replaced.
        if (fCSubpanel != null) {
            remove(fCSubpanel);
        }
        
        fCSubpanel = panel;
        add(fCSubpanel, BorderLayout.NORTH);
    }
    
    /**
     * Sets the associated navigation subpanel.
     *
     * @see NavigationSubpanel
     *
     */
    public void setNavigationSubpanel(NavigationSubpanel panel) {
        if (fNSubpanel != null) {
            remove(fNSubpanel);
        }
        
        fNSubpanel = panel;
        add(fNSubpanel, BorderLayout.CENTER);
    }
    
    /**
     * Sets the associated filter subpanel.
     *
     * @see FilterSubpanel
     *
     */
    public void setFilterSubpanel(FilterSubpanel panel) {
        if (fFSubpanel != null) {
            remove(fFSubpanel);
        }
        
        fFSubpanel = panel;
        add(fFSubpanel, BorderLayout.SOUTH);
    }
    
    /**
     * Sets the given <code>State</code>, keeping the action command,
     * the M-function name and the Simulink proxy.
     *
     * @see State
     *
     */
    public void setState(State stateToSet) {
        // Each of the three ids is cached in a field and still forwarded to super.setState, so the
        // base class sees every state.
        switch (stateToSet.getStateId()) {
        case -12:
            fActionCommand = ((StringState)stateToSet).getValue();
            super.setState(stateToSet);
            break;
            
        case -11:
            fMFunctionName = ((StringState)stateToSet).getValue();
            super.setState(stateToSet);
            break;
                        
        case -13:
            fSimulinkProxy = (SimulinkProxy)((ObjectState)stateToSet).getValue();
            super.setState(stateToSet);
            break;
            
        default:
            super.setState(stateToSet);
            break;
        }
    }
    
    /**
     * Gets the <code>State</code> associated with the provided state type.
     *
     * @see State
     *
     */
    public State getState(int stateType) {
        // The three cached ids are rebuilt from the fields on each request rather than stored as
        // State objects.
        switch (stateType) {
        case -12:
            return LocalStateFactory.generateState(stateType, fActionCommand);
            
        case -11:
            return LocalStateFactory.generateState(stateType, fMFunctionName);
                        
        case -13:
            return LocalStateFactory.generateState(stateType, fSimulinkProxy);
            
        default:
            return super.getState(stateType);
        }
    }
    
    /**
     * Gets the selection data.
     *
     * @return The <code>double</code> array specifying the selection
     *         objects
     *
     */
    public double[] getSelectionData() {
        return fSelectionData;
    }
    
    //
    //  Overridden Commands for Updating and Repopulating
    //  the SelectionPanel
    //
    public boolean isCommandEnabled(int command) {
        // Commands 1 and 2 are always enabled here, whatever the base class would report.
        switch (command) {
        case 1:
        case 2:
            return true;
            
        default:
            return super.isCommandEnabled(command);
        }
    }
    //
    // Repopulates the panel on the update and repopulate commands
    // and finalizes the selection on the finalize command.
    //
    public void doCommand(int command) {
        switch (command) {
        case 1:
        case 2:
            {
                repopulatePanel();
            }
            break;
                        
        case 11:
            // The parent dialog becomes the argument of the Dispose call.
            finalizeSelection((Object)fParentSelectionDialog);
            break;
            
        default:
            super.doCommand(command);
            break;
        }
    }
    
    //
    // Repopulates the panel by invoking the M-function with the
    // action command and the current states of the chain.
    //
    private void repopulatePanel() {
        CompletionObserver o;
        // Throws if state -13 has not yet supplied the proxy.
        o = fSimulinkProxy.generateSimProxyCompletionObserver(null);
        
        StateChainRoot chainRoot = getChainRoot();
        
        // The four chain states are read at call time, so the M-function receives their current
        // values alongside the action command.
        fSimulink.feval(fMFunctionName, fActionCommand,
            new Double(-1.0),
            LocalStateFactory.TranslateStateToObject(chainRoot, -301),
            LocalStateFactory.TranslateStateToObject(chainRoot, -302),
            LocalStateFactory.TranslateStateToObject(chainRoot, -101),
            LocalStateFactory.TranslateStateToObject(chainRoot, -621),
            8,
            o);
    }
    
    /**
     * Gives the inner observer this panel as its lock, the same monitor that the synchronized
     * queryDataHandles waits on.
     */
    private Object getThisReference() {
        return this;
    }
    
    //
    //  Parent SelectionDialog Object Initialization
    //
    public void setParentObject(SelectionDialog parentObject) {
        fParentSelectionDialog = parentObject;
    }
    
    //	
    //  Final Selection Data Acquisition
    //	
    public void finalizeSelection(Object o) {
        // State -502 holds an Object[] whose element 0 is the handle array and element 1 the
        // matching name array; -611 holds the typed text.
        ObjectState typedTextData = (ObjectState)getChainRoot().lookupState(-502);
        StringState typedText = (StringState)getChainRoot().lookupState(-611);
        Object[] incomingSelectionData = (Object[])typedTextData.getValue();
        String typedTextString = typedText.getValue();
        double[] incomingDataHandles = (incomingSelectionData != null) ? (double[])incomingSelectionData[0] : null;
        boolean doFinalizationMCall = false;
                
        // Typed text wins over the list selection. For example, typed "\"a\", \"b\"" against
        // incoming names {"a","b"} counts as unchanged, so the incoming handles are reused without
        // a query.
        if ((typedTextString != null) && (typedTextString.length() != 0)) {
            try {
                String[] typedEntries = parseTypedText(typedTextString);
                
                String[] incomingDataEntries;
                if (incomingSelectionData != null) {
                    incomingDataEntries = (String[])incomingSelectionData[1];
                } else {
                    incomingDataEntries = null;
                }
                
                boolean dataChanged = false;
                // A missing name list or a different entry count counts as a change without
                // comparing strings.
                if ((incomingDataEntries == null) || (incomingDataEntries.length != typedEntries.length)) {
                    dataChanged = true;
                } else {
                    for (int i = 0; i < typedEntries.length; i++) {
                        if (!typedEntries[i].equals(incomingDataEntries[i])) {
                            dataChanged = true;
                            break;
                        }
                    }
                }
                if (dataChanged) {
                    fSelectionData = queryDataHandles(typedEntries);
                } else {
                    fSelectionData = incomingDataHandles;
                }
                // Reached only when parsing and any query succeed; after a DataValidationException
                // the alert is shown and Dispose is not sent.
                doFinalizationMCall = true;
            } catch (DataValidationException e) {
                launchAlertDialog(e);
            }
        } else {
            // With empty or null text the incoming handles are taken as they are, and they may
            // themselves be null.
            fSelectionData = incomingDataHandles;
            doFinalizationMCall = true;
        }
        
        executeConditionalFinalizationMCall(doFinalizationMCall, o);
    }
        
    //
    // Launches an alert dialog given the invalid entry and the
    // corresponding description of the problem
    //
    private void launchAlertDialog(DataValidationException e) {
        String errorData = e.getDataEntry();
        String errorDescription = e.getDescription();
        
        String errorMessage = errorData + "\n" +
            errorDescription + "\n" +
            fAdditionalAlertText;
        
        Container parent = this;
        
        // Climbs the container hierarchy to the enclosing Frame, which then owns the alert.
        while (!(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        new MWAlert((Frame)parent, fErrorAlertTitle, errorMessage, 1);
    }
            
    //
    // Executing the finalization command "Dispose" of the
    // M-function when requested
    //
    private void executeConditionalFinalizationMCall(boolean doFinalizationMCall, Object parentObject) {
        // The only place Dispose is sent, and only when finalizeSelection marked the selection
        // valid.
        if (doFinalizationMCall) {
            fSimulink.feval(fMFunctionName,
                fFinalizationCommand,
                parentObject,
                0,
                null);
        }
    }
        
    /**
     * Unquoted text becomes one entry, so "x, y" yields {"x, y"}. Text starting with a quote must
     * be a comma-separated list of quoted names: "\"a\" , \"b\"" adds "a" at index 2, accepts the
     * space and comma, opens again at index 6, adds "b" at index 8 and yields {"a","b"}. Names
     * cannot contain quotes.
     */
    private String[] parseTypedText(String typedText) throws DataValidationException {
        if (typedText == null) {
            return null;
        }
        
        String workingString = typedText.trim();
        
        if (workingString.startsWith("\"")) {
            Vector stringVector = new Vector();
            int startIndex = 1;
            int endIndex;
            // true while inside a quoted entry, awaiting its closing quote
            boolean quoteClosed = true;
            // True after an entry closes and until the separating comma; only spaces may appear in
            // between.
            boolean quotedTextParsed = false;
            
            for (endIndex = 1; endIndex < workingString.length(); endIndex++) {
                if (quoteClosed) {
                    if (workingString.charAt(endIndex) == '\"') {
                        quoteClosed = false;
                        quotedTextParsed = true;
                        stringVector.addElement(workingString.substring(startIndex, endIndex));
                    }
                } else if (quotedTextParsed) {
                    if (workingString.charAt(endIndex) == ',') {
                        quotedTextParsed = false;
                    } else if (workingString.charAt(endIndex) != ' ') {
                        // The message shows the text from the start of the last entry onward.
                        throw new DataValidationException(workingString.substring(startIndex), sRes.getString("exception.CommaExpected"));
                    }
                } else {
                    if (workingString.charAt(endIndex) == '\"') {
                        quoteClosed = true;
                        startIndex = endIndex + 1;
                    } else if (workingString.charAt(endIndex) != ' ') {
                        throw new DataValidationException(workingString.substring(endIndex), sRes.getString("exception.QuoteExpected"));
                    }
                }
            }
            
            // Ending inside a quote, for example "\"abc", reports the unterminated remainder.
            if (quoteClosed) {
                throw new DataValidationException(workingString.substring(startIndex), sRes.getString("exception.MatchingQuoteExpected"));
            }
            
            String[] entries = new String[stringVector.size()];
            stringVector.copyInto(entries);
            return entries;
        } else {
            String[] entries = new String[1];
            entries[0] = workingString;
            return entries;
        }
    }
    
    /**
     * Synchronized so that wait can release the monitor. The observer takes the same monitor, so
     * it cannot notify before this thread is waiting. Throws on timeout, interruption or query
     * failure.
     */
    private synchronized double[] queryDataHandles(String entries[]) throws DataValidationException {
        // No query is made for null or empty input.
        if ((entries == null) || (entries.length == 0)) {
            return null;
        }
        
        // Cleared first, so null after the wait means no result arrived: timeout, interruption or
        // a failed status.
        fSelectionData = null;
        
        fSimulink.feval(fMFunctionName, fDataQueryCommand,
            LocalStateFactory.TranslateStateToObject(getChainRoot(), -401),
            LocalStateFactory.TranslateStateToObject(getChainRoot(), -101),
            (Object)entries,
            1,
            new DataQueryCompletionObserver());
        
        try {
            // Waits at most 10000 ms and releases the monitor while waiting. An interrupt is
            // ignored and falls through to the null check.
            wait(10000);
        } catch (InterruptedException e) {}
        
        if (fSelectionData != null) {
            for (int i = 0; i < fSelectionData.length; i++) {
                // A handle of -1.0 marks a name with no object; the entry at the same index is
                // reported, so handles must align with entries.
                if (fSelectionData[i] == -1.0) {
                    throw new DataValidationException(entries[i], sRes.getString("exception.NoCorrespondingObjectFound"));
                }
            }
            
            return fSelectionData;
        } else {
            // No result at all reports an empty entry with the query-failed message.
            throw new DataValidationException("", sRes.getString("exception.DataHandleQueryFailed"));
        }
    }
    
    //
    // Completion Observer to manage the notification of the
    // query for data handles
    //
    
    private class DataQueryCompletionObserver implements CompletionObserver {
        public void completed(int status, Object result) {
            Object obtainedLock = getThisReference();
            synchronized (obtainedLock) {
                // Notifies even on failure so that the waiter does not sit out the full timeout;
                // fSelectionData stays null, so the query reports the failure.
                if (status != 0) {
                    obtainedLock.notify(); // Notifying waiters
                    // The exception is raised on the observer's caller thread, after the waiter
                    // has been notified.
                    throw new RuntimeException(sRes.getString("exception.DataHandleQueryFailed"));
                }
                fSelectionData = (double[])result;
                obtainedLock.notify(); // Notifying waiters
            }
        }
    }
        
}
