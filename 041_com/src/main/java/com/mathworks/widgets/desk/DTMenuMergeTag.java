package com.mathworks.widgets.desk;

import com.mathworks.toolstrip.factory.ContextTargetingManager;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * <code>DTMenuMergeTag</code> identifies the action or menu associated with
 * each menu item when merging menus.  Use this class to insert new menus to
 * the proper place in a list.
 *
 */
public class DTMenuMergeTag
{
    /**
     * The name is used only by toString() and as the tool name set in setTag(Action); matching
     * never compares names.
     */
    protected String fName;

    /**
     * The property key.
     */
    public static final String KEY = "MenuMergeTagKey";
    
    //// Constructor /////////////////////////////////////////////////////////

    /**
     * Constructs a {@link DTMenuMergeTag}.
     *
     * @param name the name of the tag.
     */
    protected DTMenuMergeTag(String name) { fName = name; }

       
    
    //// Marker Tags /////////////////////////////////////////////////////////

    /**
     * Marks the start of a menu.  This tag should be used with a
     * {@link DTMenuBoundary} to insert the group items at the start of the
     * menu bar.
     */
    public static final DTMenuMergeTag START_OF_MENU = new DTMenuMergeTag("StartOfMenu");

    /**
     * Marks the end of a menu.  This tag should be used with a
     * {@link DTMenuBoundary} to insert subsequent group items at the end of
     * the menu bar.
     */
    public static final DTMenuMergeTag END_OF_MENU = new DTMenuMergeTag("EndOfMenu");
    
    
    //// Top Level Menus /////////////////////////////////////////////////////
    public static final DTMenuMergeTag FILE = new DTMenuMergeTag("File");
    /**
     * The names differ in case, such as "File" and "open". This has no effect on matching, which
     * is by identity.
     */
    public static final DTMenuMergeTag EDIT = new DTMenuMergeTag("Edit");
    public static final DTMenuMergeTag WEB = new DTMenuMergeTag("Web");
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("Desktop");
    public static final DTMenuMergeTag WINDOW = new DTMenuMergeTag("Window");
    public static final DTMenuMergeTag HELP = new DTMenuMergeTag("Help");
       
    //// File Menu Groups (New / Open) ///////////////////////////////////////
    public static final DTMenuMergeTag NEW = new DTMenuMergeTag("New");
    public static final DTMenuMergeTag OPEN = new DTMenuMergeTag("open");
    
    //// Close Group                                                          //
    /**
     * Tag for the client's Close menu item.
     */
    public static final DTMenuMergeTag CLOSE = new DTMenuMergeTag("Close");
    /**
     * Tag for the frame or group Close menu item in a
     * {@link DTMultipleClientFrame}.
     */
    public static final DTMenuMergeTag CLOSE_GROUP = new DTMenuMergeTag("CloseGroup");

    public static final DTMenuMergeTag CLOSE_ALL_EXCEPT = new DTMenuMergeTag("close_all_except");
    /**
     * CLOSE_ALL is also exported as LAST_REARRANGE, so an item tagged with either one is found by
     * both.
     */
    public static final DTMenuMergeTag CLOSE_ALL = new DTMenuMergeTag("close_all");
    public static final DTMenuMergeTag CLOSE_SELECT = new DTMenuMergeTag("close_select");
    

    /**
     * Tag that specifies the last current close tag.  Contributors who wish
     * to merge themselves after the last close menu item should use tag in
     * the context of DTMenuBoundary.
     */
    public static final DTMenuMergeTag LAST_CLOSE = CLOSE;

    public static final DTMenuMergeTag SAVE = new DTMenuMergeTag("save");
    public static final DTMenuMergeTag SAVE_AS = new DTMenuMergeTag("save_as");
    
    public static final DTMenuMergeTag PRINT = new DTMenuMergeTag("print");
    public static final DTMenuMergeTag PRINT_SELECTION = new DTMenuMergeTag("print_selection"); 
    public static final DTMenuMergeTag PAGE_SETUP = new DTMenuMergeTag("page_setup");

    /**
     * ExitAction tags itself with EXIT, so merges can address the default Exit item.
     */
    public static final DTMenuMergeTag EXIT = new DTMenuMergeTag("exit");

    //// Edit Menu
    public static final DTMenuMergeTag UNDO = new DTMenuMergeTag("undo");
    public static final DTMenuMergeTag REDO = new DTMenuMergeTag("redo");

    public static final DTMenuMergeTag CUT = new DTMenuMergeTag("cut");
    public static final DTMenuMergeTag COPY = new DTMenuMergeTag("copy");
    public static final DTMenuMergeTag PASTE = new DTMenuMergeTag("paste");

    public static final DTMenuMergeTag SELECT_ALL = new DTMenuMergeTag("select_all");

    public static final DTMenuMergeTag DELETE = new DTMenuMergeTag("delete");

    public static final DTMenuMergeTag FIND = new DTMenuMergeTag("find");
    
    //// Desktop Menu
    /**
     * Tag identifying the Dock menu item in the Desktop menu.
     */
    public static final DTMenuMergeTag DOCK = new DTMenuMergeTag("dock");
    /**
     * Tag identifying the Undock menu item in the Desktop menu.
     */
    public static final DTMenuMergeTag UNDOCK = new DTMenuMergeTag("undock");
    
    /**
     * Tag identifying Tile menu item in the Desktop menu.
     */
    public static final DTMenuMergeTag TILE = new DTMenuMergeTag("tile"); 
    /**
     * Tag identifying tile menu item which only applies to the currently
     * selected item(s), such as 'Tile Selected'.
     */
    public static final DTMenuMergeTag TILE_SELECT = new DTMenuMergeTag("tile_select");

    /**
     * Tag identifying left / right split in the Desktop menu.
     */
    public static final DTMenuMergeTag LEFT_RIGHT_SPLIT = new DTMenuMergeTag("left_right_split");
    /**
     * Tag identifying top / bottom split in the Desktop menu.
     */
    public static final DTMenuMergeTag TOP_BOTTOM_SPLIT = new DTMenuMergeTag("top_bottom_split"); 

    /**
     * Tag identifying float menu item in the Desktop menu.
     */
    public static final DTMenuMergeTag FLOAT = new DTMenuMergeTag("float");
    
    /**
     * Tag identifying maximize menu item in the Desktop menu.  This is the
     * last arrangement menu item.
     */
    public static final DTMenuMergeTag MAXIMIZE = new DTMenuMergeTag("maximize");

    
    
    /**
     * Tag identifying cascade menu item in the Desktop menu.
     */
    public static final DTMenuMergeTag CASCADE = new DTMenuMergeTag("cascase");   
    public static final DTMenuMergeTag MINIMIZE = new DTMenuMergeTag("minimize");

    //// Window Menu                 
    /** Tag identifying the last menu item at the bottom of a group of 1,      */
    public static final DTMenuMergeTag LAST_SINGLETON = new DTMenuMergeTag("last_singleton"); 

    /** Tag referencing the last menu item at the bottom of group menu(s).     */
    public static final DTMenuMergeTag LAST_GROUP = new DTMenuMergeTag("last_group");   

    /** 
     * Tag identifying the last document menu item.
     */ 
    public static final DTMenuMergeTag LAST_DOCUMENT = new DTMenuMergeTag("last_document");

    //// Help Menu             
    public static final DTMenuMergeTag ABOUT = new DTMenuMergeTag("about");

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //               Boundary tags for merging menu additions                 //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Tag referencing the first arrangement menu item.
     */
    public static final DTMenuMergeTag FIRST_ARRANGEMENT = TILE;   
    /**
     * Tag referencing the last arrangement menu item.
     */
    public static final DTMenuMergeTag LAST_ARRANGEMENT = MAXIMIZE;    
    /**
     * Tag referencing BEGINNING of rearrangement 
     */
    public static final DTMenuMergeTag FIRST_REARRANGED = CASCADE;
    
    /**
     * Tag referencing END of rearrangement 
     */
    public static final DTMenuMergeTag LAST_REARRANGE = CLOSE_ALL;

    //  This will be used for the Alphabetize menu item.
    public static final DTMenuMergeTag ALPHABETIZE = new DTMenuMergeTag("alphabetize");  

    /** This will be used for the Move menu item on the notification bar.      */
    public static final DTMenuMergeTag MOVE_ON_BAR = new DTMenuMergeTag("move_on_bar");     

    /**
     * This will be used for the Notification bar position item that is a child
     * of the move menu item
     */  
    public static final DTMenuMergeTag BAR_POSITION = new DTMenuMergeTag("bar_position");

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //                         List Management                                //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////
    public void setTag(Action action) {
        // The tag lives on the Action, so every menu item or button built from that action carries
        // it. The tool name is set from fName.
        action.putValue(DTMenuMergeTag.KEY, this);
        ContextTargetingManager.setToolName(action, toString());
    }

    /**
     * An item backed by an action is tagged through that action, and other components sharing the
     * action see the tag too. Only items without an action get the client property.
     */
    public void setTag(JMenuItem item) {
        Action action = item.getAction();
        if (action != null) {
            setTag(action);
        } else {
            item.putClientProperty(DTMenuMergeTag.KEY, this);
        }
    }

    /**
     * Returns null for an untagged action. The cast fails if KEY holds something other than a
     * DTMenuMergeTag.
     */
    public static DTMenuMergeTag getTag(Action action) {
        return (DTMenuMergeTag) action.getValue(DTMenuMergeTag.KEY);
    }

    /**
     * The action's tag wins over the item's client property; the property is read only when the
     * action is absent or untagged.
     */
    public static DTMenuMergeTag getTag(JMenuItem item) {
        DTMenuMergeTag tag = null;

        // DTMenuMergeTag.KEY can be set on an Action or a JMenuItem
        Action action = item.getAction();
        if (action != null) {
            tag = (DTMenuMergeTag) action.getValue(DTMenuMergeTag.KEY);
        }
        
        if (tag == null) {
            tag = (DTMenuMergeTag) item.getClientProperty(DTMenuMergeTag.KEY);
        }

        return tag;
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //                           Miscellaneous                                //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////
    public String toString() { return fName; }

    // Tags compare by identity; these are final so subclasses cannot change that.
    public final boolean equals(Object obj) {return super.equals(obj); }
    /**
     * Because comparison is by identity, aliases such as LAST_CLOSE for CLOSE or LAST_ARRANGEMENT
     * for MAXIMIZE equal their targets, while two tags built with the same name never match.
     */
    public final int hashCode() { return super.hashCode(); }
}
