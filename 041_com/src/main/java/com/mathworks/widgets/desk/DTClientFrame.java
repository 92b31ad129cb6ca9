package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Internal frame that holds one docked client, its title bar and its tool bars.
 */
class DTClientFrame extends DTInternalFrame {

    private DTClient fClient;

    /** While true, the title bar shows the controls of an undocked client (a dock button). */
    private boolean fShowingUndockedControls;

    DTClientFrame(DTClient client) {
        setName(client.getName() + "InternalFrame");
        add(client, null);
    }

    //--[DTContainer]------------------------------------------------------------

    public DTOccupant getOccupant() {
        return fClient;
    }

    DTClient getTopClient() {
        return fClient;
    }

    DTClient getClient() {
        return fClient;
    }

    public void add(DTOccupant occupant, DTLocation location) {
        fClient = (DTClient) occupant;
        fToolBarContainer.setOfferToggles(fClient.offerToolBarToggles());
        addToolBars();
        if (fClient.getComponent() != null) {
            fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        }
        fClient.addPropertyListener(this);
    }

    public void remove(DTOccupant occupant) {
        occupant.removePropertyListener(this);
        if (fClient != null && fClient.getComponent() != null) {
            fContentPane.remove(fClient.getComponent());
        }
    }

    public void replaceChild(Component removedComponent, Component addedComponent) {
    }

    /** The client is the only selectable: it comes once, then null. */
    public DTSelectable getNext(DTSelectable previous, boolean closest) {
        return previous == fClient ? null : fClient;
    }

    public DTSelectable getPrevious(DTSelectable previous, boolean closest) {
        return getNext(previous, closest);
    }

    public void toFront(DTOccupant occupant, Scope scope) {
    }

    //--[The client's component and tool bars]-----------------------------------

    /** Puts the client's (new) component in place of the former one. */
    void updateClientComponent() {
        setName(fClient.getName() + "InternalFrame");
        for (int i = fContentPane.getComponentCount() - 1; i >= 0; i--) {
            Component c = fContentPane.getComponent(i);
            if (c != fToolBarContainer) {
                fContentPane.remove(c);
            }
        }
        if (fClient.getComponent() != null) {
            fContentPane.add(fClient.getComponent(), BorderLayout.CENTER);
        }
        addToolBars();
        if (fTitleBar != null) {
            fTitleBar.setTitle(fClient.getTitle());
        }
        revalidate();
        repaint();
    }

    private void addToolBars() {
        removeToolBars();
        JComponent alternative = fClient.getToolBarAlternative();
        fToolBarContainer.setToolBarAlternative(alternative);
        if (alternative == null) {
            JToolBar[] toolBars = fClient.getToolBars();
            String[] keys = fClient.getToolBarKeys();
            String[] labels = fClient.getToolBarLabels();
            for (int i = 0; i < toolBars.length; i++) {
                addToolBar(toolBars[i], keys[i], labels[i]);
            }
        }
        Object state = fClient.getToolBarState();
        if (state != null) {
            fToolBarContainer.restoreState(state);
        }
    }

    /** Gives up the client's tool bars while its group's frame shows them merged. */
    void borrowToolBars() {
        removeToolBars();
        revalidate();
    }

    /** Takes the client's tool bars back from its group's frame. */
    void returnToolBars() {
        addToolBars();
        revalidate();
        repaint();
    }

    /**
     * Shows the title bar of a client that is alone in its own window with no menu or tool bar,
     * with a dock button in place of the undock button.
     */
    void showUndockedControls() {
        fShowingUndockedControls = true;
        DTTitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setIsDocked(false);
            setTitleBarVisible(true);
        }
    }

    /** Returns the title bar to its docked state. */
    void hideUndockedControls() {
        if (fShowingUndockedControls) {
            fShowingUndockedControls = false;
            if (fTitleBar != null) {
                fTitleBar.setIsDocked(true);
                setTitleBarVisible(false);
            }
        }
    }

    //--[DTInternalFrame]--------------------------------------------------------

    protected void configureTitleBar(DTTitleBar titleBar) {
        super.configureTitleBar(titleBar);
        titleBar.setTitle(fClient.getTitle());
        titleBar.setShortTitle(fClient.getShortTitle());
        titleBar.setTrimmer(fClient.getTitleTrimmer());
    }

    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if (event.getSource() != fClient) {
            return;
        }
        String name = event.getPropertyName();
        if (DTProperty.TITLE.toString().equals(name)) {
            if (fTitleBar != null) {
                fTitleBar.setTitle((String) event.getNewValue());
            }
        } else if (DTClientProperty.SHORT_TITLE.toString().equals(name)) {
            if (fTitleBar != null) {
                fTitleBar.setShortTitle((String) event.getNewValue());
            }
        } else if (DTProperty.TOOL_BAR.toString().equals(name)
                   || DTProperty.TOOL_BAR_ALTERNATIVE.toString().equals(name)) {
            addToolBars();
            revalidate();
            repaint();
        } else if (DTProperty.OFFER_TOOLBAR_TOGGLES.toString().equals(name)) {
            fToolBarContainer.setOfferToggles(fClient.offerToolBarToggles());
        }
    }
}
