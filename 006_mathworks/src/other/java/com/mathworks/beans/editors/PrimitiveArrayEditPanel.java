/*
 * Edits a double or int array as a one-column editable list with Append/Insert and Delete buttons.
 * Only the buffer matching the chosen constructor is created, and each list row mirrors the buffer
 * element at the same index, while fValidByRow records whether that row's text parsed. Cell edits
 * arrive in valueChanged, button presses in actionPerformed and selection changes in
 * itemStateChanged. Each keeps the buffer, rows and flags aligned, then recomputes overall
 * validity, notifying ValueValidityListeners only when it flips. The getters copy the buffer, so
 * rows that failed to parse keep their last good value there.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.util.DoubleBuffer;
import com.mathworks.util.IntBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * UI class to edit arrays of primitives
 *
 */

public class PrimitiveArrayEditPanel extends MWPanel
    implements ValueListener, ValueValiditySource, ItemListener, ActionListener
{
    private static ResourceBundle fRes = 
        ResourceBundle.getBundle( "com.mathworks.beans.editors.resources.RES_Editors" );

    /**
     * Button labels come from the resource bundle while the action commands are fixed strings, so
     * localising the labels does not affect dispatch in actionPerformed.
     */
    private static final String APPEND_TEXT     = fRes.getString( "button.append" );
    private static final String INSERT_TXT      = fRes.getString( "button.insert" );
    private static final String DUP_CMD         = "AppendInsert";

    private static final String DEL_TXT         = fRes.getString( "button.delete" );
    private static final String DEL_CMD         = "Delete";

    /**
     * Only one of these is non-null, and later code picks the element type by testing which one.
     */
    private DoubleBuffer        fDoubleArray    = null;
    private IntBuffer   fIntArray   = null;

    private MWListbox           fTable                  = null;
    private Vector              fEars                   = new Vector( 2, 5 );

    private boolean             fValid;
    /**
     * Holds one flag per list row, indexed like the buffer. It stays null after construction with
     * a null array, until the first Append.
     */
    private boolean[]           fValidByRow;

    /**
     * This red-foreground style marks rows whose text failed to parse.
     */
    private Style               fErrorStyle = new Style(2);

    private MWButton            fDeleteButton   = null;

    private MWButton            fAppendInsertBtn = null;

    /**
     * Construct a panel to edit a double array
     * @param initValue initial value for the dialog
     */
    public PrimitiveArrayEditPanel(double[] initValue)
    {
        super(new BorderLayout());
        fDoubleArray = new DoubleBuffer(initValue != null ? initValue.length : 0, 256);
        fTable = new MWListbox();

        // A null initial array leaves the list empty and fValidByRow null.
        if (initValue != null)
            initDouble(initValue);

        finishSetup();
    }

    /**
     * Construct a panel to edit an integer array
     * @param initValue initial value for the dialog
     */
    public PrimitiveArrayEditPanel(int[] initValue)
    {
        super(new BorderLayout());
        fIntArray = new IntBuffer();
        fTable = new MWListbox();

        if (initValue != null)
            initInt(initValue);

        finishSetup();
    }

    private void initDouble(double[] initValue) {
        fDoubleArray.append(initValue);
        // Replaces fValidByRow outright, so it is called only while no flag array exists yet.
        fValidByRow = new boolean[initValue.length];
        for (int i = 0; i < initValue.length; i++) {
            fTable.addItem(Double.toString(initValue[i]));
            fValidByRow[i] = true;
        }
    }

    private void initInt(int[] initValue) {
        fIntArray.append(initValue);
        fValidByRow = new boolean[initValue.length];
        for (int i = 0; i < initValue.length; i++) {
            fTable.addItem(Integer.toString(initValue[i]));
            fValidByRow[i] = true;
        }
    }


    /**
     * Overall validity starts true because every initial row came from a real number.
     */
    private void finishSetup() {
        fValid = true;

        fErrorStyle.setForeground(Color.red);

        Style fEditable = new Style(1024);
        fEditable.setEditable(true);
        fTable.setColumnStyle(0, fEditable);
        fTable.setPreferredTableSize(10, 1);
        fTable.setHeaderVisible(false);
        fTable.addValueListener(this);
        fTable.addItemListener(this);

        add(fTable, BorderLayout.CENTER);

        fAppendInsertBtn = new MWButton(APPEND_TEXT);
        fAppendInsertBtn.setActionCommand(DUP_CMD);
        fAppendInsertBtn.addActionListener(this);

        fDeleteButton = new MWButton(DEL_TXT);
        fDeleteButton.setActionCommand(DEL_CMD);
        fDeleteButton.addActionListener(this);
        // Delete stays disabled until itemStateChanged sees a selection.
        fDeleteButton.setEnabled(false);

        MWPanel btnPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        btnPanel.add(fAppendInsertBtn);
        btnPanel.add(fDeleteButton);

        add(btnPanel, BorderLayout.SOUTH);
    }

    /**
     * Retrieve the array of doubles from the dialog
     * @return double array
     */
    public double[] getDoubleArray()
    {
        double[] ret = null;
        // An empty list yields null rather than a zero-length array.
        if (fTable.getItemCount() > 0)
        {
            ret = new double[fDoubleArray.length()];
            fDoubleArray.copyInto(0, ret.length, ret, 0);
        }
        return ret;
    }

    /**
     * Retrieve the array of integers from the dialog
     * @return int array
     */
    public int[] getIntArray()
    {
        int[] ret = null;
        if (fTable.getItemCount() > 0)
        {
            // Only length() elements of the raw buffer are copied out.
            int[] buffer = fIntArray.getRawBuf();
            ret = new int[fIntArray.length()];
            System.arraycopy(buffer, 0, ret, 0, fIntArray.length());
        }
        return ret;
    }

    // ActionListener implementation
    public void actionPerformed(ActionEvent e)
    {
        // A negative row means nothing is selected. Append then adds a zero at the end, while a
        // selected row has its value duplicated in front of it.
        int sel = fTable.getFirstSelectedRow();
        if (DUP_CMD.equals(e.getActionCommand()))
        {
            // When no rows were ever created, the first Append goes through initDouble/initInt
            // with a single zero, which also creates the flag array.
            if (fValidByRow == null)
            {
                if (fDoubleArray != null)
                    initDouble(new double[] { 0.0 });
                else if (fIntArray != null)
                    initInt(new int[] { 0 });
            }
            else
            {
                String newValStr = "";
                if (fDoubleArray != null)
                {
                    fDoubleArray.length();
                    double newVal;
                    if (sel < 0)
                    {
                        newVal = 0.0;
                        fDoubleArray.append(newVal);
                    }
                    else
                    {
                        // Insert copies the selected value. For example, [1.5, 2.0] with row 1
                        // selected becomes [1.5, 2.0, 2.0], with the new row at index 1.
                        newVal = fDoubleArray.getAt(sel);
                        fDoubleArray.insert(sel, newVal);
                    }
                    newValStr = Double.toString(newVal);
                }
                else if (fIntArray != null) {
                    fIntArray.length();
                    int newVal;
                    if (sel < 0)
                    {
                        newVal = 0;
                        fIntArray.append(newVal);
                    }
                    else
                    {
                        newVal = fIntArray.getAt(sel);
                        fIntArray.insert(sel, newVal);
                    }
                    newValStr = Integer.toString(newVal);
                }

                if (sel >= 0)
                    fTable.addItem(newValStr, sel);
                else
                    fTable.addItem(newValStr);

                // The flag array grows by one, with the new row marked valid and later flags
                // shifted up. For example, flags [T, F] with sel 0 become [T, T, F].
                boolean[] newBValidByRow = new boolean[fValidByRow.length + 1];
                if (sel < 0)
                {
                    System.arraycopy(fValidByRow, 0, newBValidByRow, 0, fValidByRow.length);
                    newBValidByRow[fValidByRow.length] = true;
                }
                else
                {
                    int len = fValidByRow.length;
                    System.arraycopy(fValidByRow, 0, newBValidByRow, 0, sel);
                    newBValidByRow[sel] = true;
                    System.arraycopy(fValidByRow, sel, newBValidByRow, sel + 1, len - sel);
                }

                // Styles are reapplied to every row because insertion moved the rows at and after
                // sel down by one.
                for (int i = 0; i < newBValidByRow.length; i++)
                    fTable.setCellStyle(i, 0, newBValidByRow[i] ? null : fErrorStyle);

                fValidByRow = newBValidByRow;
            }
        }
        else if (DEL_CMD.equals(e.getActionCommand()))
        {
            // Delete is reachable only with a selection, since its button is disabled otherwise.
            // The row is removed from the list and the buffer at the same index.
            fTable.removeItem(sel);

            if (fDoubleArray != null)
                fDoubleArray.delete(sel, sel + 1);
            else if (fIntArray != null)
                fIntArray.delete(sel, sel + 1);

            // Flags before sel keep their index and are copied from sel-1 down to 0, while flags
            // after sel move down one place.
            boolean[] newBValidByRow = new boolean[fValidByRow.length - 1];

            // Gotta update valid states / styles too
            for (int i = sel; i-- > 0; )
            {
                newBValidByRow[i] = fValidByRow[i];
                fTable.setCellStyle(i, 0, newBValidByRow[i] ? null : fErrorStyle);
            }

            for (int i = sel; i < newBValidByRow.length; )
            {
                // Java evaluates the left index before i++ takes effect, so old flag i+1 lands at
                // new index i and is styled on that row. For example, flags [T, F, T] with sel 0
                // give [F, T].
                newBValidByRow[i++] = fValidByRow[i];
                // Gotta do styles + boolean array
                fTable.setCellStyle(i - 1, 0, fValidByRow[i] ? null : fErrorStyle);
            }

            fValidByRow = newBValidByRow;

            // The buttons are reset to their no-selection state.
            fAppendInsertBtn.setLabel(APPEND_TEXT);
            fDeleteButton.setEnabled(false);

            // Try to select the row which bubbled up
            int len = fTable.getItemCount();
            if (len > 0)
            {
                // Reselects the row that moved into the deleted slot, or the new last row when the
                // last one was deleted. For example, deleting row 2 of 3 selects row 1.
                fTable.setSelectedIndex(Math.min(len - 1, sel));
            }
        }

        // Runs for both commands, because adding or removing a row can change the overall
        // validity.
        validityChanged();
    }

    public void itemStateChanged(ItemEvent evt)
    {
        int sel = fTable.getFirstSelectedRow();

        // Delete is enabled, and the first button reads Insert, only while a row is selected.
        fDeleteButton.setEnabled(sel >= 0);
        fAppendInsertBtn.setLabel(sel >= 0 ? INSERT_TXT : APPEND_TEXT);
    }


    // ValueValiditySource implementation
    public boolean isValueValid()
    {
        return fValid;
    }

    public void addValueValidityListener(ValueValidityListener l)
    {
        fEars.addElement(l);
    }

    public void removeValueValidityListener(ValueValidityListener l)
    {
        fEars.removeElement(l);
    }

    /**
     * Listeners are called in the order they were added.
     */
    private synchronized void fireValidityEvent(boolean newValue)
    {
        Enumeration e = fEars.elements();
        ValueValidityEvent evt = new ValueValidityEvent(this, newValue);

        while (e.hasMoreElements())
            ((ValueValidityListener)e.nextElement()).valueValidityChanged(evt);
    }

    // ValueListener implementation
    public void valueChanged(ValueEvent evt)
    {
        boolean valid = false;
        Style style = null;
        String rawVal = (String)fTable.getCellData(evt.getRow(),
                                                   evt.getColumn());

        // Empty text marks the row invalid without the error style, and the buffer keeps its
        // previous value.
        if (rawVal == null || rawVal.length() == 0)
        {
            // An empty field is invalid but is not drawn in the error style
            valid = false;
        }
        else
        {
            try
            {
                if (fDoubleArray != null)
                {
                    // On a NumberFormatException the buffer keeps its last good value and the cell
                    // gets the error style.
                    double val = Double.valueOf(rawVal).doubleValue();
                    fDoubleArray.setAt(evt.getRow(), val);
                }
                else if (fIntArray != null)
                {
                    int val = Integer.parseInt(rawVal);
                    fIntArray.setAt(evt.getRow(), val);
                }
                valid = true;
            }
            catch (NumberFormatException e)
            {
                valid = false;
                style = fErrorStyle;
            }
        }

        // The full rescan in validityChanged runs only when this row's flag actually changes.
        if (fValidByRow[evt.getRow()] != valid)
        {
            fValidByRow[evt.getRow()] = valid;
            validityChanged();
        }

        // The style is set on every edit, so a corrected cell loses the red style.
        fTable.setCellStyle(evt.getRow(),
                            evt.getColumn(),
                            style);
    }

    private void validityChanged()
    {
        boolean allValid = true;
        // The scan stops at the first false flag, and an empty flag array counts as all valid.
        for (int i = 0; allValid && i < fValidByRow.length; i++)
        {
            allValid = fValidByRow[i];
        }

        // Listeners hear only transitions of the overall flag, not every recheck.
        if (allValid != fValid)
        {
            fValid = allValid;
            fireValidityEvent(allValid);
        }
    }
}
