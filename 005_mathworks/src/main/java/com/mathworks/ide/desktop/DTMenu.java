package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;

/**
 * FOR MATLAB INTERNAL USE ONLY.<br><br>
 * Extend this class to add menu stubs to the Desktop GUI Menubars<br>
 * and allow siblings to modify the behavior of items in the menus<br>
 * added before them.
 */
public class DTMenu extends MWMenu {

    /**
     * Constructs an <code>DTMenu</code> with the specified
     * name, using the specified command center to execute commands.
     *
     * @param <code>name</code>
     * Name of the menu to create.
     * @param <code>center</code>
     * An <code>MWCommandCenter</code>
     */
    public DTMenu(String name, MWCommandCenter center) { super(name, center); }

    /** 
     * Add a creates a menu item and attaches it to the function center 
     * for this menu.  
     *  
     * @param fc  MWCommandCenter for the menu item 
     * @param id  The id for the menu item (comes from DTMenuBar) 
     * 
     * @return The added MWMenuItem or <code>null</code> if the item was not added. 
     */ 
    public MWMenuItem addMenuItem(MWCommandCenter fc, int id) { return null; }
}
