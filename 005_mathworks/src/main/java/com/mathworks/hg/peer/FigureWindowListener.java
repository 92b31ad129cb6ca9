/*
 * Turns figure window events into figure notifications and passes them all to one embedded
 * FigureNotificationHandlerImpl. Opening, closing, deactivation and window-state changes are each
 * wrapped unchanged in a FigureJavaEventNotification. Activation becomes a
 * FigureActivatedNotification instead. Each window handler except windowStateChanged logs through
 * DebugUtilities before firing. The FigureNotificationHandler methods forward straight to the same
 * embedded handler, so notifications fired from window events and those passed in from outside
 * take one route, with the same successor.
 */
package com.mathworks.hg.peer;

import java.awt.AWTEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Listen to the figure Window and fire events to all interested objects
 */
public class FigureWindowListener extends WindowAdapter implements FigureNotificationHandler
{
    /**
     * Created with the listener and never replaced. Every fired notification and every successor
     * get or set goes through this one object, so the successor set through this listener is the
     * one the handler holds.
     */
    private FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();

    /** @see java.awt.event.WindowListener#windowOpened */
    public void windowOpened( WindowEvent e )
    {
        DebugUtilities.logMessage( 16928,
                                   "FigureWindowListener.windowOpened",
                                   this );
        fireJavaEventNotification( e );
    }

    /** @see java.awt.event.WindowListener#windowClosed */
    public void windowClosed( WindowEvent e )
    {
        DebugUtilities.logMessage( 1568,
                                   "FigureWindowListener.windowClosed",
                                   this );
        fireJavaEventNotification( e );
    }

    /** @see java.awt.event.WindowListener#windowDeactivated */
    public void windowDeactivated( WindowEvent e )
    {
        DebugUtilities.logMessage( 544,
                                   "FigureWindowListener.windowDeactivated",
                                   this );
        // Close all popups when the window is deactivated
        MenuElement[] currentMenu = MenuSelectionManager.defaultManager().getSelectedPath();
        // The selected path is cleared only when its root is a JPopupMenu, so an open popup does
        // not stay up after its window loses focus. A path rooted elsewhere, such as a menu bar,
        // is left alone. The null and length checks cover the case where nothing is selected.
        if ( currentMenu != null && currentMenu.length >= 1 && currentMenu[0] instanceof JPopupMenu )
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // Fired after the popup is dismissed, so handlers see the window with no open popup.
        fireJavaEventNotification( e );
    }

    /** @see java.awt.event.WindowListener#windowActivated */
    public void windowActivated( WindowEvent e )
    {
        DebugUtilities.logMessage( 544,
                                   "FigureWindowListener.windowActivated",
                                   this );

        // Activation is not sent as a plain Java event notification; handlers get the
        // activation-specific notification instead.
        fireFigureActivatedNotification( e );
    }

    /** @see java.awt.event.WindowStateListener#windowStateChanged */
    public void windowStateChanged( WindowEvent e )
    {
        fireJavaEventNotification( e );
    }

    /** @see com.mathworks.hg.peer.FigureNotificationHandler#handleNotification */
    public void handleNotification( FigureNotification notification )
    {
        fNotificationHandler.handleNotification( notification );
    }

    /** @see com.mathworks.hg.peer.FigureNotificationHandler#getNotificationSuccessor */
    public FigureNotificationHandler getNotificationSuccessor()
    {
        return fNotificationHandler.getNotificationSuccessor();
    }

    /** @see com.mathworks.hg.peer.FigureNotificationHandler#setNotificationSuccessor */
    public void setNotificationSuccessor( FigureNotificationHandler successor )
    {
        fNotificationHandler.setNotificationSuccessor( successor );
    }

    /** 
     * Fires a figure Activate notification
     */
    private void fireFigureActivatedNotification( WindowEvent windowEvent )
    {
        FigureActivatedNotification notification = new FigureActivatedNotification( windowEvent, false, false );
        fNotificationHandler.handleNotification( notification );
    }

    /** 
     * Fires a wrapper for a Java event making it available to the interested objects
     */
    private void fireJavaEventNotification( java.awt.AWTEvent awtEvent )
    {
        FigureJavaEventNotification notification = new FigureJavaEventNotification( awtEvent );
        fNotificationHandler.handleNotification( notification );
    }
}
