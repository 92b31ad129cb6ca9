package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * <code>MWMenuBar</code> is a platform-independent implementation of a menu bar.
 * A menu bar is a horizontal strip attached to a frame.  A menu bar may contain
 * an ordered sequence of menu labels, each of which typically has an associated
 * pop-up menu containing one or more menu items.
 * </p><p>
 * All menus plugged into a menu bar must be popup menus--an instance of
 * <code>MWMenu</code>--because toggles and regular menu items do not make sense
 * on a menu bar only.
 * </p><p>
 * A frame can only have one menu bar.
 * </p>
 *
 * @see             com.mathworks.mwt.MWFrame
 * @see             com.mathworks.mwt.MWMenu
 */
public class MWMenuBar extends MWMenuComponent {
    /**
     * Value 9 is also UNUSED_ID in the base class. It must differ from the base codes 1 to 8 that
     * deferredAction(int) dispatches on.
     */
    private static final int      CONNECT = 9;

    private MWCommandCenter      fCenter;
    private MWMenu               fHelpMenu;
    private volatile java.awt.MenuBar fMenuBar;
    private volatile MWFrame     fFrame;

    /**
     * Pending connect work, stored as pairs: a menu bar at an even index, then its frame, or null
     * for a disconnect. It is guarded by the deferred-action lock and drained in one pass by
     * deferredAction.
     */
    private static Vector        sConnectList = new Vector();
    private static int           sTrace = 0;  //trace-code

    /**
     * Keeps at most one pending entry per frame. A newer connect replaces an older one. A
     * disconnect for a frame that already has an entry only cancels that entry and queues nothing.
     */
    static private void awtDeferConnectAction(int code, MWMenuBar obj, MWFrame frame) {
        synchronized (MWMenuComponent.getAWTDeferActionLock()) {
            int index = -1;
            // remove any previous connect or disconnect for this frame
            for (int i = sConnectList.size() - 1; i > 0; i -= 2) {
                // Frames sit at odd indices, so stepping by two from the last element visits only
                // frames. The matching bar is the element just below.
                if (frame == (MWFrame)sConnectList.elementAt(i)) {
                    // remove obj and action from the list
                    sConnectList.removeElementAt(i);
                    sConnectList.removeElementAt(--i);
                    index = i;
                    break;
                }
            }
            // disconnect should be a null frame
            if (code == DISCONNECT) {
                frame = null;
            }
            // A connect is always queued. A disconnect is queued only when no entry for the frame
            // was just removed.
            if ((frame != null) || (index < 0)) {
                sConnectList.addElement(obj);
                sConnectList.addElement(frame);
                // The notify code is only needed if
                // the this is the first entry in the list
                if (sConnectList.size() == 2) {
                    // One queued action drains the whole list, so an action is posted only when
                    // the first pair arrives.
                    awtDeferAction(code, obj);
                }
            }
        }
    }

    /**
     * Creates a new <code>MWMenuBar</code>.
     */
    public MWMenuBar() {
    }

    /**
     * Creates a new <code>MWMenuBar</code> that responds to events in the specified
     * command center, <code>center</code>.
     * @param center the associated command center
     */
    public MWMenuBar(MWCommandCenter center) {
        fCenter = center;
    }

    /** @private
     */
    void deferredAction(int code) {
        // Runs on the replay thread. There connect and disconnect act directly instead of queueing
        // again.
        switch(code) {
        case MWMenuComponent.RESTORE:
            restore();
            break;
        case CONNECT:
        case MWMenuComponent.DISCONNECT:
            synchronized (MWMenuComponent.getAWTDeferActionLock()) {
                int index = 0;
                // Entries are applied in the order queued, and the list is emptied afterwards,
                // whichever code triggered the drain.
                while (index < sConnectList.size()) {
                    MWMenuBar obj = (MWMenuBar)sConnectList.elementAt(index++);
                    MWFrame frame = (MWFrame)sConnectList.elementAt(index++);

                    if (frame == null) {
                        obj.disconnect();
                    }
                    else {
                        obj.connect(frame);
                    }
                }
                sConnectList.removeAllElements();
            }
            break;
        default:
            super.deferredAction(code);
        }
    }

    /** @private
     */
    void deferredAction(int code, Object object, int arg) {
        if (code == MWMenuComponent.INSERT) {
            insert((MWMenuComponent)object, arg);
        }
        else {
            super.deferredAction(code, object, arg);
        }
    }

    /**
     * Creates a new pop-up menu with the specified label <code>name</code>
     * and adds it to this menu bar, returning the created <code>MWMenu</code>
     * object.
     * @param name the menu entry label text
     */
    public MWMenu addMenu(String name) {
        MWMenu menu = new MWMenu(name, fCenter);
        add(menu);
        return menu;
    }

    /**
     * Creates a new pop-up menu with the specified label <code>name</code>
     * and command number <code>cmdNum</code>, associates it with the
     * command center for this menu bar, adds it to this menu bar, and
     * returns the created <code>MWMenu</code> object.
     * @param name the menu entry label text
     * @param cmdNum the menu item command number
     */
    public MWMenu addMenu(String name, int cmdNum) {
        MWMenu menu = new MWMenu(name, fCenter);
        if (fCenter != null) {
            fCenter.addCommandSource(menu, cmdNum);
        }
        add(menu);
        return menu;
    }

    /**
     * Adds the specified menu label or popup menu to this menu bar at
     * the position <code>index</code>.
     * @param component the menu component
     * @param index the insertion position
     */
    public void insert(MWMenuComponent component, int index) {
        // When replayed from the queue, super.insert finds the component already in the list,
        // disconnects it and sets its parent again.
        super.insert(component, index);
        java.awt.MenuBar menuBar = fMenuBar;
        if (menuBar != null && component instanceof MWMenu) {
            if (isAWTEventQueueThread()) {
                java.awt.Menu menu =
                	(java.awt.Menu)((MWMenu)component).getImpl();
                // remember all the awt menus to the right
		        int count = menuBar.getMenuCount();
		        // java.awt.MenuBar only appends, so every menu from index on is taken off and put
		        // back after the new one. Example: with menus A B C, inserting X at 1 gives A X B
		        // C.
		        Vector vector = new Vector();
		        for (int i = index; i < count; i++) {
		            // Always removes at index, since each removal shifts the next menu down into
		            // that slot.
		            vector.addElement(menuBar.getMenu(index));
		            menuBar.remove(index);
		        }
		        // insert new item and reinsert old items
		        menuBar.add(menu);
		        for (int i = 0; i < vector.size(); i++) {
		            menuBar.add((java.awt.Menu)vector.elementAt(i));
		        }
		        restore();
		    }
		    else {
		        // Off the event thread the AWT change is replayed later through
		        // deferredAction(int, Object, int).
		        awtDeferAction(INSERT, this, component, index);
		    }
        }
    }

    /**
     * Removes the specified component <code>component</code> from this menu bar.
     * @param component the menu component
     */
    public void remove(MWMenuComponent component) {
        if (fMenuBar != null && component instanceof MWMenu) {
            // Off the event thread this only cancels a queued insert of the same component at its
            // insert index. Nothing is queued for the removal itself.
            if (!MWMenuBar.isAWTEventQueueThread()) {
                // pass the initial index so that a pending insert
                // of this component can be cancelled
                awtDeferAction(REMOVE, this, component, component.getInitialIndex());
            }
        }
        super.remove(component);
    }

    /**
     * Returns the number of menus in this menu bar.
     */
    public int getMenuCount() {
        return getMenuComponentCount();
    }

    /**
     * Returns the menu at position <code>index</code> in this menu bar.
     * @param index the position to query
     */
    public MWMenu getMenu(int index) {
        // Throws ClassCastException if the child at index is not an MWMenu.
        return (MWMenu)getMenuComponent(index);
    }

    /**
     * Sets the help menu &mdash; if any &mdash; to be the specified menu <code>menu</code>.
     * <p>
     * The help menu is a pull-right menu item displayed at the far-right of the
     * menu bar.
     * </p>
     * @param menu the popup menu to be used for help
     */
    public void setHelpMenu(MWMenu menu) {
        // Read only by connect, so an attached bar picks this up at its next connect.
        fHelpMenu = menu;
    }

    /**
     * Returns the command source having the specified command number.
     * @param cmdNum the query command number
     */
    public MWCommandSource findCommandSource(int cmdNum) {
        return findMenuComponent(cmdNum);
    }

    /**
     * Attaches this menu bar to the specified frame <code>frame</code>.
     * @param frame the Java language frame to which this menu bar will be attached
     */
    public void attachTo(MWFrame frame) {
        if (frame != null) {
            frame.setMWMenuBar(this);
        }
    }

    /** @private
     */
    void connect(MWFrame frame) {
        if (isAWTEventQueueThread()) {
            fFrame = frame;
            int index = -1;
            java.awt.Menu menu;
            java.awt.MenuBar mb;
            boolean found = false;
            boolean created = false;

            // On platform 1 a new AWT bar is always built and set on the frame. Otherwise the
            // frame's existing bar is reused and rebuilt in place.
            mb = (PlatformInfo.getPlatform() != 1) ? fFrame.getMenuBar() : null;
            // The placeholder keeps a reused or new bar from being empty while menus are swapped.
            menu = (PlatformInfo.getPlatform() != 1) ? new java.awt.Menu(" ") : null;
            // create new MenuBar if frame doesn't have one
            if (mb == null) {
                mb = new java.awt.MenuBar();
                if (menu != null) {
                    mb.add(menu);
                    index = 0;
                }
                created = true;
            }
            else {
                // remove old menu bar items
                int savelast = (menu != null) ? 1 : 0;
                // Keeps the first old menu when a placeholder is used, so the bar is not emptied.
                for (int i = mb.getMenuCount() - 1; i >= savelast; i--) {
                    mb.remove(i);
                }
                // setup offscreen index if using temp menu
                if (menu != null) {
                    mb.add(menu);
                    // Example: 3 old menus are cut to 1, adding the placeholder gives 2, so index
                    // is 0, and removing menu 0 leaves the placeholder at 0. With no old menus,
                    // index is -1 and remove(0) drops the placeholder itself.
                    index = mb.getMenuCount() - 2; //add one extra
                    mb.remove(0); //remove this one
                }
            }

            // add each menu of this menu bar
            Enumeration enumeration = children();
            while (enumeration.hasMoreElements()) {
                MWMenuComponent mci = (MWMenuComponent)enumeration.nextElement();
                if (mci instanceof MWMenu) {
                    java.awt.Menu next = (java.awt.Menu)((MWMenu)mci).getImpl();
                    mb.add(next);
                    // The placeholder goes once the first real menu is in. With no MWMenu children
                    // it stays in the bar.
                    if (index >= 0) {
                        mb.remove(index);
                        index = -1;
                    }
                    if (mci == fHelpMenu) {
                        mb.setHelpMenu(next); 
                        found = true;
                    } 
                }
            }
            // Clears any help menu left over on a reused bar.
            if (found == false) {
                mb.setHelpMenu(null); 
            }

            // set frame's menu bar if it's new
            if ((created == true) || (PlatformInfo.getPlatform() == 1)) {
                // An existing bar is already on the frame and was edited in place.
                fFrame.setMenuBar(mb);
            }
            // Must be set before restore, which does nothing while fMenuBar is null.
            fMenuBar = mb;
            restore();
        }
        else {
            MWMenuBar.awtDeferConnectAction(CONNECT, this, frame);
        }
    }

    /** @private
     */
    public void disconnect() {
        // The fields are cleared at once on any thread. Off the event thread the previous frame is
        // passed on, so a pending connect for it can be cancelled.
        MWFrame frame = fFrame;

        fMenuBar = null;
        fFrame = null;

        if (!MWMenuBar.isAWTEventQueueThread()) {
            MWMenuBar.awtDeferConnectAction(DISCONNECT, this, frame);
        }
    }

    /** @private
     */
    MenuItem getImpl() {
        // The bar has no MenuItem form of its own.
        return null;
    }

    /** @private
     */
    long getPlatformHandle() {
        // Stays 0 until the AWT bar has a peer, the bar is attached and the native library is
        // present.
        long handle = 0;
        java.awt.MenuBar menuBar = fMenuBar;
        MWFrame frame = fFrame;
        if (menuBar != null && menuBar.getPeer() != null && frame != null &&
            NativeJava.nativeLibraryExists()) {
            handle = NativeJava.getMenuBar(NativeJava.hWndFromComponent(frame));
        }
        return handle;
    }

    /** @private
     */
    void restore() {
        // Nothing is refreshed, or queued, until the AWT bar has a peer.
        java.awt.MenuBar menuBar = fMenuBar;
        MWFrame frame = fFrame;
        if (menuBar != null && menuBar.getPeer() != null) {
            if (MWMenuBar.isAWTEventQueueThread()) {
		        Enumeration enumeration = children();
		        while (enumeration.hasMoreElements()) {
		            MWMenuComponent item;
		            item = (MWMenuComponent)enumeration.nextElement();
		            item.restore();
		        }
		        // On Windows the native menu bar is redrawn after the children are restored.
		        if (PlatformInfo.isWindows() && frame != null && NativeJava.nativeLibraryExists()) {
		            NativeJava.drawMenuBar(NativeJava.hWndFromComponent(frame));
		        }
            }
            else {
                awtDeferAction(RESTORE, this);
            }
        }
    }
}
