/*
 * Builds a window for picking signals, or generator input ports, from a model hierarchy tree, and
 * shows them as a multi-column checkbox grid or a four-column detailed table. populate() sends the
 * selected tree node and the filter settings to the "signalselector" function through
 * fMatlab.feval. The asynchronous PopulateObserver then rebuilds the checkbox array and three
 * lookup tables keyed by checkbox or port handle. findMatchingSignals and adjustTableContents turn
 * that data into what each view shows. Check, uncheck and radio changes go back through feval with
 * the block handle, input number, port handles and relative paths. The multiSelect argument fixes
 * the mode at construction: checkboxes (fCBType 0), or radio buttons sharing fGroup, with
 * fPrevPort holding the last chosen port.
 */
package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;
import com.mathworks.util.Assert;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * This class implements the Signal Selector GUI.
 */
public class SignalSelector extends MWCommandPanel implements ActionListener,
                                                              ItemListener,
                                                              MouseListener,
                                                              MouseMotionListener {

    /**
     * Returns the icon loaded at the end of the constructor from resources/SigGenSource.gif; it is
     * null until construction has reached that step.
     */
    public Image getGenImage() {
        return fGenImage;
    }
    
    /**
     ** Handle launchers
     **/

    // Model handle
    private double fModelHandle = -1;
    
    // Block's handle or model handle
    private double fBlockHandle = -1;

    // Number of inputs to display
    private int fNumInputs = -1;
    
    // Prefix to use for input labels
    private String fPortPrefix = null;
    
    // Are we selecting ports for generator block mode ?
    private boolean  fIsForGenerator = false;
    
    // Are we dealing with floating scoping
    private boolean fFloating = false;
    
    /**
     ** Mode specific variables
     **/

    // Cascade model reference
    private boolean fCascadeModelRef = false;
    
    // Model Reference blocks
    private boolean fShowModelRef = false;

    // Whether UI needs to be locked
    private boolean fLockUI = false;

    // Whether mouse has been pressed over content acreage
    private boolean fValidMouseClick = false;

    /**
     ** GUI Related Variables
     **/

    // Define the resource path
    private String fPrefix = "/com/mathworks/toolbox/simulink/signalselector/resources/";
    
    // Populate Error Code
    private boolean fPopulateError = false;

    // active tree node item
    private int fActiveTreeNodeItem = 0;

    // Define the check box table
    private Hashtable fPortsTable;
    
    // Define a table for referencing checkbox objects from the block handle
    private Hashtable fReverseTable;
    
    // Define a table for storing *relative* paths from checkbox objects
    private Hashtable fRelPathTable;
    
    // Checkbox type:
    // multi-select ==>  0 ==> checkboxes
    // single-select ==>  1 ==> radiobuttons
    private int fCBType;
    
    // Radio button group --> defined only for single-selection type radio buttons
    private MWExclusiveGroup fGroup;
    
    // Previous port selected.. applicable to single-select type only
    private Double fPrevPort;
    
    // Checkboxes array
    private DataCheckbox[] fCheckbox;
    
    // Matched Checkboxes
    private DataCheckbox[] fMatches;
    
    // Define detailed list data
    private Object[][] fDetailedData;

    // Matched Detailed list data
    private Object[][] fMatchedData;
    
    /**
     ** MATLAB Related Variables
     **/

    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.simulink.signalselector.resources.RES_SignalSelector");
    
    // MATLAB interface
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    
    // Timer needed to match input sequence
    private Timer fTimer = new Timer(500, new LocalTimerListener(), "Key Timer");
    
    // Pattern to be matched
    private String fMatchSequence;
    
    /**
     * Hierarchy tree whose first selected item decides the block handle sent by populate(); tree
     * item ids are turned into block handles with getHandlefromId, and mousePressed records the
     * last clicked id in fActiveTreeNodeItem.
     */
    private SVTree fModelTree;
    /**
     * One entry per input, labelled fPortPrefix plus a space and the one-based number; its
     * zero-based selected index plus one is the input number sent with every feval call.
     */
    private MWChoice fInputChoice;
    private MWLabel fListLabel;
    /**
     * Its selected index becomes the SignalType argument in populate(): 0 All, 1 Named, 2
     * Selected, 3 Testpointed. In generator mode the constructor adds only three entries, so index
     * 3 does not exist there.
     */
    private MWChoice fListOption;
    /**
     * Last index seen in populate() while fListOption was enabled; updateListOption restores it
     * after a model-reference selection had forced and disabled the Testpointed entry.
     */
    private int fCurrentListOptionIndex = 0;
    private MWPanel fMaskLinkPanel;
    private MWButton fLookUnderMasksButton;
    private MWButton fFollowLinksButton;
    private MWPanel fViewsPanel;
    private MWButton fListViewButton;
    private MWButton fDetailedViewButton;
    private MWPanel fLevelsPanel;
    private MWButton fCurrentLevelButton;
    private MWButton fCurrentAndBelowLevelsButton;
    /**
     * Card panel holding, in order of addition, the list grid, the nested model reference alert,
     * the no-testpointed alert and the detailed table; IsSignalTableSelected treats index 0 as the
     * list grid.
     */
    private MWCardPanel fSignalPanel;
    private SignalTable fSignalTable;
    private SignalDetailed fSignalDetailed;
    /**
     * Column count of the detailed table and row width of fDetailedData and fMatchedData:
     * checkbox, path filter, Boolean testpoint state and type, in that order.
     */
    private int NUM_COLS = 4;    
    /**
     * Tooltips on the two views are retargeted by mouseMoved to the hovered checkbox's text, and
     * fall back to TABLE_TOOLTIP or DETAILED_TOOLTIP when the pointer is over no cell.
     */
    private MWToolTip fTableTip;
    private String TABLE_TOOLTIP = sRes.getString("tooltip.Table");
    private MWToolTip fDetailedTip;
    private String DETAILED_TOOLTIP = sRes.getString("tooltip.Detailed");
    /**
     * Text placed before the quoted generator string when a signal is connected to another source;
     * see getTipString.
     */
    private static final String fTipPrefix = sRes.getString("tooltip.Prefix");

    // Context (popup) menu
    private MWMenu fContextMenu;

    // Context menu object
    private Object fContextObj;
    
    // Context menu codes
    private static final int CHECK_ALL = 1;
    private static final int UNCHECK_ALL = 2;
    private static final int CHECK_SELECTED = 3;
    private static final int UNCHECK_SELECTED = 4;
    private static final int PROPERTIES = 5;
    /**
     * PROPERTIES and SIGNAL_LOG act on the single right-clicked fContextObj, while the four check
     * codes act on all of fCheckbox or on the current selection; doCommand dispatches on these
     * values, which are also the menu item ids.
     */
    private static final int SIGNAL_LOG = 6;
    
    /**
     * Pressing Enter here fires actionPerformed, which rebuilds both views from the full signal
     * list through findMatchingSignals.
     */
    private MWTextField fMatchField;
        
    /**
     * The help and close buttons report to actionPerformed, which sends them to doHelp and
     * doClose.
     */
    private MWButton fHelpButton;
    private MWButton fCloseButton;
        
    // Icon for Single-input Signal Generator block testpoint entry
    private Image fGenImage = null;

    // UTIL FUNCTIONS

    private void doHelp() {
        // Opens the "signal_selector" topic from the simulink.map file under the help
        // documentation root.
        MLHelpServices.displayTopic(HelpPrefs.getDocRoot() + "/" +
      "mapfiles/simulink.map", "signal_selector");
    }

    /**
     * Asks the "signalselector" function to close this selector, identified by fBlockHandle; this
     * method does not dispose the frame itself, and the frame's windowClosing handler also routes
     * here.
     */
    private void doClose() {
        Object[] args = {new String("Close"), new Double(fBlockHandle)};
        // No completion observer is passed, so nothing waits for or checks the result of the call.
        fMatlab.feval("signalselector", args, null);
    }

    // Match the string stored in "fMatchSequence" and locate the first
    // match within the fSignalTable list
    private void locateMatchedSequence(String matchSequence) {
        // Only the filtered fMatches list is searched, so with no matches (null or empty) typing
        // does nothing.
        if (!((fMatches != null) && (fMatches.length>0))) {
            return;
        }

        boolean bMatchFound = false;
        int length = fMatches.length;
            
        int matchCount = 0;
            
        // Case-insensitive prefix test where the first label in fMatches order wins; for example
        // the sequence "ou" matches "Out1" but not "mux_out", and if "Out1" comes before "output"
        // it is the one selected.
        for (matchCount = 0; matchCount < length; matchCount++) {
            String source1 = matchSequence.toLowerCase();
            String source2 = fMatches[matchCount].getLabel().toLowerCase();
            if (source2.startsWith(source1)) {
                bMatchFound = true;
                break;
            }
        }

        if (!bMatchFound) {
            return;
        }

        // Entry found --> Process it
        DataCheckbox chkOption = fMatches[matchCount];

        // Get the corresponding row and column
        int row = 0;
        // Finds the grid cell holding the very same checkbox object, compared by identity; row and
        // col stay 0 if it is not found, and the break only leaves the inner row loop.
        int numRows = fSignalTable.getData().getHeight();
            
        int col = 0;        
        int numCols = fSignalTable.getData().getWidth();
        
        for (int c = 0; c < numCols; c++) {
            for (int r = 0; r < numRows; r++) {
                DataCheckbox option = (DataCheckbox)
                                        fSignalTable.getData().getData(r, c);
                if (option == chkOption) {
                    row = r;
                    col = c;
                    break;
                }
            }
        }

        // Selects and scrolls to the match in the list grid, then does the same for the detailed
        // table so both views agree whichever card is shown.
        fSignalTable.select(row, col);
        fSignalTable.scrollToCell(row, col);

        // The detailed table keeps checkboxes in column 0; row keeps the grid row found above
        // unless the checkbox turns up in this column.
        int numRows1 = fSignalDetailed.getData().getHeight();
        
        for (int row1 = 0; row1 < numRows1; row1++) {
            DataCheckbox option = (DataCheckbox)
                                    fSignalDetailed.getData().getData(row1, 0);
            if (option == chkOption) {
                row = row1;
                break;
            }
        }
        
        fSignalDetailed.setSelectedIndex(row);
        fSignalDetailed.scrollToCell(row, 0);
    }
    
    // Returns TRUE if the Signal table has been selected
    private boolean IsSignalTableSelected() {
        // Relies on the list grid being the first card added in createSignalViewPanel; the alert
        // cards and the detailed table all count as not the list.
        int index = fSignalPanel.getSelectedIndex();
        
        if (index == 0) {
            // List view has been selected
            return true;
        }
        else {
            // Detailed list view has been selected
            return false;
        }
    }
    
    // Multiple selection
    private void processMultiSelection() {
        // Toggles the whole selection based on the first selected item only: if that item is
        // checked every selected item is unchecked, otherwise every selected item is checked. For
        // example, with A checked and B unchecked, A first gives both unchecked and B first gives
        // both checked.
        boolean state = false;
        
        Object obj = null;        
        if (IsSignalTableSelected()) {
            obj = fSignalTable.getFirstSelectedItem();
        }
        else {
            int idx[] = fSignalDetailed.getSelectedIndexes();
            
            if ((idx != null) && (idx.length>0)) {
                obj = fSignalDetailed.getData().getData(idx[0], 0);
            }
        }
            
        // With nothing selected, or a non-checkbox first item, state stays false and
        // CHECK_SELECTED runs on whatever selection there is.
        if (obj instanceof DataCheckbox) {
            DataCheckbox door = (DataCheckbox)obj;
            state = door.getState();
        }

        if (state == true) {
            // Currently selected --> Uncheck selected items (if any)
            doCommand(UNCHECK_SELECTED);
        }
        else {
            // Check selected items (if any)
            doCommand(CHECK_SELECTED);
        }
    }

    /**
     * Looks up the port handle of the right-clicked checkbox and sets its OpenSigPropDialog
     * parameter to "on" through set_param.
     */
    private void doPropertiesCommand() {
        if ((fContextObj != null) && (fContextObj instanceof DataCheckbox)) {
            DataCheckbox door = (DataCheckbox)fContextObj;
            Double dPortHandle = (Double)fPortsTable.get( door );            
            
            Object[] args = {dPortHandle,
                             new String("OpenSigPropDialog"), new String("on")};
            
            fMatlab.feval("set_param", args, null);            
        }
        // Cleared after each use, so every menu command needs a fresh right-click on a checkbox to
        // have a target.
        fContextObj = null;
    }

    /**
     * Sends "Create" to modelrefsiglog with the model reference block from getModelRefBlock, the
     * relative signal id stored for the checkbox, and the parent model reference handle of the
     * tree selection.
     */
    private void doSigalLogCommand() {
        if ((fContextObj != null) && (fContextObj instanceof DataCheckbox)) {
            DataCheckbox door = (DataCheckbox)fContextObj;
            String signalId = (String)fRelPathTable.get(door);
                        
            Object[] args = {new String("Create"),
                             new Double(getModelRefBlock()), signalId,
                             new Double(getParentMRBlockHandleFromSelectedSubsystem())};            
            fMatlab.feval("modelrefsiglog", args, null);
        }
        fContextObj = null;
    }

    /**
     * Handles the context menu codes: PROPERTIES and SIGNAL_LOG leave early; otherwise it collects
     * the target checkboxes, picks true for the check codes or false for the uncheck codes, and
     * passes both to selectCheckbox.
     */
    public void doCommand(int command) {
        DataCheckbox [] data = null;
        boolean state = false;

        if (command == SIGNAL_LOG) {
            doSigalLogCommand();
            return;
        }

        if (command == PROPERTIES) {
            doPropertiesCommand();
            return;
        }

        // The ALL codes use fCheckbox, so they also change signals hidden by the match filter.
        if ((command == CHECK_ALL) ||
                (command == UNCHECK_ALL)) {
            data = fCheckbox;
        }
        else {
            // Two passes over getSelectedCells: the first counts only DataCheckbox cells to size
            // the array exactly, the second fills it, so blank grid cells are skipped. Each call
            // must return a fresh enumeration.
            if (IsSignalTableSelected()) {
                // fill the option groups
                Enumeration enumeration = fSignalTable.getSelectedCells();
                int numOptions = 0;
                
                while (enumeration.hasMoreElements()) {
                    
                    Object option = enumeration.nextElement();

                    if (option instanceof DataCheckbox) {
                        numOptions++;
                    }
                }

                enumeration = fSignalTable.getSelectedCells();
            
                data = new DataCheckbox[numOptions];
                int count = 0;
            
                while (enumeration.hasMoreElements()) {
                    Object option = enumeration.nextElement();

                    if (option instanceof DataCheckbox) {
                        data[count++] = (DataCheckbox)option;
                    }
                }
            }
            else {
                // In the detailed table each selected row index gives the checkbox from its column
                // 0, at the same position in data.
                int idx[] = fSignalDetailed.getSelectedIndexes();
                int len = idx.length;
                
                data = new DataCheckbox[len];
                for (int i=0; i<len; i++) {
                    Object option = fSignalDetailed.getData().getData(idx[i], 0);

                    if (option instanceof DataCheckbox) {
                        data[i] = (DataCheckbox)option;
                    }
                }
            }
        }

        // Only the four check codes reach here; state stays false for any other value.
        switch(command) {
            case CHECK_ALL:
            case CHECK_SELECTED: {
                state = true;
                break;
            }
            case UNCHECK_ALL:
            case UNCHECK_SELECTED: {
                state = false;
                break;
            }
        }
        
        // Only checkbox mode changes state; in radio mode the bulk menu items are never added and
        // these codes do nothing.
        if ((data != null) && (fCBType == 0)) {
            selectCheckbox(data, state);
        }
    }

    // EVENT LISTENERS

    public void actionPerformed(ActionEvent ae) {
        // Buttons and the match field are matched by source; any other action source is treated as
        // a table activation.
        Object source = ae.getSource();
        
        if (source == fHelpButton) {
            doHelp();
        } else if (source == fCloseButton) {
            doClose();
        } else if (source == fMatchField) {
            // Match pattern entered
            findMatchingSignals();
        } else {
            // Single click selection
            if (fCBType == 0) {
                // Multi-Selection ==> Check/Uncheck signal
                if ((source == fSignalTable) || (source == fSignalDetailed)) {
                    // In checkbox mode an action on either view toggles the selection as a group;
                    // radio mode ignores it and relies on mouse release instead.
                    processMultiSelection();
                }
            }
        }
    }
    
    /**
     * Rebuilds fMatches and fMatchedData from the full fCheckbox and fDetailedData lists using the
     * text in fMatchField, then refills both views.
     */
    private void findMatchingSignals() {
        if ((fCheckbox == null) || (fCheckbox.length == 0)) {
            return;
        }

        // Reset the view
        fSignalTable.getData().setHeight(0);
        fSignalDetailed.getData().setHeight(0);

        String matchName = fMatchField.getText();
        
        // Strip all instances of '*' from the pattern
        String regexp = new String();
        // Every '*' is dropped and the rest is used as a plain, case-sensitive substring anywhere
        // in the label; "*out*" becomes "out", which matches "mux_out" but not "Out1".
        int len = matchName.length();
        for (int i=0; i<len; i++) {
            char ch = matchName.charAt(i);
            
            if (ch == '*') {
                regexp += ("" + "");
            }
            else {
                regexp += ch;                
            }
        }

        // Counting pass to size fMatches and fMatchedData exactly before filling them.
        int count = 0;
        for (int i=0; i<fCheckbox.length; i++) {
            String label = fCheckbox[i].getLabel();
            
            if (label.indexOf(regexp) >= 0) {
                count++;
            }
        }
        
        // The fill pass repeats the same test, so fMatches, fMatchedData and the detailed rows
        // share index order, which follows fCheckbox. Each fMatchedData row is the same array
        // object as the fDetailedData row.
        if (count > 0) {
            fMatches = new DataCheckbox[count];
            fMatchedData = new Object[count][NUM_COLS];
            
            int idx = 0;            
            for (int i = 0; i < fCheckbox.length; i++) {
                String label = fCheckbox[i].getLabel();
                if (label.indexOf(regexp) >= 0) {
                    fMatches[idx] = fCheckbox[i];
                    // Writes matches into column 0 of the list grid; adjustTableContents lays them
                    // out again in several columns right after.
                    fSignalTable.setCellData(idx, 0, fCheckbox[i]);
                    fMatchedData[idx] = fDetailedData[i];
                    fSignalDetailed.addItem(fDetailedData[i]);
                    idx++;
                }
            }            
        } else {
            // With no match both stay null, and adjustTableContents and locateMatchedSequence then
            // return early, leaving the list grid empty.
            fMatches = null;
            fMatchedData = null;
        }

        adjustTableContents();
    }

    /**
     * Picks the tooltip for a checkbox: the prefix and quoted generator string when it is
     * connected to another source, otherwise the connected or unconnected text according to its
     * checked state.
     */
    private String getTipString(DataCheckbox option) {
        if (option.isConnectedToOtherSource()) {
            return (fTipPrefix + " '" + option.getGenString() + "'");
        }
        else {
            if (option.getState() == true) {
                return (sRes.getString("tooltip.Connected"));
            }
            else {
                return (sRes.getString("tooltip.Unconnected"));
            }
        }
    }

    // Return true if we are dealing with floating scope
    private boolean isFloatingScope() {
        // Fixed at construction; a floating scope ignores the UI lock in updateUILockStatus,
        // PopulateObserver and processSingleSelection.
        return fFloating;
    }
    
    // MouseMotionListener Methods

    public void mouseMoved(MouseEvent me) {
        // A cell position of -1 in either coordinate means the pointer is over no cell; cell.y is
        // the row and cell.x the column.
        if (me.getSource() == fSignalTable) {
            Point cell = fSignalTable.findCell(me.getX(), me.getY());
            
            if ((cell.x > -1) && (cell.y > -1)) {                
                Object object = fSignalTable.getCellData(cell.y, cell.x);

                if (object instanceof DataCheckbox) {
                    String string = getTipString((DataCheckbox)object);
                    
                    // The tip is collapsed and retexted only when the text changes (ignoring
                    // case), so moving within one cell does not redraw it each time.
                    if (!fTableTip.getText().equalsIgnoreCase(string)) {
                        fTableTip.collapse();
                        fTableTip.setText(string);
                    }
                }
            }
            else {
                if (!fTableTip.getText().equalsIgnoreCase(TABLE_TOOLTIP)) {
                    fTableTip.collapse();
                    fTableTip.setText(TABLE_TOOLTIP);
                }
            }            
        }
        else if (me.getSource() == fSignalDetailed) {
            Point cell = fSignalDetailed.findCell(me.getX(), me.getY());
            
            if ((cell.x > -1) && (cell.y > -1)) {
                // Always reads column 0, so hovering anywhere in a detailed row shows that row's
                // checkbox tip.
                Object object = fSignalDetailed.getCellData(cell.y, 0);
                
                if (object instanceof DataCheckbox) {
                    String string = getTipString((DataCheckbox)object);
                    
                    if (!fDetailedTip.getText().equalsIgnoreCase(string)) {
                        fDetailedTip.collapse();
                        fDetailedTip.setText(string);
                    }
                }
            }
            else {
                if (!fDetailedTip.getText().equalsIgnoreCase(DETAILED_TOOLTIP)) {
                    fDetailedTip.collapse();
                    fDetailedTip.setText(DETAILED_TOOLTIP);
                }
            }
        }
    }
    
    public void mouseDragged(MouseEvent me) {
    }

    // MouseListener Methods

    public void mousePressed(MouseEvent me) {

        Object source = me.getSource();        
        // A press on the tree stores the last selected tree item in fActiveTreeNodeItem for
        // getEncodedPathFromSelectedNode; when no item is selected (-1) the earlier id is kept.
        if (source == fModelTree) {
            int lastSelected = getFirstNode();
            SVTree popupNode = fModelTree;
            if (lastSelected != -1) {
                // Valid item clicked --> Store its Id
                fActiveTreeNodeItem = getFirstNode();
            }
        }

        // Marks a press as valid only when it is not a popup trigger and lands on table content;
        // mouseReleased toggles only if this flag is set and the release is also on content.
        fValidMouseClick = false;
        
        if (!me.isPopupTrigger()) {
            if (source == fSignalTable) {
                if (fSignalTable.isContent(me.getX(), me.getY())) {
                    fValidMouseClick = true;
                }
            }
            else if (source == fSignalDetailed) {
                if (fSignalDetailed.isContent(me.getX(), me.getY())) {
                    fValidMouseClick = true;
                }
            }
        }

        // Popup handling runs on both press and release because AWT platforms differ in which
        // event reports isPopupTrigger.
        processContextEvents(me);
    }

    public void mouseReleased(MouseEvent me) {
        Object source = me.getSource();
        
        // Valid only when press and release are both on content, which keeps drags from outside
        // the cells and right-clicks from toggling.
        if (fValidMouseClick && !me.isPopupTrigger()) {
            if (source == fSignalTable) {
                if (fSignalTable.isContent(me.getX(), me.getY())) {
                    processSingleSelection();
                }
            }
            else if (source == fSignalDetailed) {
                if (fSignalDetailed.isContent(me.getX(), me.getY())) {
                    processSingleSelection();
                }
            }
        }

        // Cleared after every release so a stale flag cannot apply to the next click; both views
        // are repainted since either may show the changed checkboxes.
        fValidMouseClick = false;
        processContextEvents(me);
        fSignalTable.repaint();
        fSignalDetailed.repaint();
    }

    // Process context events
    private void processContextEvents(MouseEvent me) {
        // The single menu is shared: it is attached to whichever view raised the event,
        // fContextObj becomes the checkbox under the pointer (or null), and items are enabled
        // before the menu is shown.
        if (me.isPopupTrigger()) {
            if (fContextMenu != null) {
                Object source = me.getSource();

                fContextObj = null;

                if (source == fSignalTable) {                
                    fContextMenu.attachTo(fSignalTable);    
                        
                    Point cell = fSignalTable.findCell(me.getX(), me.getY());
                    if ((cell.x > -1) && (cell.y > -1)) {
                        Object object=fSignalTable.getCellData(cell.y, cell.x);
                        
                        if (object instanceof DataCheckbox) {
                            DataCheckbox signalDoor = (DataCheckbox)object;
                            fContextObj = object;
                        }
                    }

                    // In the list grid Properties needs a checkbox under the pointer and a tree
                    // selection that is not a model reference block or its child; Signal Log needs
                    // the opposite.
                    fContextMenu.findMenuComponent(PROPERTIES)
                        .setEnabled((fContextObj != null) &&
                                    !isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()));

                    fContextMenu.findMenuComponent(SIGNAL_LOG)
                        .setEnabled((fContextObj != null) &&
                                    (isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle())));
                    
                    fContextMenu.show(fSignalTable, me.getX(), me.getY());
                }
                else if (source == fSignalDetailed) {
                    fContextMenu.attachTo(fSignalDetailed);    
                        
                    Point cell = fSignalDetailed.findCell(me.getX(), me.getY());
                    if ((cell.x > -1) && (cell.y > -1)) {
                        Object object = fSignalDetailed.getCellData(cell.y, 0);
                        
                        if (object instanceof DataCheckbox) {
                            DataCheckbox signalDoor = (DataCheckbox)object;
                            fContextObj = object;
                        }
                    }

                    // In the detailed table Properties needs only a checkbox under the pointer,
                    // while Signal Log keeps the model reference test.
                    fContextMenu.findMenuComponent(PROPERTIES)
                        .setEnabled(fContextObj != null);

                    fContextMenu.findMenuComponent(SIGNAL_LOG)
                        .setEnabled((fContextObj != null) &&
                                    isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle()));
                    
                    fContextMenu.show(fSignalDetailed, me.getX(), me.getY());
                }
            }
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * Toggles the clicked entry when exactly one item is selected in the visible view; several
     * selected items leave everything unchanged here.
     */
    private void processSingleSelection() {
        int count = 0;
        
        // While locked, and not a floating scope, a click clears the selection in both views by
        // selecting row -1 and changes no checkbox; fLockUI comes from the populate result or
        // updateUILockStatus.
        if (!isFloatingScope() && fLockUI) {
            // Lock UI
            fSignalTable.select(-1,0);
            fSignalDetailed.select(-1,0);
            return;
        }
        
        // Counts selected cells in the grid or selected rows in the table, whichever card is
        // visible.
        if (IsSignalTableSelected()) {
            Enumeration enumeration = fSignalTable.getSelectedCells();
            
            while (enumeration.hasMoreElements()) {
                enumeration.nextElement();
                count++;
            }
        }
        else {
            int idx[] = fSignalDetailed.getSelectedIndexes();
            
            count = idx.length;
        }

        if (count == 1) { // Single selection
            DataCheckbox door = null;
            Object obj = null;
            
            if (IsSignalTableSelected()) {
                obj = fSignalTable.getFirstSelectedItem();
            }
            else {
                int idx[] = fSignalDetailed.getSelectedIndexes();
                
                obj = fSignalDetailed.getData().getData(idx[0], 0);
            }
            
            if (obj instanceof DataCheckbox) {
                door = (DataCheckbox)obj;

                DataCheckbox [] data = new DataCheckbox[1];
            
                data[0] = door;
            
                // Checkbox mode flips the clicked box and reports it. Radio mode sends a checked
                // button to removeSingleSelection and an unchecked one to selectRadioButton.
                if (fCBType == 0) {
                    // Multi-select
                    selectCheckbox(data, !door.getState());
                }
                else {
                    // Exclusive groups
                    if (data.length == 1) {
                        if (data[0].getState()) {
                            // checked --> unselect
                            removeSingleSelection(door);
                        }
                        else {
                            // unchecked --> select
                            selectRadioButton(door);
                        }
                    }
                    else {
                        selectRadioButton(door);
                    }
                }
            }
        }
    }
    
    // ItemListener Method

    public void itemStateChanged(ItemEvent ie) {
        boolean dotask = false;
        Object source = ie.getSource();

        // Mask and link toggles rebuild the tree first, so the populate() below reads a tree built
        // with the new options.
        boolean tree_update_event = ((source == fLookUnderMasksButton)||(source == fFollowLinksButton));
        if (tree_update_event) {
            updateModelTree();
        }
                
        // Any change to the tree options, level buttons, list option or input choice causes a new
        // populate() call.
        boolean view_update_event = ((tree_update_event) || (source == fCurrentLevelButton) ||
                                     (source == fCurrentAndBelowLevelsButton) || (source == fListOption) ||
                                     (source == fInputChoice));
        if (view_update_event) {
            dotask = true;
        }
        // Changing the input clears the selection in both views, since the signal list is about to
        // be replaced.
        if (source == fInputChoice) {
            fSignalTable.select(-1,0);
            fSignalDetailed.select(-1,0);
        }

        // Only SELECTED events from the tree repopulate; the matching deselect events are ignored,
        // so one click does not populate twice.
        boolean model_handle_changed =
            (source == fModelTree) && (ie.getStateChange() == ItemEvent.SELECTED);        
        if (model_handle_changed) {
            dotask = true;
        }
        
        // populate() returns before results arrive; PopulateObserver picks the card again once the
        // data is in.
        if (dotask) {
            populate();
        }

        // Cascade model references are handled here
        if (fCascadeModelRef) {
            fSignalPanel.selectPanel("Display Alert Panel");
        } else if (source == fListViewButton) {
            if(fListViewButton.getState()) {
                fSignalPanel.selectPanel(sRes.getString("panel.List"));
            }
            else {
                fSignalPanel.selectPanel(sRes.getString("panel.Detailed"));            
            }
        }
    }

    // Get the currently selected block's handle
    private double getSelectedBlockHandle() {
        // Returns -1 when nothing in the tree is selected; populate() then uses fModelHandle
        // instead.
        double selectedHandle = -1;
        int selected = fModelTree.getFirstSelectedItem();
        
        if (selected >= 0) {
            selectedHandle = fModelTree.getHandlefromId(selected);
        }
        return selectedHandle;
    }

    /**
     * Parent model reference block handle of the selected tree item, or -1 when nothing is
     * selected; it is sent as the last argument of every selection callback.
     */
    public double getParentMRBlockHandleFromSelectedSubsystem() {
        double parentHandle = -1;
        int selected = fModelTree.getFirstSelectedItem();
        
        if (selected >= 0) {
            parentHandle = fModelTree.getParentMRBlockHandlefromId(selected);
        }
        return parentHandle;
    }    
            
    // Get model ref block handle
    public double getModelRefBlock() {
        // get selected model ref block
        int selected = fModelTree.getFirstSelectedItem();
        double currentMRBlockHandle = -1;

        if (selected>=0) {
            currentMRBlockHandle = fModelTree.getHandlefromId(selected);

            // Make sure we are referencing a model ref block
            // *or* it's child.
            if (fModelTree.isModelRefBlock(currentMRBlockHandle)) {
                return (currentMRBlockHandle);
            }
            double parentMRBlockHandle =
                getParentMRBlockHandleFromSelectedSubsystem();
            if (fModelTree.isModelRefBlock(parentMRBlockHandle)) {
                currentMRBlockHandle = parentMRBlockHandle;
            }
            return (currentMRBlockHandle);
        }
        
        return (-1);
    }
    
    /**
     * Tests the given handle directly, but the parent check always uses the current tree
     * selection's parent, not the parent of the given handle.
     */
    public boolean isModelRefBlockOrChildModelRefBlock(double currentMRBlockHandle) {
        boolean isModelRefControlsActive = false;
        
        if (fModelTree.isModelRefBlock(currentMRBlockHandle)) {
            isModelRefControlsActive = true;
        }
        else {
            double parentMRBlockHandle =
                getParentMRBlockHandleFromSelectedSubsystem();
            if (fModelTree.isModelRefBlock(parentMRBlockHandle)) {
                isModelRefControlsActive = true;
            }            
        }        
        return (isModelRefControlsActive);
    }

    // Get the first selected node
    public int getFirstNode() {
        // Returns the tree's last selected item, -1 when there is none, as mousePressed checks.
        return fModelTree.getLastSelectedItem();
    }

    // Get the relative path from the first selected node
    public String getEncodedPathFromSelectedNode() {
        // Works from fActiveTreeNodeItem, set by mousePressed, not from the current selection; it
        // starts at 0, so before any tree click the first item id is used.
        int activeItem = fActiveTreeNodeItem;
        SVTree node = fModelTree;
        
        Assert._assert(activeItem != -1, "ModelRef: Invalid tree node item");

        String encodedPath = "";

        // Check to see if the selected top level node is a model reference block.
        // If is, then return the encoded selected path from the selected
        // node.
        double currentBlockHandle = fModelTree.getHandlefromId(fActiveTreeNodeItem);

        // A model reference block gives its own encoded path; any other node gives its parent's
        // encoded path.
        if (fModelTree.isModelRefBlock(currentBlockHandle)) {
            // Add the top level model refs into the selection            
            encodedPath = fModelTree.getEncodedPathFromNodeId(fActiveTreeNodeItem);
        }
        // If it's a cascade case --> Top level is a model referenced
        // block. The above case would have caught this.
        // Thus, here, handle the case for regular subsystem icon selected.
        else {
            encodedPath = getEncodedPathFromParentSelectedNode();
        }        
        
        return encodedPath;
    }

    // Get the relative path from the selected node's parent
    public String getEncodedPathFromParentSelectedNode() {
        // Encoded path of the tree parent of fActiveTreeNodeItem.
        int parentItem = fModelTree.getParentId(fActiveTreeNodeItem);
        return(fModelTree.getEncodedPathFromNodeId(parentItem));
    }

    private Integer getInputNumber() {
        // The choice index is zero-based and inputs are one-based, so index 0 is input 1.
        return new Integer(fInputChoice.getSelectedIndex() + 1);
    }

    public void selectInputNumber(int portNumber) {
        // Inverse of getInputNumber: input 1 selects choice index 0.
        fInputChoice.select(portNumber - 1);
    }

    public boolean getUILockStatus() {
        return fLockUI;
    }
    
    /**
     * A status that truncates to 1 locks the UI (1.0 or 1.9); any other value unlocks it. Floating
     * scopes ignore the call and stay unlocked.
     */
    public void updateUILockStatus(double status) {
        if (!isFloatingScope()) {
            fLockUI = (((int)status) == 1);            
            fSignalTable.repaint();
            fSignalDetailed.repaint();
        }
    }
    
    // Modify the checkbox status
    public void selectPorts(double [] handles, boolean state) {
        // Checkbox mode maps each handle to its checkbox through fReverseTable and reports them
        // together; radio mode acts on the first handle only and cannot deselect.
        if (fCBType == 0) {
            // Multi-select mode
            DataCheckbox doors[] = new DataCheckbox[handles.length];
            int count = 0;
            for (int i = 0; i < handles.length; i++) {
                // A handle that is not in the current reverse table is skipped.
                DataCheckbox door = (DataCheckbox)fReverseTable.get(new Double(handles[i]));
                if (door != null) {
                    doors[count++] = door;
                }
            }
            // Trims the array when handles were skipped; for handles {5, 7, 9} with 7 unknown,
            // doors becomes the two checkboxes for 5 and 9.
            if (count < doors.length) {
                DataCheckbox[] found = new DataCheckbox[count];
                System.arraycopy(doors, 0, found, 0, count);
                doors = found;
            }
            selectCheckbox(doors, state);
        }
        else {
            // In a single selection mode, we can only select the first port...
            if(state) {
                if(handles.length > 1) {
                    System.out.println("Warning: In single selection mode, only one port can be selected. Selecting first port.");
                }
                DataCheckbox door = (DataCheckbox)fReverseTable.get(new Double(handles[0]));
                if (door != null)
                    selectRadioButton(door);
            
            }
            else {
                System.out.println("Warning: In single selection mode, a port cannot be deselected");
            }
        }   
    }

    // Update the selection status back to Matlab
    private void selectCheckbox(DataCheckbox [] data, boolean state) {
        // Handles and relative paths are looked up by checkbox identity in the tables built by the
        // latest populate, so a checkbox from an earlier populate would give null entries.
        Double[] handles = new Double[data.length];
        String[] relNames = new String[data.length];
        
        for (int i = 0; i < data.length; i++) {            
            handles[i] = (Double) fPortsTable.get(data[i]);
            relNames[i] = (String) fRelPathTable.get(data[i]);
        }
        
        for (int i = 0; i < data.length; i++) {
            data[i].setState(state);

            // If the state is selected, the connection string must
            // be reset to null so that the table data model can
            // update properly.
            
            if (state) {
                data[i].setGenString(null);
            }
        }
        // The UI shows the new state at once; the feval below has no observer, so nothing confirms
        // it.
        fSignalTable.repaint();
        fSignalDetailed.repaint();
        
        // Arguments in the order the callback reads them: action, owning block, one-based input,
        // port handles, relative signal ids, parent model reference handle.
        Object arg1 = new String (state ? "AddSelection" : "RemoveSelection");
        Object arg2 = new Double(fBlockHandle);
        Object arg3 = getInputNumber();
        Object arg4 = handles;

        // Send the *relative* signal ids to MATLAB
        Object arg5 = relNames;
        Object arg6 = new Double(getParentMRBlockHandleFromSelectedSubsystem());
        Object[] args = new Object[]{arg1, arg2, arg3, arg4, arg5, arg6};
        
        // Callback to MATLAB
        fMatlab.feval("signalselector", args, null);        
    }

    // Remove the selected checkbox
    private void removeSingleSelection(DataCheckbox door) {
        // Unchecks the button locally, sends the previous port and the removed port with its
        // relative path, and then repopulates so every button shows the state the callback
        // returns.
        door.setState(false);
        
        Double previous = fPrevPort;
        Double port = (Double)fPortsTable.get(door);
        String relPath = (String)fRelPathTable.get(door);
        fSignalTable.repaint();
        fSignalDetailed.repaint();
        
        // Update the selection status back to Matlab
        Object arg0 = new String ("RemoveSingleSelection");
        Object arg1 = new Double(fBlockHandle);
        Object arg2 = getInputNumber();
        Object arg3 = previous;
        Object arg4 = port;

        // Send the *relative* signal id to MATLAB
        Object arg5 = relPath;
        Object arg6 = new Double(getParentMRBlockHandleFromSelectedSubsystem());
        Object[] args = new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6};
        
        // Callback to MATLAB
        fMatlab.feval("signalselector", args, null);        

        // Repopulate the ports
        populate();
    }

    // Select the radio button and unselect the previous one if any
    private void selectRadioButton(DataCheckbox door) {
        // Select the new radio button selection
        door.setState(true);

        // fPrevPort is read before it is updated below, so the callback gets the old port as
        // "previous" and the new one as "port"; in radio mode it starts at -1.
        Double previous = fPrevPort;
        Double port = (Double)fPortsTable.get(door);
        String relPath = (String)fRelPathTable.get(door);
                        
        fSignalTable.repaint();
        fSignalDetailed.repaint();

        // Update the selection status back to Matlab
        Object arg0 = new String ("SwitchSelection");
        Object arg1 = new Double(fBlockHandle);
        Object arg2 = getInputNumber();
        Object arg3 = previous;
        Object arg4 = port;

        // Send the *relative* signal id to MATLAB
        Object arg5 = relPath;
        Object arg6 = new Double(getParentMRBlockHandleFromSelectedSubsystem());        
        Object[] args = new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6};
        
        // Callback to MATLAB
        fMatlab.feval("signalselector", args, null);        

        // Store the port as the previous port
        fPrevPort = port;
    }
    
    private void updateListOption() {
        // Generator mode has only three list options, so the index-3 lock below is not applied
        // there.
        if (fIsForGenerator) {
            return;
        }

        // Lock the display to "Testpointed" signals always when dealing with model references
        if (isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle())) {
            // A model reference selection forces Testpointed (index 3) and disables the choice;
            // leaving such a selection re-enables it and restores fCurrentListOptionIndex.
            fListOption.select(3);
            fListOption.setEnabled(false);
        }
        else {
            // Restores only after a lock, so a choice the user made while enabled is not
            // overwritten on every populate.
            if (!fListOption.isEnabled()) {
                fListOption.setEnabled(true);
                fListOption.select(fCurrentListOptionIndex);
            }
        }
    }
            
    /**
     * Shows the no-testpointed card only when zero signals came back and the selection is a model
     * reference block or its child; otherwise the card picked by PopulateObserver stays.
     */
    private void showNoTestPointedPanel(int numSignals) {
        // if 0 signals are returned, it could be a "No Signals pointed" case.
        if (numSignals == 0) {
            if (isModelRefBlockOrChildModelRefBlock(getSelectedBlockHandle())) {
                fSignalPanel.selectPanel(sRes.getString("panel.NoTestPointed"));
            }
        }
    }
    
    // Get the maximum text width
    private int getMaxTextWidth(DataCheckbox[] options) {
        // Width in pixels of the widest label plus 50; an empty array gives -1 + 50 = 49.
        int maxPixelsWidth = -1;
        
        FontMetrics fontMetrics = getFontMetrics(getFont());
        
        for (int i = 0; i < options.length; i++) {
            if (maxPixelsWidth < fontMetrics.stringWidth(options[i].getLabel())) {
                maxPixelsWidth = fontMetrics.stringWidth(options[i].getLabel());
            }
        }

        return (maxPixelsWidth + 50);
    }
    
    // Adjust the table contents to be fit for the current window size
    private void adjustTableContents() {
        // Lays fMatches out column by column in the list grid. height is the visible row count
        // minus one, at least 1, and width is length / height + 1. For a 200-pixel table with
        // 20-pixel rows, height is 9; 20 matches give width 3, filling column 0 rows 0-8, column 1
        // rows 0-8 and column 2 rows 0-1.
        fSignalTable.getData().setHeight(0);

        if (!((fMatches != null) && (fMatches.length > 0))) {
            return;
        }

        int length = fMatches.length;
        Rectangle bounds = fSignalTable.getBounds();
        int rowHeight = fSignalTable.getRowOptions().getDefaultHeight();
        // Before the table has a size, bounds.height is 0, so the clamp below still gives one row.
        int height = (bounds.height / rowHeight) - 1;

        if (height <= 0) {
            height = 1;
        }

        int width  = (length / height) + 1;
        // Column width is measured over fCheckbox, all signals, not only the matches shown.
        int maxWidth  = getMaxTextWidth(fCheckbox);

        int count = 0;
        
        fSignalTable.getColumnOptions().setDefaultWidth(maxWidth);
        fSignalTable.getData().setWidth(width);
        fSignalTable.getData().setHeight(height);

        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                fSignalTable.setCellData(row, col, fMatches[count++]);
                
                // Stops as soon as every match is placed, so when length is an exact multiple of
                // height (18 with height 9) the last column stays empty.
                if (count == length) {
                    return;
                }
            }
        }
    }

    public void updateTitleBar(String title) {
        String newTitle = "";
        // Casts the parent to MWFrame, so this works only after CreateSelectorWindow has added the
        // panel to its frame; a Java cast to another type throws ClassCastException.
        MWFrame frame = (MWFrame)getParent();
        
        if (fIsForGenerator) {
            newTitle = sRes.getString("frame.PortSelector") + " " + title;
        }
        else {
            newTitle = sRes.getString("frame.SignalSelector") + " " + title;
        }

        // Newlines in block names become spaces; "model\nscope" shows as "model scope".
        frame.setTitle(newTitle.replace('\n',' '));
    }
    
    // Update the number of ports
    public void updateNumPorts(int updateNumInputs) {
        // Grows or shrinks the input choice to updateNumInputs entries; going from 4 to 2 with
        // index 3 selected removes indexes 3 and 2 and then selects index 1.
        int numItems = fInputChoice.getItemCount();
        int selected = fInputChoice.getSelectedIndex();
                
        fNumInputs = updateNumInputs;
        
        // Create new ports
        if (updateNumInputs > numItems) {
            for (int i = numItems; i < fNumInputs; i++) {
                fInputChoice.add(fPortPrefix + " " + (i + 1));
            }
        }
        // Remove any ports
        else if (updateNumInputs < numItems) {
            // Removes from the end down so the remaining indexes do not shift during the loop.
            for (int i = numItems - 1; i >= fNumInputs; i--) {
                fInputChoice.remove(i);
            }
        }

        // Select the existing selected item (if no longer valid)
        if (selected >= fNumInputs) {
            fInputChoice.select(fNumInputs - 1);
        }

        // Show this if we have more than one choice
        fInputChoice.setEnabled(fInputChoice.getItemCount() > 1);
    }

    /**
     * Clears the tree, builds its modifier flags (base flag 1 always set, plus one flag each for
     * the mask and link buttons when on), and then repopulates the tree with them.
     */
    private void updateModelTree() {
        // Removes previous contents from the model tree
        fModelTree.removeAll();

        // Update actual model structure with this.
        // First, reset all modifers and reset them again.
        int modifiers = 0;
        modifiers |= 1;
        
        if (fLookUnderMasksButton.getState()) {
            modifiers |= 0x100;
        }
        
        if (fFollowLinksButton.getState()) {
            modifiers |= 0x200;
        }
        
        fModelTree.setModifiers(modifiers);

        fModelTree.populate();
    }

    /*****************************************************************************/
    /************************* PORTS --> POPULATION ******************************/
    /*****************************************************************************/
    public void populate() {        

        // Sends the selected tree block, or the model itself when nothing is selected, to the
        // "signalselector" function with the current filter settings; PopulateObserver handles the
        // reply.
        double selectedBlockHandle = getSelectedBlockHandle();        
        if (selectedBlockHandle < 0) {
            selectedBlockHandle = fModelHandle;
        }
        
        int i = 0;
        // Eleven of the twelve slots are filled; the last stays null. The default case leaves the
        // SignalType value null as well.
        Object[] args = new Object[12];
        
        args[i++] = new String("Populate");
        args[i++] = new Double(fBlockHandle);
        args[i++] = getInputNumber();
        args[i++] = new Double(selectedBlockHandle);
        args[i++] = new String("LookUnderMasks");
        args[i++] = (fLookUnderMasksButton.getState() ? "all" : "off");
        args[i++] = new String("FollowLinks");
        args[i++] = (fFollowLinksButton.getState() ? "on" : "off");
        args[i++] = new String("SearchDepth");
        // The current level button gives a search depth of "1"; otherwise every level below is
        // searched ("inf").
        args[i++] = (fCurrentLevelButton.getState() ? "1" : "inf");
        args[i++] = new String("SignalType");

        switch(fListOption.getSelectedIndex()) {
            case 0 : args[i++] = new String("All");break;
            case 1 : args[i++] = new String("Named");break;
            case 2 : args[i++] = new String("Selected");break;
            case 3 : args[i++] = new String("Testpointed");break;
            default : {}
        }

        // Both views are emptied before the call, so after a failed populate they stay empty.
        fSignalTable.getData().setHeight(0);
        fSignalDetailed.getData().setHeight(0);

        // The index is remembered only while the choice is enabled, so a forced Testpointed from a
        // model reference lock is not stored.
        if (fListOption.isEnabled()) {
            fCurrentListOptionIndex = fListOption.getSelectedIndex();
        }
        // The 11 matches the eleven result entries, indexes 0 to 10, that PopulateObserver reads.
        fMatlab.feval("signalselector", args, 11, new PopulateObserver());
    }

    private class PopulateObserver implements CompletionObserver {
        /**
         * On error it only sets fPopulateError, which stops window activation from repopulating;
         * on success it rebuilds every per-signal structure from the result arrays.
         */
        public void completed(int errorCode, Object args) {
            Matlab matlab = fMatlab;

            if (errorCode != 0) {
                fPopulateError = true;
                return;
            }
            else {
                fPopulateError = false;
            }

            // The result arrays are parallel: entry i of each describes signal i, and
            // cascadeModelRef, lockUI and numInputs hold one value each.
            Object [] objectList = (Object []) args;
            double[] handles = (double[])objectList[0];
            String[] names = (String[])objectList[1];            
            double[] selected = (double[])objectList[2];
            String[] genStrings = (String[])objectList[3];
            String[] filters = (String[])objectList[4];
            String[] testpointStates = (String[])objectList[5];
            String[] types = (String[])objectList[6];
            double[] numInputs = (double[])objectList[7];
            
            // Relative signal Ids, used as IDs
            String[] relNames = (String[]) objectList[8];
            double [] cascadeModelRef = (double [])objectList[9];
            double [] lockUI = (double[])objectList[10];
            
            int numSelections = 0;
            // Fresh tables each time, so checkboxes and handles from an earlier populate are no
            // longer found by selectPorts or selectCheckbox.
            fPortsTable = new Hashtable();
            fReverseTable = new Hashtable();
            fRelPathTable = new Hashtable();
            fCheckbox = new DataCheckbox[handles.length];
            fDetailedData = new Object[handles.length][NUM_COLS];
            fCascadeModelRef = (((int)cascadeModelRef[0]) == 1);
            // The returned lock is ignored for floating scopes.
            fLockUI = ((((int)lockUI[0]) == 1) && !isFloatingScope());
            
            if (fCascadeModelRef) {
                fSignalPanel.selectPanel("Display Alert Panel");
            } else if (fListViewButton.getState()) {
                fSignalPanel.selectPanel(sRes.getString("panel.List"));
            } else {
                fSignalPanel.selectPanel(sRes.getString("panel.Detailed"));
            }

            // May replace the card chosen just above with the no-testpointed card.
            showNoTestPointedPanel(handles.length);
            
            for (int i = 0; i < handles.length; i++) {
                // Each checkbox joins fGroup, which is null in checkbox mode and a shared
                // exclusive group in radio mode.
                DataCheckbox option =
                    new DataCheckbox(names[i], ((int)selected[i]) == 1, fGroup);

                Double handle = new Double(handles[i]);
                fPortsTable.put(option, handle);
                fReverseTable.put(handle, option);
                fRelPathTable.put(option, relNames[i]);
                option.setGenString(genStrings[i]);
                fCheckbox[i] = option;
                fDetailedData[i][0] = option;
                fDetailedData[i][1] = filters[i];
                fDetailedData[i][2] =
                    new Boolean(testpointStates[i].equalsIgnoreCase("on"));
                fDetailedData[i][3] = types[i];
                
                // Select the radio button for single selection mode..                
                if (((int)selected[i]) == 1) {
                    numSelections++;
                    if (fCBType == 1) {
                        if (numSelections != 1) {
                            throw new RuntimeException("More than one Radio Button selected.");
                        }
                        else {
                            fPrevPort = new Double(handles[i]);
                        }
                    }
                }                
            }            
            
            // Order matters: the list option is updated for the new selection, fMatches is reset
            // to the full list, the current match text is applied again (which also lays out the
            // grid), and then the input count is updated.
            updateListOption();
            fMatches = fCheckbox;
            fMatchedData = fDetailedData;
            findMatchingSignals();
            updateNumPorts((int) numInputs[0]);
        }
    }

    /****************************************************************************/
    /********************************* GUI CODE *********************************/
    /****************************************************************************/

    private MWPanel createMaskLinkGroup() {
        // Image toggle buttons for follow links and look under masks; their item events rebuild
        // the tree and repopulate through itemStateChanged.
        MWPanel panel = new MWPanel();

        MWImageResource resource =
            new MWImageResource(fPrefix + "LookUnderMasksIcon.gif", this);
        fLookUnderMasksButton = new MWButton(resource);
        fLookUnderMasksButton.setBehavior(1);
        fLookUnderMasksButton.addItemListener(this);
        new MWToolTip(fLookUnderMasksButton, sRes.getString("tooltip.LookUnderMasks"));
        
        resource = new MWImageResource(fPrefix + "FollowLinksIcon.gif", this);
        fFollowLinksButton = new MWButton(resource);
        // Follow links cannot be changed in generator mode.
        fFollowLinksButton.setEnabled(!fIsForGenerator);
        fFollowLinksButton.setBehavior(1);
        fFollowLinksButton.addItemListener(this);
        new MWToolTip(fFollowLinksButton, sRes.getString("tooltip.FollowLinks"));
                
        panel.setLayout(new GridLayout(1, 2, 0, 0));
        panel.add(fFollowLinksButton);
        panel.add(fLookUnderMasksButton);

        return panel;
    }

    private MWPanel createViewsGroup() {
        // List and detailed buttons share an exclusive group, with the list view on at start; only
        // the list button reports changes.
        MWPanel panel = new MWPanel();
        MWExclusiveGroup group = new MWExclusiveGroup();

        MWImageResource resource =
            new MWImageResource(fPrefix + "ListViewIcon.gif", this);
        fListViewButton = new MWButton(resource);
        fListViewButton.setGroup(group);
        fListViewButton.setState(true);
        fListViewButton.addItemListener(this);
        new MWToolTip(fListViewButton, sRes.getString("tooltip.ListView"));
        
        resource = new MWImageResource(fPrefix + "DetailedViewIcon.gif", this);
        fDetailedViewButton = new MWButton(resource);
        fDetailedViewButton.setGroup(group);
        new MWToolTip(fDetailedViewButton, sRes.getString("tooltip.DetailedView"));
        
        panel.setLayout(new GridLayout(1, 2, 0, 0));
        panel.add(fListViewButton);
        panel.add(fDetailedViewButton);
        
        return panel;
    }

    private MWPanel createLevelsGroup() {
        // Current level and current-and-below share an exclusive group with current level on at
        // start, so the first populate searches depth "1"; only fCurrentLevelButton gets an item
        // listener.
        MWPanel panel = new MWPanel();
        MWExclusiveGroup group = new MWExclusiveGroup();

        MWImageResource resource =
            new MWImageResource(fPrefix + "CurrentLevelIcon.gif", this);
        fCurrentLevelButton = new MWButton(resource);
        fCurrentLevelButton.setGroup(group);
        fCurrentLevelButton.setState(true);
        fCurrentLevelButton.addItemListener(this);
        new MWToolTip(fCurrentLevelButton, sRes.getString("tooltip.CurrentSystem"));
        
        resource = new MWImageResource(fPrefix + "CurrentAndBelowIcon.gif",
                                       this);
        fCurrentAndBelowLevelsButton = new MWButton(resource);
        fCurrentAndBelowLevelsButton.setGroup(group);
        new MWToolTip(fCurrentAndBelowLevelsButton, sRes.getString("tooltip.CurrentAndBelow"));

        panel.setLayout(new GridLayout(1, 2, 0, 0));
        panel.add(fCurrentLevelButton);
        panel.add(fCurrentAndBelowLevelsButton);
        
        return panel;
    }

    /**
     * Label-only card used for the no-testpointed message.
     */
    private MWPanel getAlertPanel(String alertString) {
        MWLabel alertLabel = new MWLabel();        

        alertLabel.setText(alertString);
        alertLabel.setAlignment(1);

        MWPanel panel = new MWPanel(new MWBorderLayout(0, 0));
        panel.setInsets(new Insets(0, 0, 0, 0));
        panel.add(alertLabel, "West");
        return panel;
    }
    
    private MWCardPanel createSignalViewPanel() {
        // Builds the four cards named in the fSignalPanel comment, sets up both views and their
        // listeners, and creates the shared context menu.
        MWCardPanel panel = new MWCardPanel("", 5);
        panel.setMargins(new Insets(0, 0, 0, 0));
        
        // Table (combo --> listbox view)
        fSignalTable = new SignalTable();

        fSignalTable.getTableStyle().setHGridVisible(false);
        fSignalTable.getTableStyle().setVGridVisible(false);
        fSignalTable.getColumnOptions().setHeaderVisible(false);
        fSignalTable.getRowOptions().setHeaderVisible(false);
        fSignalTable.setCursorType(0);

        // Selection mode follows the checkbox type: 3 for checkbox mode and 1 for radio mode; the
        // detailed table below uses the same rule.
        if (fCBType == 0) {
            fSignalTable.getSelectionOptions().setMode(3);
        }
        else {
            fSignalTable.getSelectionOptions().setMode(1);
        }
        fSignalTable.getSelectionOptions().setSelectBy(0);
        fSignalTable.getTableStyle().setCustomHilite(true);
        fSignalTable.setTableBackground(Decorations.getColor(2));            
        fSignalTable.getTableStyle().setBackground(Decorations.getColor(2));
        fSignalTable.getData().setHeight(1);
        fSignalTable.getData().setWidth(1);
        fSignalTable.getVScrollbarOptions().setVisibility(1);        
        fSignalTable.getHScrollbarOptions().setVisibility(0);
        fSignalTable.getHScrollbarOptions().setMode(1);
        fSignalTable.addMouseListener(this);
        fSignalTable.addItemListener(this);
        fSignalTable.addActionListener(this);
        fSignalTable.addKeyListener(new LocalKeyListener());
        fSignalTable.addMouseMotionListener(this);
        // Cell types are registered with Class objects loaded once through loadClass and cached in
        // static fields, so each type is loaded only on first use.
        fSignalTable.registerCellType(dataCheckboxClass != null ? dataCheckboxClass : (dataCheckboxClass = loadClass("com.mathworks.toolbox.simulink.signalselector.DataCheckbox")), new CellRenderer(fSignalTable, this));
        fTableTip = new MWToolTip(fSignalTable, TABLE_TOOLTIP);
        panel.addPanel(sRes.getString("panel.List"), fSignalTable);

        MWLabel alertLabel = new MWLabel();
        alertLabel.setText("Nested Model Reference blocks not yet supported");
        alertLabel.setAlignment(1);
        MWPanel tempPanel = new MWPanel(new MWBorderLayout(0, 0));
        tempPanel.setInsets(new Insets(0, 0, 0, 0));
        tempPanel.add(alertLabel, "West");        
        // The alert card name matches the literal that itemStateChanged and PopulateObserver
        // select for a cascade of model references.
        panel.addPanel("Display Alert Panel", tempPanel);
        
        panel.addPanel(sRes.getString("panel.NoTestPointed"), getAlertPanel(sRes.getString("panel.NoTestPointed")));
        
        // "Detailed" list
        fSignalDetailed = new SignalDetailed();
        
        panel.addPanel(sRes.getString("panel.Detailed"), fSignalDetailed);
        panel.selectPanel(sRes.getString("panel.List"));

        // Detailed table/list view
        fSignalDetailed.setColumnCount(NUM_COLS);
        
        fSignalDetailed.setBorderStyle(2);
        fSignalDetailed.getTableStyle().setEditable(false);
        
        // Column headers and starting widths follow the fDetailedData layout; column 1, the path,
        // expands to fill spare width.
        fSignalDetailed.setColumnHeaderData(0, sRes.getString("header.Signal"));
        fSignalDetailed.setColumnWidth(0, 125);
        fSignalDetailed.setColumnHeaderData(1, sRes.getString("header.Path"));
        fSignalDetailed.setColumnWidth(1, 200);
        fSignalDetailed.setColumnHeaderData(2, sRes.getString("header.Testpoint"));
        fSignalDetailed.setColumnWidth(2, 60);
        fSignalDetailed.setColumnHeaderData(3, sRes.getString("header.Type"));
        fSignalDetailed.setColumnWidth(3, 60);

        fSignalDetailed.getColumnOptions().setHeaderSelectable(false);
        fSignalDetailed.getColumnOptions().setResizable(true);
        fSignalDetailed.getColumnOptions().setHeaderVisible(true);
        fSignalDetailed.setAutoExpandColumn(1);
        fSignalDetailed.setMinAutoExpandColumnWidth(30);
        fSignalDetailed.getTableStyle().setHGridVisible(false);
        fSignalDetailed.getTableStyle().setVGridVisible(false);
        fSignalDetailed.getRowOptions().setHeaderVisible(false);

        fSignalDetailed.getSelectionOptions().setSelectBy(1);
        
        if (fCBType == 0) {
            fSignalDetailed.getSelectionOptions().setMode(3);
        }
        else {
            fSignalDetailed.getSelectionOptions().setMode(1);
        }
        
        fSignalDetailed.addMouseListener(this);
        fSignalDetailed.addActionListener(this);
        fSignalDetailed.addItemListener(this);
        fSignalDetailed.addKeyListener(new LocalKeyListener());
        fSignalDetailed.addMouseMotionListener(this);
        fSignalDetailed.registerCellType(dataCheckboxClass != null ? dataCheckboxClass : (dataCheckboxClass = loadClass("com.mathworks.toolbox.simulink.signalselector.DataCheckbox")), new CellRenderer(fSignalDetailed, this));
        // Column 2 holds Boolean testpoint states and is drawn by CustomCellBoolean.
        fSignalDetailed.registerCellType(booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")), new CustomCellBoolean(fSignalDetailed));
        
        fDetailedTip = new MWToolTip(fSignalDetailed, DETAILED_TOOLTIP);
        // Centers the testpoint and type columns.
        Style style = new Style(256);
        style.setHAlignment(1);
        fSignalDetailed.setColumnStyle(2, style);
        fSignalDetailed.setColumnStyle(3, style);

        // Context menu
        fContextMenu = new MWMenu("", new MWCommandCenter(this));
        // The bulk check and uncheck items exist only in checkbox mode; Properties and Signal Log
        // are added in both modes.
        if (fCBType == 0) {
            fContextMenu.addMenuItem(sRes.getString("menuitem.CheckSelectedSignals"),
                                     CHECK_SELECTED);
            fContextMenu.addMenuItem(sRes.getString("menuitem.UncheckSelectedSignals"),
                                     UNCHECK_SELECTED);
            fContextMenu.addSeparator();
            
            fContextMenu.addMenuItem(sRes.getString("menuitem.CheckAllSignals"),
                                     CHECK_ALL);
            fContextMenu.addMenuItem(sRes.getString("menuitem.UncheckAllSignals"),
                                     UNCHECK_ALL);
            fContextMenu.addSeparator();
        }

        fContextMenu.addMenuItem(sRes.getString("menuitem.Properties"),
                                 PROPERTIES);
        fContextMenu.addMenuItem(sRes.getString("menuitem.SigalLog"),
                                 SIGNAL_LOG);
        
        return panel;
    }

    /**
     * Stores the launch arguments, builds the layout top to bottom, and calls populate() last,
     * because populate reads the tree, the filter buttons, fListOption, both views and
     * fInputChoice, all of which must exist first.
     */
    public SignalSelector(String dataEntryName, double modelHandle, double blockHandle,
                          int numInputs, int selectedInputNumber,
                          String portPrefix, double multiSelect,
                          boolean isForGenerator, boolean showModelRef, boolean floating) {
        fModelHandle = modelHandle;
        fBlockHandle = blockHandle;
        fNumInputs = numInputs;
        fPortPrefix = portPrefix;
        fIsForGenerator = isForGenerator;
        fShowModelRef = showModelRef;
        fFloating = floating;
        
        // Set the checkbox type
        if(multiSelect != 0) {
            fCBType = 0;
            fGroup = null;
            fPrevPort = null;
        }
        else {
            fCBType = 1;
            fGroup = new MWExclusiveGroup();
            fPrevPort = new Double(-1);
        }
        
        setLayout(new MWBorderLayout());
        setInsets(new Insets(5, 5, 0, 5));
        
        // Create list option objects
        fListLabel = new MWLabel(sRes.getString("label.ListContents"));
        
        fListOption = new MWChoice();
        if (fIsForGenerator) {
            fListOption.add(sRes.getString("option.UnconnInputs"));
            fListOption.add(sRes.getString("option.NamedInputs"));
            fListOption.add(sRes.getString("option.SelectedInputs"));
        }
        else {
            fListOption.add(sRes.getString("option.AllSignals"));
            fListOption.add(sRes.getString("option.NamedSignalsOnly"));
            fListOption.add(sRes.getString("option.SelectedSignalsOnly"));
            fListOption.add(sRes.getString("option.TestpointSignalsOnly"));
        }

        fListOption.addItemListener(this);

        fMaskLinkPanel = createMaskLinkGroup();
        fLevelsPanel = createLevelsGroup();        
        fViewsPanel = createViewsGroup();
        
        MWPanel linksAndLevelsPanel = new MWPanel(new GridLayout(1, 2, 5, 5));

        linksAndLevelsPanel.add(fLevelsPanel);
        linksAndLevelsPanel.add(fViewsPanel);

        // Panel that contains the list option and the panel above
        MWPanel listPanel = new MWPanel(new BorderLayout(5, 5));
        listPanel.setInsets(new Insets(0, 0, 0, 0));
        listPanel.add(fListLabel, BorderLayout.WEST);
        listPanel.add(fListOption, BorderLayout.CENTER);
        listPanel.add(linksAndLevelsPanel, BorderLayout.EAST);

        // Create model and subsystem selection list 
        int firstSlashIdx = dataEntryName.indexOf("/");        
        String rootNodeName = dataEntryName;

        if (firstSlashIdx > 0) {
            rootNodeName = dataEntryName.substring(0, firstSlashIdx);
        }        
 
        MWPanel labelPanel = new MWPanel(new MWBorderLayout());
        labelPanel.add(new MWLabel(sRes.getString("label.ModelHierarchy")),
                       "West");
        labelPanel.add(fMaskLinkPanel, "East");
        
        MWGroupbox modelPanel = new MWGroupbox("", 0);
        modelPanel.setLayout(new MWBorderLayout(5, 5));
        modelPanel.setInsets(new Insets(0, 0, 0, 0));
        
        fModelTree = new SVTree(true, Simulink.getSimulinkInstance(), 1); 

        fModelTree.setModelName(rootNodeName);
        fModelTree.setRootModelHandle(fModelHandle);
        fModelTree.setModelReferenceBlockDisplayStatus(fShowModelRef);
        fModelTree.addItemListener(this);
        fModelTree.addMouseListener(this);
        // Builds the tree with the starting mask and link settings before the signal panel exists.
        updateModelTree();
        modelPanel.add(fModelTree, "Center");
        modelPanel.add(labelPanel, "North");
        
        MWPanel modelLabelPanel = new MWPanel(new BorderLayout(0, 0));
        modelLabelPanel.add(modelPanel, BorderLayout.CENTER);

        // Panel that contains the signal view panel and list option panel.
        fSignalPanel = createSignalViewPanel();

        MWGroupbox signalPanel = new MWGroupbox("", 0);
        signalPanel.setLayout(new MWBorderLayout(5, 5));
        signalPanel.setInsets(new Insets(0, 0, 0, 0));

        signalPanel.add(fSignalPanel, "Center");
        signalPanel.add(listPanel, "North");

        // Create "show signals matching ..." panel and add the panel at the 
        // bottom of the panel above.
        MWPanel matchPanel = new MWPanel(new MWBorderLayout(5, 5));

        MWLabel matchLabel = null;
        if (fIsForGenerator) {
            matchLabel = new MWLabel(sRes.getString("label.ShowPortsMatching"));
        }
        else {
            matchLabel =
                new MWLabel(sRes.getString("label.ShowSignalsMatching"));
        }

        fMatchField = new MWTextField();
        fMatchField.addActionListener(this);
        
        matchPanel.add(matchLabel, "West");
        matchPanel.add(fMatchField, "Center");

        signalPanel.add(matchPanel, "South");        

        // Create a split pane so that the user can make the model tree and the
        // signal panel bigger or smaller.

        MWSplitter splitPane = new MWSplitter(modelLabelPanel, 
                                              signalPanel, 0);
        
        // Give small initial split for the model tree (35%) and the rest for
        // the table panel.
        splitPane.setDividerLocation(0.35);
        add(splitPane, "Center");

        fHelpButton = new MWButton(sRes.getString("button.help"));
        fHelpButton.addActionListener(this);
        
        fCloseButton = new MWButton(sRes.getString("button.close"));
        fCloseButton.addActionListener(this);

        MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fHelpButton);
        buttonPanel.add(fCloseButton);
        add(buttonPanel, "South");

        MWLabel msgLabel = null;

        if (fIsForGenerator) {
            msgLabel =
                new MWLabel(sRes.getString("panel.SelectPortsLabel") + " " +
                            "'" + dataEntryName + "' ");
        }
        else {
            msgLabel =
                new MWLabel(sRes.getString("panel.SelectSignalsLabel") + " " +
                            "'" + dataEntryName + "' ");
        }
        
        MWGroupbox messageGroupBox = new MWGroupbox();        
        messageGroupBox.setLayout(new BorderLayout(5, 5));
        messageGroupBox.setMargins(new Insets(5, 5, 5, 5));
        
        fInputChoice = new MWChoice();

        for (int i = 0; i < fNumInputs; i++) {
            fInputChoice.add(fPortPrefix + " " + (i + 1));
        }

        // selectedInputNumber is one-based, so input 1 selects the first entry.
        fInputChoice.select(selectedInputNumber - 1);
        fInputChoice.addItemListener(this);
        
        messageGroupBox.add(msgLabel, BorderLayout.WEST);
        messageGroupBox.add(fInputChoice, BorderLayout.CENTER);
        
        add(messageGroupBox, "North");

        // Load up generator icon
        MWImageResource imageRsrc =
            new MWImageResource("resources/SigGenSource.gif", this);
        // Loads the generator icon through an MWImageResource relative to this class.
        fGenImage = imageRsrc.getImage();
        
        // First population of the lists; its results arrive asynchronously.
        populate();        
    }

    // Create top level signal selector window.
    public void CreateSelectorWindow() {
        // Puts the panel in a new frame. Closing the frame sends "Close" through doClose,
        // activating it repopulates unless the last populate failed, and resizing re-lays out the
        // list grid.
        MWFrame frame = new MWFrame();
        frame.setBounds(200, 200, 650, 350);
        frame.setLayout(new MWBorderLayout());
        frame.add(this, "Center");
        frame.setVisible(true);
        frame.addWindowListener(new MWWindowActivater(this) {
            // Override window closing listener to call doClose()
            public void windowClosing(WindowEvent we) {
                doClose();
            }

            // Override window activated listener to call populate()
            public void windowActivated(WindowEvent we) {
                super.windowActivated(we);
                // Skipped after a failed populate, so an error does not trigger another call on
                // every activation.
                if (!fPopulateError) {
                    populate();
                }
            }
        });
        
        frame.addComponentListener(new MWWindowResizer(500, 250) {
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                // Reflows matches into as many columns as the new height needs.
                adjustTableContents();
            }
        });
    }

    public static SignalSelector CreateSignalSelector(String dataEntryName, double modelHandle, double blockHandle,
                                                      int numInputs, int selectedInputNumber,
                                                      String portPrefix, double multiSelect, String title,
                                                      boolean isForGenerator, boolean showModelRef, boolean floating) {

        // Window creation must come before updateTitleBar, which casts the parent of this panel to
        // MWFrame.
        SignalSelector selector =
            new SignalSelector(dataEntryName, modelHandle, blockHandle,
                               numInputs, selectedInputNumber, portPrefix,
                               multiSelect,
                               isForGenerator, showModelRef, floating);
        
        selector.CreateSelectorWindow();
        selector.updateTitleBar(title);
        return selector;
    }

    // Main program for debugging  
    public static void main(String[] args) {
        // Launches a checkbox-mode selector with placeholder handles of -1 and the name
        // "test/scope".
        SignalSelector.CreateSignalSelector
            ("test/scope", -1, -1, -1, -1, "PortUser", 1, "test/scope", false, true, false);
    }

    static Class dataCheckboxClass;
    static Class booleanClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy loads at
     * registerCellType need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }        
    }

    /**
     * Type-ahead search. Each typed character, except Enter and action keys, extends
     * fMatchSequence and selects the first matching label; the timer is stopped on every key and
     * restarted at the end, so the sequence clears 500 ms after the last key. Typing "o" then "u"
     * quickly searches "o" and then "ou".
     */
    private class LocalKeyListener extends KeyAdapter {
        public void keyTyped(KeyEvent e) {
            fTimer.stop();
            
            if (!e.isActionKey() && e.getKeyChar() != '\n') {
                char ch = e.getKeyChar();
            
                fMatchSequence =
                    (fMatchSequence == null) ? ("" + ch) :
                    fMatchSequence + ch;
                locateMatchedSequence(fMatchSequence);
            }

            // for multi-selection case..                
            if (e.getKeyChar() == ' ') {
                if (fCBType == 0) {
                    processMultiSelection();
                }
            }
            fTimer.start();
        }
    }

    private class LocalTimerListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Runs when the key timer fires and clears the sequence, so the next key starts a new
            // search.
            fMatchSequence = null;
        }
    }
}
