package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.util.Enumeration;

/**
 * Models a menu item that contains a list of menu items.
 * Clicking on the MWMenu displays the submenu list.
 * The text label of the menu item is shown on the MWMenu.
 */
public class MWMenu extends MWMenuComponent {

    //----------------------------------------------------------------------
    private Menu                   fMenu;
    /**
     * Null unless given to the constructor; the id arguments of the add methods are then ignored.
     */
    private MWCommandCenter        fCenter;
    /**
     * True only while the MenuImpl has a native peer; MenuImpl.addNotify and removeNotify keep it
     * current.
     */
    private boolean                fHasPeer;

    // Lock held together with the tree lock while native menu labels are
    // updated on X Windows in MWMenu.restore().
    static Object sAwtLock;
    static {
        // Under X Windows with the native library, every branch leaves sAwtLock non-null, which
        // restore() relies on. On other platforms it stays null.
        if (PlatformInfo.isXWindows() &&
            NativeJava.nativeLibraryExists()) {
            if (PlatformInfo.isVersion118()) {
                sAwtLock = Toolkit.getDefaultToolkit();
            } else {
                if (PlatformInfo.getVersion() < 6 && PlatformInfo.getVersion() != 0) {
                    try {
                        // The class is looked up reflectively, so it is not needed at compile
                        // time; if it is absent, the next fallback applies.
                        sAwtLock = Class.forName("sun.awt.font.NativeFontWrapper");
                    } catch(Exception e) {
                        sAwtLock = null;
                    }
                }
                if (sAwtLock == null) {
                    try {
                        sAwtLock = Class.forName("java.awt.GraphicsEnvironment").
                            getMethod("getLocalGraphicsEnvironment", new Class[] {}).
                            invoke(null, new Object[] {});
                    } catch(Exception e) {
                        System.out.println("Unable to obtain AWT lock in MWMenu");
                        // A private object keeps the synchronized block in restore() working,
                        // though it then excludes only other MWMenu restores.
                        sAwtLock = new Object();
                    }
                }
            }
        }
    }

    /**
     * Constructs a new MWMenu item with the specified label.
     */
    public MWMenu(String label) {
        super(label);
    }

    /**
     * Constructs a new MWMenu item with the specified label and
     * command center.  The command center cannot be changed once the
     * MWMenu is created.
     * Each MWMenuItem created with the add methods are added
     * as command sources to the command center with command ID equal to
     * the given ID.
     */
    public MWMenu(String label, MWCommandCenter center) {
        super(label);
        fCenter = center;
    }

    /**
     * Handle action on the AWT Event Queue Thread
     */
    @Override
    void deferredAction(int action) {
        // Each code re-runs its setter on the event queue thread with the value stored at that
        // moment, so several queued changes settle on the latest one.
        switch (action) {
        case 3:
            restore();
            break;
        case 4:
            setLabel(getLabel());
            break;
        case 5:
            // This calls set_enabled directly because setEnabled would return early: the model
            // already holds the new value.
            set_enabled(isEnabled());
            break;
        case 6:
            setFont(getFont());
            break;
        case 8:
            disconnect();
            break;
        default:
            super.deferredAction(action);
            break;
        }
    }

    /**
     * Handle single integer action on the AWT Event Queue Thread
     */
    @Override
    void deferredAction(int action, Object obj1, int int1) {
        switch (action) {
        case 7:
            insert((MWMenuComponent)obj1, int1);
            break;
        default:
            super.deferredAction(action, obj1, int1);
            break;
        }
    }

    /**
     * Adds an item to this submenu list of items.
     * Each item may appear only once in the menu item list.
     * @return the added menu item.
     */
    public MWMenuItem    addMenuItem(String label, int id) {
        MWMenuItem newItem = new MWMenuItem(label);
        if (fCenter != null) {
            fCenter.addCommandSource(newItem, id);
        }
        add(newItem);
        return(newItem);
    }

    /**
     * Adds an item to this submenu list of items.
     * Each item may appear only once in the menu item list.
     * Supports the specified menu item accelerator for keyboard access.
     * The label should be appropriate for the given accelerator.
     * @return the added menu item.
     */
    public MWMenuItem    addMenuItem(String label, int id, int accel) {
        MWMenuItem newItem = new MWMenuItem(label, accel);
        if (fCenter != null) {
            fCenter.addCommandSource(newItem, id);
        }
        add(newItem);
        return(newItem);
    }

    /**
     * Adds an item to this submenu list of items.
     * The check box menu item is a MWMenuItem
     * with a check box next to it that can be toggled on
     * and off.
     * Each item may appear only once in the menu item list.
     * @return the added menu item.
     */
    public MWMenuItem    addCheckboxMenuItem(String label, int id) {
        MWCheckboxMenuItem newItem = new MWCheckboxMenuItem(label);
        if (fCenter != null) {
            fCenter.addCommandSource(newItem, id);
        }
        add(newItem);
        return(newItem);
    }

    /**
     * Adds a submenu to this MWMenu menu list.
     * @return the added menu item.
     */
    public MWMenu        addMenu(String label, int id) {
        // The submenu shares this menu's command center, so its own items register with the same
        // one.
        MWMenu newItem = new MWMenu(label, fCenter);
        if (fCenter != null) {
            fCenter.addCommandSource(newItem, id);
        }
        add(newItem);
        return(newItem);
    }

    /**
     * Adds a separator line to the menu.
     * @return the added MWMenuSeparator.
     */
    public MWMenuSeparator addSeparator() {
        MWMenuSeparator separator = new MWMenuSeparator();
        add(separator);
        return separator;
    }

    /**
     * Inserts a separator line to the menu at the specified index.
     * @return the added MWMenuSeparator.
     */
    public MWMenuSeparator insertSeparator(int index) {
        MWMenuSeparator separator = new MWMenuSeparator();
        insert(separator, index);
        return separator;
    }

    /**
     * Adds an item to this MWMenu menu list.
     */
    public void add(String label) {
        add(new MWMenuItem(label));
    }

    /**
     * Returns the number of items in this MWMenu menu list.
     */
    public int    getItemCount() {
        return(getMenuComponentCount());
    }

    /**
     * Returns the MWMenuComponent item at the specified index in this MWMenu.
     */
    public MWMenuComponent    getItem(int index) {
        return(getMenuComponent(index));
    }

    /**
     * Sets the menu label.
     */
    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        if (fMenu != null) {
            // The model label always changes at once. The AWT menu is only touched once it exists,
            // and off the event thread the change is queued.
            if (isAWTEventQueueThread())
                fMenu.setLabel(stripLabel(label));
            else
                awtDeferAction(4, this);
        }
    }

    /**
     * Specifies whether this menu can be chosen.
     */
    @Override
    public void setEnabled(boolean value) {
        if (value != isEnabled())
            set_enabled(value);
    }

    /**
     * Specifies whether this menu can be chosen.
     */
    private void set_enabled(boolean value) {
        super.setEnabled(value);
        if (fMenu != null) {
            if (isAWTEventQueueThread())
                fMenu.setEnabled(value);
            else
                awtDeferAction(5, this);
        }
    }

    /**
     * Set the menu font.
     */
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (fMenu != null) {
            if (isAWTEventQueueThread())
                fMenu.setFont(f);
            else
                awtDeferAction(6, this);
        }
    }

    /**
     * Inserts an item to this MWMenu menu list at the specified index.
     * The menu may or may not have been attached to anything.
     */
    @Override
    public void insert(MWMenuComponent menu, int index) {
        super.insert(menu, index);

        // Once the AWT menu exists, the child's AWT item goes in at the same index and the native
        // labels are restored.
        if (fMenu != null) {
            if (isAWTEventQueueThread()) {
                MenuItem newImpl = menu.getImpl();
                fMenu.insert(newImpl, index);
                restore();
            } else
                awtDeferAction(7, this, menu, index);
        }
    }

    /**
     * Removes an item from this MWMenu menu list.
     */
    @Override
    public void remove(MWMenuComponent item) {
        if (fMenu != null) {
            if (!isAWTEventQueueThread())
                awtDeferAction(1, this, item, item.getInitialIndex());
        }
        super.remove(item);
    }

    /**
     * Shows the popup menu, if this menu has been attached as a popup menu.
     */
    public void show(Component comp, int x, int y) {
        // Does nothing unless attachTo built this menu as a PopupMenu.
        if ((fMenu != null) && (fMenu instanceof PopupMenu))
            ((PopupMenu)fMenu).show(comp, x, y);
    }

    /**
     * Attaches this MWMenu as a popup menu to the given component.  This
     * essentially builds up all of the AWT objects for this menu.
     */
    public void attachTo(Component container) {
        // The AWT objects are built once. If getImpl() ran first, fMenu is a MenuImpl and the cast
        // below throws, so attachTo must come before getImpl().
        if (fMenu == null) {
            fMenu = new PopupMenu(stripLabel(getLabel()));
            populateMenu(fMenu);
        }
        container.add((PopupMenu)fMenu);
    }

    @Override
    MenuItem getImpl() {
        if (fMenu == null) {
            MWMenu.this.fMenu = new MenuImpl(stripLabel(getLabel()));
            populateMenu(fMenu);
        }
        return fMenu;
    }

    private void populateMenu(Menu menu) {
        Font f = getFont();
        if (f != null)
            menu.setFont(f);
        boolean enabled = isEnabled();
        // Both callers assign fMenu before calling, so fMenu and menu are the same object here.
        if (!enabled)
            fMenu.setEnabled(enabled);

        // Children are added in model order so that AWT positions match getComponentIndex(), which
        // getPlatformHandle and restore use.
        for (Enumeration e = this.children(); e.hasMoreElements();) {
            MWMenuComponent ui = (MWMenuComponent)e.nextElement();
            menu.add(ui.getImpl());
        }
    }

    @Override
    public void disconnect() {
        // fMenu is kept after removal, so a later getImpl() reuses it. super.disconnect() runs at
        // once even when the AWT removal is queued.
        if (fMenu != null) {
            if (MWMenu.this.isAWTEventQueueThread()) {
                MenuContainer parent = fMenu.getParent();
                if (parent != null)
                    parent.remove(fMenu);
            } else
                MWMenu.this.awtDeferAction(8, this);
        }
        super.disconnect();
    }

    //----------------------------------------------------------------------
    /**
     * Gets the native platform resource handle for this menu.
     * @return the zero resource handle if a handle does not exist.
     */
    @Override
    long getPlatformHandle() {
        // 0 means no handle. A handle needs a parent, a live peer, the native library and a parent
        // handle, and this menu must be found among the parent's items.
        long ctx = 0;
        MWMenuComponent container = getParent();
        if ((container != null) && fHasPeer && NativeJava.nativeLibraryExists()) {
            long pctx = container.getPlatformHandle();
            if (pctx != 0) {
                int index = container.getComponentIndex(this);
                if (index != -1)
                    ctx = NativeJava.getSubmenu(pctx, index);
            }
        }
        return ctx;
    }

    /**
     * Restores the native label of this menu and of its children.
     */
    @Override
    void restore() {
        // We do not need to call restore on detached menus, menu items, or rootitems.
        if (fMenu == null || getRootParent() == null)
            return;

        // We can (and should) only restore menus on the AWT event queue thread
        if (isAWTEventQueueThread()) {
            // On Windows the label goes to the native menu with its '&' intact, while the X
            // Windows branch strips it.
            if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
                MWMenuComponent itemContainer = getParent();
                long nativeMenubar = itemContainer.getPlatformHandle();
                if (nativeMenubar != 0) {
                    int itemIndex = itemContainer.getComponentIndex(this);
                    if (itemIndex != -1)
                        NativeJava.setMenuItemLabel(nativeMenubar, itemIndex, getLabel());
                }
            } else if (PlatformInfo.isXWindows() && NativeJava.nativeLibraryExists() &&
                       (PlatformInfo.getVersion() < 6) && (PlatformInfo.getVersion() != 0) &&
                       (fMenu != null) && (fMenu.getPeer() != null)) {
                String strippedLabel = getLabel();
                String mnemonic = "";
                String accel = "";

                // The mnemonic is the character following '&'
                int mnIndex = strippedLabel.indexOf('&');

                if (mnIndex != -1 && mnIndex + 1 < strippedLabel.length()) {
                    // For example, "&File" gives the mnemonic "F"; accel is always passed empty.
                    mnemonic = strippedLabel.substring(mnIndex + 1, mnIndex +2);
                }
                if (mnemonic == null) mnemonic = "";

                // Here the tree lock is taken before sAwtLock; other code taking both must use the
                // same order to avoid deadlock.
                synchronized (getTreeLock()) {
                    synchronized (MWMenu.sAwtLock) {
                        NativeJava.setMenuItemThings(fMenu.getPeer(),
                                                     stripLabel(strippedLabel),
                                                     mnemonic, accel);
                    }
                }
            }

            // Children are restored after this menu's own label, recursively.
            for (Enumeration e = this.children(); e.hasMoreElements();)
                ((MWMenuComponent)e.nextElement()).restore();

        } else
            awtDeferAction(3, this);
    }

    //----------------------------------------------------------------------
    void setHasPeer(boolean hasPeer) { fHasPeer = hasPeer; }
    boolean getHasPeer() { return fHasPeer; }

    private class MenuImpl extends Menu {

        MenuImpl(String label) {
            super(label);
        }

        @Override
        public void addNotify() {
            // The flag is set only after the peer exists.
            super.addNotify();
            MWMenu.this.setHasPeer(true);
        }

        @Override
        public void removeNotify() {
            // The flag is cleared before the peer is torn down, so getPlatformHandle stops asking
            // for a native handle before the peer goes away.
            MWMenu.this.setHasPeer(false);
            super.removeNotify();
        }
    }

    private static String stripLabel(String label) {
        return MWUtils.stripMenuItemLabel(label);
    }
}
