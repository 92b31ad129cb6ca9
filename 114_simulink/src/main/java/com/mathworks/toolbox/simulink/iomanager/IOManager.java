/*
 * Provides a window for managing a model's signal generators and viewers: a tree of available
 * types, a tabbed pair of tables listing the objects that exist, and a third table listing the
 * signals each selected object is attached to. Every change is sent to MATLAB functions through
 * feval, chiefly sigandscopemgr with a command string as its first argument. Results come back
 * asynchronously to small CompletionObserver classes, which rewrite the table rows. Window
 * activation triggers populate(), which rebuilds both object tables. Selecting an object row in
 * turn fetches that object's signal list into the selections table.
 */
package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * One panel serves as the listener for its own tree, tables, tab panel and buttons, so each
 * handler tells its widgets apart by comparing the event source against the component fields.
 */
public class IOManager extends MWCommandPanel implements ActionListener, ItemListener, ValueListener, MouseListener, MouseMotionListener {
    /**
     * The context menu is built on this command center, so the constructor must create it before
     * makeTypePanel runs; the CM_ IDs given to menu items match the cases in doCommand.
     */
    private MWCommandCenter fCenter = null;
    /**
     * Stays -1 until setModelHandle is called; it is the model argument of the PopulateObjects,
     * AddObject and Close commands.
     */
    private double fModelHandle = -1;
    /**
     * Chosen in the constructor and passed to showObject after every populate, so that object's
     * row is brought into view each time the tables are rebuilt.
     */
    private double fSelectedObjectHandle = -1;
    /**
     * When true, the handlers leave add, edit, rename and delete actions disabled. Changing it
     * only affects widgets whose state is recomputed afterwards.
     */
    private boolean fIsSimulating = false;

    private MWTreeView		fTypeTree;
    private MWToolTip       fTreeTip;
    private MWButton		fAddButton;
    private MWTabPanel      fTabPanel;
    private MWTable			fViewerTable;
    private MWTable			fGeneratorTable;

    /**
     * Column layout shared by the viewer and generator tables. OBJECT_COL holds the IOObject
     * behind each row and is given zero width, so only the first three columns are visible.
     */
    private static final int NUM_COLUMNS	= 4;	//# of columns in viewer & generator tables
    private static final int NAME_COL		= 0;
    private static final int TYPE_COL		= 1;
    private static final int INPUT_COL		= 2;
    private static final int OBJECT_COL     = 3;

    /**
     * Lists the signals of the selected object. The first column holds the 1-based port number as
     * a String, the second holds a labeled icon with the signal name, and the third holds the
     * signal handle as a Double, kept at zero width.
     */
    private MWTable         fSelections;
    private static final int SEL_NUM_COLUMNS		= 3;	//# of columns in Selections table
    private static final int SEL_IO_COL			    = 0;
    private static final int SEL_SIGNAL_COL		    = 1;
    private static final int SEL_PORT_COL	        = 2;

    private MWButton		fDeleteButton;
    private MWButton		fOpenButton;
    private MWButton		fEditButton;
    private MWButton		fHelpButton;
    private MWButton		fCloseButton;

    /**
     * Every feval in this class goes through this instance; results arrive later on the observers,
     * never as return values.
     */
    private Matlab				fMatlab      = Simulink.getSimulinkInstance();
    /**
     * Classpath folder from which all the button and signal icons are loaded.
     */
    private static String	    fPrefix      = "/com/mathworks/toolbox/simulink/iomanager/resources/";
    private static ResourceBundle   sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.iomanager.resources.RES_IOManager");

    /**
     * Tooltip text the type tree shows when the pointer is over no cell. mouseMoved restores it.
     */
    private String TREE_TOOLTIP = sRes.getString("default.treeTip");
    private static String tTITLE        =  sRes.getString("frame.title") + " : ";

    private static String tIO_TYPES     = sRes.getString("group.types");

    private static String tADD_BUTTON   = " " + sRes.getString("button.add") + " ";
    private static String tADD_TIP       = sRes.getString("button.addTip");

    private static String tOBJECTS       = sRes.getString("group.objects");
    private static String tVIEWERS       = sRes.getString("tab.viewers");
    private static String tGENERATORS	 = sRes.getString("tab.generators");

    private static String tNAME_COL      =  sRes.getString("col.name");
    private static String tTYPE_COL      =  sRes.getString("col.type");

    private static String tINPUT_COL     =  sRes.getString("col.numIn");
	/**
	 * Choices offered in the port-count cell when an object allows its number of ports to change.
	 */
	private static final String[] sINPUTS = 			new String[] {"1", "2", "3", "4", "5"};

	private static final String tIOPORT_COL     =  sRes.getString("col.port");
	private static final String tIOSIGNAL_COL   =  sRes.getString("col.signals");

	private static String tSELECTIONS    = sRes.getString("group.selections");
	private static String tDELETE_TIP  = sRes.getString("button.deleteTip");
	private static String tOPEN_TIP    = sRes.getString("button.openTip");
	private static String tEDIT_TIP    = sRes.getString("button.editTip");
	private static String tHELP		     = sRes.getString("button.help");
	private static String tCLOSE 	 = sRes.getString("button.close");

    private static String tSEL_TIP = sRes.getString("group.selTip");


    public void setModelHandle(double modelHandle) {
        fModelHandle = modelHandle;
    }

    public void setSelectedObjectHandle(double handle) {
        fSelectedObjectHandle = handle;
    }

    /**
     * Only stores the flag. Buttons that are already enabled keep their state until the next
     * selection or menu event recomputes it.
     */
    public void setIsSimulating(boolean flag) {
        fIsSimulating = flag;
    }

    public MWTreeView getTypeTree() {
        return fTypeTree;
    }

    public MWTable getViewerTable() {
        return fViewerTable; }

    public MWTable getGeneratorTable() {
        return fGeneratorTable; }

    public MWTabPanel getTabPanel() {
        return fTabPanel; }

    public MWTable getSelections() {
        return fSelections; }

    public MWButton getEditButton() {
        return fEditButton; }

    /**
     * Shared popup for the tree and all three tables. processMouseEvents empties and refills it on
     * every popup trigger.
     */
    private MWMenu           fContextMenu;
    /**
     * Command IDs carried by the context menu items and dispatched by doCommand. IDs 1 to 5 act on
     * the type tree and object tables; IDs 6 to 9 act on the selections table.
     */
    private static final int CM_TREE_ADD = 1;
    private static final int CM_OBJECT_OPEN = 2;
    private static final int CM_OBJECT_SIGSELECT = 3;
    private static final int CM_OBJECT_RENAME = 4;
    private static final int CM_OBJECT_DELETE = 5;

    private static final int CM_SELECT_PROPERTIES = 6;
    private static final int CM_SELECT_HILIGHT = 7;
    private static final int CM_SELECT_SIGSELECT = 8;
    private static final int CM_SELECT_REMOVE = 9;

    /**
     * Carries out a context-menu choice. Most cases delegate to the same do* methods that the
     * buttons use, so menu and button actions behave the same.
     */
    public void doCommand(int commandID) {
        int row = -1;
        switch (commandID) {
            case CM_TREE_ADD: {
                doAddObject();
            }
            break;

            case CM_OBJECT_OPEN: {
                doOpenObject();
            }
            break;

            // Both the object-table and selections-table Edit items open the signal selector for
            // the currently selected object.
            case CM_SELECT_SIGSELECT:
            case CM_OBJECT_SIGSELECT: {
                doEditObject();
            }
            break;

            // Puts the name cell of the selected row into edit mode. The edited text is handled
            // later by valueChanged, which sends RenameObject.
            case CM_OBJECT_RENAME: {
                MWTable table = getCurrentTable();
                row = table.getFirstSelectedRow();

                if (row >= 0) {
                    table.getCell(row, IOManager.NAME_COL).beginEdit(row, IOManager.NAME_COL);
                }
            }
            break;

            case CM_OBJECT_DELETE: {
                doDeleteObject();
            }
            break;

            case CM_SELECT_PROPERTIES: {
                doOpenSigProp();
            }
            break;

            // Passes the signal handle held in the hidden port column so that MATLAB highlights
            // that signal. No observer is given, because the table does not change.
            case CM_SELECT_HILIGHT: {
                row = fSelections.getFirstSelectedRow();

                if (row >= 0) {
                    Double handle = (Double)fSelections.getCellData(row, SEL_PORT_COL);

                    Object[] args = {new String("Hilight"), handle};
                    fMatlab.feval("sigandscopemgr", args, (CompletionObserver) null);

                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reacts to cell edits in either object table. A name edit becomes a RenameObject request, and
     * a port-count change becomes a ChangeNumPorts request. Edits to the selections table are
     * ignored here.
     */
    public void valueChanged(ValueEvent event) {
        Table table = event.getSource();

        if ((table == fViewerTable) || (table == fGeneratorTable)) {
            int row = event.getRow();
            int col = event.getColumn();

            if (col == NAME_COL) {
                final String newName = (String)((MWTable)table).getCellData(row, col);
                String oldName = (String)event.getPreviousValue();

                // A rename request is sent only when the text actually changed, so committing an
                // edit unchanged triggers no call.
                if (newName.compareTo(oldName) != 0) {
                    IOObject io = (IOObject)((MWTable)table).getCellData(row, OBJECT_COL);
                    Object[] args = {new String("RenameObject"), new Double(io.getHandle()), newName};
                    // The table is not updated here; RenameObjectObserver writes back whatever
                    // name MATLAB returns.
                    fMatlab.feval("sigandscopemgr", args, new RenameObjectObserver((MWTable)table, row, io));
                }
            }
            else if (col == INPUT_COL) {
                Object v = ((MWTable)table).getCellData(row, col);
                IOObject io = (IOObject)((MWTable)table).getCellData(row, OBJECT_COL);

                // Only editable port counts, stored as DynamicEnumWithState, trigger a request.
                // Fixed counts are plain Strings and are skipped.
                if (v instanceof DynamicEnumWithState) {
                    Object[] args = {new String("ChangeNumPorts"), new Double(io.getHandle()), ((DynamicEnumWithState) v).getCurrentString()};
                    // Three outputs are requested, matching what GetSelectionObserver unpacks: the
                    // port count, the signal names and the signal handles.
                    fMatlab.feval("sigandscopemgr", args, 3, new GetSelectionObserver((MWTable)table, row, io));
                }
            }

        }
    }

    public void mousePressed(MouseEvent event) {
        processMouseEvents(event);
    }

    public void mouseReleased(MouseEvent event) {
        processMouseEvents(event);
    }

    /**
     * Called from both press and release, because in AWT the popup trigger can arrive on either
     * event depending on the platform. Each trigger builds menu items that suit the clicked
     * component and its current selection.
     */
    private void processMouseEvents(MouseEvent event) {
        if (event.isPopupTrigger()) {
            // rebuild the context menu
            fContextMenu.removeAll();
            if (event.getSource() == fTypeTree) {
                int row = fTypeTree.getFirstSelectedRow();
                TableData data = fTypeTree.getData();
                Object value = null;

                boolean enable = false;
                if (row >= 0) {
                    value = data.getData(row, 1);
                    // Add is offered only for rows whose hidden column holds an IOType and only
                    // when not simulating. Otherwise a disabled generic Add item is shown.
                    enable = (value instanceof IOType) && !fIsSimulating;
                }

                if (enable) {
                    fContextMenu.addMenuItem( sRes.getString("context.add1") + ((IOType) value).getName() + sRes.getString("context.add2"), CM_TREE_ADD);
                }
                else {
                    fContextMenu.addMenuItem( sRes.getString("context.add"), CM_TREE_ADD).setEnabled(false);
                }
            }
            else if ((event.getSource() == fViewerTable) || (event.getSource() == fGeneratorTable)) {
                // With no selected row, no items are added, so the check below shows no menu for
                // that table.
                boolean isRowSelected = ((Table)event.getSource()).getFirstSelectedRow() >= 0;

                if (isRowSelected) {
                    fContextMenu.addMenuItem( sRes.getString("context.open"), CM_OBJECT_OPEN);
                    fContextMenu.addMenuItem( sRes.getString("context.edit"), CM_OBJECT_SIGSELECT).setEnabled(!fIsSimulating);
                    fContextMenu.addMenuItem( sRes.getString("context.rename"), CM_OBJECT_RENAME).setEnabled(!fIsSimulating);
                    fContextMenu.addSeparator();
                    fContextMenu.addMenuItem( sRes.getString("context.delete"), CM_OBJECT_DELETE).setEnabled(!fIsSimulating);
                }
            }
            else if (event.getSource() == fSelections) {
                int row = fSelections.getFirstSelectedRow();
                if (row >= 0) {
                    double handle = ((Double)fSelections.getCellData(row, SEL_PORT_COL)).doubleValue();
                    // A handle of zero or less means the port has no usable signal, so Properties
                    // and Highlight are disabled for it. Edit depends only on the simulation flag.
                    fContextMenu.addMenuItem( sRes.getString("context.sigprop"), CM_SELECT_PROPERTIES).setEnabled(handle > 0);
                    fContextMenu.addMenuItem( sRes.getString("context.highlight"), CM_SELECT_HILIGHT).setEnabled(handle > 0);
                    fContextMenu.addMenuItem( sRes.getString("context.edit"), CM_SELECT_SIGSELECT).setEnabled(!fIsSimulating);
                }
            }

            // The menu is attached and shown only if some branch added items; for an unselected
            // object table it stays hidden.
            if (fContextMenu.getItemCount() > 0) {
                fContextMenu.attachTo((Table)event.getSource());
                fContextMenu.show((Table)event.getSource(), event.getX(), event.getY());
            }
        }
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * Keeps the type-tree tooltip in step with the hovered row. findCell returns x as the column
     * and y as the row, with -1 when the pointer is over no cell.
     */
    public void mouseMoved(MouseEvent event) {
        if (event.getSource() == fTypeTree) {
            Point pt = fTypeTree.findCell(event.getX(), event.getY());

            // If the point is within a valid cell, setup the tool tip based on the item.
            boolean tipSet = false;
            if (pt.x > -1 && pt.y > -1) {
                tipSet = true;
                // Hovering any valid cell counts as a hit even if its row holds no IOType. In that
                // case the current tip text is left as it is, rather than being reset to the
                // default.
                Object obj = fTypeTree.getCellData(pt.y, 1);

                if (obj instanceof IOType) {
                    String cellString = ((IOType)obj).getDescription();

                    // The tip is collapsed and retexted only when the text differs, ignoring case,
                    // so moving within one row does not restart it.
                    if (!fTreeTip.getText().equalsIgnoreCase(cellString)) {
                        fTreeTip.collapse();
                        fTreeTip.setText(cellString);
                    }
                }
            }

            // If no valid cell was found, set the tool tip to the default value
            if (!tipSet) {
                if (!fTreeTip.getText().equalsIgnoreCase(TREE_TOOLTIP)) {
                    fTreeTip.collapse();
                    fTreeTip.setText(TREE_TOOLTIP);
                }
            }
        }

    }

    public void mouseDragged(MouseEvent event) {

    }

    /**
     * Recomputes which buttons are enabled whenever the selection changes in the tree, in either
     * object table, or through a tab switch. For the object tables it also refreshes the
     * selections table.
     */
    public void itemStateChanged(ItemEvent event) {
        Object obj = event.getSource();

        if (obj == fTypeTree) {
            boolean isRowSelected = false;
            int row = fTypeTree.getFirstSelectedRow();
            TableData data = fTypeTree.getData();
            Object value = null;

            if (row >= 0) {
                value = data.getData(row, 1);
                isRowSelected = value instanceof IOType && !fIsSimulating;
            }

            fAddButton.setEnabled(isRowSelected);
        }
        else if ((obj == fViewerTable) || (obj == fGeneratorTable) || (obj == fTabPanel)) {
            MWTable table = null;

            // A tab switch reports the tab panel as its source, so the table shown on the new tab
            // is looked up instead.
            if (obj instanceof MWTable) table = (MWTable)obj;
            else table = getCurrentTable();

            boolean isRowSelected = false;
            int row = table.getFirstSelectedRow();

            isRowSelected = row >= 0;

            fDeleteButton.setEnabled(isRowSelected && !fIsSimulating);
            fOpenButton.setEnabled(isRowSelected);
            fEditButton.setEnabled(isRowSelected && !fIsSimulating);

            // The selections table is emptied and its header reset straight away. The asynchronous
            // GetSelectionData reply then refills it, or it stays empty when no row is selected.
            fSelections.getData().setHeight(0);
            fSelections.setColumnHeaderData(IOManager.SEL_IO_COL, tIOPORT_COL);

            if (isRowSelected) {
                updateCurrentSelection(table);
            }
        }
    }

    /**
     * Requests the signal data for the first selected row of the given table. GetSelectionObserver
     * then updates that row's port count and the selections table. Nothing happens when no row is
     * selected.
     */
    public void updateCurrentSelection(MWTable table) {
        int row = table.getFirstSelectedRow();

        if (row >= 0) {
            IOObject io = (IOObject)table.getCellData(row, OBJECT_COL);
            Object[] args = {new String("GetSelectionData"), new Double(io.getHandle())};
            fMatlab.feval("sigandscopemgr", args, 3, new GetSelectionObserver(table, row, io));
        }
    }

    /**
     * Tab index 0 is the generator table, because makeObjectPanel adds the generators tab first.
     * Any other index maps to the viewer table.
     */
    private MWTable getCurrentTable() {
        if (fTabPanel.getSelectedIndex() == 0) return fGeneratorTable;
        else return fViewerTable;
    }

    public void updateCurrentSelection() {
        updateCurrentSelection(getCurrentTable());
    }

    /**
     * Builds a fresh editable port-count cell for each row. For example, numPorts 3 yields the
     * choices 1 to 5 with "3" as the current string.
     */
    private DynamicEnumWithState getIntEnum(int numPorts) {
        DynamicEnumWithState v = new DynamicEnumWithState(IOManager.sINPUTS);
        v.setEditable(true);
        v.setCurrentString("" + numPorts);
        return v;
    }

    /**
     * Only asks MATLAB to close the manager for this model. The frame itself is not disposed here.
     */
    private void doClose() {
        Object[] args = {"Close", new Double(fModelHandle)};
        fMatlab.feval("sigandscopemgr", args, (CompletionObserver) null);
    }

    /**
     * Asks for two outputs, the generator list and the viewer list, which PopulateObserver loads
     * into the tables.
     */
    public void populate() {
        Object[] args = {"PopulateObjects", new Double(fModelHandle)};
        fMatlab.feval("sigandscopemgr", args, 2, new PopulateObserver());
    }

    /**
     * Rebuilds both object tables from a PopulateObjects reply while keeping the user's place. It
     * remembers the handle of the selected object, reloads the rows, selects the row with that
     * handle again, and then shows fSelectedObjectHandle.
     */
    private class PopulateObserver implements CompletionObserver {
        public void completed(int extFlag, Object output) {
            // Any nonzero completion flag, or a reply without exactly two outputs, leaves the
            // tables untouched.
            if (extFlag != 0) return;

            Object[] temp = (Object[])output;

            if (temp.length != 2) return;

            // The previous selection is read before setGenerators and setViewers replace the rows,
            // because the row indices may shift.
            MWTable currentTable = getCurrentTable();

            int selRow = currentTable.getFirstSelectedRow();
            double selHandle = -1;

            if (selRow >= 0) {
                IOObject selIO = (IOObject)currentTable.getCellData(selRow, OBJECT_COL);
                selHandle = selIO.getHandle();
            }

            setGenerators(temp[0]);
            setViewers(temp[1]);

            int selectRow = -1;
            TableData data = currentTable.getData();
            // The scan compares handles with ==. When nothing was selected, selHandle stays -1 and
            // matches only an object whose handle is -1.
            for (int row = 0; row < data.getHeight(); row++) {
                IOObject io = (IOObject)currentTable.getCellData(row, OBJECT_COL);
                if (io.getHandle() == selHandle) {
                    selectRow = row;
                    break;
                }
            }

            if (selectRow >= 0) currentTable.select(selectRow, OBJECT_COL);

            // Runs after the reselection, so when fSelectedObjectHandle is found it can switch the
            // tab and move the selection away from the row just restored.
            showObject(fSelectedObjectHandle);
        }
    }

    /**
     * Replaces every viewer row with one row per IOObject in the array. A value that is not an
     * Object[] leaves the table as it was. The IOObject itself is stored in the hidden column so
     * that later handlers can read its handle.
     */
    private void setViewers(Object value) {
        if (!(value instanceof Object[])) return;

        Object[] temp = (Object[])value;
        TableData data = fViewerTable.getData();
        data.setHeight(temp.length);
        for(int i = 0; i < temp.length; i++) {
            IOObject io = (IOObject)temp[i];
            data.setData(i, NAME_COL, io.getName());
            data.setData(i, TYPE_COL, io.getIcon());

            // Objects whose port count can change get an editable enum cell, which drives the
            // INPUT_COL branch of valueChanged. The others get a plain string.
            if (io.isNumPortsChangeable()) {
                data.setData(i, INPUT_COL, getIntEnum(io.getNumPorts()));
            }
            else {
                data.setData(i, INPUT_COL, new String(""+io.getNumPorts()));
            }
            data.setData(i, OBJECT_COL, io);
        }
    }

    /**
     * Same row layout as setViewers, filled into the generator table. The port column of that
     * table is set to zero width in makeObjectPanel.
     */
    private void setGenerators(Object value) {
        if (!(value instanceof Object[])) return;

        Object[] temp = (Object[])value;
        TableData data = fGeneratorTable.getData();
        data.setHeight(temp.length);
        for(int i = 0; i < temp.length; i++) {
            IOObject io = (IOObject)temp[i];
            data.setData(i, NAME_COL, io.getName());
            data.setData(i, TYPE_COL, io.getIcon());

            if (io.isNumPortsChangeable()) {
                data.setData(i, INPUT_COL, getIntEnum(io.getNumPorts()));
            }
            else {
                data.setData(i, INPUT_COL, new String(""+io.getNumPorts()));
            }
            data.setData(i, OBJECT_COL, io);
        }
    }

    /**
     * Sends AddObject for the IOType selected in the tree. The Add button is disabled first, which
     * keeps a second click from sending another request while one is pending. AddObjectObserver
     * re-enables it once the call reports success.
     */
    private void doAddObject() {
        int row = fTypeTree.getFirstSelectedRow();
        TableData data = fTypeTree.getData();
        Object obj = null;

        if (row < 0) return;

        obj = data.getData(row, 1);
        fAddButton.setEnabled(false);

        // A selected row without an IOType in its hidden column sends nothing and leaves the
        // button disabled.
        if (obj instanceof IOType) {
            Object[] args = {new String("AddObject"), new Double(fModelHandle), obj};
            // The reply is routed to the table that matches the type, so a new generator lands on
            // the generators tab.
            MWTable table = ((IOType)obj).isGenerator()?fGeneratorTable:fViewerTable;
            fMatlab.feval("sigandscopemgr", args, new AddObjectObserver(table));
        }
    }

    /**
     * Appends the IOObject returned by AddObject to the table chosen when the request was sent,
     * then selects it and brings its tab forward.
     */
    private class AddObjectObserver implements CompletionObserver {
        private MWTable fTable;

        public AddObjectObserver(MWTable table) {
            fTable = table;
        }

        public void completed(int extFlag, Object output) {
            if (Matlab.getExecutionStatus(extFlag) != 0) return;

            if (output instanceof IOObject) {
                IOObject io = (IOObject)output;

                TableData data = fTable.getData();
                // The new row index is the old height, so it is appended at the end. For example,
                // four existing rows give a new row at index 4.
                int row = data.getHeight();
                data.addRows(row, 1);
                data.setData(row, NAME_COL, io.getName());
                data.setData(row, TYPE_COL, io.getIcon());

                if (io.isNumPortsChangeable()) {
                    data.setData(row, INPUT_COL, getIntEnum(io.getNumPorts()));
                }
                else {
                    data.setData(row, INPUT_COL, new String(""+io.getNumPorts()));
                }

                data.setData(row, OBJECT_COL, io);

                // Selecting the new row fires the item events that enable the buttons and load the
                // object's signals.
                fTable.select(row, 0);

                // Tab 0 holds generators and tab 1 holds viewers, matching the order used in
                // makeObjectPanel.
                if (io.isGenerator()) fTabPanel.selectPanel(0);
                else fTabPanel.selectPanel(1);
            }

            fAddButton.setEnabled(!fIsSimulating);
        }
    }

    /**
     * Opens the selected object as a system by passing its handle to open_system. It does nothing
     * when no row is selected.
     */
    private void doOpenObject() {
        MWTable currentTable = getCurrentTable();
        int row = currentTable.getFirstSelectedRow();

        if (row < 0) {
            return;
        }

        IOObject io = (IOObject)currentTable.getCellData(row, OBJECT_COL);
        Object[] args = {new Double(io.getHandle())};
        fMatlab.feval("open_system", args, (CompletionObserver)null);
    }

    /**
     * Sends a Delete command to signalselector for every object listed in the table. The table
     * rows themselves are left unchanged.
     */
    private void DestroyTable(MWTable table) {
        TableData data = table.getData();

        for(int i = 0; i < data.getHeight(); i++) {
            IOObject io = (IOObject)data.getData(i, OBJECT_COL);
            Object[] args = {"Delete", new Double(io.getHandle())};
            fMatlab.feval("signalselector", args, (CompletionObserver)null);
        }
    }

    /**
     * Runs DestroyTable over the viewers first and then the generators.
     */
    public void doDestroyObject() {
        DestroyTable(fViewerTable);
        DestroyTable(fGeneratorTable);
    }

    /**
     * Opens the signal selector for the selected object, starting at the port shown in the
     * selected selections row. The port defaults to 1 when that cannot be read.
     */
    public void doEditObject() {
        int selPort = 1;
        MWTable currentTable = getCurrentTable();
        int row = currentTable.getFirstSelectedRow();

        if (row < 0) {
            return;
        }

        IOObject io = (IOObject)currentTable.getCellData(row, OBJECT_COL);

        boolean multiSelection = io.isMultipleSelection();

        int selRow = fSelections.getFirstSelectedRow();

        // Maps "no selection" (-1) to row 0 and keeps any other row. For example, -1 becomes 0 and
        // 2 stays 2.
        if (selRow < 1) selRow = 0;

        // The catch takes in any exception from reading, casting or parsing the port cell,
        // including an empty selections table. In that case selPort keeps its starting value of 1.
        try {
            selPort = Integer.parseInt((String)fSelections.getCellData(selRow, SEL_IO_COL));
        }
        catch (Exception e) {
            //We can't do much here; so leave selPort at 1
        }

        // Argument order expected by signalselector Create: function, object handle, port count,
        // starting port, port prefix, multi-selection flag as 1 or 0, and object name.
        Object[] args = {"Create", io.getFunction(), new Double(io.getHandle()), new Integer(io.getNumPorts()), new Integer(selPort), io.getPortPrefix(), new Double(multiSelection?1:0), io.getName()};
        fMatlab.feval("signalselector", args, (CompletionObserver)null);
    }

    /**
     * Removes the selected row locally before sending DeleteObject, without waiting for MATLAB to
     * confirm.
     */
    private void doDeleteObject() {
        MWTable currentTable = getCurrentTable();
        int row = currentTable.getFirstSelectedRow();

        if (row < 0) {
            return;
        }

        TableData data = currentTable.getData();

        IOObject io = (IOObject)currentTable.getCellData(row, OBJECT_COL);
        data.removeRows(row, 1);

        Object[] args = {new String("DeleteObject"), new Double(io.getHandle())};
        fMatlab.feval("sigandscopemgr", args, (CompletionObserver)null);

        // The selection moves to the row that now occupies the deleted index, or to the last row.
        // For example, deleting index 4 of five rows gives lastRow 3, so row 3 is selected, while
        // deleting index 1 keeps index 1, which now holds the next object.
        int lastRow = currentTable.getData().getHeight() -1;
        row = row < lastRow? row:lastRow;
        currentTable.select(row, 0);
    }

    /**
     * Opens the property dialog for the signal selected in the selections table. The owning
     * object's handle is passed only on the generators tab; on the viewers tab -1 is sent.
     */
    private void doOpenSigProp() {

        int row = fSelections.getFirstSelectedRow();
        double objHandle = -1;

        if (fTabPanel.getSelectedIndex() == 0) {
            if (fGeneratorTable.getFirstSelectedRow() >= 0)
                objHandle = ((IOObject)fGeneratorTable.getCellData(fGeneratorTable.getFirstSelectedRow(), OBJECT_COL)).getHandle();
        }

        if (row >= 0) {
            Double handle = (Double)fSelections.getCellData(row, SEL_PORT_COL);
            // The Double is unboxed here. Handles of zero or less open nothing, matching the
            // disabled menu items in processMouseEvents.
            if (handle > 0) {
                Object[] args = {new String("SigPropDialog"), handle, new Double(objHandle)};
                fMatlab.feval("sigandscopemgr", args, (CompletionObserver) null);
            }
        }
    }

    /**
     * Button clicks and table action events are routed to the matching do* method. An action on
     * the type tree adds an object only when not simulating, while an action on an object table
     * opens that object.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();

        if (obj == fAddButton || (obj == fTypeTree && !fIsSimulating)) {
            doAddObject();
        }
        else if (obj == fDeleteButton) {
            doDeleteObject();
        }
        else if (obj == fOpenButton || obj == fGeneratorTable || obj == fViewerTable) {
            doOpenObject();
        }
        else if (obj == fSelections) {
            doOpenSigProp();
        }
        else if (obj == fEditButton) {
            doEditObject();
        }
        else if (obj == fCloseButton) {
            doClose();
        }
        else if (obj == fHelpButton) {
            Object[] args = {"Help"};
            fMatlab.feval("sigandscopemgr", args, (CompletionObserver)null);
        }
    }

    /**
     * Handles a three-output reply from GetSelectionData or ChangeNumPorts. It stores the port
     * count on the object, updates the row's port cell, and rebuilds the selections table from the
     * signal names and handles.
     */
    private class GetSelectionObserver implements CompletionObserver {
        private MWTable pTable = null;
        private int pRow = -1;
        private IOObject pIOObject = null;

        public GetSelectionObserver(MWTable table, int row, IOObject io) {
            pTable = table;
            pRow = row;
            pIOObject = io;
        }
        public void completed(int extFlag, Object output) {
            if (Matlab.getExecutionStatus(extFlag) != 0) return;

            // Output layout: element 0 is a double array whose first value is the port count,
            // element 1 holds one entry per port, and element 2 holds the matching handle arrays.
            Object[] temp = (Object[])output;
            double[] dP = (double[])temp[0];
            int numPorts = (int)dP[0];
            Object[] sN = (Object[])temp[1];
            Object[] sV = (Object[])temp[2];

            pIOObject.setNumPorts(numPorts);

            Object v = pTable.getData().getData(pRow, 2);

            // The count is read back from the IOObject after setNumPorts, so the cell shows the
            // object's stored value rather than the raw reply.
            numPorts = pIOObject.getNumPorts();

            // Column 2 is INPUT_COL. An enum cell keeps its object and changes only its current
            // string, while a fixed cell is replaced with new text.
            if (v instanceof DynamicEnumWithState) {
                ((DynamicEnumWithState)v).setCurrentString(""+numPorts);
            }
            else
                pTable.getData().setData(pRow, 2, new String(""+numPorts));

            //Finish adding or removing selections for this object.
            TableData data = fSelections.getData();

            // The table starts with one row per port, and each port listing several signals adds
            // rows for its extras. For example, names {"a", {"b","c"}} give 2 rows, then 1 added:
            // port 1 a, port 2 b, port 2 c.
            data.setHeight(sN.length);

            int count = 0;
            // The port column header shows the object's own port prefix. itemStateChanged resets
            // it to the default label.
            fSelections.setColumnHeaderData(IOManager.SEL_IO_COL, pIOObject.getPortPrefix());
            for (int i = 0; i < sN.length; i++) {
                double[] sh = (double[])sV[i];
                if (sN[i] instanceof String) {
                    data.setData(count, IOManager.SEL_IO_COL, ""+(i+1));
                    data.setData(count, IOManager.SEL_SIGNAL_COL, new LabeledImageResource(fPrefix+"SelectedSignalIcon.gif", (String)sN[i]));
                    data.setData(count, IOManager.SEL_PORT_COL, new Double(sh[0]));
                    count++;
                }
                else if (sN[i] instanceof String[]) {
                    String[] s = (String[])sN[i];
                    data.addRows(data.getHeight() - 1, s.length - 1);
                    for (int j = 0; j < s.length; j++) {
                        data.setData(count, IOManager.SEL_IO_COL, ""+(i+1));
                        data.setData(count, IOManager.SEL_SIGNAL_COL, new LabeledImageResource(fPrefix+"SelectedSignalIcon.gif", s[j]));
                        data.setData(count, IOManager.SEL_PORT_COL, new Double(sh[j]));
                        count++;
                    }
                }
            }

            fSelections.select(-1, 0);
        }
    }

    /**
     * Applies the name returned by RenameObject to both the IOObject and the name cell. The value
     * MATLAB reports wins over what was typed, and a failed call leaves both unchanged.
     */
    private class RenameObjectObserver implements CompletionObserver {
        private MWTable fTable;
        private int fRow;
        private IOObject fObject;

        public RenameObjectObserver(MWTable table, int row, IOObject io) {
            fTable = table;
            fRow = row;
            fObject = io;
        }

        public void completed(int extFlag, Object output) {
            if (Matlab.getExecutionStatus(extFlag) != 0) return;

            String s = (String)output;
            fObject.setName(s);
            fTable.setCellData(fRow, IOManager.NAME_COL, s);
        }
    }

    /**
     * Linear scan that returns the index of the first row whose IOObject handle equals the given
     * one, or -1 when there is none or the table is empty.
     */
    private int findObject(MWTable table, double handle) {
        boolean found = false;
        TableData data = table.getData();
        int row = 0;

        for (row = 0; row < data.getHeight(); row++) {
            if (((IOObject)data.getData(row, OBJECT_COL)).getHandle() == handle) {
                found = true;
                break;
            }
        }

        return found?row:-1;
    }

    /**
     * Looks in the generators first and then the viewers, switches to the tab that holds the
     * object, and selects its row. An unknown handle changes nothing.
     */
    public void showObject(double handle) {
        int row = findObject(fGeneratorTable, handle);

        if (row < 0) {
            row = findObject(fViewerTable, handle);

            if (row >= 0) {
                fTabPanel.selectPanel(1);
                fViewerTable.select(row, OBJECT_COL);
            }
        }
        else {
            fTabPanel.selectPanel(0);
            fGeneratorTable.select(row, OBJECT_COL);
        }
    }

    /**
     * Builds the type group: a two-column tree whose visible column shows the type names, plus the
     * Add button. The hidden second column holds the IOType objects that the tree handlers read.
     */
    private MWPanel makeTypePanel() {
        MWGroupbox lGroup = new MWGroupbox(IOManager.tIO_TYPES);
        lGroup.setLayout(new BorderLayout(5, 5));
        lGroup.setMargins(new Insets(5, 5, 5, 5));

        fTypeTree = new MWTreeView();
        fTypeTree.getData().setWidth(2);
        fTypeTree.getColumnOptions().setHeaderVisible(false);
        // Column 1 gets zero width so the IOType objects stay out of view but can still be read
        // through getData.
        fTypeTree.setColumnWidth(1, 0);
        fTypeTree.getSelectionOptions().setMode(1);
        fTypeTree.addItemListener(this);
        fTypeTree.addActionListener(this);
        fTypeTree.addMouseListener(this);
        fTypeTree.addMouseMotionListener(this);
        fTypeTree.setContextTriggerAware(true);

        Style s = new Style(1024);
        s.setEditable(false);
        fTypeTree.setColumnStyle(0, s);

        fTreeTip = new MWToolTip(fTypeTree, TREE_TOOLTIP);

        // Built here on fCenter, so the constructor has to create fCenter before calling
        // makeTypePanel.
        fContextMenu = new MWMenu("", fCenter);

        MWPanel lPanel = new MWPanel(new BorderLayout(5, 5));

        fAddButton = new MWButton(IOManager.tADD_BUTTON);
        new MWToolTip(fAddButton, IOManager.tADD_TIP);
        // Starts disabled and is enabled by itemStateChanged only when an IOType row is selected.
        fAddButton.setEnabled(false);
        fAddButton.addActionListener(this);
        lPanel.add(fAddButton, BorderLayout.EAST);

        lGroup.add(fTypeTree, BorderLayout.CENTER);
        lGroup.add(lPanel, BorderLayout.SOUTH);

        return (MWPanel)lGroup;
    }

    /**
     * Builds the lower area: the generator and viewer tables on tabs with the Open, Edit and
     * Delete buttons beside them, split from the selections table.
     */
    private MWPanel makeObjectPanel() {


        MWPanel pnl = new MWPanel(new BorderLayout(5, 5));
        pnl.setInsets(new Insets(0, 5, 0, 0));

        MWGroupbox p3 = new MWGroupbox(IOManager.tOBJECTS);
        p3.setLayout(new BorderLayout(5, 5));
        p3.setMargins(new Insets(5, 5, 5, 5));

        // new table
        fViewerTable = new MWTable(0, IOManager.NUM_COLUMNS);

        fViewerTable.getData().setHeight(0);

        // Set column header labels and widths
        fViewerTable.setColumnHeaderData(IOManager.NAME_COL, IOManager.tNAME_COL);
        fViewerTable.setColumnHeaderData(IOManager.TYPE_COL, IOManager.tTYPE_COL);
        fViewerTable.setColumnWidth(IOManager.TYPE_COL, 120);
        fViewerTable.setColumnHeaderData(IOManager.INPUT_COL, IOManager.tINPUT_COL);
        fViewerTable.setColumnWidth(IOManager.INPUT_COL, 40);
        fViewerTable.setColumnWidth(IOManager.OBJECT_COL, 0);

        // Set up other special attributes of the table.
        fViewerTable.setAutoExpandColumn(IOManager.NAME_COL);
        fViewerTable.getColumnOptions().setHeaderVisible(true);
        fViewerTable.getColumnOptions().setResizable(true);
        fViewerTable.getRowOptions().setHeaderVisible(false);
        fViewerTable.getTableStyle().setHGridVisible(true);
        fViewerTable.getTableStyle().setVGridVisible(true);
        // The table is editable, while the type column uses a non-editable style. Names and port
        // counts can therefore be edited, and those edits reach valueChanged.
        fViewerTable.getTableStyle().setEditable(true);

        Style s = new Style(1024);
        s.setEditable(false);
        fViewerTable.setColumnStyle(IOManager.TYPE_COL, s);

        Style st = new Style(1024);
        st.setEditable(true);
        fViewerTable.setColumnStyle(INPUT_COL, st);

        fViewerTable.getHScrollbarOptions().setMode(1);
        fViewerTable.getSelectionOptions().setSelectBy(1);
        fViewerTable.setCursorType(0);

        fViewerTable.addItemListener(this);
        // String cells are drawn by CustomCellText. That covers the name column and the fixed port
        // counts.
        fViewerTable.registerCellType(String.class, new CustomCellText(fViewerTable));
        fViewerTable.addValueListener(this);
        fViewerTable.addActionListener(this);
        fViewerTable.addMouseListener(this);
        fViewerTable.setContextTriggerAware(true);

        fGeneratorTable = new MWTable(0, IOManager.NUM_COLUMNS);

        fGeneratorTable.getData().setHeight(0);

        // Set column header labels and widths
        fGeneratorTable.setColumnHeaderData(IOManager.NAME_COL, IOManager.tNAME_COL);
        fGeneratorTable.setColumnHeaderData(IOManager.TYPE_COL, IOManager.tTYPE_COL);
        fGeneratorTable.setColumnWidth(IOManager.TYPE_COL, 120);
        // The generator table keeps the port column at zero width, so port counts are shown and
        // edited only on the viewers tab.
        fGeneratorTable.setColumnWidth(IOManager.INPUT_COL, 0);
        fGeneratorTable.setColumnWidth(IOManager.OBJECT_COL, 0);

        // Set up other special attributes of the table.
        fGeneratorTable.setAutoExpandColumn(IOManager.NAME_COL);
        fGeneratorTable.getColumnOptions().setHeaderVisible(true);
        fGeneratorTable.getColumnOptions().setResizable(true);
        fGeneratorTable.getRowOptions().setHeaderVisible(false);
        fGeneratorTable.getTableStyle().setHGridVisible(true);
        fGeneratorTable.getTableStyle().setVGridVisible(true);
        fGeneratorTable.getTableStyle().setEditable(true);

        // Reuses the non-editable style built for the viewer type column.
        fGeneratorTable.setColumnStyle(IOManager.TYPE_COL, s);

        fGeneratorTable.getHScrollbarOptions().setMode(1);
        fGeneratorTable.getSelectionOptions().setSelectBy(1);
        fGeneratorTable.setCursorType(0);

        fGeneratorTable.addItemListener(this);
        fGeneratorTable.registerCellType(String.class, new CustomCellText(fGeneratorTable));
        fGeneratorTable.addValueListener(this);
        fGeneratorTable.addActionListener(this);
        fGeneratorTable.addMouseListener(this);
        fGeneratorTable.setContextTriggerAware(true);

        // assemble the tab panel
        fTabPanel = new MWTabPanel();
        // The order of these two calls fixes the tab indices that getCurrentTable, showObject and
        // AddObjectObserver rely on: 0 is generators and 1 is viewers.
        fTabPanel.addPanel(IOManager.tGENERATORS, fGeneratorTable);
        fTabPanel.addPanel(IOManager.tVIEWERS, fViewerTable);
        fTabPanel.addItemListener(this);
        p3.add(fTabPanel, BorderLayout.CENTER);

        MWPanel p2 = new MWPanel(new BorderLayout(10, 10));

        // Three rows, one for each of the Open, Edit and Delete buttons. All three start disabled
        // until an object row is selected.
        MWPanel p1 = new MWPanel(new GridLayout(3, 1, 5, 5));
        p1.setInsets(new Insets(20, 0, 10, 0));
        p2.add(p1, BorderLayout.NORTH);

        fOpenButton = new MWButton(new MWImageResource(fPrefix+"props.gif"));
        new MWToolTip(fOpenButton, IOManager.tOPEN_TIP);
        fOpenButton.setEnabled(false);
        fOpenButton.addActionListener(this);
        p1.add(fOpenButton);

        fEditButton = new MWButton(new MWImageResource(fPrefix+"SignalIcon.gif"));
        new MWToolTip(fEditButton, IOManager.tEDIT_TIP);
        fEditButton.setEnabled(false);
        fEditButton.addActionListener(this);
        p1.add(fEditButton);

        fDeleteButton = new MWButton(new MWImageResource(IOManager.fPrefix+"delete.gif"));
        new MWToolTip(fDeleteButton, IOManager.tDELETE_TIP);
        fDeleteButton.setEnabled(false);
        fDeleteButton.addActionListener(this);
        p1.add(fDeleteButton);

        p3.add(p2, BorderLayout.EAST);

        MWGroupbox p4 = new MWGroupbox(IOManager.tSELECTIONS);
        p4.setMargins(new Insets(5, 5, 5, 5));
        p4.setLayout(new BorderLayout(5, 5));

        fSelections = new MWTable(0, IOManager.SEL_NUM_COLUMNS);

        fSelections.getColumnOptions().setHeaderVisible(true);
        fSelections.setColumnWidth(SEL_IO_COL, 50);
        fSelections.setColumnHeaderData(SEL_IO_COL,tIOPORT_COL);
        fSelections.setColumnHeaderData(SEL_SIGNAL_COL,tIOSIGNAL_COL);
        // The hidden column holds the signal handle that is read by Highlight, Properties and the
        // context-menu checks.
        fSelections.setColumnWidth(SEL_PORT_COL, 0);

        fSelections.getRowOptions().setHeaderVisible(false);
        fSelections.getTableStyle().setHGridVisible(true);
        fSelections.getTableStyle().setEditable(false);

        fSelections.getHScrollbarOptions().setMode(1);
        fSelections.getSelectionOptions().setSelectBy(1);
        fSelections.setAutoExpandColumn(SEL_SIGNAL_COL);
        fSelections.setCursorType(0);
        fSelections.addItemListener(this);
        fSelections.addMouseListener(this);
        fSelections.setContextTriggerAware(true);

        Style sl = new Style(256);
        sl.setHAlignment(1);
        fSelections.setColumnStyle(0, sl);

        new MWToolTip(fSelections, IOManager.tSEL_TIP);

        p4.add(fSelections, BorderLayout.CENTER);

        // The object area gets 65 percent of this splitter and the selections table gets the rest.
        MWSplitter splitter = new MWSplitter(p3, p4, 1);
        splitter.setDividerLocation(0.65);
        splitter.setStyle(1);
        pnl.add(splitter, BorderLayout.CENTER);
        return pnl;
    }

    /**
     * The order of steps matters: fCenter must exist before makeTypePanel creates the context menu
     * on it. Both sub-panels must be built before they are placed in the splitter, where the type
     * tree gets 35 percent.
     */
    public IOManager(double objectHandle) {
        setSelectedObjectHandle(objectHandle);

        fCenter = new MWCommandCenter(this);

        // create our panels
        MWPanel pTop = makeTypePanel();
        MWPanel pBottom = makeObjectPanel();

        this.setLayout(new BorderLayout(0, 0));
        this.setInsets(new Insets(0, 5, 0, 5));

        MWSplitter splitter = new MWSplitter(pTop, pBottom, 0);
        splitter.setDividerLocation(0.35);
        splitter.setStyle(1);
        this.add(splitter, BorderLayout.CENTER);

        MWPanel p = new MWPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        p.setInsets(new Insets(0, 0, 0, 0));
        fHelpButton = new MWButton(IOManager.tHELP);
        fHelpButton.addActionListener(this);
        p.add(fHelpButton);

        fCloseButton = new MWButton(IOManager.tCLOSE);
        fCloseButton.addActionListener(this);
        p.add(fCloseButton);

        this.add(p, BorderLayout.SOUTH);
    }

    /**
     * Puts this panel in a new frame titled from the resource title plus the given text. Closing
     * the frame sends Close for the model, and every activation calls populate, so the tables are
     * reloaded each time the window regains focus.
     */
    public void CreateIOManagerWindow(String title) {
        MWFrame fFrame  = new MWFrame(tTITLE + title);

        fFrame.setBounds(100, 100, 600, 400);
        fFrame.setLayout(new BorderLayout(5, 5));
        fFrame.addComponentListener(new MWWindowResizer(400, 250));
        fFrame.add(this, BorderLayout.CENTER);



        fFrame.addWindowListener(new MWWindowActivater(this) {
            public void windowClosing(WindowEvent event) {
                doClose();
            }

            public void windowActivated(WindowEvent event) {
                super.windowActivated(event);
                populate();
            }
        });
    }

    /**
     * Factory that builds the panel with the object to show and then wraps it in its frame.
     */
    public static IOManager CreateIOManager(String title, double objectHandle) {
        IOManager obj = new IOManager(objectHandle);
        obj.CreateIOManagerWindow(title);
        return obj;
    }

    /**
     * Builds a manager with -1 as the object handle, so showObject finds no row unless an object's
     * handle is -1.
     */
    public static void main(String[] args) {
        CreateIOManager("Jordan", -1);
    }
}
