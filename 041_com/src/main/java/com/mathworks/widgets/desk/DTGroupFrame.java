/*
 * Wraps a DTGroup's document container in an internal frame and keeps the frame's toolbars, title
 * bar, maximized-buttons panel and arrangement controls in step with whichever document is on top.
 * Ordinary documents go into the document container. Singleton clients go into a nesting container
 * that is created on demand, and it is wrapped in a border container when docked min/max is
 * enabled. Selection, arrangement and property events from the group and its clients all lead to
 * mergeToolBars and updateTitle. fMergedDocument records whose toolbars are showing, and cleanup
 * detaches the listeners the constructor registers.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MacAppearanceUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Listens to the document container for selection (ItemListener) and arrangement changes, to the
 * toolbar container for layout-state changes, and to the group and each added client for property
 * changes. As a ControlKeyOverride it decides which control keystrokes it takes from a focused
 * client.
 */
class DTGroupFrame extends DTInternalFrame implements ItemListener,
                                                      DTDocumentContainer.ArrangementListener,
                                                      DTToolBarContainer.Listener,
                                                      ControlKeyOverride {
    /**
     * Set to null by remove when the group itself is the removed occupant; later calls that use it
     * assume that has not happened.
     */
    private DTGroup fGroup;
    private DTFrame fFrame;
    /**
     * The document whose toolbars currently fill the toolbar area; null means the group's own
     * toolbars are shown. mergeToolBars compares against it to skip rebuilding for the same
     * document.
     */
    private DTClient fMergedDocument;
    /**
     * Created only when the group does not support a toolstrip, so every later use checks for
     * null.
     */
    private ArrangementControls fArrangementControls;
    /**
     * Starts hidden; updateMaximizedVisibility shows it only in arrangement 1 when it has a
     * client. borrowMaximizedButtons and returnMaximizedButtons can move it out of its slot and
     * back.
     */
    private DTMaximizedButtonPanel fMaximizedButtons;
    /**
     * Horizontal box placed in the toolbar container's right corner; it holds the arrangement
     * controls and, except on the Mac, the maximized buttons after them.
     */
    private JComponent fUpperRightPanel;

    /**
     * Both containers stay null until the first singleton arrives or state is restored;
     * addSingletonContainers creates them, with the border container holding the nesting container
     * as its center.
     */
    private DTBorderContainer fBorderContainer;
    private DTNestingContainer fNestingContainer;
    
    /**
     * Kept so cleanup can remove exactly the listener the constructor added to the group.
     */
    private DTGroupListener fDockListener;
    
    /**
     * Assigned only by setKeyBindings on toolstrip desktops; otherwise both stay null, which is
     * why updateSelectionActions checks them.
     */
    private MJAbstractAction fSelectNextAction;
    private MJAbstractAction fSelectPreviousAction;

    public DTGroupFrame(DTGroup aGroup) {
        fGroup = aGroup;
        // Derived names such as "<title>GroupFrame" let components be found by name; the title bar
        // gets a matching "<title>TitleBar".
        setName(aGroup.getTitle() + "GroupFrame");
        setBorderType(false);
        setBorderVisible(true);

        DTDocumentContainer docContainer = aGroup.getDocumentContainer();
        // Registering here is what makes itemStateChanged and arrangementChanged run for this
        // frame.
        docContainer.addItemListener(this);
        docContainer.addArrangementListener(this);
        fContentPane.add(docContainer, BorderLayout.CENTER);

        fMaximizedButtons = new DTMaximizedButtonPanel();
        fMaximizedButtons.setVisible(false);
        fUpperRightPanel = Box.createHorizontalBox();

        // Arrangement controls exist only for groups without toolstrip support; the toolstrip
        // branch below depends on this to find fArrangementControls non-null.
        if (!fGroup.supportsToolstrip()) {
            fArrangementControls = new ArrangementControls();
            fUpperRightPanel.add(fArrangementControls);
        }

        // On the Mac the maximized buttons sit in the toolbar container's left corner; elsewhere
        // they follow the arrangement controls in the upper-right box. The borrow and return
        // methods repeat this same choice.
        if (PlatformInfo.isMacintosh()) {
            fToolBarContainer.addLeftCorner(fMaximizedButtons);
        } else {
            fUpperRightPanel.add(fMaximizedButtons);
        }        
        fToolBarContainer.addRightCorner(fUpperRightPanel);
        fToolBarContainer.addListener(this);
        fToolBarContainer.setAllowRearrangement(fGroup.allowToolBarRearrangement());

        // Reached only when the group does not support the toolstrip, so fArrangementControls is
        // set. The arrangement toolbar gains a separator and a dock button and is moved to the
        // document container's top-right slot.
        if (fGroup.getDesktop().useToolstrip() && !fGroup.supportsToolstrip() &&
                fGroup.placeToolBarsWithDocumentBar()) {
            final MJToolBar toolbar = fArrangementControls.fArrangementToolBar;
            toolbar.setMorePopupEnabled(false);
            toolbar.addSeparator();

            // addSeparator appends at the end, so the last component is the new separator; it is
            // captured so the listener can hide and show it together with the dock button.
            final Component separator = toolbar.getComponent(toolbar.getComponentCount() - 1);
            final JButton dockButton = toolbar.add(fGroup.getDockAction());
            
            // If the group was last seen docked, the dock button starts hidden, since docking
            // again would do nothing visible.
            if ((fGroup.getLastLocation() != null) &&
                    fGroup.getLastLocation().isDocked()) {
                separator.setVisible(false);
                dockButton.setVisible(false);
            }  

            fDockListener = new DTGroupAdapter() {
                public void groupDocked(DTGroupEvent aEvent) {
                    updateDockButtonVisibility();
                    updateSelectionActions();
                }

                public void groupUndocked(DTGroupEvent aEvent) {
                    updateDockButtonVisibility();                                        
                    updateSelectionActions();
                }

                private void updateDockButtonVisibility() {
                    // The flag is true when the location is null or not docked, so the separator
                    // and dock button show only while the group is away from its docked position.
                    boolean docked = 
                        fGroup.getLocation() == null || !fGroup.getLocation().isDocked();
                    separator.setVisible(docked);
                    dockButton.setVisible(docked);
                }
            };
            
            fGroup.addListener(fDockListener);
            
            getDocumentContainer().setTopRightToolBar(toolbar);
        } else {
            // Without the dock button, the listener only has to re-check whether cycling through
            // tools is allowed after a dock or undock.
            fDockListener = new DTGroupAdapter() {
                public void groupDocked(DTGroupEvent aEvent) {
                    updateSelectionActions();
                }

                public void groupUndocked(DTGroupEvent aEvent) {
                    updateSelectionActions();                                        
                }
            };
            fGroup.addListener(fDockListener);
        }

        // fMergedDocument is still null here, so this call always runs and fills the toolbar area
        // with the group's own toolbars before any document is added.
        mergeToolBars(null);
        aGroup.addPropertyListener(this);
        
        setKeyBindings();
    }
    
    /**
     * Ancestors are known only once the frame is in a hierarchy, so enabling of the cycling
     * actions is re-evaluated when it is attached.
     */
    public void addNotify() {
        super.addNotify();
        updateSelectionActions();
    }
    
    /**
     * Only on toolstrip desktops: shares the global DTKeyBindings input map and binds its action
     * names to the group's actions. The names put here must match those used in that map, and
     * wantKey tests two of them.
     */
    private void setKeyBindings() {
        if (fGroup.getDesktop().useToolstrip()) {
            setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, 
                        DTKeyBindings.getInstance().getInputMap());
            ActionMap am = getActionMap();
            am.put("dock", fGroup.getDockAction());
            am.put("undock", fGroup.getUndockAction());
            am.put("maximize", fGroup.getMaximizeAction());
            am.put("minimize", fGroup.getMinimizeAction());
            am.put("select-next-tool", fSelectNextAction = new SelectNextAction());
            am.put("select-previous-tool", fSelectPreviousAction = new SelectPreviousAction());
        }
    }
    
    /**
     * Returns true to claim the keystroke for this frame. With no client frame above the component
     * it always claims it. A client that wants control keys gets everything. Otherwise only
     * keystrokes bound to select-next-tool or select-previous-tool are claimed; for example, a
     * keystroke mapped to "dock" returns false.
     */
    public boolean wantKey(KeyStroke aKeyStroke, Component aComponent) {
        DTClientFrame clientFrame = (DTClientFrame) 
            SwingUtilities.getAncestorOfClass(DTClientFrame.class, aComponent);
        if (clientFrame == null) {
            // Not inside a client frame: take the key
            return true;
        }
        if (clientFrame.getClient().wantsControlKeys()) {
            // Focused client component wants all key events
            return false;
        }
        //If the client component is not interested in the control key, we only
        //care about the binding that cycle forward/back through components
        Object actionName = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(aKeyStroke);
        return "select-next-tool".equals(actionName) ||
               "select-previous-tool".equals(actionName);
    }
    
    /**
     * Runs on attachment, on dock and undock, and when a nesting container is created. Each call
     * recomputes the enabled state from the current ancestry instead of remembering it.
     */
    private void updateSelectionActions() {
        // Test for nested group: can't cycle while nested
        boolean enabled = SwingUtilities.getAncestorOfClass(DTNestingContainer.class, this) == null;
        if (fSelectNextAction != null) {
            fSelectNextAction.setEnabled(enabled);
        }
        if (fSelectPreviousAction != null) {
            fSelectPreviousAction.setEnabled(enabled);
        }
    }

    /**
     * Undoes what the constructor and add registered. The document container is reached only if
     * the group still has one, and the dock listener is nulled so a second call does not remove it
     * again.
     */
    void cleanup() {
        fGroup.removePropertyListener(this);
        if (fGroup.hasDocumentContainer()) {
            getDocumentContainer().removeItemListener(this);
            getDocumentContainer().removeArrangementListener(this);
        }
        if (fArrangementControls != null) {
            fArrangementControls.cleanup();
        }
        fToolBarContainer.removeAllToolBars();
        if (fDockListener != null) {
            fGroup.removeListener(fDockListener);
            fDockListener = null;
        }
    }

    /**
     * When a singleton container exists but either saved state is missing, the border container is
     * dropped if present, otherwise the nesting container, and its field is cleared.
     * addSingletonContainers then rebuilds what is needed, and each state is applied only when
     * both it and its container are present.
     */
    void restoreState(Object aBorderState,
                      Object aNestingState) {
        if ((fBorderContainer != null || fNestingContainer != null) && 
            (aBorderState == null || aNestingState == null)) {
            if (fBorderContainer != null) {
                fContentPane.remove(fBorderContainer);
                fBorderContainer = null;
            } else {
                fContentPane.remove(fNestingContainer);
                fNestingContainer = null;
            }
        }

        addSingletonContainers();
        
        if (fBorderContainer != null && aBorderState != null) {
            fBorderContainer.restoreState(aBorderState);
        }
        if (fNestingContainer != null && aNestingState != null) {
            fNestingContainer.restoreState(aNestingState);
        }
    }

    public DTOccupant getOccupant() {
        return fGroup;
    }
    
    /**
     * Returns whatever the document container reports as its top document; this may be null when
     * it holds none.
     */
    DTClient getTopClient() {
        return getDocumentContainer().getTopDocument();
    }
    
    DTGroup getGroup() {
        return fGroup;
    }

    DTDocumentContainer getDocumentContainer() {
        return fGroup.getDocumentContainer();
    }

    DTBorderContainer getBorderContainer() {
        return fBorderContainer;
    }

    DTNestingContainer getNestingContainer() {
        return fNestingContainer;
    }
    
    /**
     * On toolstrip desktops with a merged document, the toolbars are cleared under the old frame
     * and merged again after fFrame changes, because usingToolstrip reads fFrame. The first call
     * sets fMergedDocument to null, so the second one is not skipped as a repeat.
     */
    void setFrame(DTFrame aFrame) {
        if (fBorderContainer != null) {
            fBorderContainer.setFrame(aFrame);
        }
        if (fNestingContainer != null) {
            fNestingContainer.setFrame(aFrame);
        }
        
        if (fGroup.getDesktop().useToolstrip() && fMergedDocument != null) {
            DTClient oldDoc = fMergedDocument;
            mergeToolBars(null);
            fFrame = aFrame;        
            mergeToolBars(oldDoc);
        }        
        fFrame = aFrame;        
    }

    /**
     * Only DTClient occupants are expected. Singletons go to the border or nesting container,
     * creating them on first use. Documents go to the document container, borrow their client
     * frame's toolbars and, if on top, get their toolbars merged. Either way this frame then
     * listens to the client's properties.
     */
    public void add(DTOccupant aOccupant,
                    DTLocation aLocation) {
        assert aOccupant instanceof DTClient;

        DTClient client = (DTClient)aOccupant;
        if (client.isSingleton()) {
            // If containers already exist, the border container's center is revealed so the
            // nesting area is visible for the newcomer.
            if (fBorderContainer == null && fNestingContainer == null) {
                addSingletonContainers();
            } else if (fBorderContainer != null) {
                fBorderContainer.revealCenterComponent();
            }
            
            // Handle singleton added to border container
            if (fBorderContainer != null && 
                aLocation instanceof DTBorderLocation) {
                // Edge 0 reveals the center component; a client added at any other edge is
                // deselected before being placed there.
                if (aLocation.getEdge() == 0) {
                    fBorderContainer.revealCenterComponent();
                } else {
                    client.setSelected(false);
                }
                fBorderContainer.add(client, aLocation);
            } else {
                fNestingContainer.add(aOccupant, aLocation);
            }
            
        } else {
            getDocumentContainer().add(aOccupant, aLocation);
            if (getDocumentContainer().getArrangement() == 1 &&
                !getDocumentContainer().isRestoringDocuments()) {
                updateTitle();
            }
            if (fTitleBar != null) {
                fTitleBar.setIcon(fGroup.getSmallIcon());
            }
            client.getClientFrame().borrowToolBars();
            if (!getDocumentContainer().isRestoringDocuments() &&
                getDocumentContainer().getTopDocument() == client) {
                // A document added on top of an already-selected group is selected at once, so
                // group and document selection agree before its toolbars are merged.
                if (fGroup.isSelected() && !client.isSelected()) {
                    client.setSelected(true);
                }
                mergeToolBars(client);
            }
        }
        client.addPropertyListener(this);
    }

    /**
     * Once a frame is set, its answer decides. Before that, the toolstrip is in use only if the
     * desktop uses one and the group supports it.
     */
    private boolean usingToolstrip() {
        return fFrame != null 
                ? fFrame.usingToolstrip() 
                : fGroup.getDesktop().useToolstrip() && fGroup.supportsToolstrip();
    }
    
    /**
     * Removing the group itself only clears fGroup and returns; no listeners are detached on that
     * path.
     */
    public void remove(DTOccupant aOccupant) {
        
        if (aOccupant instanceof DTGroup) {
            fGroup = null;
            return;
        }
        
        assert aOccupant instanceof DTClient;
        DTClient client = (DTClient)aOccupant;

        // For singletons the location must be non-null, since it is used to find which container
        // holds the client.
        DTLocation loc = client.getLocation();

        // Handle singleton removed from border/nesting containers
        if (client.isSingleton()) {
            // A singleton in neither container is left alone; only the property listener is
            // removed.
            if (fBorderContainer != null && loc.isIn(fBorderContainer)) {
                fBorderContainer.remove(client);
            } else if (fNestingContainer != null && loc.isIn(fNestingContainer)) {
                fNestingContainer.remove(aOccupant);
            }
        } else {
            getDocumentContainer().remove(aOccupant);
            if (getDocumentContainer().getArrangement() == 1) {
                updateTitle();
            }

            // If the removed document's toolbars were showing, those of the new top document, or
            // the group's if none remain, are merged before its own toolbars go back to its client
            // frame.
            if (client == fMergedDocument) {
                mergeToolBars(getDocumentContainer().getTopDocument());
            }
            client.getClientFrame().returnToolBars();
        }
        
        client.removePropertyListener(this);
    }

    /**
     * A disabled group returns null, which stops the next/previous actions from moving anywhere.
     */
    public DTSelectable getNext(DTSelectable aDocument,
                                boolean aForward) {
        return fGroup.isEnabled() ? getDocumentContainer().getNext(aDocument, aForward) : null;
    }

    public DTSelectable getPrevious(DTSelectable aDocument,
                                    boolean aForward) {
        return fGroup.isEnabled() ? getDocumentContainer().getPrevious(aDocument, aForward) : null;
    }

    public void replaceChild(Component aOldChild,
                             Component aNewChild) {
        getDocumentContainer().replaceChild(aOldChild, aNewChild);
    }
        
    /**
     * Singletons are brought forward only when a nesting container exists. Documents are brought
     * forward, their toolbars merged and, in arrangement 1, the title refreshed to name them.
     */
    public void toFront(DTOccupant aOccupant,
                        DTContainer.Scope aScope) {
        assert aOccupant instanceof DTClient;
        
        DTClient client = (DTClient)aOccupant;

        if (client.isSingleton()) {
            if (fNestingContainer != null) {
                fNestingContainer.toFront(aOccupant, aScope);
            }
        } else {
            getDocumentContainer().toFront(aOccupant, aScope);
            mergeToolBars(client);
            if (getDocumentContainer().getArrangement() == 1) {
                updateTitle();
            }
        }
    }

    /**
     * Mirrors the document container's selection onto this frame. On selection, if the border
     * container shows an unfurled occupant that is not selected, the center is revealed so the
     * documents come into view.
     */
    public void itemStateChanged(ItemEvent aEvent) {
        boolean selected = aEvent.getStateChange() == ItemEvent.SELECTED;
        setSelected(selected);

        if (selected && fBorderContainer != null &&
            fBorderContainer.getUnfurledOccupant() != null &&
            !fBorderContainer.getUnfurledOccupant().isSelected()) {
            fBorderContainer.revealCenterComponent();
        }
    }

    /**
     * Toolbars follow the most recently selected document, because the top document can change
     * with the arrangement; the title and maximized buttons also depend on the arrangement.
     */
    public void arrangementChanged(DTDocumentContainer aContainer,
                                   int aOldArrangement, int aNewArrangement) {
        mergeToolBars(getDocumentContainer().getMostRecentlySelected());
        updateTitle();
        updateMaximizedVisibility();
    }

    void beginRestore() {
        getDocumentContainer().beginRestore();
    }

    /**
     * add skips merging while restoring, so the merge for the most recently selected document
     * happens here, after the container has finished.
     */
    void endRestore() {
        getDocumentContainer().endRestore();

        // Adjust toolbars
        mergeToolBars(getDocumentContainer().getMostRecentlySelected());

        if (getDocumentContainer().getArrangement() == 1) {
            updateTitle();
        }
    }
    
    /**
     * Has two shapes. With docked min/max enabled, a border container is created whose center is a
     * new nesting container. Otherwise only a nesting container is created. In both, the document
     * container leaves the content pane, and the new outer container takes the center. Existing
     * containers are reused.
     */
    private void addSingletonContainers() {
        if (fGroup.getDesktop().isDockedMinMaxSupportedAndEnabled()) {
            if (fBorderContainer == null) {
                fContentPane.remove(getDocumentContainer());
                
                fBorderContainer = new DTBorderContainer(fGroup.getDesktop(), null, fGroup);
                fNestingContainer = new DTNestingContainer(fGroup.getDesktop(), this);
                
                fBorderContainer.setFrame(fGroup.getContainingFrame());
                fNestingContainer.setFrame(fGroup.getContainingFrame());
                
                fBorderContainer.setCenterComponent(fNestingContainer);
                fContentPane.add(fBorderContainer, BorderLayout.CENTER);
            }
            
        } else if (fNestingContainer == null) {
            fContentPane.remove(getDocumentContainer());
            
            fNestingContainer = new DTNestingContainer(fGroup.getDesktop(), this);
            fNestingContainer.setFrame(fGroup.getContainingFrame());
            
            fContentPane.add(fNestingContainer, BorderLayout.CENTER);
            updateSelectionActions();
        }
    }

    void revealNestingContainer() {
        if (fBorderContainer != null) {
            fBorderContainer.revealCenterComponent();
        }
    }
    
    /**
     * Adds to the base size the minimum visible height of the most recently selected document's
     * frame, or 24 if there is none, plus the tab strip. Example: base 100x50, no selection, tabs
     * on edge 1 at height 20 gives 100x94. Tabs on edges 7 or 3 add their width instead, and other
     * edges add nothing.
     */
    Dimension getMinimumVisibleSize() {
        Dimension min = super.getMinimumVisibleSize();
        DTDocumentContainer docs = getDocumentContainer();
        DTClient mrs = docs.getMostRecentlySelected();
        // min.height is an int, so the compound assignment truncates the double sum.
        min.height += mrs == null ? 24.0 : mrs.getInternalFrame().getMinimumVisibleSize().getHeight();
        Rectangle tabsBounds = docs.getTabsBounds();
        int edge = docs.getTabsEdge();
        if (edge == 1 || edge == 5) {
            min.height += tabsBounds.height;
        } else if (edge == 7 || edge == 3) {
            min.width +=  tabsBounds.width;
        }
        return min;
    }

    protected void configureTitleBar(DTTitleBar aTitleBar) {
        super.configureTitleBar(aTitleBar);
        aTitleBar.setName(fGroup.getTitle() + "TitleBar");
        
        aTitleBar.setTitle(fGroup.getTitle());
        aTitleBar.setShortTitle(fGroup.getTitle());
        aTitleBar.setIcon(fGroup.getSmallIcon());
        aTitleBar.setPromoteClose(true);
    }

    /**
     * Returns null, meaning no close action, unless closing from the title bar is allowed and the
     * group permits user close.
     */
    protected Action getTitleBarCloseAction() {
        return fTitleBarCloseAllowed && fGroup.permitUserClose() ? 
            fGroup.getCloseDockedAction() : null;
    }
    
    /**
     * Example: group title "Tools" with shouldAppendDocumentTitle true and a selected document
     * whose titles are "Long Name" and "Short" gives the title "Tools - Long Name" and the tab
     * title "Tools - Short". Without a selected document both are just "Tools". Does nothing until
     * a title bar exists.
     */
    private void updateTitle() {
        if (fTitleBar == null) {
            return;
        }
        String title = fGroup.getTitle();
        String tabTitle = title;
        DTDocumentContainer container = getDocumentContainer();
        if (fGroup.shouldAppendDocumentTitle() &&
            container.getMostRecentlySelected() != null) {
            DTClient mrs = container.getMostRecentlySelected();
            title += " - " + mrs.getSomeTitle();
            tabTitle += " - " + mrs.getShortTitle();
        }

        fTitleBar.setTitle(title);
        fTitleBar.setTabTitle(tabTitle);
        fTitleBar.setShortTitle(fGroup.getShortTitle());
        fTitleBar.setIcon(fGroup.getSmallIcon());
    }

    /**
     * Repeating the same non-null document is skipped; null always rebuilds. The toolbar container
     * is cleared. In document-bar mode only the first toolbar is shown, in the document
     * container's top-left slot. Otherwise the full set is added with keys, labels and saved
     * state. Finally the maximized buttons, fMergedDocument and their visibility are updated.
     */
    private void mergeToolBars(DTClient aDocument) {
        if (aDocument == fMergedDocument && aDocument != null) {
            return;
        }
        fToolBarContainer.removeAllToolBars();
        

        // In toolstrip mode without document-bar placement nothing is added, so the toolbar
        // container stays empty.
        if (usingToolstrip() || fGroup.placeToolBarsWithDocumentBar()) {
            if (fGroup.placeToolBarsWithDocumentBar()) {                
                JToolBar[] toolbars = null;
                if (aDocument != null) {
                    toolbars = aDocument.getToolBars();
                }
                // The document's toolbars win when it has at least one; otherwise the group's are
                // used. An empty array from the group clears the top-left slot.
                if (toolbars == null || toolbars.length == 0) {
                    toolbars = fGroup.getToolBars();
                }
                if (toolbars != null) {
                    getDocumentContainer().setTopLeftToolBar(toolbars.length >= 1 ? toolbars[0] : null);
                }
            }
        } else {
            if (aDocument != null) {
                fToolBarContainer.setOfferToggles(aDocument.offerToolBarToggles());
            } else {
                fToolBarContainer.setOfferToggles(fGroup.offerToolBarToggles());
            }
            
            JToolBar[] toolbars = null;
            String[] keys = null;
            String[] labels = null;
            JComponent alternative = null;
            if (aDocument != null) {
                toolbars = aDocument.getToolBars();
                keys = aDocument.getToolBarKeys();
                labels = aDocument.getToolBarLabels();
                alternative = aDocument.getToolBarAlternative();
            } 
            // The fallback replaces toolbars, keys, labels and alternative together, so the
            // parallel arrays always come from one source. A document with an alternative but no
            // toolbars keeps its own set.
            if (alternative == null && (toolbars == null || toolbars.length == 0)) {
                toolbars = fGroup.getToolBars();
                keys = fGroup.getToolBarKeys();
                labels = fGroup.getToolBarLabels();
                alternative = fGroup.getToolBarAlternative();
            }
            fToolBarContainer.setToolBarAlternative(alternative);
            // keys[i] and labels[i] are read for each toolbar, so both arrays must be at least as
            // long as toolbars.
            for (int i = 0; toolbars != null && i < toolbars.length; i++) {
                fToolBarContainer.addToolBar(toolbars[i], keys[i], labels[i]);
            }
            // The saved layout is applied only after the toolbars are added, so it has toolbars to
            // act on.
            Object state = fGroup.getToolBarState();
            if (state != null) {
                fToolBarContainer.restoreState(state);
            }
        }
        
        fMaximizedButtons.setClient(aDocument);

        fMergedDocument = aDocument;
        updateMaximizedVisibility();
    }

    /**
     * Shows the panel only in arrangement 1 when it has a client; the null check covers calls made
     * before the constructor assigns it.
     */
    private void updateMaximizedVisibility() {
        if (fMaximizedButtons == null) {
            return;
        }
        boolean show = getDocumentContainer().getArrangement() == 1 &&
            fMaximizedButtons.getClient() != null;
        fMaximizedButtons.setVisible(show);
    }

    /**
     * Toolbar layout changes are stored on the group, which mergeToolBars reads back through
     * getToolBarState on the next rebuild.
     */
    public void toolBarStateChanged(Object aState) {
        fGroup.updateToolBarState(aState);
    }

    /**
     * Client events: selection merges a non-singleton's toolbars, title changes refresh the title,
     * icon changes refresh the icon, and toolbar changes rebuild when that client is merged. Group
     * events matter for toolbars only while no document is merged, and they also drive the title
     * and the arrangement controls' tile and float options.
     */
    public void propertyChange(PropertyChangeEvent aEvent) {
        super.propertyChange(aEvent);
        Object source = aEvent.getSource();
        
        if (source instanceof DTClient) {
            DTClient client = (DTClient)source;
            if ("Occupant Selected".equals(aEvent.getPropertyName())) {
                if ((Boolean)aEvent.getNewValue()) {
                    if (!client.isSingleton()) {
                        mergeToolBars(client);
                    }
                } else if (client == fMergedDocument &&
                           fGroup.getDocumentContainer().getArrangement() != 1) {
                    // Deferred so that a newly selected document can first take over the toolbars;
                    // the updater acts only if the deselected document is still the merged one
                    // when it runs.
                    SwingUtilities.invokeLater(new DeselectionToolBarUpdater(client));
                }
                updateTitle();
            } else if (DTClientProperty.TITLE.toString().equals(aEvent.getPropertyName()) ||
                       DTClientProperty.SHORT_TITLE.toString().equals(aEvent.getPropertyName())) {
                updateTitle();
            }

            if (DTClientProperty.SMALL_ICON.toString().equals(aEvent.getPropertyName())) {
                if (fTitleBar != null) {
                    fTitleBar.setIcon(fGroup.getSmallIcon());
                }
            } else if (DTProperty.TOOL_BAR.toString().equals(aEvent.getPropertyName()) ||
                       DTProperty.TOOL_BAR_ALTERNATIVE.toString().equals(aEvent.getPropertyName())) {
                if (client == fMergedDocument) {
                    // Clearing the field defeats the same-document shortcut in mergeToolBars, so
                    // the changed toolbars are really rebuilt.
                    fMergedDocument = null;
                    mergeToolBars(client);
                    fToolBarContainer.refreshAll();
                }
            } else if (DTProperty.OFFER_TOOLBAR_TOGGLES.toString().equals(aEvent.getPropertyName())) {
                if (client == fMergedDocument) {
                    fToolBarContainer.setOfferToggles((Boolean)aEvent.getNewValue());
                }
            }
        } else if (source == fGroup) {
            if (DTProperty.TITLE.toString().equals(aEvent.getPropertyName()) ||
                DTGroupProperty.APPEND_DOCUMENT_TITLE.toString().equals(aEvent.getPropertyName())) {
                updateTitle();
            } else if (DTProperty.TOOL_BAR.toString().equals(aEvent.getPropertyName()) ||
                        DTProperty.TOOL_BAR_ALTERNATIVE.toString().equals(aEvent.getPropertyName())) {
                if (fMergedDocument == null) {
                    mergeToolBars(null);
                    fToolBarContainer.refreshAll();
                }
            } else if (DTProperty.OFFER_TOOLBAR_TOGGLES.toString().equals(aEvent.getPropertyName())) {
                if (fMergedDocument == null) {
                    fToolBarContainer.setOfferToggles((Boolean)aEvent.getNewValue());
                }
            } else if (DTGroupProperty.PERMIT_USER_TILE.toString().equals(aEvent.getPropertyName())) {
                if (fArrangementControls != null) {
                    fArrangementControls.setTilingEnabled(fGroup.permitUserTile());
                }
            } else if (DTGroupProperty.PERMIT_USER_FLOAT.toString().equals(aEvent.getPropertyName())) {
                if (fArrangementControls != null) {
                    fArrangementControls.setFloatingEnabled(fGroup.permitUserFloat());
                }
            }
        }
    }
    
    /**
     * Adds nothing for singleton clients or for documents in arrangement 2 or 3. Otherwise, after
     * the base items, inserts an undock item for the merged document just after the item tagged
     * UNDOCK, or at the end if there is none. Its accelerator is cleared so the menu shows no
     * shortcut for it.
     */
    public void contributeToMenu(JPopupMenu aMenu, MouseEvent aEvent) {
        DTInternalFrame internalFrame = (DTInternalFrame)
            SwingUtilities.getAncestorOfClass(DTInternalFrame.class, aEvent.getComponent());
        if (internalFrame != null && internalFrame.getOccupant() instanceof DTClient) {
            if (((DTClient)internalFrame.getOccupant()).isSingleton()) {
                // Singleton client - don't contribute menu
                return;
            }
            int arrangement = fGroup.getDocumentContainer().getArrangement();
            if (arrangement == 3 || arrangement == 2) {
                // Document in a split arrangement - don't contribute menu
                return;
            }
        }
        super.contributeToMenu(aMenu, aEvent);
        
        if (fMergedDocument != null && fMergedDocument.permitUserUndock()) {
            int insertAt = aMenu.getComponentCount();
            for (int i = 0; i < aMenu.getComponentCount(); i++) {
                Component item = aMenu.getComponent(i);
                if ((item instanceof JMenuItem) &&
                    DTMenuMergeTag.getTag((JMenuItem)item) == DTMenuMergeTag.UNDOCK) {
                    insertAt = i + 1;
                    break;
                }
            }
            Action undockAction = new ChildAction(fMergedDocument.getUndockAction());
            undockAction.putValue(Action.ACCELERATOR_KEY, ChildAction.NULL_VALUE);
            aMenu.insert(undockAction, insertAt);
        }
    }
    

    /**
     * Runs on the event queue after a document is deselected. It falls back to the group's
     * toolbars when the most recent document is minimized, or when this frame is selected but the
     * desktop has no selected client.
     */
    private class DeselectionToolBarUpdater implements Runnable {
        DTClient iDeselectedDocument;

        DeselectionToolBarUpdater(DTClient aDeselectedDoc) {
            iDeselectedDocument = aDeselectedDoc;
        }

        public void run() {
            if (iDeselectedDocument == fMergedDocument) {
                DTClient mrs = getDocumentContainer().getMostRecentlySelected();
                if (mrs != null &&
                    mrs.getLocation().isMinimized()) {
                    mergeToolBars(null);
                }
                if (isSelected() &&
                    fGroup.getDesktop().getSelectionManager().getSelectedClient() == null) {
                    mergeToolBars(null);
                }
            }
        }
    }

    /**
     * Takes the panel out of its platform-specific slot and hands it to the caller;
     * returnMaximizedButtons puts it back. On other platforms it goes back at the end of the
     * upper-right box, which is where the constructor placed it.
     */
    DTMaximizedButtonPanel borrowMaximizedButtons() {
    	if (fMaximizedButtons != null) {
    	    if (PlatformInfo.isMacintosh()) {
    	        fToolBarContainer.removeLeftCorner(fMaximizedButtons);
    	    } else {
    	        fUpperRightPanel.remove(fMaximizedButtons);
    	    }
    	}
    	return fMaximizedButtons;
    }
    
    void returnMaximizedButtons() {
    	if (fMaximizedButtons != null) {
    	    if (PlatformInfo.isMacintosh()) {
    	        fToolBarContainer.addLeftCorner(fMaximizedButtons);
    	    } else {
    	        fUpperRightPanel.add(fMaximizedButtons);
    	    }
    	}
    }
    
    DTMaximizedButtonPanel getMaximizedButtons() {
    	return fMaximizedButtons;
    }

    
    /**
     * Offers the document container's five arrangement actions in two forms: a row of toggles and
     * a compact icon combobox. doLayout shows whichever fits and parks the other outside the
     * panel. A "checked" listener keeps the combobox on the active action, and
     * fIsRespondingToPropertyChange stops those programmatic changes from running the action
     * again.
     */
    class ArrangementControls extends MJPanel {
        MJToolBar fArrangementToolBar;
        MJComboBox fArrangementComboBox;

        /**
         * Both arrays use the same order: tile, split east-west, split north-south, float,
         * maximize. The enable methods address items by these fixed indices.
         */
        Action [] fActions = new Action[5];
        JToggleButton[] fToggles = new JToggleButton[5];
        
        PropertyChangeListener fSelectionListener;
        boolean fIsRespondingToPropertyChange;

        boolean fIsShowingTileControls;
        boolean fIsShowingFloatControl;
        
        ArrangementControls() {
            fIsShowingTileControls = true;
            fIsShowingFloatControl = true;
            setLayout(null);

            DTDocumentContainer container = getDocumentContainer();

            fArrangementToolBar = new MJToolBar();
            fArrangementToolBar.setName("ArrangementToolBar");
            fArrangementToolBar.setFloatable(false);
            fArrangementToolBar.setBorder(BorderFactory.createEmptyBorder());
            
            fToggles[0] = fArrangementToolBar.addToggle(container.getTileAction());
            ((MJToggleButton) fToggles[0]).setFocusTraversable(true);
            fToggles[0].setFocusPainted(false);
            // A plain press on the tile toggle, not a popup trigger or its precursor, is passed to
            // the tile action's buttonPressed together with the button.
            fToggles[0].addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent event) {
                    if (!event.isPopupTrigger() &&
                        !MJUtilities.isPopupPrecursor(event)) {
                        getDocumentContainer().getTileAction().buttonPressed((Component)event.getSource());
                    }
                }
            });
            
            fToggles[1] = fArrangementToolBar.addToggle(container.getSplitEastWestAction());
            fToggles[2] = fArrangementToolBar.addToggle(container.getSplitNorthSouthAction());
            fToggles[3] = fArrangementToolBar.addToggle(container.getFloatAction());
            fToggles[4] = fArrangementToolBar.addToggle(container.getMaximizeAction());
            MacAppearanceUtils.createMacToolBarButtonGroup(fToggles);
            
            int i = 0;
            
            fActions[i++] = container.getTileAction();
            fActions[i++] = container.getSplitEastWestAction();
            fActions[i++] = container.getSplitNorthSouthAction();
            fActions[i++] = container.getFloatAction();
            fActions[i++] = container.getMaximizeAction();
            
            fArrangementComboBox = new SureFireComboBox(fActions);
            fArrangementComboBox.setName("ArrangementComboBox");
            // The combobox starts on the action that is already selected; if several report
            // selected, the last one wins.
            for (int j = 0; j < fActions.length; j++) {
                if (((com.mathworks.mwswing.MJAbstractAction)fActions[j]).isSelected()) {
                    fArrangementComboBox.setSelectedIndex(j);
                }
            }
            fArrangementComboBox.setToolTipText(getOccupant().getDesktop().getString("tooltip.ArrangeDocuments"));
            fArrangementComboBox.setRenderer(new ArrangementIconRenderer());
            
            fArrangementComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only events with nonzero modifiers that are not echoes of a sync run the
                    // chosen action; Enter is handled by the key listener below.
                    if (e.getModifiers() != 0 && !fIsRespondingToPropertyChange) {
                        ((Action)fArrangementComboBox.getSelectedItem()).actionPerformed(e);
                    }
                }
            });
            fArrangementComboBox.addKeyListener(new KeyAdapter() {
               public void keyPressed(KeyEvent e) {
                   if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                       ((Action)fArrangementComboBox.getSelectedItem()).actionPerformed(
                          new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
                       fArrangementComboBox.setPopupVisible(false);
                   } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                       // Escape moves the combobox back to the action currently selected without
                       // running it, using the guard flag around the change.
                       for (Action actions : fActions) {
                           if (((com.mathworks.mwswing.MJAbstractAction)actions).isSelected()) {
                               fIsRespondingToPropertyChange = true;
                               fArrangementComboBox.setSelectedItem(actions);
                               fIsRespondingToPropertyChange = false;
                               break;
                           }
                       }
                   }
               }
            });
            
            fSelectionListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent aEvent) {
                    if (aEvent.getPropertyName().equals("checked") &&
                        ((Boolean)aEvent.getNewValue()).booleanValue()) {
                        fIsRespondingToPropertyChange = true;
                        fArrangementComboBox.setSelectedItem(aEvent.getSource());
                        fIsRespondingToPropertyChange = false;
                    }
                }
            };
            
            for (int j = 0; j < fActions.length; j++)
                fActions[j].addPropertyChangeListener(fSelectionListener);

            // Both flags start true, so these calls change something only when the group forbids
            // tiling or floating.
            setTilingEnabled(fGroup.permitUserTile());
            setFloatingEnabled(fGroup.permitUserFloat());
            add(fArrangementToolBar);
            add(fArrangementComboBox);
        }

        /**
         * Does nothing if unchanged. Hides or shows the first three toggles and inserts those
         * actions at positions 0 to 2 or removes them, so they always lead the list.
         */
        void setTilingEnabled(boolean aEnable) {
            
            if (aEnable == fIsShowingTileControls) {
                return;
            }
            
            fToggles[0].setVisible(aEnable);
            fToggles[1].setVisible(aEnable);
            fToggles[2].setVisible(aEnable);
            
            if (aEnable) {
                fArrangementComboBox.insertItemAt(fActions[0], 0);
                fArrangementComboBox.insertItemAt(fActions[1], 1);
                fArrangementComboBox.insertItemAt(fActions[2], 2);
            } else {
                fArrangementComboBox.removeItem(fActions[0]);
                fArrangementComboBox.removeItem(fActions[1]);
                fArrangementComboBox.removeItem(fActions[2]);
            }
            fIsShowingTileControls = aEnable;
            updateControlsVisibility();
            revalidate();
            repaint();
        }
        
        /**
         * Float is inserted just before the last item, maximize. Example: tiling on and float off
         * leaves four items, so it goes in at index 3. With tiling off only maximize remains, so
         * it goes in at 0.
         */
        void setFloatingEnabled(boolean aEnable) {
            if (aEnable == fIsShowingFloatControl) {
                return;
            }
            fToggles[3].setVisible(aEnable);
            if (aEnable) {
                int size = fArrangementComboBox.getItemCount();
                fArrangementComboBox.insertItemAt(fActions[3], size - 1);
            } else {
                fArrangementComboBox.removeItem(fActions[3]);
            }
            fIsShowingFloatControl = aEnable;
            updateControlsVisibility();
            revalidate();
            repaint();
        }
        
        /**
         * Both views hide when neither tiling nor floating is offered, leaving only the remaining
         * toggle and combobox items unseen.
         */
        void updateControlsVisibility() {
            boolean show = fIsShowingTileControls || fIsShowingFloatControl;
            fArrangementToolBar.setVisible(show);
            fArrangementComboBox.setVisible(show);
        }
               
        /**
         * The minimum width is the combobox's when tile controls show, since doLayout can fall
         * back to it; otherwise it is the toolbar's. Height is the larger of the toolbar and the
         * combobox plus 2.
         */
        public Dimension getMinimumSize() {
            Insets insets = getInsets();
            Dimension toolbarPref = fArrangementToolBar.getPreferredSize();
            Dimension comboboxPref = fArrangementComboBox.getPreferredSize();
            int width = fIsShowingTileControls ? comboboxPref.width : toolbarPref.width;
            return new Dimension(width + insets.left + insets.right, 
                                 Math.max(toolbarPref.height, comboboxPref.height + 2));
        }

        public Dimension getPreferredSize() {
            Insets insets = getInsets();
            Dimension toolbarPref = fArrangementToolBar.getPreferredSize();
            Dimension comboboxPref = fArrangementComboBox.getPreferredSize();
            return new Dimension(toolbarPref.width + insets.left + insets.right, 
                                 Math.max(toolbarPref.height, comboboxPref.height + 2));
        }

        /**
         * A fixed 2-pixel right inset, used by both size calculations and doLayout.
         */
        public Insets getInsets() {
            return new Insets(0, 0, 0, 2);
        }
        
        /**
         * Example: width 100 leaves 98 after the right inset. If the toolbar wants 120, the
         * combobox (say 40 wide) is placed at x 58, one pixel down and four pixels shorter, and
         * the toolbar moves to x 101, outside the panel. Otherwise the toolbar is right-aligned
         * and the combobox is parked there instead.
         */
        public void doLayout() {
            Insets insets = getInsets();
            Dimension toolbarPref = fArrangementToolBar.getPreferredSize();
            int xtb = insets.left,
                wtb = toolbarPref.width,
                xcb = getWidth() - insets.right,
                wcb = fArrangementComboBox.getPreferredSize().width,
                y = insets.top,
                h = getHeight() - insets.top - insets.bottom;

            if (xcb - xtb < toolbarPref.width) {
                fArrangementComboBox.setBounds(xcb - wcb, y + 1, wcb, h - 4);
                fArrangementToolBar.setBounds(getWidth() + 1, y, wtb, h);
                xcb -= wcb;
            } else {
                fArrangementToolBar.setBounds(xcb - toolbarPref.width, y, wtb, h);
                fArrangementComboBox.setBounds(getWidth() + 1, y, wcb, h);
                xcb -= toolbarPref.width;
            }
        }

        /**
         * Detaches the shared listener from each action, since the actions belong to the document
         * container and outlive these controls.
         */
        void cleanup() {
            fArrangementToolBar.dispose();
            for (Action action : fActions) {
                action.removePropertyChangeListener(fSelectionListener);
            }
        }
    }

    /**
     * Draws only the action's icon. Tooltips are set from SHORT_DESCRIPTION and the selection
     * background is used only for popup rows (index 0 or more), not for the closed combobox, which
     * Swing renders with index -1.
     */
    private static class ArrangementIconRenderer extends MJPanel
                                                 implements ListCellRenderer {
        Icon fIcon;
        Color fBackground;

        ArrangementIconRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex,
                                boolean aIsSelected, boolean aCellHasFocus) {
            Action action = (Action)aValue;
            fIcon = (Icon)action.getValue(Action.SMALL_ICON);
            fBackground = (aIsSelected && aIndex >= 0 ? aList.getSelectionBackground()
                            : aList.getBackground());
            if (aIndex >= 0) aList.setToolTipText((String)action.getValue(Action.SHORT_DESCRIPTION));
            return this;
        }

        /**
         * Icon size plus 4 wide and 2 high; zero when there is no icon, which also makes
         * paintComponent draw nothing.
         */
        public Dimension getPreferredSize() {
            return fIcon != null ?
                new Dimension(fIcon.getIconWidth() + 4, fIcon.getIconHeight() + 2) :
                new Dimension(0, 0);
        }

        public void paintComponent(Graphics aGraphics) {
            if (fIcon != null) {
                aGraphics.setColor(fBackground);
                aGraphics.fillRect(0, 0, getWidth(), getHeight());
                // The icon is drawn one pixel lower on the Mac and one pixel higher elsewhere.
                fIcon.paintIcon(this, aGraphics, 0, PlatformInfo.isMacintosh() ? 1 : -1);
            }
        }
    }

    /**
     * Fires an action event whenever the popup closes without being cancelled, even if the
     * selection did not change. The pending flag is set when the popup opens and cleared on cancel
     * or on any fired event; a selection change that already fired therefore causes no second
     * event when the popup closes.
     */
    private static class SureFireComboBox extends MJComboBox implements PopupMenuListener {

        private boolean iActionPending;

        SureFireComboBox(Object [] aItems) {
            super(aItems);
            addPopupMenuListener(this);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            iActionPending = true;
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
            iActionPending = false;
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            if (iActionPending) {
                fireActionEvent();
            }
        }

        protected void fireActionEvent() {
            iActionPending = false;
            super.fireActionEvent();
        }
    }

    /**
     * Moves from the most recently selected document to the next one. If there is none after it,
     * it retries with null as the starting point. Nothing happens with no recent document or when
     * getNext returns null, as it does for a disabled group.
     */
    private class SelectNextAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent aEvent) {
            DTClient client = getDocumentContainer().getMostRecentlySelected();
            if (client != null) {
                DTClient next = (DTClient)getNext(client, true);
                if (next == null) {
                    next = (DTClient)getNext(null, true);
                }
                if (next != null) {
                    next.setSelected(true);
                }
            }
        }
    }
    
    /**
     * Same as SelectNextAction but uses getPrevious, with the same retry from null and the same
     * cases in which nothing happens.
     */
    private class SelectPreviousAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent aEvent) {
            DTClient client = getDocumentContainer().getMostRecentlySelected();
            if (client != null) {
                DTClient prev = (DTClient)getPrevious(client, true);
                if (prev == null) {
                    prev = (DTClient)getPrevious(null, true);
                }
                if (prev != null) {
                    prev.setSelected(true);
                }
            }
        }
    }
}
