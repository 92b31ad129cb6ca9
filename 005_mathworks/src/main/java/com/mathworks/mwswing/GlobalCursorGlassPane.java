package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.event.MouseInputListener;

/**
 * <code>GlobalCursorGlassPane</code> temporarily replaces the glass pane
 * of a <code>JFrame</code>, <code>JDialog</code> or <code>JWindow</code>
 * to show a cursor over the whole window, and restores the previous
 * glass pane afterwards.
 */
class GlobalCursorGlassPane extends MJComponent implements MouseInputListener  
{
    /**
     * Holds the displaced glass pane and its visibility so hide() can put both back.
     */
    private Component fPreviousGlassPane;
    private boolean fPreviousWasVisible;
    
    /*
     * Sets the specified cursor on the glasspane of the specified window
     * the <code>Cursor.WAIT_CURSOR<code> cursor will also set a <code>MouseListener/MouseMotionListener</code>
     * 
     * @param window the window to change the cursor for
     * @param cursor the new cursor
     */
    static void show(Window window, Cursor cursor)
    {
        if (window == null) throw new IllegalArgumentException();

        // do not touch the window if it does not support the glasspane
        if (!supportsGlass(window)) return;
        
        Component glass = getGlassPane(window);
        if (glass instanceof GlobalCursorGlassPane)
        {
            // When a replacement is already installed the cursor changes, and the wait cursor also
            // gets the listeners. The original pane stays recorded, so one hide() undoes several show() calls.
            glass.setCursor(cursor);
            if (cursor == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))
            {
                GlobalCursorGlassPane current = (GlobalCursorGlassPane) glass;
                current.removeMouseListener(current);
                current.removeMouseMotionListener(current);
                current.addMouseListener(current);
                current.addMouseMotionListener(current);
            }
        }
        else
        {
            GlobalCursorGlassPane replacement = new GlobalCursorGlassPane();

            replacement.fPreviousGlassPane = glass;
            replacement.fPreviousWasVisible = glass.isVisible();
            // Not opaque, so the window contents stay visible underneath.
            replacement.setOpaque(false);
            
            replacement.setCursor(cursor);
            setGlassPane(window, replacement);
            replacement.setVisible(true);

            // The comparison is by reference with the predefined wait cursor. Only then are the
            // empty listeners added, which makes the glass pane receive mouse input instead of the
            // components beneath.
            if (cursor == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))
            {
                replacement.addMouseListener(replacement);
                replacement.addMouseMotionListener(replacement);
                // Lays out the newly installed glass pane over the window.
                window.invalidate();
                window.validate();
            }
        }
    }
    
    /**
     * Restores the glasspane of the window.
     * 
     * @param window the window for which to hide the global cursor
     */
    static void hide(Window window)
    {
        if (window == null) throw new IllegalArgumentException();

        // do not touch the window if it does not support the glasspane
        if (!supportsGlass(window)) return;

        Component glass = getGlassPane(window);
        // Does nothing when no replacement is installed.
        if (glass instanceof GlobalCursorGlassPane)
        {
            GlobalCursorGlassPane ingenious = (GlobalCursorGlassPane) glass;
            Component previous = ingenious.fPreviousGlassPane;
            setGlassPane(window, previous);
            previous.setVisible(ingenious.fPreviousWasVisible);
        }
    }
    
    /**
     * Gets the cursor in the glass pane, or null if that does not 
     * have a glasspane with the global cursor set.
     * 
     * @param window the window for which to get the cursor
     */
    static Cursor getCursor(Window window)
    {
        if (window == null) throw new IllegalArgumentException();

        // do not touch the window if it does not support the glasspane
        if (!supportsGlass(window)) return null;

        Component glass = getGlassPane(window);
        if (glass instanceof GlobalCursorGlassPane)
        {
            // Returns null for unsupported windows or when no global cursor is installed.
            return glass.getCursor();
        }
        return null;
    }
    
    //
    // Windows supporting the glasspane
    //
    
    private static boolean supportsGlass(Window window)
    {
        return window instanceof JFrame || window instanceof JDialog || window instanceof JWindow;
    }

    //
    // Glass pane accessors
    //
    
    private static Component getGlassPane(Window window)
    {
        if (window instanceof JFrame) return ((JFrame) window).getGlassPane();
        if (window instanceof JDialog) return ((JDialog) window).getGlassPane();
        if (window instanceof JWindow) return ((JWindow) window).getGlassPane();
        return null;
    }
    
    private static void setGlassPane(Window window, Component glassPane) 
    {
        if (window instanceof JFrame) ((JFrame) window).setGlassPane(glassPane);
        else if (window instanceof JDialog) ((JDialog) window).setGlassPane(glassPane);
        else if (window instanceof JWindow) ((JWindow) window).setGlassPane(glassPane);
    }    
    
    //
    // Empty handlers; registering them makes the glass pane intercept mouse input
    //

    public void mouseClicked(MouseEvent e) 
    {
        // noop
    }

    public void mousePressed(MouseEvent e) 
    {
        // noop
    }
        
    public void mouseReleased(MouseEvent e) 
    {
        // noop
    }
        
    public void mouseEntered(MouseEvent e) 
    {
        // noop
    }
        
    public void mouseExited(MouseEvent e) 
    {
        // noop
    }
        
    public void mouseDragged(MouseEvent e) 
    {
        // noop
    }
        
    public void mouseMoved(MouseEvent e) 
    {
        // noop
    }
}
