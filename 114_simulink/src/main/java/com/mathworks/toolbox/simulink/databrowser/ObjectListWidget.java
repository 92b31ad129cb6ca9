/*
 * Shows a two-column name/class list of data objects for the entry selected upstream in the state
 * chain, and keeps it in step with the M-function named by the -22 state. processSelectionCommand
 * reads the entry record from the chain root, shows a wait row and sends an asynchronous
 * population request. The request's PopulationCompletionObserver stores the reply in the proxy's
 * data repository and passes it to processRawSimulnkData, which refills the list box. Two
 * hashtables hold the same ItemRec objects, keyed by row id and by name, so getState and setState
 * can turn a selection into names and back. Header clicks sort, typing jumps to a match, a second
 * slow click renames in place and the context menu creates or removes objects; name validation
 * blocks on this object's monitor until DataValidationCompletionObserver calls notify.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.Combsort;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Object list widget of the data browser.
 * </p>
 */
public class ObjectListWidget extends StateMulticastCmdPanel
{
    /* **************************************************************************
     *  Constants:: Local settings
     * ************************************************************************ */
    private final static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    /**
     * Header labels, index 0 for the name column and 1 for the class column; the length of this
     * array sets the column count of the list box.
     */
    private String[] fTitleStrings = new String[]{sRes.getString("title.Name"), 
                                                  sRes.getString("title.Class")};

    /**
     * Starting column widths; they are replaced by the live widths after a header resize drag, and
     * reapplied on every populate so a refill keeps the user's layout.
     */
    private int[] fColumnWidths = new int[]{125, 125};


    /* **************************************************************************
     *  Constants:: Objects related
     * ************************************************************************ */
    private CustomListWidget fViewTable;
    /**
     * Characters typed so far for type-ahead search; null means the next key starts a new
     * sequence, and LocalTimerListener resets it to null when fTimer fires after a pause.
     */
    private String fMatchSequence;
    /**
     * Current sort column and direction, starting at column 0 with ReverseFlag false; it is read
     * and replaced through the -303 state.
     */
    private SortDataRec fSortingData = new SortDataRec(0, false);
    /**
     * Created on the first popup in showPopUp and reused afterwards, with its items re-enabled or
     * disabled before each show.
     */
    private LocalContextMenu fContextMenu;

    // Responsible for 'create new' request.
    private NewDialog fNewDialog;

    /* **************************************************************************
     *  Constants:: Timers and flags
     * ************************************************************************ */
    private Timer fTimer = new Timer(500, new LocalTimerListener(), "Key Timer");

    /**
     * Timer not only waits for subsequent selection commands, but also coalesces multiple 
     * selection commands into one command.
     */
    private Timer fSelectionCommandTimer = new Timer(100, new SelectionCommandTimerListener(),
        2, "Selection Command Timer");

    /**
     * This timer tracks a second single click on the same cell, which starts renaming.
     */
    private Timer fRenameCommandTimer = new Timer(1000, new RenameTrackerTimerListener(),
        2, "Rename Command Timer");
    
    /* **************************************************************************
     *  Constants:: Simulink related
     * ************************************************************************ */
    private String fMFunctionName;
    /**
     * Command names passed as the second argument of each feval call on the M-function, which
     * selects the action that function performs.
     */
    private String fPopulationActionCommand = "GetDataLayer";
    private String fDataRemovalActionCommand = "ClearData";
    private String fDataValidationCommand = "ValidateNewNames";
    private String fRenameCommand = "RenameObject";
    private String fAddCommand = "AddNewObjects";
    /**
     * One proxy per widget, taken in construct and released in finalize; its data repository holds
     * the last population reply as Object[]{Double handle, Object[]{names, classes, icons}}, and
     * renameObject, addNewObjects and sorting all read or edit that structure.
     */
    private SimulinkProxy fPopulationProxy;

    /**
     * Set after a failed reply has triggered one repopulation retry; a second failure while it is
     * set throws instead of retrying again, and any successful reply clears it.
     */
    private boolean EMERGENCY_UPDATE_FLAG = false;

    // Tracking of a click on a name cell for in-place renaming
    private boolean TRACK_RENAME_FLAG = false;
    /**
     * Cell of the first click of a rename gesture, with x as column and y as row; (-2, -2) matches
     * no real cell, so nothing can equal it before a click has been recorded.
     */
    private Point TRACK_RENAME_POINT = new Point(-2, -2);

    // Array of name validation flags:: set by a Matlab function
    private double[] fNewNamesValidationFlags = null;

    /* **************************************************************************
     *  Constants:: Data contents
     * ************************************************************************ */
    private String fSignalIconName = "resources/SignalIcon.gif";
    /**
     * Icon resources chosen by the class suffix in addNewItems and addNewItem: Signal and
     * Parameter get their own icons and every other class gets the MX array icon.
     */
    private String fParameterIconName = "resources/ParameterIcon.gif";
    private String fMXArrayIconName = "resources/MXArrayIcon.gif";
    /**
     * Maps Integer row index to ItemRec; row ids run from 0 upward with no gaps, which the search
     * loops rely on when they stop at the first missing id.
     */
    private Hashtable fIdItemRecTable;
    /**
     * Maps item name to the same ItemRec objects as the id table; a duplicate name overwrites the
     * earlier entry, so only the last row with that name can be found by name.
     */
    private Hashtable fNameItemRecTable;

    // Notifies an end-user that a response from Simulink is expected.
    public final static String WAIT_STRING = sRes.getString("string.wait");

    /* **************************************************************************
     *  Constants:: Internal Class instances 
     * ************************************************************************ */
    private ListboxValueListener fListboxValueListener = new ListboxValueListener();

//====================================================================================
//            Constructors
//====================================================================================

    /**
     * <p>Public Constructor.</p>
     */
    public ObjectListWidget()
    {
        // The table and the record maps must exist before any state or command reaches this
        // widget, so they are built here rather than lazily.
        construct();
    }
    
//====================================================================================
//            Overridden Methods:: states
//====================================================================================
    
    /**
     * Retrieves a copy of the current state value.
     *
     * @param stateId        the state to get.
     * @return the state data Object
     */
    public State getState(int stateId)
    {
        // Builds a fresh state object on each call, so callers get the values of the moment rather
        // than a live view.
        switch(stateId)
        {
            // Sorting data
            case -303:
                // Wraps the current SortDataRec itself, so a caller reading the value sees the
                // record this widget holds.
                return LocalStateFactory.generateState(-303, fSortingData);

            // Selected items
            case -302:
                // Stays null when nothing is selected or no selected row has a record;
                // setState(-302) treats a null handle as nothing to restore.
                Double referenceHandle = null;

                String[] selectedNames = null;
                String[] selectedClasses = null;
                String[] selectedIcons = null;

                // Selected row indices double as ItemRec ids, since addNewItems and addNewItem
                // store each record under its row index.
                int[] index = fViewTable.getSelectionData();

                // An empty selection returns a state whose four entries are all null.
                if ((index != null) && (index.length != 0))
                {
                    selectedNames = new String[index.length];
                    selectedClasses = new String[index.length];
                    selectedIcons = new String[index.length];

                    for (int k = 0; k < index.length; k++)
                    {
                        ItemRec itemRec = retrieveItemRecById(index[k]);

                        // A row without a record leaves null at position k in all three arrays
                        // rather than shortening them.
                        if (itemRec != null)
                        {
                            /* ****************************************************
                             * NOTE::All selected items point to the same structure
                             * ************************************************* */
                            if (referenceHandle == null)
                                referenceHandle = itemRec.ReferenceHandle;
                            else if (referenceHandle != itemRec.ReferenceHandle)
                                throw new RuntimeException("Corrupted ItemRecTable");

                            // ItemClass holds the text shown in column 1 and ItemIconName the icon
                            // resource path, because storeItemRec is called with the class text
                            // and the resource in those slots.
                            selectedNames[k] = itemRec.ItemName;
                            selectedClasses[k] = itemRec.ItemClass;
                            selectedIcons[k] = itemRec.ItemIconName;
                        }
                    }
                }

                // The order handle, names, classes, icons is what setState(-302) and the remove
                // command read back by index.
                return StateFactory.generateState(-302,
                    new Object[]{referenceHandle, selectedNames, selectedClasses, selectedIcons});

            // Enabled flag
            case -301:
                return StateFactory.generateState(-301, isComponentEnabled());

            default:
                return super.getState(stateId);
        }
    }

    /**
     * Sets a copy of the input state.
     *
     * @param state The state to set.
     */
    public synchronized void setState(State state)
    {
        // Synchronized on the widget, the same monitor used by processRawSimulnkData and
        // validateNewNames, so a reply cannot refill the list in the middle of a state change.
        switch (state.getStateId())
        {
            // Sorting data
            case -303:
                SortDataRec newSortingData = 
                    (SortDataRec)((ObjectState)state).getValue();

                // List should be re-populated only if the sorting is toggled
                if (!fSortingData.equals(newSortingData))
                {
                    // Retrieve the OLD selection data 
                    // Save the old selection locally
                    State origSelectionData = getState(-302);
                    // The selection was read as names before the switch because repopulating
                    // clears both record maps; restoring by name afterwards keeps the same items
                    // highlighted at their new rows.
                    fSortingData = newSortingData;

                    // Populate from a local data repository
                    fViewTable.setWaitingState();
                    // Refills from the cached repository without a new request to Simulink; the
                    // wait row added just before is removed by the clearListBox call inside
                    // populate.
                    repopulate(fPopulationProxy.getDataRepository());

                    // Reestablish the selection
                    setState(origSelectionData);
                }

                // Mark the incoming sort data rec as consumed
                state.setConsumed(true);

                break;

            // Selected items
            case -302:
                // Expects the Object[] layout that getState(-302) produces: handle, names,
                // classes, icons.
                Object[] selectionData = (Object[])((ObjectState)state).getValue();

                // A null handle means the sender had no selection, and the current table selection
                // is left as it is.
                if ((Double)selectionData[0] != null)
                {
                    String[] newNames = (String[])selectionData[1];

                    int[] newSelectionData = new int[newNames.length];
                    int numMissingEntries = 0;

                    // Each name is looked up in the current name map; names no longer listed are
                    // marked -1. Example: names {a, b, c} with b missing give {2, -1, 0} and then
                    // the selection {2, 0}.
                    for (int k = 0; k < newNames.length; k++)
                    {
                        ItemRec itemRec = retrieveItemRecByName(newNames[k]);

                        if (itemRec != null)
                            newSelectionData[k] = itemRec.ItemId;
                        else
                        {
                            newSelectionData[k] = -1;
                            numMissingEntries++;
                        }
                    }

                    int[] selection = null;

                    // Compacts the array by dropping the -1 markers in order, so the result holds
                    // only rows that exist.
                    if (numMissingEntries != 0)
                    {
                        selection = new int[newSelectionData.length - numMissingEntries];
                        int k1 = 0;

                        for (int k2 = 0; k2 < newSelectionData.length; k2++)
                            if (newSelectionData[k2] != -1)
                                selection[k1++] = newSelectionData[k2];
                    }
                    else
                        selection = newSelectionData;

                    // setSelectionData ignores an empty array, so if every name is missing the old
                    // table selection stays.
                    fViewTable.setSelectionData(selection);
                }

                // Mark the incoming selection state as consumed
                state.setConsumed(true);
                break;

            // Enabled flag
            case -301:
                // Enables or disables the whole list box, which also decides whether the context
                // menu's New item is enabled.
                setComponentEnabled(((BooleanState)state).getValue());

                // Mark the incoming enabled state as consumed
                state.setConsumed(true);
                break;

            // Name of the M-function to execute
            case -22:
                // Kept locally because every feval call in this class passes it as the M-function
                // name, and still forwarded so the base class sees it too.
                fMFunctionName = ((StringState)state).getValue();
                super.setState(state);
                break;

            // Default action
            default:
                super.setState(state);
                break;
        }
    }

//====================================================================================
//            Overridden Methods:: commands
//====================================================================================

    public void doCommand(int cmd)
    {
        // Each handled command is consumed here; anything unknown falls through to the base class.
        switch (cmd)
        {
            // Repopulate
        	case 2:
            // Each of these command ids starts a new population request for the current upstream
            // entry; only command 2 is also forwarded to the base class.
            case 401:
            case 402:
            case 403:
            case 501:
                processSelectionCommand();

                // Only the repopulate command is passed on
                if (cmd == 2)
                    super.doCommand(cmd);
                
                break;
            
        	// Releases the Simulink proxy by calling finalize directly before the base class
        	// handles the command.
        	case 3:
				finalize();
            	super.doCommand(cmd);
            	break;
            	
            // Apply the 'New' dialog
            case 4:
            	// Null when no New dialog is open or it has already been applied, so a stray apply
            	// does nothing.
            	if (fNewDialog != null)
            	{
	                String nameTypeSelection = fNewDialog.getTypeSelection();
	                String newNamesSelection = fNewDialog.getNameSelection();
	
	                try 
	                {
	                    // Parse, validate and add run in that order; a DataValidationException
	                    // from parsing or validation stops before anything is added and leaves the
	                    // dialog open under an alert so the user can correct the text.
	                    String[] newNames = parseNewNames(newNamesSelection);
	                    validateNewNames(newNames);
	                    addNewObjects(nameTypeSelection, newNames);
	
	                    // Dispose the 'New' Dialog
	                    fNewDialog.closeDialog();
	                    fNewDialog = null;
	                }
	                catch (DataValidationException dataValidationExc)
	                { 
	                    // The alert shows the offending entry and the reason, built from the
	                    // exception by launchAlertDialog.
	                    launchAlertDialog(dataValidationExc, sRes.getString("string.alertNew")); 
	                }
            	}
                break;
                
            // Delayed selection command
            case 101:
                // Restarting on every request pushes the firing time back, so a burst of 101
                // commands ends in one processSelectionCommand call from
                // SelectionCommandTimerListener.
                fSelectionCommandTimer.stop();
                fSelectionCommandTimer.start();
                break;
                
            // Begin in-place rename
            case 302:
                // Rename runs only on exactly one selected row, the same rule resensitize uses to
                // enable the Rename menu item.
                int[] selectedIndexes = fViewTable.getSelectionData();

                if ((selectedIndexes != null) && (selectedIndexes.length == 1))
                {
                    // Column 0 is the name column, whose cells hold LabeledImageResource values
                    // set by addNewItems and addNewItem.
                    Cell cellObject = ((Table)fViewTable).getCell(selectedIndexes[0], 0);
                    Style oldStyle = new Style(1024);

                    LabeledImageResource cellData = 
                        (LabeledImageResource)((Table)fViewTable).getCellData(selectedIndexes[0], 0);

                    // The column is made editable just long enough to start the edit, then the
                    // style flag is turned off again.
                    oldStyle.setEditable(true);
                    ((Table)fViewTable).setColumnStyle(0, oldStyle);

                    // The label before editing is stored so ListboxValueListener can skip an
                    // unchanged name and give the old name to renameObject.
                    fListboxValueListener.setOldCellValue(cellData.getLabel());
                    cellObject.beginEdit(selectedIndexes[0], 0);

                    oldStyle.setEditable(false);
                    ((Table)fViewTable).setRowStyle(0, oldStyle);
                }

                break;

            // Open the 'New' dialog
            case 601:
                // Walks up the parent chain to the first Frame to own the dialog; the widget needs
                // a Frame among its ancestors for this loop to end.
                Container container = this;

                for (; !(container instanceof Frame); container = container.getParent())
                    ;

                Frame ownerFrame = (Frame)container;

                // Kept in fNewDialog so command 4 can read the user's type and names and then
                // close it.
                fNewDialog = new NewDialog(ownerFrame, getCommandCenter());
                fNewDialog.setVisible(true);

                break;
                
            // Remove the selected objects
            case 602:
                // Reuses the selection state so removal works on names, the same keys the
                // M-function uses.
                State listSelState = getState(-302);
                Object[] selectionData = (Object[])((ObjectState)listSelState).getValue();

                String[] selectedNames = (String[])selectionData[1];

                if ((selectedNames != null) && (selectedNames.length != 0))
                {
                    // Sent without a completion observer, so the code does not wait for the
                    // removal before moving on.
                    Simulink.getSimulinkInstance().feval(
                        fMFunctionName, fDataRemovalActionCommand, selectedNames, 0, null);

                    // Sent through the command center, so the repopulate request reaches this
                    // widget's own case 2 and any other listeners of command 2.
                    getCommandCenter().doCommand(2);
                }

                break;
                
            // Paste, cut and copy requests only print a marker line to standard output.
            case 703:
                System.out.println("PROCESS_PASTE_REQUEST");
                break;

            case 702:
                System.out.println("PROCESS_CUT_REQUEST");
                break;

            case 701:
                System.out.println("PROCESS_COPY_REQUEST");
                break;

            default:
                super.doCommand(cmd);
                break;
        }
    }

//====================================================================================
//            Overridden Methods:: command sources
//====================================================================================

    public void registerCommandSources()
    {
        // Needs both the command center and the table; the list box is set to emit command 301 as
        // its item command, that command is registered, and the center becomes the list box's
        // target.
        MWCommandCenter commandCenter = getCommandCenter();

        if ((commandCenter != null) && (fViewTable != null))
        {
            fViewTable.setItemCommand(301);
            commandCenter.addCommand(301, true, 0);
            ((CustomMWListbox)fViewTable).setTarget(commandCenter);
        }
    }

//====================================================================================
//            Local Methods:: Construction
//====================================================================================

    private void construct()
    {

        /* **********************************************************************
         * Construct the following:
         *  - Objects: View Table
         *  - Internal data structures
         * ******************************************************************** */

        fViewTable = (CustomListWidget)(new LocalCustomMWListbox());

        // Created empty; addNewItems later swaps in new maps sized for each data set.
        fIdItemRecTable = new Hashtable();
        fNameItemRecTable = new Hashtable();

        setLayout(new BorderLayout());
        add((Component)fViewTable);

        // The proxy is tied to this widget, so finalize can release it with the same key.
        fPopulationProxy = SimulinkProxy.getSimulinkProxy(this);
    }


//====================================================================================
//            Local Methods:: Non-public - repopulating
//====================================================================================


    private void processSelectionCommand()
    {
        // The -102 state on the chain root holds the upstream EntryDataRec; a null value means
        // nothing is selected upstream, and the list is emptied instead of queried.
        State rootState = getChainRoot().lookupState(-102);
        EntryDataRec newSelectionDataRec = (EntryDataRec)((ObjectState)rootState).getValue();

        if (newSelectionDataRec != null)
        {
            // Display a "Retrieving..." message
            fViewTable.setWaitingState();

            // Request Simulink for a new data set
            requestPopulationData(newSelectionDataRec);
        }
        else
        {
            // Clear list box
            clearListBox();
        }
    }

    /**
     * Sends the population request without waiting; the result arrives later through
     * PopulationCompletionObserver.
     */
    private void requestPopulationData(EntryDataRec selectionDataRec)
    {
        Simulink simulinkInstance = Simulink.getSimulinkInstance();
        StateChainRoot stateRoot = getChainRoot();

        // The observer is registered before feval so no reply for this handle can be missed; it
        // removes itself when the reply comes.
        fPopulationProxy.addCompletionObserver(
            new PopulationCompletionObserver(selectionDataRec.Handle));

        // Get state-driven array of arguments
        simulinkInstance.feval(
            fMFunctionName,                                         // String MFunction
            fPopulationActionCommand,                               // String CommandName
            new Double(selectionDataRec.Handle),                    // Double ReferenceHandle
            LocalStateFactory.TranslateStateToObject(stateRoot, -402),
            LocalStateFactory.TranslateStateToObject(stateRoot, -502),
            LocalStateFactory.TranslateStateToObject(stateRoot, -801),
            LocalStateFactory.TranslateStateToObject(stateRoot, -802),
            3,
            fPopulationProxy.generateSimProxyCompletionObserver(
                simulinkInstance.getNextRequestId()));               // CompletionObserver
    }

    /**
     * Runs from the population observer; synchronized so a refill cannot overlap setState on the
     * same widget.
     */
    private synchronized void processRawSimulnkData(final int status, final Object data)
    {
        try
        {
            // A nonzero status is handled like any other error in the reply: one retry, then an
            // exception.
            if (status != 0)
                throw new RuntimeException(
                    sRes.getString("string.SimulinkErrorStatus") + Integer.toString(status));

            // On success the list is rebuilt from Object[]{handle, reply}, and the retry flag is
            // cleared for the next failure.
            repopulate((Object[])data);
            EMERGENCY_UPDATE_FLAG = false;
        }
        catch (Exception simulinkReplyExc)
        {
            // Example: the first failure sets the flag and requests command 2 again; if that reply
            // also fails, the flag is cleared, the trace is printed and a RuntimeException leaves
            // this method.
            if (EMERGENCY_UPDATE_FLAG)
            {
                EMERGENCY_UPDATE_FLAG = false;
                simulinkReplyExc.printStackTrace();
                throw new RuntimeException(
                    "Repeated failure in <processRawSimulnkData> method");
            }

            EMERGENCY_UPDATE_FLAG = true;
            getCommandCenter().doCommand(2);
        }
    }

    /**
     * Single entry point for refilling, used both for new replies and for re-sorting cached data.
     */
    private void repopulate(Object data)
    {
        fViewTable.populate(data);
    }

    
    /**
     * Empties both record maps along with the rows, keeping the maps and the table in step;
     * populate calls this before every refill.
     */
    public void clearListBox()
    {
        fIdItemRecTable.clear();
        fNameItemRecTable.clear();
        ((LocalCustomMWListbox)fViewTable).removeAllItems();
        ((CustomMWListbox)fViewTable).itemStateChanged(null);
    }

    /**
     * Reads the table's own enabled flag, so the -301 state always matches what the user sees.
     */
    private boolean isComponentEnabled()
    {
        return ((Table)fViewTable).isEnabled();
    }

    private void setComponentEnabled(boolean enablingFlag)
    {
        ((Table)fViewTable).setEnabled(enablingFlag);
    }

//====================================================================================
//            Local Methods:: Non-public - dispose
//====================================================================================

    protected void finalize()
    {
        // Also called directly by command 3, so the proxy may be released before the object is
        // collected.
        SimulinkProxy.disposeSimulinkProxy(this);
    }

//====================================================================================
//            Local Methods:: Non-public - access to ItemRec table
//====================================================================================

    private void storeItemRec(int itemId, Double referenceHandle, String name, String className, String iconName)
    {
        // One ItemRec object goes into both maps, so a change to its fields shows through either
        // lookup.
        ItemRec newItemRec = new ItemRec(itemId, referenceHandle, name, className, iconName);
        fIdItemRecTable.put(new Integer(itemId), newItemRec);
        fNameItemRecTable.put(name, newItemRec);
    }

    /**
     * Returns null for any id with no row, which the search loops use as their stop signal.
     */
    private ItemRec retrieveItemRecById(int itemId)
    {
        return (ItemRec)fIdItemRecTable.get(new Integer(itemId));
    }

    /**
     * Lookup is by exact, case-sensitive name.
     */
    private ItemRec retrieveItemRecByName(String name)
    {
        return (ItemRec)fNameItemRecTable.get(name);
    }

//====================================================================================
//            Local Methods:: New/rename dialog
//====================================================================================

    private synchronized void validateNewNames(String[] inputNames) throws DataValidationException
    {
        /* **********************************************
         *  Test if any names have to be validated
         ********************************************** */
        if ((inputNames == null) || (inputNames.length == 0))
            return;

        /* **********************************************
         *  Send a request to Matlab
         ********************************************** */
        fNewNamesValidationFlags = null;

        // The completion observer is given this widget as its lock, so its notify wakes the wait
        // below.
        Simulink.getSimulinkInstance().feval(
            fMFunctionName,                             // MFunctionName
            fDataValidationCommand,                     // CommandName
            inputNames,                                 // Array of names
            1,
            new DataValidationCompletionObserver(this)  // CompletionObserver
            );

        /* **********************************************
         *  A); wait for a response 
         *  B); process the response
         ********************************************** */

        // A);
        try
        {
            // wait releases this object's monitor so the observer can store the flags and notify;
            // it returns on notify or after 10 seconds, and if the flags are still null then the
            // method throws at the end.
            wait(10000);
        }
        catch (InterruptedException interruptExc) {}

        // B);
        if (fNewNamesValidationFlags != null)
        {
            // Flags run in input order and the first name not marked 1 throws. Example: names {x,
            // y} with flags {1, -1} throw for y with the VariableExists message.
            for (int k = 0; k < fNewNamesValidationFlags.length; k++)
            {
                switch((int)fNewNamesValidationFlags[k])
                {
                    case -1: throw new DataValidationException(
                        inputNames[k], sRes.getString("exception.VariableExists"));

                    case 0: throw new DataValidationException(
                        inputNames[k], sRes.getString("exception.InvalidIdentifier"));

                    case 1: continue;

                    default: throw new RuntimeException(
                        sRes.getString("exception.CorruptData"));
                }
            }

            return;
        }

        // Reached when the wait timed out, was interrupted or the query reported a failure status.
        throw new RuntimeException("Matlab did not return data validation flags");
    }

    private void renameObject(String oldName, String newName)
    {
        // The rename is sent without waiting for a reply, and the local maps and repository are
        // changed right away so the list matches at once.
        Simulink.getSimulinkInstance().feval(
            fMFunctionName,                          // MFunctionName
            fRenameCommand,                          // CommandName
            oldName,                                 // Old name
            newName,                                 // New name
            0,
            null                                     // CompletionObserver
            );

        // Modify ItemRecTable accordingly
        ItemRec rec = retrieveItemRecByName(oldName);
        // The name map is keyed by name, so the record is removed and put back under the new key;
        // its ItemId is unchanged, so the id map needs no change.
        fNameItemRecTable.remove(oldName);
        rec.ItemName = newName;

        fNameItemRecTable.put(newName, rec);

        // Modify layer #0 of the DataRepository
        Object tmp1 = fPopulationProxy.getDataRepository();
        // Edits the names array of the cached reply in place, so a later re-sort from the
        // repository shows the new name; only the first entry equal to oldName is changed.
        Object tmp2 = ((Object[])tmp1)[1];
        String[] liveNames = (String[])((Object[])tmp2)[0];

        for (int k = 0; k < liveNames.length; k++)
        {
            if (liveNames[k].equals(oldName))
            {
                liveNames[k] = newName;
                break;
            }
        }
    }

    /**
     * Splits comma-separated names and trims each one. Example: " a, b ,c " gives {a, b, c};
     * "a,,b" or ",a" throws; "a," gives {a}; an empty string gives an empty array; null input
     * returns null.
     */
    private String[] parseNewNames(String inputString) throws DataValidationException
    {
        if (inputString == null)
            return null;

        inputString = inputString.trim();
        int inputStringLen = inputString.length();

        String str = null;

        Vector dataEntries = new Vector();

        int head = 0;

        for (int tail = 0; tail < inputStringLen; tail++)
        {
            if (inputString.charAt(tail) == ',')
            {
                str = inputString.substring(head, tail).trim();

                if (str.length() != 0)
                    dataEntries.addElement(str);
                else
                    throw new DataValidationException(inputString, sRes.getString("exception.IncorrectInput"));

                // head marks the start of the next entry, just past the comma just found.
                head = tail + 1;
            }
        }

        // Handles the last entry after the final comma; when the text ends with a comma, head
        // equals the length and nothing more is added.
        if (head < inputStringLen)
        {
            str = inputString.substring(head, inputStringLen).trim();

            if (str.length() != 0)
                dataEntries.addElement(str);
            else
                throw new DataValidationException(inputString, "Incorrect input");
        }

        // Copy the collected entries into an array of strings
        String[] names = new String[dataEntries.size()];
        dataEntries.copyInto(names);

        return names;
    }

    /**
     * Sends the add request without waiting, then appends the rows and extends the cached
     * repository so the list and later sorts show the new names at once.
     */
    private void addNewObjects(String nameType, String[] names)
    {
        if ((names == null) || (names.length == 0))
            return;

        /* *******************************************************
         *  Add names through Matlab
         ****************************************************** */
        Simulink.getSimulinkInstance().feval(
            fMFunctionName,                         // MFunctionName
            fAddCommand,                            // CommandName
            nameType,                               // Name type
            names,                                  // New names
            0,
            null                                    // CompletionObserver
            );

        /* *******************************************************
         *  Update selected list
         ****************************************************** */
        int length = ((MWListbox)fViewTable).getItemCount();
        // The handle is copied from the last row's record, since every row of one data set shares
        // it; an empty list gives a handle of -1.
        ItemRec topRec = retrieveItemRecById(length - 1);
        Double commonHandle = null;
        
        if (topRec == null)
            commonHandle = new Double(-1);
        else
            commonHandle = topRec.ReferenceHandle;

        int[] selectionData = new int[names.length];

        // New rows get ids that continue the existing ones. Example: 3 rows and 2 names give rows
        // and ids 3 and 4, and then the selection {3, 4}.
        for (int i = length; i < length + names.length; i++)
        {
            ((LocalCustomMWListbox)fViewTable).addNewItem(
                commonHandle, names[i - length], nameType, nameType, i);

            selectionData[i - length] = i;
        }

        // Highlight the new selection
        fViewTable.setSelectionData(selectionData);

        /* *******************************************************
         *  Update the Data Repository
         ****************************************************** */
        Object repository = fPopulationProxy.getDataRepository();
        // Index 1 of the repository is the reply, whose first three entries are the names, classes
        // and icons arrays.
        Object layerZero = ((Object[])repository)[1];

        String[] oldNames = (String[])((Object[])layerZero)[0];
        String[] oldClasses = (String[])((Object[])layerZero)[1];
        String[] oldIcons = (String[])((Object[])layerZero)[2];

        // When the cached names array is null, len is 0 and every slot of the new arrays comes
        // from the new names.
        int len = (oldNames == null) ? 0 : oldNames.length;

        // Longer copies replace the cached arrays; new entries get nameType in both the class and
        // icon slots, matching what addNewItem shows. Example: 3 old and 2 new give arrays of 5.
        String[] newNames = new String[len + names.length];
        String[] newClasses = new String[len + names.length];
        String[] newIcons = new String[len + names.length];

        ((Object[])layerZero)[0] = newNames;
        ((Object[])layerZero)[1] = newClasses;
        ((Object[])layerZero)[2] = newIcons;

        for (int i = 0; i < newNames.length; i++)
        {
            newNames[i] = (i < len) ? oldNames[i] : names[i - len];
            newClasses[i] = (i < len) ? oldClasses[i] : nameType;
            newIcons[i] = (i < len) ? oldIcons[i] : nameType;
        }

    }

    /* **************************************************
     *  Auxiliary Method: Launches an alert dialog in 
     *  order to display parsing exception
     ************************************************** */
    private void launchAlertDialog(DataValidationException dataValidationExc, String title)
    {
        // The message puts the entry on the first line and the reason on the second; the owner is
        // the nearest Frame ancestor, found by the same walk as the New dialog uses.
        String dataEntry = dataValidationExc.getDataEntry();
        String description = dataValidationExc.getDescription();

        Container container = this;

        String msg = dataEntry + "\n" + description;

        for (; !(container instanceof Frame); container = container.getParent())
            ;

        Frame ownerFrame = (Frame)container;

        // The alert is created and left to show itself; nothing here waits for it to close.
        new MWAlert(ownerFrame, title, msg, 1);
    }

//====================================================================================
//            Local  Class:: Timer listener
//====================================================================================

    private class LocalTimerListener implements ActionListener
    {
    	/**
    	 * Ends the type-ahead sequence after a typing pause, so the next key starts a fresh
    	 * search.
    	 */
    	public void actionPerformed (ActionEvent e)
        {
            fMatchSequence = null;
        }
    }

//====================================================================================
//            Local  Class:: SortData Rec
//====================================================================================

    private class SortDataRec
    {
        /**
         * SortColumn is a column index taken from a header click; ReverseFlag reverses the sorted
         * order.
         */
        public int SortColumn;
        public boolean ReverseFlag;

        public SortDataRec(int column, boolean reverse)
        {
            this.SortColumn = column;
            this.ReverseFlag = reverse;
        }

        /**
         * Two records are equal when column and direction match; an object of another type fails
         * the cast and returns false.
         */
        public boolean equals(Object obj)
        {
            boolean result = false;
            SortDataRec cmp = null;

            if (this == obj)
                result = true;
            else
            {
                try { cmp = (SortDataRec)obj;}
                catch (Exception notSortDataExc) { return false; }

                if ((this.SortColumn == cmp.SortColumn) &&
                    (this.ReverseFlag == cmp.ReverseFlag))
                    result = true;
            }

            return result;
        }
    }

//====================================================================================
//            Local  Class:: Listeners
//====================================================================================

    private class LocalKeyListener extends KeyAdapter
    {
        /**
         * The timer is stopped on every key and restarted at the end, so the sequence keeps
         * growing while keys come faster than the timer period. Example: "p" then "a" searches for
         * "pa".
         */
        public void keyTyped(KeyEvent keyEvent)
        {
            fTimer.stop();

            if ((!keyEvent.isActionKey()) && (keyEvent.getKeyCode() != KeyEvent.VK_ENTER))
            {   
                char newChar = keyEvent.getKeyChar();

                fMatchSequence = (fMatchSequence == null) ? 
                 ("" + newChar) : (fMatchSequence + newChar);                                          

                // Moves the selection to the first row whose name starts with the sequence,
                // ignoring case.
                fViewTable.locateMatchedSequence(fMatchSequence);
            }

            fTimer.start();
        }
    }

    private class LocalMouseListener extends MouseAdapter
    {
        /**
         * Starts a rename on two single clicks on the same name cell before fRenameCommandTimer
         * fires; a double click or any modifier key cancels tracking, and a popup trigger is never
         * tracked.
         */
        public void mousePressed(MouseEvent event)
        {
            if (event.isPopupTrigger())
                showPopUp(event);
            else
            {
                if (event.getClickCount() == 2 || 
                    event.isAltDown() || 
                    event.isControlDown() ||
                    event.isMetaDown() ||
                    event.isShiftDown())
                {
                    fRenameCommandTimer.stop();
                    TRACK_RENAME_FLAG = false;
                }
                else
                {
                    if (TRACK_RENAME_FLAG)
                    {
                        // findCell gives the column in x and the row in y, as the checks below
                        // use.
                        Point currentPoint = ((Table)fViewTable).findCell(event.getX(), event.getY());

                        fRenameCommandTimer.stop();
                        TRACK_RENAME_FLAG = false;

                        // A second click on a different cell only ends tracking and does not start
                        // a new one.
                        if ((currentPoint != null) && 
                            (currentPoint.equals(TRACK_RENAME_POINT)))
                        {
                            doCommand(302);
                        }
                    }
                    else
                    {
                        Point currentPoint = ((Table)fViewTable).findCell(event.getX(), event.getY());

                        // Only data rows of column 0 start tracking; row -1 is the header, whose
                        // clicks are left to the sorting code.
                        if ((currentPoint != null) && 
                            (currentPoint.x == 0) && (currentPoint.y != -1))
                        {
                            // The restarted timer's RenameTrackerTimerListener clears the flag, so
                            // a slow second click starts tracking again instead of renaming.
                            fRenameCommandTimer.stop();
                            fRenameCommandTimer.start();

                            TRACK_RENAME_FLAG = true;
                            TRACK_RENAME_POINT = currentPoint;
                        }
                    }
                }
            }

        }

        /**
         * The popup trigger is checked on both press and release because AWT platforms differ in
         * which event carries it.
         */
        public void mouseReleased(MouseEvent event)
        {
            if (event.isPopupTrigger())
                showPopUp(event);
        }

        private void showPopUp(MouseEvent event)
        {
            if (fContextMenu == null)
                fContextMenu = new LocalContextMenu(
                    getCommandCenter(), fViewTable);

            // Enablement is recomputed from the current selection each time the menu opens.
            fContextMenu.resensitize();

            fContextMenu.show(
                (Component)fViewTable, event.getX(), event.getY());
        }

    }


    
    
//====================================================================================
//            Local  Class:: ContextSensitive PopUp Menu
//====================================================================================

    private class LocalContextMenu extends MWMenu
    {
        /**
         * Counts the added items; resensitize relies on their order: 0 New, 1 Rename, 2 Remove.
         */
        private int fItemCount = 0;
        private CustomListWidget fParent;

        public LocalContextMenu(MWCommandCenter cmdCenter, CustomListWidget parent)
        {
            super("", cmdCenter);
            fParent = parent;
            // The menu is attached to the list box it serves.
            attachTo((Component)fParent);
            instantiate();
        }

        private void instantiate()
        {
            addMenuItem(sRes.getString("menuitem.new"), 601); 
            fItemCount++;

            addMenuItem(sRes.getString("menuitem.rename"), 302); 
            fItemCount++;

            addMenuItem(sRes.getString("menuitem.remove"), 602);
            fItemCount++;
        }

        public void resensitize()
        {
            MWMenuComponent menuItem = null;

            for (int i = 0; i < fItemCount; i++)
            {
                menuItem = getItem(i);

                switch(i)
                {
                    // New
                    case 0:
                        // New follows the list box's enabled state.
                        menuItem.setEnabled(((Component)fParent).isEnabled())
                            ;
                        break;

                    // Rename
                    case 1:
                        int[] selected = fParent.getSelectionData();
                        boolean enableFlag = false;

                        // Rename needs exactly one selected row, matching what command 302 checks.
                        if ((selected != null) && (selected.length == 1))
                            enableFlag = true;

                        menuItem.setEnabled(enableFlag);

                        break;

                    // Remove
                    case 2:
                        int[] selected1 = fParent.getSelectionData();
                        boolean enableFlag1 = false;

                        // Remove needs at least one selected row.
                        if (selected1 != null && selected1.length != 0)
                            enableFlag1 = true;

                        menuItem.setEnabled(enableFlag1);

                        break;

                    default:
                        break;
                }
            }
        }
    }

//====================================================================================
//            Local  Class:: CustomMWListbox
//====================================================================================

    private class LocalCustomMWListbox extends CustomMWListbox
    {
        /**
         * Bold header style applied to the sort column's header cell, row -1, in populate.
         */
        private Style fBoldStyle;

        public LocalCustomMWListbox()
        {
            // Column count and headers come from the outer fTitleStrings, so both stay the same
            // length.
            setColumnCount(ObjectListWidget.this.fTitleStrings.length);
            setHeaders(ObjectListWidget.this.fTitleStrings);
            setHeaderVisible(true);
            setContextTriggerAware(true);

            getSelectionOptions().setMode(3);
            getColumnOptions().setResizable(true);     

            // String cells, including the header labels, go through
            // CustomCellTextWithHeaderEvents, which turns header clicks into sort changes.
            registerCellType(String.class, 
                new CustomCellTextWithHeaderEvents((CustomListWidget)this));

            fBoldStyle = new Style(1);
            
            fBoldStyle.setFont(new Font("Dialog", Font.BOLD, 12));
            
            setColumnWidthData(ObjectListWidget.this.fColumnWidths);

            // Key, mouse and value listeners drive type-ahead, rename tracking and popups, and
            // applying an edited name.
            addKeyListener(new LocalKeyListener());
            addMouseListener(new LocalMouseListener());
            addValueListener(fListboxValueListener);
        }

        /**
         * Selected row indices, which are also ItemRec ids.
         */
        public int[] getSelectionData()
        {
            return super.getSelectedIndexes();
        }

        public void setSelectionData(int[] data)
        {
            // Null or empty input is ignored, leaving the current selection; otherwise the first
            // selected row is scrolled into view.
            if ((data != null) && (data.length > 0))
            {
                super.setSelectedIndexes(data);
                super.scrollToCell(data[0], 0);
            }
        }

        /**
         * Reads the live width of each column, used after a header resize drag.
         */
        public int[] getColumnWidthData()
        {
            int[] columnWidths = new int[getColumnCount()];

            for (int k = 0; k < columnWidths.length; k++)
                columnWidths[k] = getColumnWidth(k);

            return columnWidths;
        }

        /**
         * Null input is ignored; widths beyond the column count are not checked.
         */
        public void setColumnWidthData(int[] columnWidths)
        {
            if (columnWidths != null)
            {
                for (int k = 0; k < columnWidths.length; k++)
                    setColumnWidth(k, columnWidths[k]);
            }
        }

        /**
         * Clears the list, restyles the headers for the current sort, then sorts and loads the new
         * data and reselects the old item by name.
         */
        public void populate(Object newData)
        {
            // ************************************************************
            //  Cache selection data
            // ************************************************************
            Object tmp1 = super.getSelectedItem();
            // The selected label is saved before clearing so the same item can be reselected after
            // the refill; the wait row arrives as a plain String.
            String selectedItemLabel = null;

            if (tmp1 instanceof LabeledImageResource)
                selectedItemLabel = ((LabeledImageResource)tmp1).getLabel();
            else if (tmp1 instanceof String)
                selectedItemLabel = (String)tmp1;

            // ************************************************************
            //  Clear the ListBox and reset the sorting data cue
            // ************************************************************
            clearListBox();

            // All header cells are reset before the current sort column's header is made bold, so
            // only one header is bold.
            for (int k = 0; k < ObjectListWidget.this.fColumnWidths.length; k++)
            {
                setCellStyle(-1, k, null);
            }

            SortDataRec sortDataRec = (SortDataRec)((ObjectState)getState(-303)).getValue();
            setCellStyle(-1, sortDataRec.SortColumn, fBoldStyle);

            // Widths are reapplied because the refill could otherwise lose the user's resized
            // layout.
            setColumnWidthData(ObjectListWidget.this.fColumnWidths);

            repaint();

            // Null data leaves an empty list with styled headers.
            if (newData == null)
                return;

            /* *********************************************************************
             *  Unpack the data and check for internal consistency of the data set
             ********************************************************************* */
            Object[] inputAggregationData = (Object[])newData;
            // newData has the shape Object[]{Double handle, Object[]{names, classes, icons}}.
            Object[] dataArray = (Object[])inputAggregationData[1];

            if ((dataArray == null) || (dataArray[0] == null) || (inputAggregationData[1] == null))
                return;

            /* *********************************************************************
             *  Unpack the data and check for internal consistency of the data set
             ********************************************************************* */
            if (newData == null)
                return;

            Double referenceHandle = (Double)((Object[])newData)[0];
            Object[] dataSet = (Object[])((Object[])newData)[1];

            String[] names = (String[])(dataSet)[0];
            String[] classes = (String[])(dataSet)[1];
            String[] icons = (String[])(dataSet)[2];

            /* *********************************************************************
             *  Sort the arrays
             ********************************************************************* */

            int[] sortingCues = new int[3];

            // The cue list starts with the chosen column and cycles through the other two data
            // arrays. Example: sort column 1 gives {1, 2, 0}; column 0 gives {0, 1, 2}.
            sortingCues[0] = sortDataRec.SortColumn;
            sortingCues[1] = (sortingCues[0] + 1) % 3;
            sortingCues[2] = (sortingCues[1] + 1) % 3;

            Combsort.sort(dataSet, sortingCues, null, 0, names.length - 1);

            // Reverse order flips all three arrays over the same range so each row keeps its name,
            // class and icon together.
            if (sortDataRec.ReverseFlag)
            {
                Combsort.flip(names, null, 0, names.length - 1);
                Combsort.flip(classes, null, 0, names.length - 1);
                Combsort.flip(icons, null, 0, names.length - 1);
            }


            /* *********************************************************************
             *  Populating List box with new items
             ********************************************************************* */
            if ((names != null) && (classes != null) && (icons != null))
            {
                // Only names and classes are checked against each other; icons are read by the
                // same indices.
                if (names.length != classes.length)
                    throw new RuntimeException(sRes.getString("exception.DimensionMismatch"));

                // Rebuilding replaces both record maps, so ids match the new sorted rows.
                addNewItems(referenceHandle, names, classes, icons);

                /* *********************************************************************
                 * Reinstate previously selected item (if applicable)
                 ********************************************************************* */
                if (selectedItemLabel != null)
                    locateSelection(selectedItemLabel);
            }
        }

        /**
         * The wait row is a plain String item; the next populate removes it through clearListBox.
         */
        public void setWaitingState()
        {
            super.addItem(WAIT_STRING);
        }

        public void clearWaitingState()
        {
            /* *************************
             * Nothing to be done here *
             ************************* */
        }

        /**
         * Scans ids from 0 and stops at the first id with no record; the match is a
         * case-insensitive prefix. Example: "pa" selects "Param1". With no match the selection
         * stays.
         */
        public void locateMatchedSequence(String matchSequence)
        {
            boolean matchFound = false;
            int length = super.getItemCount();
            int i;
            int matchSeqStrLen = matchSequence.length();

            String matchSequenceLowCase = matchSequence.toLowerCase();

            for (i = 0; i <= length; i++)
            {
                ItemRec itemRec = ObjectListWidget.this.retrieveItemRecById(i);

                if (itemRec == null)
                    break;
                else
                {
                    String entryLowCase = itemRec.ItemName.toLowerCase();

                    if ((itemRec.ItemName.length() >= matchSeqStrLen) &&
                        (entryLowCase.startsWith(matchSequenceLowCase)))
                    {
                        matchFound = true;
                        break;
                    }
                }
            }

            if (matchFound)
            {
                super.setSelectedIndex(i);
                super.scrollToCell(i, 0);
            }
        }

        /**
         * Same scan as type-ahead, but needs an exact, case-sensitive name match.
         */
        public void locateSelection(String matchSequence)
        {
            boolean matchFound = false;
            int length = super.getItemCount();
            int i;

            for (i = 0; i <= length; i++)
            {
                ItemRec itemRec = ObjectListWidget.this.retrieveItemRecById(i);

                if (itemRec == null)
                    break;
                else if (itemRec.ItemName.equals(matchSequence))
                {
                    matchFound = true;
                    break;
                }
            }

            if (matchFound)
            {
                super.setSelectedIndex(i);
                super.scrollToCell(i, 0);
            }
        }

        public boolean isInColumnResizeMode(int x, int y)
        {
            // Part 3 is the column resize area
            return 3 == findPart(x, y);
        }

        /**
         * Replaces both record maps with new ones sized to 1.5 times the item count, e.g. 20 items
         * give 30; the table height is set first so every row exists before its cells are filled.
         */
        public void addNewItems(Double referenceHandle, String[] names, String[] classes, String[] icons)
        {
            int numItems = names.length;

            fIdItemRecTable.clear();
            fIdItemRecTable = new Hashtable((int)(1.5 * numItems));

            fNameItemRecTable.clear();
            fNameItemRecTable = new Hashtable((int)(1.5 * numItems));

            TableData tableData = getData();
            tableData.setHeight(numItems);

            int index1;
            String classDescriptor = null;

            try
            {
                // Change notifications are held during the fill and resumed in finally, so an
                // error part way still lets the table redraw.
                tableData.suspendDataChangedNotification();
                
                for (int j = 0; j < numItems; j++)
                {
                    // The class descriptor is the text after the last dot; with no dot lastIndexOf
                    // gives -1 and the whole string is used. Example: "pkg.Signal" gives "Signal"
                    // and the signal icon.
                    index1 = classes[j].lastIndexOf('.');
                    classDescriptor = classes[j].substring(index1 + 1);

                    String resourceName = null;

                    if (classDescriptor.equals("Signal"))
                        resourceName = ObjectListWidget.this.fSignalIconName;
                    else if (classDescriptor.equals("Parameter"))
                        resourceName = ObjectListWidget.this.fParameterIconName;
                    else
                        resourceName = ObjectListWidget.this.fMXArrayIconName;

                    // Column 0 gets an icon with the name as label; column 1 shows the icons entry
                    // as text.
                    tableData.setData(j, 0, new LabeledImageResource
                        (resourceName, (Table)this, names[j]));

                    tableData.setData(j, 1, icons[j]);

                    // The column-1 text is stored as the record's class and the resource path as
                    // its icon name.
                    storeItemRec(j, referenceHandle, names[j], icons[j], resourceName);
                }
            }
            finally
            {
                tableData.resumeDataChangedNotification(true);
            }
        }

        /**
         * Appends one row; itemId must equal the new row's index, as addNewObjects passes, so that
         * setCellData replaces the plain name text of that same row with the labeled icon.
         */
        public void addNewItem(Double referenceHandle, String itemName, String itemClass, String itemIcon, int itemId)
        {
            // Assemble string for displaying in the panel
            int classDescriptorLocation = itemClass.lastIndexOf('.');
            String classDescriptor = itemClass.substring(classDescriptorLocation + 1);

            String[] cellTexts = new String[]{itemName, itemIcon};

            String resourceName = fMXArrayIconName;

            if (classDescriptor.equals("Signal"))
                resourceName = fSignalIconName;
            else if (classDescriptor.equals("Parameter"))
                resourceName = fParameterIconName;

            LabeledImageResource cellData = new LabeledImageResource(resourceName, (Table)this, itemName);

            // Add the item
            addItem(cellTexts);
            setCellData(itemId, 0, cellData);

            // Add an entry into table map
            storeItemRec(itemId, referenceHandle, itemName, itemIcon, resourceName);
        }

    }

//====================================================================================
//            Local  Class:: CustomCellText With Selection Rec
//====================================================================================

    private class CustomCellTextWithHeaderEvents extends CellText
    {
        /**
         * selRow and selCol are the header cell being pressed, -2 when none; mouseIn is whether
         * the pointer is still over that cell.
         */
        private int selRow;
        private int selCol;
        private boolean mouseIn;
        private CustomListWidget fTable;

        public CustomCellTextWithHeaderEvents(CustomListWidget table)
        {
            super((Table)table);
            setEventMask(67);
            
            selRow = -2;
            selCol = -2;
            mouseIn = false;
            fTable = table;
        }

        /**
         * While a header cell is pressed and the pointer is over it, a pressed bevel and a bottom
         * line are drawn under the normal text.
         */
        public void render(Graphics g, int row, int col, Rectangle cellRect, Object value, Style style, boolean selected)
        {                           
            if(mouseIn && (row == selRow) && (col == selCol))
            {                          
                Decorations.drawButtonBevel( g, cellRect, true, false, true );
                
                g.setColor(Color.black);
                g.drawLine( cellRect.x, cellRect.y + cellRect.height - 1,
                        cellRect.x + cellRect.width - 1, cellRect.y + cellRect.height - 1 );
            }
            
            super.render(g, row, col, cellRect, value, style, selected);
        }
        
        public boolean mousePressed(MouseEvent event, int row, int col, Object value)
        {
            // Only header cells outside the column resize area start the pressed look; data rows
            // and resize drags are ignored here.
            if ((row == -1) && (!fTable.isInColumnResizeMode(event.getX(), event.getY())))
            {  
                selRow = row;
                selCol = col;
                mouseIn = true;
                ObjectListWidget.this.repaint();
            }

            return(super.mousePressed(event, row, col, value));
        }
        
        /**
         * Dragging off the pressed cell removes the pressed look and dragging back restores it;
         * returns false so the event is not reported as handled.
         */
        public boolean mouseDragged(MouseEvent event, int row, int col, Object value)
        {
            boolean newHit = (row == selRow) && (col == selCol);
            
            if(mouseIn != newHit)
                mouseIn = newHit;

            return(false);
        }
        
        public boolean mouseReleased(MouseEvent event, int row, int col, Object value)
        {
            // Only releases on the header row change sorting or widths.
            if (row == -1)
            {
                // Process replacing selection
                if ((row == selRow) && (col == selCol))
                {
                    State sortDataState = getState(-303);
                    SortDataRec sortDataRec = 
                        (SortDataRec)((ObjectState)sortDataState).getValue();

                    int tmpCol = col;
                    boolean tmpReverse = false;

                    if (col == sortDataRec.SortColumn)
                        tmpReverse = !sortDataRec.ReverseFlag;

                    // Going through setState makes the change repopulate and restore the
                    // selection, as any incoming -303 state does.
                    setState(StateFactory.generateState(-303, 
                        new SortDataRec(tmpCol, tmpReverse)));
                }

                // Process resizing columns
                if (fTable.isInColumnResizeMode(event.getX(), event.getY()))
                {
                    // The live widths are saved after a resize so later populates keep them.
                    ObjectListWidget.this.fColumnWidths = fTable.getColumnWidthData();
                }
            }
                        
            ObjectListWidget.this.repaint();
            
            // The press is cleared after every release, so the next release starts without a
            // pressed cell.
            selRow = -2;
            selCol = -2;
            mouseIn = false;
            
            return super.mouseReleased(event, row, col, value);
        }
    }

//====================================================================================
//            Local  Class:: DataValidationException
//====================================================================================

    private class DataValidationException extends Exception
    {
        /**
         * fDataEntry is the text that failed, shown on the first line of the alert; fDescription
         * is the reason, shown on the second.
         */
        private String fDataEntry;
        private String fDescription;

        public DataValidationException(String dataEntry, String description)
        {
            super(dataEntry);
            this.fDataEntry = dataEntry;
            this.fDescription = description;
        }

        public String getDataEntry()
        {
            return fDataEntry;
        }

        public String getDescription()
        {
            return fDescription;
        }

    }

//====================================================================================
//            Local  Class:: ListboxValueListener
//====================================================================================

    private class ListboxValueListener implements ValueListener
    {
        /**
         * The name before the in-place edit, set by command 302 and used as the old name for the
         * rename.
         */
        private String fOldCellValue;

        public void setOldCellValue(String oldCellValue)
        {
            this.fOldCellValue = oldCellValue;
        }

        public String getOldCellValue()
        {
            return this.fOldCellValue;
        }

        /**
         * Runs after an edit of a name cell: an unchanged label does nothing, a valid new name is
         * renamed, and a rejected name brings an alert and puts the old label back.
         */
        public void valueChanged(ValueEvent valueEvent)
        {
            LabeledImageResource cellData =
                (LabeledImageResource)((Table)fViewTable).getCellData(valueEvent.getRow(), valueEvent.getColumn());

            String newCellData = cellData.getLabel();
            String[] inputData = new String[]{newCellData};
            // The cell is written back through the event's source table.
            Table table = valueEvent.getSource();

            if (newCellData.equals(fOldCellValue))
                return;

            try
            {
                validateNewNames(inputData);
                renameObject(fOldCellValue, newCellData);
            }
            catch (DataValidationException dataValidationExc)
            { 
                // Launch an error dialog
                launchAlertDialog(dataValidationExc, sRes.getString("string.rename")); 
                
                // Leave the old entry unchanged
                cellData.setLabel(fOldCellValue);
                table.setCellData(valueEvent.getRow(), valueEvent.getColumn(), cellData);
            }
            catch (Exception anotherExc)
            {
                // Other errors, such as the RuntimeException thrown when validation gets no flags,
                // are printed and the edited label is left in the cell.
                anotherExc.printStackTrace();
            }


        }
    }

//====================================================================================
//            Local  Class:: ItemRec
//====================================================================================

    private class ItemRec
    {
        /**
         * ItemId is the row index, ReferenceHandle the handle of the data set, ItemClass the
         * column-1 text and ItemIconName the icon resource path.
         */
        public int ItemId;
        public Double ReferenceHandle;
        public String ItemName;
        public String ItemClass;
        public String ItemIconName;

        public ItemRec(int id, Double referenceHandle, String name, String className, String iconName)
        {
            this.ItemId = id;
            this.ReferenceHandle = referenceHandle;
            this.ItemName = name;
            this.ItemClass = className;
            this.ItemIconName = iconName;
        }
    }

//====================================================================================
//            Local  Class:: DataValidationCompletionObserver
//====================================================================================

    private class DataValidationCompletionObserver implements CompletionObserver
    {
        /**
         * The lock is the widget waiting in validateNewNames; notify may only be called while
         * holding it, hence the synchronized block.
         */
        private Object fSynchronizer;

        public DataValidationCompletionObserver(Object synchronizer)
        {
            this.fSynchronizer = synchronizer;
        }

        public void completed(int status, Object returnObject)
        {
            synchronized (fSynchronizer)
            {
                // notify comes before the throw so the waiting thread wakes at once; the flags
                // stay null and validateNewNames then throws its own exception.
                if (status != 0)
                {
                    fSynchronizer.notify();
                    throw new RuntimeException(sRes.getString("exception.QueryFailed"));
                }
                else
                {
                    // The reply is cast to double[]; each value is one name's flag, in input
                    // order.
                    fNewNamesValidationFlags = (double[])returnObject;
                    fSynchronizer.notify();
                }
            }
        }
    }

//====================================================================================
//            Local  Class:: PopulationCompletionObserver
//====================================================================================

    private class PopulationCompletionObserver implements CompletionObserver
    {
        /**
         * Handle of the entry the request was made for, captured then, so the reply is stored with
         * the entry it belongs to.
         */
        private double fReferenceHandle;

        public PopulationCompletionObserver(double referenceHandle)
        {
            fReferenceHandle = referenceHandle;
        }

        public double getReferenceHandle()
        {
            return fReferenceHandle;
        }        

        public void completed(int status, Object returnObject)
        {
            Double referenceHandle = new Double(fReferenceHandle);

            // Same shape populate, renameObject and addNewObjects read: the handle at index 0 and
            // the raw reply at index 1.
            Object[] dataRepository = new Object[]{referenceHandle, returnObject};

            // The observer removes itself and the repository is updated before processing, so a
            // failing reply is still cached and re-sorting later works on this data.
            fPopulationProxy.removeCompletionObserver(this);
            fPopulationProxy.updateDataRepository(dataRepository);
            
            processRawSimulnkData(status, dataRepository);
        }
    }

//====================================================================================
//            Local  Class:: Selection Command Timer Listener
//====================================================================================

    private class SelectionCommandTimerListener implements ActionListener
    {
    	/**
    	 * Runs when fSelectionCommandTimer fires, turning a burst of 101 commands into one
    	 * population request.
    	 */
    	public void actionPerformed (ActionEvent e)
        {
            processSelectionCommand();
        }
    }
 

//====================================================================================
//            Local  Class:: Rename Tracker Timer Listener
//====================================================================================

    private class RenameTrackerTimerListener implements ActionListener
    {
    	/**
    	 * Ends rename tracking when the second click is too slow, so that click starts new
    	 * tracking instead of a rename.
    	 */
    	public void actionPerformed (ActionEvent e)
        {
            TRACK_RENAME_FLAG = false;
        }
    }
}
