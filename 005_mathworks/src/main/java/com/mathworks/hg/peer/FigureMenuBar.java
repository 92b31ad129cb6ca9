package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.desk.DTRootPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The main implementation of the figure menu bar for Java.
 * It notifies its notification successor when the menu bar is
 * shown, hidden or resized.
 */
public class FigureMenuBar extends MJMenuBar implements FigureNotificationHandler {
    /**
     * The current notification handler.
     */
    private FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();
    
    /**
     * A listener for calculating the height.
     */
    private ComponentTracker fTracker = null;
    
    /**
     * The menu bar container listener.
     */
    private FigureMenuBarContainerListener fListener = null;

    /**
     * FigureMenuBar constructor.
     */
    public FigureMenuBar() {
        super(true);
        setMoreMenuEnabled(false);
        
        // Perform common initialization.
        init();
    }

    /**
     * Perform any common initialization.
     */
    protected void init() {
        // For "autoresizing".
        fTracker = new ComponentTracker();
        // Reports the laid-out height after every resize, so listeners follow layout changes as
        // well as show and hide.
        addComponentListener(fTracker);
        
        // Handle container tracking.
        fListener = new FigureMenuBarContainerListener();
        // Showing and hiding are driven by menus being added to or removed from this bar, not by
        // visibility changes.
        addContainerListener(fListener);
        addComponentListener(fListener);
    }
    
    // FigureNotificationHandler
    /**
     * Handle figure notification.
     * <p>
     * Delegates to an internal notification handler that keeps track
     * of the successor.
     * 
     * @param notfn the notification
     */
    public void handleNotification(FigureNotification notfn) {
        fNotificationHandler.handleNotification(notfn);
    }
    
    // FigureNotificationHandler
    /**
     * Get the next handler in the chain.
     * <p>
     * Delegates to an internal notification handler that keeps track
     * of the successor.
     * 
     * @return the next notification handler.
     */
    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }
    
    // FigureNotificationHandler
    /**
     * Set the next handler in the chain.
     * <p>
     * Delegates to an internal notification handler that keeps track
     * of the successor.
     * 
     * @param handler the next notification handler.
     */
    public void setNotificationSuccessor(FigureNotificationHandler handler) {
        fNotificationHandler.setNotificationSuccessor(handler);
    }

    /**
     * Returns the preferred size from the menu itself, unless it is overridden
     * by the size of a neighbor.
     * 
     * @return the preferred size
     */
    public Dimension getPreferredSize() {
        // Get the regular preferred size.
        Dimension pref = super.getPreferredSize();
        
        // If we're part of a DTRootPane we need to preserve the 
        // preferred size of the menubar-neighbor.  Else the preferred size of the
        // root pane will be incorrect.
        //
        JRootPane r = getRootPane();
        // Only a DTRootPane has a menu-bar neighbor; under any other root pane the bar's own
        // preferred size is used.
        if (r != null && r instanceof DTRootPane) {
            final JComponent neighbor = ((DTRootPane)r).getMenuBarNeighbor();
            // Set the size of neighbor if it is non-null.
            if (neighbor != null) {
                // The neighbor needs its height plus this bar's insets. For example, a neighbor of
                // 20 with insets 2 and 2 needs 24, and the bar takes the larger of that and its
                // own height.
                Insets ins = super.getInsets();
                // Set the height to the max of these two preferred sizes.
                pref.height = Math.max(pref.height, neighbor.getPreferredSize().height + ins.top + ins.bottom);
            }
        }
        
        // Wrap the height in a new dimension.
        return new Dimension(pref.width, pref.height);
    }

    /**
     * After we are fully realized, we can calculate our preferred height
     * so we get an initial resize.
     */
    public void addNotify() {
        // The preferred height depends on the root pane, so it is reported only after
        // super.addNotify() has placed the bar in the hierarchy.
        super.addNotify();
        calculatePreferredMenuBarHeight();
    }

    /**
     * After we are resized, we can notify anyone that cares.
     */
    private class ComponentTracker extends ComponentAdapter {
        public void componentResized(ComponentEvent evt) {
            // This is the actual height, which can be smaller than the preferred height when menus
            // do not fit.
            calculateMenuBarHeight();
        }
    }
    
    /**
     * Notify anyone who cares about the current menu bar height.
     */
    private void calculateMenuBarHeight() {
        fireMenuBarSizeChanged(getHeight());
    }

    /**
     * Notify anyone who cares about the preferred menu bar height.
     * <p>
     * Think of this as the maximum dimension. In cases where
     * menus end up being removed, the dimension we are using is only
     * theoretical.
     */
    public void calculatePreferredMenuBarHeight() {
        // Under a DTRootPane this includes the neighbor's height, so it can exceed what the menus
        // alone need.
        fireMenuBarSizeChanged(getPreferredSize().height);
    }
    
    /**
     * Get called right before the menu bar becomes officially visible. Hence we are
     * able to notify anyone who cares. 
     */
    public void preShowFigureMenuBar() {
        calculatePreferredMenuBarHeight();
    }
      
    /**
     * Get called right before the menu bar becomes officially hidden. Hence we are
     * able to notify anyone who cares. By now the menu bar size would be zero.
     */
    public void preHideFigureMenuBar() { 
        // A hidden bar takes no space, so zero is sent; zero passes the notification's
        // negative-height check.
        fireMenuBarSizeChanged(0);       
    }          

    void showMenuBar()  {
        // Throws an Error instead of asserting, so the check holds even with assertions disabled.
        // Notifications are delivered synchronously on this thread.
        if (!SwingUtilities.isEventDispatchThread()) throw new Error("Must call showMenuBar from Event dispatch thread");
        
        // ADDED goes out before SIZE, so the handler knows about the bar before it receives its
        // height.
        fireMenuBarAdded();
        preShowFigureMenuBar();
    }
    
    void hideMenuBar() {
        if (!SwingUtilities.isEventDispatchThread()) throw new Error("Must call hideMenuBar from Event dispatch thread");
        
        // REMOVED goes out before the zero SIZE, mirroring the order used in showMenuBar.
        fireMenuBarRemoved();
        preHideFigureMenuBar();
    }
        
    /**
     * Sends a menu bar notification to the notification handler.
     */
    private void fireNotification(int type, int height, MJMenuBar menuBar) {
        // Size notifications pass a null bar. The notification itself turns a null bar on ADDED or
        // REMOVED, or a negative height, into MENUBAR_NOOP.
        FigureMenuBarNotification fmbn = new FigureMenuBarNotification(type, height, menuBar);
        fNotificationHandler.handleNotification(fmbn);
    }
        
    /**
     * Notifies that the menu bar height changed.
     */
    private void fireMenuBarSizeChanged(int newSize) {
        fireNotification(FigureMenuBarNotification.MENUBAR_SIZE, newSize, null);
    }
    
    /**
     * Notifies that the menu bar was added.
     */
    private void fireMenuBarAdded() {        
        // The bar must be non-null here, or the notification becomes MENUBAR_NOOP.
        fireNotification(FigureMenuBarNotification.MENUBAR_ADDED, 0, this /*JMenuBar*/); 
    }           

    /**
     * Notifies that the menu bar was removed.
     */
    private void fireMenuBarRemoved() {
        fireNotification(FigureMenuBarNotification.MENUBAR_REMOVED, 0, this /*JMenuBar*/); 
    }        
    
    /**
     * This listener reacts to components being added to or removed from the menu bar.
     * <p>
     * We are listening out for two scenarios. One of which is when the menu bar gets its
     * first menu, so it is shown. The other is when it loses its last menu, so it is hidden.
     * <p>
     * We are careful in monitoring if the menu bar has its required sub children (one or two based on
     * if a "more" menu is attached or not).
     */
    private class FigureMenuBarContainerListener extends ComponentAdapter implements ContainerListener {
        public void componentAdded(ContainerEvent evt) {   
            // The child count is read after the change, so adding the first menu gives 1, or 2
            // when a more menu is present.
            Container c = (Container)evt.getSource(); 
            // The check fires only when the count hits the threshold exactly, so later menus do
            // not show the bar again.
            int nchildren = c.getComponentCount();
            /*
             * We either have only one menu (when there is no more menu) or
             * when we have two (when there is more menu).
             */
            if ((nchildren == 1 && !hasMoreMenu()) || (nchildren == 2 && hasMoreMenu())) {
                showMenuBar();
            }
        }
        
        public void componentRemoved(ContainerEvent evt) {                        
            Container c = (Container) evt.getSource();
            if (c != null) {
                // Hides when no real menu is left: either zero children, or a single child that is
                // the more menu.
                int nchildren = c.getComponentCount();
                /*
                 * Either zero menus remain, or only the more menu is present.
                 */
                if ((nchildren == 0) || (nchildren == 1 && hasMoreMenu())) {
                    hideMenuBar();
                }
            }
        }        
    }

}
