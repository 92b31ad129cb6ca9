package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * A listbox component.
 */
public class MWListbox extends Table {
   /**
    * Creates a new MWListbox with no data.
    */
   public MWListbox() {
      super(0, 1);
      setPreferredTableSize(8, 2);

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

      getSelectionOptions().setSelectBy(1);

      setAutoExpandColumn(-2);

      if (PlatformInfo.getAppearance() == 1) {
         setWindowsNoSelectionFocus(true);
      }
   }

   /**
    * Determines whether a component can be traversed by using the Tab key.  The
    * MWListbox is focus traversable if it is enabled and at least some selection is
    * possible.
    */
   public boolean isFocusTraversable() {
      return isEnabled() && (getSelectionOptions().getMode() != 0);
   }

   /**
    * Gets the one column which should expand to fill the viewable area.
    */
   public int getExpandColumn() {
      return getAutoExpandColumn();
   }

   /**
    * Sets the one column which should expand to fill the viewable area.
    */
   public void setExpandColumn(int column) {
      setAutoExpandColumn(column);
   }

   /**
    * Determines whether the listbox is editable.
    */
   public boolean isEditable() {
      return getTableStyle().isEditable();
   }

   /**
    * Sets whether the listbox is editable.
    */
   public void setEditable(boolean editable) {
      getTableStyle().setEditable(editable);
   }

   /**
    * Determines whether the column headers are visible.
    */
   public boolean isHeaderVisible() {
      return getColumnOptions().isHeaderVisible();
   }

   /**
    * Sets whether the column headers are visible.
    */
   public void setHeaderVisible(boolean visible) {
      getColumnOptions().setHeaderVisible(visible);
   }

   /**
    * Returns the headers for this listbox, as an array of Strings.
    */

   public String[] getHeaders() {
      String[] headers = new String[getColumnCount()];

      for (int ii = 0; ii < headers.length; ii++) {
         // Header data that is not a String gives "", so the result never holds null entries.
         Object data = getColumnHeaderData(ii);
         if (data instanceof String) {
            headers[ii] = (String)data;
         } else {
            headers[ii] = "";
         }
      }

      return headers;
   }

   /**
    * Sets the headers from an array of Strings.
    */
   public void setHeaders(String[] headers) {
      if (headers != null) {
         // Headers beyond the column count are ignored. Columns without a matching header keep
         // their current header. A null array changes nothing.
         for (int ii = 0; ii < headers.length && ii < getColumnCount(); ii++) {
            setColumnHeaderData(ii, headers[ii]);
         }
      }
   }

   /**
    * Gets the number of columns in this MWListbox.
    */
   public int getColumnCount() {
      return getData().getWidth();
   }

   /**
    * Sets the number of columns in this MWListbox.
    */
   public void setColumnCount(int count) {
      // Counts of zero or less are ignored, and an unchanged width skips setWidth.
      if (count > 0 && count != getData().getWidth()) {
         getData().setWidth(count);
      }
   }

   /**
    * Gets whether more than one item can be selected at a time.
    */
   public boolean getMultiSelection() {
      boolean multi = false;
      // A mode outside 0 to 3 falls through and reports false.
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
    * Sets whether more than one item can be selected at a time.
    */
   public void setMultiSelection(boolean multi) {
      // Mode 3 is the multi-selection mode, and false always chooses mode 1. This means a listbox
      // in mode 0 becomes selectable after this call.
      if (multi) {
         getSelectionOptions().setMode(3);
      } else {
         getSelectionOptions().setMode(1);
      }
   }

   /**
    * Adds a String to the end of this component's items.
    */
   public void addItem(String item) {
      addItem((Object)item, -1);
   }

   /**
    * Adds a String to this component's items at any position.
    */
   public void addItem(String item, int position) {
      // The cast is required. Without it, this call resolves to addItem(String, int) itself and
      // recurses until the stack overflows.
      addItem((Object)item, position);
   }

   /**
    * Adds an Object to the end of this component's items.  The Object must represent
    * exactly one row of data.
    */
   public void addItem(Object item) {
      addItem(item, -1);
   }

   /**
    * Adds an Object to this component's items at any position.
    */
   public void addItem(Object item, int position) {
      Object[] data;

      // An Object[] is taken as a whole row, one element per column. Any other object becomes a
      // single cell in column 0.
      if (item instanceof Object[]) {
         data = (Object[])item;
      } else {
         data = new Object[1];
         data[0] = item;
      }

      addItem(data, position);
   }

   /**
    * Adds cell data to the end of this component's items.
    */
   public void addItem(Object[] items) {
      addItem(items, -1);
   }

   /**
    * Adds cell data to this component's items at any position.
    */
   public void addItem(Object[] items, int position) {
      int width = getData().getWidth();

      // -1 means append. With 5 rows the new row goes at index 5.
      if (position == -1) {
         position = getData().getHeight();
      }

      getData().addRows(position, 1);

      // Elements beyond the column count are dropped. Columns beyond items.length are left as
      // addRows created them. For example, width 4 with 2 items sets only columns 0 and 1.
      for (int ii = 0; ii < width && ii < items.length; ii++) {
         getData().setData(position, ii, items[ii]);
      }
   }

   /**
    * Removes an item by index.
    */
   public void removeItem(int position) {
      getData().removeRows(position, 1);
   }

   /**
    * Removes an item by String (identical Strings are removed).
    */
   public void removeItem(String item) {
      if (item != null) {
         for (int ii = 0; ii < getData().getHeight(); ii++) {
            // Only column 0 is compared. After a removal the following rows shift up one place, so
            // ii is decremented to re-test the same index. Otherwise the second of two adjacent
            // matches would be skipped.
            if (item.equals(getData().getDataAsText(ii, 0))) {
               removeItem(ii);
               ii--;
            }
         }
      }
   }

   /**
    * Removes all items from this component's list.
    */
   public void removeAllItems() {
      // Clears the selection before the rows go, so no selection is left pointing at removed rows.
      deselectAll();
      getData().setHeight(0);
   }

   /**
    * Gets the number of items in this component's list.
    */
   public int getItemCount() {
      return getData().getHeight();
   }

   /**
    * Returns the item at a specified index.
    */
   public String getItem(int index, int column) {
      /* Only allow conversion of simple types to a string. */
      String item = null;

      // An out-of-range index or column returns null instead of throwing. Cell types other than
      // the three below also return null.
      if ((index >= 0) && (index < getItemCount()) && column >= 0 && column < getColumnCount()) {
         Object cellData = getCellData(index, column);

         if (cellData instanceof String) {
            item = (String)cellData;
         } else if (cellData instanceof Character) {
            item = ((Character)cellData).toString();
         } else if (cellData instanceof LabeledImageResource) {
            item = ((LabeledImageResource)cellData).getLabel();
         }
      }

      return item;
   }

   /**
    * Returns the item in column 0 at a specified index.
    */
   public String getItem(int index) {
      return getItem(index, 0);
   }

   /**
    * Gets all items from this component's list.
    */
   public String[] getItems() {
      int count = getData().getHeight();

      String[] items = new String[count];

      for (int ii = 0; ii < count; ii++) {
         // Unlike getItem, an unconvertible cell gives "" rather than null, and a
         // LabeledImageResource label is not used.
         Object cellData = getCellData(ii, 0);

         if (cellData instanceof String) {
            items[ii] = (String)cellData;
         } else if (cellData instanceof Character) {
            items[ii] = ((Character)cellData).toString();
         } else {
            items[ii] = "";
         }
      }

      return items;
   }

   /**
    * Sets all items from this component's list.
    */
   public void setItems(String[] items) {
      int oldRowCount = getData().getHeight();
      // items must not be null, since its length is read directly.
      int newRowCount = items.length;

      if (newRowCount != oldRowCount) {
         getData().setHeight(newRowCount);
      }

      // Only column 0 is written. Other columns of rows that already existed keep their old data.
      for (int ii = 0; ii < newRowCount; ii++) {
         getData().setData(ii, 0, items[ii]);
      }

      /* Forcing autosizing of scrollbar when items are resized. */
      layoutScrollbars();
   }

   /**
    * Returns the selected item index.
    */
   public int getSelectedIndex() {
      return getFirstSelectedRow();
   }

   /**
    * Sets the selected item index.
    */
   public void setSelectedIndex(int row) {
      select(row, 0);
   }

   /**
    * Gets an array of all selected item indexes.
    */
   public int[] getSelectedIndexes() {
      return getSelectedRows();
   }

   /**
    * Sets an array of all selected item indexes.
    */
   public void setSelectedIndexes(int[] rows) {
      if ((rows != null) && (rows.length > 0)) {
         // Sorts the caller's array in place, so the caller sees it reordered. Sorted rows are
         // merged into one-column rectangles. For example, {4, 6, 2, 1, 7} becomes {1, 2, 4, 6,
         // 7}, giving rectangles y=1 h=2, y=4 h=1 and y=6 h=2.
         sortInts(rows);
         Vector list = new Vector();

         Rectangle currentRect = null;

         for (int ii = 0; ii < rows.length; ii++) {
            if (currentRect == null) {
               currentRect = new Rectangle(0, rows[ii], 1, 1);
               list.addElement(currentRect);
            } else if (rows[ii] == (currentRect.y + currentRect.height)) {
               currentRect.height++;
            } else if (rows[ii] > (currentRect.y + currentRect.height)) {
               currentRect = new Rectangle(0, rows[ii], 1, 1);
               list.addElement(currentRect);
            }
         }

         Rectangle[] rects = new Rectangle[list.size()];
         list.copyInto(rects);

         select(rects);
      } else {
         // A null or empty array clears the selection instead of selecting nothing new.
         deselectAll();
      }
   }

   /**
    * Gets the selected item's String.
    */
   public String getSelectedItem() {
      String item = null;
      int index   = getSelectedIndex();

      // -2 is treated here as the no-selection value.
      if (index != -2) {
         item = getItem(index);
      }

      return item;
   }

   /**
    * Gets an array of all selected items from this component's list.
    */
   public String[] getSelectedItems() {
      int[] indexes    = getSelectedIndexes();
      String[] strings = new String[indexes.length];

      for (int ii = 0; ii < indexes.length; ii++) {
         // Entries for a -2 index stay null.
         if (indexes[ii] != -2) {
            strings[ii] = getItem(indexes[ii]);
         }
      }

      return strings;
   }

   /**
    * Returns the first visible item index.
    */
   public int getVisibleIndex() {
      return getFirstRow();
   }

   private void sortInts(int[] array) {
      qsortInts(array, 0, array.length - 1);
   }

   private void qsortInts(int array[], int start, int end) {
      int part = start;
      int ll   = start;
      int rr   = end;

      if (end > start) {
         part = array[(start + end) / 2];

         while (ll <= rr) {
            // The bounds checks keep both scans inside start..end. The pivot value comes from the
            // middle element. After the loop, rr < ll, and the two sub-ranges are sorted
            // recursively.
            while ((ll < end) && (array[ll] < part)) {
               ll++;
            }

            while ((rr > start) && (array[rr] > part)) {
               rr--;
            }

            if (ll <= rr) {
               int temp   = array[ll];
               array[ll]  = array[rr];
               array[rr]  = temp;
               ll++;
               rr--;
            }
         }

         if (start < rr) {
            qsortInts(array, start, rr);
         }

         if (ll < end) {
            qsortInts(array, ll, end);
         }
      }
   }

   /* The following test code allows MWListbox to be run in stand off mode from Mwt. */
   private static class MyActionListener implements ActionListener {
      MWListbox fList;

      MyActionListener(MWListbox list) {
         fList = list;
      }

      MyActionListener() {
         this(null);
      }

      public void actionPerformed(ActionEvent event) {
         String command = event.getActionCommand();
         int[] indexes = { 4, 6, 2, 1, 7 };

         if (command == null) {
            System.out.println("Null action command");
         } else if (command.equals("SelectRow")) {
            fList.setSelectedIndexes(indexes);
         } else {
            System.out.println("actionPerformed: " + "\"" + command + "\"");
         }
      }
   }

   private static class MyItemListener implements ItemListener {
      public void itemStateChanged(ItemEvent event) {
         String strings[] = ((MWListbox)event.getItemSelectable()).getSelectedItems();

         for (int ii = 0; ii < strings.length; ii++) {
            System.out.println("\"" + strings[ii] + "\"");
         }
         System.out.println("----------------------------------");
      }
   }

   public static void main(String[] args) {
      try {
         MWListbox list = new MWListbox();
         MWFrame frame  = new MWFrame("MWListbox Test");

         list.setActionCommand("test action");
         list.addItemListener(new MyItemListener());
         // This listener has no list, so it only prints the list's "test action" command. The
         // button's listener below is the one that receives the list.
         list.addActionListener(new MyActionListener());

         // Mode 3 matches setMultiSelection(true).
         list.getSelectionOptions().setMode(3);
         list.setColumnCount(4);
         list.setExpandColumn(-2);
         list.setAnchorVisible(true);
         list.getColumnOptions().setHeaderVisible(true);
         list.getColumnOptions().setResizable(true);
         list.setColumnWidth(0, 150);
         list.getTableStyle().setEditable(true);

         /* Add some items */
         for (int ii = 0; ii < 20; ii++) {
            String items[] = new String[4];
            for (int jj = 0; jj < 4; jj++) {
               items[jj] = "Item " + ii + ", Col " + jj;
            }
            list.addItem(items);
         }

         frame.add(list, "Center");

         MWPanel panel     = new MWPanel(new FlowLayout());
         MWButton selButton = new MWButton("Select Row 3");
         selButton.setActionCommand("SelectRow");
         selButton.addActionListener(new MyActionListener(list));
         panel.add(selButton);
         frame.add(panel, "South");

         frame.add(new MWCanvas(8, 8), "North");
         frame.add(new MWCanvas(8, 8), "East");
         frame.add(new MWCanvas(8, 8), "West");

         frame.setContentSize(new Dimension(400, 300));
         frame.setVisible(true);
      }
      catch (Throwable t) {
         t.printStackTrace();
      }
   }
}
