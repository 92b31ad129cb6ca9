/*
 * Shows every registered confirmation-dialog item in a sortable three-column table whose checkbox
 * column is bound to a boolean preference, and writes the checked states back when the preferences
 * dialog commits. All items live in one static vector shared by the static methods and the table
 * model. createPrefsPanel fills that vector on its first call by reflectively asking each
 * registrant class for its items, reloads every item's state from Prefs, and then builds the
 * panel. Checkbox edits change only the items' in-memory state until commitPrefsChanges(true)
 * saves them. A static listener, registered when the first panel is built, reloads all states when
 * an item's preference changes outside of a save.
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
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * A panel to display a list of components that bring up confirmation
 * or warning dialogs. The confirmation dialogs may be enabled or disabled.
 */
public class ConfirmationDialogPrefsPanel extends MJPanel {

    /**
     * One comparator serves all three columns; it casts each cell to Comparable, which works
     * because a column holds only Boolean values or only String values.
     */
    private static final ColumnComparator COMPARABLE_COMPARATOR = new ColumnComparator();
    /**
     * Shared Boolean instances that getBooleanState returns and that the select-all and clear-all
     * actions pass to setValueAt.
     */
    private static final Boolean OFF = new Boolean(false);
    private static final Boolean ON = new Boolean(true);

    /**
     * The most recently created panel; commitPrefsChanges saves only when this is non-null, and
     * the listener repaints it only when it is non-null.
     */
    private static ConfirmationDialogPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes;

    /**
     * Item registry read by every static method; MyTableModel keeps a reference to this same
     * vector, so adding or removing items changes the rows the table sees.
     */
    private static Vector sDialogItems = new Vector();
    /**
     * Stays null until initPrefs runs, and the constructor uses that null to register listeners
     * only once.
     */
    private static MyPrefsListener sPrefsListener;
    /**
     * True only while commitPrefsChanges runs; prefChanged skips its reload while this is set.
     */
    private static boolean sSaving = false;

    private MyTableModel fModel;

    static {
        // Loaded once when the class initializes; it supplies every label, column title, tooltip
        // and button text used below.
        sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    }

    /**
     * The given size becomes the panel's preferred size and also caps the width of the wrapping
     * top label.
     */
    private ConfirmationDialogPrefsPanel(Dimension size) {

        setPreferredSize(size);
        this.setLayout(new BorderLayout());

        this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        this.setName("ConfirmationDialogPrefsPanel");

        MJMultilineLabel topLabel = new MJMultilineLabel(sRes.getString("label.helpfulinfo"), true);
        topLabel.setBorder(new EmptyBorder(0, 4, 4, 0));
        topLabel.setMaxWidth(size.width);

        topLabel.setName("desc label");
        topLabel.getAccessibleContext().setAccessibleName(sRes.getString("label.helpfulinfo"));

        String[] colTitles = {sRes.getString("table.column1"),
                              sRes.getString("table.column2"),
                              sRes.getString("table.column3")};
        // The model wraps the shared item vector directly, so rows follow the registry's current
        // contents.
        fModel = new MyTableModel(sDialogItems, colTitles);
        DefaultSortableTable table = new DefaultSortableTable(fModel);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellViewerEnabled(true);

        //Set up column size gui.

        TableColumn col = table.getColumnModel().getColumn(0);
        // Preferred widths of 40, 220 and 150 pixels for checkbox, description and component;
        // because auto-resize is turned off below, they stay fixed and the horizontal scrollbar
        // appears when the viewport is narrower than 410 pixels.
        col.setPreferredWidth(40);

        col = table.getColumnModel().getColumn(1);
        col.setPreferredWidth(220);

        col = table.getColumnModel().getColumn(2);
        col.setPreferredWidth(150);

        table.setColumnComparator(0, COMPARABLE_COMPARATOR);
        table.setColumnComparator(1, COMPARABLE_COMPARATOR);
        table.setColumnComparator(2, COMPARABLE_COMPARATOR);
        // The table first appears sorted on column 2, the component name.
        table.sortByColumn(2, 0);

        // Keep the preferred column widths
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Fix the color problem for the Motif Look and Feel
        if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            // Applied only when the installed look-and-feel class name matches that exact string.
            table.setBackground(UIManager.getColor("control"));
        }

        table.setShowGrid(false);

        MJScrollPane scrollPane = new MJScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        //Set the background color of scrollbar's viewport equal to the table's background color
        JViewport scrollbarViewport = scrollPane.getViewport();
        // Matching the viewport to the table keeps the empty area below the last row the same
        // color as the rows.
        scrollbarViewport.setBackground(table.getBackground());

        table.setName("warning table");
        table.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));
        table.getTableHeader().setToolTipText(sRes.getString("table.headertooltip"));

        MJPanel buttonPanel = new MJPanel();

        MJButton b1 = new MJButton(new ClearAllAction());
        b1.setName("clear button");
        // The accessible name is the button's resource string passed through
        // MJUtilities.exciseAmpersand.
        b1.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.clear")));
        MJButton b2 = new MJButton(new SelectAllAction());
        b2.setName("select button");
        b2.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.select")));
        // The select-all button is added before the clear-all button, so it comes first in the
        // button row.
        buttonPanel.add(b2);
        buttonPanel.add(b1);

        this.setOpaque(true);
        this.add(topLabel, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // Only the first panel built registers listeners; later panels reuse the same listener and
        // its registrations.
        if (sPrefsListener == null) {
            initPrefs();
        } //end/if
    }

    /**
     * For each class name listed by ProductInfoUtils, calls its static no-argument getDialogItems;
     * results that are null or not a DialogItem array are ignored. Items are appended, so it runs
     * only from the first createPrefsPanel call.
     */
    private static void getDataFromProducts() {
        Vector dialogPanelClasses = ProductInfoUtils.getDialogPanelRegistrants();
        for (int i = 0; i < dialogPanelClasses.size(); i++) {

            Object itemsObj = callClassMethod((String) dialogPanelClasses.elementAt(i), "getDialogItems");
            if (itemsObj != null && itemsObj instanceof DialogItem[]) {
                DialogItem[] itemsArray = (DialogItem[]) itemsObj;
                for (int j = 0; j < itemsArray.length; j++) {
                    sDialogItems.addElement(itemsArray[j]);
                } //end/for
            } //end/if
        } //end/for
    } //end/method getDataFromProducts

    /**
     * Resolves the class by name, looks up a public method with no parameters and invokes it with
     * a null receiver, so only static methods succeed; any exception from the lookup or the call
     * yields null.
     */
    private static Object callClassMethod(String className, String methodname) {

        Object obj = null;
        Class cl = null;
        Method meth = null;
        try {
            cl = Class.forName(className);
            meth = cl.getMethod(methodname);
            obj = meth.invoke(null);
        } catch (Exception ex) {
            // a registrant that cannot be called is skipped
        } //end/Try

        return obj;
    }

    /**
     * Package-level access to the current panel, which is null until createPrefsPanel or the
     * constructor path runs.
     */
    static ConfirmationDialogPrefsPanel getPanel() {
        return sPrefsPanel;
    }

    /**
     * With commit false nothing is written; with true and a panel present, each item's in-memory
     * state is written to its preference key.
     */
    public static void commitPrefsChanges(boolean commit) {
        sSaving = true;
        if (commit && (sPrefsPanel != null)) {
            for (int i = 0; i < sDialogItems.size(); i++) {
                ((DialogItem) sDialogItems.elementAt(i)).saveState();
            } //end/for
        } //end/if

        sSaving = false;

    } //end/method commitPrefsChanges

    /**
     * sPrefsPanel is non-null after every call, so the registrants are loaded only on the first
     * call. Every call reloads states from Prefs, which discards unsaved checkbox edits left by an
     * earlier panel, and then builds a fresh panel.
     */
    public static MJPanel createPrefsPanel(Dimension size) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        } else {
            getDataFromProducts();
        } //end/if
        updateStateOfItems();
        sPrefsPanel = new ConfirmationDialogPrefsPanel(size);

        return sPrefsPanel;
    }

    /**
     * getStateFromPrefs falls back to the item's current state when its key has no stored value,
     * so such items keep their state.
     */
    private static void updateStateOfItems() {
        DialogItem item = null;
        for (int i = 0; i < sDialogItems.size(); i++) {
            item = ((DialogItem) sDialogItems.elementAt(i));
            item.setState(item.getStateFromPrefs());
        }
    }

    /**
     * The parameter order differs from the DialogItem constructor, which takes description, key,
     * component and state; building the item may write its default preference.
     */
    public static void addDialogItem(String component, String description, String prefs, boolean enabled) {
        sDialogItems.addElement(new DialogItem(description, prefs, component, enabled));
    }

    /**
     * Removes only the first item whose key equals the given name and then refreshes the table if
     * a panel exists; if no key matches, nothing changes.
     */
    public static void removeItem(String removeItemsPreferenceName) {
        for (int i = 0; i < sDialogItems.size(); i++) {
            if ((((DialogItem) sDialogItems.elementAt(i)).getPrefKey()).equals(removeItemsPreferenceName)) {
                sDialogItems.removeElementAt(i);
                if (sPrefsPanel != null) {
                    sPrefsPanel.fModel.fireTableDataChanged();
                }
                return;
            } //end/if
        } //end/for
    } //end/method removeItem

    /**
     * Appends the items in order and does not fire a table change event.
     */
    public static void addDialogItems(DialogItem[] items) {
        for (int i = 0; i < items.length; i++) {
            sDialogItems.addElement(items[i]);
        } //end/for
    } //end/method addDialogItems

    /**
     * Standalone demo that registers four sample items and shows a 500 by 500 panel in a frame,
     * bypassing createPrefsPanel.
     */
    public static void main(String[] args) {
        addDialogItem("Editor", "Ask before editing files that do not exist", "blahblah", true);
        addDialogItem("Command Window", "Warn before clearing the Command Window", "blahblah2", false);
        addDialogItem("General", "Confirm before exiting MATLAB", "blahblah3", true);
        addDialogItem("Command Window", "Warn before clearing the Command History", "blahblah3", false);
        ConfirmationDialogPrefsPanel bigPanel = new ConfirmationDialogPrefsPanel(new Dimension(500, 500));
        placeComponentInFrame(bigPanel);
    }

    private static JFrame placeComponentInFrame(java.awt.Component c) {
        // When Matlab.isMatlabAvailable() returns false, an MJStartup is created before the frame
        // is built.
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        MJFrame jf = new MJFrame();
        jf.getContentPane().setLayout(new BorderLayout());
        jf.getContentPane().add(c, BorderLayout.CENTER);
        jf.pack();
        jf.setLocation(200, 200);
        jf.setVisible(true);
        // The frame title comes from the component's name, which is "ConfirmationDialogPrefsPanel"
        // for this panel.
        jf.setTitle(c.getName());
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        return jf;
    }

    /**
     * Returns a pair: the help map file name and the topic id for this panel.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"),
                            "matlab_env_confdialog_prefs"};
    }

    /**
     * One table row holding a description, a preference key, a component name and the in-memory
     * checked state that edits change and saveState writes.
     */
    public static class DialogItem {

        private String iDesc;
        private String iPrefKey;
        private String iComp;
        private boolean iState;

        /**
         * If the key has no stored value, the given state is written as its default; the state is
         * then reread from Prefs, so an existing preference overrides the argument. For example,
         * state true with a stored false gives iState false.
         */
        public DialogItem(String desc, String key, String comp, boolean state) {

            iDesc = desc;
            iPrefKey = key;
            iComp = comp;
            iState = state;

            // store the initial state if the preference does not exist yet
            if (!Prefs.exists(iPrefKey)) {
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

        /**
         * Private, but commitPrefsChanges in the enclosing class calls it, which nested-class
         * access allows.
         */
        private void saveState() {
            Prefs.setBooleanPref(iPrefKey, iState);
        } //end/method saveState

        /**
         * Overload used by the table model; a value that is not a Boolean leaves the state
         * unchanged.
         */
        void setState(Object state) {
            if (state instanceof Boolean) {
                iState = ((Boolean) state).booleanValue();
            } //end/if
        } //end/method setState

        void setState(boolean state) {

            iState = state;
        }

        /**
         * Only reads the stored value and leaves iState unchanged; callers such as
         * updateStateOfItems assign the result.
         */
        public boolean getStateFromPrefs() {
            return Prefs.getBooleanPref(iPrefKey, iState);
        }

        /**
         * Returns the shared ON and OFF instances rather than creating new Boolean objects.
         */
        public Boolean getBooleanState() {
            if (iState) {
                return ConfirmationDialogPrefsPanel.ON;
            } else {
                return ConfirmationDialogPrefsPanel.OFF;
            } //end/if
        }
    } //end/inner class DialogItem

    /**
     * Enables the prefpanel to be sortable.
     */
    private static class ColumnComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Throws ClassCastException if o1 is not Comparable; values within one column are
            // always of one type.
            return ((Comparable) o1).compareTo(o2);
        }
    }


    //This Action should cause all boxes to become unchecked.
    class ClearAllAction extends MJAbstractAction {
        public ClearAllAction() {
            super(sRes.getString("button.clear"));
        } //end/methods ClearAllAction constructor

        public void actionPerformed(ActionEvent e) {
            // Goes through setValueAt, so each row fires its own cell update; nothing is saved
            // until commit.
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(OFF, i, 0);
            } //end/for
        } //end/method actionPerformed
    } //end/inner class ClearAllAction

    //Similarly, select all will cause all boxes to become checked.
    class SelectAllAction extends MJAbstractAction {
        public SelectAllAction() {
            super(sRes.getString("button.select"));
        }

        public void actionPerformed(ActionEvent e) {
            // Like clear-all, this changes only in-memory state and fires one cell update per row.
            for (int i = 0; i < fModel.getRowCount(); i++) {
                fModel.setValueAt(ON, i, 0);
            } //end/for
        } //end/method actionPerformed
    } //end/inner class SelectAllAction

    /**
     * This model wraps the contents of the dialog-info vector so it will fit into the table it is made for.
     * For any given column, all the types will be the same. --This will allow me to just pick any one row and get its class
     * and use that throughout the column. (See getColumnClass)
     */
    class MyTableModel extends AbstractTableModel {
        private String[] icolumnNames;
        private Vector idata;

        //this gets the dialog info.
        public MyTableModel(Vector alldata, String[] columnnames) {
            // Keeps a reference to the caller's vector, not a copy.
            idata = alldata;
            icolumnNames = columnnames;
        } //end/method constructor

        public int getColumnCount() {
            return icolumnNames.length;
        }

        public int getRowCount() {
            return idata.size();
        }

        public String getColumnName(int col) {
            return icolumnNames[col];
        }

        /**
         * column: 0: checkbox
         * column: 1 description String
         * column: 2 component name String
         */
        public Object getValueAt(int row, int col) {
            // Column 0 returns a Boolean; columns 1 and 2 return Strings, matching the
            // single-type-per-column rule that getColumnClass relies on.
            if (col == 0) {
                return ((DialogItem) idata.elementAt(row)).getBooleanState();
            } else if (col == 1) {
                return ((DialogItem) idata.elementAt(row)).getDescription();
            } else {
                return ((DialogItem) idata.elementAt(row)).getComponentName();
            } //end/if
        } //end/method getValueAt

        //Each column has a single type, so this method only invokes
        //getValueAt on the first row and picks the class of the object returned.

        public Class getColumnClass(int col) {
            // Reporting Boolean for column 0 makes JTable use its standard checkbox renderer and
            // editor.
            return getValueAt(0, col).getClass();
        }

        public boolean isCellEditable(int row, int col) {

            // Only the checkbox column can be edited; description and component stay read-only.
            if (col == 0) {
                return true;
            }
            return false;
        }

        public void setValueAt(Object value, int row, int col) {

            // Values for other columns are ignored, but the cell update below fires for any
            // column.
            if (col == 0) {
                ((DialogItem) idata.elementAt(row)).setState(value);

            }
            fireTableCellUpdated(row, col); //this updates the view.
        }
    } //end/inner class MyTableModel

    private static class MyPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            // Reloads the state of every item, not only the one whose key changed, and then
            // repaints the current panel.
            if (!sSaving) {
                updateStateOfItems();
                if (sPrefsPanel != null) {
                    sPrefsPanel.repaint();
                }
            }

        } //end method prefChanged
    }


    /**
     * Registers one shared listener instance for the preference key of each item present at this
     * point.
     */
    private void initPrefs() {
        sPrefsListener = new MyPrefsListener();
        Enumeration enumeration = sDialogItems.elements();
        while (enumeration.hasMoreElements()) {
            DialogItem item = (DialogItem) enumeration.nextElement();
            Prefs.addListener(sPrefsListener, item.getPrefKey());
        }
    }

    private static Vector getDialogItems() {
        return sDialogItems;
    }


    private static AbstractTableModel getSorter() {
        // Requires a panel to exist, since it reads the model of sPrefsPanel.
        return sPrefsPanel.fModel;
    }
} //end/class ConfirmationDialogPrefsPanel
