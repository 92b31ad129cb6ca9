/*
 * Provides a window that drives a text-command simulation debugger running in a MATLAB session.
 * Toolbar buttons, condition checkboxes and a block table become command strings, and all of them
 * are evaluated through one shared static Matlab handle. Replies arrive asynchronously at inner
 * CompletionObserver classes, which append streamed text to the Outputs tab, fill the sorted-list
 * and status tabs, and reconcile the block table. Four boolean flags hold the session state; the
 * observers set and clear them, while EnableDebugger, EnableUI and toggleBreaksAndStop switch
 * controls to match. doStart opens a session, and its observer runs InitDebugger to push the
 * panel's settings into the engine.
 */
package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

// SimDebugger - a GUI for the simulink interactive debugger

public class SimDebugger extends MWCommandPanel
implements ActionListener, ItemListener, ValueListener, AdjustmentListener {
    
    /**
     * One engine handle shared by every instance; each command and each observer callback in this
     * class goes through it.
     */
    private static Matlab sMatlab = new Matlab();
    
    /**
     * True from a successful start until doStop or a "stopped" model state. It decides whether
     * Start means continue, whether item events reach the engine, and whether doStop does
     * anything.
     */
    private boolean fInDebugger = false;
    /**
     * Set just before each step or continue command and cleared when its
     * OutputWithCheckDebuggerObserver gets a non-stream status. doPause and doStop poll it.
     */
    private boolean fInSimulation = false;
    /**
     * Set by doStart outside a session and cleared when StartDebuggerObserver sees the start
     * command finish. doClose polls it to wait for a running start.
     */
    private boolean fInCompilation = false;
    /**
     * Flipped only by doToggleAnimate. While it is true, every step or continue command locks
     * watch-point editing until that command finishes.
     */
    private boolean fInAnimation = false;
    
    /**
     * Set by doPause and consumed by querySimulationPause, which reports true once and clears it.
     * doPause's polling loop ends when it sees the flag cleared.
     */
    private boolean fSimulationPendingPause = false;
    
    // Initially, fAnimationDelay is not set to delay time
    private Double fAnimationDelay = null;
    
    // Define the fonts
    private Font plainFont = new Font("Monospaced", Font.PLAIN, 12);
    
    // Separator line for the output area
    private String fSeparator = new String("\n%------------------------------------------------------------%\n");
    
    /**
     * Buttons are looked up by the command ids below through getTool, so the ids double as handles
     * for enabling and disabling.
     */
    private MWToolbar fToolbar;
    private MWPanel fToolbarPanel;
    /**
     * Built on this panel before buildToolbar runs, because the toolbar is created on it.
     * doCommand switches on the same ids the buttons are registered with.
     */
    private MWCommandCenter fCenter;
    /**
     * Lives in its own right-hand toolbar and is handled by actionPerformed, not by doCommand.
     */
    private MWButton fClose;
    
    /**
     * Tab 0 holds the breakpoint table and conditions, and tab 1 holds the stack tree.
     * InitDebugger switches to tab 1 when a session starts.
     */
    private MWTabPanel fWatchTabPanel;
    /**
     * Three columns per row: the block name as text, a Boolean break box and a Boolean trace box.
     * Each row is one watched block.
     */
    private MWListbox fBlockList;
    private MWButton fDeleteButton;
    
    /**
     * Each of the four checkboxes maps to one fixed engine command (zcbreak, xbreak, nanbreak,
     * ebreak). The text field's contents are appended to tbreak.
     */
    private MWCheckbox fZcEvent;
    private MWCheckbox fStepEvent;
    private MWCheckbox fNanEvent;
    private MWCheckbox fSolverErrorEvent;
    private MWTextField fTimeEvent;
    
    /**
     * Holds a tick count from the slider. doSliderEvent converts it to seconds in fAnimationDelay.
     */
    private SimSlider fAnimSlider;
    private MWPanel fAnimPanel;
    
    /**
     * The same object as the TOGGLE_ANIMATE toolbar tool, cast and configured as a toggle in
     * buildToolbar.
     */
    private MWButton fAnimToggle;
    
    /**
     * Tab 0 is output, tab 1 the sorted list and tab 2 status. doTabEvent depends on these
     * indices, and appendToOutputArea brings tab 0 forward.
     */
    private MWTabPanel fTabPanel;
    private SyntaxTextArea fOutputArea;
    private StackTree fStackTree;
    private SyntaxTextArea fSortedArea;
    private SyntaxTextArea fStatusArea;
    
    /**
     * Ids given to the toolbar buttons and dispatched in doCommand; EnableDebugger and EnableUI
     * use them with getTool. TOGGLE_ANIMATE has no case in doCommand, because its presses arrive
     * through itemStateChanged.
     */
    private static final int STEP_IN      = 1;
    private static final int STEP_OVER    = 2;
    private static final int STEP_OUT     = 3;
    private static final int STEP_TOP     = 4;
    private static final int STEP_NXTBLK  = 5;
    private static final int START        = 6;
    private static final int STOP         = 7;
    private static final int BREAK        = 8;
    private static final int TRACE        = 9;
    private static final int PROBE        = 10;
    private static final int HELP         = 11;
    private static final int CLOSE        = 12;
    private static final int TOGGLE_ANIMATE = 13;
    private static final int PAUSE        = 14;
    
    /**
     * Together with the tick count below, each slider tick is worth 5.0 / 10 = 0.5 seconds.
     */
    private static final double MAX_ANIMATION_DELAY = 5.0; // seconds
    private static final int MAX_ANIMATION_SLIDER_TICKS = 10;
    
    /**
     * Every visible label, tooltip and message is read from this bundle by key. A missing key
     * throws MissingResourceException at getString.
     */
    private static ResourceBundle sRes = java.util.ResourceBundle.getBundle(
            "com.mathworks.toolbox.simulink.debugger.resources.RES_SimDebugger");
    
    /**
     * Switches the controls that only apply inside a session and records the result in
     * fInDebugger. START, BREAK, TRACE and HELP are not touched, so Start stays usable for opening
     * a session and Break or Trace can prepare rows beforehand.
     */
    private void EnableDebugger(boolean e) {
        
        fToolbar.getTool(STEP_IN).setEnabled(e);
        fToolbar.getTool(STEP_OVER).setEnabled(e);
        fToolbar.getTool(STEP_OUT).setEnabled(e);
        fToolbar.getTool(STEP_TOP).setEnabled(e);
        fToolbar.getTool(STEP_NXTBLK).setEnabled(e);
        fToolbar.getTool(STOP).setEnabled(e);
        fToolbar.getTool(PROBE).setEnabled(e);
        fToolbar.getTool(TOGGLE_ANIMATE).setEnabled(e);
        fToolbar.getTool(PAUSE).setEnabled(e);
        
        // Other methods read this flag to choose between continuing and starting, to decide
        // whether checkbox changes go to the engine, and to decide whether doStop has work to do.
        fInDebugger = e;
    }
    
    /**
     * Locks the toolbar while a command runs in the engine and unlocks it again. Callers pass
     * false just before sending a command, and the observers pass true once it completes.
     * fInDebugger is left unchanged.
     */
    private void EnableUI(boolean e) {
        
        fToolbar.getTool(STEP_IN).setEnabled(e);
        fToolbar.getTool(STEP_OVER).setEnabled(e);
        fToolbar.getTool(STEP_OUT).setEnabled(e);
        fToolbar.getTool(STEP_TOP).setEnabled(e);
        fToolbar.getTool(STEP_NXTBLK).setEnabled(e);
        fToolbar.getTool(START).setEnabled(e);
        fToolbar.getTool(BREAK).setEnabled(e);
        fToolbar.getTool(TRACE).setEnabled(e);
        fToolbar.getTool(PROBE).setEnabled(e);
        fToolbar.getTool(HELP).setEnabled(e);
        fToolbar.getTool(TOGGLE_ANIMATE).setEnabled(e);
        
        // Inside a session Pause is inverted: it is enabled while a command runs (e false) so the
        // run can be paused, and disabled when idle. Outside a session it follows e like the rest.
        fToolbar.getTool(PAUSE).setEnabled(fInDebugger ? !e : e);
    }
    
    /**
     * For each listed row, sends a break or clear for a checked column 1 and a trace or untrace
     * for a checked column 2. Unchecked boxes send nothing in either direction. With f false this
     * removes exactly the engine points the checked boxes stand for. An empty array does nothing.
     */
    private void applyWatchPoints(int[] rows, boolean f) {
        TableData data = fBlockList.getData();
        String nameString;
        
        int nRows = rows.length;
        for (int i = 0; i < nRows; i++) {
            boolean hasWatchPoint = false;
            
            // The block name from column 0 is passed raw; doBreakGCB and doTraceGCB do the quote
            // escaping.
            nameString = data.getDataAsText(rows[i], 0);
            
            // The unboxing cast needs Boolean cells in columns 1 and 2, which is what every
            // addItem in this class supplies.
            if ((Boolean) data.getData(rows[i], 1)) {
                /* Check to see if checkbox in column 1 is checked.
                 * If it is, then set or clear the break point.
                 */
                doBreakGCB( nameString, f );
                hasWatchPoint = true ;
            }
            
            if ((Boolean) data.getData(rows[i], 2)) {
                /* Check to see if checkbox in column 2 is checked.
                 * If it is, then set or clear the trace point.
                 */
                doTraceGCB( nameString, f );
                hasWatchPoint = true ;
            }
        }
    }
    
    /**
     * Brings a freshly started engine session in line with the panel and is called by
     * StartDebuggerObserver only after a start with no error. Rows and conditions set before the
     * start existed only in the UI until this pushes them.
     */
    private void InitDebugger() {
        int n;
        
        // Push breaks and traces into mchine
        n = fBlockList.getData().getHeight();
        
        // An empty table skips the push entirely.
        if (n > 0) {
            int[] rows = new int[n];
            
            for (int i = 0; i < n; i++) {
                rows[i] = i;
            }
            
            applyWatchPoints(rows, true);
        }
        
        // Only checked conditions are sent here. After this, itemStateChanged sends the same
        // command on each checkbox change while in session.
        if (fZcEvent.getState()) {
            doZcEvent();
        }
        if (fStepEvent.getState()) {
            doStepEvent();
        }
        if (fNanEvent.getState()) {
            doNanEvent();
        }
        if (fSolverErrorEvent.getState()) {
            doSolverErrorEvent();
        }
        // A non-empty time field is sent verbatim as a tbreak argument. An empty field sends
        // nothing here.
        if (fTimeEvent.getText().length() > 0) {
            doTimeEvent();
        }
        
        // Drops any pause request left over from an earlier session, so querySimulationPause does
        // not report a stale pause.
        fSimulationPendingPause = false;
        
        // animate slider is 2 ticks from "fast"
        fAnimSlider.setValue(2);
        // Recomputes fAnimationDelay from the reset slider directly. At 2 ticks this gives 2 × 5.0
        // / 10 = 1.0 second.
        doSliderEvent();
        
        // Need to update Sorted Block List Tab - it might not be up to date
        fSortedArea.setText("");
        // The sorted area is cleared first because SortedDebuggerObserver appends rather than
        // replaces.
        sMatlab.eval("slist", new SortedDebuggerObserver());
        // Need to update Status Tab - it might not be up to date
        fStatusArea.setText("");
        // StatusDebuggerObserver replaces the status text, so clearing it first only blanks the
        // tab while the reply is pending.
        sMatlab.eval("status", new StatusDebuggerObserver());
        
        fStackTree.initStackTreeDisplay();
        
        // Brings the stack tree tab forward for the new session.
        fWatchTabPanel.selectPanel(1);
        
        // Have debugUI set up UDD subscriptions
        sMatlab.evalNoOutput("feature('sldebug',name,'IsJavaDebugger')", 
                2048);
    }
    
    
    /**
     * Sends the field text unescaped after "tbreak ". Pressing Enter in an empty field sends the
     * bare command.
     */
    private void doTimeEvent() {
        sMatlab.evalNoOutput("tbreak " + fTimeEvent.getText(), 
                2048);
    }
    
    /**
     * Removes the selected rows. Their engine break and trace points are cleared through
     * applyWatchPoints before the rows disappear.
     */
    private void doDelete() {
        int[] rows = fBlockList.getSelectedRows();
        int nRows = rows.length;
        // The indices were already copied into rows, so clearing the selection does not affect
        // which rows are removed.
        fBlockList.deselectAll();
        
        if (nRows > 0) {
            applyWatchPoints(rows, false);
            
            // Walks from the last index down so each removal leaves the lower indices valid. For
            // selected rows 1 and 3 in ascending order, row 3 goes first and row 1 is still row 1.
            for (int i = nRows - 1 ; i >= 0; i--) {
                fBlockList.removeItem(rows[i]);
            }
        }
    }
    
    /**
     * Handles Enter in the time field, the Close button and the remove button. Toolbar buttons go
     * through doCommand instead.
     */
    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        
        if (obj == fTimeEvent) {
            doTimeEvent();
        }
        else if (obj == fClose) {
            doClose();
        }
        else if (obj == fDeleteButton) {
            doDelete();
        }
    }
    
    /**
     * This and the next three senders issue one fixed command with no output handling. They are
     * called from InitDebugger at start and from itemStateChanged afterwards.
     */
    private void doZcEvent() {
        sMatlab.evalNoOutput("zcbreak", 
                2048);
    }
    
    private void doStepEvent() {
        sMatlab.evalNoOutput("xbreak", 
                2048);
    }
    
    private void doNanEvent() {
        sMatlab.evalNoOutput("nanbreak", 
                2048);
    }
    
    private void doSolverErrorEvent() {
        sMatlab.evalNoOutput("ebreak", 
                2048);
    }
    
    /**
     * The sorted list is fetched only while its area is empty, which happens after InitDebugger
     * clears it; later selections reuse the text. Status is re-fetched on every selection of tab
     * 2. Reached only in session, through itemStateChanged.
     */
    private void doTabEvent() {
        int selIndex = fTabPanel.getSelectedIndex();
        
        if (selIndex == 1) {
            if (fSortedArea.getText().length() == 0) {
                sMatlab.eval("slist", new SortedDebuggerObserver());
            }
        }
        else if (selIndex == 2) {
            sMatlab.eval("status", new StatusDebuggerObserver());
        }
    }
    
    /**
     * Locks (false) or unlocks (true) every control that edits watch points or conditions,
     * including the stack tree's column 1. It runs only when fInAnimation is set: locking when a
     * step or continue command is sent, and unlocking when that command finishes.
     */
    private void toggleBreaksAndStop(boolean e) {
        fBlockList.getColumnStyle(1).setEditable(e);
        fBlockList.getColumnStyle(2).setEditable(e);
        
        fStackTree.getColumnStyle(1).setEditable(e);
        
        fToolbar.getTool(BREAK).setEnabled(e);
        fDeleteButton.setEnabled(e);
        
        fZcEvent.setEnabled(e);
        fStepEvent.setEnabled(e);
        fNanEvent.setEnabled(e);
        fSolverErrorEvent.setEnabled(e);
        fTimeEvent.setEnabled(e);
    }
    
    /**
     * All item events are ignored outside a session. Checkbox states set before Start wait for
     * InitDebugger, and tab switches fetch nothing.
     */
    public void itemStateChanged(ItemEvent evt) {
        Object src = evt.getSource();
        
        if (fInDebugger) {
            if (src == fZcEvent) {
                doZcEvent();
            }
            else if (src == fStepEvent) {
                doStepEvent();
            }
            else if (src == fNanEvent) {
                doNanEvent();
            }
            else if (src == fSolverErrorEvent) {
                doSolverErrorEvent();
            }
            else if (src == fTabPanel) {
                doTabEvent();
            }
            else if (src == fAnimToggle) {
                doToggleAnimate();
            }
        }
    }
    
    /**
     * Doubles each single quote so the name stays one MATLAB string literal. A block named a'b is
     * sent as break 'a''b'. f true sets the breakpoint and false clears it.
     */
    private void doBreakGCB(String nameString, boolean f) {
        /* nameString now should point to the block that should alter break point
         * info in the machine.
         */
        nameString = nameString.replace("'", "''");
        if (f) {
            sMatlab.evalNoOutput("break '" + nameString + "'", 
                    2048);
        }
        else {
            sMatlab.evalNoOutput("clear '" + nameString + "'",
                    2048);
        }
    }
    
    /**
     * Uses the same quote doubling as doBreakGCB. f true sends trace and false sends untrace.
     */
    private void doTraceGCB(String nameString, boolean f) {
        /* nameString now should point to the block that should alter trace point
         * info in the machine.
         */
        nameString = nameString.replace("'", "''");
        if (f) {
            sMatlab.evalNoOutput("trace '" + nameString + "'",
                    2048);
        }
        else {
            sMatlab.evalNoOutput("untrace '" + nameString + "'", 
                    2048);
        }
    }
    
    /**
     * Runs when a table cell value changes, from a checkbox click or from
     * WatchPointDebuggerObserver's fireValueChangedEvent. It sends set or clear for that one cell
     * only and is not gated by fInDebugger.
     */
    public void valueChanged(ValueEvent evt) {
        if (evt.getSource() == fBlockList) {
            int column;
            int row;
            String nameString;
            boolean checkState;
            Object bo;
            
            row = evt.getRow();
            column = evt.getColumn();
            
            bo = fBlockList.getCellData(row, column);
            nameString = (String) fBlockList.getCellData(row, 0);
            // For columns 1 and 2 the cell holds the Boolean that the click just set, so the
            // command sent matches the new box state.
            checkState = ((Boolean) bo).booleanValue();
            
            switch(column) {
                case 1: 
                    doBreakGCB(nameString, checkState);
                    break;                    
                case 2:
                    doTraceGCB(nameString, checkState);
            } // End of switch
        } // End of if
    }
    
    /**
     * Converts slider ticks to seconds as ticks × 5.0 / 10; for example, 4 ticks gives 2.0
     * seconds.
     */
    private void doSliderEvent() {
        
        int sliderValue = fAnimSlider.getValue();
        double animationDelaySeconds = (sliderValue * MAX_ANIMATION_DELAY) / 
                MAX_ANIMATION_SLIDER_TICKS;
        // Kept as a Double object, so doToggleAnimate concatenates its toString form, for example
        // "animate 1.0".
        fAnimationDelay = new Double(animationDelaySeconds);
    }
    
    /**
     * Only slider adjustments update the delay; changes made while animating take effect at the
     * next animate command.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getSource() == fAnimSlider) {
            doSliderEvent();
        }
    }
    
    /**
     * The single path for text into the Outputs tab. It appends the text, puts the caret at the
     * end so the newest output is in view, resets horizontal scroll, and brings tab 0 forward.
     */
    private void appendToOutputArea(String str) {
        
        fOutputArea.append(str);
        fOutputArea.setCaretPosition(fOutputArea.getModel().length());
        fOutputArea.getView().setHScrollAmount(0);
        fTabPanel.selectPanel(0);
    }
    
    /**
     * Asks sldebugui for the engine's current block breakpoints. UpdateCompletionObserver then
     * reconciles the table with the reply.
     */
    public void updateBreakPoints() {
        // Update blocks display in break point display when stopped from watchpoint.
        Object[] newargs = {new String("GetBlockBreakPoints")};
        
        sMatlab.feval("sldebugui", newargs, 
                new UpdateCompletionObserver());
    }
    
    // A completion observer that updates the blocks listbox
    private class UpdateCompletionObserver implements CompletionObserver {
        
        public UpdateCompletionObserver() {}
        
        /**
         * Does nothing unless the call succeeded. A String[] or String reply becomes the list of
         * names, and any other reply counts as an empty list. Rows are scanned bottom-up so
         * removals never shift unvisited rows. Each matched name is taken out of the list, and the
         * names left over are added as new rows with break on and trace off.
         */
        public void completed(int numReturnArgs, Object out) {
            Vector listv = null;
            
            if (Matlab.getExecutionStatus(numReturnArgs) == Matlab.EXECUTION_SUCCESS) {
                listv = null;
                
                if (out instanceof String[]) {
                    String[] sarray = (String[]) out;
                    listv = new Vector(sarray.length);
                    
                    for (int j = 0; j < sarray.length; j++) {
                        listv.addElement(sarray[j]);
                    }
                }
                else if (out instanceof String) {
                    listv = new Vector(1);
                    listv.addElement((String) out);
                }
                else {
                    // With a reply that is neither type, no row is matched, so every untraced row
                    // is removed and traced rows keep only their trace.
                    listv = new Vector(1);
                }
                
                // Always check breakpoints column
                for (int i = fBlockList.getData().getHeight() - 1; i >= 0; i--) {
                    
                    String nameString = (String) fBlockList.getCellData(i, 0);
                    boolean existingBreak = ((Boolean) fBlockList.getCellData(i, 1)).booleanValue();
                    boolean existingTrace = ((Boolean) fBlockList.getCellData(i, 2)).booleanValue();
                    
                    int foundIndex = -1;
                    
                    for (int j = 0; j < listv.size(); j++) {
                        
                        // Matching is exact string equality, and only the first equal entry is
                        // removed. A name listed twice in the reply therefore also ends up as a
                        // new appended row.
                        if (nameString.equals((String) listv.elementAt(j))) {
                            foundIndex = j;
                            break;
                        }
                    }
                    
                    // A row whose block has no engine breakpoint is dropped unless its trace box
                    // is checked. In that case the row stays with its break box cleared.
                    if (foundIndex == -1) {
                        // Not in list, original breakpoint was cleared
                        if (!existingTrace) // if traced, keep row
                            fBlockList.removeItem(i);
                        else
                            fBlockList.setCellData(i, 1, new Boolean(false));
                    }
                    else {
                        // Breakpoint exists - no need to do anything
                        // Make sure the breakpoint checkbox is on
                        fBlockList.setCellData(i, 1, new Boolean(true));
                        // remove from list -- only care about new breakpoints
                        listv.removeElementAt(foundIndex);
                    }
                }
                
                // New breakpoint set
                for (int k = 0; k < listv.size(); k++) {
                    
                    // Cells follow the table's three-column layout: name, break Boolean, trace
                    // Boolean.
                    Object[] cells = new Object[3];
                    cells[0] = (String) listv.elementAt(k);
                    cells[1] = new Boolean(true);
                    cells[2] = new Boolean(false);
                    
                    fBlockList.addItem(cells);
                }
            }
        }
    }
    
    /**
     * Builds the whole panel: the toolbar in the north, and in the center a splitter with the
     * breakpoint and stack tabs beside the output, sorted and status tabs. It ends with session
     * controls disabled and a blank stack tree. A window is made only by CreateDebuggerWindow.
     */
    public SimDebugger() {
        
        this.setLayout(new MWBorderLayout());
        
        // Must exist before buildToolbar, which constructs the toolbar on it.
        fCenter = new MWCommandCenter(this);
        
        MWPanel blocksPanel;
        blocksPanel = new MWPanel();
        
        // localtool panel layout
        blocksPanel.setLayout(new MWBorderLayout());
        
        // Prefix for the column-header icons loaded below.
        String resourceDirName = "/com/mathworks/toolbox/simulink/debugger/resources/";
        
        //===============================
        // Build the toolbar
        //===============================
        buildToolbar();
        
        // Place the toolbar in North position
        this.add(fToolbarPanel, "North");
        
        //===============================
        // Build the model.block tab panel
        //===============================
        MWGroupbox blockGroup = new MWGroupbox(sRes.getString("label.breakDisplay"));
        blockGroup.setLayout(new MWBorderLayout(5,5));
        blockGroup.setMargins(new Insets(5,5,5,5));
        
        fBlockList = new MWListbox();
        
        fBlockList.getColumnOptions().setHeaderVisible(true);
        fBlockList.getColumnOptions().setResizable(false);
        fBlockList.getTableStyle().setHGridVisible(true);
        fBlockList.setFont(plainFont);
        // Three columns, matching the three-element cell arrays that every observer adds.
        fBlockList.setColumnCount(3);
        fBlockList.setColumnHeaderData(0, sRes.getString("label.blocks")); // model name - something.something
        fBlockList.setAutoExpandColumn(0);
        fBlockList.setMinAutoExpandColumnWidth(30);
        fBlockList.setColumnHeaderData(1, new LabeledImageResource( resourceDirName +
                "break_gray.gif", ""));
        fBlockList.setColumnWidth(1, 20);
        fBlockList.setColumnHeaderData(2, new LabeledImageResource( resourceDirName +
                "trace_gray.gif", ""));
        fBlockList.setColumnWidth(2, 20);
        // Multi-selection lets the remove button delete several rows at once through doDelete.
        fBlockList.setMultiSelection(true);
        // Cell edits reach valueChanged through this listener.
        fBlockList.addValueListener(this);
        
        MWPanel deletePanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
        // put the delete in the south
        deletePanel.setInsets(new Insets(0,0,0,0));
        fDeleteButton = new MWButton(sRes.getString("button.removeSelectedPoint"));
        fDeleteButton.addActionListener(this);
        deletePanel.add(fDeleteButton);
        
        // The same Style object, centered and editable, is given to both checkbox columns.
        Style cellStyle = new Style(Style.HALIGNMENT | Style.EDITABLE);
        cellStyle.setEditable(true);
        cellStyle.setHAlignment(Style.CENTER);
        fBlockList.setColumnStyle(1, cellStyle);
        fBlockList.setColumnStyle(2, cellStyle);
        
        // BlockNameCellText is registered for String cells, which in this table are the column 0
        // block names.
        fBlockList.registerCellType(String.class, new BlockNameCellText(fBlockList));
        
        blockGroup.add(fBlockList, BorderLayout.CENTER);
        blockGroup.add(deletePanel, BorderLayout.SOUTH);
        
        //===============================
        // Build the break on ... tab panel
        //===============================
        MWGroupbox breakGroup = new MWGroupbox(sRes.getString("groupbox.BreakOnConditions"));
        breakGroup.setMargins(new Insets(5,5,5,5));
        // Five rows: the four condition checkboxes, then the break-at-time row.
        breakGroup.setLayout(new GridLayout(5,1));
        
        fZcEvent = new MWCheckbox(sRes.getString("checkbox.ZeroCrossings")); 
        fZcEvent.addItemListener(this);
        breakGroup.add(fZcEvent);
        
        fStepEvent = new MWCheckbox(sRes.getString("checkbox.StepSizeLimit")); 
        fStepEvent.addItemListener(this);
        breakGroup.add(fStepEvent);
        
        fSolverErrorEvent = new MWCheckbox(sRes.getString("checkbox.SolverError")); 
        fSolverErrorEvent.addItemListener(this);
        breakGroup.add(fSolverErrorEvent);
        
        fNanEvent = new MWCheckbox(sRes.getString("checkbox.NanValues"));
        fNanEvent.addItemListener(this);
        breakGroup.add(fNanEvent);
        
        MWPanel timePanel = new MWPanel();
        timePanel.setLayout(new MWBorderLayout());
        
        MWLabel timeLabel = new MWLabel(sRes.getString("label.breakAtTime"));
        fTimeEvent = new MWTextField();
        // Typing alone sends nothing. The time reaches the engine on Enter through
        // actionPerformed, or at start through InitDebugger.
        fTimeEvent.addActionListener(this);
        
        timePanel.add(timeLabel, BorderLayout.WEST);
        timePanel.add(fTimeEvent, BorderLayout.CENTER);
        
        breakGroup.add(timePanel);
        
        //===============================
        // Place the break conditions panel and the block displays 
        // into the panel in the splitter
        //===============================
        MWPanel breakPointsPanel = new MWPanel(new MWBorderLayout(5,5));
        
        if (PlatformInfo.isWindows()) {
            // On Windows only, the top inset is -5, which pulls the breakpoint panel up by five
            // pixels.
            breakPointsPanel.setInsets(new Insets(-5,0,0,0));
        }
        breakPointsPanel.add(blockGroup, BorderLayout.CENTER);
        breakPointsPanel.add(breakGroup, BorderLayout.SOUTH);
        
        //===============================
        // Build the Simulation Loop Tab Panel
        //===============================
        fStackTree = new StackTree(sMatlab);
        
        //===============================
        // Build the Blocks/Conditions Panels Tab Panel
        //===============================
        fWatchTabPanel = new MWTabPanel();
        fWatchTabPanel.setMargins(new Insets(5,5,5,5));
        fWatchTabPanel.addPanel(sRes.getString("panel.breakPoints"), breakPointsPanel);
        fWatchTabPanel.addPanel(sRes.getString("panel.simulationLoop"), fStackTree);
        // The breakpoints tab is shown first; InitDebugger later switches to the stack tree.
        fWatchTabPanel.selectPanel(0);
        
        //===============================
        // Set up the Output Display Components in the tabbed Panes
        //===============================
        fOutputArea = new SyntaxTextArea();
        fOutputArea.setFont(plainFont);
        // The welcome text sits between two separator lines, the same separator used for the
        // completion banner.
        String welcomeString = new String(fSeparator + sRes.getString("welcome.line1") +
                "% \n" +
                sRes.getString("welcome.line2") +
                sRes.getString("welcome.line3") +
                sRes.getString("welcome.line4") +
                sRes.getString("welcome.line5") +
                sRes.getString("welcome.line6") +
                sRes.getString("welcome.line7") + 
                "% \n" +
                sRes.getString("welcome.line8") + 
                fSeparator);
        fOutputArea.setText(welcomeString);
        fOutputArea.setSyntaxHighlightingEnabled(true);
        // Highlighted as M-code and read-only; text arrives only through appendToOutputArea and
        // setText.
        fOutputArea.setFileType("M-code");
        fOutputArea.setEditable(false);
        fOutputArea.setDimBGWhenNotEditable(false);
        MWPanel sortedPanel = new MWPanel();
        sortedPanel.setLayout(new MWBorderLayout());
        fSortedArea = new SyntaxTextArea();
        fSortedArea.setFont(plainFont);
        fSortedArea.setSyntaxHighlightingEnabled(true);
        fSortedArea.setFileType("M-code");
        fSortedArea.setEditable(false);
        fSortedArea.setDimBGWhenNotEditable(false);
        sortedPanel.add(fSortedArea, BorderLayout.CENTER);
        
        MWPanel statusPanel = new MWPanel();
        statusPanel.setLayout(new MWBorderLayout());
        fStatusArea = new SyntaxTextArea();
        fStatusArea.setFont(plainFont);
        fStatusArea.setSyntaxHighlightingEnabled(true);
        fStatusArea.setFileType("M-code");
        fStatusArea.setEditable(false);
        fStatusArea.setDimBGWhenNotEditable(false);
        statusPanel.add(fStatusArea, BorderLayout.CENTER);
        
        //===============================
        // Build the Outputs/Sorted Block Lists Panels Tab Panel
        //===============================
        fTabPanel = new MWTabPanel();
        fTabPanel.setMargins(new Insets(5,5,5,5));
        fTabPanel.addPanel(sRes.getString("panel.outputs"), fOutputArea);
        fTabPanel.addPanel(sRes.getString("panel.sortedList"), sortedPanel);
        fTabPanel.addPanel(sRes.getString("panel.status"), statusPanel);
        fTabPanel.selectPanel(sRes.getString("panel.outputs"));
        // Tab changes reach itemStateChanged, and from there doTabEvent, but only while in
        // session.
        fTabPanel.addItemListener(this);
        
        //===============================
        // Place the watchpoints and output components inside MWSplitter
        //===============================
        MWSplitter watchSplitter = new MWSplitter(
                0);
        // The divider starts 35% of the way across.
        watchSplitter.setDividerLocation(.35);
        watchSplitter.add(fWatchTabPanel);
        watchSplitter.add(fTabPanel);
        
        MWPanel watchMainPanel = new MWPanel(new MWBorderLayout());
        watchMainPanel.setInsets(new Insets(5,5,5,5));
        watchMainPanel.add(watchSplitter, BorderLayout.CENTER);
        
        //===============================
        // Disable the debugger toolbar buttons
        //===============================
        EnableDebugger(false);
        
        // first time through stack is blank
        fStackTree.clearStackTreeDisplay();
        
        // Add the main panel to the debugger panel
        this.add(watchMainPanel, BorderLayout.CENTER);
    }
    
    /**
     * Maps toolbar ids to actions. Unknown ids and TOGGLE_ANIMATE fall through and do nothing.
     */
    public void doCommand(int i) {
        
        switch(i){
            case STEP_IN:       doStepIn(); break;
            case STEP_OVER:     doStepOver(); break;
            case STEP_OUT:      doStepOut(); break;
            case STEP_TOP:      doStepTop(); break;
            case STEP_NXTBLK:   doStepNextBlock(); break;
            case START:         doStart(); break;
            case STOP:          doStop(); break;
            case BREAK:         doBreak(); break;
            case TRACE:         doTrace(); break;
            case PROBE:         doProbe(); break;
            case HELP:          doHelp(); break;
            case CLOSE:         doClose(); break;
            case PAUSE:         doPause(); break;
        }
    }

    /**
     * Each step command follows the same order: lock the toolbar, mark a command as running, lock
     * watch-point editing if animating, then stream the output to OutputWithCheckDebuggerObserver.
     * That observer's final callback clears fInSimulation and requests the model state.
     */
    private void doStepIn() {
        
        EnableUI(false);
        
        fInSimulation = true;
        if (fInAnimation) {
            toggleBreaksAndStop(false);
        }
        
        sMatlab.evalStreamOutput("step in", 
                new OutputWithCheckDebuggerObserver(), 
                2048);
    }

    /**
     * Same sequence as doStepIn, sending "step over".
     */
    private void doStepOver() {
        
        EnableUI(false);
        
        fInSimulation = true;
        if (fInAnimation) {
            toggleBreaksAndStop(false);
        }
        
        sMatlab.evalStreamOutput("step over", 
                new OutputWithCheckDebuggerObserver(), 
                2048);
    }

    /**
     * Same sequence as doStepIn, sending "step out".
     */
    private void doStepOut() {
        
        EnableUI(false);
        
        fInSimulation = true;
        if (fInAnimation) {
            toggleBreaksAndStop(false);
        }
        
        sMatlab.evalStreamOutput("step out", 
                new OutputWithCheckDebuggerObserver(),
                2048);
    }

    /**
     * Same sequence as doStepIn, sending "step top".
     */
    private void doStepTop() {
        
        EnableUI(false);
        
        fInSimulation = true;
        if (fInAnimation) {
            toggleBreaksAndStop(false);
        }
        
        sMatlab.evalStreamOutput("step top", 
                new OutputWithCheckDebuggerObserver(),
                2048);
    }

    /**
     * Same sequence as doStepIn, sending "step blockmth".
     */
    private void doStepNextBlock() {
        
        EnableUI(false);
        
        fInSimulation = true;
        if (fInAnimation) {
            toggleBreaksAndStop(false);
        }
        
        sMatlab.evalStreamOutput("step blockmth", 
                new OutputWithCheckDebuggerObserver(), 
                2048);
    }

    /**
     * Start doubles as continue. Inside a session it sends cont with the step sequence. Outside
     * one it marks compilation and runs sldebugui('Start'). StartDebuggerObserver clears the
     * output, then either opens the session or reports the error.
     */
    private void doStart() {
        EnableUI(false);
        
        if (fInDebugger) {
            // start acts as continue here
            fInSimulation = true;
            if (fInAnimation) {
                toggleBreaksAndStop(false);
            }
            sMatlab.evalStreamOutput("cont", 
                    new OutputWithCheckDebuggerObserver(), 
                    2048);
        }
        else {
            fInCompilation = true;
            sMatlab.evalStreamOutput("sldebugui('Start')", 
                    new StartDebuggerObserver(), 
                    2048);
        }
    }
    
    /**
     * Flips fInAnimation and sends either "animate stop" or "animate" with the current delay, for
     * example "animate 1.0" at the default slider. Reached from itemStateChanged, so only in
     * session.
     */
    private void doToggleAnimate() {
        
        if (fInAnimation) {
            sMatlab.evalNoOutput("animate stop", 
                    2048);
            fInAnimation = false;
        }
        else {
            fInAnimation = true;
            sMatlab.evalNoOutput("animate " + fAnimationDelay, 
                    2048);
        }
    }
    
    /**
     * Does nothing unless a command is running. Otherwise it sets the pause request and blocks
     * this thread in 50 ms sleeps until querySimulationPause consumes the request. If the request
     * outlives its allowance, doPause clears it and interrupts the engine. With a 1.0 s delay the
     * allowance is 1.5 s (the 31st sleep, 1.55 s); without animation it is 1.0 s (the 21st sleep,
     * 1.05 s).
     */
    private void doPause() {
        
        if (fInSimulation) {
            fSimulationPendingPause = true;
            // Disabled so repeated presses don't restart the wait. Inside a session it comes back
            // when the next command calls EnableUI(false).
            fToolbar.getTool(PAUSE).setEnabled(false);
            
            // Put this thread to sleep for up to one delay period
            double timeElapsed = 0.0;
            
            while (fSimulationPendingPause) {
                // An interrupted sleep is ignored and still counts as 50 ms.
                try { Thread.sleep((long) 50); } catch (Exception ex) {};
                
                // count ms
                timeElapsed += 50.;
                
                if (fInAnimation) {
                    // When animating, the allowance grows with the animation delay: delay plus
                    // half a second.
                    if ((timeElapsed / 1000.) > (fAnimationDelay.doubleValue() + 0.5)) {
                        fSimulationPendingPause = false;
                        sMatlab.interrupt();
                        break;
                    }
                } else {
                    if ((timeElapsed / 1000.) > 1.0) {
                        fSimulationPendingPause = false;
                        sMatlab.interrupt();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Acts only in session. It releases the animate toggle, pauses a running command, waits about
     * a second for its observer to clear fInSimulation, and interrupts if that doesn't happen.
     * After an interrupt, stop is sent with no observer; otherwise its output streams normally.
     * Then the session state and stack tree are cleared.
     */
    private void doStop() {
        if (fInDebugger) {
            if (fInAnimation) {
                fAnimToggle.setState(false);
            }
            
            boolean bInterrupted = false;

            // doPause does its own wait first, so without animation this call can block for
            // roughly 1.05 s there plus another 1.05 s here.
            if (fInSimulation) {
                // Interrupt the simulation if necessary
                doPause();
            
                // Put this thread to sleep for up to one second
                double timeElapsed = 0.0;
            
                while (fInSimulation) {
                    try { Thread.sleep((long) 50); } catch (Exception ex) {};
                    timeElapsed += 50.;
                    if ((timeElapsed / 1000.) > 1.0) {
                        fInSimulation = false;
                        sMatlab.interrupt();
                        bInterrupted = true;
                        break;
                    }
                }
            }
            
            if (bInterrupted) {
                // No output observer after an interrupt
                sMatlab.evalNoOutput("stop");
            }
            else {
                sMatlab.evalStreamOutput("stop", 
                        new OutputWithCheckDebuggerObserver(), 
                        2048);
            }
            
            // Cleared here directly as well as through EnableDebugger below.
            fInDebugger = false;
            fStackTree.clearStackTreeDisplay();
            EnableDebugger(false);
        }
    }
    
    /**
     * Asks sldebugui for the current block. WatchPointDebuggerObserver(1) then adds or finds its
     * row and checks the break column.
     */
    private void doBreak() {
        Object[] newargs = {new String("GetCurrentBlock")};
        
        sMatlab.feval("sldebugui", newargs, 
                new WatchPointDebuggerObserver(1));
    }
    
    /**
     * Same as doBreak, but WatchPointDebuggerObserver(2) checks the trace column.
     */
    private void doTrace() {
        Object[] newargs = {new String("GetCurrentBlock")};
        
        sMatlab.feval("sldebugui", newargs, 
                new WatchPointDebuggerObserver(2));
    }
    
    /**
     * Appends the probe output for the current block. It neither locks the toolbar nor touches
     * session flags.
     */
    private void doProbe() {
        sMatlab.evalStreamOutput("probe gcb", 
                new OutputDebuggerObserver(), 
                2048);
    }
    
    /**
     * Opens the "debugger" topic from the Simulink map file under the documentation root.
     */
    private void doHelp() {
        
        MLHelpServices.displayTopic(
                HelpPrefs.getDocRoot() + "/mapfiles/simulink.map",
                "debugger");
    }
    
    /**
     * Reached from the Close button and from window closing. It waits about a second for a running
     * start to clear fInCompilation, interrupting if it doesn't. After an interrupt a bare stop is
     * sent; otherwise doStop runs, which does nothing outside a session. Either way
     * sldebugui('Close') is sent last.
     */
    private void doClose() {
        boolean bInterrupted = false;

        if (fInCompilation) {
            // Interrupt the compilation
            
            // Put this thread to sleep for up to one second
            double timeElapsed = 0.0;
            
            while (fInCompilation) {
                try { Thread.sleep((long) 50); } catch (Exception ex) {};
                timeElapsed += 50.;
                if ((timeElapsed / 1000.) > 1.0) {
                    fInCompilation = false;
                    bInterrupted = true;
                    sMatlab.interrupt();
                    break;
                }
            }
        }

        if (bInterrupted) {
            // No output observer after an interrupt
            sMatlab.evalNoOutput("stop");
        }
        else {
            // Orderly shutdown by user - use stop procedure
            doStop();
        }
        
        sMatlab.evalNoOutput("sldebugui('Close')");
    }
    
    /**
     * The order of the calls below sets the buttons' left-to-right order. Each id ties a button to
     * doCommand and to getTool.
     */
    private void buildToolbar() {
        
        // add action buttons to the Actions panels
        String resourceDirName = "/com/mathworks/toolbox/simulink/debugger/resources/";
        
        fToolbar = new MWToolbar(fCenter);
        fToolbar.addImageButton(resourceDirName + "step_in.gif", STEP_IN, sRes.getString("tooltip.step_in"));
        fToolbar.addImageButton(resourceDirName + "step_over.gif", STEP_OVER, sRes.getString("tooltip.step_over"));
        fToolbar.addImageButton(resourceDirName + "step_out.gif", STEP_OUT, sRes.getString("tooltip.step_out"));
        fToolbar.addImageButton(resourceDirName + "step_top.gif", STEP_TOP, sRes.getString("tooltip.step_top"));
        fToolbar.addImageButton(resourceDirName + "step.gif", STEP_NXTBLK, sRes.getString("tooltip.step_nxtblk"));
        
        fToolbar.addSpacer();
        fToolbar.addImageButton(resourceDirName + "start.gif", START, sRes.getString("tooltip.startcontinue"));
        fToolbar.addImageButton(resourceDirName + "pause.gif", PAUSE, sRes.getString("tooltip.pause"));
        fToolbar.addImageButton(resourceDirName + "stop.gif", STOP, sRes.getString("tooltip.stop"));
        
        fToolbar.addSpacer();
        fToolbar.addImageButton(resourceDirName + "break.gif", BREAK, sRes.getString("tooltip.break"));
        fToolbar.addImageButton(resourceDirName + "trace.gif", TRACE, sRes.getString("tooltip.displayIOWhenExecuted"));
        fToolbar.addSpacer();
        fToolbar.addImageButton(resourceDirName + "probe.gif", PROBE, sRes.getString("tooltip.displayCurrentIO"));
        
        fToolbar.addSpacer();
        fToolbar.addImageButton(resourceDirName + "animate.gif", TOGGLE_ANIMATE, sRes.getString("tooltip.animate"));

        // The animate button is turned into a toggle with an item listener, so its presses reach
        // itemStateChanged and doToggleAnimate.
        fAnimToggle = (MWButton) fToolbar.getTool(TOGGLE_ANIMATE);
        fAnimToggle.setBehavior(MWButton.BEHAVIOR_TOGGLE);
        fAnimToggle.addItemListener(this);
        
        fAnimPanel = new MWPanel(new FlowLayout());
        
        fAnimPanel.add(new MWLabel("0"));
        // The slider's maximum is MAX_ANIMATION_SLIDER_TICKS, and the labels on either side read 0
        // and 5 seconds.
        fAnimSlider = new SimSlider(SimSlider.HORIZONTAL,
                2, 0, MAX_ANIMATION_SLIDER_TICKS, 100, sRes.getString("tooltip.animslider"));
        
        fAnimSlider.addAdjustmentListener(this);
        fAnimPanel.add(fAnimSlider);
        fAnimPanel.add(new MWLabel((new Integer((int) MAX_ANIMATION_DELAY)).toString()));
        fToolbar.addComponent(fAnimPanel);
        
        fToolbar.addSpacer();
        fToolbar.addImageButton(resourceDirName + "help.gif", HELP, sRes.getString("tooltip.help"), fCenter);

        // close button in toolbar
        MWToolbar rtoolbar = new MWToolbar();
        // Kept in a separate toolbar on the east side of the toolbar panel.
        fClose = new MWButton(sRes.getString("button.close"));
        fClose.addActionListener(this);
        rtoolbar.add(fClose);
        
        fToolbarPanel = new MWPanel(new MWBorderLayout());  // whole local toolbar
        fToolbarPanel.add(fToolbar, BorderLayout.CENTER);
        fToolbarPanel.add(rtoolbar, BorderLayout.EAST);
    }
    
    /**
     * The model name is concatenated directly onto the bundle title with no separator added.
     */
    public void updateWindowTitle(MWFrame mwframe, String strModel)
    {
        mwframe.setTitle(sRes.getString("frame.SimulinkDebugger") + strModel);
    }
    
    /**
     * Called from FinishedCompletionObserver after each command that leaves the session running.
     */
    public void refreshStack() {
        fStackTree.showStackTreeDisplay();
    }
    
    /**
     * Hands over a pending pause once: it returns true only while a command runs and doPause has
     * asked. Clearing the flag is what lets doPause's loop end without interrupting.
     */
    public boolean querySimulationPause() {
        if (fInSimulation && fSimulationPendingPause) {
            fSimulationPendingPause = false;
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Requires doSliderEvent to have run first, from InitDebugger or a slider move; until then
     * fAnimationDelay is null.
     */
    public double queryAnimationDelay() {
        return fAnimationDelay.doubleValue();
    }
    
    // A completion observer that adds the current block to the watch point list
    private class WatchPointDebuggerObserver implements CompletionObserver {
        
        /**
         * 1 selects the break column and 2 the trace column.
         */
        int fColumn = 0;
        
        public WatchPointDebuggerObserver(int i) {
            fColumn = i;
        }
        
        /**
         * A null or empty reply, meaning no current block, does nothing. Otherwise the row is
         * found by exact name, or appended with both boxes clear, and the chosen column is checked
         * and selected. The engine is told only in session, through the fired value event that
         * valueChanged handles; outside a session the box waits for InitDebugger.
         */
        public void completed(int numReturnArgs, Object out) {
            String gcbString = (String) out;
            
            if (gcbString != null) {
                if (gcbString.compareTo("") != 0) {
                    TableData tabledata = fBlockList.getData();
                    
                    boolean foundFlag = false;
                    int n = tabledata.getHeight();
                    int row=-1;
                    
                    for (int k = 0; k < n; k++) {
                        String cellText = tabledata.getDataAsText(k, 0);
                        if (cellText.compareTo(gcbString) == 0) {
                            foundFlag = true;
                            row = k;
                            break;
                        }
                    }
                    
                    // Indeed append to the end of list if necessary
                    // n now is equal to the height of the cell tableData
                    if (!foundFlag) {
                        // Before addItem the table has n rows, so the appended row's index is n;
                        // for example, with 2 rows it is row 2.
                        row=n;
                        Object[] cells = new Object[3];
                        cells[0] = gcbString;
                        cells[1] = new Boolean(false);
                        cells[2] = new Boolean(false);
                        fBlockList.addItem(cells);
                    }
                    
                    // The box is set even when already checked, so repeating Break on the same
                    // block re-sends break while in session.
                    fBlockList.getData().setData(row, fColumn, new Boolean(true));
                    
                    fBlockList.select(row, fColumn);
                    
                    if (fInDebugger)
                        fBlockList.fireValueChangedEvent(row, fColumn);
                }
            }
        }
    }
    
    // A completion observer that fills the status display
    private class StatusDebuggerObserver implements CompletionObserver {
        
        public StatusDebuggerObserver() { }
        
        /**
         * Trims the trailing debugger prompt by cutting at the last "(sldebug" and one character
         * before it. "abc\n(sldebug" has the prompt at index 4 and becomes "abc". A prompt at
         * index 0 leaves an empty string. An empty reply keeps the old text.
         */
        public void completed(int numReturnArgs, Object out) {
            String statusString = (String) out;
            
            if (statusString.length() > 0) {
                String copyString = null;
                int index = statusString.lastIndexOf("(sldebug");
                
                if (index >= 0) {
                    index = (index == 0) ? 0 : index - 1;
                    copyString = new String(statusString.substring(0, index));
                }
                else {
                    copyString = new String(statusString);
                }
                
                // Update the status display
                fStatusArea.setText(copyString);
            }
        }
    }
    
    // A completion observer that fills the sorted list display
    private class SortedDebuggerObserver implements CompletionObserver {
        
        public SortedDebuggerObserver() { }
        
        /**
         * Uses the same prompt trimming as the status observer, but appends, which is why its
         * callers clear the area first.
         */
        public void completed(int numReturnArgs, Object out) {
            String sortedString = (String) out;
            
            if (sortedString.length() > 0) {
                String copyString = null;
                
                int index = sortedString.lastIndexOf("(sldebug");
                
                if (index >= 0) {
                    index = (index == 0) ? 0 : index - 1;
                    copyString = new String(sortedString.substring(0, index));
                }
                else {
                    copyString = new String(sortedString);
                }
                
                // Update the sorted list display
                fSortedArea.append(copyString);
            }
        }
    }
    
    // A completion observer that handles the output of starting the debugger
    private class StartDebuggerObserver implements CompletionObserver {
        
        /**
         * Clears the output when the observer is created, before the start command has produced
         * anything.
         */
        public StartDebuggerObserver() {
            // Clear interactive window
            fOutputArea.setText("");
        }
        
        /**
         * Called for each streamed chunk and once more at the end; each chunk is appended. At the
         * end only that final callback's text is searched for "??? Error". Both outcomes unlock
         * the toolbar and clear fInCompilation, and only the error-free outcome opens the session
         * and runs InitDebugger.
         */
        public void completed(int numReturnArgs, Object out) {
            boolean errorFound = false;
            String fooString = (String) out;
            
            appendToOutputArea(fooString);
            int status = Matlab.getExecutionStatus(numReturnArgs);
            
            if (status != Matlab.STREAM_STATUS) {
                int index = fooString.indexOf("??? Error");
                
                if (index >= 0) {
                    errorFound = true;
                }
                
                // This re-enables every tool, including the step ones. On error the
                // EnableDebugger(false) below turns the session-only tools off again, leaving
                // Start, Break, Trace and Help usable.
                EnableUI(true);
                
                if (!errorFound) {
                    EnableDebugger(true);
                    InitDebugger();
                    fInCompilation = false;
                }
                else {
                    fInCompilation = false;
                    
                    appendToOutputArea("\n%\n" + sRes.getString("string.pleaseFixError") + "%\n");
                    // Leave debugger controls disabled
                    EnableDebugger(false);
                }
            }
        }
    }
    
    // A completion observer that handles the model state after a command
    private class FinishedCompletionObserver implements CompletionObserver {
        
        /**
         * True when created by window activation, which adds breakpoint reconciliation and a
         * status reload to the refresh.
         */
        boolean fRefresh;
        
        public FinishedCompletionObserver(boolean refresh) {
            fRefresh = refresh;
        }
        
        /**
         * Handles the GetModelState reply; a null reply does nothing. "stopped", in any letter
         * case, means the session ended: unlock, print the completion banner, release the animate
         * toggle, disable session tools and clear the stack. Any other state refreshes the stack
         * and unlocks the toolbar.
         */
        public void completed(int numReturnArgs, Object out) {
            String statusString = (String) out;
            
            if (statusString == null) {
                return;
            }
            
            if (statusString.equalsIgnoreCase("stopped")) {
                // Reset debugger mode
                EnableUI(true);
                
                String fString = new String(fSeparator +
                        sRes.getString("string.percentComplete") +
                        fSeparator);
                appendToOutputArea(fString);
                if (fInAnimation) {
                    fAnimToggle.setState(false);
                }
                EnableDebugger(false);
                fStackTree.clearStackTreeDisplay();
            }
            else {
                refreshStack();
                
                if (fRefresh) {
                    updateBreakPoints();
                    // Refresh the status display
                    fStatusArea.setText("");
                    sMatlab.eval("status", new StatusDebuggerObserver());
                }
                EnableUI(true);
            }
        }
    }
    
    // A completion observer that handles buffer output during or after callbacks
    private class OutputWithCheckDebuggerObserver implements CompletionObserver {
        
        /**
         * Adds a newline before the command's output starts streaming.
         */
        public OutputWithCheckDebuggerObserver() {
            appendToOutputArea("\n");
        }
        
        /**
         * Appends each streamed chunk. The non-stream callback marks the command finished, unlocks
         * watch-point editing if animating, and asks for the model state.
         */
        public void completed(int numReturnArgs, Object out) {
            String fooString = (String) out;
            
            appendToOutputArea(fooString);
            
            int status = Matlab.getExecutionStatus(numReturnArgs);
            
            if (status != Matlab.STREAM_STATUS) {
                // Simulation command has finished
                fInSimulation = false;
                if (fInAnimation) {
                    toggleBreaksAndStop(true);
                }
                
                // Only if finished, request state and update breakpoint list
                Object[] newargs = {new String("GetModelState")};
                
                // false means that after a step only the stack refreshes; breakpoints and status
                // are not reloaded.
                sMatlab.feval("sldebugui", newargs, 
                        new FinishedCompletionObserver(false));
            }
        }
    }
    
    // A completion observer that handles buffer output during or after callbacks
    private class OutputDebuggerObserver implements CompletionObserver {
        
        /**
         * Only appends text and changes no state; doProbe uses it.
         */
        public OutputDebuggerObserver() { appendToOutputArea("\n"); }
        
        public void completed(int numReturnArgs, Object out) {
            String fooString = (String) out;
            
            appendToOutputArea(fooString);
        }
    }
    
    /**
     * Connects frame events to the debugger: closing runs doClose, and activation during a session
     * asks for the model state with a full refresh.
     */
    class DebuggerWindowActivater extends MWWindowActivater {
        
        public DebuggerWindowActivater(java.awt.Component comp) {
            super(comp);
        }
        
        public void windowClosing(WindowEvent e) {
            doClose();
        }
        
        // In addition to the general window activating behavior,
        // ask if the model state has changed while we weren't looking
        public void windowActivated(WindowEvent e) {
            if (fInDebugger) {
                // Only if debugging, request state and update breakpoint list
                Object[] newargs = {new String("GetModelState")};
                
                // Passing true makes FinishedCompletionObserver also run updateBreakPoints and
                // reload status, which picks up breakpoints changed while this window was
                // inactive.
                sMatlab.feval("sldebugui", newargs, 
                        new FinishedCompletionObserver(true));
            }
        }
    }
    
    /**
     * Places the panel in a new 800×400 frame at (100, 100), shows it, then attaches the close and
     * activation listener.
     */
    private MWFrame CreateDebuggerWindow() {
        MWFrame frame = new MWFrame();
        frame.setBounds(100, 100, 800, 400);
        frame.setLayout(new MWBorderLayout());
        frame.add(this, BorderLayout.CENTER);
        frame.setVisible(true);
        frame.addWindowListener(new DebuggerWindowActivater((java.awt.Component)this));
        return frame;
    }
    
    /**
     * Builds the panel and its window and titles it with the model name. No session starts until
     * Start is pressed.
     */
    public static SimDebugger CreateSimulinkDebugger(String modelName) {
        
        SimDebugger simDebugger = new SimDebugger();
        simDebugger.updateWindowTitle(simDebugger.CreateDebuggerWindow(), modelName);
        
        return simDebugger;
    }
    
    /**
     * Opens the window with "foo" as the model name in the title.
     */
    public static void main(String[] args) {
        CreateSimulinkDebugger("foo");
    }
}
