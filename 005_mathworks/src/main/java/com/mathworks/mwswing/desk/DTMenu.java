/*
 * Builds a menu's items either at once or, when delayed, on first selection, first accessibility
 * query or an explicit ensurePopulated, with fHasBeenPopulated stopping a second populate. Its
 * main job is merging: the static merge walks another menu's components and folds them into a
 * target menu, matching items by merge tag, replacing or recursing into matched items, inserting
 * new ones after the last matched anchor, and honouring boundary and omission markers. Child
 * actions added through add or merge are recorded so dispose can detach them. Items without
 * actions are copied through ProxyAction, which forwards clicks to the original item.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;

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
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**************************************************************************************************/
public class DTMenu extends MJMenu implements MenuListener 
{
    protected boolean fHasBeenPopulated;
    protected boolean fHasBeenMerged;
    /**
     * ChildAction instances attached to items of this menu; created on first need and emptied by
     * dispose.
     */
    protected List fChildActionList;
    
    
    
    /**********************************************************************************************/
    public DTMenu (final String name) 
    {
        this(name, false);
    }
    
    
    
    /**********************************************************************************************/
    public DTMenu (final String name, final boolean delay) 
    {
        super(name);
        // The component name derives from the menu text; for example text File gives
        // DesktopFileMenu.
        setName("Desktop" + getText() + "Menu");
        // A delayed menu waits for its first menuSelected, where populateIfNecessary fills it
        // once.
        if (delay) {
            addMenuListener(this);
        }
        else {
            populate();
            fHasBeenPopulated = true;
        }
    }
    
    
    
    /**********************************************************************************************/
    protected void populate () 
    {
        // Subclasses create their menu items here.
    }
    
    
    
    /**********************************************************************************************/
    void merge (final JMenu menu) 
    {
        // Populates first so incoming items are matched and placed against the menu's own items.
        populateIfNecessary();
        merge(this, menu);
        fHasBeenMerged = true;
    }
    
    
    
    /**********************************************************************************************/
    boolean hasBeenMerged () { return fHasBeenMerged; }
    
    
    
    /**********************************************************************************************/
    public JMenuItem add (Action action) 
    {
        // Only ChildAction instances are recorded, so dispose can clear their parents.
        if (action instanceof ChildAction) {
            if (fChildActionList == null) {
                fChildActionList = new ArrayList();
            }
            fChildActionList.add(action);
        }
        return super.add(action);
    }
    
    
    
    /**********************************************************************************************/
    public void dispose () 
    {
        // Every recorded child action loses its parent before the list is emptied and the menu
        // disposed.
        if (fChildActionList != null) {
            int numActions = fChildActionList.size();
            for (int i = 0; i < numActions; i++) {
                ((ChildAction)fChildActionList.get(i)).setParent(null);
            }
            fChildActionList.clear();
        }
        super.dispose();
    }
    
    
    
    /**********************************************************************************************/
    public AccessibleContext getAccessibleContext() {
        // Populating here lets accessibility clients see the items of a delayed menu before it is
        // ever opened.
        populateIfNecessary();
        return super.getAccessibleContext();
    }
    
    
    
    /**********************************************************************************************/
    public void ensurePopulated () 
    {
        // populate runs on the event dispatch thread; from any other thread the caller blocks
        // until it has run, and an interrupt or an exception from populate ends the call without
        // being rethrown.
        if (SwingUtilities.isEventDispatchThread()) {
            populateIfNecessary();
        }
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() { populateIfNecessary(); }
                });
            }
            catch (InterruptedException e) {}
            catch (InvocationTargetException e) {}
        }
    }
    
    
    
    /**********************************************************************************************/
    protected void populateIfNecessary ()
    {
        // The flag is set only after populate returns, so an exception in populate leaves it false
        // and a later call tries again.
        if (!fHasBeenPopulated) {
            populate();
            fHasBeenPopulated = true;
        }
    }
    
    
    
    /**********************************************************************************************/
    public void menuSelected (final MenuEvent e) { populateIfNecessary(); }
    
    
    
    /**********************************************************************************************/
    public void menuDeselected (final MenuEvent e) {}
    
    
    
    /**********************************************************************************************/
    public void menuCanceled (final MenuEvent e) {}
    
    
    
    /**********************************************************************************************
     * Traverse the list of menu items in menu, matching identifying tags with those in
     * the desk menu.
     * 
     * @param desk the menu to be merged into.
     * @param menu menu with details to be merged into the desk menu.
     */
    protected static void merge (final JMenu desk, final JMenu menu) 
    {
        // menuIndex is the desk position where the next item goes, or -1 to append at the end.
        // markerIndex counts items appended at the end since the last anchor, so they can be moved
        // in front of the next tagged item that matches.
        int menuIndex = -1;
        int markerIndex = 0;
        boolean addSeparators = false;
        
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component component = menu.getMenuComponent(i);
            
            if (component instanceof JSeparator) {
                addSeparators = true;
                
                // If there has been a reference to a tagged menu item, insert the separator
                // after it. If not, add one to the end of the current menu.
                if (menuIndex == -1) {
                    // An appended separator is counted like an appended item, so it moves with
                    // them later.
                    desk.addSeparator();
                    markerIndex++;
                }
                else {
                    desk.insertSeparator(menuIndex++);
                }
            }
            else if (component instanceof DTMenuBoundary) {
                // Initiate additions to this menu.
                DTMenuMergeTag startTag = ((DTMenuBoundary)component).getTag();
                // START_OF_MENU moves pending appended items to the very top and makes later items
                // follow them.
                if (startTag == DTMenuMergeTag.START_OF_MENU) {
                    // Move any additions that were made to the menu prior to the start-of-menu tag.
                    if (markerIndex > 0) {
                        moveBefore(desk, 0, markerIndex);
                    }
                    // Insertion resumes right after the moved items; for example two pending items
                    // go to indexes 0 and 1 and the next item to 2.
                    menuIndex = markerIndex;
                    markerIndex = 0;
                }
                // Terminate additions to this menu.
                else if (startTag == DTMenuMergeTag.END_OF_MENU) {
                    // After END_OF_MENU items are appended again and counted in markerIndex.
                    menuIndex = -1;
                }
                else {
                    // Look for a matching tag in the current menu.
                    int existingIndex = startTag == null ? -1 : findItemIndex(desk, startTag);
                    // An unknown or null tag leaves the insertion point as it was.
                    if (existingIndex != -1) {
                        // Move any items that have been added before the referenced item.
                        if (markerIndex > 0) {
                            moveBefore(desk, existingIndex, markerIndex);
                        }
                        // Points just past the matched item, which moveBefore pushed down by
                        // markerIndex places.
                        menuIndex = existingIndex + markerIndex + 1;
                        markerIndex = 0;
                    }
                }
            }
            else if (component instanceof DTMenuOmission) {
                // Remove any omitted elements.
                DTMenuMergeTag omitTag = ((DTMenuOmission)component).getTag();
                // An omission with no match in the desk menu is ignored.
                int omitIndex = omitTag == null ? -1 : findItemIndex(desk, omitTag);
                if (omitIndex != -1) {
                    desk.remove(omitIndex);
                }
            }
            else if (component instanceof JMenuItem) {
                // Merge an ordinary menu item or submenu.
                JMenuItem menuItem = (JMenuItem)component;
                Action action = menuItem.getAction();
                JMenuItem deskItem = null;
                DTMenuMergeTag tag = DTMenuMergeTag.getTag(menuItem);
                // Untagged items never match and are added as new items.
                int deskIndex = tag == null ? -1 : findItemIndex(desk, tag);
                
                // Create action proxy for a menu item that has no action.
                if (action == null) {
                    // Wrapping an action-less item lets the desk menu build its own item from an
                    // action while clicks still reach the original.
                    action = new ProxyAction(menuItem);
                }
                
                // Example: desk [A, B] with tags, incoming [X, tagB]. X has no match and is
                // appended, giving [A, B, X] with markerIndex 1; tagB matches index 1, moveBefore
                // gives [A, X, B], deskIndex becomes 2, and later items are inserted from index 3.
                if (deskIndex != -1) {
                    // Fetched before moveBefore shifts positions, so it still refers to the
                    // matched item.
                    deskItem = desk.getItem(deskIndex);
                    
                    // If there were any items added since an item was marked by a tag, then
                    // move them before this item.
                    if (markerIndex > 0) {
                        moveBefore(desk, deskIndex, markerIndex);
                        deskIndex += markerIndex;
                    }
                    menuIndex = deskIndex + 1;
                    markerIndex = 0;
                }
                
                if (deskItem != null) {
                    // If the nested menu already exists in the desk menu, merge into it recursively.
                    if (deskItem instanceof JMenu) {
                        // Two submenus merge recursively; a DTMenu goes through its own merge, so
                        // it is populated first and marked merged.
                        if (menuItem instanceof JMenu) {
                            if (deskItem instanceof DTMenu) {
                                ((DTMenu)deskItem).merge((JMenu)menuItem);
                            }
                            else {
                                // A plain menu uses the static merge.
                                merge((JMenu)deskItem, (JMenu)menuItem);
                            }
                        }
                        else {
                            // Replace the existing submenu with a plain item.
                            desk.remove(deskIndex);
                            MJMenu.dispose((JMenu)deskItem);
                            desk.insert(action, deskIndex);
                        }
                    }
                    else {
                        // If an existing item is replaced by a menu, we need to dispose of it.
                        if (menuItem instanceof JMenu) {
                            desk.remove(deskIndex);
                            MJUtilities.dispose(deskItem);
                            // The incoming submenu is cloned rather than moved, so the source menu
                            // keeps its own structure.
                            desk.insert(clone((JMenu)menuItem), deskIndex);
                        }
                        else {
                            // The child action is chained to the existing item's action and, in a
                            // DTMenu, tracked so dispose detaches it. Merged again, the item holds
                            // the child action itself, which must not become its own parent.
                            if (action instanceof DTChildAction && deskItem.getAction() != action) {
                                ((DTChildAction)action).setParent(deskItem.getAction());
                                if (desk instanceof DTMenu) {
                                    DTMenu deskMenu = (DTMenu)desk;
                                    if (deskMenu.fChildActionList == null) {
                                        deskMenu.fChildActionList = new ArrayList();
                                    }
                                    deskMenu.fChildActionList.add(action);
                                }
                            }
                            // The existing item keeps its position and switches to the incoming
                            // action.
                            deskItem.setAction(action);
                        }
                    }
                }
                else if (menuIndex == -1) {
                    // Appended items use the MJ item type matching the source item, and each is
                    // counted in markerIndex.
                    if (menuItem instanceof JMenu) {
                        desk.add(clone((JMenu)menuItem));
                    }
                    else if (menuItem instanceof JCheckBoxMenuItem) {
                        desk.add(new MJCheckBoxMenuItem(action));
                    }
                    else if (menuItem instanceof JRadioButtonMenuItem) {
                        desk.add(new MJRadioButtonMenuItem(action));
                    }
                    else {
                        desk.add(action);
                    }
                    markerIndex++;
                }
                else {
                    // Each insert advances menuIndex, so consecutive incoming items keep their
                    // order after the anchor; these are not counted in markerIndex.
                    if (menuItem instanceof JMenu) {
                        desk.insert(clone((JMenu)menuItem), menuIndex++);
                    }
                    else if (menuItem instanceof JCheckBoxMenuItem) {
                        desk.insert(new MJCheckBoxMenuItem(action), menuIndex++);
                    }
                    else if (menuItem instanceof JRadioButtonMenuItem) {
                        desk.insert(new MJRadioButtonMenuItem(action), menuIndex++);
                    }
                    else {
                        desk.insert(action, menuIndex++);
                    }
                }
            }
        }
        
        // Remove superfluous separators.
        if (addSeparators) {
            // Runs of adjacent separators are collapsed to one, while leading or trailing ones are
            // kept. The index steps back after a removal so the component that shifted into place
            // is checked too.
            boolean hasPreviousSeparator = false;
            for (int i = 0; i < desk.getMenuComponentCount(); i++) {
                if (desk.getMenuComponent(i) instanceof JSeparator) {
                    if (hasPreviousSeparator) {
                        desk.remove(i);
                        i--;                        
                    }
                    else {
                        hasPreviousSeparator = true;
                    }
                }
                else {
                    hasPreviousSeparator = false;
                }
            }
        }
    }
    
    
    
    /**********************************************************************************************/
    protected static JMenuItem findItem (final JMenu target, final DTMenuMergeTag tag) 
    {
        int index = findItemIndex(target, tag);
        return index == -1 ? null : target.getItem(index);
    }
    
    
    
    /**********************************************************************************************/
    protected static int findItemIndex (final JMenu target, final DTMenuMergeTag tag) 
    {
        // Tags are compared by identity; components that are not menu items give null from getItem
        // and are skipped. The index returned is a component index, usable with remove and insert.
        for (int i = 0; i < target.getItemCount(); i++) {
            JMenuItem menuItem = target.getItem(i);
            if (menuItem != null && DTMenuMergeTag.getTag(menuItem) == tag) {
                return i;
            }
        }
        return -1;
    }
    
    
    
    /**********************************************************************************************/
    protected static JMenu clone (final JMenu menu) 
    {
        // A menu with an action is rebuilt from that action; otherwise its text, mnemonic and
        // merge tag are copied by hand.
        Action deskAction = menu.getAction();
        JMenu newMenu;
        if (deskAction != null) {
            newMenu = new MJMenu(deskAction);
        }
        else {
            newMenu = new MJMenu(menu.getText());
            newMenu.setMnemonic(menu.getMnemonic());
            DTMenuMergeTag tag = DTMenuMergeTag.getTag(menu);
            if (tag != null) {
                tag.setTag(newMenu); 
            }
        }
        
        // Submenus are cloned recursively and other items rebuilt from their actions or a
        // ProxyAction; components other than these and separators are not copied.
        Component[] components = menu.getMenuComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JMenu) {
                newMenu.add(clone((JMenu)components[i]));
            }
            else if (components[i] instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem)components[i];
                Action action = menuItem.getAction();
                if (action == null) {
                    action = new ProxyAction(menuItem);
                }
                
                if (menuItem instanceof JCheckBoxMenuItem) {
                    newMenu.add(new MJCheckBoxMenuItem(action));
                }
                else if (menuItem instanceof JRadioButtonMenuItem) {
                    newMenu.add(new MJRadioButtonMenuItem(action));
                }
                else if (menuItem instanceof JMenuItem) {
                    newMenu.add(action);
                }
            }
            else if (components[i] instanceof JSeparator) {
                newMenu.addSeparator();
            }
        }
        return newMenu;
    }
    
    
    
    /**********************************************************************************************/
    protected static void moveBefore (final JMenu menu, int index, int count) 
    {
        while (count > 0) {
            // Each pass takes the component count places from the end and inserts it at index, so
            // the trailing count components move in their original order. Example: five items,
            // index 1, count 2: item 3 goes to 1, then item 4 goes to 2, giving 0, 3, 4, 1, 2.
            int movePos = menu.getMenuComponentCount() - count;
            Component moveItem = menu.getMenuComponent(movePos);
            menu.remove(movePos);
            // Separators are recreated at the new position; components that are neither items nor
            // separators are removed without being reinserted.
            if (moveItem instanceof JMenuItem) {
                menu.insert((JMenuItem)moveItem, index);
            }
            else if (moveItem instanceof JSeparator) {
                menu.insertSeparator(index);
            }
            index++;
            count--;
        }
    }
    
    
    /**
     * Carries an action-less item's text, icon, accelerator, mnemonic, check state and enabled
     * state as they are at construction, and forwards each activation to that item's doClick.
     */
    static class ProxyAction extends MJAbstractAction 
    {
        JMenuItem fMenuItem;
        
        
        
        ProxyAction (JMenuItem menuItem) 
        {
            super(menuItem.getText(), menuItem.getIcon());
            fMenuItem = menuItem;
            setAccelerator(fMenuItem.getAccelerator());
            // A zero mnemonic means none, so no mnemonic key is set.
            if (menuItem.getMnemonic() != 0) {
                putValue(MNEMONIC_KEY, new Integer(menuItem.getMnemonic()));                
            }
            if (menuItem instanceof JCheckBoxMenuItem) {
                setSelected(((JCheckBoxMenuItem)menuItem).isSelected());
            }
            setEnabled(menuItem.isEnabled());
        }
        
        

        public void actionPerformed(final ActionEvent e) 
        { fMenuItem.doClick(); }
    }
}
