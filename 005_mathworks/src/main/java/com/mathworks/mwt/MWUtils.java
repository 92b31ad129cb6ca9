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
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Provides static utility methods for managing MWT components.
 */
public class MWUtils {
    /**
     * Defines the amount of expansion used for focus outlines and shaded inset client areas.
     */
    public static final int FOCUS_EXTENT = 2;

    // Linkage to carbon API's on Mac OS X
    static final String JDirect_MacOSX = "/System/Library/Frameworks/Carbon.framework/Versions/A/Carbon";
    /**
     * These natives are called only from the branch of macActivateIgnoringOtherApps that runs when
     * sJDirectLinkage is non-null.
     */
    private static native short GetCurrentProcess(byte[] psn);
    private static native short SetFrontProcessWithOptions(byte[] psn, int psn_options);
    private static native short _SetFrontProcessWithOptions(byte[] psn, int psn_options);

    /**
     * Filled lazily by classForName the first time each is needed.
     */
    static Class mwUtilsClass;
    static Class classClass;
    static Class mwTextAreaClass;

    /**
     * Runs during class initialisation. JDirect3Link returns null except on a Macintosh 1.3 VM,
     * and a null value selects the Cocoa path in macActivateIgnoringOtherApps.
     */
    static Object sJDirectLinkage = JDirect3Link(MWUtils.mwUtilsClass == null ? (MWUtils.mwUtilsClass = classForName("com.mathworks.mwt.MWUtils")) : MWUtils.mwUtilsClass);

    private MWUtils() {
    }

    /**
     * Initialize the JDirect 3 linkage object on Macintosh with a 1.3 VM.
     * Errors are ignored.
     */
    private static Object JDirect3Link(Class cls) {
        Object x = null;

        if (PlatformInfo.isMacintosh() && PlatformInfo.isVersion13()) {
            try {
                // Matches a Linker constructor taking (Class, boolean). Catching Throwable below
                // keeps a missing Linker class from failing class initialisation.
                Class[] parmTypes = new Class[] { (MWUtils.classClass == null ? (MWUtils.classClass = classForName("java.lang.Class")) : MWUtils.classClass), boolean.class };
                Object[] parms = new Object[] { cls, new Boolean(true) };
                Class jdPeer = Class.forName("com.apple.mrj.jdirect.Linker");
                Constructor jdPeerConstructor = jdPeer.getConstructor(parmTypes);
                x = jdPeerConstructor.newInstance(parms);
            } catch (Throwable E) {}
        }

        return x;
    }

    /**
     * Determine if the current thread is the AWT event dispatch thread.  Use when
     * determining if it is safe to update the user interface, make an implicit synchronous call,
     * or perform an action that runs modally.
     * <p>
     * @return true if the current thread is the AWT event dispatch thread.
     */
    public static boolean isAWTEventQueueThread() {
        return EventQueue.isDispatchThread();
    }

    /**
     * Compute the bounds in the a top-level window for the given component.  If any of the parents
     * of the specified component are an MWFrameProxy, this method should be used.
     * <p>
     * @param component the component to compute the bounds for.
     * @return the bounding rectangle of the specfied component in the window space of its top-level window.
     */
    public static Rectangle boundsInTopLevelWindow(Component component) {
        // Needs the component to sit inside a Window; with no top-level window the screen mapping
        // has no target.
        return boundsInOtherComponent(component, getTopLevelWindow(component));
    }
    
    /**
     * Compute the bounds in the specifed component for the given other component.  If any of the parents
     * of the specified component are an MWFrameProxy, this method should be used.
     * <p>
     * @param component the component to compute the bounds for.
     * @param otherComponent the component that will be used as the basis for computing the bounds for component.
     * @return the bounding rectangle of the specfied component in the coordinate space of otherComponent.
     */
    public static Rectangle boundsInOtherComponent(Component component, Component otherComponent) {
        Dimension rtnSize = component.getSize();
        // Starts at the origin because the rectangle is in the component's own coordinates, not
        // its parent's.
        Rectangle bounds = new Rectangle(0, 0, rtnSize.width, rtnSize.height);

        return mapFromComponentToComponent(bounds, component, otherComponent);
    }

    public static Window getTopLevelWindow(Component sc) {
        Component ptr = sc;
        // Returns sc itself when it is a Window, and null when no ancestor is.
        while (ptr != null && !(ptr instanceof Window)) {
            ptr = ptr.getParent();
        }
        return (Window)ptr;
    }
    
    public static boolean isParentFrameActive(Component component) {
        boolean result = false;
        // The nearest MWFrame, MWDialog or MWFrameProxy decides, including component itself.
        // Returns false when there is none.
        while (component != null) {
            if (component instanceof MWFrame) {
                result = ((MWFrame)component).isFrameActive();
                component = null;
            } else if (component instanceof MWDialog) {
                result = ((MWDialog)component).isFrameActive();
                component = null;
            } else if (component instanceof MWFrameProxy) {
                result = ((MWFrameProxy)component).isFrameActive();
                component = null;
            } else {
                component = component.getParent();
            }
        }
        return result;
    }

    /**
     * Gets the nearest MWFocusChain parent component of the specified component.
     * <p>
     * @return The nearest MWFocusChain parent component or null if there is none.
     */
    public static MWFocusChain getNextFocusLink(Component sc) {
        Component ptr = sc;
        if (ptr != null) {
            // Starts at the parent, so sc itself is never returned even if it is an MWFocusChain.
            ptr = ptr.getParent();
            while (ptr != null && !(ptr instanceof MWFocusChain)) {
                ptr = ptr.getParent();
            }
        }
        return (MWFocusChain)ptr;
    }

    /**
     * Convert a point from a component's coordinate system to the screen's coordinate system.
     */
    public static Point mapFromComponentToScreen(Point pt, Component sc) {
        Point screenOrigin = sc.getLocationOnScreen();
        // Modifies and returns the passed point. The component must be showing, or
        // getLocationOnScreen throws.
        pt.translate(screenOrigin.x, screenOrigin.y);
        return pt;
    }

    /**
     * Convert a point from the screen's coordinate system to a component's coordinate system.
     */
    public static Point mapFromScreenToComponent(Point pt, Component sc) {
        Point screenOrigin = sc.getLocationOnScreen();
        pt.translate(-screenOrigin.x, -screenOrigin.y);
        return pt;
    }

    /**
     * Convert a rectangle from a component's coordinate system to the screen's coordinate system.
     */
    public static Rectangle mapFromComponentToScreen(Rectangle rc, Component sc) {
        Point screenOrigin = sc.getLocationOnScreen();
        rc.translate(screenOrigin.x, screenOrigin.y);
        return rc;
    }

    /**
     * Convert a rectangle from the screen's coordinate system to a component's coordinate system.
     */
    public static Rectangle mapFromScreenToComponent(Rectangle rc, Component sc) {
        Point screenOrigin = sc.getLocationOnScreen();
        rc.translate(-screenOrigin.x, -screenOrigin.y);
        return rc;
    }

    /**
     * Convert a point from one component's coordinate system to another component's coordinate system.
     * <p>
     * @param pt    The point to convert.
     * @param from  The component to convert the point from.
     * @param to    The component to convert the point to.
     * @return The converted point.
     */
    public static Point mapFromComponentToComponent(Point pt, Component from, Component to) {
        // Goes through screen coordinates, so both components must be showing. pt itself is
        // modified.
        return mapFromScreenToComponent(mapFromComponentToScreen(pt, from), to);
    }

    /**
     * Convert a rectangle from one component's coordinate system to another component's coordinate system.
     * <p>
     * @param rc    The rectangle to convert.
     * @param from  The component to convert the rectangle from.
     * @param to    The component to convert the rectangle to.
     * @return The converted rectangle.
     */
    public static Rectangle mapFromComponentToComponent(Rectangle rc, Component from, Component to) {
        return mapFromScreenToComponent(mapFromComponentToScreen(rc, from), to);
    }

    /**
     * Determine if one rectangle is completely contained in another.
     */
    public static boolean contains(Rectangle rcParent, Rectangle rcChild) {
        // Only the top-left and bottom-right corners are tested, both inclusive, so a child equal
        // to its parent counts as contained.
        return contains(rcParent, rcChild.x, rcChild.y) && contains(rcParent, rcChild.x + rcChild.width, rcChild.y + rcChild.height);
    }

    /**
     * Determine if a point is within a rectangle, on the inside or on the edges.
     */
    public static boolean contains(Rectangle rc, Point pt) {
        return contains(rc, pt.x, pt.y);
    }

    /**
     * Determine if a point is within a rectangle, on the inside or on the edges.
     */
    public static boolean contains(Rectangle rc, int x, int y) {
        // Edges are inclusive. For rc (10,10,5,5), x = 15 is inside and x = 16 is not.
        return x >= rc.x && x - rc.x <= rc.width && y >= rc.y && y - rc.y <= rc.height;
    }

    /**
     * Calculate the union of the two provided rectangles.
     * <p>
     * @param rc1      is the first rectangle to union.
     * @param rc2      is the second rectangle to union.
     * @param rcUnion  is the recangle to receive the union. If it is null, a new object is created.
     *                 This object is reused and returned by this method. 
     * @return union of the two rectangles.
     */
    public static Rectangle unionRect(Rectangle rc1, Rectangle rc2, Rectangle rcUnion) {
        int minx, maxx, miny, maxy;

        if (rcUnion == null) {
            rcUnion = new Rectangle();
        }

        minx = rc2.x < rc1.x ? rc2.x : rc1.x;
        if (rc1.x + rc1.width > rc2.x + rc2.width) {
            maxx = rc1.x + rc1.width;
        } 
        else {
            maxx = rc2.x + rc2.width;
        }
        // All extents are held in locals before any field of rcUnion is written, so rcUnion may be
        // the same object as rc1 or rc2. Empty rectangles are not skipped. Example: (0,0,10,10)
        // and (5,5,10,10) give (0,0,15,15).
        rcUnion.width = maxx - minx;
        rcUnion.x = minx;

        miny = rc2.y < rc1.y ? rc2.y : rc1.y;
        if (rc1.y + rc1.height > rc2.y + rc2.height) {
            maxy = rc1.y + rc1.height;
        } 
        else {
            maxy = rc2.y + rc2.height;
        }
        rcUnion.height = maxy - miny;
        rcUnion.y = miny;

        return rcUnion;
    }

    /**
     * Return the focus bounds of the component in its TopLevelWindow coordinates.
     * Apperance specific rules are followed. When the focused component lies inside
     * a text field or text area, the bounds of that enclosing component are returned.
     * This method is intended for private use in MathWorks toolbox and is subject to
     * change without notice.
     */
    public static Rectangle getFocusBounds(Component comp) {
        Rectangle bounds = null;
        boolean bShowFocusBounds = false;
        if (comp == null) {
            return bounds;
        }

        // Appearance values other than 0 and 2 never set bShowFocusBounds, so null is returned.
        if (PlatformInfo.getAppearance() == 0) {
            if ((comp instanceof MWListbox) || (comp instanceof MWTreeView)) {
                bShowFocusBounds = true;
            } else {
                // the focused component may be a child of a text field or text area;
                // walk up the parent chain to find it
                Component parComp = comp.getParent();
                   
                while ((parComp != null) && !(bShowFocusBounds)) {
                    if  (parComp instanceof MWTextField) {
                        Container grandParContainer = parComp.getParent();
                        if (grandParContainer != null) {
                            Container grandParComp = grandParContainer;
                            // A text field inside a combo box, spin control or table shows no
                            // focus bounds; comp still becomes the text field.
                            if  (!(grandParComp instanceof MWCombobox) && !(grandParComp instanceof MWComboSpinnerInt)
                                 && !(grandParComp instanceof Table)) {
                                bShowFocusBounds = true;
                            }
                        } else {
                            bShowFocusBounds = true;
                        }
                        comp = parComp;
                        break;
                    }
                    else if (parComp instanceof MWTextArea) {
                        // true only if the component is not a sub class of MWTextArea
                        if ((mwTextAreaClass == null ? (mwTextAreaClass = classForName("com.mathworks.mwt.MWTextArea")) : mwTextAreaClass).equals(parComp.getClass())) {
                            bShowFocusBounds = true;
                        }
                        comp = parComp;
                        break;
                    }        
                    parComp = parComp.getParent();
                }
            }
        } else if (PlatformInfo.getAppearance() == 2) {
            // buttons and checkboxes always show the focus rect
            if (comp instanceof MWButton || comp instanceof MWCheckbox) {
                bShowFocusBounds = true;
            }
            if (!bShowFocusBounds) {
                if (!(comp instanceof Table)) {
                    // the focused component may be a child of a text field or text area;
                    // a text field inside a combo box uses the combo box bounds
                    Component parComp = comp.getParent();
                    while ((parComp != null) && !(bShowFocusBounds)) {
                        if  (parComp instanceof MWTextField) {
                            bShowFocusBounds = true;
                            comp = parComp;
                            Container grandParContainer = parComp.getParent();
                            if (grandParContainer != null) {
                                Component grandParComp = grandParContainer;
                                if  (!(grandParComp instanceof MWCombobox) && !(grandParComp instanceof MWComboSpinnerInt)) {
                                    if  (grandParComp instanceof Table) {
                                        // A text field directly inside a Table shows no focus
                                        // bounds.
                                        bShowFocusBounds = false;
                                    }
                                    break;
                                }
                                // A text field inside a combo box or spin control uses the bounds
                                // of that enclosing control.
                                comp = grandParComp;
                            }
                            break;
                        } else if (parComp instanceof MWTextArea) {
                            // true only if the component is not a sub class of MWTextArea
                            if ((mwTextAreaClass == null ? (mwTextAreaClass = classForName("com.mathworks.mwt.MWTextArea")) : mwTextAreaClass).equals(parComp.getClass())) {
                                bShowFocusBounds = true;
                            }
                            comp = parComp;
                            break;
                        }
                        parComp = parComp.getParent();
                    }
                }
                else if ((comp instanceof MWListbox || comp instanceof MWTreeView)) {
                    bShowFocusBounds = true;

                    // compare the size of the enclosing MWFrameProxy
                    Component parComp = comp.getParent();
                    while (parComp != null) {
                        if ((parComp instanceof MWFrameProxy)) {
                            Dimension dim = parComp.getSize();
                            Dimension dimIcon = parComp.getSize();
                            if (dim.width == dimIcon.width && dim.height == dimIcon.height) {
                                bShowFocusBounds = false;
                            }
                            break;
                        }
                        parComp = parComp.getParent();
                    }
                }
            }
        }
        // The rectangle grows by FOCUS_EXTENT on each side. Example: (5,5,100,20) becomes
        // (3,3,104,24). Any exception from the mapping leaves bounds null.
        if (bShowFocusBounds) {
            try {
                bounds = MWUtils.boundsInTopLevelWindow(comp);
                bounds.x -= FOCUS_EXTENT;
                bounds.y -= FOCUS_EXTENT;
                bounds.width += FOCUS_EXTENT * 2;
                bounds.height += FOCUS_EXTENT * 2;
            } catch (Exception e) {
                // ignore if there is any exception
            }
        }
        return bounds;
    }
    
    /**
     * Get the native window handle for a component.
     * <p>
     * @return the HWND for the specified component.
     */
    public static long hWndFromComponent(Component comp) {
        return NativeJava.hWndFromComponent(comp);
    }

    /**
     * Set the enabled state of all children of a container. <b>This method leaves the
     * enable state of the component that is passed in, and of every nested container,
     * the same as it was before it was called.</b>
     * <p>
     * @param comp The root component.
     */
    public static void enableAllChildren(Container comp, boolean bEnable) {    
        // Saved first because doEnableAllChildren overwrites the root's state.
        boolean bEnabled = comp.isEnabled();
        doEnableAllChildren(comp, bEnable);
        comp.setEnabled(bEnabled);
    }
    
    /**
     * Helper function for enableAllChildren(Container, boolean). 
     * <p>
     * @see #enableAllChildren(Container, boolean)
     */
    private static void doEnableAllChildren(Container comp, boolean bEnable) {
        int numChildren = comp.getComponentCount();
        Component childComp;
                
        for (int i = 0; i < numChildren; i++) {
            childComp = comp.getComponent(i);
            if (childComp instanceof Container) {
                // Recursing through the public overload rather than the helper restores each
                // nested container's own state afterwards, so only non-container leaves take
                // bEnable.
                enableAllChildren((Container)childComp, bEnable);
            }
            else {
                childComp.setEnabled(bEnable);
            }   
        }
        // The caller restores this root's own state afterwards.
        comp.setEnabled(bEnable);
    }
    
    /**
     * Disable a container and all its children, or restore their enable states. When
     * disabling, the current enable states are recorded in the buffer (whose capacity is
     * reused) before everything is disabled; the root keeps its own state. When enabling
     * with a buffer, the recorded states are restored. When enabling without a buffer,
     * the current states are only recorded in a new buffer.
     * <p>
     * @param comp The root component.
     * @return the buffer holding the recorded states.
     */
    public static IntBuffer enableAllChildren(Container comp, boolean bEnable, IntBuffer buf) {
        if (bEnable) {
            if (buf == null) {
                buf = new IntBuffer(16, 16);
                // Enabling with no buffer changes nothing; it only records the current states,
                // root first.
                saveAllStates(comp, buf);
            }
            else {
                // States are read back in the same depth-first order they were written, one entry
                // per component. The component tree must have the same shape as when the buffer
                // was filled, or states land on the wrong components.
                doEnableAllChildren(comp, buf, 0);
            }
        }
        else {
            if (buf == null) {
                buf = new IntBuffer(16, 16);
            }
            else {
                // Emptying the buffer while keeping its capacity means the root's state always
                // lands at index 0.
                buf.setSize(0);
            }
            
            doDisableAllChildren(comp, buf);
            // Index 0 holds the root's state, recorded before doDisableAllChildren disabled it, so
            // resetting the root here leaves its enable state as it was while every descendant
            // stays disabled.
            boolean parentEnableState = (buf.getAt(0) == 0) ? false : true;
            comp.setEnabled(parentEnableState);
        }
        
        return buf;
    }

    /**
     * Helper function for enableAllChildren(Container, boolean, IntBuffer). 
     * <p>
     * @see #enableAllChildren(Container, boolean, IntBuffer)
     */
    private static void saveAllStates(Container comp, IntBuffer buf) {
        int numChildren = comp.getComponentCount();
        Component childComp;
        
        buf.append(comp.isEnabled() ? 1 : 0);
        
        for (int i = 0; i < numChildren; i++) {
            childComp = comp.getComponent(i);
            if (childComp instanceof Container) {
                saveAllStates((Container)childComp, buf);
            }
            else {
                buf.append(childComp.isEnabled() ? 1 : 0);
            }
        }
    }

    /**
     * Helper function for enableAllChildren(Container, boolean, IntBuffer). 
     * <p>
     * @see #enableAllChildren(Container, boolean, IntBuffer)
     */
    private static void doDisableAllChildren(Container comp, IntBuffer buf) {
        // The container's entry is appended before its children's, giving a pre-order list that
        // doEnableAllChildren(Container, IntBuffer, int) walks in the same order.
        int compEnableState = comp.isEnabled() ? 1 : 0;
        buf.append(compEnableState);
        comp.setEnabled(false);
        
        int numChildren = comp.getComponentCount();
        Component childComp;
        
        for (int i = 0; i < numChildren; i++) {
            childComp = comp.getComponent(i);
            if (childComp instanceof Container) {
                doDisableAllChildren((Container)childComp, buf);
            }
            else {
                compEnableState = childComp.isEnabled() ? 1 : 0;
                buf.append(compEnableState);
                childComp.setEnabled(false);
            }
        }
    }

    /**
     * Helper function for enableAllChildren(Container, boolean, IntBuffer). 
     * <p>
     * @see #enableAllChildren(Container, boolean, IntBuffer)
     */
    private static int doEnableAllChildren(Container comp, IntBuffer buf, int idx) {
        // Consumes this container's entry, then its descendants' entries, and returns the index
        // just past them so the caller's next sibling reads the right slot.
        boolean compEnableState = (buf.getAt(idx++) == 0) ? false : true;
        comp.setEnabled(compEnableState);
        
        int numChildren = comp.getComponentCount();
        Component childComp;
            
        for (int i = 0; i < numChildren; i++) {
            childComp = comp.getComponent(i);
            if (childComp instanceof Container) {
                idx = doEnableAllChildren((Container)childComp, buf, idx);
            }
            else {
                compEnableState = (buf.getAt(idx++) == 0) ? false : true;
                childComp.setEnabled(compEnableState);
            }
        }
        
        return idx;
    }
    
    /**
     * Truncates the passed string and appends "..." if the string
     * takes up at least the shortenTo width in the current font metrics.
     * <p>
     * @param str The string to truncate.
     * @param fm The FontMetrics of the font to use.
     * @param shortenTo The maximum width of the string after truncating.
     * @return str The truncated string.
     */
    public static String shortenString(String str, FontMetrics fm, int shortenTo) {
        String elipsis = "...";
        int dotsWidth = (fm != null) ? fm.stringWidth(elipsis) : 0;
        int strWidth = (fm != null && str != null) ? fm.stringWidth(str) : 0;

        // A string whose width equals shortenTo is still shortened. When fm is null both widths
        // are 0, so any positive shortenTo returns str unchanged.
        if (strWidth < shortenTo) {
            return str;
        } 

        // After this check the dots fit, so the loop below ends at the latest when shortenedStr is
        // empty, whose width is 0.
        if (dotsWidth > shortenTo) {
            return "";
        }
        
        String shortenedStr = new String(str);

        // Drops one character at a time and measures again. Example: with shortenTo 50 and dots 12
        // wide, characters go until the text is at most 38 wide.
        while (strWidth + dotsWidth > shortenTo) {
            shortenedStr = shortenedStr.substring(0, shortenedStr.length() - 1);
            strWidth = fm.stringWidth(shortenedStr);
        } 
        
        return shortenedStr + elipsis;    
    }


    /**
     * Removes ampersand characters ('&') and menu accelerator values from a menu item label
     * and returns the resulting string.
     */
    public static String stripMenuItemLabel(String itemName) {
        // Everything from the last tab on is the accelerator. Example: "&Open\tCtrl+O" becomes
        // "Open".
        int accleratorIndex = itemName.lastIndexOf("\t");
        if (accleratorIndex != -1) {
            itemName = itemName.substring(0, accleratorIndex);
        }
        return stripChar(itemName, '&');
    }

    private static String stripChar(String str, char chToStrip) {
        // Remove every occurrence of chToStrip from the string.
        int ampIndex = str.indexOf(chToStrip);
        // When the character is absent the same string object is returned without copying.
        if (ampIndex != -1) {
            int strLen = str.length();
            StringBuffer newStr = new StringBuffer(strLen);
            for (int i = 0; i < strLen; i++) {
                char ch = str.charAt(i);
                if (ch != chToStrip) {
                    newStr.append(ch);
                }
            }
            str = newStr.toString();
        }

        return str;
    }


    /**
     * Compute a location for a window of the given size so that it lies on the screen.
     * Coordinates that are negative, or that would push the window past the screen
     * edge, are moved back onto the screen.
     * <p>
     * @param pt  The starting point
     * @param dim The size of the window
     * @return A location that is on the screen
     */
    public static Point placeOnScreen(Point pt, Dimension dim) {
        return placeOnScreen(pt.x, pt.y, dim);
    }

    /**
     * Compute a location for a window of the given size so that it lies on the screen.
     * <p>
     * @param x         Starting x position
     * @param y         Starting y position
     * @param dim       The size of the window
     * @return A location that is on the screen
     * @see #placeOnScreen(java.awt.Point,java.awt.Dimension)
     */
    public static Point placeOnScreen(int x, int y, Dimension dim) {
        Point p = new Point();
        p.x = x;
        p.y = y;
        // Only the default toolkit's screen size is consulted.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        if (p.x < 0) {
            p.x = 10;
        }
        else if (p.x + dim.width > screenSize.width) {
            // Keeps an 8 pixel margin on the right, or 30 on the bottom below. Example: screen
            // width 1024, window width 300, x 900 gives 716. A window larger than the screen falls
            // back to 10.
            p.x = screenSize.width - dim.width - 8;
            if (p.x < 0) {
                p.x = 10;
            }
        }

        if (p.y < 0) {
            p.y = 10;
        }
        else if (p.y + dim.height > screenSize.height) {
            p.y = screenSize.height - dim.height - 30;
            if (p.y < 0) {
                p.y = 10;
            }
        }
        
        return p;
    }

    /**
     * Brings the application to the front. This method only does something on Mac.
     */
    public static void macActivateIgnoringOtherApps() {
        if (PlatformInfo.isMacintosh()) {
            if (sJDirectLinkage == null) {
                // no JDirect linkage: use the Cocoa NSApplication through reflection
                try {
                    Class appClass = Class.forName("com.apple.cocoa.application.NSApplication");
                    if (appClass != null) {
                        Method cls_shApp = appClass.getMethod("sharedApplication", null);
                        if (cls_shApp != null) {
                            Object shApp = cls_shApp.invoke(null, null);
                            Method shApp_actIOA = shApp.getClass().getMethod("activateIgnoringOtherApps", new Class[] {boolean.class});
                            shApp_actIOA.invoke(shApp, new Object[] {new Boolean(true)});
                        }
                    }
                } catch (Exception e) {}
            } else {
                // JDirect linkage available: use the Carbon process manager
                try {
                    // Eight bytes hold the Carbon process serial number, two 32-bit values filled
                    // in by GetCurrentProcess.
                    byte[] psn = new byte[8];
                    GetCurrentProcess(psn);
                    if (PlatformInfo.isMacOSX_1()) {
                        _SetFrontProcessWithOptions(psn, 0);
                    } else {
                        SetFrontProcessWithOptions(psn, 1); // kSetFrontProcessFrontWindowOnly == 1;
                    }
                } catch (Throwable t) {}
            }
        }
    }
    
    /**
     * Turns the checked exception into an Error, so the lazy class caches can be filled inside
     * expressions and static initialisers without a try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
