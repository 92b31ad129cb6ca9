/*
 * Builds one desktop panel that shows a workspace variable table in a scroll pane, with a toolbar
 * and a menu bar. The panel is kept in a static field so static methods can reach its table.
 * getInstance and invoke create it lazily, and both queue a DTCL that registers with the parent
 * desktop. That DTCL starts model tracking on open, and on closing it saves table prefs and stops
 * tracking. WSBPrefs reapplies font, antialiasing and colors when preferences change. The table's
 * chron selection changes pass through one static relay to listeners added via the static methods.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mlwidgets.workspace.WorkspaceToolBar;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Desktop client showing the variables of the current workspace in a table.
 * The workspace model starts tracking variables when the client is opened and
 * stops when it is closed.
 */

public class WorkspaceBrowser extends DTClientBase implements ActionListener
{
    // static & singleton controls
    private static WorkspaceBrowser sThis = null;
    /**
     * One key is used both for the column defaults registered in the constructor and for the
     * WorkspaceTable built under it, so the two stay linked.
     */
    private static final String PREF_KEY = "WB_2006b_1";
    /**
     * Serves as the component name, the desktop client title in invoke, and the key for font
     * preferences and font listening.
     */
    private static final String NAME = "Workspace";
    private static final String ACCESSIBLE_NAME =
                                    "Table of variables in MATLAB's current workspace";

    // UI pieces
    private WorkspaceTable fWorkspaceTable = null;
    private MJScrollPane fScrollPane = null;
    private WorkspaceBrowserMenuBar fMenuBar = null;

    private MatlabWorkspaceModel fMwm;

    /**
     * The four widths match by position the columns set in the constructor: 130 for name and
     * value, 50 for size and class.
     */
    private static final int COLUMN_WIDTH_MAJOR = 130;
    private static final int COLUMN_WIDTH_MINOR = 50;

    /**
     * A zero-length result that the graphable getters return instead of null when no browser
     * exists.
     */
    private static final String[] ESA = new String[0];

    /**
     * Being static, it keeps listeners added before any browser exists, and they start receiving
     * events once the constructor subscribes this relay to the table.
     */
    private static final LocalChangeListener sChangeListener = new LocalChangeListener();

/**
 * Static Factory method that creates the browser if necessary and returns it.
 */
    public static Component getInstance()
    {
        // Unlike invoke, this creates the browser without adding it to the desktop or showing it.
        if (sThis == null) {
            sThis = new WorkspaceBrowser();
            // DTCL.run calls getParentDesktop(), so registration is queued on the event thread
            // rather than done during construction.
            SwingUtilities.invokeLater(sThis.new DTCL());
        }

        return sThis;
    }

    public static void invoke()
    {
        // Once created, a later call only shows the existing client; the first call also adds it
        // under NAME and queues listener registration.
        if(sThis != null) {
            MLDesktop.getInstance().showClient(sThis, null, true);
        }
        else {
            sThis = new WorkspaceBrowser();
            MLDesktop.getInstance().addClient(sThis, NAME);
            SwingUtilities.invokeLater(sThis.new DTCL());
        }
    }

/**
 * Singleton constructor
 */
    private WorkspaceBrowser()
    {
        this.setName(NAME);

        // Layout the components: scrollpane, toolbar, menu.
        setLayout(new BorderLayout());

        fMwm = new MatlabWorkspaceModel();

        // Defaults are registered before the table is created under the same key. Visible columns
        // are name, value, size and class, out of getFieldCount() fields.
        RecordlistTable.setInitialShownColumns(PREF_KEY, new int[]{fMwm.NAME(),
            fMwm.VALUE(), fMwm.SIZE(), fMwm.CLASS() }, fMwm.getFieldCount());
        // The column defaults must be registered before the table is constructed under the same
        // key, or the table would not see them.
        RecordlistTable.setInitialShownColumnWidths(PREF_KEY, new int[]{
                            COLUMN_WIDTH_MAJOR, COLUMN_WIDTH_MAJOR,
                            COLUMN_WIDTH_MINOR, COLUMN_WIDTH_MINOR });

        fWorkspaceTable = new WorkspaceTable(fMwm, PREF_KEY);

        fWorkspaceTable.setName("WorkspaceTable");
        fWorkspaceTable.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);
        // Deleting or editing variables from the table goes through WorkspaceDialogs observers
        // bound to this model, with this browser passed alongside.
        fWorkspaceTable.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(fMwm, this));
        fWorkspaceTable.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(fMwm, this));

        fScrollPane = new MJScrollPane(fWorkspaceTable);

        fScrollPane.setName("WorkspaceScrollPane");
        fScrollPane.getAccessibleContext().setAccessibleName(ACCESSIBLE_NAME);

        MJToolBar toolBar = new WorkspaceToolBar(fWorkspaceTable);
        toolBar.setFloatable(false);

        fMenuBar = new WorkspaceBrowserMenuBar(fWorkspaceTable, fWorkspaceTable);

        add(fScrollPane, BorderLayout.CENTER);
        // Clicks on the viewport outside the table rows are forwarded to the table's off-table
        // handler.
        fScrollPane.getViewport().addMouseListener(fWorkspaceTable.getOffTableMouseListener());

        setToolBar(toolBar);
        setMenuBar(fMenuBar);

        // On any action from the menu bar, actionPerformed reinstalls it.
        this.fMenuBar.addActionListener(this);

        setOpaque(false);
        // Must follow the scroll pane's creation, because setColors reads its viewport.
        setColors();
        setBounds(10, 10, 200, 200);

        setMultipleInstances(false);

        // drops anywhere on the browser are handled by the table
        new DropTarget(this, fWorkspaceTable.getDropTargetListener());

        // A single WSBPrefs serves as font, antialiasing and color listener; the casts succeed
        // because it implements all three interfaces.
        PrefListener prefListener = new WSBPrefs();
        // Current values are applied once here, and the listeners registered below handle later
        // changes.
        fWorkspaceTable.setFont(FontPrefs.getFontForComponent(NAME));
        fWorkspaceTable.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        FontPrefs.addFontListener(NAME, (FontListener)prefListener);
        AntialiasedFontPrefs.addAAListener((AntialiasedFontListener)prefListener);
        ColorPrefs.addColorListener("ColorsText", prefListener);
        ColorPrefs.addColorListener("ColorsBackground", prefListener);
        fWorkspaceTable.addChronSelectionChangeListener(sChangeListener);
    }

    /**
     * Sends each incoming event to every registered listener in the order they were added, as a
     * new ChangeEvent whose source is this relay, not the table. The Vector allows duplicates, so
     * a listener added twice is notified twice, and remove drops one occurrence.
     */
    private static class LocalChangeListener implements ChangeListener
    {
        private final List lSListeners = new Vector();

        public void stateChanged(ChangeEvent e)
        {
            final ChangeEvent ce =  new ChangeEvent(this);

            if(!lSListeners.isEmpty()) {
                for(final Iterator it = lSListeners.iterator() ; it.hasNext() ; ){
                    final ChangeListener changeListener = (ChangeListener) it.next();
                    changeListener.stateChanged(ce);
                }
            }
        }

        private void addChronSelectionChangeListener(ChangeListener changeListener)
        {
            lSListeners.add(changeListener);
        }

        private void removeChronSelectionChangeListener(ChangeListener changeListener)
        {
            lSListeners.remove(changeListener);
        }
    }

    /**
     * The action is its own action-map key, so the keystroke maps to the action object and the
     * action map resolves that object back to the action. getInputMap() with no argument uses the
     * focused-component condition.
     */
    protected void registerWithInputAndActionMaps(MJAbstractAction action,  KeyStroke keyStroke)
    {
        getInputMap().put(keyStroke, action);
        getActionMap().put(action, action);
    }

    /**
     * The viewport is colored too, so the empty area below the last row matches the table.
     */
    private void setColors()
    {
        Color textColor = ColorPrefs.getTextColor();
        Color backgroundColor = ColorPrefs.getBackgroundColor();
        Component viewport = fScrollPane.getViewport();
        fWorkspaceTable.setForeground(textColor);
        viewport.setForeground(textColor);
        fWorkspaceTable.setBackground(backgroundColor);
        viewport.setBackground(backgroundColor);
    }

    /**
     * Any menu bar action reinstalls the same menu bar on the client.
     */
    public void actionPerformed(ActionEvent ev)
    {
        setMenuBar(fMenuBar);
    }

    /**
     * Handles color, font and antialiasing preference changes for the table.
     */
    private class WSBPrefs implements PrefListener, FontListener, AntialiasedFontListener
    {
        public void prefChanged(PrefEvent evt)
        {
            // Either color key reloads both text and background colors, because setColors always
            // applies the two together.
            String key = evt.getPrefKey();
            if (key.equals("ColorsText") || key.equals("ColorsBackground")) {
                setColors();
            }
        }

        public void fontChanged(Font f)
        {
            fWorkspaceTable.setFont(f);
        }

        public void antialiasedChanged(boolean b)
        {
            fWorkspaceTable.setAntialiased(b);
        }
    }

    private class DTCL extends DTClientAdapter implements Runnable
    {
        public void clientOpened(DTClientEvent ev)
        {
            // start tracking workspace variables
            fMwm.registerInterests();
        }

        public void clientClosing(DTClientEvent ev)
        {
            // Prefs are saved before the model stops tracking, while the table still holds its
            // current state.
            fWorkspaceTable.savePrefs();
            fMwm.unregisterInterests();
        }

        /**
         * Registers this as a client listener with the parent desktop.
         */
        public void run()
        {
            // The browser itself is the client being watched and this DTCL is the listener that
            // receives its open and closing events.
            WorkspaceBrowser.this.getParentDesktop().addClientListener(WorkspaceBrowser.this, this);
        }
    }

    /**
     * Focus requests on the browser go to the table.
     */
    public void requestFocus() {fWorkspaceTable.requestFocus();}

    /**
     * Ask table to refresh itself.
     */
    public static void refresh() {
        // Does nothing when no browser has been created yet.
        WorkspaceTable workspaceTable = getWorkspaceTable();
        if(workspaceTable != null) {
            workspaceTable.refresh();
        }
    }

    static String[] getGraphableNames()
    {
        final WorkspaceTable workspaceTable = getWorkspaceTable();
        if(workspaceTable != null) {
            return workspaceTable.getGraphableNames();
        }
        return ESA;
    }

    static String[] getGraphableClasses()
    {
        final WorkspaceTable workspaceTable = getWorkspaceTable();
        if(workspaceTable != null) {
            return workspaceTable.getGraphableClasses();
        }
        return ESA;
    }

    static String[] getGraphableSizes()
    {
        final WorkspaceTable workspaceTable = getWorkspaceTable();
        if(workspaceTable != null) {
            return workspaceTable.getGraphableSizes();
        }
        return ESA;
    }

    static void addChronSelectionChangeListener(ChangeListener changeListener)
    {
        sChangeListener.addChronSelectionChangeListener(changeListener);
    }

    static void removeChronSelectionChangeListener(ChangeListener changeListener)
    {
        sChangeListener.removeChronSelectionChangeListener(changeListener);
    }

    /**
     * Returns null until getInstance or invoke first runs; after that, sThis is never cleared.
     */
    private static WorkspaceTable getWorkspaceTable() {
        if(sThis != null) {
            return sThis.fWorkspaceTable;
        }
        return null;
    }
}
