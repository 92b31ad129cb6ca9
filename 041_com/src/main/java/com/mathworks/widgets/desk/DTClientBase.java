package com.mathworks.widgets.desk;

import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.StringTrimmer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * A panel that is a desktop client: it keeps its client properties (title, bars, close
 * permissions ...) as its own client properties, which the desktop reads and listens to.
 */
public class DTClientBase extends MJPanel implements DTClientPropertyProvider {

    private Desktop fDesktop;

    public DTClientBase() {
    }

    protected Desktop getParentDesktop() {
        return fDesktop;
    }

    protected void setParentDesktop(Desktop desktop) {
        fDesktop = desktop;
    }

    /** The base client computes no property lazily. */
    boolean isLazyProperty(DTProperty property) {
        return false;
    }

    /** The actions button of this client's title bar, when the desktop holds the client. */
    JButton getShowActionsButton() {
        DTClient client = fDesktop == null ? null : fDesktop.fComponentToClientMap.get(this);
        if (client == null || client.getInternalFrame() == null) {
            return null;
        }
        DTTitleBar titleBar = client.getInternalFrame().getTitleBar();
        return titleBar == null ? null : titleBar.getShowActionsButton();
    }

    protected void setTitle(String title) {
        putClientProperty(DTProperty.TITLE, title);
    }

    protected void setClientName(String name) { setName(name); }

    protected void setShortTitle(String shortTitle) {
        putClientProperty(DTClientProperty.SHORT_TITLE, shortTitle);
    }

    protected void setIcon(Icon icon) {
        putClientProperty(DTProperty.ICON, icon);
    }

    protected void setSmallIcon(Icon icon) {
        putClientProperty(DTProperty.SMALL_ICON, icon);
    }

    /** Setting the same non-null bar again tells the listeners again, so that they rebuild it. */
    protected void setMenuBar(JMenuBar menuBar) {
        putAgain(DTProperty.MENU_BAR, menuBar);
    }

    protected void setToolBar(JToolBar toolBar) {
        putAgain(DTProperty.TOOL_BAR, toolBar);
    }

    protected void setToolBars(JToolBar[] toolBars) {
        putAgain(DTProperty.TOOL_BAR, toolBars);
    }

    protected void setStatusBar(MJStatusBar statusBar) {
        putAgain(DTProperty.STATUS_BAR, statusBar);
    }

    private void putAgain(DTProperty property, Object value) {
        Object former = getClientProperty(property);
        putClientProperty(property, value);
        if (value != null && former == value) {
            firePropertyChange(property.toString(), null, value);
        }
    }

    protected void setToolstripTabs(ToolstripTab... tabs) {
        putClientProperty(DTClientProperty.TOOLSTRIP_TABS, tabs);
    }

    protected void setContextActions(Action[] actions) {
        putClientProperty(DTProperty.CONTEXT_ACTIONS, actions);
    }

    protected void setMultipleInstances(boolean allow) {
        putClientProperty(DTClientProperty.MULTIPLE_INSTANCES, Boolean.valueOf(allow));
    }

    protected void setDockable(boolean dockable) {
        putClientProperty(DTProperty.DOCKABLE, Boolean.valueOf(dockable));
    }

    protected void setOnTopWhenUndocked(boolean onTop) {
        putClientProperty(DTProperty.ON_TOP_WHEN_UNDOCKED, Boolean.valueOf(onTop));
    }

    protected void setGroup(String group) {
        putClientProperty(DTClientProperty.GROUP, group);
    }

    protected void setGroup(DTGroupPropertyProvider group) {
        putClientProperty(DTClientProperty.GROUP, group);
    }

    protected void vetoClose() {
        putClientProperty(DTProperty.VETO_CLOSE, Boolean.TRUE);
    }

    protected void vetoClose(Object key) {
        putClientProperty(DTProperty.VETO_CLOSE, key);
    }

    protected void deferClose() {
        putClientProperty(DTProperty.DEFER_CLOSE, Boolean.TRUE);
    }

    protected void approveClose(Object key) {
        putClientProperty(DTProperty.APPROVE_CLOSE, key);
    }

    protected void setDontReopen(boolean dontReopen) {
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.valueOf(dontReopen));
    }

    protected void setDontMergeMenu(boolean dontMergeMenu) {
        putClientProperty(DTProperty.DONT_MERGE_MENU, Boolean.valueOf(dontMergeMenu));
    }

    protected void setTitleTrimmer(StringTrimmer trimmer) {
        putClientProperty(DTClientProperty.TITLE_TRIMMER, trimmer);
    }

    protected void setHeavyweight(boolean heavyweight) {
        putClientProperty(DTProperty.HEAVYWEIGHT, Boolean.valueOf(heavyweight));
    }

    protected void setOfferToolBarToggles(boolean offer) {
        putClientProperty(DTProperty.OFFER_TOOLBAR_TOGGLES, Boolean.valueOf(offer));
    }

    protected void setWantTopSeparator(boolean want) {
        putClientProperty(DTClientProperty.WANT_TOP_SEPARATOR, Boolean.valueOf(want));
    }

    protected void setDebuggerToFront(boolean toFront) {
        putClientProperty(DTClientProperty.DEBUGGER_TO_FRONT, Boolean.valueOf(toFront));
    }

    protected void setMaintainAspectRatio(boolean maintain) {
        putClientProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO, Boolean.valueOf(maintain));
    }

    protected void setPermitUserClose(boolean permit) {
        putClientProperty(DTProperty.PERMIT_USER_CLOSE, Boolean.valueOf(permit));
    }

    protected void setPermitUserUndock(boolean permit) {
        putClientProperty(DTProperty.PERMIT_USER_UNDOCK, Boolean.valueOf(permit));
    }

    protected void setPermitUserMinimize(boolean permit) {
        putClientProperty(DTProperty.PERMIT_USER_MINIMIZE, Boolean.valueOf(permit));
    }

    protected void setPermitUserMaximize(boolean permit) {
        putClientProperty(DTProperty.PERMIT_USER_MAXIMIZE, Boolean.valueOf(permit));
    }

    /** The window of this client when it is undocked; a subclass may give its own. */
    protected DTSingleClientFrame createFrame(Desktop desktop, String title) {
        return new DTSingleClientFrame(desktop, title);
    }
}
