package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This class is responsible for merging/populating menu bars within the hierarchy.
 */
public class DTMenuBar extends MJMenuBar
{
    protected Desktop fDesktop;
    protected DTFrame fFrame;
    protected DTClient fClient;
    protected DTGroup fGroup;

    protected final Action fExitAction;

    /* The merge insertion index identifies where to insert into this
     * menu bar during a merge; the insertion index is incremented with every
     * insertion so that the menu being merged stay in the correct order.
     */
    protected int fMergeInsertionIndex = 2;

    /**
     * Populate runs before any merge, because merge looks up its targets by tag among the menus
     * populate has added. A client's menu bar takes precedence, and the group's bar is merged only
     * when there is no client bar.
     */
    public DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group)
    {
	fExitAction = new ExitAction();

	setName("DesktopMenuBar");
	setBorder(DTBorderFactory.createMenuBarBorder());

	fDesktop = desktop;
	fFrame = frame;
	fClient = client;
	fGroup = group;

	populate();

	JMenuBar clientBar = getClientBar();
	if (clientBar != null) merge(clientBar);
	else if (fGroup != null) {
	    JMenuBar groupBar = fGroup.getMenuBar();
	    if (groupBar != null) merge(groupBar);
	}
    }

    /** Handles the creation of the initial menu set. */
    protected void populate()
    {
	add(createFileMenu());
	add(createEditMenu());
        // In a frame without a main frame the Desktop menu is left out here; mainFrameCreated
        // inserts it later, just before the Window menu.
        if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            add(fFrame.getDesktopMenu());
        }
	add(fFrame.getWindowMenu());
    }

    /**
     * Create the FILE menu.
     */
    protected JMenu createFileMenu()
    {
	MJMenu menu = new DTMenu(Desktop.sRes.getString("menu.File"));
	DTMenuMergeTag.FILE.setTag(menu);

	// The separator is added only when at least one close item went in, so Exit never follows a
	// separator with nothing above it.
	if (addFileCloseItems(menu) > 0)
	    menu.addSeparator();

	menu.add(fExitAction);

	return menu;
    }

    /**
     * Add File>Close menu items.
     * It may be overriden.  When overriding, call super.addFileCloseItems()
     * first, then do your thing.  The method should add the
     * (up to) 2 Close menu items.  The first of which (if there are 2) should be
     * tagged as CLOSE_GROUP and the second as CLOSE.  The method should return the
     * number of items added.
     * @return the number of close items added
     */
    protected int addFileCloseItems(JMenu menu)
    {
	int count = 0;

	// Only frames that hold multiple clients may contribute a group close item.

	if (fFrame instanceof DTMultipleClientFrame == false) {
	} else {

	    Action closeAction = null;

	    // If this is not the main frame, get the close
	    // action associated with the frame.
	    if (fFrame.isMainFrame() == false) {
		closeAction = ((DTMultipleClientFrame)fFrame).getCloseAction();

	    } else {

		// If there is a client with a group, use the group's docked close
		// action when that group is user closable and has a document
		// container.
		// Otherwise use the close action of the merged occupant, provided
		// it is not a client and, if it is a group, that group is user closable.
		if ( fClient != null  &&  fClient.getGroup() != null ) {
		    DTGroup clientGroup = fClient.getGroup();

		    if (clientGroup.permitUserClose()
			  &&
			clientGroup.hasDocumentContainer()) {

			closeAction = clientGroup.getCloseDockedAction();
		    }

		} else {

		    DTSelectable mc = ((DTMultipleClientFrame)fFrame).getMerged();

		    if ( mc instanceof DTOccupant  &&
			 mc instanceof DTClient == false  &&
			 (mc instanceof DTGroup == false  ||
			  ((DTGroup)mc).permitUserClose())) {
			closeAction = ((DTOccupant)mc).getCloseAction();
		    }
		}
	    }

	    if (closeAction != null) {
		Action action = new ChildAction(closeAction);
		// Clear the Icon
		action.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);
		// The close action must carry an Integer mnemonic; the cast and unboxing rely on it.
		int mnemonic = ((Integer)action.getValue(Action.MNEMONIC_KEY)).intValue();
		// Both the mnemonic key and its marker in the name are cleared, so the menu item shows
		// neither.
		if (mnemonic != 0) {
		    action.putValue(Action.MNEMONIC_KEY, ChildAction.NULL_VALUE);
		    String newName = (String)action.getValue(Action.NAME);
		    newName = MJUtilities.removeMnemonicText(newName, mnemonic);
		    action.putValue(Action.NAME, newName);
		}

		// The group close item gets the menu-shortcut+W accelerator only when this bar has no
		// client.
		if (fClient == null) {
		    action.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W,
			    MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
		}

		JMenuItem item = menu.add(action);
		DTMenuMergeTag.CLOSE_GROUP.setTag(item);

		++count;
	    }
	}

	// Client case.
	if (fClient != null && fClient.permitUserClose()) {

	    Action child = new ChildAction(fClient.getCloseAction());
	    // Clear the Icon
	    child.putValue(Action.SMALL_ICON, ChildAction.NULL_VALUE);

	    JMenuItem item = menu.add(child);
	    DTMenuMergeTag.CLOSE.setTag(item);
	    ++count;
	}

	return count;
    }

    /**
     * Create the EDIT menu.
     * Note that all of the undo, redo, etc. actions are placeholder actions, causing
     * all related menu items and toolbar buttons to
     * be placeholder/disabled.
     */
    protected JMenu createEditMenu()
    {
	MJMenu menu = new DTMenu(Desktop.sRes.getString("menu.Edit"));
	DTMenuMergeTag.EDIT.setTag(menu);

	menu.add(sUndoAction);
        menu.add(sRedoAction);

	menu.addSeparator();

	menu.add(sCutAction);
        menu.add(sCopyAction);
        menu.add(sPasteAction);

	menu.addSeparator();

	menu.add(sSelectAllAction);

	return menu;
    }

   /**
    * A desktop, with a main frame, may launch after other components were created.  Hence,
    * this method is necessary to allow windowing and other main frame oriented menu items to
    * be defined as necessary.
    */
    void mainFrameCreated()
    {
	// Suspend the more menu while the menu bar is being changed.
	boolean hasMore = hasMoreMenu();
	// The more menu is disabled while menus move and re-enabled afterwards, but only if this bar
	// has one.
	if (hasMore == true)
	    setMoreMenuEnabled(false);

        JMenu desktopMenu = fFrame.getDesktopMenu();
	// A Desktop menu that already has a parent is not added again. It is inserted at the Window
	// menu's position, which puts it just before that menu; if there is no Window menu, nothing is
	// added.
	if (desktopMenu.getParent() == null) {

	    DTWindowMenu windowMenu = fFrame.getWindowMenu();

	    for(int i=0, ie=getMenuCount(); i<ie; i++) {
		JMenu menu = getMenu(i);
		if (menu == windowMenu) {
		    add(desktopMenu,i);
		    break;
		}
	    }
	}

	if (hasMore == true)
	    setMoreMenuEnabled(true);
    }

   /**
    * A desktop, with a main frame, may dispose of the main frame prior to disposing of the
    * desktop.  So this method is needed to cleanup the menu bar.
    */
    void mainFrameDestroyed()
    {
	boolean hasMore = hasMoreMenu();
	if (hasMore == true)
	    setMoreMenuEnabled(false);

	// When the main frame is destroyed, we should eliminate the desktop menu, the window
	// menu is still there collecting hidden windows.
	remove(fFrame.getDesktopMenu());

	if (hasMore == true)
	    setMoreMenuEnabled(true);
    }

    public void dispose()
    {
	// The Window and Desktop menus come from the frame, not from this bar. Each is detached from
	// its current parent, which need not be this bar.
	MJMenu windowMenu = fFrame.getWindowMenu();

	if (windowMenu != null) {
	    Container parent = windowMenu.getParent();
	    if (parent != null) parent.remove(windowMenu);
	}

	MJMenu desktopMenu = fFrame.getDesktopMenu();
	if (desktopMenu != null) {
	    Container parent = desktopMenu.getParent();
	    if (parent != null) parent.remove(desktopMenu);
	}

	super.dispose();
    }

    ///////////////
    // SUPPORT
    //////////////

    protected JMenuBar getClientBar()
    {
	if (fClient != null ) return fClient.getMenuBar();
	else return null;
    }

    /**
     * Navigate the menu bar and any attached children merging or adding the menus
     * according to the merge tag.
     */
    protected void merge(JMenuBar mergeBar)
    {
	// Inserts start at fMergeInsertionIndex on every merge. With the default of 2 they land after
	// File and Edit, which populate adds first.
	int index = fMergeInsertionIndex;

	boolean hasMoreMenu = false;
 	if (mergeBar instanceof MJMenuBar){
 	    MJMenuBar clientBar = (MJMenuBar)mergeBar;
 	    hasMoreMenu = clientBar.hasMoreMenu();
 	    if (hasMoreMenu == true)
 		clientBar.setMoreMenuEnabled(false);
        }

	for(int i=0; i<mergeBar.getMenuCount(); i++) {
	    JMenu menu = mergeBar.getMenu(i);
	    JMenu targetMenu = null;

	    DTMenuMergeTag tag = DTMenuMergeTag.getTag(menu);
	    if (tag != null) {
 		targetMenu = findMenu(this, tag);
	    }

	    if (targetMenu != null) {
		// An omission menu removes the matching desktop menu only in frames other than the main
		// frame. Removing File or Edit shifts later insertions left, e.g. dropping Edit moves the
		// insertion point from 2 to 1.
		if (menu instanceof DTMenuOmission) {
		    if (fFrame != null && fFrame.isMainFrame() == false) {
			remove(targetMenu);
			if (tag == DTMenuMergeTag.FILE || tag == DTMenuMergeTag.EDIT)
			    --index;
		    }
		} else if (targetMenu instanceof DTMenu) {
		    ((DTMenu)targetMenu).merge(menu);
		} else {
		    DTMenu.merge(targetMenu, menu);
		}

	    } else {
		// Untagged or unmatched menus are cloned and inserted at successive positions, which keeps
		// their order from the merged bar.
		JMenu newmenu = DTMenu.clone(menu);
		add(newmenu, index++);
	    }
        }

	if (hasMoreMenu == true)
 	    ((MJMenuBar)mergeBar).setMoreMenuEnabled(true);
    }

     /**
      * Returns the first menu whose tag is the identical tag object, or null if there is none.
      */
     protected static JMenu findMenu(JMenuBar menuBar, DTMenuMergeTag tag)
     {
 	for(int i=0, ie=menuBar.getMenuCount(); i<ie; i++) {
	    JMenu menu = menuBar.getMenu(i);
	    if (DTMenuMergeTag.getTag(menu) == tag) return menu;
	}
 	return null;
    }

    // INNER CLASSES

    //=============================================================================
    class ExitAction extends MJAbstractAction
    {
	public ExitAction()
	{
	    super(Desktop.sRes.getString("menuitem.Exit"));
	    setComponentName("Exit");
	    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
		    MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
	    DTMenuMergeTag.EXIT.setTag(this);
	}

	public void actionPerformed(ActionEvent ae)
	{
	    // Exit does not close anything itself; it asks the desktop to attempt closing.
	    fDesktop.attemptClose();
	}
    }

    //******************** Static Actions ********************

    public static final Action sUndoAction;
    /**
     * These placeholders are static, so every menu bar shares the same instances, and their
     * actionPerformed bodies do nothing.
     */
    public static final Action sRedoAction;
    public static final Action sCutAction;
    public static final Action sCopyAction;
    public static final Action sPasteAction;
    public static final Action sSelectAllAction;

    static {
        sUndoAction = new AbstractUndoAction() {
            public void actionPerformed(ActionEvent ae) {}
        };
        sRedoAction = new AbstractRedoAction() {
            public void actionPerformed(ActionEvent ae) {}
        };
        sCutAction = new AbstractCutAction() {
            public void actionPerformed(ActionEvent ae) {}
        };
        sCopyAction = new AbstractCopyAction() {
            public void actionPerformed(ActionEvent ae) {}
        };
        sPasteAction = new AbstractPasteAction() {
            public void actionPerformed(ActionEvent ae) {}
        };
        sSelectAllAction = new PlaceHolderAction(Desktop.sRes.getString("menuitem.SelectAll"),
					  DTMenuMergeTag.SELECT_ALL, null, "SelectAll");

        // Tagging the shared edit actions lets merged client menus match these items by tag.
        DTMenuMergeTag.UNDO.setTag(sUndoAction);
        DTMenuMergeTag.REDO.setTag(sRedoAction);
        DTMenuMergeTag.CUT.setTag(sCutAction);
        DTMenuMergeTag.COPY.setTag(sCopyAction);
        DTMenuMergeTag.PASTE.setTag(sPasteAction);
    }

    // ******************** PlaceHolderAction ********************

    public static class PlaceHolderAction extends MJAbstractAction
    {
	public PlaceHolderAction(String name, DTMenuMergeTag tag)
	{
	    this(name, tag, (String)null);
	}

	public PlaceHolderAction(String name, DTMenuMergeTag tag, String compname)
	{
	    this(name, tag, null, compname);
	}

	public PlaceHolderAction(String name, DTMenuMergeTag tag, KeyStroke ks, String compname)
	{
	    super(name);
	    tag.setTag(this);
	    if (compname != null) setComponentName(compname);
	    if (ks != null) putValue(ACCELERATOR_KEY, ks);
	    // Every placeholder starts disabled, whatever constructor was used.
	    setEnabled(false);
	}

	public void actionPerformed(ActionEvent ae)
	{
	}
    }
}
