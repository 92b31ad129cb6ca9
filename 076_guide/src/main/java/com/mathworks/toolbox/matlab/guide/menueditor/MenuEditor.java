/*
 * Edits a figure's menu bar and its context menus as two trees, one per tab, beside a card of
 * property panels that shows the selected node's properties. Toolbar and button commands arrive
 * through doCommand, which mostly forwards the figure or node handle, the tree item id and the
 * tree index to MenuEditorLooper. The protected complete methods then apply results to the
 * MenuNode model, the tree and the layout registry. Loading works the same way: the constructor
 * builds the widgets and calls the looper, and completeInvoke fills both trees and shows the
 * frame. Tree selection is pushed into the layout registry and registry events flow back, while
 * updateControls refreshes commands, panels, trees and selection on the Swing event thread
 * according to a bit mask.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The GUI tool for creating menus and context menus. The contents of the menu
 * editor are based on the models of the MenuNodes rooted at the figure. Selecting
 * a menu node in the tool also selects it in the layout registry.
 *
 */
public class MenuEditor extends MWCommandPanel implements MWWindowOwner
{
    /**
     * Classpath folder holding the frame icon and the toolbar images; each image path is this
     * prefix plus a file name.
     */
    private static final String RES_PATH = "/com/mathworks/toolbox/matlab/guide/menueditor/resources/";

    /**
     * Bit flags for updateControls, combined with OR: TREES repaints the active tree, PANELS picks
     * and syncs the property card, COMMANDS refreshes the toolbar commands, SELECTION follows the
     * registry selection and REGISTRY keeps the current card.
     */
    static protected final int TREES         = 0x0001;
    static protected final int PANELS        = 0x0002;
    static protected final int COMMANDS      = 0x0004;
    static protected final int SELECTION     = 0x0008;
    static protected final int REGISTRY      = 0x0010;

    /**
     * Sets the low eight bits, so it includes all five flags above.
     */
    static protected final int ALL           = 0X00FF;

    /**
     * Index of the menu bar tree; it is also that tree's tab index, since the tabs are added menu
     * bar first, and the index into fTree, fHasItems and fRoot.
     */
    private static final int MENU = 0;
    /**
     * Index of the context menu tree, used the same way as MENU.
     */
    private static final int CMNU = 1;

    /**
     * Length of the per-tree arrays fTree, fHasItems and fRoot.
     */
    private static final int NUM_TREES = 2;

    /**
     * Command ids switched on by doCommand and isCommandEnabled and bound to the toolbar buttons
     * in buildToolbar.
     */
    private static final int NEW_MENU          = 100;
    private static final int NEW_MENUITEM      = 101;
    private static final int NEW_CONTEXTMENU   = 102;
    private static final int MOVE_UP           = 103;
    private static final int MOVE_DOWN         = 104;
    private static final int DELETE            = 105;
    private static final int MOVE_FORWARD      = 106;
    private static final int MOVE_BACKWARD     = 107;

    /**
     * Offsets added to a child's position among its siblings by the move logic; down and forward
     * add one, up and backward subtract one.
     */
    private static final int MOVE_DOWN_STEP     =  1;
    private static final int MOVE_UP_STEP       = -1;
    private static final int MOVE_FORWARD_STEP  = 1;
    private static final int MOVE_BACKWARD_STEP = -1;

    /**
     * Shared by every editor instance; built on the first call to addNoItemMessage and reused for
     * the placeholder message rows.
     */
    private static Style sMessageStyle;

    /**
     * Handle of the edited figure; passed to the looper as the parent for new top-level menus and
     * context menus, and with every move.
     */
    private double fFigHandle;
    /**
     * Figure object from completeInvoke; the registry owner for top-level items and the selection
     * restored after a delete.
     */
    private Object fFigBean;
    /**
     * Root model nodes of the menu bar and context menus, indexed by MENU and CMNU; null until
     * completeInvoke runs, and completeNew and dispatchAction add or remove top-level children
     * here.
     */
    private MenuNode[] fRoot;

    private MWFrame fFrame;
    private MWTreeView[] fTree;
    /**
     * True when the matching tree shows real menu nodes, false while it shows only the two
     * placeholder message rows.
     */
    private boolean[] fHasItems;
    private MWCardPanel fCardPanel;
    /**
     * Property panels indexed 0 to 2; doUpdate shows the one whose index equals the selected
     * node's type, or panel 0.
     */
    private MenuPropertyPanel[] fPanel;
    private MWToolbar fToolbar;
    private MWTabPanel fTabPanel;
    private MJButton fOk;
    private MJButton fHelp;
    private EventHandler fHandler;
    private MWCommandCenter fCommandCenter;
    /**
     * Counter for generated untitled names; untitled increments it before each use and
     * completeInvoke replaces it.
     */
    private int fUntitledCount;
    /**
     * Layout registry; may be null, in which case the constructor registers no listeners.
     */
    private ObjectRegistry fRegistry;
    private RegistryHandler fRegistryListener;
    /**
     * Layout editor that opened this window, returned as the object owner by getLayoutOwner.
     */
    private LayoutEditor fLayout;

    /**
     * Constructor.
     * @param FigHandle Handle of the figure.
     */
    public MenuEditor(LayoutEditor layout, double FigHandle)
    {
        // Builds the whole window but leaves both trees empty; menus are loaded through
        // MenuEditorLooper.invoke at the end, and completeInvoke fills the trees and makes the
        // frame visible.
        fLayout = layout;
        fFigHandle = FigHandle;

        fUntitledCount = 0;

        fCommandCenter = new MWCommandCenter(this);
        setLayout(new BorderLayout());
        MWPanel pInset = new MWPanel();

        pInset.setLayout(new BorderLayout(6, 6));
        pInset.setInsets(new Insets(6, 6, 6, 6));

        // One updater is shared by the tab panel and both trees, so tab switches, selection
        // changes and edits all trigger the same command and panel refresh.
        ControlUpdater up = new ControlUpdater();

        // Create the object that provides event handling for the buttons
        fHandler = new EventHandler();

        // Create the TabPanel
        fTabPanel = new MWTabPanel(3);
        fTabPanel.setName("tabPanel");
        fHasItems = new boolean[NUM_TREES];

        // Create the two Trees
        fTree = new MWTreeView[NUM_TREES];
        fTree[MENU] = buildTree(up);
        fTree[MENU].setName("menuTree");
        fTree[CMNU] = buildTree(up);
        fTree[CMNU].setName("contextMenuTree");

        fTabPanel.addPanel(MenuEditorUtils.getResource("tab.MenuBar"), fTree[MENU]);
        fTabPanel.addPanel(MenuEditorUtils.getResource("tab.ContextMenus"), fTree[CMNU]);
        // Tabs are added in MENU then CMNU order, which lets getSelectedIndex serve directly as an
        // index into fTree.
        fTabPanel.selectPanel(MENU);

        fTabPanel.addItemListener(up);

        pInset.add(fTabPanel, BorderLayout.WEST);

        // Create the PropertyPanels
        fCardPanel = new MWCardPanel(null, 5);
        fCardPanel.setMargins(new Insets(0, 0, 0, 0));
        fPanel = new MenuPropertyPanel[3];

        for (int i = 0; i < fPanel.length; i++)
        {
            // Each panel receives its index, which matches the node type value doUpdate uses to
            // pick the card; panel 0 is the card shown when no menu node is selected.
            fPanel[i] = new MenuPropertyPanel(this, i);
            fCardPanel.addPanel("panel" + i, fPanel[i]);
        }

        pInset.add(fCardPanel, BorderLayout.CENTER);

        add(pInset, BorderLayout.CENTER);

        // Build the Toolbar
        fToolbar = buildToolbar(fCommandCenter);
        add(fToolbar, BorderLayout.NORTH);

        setName(getLongName());
        fFrame = new MWFrame(getLongName());

        fFrame.add(this, BorderLayout.CENTER);
        fFrame.setIconImage(new MWImageResource(RES_PATH + "menueditor.gif").getImage());

        // Add the buttons
        MJPanel pButtons = new MJPanel(new GridLayout(1, 2, 20, 5));
        String ok = MenuEditorUtils.getResource("button.ok");
        fOk = new MJButton(ok);
        fOk.setName(ok);
        fOk.addActionListener(fHandler);

        String help = MenuEditorUtils.getResource("button.help");
        fHelp = new MJButton(help);
        fHelp.setName(help);
        fHelp.addActionListener(fHandler);

        pButtons.add(fOk);
        pButtons.add(fHelp);
        MJPanel pEntire = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        pEntire.add(pButtons);
        fFrame.add(pEntire, BorderLayout.SOUTH);
        // Packed here so the frame's preferred size is known when completeInvoke positions it.
        fFrame.pack();

        fRegistry = ObjectRegistry.getLayoutRegistry();

        // Add a registry listener if the registry exists.
        fRegistryListener = new RegistryHandler();
        if (fRegistry != null)
        {
            // The same handler listens for object changes and selection changes; closeWindow
            // removes both registrations.
            fRegistry.addObjectRegistryListener(fRegistryListener);
            fRegistry.addItemListener(fRegistryListener);
        }

        // Hand off loading of the menus to the looper.
        MenuEditorLooper.invoke(this);
    }

    // Helper method for building the trees
    private MWTreeView buildTree(ControlUpdater up)
    {
        // Each tree is editable and renders MenuNode cells through CellMenuNode; the updater
        // listens for both selection and value changes.
        MWTreeView tree = new MWTreeView();
        tree.getTableStyle().setEditable(true);
        tree.setPreferredTableSize(15, 3);
        tree.addItemListener(up);
        tree.addValueListener(up);

        tree.registerCellType(MenuNode.class, new CellMenuNode(tree));

        return tree;
    }

    // Add a menu at the top
    private void doNewMenu()
    {
        // Acts only on the menu bar tab; it passes type 1, the figure handle as parent and item id
        // -1, the value completeNew treats as the top level.
        if (fTabPanel.getSelectedIndex() == MENU)
        {
            MenuEditorLooper.doNew(this, 1, fFigHandle, untitled(), -1, MENU);
        }
    }

    // Add a menu item to the tree
    private void doNewMenuItem()
    {
        // Creates a child of whichever node is selected in the active tab, so it works in both
        // trees; the node's handle becomes the parent and its tree item id is passed on so
        // completeNew can attach the child under it.
        int index = fTabPanel.getSelectedIndex();
        int itemId;
        int id = fTree[index].getFirstSelectedRow();

        // The code treats a row of -2 as no selection and an item id of -1 as no item, so nothing
        // is created without a selected node.
        if (id != -2)
        {
            itemId = fTree[index].getItemId(id);
            if (itemId != -1)
            {
                MenuNode node = (MenuNode) fTree[index].getItem(itemId);
                if (node != null)
                {
                    MenuEditorLooper.doNew(this, 1, node.getHandle(), untitled(),
                                           itemId, index);
                }
            }
        }
    }

    // Add a context menu
    private void doNewContextMenu()
    {
        // Same shape of call as doNewMenu but with type 2, and only on the context menu tab.
        if (fTabPanel.getSelectedIndex() == CMNU)
            MenuEditorLooper.doNew(this, 2, fFigHandle, untitled(), -1, CMNU);
    }

    // Delete a menu or menu item
    private void doDelete()
    {
        // The row is removed from the tree before the looper is asked to delete the node, so the
        // tree changes at once.
        MWTreeView tree = getActiveTree();
        int id = tree.getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = tree.getItemId(id);

            if (itemId != -1)
            {
                MenuNode node = (MenuNode) tree.getItem(itemId);

                if (node != null)
                {
                    tree.removeItem(itemId);

                    // If the tree root has no children left, the tree is marked empty and the
                    // placeholder message rows are shown again.
                    if (tree.getChildren(-1).length == 0)
                    {
                        int i = fTabPanel.getSelectedIndex();

                        fHasItems[i] = false;
                        addNoItemMessage(i);
                    }

                    MenuEditorLooper.doDelete(node);
                    doCommand(LayoutEditor.getContentChangeCommandID());
                    updateControls(COMMANDS | PANELS);

                    // Redo the selection of the figure
                    fRegistry.setSelected(new Object[] {fFigBean}, true);
                }
            }
        }
    }

    /**
     * Decides whether the selected node can move one level in or out. Top-level context menus can
     * never move either way. Backward needs a parent, and in the context tree also a grandparent,
     * so an item stays inside its context menu. Forward needs a previous sibling: with siblings
     * [5, 8, 9], item 8 at position 1 can move under 5, but item 5 at position 0 cannot.
     */
    private boolean canMoveHorizotal(int direction)
    {
        boolean result = false;
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1 && (MenuNode) fTree[i].getItem(itemId) != null)
            {
                TreeData data = fTree[i].getTreeData();
                int parent = data.getParent(itemId);

                if (!(parent == -1 && i == CMNU))
                {
                    int[] ids = data.getChildren(parent);
                    // Position of the item among its siblings, found by a linear scan; stays 0 if
                    // the id is not found.
                    int pos = 0;
                    for (int j = 0; j < ids.length; j++)
                    {
                        if (itemId == ids[j])
                        {
                            pos = j;
                            break;
                        }
                    }

                    if (direction == MOVE_BACKWARD_STEP)
                    {
                        if (i == CMNU)
                        {
                            if (!(parent == -1) && !(data.getParent(parent) == -1))
                                result = true;
                        }
                        else
                        {                     // Menu tree
                            if (!(parent == -1))
                                result = true;
                        }
                    }
                    else     //  direction == MOVE_FORWARD_STEP
                    {
                        // Needs a previous sibling to become its submenu
                        if (ids.length > 1 && pos - 1 >= 0)
                            result = true;
                    }
                }
            }
        }

        return result;
    }


    // Can we move it up or down and pos is in line with the data model.
    private boolean canMoveVertical(int direction)
    {
        // Top-level menus may only move within the top-level list, and top-level context menus
        // never move. A nested item may move within its siblings, or past the edge into the
        // neighbouring sibling of its parent, unless that parent is first (up) or last (down).
        // Example: children [a, b] under P, with P first in [P, Q]: a cannot move up, while b can
        // move down into Q.
        boolean result = false;
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1 && (MenuNode) fTree[i].getItem(itemId) != null)
            {
                TreeData data = fTree[i].getTreeData();
                int parent = data.getParent(itemId);
                int[] ids = data.getChildren(parent);
                int pos = 0;
                for (int j = 0; j < ids.length; j++)
                {
                    if (itemId == ids[j])
                    {
                        pos = j;
                        break;
                    }
                }
                if (parent == -1)
                {
                    if (!(i == CMNU))     // true if not the context menu
                    {
                        if (!(pos + direction < 0 || pos + direction >= ids.length))
                            result = true;
                    }
                }
                else
                {
                    // Siblings of the parent, needed to see whether a neighbouring group exists in
                    // the direction of the move.
                    int[] parentIds = data.getChildren(data.getParent(parent));

                    if (pos + direction >= 0 && pos + direction < ids.length)
                        return true;

                    if (pos + direction < 0)
                    {
                        if (parent != parentIds[0])
                            result = true;
                    }
                    else
                    {
                        if (parent != parentIds[parentIds.length - 1])
                            result = true;
                    }
                }
            }
        }
        return result;
    }

    // Move a menu item to become a submenu of the previous menu item
    private void doMoveForward()
    {
        // Only forwards the figure handle, node handle, item id and tree index to the looper; the
        // tree itself is rearranged in completeMoveForward.
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1)
            {
                MenuNode node = (MenuNode) fTree[i].getItem(itemId);

                if (node != null)
                {
                    MenuEditorLooper.doMoveForward(this, fFigHandle, node.getHandle(), itemId, i);
                }
            }
        }
    }

    // Move a menu item out of a submenu and up one level in the hierarchy
    private void doMoveBackward()
    {
        // Same selection checks as doMoveForward; nothing is sent when no node is selected.
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1)
            {
                MenuNode node = (MenuNode) fTree[i].getItem(itemId);

                if (node != null)
                {
                    MenuEditorLooper.doMoveBackward(this, fFigHandle, node.getHandle(), itemId, i);
                }
            }
        }
    }

    // Move a menu item up
    private void doMoveUp()
    {
        // Same checks again; the reordering itself happens in completeMoveUp.
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1)
            {
                MenuNode node = (MenuNode) fTree[i].getItem(itemId);

                if (node != null)
                {
                    MenuEditorLooper.doMoveUp(this, fFigHandle, node.getHandle(), itemId, i);
                }
            }
        }
    }

    // Move a menu item down
    private void doMoveDown()
    {
        // Same checks again; the reordering itself happens in completeMoveDown.
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);

            if (itemId != -1)
            {
                MenuNode node = (MenuNode) fTree[i].getItem(itemId);

                if (node != null)
                {
                    MenuEditorLooper.doMoveDown(this, fFigHandle, node.getHandle(), itemId, i);
                }
            }
        }
    }

    // Decide which operation should be performed
    public void doCommand(int id)
    {
        // Dispatches commands by id: -103 closes the window, the create, move and delete ids call
        // their handler, and any other id goes to the superclass.
        switch (id)
        {
          case -103:
              closeWindow();
              break;
          case NEW_MENU:
              doNewMenu();
              break;
          case NEW_MENUITEM:
              doNewMenuItem();
              break;
          case NEW_CONTEXTMENU:
              doNewContextMenu();
              break;
          case MOVE_UP:
              doMoveUp();
              break;
          case MOVE_DOWN:
              doMoveDown();
              break;
          case DELETE:
              doDelete();
              break;
          case MOVE_FORWARD:
              doMoveForward();
              break;
          case MOVE_BACKWARD:
              doMoveBackward();
              break;
          default:
              super.doCommand(id);
              break;
        }
    }

    public boolean isCommandEnabled(int id)
    {
        // Enablement follows the active tab and selection: the create commands depend on the tab,
        // delete and new item on any selected row, and the moves on canMoveHorizotal and
        // canMoveVertical.
        switch (id)
        {
          case -103:
              return true;
          case NEW_MENU:
              return fTabPanel.getSelectedIndex() == MENU;
          case NEW_MENUITEM:
              // doUpdate deselects trees that show only placeholder rows, so after it runs those
              // rows do not enable this command.
              return getActiveTree().getFirstSelectedRow() != -2;
          case NEW_CONTEXTMENU:
              return fTabPanel.getSelectedIndex() == CMNU;
          case DELETE:
              return fTree[fTabPanel.getSelectedIndex()].getFirstSelectedRow() != -2;
          case MOVE_FORWARD:
              return canMoveHorizotal(MOVE_FORWARD_STEP);
          case MOVE_BACKWARD:
              return canMoveHorizotal(MOVE_BACKWARD_STEP);
          case MOVE_UP:
              return canMoveVertical(MOVE_UP_STEP);
          case MOVE_DOWN:
              return canMoveVertical(MOVE_DOWN_STEP);
          default:
              return super.isCommandEnabled(id);
        }
    }

    /**
     * Close the menu editor window
     *
     *@return 0
     */
    public int closeWindow()
    {
        // Listeners are removed before the frame is disposed, so registry events stop reaching
        // this editor once it is closed.
        if (fRegistry != null)
        {
            fRegistry.removeItemListener(fRegistryListener);
            fRegistry.removeObjectRegistryListener(fRegistryListener);
        }
        fFrame.setVisible(false);
        fFrame.dispose();

        return 0;
    }

    public void setActive(boolean b)
    {
    }

    /**
     * Get the short name for the menu editor.
     * This method is required by MWWindowOwner
     *@return short name
     */
    public String getShortName()
    {
        // Short and long names read the same resource, so both give the same title.
        return MenuEditorUtils.getResource("frame.title");
    }

    /**
     * Get the long name for the menu editor.
     * This method is required by MWWindowOwner
     *@return long name
     */
    public String getLongName()
    {
        return MenuEditorUtils.getResource("frame.title");
    }

    /**
     * Retrieves the figure handle.
     *
     * @return The figure handle.
     */
    protected double getFigHandle()
    {
        return fFigHandle;
    }

    /**
     * Retrieves the owner.
     *
     * @return The owner.
     */
    ObjectOwner getLayoutOwner()
    {
        return fLayout;
    }

    // Complete the add of the menu item
    protected void completeNew(int itemId, MenuNode child, int i)
    {
        // A null child means nothing was created, and the call then does nothing.
        if (child != null)
        {
            // First real item in this tree: both placeholder rows are removed and the selection
            // mode and root lines restored. Both removals read row 0, because after the first row
            // goes the second moves up.
            if (!fHasItems[i])
            {
                fTree[i].setRowStyle(0, null);
                fTree[i].setRowStyle(1, null);
                int id = fTree[i].getItemId(0);

                if (id != -1)
                    fTree[i].removeItem(id);

                id = fTree[i].getItemId(0);
                if (id != -1)
                    fTree[i].removeItem(id);

                fTree[i].getSelectionOptions().setMode(1);
                fTree[i].setShowRootlines(true);
            }

            fHasItems[i] = true;

            // The model is updated alongside the tree: item id -1 adds the child to the root node,
            // otherwise to the MenuNode of the parent row.
            if (itemId == -1)
            {
                fRoot[i].addChild(child);
            }
            else
            {
                MenuNode parentNode = (MenuNode) fTree[i].getItem(itemId);

                if (parentNode != null)
                {
                    parentNode.addChild(child);
                }
            }

            TreeData treeData = fTree[i].getTreeData();

            // Added under itemId in the tree, after which the parent is expanded so the new child
            // is visible.
            fTree[i].addItem(itemId, child, true);
            child.setTarget(this);

            if (!treeData.isExpanded(itemId))
                treeData.expandItem(itemId);

            doCommand(LayoutEditor.getContentChangeCommandID());
        }
    }

    // Move a menu item up
    protected void completeMoveUp(int itemId, int i)
    {
        // Vertical moves pass true, so dispatchAction moves the item within or between sibling
        // groups without changing its depth.
        moveMenuItem(itemId, i, MOVE_UP_STEP, true);
    }

    // Move a menu item down
    protected void completeMoveDown(int itemId, int i)
    {
        moveMenuItem(itemId, i, MOVE_DOWN_STEP, true);
    }

    // Move a menu item forward
    protected void completeMoveForward(int itemId, int i)
    {
        // Horizontal moves pass false, so dispatchAction changes the item's depth instead.
        moveMenuItem(itemId, i, MOVE_FORWARD_STEP, false);
    }

    // Move a menu item backwards
    protected void completeMoveBackward(int itemId, int i)
    {
        moveMenuItem(itemId, i, MOVE_BACKWARD_STEP, false);
    }

    // Use by the use Up, Down, Forward, and Backward
    private void moveMenuItem(int id, int i, int step, boolean vertical)
    {
        // Final copies let the anonymous queue event below capture the arguments.
        final int itemId = id;
        final int k = i;
        final int s = step;
        final boolean ver = vertical;

        // Runs dispatchAction directly when already on the AWT event queue thread, otherwise posts
        // a QueueEvent whose dispatch calls it.
        if (MWUtils.isAWTEventQueueThread())
        {
            dispatchAction(itemId, k, s, ver);
        }
        else
        {
            QueueEvent.postQueueEvent(new QueueEvent(){
                public void dispatch()
                {
                    dispatchAction(itemId, k, s, ver);
                }
            });
        }
    }

    private void dispatchAction(int itemId, int i, int step, boolean vertical)
    {
        // Rebuilds the moved item at its new place: it works out the new parent, the insert
        // position and a neighbour whose expansion must be kept, inserts the node, copies its
        // subtree, removes the old row, restores expansion, reselects the node and gives the
        // registry the new owner and position.
        if (itemId != -1)
        {
            MenuNode node = (MenuNode) fTree[i].getItem(itemId);
            if (node != null)
            {
                TreeData treeData = fTree[i].getTreeData();
                int parentId = treeData.getParent(itemId);
                int ids[] = treeData.getChildren(parentId);
                int pos = 0;
                int j;

                for (j = 0; j < ids.length; j++)
                {
                    if (itemId == ids[j])
                    {
                        pos = j;
                        break;
                    }
                }

                int newParentId = 0;
                int nextId = 0;
                int newPos = 0;
                int lastPos = 0;

                if (vertical)
                {
                    if (parentId == -1)
                    {
                        // Top-level item: stay among the top-level items
                        newParentId = parentId;
                        // The item is inserted before its old row is removed, so a downward move
                        // must land one slot further: with [a, b, c], moving a down gives newPos
                        // 1, nextId b, then newPos 2; inserting yields [a, b, a, c] and removing
                        // the old a leaves [b, a, c]. Moving c up gives newPos 1 and [a, c, b].
                        newPos = pos + step;
                        nextId = ids[newPos];
                        newPos += (step > 0) ? 1 : 0;   // we want to go down in the case of
                                                    // inserting just below next item
                    }
                    else
                    {
                        // Past the first or last sibling the item crosses into the neighbouring
                        // child of its grandparent; canMoveVertical allows this only when such a
                        // neighbour exists.
                        if (pos + step < 0 || pos + step >= ids.length)
                        {
                            int[] parentIds = treeData.getChildren(treeData.getParent(parentId));
                            int pPos = 0;
                            for (j = 0; j < parentIds.length; j++)
                            {
                                if (parentId == parentIds[j])
                                {
                                    pPos = j;
                                    break;
                                }
                            }
                            // Moving past the edge of the group: go into the neighbouring sibling of the parent
                            if (pos + step < 0)
                            {
                                // Moving up appends the item after the last child of the previous
                                // group, or at position 0 if that group is empty.
                                newParentId = parentIds[pPos - 1];           // the sibling before our parent
                                int[] lastIds = treeData.getChildren(newParentId);
                                if (lastIds.length == 0)
                                {
                                    nextId = -1;
                                    newPos = 0;
                                }
                                else
                                {
                                    lastPos = lastIds.length - 1;
                                    nextId = lastIds[lastPos];
                                    newPos = lastPos + 1;
                                }
                            }
                            else
                            {
                                // Moving down puts the item first in the next group, position 0
                                // either way; nextId is that group's first child when there is
                                // one.
                                newParentId = parentIds[pPos + 1];
                                int[] firstIds = treeData.getChildren(newParentId);
                                if (firstIds.length == 0)
                                {
                                    nextId = -1;
                                    newPos = 0;
                                }
                                else
                                {
                                    nextId = firstIds[0];
                                    newPos = 0;
                                }
                            }
                        }
                        else
                        {
                            // Stay in the in the same group
                            newParentId = parentId;
                            newPos = pos + step;
                            nextId = ids[newPos];
                            newPos += (step > 0) ? 1 : 0;   // we want to go down in the case of
                                                    // inserting just below next item
                        }
                    }
                }
                else
                {                        // Moving it horizontally (Forward, Backward)

                    // Backward places the item in its grandparent right after its old parent: with
                    // the parent at position 2, the item goes to position 3.
                    if ( step == MOVE_BACKWARD_STEP)
                    {
                        // Move it just after the parent
                        int[] parentIds = treeData.getChildren(treeData.getParent(parentId));
                        int pPos = 0;
                        for (j = 0; j < parentIds.length; j++)
                        {
                            if (parentId == parentIds[j])
                            {
                                pPos = j;
                                break;
                            }
                        }
                        newParentId = treeData.getParent(parentId);         // our parent's parent
                        newPos = pPos + 1;
                        nextId = -1;
                        // if parent is top make node a top-level node.
                        if (newParentId == -1)
                            fRoot[i].addChild(node);
                    }
                    else    // step == MOVE_FORWARD_STEP
                    {
                        // Move in as a submenu of the previous menu item
                        newParentId = ids[pos - 1];
                        // Forward appends the item as the last child of its previous sibling;
                        // canMoveHorizotal enables this command only when pos is at least 1.
                        int[] lastIds = treeData.getChildren(newParentId);
                        newPos = lastIds.length;
                        nextId = -1;
                        // Remove from the root if this is a top
                        if (treeData.getParent(itemId) == -1)
                            fRoot[i].removeChild(node);
                    }
                }

                // Expansion of the item and its neighbour is saved and both are collapsed before
                // the reinsert, then applied again to the ids after the move.
                boolean isexp = treeData.isExpanded(itemId);
                treeData.collapseItem(itemId);
                boolean isnextexp = false;
                if (nextId != -1)
                {
                    isnextexp = treeData.isExpanded(nextId);
                    treeData.collapseItem(nextId);
                }
                // insertItem returns a new id; the old id stays valid until removeItem, which is
                // why moveMenuHelper can still read the old children.
                int newId = fTree[i].insertItem(newParentId, newPos, node, true);
                moveMenuHelper(itemId, newId, fTree[i]);
                fTree[i].removeItem(itemId);
                if (isexp)
                    treeData.expandItem(newId);
                if ((nextId != -1) && isnextexp)
                    treeData.expandItem(nextId);
                // The new parent is expanded so the moved item stays visible.
                treeData.expandItem(newParentId);
                selectMenuItem(node, fTree[i]);
                doCommand(LayoutEditor.getContentChangeCommandID());

                // When newParentId holds no MenuNode, as at the top level, the figure object
                // becomes the registry owner; the registry gets the same position used in the
                // tree.
                MenuNode pnode = (MenuNode) fTree[i].getItem(newParentId);
                Object owner = pnode == null ? fFigBean : pnode.getUDDNode();
                fRegistry.move(new Object[] {node.getUDDNode()}, owner, newPos);
            }
        }
    }

    // Reinsert everything below the itme being moved
    private void moveMenuHelper(int itemId, int newId, MWTreeView tree)
    {
        // Copies the children of the old row under the new one, depth first. Each child is added
        // at the end under newId, its own subtree is copied by recursion with its expansion
        // carried over, and only then is the old child row removed, so sibling order is kept.
        TreeData treeData = tree.getTreeData();
        MenuNode oldNode = (MenuNode) tree.getItem(itemId);
        MenuNode newNode = (MenuNode) tree.getItem(newId);
        int ids[] = treeData.getChildren(itemId);
        int newIds[] = treeData.getChildren(newId);

        for (int i = 0; i < ids.length; i++)
        {
            int tmpId = tree.addItem(newId, (MenuNode) tree.getItem(ids[i]), true);
            if (treeData.hasChildren(ids[i]))
            {
                moveMenuHelper(ids[i], tmpId, tree);
                if (treeData.isExpanded(ids[i]))
                    treeData.expandItem(tmpId);
            }
            tree.removeItem(ids[i]);
        }
    }

    // Select a menu item in the tree
    private void selectMenuItem(MenuNode node, MWTreeView tree)
    {
        // Scans each row and every column from 0 to the tree's maximum depth, selecting the cell
        // whose data equals the node; the break ends only the column loop for that row.
        int maxCol = tree.getTreeData().getMaxDepth();
        int maxRow = tree.getTableSize().height;
        for (int i = 0; i < maxRow; i++)
            for (int j = 0; j <= maxCol; j++)
                if (node.equals(tree.getCellData(i, j)))
                {
                    tree.select(i, j);
                    break;
                }
    }

    private void selectMenuItem(Object[] selection)
    {
        // A null or empty registry selection leaves the trees unchanged.
        if (selection == null || selection.length <= 0)
            return;

        // Only the first selected object is matched; a match in either tree switches to that
        // tree's tab before selecting the cell.
        for (int i = 0; i < fTree.length; i++)
        {
            MWTreeView tree = fTree[i];
            int maxCol = tree.getTreeData().getMaxDepth();
            int maxRow = tree.getTableSize().height;
            for (int j = 0; j < maxRow; j++)
            {
                for (int k = 0; k <= maxCol; k++)
                {
                    Object obj = tree.getCellData(j, k);
                    if (obj instanceof MenuNode)
                    {
                        if (((MenuNode) obj).getUDDNode().equals(selection[0]))
                        {
                            fTabPanel.selectPanel(i);
                            tree.select(j, k);
                            break;
                        }
                    }
                }
            }
        }
    }

    private MenuNode getSelectedMenuItem()
    {
        // Returns the MenuNode of the first selected row in the active tab, or null when no row or
        // item is selected.
        MenuNode node = null;
        int i = fTabPanel.getSelectedIndex();
        int id = fTree[i].getFirstSelectedRow();

        if (id != -2)
        {
            int itemId = fTree[i].getItemId(id);
            if (itemId != -1)
                node = (MenuNode) fTree[i].getItem(itemId);
        }

        return node;
    }

    // Complete invoking the method
    protected void completeInvoke(Object Figbean, MenuNode m, MenuNode c, int untitled)
    {
        // Receives the figure object and the two root nodes; until this runs fRoot is null and the
        // frame is not visible.
        fFigBean = Figbean;
        // set the root.
        fRoot = new MenuNode[NUM_TREES];
        fRoot[MENU] = m;
        fRoot[CMNU] = c;
        // Untitled numbering continues from the supplied count.
        fUntitledCount = untitled;
        populate(m, c);       // Pouplate the tree

        // Track activation of the window
        fFrame.addWindowListener(new MWWindowActivater(this));
        fFrame.addComponentListener(new ComponentAdapter()
        {
            // Keeps the frame at least its preferred size: a resize to 300 by 200 with a preferred
            // size of 500 by 400 is set back to 500 by 400.
            public void componentResized(ComponentEvent evt)
            {
                Dimension prefSize = fFrame.getPreferredSize();
                Dimension size = fFrame.getSize();
                int w = size.width < prefSize.width ? prefSize.width : size.width;
                int h = size.height < prefSize.height ? prefSize.height : size.height;
                fFrame.setSize(w, h);
            }
        });

        // Place the frame in the correct location
        Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dFrame = fFrame.getPreferredSize();
        // Centers horizontally and places the top a third of the free height down, clamped at 0: a
        // 600 by 400 frame on a 1280 by 1024 screen goes to x 340, y 208.
        int x = (dScreen.width - dFrame.width) / 2;
        x = x > 0 ? x : 0;
        int y = (dScreen.height - dFrame.height) / 3;
        y = y > 0 ? y : 0;

        Point p = MJUtilities.ensureOnScreen(new Point(x, y), dFrame, 0);
        fFrame.setBounds(p.x, p.y, dFrame.width, dFrame.height);

        // Now display the window
        fFrame.setVisible(true);
    }


    // Generate an untitled name
    private String untitled()
    {
        // Pre-increment, so with a count of 0 the first name is built from 1.
        return MenuEditorUtils.getResource("string.Untitled", ++fUntitledCount);
    }

    // Build the Toolbar
    private MWToolbar buildToolbar(MWCommandCenter cc)
    {
        // Each button carries one of the command ids that doCommand and isCommandEnabled switch
        // on; the spacers split create, move and delete groups.
        MWToolbar toolbar = new MWToolbar();

		toolbar.addImageButton(RES_PATH + "menu.gif", NEW_MENU,
                        	   MenuEditorUtils.getResource("command.NewMenu"), cc);
        toolbar.addImageButton(RES_PATH + "menuitem.gif", NEW_MENUITEM,
                               MenuEditorUtils.getResource("command.NewMenuItem"), cc);
        toolbar.addImageButton(RES_PATH + "contextmenu.gif", NEW_CONTEXTMENU,
                               MenuEditorUtils.getResource("command.NewContextMenu"), cc);
        toolbar.addSpacer();
        toolbar.addImageButton(RES_PATH + "movebackward.gif", MOVE_BACKWARD,
                               MenuEditorUtils.getResource("command.MoveBackward"), cc);
        toolbar.addImageButton(RES_PATH + "moveforward.gif", MOVE_FORWARD,
                               MenuEditorUtils.getResource("command.MoveForward"), cc);
        toolbar.addImageButton(RES_PATH + "moveup.gif", MOVE_UP,
                               MenuEditorUtils.getResource("command.MoveUp"), cc);
        toolbar.addImageButton(RES_PATH + "movedown.gif", MOVE_DOWN,
                               MenuEditorUtils.getResource("command.MoveDown"), cc);
        toolbar.addSpacer();
        toolbar.addImageButton(RES_PATH + "delete.gif", DELETE,
                               MenuEditorUtils.getResource("command.Delete"), cc);

        return toolbar;
    }


    // Get the active tree
    private MWTreeView getActiveTree()
    {
        // Relies on the tab index equalling the tree index.
        return fTree[fTabPanel.getSelectedIndex()];
    }

    void updateControls(final int which)
    {
        // The work is done by doUpdate on the Swing event thread, immediately if already there,
        // otherwise queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread())
        {
            doUpdate(which);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    doUpdate(which);
                }
            });
        }
    }

    // update stuff here ON THE EDT !!!
    private void doUpdate(int which)
    {
        int i = fTabPanel.getSelectedIndex();

        // Selection is synced first, so the panel step below sees the node picked from the
        // registry.
        if ((which & SELECTION) != 0)
        {
            selectMenuItem(fRegistry.getSelectedObjects());
        }

        if ((which & TREES) != 0)
        {
            // Only the tree in the active tab is repainted.
            fTree[i].repaint();
        }

        if ((which & COMMANDS) != 0)
        {
            for (int j = 0; j < fTree.length; j++)
            {
                // Trees showing only placeholder rows lose their selection before the commands are
                // refreshed, so those rows are not counted as a selection.
                if (fHasItems[j] == false)
                    fTree[j].deselectAll();
            }

            // Each of the nine command ids is refreshed through the command center.
            fCommandCenter.updateCommand(-103);
            fCommandCenter.updateCommand(NEW_MENU);
            fCommandCenter.updateCommand(NEW_CONTEXTMENU);
            fCommandCenter.updateCommand(NEW_MENUITEM);
            fCommandCenter.updateCommand(DELETE);
            fCommandCenter.updateCommand(MOVE_UP);
            fCommandCenter.updateCommand(MOVE_DOWN);
            fCommandCenter.updateCommand(MOVE_FORWARD);
            fCommandCenter.updateCommand(MOVE_BACKWARD);
        }

        if ((which & PANELS) != 0)
        {
            // Card to show; the empty panel unless a menu or context menu is selected
            int panel = 0;
            int Id = fTree[i].getFirstSelectedRow();

            int itemId = ((Id != -2) ?
                            fTree[i].getItemId(Id) : -1);
            if (itemId != -1)
            {
                Object obj = fTree[i].getItem(itemId);

                if (obj instanceof MenuNode)
                {
                    MenuNode node = (MenuNode) obj;
                    // Node types 1 and 2 have their own property panel; any other type leaves card
                    // 0.
                    int type = node.getType();

                    switch (type)
                    {
                      case 1:
                      case 2:
                          fPanel[type].synchToNode(node);
                          if (type == 1)
                          {
                              // In the context menu tab the accelerator row is taken out of type
                              // 1's checkbox panel and the grid shrinks to three rows; in the menu
                              // bar tab it is put back at index 0 with four rows.
                              if (fTabPanel.getSelectedPanel().getName() == "contextMenuTree")
                              {
                                fPanel[type].fcheckboxPanel.remove(fPanel[type].faccelPanel);
                                fPanel[type].fcheckboxPanel.setLayout(new GridLayout(3, 1, 0, 8));
                              }
                              else
                              {
                                fPanel[type].fcheckboxPanel.add(fPanel[type].faccelPanel, 0);
                                fPanel[type].fcheckboxPanel.setLayout(new GridLayout(4, 1, 0, 8));
                              }
                              // Laid out here, as the card shown may stay the same.
                              fPanel[type].validate();
                          }
                          panel = type;
                          break;
                      default:
                          break;
                    }
                }
            }

            // With REGISTRY set, as for updates caused by a registry selection, the card is left
            // as it is even though the panel was synced.
            if ((which & REGISTRY) == 0)
            {
                fCardPanel.selectPanel(panel);
            }
        }
    }


    // Handle Events changing the tab and modifying the tree
    private class ControlUpdater implements ItemListener, ValueListener
    {
        // Update the toolbar whenever the tree's contents change
        public void valueChanged(ValueEvent e)
        {
            // Value edits refresh commands and the card but do not touch the registry.
            updateControls(COMMANDS | PANELS);
        }

        /**
         * Fires for tree selection and tab changes. If the registry reports this selection back,
         * RegistryHandler finds it matches the selected node and only refreshes that node rather
         * than reselecting.
         */
        public void itemStateChanged(ItemEvent e)
        {
            // Mirror the tree selection in the layout registry.
            MenuNode node = getSelectedMenuItem();

            if (node != null)
                fRegistry.setSelected(new Object[] {node.getUDDNode()}, true);

            updateControls(COMMANDS | PANELS);
        }
    }

    // Handle the Button clicks
    private class EventHandler implements ActionListener
    {
        /**
         * Shared by the OK and Help buttons; commitButton tells them apart by source identity.
         */
        public void actionPerformed(ActionEvent e)
        {
            commitButton(e.getSource());
        }
    }

    // Base on the button clicked do the action
    private void commitButton(Object b)
    {
        // OK closes the window the same way as command -103.
        if (b == fOk)
            closeWindow();
        else if (b == fHelp)
        {
            // Help opens the menu_editor topic from a map file under the documentation root,
            // anchored to this panel's parent.
            String mapfile = MLHelpServices.getDocRoot()
                + "/techdoc/creating_guis/creating_guis.map";
            MLHelpServices.cshDisplayTopic(this.getParent(), mapfile, "menu_editor");
        }
    }

    // Populate the tree based on the menu
    private void populate(MenuNode m, MenuNode c)
    {
        // Fills each tree from its root; a tree with no top-level children gets the placeholder
        // messages instead.
        fHasItems[MENU] = populateHelper(-1, fTree[MENU], m);

        if (!fHasItems[MENU])
            addNoItemMessage(MENU);

        fHasItems[CMNU] = populateHelper(-1, fTree[CMNU], c);

        if (!fHasItems[CMNU])
            addNoItemMessage(CMNU);

        // All flags but REGISTRY are set, so the selection is taken from the registry and the card
        // follows it.
        updateControls(TREES | PANELS | COMMANDS | SELECTION);
    }

    // Help populate the tree recursively
    private boolean populateHelper(int itemId, MWTreeView tree, MenuNode parent)
    {
        // Adds the children of parent under itemId in the tree, depth first, making this editor
        // each node's target before recursing. The result only says whether parent itself has any
        // direct children.
        MenuNode child;
        boolean hasChildren = false;
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            child = (MenuNode) children.elementAt(i);
            hasChildren = true;
            int newId = tree.addItem(itemId, child, true);
            child.setTarget(this);
            populateHelper(newId, tree, child);
        }

        return hasChildren;
    }

    private void addNoItemMessage(int i)
    {
        // Guarded by fHasItems, so it does nothing for a tree that has real items.
        if (!fHasItems[i])
        {
            // The first resource name ends in the tree index, 0 or 1, giving each tab its own
            // prompt.
            final String noMenu = MenuEditorUtils.getResource("prompt.NoItems" + i);
            final String noMenuFinish = MenuEditorUtils.getResource("prompt.NoItemsFinish");

            if (sMessageStyle == null)
            {
                sMessageStyle = new Style(1027);
                sMessageStyle.setForeground(Color.black);
                sMessageStyle.setFont(new Font("Dialog", Font.ITALIC, 12));
                sMessageStyle.setEditable(false);
            }

            fTree[i].setShowRootlines(false);

            // The two message rows are added at the root as rows 0 and 1, the same rows
            // completeNew removes when the first real item arrives.
            fTree[i].addItem(-1, noMenu, false);
            fTree[i].addItem(-1, noMenuFinish, false);
            fTree[i].setRowStyle(0, sMessageStyle);
            fTree[i].setRowStyle(1, sMessageStyle);
            // Selection mode 0 is set while the messages show; completeNew sets mode 1 again.
            fTree[i].getSelectionOptions().setMode(0);
        }
    }


    /**
     * Keeps the selected node in step with registry events: a change to its object refreshes the
     * node, and a new single selection either refreshes the node or makes the trees follow it.
     * Move, register, unregister and transaction events are ignored.
     */
    private class RegistryHandler implements ObjectRegistryListener, ItemListener
    {
        public void objectChanged(ObjectRegistryEvent e)
        {
            // Only the node selected in the active tab is refreshed, and only when one of the
            // changed objects is its UDD node.
            MenuNode node = getSelectedMenuItem();

            Object[] objs = e.getObjects();
            if (objs == null || node == null)
                return;

            for (int i = 0; i < objs.length; i++)
            {
                if (objs[i].equals(node.getUDDNode()))
                {
                    node.updateMenuNode(MenuEditor.this);
                    return;
                }
            }
        }
        public void objectMoved(ObjectRegistryEvent e) {}
        public void objectRegistered(ObjectRegistryEvent e) {}
        public void objectUnregistered(ObjectRegistryEvent e) {}
        public void transactionEnded(ObjectRegistryEvent e) {}
        public void transactionStarted(ObjectRegistryEvent e) {}


        public void itemStateChanged(ItemEvent e)
        {
            // Reacts to selection, not deselection, and only when exactly one object is selected.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                Object[] objs = fRegistry.getSelectedObjects();
                MenuNode node = getSelectedMenuItem();

                if (objs != null && objs.length == 1)
                {
                    // If that object is already the selected node, the node is refreshed;
                    // otherwise trees and commands follow the registry selection, with REGISTRY
                    // set so the card is not switched.
                    if (node != null && objs[0].equals(node.getUDDNode()))
                    {
                        if (objs[0].equals(node.getUDDNode()))
                        {
                            node.updateMenuNode(MenuEditor.this);
                        }
                    }
                    else
                        updateControls(PANELS | COMMANDS | SELECTION | REGISTRY);
                }
            }
        }

    }      // End of RegistryHandling

}   // End of MenuEditor Object
