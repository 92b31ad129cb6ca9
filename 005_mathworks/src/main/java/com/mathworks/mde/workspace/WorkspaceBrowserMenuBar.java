package com.mathworks.mde.workspace;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlwidgets.workspace.IWorkspaceActionProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class adds a few menu items and submenus to the
 * default workspace menu bar.  It handles changes to
 * the selection so that the Graphics menu reflects the
 * new selection.  It also is the source of ActionEvents
 * when the Graphics menu changes in any way.
 */
public class WorkspaceBrowserMenuBar extends MJMenuBar
    implements ListSelectionListener {

    /**
     * This menu is rebuilt on every settled selection change, unlike the other menus, which are
     * filled once.
     */
    private MJMenu fGraphicsMenu;
    private ActionListener fGraphingActionsListener;
    private IGraphableInfoProvider fGIP; // graphable information provider
    
    /**
     * Command String sent from menu bar to indicate that the menu
     * contents have changed (e.g. selection is now plottable
     * instead of unplottable).
     */
    public final static String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";
	
    /**
     * Constructor - create menu
     */
    public WorkspaceBrowserMenuBar (IWorkspaceActionProvider menuActionProvider,
                                     IGraphableInfoProvider graphableInfoProvider) {
        // This is stored first because configureGraphicsMenu, called at the end of the
        // constructor, reads it. That first build notifies nobody, since addActionListener can
        // only be called after construction.
        fGIP = graphableInfoProvider;
        
        // Get some resources from Workspace book
        ResourceBundle res = WorkspaceResources.getBundle();
        
        // File menu
        final MJMenu fileMenu = new MJMenu();  // "File"
        // Edit Menu
        final MJMenu editMenu = new MJMenu(); // "Edit"
        // View menu
        final MJMenu viewMenu = new MJMenu(res.getString("menu.view"));
        viewMenu.setName("View");                // "View")
        // Graphics menu
        fGraphicsMenu = new MJMenu(res.getString("menu.graphics"));  // "Graphics"
        fGraphicsMenu.setName("Graphics");
        
        // Add menus to main menu bar
        add(fileMenu);
        add(editMenu);
        add(viewMenu);
        add(fGraphicsMenu);

        // Use these tags when the menu is added
        // so DT can merge in the desktop's main (static) menus
        DTMenuMergeTag.FILE.setTag(fileMenu);
        // The File and Edit menus have no title of their own. Their tags let the desktop merge its
        // main menus into them.
        DTMenuMergeTag.EDIT.setTag(editMenu);

        // Set up other menu items from the actions returned from the panel.
        MJAbstractAction anAction = null;
            
        // New
        anAction = menuActionProvider.getAction(10);
        // Each action is looked up by a numeric id. A null result means the provider offers none,
        // and the item is left out.
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            // Tag so DT can merge this to desktop's menu
            DTMenuMergeTag.NEW.setTag(aMenuItem);
            fileMenu.add(aMenuItem);
        }

        // Save
        anAction = menuActionProvider.getAction(120);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            // Tag so DT can merge this to desktop's menu
            DTMenuMergeTag.SAVE.setTag(aMenuItem);
            fileMenu.add(aMenuItem);
        }

        // Page setup
        anAction = menuActionProvider.getAction(130);
        // Page setup and Delete are tagged with MLMenuMergeTag, whereas the other items use
        // DTMenuMergeTag.
        if (anAction != null) {
           MJMenuItem aMenuItem = new MJMenuItem(anAction);
           MLMenuMergeTag.PAGE_SETUP.setTag(aMenuItem);
           fileMenu.add(aMenuItem);                
        }
 
        // Print
        anAction = menuActionProvider.getAction(140);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            // Tag so DT can merge this to desktop's menu
            DTMenuMergeTag.PRINT.setTag(aMenuItem);
            fileMenu.add(aMenuItem);
        }
        
        // Copy
        anAction = menuActionProvider.getAction(0);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            // Tag so DT can merge this to desktop's menu
            DTMenuMergeTag.COPY.setTag(aMenuItem);
            editMenu.add(aMenuItem);
        }
        
        // Paste
        anAction = menuActionProvider.getAction(200);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            // Tag so DT can merge this to desktop's menu
            DTMenuMergeTag.PASTE.setTag(aMenuItem);
            editMenu.add(aMenuItem);
        }

        // This item gets no merge tag, so it is only added to this menu.
        anAction = menuActionProvider.getAction(30);
        if (anAction != null) {
            editMenu.add(new MJMenuItem(anAction));
        }

        // Select all
        anAction = menuActionProvider.getAction(50);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);                
            DTMenuMergeTag.SELECT_ALL.setTag(aMenuItem);
            editMenu.add(aMenuItem);
        }

        // Delete 
        anAction = menuActionProvider.getAction(20);
        if (anAction != null) {
            MJMenuItem aMenuItem = new MJMenuItem(anAction);
            MLMenuMergeTag.DELETE.setTag(aMenuItem);            
            editMenu.add(aMenuItem);
        }

        // The separator appears only when there are editing actions. An empty array adds nothing,
        // but a null one would throw.
        MJAbstractAction[] editingActions= menuActionProvider.getEditingActions();
        if (editingActions.length > 0) {
           editMenu.addSeparator();
        }

        // Add editing actions
        for (int i = 0; i < editingActions.length; i++) {
            MJMenuItem mi = new MJMenuItem(editingActions[i]);
            editMenu.add(mi);
        }

        // Choose columns
        if (menuActionProvider instanceof RecordlistTable) {
            MJCheckBoxMenuItem[] selectionMenuItems;                

            // Choose columns menu
            selectionMenuItems = ((RecordlistTable)menuActionProvider).getShowHideMenuItems();
            // Each submenu is added only when it has at least one item.
            if (selectionMenuItems.length > 0) {
               MJMenu chooseMenu= new MJMenu(res.getString("menu.view.choose")); // "Choose Columns"
               chooseMenu.setName("ChooseColumns");
               viewMenu.add(chooseMenu);
               for (int i = 0; i < selectionMenuItems.length; i++) {
                   chooseMenu.add(selectionMenuItems[i]);
               }            
            }
            
            // Sort menu
            selectionMenuItems = ((RecordlistTable)menuActionProvider).getSortMenuItems();
            if (selectionMenuItems.length > 0) {
               MJMenu sortMenu= new MJMenu(res.getString("menu.view.sort")); // "Sort"
               sortMenu.setName("SortColumns");
               viewMenu.add(sortMenu);
               for (int i = 0; i < selectionMenuItems.length; i++) {
                   sortMenu.add(selectionMenuItems[i]);
               }
               // Now the ascending-descending items
               selectionMenuItems = ((RecordlistTable)menuActionProvider).getSortDirectionMenuItems();
               // Direction items go inside the Sort menu, so they appear only when sort items
               // exist.
               if (selectionMenuItems.length > 0) {
                  sortMenu.addSeparator();
                  for (int i = 0; i < selectionMenuItems.length; i++) {
                      sortMenu.add(selectionMenuItems[i]);
                  }
               }
            }
        }
        
        // Configure the graphics menu
        configureGraphicsMenu();
        
        // Listen for selection changes in the graphable info provider
        // in order to reconfigure the graphics menu.
        fGIP.addGraphableSelectionListener(this);
    }
	
    /**
     * Add an action listener to this menu bar which will be
     * notified whenever the menu structure changes.
     * @param listener Object to add to list of action listeners.
     */
    public void addActionListener(ActionListener listener) {
        // The multicaster chains listeners. The field stays null until the first add, and
        // configureGraphicsMenu checks for that.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, listener);
    }
    
    /**
     * Remove the action listener.
     * @param listener Object to remove from list to notify for changes.
     */	
    public void removeActionListener(ActionListener listener) {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, listener);
    }

    /**
     * Handle selection change in selections.
     */
    public void valueChanged(ListSelectionEvent e) {
        // The menu is rebuilt only once the selection settles, not on every intermediate drag
        // step.
        if (!e.getValueIsAdjusting()) {
            configureGraphicsMenu();
        }
    }
    
    /**
     * Configure Graphics menu
     */
    private void configureGraphicsMenu() {
        // The menu is emptied completely so each rebuild starts from scratch.
        fGraphicsMenu.dispose();
        fGraphicsMenu.removeAll();
        
        //---Always put in two actions that don't depend on the selection:
        //---new figure and Plot tools
        fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
        // New figure and Plot tools are always present, whatever is selected.
        fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());
        
        //---Get the graphing actions for the current graphable info.
        MJAbstractAction[] graphingActions =
            GraphingActionFactory.getGraphingActions(
                fGIP.getGraphableNames(),
                fGIP.getGraphableSizes(),
                fGIP.getGraphableClasses(),
                false);
            
        //---If there are graphing actions, make menu items from them
        if ((graphingActions != null) && (graphingActions.length > 0)) {
           //---Separate the graphable menu items with a separator bar
           fGraphicsMenu.addSeparator();
            
           //---Add the menu items to the menu
           for (int i=0; i < graphingActions.length; i++) {
           // Graphing items and their separator are added only when the factory returns a
           // non-empty array. A null array counts as none.
           fGraphicsMenu.add(graphingActions[i]);
           }
        }

        // The more-plots entry, when provided, always comes last behind its own separator.
        Action morePlotsAction = fGIP.getMorePlotsAction();
        if (morePlotsAction != null) {
        	fGraphicsMenu.addSeparator();
        	fGraphicsMenu.add(morePlotsAction);
        }
        
        //---Notify any listeners that the menu contents have changed
        if (fGraphingActionsListener != null) {
            // This fires after every rebuild, with this menu bar as source and
            // MENU_CONTENTS_CHANGED as command.
            fGraphingActionsListener.actionPerformed(new ActionEvent(this,
                                                                     java.awt.event.ActionEvent.ACTION_PERFORMED,
                                                                     MENU_CONTENTS_CHANGED));
        }
    }
}
