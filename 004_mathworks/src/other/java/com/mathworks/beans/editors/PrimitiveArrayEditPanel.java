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
 * <p>A graphical editor for double and int arrays. Supports growing
 * and shrinking, and validity checking.</p>
 *
 */
public class PrimitiveArrayEditPanel extends MWPanel
        implements ValueListener, ValueValiditySource,
                                                ItemListener, ActionListener {

    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");

    private static final String APPEND_TEXT = fRes.getString("button.append");
    private static final String INSERT_TXT = fRes.getString("button.insert");
    private static final String DUP_CMD = "AppendInsert";
    private static final String DEL_TXT = fRes.getString("button.delete");
    private static final String DEL_CMD = "Delete";

    // The data. Exactly one of these is non-null.
    private DoubleBuffer fDoubleArray = null;
    private IntBuffer fIntArray = null;


    /**
     * The interface elements.
     */
    private MWListbox fTable = null;

    /**
     * Validity listeners, notified in the order they were added; a listener added twice is
     * notified twice, and each remove drops one entry.
     */
    private Vector fEars = new Vector(2, 5);

    private boolean fValid;    // all cells are valid

    /**
     * Kept the same length as the table's row count and the data buffer; append, insert and delete
     * resize it together with them.
     */
    private boolean[] fValidByRow;  // to tell if a particular row is valid

    private Style fErrorStyle = new Style(2);

    private MWButton fDeleteButton = null;
    private MWButton fAppendInsertBtn = null;

    /**
     * Constructs an interface to edit a <CODE>double</CODE> array.
     */
    public PrimitiveArrayEditPanel(double data[]) {
        super(new BorderLayout());

        fDoubleArray = new DoubleBuffer(data != null ? data.length : 0, 256);

        fTable = new MWListbox();
        if (data != null) {
            initDouble(data);
        }
        finishSetup();
    }

    /**
     * Constructs an interface to edit a <CODE>int</CODE> array.
     */
    public PrimitiveArrayEditPanel(int data[]) {
        super(new BorderLayout());

        fIntArray = new IntBuffer();
        fTable = new MWListbox();

        if (data != null) {
            initInt(data);
        }
        finishSetup();

    }
    // end PrimitiveArrayEditPanel ctors

    /**
     * Sets up a double-precision array.
     *
     */
    private void initDouble(double[] data) {
        fDoubleArray.append(data);

        fValidByRow = new boolean[data.length];
        for (int r = 0; r < data.length; r++) {
            fTable.addItem(Double.toString(data[r]));
            fValidByRow[r] = true;
        }
    }

    /**
     * Sets up an integer array.
     *
     */
    private void initInt(int[] data) {

        fIntArray.append(data);

        fValidByRow = new boolean[data.length];
        for (int r = 0; r < data.length; r++) {
            fTable.addItem(Integer.toString(data[r]));
            fValidByRow[r] = true;
        }
    }

    /**
     * Finish setting up the UI.
     *
     */
    private void finishSetup() {
        fValid = true;
        fErrorStyle.setForeground(Color.red);

        // the table w/ one column and as many rows as values
        Style columnStyle = new Style(1024);
        columnStyle.setEditable(true);

        fTable.setColumnStyle(0, columnStyle);
        fTable.setPreferredTableSize(10, 1);
        fTable.setHeaderVisible(false);

        // Connect the table to its owner.
        fTable.addValueListener(this);

        fTable.addItemListener(this);
        add(fTable, BorderLayout.CENTER);

        /*
         * Display the Append/Insert and Delete buttons in a row at the bottom.
         */

        // Interface elements for changing the size of the array.
        fAppendInsertBtn = new MWButton(APPEND_TEXT);
        fAppendInsertBtn.setActionCommand(DUP_CMD);
        fAppendInsertBtn.addActionListener(this);

        fDeleteButton = new MWButton(DEL_TXT);
        fDeleteButton.setActionCommand(DEL_CMD);
        fDeleteButton.addActionListener(this);
        // Delete stays disabled until a row is selected, because deletion acts on the selected
        // row.
        fDeleteButton.setEnabled(false);

        MWPanel interfacePanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        interfacePanel.add(fAppendInsertBtn);
        interfacePanel.add(fDeleteButton);

        add(interfacePanel, BorderLayout.SOUTH);
    }
    // end PrimitiveArrayEditPanel.finishSetup()


    public double[] getDoubleArray() {

        // Returns null rather than an empty array when the table has no rows.
        double[] newArray = null;

        if (fTable.getItemCount() > 0) {

            newArray = new double[fDoubleArray.length()];
            fDoubleArray.copyInto(0, newArray.length, newArray, 0);
        }
        return newArray;
    }

    public int[] getIntArray() {

        int[] newArray = null;

        if (fTable.getItemCount() > 0) {
            // Only the first length() entries of the raw buffer are copied, so the result matches
            // the data length.
            int[] rawBuf = fIntArray.getRawBuf();
            newArray = new int[fIntArray.length()];
            System.arraycopy(rawBuf, 0, newArray, 0, fIntArray.length());
        }
        return newArray;
    }

    /**
     * Implements ActionListener
     */
    public void actionPerformed(ActionEvent e) {
        // The item that would be deleted.
        int ras = fTable.getFirstSelectedRow();

        /*
         * For append/insert, create a new array "one line" bigger and add the
         * element to it
         */
        if (DUP_CMD.equals(e.getActionCommand())) {

            // Row flags exist once there was initial data, so the new row can be spliced in beside
            // the existing ones.
            if (fValidByRow != null) {

                String sstring = "";

                if (fDoubleArray != null) {

                    double thevalue;
                    int len = fDoubleArray.length();

                    // With no selection, Append adds a zero at the end.
                    if (ras < 0) {
                        thevalue = 0;
                        fDoubleArray.append(thevalue);
                    } else {
                        // With a selection, Insert duplicates the selected value at the same
                        // index, so the copy sits just before the original.
                        thevalue = fDoubleArray.getAt(ras);
                        fDoubleArray.insert(ras, thevalue);
                    }
                    sstring = Double.toString(thevalue);

                } else if (fIntArray != null) {

                    int thevalue;
                    int len = fIntArray.length();

                    if (ras < 0) {
                        thevalue = 0;
                        fIntArray.append(thevalue);
                    } else {
                        thevalue = fIntArray.getAt(ras);
                        fIntArray.insert(ras, thevalue);
                    }
                    sstring = Integer.toString(thevalue);

                }

                if (ras >= 0) {
                    fTable.addItem(sstring, ras);
                } else {
                    fTable.addItem(sstring);
                }

                // Example: with 3 rows and row 1 selected, the new flags are old[0], true, old[1],
                // old[2].
                int len = fValidByRow.length;
                boolean[] tempValid = new boolean[len + 1];

                if (ras < 0) {
                    System.arraycopy(fValidByRow, 0, tempValid, 0, fValidByRow.length);
                    tempValid[len] = true;  // new cell is assumed valid at first
                } else {
                    System.arraycopy(fValidByRow, 0, tempValid, 0, ras);
                    tempValid[ras] = true;  // chosen cell is assumed valid
                    System.arraycopy(fValidByRow, ras, tempValid, ras + 1, len - ras);
                }

                // Every row is restyled because the insert shifts the rows below it down by one.
                for (int i = 0; i < tempValid.length; i++) {
                    fTable.setCellStyle(i, 0, tempValid[i] ? null : fErrorStyle);
                }
                fValidByRow = tempValid;

            } else {
                // With no row flags yet, the first press starts a one-element array holding zero.
                if (fDoubleArray != null) {
                    initDouble(new double[]{0});

                } else if (fIntArray != null) {
                    initInt(new int[]{0});
                }
            }
            /*
             * For delete, copy everything except the deleted element.
             */
        } else if (DEL_CMD.equals(e.getActionCommand())) {

            // Needs a selected row; the Delete button is enabled only while one exists.
            fTable.removeItem(ras);

            if (fDoubleArray != null) {
                fDoubleArray.delete(ras, ras + 1);

            } else if (fIntArray != null) {
                fIntArray.delete(ras, ras + 1);
            }

            boolean[] tempValid = new boolean[fValidByRow.length - 1];

            // Counts down from ras-1 to 0, so the rows above the deleted one are copied unchanged.
            for (int i = ras; i-- > 0;) {
                tempValid[i] = fValidByRow[i];
                fTable.setCellStyle(i, 0, tempValid[i] ? null : fErrorStyle);
            }

            for (int i = ras; i < tempValid.length; ) {
                // The left index is read before i++ and the right side after, so tempValid[i]
                // takes fValidByRow[i+1] and later rows move up by one.
                tempValid[i++] = fValidByRow[i];
                // i has already been incremented here, so row i-1 takes the style of the old row
                // i.
                fTable.setCellStyle(i-1, 0, fValidByRow[i] ? null : fErrorStyle);
            }
            fValidByRow = tempValid;

            // update the buttons ...
            fAppendInsertBtn.setLabel(APPEND_TEXT);
            // Button state is reset here and the selection is reapplied below.
            fDeleteButton.setEnabled(false);
            int length = fTable.getItemCount();

            if (length > 0) {
                // Keeps the selection at the same index, clamped to the new last row; deleting row
                // 2 of 3 selects row 1.
                fTable.setSelectedIndex(Math.min(length - 1, ras));
            }
        }
        // Recomputed after every size change; deleting the only invalid row makes the whole array
        // valid.
        validityChanged();
    }
    // end PrimitiveArrayEditPanel.actionPerformed


    /**
     * Updates the buttons when the selection changes.
     */
    public void itemStateChanged(ItemEvent e) {
        int ras = fTable.getFirstSelectedRow();

        fDeleteButton.setEnabled(ras >= 0);
        fAppendInsertBtn.setLabel(ras >= 0 ? INSERT_TXT : APPEND_TEXT);
    }


    /**
     * Implements <CODE>ValueValiditySource</CODE>.
     */
    public boolean isValueValid() {
        return fValid;
    }

    /**
     * Implements <CODE>ValueValiditySource</CODE>.
     */
    public void addValueValidityListener(ValueValidityListener v) {
        fEars.addElement(v);
    }

    /**
     * Implements <CODE>ValueValiditySource</CODE>.
     */
    public void removeValueValidityListener(ValueValidityListener v) {
        fEars.removeElement(v);
    }

    /**
     * Synchronously fire off an event to all listeners.
     */
    private synchronized void fireValidityEvent(boolean validity) {
        // One event object is shared by all listeners, which are called in turn on the calling
        // thread.
        Enumeration e = fEars.elements();
        ValueValidityEvent vve = new ValueValidityEvent(this, validity);
        while (e.hasMoreElements()) {
            ValueValidityListener el = (ValueValidityListener) e.nextElement();
            el.valueValidityChanged(vve);
        }
    }


    /**
      * Listen for edits on the table.
      *
      * Parses the edited cell, stores the value, records the row's
      * validity and marks invalid cells with the error style.
      */
    public void valueChanged(ValueEvent e) {

        boolean isValid = false;
        Style tanno = null;

        // Dissect the incoming event.
        int r=0, c=0;
        r = e.getRow();
        c = e.getColumn();

        String str = (String) fTable.getCellData(r, c);

        if (str != null) {

            // An empty or null cell counts as invalid but keeps the normal style, since only a
            // parse failure sets the error style.
            if (str.length() != 0) {

                try {

                    if (fDoubleArray != null) {

                        // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
                        double value = Double.valueOf(str).doubleValue();
                        fDoubleArray.setAt(r, value);

                    } else if (fIntArray != null) {

                        // Rejects "1.5" and values outside int range such as "3000000000".
                        int value = Integer.parseInt(str);
                        fIntArray.setAt(r, value);

                    }
                    isValid = true;
                }
                catch (NumberFormatException ne) {
                    // On a parse failure the stored value keeps its previous contents.
                    tanno = fErrorStyle;
                }
            }
        }

        // notify listeners if the cell's validity changed
        if (fValidByRow[r] != isValid) {
            fValidByRow[r] = isValid;
            validityChanged();
        }

        // A null style clears any earlier error marking on the cell.
        fTable.setCellStyle(r,c,tanno);

    }    // end valueChanged


    /**
     * The validity of the table changed. Notify listeners as applicable.
     *
     */
    private void validityChanged() {

        boolean changed;
        int index = 0;
        boolean isValid = true;
        // Stops at the first invalid row; an array with no rows counts as valid.
        while (isValid && index < fValidByRow.length) {
            isValid = fValidByRow[index++];
        }

        changed = isValid != fValid;

        if (changed) {
            fValid = isValid;
            fireValidityEvent(isValid);
         }
    }


}
// end PrimitiveArrayEditPanel
