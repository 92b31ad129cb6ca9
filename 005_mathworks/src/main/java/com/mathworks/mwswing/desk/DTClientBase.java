/*
 * Holds a desktop client's settings as Swing client properties on the panel itself, each under a
 * DTClientProperty key, so the code hosting the panel can read them back or listen for their
 * change events. Boolean settings are stored as the shared Boolean.TRUE or Boolean.FALSE
 * constants. The menu, tool and status bar setters also force a change event when the same
 * non-null object is stored again. The panel also keeps its parent desktop, and its single-client
 * frame is built through an overridable factory.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.StringTrimmer;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * <code>DTClientBase</code> stores client properties on behalf of a given
 * client.
 */
public class DTClientBase extends MJPanel implements DTClientPropertyProvider {
    /**
     * Null until setParentDesktop is called; this class reads it only through getParentDesktop.
     */
    private Desktop fDesktop;

    /** Empty constructor. */
    public DTClientBase() { }

    protected Desktop getParentDesktop() {
        return fDesktop;
    }

    protected void setParentDesktop(Desktop desktop) {
        fDesktop = desktop;
    }

    /** The name the desktop knows this client by (its component's name). */
    protected void setClientName(String name) {
        setName(name);
    }

    protected void setTitle(String title) {
        putClientProperty(DTClientProperty.TITLE, title);
    }

    protected void setShortTitle(String shortTitle) {
        putClientProperty(DTClientProperty.SHORT_TITLE, shortTitle);
    }

    protected void setIcon(Icon icon) {
        putClientProperty(DTClientProperty.ICON, icon);
    }

    protected void setSmallIcon(Icon icon) {
        putClientProperty(DTClientProperty.SMALL_ICON, icon);
    }

    /**
     * @see #setToolBar(JToolBar)
     */
    protected void setMenuBar(JMenuBar menuBar) {
        // Read before the put so that the old value can be compared by identity with the new one.
        Object formerMenuBar = getClientProperty(DTClientProperty.MENU_BAR);

        putClientProperty(DTClientProperty.MENU_BAR, menuBar);

        // Storing the same non-null menu bar again makes putClientProperty send no change event,
        // because the old and new values are equal. Firing with a null old value makes listeners
        // see it anyway. A different value, or null, is reported by putClientProperty itself.
        if (menuBar != null && formerMenuBar == menuBar) {
            firePropertyChange(DTClientProperty.MENU_BAR.toString(),
                                  null, menuBar);
        }
    }

    /**
     * @see #setToolBars(JToolBar[])
     */
    protected void setToolBar(JToolBar toolBar) {
        Object formerToolBar = getClientProperty(DTClientProperty.TOOL_BAR);

        // setToolBar and setToolBars share the TOOL_BAR key, so the property holds either one
        // JToolBar or a JToolBar array, whichever was set last.
        putClientProperty(DTClientProperty.TOOL_BAR, toolBar);

        if (toolBar != null && formerToolBar == toolBar) {
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(),
                               null, toolBar);
        }
    }

    protected void setToolBars(JToolBar[] toolBars) {
        Object formerToolBars = getClientProperty(DTClientProperty.TOOL_BAR);

        putClientProperty(DTClientProperty.TOOL_BAR, toolBars);

        // Only the identical array object triggers this re-fire. A new array with the same
        // contents is a different object, so putClientProperty reports it on its own.
        if (toolBars != null && formerToolBars == toolBars) {
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(),
                               null, toolBars);
        }
    }

    protected void setStatusBar(MJStatusBar statusBar) {
        Object formerStatusBar = getClientProperty(DTClientProperty.STATUS_BAR);

        // A status bar set again with the same instance is announced again, as in setMenuBar.
        putClientProperty(DTClientProperty.STATUS_BAR, statusBar);

        if (statusBar != null && formerStatusBar == statusBar) {
            firePropertyChange(DTClientProperty.STATUS_BAR.toString(),
                                  null, statusBar);
        }
    }

    protected void setMultipleInstances(boolean allow) {
        putClientProperty(DTClientProperty.MULTIPLE_INSTANCES,
                          (allow ? Boolean.TRUE : Boolean.FALSE));
    }

    protected void setDockable(boolean dockable) {
        putClientProperty(DTClientProperty.DOCKABLE,
                          (dockable ? Boolean.TRUE : Boolean.FALSE));
    }

    protected void setOnTopWhenUndocked(boolean val) {
        putClientProperty(DTClientProperty.ON_TOP_WHEN_UNDOCKED,
                          (val ? Boolean.TRUE : Boolean.FALSE));
    }

    protected void setGroup(String group) {
        putClientProperty(DTClientProperty.GROUP, group);
    }

    /**
     * Shares the GROUP key with the String overload, so the property holds either a group name or
     * a provider, whichever was set last.
     */
    protected void setGroup(DTGroupPropertyProvider group) {
        putClientProperty(DTClientProperty.GROUP, group);
    }

    /**
     * Shares VETO_CLOSE with vetoClose(Object). This form stores Boolean.TRUE and the other stores
     * the caller's key, and each call replaces what the other stored.
     */
    protected void vetoClose() {
        putClientProperty(DTClientProperty.VETO_CLOSE, Boolean.TRUE);
    }

    protected void deferClose() {
        putClientProperty(DTClientProperty.DEFER_CLOSE, Boolean.TRUE);
    }

    protected void vetoClose(Object key) {
        putClientProperty(DTClientProperty.VETO_CLOSE, key);
    }

    /**
     * Stores the caller's key under APPROVE_CLOSE. Storing an equal key again produces no change
     * event from putClientProperty.
     */
    protected void approveClose(Object key) {
        putClientProperty(DTClientProperty.APPROVE_CLOSE, key);
    }

    protected void setDontReopen(boolean val) {
        putClientProperty(DTClientProperty.DONT_REOPEN,
                          (val ? Boolean.TRUE : Boolean.FALSE));
    }

    protected void setDontMergeMenu(boolean dontMergeMenu) {
        putClientProperty(DTClientProperty.DONT_MERGE_MENU,
                          (dontMergeMenu ? Boolean.TRUE : Boolean.FALSE));
    }

    protected void setTitleTrimmer(StringTrimmer trimmer) {
        putClientProperty(DTClientProperty.TITLE_TRIMMER, trimmer);
    }

    protected void setHeavyweight(boolean isHeavyweight) {
        putClientProperty(DTClientProperty.HEAVYWEIGHT,
                          isHeavyweight ? Boolean.TRUE : Boolean.FALSE);
    }
    
    protected void setOfferToolBarToggles(boolean offer) {
        putClientProperty(DTClientProperty.OFFER_TOOLBAR_TOGGLES,
                          offer ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setWantTopSeparator(boolean want) {
        putClientProperty(DTClientProperty.WANT_TOP_SEPARATOR,
                          want ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setDebuggerToFront(boolean editorToFront) {
        putClientProperty(DTClientProperty.DEBUGGER_TO_FRONT,
                          editorToFront ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setMaintainAspectRatio(boolean maintain) {
        putClientProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO,
                          maintain ? Boolean.TRUE : Boolean.FALSE);
    }
    
    protected void setPermitUserClose(boolean permitUserClose) {
        putClientProperty(DTClientProperty.PERMIT_USER_CLOSE,
                          permitUserClose ? Boolean.TRUE : Boolean.FALSE);
    }
    
    protected void setIsGuest(boolean guest) {
        putClientProperty(DTClientProperty.GUEST, guest ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitCloseUponLayout(boolean permit) {
        putClientProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserUndock(boolean permitUserUndock) {
        putClientProperty(DTClientProperty.PERMIT_USER_UNDOCK,
                          permitUserUndock ? Boolean.TRUE : Boolean.FALSE);
    }
     
    /**
     * Overridable factory, so a subclass can supply its own DTSingleClientFrame subclass for the
     * given desktop and title.
     */
    protected DTSingleClientFrame createFrame(Desktop desktop, String titleFrame) {
        return new DTSingleClientFrame(desktop,titleFrame);
    }
}
