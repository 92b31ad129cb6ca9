/*
 * Displays a MATLAB variable as non-editable text produced by MATLAB's own display output.
 * updateData builds one MATLAB command around the variable name and hands it to Matlab.eval.
 * ValueCO receives the printed result, fills the text, and switches the foreground to red when the
 * command reported an error. setForeground and getForeground share fCurrentlyDisplayingError, so a
 * colour set while red is showing is remembered and comes back once a later update succeeds. Copy,
 * select-all, save, print and page-setup actions act on the current selection or on the variable
 * name.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class UnsupportedClassTextArea extends MJTextArea
    implements IClipboardOpProvider, ISelectionOpProvider, ISaveOpProvider, IPrintingOpProvider, Antialiasable, UpdatableData
{
    /**
     * Name spliced verbatim into every MATLAB command built by updateData and into the save
     * request.
     */
    protected String fVar = null;
    private Matlab fMatlab = null;
    /**
     * Colour to show when no error is displayed; every setForeground call updates it, even while
     * red is showing.
     */
    protected Color fNormalForegroundColor;

    // Whether the error color (red)
    // is currently being used
    private boolean fCurrentlyDisplayingError = false;

    private SaveAction fSaveAction = null;
    private CopyAction fCopyAction = null;
    private SelectAllAction fSelectAllAction = null;

    /**
     * Loaded on the first getDesktopResource call and then shared by every instance.
     */
    private static ResourceBundle sBundle_Desktop = null;

    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    private static final String RES_Desktop = "com.mathworks.mwswing.desk.resources.RES_Desktop";

    /**
     * Obtained lazily by whichever of print_2, printSelection or pageSetup runs first, then
     * reused.
     */
    private ArrayPrinter fPrinter;

    /**
     * Starts false; only paint reads it, to decide whether to force antialiased text.
     */
    private boolean fAntialiased;


    UnsupportedClassTextArea(MatlabArrayTableModel model)
    {
        // Only the model's variable name is used; the model itself is not kept.
        this(model.getVariableName());
    }

    UnsupportedClassTextArea(String varName)
    {
        fVar = varName;
        fMatlab = new Matlab();

        // Save the text area's foreground color
        // so it can be restored after highlighting red.
        fNormalForegroundColor = getForeground();

        // Make sure the text area is not editable.
        setEditable(false);

        // Install the Save, Copy and Select All actions.
        fSaveAction = new SaveAction();
        // CopyAction registers itself as a caret listener on this text area, so it tracks
        // selection from here on.
        fCopyAction = new CopyAction();
        fSelectAllAction = new SelectAllAction();

        // Only copy and select-all get keyboard bindings; save is reachable only through
        // getSaveAction.
        registerWithInputMap(fCopyAction);
        registerWithInputMap(fSelectAllAction);
    }

    public String getVariableName()
    {
        return(fVar);
    }

    public void updateData()
    {
        // Element-count limit in the numel test below; a larger variable gets the TooLarge message
        // instead of being displayed.
        final String MAX_SIZE = Integer.toString(524288);
        final String TOO_LARGE_MESSAGE_TEXT = ArrayUtils.getResource("status.TooLarge", MAX_SIZE);
        final String CANNOT_PRINT_MESSAGE_TIME = ArrayUtils.getResource("status.64Bit");
        final String EXISTS_CHECK = "if exist('" + fVar + "', 'var')";
        final String EXIST_CHECK = "exist(arrayviewfunc('getBaseVariableName', '" + fVar + "'), 'var')";
        // Because of short-circuiting, the indexed-name tests run only when the plain exist test
        // fails, and each runs only if the one before it passed.
        final String POSSIBLE_INDEXABLE_CHECK = "arrayviewfunc('isPossibleIndexedEntityName', '" + fVar + "')";
        final String VALID_INDEXABLE_CHECK = "eval(['arrayviewfunc(''valueHasAppropriateIndexing'', ''" + fVar + "'','" +
            " arrayviewfunc('getBaseVariableName', '" + fVar + "') ')' ])";

        // Decision order in MATLAB: existence or a valid indexed name; then size; then
        // int64/uint64, which get a message instead of display; otherwise display(var). If none of
        // the existence tests pass, a "does not exist" line is printed.
        final String testCmd =
            EXISTS_CHECK
            + " || " +
            "(" + EXIST_CHECK
            + " && " + POSSIBLE_INDEXABLE_CHECK
            + " && " + VALID_INDEXABLE_CHECK + "), "
            + "\n    if numel(" + fVar + ") > " + MAX_SIZE + ", "
            + "\n        disp('" + TOO_LARGE_MESSAGE_TEXT + "'); "
            + "\n    else "
            + "\n            if strcmp(class(" + fVar + "), 'int64') || strcmp(class(" + fVar + "), 'uint64')"
            + "\n                disp('" + CANNOT_PRINT_MESSAGE_TIME + "'); "
            + "\n            else"
            + "\n                display(" + fVar + "); "
            + "\n            end"
            + "\n    end"
            + "\nelse "
            + "\n    disp('The variable " + fVar + " does not exist.'); "
            + "\nend";

        if (ArrayUtils.isLogging())
        {
            ArrayUtils.log(this.getClass(), 1, testCmd);
        }
        // The text is not set here; ValueCO.completed sets it from whatever MATLAB printed for
        // this command.
        fMatlab.eval(testCmd, new ValueCO());
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////
    // STUFF FOR THE DATA THINGAMAJIG
    void clear()
    {
        // Leaves the foreground colour and error flag as they are.
        setText("");
    }

    /////////////////////////////////////////////////
    /////////////////////////////////////////////////
    class ValueCO implements CompletionObserver
    {
        /**
         * The status decides the colour and the result decides the text. A non-String result shows
         * the unexpected-error resource rather than nothing.
         */
        public void completed(int err, Object result)
        {
            // Pick up the value as a String
            String value = "";

            // Check what the execution status was
            if (Matlab.getExecutionStatus(err) == 0)
            {
                // Reset the foreground color to normal
                fCurrentlyDisplayingError = false;
                // The flag is already false here, so the overridden setForeground passes the
                // colour through to the component.
                setForeground(fNormalForegroundColor);
            }
            else
            {
                // An error occurred, so show the text in red.
                fCurrentlyDisplayingError = true;
                // Calling super skips the override. The override would store red as the normal
                // colour, and with the flag set it would not apply red at all.
                UnsupportedClassTextArea.super.setForeground(Color.red);
            }

            // Check to see if we have a string value
            if (result instanceof String)
            {
                value = (String) result;
            }
            else
            {
                value = ArrayUtils.getResource("error.unexpected");
            }
            setText(value);
        }
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////
    // STUFF FOR THE COLOR THINGAMAJIG
    public void setForeground(Color c)
    {
        // Always track the 'normal' foreground color
        fNormalForegroundColor = c;

        // Only override the 'current' foreground color
        // if we're not currently displaying an error.
        if (!fCurrentlyDisplayingError)
        {
            super.setForeground(c);
        }
    }

    public Color getForeground()
    {
        // Red while an error is shown, else the normal foreground color
        return(fCurrentlyDisplayingError ? super.getForeground() : fNormalForegroundColor);
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////
    // COPY ACTION
    class CopyAction extends AbstractCopyAction implements CaretListener
    {
        /**
         * Enabled only while text is selected; every caret move re-evaluates this.
         */
        CopyAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(CaretEvent e)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }

        public void actionPerformed(ActionEvent ae)
        {
            String text = getSelectedText();

            // On X Windows the primary selection is filled as well, so middle-click paste matches
            // the copy.
            if (PlatformInfo.isXWindows())
            {
                MJClipboard.getMJClipboard().setXSelectionContents(text);
            }

            // Regardless of where we are, set the system clipboard
            MJClipboard.getMJClipboard().setContents(text, null);
        }
    }

    public Action getCutAction()
    {
        // Cut is not offered because the text is not editable; paste returns null the same way.
        return null;
    }

    public Action getCopyAction()
    {
        return fCopyAction;
    }

    public Action getPasteAction()
    {
        return null;
    }

    public Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    private void registerWithInputMap(MJAbstractAction action)
    {
        // The action's NAME links the two maps: keystroke to name in the input map, then name to
        // action in the action map. Both actions therefore need a name and an accelerator.
        getInputMap().put(action.getAccelerator(),action.getValue(Action.NAME));
        getActionMap().put(action.getValue(Action.NAME),action);
    }

    public Action getSaveAction()
    {
        return fSaveAction;
    }

    class SaveAction extends AbstractSaveAction
    {
        SaveAction()
        {
            // Icon for button-only display, taken from the workspace resources directory.
            this.setButtonOnlyIcon(new ImageIcon(UnsupportedClassTextArea.class.getResource
                            (WORKSPACE_RESDIR + "variable_save.gif")));
            this.setEnabled(true);
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Saves only this variable. The dialog's parent is the nearest Frame ancestor, which
            // is null if the text area is not inside a Frame.
            WorkspaceCommands.saveVariables(new String[] { fVar },
                    (Frame) SwingUtilities.getAncestorOfClass(Frame.class, UnsupportedClassTextArea.this));
        }
    }

    class SelectAllAction extends MJAbstractAction
    {
        public SelectAllAction()
        {
            // MENU_SHORTCUT_KEY_MASK gives the platform's menu shortcut modifier with A, for
            // example Ctrl+A or Cmd+A.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_KEY_MASK));
            String s = getDesktopResource("menuitem.SelectAll");
            setName(s);
            setTip(s);
            setComponentName("SelectAll");
        }

        public void actionPerformed(ActionEvent ae)
        {
            selectAll();
        }
    }

    /**
     * Caches the bundle in a static field on first use. ResourceBundle.getString throws
     * MissingResourceException for an absent key rather than returning null.
     */
    private static String getDesktopResource(String key)
    {
        String value = null;
        if (sBundle_Desktop == null)
        {
            sBundle_Desktop = ResourceBundle.getBundle(RES_Desktop);
        }
        if (sBundle_Desktop != null)
        {
            value = sBundle_Desktop.getString(key);
        }
        return value;
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////
    // PRINTING
    class PrintSelectionAction extends AbstractPrintSelectionAction implements CaretListener
    {
        /**
         * Same selection-driven enabling as CopyAction. Each getPrintSelectionAction call makes a
         * new instance that adds its own caret listener.
         */
        PrintSelectionAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(CaretEvent e)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }

        public void actionPerformed(ActionEvent e)
        {
            printSelection();
        }
    }

    /**
     * The page title is the fixed editor prefix plus the variable name, for example "MATLAB Array
     * Editor: x".
     */
    protected void print_2()
    {
        if (fPrinter == null)
        {
            fPrinter = ArrayPrinter.getInstance();
        }

        String title = "MATLAB Array Editor: " + getVariableName();

        fPrinter.print(this, title);
    }


    protected void printSelection()
    {
        if (fPrinter == null)
        {
            fPrinter = ArrayPrinter.getInstance();
        }

        String title = "MATLAB Array Editor: " + getVariableName();

        fPrinter.printSelection(this, title);
    }

    protected void pageSetup()
    {
        if (fPrinter == null)
        {
            fPrinter = ArrayPrinter.getInstance();
        }

        fPrinter.pageSetup();
    }

    public Action getPrintAction()
    {
        // A new, always-enabled action is built on every call; it prints the whole text through
        // print_2.
        Action action = new AbstractPrintAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                print_2();
            }
        };
        action.setEnabled(true);
        return action;
    }

    public Action getPrintSelectionAction()
    {
        return new PrintSelectionAction();
    }

    public Action getPageSetupAction()
    {
        Action action = new AbstractPageSetupAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                pageSetup();
            }
        };
        action.setEnabled(true);
        return action;
    }


    ///////////////////////////////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////
    // ANTIALIASING
    public void setAntialiased(boolean b)
    {
        // Repaints only when the setting actually changes, so repeated calls with the same value
        // cost nothing.
        if (fAntialiased != b)
        {
            fAntialiased = b;
            repaint();
        }
    }

    public boolean isAntialiased()
    {
        return fAntialiased;
    }

    public void paint(Graphics g)
    {
        // Forces antialiased text just for this paint, then turns it off again so the Graphics is
        // left as it was received. If the flag is off or text is already antialiased, painting is
        // unchanged.
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D)g))
        {
            GraphicsUtils.setTextAntialiased((Graphics2D)g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D)g, false);
        }
        else
        {
            super.paint(g);
        }
    }
}
