/*
 * Shows a MATLAB workspace variable as read-only text in a Swing text area. updateData builds a
 * MATLAB if/else script around the variable name and evaluates it, and the ValueCO observer later
 * puts the printed output into the area, turning the foreground red when the evaluation failed.
 * setForeground, getForeground and ValueCO share fCurrentlyDisplayingError and
 * fNormalForegroundColor, so a colour requested while an error is shown is remembered and restored
 * after a later successful evaluation. Copy, select-all, save, print and page-setup actions are
 * exposed through the spreadsheet provider interfaces, and copy and print-selection are enabled
 * only while text is selected.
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

/**
 * Implements UpdatableData so a caller can refresh the text by calling updateData after the
 * variable changes.
 */
class UnsupportedClassTextArea extends MJTextArea implements IClipboardOpProvider, ISelectionOpProvider,
                                                             ISaveOpProvider, IPrintingOpProvider, Antialiasable,
                                                             UpdatableData
{
    /**
     * Variable name, inserted verbatim into the MATLAB commands built by updateData and passed as
     * the only name to the save command.
     */
    protected String fVar = null;
    private Matlab fMatlab = null;
    /**
     * True after the last evaluation failed; while it is set, the painted foreground is red and
     * setForeground only records the requested colour.
     */
    private boolean fCurrentlyDisplayingError = false;
    /**
     * Colour shown when no error is displayed; every setForeground call updates it, whether or not
     * that colour is applied right away.
     */
    protected Color fNormalForegroundColor;

    private SaveAction fSaveAction = null;
    private CopyAction fCopyAction = null;
    private SelectAllAction fSelectAllAction = null;

    /**
     * Desktop resource bundle, loaded lazily by getDesktopResource and shared by all instances.
     */
    private static ResourceBundle sBundle_Desktop = null;
    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    private static final String RES_Desktop = "com.mathworks.mwswing.desk.resources.RES_Desktop";

    /**
     * Fetched on first use by whichever of the print, print-selection or page-setup methods runs
     * first.
     */
    private ArrayPrinter fPrinter;
    private boolean fAntialiased;

    UnsupportedClassTextArea(MatlabArrayTableModel model)
    {
        // Only the model's variable name is used; the model itself is not kept.
        this(model.getVariableName());
    }

    UnsupportedClassTextArea(final String variableName)
    {
        fVar = variableName;
        fMatlab = new Matlab();
        fNormalForegroundColor = getForeground();
        // Read-only: the text is replaced only by evaluation results.
        setEditable(false);
        fSaveAction = new SaveAction();
        fCopyAction = new CopyAction();
        fSelectAllAction = new SelectAllAction();
        // Binds each action's accelerator key in this component's input map, so the shortcut works
        // while the area has focus.
        registerWithInputMap(fCopyAction);
        registerWithInputMap(fSelectAllAction);
    }

    public String getVariableName()
    {
        return fVar;
    }

    public void updateData()
    {
        // These limits are substituted into the localised status messages and also compared
        // against numel and length in the generated script.
        String maxElementsAsString = Integer.toString(MatlabVariableData.MAX_ELEMENTS);
        String maxLengthAsString = Integer.toString(MatlabVariableData.MAX_LENGTH);
        String tooManyElementsText = ArrayUtils.getResource("status.TooLarge", maxElementsAsString);
        String tooLongText = ArrayUtils.getResource("status.TooLong", maxLengthAsString);
        String is64BitText = ArrayUtils.getResource("status.64Bit");
        // Fixed prefixes of arrayviewfunc calls; VHAI starts with an extra quote and doubles its
        // inner quotes because it sits inside a string that eval runs.
        final String BLRIBI = "arrayviewfunc('getBaseVariableName', '";
        final String INEIN = "arrayviewfunc('isPossibleIndexedEntityName', '";
        final String VHAI = "'arrayviewfunc(''valueHasAppropriateIndexing'', ''";

        StringBuffer evalSB = new StringBuffer();

        // The outer condition accepts either an existing variable of this name, or an expression
        // whose base variable exists, that names a possible indexed entity, and whose value passes
        // the indexing check run through eval.
        evalSB.append("if exist('" + fVar + "', 'var') || ");
        evalSB.append("(exist(" + BLRIBI + fVar + "'), 'var') && ");
        evalSB.append(INEIN + fVar + "') && ");
        evalSB.append("eval([" + VHAI + fVar + "'','" + " ");
        evalSB.append(BLRIBI + fVar + "') ')' ])), ");
        
        // The checks run in order: too many elements, then too long, then a 64-bit integer class.
        // Only a value that passes all three reaches display; one more element than MAX_ELEMENTS
        // prints the TooLarge message instead.
        evalSB.append("\n    if numel(" + fVar + ") > " + maxElementsAsString + ", ");
        evalSB.append("\n        disp('" + tooManyElementsText + "'); ");
        evalSB.append("\n    else ");
        evalSB.append("\n        if length(" + fVar + ") > " + maxLengthAsString);
        evalSB.append("\n            disp('" + tooLongText + "'); ");
        evalSB.append("\n        else");
        evalSB.append("\n            if strcmp(class(" + fVar + "), 'int64') || strcmp(class(" + fVar + "), 'uint64')");
        evalSB.append("\n                disp('" + is64BitText + "'); ");
        evalSB.append("\n            else");
        evalSB.append("\n                display(" + fVar + "); ");
        evalSB.append("\n            end");
        evalSB.append("\n        end");
        evalSB.append("\n    end");
        evalSB.append("");
        evalSB.append("\nelse ");
        // Unlike the other branches, this message is built from literal text rather than from a
        // resource.
        evalSB.append("\n    disp('The variable " + fVar + " does not exist.'); ");
        evalSB.append("\nend");

        // The result comes back through ValueCO rather than as a return value, so the text is not
        // set by this method itself.
        fMatlab.eval(evalSB.toString(), new ValueCO());
    }

    void clear()
    {
        setText("");
    }

    public void setForeground(Color color)
    {
        // Always records the colour, but applies it only while no error is shown, so an error's
        // red stays until a successful evaluation restores this colour.
        fNormalForegroundColor = color;
        if (!fCurrentlyDisplayingError)
        {
            super.setForeground(color);
        }
    }

    /**
     * Returns the colour being painted: red while an error is shown, else the requested colour.
     */
    public Color getForeground()
    {
        return fCurrentlyDisplayingError ? super.getForeground() : fNormalForegroundColor;
    }

    public Action getCutAction()
    {
        // Read-only text, so there is no cut action; the paste action below is null for the same
        // reason.
        return null;
    }

    public Action getCopyAction()
    {
        return fCopyAction;
    }

    /** A text view takes no spreadsheet paste, so null */
    public Action getExcelPasteAction() {
        return null;
    }

    public Action getPasteAction()
    {
        return null;
    }

    public Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    private void registerWithInputMap(final MJAbstractAction a)
    {
        // Maps the accelerator to the action's NAME value and that name to the action, linking the
        // key to the action through the name.
        getInputMap().put(a.getAccelerator(), a.getValue(MJAbstractAction.NAME));
        getActionMap().put(a.getValue(MJAbstractAction.NAME), a);
    }

    public Action getSaveAction()
    {
        return fSaveAction;
    }

    //Returns the desktop resource string corresponding to key.
    private static String getDesktopResource(String key)
    {
        String retval = null;
        // Loaded once on the first call and cached in the static field for later calls.
        if (sBundle_Desktop == null)
        {
            sBundle_Desktop = ResourceBundle.getBundle(RES_Desktop);
        }
        if (sBundle_Desktop != null)
        {
            retval = sBundle_Desktop.getString(key);
        }
        return retval;
    }

    /**
     * Prints the contents of this text area.
     */
    protected void print_2()
    {
        if (fPrinter == null)
        {
            fPrinter = ArrayPrinter.getInstance();
        }
        // The print job title combines a fixed label with the variable name.
        fPrinter.print(this, "MATLAB Array Editor: " + getVariableName());
    }

    /**
     * Prints the selected text of this text area.
     */
    protected void printSelection()
    {
        if (fPrinter == null)
        {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.printSelection(this, "MATLAB Array Editor: " + getVariableName());
    }

    /**
     * Displays a page setup dialog.
     */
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
        // Each call builds a new, already enabled action that prints the whole text.
        final Action printAction =  new AbstractPrintAction()
        {
            public void actionPerformed(final ActionEvent actionEvent)
            {
                print_2();
            }
        };
        printAction.setEnabled(true);
        return printAction;
    }

    public Action getPrintSelectionAction()
    {
        // Each call makes a new PrintSelectionAction, which adds another caret listener to this
        // area.
        return new PrintSelectionAction();
    }

    public Action getPageSetupAction()
    {
        final Action pageSetupAction =  new AbstractPageSetupAction()
        {
            public void actionPerformed(final ActionEvent actionEvent)
            {
                pageSetup();
            }
        };
        pageSetupAction.setEnabled(true);
        return pageSetupAction;
    }

    public void setAntialiased(boolean antialiased)
    {
        // Repaints only when the setting actually changes.
        if (fAntialiased != antialiased)
        {
            fAntialiased = antialiased;
            repaint();
        }
    }

    public boolean isAntialiased()
    {
        return fAntialiased;
    }

    public void paint(Graphics g)
    {
        // Temporarily switch on text antialiasing if the graphics context doesn't already use it
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D) g))
        {
            // Turns the flag back off after painting, so the setting does not carry over to other
            // painting with the same Graphics.
            GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
        }
        else
        {
            super.paint(g);
        }
    }

    /**
     * Tracks the caret so the action is enabled only while a selection exists.
     */
    class PrintSelectionAction extends AbstractPrintSelectionAction implements CaretListener
    {
        PrintSelectionAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(final CaretEvent caretEvent)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            // getSelectedText returns null when nothing is selected, which disables the action.
            setEnabled(getSelectedText() != null);
        }

        public void actionPerformed(final ActionEvent actionEvent)
        {
            printSelection();
        }
    }

    /**
     * Completion callback for updateData's evaluation; it sets the error state before the text, so
     * the new text is painted in the matching colour.
     */
    class ValueCO implements CompletionObserver
    {
        public void completed(int exitStatus, Object arg)
        {
            String s = "";
            // Status 0 means success: clear the flag first, so setForeground then applies the
            // remembered normal colour.
            if (Matlab.getExecutionStatus(exitStatus) == 0)
            {
                fCurrentlyDisplayingError = false;
                setForeground(fNormalForegroundColor);
            }
            else
            {
                fCurrentlyDisplayingError = true;
                // Calls the superclass setter directly, so red is painted without overwriting
                // fNormalForegroundColor.
                UnsupportedClassTextArea.super.setForeground(Color.red);
            }

            // A result that is not a String is replaced by the localised unexpected-error text,
            // whatever the status.
            if (arg instanceof String)
            {
                s = (String) arg;
            }
            else
            {
                s = ArrayUtils.getResource("error.unexpected");
            }
            setText(s);
        }
    }

    class SelectAllAction extends MJAbstractAction
    {
        public SelectAllAction()
        {
            // Menu-shortcut plus A; the desktop resource text serves as both the name and the
            // tooltip.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_KEY_MASK));
            String text  = getDesktopResource("menuitem.SelectAll");
            setName(text);
            setTip(text);
            setComponentName("SelectAll");
        }

        public void actionPerformed(final ActionEvent ev)
        {
            selectAll();
        }
    }

    class SaveAction extends AbstractSaveAction
    {
        SaveAction()
        {
            // The icon is loaded as a class resource from the workspace resource directory.
            setButtonOnlyIcon( new ImageIcon(UnsupportedClassTextArea.class.getResource(WORKSPACE_RESDIR + "variable_save.gif")));
            setEnabled(true);
        }

        public void actionPerformed(final ActionEvent e)
        {
            // Saves only this variable, with the enclosing Frame, or null if there is none, as the
            // dialog parent.
            WorkspaceCommands.saveVariables(new String[] {fVar},
                                            (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, UnsupportedClassTextArea.this));
        }
    }

    class CopyAction extends AbstractCopyAction implements CaretListener
    {
        CopyAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(final CaretEvent caretEvent)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }

        public void actionPerformed(final ActionEvent ev)
        {
            // Copies only the selected text; the action is disabled when nothing is selected.
            final String text = getSelectedText();
            // On X Windows, also set the X selection.
            if (PlatformInfo.isXWindows())
            {
                MJClipboard.getMJClipboard().setXSelectionContents(text);
            }
            // Do the "normal", OS copy operation.
            MJClipboard.getMJClipboard().setContents(text, null);
        }
    }
}
