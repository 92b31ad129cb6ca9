package com.mathworks.mwt.window;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public class WindowRegistry {
    
    private static WindowRegistry  sRegistry = null;

    private Vector          fRegisteredWindows;
    private Vector          fRegisteredWindowIds;
    private Vector          fWindowMenus;
    private MWCommandCenter fCenter;
    private int             fCommandID;

    private static final int CLOSE_ALL = 118;

 //Kind of window clumping that is done for window menu
    private static final int DESKTOP_OWNER  = 0;
    private static final int FIGURE_OWNER   = 1;
    private static final int SIMULINK_OWNER = 2;

    private static final int NUM_OWNER_TYPES = 3;

    public WindowRegistry  ()
    {
        fRegisteredWindows   = new Vector();
        fRegisteredWindowIds = new Vector();
        fWindowMenus         = new Vector();

        //Command center that dispatches the window menu commands
        fCenter = (new MWCommandCenter ( new WindowMenuTarget()));
        //For the Commandcenter
        fCommandID = 300;
    }


    /**
     * Register a window with the registry
     * insert itself into all of the
     * menus and assign a cmdID
    */

    public synchronized  void register(MWWindowOwner window)
    {
        
        // Registering an owner that is already registered does nothing, so it never gets a second
        // id or duplicate menu items.
        if (fRegisteredWindows.indexOf(window) == -1)
        {
            insertIntoWindowMenus(window);
        }
    }

    /**
     * Unregister a window with the registry
     * remove itself from all of the
     * menus, and drop its cmdID
    */
    public synchronized void unregister(MWWindowOwner window)
    {
        // Unregistering an owner that is not registered does nothing.
        if (fRegisteredWindows.indexOf(window) != -1)
        {
            removeFromWindowMenus(window);
        }
    }

    /** closeAllWindows()
     *
     * Try to close all of the currently registered windows.
     * Returns whether the close was approved.
     *
    */
    public int closeAllWindows()
    {
        // With no registered windows, this returns 0.
        boolean approved = false;
        
            //  Clone the windows vector so that if any windows
            //  try to register/deregister we won't get into trouble...
            
        Vector windowsCopy = (Vector) fRegisteredWindows.clone();

        // Try to close each window in the list.  If any succeed,
        // we'll say that the close was approved.

        for (int i = 0; i < windowsCopy.size(); i++)
        {
            MWWindowOwner owner = (MWWindowOwner) windowsCopy.elementAt(i);
            
            if (owner.closeWindow() == 1)
            {
                approved = true;
            }
        }
        
        // Returns 1 if at least one window agreed to close, even when others refused.
        return (approved ? 1 : 0);
    }

    /** closeAllJavaWindows()
     *
     * Try to close all of the currently registered desktop (Java component) windows.
     * Returns whether the close was approved.
     *
    */
    public int closeAllJavaWindows()
    {
        boolean approved = false;
        int i;

        //Copy the desktop windows so that if any windows try to
        //register/deregister we won't get into trouble...
        MWWindowOwner[] windowsCopy = getDesktopOwners();
    
        //Try to close each desktop window in the list.
        //If any succeed, we'll say that the close was approved.
        for (i = 0; i < windowsCopy.length; i++) {
            if (windowsCopy[i] != null) {
                if (windowsCopy[i].closeWindow() == 1)
                {
                    approved = true;
                }
            }
        }
        // Returns 1 if at least one desktop window agreed to close.
        return  approved ?  1 : 0;
    }


    /**
     * Return a nonsynchronized enumeration of what
     * is currently registered
    */
    public Enumeration owners ()
    {
        return (fRegisteredWindows.elements() );
    }


    /**
     * Created on first call; every later call returns the same instance.
     */
    public static WindowRegistry getRegistry()
    {
        if (sRegistry == null) {
            sRegistry = new WindowRegistry();
        }

        return sRegistry;
    }

    /**
     * Returns -1 for an owner that is neither a Component nor an MLNativeWindow. Such an owner is
     * never counted as any type.
     */
    private int getOwnerType(MWWindowOwner owner)
    {
        int owner_type = -1;

        if ( owner instanceof Component ) {
            owner_type = DESKTOP_OWNER;
        } else if (owner instanceof MLNativeWindow) {
            if (((MLNativeWindow) owner).isFigureWindow()){
                owner_type = FIGURE_OWNER;
            } else {
                owner_type = SIMULINK_OWNER;
            }
        }
        return owner_type;
    }

    /**
     * The array is sized to all registered windows. Only the first j slots are filled and the rest
     * stay null, so callers must skip nulls.
     */
    public synchronized MWWindowOwner[] getDesktopOwners()
    {
        int  numWindows = fRegisteredWindows.size();
        MWWindowOwner[] desktopOwners = new MWWindowOwner[numWindows];
        int j = 0;
        
        for (int i = 0; i < numWindows; i++) {
            if (getOwnerType((MWWindowOwner) fRegisteredWindows.elementAt(i)) ==
                                    DESKTOP_OWNER) {
                desktopOwners[j++] =  (MWWindowOwner) fRegisteredWindows.elementAt(i);
            }
        }

        return desktopOwners;
    }

    /**
     * Returns per-type item counts indexed by the owner-type constants. Only MWMenuItem entries
     * count as desktop, and only when their label is neither Close All form. Any item whose
     * command maps to an MLNativeWindow counts as figure or Simulink.
     */
    private int[] getMenuInfo( MWMenu menu)
    {
        int[] number_of_types = new int[NUM_OWNER_TYPES];

        for (int i = 0; i < NUM_OWNER_TYPES; i++) {
            number_of_types[i] = 0;
        }

        //The menu contains a leading menu item "Close All" that is not
        //associated with any window.  Thus its index is offset by 1
        //this is taken care of throughout all of the indicies in
        //the following code by a prefix of '1 + '

        for ( int i = 0; i < menu.getItemCount(); i++ ) {
            //Look up the owner through the command of the menu component
            MWMenuComponent menuItem = menu.getMenuComponent(i);
            MWWindowOwner owner = 
                        getOwnerFromCommandId(menuItem.getCommand());
            //What type is this owner?
            if (!(owner instanceof MLNativeWindow)){
                // Close All has no registered owner, so its label is the only way to keep it out
                // of the desktop count.
                if ((menuItem instanceof MWMenuItem)  && 
                        !(menuItem.getLabel().equals(MWTranslate.intlString("window.CloseAll"))) && 
                        !(menuItem.getLabel().equals(MWTranslate.intlString("window.CloseAllNoAmpersand")))){
                    number_of_types[DESKTOP_OWNER]++;
                }
            }else {
                if (((MLNativeWindow) owner).isFigureWindow()){
                    number_of_types[FIGURE_OWNER]++;
                } else{
                    number_of_types[SIMULINK_OWNER]++;
                }
            }
        }
        return number_of_types;
    }

    /**
     * Finds the window's item by command id rather than by position, because separators and the
     * Close All item shift positions; returns -1 when this menu holds no item for the window.
     */
    private int menuIndexFromWindowIndex( MWMenu menu, int windowIndex)
    {
        int cmdID = ((Integer) fRegisteredWindowIds.elementAt(windowIndex)).intValue();
        int numMenuItems = menu.getItemCount();
        int menuIndex = -1;
        
        for (int i = 0; i < numMenuItems; i++)
        {
            if (cmdID == menu.getMenuComponent(i).getCommand())
            {
                menuIndex = i;
                break;
            }
        }

        return menuIndex;
    }

    /**
     * Appends the owner and its id to the two parallel vectors, which must stay index-aligned,
     * then inserts one item per known menu. Every menu's item for this window shares the same
     * command id.
     */
    private void insertIntoWindowMenus(MWWindowOwner owner)
    {
        fRegisteredWindows.addElement(owner);
        fRegisteredWindowIds.addElement(new Integer(fCommandID));

        int ownerType = getOwnerType(owner);
        String title = owner.getShortName();
        
        if ( title == null ) {
            title = MWTranslate.intlString("window.Untitled");
        }

        int numMenus = fWindowMenus.size();

        for (int j = 0; j < numMenus; j++)
        {
            int index = 0;
            MWMenu menu = null;

            menu = ((WindowMenuPair) fWindowMenus.elementAt(j)).getMenu();

            // Enables Close All when the first window lands in a menu that so far holds only that
            // item.
            if ((menu != null) && (menu.getItemCount() == 1))
            {
                if (numMenus > 0)  {
                    fCenter.setCommandEnabled(CLOSE_ALL, true);
                }
            }
            // Counts are taken before this window's item or any new separator is added, so a zero
            // count means this is the first window of its type in this menu.
            int[] number_of_types = getMenuInfo(menu);
            MWMenuItem menuItem = new MWMenuItem( title );
            switch (ownerType)
            {
                    // Layout is Close All, then separator and desktop group, separator and figure
                    // group, separator and Simulink group. Example: with 2 desktop items (Close
                    // All 0, separator 1, items 2 and 3), index becomes 3 and then 4, so the item
                    // goes after the last desktop item. For the first desktop window, the
                    // separator goes at 1 and the item at 2.
                    case DESKTOP_OWNER:
                        //If DDUX windows in list, compute correct index and append
                        index = 1 + number_of_types[DESKTOP_OWNER];
                        //If this is the first DDux window make a sep
                        if (number_of_types[DESKTOP_OWNER] == 0) {
                            menu.insertSeparator(index);
                        }
                        index++;
                        break;

                    // The extra step skips the separator in front of the desktop group. Example: 2
                    // desktop and 0 figure items give 1+2+0+1 = 4, so the separator goes at 4 and
                    // the item at 5.
                    case FIGURE_OWNER:
                        //If List contains DDUX windows, compute the correct index

                        index = 1 + number_of_types[DESKTOP_OWNER] + number_of_types[FIGURE_OWNER];
                        //If there are Desktop owners add to the index
                        if (number_of_types[DESKTOP_OWNER] != 0) {
                            index++;
                        }
                        //If this is the first figure window, insert a sep
                        if (number_of_types[FIGURE_OWNER] == 0) {
                            menu.insertSeparator(index);
                        }
                        index++;
                        break;

                    // Each non-empty earlier group contributes one separator to skip.
                    case SIMULINK_OWNER:
                        //If List contains Non Ddux windows, compute the correct index
                        index = 1 + number_of_types[DESKTOP_OWNER] + number_of_types[FIGURE_OWNER]+
                                    number_of_types[SIMULINK_OWNER];
                        //If there are Desktop owners add to the index
                        if (number_of_types[DESKTOP_OWNER] != 0) {
                            index++;
                        }
                        if (number_of_types[FIGURE_OWNER] != 0) {
                            index++;
                        }
                        //If this is the first simulink window, insert a sep
                        if (number_of_types[SIMULINK_OWNER] == 0) {
                            menu.insertSeparator(index);
                        }

                        index++;
                        break;
                }

                menu.insert(menuItem, index);
                fCenter.addCommandSource(menuItem, fCommandID);
        }
        // Ids start at 300 and only increase, so they never reuse a removed window's id and stay
        // apart from CLOSE_ALL (118).
        fCommandID++;
    }

    private void removeFromWindowMenus(MWWindowOwner owner)
    {
        int windowIndex = fRegisteredWindows.indexOf(owner);

        if (windowIndex == -1) {
            return;
        }

        int numMenus = fWindowMenus.size();
        int cmdID = ((Integer) fRegisteredWindowIds.elementAt(windowIndex)).intValue();
                                
        for (int j = 0; j < numMenus; j++) {
            MWMenu menu = ((WindowMenuPair) fWindowMenus.elementAt(j)).getMenu();
            int index = menuIndexFromWindowIndex(menu,windowIndex);
            
            if (index != -1) {
                MWMenuComponent menuItem = menu.getMenuComponent(index);
                // Counts are taken before removal, so a count of 1 means this item is the last of
                // its type. Its group separator then sits at index-1 once the item is gone.
                int[] number_of_types = getMenuInfo(menu);
                menu.remove(index);

                if ( number_of_types[getOwnerType(owner)] == 1) {
                    if (menu.getMenuComponent(index-1) instanceof MWMenuSeparator){
                        menu.remove(index-1);
                    }
                }

                fCenter.removeCommandSource(menuItem, cmdID);
            }
        }

        // Both vectors are trimmed at the same index to keep ids aligned with owners.
        fRegisteredWindows.removeElementAt(windowIndex);
        
        fRegisteredWindowIds.removeElementAt(windowIndex);

        if (fRegisteredWindows.size() > 0) 
        {
            fCenter.setCommandEnabled(CLOSE_ALL, true);
        } else {
              fCenter.setCommandEnabled(CLOSE_ALL, false);
        }
    }
        
    private String tempGetTitle(MWWindowOwner owner)
    {
        Frame frame = null;
        
        if (owner instanceof Component) {
            frame = MWComponent.getComponentFrame((Component)owner);
        }
            
        if (frame != null) {
            return frame.getTitle();
        } else {
            return MWTranslate.intlString("window.NoTitle");
        }
    }

    /**
     * A null short name falls back to the translated Untitled label, matching
     * insertIntoWindowMenus.
     */
    private String getOwnerTitle(MWWindowOwner owner)
    {
        String title = owner.getShortName();

        if (title == null) {
            title = MWTranslate.intlString("window.Untitled");
        }  

        return title;
    }

     /**
     * Get the Window menu for the owner
    */
    public synchronized MWMenu getWindowMenu( MWWindowOwner owner )
    {
        MWMenu winMenu = new MWMenu( MWTranslate.intlString("window.Window") );
        
        //Insert the Close All Command
        MWMenuItem closeAll = new MWMenuItem(  MWTranslate.intlString("window.CloseAll") );
        winMenu.add(closeAll);
        
        fCenter.addCommandSource(closeAll, CLOSE_ALL);

        int registeredWindows = fRegisteredWindows.size();
        
        if (registeredWindows > 0) {
            fCenter.setCommandEnabled(CLOSE_ALL, true );
        } else {
            fCenter.setCommandEnabled(CLOSE_ALL, false );
        }

        //Must cycle through the list multiple times for each
        //type of menu and insert as you go.
        for (int owner_type = 0; owner_type < NUM_OWNER_TYPES; owner_type++)
        {
            for (int i = 0; i < registeredWindows; i++)
            {
                MWWindowOwner   registered_owner = (MWWindowOwner) fRegisteredWindows.elementAt(i);
                if (getOwnerType(registered_owner) ==  owner_type) {
                    String        title = getOwnerTitle(registered_owner);
                    MWMenuItem menuItem = new MWMenuItem( title );
                    winMenu.add( menuItem );
                    fCenter.addCommandSource(menuItem, ((Integer)fRegisteredWindowIds.elementAt(i)).intValue());
                }
            }
        }

        // These counts cover window items only, because no separators exist yet.
        int[] number_of_types = getMenuInfo(winMenu);

        int index_offset = 0;

        //Need to add initial separator if there are any windows
        if ((number_of_types[DESKTOP_OWNER] > 0) ||
            (number_of_types[FIGURE_OWNER] > 0) || 
            (number_of_types[SIMULINK_OWNER] > 0)) {

            //The 1 comes from the required separator after close all
            winMenu.insertSeparator(1);
            index_offset++;
        }

        //Check Desktop_owners and add seperator if there are others
        if (number_of_types[DESKTOP_OWNER] > 0) {
            //If any other types do anything...
            if ((number_of_types[FIGURE_OWNER] + number_of_types[SIMULINK_OWNER]) > 0)
            {
                //Insert sep
                winMenu.insertSeparator(index_offset + number_of_types[DESKTOP_OWNER]+1);
                index_offset++;
            }
        }
        //Check Figure_owners and add seperator if there are Simulink
        if (number_of_types[FIGURE_OWNER] > 0) {
            //If any other types do anything...
            if (number_of_types[SIMULINK_OWNER] > 0) {
                //Insert sep
                winMenu.insertSeparator(index_offset + number_of_types[DESKTOP_OWNER] +
                                        number_of_types[FIGURE_OWNER]+1);
            }
        }

        // The menu is recorded so that later register, unregister and nameChange calls keep it
        // current.
        fWindowMenus.addElement(new WindowMenuPair(owner , winMenu));
        return winMenu;
    }

 /**
 * Update our Windows menu to reflect that
 * something changed.
 */

    public synchronized void nameChange( MWWindowOwner owner)
    {
        // Names change only for registered owners. Each menu's item is found by the owner's
        // command id.
        int index = fRegisteredWindows.indexOf(owner);
        
        if (index == -1) {
            return;
        }

        int numMenus = fWindowMenus.size();
                    
        for (int i = 0; i < numMenus; i++) {
            MWMenu menu = ((WindowMenuPair) fWindowMenus.elementAt(i)).getMenu();
            int  menuIndex = menuIndexFromWindowIndex(menu,index);
            
            MWMenuComponent   menuItem = menu.getMenuComponent(menuIndex);
            
            menuItem.setLabel(getOwnerTitle(owner));
        }
    }

    
    //Returns the frame containing the registered window for the command
    private synchronized Frame getFrameFromCommandId( int cmdId )
    {
        Frame frame = null;
        
        for ( int i = 0, limit = fRegisteredWindowIds.size(); i < limit; i++ ) {
            if ( ((Integer) fRegisteredWindowIds.elementAt(i)).intValue() == cmdId ) {
                MWWindowOwner owner = (MWWindowOwner) fRegisteredWindows.elementAt(i);
                if ( owner instanceof Component ) {
                    frame = MWComponent.getComponentFrame( (Component)owner );
                }
                break;
            }
        }
        return frame;
    }

    //Returns the nearest MWFrameProxy ancestor of the registered window for the command
    private synchronized MWFrameProxy getFrameProxyFromCommandId( int cmdId )
    {
        MWFrameProxy frameProxy = null;
        
        // The walk starts at the owner's parent, so the owner itself is never returned even if it
        // is an MWFrameProxy.
        for ( int i = 0, limit = fRegisteredWindowIds.size(); i < limit; i++ ) {
            if ( ((Integer) fRegisteredWindowIds.elementAt(i)).intValue() == cmdId ) {
                MWWindowOwner owner = (MWWindowOwner) fRegisteredWindows.elementAt(i);
                if ( owner instanceof Component ) {
                    Component parent = (Component)owner;
                    while (parent != null) {
                        parent = parent.getParent();
                        if (parent instanceof MWFrameProxy){
                            frameProxy = (MWFrameProxy) parent;
                            break;
                        }
                    }
                }
            }
        }
        return frameProxy;
    }


    //Returns the native window handle for the command, or 0 if there is none
    private synchronized long getHWNDFromCommandId( int cmdId)
    {
        // Zero is returned for ids that are unknown or belong to non-native owners. doCommand
        // treats zero as a Java window.
        long hwnd = 0;

        for ( int i = 0, limit = fRegisteredWindowIds.size(); i < limit; i++ ) {
            if ( ((Integer) fRegisteredWindowIds.elementAt(i)).intValue() == cmdId ) {
                if ((fRegisteredWindows.elementAt(i)) instanceof MLNativeWindow){
                    hwnd = ((MLNativeWindow)fRegisteredWindows.elementAt(i)).getHWND();
                    break;
                }
            }
        }
        return hwnd;
    }

    //This is used to get the registered object
    private synchronized MWWindowOwner getOwnerFromCommandId( int cmdId)
    {
        // Returns null for an id with no registered owner, for example Close All.
        MWWindowOwner owner = null;

        for ( int i = 0, limit = fRegisteredWindowIds.size(); i < limit; i++ ) {
            if ( ((Integer) fRegisteredWindowIds.elementAt(i)).intValue() == cmdId ) {
                owner = (MWWindowOwner)fRegisteredWindows.elementAt(i);
                break;
            }
        }
        return owner;
    }


    class WindowMenuTarget implements MWCommandTarget
    {
        public void doCommand (int commandId)
        {
            // Runs Close All through the same routine as the public method, so its return value is
            // dropped here.
            if (commandId == CLOSE_ALL) {
            closeAllWindows();
            } else {
                //Native windows have a nonzero window handle
                long hwnd = getHWNDFromCommandId(commandId);
                if (hwnd == 0) {
                    // It's a DDUX window.

                    // Check first to see if this frame is a MWFrameProxy.  If it is not go 
                    // on to the next test.
                    MWFrameProxy frameProxy = getFrameProxyFromCommandId( commandId );
                    // An MWFrameProxy ancestor is preferred. The enclosing Frame is used only when
                    // there is none.
                    if ( null == frameProxy ) {
                        Frame frame = getFrameFromCommandId( commandId );
                        if ( frame != null ) {
                            frame.toFront();
                        }
                    } else {                    
                        frameProxy.toFront();    
                    }
                } else {
                    // It's a native Simulink or figure window
                    if (PlatformInfo.isWindows())
                    {
                        // The window is restored before focus is set, so a minimized window
                        // becomes visible when focused.
                        NativeJava.setMinimized(hwnd, false);
                        NativeJava.setfocus(hwnd);
                    }
                }
            }
        }
        
    }

    /** 
     * Class which pairs up a window with its menu.
     */

    class WindowMenuPair
    {
        /**
         * Not read by any code here; only the menu is used.
         */
        MWWindowOwner       fOwner;
        MWMenu             fMenu;
        
        public WindowMenuPair (MWWindowOwner owner, MWMenu menu)
        {
            fOwner = owner;
            fMenu = menu;  
        }
        
        public MWMenu getMenu()
        {
            return fMenu;
        }
    }
}
