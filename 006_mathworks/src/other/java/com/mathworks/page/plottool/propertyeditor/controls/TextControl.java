package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Provides a single-line or multiple-line text field as the property
 * control for use with the property editor.
 */
public class TextControl extends PropertyControl
{
    /** Text field control. */
    public JTextComponent fText = null;
    /**
     * Chooses MJTextArea over MJTextField; it is read by constructorHelper and is not changed
     * afterwards.
     */
    protected boolean fIsMultiline = false;
    /**
     * US locale keeps '.' as the decimal point, so text formatted here parses back with
     * Double.valueOf and Float.valueOf.
     */
    protected NumberFormat fNumberFormat;
    /**
     * The last text shown by setDisplayedValue. getDisplayedValue puts it back when the typed text
     * fails to parse.
     */
    private String fPrevText = "";
    /**
     * Guards against re-entry. propertyEditStopped can show an error dialog and request focus, and
     * both fire more focus and key events while the edit is still being handled.
     */
    protected boolean fIgnoreEvents = false;

    /**
     * Constructor for a text control.
     */
    public TextControl()
    {
        // call the constuctor helper
        constructorHelper(false);
    }


    /**
     * Constructor for a text control.
     *
     * @param isMultiline a flag for a multi-line text control
     */
    public TextControl(boolean isMultiline)
    {
        // call the constuctor helper
        constructorHelper(isMultiline);
    }


    /**
     * Constructor for a text control.  Accepts parameters allowing the
     * control to interact with the main property editor.
     *
     * @param propName the name of the property to be edited
     * @param changeListener any objects registered on the cell editor's
     * these CellEditorListeners will be notified of state changes
     */
    public TextControl(String propName, CellEditorListener changeListener)
    {
        // The super constructor runs first, then the field initializers (including
        // fTransferHandler), then constructorHelper, so getPropertyName() already holds propName
        // when the component is named.
        super(propName, changeListener);

        // call the constuctor helper
        constructorHelper(false);
    }

    /**
     * Constructor for a text control.  Accepts parameters allowing the
     * control to interact with the main property editor.
     *
     * @param propName the name of the property to be edited
     * @param changeListener any objects registered on the cell editor's
     * these CellEditorListeners will be notified of state changes
     * @param isMultiline a flag for a multi-line text control
     */
    public TextControl(String propName, CellEditorListener changeListener,
                       boolean isMultiline)
    {
        super(propName, changeListener);

        // call the constructor helper
        constructorHelper(isMultiline);
    }

    //-------------------------------------------------------------------

    private void constructorHelper(boolean isMultiline)
    {
        // Set once here; getRows and setRows check the component's class instead of this flag.
        fIsMultiline = isMultiline;

        // create the text control
        if (fIsMultiline) {
            // create the multiline text control
            MJTextArea textArea = new MJTextArea();

            // set the font
            Font currFont = UIManager.getFont("TextField.font");
            // Uses the text field font so the multi-line area looks the same as the single-line
            // control.
            textArea.setFont(currFont);

            // turn off wrapping by default
            textArea.setLineWrap(false);

            // set the number of rows
            textArea.setRows(3);

            // set the text control to the multiline text control
            fText = textArea;
        }
        else {
            // single line text control
            fText = new MJTextField();
        }
        // give the new text control as the custom editor
        setCustomEditor(fText);

        // set up drag-n-drop capabilities
        fText.setTransferHandler(fTransferHandler);

        // set the component name
        fText.setName(getPropertyName());

        // note to the number formatter that grouping of digits is not desired
        // this constructor uses the US number format
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        // Without this, 12345.5 would show as "12,345.5", which Double.valueOf rejects when the
        // value is read back.
        fNumberFormat.setGroupingUsed(false);
        // Values are rounded to at most 6 fraction digits, e.g. 1.23456789 shows as "1.234568" and
        // 2.0 shows as "2".
        setMaximumFractionDigits(6);
    }

    //------------------------------------------------------------------

    /**
     * Gets the name of the underlying control.  Used for testing.
     */
    public String getName()
    {
        // fText is null until constructorHelper runs, for example while the superclass constructor
        // is still executing.
        if (null != fText)
            return fText.getName();
        else
            return null;
    }

    //------------------------------------------------------------------

    /**
     * Sets the name of the underlying control.  Used for testing.
     *
     * @param name
     */
    public void setName(String name)
    {
        if (null != fText)
            fText.setName(name);
    }

    //------------------------------------------------------------------

    /**
     * Gets the max number of fraction digits to show for the data.
     */
    public int getMaximumFractionDigits()
    {
        // Only affects Float and Double values passed to setDisplayedValue afterwards; the current
        // text is not reformatted.
        return fNumberFormat.getMaximumFractionDigits();
    }

    //------------------------------------------------------------------

    /**
     * Sets the max number of fraction digits to show for the data.
     */
    public void setMaximumFractionDigits(int maxFractDigits)
    {
        fNumberFormat.setMaximumFractionDigits(maxFractDigits);
    }

    //-------------------------------------------------------------------

    /**
     * Gets the number of rows (for a multiline text control).
     * @return int              the number of rows in the text area, if
     * multiline textarea is in use.  If not a multiline text area, returns
     * 1.
     */
    public int getRows()
    {
        // Checks the actual component, so a single-line field always reports 1 row.
        if (fText instanceof MJTextArea)
        {
            MJTextArea tmpTxt = (MJTextArea) fText;
            return tmpTxt.getRows();
        }
        else
            return 1;
    }

    //-------------------------------------------------------------------

    /**
     * Sets the number of rows (for a multiline text control).
     * @param rows int              the number of rows in the text area, if
     * multiline textarea is in use.
     */
    public void setRows(int rows)
    {
        // Ignored for a single-line field.
        if (fText instanceof MJTextArea)
        {
            MJTextArea tmpTxt = (MJTextArea) fText;
            tmpTxt.setRows(rows);
        }
    }

    //-------------------------------------------------------------------

    /**
     * Gets the tooltip text for the underlying text field.
     */
    public String getToolTipText()
    {
        // Unlike getName, this assumes fText has been created.
        return fText.getToolTipText();
    }

    //-------------------------------------------------------------------

    /**
     * Sets the tooltip text for the underlying text field.
     */
    public void setToolTipText(String tip)
    {
        fText.setToolTipText(tip);
    }

    //-------------------------------------------------------------------

    /**
     * Sets the text field control to the display the Object argument.
     * Interprets the data types of the input, though input is assumed to be
     * correct, i.e., int property type assumes int primitive passed, etc.
     *
     * @param inputData java.lang.Object The new value for the property
     */
    public void setDisplayedValue(Object inputData)
    {
        // Arrays of other types and unrecognised objects fall through every branch and display as
        // empty text.
        String strVal = "";

        // make sure we are not just passed a null reference
        if (null == inputData)
        {
            strVal = "";
        }
        else if (inputData == PropertyControl.MIXED_VALUES)
        {
            // Compared by identity, and the cast requires MIXED_VALUES to be a String. An equal
            // string from elsewhere takes the String branch and shows the same text.
            strVal = (String) PropertyControl.MIXED_VALUES;
        }
        else if (inputData instanceof String)
        {
            strVal = (String) inputData;
        }
        else if (inputData instanceof java.lang.Integer)
        {
            // integer
            Integer parsedVal = (Integer) inputData;
            // Integers are shown without the number formatter, so no rounding or fraction digits
            // apply.
            strVal = Integer.toString(parsedVal.intValue());
        }
        else if (inputData instanceof java.lang.Float)
        {
            // floating point
            // Use the number formatter to force the desired number
            // of decimal places, rounding as necessary
            strVal = fNumberFormat.format((((Float) inputData).floatValue()));
        }
        else if (inputData instanceof java.lang.Double)
        {
            // floating point
            // Use the number formatter to force the desired number
            // of decimal places, rounding as necessary
            strVal = fNumberFormat.format((((Double) inputData).doubleValue()));
        }
        else
        {
            // this should evaluate to true if we have been passed a
            // String[], so this will need to be parsed into a single
            // String by inserting line breaks
            String objType = inputData.getClass().getName();
            // "[Ljava.lang.String;" is the JVM class name of String[].
            if (objType.startsWith("[L") && objType.indexOf("String") > -1)
            {
                // yes, this is the String array
                String[] strArray = (String[]) inputData;
                StringBuffer strBuff = new StringBuffer();
                // Elements are joined with '\n', e.g. {"a", "", "b"} becomes "a\n\nb". An empty
                // array gives "", which getDisplayedValue turns back into an empty array.
                for (int i = 0; i < strArray.length; i++)
                {
                    // add a line break for lines after the first
                    if (i > 0)
                        strBuff.append('\n');

                    // add the current line
                    strBuff.append(strArray[i]);
                } //end for (int i = 0; i < strArray.length; i++)

                // convert to a String
                strVal = strBuff.toString();
            }
        }

        // set the text in the text control
        fText.setText(strVal);

        // store the text to restore it if later input fails to parse
        fPrevText = strVal;
    }

    //-------------------------------------------------------------------

    /**
     * Adds the listeners that are responsible for noticing that user has stopped
     * editing the component.
     */
    public void addEditStoppedSupport()
    {
        // focus lost listener
        fText.addFocusListener(focusLsnr);
        // [Enter] key listener
        fText.addKeyListener(enterLsnr);
    }

    //-------------------------------------------------------------------

    private String[] fNullTitle = new String[0];

    /**
     * Gets the value of the underlying text control, parsing it into the
     * correct data type (again, assumes correct input)
     *
     * @return java.lang.Object The contents of the text field, parsed
     * into the most "sensible" data type
     */
    public Object getDisplayedValue()
    {
        Object retVal;
        // Property types not handled below are returned as the raw text.
        String strData = fText.getText();
        retVal = strData;

        // find out the data type that this object is used for, by looking
        // at the class of the target object
        String propType = this.getPropertyType().getName();

        // Empty text is a parse error for numeric types. Double.valueOf and Float.valueOf accept
        // surrounding spaces, but Integer.valueOf rejects " 3" and "1.5".
        try
        {
            // check for a known data type name
            // NOTE:  want to use valueOf, not parseXXX() as
            // the parseXXX() forwards on to valueOf but only returns
            // a primitive data type, rather than object
            if (propType.equals("double"))
                retVal = Double.valueOf(strData);
            else if (propType.equals("float"))
                retVal = Float.valueOf(strData);
            else if (propType.equals("int"))
                retVal = Integer.valueOf(strData);
            else if (propType.startsWith("[L") && propType.indexOf("String") > -1)
            {
                // Return this as a String[] -- split based on line feed
                // characters, including empty strings
                // EXCEPTION: if we have a truly empty string, return an
                // empty array
                if (null == strData || 0 == strData.length())
                    retVal = fNullTitle;
                else
                    retVal = strData.split("\n", -1);
            }
        }
        catch (NumberFormatException nfe)
        {
            // The message is formatted with the rejected text.
            ErrorHandler.showSimpleError(MessageFormat.format(
                            PropertyEditorResources.getBundle().getString(
                                "PropertyControl.error.parse"), strData),
                                getTopLevelAncestor());

            // reset the control value to tbe last acceptable value
            fText.setText(fPrevText);

            // restore the focus to the control
            fText.requestFocus();

            // null tells the caller that parsing failed; the control already shows the previous
            // value again.
            retVal = null;
        }

        return retVal;
    }

    //-------------------------------------------------------------------

    // listeners
    protected FocusListener focusLsnr = new FocusAdapter()
    {
        // Any loss of focus ends the edit, except when the loss comes from the error dialog raised
        // while already ending one.
        public void focusLost(FocusEvent evt)
        {
            // verify that this is not a remaining event after parsing error
            if (fIgnoreEvents)
                return;
            // set the flag to ignore events while processing parsing
            fIgnoreEvents = true;

            // The flag stays set for the whole call, so focus events caused by an error dialog are
            // ignored.
            propertyEditStopped();

            // clear the ignore events flag
            fIgnoreEvents = false;
        }
    };

    //-------------------------------------------------------------------

    protected KeyAdapter enterLsnr = new KeyAdapter()
    {
        // In a text area every key press, Enter included, restarts the 500 ms update timer, so the
        // figure updates while typing.
        public void keyPressed(KeyEvent evt)
        {
            // do not process if currently ignoring events
            if (fIgnoreEvents)
                return;

            // if this is a multiline textarea, trigger timing thread that
            // will fire to update the figure
            if (fEditor instanceof JTextArea)
                fUpdater.scheduleUpdate();

            // Only Enter ends the edit, and only for single-line fields.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER)
            {
                // handle special case of text area and enter key
                if (fEditor instanceof JTextArea)
                {
                    // do nothing for textarea, you must use the mouse
                    // to stop editing, enter should enter a newline, not
                    // stop editing
                    // note that updating has already been scheduled above
                    return;
                }

                // set the flag to ignore events while processing parsing
                fIgnoreEvents = true;

                // Runs with fIgnoreEvents set, so events raised while stopping the edit are
                // dropped.
                propertyEditStopped();
                // Consumed so later handlers do not act on the same Enter.
                evt.consume();

                // clear the ignore events flag
                fIgnoreEvents = false;
            }
        }
    };

    /**
     * One updater per control, created with the control.
     */
    private TextAreaUpdater fUpdater = new TextAreaUpdater();

    //-------------------------------------------------------------------

    private class TextAreaUpdater
    {
        /**
         * java.util.Timer runs its tasks on its own background thread.
         */
        private Timer fTimer = new Timer();
        private TimerTask fTimerTask = null;

        /*
        * Create a timer task that calls a routine to
        * update the figure.  If a task has already been
        * scheduled, cancel it first.
        */
        public void scheduleUpdate()
        {
            // if an update has already been scheduled, cancel it
            if (fTimerTask != null)
            {
                // A cancelled TimerTask cannot be rescheduled, so a new task is made each time. A
                // burst of typing gives one update 500 ms after the last key.
                fTimerTask.cancel();
                fTimerTask = null;
            }
            fTimerTask = new UpdaterTask();
            // Runs once, 500 ms from now.
            fTimer.schedule(fTimerTask, 500L);
        }

    }

    //-------------------------------------------------------------------

    private class UpdaterTask extends java.util.TimerTask
    {
        public void run()
            {
            // Ends the edit as if the user had left the control.
            propertyEditStopped();
            }
        }

    //-------------------------------------------------------------------

    /**
     * Transfer handler for the text component, handling copy, cut and
     * paste as plain strings and accepting dropped workspace variables.
     */
    private TransferHandler fTransferHandler = new TextControlTransferHandler();

    /**
     * Handles drops and pastes of plain strings, and drops of a single character workspace
     * variable.
     */
    class TextControlTransferHandler extends TransferHandler
    {

        /**
         * Try to read the information from the transfer, and insert that
         * text into the text component.
         */
        public boolean importData(JComponent comp, Transferable t)
        {
            JTextComponent tc;
            DataFlavor importFlavor;
            InputContext ic;
            String replaceText;

            // Only DataFlavor.stringFlavor is accepted; without it the import is refused.
            importFlavor = getFlavor(t.getTransferDataFlavors());

            if (importFlavor == null)
                {
                    return false;
                }
            ic = comp.getInputContext();
            // Commits any pending input-method text before the selection is replaced.
            if (ic != null) ic.endComposition();

            try
                {
                    // attempt to decode a variable drag operation as String
                    // first, since we don't want to just get obj technical names
                    // just bring in string values
                    SimpleVariableDefinition[] importData = null;
                    importData = MLDataFlavor.decodeSimpleVariableListFlavor(t);

                    replaceText = null;
                    // A variable is looked up only when exactly one was dragged; otherwise the
                    // plain string flavor is used.
                    int numSelected = importData.length;
                    if (numSelected == 1)
                    {
                        // pull the first variable definition out and extract
                        // the string data from the variable definition
                        replaceText = getStringFromVars(importData[0]);
                    }
                    // Also reached when the single variable is missing from the workspace or is
                    // not of class "char".
                    if (replaceText == null)
                        {
                        // could not decode as a variable, just decode as a string,
                        // presume somebody dropped a straight string
                        String impString = (String) t.getTransferData(importFlavor);
                        replaceText = impString;
                    }

                    // some type of replace text is present, use it
                    tc = (JTextComponent) comp;
                    // Replaces the selection, or inserts at the caret when nothing is selected.
                    tc.replaceSelection(replaceText);

                    // notify that editing has stopped
                    propertyEditStopped();

                    // operation was successful, return true
                    return true;
                }
            catch (UnsupportedFlavorException ufe)
                {
                // A failed decode of either flavor rejects the whole import and leaves the text
                // unchanged.
                return false;
                }
            catch (IOException ieo)
                {
                // failure of transfer, return false
                return false;
                }
            }

        //-------------------------------------------------------------------
        private String getStringFromVars(SimpleVariableDefinition importData)
        {
            String retString = null;

            // first, check the variable type to make sure the variable
            // is indeed a STRING type.  if not, then reject it,
            // cannot decode this variable definition into a string.
            MatlabWorkspaceModel workspaceModel = new MatlabWorkspaceModel();

            // check the variable type
            int varTypeColumn = workspaceModel.CLASS();
            // Column indexes come from the model; the variable name is read from column 0.
            int varValueColumn = workspaceModel.VALUE();

            // Linear scan by name; the first matching row of class "char" wins.
            int numVars = workspaceModel.getRecordCount();
            for (int i = 0; i < numVars; i++)
            {
                String varName = (String) workspaceModel.getValueAt(i, 0);

                // The name comparison is case-sensitive.
                if (importData.getVariable().equals(varName))
                {
                    String varType = (String) workspaceModel.getValueAt(i, varTypeColumn);
                    // Only variables of class "char" are converted; other classes return null.
                    if ("char".equals(varType))
                    {
                        // Get the real value that is stored in the name field! for strings!
                        String varValue = (String) workspaceModel.getValueAt(i, varValueColumn);

                        // workaround:  the workspace model may not always contain the current
                        // values yet.  Pull it again, off the table model, after a short wait.
                        if ("".equals(varValue))
                        {
                            try
                            {
                                // One short retry on the calling thread; an interrupt just ends
                                // the wait early.
                                Thread.sleep(20);
                            }
                            catch (InterruptedException ie)
                            {
                            }
                            // If the value is still empty, "" is returned as the text to insert.
                            varValue = (String) workspaceModel.getValueAt(i, varValueColumn);
                        }

                        // the display value has 's around it, pull the quote characters
                        varValue = varValue.replace('\'', ' ');
                        // Quotes become spaces so trim() removes them, e.g. "'abc'" becomes " abc
                        // " and then "abc".
                        varValue = varValue.trim();

                        // OK, have the string value, return it
                        retString = varValue;
                        break;
                    } // end if ("char".equals(varType))
                } // end if (importData.getVariable().equals(varName))
            } // end for (int i=0; i < numVars; i++)

            // A new model is created on each call, so its registrations are released here before
            // returning.
            workspaceModel.unregisterInterests();
            workspaceModel = null;
            // null means "not a usable string variable", and importData then falls back to the
            // plain string flavor.
            return retString;
        }

         //-------------------------------------------------------------------
        /**
         * This routine should return true in the case where this text
         * component is enabled and text editable and a string flavor is
         * offered.
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors)
        {
            // returns true if this text field is editable
            JTextComponent tc = (JTextComponent) c;
            // Read-only or disabled text components refuse all drops and pastes.
            if ((!tc.isEditable()) || (!tc.isEnabled()))
            {
                return false;
            }
            // Accepts only when a plain string flavor is offered.
            DataFlavor flavor = getFlavor(flavors);
            if (flavor != null)
            {
                return true;
            }

            return false;
        }

        //-------------------------------------------------------------------

        /**
         * Perform the actual data copy to the clipboard from this text field, using
         * just a plain string selection as the transfer flavor.
         *
         * @param comp The component holding the data to be transfered.  This
         *  argument is provided to enable sharing of TransferHandlers by
         *  multiple components.
         * @param clip The clipboard to transfer the data into.
         * @param action One of COPY or MOVE.
         */
        public void exportToClipboard(JComponent comp, Clipboard clip,
                                      int action)
        {

            // only perform this operation for JTextComps, otherwise punt
            // out of the routine
            if (!(comp instanceof JTextComponent))
                return;

            JTextComponent text = (JTextComponent) comp;

            // With no selection, start equals end and the clipboard is left as it was.
            int p0 = text.getSelectionStart();
            int p1 = text.getSelectionEnd();
            if (p0 == p1)
            {
                // nothing to copy out
                return;
            }
            try
            {
                Document doc = text.getDocument();
                // Copies only the selected range, e.g. start 2 and end 5 copies 3 characters.
                String srcData = doc.getText(p0, p1 - p0);
                StringSelection transferData = new StringSelection(srcData);
                // No clipboard owner is registered, so no notice arrives when the contents are
                // replaced.
                clip.setContents(transferData, null);

                // Cut (MOVE) removes the text only after the clipboard has been set.
                if (action == TransferHandler.MOVE)
                {
                    // Removing the text from the document does not call propertyEditStopped.
                    doc.remove(p0, p1 - p0);
                }
            }
            catch (BadLocationException ble)
            {
            }
        }

        /**
         * Steps through the list of flavors and picks the first one it
         * supports.
         *
         * @return The DataFlavor chosen out of the list.
         */
        private DataFlavor getFlavor(DataFlavor[] flavors)
        {
            // A null flavor list is treated as "nothing supported".
            if (flavors != null)
            {
                for (int i = 0; i < flavors.length; i++)
                    {
                    // Only an exact match with DataFlavor.stringFlavor counts.
                    if (flavors[i].equals(DataFlavor.stringFlavor))
                        {
                        return flavors[i];
                        }
                    } //end for (int i = 0; i < flavors.length; i++)
            }
            return null;
        }
    }

}
