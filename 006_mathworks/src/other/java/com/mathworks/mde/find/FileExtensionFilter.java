/*
 * Shows an editable, sortable list of file extensions, each with a check box, loaded from and
 * saved back to FindFilesPrefs as semicolon-separated strings. getItems parses the full list and
 * the checked subset into ExtItem objects held in sExtItems, which MyTableModel wraps by
 * reference. MyTableSorter sits between that model and MyTable, mapping view rows to model rows
 * under the active sort directives. The Add, Remove and Restore actions change rows through the
 * sorter, and OK writes the rows back to preferences in view order before hiding the dialog. The
 * static sThis and sTable fields point at the most recently constructed dialog and table, and the
 * actions and header mouse handler act on those.
 */
package com.mathworks.mde.find;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FileExtensionFilter extends MJDialog
{
    /**
     * Sorting layer between MyTableModel and the table; every read or write by view row index goes
     * through it so the index is translated to a model row first.
     */
    private MyTableSorter fSorter;
    private MJTextField fAddText;
    /**
     * Static, overwritten by each constructor; OkAction hides whichever dialog was constructed
     * last.
     */
    private static FileExtensionFilter sThis;
    /**
     * Static so the header MouseHandler inside the static nested MyTableSorter can reach the
     * table; reassigned by each constructor.
     */
    private static MyTable sTable;
    /**
     * Same Vector object that MyTableModel holds, so getItems and restoreDefaults change the
     * model's rows directly.
     */
    private Vector sExtItems = new Vector();

    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources"
                                                              + ".RES_FindFilesExtFilter");
    /**
     * Shared Boolean instances written into column 0; ExtItem.getBooleanState returns these same
     * two objects.
     */
    private static final Boolean OFF = new Boolean(false);
    private static final Boolean ON = new Boolean(true);
    public FileExtensionFilter(Frame theFrame)
    {
        super(theFrame, false);
        setTitle(sRes.getString("title.FindFilesFilter"));
        getAccessibleContext().setAccessibleName(sRes.getString("title.FindFilesFilter"));
        // Must be set before any action fires, since OkAction hides the dialog through this static
        // reference.
        sThis = this;
        this.setName("FileExclusionDialog");
        Container c = this.getContentPane();
        c.setLayout(new BorderLayout());

        // top panel with Add label, text field, add button
        GridBagLayout gbl = new GridBagLayout();
        MJPanel topPanel = new MJPanel(gbl);
        GridBagConstraints gbc = new GridBagConstraints();

        // Overall top panel setup, gbc
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(3,5,3,5);
        //  add the label identifying the text field as such
        MJMultilineLabel infoLabel = new MJMultilineLabel(sRes.getString("text.helpfulAdd"), true);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(infoLabel, gbc);
        topPanel.add(infoLabel);

        // add the text field and the Add button
        AddAction addAction = new AddAction();
        fAddText = new MJTextField(5);
        fAddText.setName("AddExtensionField");
        fAddText.addActionListener(addAction);
        fAddText.getAccessibleContext().setAccessibleName(sRes.getString("text.helpfulAdd"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE: the text field runs up to the
        // next-to-last cell, leaving the last cell in the row for the Add button.
        gbc.gridwidth = -1;
        gbl.setConstraints(fAddText, gbc);
        topPanel.add(fAddText);

        MJButton addButton = new MJButton(addAction);
        addButton.setName("AddExtButton");
        addButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Add"));
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(3,0,3,3);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        // keep the button at its preferred size
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(addButton, gbc);
        topPanel.add(addButton);
        topPanel.setBorder(BorderFactory.createCompoundBorder(
                         BorderFactory.createEmptyBorder(4,4,4,4),
                         BorderFactory.createEtchedBorder()));


        // Add central table with titles
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.gridwidth = 2;

        // Column 0 holds the check box state and column 1 the extension text, matching
        // MyTableModel.getValueAt.
        String [] columnNames = new String[] {sRes.getString("table.column1"),           
                                              sRes.getString("table.column2")};

        // Must run before the model is built, because the model is given sExtItems and reads its
        // rows from it.
        getItems();

        MyTableModel model = new MyTableModel(sExtItems, columnNames);
        fSorter = new MyTableSorter(model);
        sTable = new MyTable(fSorter);
        sTable.setRowSelectionAllowed(true);
        sTable.setColumnSelectionAllowed(false);
        sTable.setCellViewerEnabled(true);
        sTable.getColumnModel().getColumn(0).setPreferredWidth(40);
        sTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        // Column widths stay at their preferred 40 and 300 pixels instead of stretching to the
        // viewport.
        sTable.setAutoResizeMode(MJTable.AUTO_RESIZE_OFF);
        sTable.setShowGrid(false);
        
        // Wrap JTable in a JScrollPane.
        MJScrollPane extTablePane = new MJScrollPane(sTable);
        extTablePane.setHorizontalScrollBarPolicy(
                MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        extTablePane.setPreferredSize(new Dimension(250, 200));
        extTablePane.getViewport().setBackground(Color.white);

        // sort by the extension column, ascending order
        fSorter.setTableHeader(sTable.getTableHeader());
        // Column 1 is the extension column; Row.compareTo lower-cases it, so ".M" and ".m" sort
        // together.
        fSorter.setSortingStatus(1, MyTableSorter.ASCENDING);

        sTable.setName("ExtensionsTable");
        sTable.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));

        gbc.gridx = 0;
        gbc.gridy = 2;
        // The table spans grid rows 2 to 4; gridheight is reset to 1 afterwards so later
        // components get single-row cells.
        gbc.gridheight = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(extTablePane, gbc);
        topPanel.add(extTablePane);
        gbc.gridheight = 1;

        extTablePane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(4,4,4,4),
                                                    extTablePane.getBorder()));

        // buttons Remove, Restore
        MJPanel pbuts = new MJPanel();
        final MJButton removeButton = new MJButton(new RemoveAction());
        removeButton.setName("RemoveExtButton");
        removeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Remove"));
        final MJButton restoreButton = new MJButton((new RestoreAction()));
        restoreButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Restore"));
        restoreButton.setName("RestoreButton");

        pbuts.add(removeButton);
        pbuts.add(restoreButton);
        pbuts.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        // Row 5 is the first grid row below the three rows taken by the table.
        gbc.gridy = 5;
        gbl.setConstraints(pbuts, gbc);
        topPanel.add(pbuts);

        //
        // Bottom panel
        //

        GridBagLayout gbl2 = new GridBagLayout();
        MJPanel bottomPanel = new MJPanel(gbl2);
        GridBagConstraints gbc2 = new GridBagConstraints();
        
        // Overall bottomPanel setup
        gbc2.insets = new Insets(3,5,3,5);
        gbc2.weightx = 1;
        gbc2.weighty = 1;
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.gridwidth = 1;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.anchor = GridBagConstraints.CENTER;

        // addl info
        MJMultilineLabel infoLabel2 = new MJMultilineLabel(sRes.getString("text.helpful"), true);
        gbl2.setConstraints(infoLabel2, gbc2);
        bottomPanel.add(infoLabel2);
        
        // Ok and Help buttons
        MJPanel lowPanel = new MJPanel();
        MJButton okButton = new MJButton(new OkAction());
        okButton.setName("OKButton");
        okButton.getAccessibleContext().setAccessibleName(sRes.getString("button.OK"));
        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("HelpButton");
        helpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
        lowPanel.add(okButton);
        lowPanel.add(helpButton);
        gbc2.gridx = 0;
        gbc2.gridy = 1;
        gbc2.weightx = 0;
        gbc2.weighty = 0;
        gbl2.setConstraints(lowPanel, gbc2);
        bottomPanel.add(lowPanel);
        
        //
        // Bring it all together
        //
        c.add(topPanel, BorderLayout.CENTER);
        c.add(bottomPanel, BorderLayout.SOUTH);
        pack();
        // The packed preferred size is read only after pack() so it reflects the laid-out
        // components.
        int h = getPreferredSize().height;
        int w = getPreferredSize().width;
        // center the dialog over the parent frame
        Rectangle parentBounds = theFrame.getBounds();
        // Example: parent at x=100 and 800 wide with a 300-wide dialog gives x = (800-300)/2 + 100
        // = 350; the width set is 25 pixels more than the packed width.
        this.setBounds(((theFrame.getSize().width  - w) / 2) + parentBounds.x,
                       ((theFrame.getSize().height - h) / 2) + parentBounds.y, w+25, h);
    }

    /**
     * Appends one ExtItem per token of the full exclusion list to sExtItems, checked when the
     * token also appears in the selections string. StringTokenizer skips empty tokens, so the
     * trailing ';' that saveState writes adds no blank row. A token repeated in the list gives
     * duplicate rows. The caller must clear sExtItems first if it is not already empty.
     */
    private void getItems() {
        String eSel;
        String eAll = FindFilesPrefs.getExclusionFilter();
        eSel = FindFilesPrefs.getExclusionSelections();
        StringTokenizer tokens = new StringTokenizer(eAll, ";");
        while(tokens.hasMoreTokens()) {
            String ext = tokens.nextToken();
            // An extension is checked only when it occurs as a whole token of the selections
            // string.
            sExtItems.addElement(new ExtItem(ext,(((";" + eSel + ";").indexOf(";" + ext + ";") == -1) ? false : true)));
        }
    }

    /**
     * Table whose check state records only what the last header click did. It starts as MIXED and
     * is not updated when single cells are toggled.
     */
    private class MyTable extends MJTable
    {
        private int iCheckState = 0; 
        final static int MIXED = 0;
        final static int ALL = 1;
        final static int NONE = 2;

        MyTable(MyTableSorter s) { super(s); }

        /**
         * Returns the first column that has a sort directive, or -1 when nothing is sorted.
         */
        public int getSortColumn() 
        {
            for (int c = 0; c < fSorter.getColumnCount();  ++c)
                if (fSorter.getSortingStatus(c) != MyTableSorter.NOT_SORTED) return c;
            return -1;
        }

        public int getSortDirection()
        {
            // With no sorted column this passes -1, which matches no directive, so the result is
            // NOT_SORTED.
            return fSorter.getSortingStatus(getSortColumn());
        }
        int getCheckState() 
        {
            return iCheckState;
        }
        void setCheckState(int s)
        {
            iCheckState = s;
        }
        /**
         * Each setValueAt goes through the sorter, so row r is translated to its model row and
         * fires its own cell-updated event.
         */
        void checkAll() 
        { 
            for (int r = 0; r < fSorter.getRowCount(); ++r)
                fSorter.setValueAt(ON, r, 0);
            setCheckState(ALL); 
        }
        void uncheckAll() 
        { 
            for (int r = 0; r < fSorter.getRowCount(); ++r)
                fSorter.setValueAt(OFF, r, 0);
            setCheckState(NONE); 
        }
    }

    /**
     * Delegates row count, column count, values and editability to the wrapped MyTableModel
     * instead of its inherited DefaultTableModel storage, translating row indices through lazily
     * built view-to-model maps.
     */
    private static class MyTableSorter extends DefaultTableModel
    {
        protected MyTableModel tableModel;
        
        public static final int DESCENDING = -1;
        public static final int NOT_SORTED = 0;
        public static final int ASCENDING = 1;
        
        /**
         * Sentinel that getDirective returns when a column has no directive; callers compare it by
         * identity.
         */
        private static Directive EMPTY_DIRECTIVE = new Directive(-1, NOT_SORTED);
        
        private int fSortCol = 0;
        private int fSortDir = MyTableSorter.ASCENDING;
        
        /**
         * Used for column classes that implement Comparable, such as Boolean in column 0 and
         * String in column 1.
         */
        public static final Comparator COMPARABLE_COMAPRATOR = new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable)o1).compareTo(o2);
            }};
        /**
         * Fallback that compares the toString() forms of the values.
         */
        public static final Comparator LEXICAL_COMPARATOR = new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1.toString().compareTo(o2.toString());
            }};


        /**
         * View index to model row, rebuilt on demand after clearSortingState sets it to null.
         */
        private Row[] viewToModel;
        /**
         * Inverse of viewToModel, built only when a model row has to be mapped back to its view
         * position.
         */
        private int[] modelToView;
             
        private JTableHeader tableHeader;
        private TableModelListener tableModelListener;
        /**
         * Optional comparators keyed by column class; getComparator checks these before the
         * default comparators.
         */
        private Map columnComparators = new HashMap();
        /**
         * Ordered list of Directive objects. Earlier entries are the primary sort keys in
         * Row.compareTo, and later ones break ties.
         */
        private List sortingColumns = new ArrayList();

        public MyTableSorter() {
            this.tableModelListener = new TableModelHandler();
        }

        public MyTableSorter(MyTableModel tableModel) {
            this();
            setTableModel(tableModel);
        }
        
        public MyTableSorter(MyTableModel tableModel, JTableHeader tableHeader) {
            this();
            setTableHeader(tableHeader);
            setTableModel(tableModel);
        }

        private void clearSortingState() {
            viewToModel = null;
            modelToView = null;
        }

        public TableModel getTableModel() {
            return tableModel;
        }
        
        /**
         * Moves the change listener from the old model to the new one, then drops cached maps and
         * tells the table that its structure changed.
         */
        public void setTableModel(MyTableModel tableModel) {
            if (this.tableModel != null) {
                this.tableModel.removeTableModelListener(tableModelListener);
            }
            
            this.tableModel = tableModel;
            if (this.tableModel != null) {
                this.tableModel.addTableModelListener(tableModelListener);
            }

            clearSortingState();
            fireTableStructureChanged();
        }        

        public JTableHeader getTableHeader() {
            return tableHeader;
        }

        /**
         * Adds a MouseHandler to the given header on every call and installs a
         * SortedTableHeaderRenderer to draw the sort state.
         */
        public void setTableHeader(JTableHeader tableHeader) {
            tableHeader.addMouseListener(new MouseHandler());
            if (this.tableHeader != null) {
                this.tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer());
            }
            this.tableHeader = tableHeader;
            if (this.tableHeader != null)
            {
                this.tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer());
            }
        }        

        public boolean isSorting()
        {
            return sortingColumns.size() != 0;
        }

        /**
         *  Used to hold sort directions
         */
        private static class Directive {
            private int column;
            private int direction;
            public Directive(int column, int direction) {
                this.column = column;
                this.direction = direction;
            }
        }

        /**
         * Linear search of the active directives; returns EMPTY_DIRECTIVE when the column is not
         * sorted.
         */
        private Directive getDirective(int column)
        {
            for (int i = 0; i < sortingColumns.size(); i++)
            {
                Directive directive = (Directive) sortingColumns.get(i);
                if (directive.column == column)
                {
                    return directive;
                }
            }
            return EMPTY_DIRECTIVE;
        }

        public int getSortingStatus(int column) 
        {
            return getDirective(column).direction;
        }

        /**
         * Clears the row maps so the next lookup re-sorts, then refreshes the table and the header
         * arrows.
         */
        private void sortingStatusChanged() 
        {
            clearSortingState();
            fireTableDataChanged();
            if (tableHeader != null) 
            {
                tableHeader.repaint();
            }
        }

        /**
         * Replaces any existing directive for the column and appends the new one at the end, which
         * makes it the lowest-priority key. Example: with column 1 already sorted, sorting column
         * 0 gives keys (1, 0). NOT_SORTED just removes the directive.
         */
        public void setSortingStatus(int column, int status) 
        {
            fSortCol = column;
            fSortDir = status;
            Directive directive = getDirective(column);
            if (directive != EMPTY_DIRECTIVE) 
            {
                sortingColumns.remove(directive);
            }
            if (status != NOT_SORTED)
            {
                sortingColumns.add(new Directive(column, status));
            }
            sortingStatusChanged();
        }
        
        private void cancelSorting() 
        {
            sortingColumns.clear();
            sortingStatusChanged();
        }

        public void setColumnComparator(Class type, Comparator comparator) {
            if (comparator == null)
                columnComparators.remove(type);
            else
                columnComparators.put(type, comparator);
        }
        
        /**
         * Picks a comparator registered for the column's class, then COMPARABLE_COMAPRATOR if the
         * class implements Comparable, and otherwise LEXICAL_COMPARATOR.
         */
        protected Comparator getComparator(int column) {
            Class columnType = tableModel.getColumnClass(column);
            Comparator comparator =
                    (Comparator)columnComparators.get(columnType);
            if (comparator != null)
                return comparator;
            if (Comparable.class.isAssignableFrom(columnType))
                return COMPARABLE_COMAPRATOR;
            return LEXICAL_COMPARATOR;
        }
        
        /**
         * Rebuilds the map when it is missing or longer than the current row count, which is the
         * case after rows are removed. Arrays.sort on objects is stable, so rows that compare
         * equal keep their model order.
         */
        private Row[] getViewToModel() 
        {
            if (viewToModel == null || viewToModel.length > tableModel.getRowCount())
            {
                int tableModelCount = tableModel.getRowCount();
                viewToModel = new Row[tableModelCount];
                for (int row = 0; row < tableModelCount; row++)
                {
                    viewToModel[row] = new Row(row);
                }
                if (isSorting()) 
                {
                    Arrays.sort(viewToModel);
                }
            }
            return viewToModel;
        }

        public int modelIndex(int indexViewIndex) {
            return getViewToModel()[indexViewIndex].modelIndex;
        }

        /**
         * Inverts viewToModel. Example: view order [2, 0, 1] gives modelToView[2]=0,
         * modelToView[0]=1 and modelToView[1]=2.
         */
        private int[] getModelToView() 
        {
            if (modelToView == null) 
            {
                int n = getViewToModel().length;
                modelToView = new int[n];
                for (int i = 0; i < n; i++) {
                    modelToView[modelIndex(i)] = i;
                }
            }
            return modelToView;
        }
        
        // TableModel interface methods 
        public int getRowCount() {
            // Returns 0 while no model is set, so an empty sorter reports no rows or columns.
            return (tableModel == null) ? 0 : tableModel.getRowCount();
        }        

        public int getColumnCount() {
            return (tableModel == null) ? 0 : tableModel.getColumnCount();
        }

        public String getColumnName(int column) {
            return tableModel.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            return tableModel.getColumnClass(column);
        }

        /**
         * Every row argument here is a view index and is translated with modelIndex before it is
         * passed to the model.
         */
        public boolean isCellEditable(int row, int column) {
            return tableModel.isCellEditable(modelIndex(row), column);
        }        

        public Object getValueAt(int row, int column) {
            return tableModel.getValueAt(modelIndex(row), column);
        }

        public void setValueAt(Object aValue, int row, int column) {
            tableModel.setValueAt(aValue, modelIndex(row), column);
        }

        /**
         * Clears the maps first, so the next lookup re-sorts and the new row takes its sorted
         * place; the return value is the model's row count after the append.
         */
        public int addRow(ExtItem item)
        {
            clearSortingState();
            return tableModel.addRow(item);
        }


        /**
         * The view row is translated only after the maps are cleared, so the translation uses a
         * freshly sorted map of the rows present before the removal. Negative rows, such as the -1
         * used for no selection, are ignored.
         */
        public void removeRow(int row)
        {
            clearSortingState();
            if (row >= 0) tableModel.removeRow(modelIndex(row));
        }

        /**
         * Points the model at the given vector and drops the cached maps so the rows are
         * re-sorted.
         */
        public void resetTableData(Vector data)
        {
            clearSortingState();
            tableModel.setData(data);
        }

        /**
         * One view slot that holds its model row index; compareTo compares two model rows over the
         * active directives in priority order.
         */
        private class Row implements Comparable {
            private int modelIndex;
            
            public Row(int index) {
                this.modelIndex = index;
            }
            
            public int compareTo(Object o) {
                int row1 = modelIndex;
                int row2 = ((Row)o).modelIndex;
                
                for (Iterator it = sortingColumns.iterator(); it.hasNext();) {
                    Directive directive = (Directive)it.next();
                    int column = directive.column;
                    Object o1 = tableModel.getValueAt(row1, column);
                    Object o2 = tableModel.getValueAt(row2, column);

                    int comparison = 0;
 	                // Every column except column 0 is compared in lower case, so extension order
 	                // ignores case.
 	                if (column != 0) {
 	                    // lower case the strings
 	                   o1 = o1.toString().toLowerCase();
                        o2 = o2.toString().toLowerCase();
 	                }

                    // Define null less than everything, except null.
                    if (o1 == null && o2 == null) {
                        comparison = 0;
                    }
                    else if (o1 == null) {
                        comparison = -1;
                    }
                    else if (o2 == null) {
                        comparison = 1;
                    }
                    else {
                        comparison = getComparator(column).compare(o1, o2);
                    }
                    if (comparison != 0) {
                        // A DESCENDING directive reverses the sign. The first column that differs
                        // decides the order, and the rest are not read.
                        return directive.direction == DESCENDING ? -comparison : comparison;
                    }
                }
                return 0;
            }
        }
        
        /**
         * Keeps the sorter's own listeners in step when the wrapped model fires events, rewriting
         * event row indices from model rows to view rows where it can.
         */
        private class TableModelHandler implements TableModelListener {
            public void tableChanged(TableModelEvent e) {
                // If we're not sorting by anything, just pass the event along.
                if (!isSorting()) {
                    clearSortingState();
                    fireTableChanged(e);
                    return;
                }

                // If the table structure has changed, cancel the sorting; the
                // sorting columns may have been either moved or deleted from
                // the model.
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    cancelSorting();
                    fireTableChanged(e);
                    return;
                }

                // We can map a cell event through to the view without widening
                // when the following conditions apply:
                //
                // a) all the changes are on one row (e.getFirstRow() == e.getLastRow()) and,
                // b) all the changes are in one column (column != TableModelEvent.ALL_COLUMNS) and,
                // c) we are not sorting on that column (getSortingStatus(column) == NOT_SORTED) and,
                // d) a reverse lookup will not trigger a sort (modelToView != null)
                //
                // Note: INSERT and DELETE events fail this test as they have column == ALL_COLUMNS.
                int column = e.getColumn();
                if (e.getFirstRow() == e.getLastRow() &&
                    column != TableModelEvent.ALL_COLUMNS &&
                    getSortingStatus(column) == NOT_SORTED &&
                    modelToView != null) {
                    // The model row of the event is mapped to its current view row before the
                    // event is passed on.
                    int viewIndex = getModelToView()[e.getFirstRow()];
                    fireTableChanged(new TableModelEvent(MyTableSorter.this, 
                                                         viewIndex, viewIndex, 
                                                         column, e.getType()));
                    return;
                }

                // Something has happened to the data that may have invalidated the row order.
                fireTableDataChanged();
                return;
            }
        }

        /**
         * Clicking the header of column 0 toggles every check box: ALL or MIXED unchecks all, and
         * NONE checks all. Because the state starts as MIXED, the first click unchecks everything.
         * Clicks on other columns do nothing here.
         */
        private class MouseHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent e) {
                JTableHeader h = (JTableHeader)e.getSource();
                TableColumnModel columnModel = h.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                if (viewColumn == -1) return;
                // Converts the clicked view column to its model index, so the toggle still targets
                // the check box column if columns are reordered.
                int column = columnModel.getColumn(viewColumn).getModelIndex();
                if (column != 0) return;
                if (sTable.getCheckState() == sTable.ALL
                    || sTable.getCheckState() == sTable.MIXED)
                        sTable.uncheckAll();
                else 
                    sTable.checkAll();
            }
        }
    }

    /** Class to represent one item in the table: one file extension
     *  and whether it is excluded
     */
    public static class ExtItem
    {

        /**
         * Extensions typed into the dialog are stored with a leading '.' added by addItemToTable.
         */
        private String iExt;
        private boolean iState;

        public ExtItem(String ext, boolean state)
        {
            iExt = ext;
            iState = state;
        }

        public String getExtension() { return iExt; }
        public boolean getState() { return iState; }

        void setState(boolean s) { iState = s; }
        /**
         * Returns the shared ON or OFF instance instead of a new Boolean.
         */
        public Boolean getBooleanState() { return iState == true ? ON : OFF; }
    }

    /**
     * Two-column model over a Vector of ExtItem: column 0 is the editable check state as a
     * Boolean, and column 1 is the read-only extension string.
     */
    class MyTableModel extends AbstractTableModel
    {
        private String [] icolumnNames;
        private Vector idata;
        
        public MyTableModel(Vector d, String [] held)
        {
            idata = d;
            icolumnNames = held;
        }

        public int getColumnCount() { return icolumnNames.length; }

        public int getRowCount() { return idata.size(); }

        /**
         * Replaces the backing vector reference and tells listeners that all rows changed.
         */
        public void setData(Vector d) { idata = d; fireTableDataChanged(); }

        public String getColumnName(int col) { return icolumnNames[col]; }

        public Object getValueAt(int row, int col) 
        {
            if (col == 0)
                return ((ExtItem)idata.elementAt(row)).getBooleanState();
            else
                return ((ExtItem)idata.elementAt(row)).getExtension();
        }
        
        /**
         * Appends the item at the end of the vector and returns the row count after the append.
         */
        public int addRow(ExtItem item)
        {
            idata.insertElementAt(item, getRowCount());
            fireTableRowsInserted(getRowCount(), getRowCount());
            return getRowCount();
        }

        public void removeRow(int row)
        {
            fireTableRowsDeleted(row, row);
            idata.removeElementAt(row);
        }

        /**
         * The class is taken from the value in row 0, which gives Boolean for column 0 and String
         * for column 1.
         */
        public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }

        public boolean isCellEditable(int row, int col)
        {
            if (col != 0) return false;
            else return true;
        }

        /**
         * Only column 0 is stored, and its value must be a Boolean. A cell-updated event is fired
         * for any column.
         */
        public void setValueAt(Object value, int row, int col) 
        {
            if (col == 0)
            {
                ((ExtItem)idata.elementAt(row)).setState(((Boolean)value).booleanValue());
            }
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Unchecks every row through the sorter; MyTable's recorded check state is left as it was.
     */
    class ClearAllAction extends AbstractAction
    { 
        public ClearAllAction()
        {
            super (sRes.getString("button.ClearAll"));
        }
        public void actionPerformed(ActionEvent e) 
        {
            for (int r = 0; r < fSorter.getRowCount(); ++r)
                {
                    fSorter.setValueAt(OFF, r, 0);
                }
        }
    }
    /**
     * Checks every row through the sorter; MyTable's recorded check state is left as it was.
     */
    class SelectAllAction extends AbstractAction
    { 
        public SelectAllAction()
        {
            super (sRes.getString("button.SelectAll"));
        }
        public void actionPerformed(ActionEvent e) 
        {
            for (int r = 0; r < fSorter.getRowCount(); ++r)
                fSorter.setValueAt(ON, r, 0);
        }
    }

    class RestoreAction extends AbstractAction
    { 
        public RestoreAction()
        {
            super (sRes.getString("button.Restore"));
        }
        public void actionPerformed(ActionEvent e) 
        { 
            restoreDefaults();
        }
    }
    
    /**
     * Writes the default list both as the full list and as the selections, so every default
     * extension comes back checked. Preferences change at once, before OK is pressed. The
     * preferences must be written before getItems, because getItems reads them.
     */
    private void restoreDefaults()
    {
        FindFilesPrefs.setExclusionFilter(FindFilesPrefs.getDefaultFilterList());
        FindFilesPrefs.setExclusionSelections(FindFilesPrefs.getDefaultFilterList());
        sExtItems.removeAllElements();
        getItems();
        fSorter.resetTableData(sExtItems);
        sTable.clearSelection();
    }

    class RemoveAction extends AbstractAction
    { 
        public RemoveAction()
        {
            super (sRes.getString("button.Remove"));
        }
        public void actionPerformed(ActionEvent e) 
        {
            removeSelectedRows();
        }
    }

    /**
     * getSelectedRows lists view indices in ascending order. Removing from the highest index first
     * keeps the lower indices still waiting to be removed pointing at the same rows, because
     * removal leaves the sort order of the other rows as it was.
     */
    private void removeSelectedRows ()
    {
        // get row indices
        int [] rows = sTable.getSelectedRows();
        
        // Remove in descending order
        for ( int i = rows.length-1; i >=0; --i )
            {
                fSorter.removeRow(rows[i]);
            }
        sTable.clearSelection();
    }

    class OkAction extends AbstractAction
    { 
        public OkAction()
        {
            super (sRes.getString("button.OK"));
        }
        /**
         * Writes the table to preferences before hiding, so the saved state matches what was
         * shown.
         */
        public void actionPerformed(ActionEvent e) 
        {
            saveState();
            sThis.hide();
        }
    }

    class HelpAction extends AbstractAction
    { 
        public HelpAction()
        {
            super (sRes.getString("button.Help"));
        }
        public void actionPerformed(ActionEvent e) 
        {
            // Opens the help topic for this dialog through the help service.
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), 
                                    "matlab_env_findfiles_exlfilter");
        }
    }

    /**
     * Serves both as the Add button's action and as the text field's listener, so pressing Enter
     * in the field also adds the extension.
     */
    class AddAction extends AbstractAction implements ActionListener
    { 
        public AddAction()
        {
            super (sRes.getString("button.Add"));
        }
        public void actionPerformed(ActionEvent e) 
        {
            addItemToTable();
        }
    }


    /**
     * Empty input is ignored, and the text is not trimmed. A missing leading dot is added, so
     * "txt" becomes ".txt". An exact, case-sensitive match selects the existing row. Otherwise a
     * new checked row is added, and its view row is looked up again because the sort decides where
     * it lands. The field is cleared in both cases.
     */
    private void addItemToTable()
    {
        String exstensionName = fAddText.getText();
        if (exstensionName.length() > 0)
            {
                if (exstensionName.charAt(0) != '.') exstensionName = ".".concat(exstensionName);
                
                int rowOfExt = getRowContainingExtName(exstensionName);
                if (rowOfExt == -1)
                    {
                        fSorter.addRow(new ExtItem(exstensionName, true));
                        rowOfExt = getRowContainingExtName(exstensionName);
                    }
                fAddText.setText(null);
                // select and scroll
                selectRow(rowOfExt);
                scrollToExt(rowOfExt);
            }
    }

    // select, handle event thread complication
    void selectRow(int row)
    {
        if (row == -1) return;
        if (SwingUtilities.isEventDispatchThread())
            {
                sTable.setRowSelectionInterval(row, row);
                sTable.setColumnSelectionInterval(0,0);
            }
        else
            {
                SwingUtilities.invokeLater(
                                           new SelectRowsOnEventThread(row, row));
            }
    }// end selectRow

    /**
     * Returns the view index of the first row whose extension equals extName exactly, or -1 when
     * there is none.
     */
    public int getRowContainingExtName(String extName)
    {
        int rowCount = sTable.getRowCount();
        for (int i=0; i < rowCount; ++i)
            if ( ((String)(fSorter.getValueAt(i, 1))).equals(extName)) return i;
        return -1;
    }

    /**
     * Deferred row selection used by selectRow when it is called off the event thread.
     */
    private class SelectRowsOnEventThread implements Runnable
    {
        int fRowBegin;
        int fRowEnd;
        public SelectRowsOnEventThread(int row1, int row2)
        {
            fRowBegin = row1; fRowEnd = row2;
        }
        public void run()
        {
            sTable.setRowSelectionInterval(fRowBegin, fRowEnd);
        }
    }// end SelectRowsOnEventThread

    /**
     * Scrolls the table so that column 0 of the given view row is visible.
     */
    private void scrollToExt(int row)
    {
        Rectangle rectToScroll = sTable.getCellRect(row, 0, true);
        sTable.scrollRectToVisible(rectToScroll);
    }

    /**
     * Builds both strings in view order, with each extension followed by ';'. Example: rows (.m,
     * checked) and (.txt, unchecked) give ".m;.txt;" and ".m;". An empty table saves two empty
     * strings.
     */
    private void saveState ()
    {
        boolean state;
        String ext;
        String totalList = "";
        String selectedList = "";
        String temp;
        int    totalItems = 0;
		
        for (int i=0; i < sTable.getRowCount(); ++i)
            {
				// collect all extensions and the selected ones
				ext= (String)(fSorter.getValueAt(i, 1));
				state = ((Boolean)(fSorter.getValueAt(i, 0))).booleanValue();
				totalList = totalList.concat(ext + ';');
                if (state == true) selectedList = selectedList.concat(ext + ';');
            } // end for loop
        // save in userPrefs
        FindFilesPrefs.setExclusionFilter(totalList);
        FindFilesPrefs.setExclusionSelections(selectedList);
    }// end SaveState

    /**
     * Opens the dialog over a plain test frame so it can be run on its own.
     */
    public static void main(String[] args) 
    {
        MJFrame frame = new MJFrame("Test");
        frame.setSize(200,100);
        frame.setLocation(300, 300);
        frame.setVisible(true);
        FileExtensionFilter dialog = new FileExtensionFilter(frame);
        dialog.show();
    }
}
