/*
 * Swing frame for editing a block mask, with four tabs: icon drawing commands and options, a
 * parameter table with per-row callback, enable/visible and popup settings, initialization code
 * with a variables list, and documentation text. Outside code fills the widgets through the set
 * methods and reads them through the getters. The OK, Cancel, Apply, Unmask and Help buttons, and
 * closing the window, each call the MATLAB function maskedit; all but Help pass the block handle,
 * and OK and Apply also pass the parameter table model. One DefaultTableModel of thirteen cells
 * per row holds all parameter data. The parameters table and the initialization-tab variables
 * table show different column subsets of that same model, while the side widgets under the
 * parameters table mirror the selected row and write edits back into it. The constructor must
 * create fMaskTabs before the parameters tab, and the parameters tab before the initialization
 * tab, because each later step reads the earlier one.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * The frame is its own listener for the buttons, the Enable and Visible check boxes, the preview
 * combo, focus on the callback and popup text fields, and row selection in the parameters table;
 * each handler tells its sources apart by comparing the event source to these fields.
 */
public class MaskEditor
    extends MJFrame
    implements ActionListener,
               ItemListener,
               FocusListener,
               javax.swing.event.ListSelectionListener {

    //===== Mask Editor components =================================================================

    private double               fBlockHandle = -1;
    /**
     * Bridge for every maskedit call; each call passes a null CompletionObserver, so the editor
     * neither waits for nor reacts to the result.
     */
    private Matlab               fMatlab      = new Matlab();

    /**
     * Localized text source. It is declared above the static initializer, and static initializers
     * run in textual order, so it is loaded before fIconData is built from it.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.maskeditor.resources.RES_MaskEditor");

    private MJTabbedPane         fMaskTabs;
    private MJPanel              fIconTabPanel;
    private MJPanel              fParametersTabPanel;
    private MJPanel              fInitializationTabPanel;
    private MJPanel              fDocumentationTabPanel;

    // Icon tab
    private SyntaxTextPane       fMaskDisplay;
    /**
     * The four icon option boxes hold localized labels, not the on/off strings that the setters
     * receive; setMaskIconFrame and its siblings translate from one to the other.
     */
    private MJComboBox           fMaskIconFrame;
    private MJComboBox           fMaskIconOpaque;
    private MJComboBox           fMaskIconRotate;
    private MJComboBox           fMaskIconUnits;

    /**
     * Picks one of the fIconData examples; its item listener updates fPreviewText and fPreviewIcon
     * to match.
     */
    private MJComboBox           fPreviewChoice;
    private MJTextField          fPreviewText;
    private MJLabel              fPreviewIcon;
    /**
     * One row per example: [0] is the combo label (padded command name plus localized
     * description), [1] the example command shown in fPreviewText, [2] an image file name under
     * fPrefix.
     */
    private static String[][]    fIconData;
    /**
     * Classpath prefix for every image; it starts with '/', so getClass().getResource resolves it
     * from the classpath root rather than relative to this class's package.
     */
    private static String        fPrefix;
    /**
     * Number of rows in fIconData, set in the static initializer; makeIconTab adds exactly that
     * many combo items.
     */
    private static int           fNumIcons;
    
    // Parameters tab
    private MJTable              fMaskParameters;
    /**
     * Row that was selected when the callback or popup field gained focus; focusLost writes the
     * field's text into this row even if the table selection has moved on meanwhile.
     */
    private int                  fSelectedRow;
    /**
     * Row editing buttons. item_MaskParameters recomputes the enabled state of Delete, Up and Down
     * on each settled selection change; Add is never disabled.
     */
    private MJButton             fAddButton;
    private MJButton             fDeleteButton;
    private MJButton             fUpButton;
    private MJButton             fDownButton;
    private MJLabel              fPopupLabel;
    /**
     * Edits the popup choices of the selected row while its type is popup; enablePopupField loads
     * it from, or clears it for, a given row.
     */
    private MJTextArea           fPopupArea;
    private MJCheckBox           fEnable;
    private MJCheckBox           fVisible;
    /**
     * Callback code of the selected row; written back to CALLBACK_COL only when the pane loses
     * focus.
     */
    private SyntaxTextPane       fCallback;
    private MJSplitPane          fParamTabPanel;
    
    // Initialization tab
    private MJTable              fDialogVariables;
    /**
     * Initialization code editor, using the same code editor kit as the icon display and callback
     * panes.
     */
    private SyntaxTextPane       fMaskInitialization;
    /**
     * Horizontal split with the variables list on the left and the initialization code on the
     * right.
     */
    private MJSplitPane          fLeftAndInitPanel;
    private MJCheckBox           fMaskSelfModifiable;

    // Documentation tab
    private MJTextField          fMaskType;
    /**
     * Description and help areas wrap at word boundaries and reuse the font of fMaskType.
     */
    private MJTextArea           fMaskDescription;
    private MJTextArea           fMaskHelp;

    /**
     * Dialog buttons; actionPerformed turns each press into a maskedit call.
     */
    private MJButton             fOkButton;
    private MJButton             fCancelButton;
    private MJButton             fUnmaskButton;
    private MJButton             fHelpButton;
    private MJButton             fApplyButton;

    // Set Button Size
    private static Dimension sButtonSize = new Dimension(25, 25);
    
    //==== Public methods  =========================================================================

    /**
     * Getters and Setters.
     */
    public double getBlockHandle() { return fBlockHandle; }
    /**
     * Only stores the value; it takes effect on the next maskedit call.
     */
    public void    setBlockHandle(double value) { fBlockHandle = value; }

    /**
     * These accessors return the live widgets, so callers read and change component state directly
     * through them.
     */
    public MJTabbedPane getMaskTabs()             { return fMaskTabs; }
    public MJPanel      getIconTab()              { return fIconTabPanel; }
    public MJPanel      getParametersTab()        { return fParametersTabPanel; }
    public MJPanel      getInitializationTab()    { return fInitializationTabPanel; }
    public MJPanel      getDocumentationTab()     { return fDocumentationTabPanel; }
    
    public SyntaxTextPane getMaskDisplay()        { return fMaskDisplay; }
    public MJComboBox     getMaskIconFrame()      { return fMaskIconFrame; }
    public MJComboBox     getMaskIconOpaque()     { return fMaskIconOpaque; }
    public MJComboBox     getMaskIconRotate()     { return fMaskIconRotate; }
    public MJComboBox     getMaskIconUnits()      { return fMaskIconUnits; }
    public MJComboBox     getPreviewChoice()      { return fPreviewChoice; }

    public MJTable       getMaskParameters()     { return fMaskParameters; }
    public MJButton      getAddButton()          { return fAddButton; }
    public MJButton      getDeleteButton()       { return fDeleteButton; }
    public MJButton      getUpButton()           { return fUpButton; }
    public MJButton      getDownButton()         { return fDownButton; }
    public MJTextArea    getPopupArea()          { return fPopupArea; }
    public MJCheckBox    getEnable()             { return fEnable; }
    public MJCheckBox    getVisible()            { return fVisible; }
    public SyntaxTextPane getCallback()          { return fCallback; }
    
    public MJTable           getDialogVariables()          { return fDialogVariables; }
    public SyntaxTextPane    getMaskInitialization()       { return fMaskInitialization; }
    public MJCheckBox        getMaskSelfModifiable()       { return fMaskSelfModifiable; }

    public MJTextField       getMaskType()                 { return fMaskType; }
    public MJTextArea        getMaskDescription()          { return fMaskDescription; }
    public MJTextArea        getMaskHelp()                 { return fMaskHelp; }
    
    public MJButton          getOKButton()                 { return fOkButton; }
    public MJButton          getCancelButton()             { return fCancelButton; }
    public MJButton          getUnmaskButton()             { return fUnmaskButton; }
    public MJButton          getHelpButton()               { return fHelpButton; }
    public MJButton          getApplyButton()              { return fApplyButton; }
    
    // Queue Events for click implementation.  fDone is set to true
    // when the event has been dispatched.

    private static class AWTDispatchEvent extends QueueEvent {
	/**
	 * The synthesized event; its source must be a Component because dispatch casts it to one.
	 */
	MouseEvent fEvent;
	/**
	 * Written on the dispatching thread and polled from the posting thread; volatile makes the
	 * write visible to the poller without locking.
	 */
	volatile boolean fDone;

	public AWTDispatchEvent(MouseEvent event) {
	    fEvent = event;
	    fDone = false;
	}

	/**
	 * Runs when the queue dispatches this wrapper and delivers the mouse event straight to its
	 * source component. The finally block marks it done even if dispatch throws, so the poll loop
	 * in createMouseEvent stops at once instead of waiting out its limit.
	 */
	public void dispatch() {
	    try {
		Component c = (Component)fEvent.getSource();
		c.dispatchEvent(fEvent);
	    } finally {
		fDone = true;
	    }
	}
	
	/**
	 * Polled by createMouseEvent every 125 ms.
	 */
	public boolean isDone() {
	    return fDone;
	}
    }

    /**
     * Simulates a click as a press followed by a release. Each createMouseEvent call blocks until
     * its event is dispatched or ten seconds pass, so the release is only posted once the press
     * has been handled or has timed out; no MOUSE_CLICKED event is generated.
     */
    public void click(MJComponent component) {
	createMouseEvent(component, MouseEvent.MOUSE_PRESSED);
        createMouseEvent(component, MouseEvent.MOUSE_RELEASED);
    }

    // The events must be event-dispatched.  To do this, the calling
    // thread is put to sleep for an interval, during which time
    // the event may be dispatched.  Then, if the event hasn't
    // yet been dispatched, the thread is put to sleep again.
    // This happens until the event is dispatched or ten seconds
    // have passed since the event was posted.

    private void createMouseEvent(MJComponent component, int type) {
	// Timestamp for the event. The event is placed at point (0, 0) of the component with no
	// modifiers, a click count of 1 and no popup trigger.
	Date date = new Date();
	MouseEvent mouseEvent = new MouseEvent(component,
					       type,
					       date.getTime(),
					       0,
					       0,
					       0,
					       1,
					       false);

	// Wraps the event so the posting thread can see when it has run.
	AWTDispatchEvent dispatchEvent = new AWTDispatchEvent(mouseEvent);
	    
	Thread current = Thread.currentThread();
	// Deadline measured from just before posting; an event posted at time t that has not run by t
	// + 10001 ms ends the wait without having been dispatched.
	long tmax = System.currentTimeMillis() + 10000; // 10 second limit
	// Hands the wrapper to the queue; from here on the fDone flag is the only link to it.
	QueueEvent.postQueueEvent(dispatchEvent);

	try
	    {
		// Leaves on dispatch or on the deadline; the method returns nothing in either case.
		while(true) {
		    if(dispatchEvent.isDone()) {
			break;
		    } if(System.currentTimeMillis() > tmax) {
			break;
		    }
		    // sleep is static, so this pauses the calling thread for 125 ms between checks; an
		    // interruption lands in the catch below, which sits outside the loop, so the wait ends
		    // early.
		    current.sleep(125);
		}
	    }
	catch (Exception ignore) { };
    }

    /**
     * Public interface to values. 
     */

    public void setMaskDisplay(String text) {
	fMaskDisplay.setText(text);

	// Ensure that top of string is visible.

	fMaskDisplay.setCaretPosition(0);
    }

    /**
     * Any value other than "on", in any letter case, selects the invisible-frame label; a null
     * value throws, since equalsIgnoreCase is called on it.
     */
    public void setMaskIconFrame(String value) {
	fMaskIconFrame.setSelectedItem(value.equalsIgnoreCase("on") ? tFR_VISIBLE : tFR_INVISIBLE);
    }

    /**
     * Same mapping as for the frame: "on" selects opaque, anything else transparent.
     */
    public void setMaskIconOpaque(String value) {
	fMaskIconOpaque.setSelectedItem(value.equalsIgnoreCase("on") ? tOP_OPAQUE : tOP_TRANSP);
    }
    
    /**
     * Here the test runs the other way: only "none" selects the fixed label, so any other value,
     * for example "on", selects rotated.
     */
    public void setMaskIconRotate(String value) {
	fMaskIconRotate.setSelectedItem(value.equalsIgnoreCase("none") ? tRO_FIXED : tRO_ROTATED);
    }

    /**
     * Finds the item whose localized label equals value, ignoring case; the value is expected to
     * match one of the three unit labels.
     */
    public void setMaskIconUnits(String value) {
	int i = 0;
	int count = fMaskIconUnits.getItemCount();

	// The loop body is empty; i stops at the first match. For example, if value equals the second
	// label, i ends at 1 and that item is selected.
	for(; i < count && !((String)fMaskIconUnits.getItemAt(i)).equalsIgnoreCase(value); i++);

	fMaskIconUnits.setSelectedIndex(i);
    }

    /**
     * Builds one model row of NUMBER_COLS (13) cells, each placed by its *_COL index. The four
     * on/off flags become Boolean cells, true only for "on" in any case; the other arguments are
     * stored as given. The flag arguments must not be null, because equalsIgnoreCase is called on
     * them.
     */
    public Object[] createItem(String prompt,
			       String var,
			       String type,
			       String popup,
			       String eval,
			       String tune,
			       String name,
			       String value,
			       String callback,
			       String enable,
			       String visible,
			       String alias,
			       String tabname)
    {
	    Object[] item = new Object[NUMBER_COLS];
	
	    item[PROMPT_COL]   = prompt;
	    item[VARIABLE_COL] = var;
	    item[TYPE_COL]     = type;
	    item[POPUP_COL]    = popup;
	    // Evaluate and Tunable are stored as Booleans, which the check-box editors and Boolean
	    // renderers of those view columns display.
	    item[EVALUATE_COL] = new Boolean(eval.equalsIgnoreCase("on"));
	    item[TUNABLE_COL]  = new Boolean(tune.equalsIgnoreCase("on"));
	    item[NAME_COL]     = name;
	    item[VALUE_COL]    = value;
	    item[CALLBACK_COL] = callback;
	    // Enable and Visible are Booleans too; item_MaskParameters casts these cells to Boolean,
	    // so any other type in them fails there.
	    item[ENABLE_COL]   = new Boolean(enable.equalsIgnoreCase("on"));
	    item[VISIBLE_COL]  = new Boolean(visible.equalsIgnoreCase("on"));
	    item[ALIAS_COL]    = alias;
	    item[TABNAME_COL]  = tabname;
	
	    return item;
    }
    
    /**
     * Replaces all rows: the table is emptied, then one row per prompt entry is appended in array
     * order. Every other array must hold at least prompt.length entries.
     */
    public void setMaskParameters(String[] prompt,
				  String[] var,
				  String[] type,
				  String[] popup,
				  String[] eval,
				  String[] tune,
				  String[] name,
				  String[] value,
				  String[] callback,
				  String[] enable,
				  String[] visible,
				  String[] alias,
				  String[] tabname)
    {
	DefaultTableModel model = (DefaultTableModel)fMaskParameters.getModel();
	
	// Only prompt is checked for null; with a null prompt the loop is skipped, the other arrays
	// are never read, and the table ends empty.
	int count = prompt == null ? 0 : prompt.length;

	// Emptying first makes repeated calls replace the rows instead of appending to them.
	model.setRowCount(0);
	
	for (int i = 0; i < count; i++) {
	    model.addRow(createItem(prompt[i],
				    var[i],
				    type[i],
				    popup[i],
				    eval[i],
				    tune[i],
				    name[i],
				    value[i],
				    callback[i],
				    enable[i],
				    visible[i],
				    alias[i],
				    tabname[i]));
	}
    }

    /**
     * Moving the caret to 0 keeps the first line in view after loading long text; setMaskType,
     * setMaskDescription and setMaskHelp follow the same pattern.
     */
    public void setMaskInitialization(String text) {
	fMaskInitialization.setText(text);
	fMaskInitialization.setCaretPosition(0);
    }
    
    /**
     * Checked only for "on", in any case; anything else clears the box.
     */
    public void setMaskSelfModifiable(String value) {
	fMaskSelfModifiable.setSelected(value.equalsIgnoreCase("on"));
    }

    public void setMaskType(String text) {
	fMaskType.setText(text);
	fMaskType.setCaretPosition(0);
    }

    public void setMaskDescription(String text) {
	fMaskDescription.setText(text);
	fMaskDescription.setCaretPosition(0);
    }

    public void setMaskHelp(String text) {
	fMaskHelp.setText(text);
	fMaskHelp.setCaretPosition(0);
    }

    //==== Private methods  ========================================================================


    //---------------------------------------------------------------------------------------
    // Routine to enable the popup text item (which may not be enabled)
    //---------------------------------------------------------------------------------------
    private void enablePopupField(int rowIndex, boolean enable) {
	// Loads the given row's popup text; rowIndex must then be a valid model row whose POPUP_COL
	// cell holds a String.
	if (enable) {
	    fPopupArea.setEnabled(true);
	    fPopupArea.setBackground(Color.white);
	    fPopupArea.setText((String)fMaskParameters.getModel().getValueAt(rowIndex, POPUP_COL));
	    fPopupArea.setCaretPosition(0);
	} else {
	    fPopupArea.setEnabled(false);
	    // The disabled look copies the tab pane's background, so fMaskTabs must exist before the
	    // first call, which makeParametersTab makes while the frame is being built.
	    fPopupArea.setBackground(fMaskTabs.getBackground());
	    fPopupArea.setText("");
	}
    }

    //---------------------------------------------------------------------------------------
    // Updates the buttons and dynamic fields for the selected parameter row
    //---------------------------------------------------------------------------------------
    private void item_MaskParameters() {
	DefaultTableModel model     = (DefaultTableModel)fMaskParameters.getModel();
	int               row       = fMaskParameters.getSelectedRow();
	int               rowCount  = model.getRowCount();

	// Recomputes button and side-widget state from the current selection, where -1 means no row is
	// selected; Delete needs any selected row.
	if (row >= 0) {
	    fDeleteButton.setEnabled(true);
	} else {
	    fDeleteButton.setEnabled(false);
	}

	// Up needs a row above. For example, with 3 rows and row 2 selected, Delete and Up (2 >= 1)
	// are enabled and Down (2 < 2) is not; with row 0 selected, only Delete and Down are.
	if (row >= 1 && row < rowCount) {
	    fUpButton.setEnabled(true);
	} else {
	    fUpButton.setEnabled(false);
	}

	// Down needs a row below, so in a one-row table it stays disabled.
	if (row >= 0 && row < (rowCount - 1)) {
	    fDownButton.setEnabled(true);
	} else {
	    fDownButton.setEnabled(false);
	}

	// Copies the row's callback and flags into the side widgets. Setting a check box fires
	// itemStateChanged when its state changes, which writes the same value straight back into the
	// row.
	if (row >= 0) {
	    fCallback.setEnabled(true);
	    fCallback.setText((String)model.getValueAt(row, CALLBACK_COL));
	    fEnable.setEnabled(true);
	    fEnable.setSelected(((Boolean)model.getValueAt(row, ENABLE_COL)).booleanValue());
	    fVisible.setEnabled(true);
	    fVisible.setSelected(((Boolean)model.getValueAt(row, VISIBLE_COL)).booleanValue());
	    // The popup area is enabled only when the row's type cell reads "popup", in any case.
	    enablePopupField(row, ((String)model.getValueAt(row, TYPE_COL)).equalsIgnoreCase("popup"));
	} else {
	    fCallback.setEnabled(false);
	    fEnable.setEnabled(false);
	    fVisible.setEnabled(false);
	    // With no selection the callback text is left as it was and only disabled, while the popup
	    // area is cleared.
	    enablePopupField(-1, false);
	}
    }

    //---------------------------------------------------------------------------------------
    // Capture item state changes
    //---------------------------------------------------------------------------------------
    public void itemStateChanged(ItemEvent e) {
        Object o = e.getSource();
	
	// The three sources are told apart by object identity.
	if (o == fPreviewChoice) {

	    // Set example.
	    
	    int i = fPreviewChoice.getSelectedIndex();

	    // The combo index equals the fIconData row index, because makeIconTab adds the items in
	    // row order; the preview shows that row's example command and its image.
	    fPreviewText.setText(fIconData[i][1]);
	    fPreviewIcon.setIcon(new ImageIcon(getClass().getResource(fPrefix + fIconData[i][2])));
	    
	} else if (o == fEnable) {
	    
	    // Updates value in dynamic parameters table.

	    int i = fMaskParameters.getSelectedRow();
	    
	    // Writes only when a row is selected; the box is disabled while none is, so this is the
	    // normal path.
	    if (i >= 0) {
	        fMaskParameters.getModel().setValueAt(new Boolean(fEnable.isSelected()), i, ENABLE_COL);
	    }
	} else if (o == fVisible) {
	    
	    // Updates value in dynamic parameters table.

	    int i = fMaskParameters.getSelectedRow();
	    
	    // Same rule for the Visible flag.
	    if (i >= 0) {
	        fMaskParameters.getModel().setValueAt(new Boolean(fVisible.isSelected()), i, VISIBLE_COL);
	    }
	}
    }

    //---------------------------------------------------------------------------------------
    // Capture list selection changes
    //---------------------------------------------------------------------------------------
    public void valueChanged(ListSelectionEvent e) {
        Object o = e.getSource();
	
        // Handles only events from the parameters table's selection model, and only once the
        // selection has settled, so dragging across rows refreshes the side panel once rather than
        // for every row passed over.
        if (o == fMaskParameters.getSelectionModel() && !e.getValueIsAdjusting()) {
	    item_MaskParameters();
        }
    }

    //---------------------------------------------------------------------------------------
    // Cancel button. Also occurs on window close.
    //---------------------------------------------------------------------------------------

    public void doCancel() {
	// Called from the Cancel button and from windowClosing; only the command and the block handle
	// are sent, not the table.
	Object[] args = {"Cancel", new Double(fBlockHandle)};
	fMatlab.feval("maskedit", args, (CompletionObserver)null);
    }

    //---------------------------------------------------------------------------------------
    // Capture button clicks
    //---------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        Object         o     = e.getSource();
	// The cast is needed for insertRow and removeRow; it holds because makeParametersTab installs
	// a DefaultTableModel subclass.
	DefaultTableModel model = (DefaultTableModel)fMaskParameters.getModel();
        
	// OK and Apply pass the table model object together with the block handle and differ only in
	// the command string.
	if (o == fOkButton) {
	    // Call Matlab method for OK.
	    Object[] args = {"ApplyAndClose", new Double(fBlockHandle),  model};
	    fMatlab.feval("maskedit", args, (CompletionObserver)null);
	} else if (o == fCancelButton) {
	    doCancel();
	} else if (o == fUnmaskButton) {
	    Object[] args = {"Unmask", new Double(fBlockHandle)};
	    fMatlab.feval("maskedit", args, (CompletionObserver)null);
        } else if (o == fHelpButton) {
	    // Help sends the command alone, with no block handle.
	    Object[] args = {"Help"};
	    fMatlab.feval("maskedit", args, (CompletionObserver)null);
        } else if (o == fApplyButton) {
	    Object[] args = {"Apply", new Double(fBlockHandle), model};
	    fMatlab.feval("maskedit", args, (CompletionObserver)null);
        }
	
	// The row editing buttons are tested in separate chains, after the dialog buttons.
	if (o == fAddButton) {
	    int r = fMaskParameters.getSelectedRow();
			
	    // Insertion index: with row 1 selected the new row goes to index 2; with no selection and
	    // 4 rows it is appended at index 4; in an empty table it goes to index 0.
	    if (r < 0) {
		r = model.getRowCount();
	    } else {
		r++;
	    }

	    String tabname = "";

	    // The new row copies the TABNAME_COL value of the row just above it; the first row of an
	    // empty table gets "".
	    if (r > 0) {
		tabname = (String)(model.getValueAt(r-1, TABNAME_COL));
	    }
	    
	    // Defaults: type edit, evaluate and tunable on, value "0", enable and visible on, and
	    // every text cell empty.
	    model.insertRow(r, createItem("",	// prompt
					  "",	// variable
					  "edit",	// type
					  "",	// popup
					  "on",	// evaluate
					  "on",	// tunable
					  "",	// name
					  "0",	// value
					  "",	// callback
					  "on",	// enable
					  "on",	// visible
					  "",	// alias
					  tabname));
	    
	    (fMaskParameters.getSelectionModel()).setLeadSelectionIndex(r);
	    
	    // The selection has just moved to the new row; editing its prompt cell starts at once.
	    fMaskParameters.editCellAt(r, PROMPT_COL);
			
        } else if (o == fDeleteButton) {
	    int r = fMaskParameters.getSelectedRow();

            // Any cell edit in progress is committed before the rows change, so its value is
            // written while its row index still points at the row being edited.
            if (r >= 0) {
		// Stop editing
		if(fMaskParameters.isEditing()){
		    (fMaskParameters.getCellEditor()).stopCellEditing();
		}

		model.removeRow(r);
		int rows = model.getRowCount();
		// The selection stays at the same index, which now holds the next row; if the last row was
		// removed, it moves to the new last row. For example, deleting row 4 of 5 leaves 4 rows
		// and selects row 3.
		if (r < rows){
		    (fMaskParameters.getSelectionModel()).setLeadSelectionIndex(r);
		} else {
		    (fMaskParameters.getSelectionModel()).setLeadSelectionIndex(rows-1);
		}
	    }
        }
	
        // Moves the selected row by swapping every cell with its neighbour. The buttons are only
        // enabled when that neighbour exists (see item_MaskParameters), which keeps r-1 and r+1
        // inside the table.
        if (o == fUpButton || o == fDownButton) {
	    int r = fMaskParameters.getSelectedRow();
	    
            if (r >= 0) {
		// Stop editing
		if(fMaskParameters.isEditing()){
		    (fMaskParameters.getCellEditor()).stopCellEditing();
		}
		Object obj;
		int columns = model.getColumnCount();
		// Swapping goes cell by cell through the model's setValueAt, so writing the Type column
		// also runs the model's popup hook; the selection change that follows refreshes the side
		// panel for the moved row. For example, rows A, B, C with B selected become B, A, C after
		// Up, with row 0 selected.
		for (int c = 0; c < columns; c++) {
		    obj = model.getValueAt(r, c);
		    if (o == fUpButton) {
			model.setValueAt(model.getValueAt(r-1, c), r, c);
			model.setValueAt(obj, r-1, c);
		    } else {
			model.setValueAt(model.getValueAt(r+1, c), r, c);
			model.setValueAt(obj, r+1, c);
		    }
		}

		if (o == fUpButton) {
		    (fMaskParameters.getSelectionModel()).setLeadSelectionIndex(r-1);
		} else {
		    (fMaskParameters.getSelectionModel()).setLeadSelectionIndex(r+1);
		}
	    }
        }
	
    }

    //------------------------------------------------------------------------------
    // getText from a text area.  This checks to see how many characters long
    // the document is.  And makes it a string.
    public String GetText(MJTextArea v) {
	// Reads the whole document, from offset 0 to its length; if that throws, it falls back to the
	// component's own getText.
	Document doc = v.getDocument();
	String text;
	try
	    {
		text = doc.getText(0,doc.getLength());
	    }
	catch (Exception e)
	    {
		text = v.getText();
	    }
       
	return text;
    }

    //------------------------------------------------------------------------------
    // getText from a SyntaxTextPane.  This checks to see how many characters long
    // the document is.  And makes it a string.
    public String GetText(SyntaxTextPane v) {
	// Same approach for a SyntaxTextPane.
	Document doc = v.getDocument();
	String text;
	try
	    {
		text = doc.getText(0,doc.getLength());
	    }
	catch (Exception e)
	    {
		text = v.getText();
	    }
	
	return text;
    }

    //------------------------------------------------------------------------------
    // Get Text from the text area when it loses focus
    public void focusLost(FocusEvent e) {
	// Skipped when no row was selected as focus arrived, so focus passing through the disabled,
	// empty fields writes nothing.
	if (fSelectedRow >= 0) {
	    Object o = e.getSource();
	    
	    // The callback and popup texts are only committed here, on focus loss; typing alone does
	    // not change the model.
	    if (o == fCallback) {
		fMaskParameters.getModel().setValueAt(GetText(fCallback), fSelectedRow, CALLBACK_COL);
	    } else if (o == fPopupArea) {
		fMaskParameters.getModel().setValueAt(GetText(fPopupArea), fSelectedRow, POPUP_COL);
	    }
	}
    }

    //------------------------------------------------------------------------------
    // Remember the selected row before we lose focus

    public void focusGained(FocusEvent e) {
	// Captured on gain because clicking another table row also moves focus away from the field,
	// and by the time focusLost runs the selection may already point at the newly clicked row.
	fSelectedRow = fMaskParameters.getSelectedRow();
    }

    //------------------------------------------------------------------------------
    // Print the contents of the parameter table
    public void ApplySettings() {
	// Writes every model cell to standard output, one value per line, row by row, with a line
	// holding a single space after each row. Hidden columns are included, because it reads the
	// model rather than the view.
	TableModel model = fMaskParameters.getModel();

	int rows = model.getRowCount();
	int columns = model.getColumnCount();

	for (int row = 0; row < rows; row++) {
	    for (int column = 0; column < columns; column++) {
		System.out.println(model.getValueAt(row, column));
	    }
	    System.out.println(" ");
	}
    }
    
    
    //------------------------------------------------------------------------------
    // Label placed above a combo box
    private MJPanel makeChoiceGroup(MJLabel label, MJComboBox box) {
	// Two equal-height grid rows: the label on top, the combo box beneath it.
	MJPanel panel = new MJPanel(new GridLayout(2, 1, 0, 0));
        panel.add(label);
        panel.add(box);
	return panel;
    }
    
    //------------------------------------------------------------------------------
    // Create the tab for the Icon options

    public MJPanel makeIconTab() {

        // Construct Icon Tab
        MJPanel iconTab = new MJPanel(new BorderLayout(5, 5)) {
	    // Fixed 5-pixel margin on every side; each tab panel uses the same override.
	    public Insets getInsets() { return new Insets(5, 5, 5, 5); }
	};

        // Mask Icon Display
        MJPanel maskDisplay = new MJPanel(new BorderLayout(0, 0));
        maskDisplay.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDISPLAY));

	// Icon drawing commands, shown with the code editor kit registered under the "text/m-MATLAB"
	// content type, which is then selected.
	fMaskDisplay = new SyntaxTextPane();

        fMaskDisplay.setText("");
	fMaskDisplay.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
	fMaskDisplay.setContentType("text/m-MATLAB");
	
		// JScrollPane(Component, vert_policy, horiz_policy)
	JScrollPane pane = new JScrollPane(fMaskDisplay,
					       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	fMaskDisplay.setToolTipText(tDISPLAYTIP);
	
        maskDisplay.add(pane, BorderLayout.CENTER);

        // Mask Icon Options
        MJPanel maskIcon = new MJPanel(new BorderLayout(0, 0));
        maskIcon.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tOPTIONS));
        // Four rows, one per label and combo pair built by makeChoiceGroup.
        MJPanel maskIconGroup = new MJPanel(new GridLayout(4, 1, 5, 5));

        fMaskIconFrame = new MJComboBox();
        fMaskIconFrame.addItem(tFR_VISIBLE);
        fMaskIconFrame.addItem(tFR_INVISIBLE);
	fMaskIconFrame.setToolTipText(tFRAMETIP);
        maskIconGroup.add(makeChoiceGroup(new MJLabel(tFRAME), fMaskIconFrame));

        fMaskIconOpaque = new MJComboBox();
        fMaskIconOpaque.addItem(tOP_OPAQUE);
        fMaskIconOpaque.addItem(tOP_TRANSP);
	fMaskIconOpaque.setToolTipText(tOPAQUETIP);
        maskIconGroup.add(makeChoiceGroup(new MJLabel(tOPAQUE), fMaskIconOpaque));

        fMaskIconRotate = new MJComboBox();
        fMaskIconRotate.addItem(tRO_FIXED);
        fMaskIconRotate.addItem(tRO_ROTATED);
	fMaskIconRotate.setToolTipText(tROTATIONTIP);
        maskIconGroup.add(makeChoiceGroup(new MJLabel(tROTATION),fMaskIconRotate));

        fMaskIconUnits = new MJComboBox();
        fMaskIconUnits.addItem(tUN_AUTO);
        fMaskIconUnits.addItem(tUN_PIXEL);
        fMaskIconUnits.addItem(tUN_NORM);
	fMaskIconUnits.setToolTipText(tUNITSTIP);
        maskIconGroup.add(makeChoiceGroup(new MJLabel(tUNITS), fMaskIconUnits));

        maskIcon.add(maskIconGroup, BorderLayout.NORTH);

        // Mask Icon Examples
        MJPanel maskExamples = new MJPanel(new BorderLayout(5,5));
	maskExamples.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tEXAMPLES));
	fPreviewChoice = new MJComboBox();
	fPreviewChoice.setFont(new Font("Monospaced", Font.PLAIN, 12));
	
	// Items are the [0] labels in fIconData order, which lets itemStateChanged use the selected
	// index as a row index.
	for (int i = 0; i < fNumIcons; i++) {
	    fPreviewChoice.addItem(fIconData[i][0]);
	}
	
	// Example row 3 is preselected, and both preview widgets below are built from that same row,
	// so they start out matching the combo.
	int sel = 3;
	fPreviewChoice.setSelectedItem(fIconData[sel][0]);
	// The listener is added after the initial selection; with it attached earlier, selecting row 3
	// would run itemStateChanged before fPreviewText and fPreviewIcon exist.
	fPreviewChoice.addItemListener(this);
	fPreviewChoice.setToolTipText(tCOMMANDTIP);

	fPreviewText = new MJTextField(fIconData[sel][1]);

	fPreviewText.setEditable(false);
	
	// Remove border so that we don't see it. Color remains the same.
	fPreviewText.setBorder(null);
	// Read-only and borderless, so the example reads as a label that can still be selected and
	// copied.
	fPreviewText.setToolTipText(tSYNTAXTIP);

	// The image comes from the same resource prefix as every other icon.
	fPreviewIcon = new MJLabel(new ImageIcon(getClass().getResource(fPrefix + fIconData[sel][2])));
	
	MJPanel examplesNames = new MJPanel(new GridLayout(2, 1, 0, 0));
        examplesNames.add(new MJLabel(tCOMMAND));
        examplesNames.add(new MJLabel(tSYNTAX));
        maskExamples.add(examplesNames, BorderLayout.WEST);
	MJPanel examplesValues = new MJPanel(new GridLayout(2, 1, 5, 5));
        examplesValues.add(fPreviewChoice);
        examplesValues.add(fPreviewText);
	maskExamples.add(examplesValues, BorderLayout.CENTER);
	maskExamples.add(fPreviewIcon, BorderLayout.EAST);

	// Assemble final panel

        iconTab.add(maskDisplay, BorderLayout.CENTER);
        // The display editor takes the centre and any extra space, the options sit on the left,
        // and the examples run along the bottom.
        iconTab.add(maskIcon, BorderLayout.WEST);
        iconTab.add(maskExamples, BorderLayout.SOUTH);

	return iconTab; 	
    }
    
    //------------------------------------------------------------------------------
    // Create the Initialization Tab

    public MJPanel makeInitializationTab() {
        // Construct Initialization Tab
        MJPanel initTab = new MJPanel(new BorderLayout(5, 5)) {
	    public Insets getInsets() { return new Insets(5, 5, 5, 5); }
	};
	
	//------- Mask Variables
        MJPanel maskVariables = new MJPanel(new BorderLayout(0, 0));
        maskVariables.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tVARIABLES));

	// Shares the model of fMaskParameters, so this tab must be built after makeParametersTab, and
	// edits made here change the same rows.
	fDialogVariables = new MJTable();
	fDialogVariables.setModel(fMaskParameters.getModel());
	// With auto creation off, later model structure changes do not rebuild the columns; the column
	// model built below replaces the default one.
	fDialogVariables.setAutoCreateColumnsFromModel( false );
	fDialogVariables.setAutoResizeMode(MJTable.AUTO_RESIZE_LAST_COLUMN);

	int i;	

	DefaultTableColumnModel tcm = new DefaultTableColumnModel();
	// Each TableColumn is built from a model index, so the view shows only the mapped columns:
	// here just VARIABLE_COL, with its header from the model and width 100 from fColWidths.
	for( i = 0; i < VARIABLE_MAP.length; i++ ){
	    int k = VARIABLE_MAP[i];
	    TableColumn tc = new TableColumn( k );
	    tc.setHeaderValue(fDialogVariables.getModel().getColumnName(k));
	    tc.setPreferredWidth( fColWidths[k]);
	    tcm.addColumn(tc);
	}
	
	fDialogVariables.setColumnModel(tcm);

	fDialogVariables.setToolTipText(tVARTIP);
	maskVariables.add(new JScrollPane(fDialogVariables,
					  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

	fDialogVariables.setAutoResizeMode(MJTable.AUTO_RESIZE_LAST_COLUMN);
	// No selection and no header, so the table reads as a plain list of variable names.
	fDialogVariables.setRowSelectionAllowed(false);
	fDialogVariables.setColumnSelectionAllowed(false);
	fDialogVariables.setTableHeader(null);

	MJTextField field = new MJTextField();
	field.setBorder(null);
	// Editing starts on a single click and stops when the field loses focus; it is installed on
	// view column 0, which is the variable column.
	TextFieldTableCellEditor editor = new TextFieldTableCellEditor(field,fDialogVariables);
	editor.setClickCountToStart(1);
	
	// only the First column is editable.
	(tcm.getColumn(0)).setCellEditor(editor);
	
	//-------- Mask Initialization

        MJPanel initialization = new MJPanel(new BorderLayout(0, 0));
        initialization.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tINIT));

        fMaskInitialization = new SyntaxTextPane();
	fMaskInitialization.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
	fMaskInitialization.setContentType("text/m-MATLAB");

        initialization.add(new JScrollPane(fMaskInitialization,
					   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
			   BorderLayout.CENTER);

	fMaskInitialization.setToolTipText(tINITTIP);
	
	fMaskSelfModifiable = new MJCheckBox(tMODIFY);
	fMaskSelfModifiable.setToolTipText(tMODIFYTIP);
        initialization.add(fMaskSelfModifiable, BorderLayout.SOUTH);

	// Create Split panes
	
	fLeftAndInitPanel = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, maskVariables, initialization);
	fLeftAndInitPanel.setProportionalResizeEnabled(true);
	// The divider starts at a quarter of the width, leaving most of the space to the code.
	fLeftAndInitPanel.setDividerLocation(0.25);
	
	fLeftAndInitPanel.setBorder(null);
	fLeftAndInitPanel.setDividerSize(2);

	// Assemble final panel
        initTab.add(fLeftAndInitPanel, BorderLayout.CENTER);
	
	return initTab;
    }

    //------------------------------------------------------------------------------
    // Create the Documentation Tab

    public MJPanel makeDocumentationTab() {
        // Construct Documentation Tab
        MJPanel docTab = new MJPanel(new BorderLayout(5, 5)) {
	    public Insets getInsets() { return new Insets(5, 5, 5, 5); }
	};

        // Mask Type
        MJPanel maskType = new MJPanel(new BorderLayout(0, 0));
        maskType.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tTYPE));
        // Type field; its font is reused by the two text areas below it.
        fMaskType = new MJTextField();
	fMaskType.setToolTipText(tTYPETIP);
        maskType.add(fMaskType, BorderLayout.CENTER);
	
        // Mask Description
	MJPanel maskInfo = new MJPanel(new GridLayout(2, 1, 5, 5));
	
        MJPanel maskDescription = new MJPanel(new BorderLayout(0, 0));
        maskDescription.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDESCRIPTION));
        fMaskDescription = new MJTextArea("");
	// setWrapStyleWord means to wrap by the word.
	fMaskDescription.setLineWrap(true);
	fMaskDescription.setWrapStyleWord(true);
	fMaskDescription.setFont(fMaskType.getFont());	
        JScrollPane pane = new JScrollPane(fMaskDescription,
					   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
					   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	fMaskDescription.setToolTipText(tDESCRIPTIONTIP);
	maskDescription.add(pane, BorderLayout.CENTER);

        // Mask Help
        MJPanel maskHelp = new MJPanel(new BorderLayout(0, 0));
        maskHelp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
			tHELP));
        fMaskHelp = new MJTextArea("");
	fMaskHelp.setLineWrap(true);
	fMaskHelp.setWrapStyleWord(true);
	fMaskHelp.setFont(fMaskType.getFont());	
        pane = new JScrollPane(fMaskHelp,
			       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
			       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
	fMaskHelp.setToolTipText(tHELPTIP);
	
        maskHelp.add(pane, BorderLayout.CENTER);
	maskInfo.add(maskDescription);
	maskInfo.add(maskHelp);

        // Assemble final panel

        docTab.add(maskType, BorderLayout.NORTH);
        docTab.add(maskInfo, BorderLayout.CENTER);
	
	return docTab; 	
    }
	    
    //------------------------------------------------------------------------------
    // Create the Parameters Tab
    
    public MJPanel makeParametersTab() {
        final MJPanel parameterTab = new MJPanel(new BorderLayout(5, 5)) {
	    public Insets getInsets() { return new Insets(5, 5, 5, 5); }
	};
	
        // Mask Parameters
        MJPanel maskParameters = new MJPanel(new BorderLayout(5, 5));
        maskParameters.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tPARAMETERS));
        fMaskParameters = new MJTable();

	// Changing the type column updates the popup field
	DefaultTableModel tcm = new DefaultTableModel(fColNames, 0) {
		// Any write to the Type column, whether from the type combo editor, a row swap or other
		// code, re-evaluates the popup area for that row. For example, setting a row's type to
		// "popup" enables the area and loads that row's popup text. The hook runs for whichever
		// row is written, not only the selected one.
		public void setValueAt(Object obj, int row, int col) {
		    super.setValueAt(obj, row, col);
		    if (col == TYPE_COL) {
			enablePopupField(row, ((String)obj).equalsIgnoreCase("popup"));
		    }
		}
	 };
	     
	fMaskParameters.setModel(tcm);
	
	// Auto creation is turned off after setModel, so the default columns, one per model column,
	// are replaced by tcm2 and not rebuilt later.
	fMaskParameters.setAutoCreateColumnsFromModel( false );
	fMaskParameters.setAutoResizeMode(MJTable.AUTO_RESIZE_ALL_COLUMNS);

	int i;	
	DefaultTableColumnModel tcm2 = new DefaultTableColumnModel();

	// View columns come from PARAMETER_MAP: Prompt, Variable, Type, Evaluate and Tunable. The
	// other model columns exist only in the model and reach the screen through the side widgets,
	// where there is one.
	for( i = 0; i < PARAMETER_MAP.length; i++ ){
	    int k = PARAMETER_MAP[i];
	    TableColumn tc = new TableColumn( k );
	    tc.setHeaderValue(tcm.getColumnName(k));
	    tc.setPreferredWidth( fColWidths[k]);
	    tcm2.addColumn(tc);
	}
	
	fMaskParameters.setColumnModel(tcm2);
	
	// No horizontal scroll bar; AUTO_RESIZE_ALL_COLUMNS fits all columns to the visible width.
	maskParameters.add(new JScrollPane(fMaskParameters,
	    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
	    BorderLayout.CENTER);
	
	MJTextField field = new MJTextField();
	field.setBorder(null);
	// One editor instance serves both the Prompt and Variable columns.
	TextFieldTableCellEditor editor = new TextFieldTableCellEditor(field,fMaskParameters);
	editor.setClickCountToStart(1);
	MJCheckBox popup = new MJCheckBox();
	popup.setHorizontalAlignment(SwingConstants.CENTER);

	// getColumn takes a view index. POPUP_COL (3) and EVALUATE_COL (4) below therefore address the
	// fourth and fifth view columns, which PARAMETER_MAP fills with Evaluate and Tunable, so the
	// two check-box editors and Boolean renderers land on those Boolean columns. PROMPT_COL,
	// VARIABLE_COL and TYPE_COL match their view positions.
	MJCheckBox evaluate = new MJCheckBox();
	evaluate.setHorizontalAlignment(SwingConstants.CENTER);

	(tcm2.getColumn(PROMPT_COL)).setCellEditor(editor);
	(tcm2.getColumn(VARIABLE_COL)).setCellEditor(editor);
	(tcm2.getColumn(TYPE_COL)).setCellEditor(new DefaultCellEditor(fPopupCB));
	(tcm2.getColumn(TYPE_COL)).setCellRenderer(new TypeCellRenderer(fPopupData));
	(tcm2.getColumn(POPUP_COL)).setCellEditor(new DefaultCellEditor(popup));
	(tcm2.getColumn(POPUP_COL)).setCellRenderer(new BooleanCellRenderer());
	(tcm2.getColumn(EVALUATE_COL)).setCellEditor(new DefaultCellEditor(evaluate));
	(tcm2.getColumn(EVALUATE_COL)).setCellRenderer(new BooleanCellRenderer());

	(fMaskParameters.getSelectionModel()).setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	(fMaskParameters.getSelectionModel()).addListSelectionListener(this);
	
	// Create the custom header
	ToolTipHeader header = new ToolTipHeader(tcm2, fToolTips);
	// The header is given the column model and fToolTips; this default tip is set on it directly.
	header.setToolTipText(sRes.getString("pt.defaultTip"));
	fMaskParameters.setTableHeader(header);
	
        // Dynamic Parameters
        MJPanel dynamicParameters = new MJPanel(new BorderLayout(15, 15));
        dynamicParameters.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), tDYNAMIC));
	
        // Dynamic Parameters Check Boxes.
	MJPanel dpCheckboxes = new MJPanel(new GridLayout(1, 2, 5, 5));

        // Enable and Visible start disabled and are enabled only once item_MaskParameters sees a
        // selected row.
        fEnable = new MJCheckBox(tENABLE);
	fEnable.addItemListener(this);
	fEnable.setToolTipText(tENABLETIP);
        fEnable.setEnabled(false);
        
        fVisible = new MJCheckBox(tVISIBLE);
	fVisible.addItemListener(this);
	fVisible.setToolTipText(tVISIBLETIP);
        fVisible.setEnabled(false);

	// Visible is added first, so it appears on the left of the one-row grid.
	dpCheckboxes.add(fVisible);
        dpCheckboxes.add(fEnable);
	
	fCallback = new SyntaxTextPane();

	// JScrollPane(Component, vert_policy, horiz_policy)
	fCallback.registerEditorKit("text/m-MATLAB", new MaskEditorMCodeKit());
	fCallback.setContentType("text/m-MATLAB");
	JScrollPane pane = new JScrollPane(fCallback,
			       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	// This focus listener commits the callback text to the remembered row on focus loss.
	fCallback.addFocusListener(this);
	fCallback.setToolTipText(tCALLBACKTIP);
        fCallback.setEnabled(false);
        
        MJPanel dpCallback = new MJPanel(new BorderLayout(5, 5));
        dpCallback.add(dpCheckboxes, BorderLayout.NORTH);
        dpCallback.add(pane, BorderLayout.CENTER);
        MJPanel callbackNames = new MJPanel(new BorderLayout(5, 5));
        callbackNames.add(new MJLabel(tDIALOG), BorderLayout.NORTH);
        callbackNames.add(new MJLabel(tCALLBACK), BorderLayout.CENTER);
	MJPanel callback = new MJPanel(new BorderLayout(5, 5));
	callback.add(callbackNames, BorderLayout.WEST);
	callback.add(dpCallback, BorderLayout.CENTER);

        fPopupLabel = new MJLabel(tPOPUP);
        MJPanel popupPanel = new MJPanel(new BorderLayout(5, 5));
	
        fPopupArea = new MJTextArea("");
	
        pane = new JScrollPane(fPopupArea,
			       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Preferred size of four rows by ten columns.
        fPopupArea.setRows(4);
        fPopupArea.setColumns(10);
	fPopupArea.addFocusListener(this);
	fPopupArea.setToolTipText(tPOPUPTIP);

	// Starts disabled and empty. This needs fPopupArea, created above, and fMaskTabs, which the
	// constructor creates before calling this method.
	enablePopupField(-1, false);
	
        popupPanel.add(fPopupLabel, BorderLayout.NORTH);
        popupPanel.add(pane, BorderLayout.CENTER);

        dynamicParameters.add(popupPanel,BorderLayout.WEST );
        dynamicParameters.add(callback, BorderLayout.CENTER);

	// 20-pixel top inset puts the button column a little below the table's top edge.
	MJPanel buttons = new MJPanel(new BorderLayout(10,10)) {
		public Insets getInsets() { return new Insets(20, 5, 0, 0); }
	    };

	MJPanel buttoncolumn = new MJPanel(new GridLayout(4, 1, 5, 5));	
	buttons.add(buttoncolumn, BorderLayout.NORTH);
	
        // Button images load from fPrefix; on Windows only, each button's preferred size is forced
        // to sButtonSize, 25 by 25 pixels.
        fAddButton = new MJButton(new ImageIcon(getClass().getResource(fPrefix + "add.gif")));
	fAddButton.setToolTipText(tADD);
        fAddButton.addActionListener(this);
	if (PlatformInfo.isWindows()) {
	    fAddButton.setPreferredSize(sButtonSize);
	}
        buttoncolumn.add(fAddButton);
	
        fDeleteButton = new MJButton(new ImageIcon(getClass().getResource(fPrefix + "delete.gif")));
	fDeleteButton.setToolTipText(tDELETE);
        fDeleteButton.setEnabled(false);
        fDeleteButton.addActionListener(this);
	if (PlatformInfo.isWindows()) {
	    fDeleteButton.setPreferredSize(sButtonSize);
	}
        buttoncolumn.add(fDeleteButton);

	fUpButton = new MJButton(new ImageIcon(getClass().getResource(fPrefix + "up.gif")));
	fUpButton.setToolTipText(tUP);
        fUpButton.setEnabled(false);
        fUpButton.addActionListener(this);
	if (PlatformInfo.isWindows()) {
	    fUpButton.setPreferredSize(sButtonSize);
	}
        buttoncolumn.add(fUpButton);

	fDownButton = new MJButton(new ImageIcon(getClass().getResource(fPrefix + "down.gif")));
	fDownButton.setToolTipText(tDOWN);
        fDownButton.setEnabled(false);
        fDownButton.addActionListener(this);
	if (PlatformInfo.isWindows()) {
	    fDownButton.setPreferredSize(sButtonSize);
	}
        buttoncolumn.add(fDownButton);

	// Vertical split: the table gets 60 percent of the height at first, and the dynamic parameters
	// get the rest.
	fParamTabPanel = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, maskParameters, dynamicParameters);
	fParamTabPanel.setProportionalResizeEnabled(true);
	fParamTabPanel.setDividerLocation(0.6);
	fParamTabPanel.setDividerSize(2);
	fParamTabPanel.setBorder(null);
		
        parameterTab.add(buttons, BorderLayout.WEST);
	parameterTab.add(fParamTabPanel, BorderLayout.CENTER);

	return parameterTab;
    }

    //==== Constructor  ====================================================================================

    //------------------------------------------------------------------------------
    // Get icon image

    public Image getIconImage() {
	// Frame icon image, loaded from the resources folder under fPrefix.
	Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource(fPrefix + "MaskedSubSystemIcon.gif"));
	return image;
    }

    /**
     * Builds the whole frame; blockFullPath is used only in the title. Until setBlockHandle is
     * called, every maskedit call receives -1.
     */
    public MaskEditor (String blockFullPath) {
	setSmallIconImage(null);

	// Created first, because makeParametersTab reads its background through enablePopupField.
	fMaskTabs = new MJTabbedPane(){
		public Insets getInsets() { return new Insets(5, 5, 0, 5); }
	    };

	// Create the panels
	fIconTabPanel = makeIconTab();
	// The order matters: the parameters tab creates the table model that makeInitializationTab
	// reuses.
	fParametersTabPanel = makeParametersTab();
	fInitializationTabPanel = makeInitializationTab();
	fDocumentationTabPanel = makeDocumentationTab();

	// Fill up the tab pane
	fMaskTabs.add(tICONTAB, fIconTabPanel);
	fMaskTabs.add(tPARAMTAB, fParametersTabPanel);
	fMaskTabs.add(tINITTAB, fInitializationTabPanel);
	fMaskTabs.add(tDOCTAB, fDocumentationTabPanel);
	// The icon tab is shown first.
	fMaskTabs.setSelectedIndex(0);

        // Construct OK, Cancel, Help, Unmask, Apply Buttons
        MJPanel maskButtons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        fOkButton = new MJButton(tB_OK);
        fOkButton.addActionListener(this);
        maskButtons.add(fOkButton);

        fCancelButton = new MJButton(tB_CANCEL);
        fCancelButton.addActionListener(this);
        maskButtons.add(fCancelButton);

        fHelpButton = new MJButton(tB_HELP);
        fHelpButton.addActionListener(this);
        maskButtons.add(fHelpButton );

        fApplyButton = new MJButton(tB_APPLY);
        fApplyButton.addActionListener(this);
        maskButtons.add(fApplyButton);

        MJPanel maskButtonArea = new MJPanel(new BorderLayout(5, 5));
        // Unmask sits alone on the left; the other four buttons are right-aligned.
        fUnmaskButton = new MJButton(tB_UNMASK);
        fUnmaskButton.addActionListener(this);
	MJPanel leftButtonArea = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	leftButtonArea.add(fUnmaskButton);
        maskButtonArea.add(leftButtonArea, BorderLayout.WEST);
        maskButtonArea.add(maskButtons, BorderLayout.EAST);

        // The title is the localized frame title, a space, and then the block path.
        this.setTitle(tTITLE + " " + blockFullPath);
        // Initial position (100, 100) and size 550 by 450 pixels.
        this.setBounds(100, 100, 550, 450);
        this.getContentPane().setLayout(new BorderLayout(5, 5));
        this.getContentPane().add(fMaskTabs, BorderLayout.CENTER);
        this.getContentPane().add(maskButtonArea, BorderLayout.SOUTH);
	
	this.addComponentListener(new MWWindowResizer(400, 300));
	// Closing the window runs doCancel, the same maskedit call as the Cancel button;
	// windowActivated only defers to the base listener.
	this.addWindowListener(new MWWindowActivater(this) {
	    public void windowClosing(WindowEvent e) {
		// Closing the window cancels the edit.
		doCancel();
	    }
	    public void windowActivated(WindowEvent e) {
		super.windowActivated(e);
	    }
	});
    }

    static {
        fPrefix = "/com/mathworks/toolbox/simulink/maskeditor/resources/";
	
	// Each row holds a padded command name with its localized description, an example command and
	// an image file name.
	fIconData    = new String[][] {
	    {("plot       " + sRes.getString("icon.plotD")),
	     "plot([10 20 30 40], [10 20 10 15])",
	     "mask_plot.gif"},
	    {("disp       " + sRes.getString("icon.dispD")),
	     "disp('Mira')",
	     "mask_disp.gif"},
	    {("text       " + sRes.getString("icon.textD")),
	     "text(5,10, 'Talia')",
	     "mask_text.gif"},
	    {("port_label " + sRes.getString("icon.port_labelD")),
	     "port_label('output', 1, 'xy')",
	     "mask_port.gif"},
	    {("image      " + sRes.getString("icon.imageD")),
	     "image(imread('b747.jpg'))",
	     "mask_image.gif"},
	    {("patch      " + sRes.getString("icon.patchD")),
	     "patch([0 10 20 30 30 0], [10 30 20 25 10 10],[1 0 0])",
	     "mask_patch.gif"},
	    {("color      " + sRes.getString("icon.colorD")),
	     "color('red'); port_label('output',1,'Oren')",
	     "mask_color.gif"},
	    {("droots     " + sRes.getString("icon.drootsD")),
	     "droots([-1], [-2 -3], 4)",
	     "mask_droots.gif"},
	    {("dpoly      " + sRes.getString("icon.dpolyD")),
	     "dpoly([0 0 1], [1 2 1], 'z')",
	     "mask_dpoly.gif"},
	    {("fprintf    " + sRes.getString("icon.fprintfD")),
	     "fprintf('Gain = %d', 17) ",
	     "mask_fprintf.gif"}};

	// Ten rows, so fNumIcons is 10.
	fNumIcons = fIconData.length;
    }

    //------------------------------------------------------------------------------
    // Set up the table, and indices into said table for each part of this program.
    
    private final static int PROMPT_COL = 0, 
    VARIABLE_COL = 1, 
    TYPE_COL = 2, 
    POPUP_COL = 3, 
    EVALUATE_COL = 4,
    TUNABLE_COL = 5,
    NAME_COL = 6,
    VALUE_COL = 7,
    CALLBACK_COL = 8,
    ENABLE_COL = 9,
    VISIBLE_COL = 10,
    ALIAS_COL = 11,
    TABNAME_COL = 12,
    NUMBER_COLS = 13;
    
    // All columns
    private static String[] fColNames = {sRes.getString("pt.prompt"),
                                         sRes.getString("pt.variable"),
                                         sRes.getString("pt.type"),
                                         sRes.getString("pt.popup"),
                                         sRes.getString("pt.evaluate"),
                                         sRes.getString("pt.tunable"),
                                         sRes.getString("pt.name"),
                                         sRes.getString("pt.value"),
                                         sRes.getString("pt.callback"),
                                         sRes.getString("pt.enable"),
                                         sRes.getString("pt.visible"),
                                         sRes.getString("pt.alias"),
                                         sRes.getString("pt.tabname")};
    
    // Width of each column in the table. For the hidden columns the width is zero.
    private static int[] fColWidths  = {150, // Prompt
                                        100, // Variable
                                        80,  // Type
					   0,   // Popup
					   50,  // Evaluate
					   50,  // Tunable
					   0,   // Name
					   0,   // Value
					   0,   // Callback
                                           0,   // Enable
                                           0,   // Visible
                                           0,   // Alias
                                           0};  // TabName
    
    // Tool tip text for each column.
    private static String[] fToolTips  = {sRes.getString("pt.promptTip"),
                                          sRes.getString("pt.variableTip"),
                                          sRes.getString("pt.typeTip"),
                                          sRes.getString("pt.popupTip"),
                                          sRes.getString("pt.evaluateTip"),
                                          sRes.getString("pt.tunableTip"),
                                          sRes.getString("pt.nameTip"),
                                          sRes.getString("pt.valueTip"),
                                          sRes.getString("pt.callbackTip"),
                                          sRes.getString("pt.enableTip"),
                                          sRes.getString("pt.visibleTip"),
                                          sRes.getString("pt.aliasTip"),
                                          sRes.getString("pt.tabnameTip")};
    
    /**
     * Type choices for the Type column's combo editor, also handed to its renderer; the string
     * "popup" is what the popup logic tests for.
     */
    private static String[] fPopupData = {"edit", "checkbox", "popup"};
    /**
     * Instance field initializers run before the constructor body, so this combo exists when
     * makeParametersTab installs it as the Type editor.
     */
    private MJComboBox      fPopupCB   = new MJComboBox(fPopupData);
    
    /**
     * The *_COL constants index model columns in the same order as fColNames, fColWidths and
     * fToolTips, and NUMBER_COLS is the row length used by createItem. These two arrays map each
     * view position to a model column, for the parameters table and the variables table.
     */
    private final static int[] PARAMETER_MAP = {PROMPT_COL, VARIABLE_COL, TYPE_COL, EVALUATE_COL, TUNABLE_COL};
    private final static int[] VARIABLE_MAP = {VARIABLE_COL};

    //------------------------------------------------------------------------------
    // Text labels used throughout
    
    private  static String tTITLE       = sRes.getString("frame.title");
    
    private  static String tICONTAB     = sRes.getString("icon.tab");

    private  static String tDISPLAY     = sRes.getString("icon.display");
    private  static String tDISPLAYTIP  = sRes.getString("icon.displayTip");

    private  static String tOPTIONS     = sRes.getString("icon.options");
    private  static String tFRAME       = sRes.getString("icon.frame");
    private  static String tFR_VISIBLE  = sRes.getString("icon.frameVisible");
    private  static String tFR_INVISIBLE  = sRes.getString("icon.frameInvisible");
    private  static String tFRAMETIP    = sRes.getString("icon.frameTip");
    private  static String tOPAQUE      = sRes.getString("icon.opaque");
    private  static String tOP_OPAQUE   = sRes.getString("icon.opaqueQpaque");
    private  static String tOP_TRANSP   = sRes.getString("icon.opaqueTransparent");
    private  static String tOPAQUETIP   = sRes.getString("icon.opaqueTip");
    private  static String tROTATION    = sRes.getString("icon.rotation");
    private  static String tRO_FIXED    = sRes.getString("icon.rotateFixed");
    private  static String tRO_ROTATED  = sRes.getString("icon.rotateRotation");
    private  static String tROTATIONTIP = sRes.getString("icon.rotationTip");
    private  static String tUNITS       = sRes.getString("icon.units");
    private  static String tUN_AUTO     = sRes.getString("icon.unitAutoscale");
    private  static String tUN_PIXEL    = sRes.getString("icon.unitPixels");
    private  static String tUN_NORM     = sRes.getString("icon.unitNormalized");
    private  static String tUNITSTIP    = sRes.getString("icon.unitsTip");

    private  static String tCOMMAND     = sRes.getString("icon.command");
    private  static String tCOMMANDTIP  = sRes.getString("icon.commandTip");
    private  static String tSYNTAX      = sRes.getString("icon.syntax");
    private  static String tSYNTAXTIP  = sRes.getString("icon.syntaxTip");
    private  static String tEXAMPLES    = sRes.getString("icon.examples");

    private  static String tINITTAB     = sRes.getString("init.tab");
    private  static String tVARIABLES   = sRes.getString("init.variables");
    private  static String tVARTIP      = sRes.getString("init.varTip");
    private  static String tINIT        = sRes.getString("init.init");
    private  static String tINITTIP     = sRes.getString("init.initTip");
    private  static String tMODIFY      = sRes.getString("init.modify");
    private  static String tMODIFYTIP   = sRes.getString("init.modifyTip");

    private  static String tDOCTAB      = sRes.getString("doc.tab");
    private  static String tTYPE        = sRes.getString("doc.type");
    private  static String tTYPETIP     = sRes.getString("doc.typeTip");
    private  static String tDESCRIPTION = sRes.getString("doc.description");
    private  static String tDESCRIPTIONTIP = sRes.getString("doc.descriptionTip");
    private  static String tHELP        = sRes.getString("doc.help");
    private  static String tHELPTIP     = sRes.getString("doc.helpTip");

    private  static String tPARAMTAB    = sRes.getString("param.tab");
    private  static String tPARAMETERS  = sRes.getString("param.parameters");
    private  static String tPOPUP       = sRes.getString("param.popup");
    private  static String tPOPUPTIP    = sRes.getString("param.popupTip");
    private  static String tDYNAMIC     = sRes.getString("param.dynamic");
    private  static String tENABLE      = sRes.getString("param.enable");
    private  static String tENABLETIP   = sRes.getString("param.enableTip");
    private  static String tVISIBLE     = sRes.getString("param.visible");
    private  static String tVISIBLETIP  = sRes.getString("param.visibleTip");
    private  static String tDIALOG      = sRes.getString("param.dialog");
    private  static String tCALLBACK    = sRes.getString("param.callback");
    private  static String tCALLBACKTIP = sRes.getString("param.callbackTip");
    
    private  static String tADD         = sRes.getString("tip.add");
    private  static String tDELETE      = sRes.getString("tip.delete");
    private  static String tUP          = sRes.getString("tip.up");
    private  static String tDOWN        = sRes.getString("tip.down");

    private  static String tB_OK        = sRes.getString("button.ok");
    private  static String tB_CANCEL    = sRes.getString("button.cancel");
    private  static String tB_UNMASK    = sRes.getString("button.unmask");
    private  static String tB_HELP      = sRes.getString("button.help");
    private  static String tB_APPLY     = sRes.getString("button.apply");
    
    /**
     * Static factory returning a new frame; it is not made visible here.
     */
    public static MaskEditor CreateMaskEditor(String blockname)
    {
        return new MaskEditor(blockname);
    }

    public static void main(String[] args) {
	// Constructs an editor for the path "block" without showing it.
	CreateMaskEditor("block");
    }


/** A cell editor that uses a MJTextField and stops editing when the
 *  field loses focus.
 */
public class TextFieldTableCellEditor extends DefaultCellEditor 
    implements FocusListener {

    /**
     * The field that is handed to the superclass as the editing component; this editor also
     * listens to its focus.
     */
    private MJTextField fTextField = null;
    private MJTable fTable = null;

    public TextFieldTableCellEditor(MJTextField field, MJTable table) {
	super(field);
	fTextField = field;
	// When the field loses focus, for example because a button or another widget is clicked,
	// editing stops and the typed value is committed to the table model.
	fTextField.addFocusListener(this);
	fTable = table;
    }

    public void focusLost(FocusEvent e) {
	stopCellEditing(); 
    }

    /**
     * Nothing is needed on focus gain.
     */
    public void focusGained(FocusEvent e) {
    }
}

} //===== end class =================================================================
