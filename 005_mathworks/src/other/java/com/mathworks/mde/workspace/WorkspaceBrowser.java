/*
 * Builds the workspace browser as one desktop client panel that shows a workspace table in a
 * scroll pane, with a tool bar and a menu bar both built around that table. A single static
 * instance is created on first use by getInstance or invoke, and both defer adding a DTCL listener
 * to the event queue. Once the client is open, the model registers its interests. When the client
 * closes, the table saves its preferences and the model unregisters. WSBPrefs keeps the table's
 * font, antialiasing and colors in step with preference changes, and menu bar change events
 * re-install the menu bar.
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
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * UI client
 */

public class WorkspaceBrowser extends DTClientBase implements ActionListener {
    // Class data
    private static WorkspaceBrowser sThis = null;
    /**
     * One key serves both the initial hidden columns and the table's own settings, so both read
     * and write the same stored column preferences.
     */
    private static final String fPrefKey = "Wb_B2";

    // Main component
    private WorkspaceTable  fWorkspaceTable = null; 
    private MJScrollPane fScrollPane= null;
    private IDeletionObserver fDeletionObserver= null;
    private IEditingObserver fEditingObserver= null;
    private WorkspaceBrowserMenuBar fMenuBar = null;
    private MatlabWorkspaceModel fMwm;


    /**
     * Get instance
     */
    public static Component getInstance() {
        // The instance is created lazily and there is no locking, so the first caller on any
        // thread creates it.
        if (sThis == null) {
            // Listener registration is posted to the event queue, so DTCL.run calls
            // getParentDesktop only after this method has returned.
            sThis = new WorkspaceBrowser();
            // Register desktop client listener.
            SwingUtilities.invokeLater(sThis.new DTCL());    
        }
        // Every call after the first returns the same instance.
        return sThis;
    }

    /**
     *  Invoke
     */
    public static void invoke() {
        // An existing browser is only shown. Otherwise it is created, added to the desktop under
        // the name "Workspace", and its listener registration is deferred as in getInstance.
        if (sThis != null) {
            MLDesktop.getInstance().showClient(sThis, null, true);
        } else {
            sThis = new WorkspaceBrowser();
            MLDesktop.getInstance().addClient(sThis, "Workspace");
            SwingUtilities.invokeLater(sThis.new DTCL()); 
        }
    }

    /**
     * Constructor -
     *   Create the panel.
     */
    private WorkspaceBrowser () {
        // Name used as desktop client
        setName("Workspace");
        
        // Hide two columns by default
        RecordlistTable.setInitialHiddenColumns(fPrefKey, new int[]{2, 3});

        // Set up layout
        setLayout(new BorderLayout());
        
        // This single model is shared by the table, both observers and DTCL's register and
        // unregister calls.
        fMwm = new MatlabWorkspaceModel();

        // Main component
        fWorkspaceTable= new WorkspaceTable(fMwm, fPrefKey);
	fWorkspaceTable.setName("WorkspaceTable");
	fWorkspaceTable.getAccessibleContext().setAccessibleName("Table of variables in MATLAB's current workspace");
        // The deletion and editing observers are built from the same model and this panel, and
        // fields keep references to them.
        fDeletionObserver= WorkspaceDialogs.getDefaultDeletionObserver(fMwm, this);
        fWorkspaceTable.setDeletionObserver(fDeletionObserver);
        fEditingObserver= WorkspaceDialogs.getDefaultEditingObserver(fMwm, this);
        fWorkspaceTable.setEditingObserver(fEditingObserver);
	// setColors reads this scroll pane's viewport, so the scroll pane must exist before setColors
	// runs below.
	fScrollPane = new MJScrollPane(fWorkspaceTable);
	fScrollPane.setName("WorkspaceScrollPane");
	fScrollPane.getAccessibleContext().setAccessibleName("Table of variables in MATLAB's current workspace");


        // Tool bar
        MJToolBar toolBar= new WorkspaceToolBar(fWorkspaceTable);
        toolBar.setFloatable(false);

        // Menu bar
        fMenuBar = new WorkspaceBrowserMenuBar(fWorkspaceTable, fWorkspaceTable);

        // Client setup
        add(fScrollPane);
        // Ensure right-clicks always get in the table
        fScrollPane.getViewport().addMouseListener(fWorkspaceTable.getOffTableMouseListener());
        setToolBar(toolBar);
        setMenuBar(fMenuBar);
        // The menu bar fires MENU_CONTENTS_CHANGED each time it rebuilds its Graphics menu. Its
        // first build happens inside its constructor, before this listener is added, so that build
        // sends no event here.
        fMenuBar.addActionListener(this);
        
        // Other setup stuff
        setOpaque(false);
        // Colors are applied once here, and WSBPrefs.prefChanged reapplies them later.
        setColors();
        // The starting bounds are x 10, y 10, 200 by 200 pixels.
        setBounds(10, 10, 200, 200);
        setMultipleInstances(false);

        // Drag and drop
        new DropTarget(this, fWorkspaceTable.getDropTargetListener());
        
        // Preferences stuff
        WSBPrefs prefs = new WSBPrefs ();
        // The font and antialiasing are read now, and the prefs listener registered below applies
        // later changes.
        fWorkspaceTable.setFont(FontPrefs.getFontForComponent(WorkspaceFontPrefs.DISPLAY_NAME));
        fWorkspaceTable.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        FontPrefs.addFontListener(WorkspaceFontPrefs.DISPLAY_NAME, (FontListener) prefs);
        AntialiasedFontPrefs.addAAListener((AntialiasedFontListener) prefs);
        // A color listener is registered under two keys, and prefChanged reacts only to those same
        // two keys.
        ColorPrefs.addColorListener("ColorsText", prefs);
        ColorPrefs.addColorListener("ColorsBackground", prefs);
    }

    /**
     * Make the action accessible by a keystroke.
     */
    protected void registerWithInputAndActionMaps(MJAbstractAction anAction, KeyStroke aKey) {
        // The action object itself is the action-map key, so the keystroke resolves to the same
        // object it was registered with.
        getInputMap().put(aKey, anAction);
        getActionMap().put(anAction, anAction);

    }

    /**
     * Apply the preferred text and background colors.
     */
    private void setColors() {
        // Both the table and the viewport get the colors, so any viewport area the table does not
        // cover matches the table.
        Color aTextColor = ColorPrefs.getTextColor();
        Color aBackgroundColor = ColorPrefs.getBackgroundColor();
		Component viewport = fScrollPane.getViewport();
        fWorkspaceTable.setForeground(aTextColor);
		viewport.setForeground(aTextColor);
        fWorkspaceTable.setBackground(aBackgroundColor);
		viewport.setBackground(aBackgroundColor);
    }

    /**
     * The command string is ignored, and the same menu bar is set again so the client shows the
     * rebuilt Graphics menu.
     */
    public void actionPerformed(ActionEvent e) {
        setMenuBar(fMenuBar);
    }

    /**
     * State that the workspace browser table should have focus.
     */
    public void requestFocus() {
        //Make sure that when we move from another window (like the
        //Command Window) to the Workspace Browser that the focus
        //goes to the table itself.
        fWorkspaceTable.requestFocus();
    }


    /**
     * Refresh the display in the workspace browser.
     */
    public static void refresh() {
        // Nothing happens before the browser has been created.
        if (sThis != null && sThis.fWorkspaceTable != null) {
            sThis.fWorkspaceTable.refresh();
        }
    }

    /**
     * Listen for property changes.
     */
    class WSBPrefs implements PrefListener, FontListener, AntialiasedFontListener {
        public void prefChanged(PrefEvent event) {
            String prefKey = event.getPrefKey();
            // The key is compared on the event's value, so a null key from an event would throw
            // here.
            if (prefKey.equals("ColorsText") || prefKey.equals("ColorsBackground")) {
               setColors();
            }
        } 
        
        public void fontChanged(Font f) {
            fWorkspaceTable.setFont(f);
        }

        public void antialiasedChanged(boolean isAntialiased) {
            fWorkspaceTable.setAntialiased(isAntialiased);
        }

    }
    
    /**
     * Listener for being a desktop client
     */
    class DTCL extends DTClientAdapter implements Runnable {
        /**
         * The model's interests are registered only while the client is open. Closing saves the
         * table preferences before unregistering.
         */
        public void clientOpened(DTClientEvent event) {
            fMwm.registerInterests();
        }
        
        public void clientClosing(DTClientEvent event) {
           fWorkspaceTable.savePrefs();
           fMwm.unregisterInterests();
        }

        /**
         * Add this listener to the desktop    
         */
        public void run() {
            // WorkspaceBrowser.this is the outer panel, and this runs on the event thread because
            // it was posted with invokeLater.
            getParentDesktop().addClientListener(WorkspaceBrowser.this, this);
        }

    }

}
