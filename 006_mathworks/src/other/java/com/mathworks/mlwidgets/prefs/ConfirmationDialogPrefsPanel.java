/*
 * Builds a preferences page listing confirmation dialogs as rows of on/off checkbox, description
 * and component, each backed by a boolean preference key. The rows live in one static vector
 * shared by every panel instance; the first createPrefsPanel call fills it by reflectively calling
 * a static getDialogItems method on each registered product class, and other code can add or
 * remove rows directly. Checkbox edits only change each item's in-memory state, and
 * commitPrefsChanges(true) writes them to Prefs. A single preference listener reloads all states
 * from Prefs when a key changes elsewhere, and the sSaving flag suppresses it while this class is
 * writing.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
* Preferences panel for confirmation dialogs.
*
* It sucks in DialogItems from products and detects changes in these values.
*/
public class ConfirmationDialogPrefsPanel extends MJPanel {

    /**
     * One shared comparator for all three columns, which works because the column values are
     * Boolean or String and both are Comparable.
     */
    private static final ColumnComparator COMPARABLE_COMPARATOR = new ColumnComparator();
    private static final Boolean OFF = Boolean.FALSE;
    private static final Boolean ON = Boolean.TRUE;
    private static final int COLUMN_MARGIN = 20;

    private MyTableModel fModel;

    /**
     * Most recently created panel; the static methods use it to tell whether a panel exists and to
     * refresh or repaint its table.
     */
    private static ConfirmationDialogPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    // vector of elements
    private static Vector sDialogItems = new Vector();

    // listeners
    private static MyPrefsListener sPrefsListener;
    /**
     * True only while commitPrefsChanges runs, so MyPrefsListener can ignore the change events
     * caused by this class's own writes.
     */
    private static boolean sSaving = false;

    /**
     * Private so that panels are built through createPrefsPanel, or through main for a standalone
     * run; the model wraps the shared sDialogItems vector itself, so later additions and removals
     * show up in the table.
     */
    private ConfirmationDialogPrefsPanel(Dimension size) {
        super();
        setPreferredSize(size);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        setName("ConfirmationDialogPrefsPanel");

        // Description label.
        MJMultilineLabel label = new MJMultilineLabel(sRes.getString("label.helpfulinfo"), true);
        label.setBorder(new EmptyBorder(0, 4, 4, 0));
        label.setMaxWidth(size.width);
        label.setName("desc label");
        label.getAccessibleContext().setAccessibleName(sRes.getString("label.helpfulinfo"));

        String[] columns = new String[]{sRes.getString("table.column1"), sRes.getString("table.column2"),sRes.getString("table.column3")};

        // table for displaying checkbox and description
        fModel = new MyTableModel(sDialogItems, columns);
        DefaultSortableTable jtable = new DefaultSortableTable(fModel);
        jtable.setRowSelectionAllowed(false);
        jtable.setColumnSelectionAllowed(false);
        jtable.setCellViewerEnabled(true);
        jtable.setColumnComparator(0, COMPARABLE_COMPARATOR);
        jtable.setColumnComparator(1, COMPARABLE_COMPARATOR);
        jtable.setColumnComparator(2, COMPARABLE_COMPARATOR);
        // Rows start out sorted by the component column, index 2.
        jtable.sortByColumn(2, 0);

        TableCellRenderer headerRenderer = jtable.getTableHeader().getDefaultRenderer();
        setColumnSize(jtable.getColumnModel().getColumn(0), jtable, headerRenderer, 40);
        setColumnSize(jtable.getColumnModel().getColumn(1), jtable, headerRenderer, 350);
        setColumnSize(jtable.getColumnModel().getColumn(2), jtable, headerRenderer, 150);

        if (PlafUtils.isMotifLookAndFeel()) {
            jtable.setBackground(UIManager.getColor("control"));
        }
        ListColorUtils.setupForList((JTable)jtable);
        ListColorUtils.installListRenderer((JTable)jtable);
       // Column 0 gets the custom checkbox renderer and editor so the check boxes pick up the same
       // list foreground and alternating background colors as the other cells.
       jtable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
        jtable.getColumnModel().getColumn(0).setCellEditor(new CheckBoxEditor());
        jtable.setShowGrid(false);

        MJScrollPane scroller = new MJScrollPane(jtable);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.getViewport().setBackground(jtable.getBackground());

        jtable.setName("warning table");
        jtable.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));
        jtable.getTableHeader().setToolTipText(sRes.getString("table.headertooltip"));

        // buttons
        MJPanel buttonPanel = new MJPanel();

        MJButton clearAll = new MJButton(new ClearAllAction());
        clearAll.setName("clear button");
        clearAll.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.clear")));

        MJButton selectAll = new MJButton(new SelectAllAction());
        selectAll.setName("select button");
        selectAll.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.select")));

        buttonPanel.add(selectAll);
        buttonPanel.add(clearAll);

        // add the  components
        setOpaque(true);
        add(label, BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // The listener is created and registered only once, for the items present when the first
        // panel is built; later panels reuse it.
        if (sPrefsListener == null) {
            initPrefs();
        }
    }

    /**
     * For example, a header whose preferred width is 60 gives 60 + 20 = 80, so with a minimum of
     * 40 the column is 80 wide, but with a minimum of 350 it is 350. Setting the actual width as
     * well as the preferred width makes the size apply at once.
     */
    private void setColumnSize(TableColumn column, DefaultSortableTable table, TableCellRenderer headerRenderer, int width) {
        // Width is the header's preferred width plus a margin, but at least the given width.
        Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, -1);
        int pw = c.getPreferredSize().width  + COLUMN_MARGIN;
        column.setPreferredWidth(pw < width ? width : pw);
        column.setWidth(column.getPreferredWidth());
    }

    /**
     * Each registrant name is treated as a class with a static no-argument getDialogItems method;
     * results that are not DialogItem arrays, including the null from a failed call, are skipped,
     * and items are appended without any duplicate check.
     */
    private static void getDataFromProducts()  {
        Vector classes = ProductInfoUtils.getDialogPanelRegistrants();

        for (int i=0; i< classes.size(); i++) {
            Object result = callClassMethod((String) classes.elementAt(i),"getDialogItems");
            if (result instanceof DialogItem[]) {
                DialogItem[] items = (DialogItem[]) ((DialogItem[]) result);

                for (int k=0; k<items.length; k++) {
                    sDialogItems.addElement(items[k]);
                }
            }
        }
    }

    /**
     * Invokes a public static no-argument method through reflection. Any failure (class not found,
     * no such method, exception thrown) leaves the result null; with assertions enabled it raises
     * an AssertionError carrying the cause instead.
     */
    private static Object callClassMethod(String className, String methodName) {
        Object result = null;
        try {
            result = Class.forName(className).getMethod(methodName).invoke((Object) null);
        } catch (Exception e) {
            assert (false) : e;
        }

        return result;
    }

    static ConfirmationDialogPrefsPanel getPanel() {
        return sPrefsPanel;
    }

    /**
     * Items are written to Prefs only when save is true and a panel exists; otherwise in-memory
     * states are left as they are. The flag is raised around the writes so the preference listener
     * does not reload states in reaction.
     */
    public static void commitPrefsChanges(boolean save) {
        sSaving = true;
        if (save && sPrefsPanel != null) {
            for (int k=0; k<sDialogItems.size();  k++) {
                ((DialogItem)sDialogItems.elementAt(k)).saveState();
            }
        }

        sSaving = false;
    }

    /**
     * Only the first call, when no panel exists yet, pulls items from the products; later calls
     * drop the old panel and reuse the existing vector. Either way every item's state is first
     * reloaded from Prefs, so edits never committed from an earlier panel are discarded.
     */
    public static MJPanel createPrefsPanel(Dimension size) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        } else { //First time in so populate table...
            getDataFromProducts();
        }

        updateStateOfItems();
        sPrefsPanel = new ConfirmationDialogPrefsPanel(size);
        return sPrefsPanel;
    }

    /**
     * Getting the state from Prefs uses the item's current state as the default, so an item whose
     * key has no stored value keeps its state.
     */
    private static void updateStateOfItems() {
        for (int i=0; i < sDialogItems.size(); i++) {
            DialogItem item = ((DialogItem) sDialogItems.elementAt(i));
            item.setState(item.getStateFromPrefs());
        }
    }

    /**
     * The new row shows in an open table only after the model is next refreshed, since no table
     * event is fired here.
     */
    public static void addDialogItem(String comp, String desc, String prefName, boolean state) {
        sDialogItems.addElement(new DialogItem(desc, prefName, comp, state));
    }

    /**
     * Removes only the first item whose key matches and notifies the open table; a key with no
     * match does nothing.
     */
    public static void removeItem(String prefName) {
        for (int i = 0; i < sDialogItems.size(); i++) {
            DialogItem item = (DialogItem) sDialogItems.elementAt(i);
            if (item.getPrefKey().equals(prefName)) {
                sDialogItems.removeElementAt(i);
                if (sPrefsPanel != null) {
                    sPrefsPanel.fModel.fireTableDataChanged();
                }
                return;
            }
        }
    }

    /**
     * Appends every element as is, with no event to an open table.
     */
    public static void addDialogItems(DialogItem[] items) {
        for (int i=0; i<items.length; i++) {
            sDialogItems.addElement(items[i]);
        }
    }

    /**
     * Standalone demo with sample rows; the panel is built directly, so no product items are
     * loaded and sPrefsPanel stays null.
     */
    public static void main(String[] args) {
        addDialogItem("Editor", "Ask before editing files that do not exist", "blahblah", true);
        addDialogItem("Command Window", "Warn before clearing the Command Window", "blahblah2", false);
        addDialogItem("General", "Confirm before exiting MATLAB", "blahblah3", true);
        addDialogItem("Command Window", "Warn before clearing the Command History", "blahblah3", false);

        ConfirmationDialogPrefsPanel panel = new ConfirmationDialogPrefsPanel(new Dimension(500, 500));
        placeComponentInFrame(panel);
    }

    private static JFrame placeComponentInFrame(Component component) {
        // Without a running MATLAB session, an MJStartup is created before any frame is built.
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        JFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(component, BorderLayout.CENTER);
        frame.pack();
        frame.setLocation(200, 200);
        frame.setVisible(true);
        frame.setTitle(component.getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        return frame;
    }

    /**
     * Returns the help map file for the MATLAB environment documentation and the topic for this
     * page.
     */
    public static String[] getHelpInfo() {
        return  new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "matlab_env_confdialog_prefs"};
    }

    /**
     * One row: a description, the component it belongs to, the preference key that stores whether
     * the dialog is shown, and an in-memory state that may differ from the stored value until it
     * is saved.
     */
    public static class DialogItem {
        private String iDesc;
        private String iPrefKey;
        private String iComp;
        private boolean iState;

        public DialogItem(String desc, String prefName, String comp, boolean state) {

            iDesc = desc;
            iPrefKey = prefName;
            iComp = comp;
            iState = state;
            // A key not yet in Prefs is seeded with the given default, so the later read returns
            // it; an existing stored value overrides the default.
            if (!Prefs.exists(iPrefKey))   {
                saveState();
            }

            iState = getStateFromPrefs();
        }

        public String getDescription() {
            return iDesc;
        }

        public String getPrefKey() {
            return iPrefKey;
        }

        public String getComponentName() {
            return iComp;
        }

        private void saveState() {
            Prefs.setBooleanPref(iPrefKey, iState);
        }

        /**
         * Called by the table model with the edited cell value; anything that is not a Boolean,
         * including null, leaves the state unchanged.
         */
        void setState(Object state) {
            if (state instanceof Boolean)
                iState = ((Boolean)state).booleanValue();
        }

        void setState(boolean state) {
            iState = state;
        }

        /**
         * Reads the stored value, using the current in-memory state as the default when the key
         * has none.
         */
        public boolean getStateFromPrefs() {
            return Prefs.getBooleanPref(iPrefKey, iState);
        }

        public Boolean getBooleanState() {
            if (iState)
                return ON;
            else {
                return OFF;
            }
        }
    }

    /**
     * Turn off all confirmation dialogs.
     */
    class ClearAllAction extends MJAbstractAction {
        public ClearAllAction() {
            super(sRes.getString("button.clear"));
        }

        /**
         * Goes through the model's setValueAt so each row fires a cell update and the table
         * repaints; nothing reaches Prefs until the changes are committed.
         */
        public void actionPerformed(ActionEvent evt) {
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(ConfirmationDialogPrefsPanel.OFF,i, 0);
            }
        }
    }

    /**
     * Turn on all confirmation dialogs.
     */
    class SelectAllAction extends MJAbstractAction {
        public SelectAllAction() {
            super(sRes.getString("button.select"));
        }

        public void actionPerformed(ActionEvent evt) {
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(ConfirmationDialogPrefsPanel.ON,i, 0);
            }
        }
    }

    /**
     * Renders every cell in the column with this one checkbox, reconfigured by formatCheckboxCell
     * for each cell.
     */
    private static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        CheckBoxRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            return formatCheckboxCell(table, isSelected, row, value, this);
        }
    }

    private static class CheckBoxEditor extends DefaultCellEditor {
        CheckBoxEditor() {
            super(new JCheckBox());
            ((JCheckBox)getComponent()).setHorizontalAlignment(JLabel.CENTER);
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            return formatCheckboxCell(table, isSelected, row, value, (JCheckBox) getComponent());

        }
    }

    private static JCheckBox formatCheckboxCell(JTable table,
                                                     boolean isSelected, int row, Object value, JCheckBox tmpCheckBox) {
        tmpCheckBox.setForeground(ListColorUtils.getListForegroundColor(table,isSelected,table.hasFocus()));
        tmpCheckBox.setBackground(ListColorUtils.getListAlternatingBackgroundColor(table,row,isSelected,table.hasFocus()));
        // A null cell value shows as unchecked; any other value is cast to Boolean.
        tmpCheckBox.setSelected(value == null ? false : ( (Boolean) value).booleanValue());
        return tmpCheckBox;
    }

    /**
     * Reads straight from the vector it was given, which is the shared sDialogItems, so it holds
     * no copy of the rows. Column 0 is the state, column 1 the description, column 2 the component
     * name.
     */
    class MyTableModel extends AbstractTableModel {
        private String[] icolumnNames;
        private Vector idata;

        public MyTableModel(Vector data, String[] columnNames) {
            idata = data;
            icolumnNames = columnNames;
        }

        public int getColumnCount() {
            return icolumnNames.length;
        }

        public int getRowCount() {
            return idata.size();
        }

        public String getColumnName(int column) {
            return icolumnNames[column];
        }

        /**
         * Any column other than 0 or 1 returns the component name.
         */
        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return  ( (DialogItem)idata.elementAt(row)).getBooleanState();
            } else if (column == 1){
                return ((DialogItem)idata.elementAt(row)).getDescription();
            } else {
                return ((DialogItem)idata.elementAt(row)).getComponentName();
            }
        }

        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.  If we didn't implement this method,
         * then the first column would contain text ("true"/"false"),
         * rather than a check box.
         */
        public Class getColumnClass(int columnIndex) {
            return getValueAt(0,columnIndex).getClass();
        }

        /*
         * Only the check box column is editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return (columnIndex==0);
        }

        /*
         * Only the check box column stores a new value.
         */
        public void setValueAt(Object value, int row, int col) {
            // Only column 0 changes the item, yet an update event is fired for any column.
            if (col == 0) {
                ( (DialogItem)idata.elementAt(row)).setState(value);
            }
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Fired for any of the registered item keys. Because every item is reloaded from Prefs,
     * unsaved checkbox edits in an open panel are replaced by the stored values.
     */
    private static class MyPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            if (sSaving) { // this is return back from my savings.. nothing to do
                return;
            }

            updateStateOfItems();
            if (sPrefsPanel != null) {
                sPrefsPanel.repaint();
            }
        }
    }

    /**
     * Registers the same listener once for each item's key; two items with the same key cause two
     * registrations on it.
     */
    private void initPrefs() {
        // add listener for each dialog item preference
        sPrefsListener = new MyPrefsListener();
        Enumeration enems = sDialogItems.elements();
        while (enems.hasMoreElements()) {
            DialogItem item = (DialogItem) enems.nextElement();
            Prefs.addListener(sPrefsListener, item.getPrefKey());
        }
    }

    /**
     * Compares in natural order; both values must be Comparable and of types that can be compared
     * with each other.
     */
    private static class ColumnComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return ((Comparable)o1).compareTo(o2);
        }
    }

    /**
     * A read-only view backed by the shared vector, so later additions and removals show through
     * it, but callers cannot change the list.
     */
    public static List getDialogItems() {
        return Collections.unmodifiableList(sDialogItems);
    }

    public static int getNumItems() {
        return sDialogItems.size();
    }

    private static AbstractTableModel getSorter() {
        return sPrefsPanel.fModel;
    }
}
