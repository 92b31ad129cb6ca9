package com.mathworks.mwswing;

import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * An extension of the SortableTable class that internally wraps
 * its table model in a TableSorter. If the client updates the model
 * properly (e.g. <code>fireTableChanged</code> on <code>
 * AbstractTableModel</code>), the sorting will remain in force.
 * <p>
 * Sorting is performed (in order of priority):
 * <ul>
 * <li> By the presorted column of a <code>PresortedTableModel</code>
 * <li> By Column, using the comparator registered with
 *      <code>setColumnComparator(int column, Comparator comparator)</code>
 * <li> By Column Class: subclasses of <code>Number</code>, <code>Date</code>,
 *      <code>String</code>, <code>Boolean</code>
 * <li> Otherwise by the <code>toString()</code> values of the cells
 * </ul>
 * <p>
 * <code>sortByColumn(column, direction)</code> sorts programmatically (without UI).
 * It is also used when called from the UI.
 */
public class DefaultSortableTable extends AbstractSortableTable		
{
    /**
     * Records the arguments of the last sortByColumn call. Before any call both read 0 (column 0,
     * ascending) while rows still show in model order.
     */
    private int fSortColumn = 0;	 
    private int fSortDirection = 0;	
    

    /**
     * Creates a default DefaultSortableTable with a default data model,
     * default column model, and default selection model.
     */
    public DefaultSortableTable() 
    {
        super();
        // The sorter wraps an empty default model, so sorting and comparators work before a
        // model is set.
        setModel(new TableSorter(new DefaultTableModel()));
    }
    
    /**
     * Constructs a DefaultSortableTable with numRow rows and numColumn
     * columns of empty cells using a default model, a default column model,
     * and a default selection model.
     *
     * @param numRows   the number of rows the table holds
     * @param numColumns the number of columns the table holds
     * @see DefaultTableModel
     */
    public DefaultSortableTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        // A new DefaultTableModel of the same shape is wrapped, and setModel replaces whatever
        // model the superclass built.
        setModel(new TableSorter(new DefaultTableModel(numRows, numColumns)));
    }
    
    /**
     * Constructs a DefaultSortableTable to display the values in the two dimensional array,
     * rowData, with column names, columnNames.  The DefaultSortableTable column model and
     * selection model are created by default.
     *
     * @param rowData the data for the new table
     * @param columnNames names of each column
     */
    public DefaultSortableTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        setModel(new TableSorter(new DefaultTableModel(rowData, columnNames)));
    }
    
    /**
     * Constructs a DefaultSortableTable to display the values in the model.
     * A default column model and selection model are
     * created by default.
     *
     * @param dm        the data model for the table
     */
    public DefaultSortableTable(TableModel dm) {
        super(dm);
        // The caller's model is wrapped directly. Edits and its change events reach the sorter,
        // because TableMap registers itself as a listener.
        setModel(new TableSorter(dm));
    }
    
    /**
     * Constructs a DefaultSortableTable to display the values in the model and using
     * the specified column model.  A default selection model is
     * created by default.
     *
     * @param dm        the data model for the table
     * @param cm        the column model for the table
     */
    public DefaultSortableTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        setModel(new TableSorter(dm));
    }
    
    /**
     * Constructs a DefaultSortableTable to display the values in the model
     * using the specified column and selection models.
     *
     * @param dm        the data model for the table
     * @param cm        the column model for the table
     * @param sm        the row selection model for the table
     */
    public DefaultSortableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        setModel(new TableSorter(dm));
    }
    
    /**
     * Constructs a DefaultSortableTable to display the values in the Vector of Vectors, 
     * rowData, with column names, columnNames.  The DefaultSortableTable column model and
     * selection model are created by default.
     *
     * @param rowData the data for the new table
     * @param columnNames names of each column
     */
    public DefaultSortableTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        setModel(new TableSorter(new DefaultTableModel(rowData, columnNames)));
    }
    
    /**
     * Returns the index of the column used for sorting.
     * 
     * @return index of the column last passed to <code>sortByColumn</code>
     */
    public int getSortColumn()
    {
        return fSortColumn;
    }

    /**
     * Returns the sorting direction.
     * 
     * @return sorting direction, 0 if it is in ascending order, any other value otherwise
     */
    public int getSortDirection()
    {
        return fSortDirection;
    }   
    
    /**
     * Every model ends up inside a TableSorter, so the casts in setColumnComparator and
     * getColumnComparator hold. A sorter passed in is used as is rather than wrapped twice. A
     * fresh sorter starts in model order with no comparators.
     */
    public void setModel(TableModel dm) 
    {
        if (dm instanceof TableSorter)
        {
            super.setModel(dm);            
        }
        else
        {
            super.setModel(new TableSorter(dm));
        }
    }    
           
    /**
     * Sorts the Table using the direction and column specified. 
     * 0 means ascending, and all other values mean descending.
     * 
     * @param column the column to sort by
     * @param direction the direction of sorting
     */
    public void sortByColumn(int column, int direction)
    {
        TableModel model = getModel();
        if (model instanceof TableSorter)
        {
            ((TableSorter) model).sortByColumn(column, direction == 0 ? true : false);
        }     
        
        // The fields are updated and the event fired even when the model is not a sorter.
        fSortColumn = column;
        fSortDirection = direction;
        
        fireSortingChangeEvent();
    } 
    
    /**
     * Register a column specific sorting algorithm for the given column.
     * Setting comparator to <code>null</code> restores the table default sorting.<br>
     * Note - for the presorted column of a <code>PresortedTableModel</code> the
     * registered comparator is ignored.
     * 
     * @param column column for which to register comparator 
     * @param comparator new sorting algorithm
     */    
    public void setColumnComparator(int column, Comparator comparator)
    {
        ((TableSorter) getModel()).setColumnComparator(column, comparator);
    }
    
    // Maps a displayed (sorted) row to the corresponding row of the underlying model
    protected int convertRowIndexToUnderlyingModel(int row) 
    {		
        // Maps view row to model row. For example, with indexes {2, 0, 1}, row 0 gives 2. Rows at
        // or past indexes.length pass through unchanged. This reads indexes directly without
        // checkModel(), so it reflects the last sort.
        int rowIndex = row;
        TableModel model = getModel();
        
        if (model instanceof TableSorter)
        {
            int[] indexes = ((TableSorter) model).indexes;            
            if (indexes.length > row)
            {
                rowIndex = indexes[row];                
            }
        }        
        
        return rowIndex;
    } 

    /**
     * Returns the comparator used for a given column
     */
    public Comparator getColumnComparator(int column)
    {
        return ((TableSorter) getModel()).getColumnComparator(column);
    }
    
    /**
     * View row r shows model row indexes[r]. Sorting is a stable merge over that permutation, and
     * only one sorting column is ever kept.
     */
    class TableSorter extends TableMap implements RestrictedSortTableModel { 

        /**
         * After reallocateIndexes this is a permutation of 0..rowCount-1.
         */
        private int [] indexes;        
        private Vector sortingColumns = new Vector();
        private boolean ascending = true;
        /**
         * Counts comparisons since the last sort. It is reset in sort() and otherwise only
         * incremented.
         */
        private int compares;
        /**
         * -1 means no presorted column.
         */
        private int fPresortColumn = -1;
        private int fPresortDirection = 0;
        private int[] fUnsortableColumns = new int[0];
        /**
         * Sized to the column count when the model is set or its columns change. Columns past that
         * size throw ArrayIndexOutOfBoundsException in the get and set methods.
         */
        private Comparator[] fComparators;
        
        public TableSorter() {
            indexes = new int[0]; // for consistency
            fComparators = new Comparator[0];
        }

        public TableSorter(TableModel model) {
            setModel(model);
        }

        /**
         * The base model must be stored first because reallocateIndexes reads it. Presort and
         * unsortable values are overwritten only when the new model supplies them; otherwise
         * earlier values stay.
         */
        public void setModel(TableModel model) {
            super.setModel(model);
            
            if (model instanceof PresortedTableModel)
            {
                PresortedTableModel p = (PresortedTableModel) model;
                fPresortColumn = p.getPresortedColumn();
                fPresortDirection = p.getPresortedDirection();
            }
            if (model instanceof RestrictedSortTableModel)
            {
                fUnsortableColumns = ((RestrictedSortTableModel) model).getUnsortableColumns();
            }
            int columnCount = model.getColumnCount();
            // Replacing the array drops every comparator registered for the previous model.
            fComparators = new Comparator[columnCount];
            reallocateIndexes();
        }
        
        public int[] getUnsortableColumns()
        {
            return fUnsortableColumns;
        }
        
        public void setColumnComparator(int column, Comparator comparator)
        {
            fComparators[column] = comparator;
        }
        
        public Comparator getColumnComparator(int column)
        {
            return fComparators[column];
        }

        public int compareRowsByColumn(int row1, int row2, int column) 
        {
            // The presorted column is ordered by model row index, since the model already delivers
            // rows in that order. For rows 3 and 5 the result is -1 when fPresortDirection is 0,
            // else 1. The column != -1 test keeps the "none" marker from matching.
            if (column != -1 && column == fPresortColumn) 
            {
                if (row1 == row2)
                {
                    return 0;
                }
                else if (row1 < row2)
                {
                    return fPresortDirection == 0 ? -1 : 1;
                }
                else
                {
                    return fPresortDirection == 0 ? 1 : -1;
                }
            } 
            
            TableModel data = model;
            Object o1 = data.getValueAt(row1, column);
            Object o2 = data.getValueAt(row2, column);
            
            // Null sorts before any non-null value. compare() negates the result for descending,
            // which puts nulls last.
            if (o1 == null && o2 == null) 
            {
                return 0;
            }
            if (o1 == null) 
            { 
                return -1;
            } 
            else if (o2 == null) 
            { 
                return 1;
            }
            
            // if there is a column specific comparator defined return that comparator->compare
            if (column < fComparators.length && fComparators[column] != null)
            {
                 // A registered comparator wins over the class rules, though not over the presort
                 // rule. It only ever receives non-null values.
                 return fComparators[column].compare(o1, o2);
            }
            else
            {        
                // The Class objects are looked up once and cached in the static fields.
                Class columnClass = model.getColumnClass(column);                                
                // This matches only classes whose direct superclass is Number, such as Integer or
                // Double. A column class of Number itself falls through to the toString
                // comparison. NaN compares equal to everything here.
                if (columnClass.getSuperclass() == (numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass)) 
                {
                    double v1 = ((Number) data.getValueAt(row1, column)).doubleValue();
                    double v2 = ((Number) data.getValueAt(row2, column)).doubleValue();
                    if (v1 < v2) 
                    {
                        return -1;
                    } 
                    else if (v1 > v2) 
                    {
                        return 1;
                    } 
                    else 
                    {
                        return 0;
                    }
                } 
                else if (columnClass == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) 
                {
                        
                    // The match is on the exact class, so a Date subclass falls through to the
                    // toString comparison.
                    long n1 = ((Date) data.getValueAt(row1, column)).getTime();
                    long n2 = ((Date) data.getValueAt(row2, column)).getTime();
                    if (n1 < n2) 
                    {
                        return -1;
                    } 
                    else if (n1 > n2) 
                    {
                        return 1;
                    } 
                    else 
                    {
                        return 0;
                    }
                } 
                else if (columnClass == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) 
                {
                    // String.compareTo orders by UTF-16 code unit and is case-sensitive, so "Z"
                    // sorts before "a".
                    int val = ((String) data.getValueAt(row1, column)).compareTo((String) data.getValueAt(row2, column));
                    if (val < 0) 
                    {
                        return -1;
                    } 
                    else if (val > 0) 
                    {
                        return 1;
                    } 
                    else 
                    {
                        return 0;
                    }
                } 
                else if (columnClass == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)) 
                {
                    // false sorts before true.
                    boolean v1 = ((Boolean) data.getValueAt(row1, column)).booleanValue();
                    boolean v2 = ((Boolean) data.getValueAt(row2, column)).booleanValue();
                    if (v1 == v2) 
                    {
                        return 0;
                    } 
                    else if (v1) 
                    {
                        return 1;
                    } 
                    else 
                    {
                        return -1;
                    }
                } 
                else
                {
                    // fallback: convert to string
                    String val1 = data.getValueAt(row1, column).toString();
                    // Lexicographic on text, so "10" sorts before "9".
                    String val2 = data.getValueAt(row2, column).toString();
                    int val = val1.compareTo(val2);
                    if (val < 0) 
                    {
                        return -1;
                    } 
                    else if (val > 0) 
                    {
                        return 1;
                    } 
                    else 
                    {
                        return 0;
                    }
                }     
            }
        }

        /*
         * Each call to sort just overwrites the indexes array with the
         * correct order for the current sorting column and direction
         */
        public int compare(int row1, int row2) {                                       
            // Ties return 0. Because the merge takes the left run on <= 0, equal rows keep their
            // model order in both directions.
            compares++;                          
            for (int level = 0; level < sortingColumns.size(); level++) 
            {
                int column = ((Integer) sortingColumns.elementAt(level)).intValue();
                int result = compareRowsByColumn(row1, row2, column);
                if (result != 0) 
                {
                    return ascending ? result : -result;
                }
            }
            return 0;
        }

        public void reallocateIndexes() {
            // Discards the current order and resets to the identity mapping, e.g. {0, 1, 2}.
            int rowCount = model.getRowCount();
             
            // Set up a new array of indexes with the right number of elements
            // for the new data model.
            indexes = new int[rowCount];
             
            // Initialise with the identity mapping.
            for (int row = 0; row < rowCount; row++) 
            {
                indexes[row] = row;
            }
        }

        public void tableChanged(TableModelEvent e) 
        {            
            // Any model change rebuilds and re-sorts before forwarding, so listeners only see the
            // sorted view. Only element 0 is used, since sortByColumn keeps a single column.
            reallocateIndexes();
            if (fComparators.length != model.getColumnCount())
            {
                fComparators = Arrays.copyOf(fComparators, model.getColumnCount());
            }

            // now sort in the existing order
            if (sortingColumns.size() > 0)
            {
                sortByColumn(((Integer) sortingColumns.elementAt(0)).intValue(), ascending);
            }
            super.tableChanged(e);
        }
         
        public void checkModel() {
            // A row-count mismatch means the model changed without an event. The warning is
            // printed only off the event dispatch thread, and the view is re-sorted either way.
            if (indexes.length != model.getRowCount()) 
            {
                if (!(SwingUtilities.isEventDispatchThread()))
                {
                    System.err.println("Sorter not informed of a change " +
                        "to the model.");
                    Thread.currentThread().dumpStack();
                }
                sort(this);
            }
        }

        public void sort(Object sender) {
            // Resetting first makes the clone the identity order. shuttlesort reads from the copy
            // and writes the result into indexes.
            reallocateIndexes();
             
            compares = 0;
            shuttlesort(indexes.clone(), indexes, 0, indexes.length);
        }

        
        /**
         * A merge sort over [low, high) that alternates the roles of from and to at each level, so
         * the merged result lands in to. For low 0 and high 5, the halves are [0,2) and [2,5).
         */
        public void shuttlesort(int[] from, int[] to, int low, int high) {
            if (high - low < 2) 
            {
                return;
            }
            int middle = (low + high)/2;
            shuttlesort(to, from, low, middle);
            shuttlesort(to, from, middle, high);
            
            int p = low;
            int q = middle;
            
            /* This is an optional short-cut; at each recursive call,
            check to see if the elements in this subset are already
            ordered.  If so, no further comparisons are needed; the
            sub-array can just be copied.  The array must be copied rather
            than assigned otherwise sister calls in the recursion might
            get out of sinc.  When the number of elements is three they
            are partitioned so that the first set, [low, mid), has one
            element and and the second, [mid, high), has two. We skip the
            optimisation when the number of elements is three or less as
            the first compare in the normal merge will produce the same
            sequence of steps. */
            
            if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0) 
            {
                for (int i = low; i < high; i++) 
                {
                    to[i] = from[i];
                }
                return;
            }
            
            // A normal merge.
            
            for(int i = low; i < high; i++) 
            {
                // Taking from the left run on <= 0 keeps the sort stable.
                if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) 
                {
                    to[i] = from[p++];
                } 
                else 
                {
                    to[i] = from[q++];
                }
            }
        }

        public void swap(int i, int j) {
           int tmp = indexes[i];
           indexes[i] = indexes[j];
           indexes[j] = tmp;
        }
         
        // The mapping only affects the contents of the data rows.
        // Pass all requests to these rows through the mapping array: "indexes".
        public Object getValueAt(int aRow, int aColumn) 
        {
            // Checked first so a grown or shrunk model is re-sorted before indexes is read.
            checkModel();
            return model.getValueAt(indexes[aRow], aColumn);
        }
         
        public void setValueAt(Object aValue, int aRow, int aColumn) 
        {
            checkModel();
            model.setValueAt(aValue, indexes[aRow], aColumn);
        }
         
        public void sortByColumn(int column, boolean ascending) 
        {
            this.ascending = ascending;
            // Sorting always uses exactly one column; earlier sort keys are dropped.
            sortingColumns.removeAllElements();
            sortingColumns.addElement(new Integer(column));
            sort(this);
            // Calls TableMap's tableChanged directly. The override in TableSorter would reallocate
            // and sort a second time.
            super.tableChanged(new TableModelEvent(this));
        }
    }
    
    // TableMap provides default implementations for the methods in the 
    // TableModel interface and implements the TableModelListener
    // interface.  By default it simply passes events from the model
    // straight on to any listeners of itself.  This makes it
    // very simple to build TableModel adapters by subclassing TableMap.
         
    class TableMap extends AbstractTableModel implements TableModelListener {
        protected TableModel model;

        public TableModel getModel() 
        {
            return model;
        }

        public void setModel(TableModel model) 
        {
            this.model = model;
            // A null model throws NullPointerException here.
            model.addTableModelListener(this);
        }

        public Object getValueAt(int aRow, int aColumn) 
        {
            return model.getValueAt(aRow, aColumn);
        }
        
        public void setValueAt(Object aValue, int aRow, int aColumn) 
        {
            model.setValueAt(aValue, aRow, aColumn);
        }
        
        public int getRowCount() 
        {
            // A null model reports zero rows and columns, which is the state of the no-argument
            // sorter.
            return (model == null) ? 0 : model.getRowCount();
        }
        
        public int getColumnCount() 
        {
            return (model == null) ? 0 : model.getColumnCount();
        }

        public String getColumnName(int aColumn) 
        {
            return model.getColumnName(aColumn);
        }
        
        public Class getColumnClass(int column) 
        {
            return model.getColumnClass(column);
        }
        
        public boolean isCellEditable(int row, int column) 
        {
            return model.isCellEditable(row, column);
        }
        
        public void tableChanged(TableModelEvent e) 
        {
            fireTableChanged(e);
        }        
    }
    
    //
    // Class loading helper
    //
    
    private static Class numberClass;
    private static Class dateClass;
    private static Class stringClass;
    private static Class booleanClass;
    
    /**
     * Loads a class by name, failing with a NoClassDefFoundError
     */
    static Class classForName(String name) 
    {
        try 
        {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException ex) 
        {
            // Turns the checked exception into an error so callers need no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }    
}
