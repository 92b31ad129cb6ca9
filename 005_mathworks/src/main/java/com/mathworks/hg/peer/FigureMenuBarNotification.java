/*
 * Describes a menu bar change as a typed notification. The constructor checks its arguments
 * against the type and records MENUBAR_NOOP when they don't fit, so handlers can skip such notices
 * by testing getType. Only the fields that suit the type are filled; the rest keep their defaults.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJMenuBar;

public class FigureMenuBarNotification extends FigureNotification {

    final static public int MENUBAR_NOOP = 0;
    final static public int MENUBAR_SIZE = 1;
    final static public int MENUBAR_ADDED = 2;
    final static public int MENUBAR_REMOVED = 3;
    
    private int fHeight = 0;
    private MJMenuBar fMenuBar = null;
    
    
//  The only allowed types are Add/Remove and Size; anything else becomes a no-op.
    public FigureMenuBarNotification(int type, int bsize, MJMenuBar menuBar) {
        
        boolean bInvalid = false;
        
        // Added and removed notices keep only the menu bar and leave the height at 0; a null menu
        // bar turns them into no-ops.
        switch (type) {
        case FigureMenuBarNotification.MENUBAR_ADDED:
        case FigureMenuBarNotification.MENUBAR_REMOVED:
            fMenuBar = menuBar;
            bInvalid = fMenuBar == null;
            break;
        // Size notices keep only the height and drop the menu bar argument; a negative height such
        // as -1 gives a no-op with height 0.
        case FigureMenuBarNotification.MENUBAR_SIZE:
            bInvalid = bsize < 0;
            if (!bInvalid) {
                fHeight = bsize;
            }
            break;
        default:
            bInvalid = true;
            break;
        }
        
        if (bInvalid) {
            fType = MENUBAR_NOOP;
        } else {
            fType = type;
        }
    }
    
    public int getHeight() {
        return fHeight;
    }
    
    public MJMenuBar getMenuBar() {
        return fMenuBar;
    }
    
    public String toString()
    {
        String ret = null;
        StringBuffer text = new StringBuffer();
        
        text.append(getClass().getName() + " {");
        text.append(" Type: ");
        text.append(fType);
        text.append(", Height: ");
        text.append(fHeight);
        text.append(", MenuBar: ");
        text.append(fMenuBar);
        text.append(" }");
        
        ret = text.toString();
        
        return ret;
    }

}
