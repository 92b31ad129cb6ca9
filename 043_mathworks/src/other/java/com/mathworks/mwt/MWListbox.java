package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Models an item that can be selected from a list of items.
 * By default, an MWListbox is a single-column table without grid lines,
 * column headers or row headers.
 *
 * Note that this control will accept keyboard focus only if it is enabled
 * and its selection mode allows selection.
 */

public class MWListbox extends Table {

    /**
     * Construct a new MWListbox.
     *
     * Property values:
     * <ul>
     * <li><code>AutoExpandColumn</code> = last column
     * <li><code>ColumnHeaderVisible</code> = false
     * <li><code>RowHeaderVisible</code> = false
     * </ul>
     */
    public MWListbox() {
        super(0, 1);
        setPreferredTableSize(8, 2);

        // Appearance
        getHScrollbarOptions().setOverlappingHeader(false);
        getHScrollbarOptions().setMode(1);
        getVScrollbarOptions().setOverlappingHeader(false);
        getColumnOptions().setHeaderVisible(false);
        getColumnOptions().setAutoLabel(0);
        getRowOptions().setHeaderVisible(false);
        setTableBackground(Decorations.getColor(2));
        setCursorType(0);
        getTableStyle().setBackground(Decorations.getColor(2));
        getTableStyle().setForeground(Decorations.getColor(12));
        getTableStyle().setHGridVisible(false);
        getTableStyle().setVGridVisible(false);

        // Select by row
        getSelectionOptions().setSelectBy(1);

        // Expand last column
        setAutoExpandColumn(-2);

        // On Windows, don't allow focus unless something is selected or an anchor
        // has been explictly set.
        if (PlatformInfo.getAppearance() == 1) {
            setWindowsNoSelectionFocus(true);
        }
    }

    //----------------------------------------------------------------------
    /**
     * Returns true if this component can receive focus from mouse or keyboard.
     * This component accepts focus traversal if it is enabled and its
     * selection mode allows selection.
     */
    @Override
    public boolean isFocusTraversable() {
        // Mode 0 is the only mode that refuses focus; modes 1 and 3, which setMultiSelection
        // writes, both accept it.
        return (isEnabled() && (getSelectionOptions().getMode() != 0));
    }

    /**
     * Query the expanding column.
     */
    public int getExpandColumn(){
        return getAutoExpandColumn();
    }

    /**
     * Set a column for the excess space to expand.
     */
    public void setExpandColumn(int col){
        setAutoExpandColumn(col);
    }

    /**
     * Indicates whether Edit operations can be performed by the user
     */
    public boolean isEditable() {
        return getTableStyle().isEditable();
    }

    /**
     * Sets whether the user can perform Edit operations
     */
    public void setEditable(boolean editable) {
        getTableStyle().setEditable(editable);
    }

    /**
     * Indicates whether the header at the top of list is visible or not
     */
    public boolean isHeaderVisible() {
        return getColumnOptions().isHeaderVisible();
    }

    /**
     * Sets whether the header at the top of list is visible or not
     */
    public void setHeaderVisible(boolean visible) {
        getColumnOptions().setHeaderVisible(visible);
    }

    /**
     * Returns an array of the labels in the listbox header.
     * @return if the listbox contains no columns, return a zero length array;
     */
    public String[] getHeaders() {
        String[] headers;
        headers = new String[getColumnCount()];
        // Non-String header data, including null, is reported as an empty string, so no entry is
        // ever null.
        for (int i = 0; i < headers.length; i++) {
            Object headerData = getColumnHeaderData(i);
            if (headerData instanceof String)
                headers[i] = (String)headerData;
            else
                headers[i] = "";
        }

        return headers;
    }

    /**
     * Sets the labels in the table header.  The array of labels should
     * have the same length as the number of columns in the listbox,
     * i.e. getColumnCount().  Labels beyond the number of columns
     * are ignored.
     *
     * The headers are strings, which can be what is specified. For example,
     * to put the numerals 1, 2, 3 in the header labels, use labels {"1", "2", "3"}.
     *
     * @param headers array of Strings in column header.
     */
    public void setHeaders(String[] headers) {
        if (headers != null) {
            // A null array is ignored. Labels past the column count are dropped, and columns past
            // the array length keep their current headers.
            for (int i = 0; i < headers.length && i < getColumnCount(); i++) {
                setColumnHeaderData(i, headers[i]);
            }
        }
    }

    /**
     * Returns the number of columns in the table.
     */
    public int getColumnCount() {
        return getData().getWidth();
    }

    /**
     * Specifies the number of columns in the table.
     * Values less than 1 are ignored.
     */
    public void setColumnCount(int count) {
        // A width equal to the current one is skipped, so setWidth only runs on a real change.
        if ((count > 0)
            && (count != getData().getWidth())) {
            getData().setWidth(count);
        }
    }

    /**
     * Returns true if more than one item may be selected;
     * returns false otherwise.
     */
    public boolean getMultiSelection() {
        boolean multi = false;
        // Modes 0 and 1 count as single and 2 and 3 as multiple; any other value reports false.
        // setMultiSelection only ever writes 1 or 3.
        switch (getSelectionOptions().getMode()) {
        case 0:
        case 1:
            multi = false;
            break;
        case 2:
        case 3:
            multi = true;
            break;
        }
        return multi;
    }

    /**
     * Sets whether the listbox allows multiple selection.
     */
    public void setMultiSelection(boolean multi) {
        if (multi)
            getSelectionOptions().setMode(3);
        else
            getSelectionOptions().setMode(1);
    }

    /**
     * Adds a String to the end of this list.
     */
    public void addItem(String item) {
        addItem((Object)item, -1);
    }

    // Note overload of addItem(item, index).
    /**
     * Adds an item at the specified position.
     */
    public void addItem(String item, int index) {
        // The cast is required: without it this call would resolve to addItem(String, int) itself
        // and recurse until the stack overflows.
        addItem((Object)item, index);
    }

    /**
     * Adds an item to the end of this list.
     */
    public void addItem(Object item) {
        addItem(item, -1);
    }

    // Note overload of addItem(item, index).
    /**
     * Adds an item at the specified position to this list.
     */
    public void addItem(Object item, int index) {
        Object[] items;
        // Any Object[], a String[] included, is taken as one whole row with one element per
        // column; any other object becomes a single-cell row.
        if (item instanceof Object[]) {
            items = (Object[])item;
        } else {
            items = new Object[1];
            items[0] = item;
        }
        addItem(items, index);
    }

    /**
     * Adds an array of items to the end of this list.
     */
    public void addItem(Object[] items) {
        addItem(items, -1);
    }

    /**
     * Adds an array of items to the list at the specified position.
     */
    public void addItem(Object[] items, int index) {
        int i;
        int w = getData().getWidth();

        // -1 means append after the current last row.
        if (index == -1) {
            index = getData().getHeight();
        }

        // Exactly one row is added whatever the array length. Elements past the column count are
        // dropped, and columns past the array length keep whatever addRows put there. With 4
        // columns, a 6-element array fills columns 0-3 and a 2-element array fills only 0-1.
        getData().addRows(index, 1);

        for (i=0; i<w && i<items.length; i++) {
            getData().setData(index, i, items[i]);
        }
    }

    /**
     * Removes an item from the list.
     * @param index is the value of the item to be removed
     * must be within the range [0, size()-1].
     */
    public void removeItem(int index) {
        getData().removeRows(index, 1);
    }

    /**
     * Removes an item from the list. The item is a string present in first column of the listbox.
     * @param item is the value of the item to be removed
     */
    public void removeItem(String item) {
        if (item != null) {
            for (int i = 0; i < getData().getHeight(); i++) {
                if (item.equals(getData().getDataAsText(i, 0))) {
                    removeItem(i);
                    // Removing a row shifts the later rows up, so the index steps back to test the
                    // row that moved into slot i. Without this, a match right after another match
                    // would be skipped. Removing "a" from "a", "a", "b" checks slot 0 twice and
                    // leaves only "b".
                    i--;
                }
            }
        }
    }

    /**
     * Removes all items from this list.
     */
    public void removeAllItems() {
        // The selection is cleared before the rows go, so it never names rows that no longer
        // exist.
        deselectAll();
        getData().setHeight(0);
    }

    /**
     * Returns the number of items added to this list.
     */
    public int getItemCount() {
        return getData().getHeight();
    }

    /**
     * Returns the item at the specified row, column of this list.
     * The returned value may be a String, or null if this there is no string data in the
     * cell.
     */
    public String getItem(int row, int col) {
        Object item;
        String strItem = null; // return value

        // Out-of-range coordinates give null instead of throwing. Only String, Character and
        // LabeledImageResource cells yield text; any other value also gives null.
        if (row >=0 && row < getItemCount() && col >= 0 && col < getColumnCount()) {
            item = getCellData(row, col);

            if(item instanceof String) {
                strItem =(String)item;
            }
            else if (item instanceof Character) {
                strItem = ((Character)item).toString();
            }
            else if (item instanceof LabeledImageResource) {
                strItem = ((LabeledImageResource)item).getLabel();
            }
        }
        return strItem;
    }

    /**
     * Returns the item at the specified row of the first column in this list.
     * The returned value may be a String, or null if this there is no string data in the
     * cell.  Identical to MWListbox.getItem(int row, int col) with col=0.
     */
    public String getItem(int row) {
        return getItem(row, 0);
    }

    /**
     * Returns the content of the first column of each row of the list as an array of String
     */
    public String[] getItems() {
        int h = getData().getHeight();
        String[] items = new String[h];
        // Unlike getItem, this never returns null entries: anything that is not a String or
        // Character, including a LabeledImageResource, becomes an empty string.
        for (int i = 0; i < h; i++) {
            Object value = getCellData(i, 0);
            if (value instanceof String)
                items[i] = (String)value;
            else if (value instanceof Character) {
                items[i] = ((Character)value).toString();
            }
            else
                items[i] = "";
        }
        return items;
    }

    /**
     * Sets the content of the first column of each row of the list as an array of Strings
     */
    public void setItems(String[] newVal) {
        int myHeight = getData().getHeight();
        int newHeight = newVal.length;
        // Only column 0 is written; other columns of rows that remain keep their values. The
        // scrollbars are laid out again because the row count may have changed.
        if (newHeight != myHeight)
            getData().setHeight(newHeight);
        for (int row =0; row < newHeight; row++)
            getData().setData(row, 0, newVal[row]);
        layoutScrollbars();
    }

    /**
     * Returns the index of the first selected item.
     */
    public int getSelectedIndex() {
        return getFirstSelectedRow();
    }

    /**
     * Selects the item at <code>index</code>.
     */
    public void setSelectedIndex(int index) {
        select(index, 0);
    }

    /**
     * Returns the selections as an array of indices.
     */
    public int[] getSelectedIndexes() {
        return getSelectedRows();
    }

    /**
     * Sets the selections from an array of integers.
     * The selectedIndexes array can contain indexes in any order; it is
     * sorted in place and duplicate indexes are ignored.
     * A null or empty array clears the selection.
     */
    public void setSelectedIndexes(int[] selectedIndexes) {

        if (selectedIndexes != null &&
            selectedIndexes.length > 0) {

            // The caller's array is sorted in place, so this call changes it. The sorted indices
            // are merged into runs in column 0: {4,6,2,1,7} sorts to {1,2,4,6,7} and becomes the
            // row ranges 1-2, 4 and 6-7.
            sortInts(selectedIndexes);      // sort indices

            // Merge consecutive indices into row ranges
            Vector selections = new Vector();
            Rectangle selection = null;
            for (int i=0; i<selectedIndexes.length; i++) {
                if (selection == null) {
                    selection = new Rectangle(0, selectedIndexes[i], 1, 1);
                    selections.addElement(selection);
                }
                else if (selectedIndexes[i] == (selection.y+selection.height)) {
                    selection.height++;
                }
                else if (selectedIndexes[i] > (selection.y+selection.height)) {
                    selection = new Rectangle(0, selectedIndexes[i], 1, 1);
                    selections.addElement(selection);
                }
            }

            Rectangle[] selArray = new Rectangle[selections.size()];
            selections.copyInto(selArray);
            select(selArray);
        }
        else {
            deselectAll();
        }
    }


    /**
     * Returns the selected item, or null if
     * no item is currently selected.
     */
    public String getSelectedItem() {
        String selString = null; // return value
        int index = getSelectedIndex();
        // -2 is treated as the no-selection value.
        if (index != -2)
            selString = getItem(index);
        return selString;
    }

    /**
     * Returns the selected items as an array of Strings.
     */
    public String[] getSelectedItems() {
        int[] selIndices = getSelectedIndexes();
        String[] selStrings = new String[selIndices.length];

        // Entries stay null for the -2 no-selection value and for cells with no text.
        for (int i=0; i<selIndices.length; i++)
            if (selIndices[i] != -2)
                selStrings[i] = getItem(selIndices[i]);

        return selStrings;
    }


    /**
     * Get the index of the first visible item.
     */
    public int getVisibleIndex() {
        return getFirstRow();
    }


    //--- Private helper methods -------------------------------------

    private void sortInts(int[] intArray) {
        qsortInts(intArray, 0, intArray.length - 1);
    }


    /**
     * Sorts the inclusive range [left, right] ascending in place, partitioning around the middle
     * element. An empty or one-element range does nothing, which also covers sortInts on an empty
     * array.
     */
    private void qsortInts(int[] array, int left, int right) {
        int pivotElement;
        int leftIndex;
        int rightIndex;

        leftIndex = left;
        rightIndex = right;

        if (right > left) {
            pivotElement = array[((left + right) / 2)];
            while (leftIndex <= rightIndex) {
                // The bound checks keep both scans inside [left, right].
                while ((leftIndex < right) && (array[leftIndex] < pivotElement))
                    leftIndex++;
                while ((rightIndex > left) && (array[rightIndex] > pivotElement))
                    rightIndex--;
                if (leftIndex <= rightIndex) {
                    int tmp = array[leftIndex];
                    array[leftIndex] = array[rightIndex];
                    array[rightIndex] = tmp;
                    // Both indices move past the swapped pair even when it equals the pivot, so
                    // runs of equal values still make progress.
                    leftIndex++;
                    rightIndex--;
                }
            }
            // After partitioning, rightIndex is below leftIndex, and the two sides are sorted
            // separately.
            if (left < rightIndex)
                qsortInts(array, left, rightIndex);
            if (leftIndex < right)
                qsortInts(array, leftIndex, right);
        }
    }

    //--- Test class and main method -----------------------------------------
    private static class MyActionListener implements ActionListener {
        MWListbox fList;

        MyActionListener(MWListbox list) {
            fList = list;
        }

        /**
         * fList stays null here, so a listener made this way must never receive "SelectRow".
         */
        MyActionListener() {
            this(null);
        }

        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            // Setting these selects the row ranges 1-2, 4 and 6-7 once setSelectedIndexes sorts
            // and merges them.
            int[] selectRows = {4,6,2,1,7};

            if (actionCommand == null) {
                System.out.println("Null action command");
                return;
            }

            if (actionCommand.equals("SelectRow")) {
                fList.setSelectedIndexes(selectRows);
            } else {
                System.out.println("actionPerformed: \"" + actionCommand + "\"");
            }
        }
    }

    private static class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // This listener is only added to an MWListbox, so the event source can be cast to one.
            String[] items = ((MWListbox) e.getItemSelectable()).getSelectedItems();
            for (int i = 0; i < items.length; i++) {
                System.out.println("\"" + items[i] + "\"");
            }

            System.out.println("----------------------------------");
        }
    }

    public static void main(String[] args) {
        try {
            MWListbox list = new MWListbox();
            MWFrame frame = new MWFrame("MWListbox Test");

            list.setActionCommand("test action");
            list.addItemListener(new MyItemListener());
            list.addActionListener(new MyActionListener());
            list.getSelectionOptions().setMode(3);

            list.setColumnCount(4);
            list.setExpandColumn(-2);
            list.setAnchorVisible(true);
            list.getColumnOptions().setHeaderVisible(true);
            list.getColumnOptions().setResizable(true);
            list.setColumnWidth(0, 150);

            list.getTableStyle().setEditable(true);

            for (int i = 0; i < 20; i++) {
                String[] items = new String[4];
                for (int j = 0; j < 4; j++)
                    items[j] = "Item " + i + ", Col " + j;
                list.addItem(items);
            }

            frame.add(list, BorderLayout.CENTER);

            MWPanel panel = new MWPanel(new FlowLayout());
            MWButton button = new MWButton("Select Row 3");
            button.setActionCommand("SelectRow");
            button.addActionListener(new MyActionListener(list));
            panel.add(button);
            frame.add(panel, BorderLayout.SOUTH);

            MWCanvas canvas = new MWCanvas(8, 8);
            frame.add(canvas, BorderLayout.NORTH);
            canvas = new MWCanvas(8,8);
            frame.add(canvas, BorderLayout.EAST);
            canvas = new MWCanvas(8,8);
            frame.add(canvas, BorderLayout.WEST);

            frame.setContentSize(new Dimension(400, 300));
            frame.setVisible(true);
        }
        catch (Throwable t) {
            // Any failure while building the window, errors included, is printed instead of ending
            // main.
            t.printStackTrace();
        }
    }
}
