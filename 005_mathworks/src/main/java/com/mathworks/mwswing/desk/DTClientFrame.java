/*
 * Hosts exactly one DTClient inside a desktop internal frame. The client's component fills the
 * centre of the content pane, its tool bars go into the inherited toolbar container, and its
 * title, close action and undock action feed the title bar. The frame registers as a property
 * listener on the client in add and unregisters in remove, and in between it mirrors title, tool
 * bar, toggle and permission changes. borrowToolBars lends the tool bars out and returnToolBars
 * puts them back; while they are lent, tool bar changes are ignored. On Windows, non-singleton
 * clients also get a Ctrl+F4 close binding.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

class DTClientFrame extends DTInternalFrame {
    //--[Instance variables]---------------------------------------------------

    private DTClient fClient;
    /**
     * True between borrowToolBars and returnToolBars; it makes propertyChange skip TOOL_BAR events
     * so that lent tool bars are not pulled back into this frame.
     */
    private boolean fToolBarHasBeenBorrowed;
    
    // This input map is only used on Windows.
    private static MInputMap sInputMap;
    /**
     * Action-map key that links the shared Ctrl+F4 input-map entry to each frame's own close
     * action.
     */
    private static final String CLOSE_ACTION = "close-document";
    
    //--[Constructors]---------------------------------------------------------

    /**
     * @param cc non-null, docked client
     */
    public DTClientFrame(DTClient cc) {
        // Uses cc rather than fClient, because fClient is not assigned until add runs below.
        setName(cc.getComponentName() + "InternalFrame");
        fToolBarContainer.setOfferToggles(cc.offerToolBarToggles());

        // Must run before setKeyBindings, which reads the fClient that add assigns.
        add(cc, null);

        setKeyBindings();
    }

    private void setKeyBindings() {
        // Document close action on CTRL+F4 is only available on Windows.
        if (PlatformInfo.isWindows() && !fClient.isSingleton()) {
            // The input map is static and built on first use, so all frames share one Ctrl+F4
            // entry. Each frame then binds that key to its own client's close action in its own
            // action map.
            if (sInputMap == null) {
                sInputMap = new MInputMap();
                sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK), CLOSE_ACTION);
            }
            setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, sInputMap);
            getActionMap().put(CLOSE_ACTION, fClient.getCloseAction());
        }
    }

    //--[Implementation of DTContainer interface]------------------------------

    public DTOccupant getOccupant() {
        return fClient;
    }
    
    DTClient getTopClient() { return fClient; }
    DTClient getClient() { return fClient; }

    public void add(DTOccupant occupant, DTLocation location) {
        // Only DTClient occupants are accepted; the cast below depends on this.
        Assert._assert(occupant instanceof DTClient);
        fClient = (DTClient)occupant;
        // Tool bars are added first, and the component is then centred only if the client has one.
        addToolBars();
        if (null != fClient.getComponent()) {
            fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        }
        // From here on propertyChange receives this client's events; remove undoes the
        // registration.
        fClient.addPropertyListener(this);
    }

    public void remove(DTOccupant occupant) {
        Assert._assert(occupant instanceof DTClient);
        occupant.removePropertyListener(this);
        // Clears the whole content pane, while fClient still refers to the removed client.
        fContentPane.removeAll();
    }

    public void replaceChild(Component origChild, Component newChild) {
        // Intentionally empty.
    }

    /**
     * Returns the client for any other prev and null when prev is the client, so a traversal
     * visits it once; wrap is ignored.
     */
    public DTSelectable getNext(DTSelectable prev, boolean wrap) {
        // The only selectable here is the client itself.
        return (prev == fClient ? null : fClient);
    }

    public DTSelectable getPrevious(DTSelectable prev, boolean wrap) {
        // Going backwards gives the same answer, since the client is the only selectable.
        return getNext(prev, wrap);
    }

    public void toFront(DTOccupant occupant, boolean userInitiated) {
        // Intentionally empty.
    }
    
    //--[Miscellaneous methods]------------------------------------------------

    void updateClientComponent() {
        int i;
        // Rebuilds the frame around the client's current component: the name, centre component,
        // tool bars and title are refreshed, and then layout and paint are requested.
        setName(fClient.getComponentName() + "InternalFrame");

        int nchils = fContentPane.getComponentCount();
        for (i = 0; i < nchils; ++i) {
            Component ac = fContentPane.getComponent(i);
            // The toolbar container is exempt from removal; addToolBars below refills it.
            if (ac != fToolBarContainer) {
                fContentPane.remove(ac);
            }
        }

        fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        addToolBars();

        if (fTitleBar != null) {
            fTitleBar.setTitle(fClient.getTitle());
        }

        revalidate();
        repaint();
    }

    //--[DTInternalFrame method overrides]-------------------------------------
    
    protected DTTitleBar createTitleBar() {
        MJAbstractAction dockAction = null, closeAction = null;

        // A null action leaves the title bar without that control. propertyChange swaps the
        // actions when the permissions change later.
        if (fClient.permitUserUndock()) {
            dockAction = fClient.getUndockAction();
        }

        if (fClient.permitUserClose()) {
            closeAction = fClient.getCloseAction();
        }

        // The last argument is true only for a singleton client that belongs to a group.
        return new DTTitleBar(dockAction,
                              null,     // Frame cannot be maximized
                              null,     // Frame cannot be minimized
                              closeAction,
                              fClient.isSingleton(),
                              false,
                              fClient.isSingleton()
                              && (fClient.getGroup() != null));
    }
    
    protected void configureTitleBar(DTTitleBar tb) {
        super.configureTitleBar(tb);
        tb.setTitle(fClient.getTitle());
        tb.setShortTitle(fClient.getShortTitle());
        tb.setTrimmer(fClient.getTitleTrimmer());
    }

    void borrowToolBars() {
        // Tool bars are taken out only on the first borrow. The flag is set even when there were
        // none, so returnToolBars still adds the client's current tool bars.
        if (hasToolBar() && (!fToolBarHasBeenBorrowed)) {
            removeToolBars();
        }
        fToolBarHasBeenBorrowed = true;
    }

    void returnToolBars() {
        if (fToolBarHasBeenBorrowed) {
            addToolBars();
            fToolBarHasBeenBorrowed = false;
        }        
    }

    private void addToolBars() {
        if (hasToolBar()) {
            // Clearing first makes repeated calls replace the tool bars rather than duplicate
            // them.
            removeToolBars();
        }

        JToolBar[] toolBars = fClient.getToolBars();
        String[] names = fClient.getToolBarNames();
        // names is read at the same index as toolBars, so it must be at least as long as toolBars.
        for (int i = 0; i < toolBars.length; i++) {
            addToolBar(toolBars[i], names[i]);
        }

        DTGroup group = fClient.getGroup();

        // Group state is applied to non-singleton clients only. The client's own states are
        // restored afterwards over the same indices, so the client wins wherever both cover an
        // index. For example, group states 0 to 2 and client states 0 to 1 leave index 2 from the
        // group.
        if (!fClient.isSingleton() && group != null) {
            for (int i = 0; i < group.getToolBarStateCount(); i++) {
                fToolBarContainer.restoreState(i, group.getToolBarState(i));
            }
        }

        int nStates = fClient.getToolBarStates().size();
                
        for (int i = 0; i < nStates; i++) {
            fToolBarContainer.restoreState(i, fClient.getToolBarStates().get(i));
        }

        // For a singleton that already has at least one toolbar, clear out
        // the saved toolbar state.

        if (fClient.isSingleton() && fToolBarContainer.getToolBarCount() > 0) {
            // A singleton's saved states are therefore applied once and then dropped, but only
            // when at least one tool bar is present.
            fClient.clearToolBarStates();
        }
    }

    //--[Implementation of DTPropertyListener]---------------------------------

    public void propertyChange(PropertyChangeEvent e) {
        // This method can receive events only from our client.
        Assert._assert((DTClient)e.getSource() == fClient);

        // Property names are compared by identity, so a match needs the very String returned by
        // the key's toString, which is what DTClientBase's setters and putClientProperty pass.
        // TITLE is checked on its own, and the chain below starts again at SHORT_TITLE.
        if (e.getPropertyName() == DTClientProperty.TITLE.toString()) {
            if (fTitleBar != null) {
                fTitleBar.setTitle((String)e.getNewValue());
            }
        }

        if (e.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
            if (fTitleBar != null) {
                fTitleBar.setShortTitle((String)e.getNewValue());
            }
        } else if (e.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
            if (fToolBarHasBeenBorrowed) {
                // While the tool bars are borrowed, the change is not applied; returnToolBars
                // later rebuilds from the client's current tool bars.
                return;
            }
            addToolBars();
            revalidate();
            repaint();
        } else if (e.getPropertyName() == DTClientProperty.OFFER_TOOLBAR_TOGGLES.toString()) {
            fToolBarContainer.setOfferToggles((Boolean)e.getNewValue());
        } else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_CLOSE.toString()) {
            // The new value is unboxed as a Boolean, which setPermitUserClose always stores. A
            // false value removes the close action from the title bar.
            MJAbstractAction closeAction = ((Boolean)e.getNewValue()).booleanValue() ?
                 fClient.getCloseAction() : null;
            if (fTitleBar != null) {
                fTitleBar.setCloseListener(closeAction);
            }
        } else if (e.getPropertyName() == DTClientProperty.PERMIT_USER_UNDOCK.toString()) {
            // Same as the close case: a false value clears the undock action on the title bar.
            MJAbstractAction dockAction = ((Boolean)e.getNewValue()).booleanValue() ?
                 fClient.getUndockAction() : null;
            if (fTitleBar != null) {
                fTitleBar.setDockListener(dockAction, true);
            }
        }
    }
}
