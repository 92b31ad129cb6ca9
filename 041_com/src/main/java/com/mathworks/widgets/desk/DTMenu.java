package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Subclass of <code>MJMenu</code> used to represent menus in a Desktop
 * Tools window.
 */
public class DTMenu extends MJMenu implements MenuListener {

    /**
     * Flag to indicate whether this menu has had <code>populate()</code>
     * called on it.
     */
    protected boolean fHasBeenPopulated;

    /**
     * Flag to indicate whether this menu has had another menu merged into it.
     */
    protected boolean fHasBeenMerged;

    /**
     * List of child actions for this menu.
     */
    protected List<Action> fChildActionList;

    /**
     * Constructs a new <code>DTMenu</code> instance.
     *
     * @param text the name of the menu
     */
    public DTMenu(final String text) {
        this(text, false);
    }

    /**
     * Constructs a new <code>DTMenu</code> instance, with added support
     * for deferring the population of the menu until it is about to be opened.
     *
     * @param text the name of the menu
     * @param lazyMode if true, population of the menu is deferred until just
     *        before it is about to be opened; this is done by attaching
     *        a menu listener for the <code>menuSelected</code> notification,
     *        and calling <code>populate()</code> inside that listener
     */
    public DTMenu(final String text, final boolean lazyMode) {
        super(text);
        // For example, the text "File" gives the name "DesktopFileMenu".
        setName("Desktop" + getText() + "Menu");
        if (lazyMode) {
            // In lazy mode fHasBeenPopulated stays false until menuSelected, getAccessibleContext,
            // merge or ensurePopulated first runs populate.
            addMenuListener(this);
        } else {
            populate();
            fHasBeenPopulated = true;
        }
    }

    /**
     * Called once to populate the <code>DTMenu</code> with its items.
     * Intended to be overridden in subclasses.
     */
    protected void populate() {}

    /**
     * Merges another menu into this <code>DTMenu</code> instance.
     *
     * @param rightHandSide the menu to merge into this one; it will be cloned,
     *        so it may be safely disposed of after the merge is complete
     */
    void merge(final JMenu rightHandSide) {
        // Populate first so merged items are placed relative to this menu's own items, and so
        // populate never runs after the merge.
        populateIfNecessary();
        merge(this, rightHandSide);
        fHasBeenMerged = true;
    }

    /**
     * Flag used to track whether or not the menu has been merged into.
     *
     * @return true if the menu was merged into
     */
    boolean hasBeenMerged() {
        return fHasBeenMerged;
    }

    /**
     * Overridden to add support for ChildAction
     */
    public JMenuItem add(final Action action) {
        if (action instanceof ChildAction) {
            if (fChildActionList == null) {
                fChildActionList = new ArrayList<Action>();
            }
            // Recorded so that dispose can detach the action from its parent.
            fChildActionList.add(action);
        }
        return super.add(action);
    }

    /**
     * Overridden to add support for ChildActions
     */
    @Override
    public void dispose() {
        if (fChildActionList != null) {
            final int size = fChildActionList.size();
            for (int i = 0; i < size; i++) {
                ((ChildAction) fChildActionList.get(i)).setParent(null);
            }
            fChildActionList.clear();
        }
        super.dispose();
    }

    /**
     * Overridden to force population of the menu, if necessary.
     *
     * @return the AccessibleContext for this menu
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        // Accessibility tools can query this without opening the menu, so a lazy menu fills itself
        // here.
        populateIfNecessary();
        return super.getAccessibleContext();
    }

    /**
     * Ensure that the menu is populated. If called outside the context of the
     * EDT, it will wait for execution to move to the EDT, and population of
     * the menu will be done inside an invokeAndWait, and therefore after
     * this call returns, it is guaranteed that the menu will have been
     * populated.
     */
    public void ensurePopulated() {
        if (SwingUtilities.isEventDispatchThread()) {
            populateIfNecessary();
        }
        else {
            // Interruption or a failing populate is only logged, so the method can return with the
            // menu still unpopulated.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        populateIfNecessary();
                    }
                });
            } catch (InterruptedException e) {
                Log.logException(e);
            } catch (InvocationTargetException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Called to populate the menu during <code>menuSelected()</code>
     * callbacks if lazy mode is enabled.  Currently, it only calls
     * <code>populate()</code> and sets a flag indicating that this
     * has been done, so that subclasses can test the flag in order to ensure
     * a single invocation if they need to force populate to happen early in a
     * call to <code>getAccessibleContext()</code>.
     *
     */
    protected void populateIfNecessary() {
        if (!fHasBeenPopulated) {
            // The flag is set only after populate returns, so a populate that throws is run again
            // on the next call.
            populate();
            fHasBeenPopulated = true;
        }
    }

    /**
     * <code>MenuListener</code> interface implementation used to implement
     * on-demand population of menus.
     */
    public void menuSelected(final MenuEvent e) {
        populateIfNecessary();
    }

    public void menuDeselected(final MenuEvent e) {}

    public void menuCanceled(final MenuEvent e) {}

    /**
     * Merges two <code>JMenu</code> instances into a single menu hierarchy.
     *
     * @param lhs the left hand side of the merge
     * @param rhs the right hand side of the merge
     */
    protected static void merge(final JMenu lhs, final JMenu rhs) {
        // Merge in all menu listeners.
        final MenuListener[] menuListeners = rhs.getMenuListeners();
        // The listeners are shared with rhs, not copied.
        for (MenuListener menuListener : menuListeners) {
            lhs.addMenuListener(menuListener);
        }

        // An insertionPoint of -1 means items are appended at the end. insertions counts
        // components appended since the last anchor, so they can be moved before an anchor found
        // later.
        int insertionPoint = -1;
        int insertions = 0;
        for (int subComponent = 0; subComponent < rhs.getMenuComponentCount(); subComponent++) {
            Component comp = rhs.getMenuComponent(subComponent);
            // Marker types are tested before the general JMenuItem case, since a DTMenuBoundary
            // can itself be a menu and would otherwise be merged as an item.
            if (comp instanceof JSeparator) {
                if (insertionPoint == -1) {
                    // A separator has been encountered when we are waiting for the next 
                    // item to be inserted. This might resolve to the middle of the menu, 
                    // but what if it is the last one? We need to keep track of how many separators 
                    // have been added to the end of the menu in case the final menu item is a 
                    // TAG_END_OF_MENU, in which case these separators must be moved to the top 
                    // of that menu section.
                    lhs.addSeparator();
                    insertions++;
                } else {
                    lhs.insertSeparator(insertionPoint++);
                }
            } else if (comp instanceof DTMenuBoundary) {
                final DTMenuMergeTag tag = ((DTMenuBoundary) comp).getTag();
                if (tag == DTMenuMergeTag.START_OF_MENU) {
                    if (insertions > 0) {
                        // Pending appended components move to the top. Items after START_OF_MENU
                        // are then inserted after them.
                        moveBefore(lhs, 0, insertions);
                    }
                    insertionPoint = insertions;
                    insertions = 0;
                } else if (tag == DTMenuMergeTag.END_OF_MENU) {
                    // Returns to appending. insertions is not reset, so earlier pending components
                    // stay counted.
                    insertionPoint = -1;
                } else {
                    // A null tag is not searched, because findItemIndex would then match the first
                    // item whose tag is null.
                    final int i = tag == null ? -1 : findItemIndex(lhs, tag);
                    // A tag absent from lhs leaves insertionPoint and insertions unchanged.
                    if (i != -1) {
                        if (insertions > 0) {
                            // Move insertions BEFORE boundary item
                            moveBefore(lhs, i, insertions);
                        }
                        // Example: anchor at 2 with 2 pending components. moveBefore puts them at
                        // 2 and 3, the anchor shifts to 4, and insertionPoint becomes 2 + 2 + 1 =
                        // 5, just after it.
                        insertionPoint = i + insertions + 1;
                        insertions = 0;
                    }
                }
            } else if (comp instanceof DTMenuOmission) {
                final DTMenuMergeTag tag = ((DTMenuOmission) comp).getTag();
                // An omission with no matching item in lhs does nothing.
                final int i = tag == null ? -1 : findItemIndex(lhs, tag);
                if (i != -1) {
                    // Dispose of and remove the omitted item.
                    final JMenuItem matchingItem = lhs.getItem(i);
                    if (matchingItem instanceof MJMenu) {
                        ((MJMenu) matchingItem).dispose();
                    } else {
                        MJUtilities.dispose(matchingItem);
                    }
                    lhs.remove(i);
                }
            } else if (comp instanceof JMenuItem) {
                final JMenuItem item = (JMenuItem) comp;
                Action ma = item.getAction();
                JMenuItem macroItem = null;
                final DTMenuMergeTag tag = DTMenuMergeTag.getTag(item);

                int i = tag == null ? -1 : findItemIndex(lhs, tag);

                if (ma == null) {
                    // An item without an action gets a ProxyAction that clicks the original rhs
                    // item.
                    ma = new ProxyAction(item);
                }
                if (i != -1) {
                    macroItem = lhs.getItem(i);
                    // Move insertions BEFORE merged item.
                    if (insertions > 0) {
                        moveBefore(lhs, i, insertions);
                        i += insertions;
                    }
                    insertionPoint = i + 1;
                    insertions = 0;
                }

                if (macroItem != null) {
                    if (macroItem instanceof JMenu) {
                        if (item instanceof JMenu) {
                            // Submenus with the same tag merge recursively. A DTMenu target also
                            // populates itself first and sets fHasBeenMerged.
                            if (macroItem instanceof DTMenu) {
                                ((DTMenu) macroItem).merge((JMenu) item);
                            } else {
                                merge((JMenu) macroItem, (JMenu) item);
                            }
                        } else {
                            // The macro item is a menu, but the new item
                            // is not. Replace the menu with the new item's
                            // action.
                            lhs.remove(i);
                            MJMenu.dispose((JMenu) macroItem);
                            lhs.insert(ma, i);
                        }
                    } else {
                        if (item instanceof JMenu) {
                            // The macro item is not a menu, but the item to be
                            // merged is. Insert a clone of the new menu.
                            lhs.remove(i);
                            MJUtilities.dispose(macroItem);
                            lhs.insert(clone((JMenu) item), i);
                        } else {
                            // A DTChildAction takes the replaced action as parent. It is recorded
                            // in fChildActionList only when lhs is a DTMenu, so that dispose can
                            // detach it.
                            if (ma instanceof DTChildAction) {
                                ((DTChildAction) ma).setParent(macroItem.getAction());
                                if (lhs instanceof DTMenu) {
                                    final DTMenu dlhs = (DTMenu) lhs;
                                    if (dlhs.fChildActionList == null) {
                                        dlhs.fChildActionList = new ArrayList<Action>();
                                    }
                                    dlhs.fChildActionList.add(ma);
                                }
                            }
                            macroItem.setAction(ma);
                        }
                    }
                } else {
                    if (insertionPoint == -1) {
                        // Append item to end of menu
                        if (item instanceof JMenu) {
                            lhs.add(clone((JMenu) item));
                        } else if (item instanceof JCheckBoxMenuItem) {
                            // Check box and radio items keep their type by wrapping the action in
                            // the matching MJ item.
                            lhs.add(new MJCheckBoxMenuItem(ma));
                        } else if (item instanceof JRadioButtonMenuItem) {
                            lhs.add(new MJRadioButtonMenuItem(ma));
                        } else {
                            lhs.add(ma);
                        }
                        // Counted so a later anchor or START_OF_MENU can move this item.
                        insertions++;
                    } else {
                        // Insert in middle of menu
                        if (item instanceof JMenu) {
                            lhs.insert(clone((JMenu) item), insertionPoint++);
                        } else if (item instanceof JCheckBoxMenuItem) {
                            lhs.insert(new MJCheckBoxMenuItem(ma), insertionPoint++);
                        } else if (item instanceof JRadioButtonMenuItem) {
                            lhs.insert(new MJRadioButtonMenuItem(ma), insertionPoint++);
                        } else {
                            lhs.insert(ma, insertionPoint++);
                        }
                    }
                }
            }
        }
        // Removes separators that the merge left leading or doubled.
        removeRedundantSeparators(lhs);
    }

    public static JMenuItem findItem(final JMenu menu, final DTMenuMergeTag tag) {
        final int index = findItemIndex(menu, tag);
        return index == -1 ? null : menu.getItem(index);
    }

    public static int findItemIndex(final JMenu menu, final DTMenuMergeTag tag) {
        // getItem returns null for components that are not menu items, such as separators, but i
        // still counts them. The result is therefore a component index usable with insert and
        // remove; only the first match is returned.
        for (int i = 0; i < menu.getItemCount(); i++) {
            final JMenuItem item = menu.getItem(i);
            if (item != null && DTMenuMergeTag.getTag(item) == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return a deep clone of the given menu.
     *
     * @param lhs the menu to clone; the name of the cloned menu will be taken
     *        from the item it is cloned from.
     * @return the deep clone
     */
    protected static JMenu clone(final JMenu lhs) {
        MJMenu rhs;
        // A menu with an action takes its text and properties from that action. Otherwise the
        // text, mnemonic, name and merge tag are copied one by one.
        final Action macroAction = lhs.getAction();
        if (macroAction != null) {
            rhs = new MJMenu(macroAction);
        } else {
            rhs = new MJMenu(lhs.getText());
            rhs.setMnemonic(lhs.getMnemonic());
            rhs.setName(lhs.getName());
            final DTMenuMergeTag tag = DTMenuMergeTag.getTag(lhs);
            if (tag != null) {
                tag.setTag(rhs);
            }
        }
        // The listeners are shared with the source menu, not copied.
        final MenuListener[] menuListeners = lhs.getMenuListeners();
        for (MenuListener menuListener : menuListeners) {
            rhs.addMenuListener(menuListener);
        }

        final Component[] subItems = lhs.getMenuComponents();
        for (Component subItem1 : subItems) {
            if (subItem1 instanceof JMenu) {
                // Boundary markers are left out of the clone. The JMenu test must come before
                // JMenuItem, since every JMenu is also a JMenuItem.
                if (!(subItem1 instanceof DTMenuBoundary)) {
                    rhs.add(clone((JMenu) subItem1));
                }
            } else if (subItem1 instanceof JMenuItem) {
                final JMenuItem subItem = (JMenuItem) subItem1;
                Action action = subItem.getAction();
                if (action == null) {
                    action = new ProxyAction(subItem);
                }
                JMenuItem newItem = null;
                if (subItem instanceof JCheckBoxMenuItem) {
                    newItem = rhs.add(new MJCheckBoxMenuItem(action));
                } else if (subItem instanceof JRadioButtonMenuItem) {
                    newItem = rhs.add(new MJRadioButtonMenuItem(action));
                } else {
                    newItem = rhs.add(action);
                }
                if ((newItem.getName() == null) && (subItem.getName() != null)) {
                    // For example, a source named "Save" gives "Save2", so clone and source do not
                    // share a name. This applies only when the new item has no name of its own.
                    newItem.setName(subItem.getName() + "2");
                }
            } else if (subItem1 instanceof JSeparator) {
                // Do not allow top level menus to start with separators
                if (rhs.getMenuComponentCount() > 0) {
                    rhs.addSeparator();
                }
            }
        }
        return rhs;
    }

    /**
     * Moves the last count components to index, keeping their order. Example: [A,B,C,X,Y] with
     * index 1 and count 2 gives [A,X,Y,B,C]. Separators are recreated with insertSeparator, and
     * components of any other kind are removed without reinsertion.
     */
    protected static void moveBefore(final JMenu menu, int index, final int count) {
        for (int i = count; i > 0; i--) {
            final int j = menu.getMenuComponentCount() - i;
            final Component msi = menu.getMenuComponent(j);
            menu.remove(j);
            if (msi instanceof JMenuItem) {
                menu.insert((JMenuItem) msi, index);
            } else if (msi instanceof JSeparator) {
                menu.insertSeparator(index);
            }
            index++;
        }
    }

    protected static void removeRedundantSeparators(final JMenu menu) {
        // Starting at true drops leading separators. A separator is also dropped when it follows
        // another one or is the last component when reached, and i-- revisits the shifted index.
        boolean lastWasSeparator = true;
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            if (menu.getMenuComponent(i) instanceof JSeparator) {
                if (lastWasSeparator || (i == menu.getMenuComponentCount() - 1)) {
                    menu.remove(i);
                    i--;
                }
                lastWasSeparator = true;
            } else {
                lastWasSeparator = false;
            }
        }
    }

    protected static void removeRedundantSeparators(final JPopupMenu menu) {
        // Same rule as the JMenu version, applied over the popup's components.
        boolean lastWasSeparator = true;
        for (int i = 0; i < menu.getComponentCount(); i++) {
            if (menu.getComponent(i) instanceof JSeparator) {
                if (lastWasSeparator || (i == menu.getComponentCount() - 1)) {
                    menu.remove(i);
                    i--;
                }
                lastWasSeparator = true;
            } else {
                lastWasSeparator = false;
            }
        }
    }

    /**
     * Copies the item's text, icon, accelerator, mnemonic, check box state and enabled state once
     * at construction. Later changes to the item are not reflected.
     */
    static class ProxyAction extends MJAbstractAction {
        JMenuItem fMenuItem;

        ProxyAction(final JMenuItem item) {
            super(item.getText(), item.getIcon());
            fMenuItem = item;
            setAccelerator(fMenuItem.getAccelerator());
            if (item.getMnemonic() != 0) {
                // A mnemonic of 0 means none, so nothing is stored.
                putValue(MNEMONIC_KEY, new Integer(item.getMnemonic()));
            }
            if (item instanceof JCheckBoxMenuItem) {
                setSelected(item.isSelected());
            }
            setEnabled(item.isEnabled());
        }

        public void actionPerformed(final ActionEvent e) {
            // doClick fires the item's own listeners and toggles a check box item just as a real
            // click would.
            fMenuItem.doClick();
        }
    }
}
