package com.mathworks.mwt;

import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Utility class for MWT.
 */
public class MWUtils {
    /** getFocusBounds() pads rectangle to give this much extra space in each
     * direction.
     */
    public static final int FOCUS_EXTENT = 2;

    /**
     * Static helpers only; no instances are created.
     */
    private MWUtils() {
    }

    /**
     * Get the boolean value that specifies whether the current thread is
     * the AWT event dispatch thread or not.
     * @return boolean - indicates if current thread is AWT event thread
     */
    public static boolean isAWTEventQueueThread() {
        return EventQueue.isDispatchThread();
    }

    /**
     * Determine the bounding rectangle of component "c", in the
     * coordinate space of its top-level window.
     * @param c component
     * @return component bounds
     */
    public static Rectangle boundsInTopLevelWindow(Component c)
    {
        // If c has no Window ancestor, the target is null and the mapping throws
        // NullPointerException. getFocusBounds catches this.
        return (boundsInOtherComponent(c, getTopLevelWindow(c)));
    }

    /**
     * Determine the bounding rectangle of component "c", in the
     * coordinate space of component "otherComp".
     * @param c component
     * @param otherComp other component
     * @return component bounds
     */
    public static Rectangle boundsInOtherComponent(Component c, Component otherComp)
    {
        // The rectangle starts at c's own origin, so the result is c's full extent in otherComp's
        // coordinates. Both components must be showing, because the mapping goes through
        // getLocationOnScreen.
        Dimension s = c.getSize();
        Rectangle r = new Rectangle(0,0,s.width,s.height);
        mapFromComponentToComponent(r,c,otherComp);
        return r;
    }

    /**
     * Get the top-level window for an arbitrary component.
     * @param c  component
     * @return top level window
     */
    public static Window getTopLevelWindow(Component c) {
        // Returns c itself when it is a Window. Returns null when c is null or no ancestor is a
        // Window.
        while (c != null && !(c instanceof Window)) {
            c = c.getParent();
        }
        return (Window)c;
    }

    /**
     * Get the parent frame's active status for an arbitrary component.
     * @param c  component
     * @return active status
     */
    public static boolean isParentFrameActive(Component c)
    {
        // The search includes c itself. The nearest MWFrame, MWDialog or MWFrameProxy decides, and
        // false is returned when none is found.
        while (c != null)
        {
            if (c instanceof MWFrame) {
                return( ((MWFrame)c).isFrameActive() );
            }
            if (c instanceof MWDialog) {
                return( ((MWDialog)c).isFrameActive() );
            }
            if (c instanceof MWFrameProxy) {
                return ( ((MWFrameProxy)c).isFrameActive() );
            }
            c = c.getParent();
        }
        return(false);
    }

    /**
     * Return next focus chain.
     * @param comp focus component
     * @return MWFocusChain component
     */
    public static MWFocusChain getNextFocusLink(Component comp) {
        // The search starts at the parent, so comp itself is never returned, even when it is an
        // MWFocusChain. Null means there is no such ancestor.
        if (comp != null) {
            comp = comp.getParent();
            while ((comp != null) && !(comp instanceof MWFocusChain)) {
                comp = comp.getParent();
            }
        }
        return (MWFocusChain) comp;
    }

    /**
     * Map a Point from a Component's coordinate system to screen coordinates.
     * @param p point
     * @param c component
     * @return point in screen coordinates
     */
    public static Point mapFromComponentToScreen(Point p, Component c)
    {
        // The point is changed in place and returned. Example: p (5,5) in a component whose screen
        // origin is (100,200) becomes (105,205).
        Point p2 = c.getLocationOnScreen();
        p.translate(p2.x,p2.y);
        return p;
    }

    /**
     * Map a Point from screen coordinates to a Component's coordinate system.
     * @param p Point to modify.
     * @param c Component to use as coordinate system.
     * @return Input point.  Note that screen coordinates
     * have their origin in the top-left corner.
     */

    public static Point mapFromScreenToComponent(Point p, Component c)
    {
        // Inverse of the above: (105,205) with the component at (100,200) becomes (5,5).
        Point p2 = c.getLocationOnScreen();
        p.translate(-p2.x,-p2.y);
        return p;
    }

    /**
     * Map a Rectangle from a Component's coordinate system to screen coordinates.
     * @param r rectangle
     * @param c component
     * @return rectangle
     */

    public static Rectangle mapFromComponentToScreen(Rectangle r, Component c)
    {
        // Only the origin moves; width and height are unchanged.
        Point p2 = c.getLocationOnScreen();
        r.translate(p2.x,p2.y);
        return r;
    }

    /**
     * Map a Rectangle from screen coordinates to a Component's coordinate system.
     * @param r rectangle
     * @param c component
     * @return rectangle
     */
    public static Rectangle mapFromScreenToComponent(Rectangle r, Component c)
    {
        Point p2 = c.getLocationOnScreen();
        r.translate(-p2.x,-p2.y);
        return r;
    }

    /**
     * Convenience method to map a Point from one Component's coordinate
     * system to another.
     * @param p Point to modify.
     * @param fromComp Component to use as source coordinate system.
     * @param toComp Component to use as destination coordinate system.
     * @return Input point.
     */
    public static Point mapFromComponentToComponent(Point p, Component fromComp, Component toComp)
    {
        // Goes through screen coordinates, so both components must be showing. Otherwise
        // getLocationOnScreen throws IllegalComponentStateException.
        mapFromComponentToScreen(p,fromComp);
        return mapFromScreenToComponent(p, toComp);
    }

    /**
     * Convenience method to map a Rectangle from one Component's
     * coordinate system to another.
     * @param r Rectangle to modify.
     * @param fromComp Component to use as source coordinate system.
     * @param toComp Component to use as destination coordinate system.
     * @return Input rectangle.
     */
    public static Rectangle mapFromComponentToComponent(Rectangle r, Component fromComp, Component toComp)
    {
        mapFromComponentToScreen(r,fromComp);
        return mapFromScreenToComponent(r, toComp);
    }

    /**
     * Determines whether one Rectangle contains another.
     *
     * @param frame Rectangle containing (hopefully ...).
     * @param rect Rectangle contained (ditto).
     * @return true if frame contains rect.
     */
    public static boolean contains( Rectangle frame, Rectangle rect )
    {
        // Only the top-left and bottom-right corners are tested, and edges count as inside, so a
        // rectangle equal to frame is contained.
        return( contains( frame, rect.x, rect.y ) &&
                contains( frame, rect.x + rect.width,  rect.y + rect.height ) );
    }

    /**
     * Determines whether a Rectangle contains a Point.
     *
     * @param rect Rectangle containing (hopefully ...).
     * @param point Point contained (ditto).
     * @return true if rect contains point.
     */
    public static boolean contains( Rectangle rect,  Point point )
    {
        return( contains( rect, point.x, point.y ) );
    }

    /**
     * Determines whether a Rectangle contains a coordinate.
     *
     * @param frame Rectangle containing (hopefully ...).
     * @param x x-coordinate.
     * @param y y-coordinate.
     * @return true if frame contains x, y.
     */
    public static boolean contains( Rectangle frame, int x, int y )
    {
        // Unlike Rectangle.contains, the right and bottom edges are inclusive: frame (10,10,20,20)
        // contains (30,30) but not (31,30).
        return( x >= frame.x  &&
                x - frame.x <= frame.width &&
                y >= frame.y &&
                y - frame.y <= frame.height );
    }

    /*
     * Create a rectangle for the union of Rectangles rect1 and rect2,
     *
     * If result is non-null, copy rect1, rect2 union into it and return it.
     * Otherwise create a new Rectangle and return it.
     */
    public static Rectangle unionRect( Rectangle rect1, Rectangle rect2, Rectangle result )
    {
        // Every x input is read before result.x and result.width are written, and likewise for y,
        // so result may be rect1 or rect2 itself.
        if (result == null)
        {
            result = new Rectangle();
        }

        // Zero-size rectangles are not ignored and still stretch the union. Example: (0,0,10,10)
        // and (5,5,10,10) give (0,0,15,15).
        int left = rect1.x < rect2.x ? rect1.x : rect2.x;
        int rightEdge1 = rect2.x + rect2.width;
        int rightEdge2 = rect1.x + rect1.width;
        result.width = rightEdge2 > rightEdge1 ? (rightEdge2 - left) : (rightEdge1 - left);
        result.x = left;

        int top = rect1.y < rect2.y ? rect1.y : rect2.y;
        int bottomEdge1 = rect2.y + rect2.height;
        int bottomEdge2 = rect1.y + rect1.height;
        result.height = bottomEdge2 > bottomEdge1 ? (bottomEdge2 - top) : (bottomEdge1 - top);
        result.y = top;

        return result;
    }

    /**
     * Determine the regions that should receive focus borders when the
     * given component receives focus.
     *
     * @param c The Component which has received keyboard focus.
     * @return A rectangle of bounds in top level window
     * for focus border drawing, or null if this component should not
     * receive borders.
     */
    public static Rectangle getFocusBounds(Component c)
    {
        // Stays null, meaning no focus border, unless a branch sets draw.
        Rectangle result = null;
        boolean draw = false;
        // A null component, or an appearance value other than 0 or 2, yields null.
        if (c == null)
        {
            return result;
        }
        else if (PlatformInfo.getAppearance() == 0)
        {
            // list boxes and tree views are bordered directly
            if (c instanceof MWListbox ||
                    c instanceof MWTreeView)
            {
                draw = true;
            }
            else
            {
                // The focused component itself is not tested. The walk ends at the nearest
                // MWTextField or MWTextArea ancestor, whether or not a border is drawn.
                c = c.getParent();
                while (c != null)
                {
                    if (c instanceof MWTextField)
                    {
                        Component parentC = c.getParent();
                        if ((parentC != null) &&
                                ((parentC instanceof MWCombobox) || (parentC instanceof Table)))
                        {
                            // Text fields in a combobox or table get no border.
                        }
                        else
                        {
                            draw = true;
                        }
                        break;
                    }
                    else if (c instanceof MWTextArea)
                    {
                        // Exact class match: subclasses of MWTextArea get no border.
                        if (MWTextArea.class.equals(c.getClass()))
                        {
                            draw = true;
                        }
                        break;
                    }
                    c = c.getParent();
                }
            }
        }
        else if (PlatformInfo.getAppearance() == 2)
        {
            // Buttons and checkboxes are bordered directly;
            // a text field inside a combobox borders the combobox,
            // one inside a table gets nothing
            if ((c instanceof MWButton) ||
                    (c instanceof MWCheckbox))
            {
                draw = true;
            }
            else if (!(c instanceof Table))
            {
                // From here c may end up naming an ancestor, and the border is later drawn around
                // whatever c names.
                c = c.getParent();
                while (c != null)
                {
                    if (c instanceof MWTextField)
                    {
                        draw = true;
                        Component parentC = c.getParent();
                        if (parentC != null)
                        {
                            if (parentC instanceof MWCombobox)
                            {
                                // The border goes around the combobox, not the text field.
                                c = parentC;
                            }
                            else if (parentC instanceof Table)
                            {
                                draw = false;
                            }
                        }
                        break;
                    }
                    else if (c instanceof MWTextArea)
                    {
                        if (MWTextArea.class.equals(c.getClass()))
                        {
                            draw = true;
                        }
                        break;
                    }
                    c = c.getParent();
                }
            }
            else if (c instanceof MWListbox ||
                    c instanceof MWTreeView)
            {
                draw = true;
                Container ancestor = c.getParent();
                while (ancestor != null)
                {
                    if (ancestor instanceof MWFrameProxy)
                    {
                        if (ancestor.getSize().width == ancestor.getSize().width &&
                                ancestor.getSize().height == ancestor.getSize().height)
                        {
                            // don't draw
                            draw = false;
                        }
                        break;
                    }
                    ancestor = ancestor.getParent();
                }
            }
        }
        if (draw)
        {
            try
            {
                // c may now be an ancestor of the focused component. The mapping throws when c is
                // not showing or has no top-level window; the exception is swallowed and null is
                // returned.
                result = MWUtils.boundsInTopLevelWindow(c);
                // Grows each side by FOCUS_EXTENT. Example: bounds (10,20,100,30) become
                // (8,18,104,34).
                result.x -= MWUtils.FOCUS_EXTENT;
                result.y -= MWUtils.FOCUS_EXTENT;
                result.width += 2*MWUtils.FOCUS_EXTENT;
                result.height += 2*MWUtils.FOCUS_EXTENT;
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Provide access, outside of MWT, to a component's hWnd.
     *
     * @param c The Component whose hWnd is required.
     *
     * @return long Component hWnd.
     */
    public static long hWndFromComponent(Component c)
    {
        return NativeJava.hWndFromComponent(c);
    }

    /**
     * Recursively enable all contained components within a container.
     * Useful for when a group of controls or a dialog needs to be enabled.
     *
     * @param c The Container whose components will be set.
     * @param enable boolean indicates if to enable or disable.
     */
    public static void enableAllChildren(Container c, boolean enable)
    {
        // Nested containers also go through this method. Every container therefore keeps the
        // enabled state it had, and only non-container components take the new value.
        boolean topState = c.isEnabled();
        doEnableAllChildren(c, enable);
        c.setEnabled(topState);
    }

    private static void doEnableAllChildren(Container c, boolean enable)
    {
        int cnt = c.getComponentCount();
        for (int i=0; i<cnt; i++)
        {
            Component child = c.getComponent(i);
            if (child instanceof Container)
            {
                enableAllChildren((Container)child,enable);
            }
            else
            {
                child.setEnabled(enable);
            }
        }
        c.setEnabled(enable);
    }

     /**
     * Recursively enable or disable all contained components within a container.
     * Saves components state.
     *
     * @param cont The Container whose components will be set.
     * @param enable boolean indicates if to enable or disable.
     * @param savedStates Array contains saved states, null OK
     * @return IntBuffer Array of saved component states
     */
    public static IntBuffer enableAllChildren(Container cont, boolean enable, IntBuffer savedStates)
    {
        // States are stored depth-first, a container before its children, one entry per component:
        // 1 enabled, 0 disabled. Example: panel P holding button a and panel Q with field c gives
        // [P, a, Q, c].
        if (enable)
        {
            if (savedStates == null)
            {   // create state array first time through
                // Nothing is enabled on this path; it only records the current states.
                savedStates = new IntBuffer(16, 16);
                saveAllStates(cont, savedStates);
            }
            else
            {   // retrieve state array here
                // States are matched by position, so the component tree must have the same shape
                // as when they were saved. Adding or removing a component in between shifts every
                // later entry.
                doEnableAllChildren(cont, savedStates, 0);
            }
        }
        // disable components
        else
        {
            if (savedStates == null){
                savedStates = new IntBuffer(16, 16);
            }
            else
                savedStates.setSize(0);

            doDisableAllChildren(cont, savedStates);

            // Entry 0 is cont's own prior state. cont itself ends up as it was, while every
            // descendant stays disabled.
            cont.setEnabled( savedStates.getAt(0) != 0);
        }

        return savedStates;
    }

    private static void saveAllStates(Container cont, IntBuffer savedStates)
    {
        // Must write in the same order that doDisableAllChildren writes and doEnableAllChildren
        // reads.
        savedStates.append( cont.isEnabled() ? 1 : 0 );

        int cnt = cont.getComponentCount();
        for( int n = 0; n < cnt; n++ )
        {
            Component comp = cont.getComponent( n );
            if (comp instanceof Container)
                saveAllStates( (Container) comp, savedStates );
            else
            {
                savedStates.append( comp.isEnabled() ? 1 : 0 );
            }
        }
    }

    private static void doDisableAllChildren(Container cont, IntBuffer savedStates)
    {
        // The state is recorded before disabling, so the snapshot holds the value from before the
        // call.
        savedStates.append( cont.isEnabled() ? 1 : 0 );

        cont.setEnabled( false );

        int cnt = cont.getComponentCount();

        for( int n = 0; n < cnt; n++ )
        {
            Component comp = cont.getComponent( n );
            if (comp instanceof Container)
                doDisableAllChildren( (Container) comp, savedStates );
            else{
                savedStates.append( comp.isEnabled() ? 1 : 0 );
                comp.setEnabled( false );
            }
        }
    }

    private static int doEnableAllChildren(Container cont, IntBuffer savedStates, int pos)
    {
        // pos is the next unread index. The return value is the index after this subtree, where
        // the next sibling continues.
        cont.setEnabled( savedStates.getAt(pos++) != 0 );

        int cnt = cont.getComponentCount();

        for( int n = 0; n < cnt; n++ )
        {
            Component comp = cont.getComponent( n );
            if (comp instanceof Container)
                pos = doEnableAllChildren( (Container) comp, savedStates, pos );
            else{
                comp.setEnabled( savedStates.getAt(pos++) != 0 );
            }
        }
        return pos;
    }

    /**
     * Provide utility for shortening string with trailing ellipsis (...)
     * and return the resulting string.  If the string is narrower than the
     * width it is returned unchanged; if even the ellipsis does not fit,
     * an empty string is returned.
     * @param inp original string
     * @param fm FontMetrics
     * @param width maximum width for string
     * @return resulting string
     */
    public static String shortenString(String inp, FontMetrics fm,
            int width)
    {
        String result;
        // Without FontMetrics both widths count as zero, so any positive width returns inp
        // unchanged, a null inp included.
        int ellWidth = fm != null ? fm.stringWidth("...") : 0;
        int inpWidth = (fm != null) && (inp != null) ? fm.stringWidth(inp) : 0;
        // The comparison is strict: a string exactly width wide is still shortened.
        if (inpWidth < width)
            // string fits, return full text
            result = inp;
        else
            // not even the ellipsis fits, return empty text
            if (ellWidth > width)
                result = "";
            else
            {
                result = new String(inp);
                // Removes one character per step and remeasures the whole prefix. Example: width
                // 50 with an ellipsis 10 wide trims until the prefix measures at most 40.
                while (inpWidth+ellWidth > width)
                {
                    result = result.substring(0, result.length()-1);
                    inpWidth = fm.stringWidth(result);
                }
                result += "...";
            }
        return result;
    }

    /**
     * Provide utility for stripping menu item string.  Works as follows:
     * if the string contains a tab ("\t" == 0x9)
     *   take the text before the last tab,
     *   remove '&' from it and return the stripped string
     * else {
     *   remove '&' from string and return it
     * }
     * @param inp original string
     * @return resulting string
     */
    public static String stripMenuItemLabel(String inp)
    {
        String result;
        // Text from the last tab onward is dropped, and every '&' is removed, doubled ones
        // included: "&Open\tCtrl+O" gives "Open". A null inp throws NullPointerException.
        int delim = inp.lastIndexOf('\t');
        if (delim != -1)
        {
            result = stripChar(inp.substring(0, delim), '&');
        }
        else
            result = stripChar(inp,'&');
        return result;
    }

    private static String stripChar(String inp, char chr)
    {
        // Returns the same instance when chr does not occur.
        if (inp.indexOf(chr) != -1)
        {
            int len = inp.length();
            StringBuffer buff = new StringBuffer(len);
            for (int n = 0; n < len; n++)
            {
                char curChr = inp.charAt(n);
                if (curChr != chr)
                    buff.append(curChr);
            }
            inp = buff.toString();
        }
        return inp;
    }

    /**
     * Provide a point which puts a block of size "sz" on the screen
     * at the spot "preferredLoc".
     * @param preferredLocPoint Preferred Location
     * @param sz Size of the dialog.
     * @return Point
     */
    public static Point placeOnScreen(Point preferredLocPoint, Dimension sz){
        return placeOnScreen(preferredLocPoint.x, preferredLocPoint.y, sz);
    }

    /**
     * Provide a point which puts a block of size "sz" on the screen
     * at the spot "preferredLoc".
      * @param x The preferred x location
      * @param y The preferred y location
      * @param sz Size of the dialog.
      * @return Point Placed point within screen display
     */
    public static Point placeOnScreen(int x, int y, Dimension sz){
        // Each axis is adjusted on its own. A negative coordinate becomes 10. A block running past
        // the screen edge is pulled back with a margin of 8 on x and 30 on y, falling back to 10
        // if that goes negative. Example: screen 1280 wide, x 1200, width 200 gives x 1072.
        Point initialDialogLoc = new Point();
        initialDialogLoc.x = x;
        initialDialogLoc.y = y;
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (initialDialogLoc.x < 0)
        {
            initialDialogLoc.x = 10;
        }
        else if (initialDialogLoc.x + sz.width > scrSize.width)
        {
            initialDialogLoc.x = scrSize.width - sz.width - 8;
            // A block wider than the screen lands at 10 and still runs past the right edge.
            if (initialDialogLoc.x < 0)
            {
                initialDialogLoc.x = 10;
            }
        }
        if (initialDialogLoc.y < 0)
        {
            initialDialogLoc.y = 10;
        }
        else if (initialDialogLoc.y + sz.height > scrSize.height)
        {
              initialDialogLoc.y = scrSize.height - sz.height - 30;
              if (initialDialogLoc.y < 0)
              {
                  initialDialogLoc.y = 10;
              }
        }

        return initialDialogLoc;
    }

    private static native short GetCurrentProcess(byte[] processSerialNumber);
    private static native short SetFrontProcessWithOptions(byte[] processSerialNumber, int options);
    private static native short _SetFrontProcessWithOptions(byte[] processSerialNumber, int options);

}
