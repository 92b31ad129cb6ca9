package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPanel;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Outer panel for one occupant. The title bar goes in NORTH and is created on first use. The root
 * pane in CENTER stacks the optional glass pane over the content pane, and the content pane holds
 * the tool bar container in its NORTH slot.
 */
abstract class DTInternalFrame extends MJPanel implements DTContainer, DTSelectable, ItemSelectable, PropertyChangeListener, DTMenuContributor {

    protected JComponent fRootPane;
    protected JComponent fGlassPane;
    protected JComponent fContentPane;
    protected DTTitleBar fTitleBar;
    protected DTToolBarContainer fToolBarContainer;

    private boolean fIsSelected;
    private boolean fIsTitleBarVisible;
    private boolean fIsBorderVisible;
    private boolean fIsGlassVisible;

    private ItemListener fSelectionListener;

    // Detector which handles drag gestures for the title bar of this component.
    private static DTDragDetector sTitleDragDetector = new TitleDragDetector();

    // Cached class object for DTToolBarContainer, resolved lazily.
    static Class fToolBarContainerClass;

    /**
     * Create the client's top-level container. It consists of a root pane
     * holding the content pane for the client, which in turn holds the
     * tool bar container.
     */
    public DTInternalFrame() {
        
        setLayout(new BorderLayout());
        setFocusable(false);
        
        // The root pane has no layout manager. RootPane.doLayout gives the content pane and the
        // glass pane its full bounds, so the two panes overlap exactly.
        fRootPane = new RootPane();
        fRootPane.setLayout(null);
        fContentPane = new JPanel();
        fContentPane.setLayout(new BorderLayout());
        fRootPane.add(fContentPane);
        add(fRootPane, BorderLayout.CENTER);
        
        fToolBarContainer = new DTToolBarContainer();
        fContentPane.add(fToolBarContainer, BorderLayout.NORTH);
        
        // An empty listener still turns on mouse events for the content pane. Clicks on its bare
        // areas therefore stop here instead of reaching the containers underneath.
        fContentPane.addMouseListener(new MouseAdapter() {});
        
        // this set up is really designed to prevent us from tabbing into the toolbars
        // unless we have to.
        fContentPane.setFocusTraversalPolicy(new CustomTraversalPolicy());
        // Making the content pane a focus cycle root lets CustomTraversalPolicy decide Tab order
        // for everything inside it.
        fContentPane.setFocusCycleRoot(true);
    }


    /**
     * Return the <code>DTOccupant</code> for which this object serves
     * as a contributor.
     *
     * @return the Occupant.
     */
    public abstract DTOccupant getOccupant();

    abstract DTClient getTopClient();

    /**
     * Can we move the occupied component using the keyboard?
     *
     * @return true if the component can be moved with the keyboard.
     *
     * @see DTKeyControlledMover
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
	return false;
    }

    /**
     * Start moving the occupied component using the keyboard. This gives
     * us a chance to set up appropriately in order to support (or not)
     * subsequent keystroke and mouse actions.
     *
     * @see DTKeyControlledMover
     */
    public void startKeyMove(DTOccupant occupant) {
    }

    /**
     * Can we resize the occupied component using the keyboard?
     *
     * @return true if the component can be resized with the keyboard.
     *
     * @see DTKeyControlledResizer
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
	return false;
    }

    /**
     * Start resizing the occupied component using the keyboard. This gives
     * us a chance to set up appropriately in order to support (or not)
     * subsequent keystroke and mouse actions.
     *
     * @see DTKeyControlledResizer
     */
    public void startKeyResize(DTOccupant occupant) {
    }

    /**
     * Add an <code>ItemListener</code> to the selectable object.
     *
     * @param l The listener to add.
     */
    public synchronized void addItemListener(ItemListener l) {
        // The multicaster chains listeners and returns null once the last one is removed;
        // setSelected relies on that null to skip building an event.
        fSelectionListener = AWTEventMulticaster.add(fSelectionListener, l);
    }

    /**
     * Remove an <code>ItemListener</code> from the selectable object.
     *
     * @param l
     *            The listener to remove.
     */
    public synchronized void removeItemListener(ItemListener l) {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, l);
    }

    /**
     * Get objects selected in the component.
     *
     * @return An array containing the object, or <code>null</code> if it is
     *         not selected.
     */
    public Object[] getSelectedObjects() {
        // Per ItemSelectable, an unselected frame returns null rather than an empty array.
        Object[] objects = null;

        if (fIsSelected) {
            objects = new Object[1];
        	objects[0] = this;
        }

        return objects;
    }


    /**
     * Return the <code>DTTitleBar</code> for this frame. The title bar
     * is constructed on demand.
     *
     * @return The <code>DTTitleBar</code> for this instance.
     */
    DTTitleBar getTitleBar() {
        // Any caller of this getter, including getMinimumVisibleSize and the keyboard mover,
        // creates the title bar and adds it to the frame if it does not exist yet.
        if (fTitleBar == null) {
            fTitleBar = createTitleBar();
            configureTitleBar(fTitleBar);
            add(fTitleBar, BorderLayout.NORTH);
        }
        return fTitleBar;
    }

    protected DTTitleBar createTitleBar() {
    	return new DTTitleBar();
    }
    
    /**
     * Configure the title bar when it is created. This should be overridden
     * by subclasses, if any, of <code>DTInternalFrame</code>, but calling
     * the super version of this method prevents you from having to do all of
     * this work.
     *
     * @param titleBar The title bar to configure.
     */
    protected void configureTitleBar(DTTitleBar titleBar) {

        titleBar.setIsDocked(true);
        // One static detector serves every frame. It finds the frame for each drag through the
        // event source, not through its own fields.
        titleBar.addMouseListener(sTitleDragDetector);
        titleBar.addMouseMotionListener(sTitleDragDetector);
        // Current state is copied in here because setSelected and setTitleBarVisible skip the bar
        // while it is still null.
        titleBar.setActive(fIsSelected);
        titleBar.setVisible(fIsTitleBarVisible);
    }



    /**
     * Set the <code>ActionListener</code> for the "dock" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setDockListener(ActionListener l) {
        getTitleBar().setDockListener(l, false);
    }

    /**
     * Set the <code>ActionListener</code> for the "undock" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setUndockListener(ActionListener l) {
        getTitleBar().setDockListener(l, true);
    }

    /**
     * Set the <code>ActionListener</code> for the "minimize" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setMinimizeListener(ActionListener l) {
        getTitleBar().setMinimizeListener(l);
    }

    /**
     * Set the <code>ActionListener</code> for the "maximize" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setMaximizeListener(ActionListener l) {
        getTitleBar().setMaximizeListener(l, false);
    }

    /**
     * Set the <code>ActionListener</code> for the "restore" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setRestoreListener(ActionListener l) {
        getTitleBar().setMaximizeListener(l, true);
    }

    /**
     * Set the <code>ActionListener</code> for the "close" button on the
     * title bar. This will affect the title bar for this instance only.
     *
     * @param l The listener to set.
     */
    void setCloseListener(ActionListener l) {
        getTitleBar().setCloseListener(l);
    }

    /**
     * Specify whether we are selected in the desktop.
     *
     * @param isSelected If <code>true</code>, this object is selected.
     */
    public void setSelected(boolean isSelected) {

        // Repeated calls with the same value do nothing, so listeners only ever see real
        // transitions.
        if (isSelected != fIsSelected) {

            fIsSelected = isSelected;

            if (fTitleBar != null)
                fTitleBar.setActive(isSelected);

            // Only selection-dependent borders draw differently when selected, so other borders
            // are not repainted.
            Border border = getBorder();

            if (border instanceof DTBorderFactory.SelectionDependent) {
                repaint();
            }

            // Notify listeners about state change
            if (fSelectionListener != null) {
                int selected = isSelected ? ItemEvent.SELECTED
                        : ItemEvent.DESELECTED;
                // The event's item is the frame itself, matching what getSelectedObjects returns.
                ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, selected);
                fSelectionListener.itemStateChanged(event);
            }
        }
    }

    /**
     * Is this component currently selected?
     *
     * @return true if the component is selected.
     */
    public boolean isSelected() {
        return fIsSelected;
    }

    /**
     * Set whether we should show our title bar. The default behavior
     * is to hide the title bar.
     *
     * @param isVisible If <code>true</code>, this object should show
     *                         its title bar.
     */
    void setTitleBarVisible(boolean isVisible) {
        if (fIsTitleBarVisible != isVisible) {
            fIsTitleBarVisible = isVisible;
            // Hiding a title bar that was never created does not create it; showing one does.
            if (isVisible || fTitleBar != null) {
                getTitleBar().setVisible(isVisible);
            }
        }
    }

    /**
     * Return the visibility status for our title bar.
     *
     * @return True if the title bar is showing.
     */
    boolean isTitleBarVisible() {
        return fIsTitleBarVisible;
    }

    /**
     * Set whether we should show our border.
     *
     * @param isVisible If <code>true</code>, this object should show
     *                         its border.
     */
    void setBorderVisible(boolean isVisible) {
        if (fIsBorderVisible != isVisible) {
            fIsBorderVisible = isVisible;
            if (isVisible) {
                // A new frame border is created every time the border is shown.
                setBorder(DTBorderFactory.createFrameBorder());
            } else {
                setBorder(null);
            }
        }
    }

    /**
     * Return the visibility status for our border.
     *
     * @return True if the border is showing.
     */
    boolean isBorderVisible() {
        return fIsBorderVisible;
    }



    boolean hasToolBar() {
        return (fToolBarContainer.getComponentCount() > 0);
    }

    /**
     * Set tool bar <code>i</code> visible or not visible, depending on the
     * state of <code>isVisible</code>
     *
     * @param i
     * @param isVisible
     */
    void setToolBarVisible(int i, boolean isVisible) {
        fToolBarContainer.setToolBarVisible(i, isVisible);
    }

    /**
     * Is tool bar <code>i</code> visible?
     *
     * @param i
     * @return true if the tool bar at index <code>i</code> is visible
     */
    boolean isToolBarVisible(int i) {
        return fToolBarContainer.isToolBarVisible(i);
    }

    /**
     * Is at least one toolbar visible?
     *
     * @return true if at least one toolbar is visible
     * @see #isToolBarVisible
     */
    boolean isAnyToolBarVisible() {
        return fToolBarContainer.isAnyToolBarVisible();
    }

    /**
     * Install a tool bar.
     *
     * @param toolBar The tool bar to add.
     * @param group The group for this toolBar.
     */
    protected void addToolBar(final JToolBar toolBar, final String group) {
        if (toolBar != null) {
            fToolBarContainer.addToolBar(toolBar, group);
        }
    }

    /**
     * Remove any tool bars which are installed for this frame. It is safe
     * to call this method at any time.
     */
    protected void removeToolBars() {

        // Repeatedly removes index 0 until the count reaches zero, so an empty container is a
        // no-op.
        while (fToolBarContainer.getToolBarCount() > 0) {
        	fToolBarContainer.removeToolBar(0);
        }
    }

    DTToolBarContainer getToolBarContainer() {
        return fToolBarContainer;
    }

    /**
     * Specify whether we show our glass pane. The glass pane lies over
     * the content pane in the root pane.
     *
     * @param isVisible If <code>true</code>, this object should show
     *                         its glass pane.
     */
    void setGlassVisible(boolean isVisible) {
        if (fIsGlassVisible != isVisible) {
            fIsGlassVisible = isVisible;
            // The glass pane is created only the first time it is shown. Adding it at index 0 puts
            // it above the content pane in z-order, and it is added hidden, then shown by the line
            // below.
            if (isVisible && fGlassPane == null) {
                // Install the glass pane the first time we need it. Its
                // bounds are the same as our contents.
                fGlassPane = new JPanel();
                fGlassPane.setOpaque(false);
                fGlassPane.setVisible(false);
                fRootPane.add(fGlassPane, 0);
            }
            if (fGlassPane != null) {
                fGlassPane.setVisible(isVisible);
            }
        }
    }

    /**
     * Return the visibility status for our glass pane.
     *
     * @return True if the glass pane is showing.
     */
    boolean isGlassVisible() {
        return fIsGlassVisible;
    }

    // Allow this frame to shrink to nothing.

    public Dimension getMinimumSize() {
        // A zero minimum lets the layout collapse this frame completely.
        return new Dimension(0,0);
    }

    /**
     * Get the minimum visible size for the title bar and toolbar container. These
     * represent UI elements you might reasonably want to get at to relocate this
     * occupant.
     *
     * @return Dimension smallest size to allow visibility of title bar and tool bars
     */
    Dimension getMinimumVisibleSize() {
        // This creates the title bar if it is missing. Example: title bar height 20 plus tool bars
        // 30 plus the margin 25 gives 75. The tool bar height is a double and is truncated when
        // added to the int.
        Dimension minimumVisibleSize = getTitleBar().getPreferredSize();
        minimumVisibleSize.height += getToolBarContainer().getPreferredSize().getHeight();
        minimumVisibleSize.height += 25;  //  Additional vertical margin
        return minimumVisibleSize;
    }



    public void contributeToMenu(JPopupMenu popup, MouseEvent event) {

        // Toggles are added only when the container offers them and holds at least one tool bar. A
        // separator goes in only if the popup already has items. Each check box is bound to one
        // tool bar's toggle action.
        boolean add = fToolBarContainer.offerToggles() && (fToolBarContainer.getToolBarCount() > 0);

        if (add) {
            if (popup.getComponentCount() > 0) {
                popup.addSeparator();
            }
            for (int i = 0, max = fToolBarContainer.getToolBarCount(); i < max; i++) {
                popup.add(new MJCheckBoxMenuItem(fToolBarContainer.getToggleAction(i)));
            }
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the call can sit inside
     * an expression.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }        
    
    /**
     * Drags started on a title bar. fFloatingDrag marks a drag of a client in a non-maximized
     * floating location; it suppresses the hint and is cleared on release.
     */
    private static class TitleDragDetector extends DTDragDetector {

        private boolean fFloatingDrag;

        protected Object getLoad(MouseEvent e) {
            // The source is always a title bar whose parent is the frame, because getTitleBar adds
            // the bar to the frame itself.
            return ((DTInternalFrame) ((DTTitleBar) e.getSource()).getParent()).getOccupant();
        }

        protected void startDrag(MouseEvent e) {
            if (fLoad instanceof DTClient) {
                DTClient load = (DTClient) fLoad;
                // Clients that are docked, or floating but maximized, are handed to their
                // container's drag. Any other floating client only sets the flag, and no container
                // drag starts.
                if (!(load.getLocation() instanceof DTFloatingLocation) ||
                        (((DTFloatingLocation) load.getLocation()).isMaximized())) {
                    DTContainer container = ((DTOccupant) fLoad).getLocation().getContainer();
                    if (container instanceof DTNestingContainer) {
                        ((DTNestingContainer) container).startDrag(fLoad, (Component) e.getSource());
                    }
                    else if (container instanceof DTDocumentContainer) {
                        ((DTDocumentContainer) container).startClientDrag(
                                (DTClient) fLoad, (Component) e.getSource());
                    }
                } else {
                    fFloatingDrag = true;
                }
            } else {
                // Occupants that are not clients always go to their container.
                DTContainer container = ((DTOccupant) fLoad).getLocation().getContainer();
                if (container instanceof DTNestingContainer) {
                    ((DTNestingContainer) container).startDrag(fLoad, (Component) e.getSource());
                }
                else if (container instanceof DTDocumentContainer) {
                    ((DTDocumentContainer) container).startClientDrag(
                            (DTClient) fLoad, (Component) e.getSource());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Super runs first, so any hint lookup during the release still sees the flag.
            super.mouseReleased(e);
            fFloatingDrag = false;
        }

        protected String getHint(MouseEvent e) {
            return fFloatingDrag ? null : super.getHint(e);
        }
    }

    class RootPane extends MJPanel {
        
        /**
         * The glass pane does not contribute to the preferred size.
         */
        public Dimension getPreferredSize() {
            return fContentPane.getPreferredSize();
        }
        
        public void doLayout() {
            if (fGlassPane != null) {
                fGlassPane.setBounds(0, 0, getWidth(), getHeight());   
            }
            fContentPane.setBounds(0, 0, getWidth(), getHeight());
        }
    }
    
    private class CustomTraversalPolicy extends LayoutFocusTraversalPolicy {
        
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            Component next = super.getComponentAfter(aContainer, aComponent);
            // Only traversal directly inside the content pane is adjusted.
            if (aContainer == fContentPane) {
                // The class object is looked up once and cached in a static field.
                DTToolBarContainer tbAncestor = (DTToolBarContainer) SwingUtilities
                        .getAncestorOfClass(fToolBarContainerClass == null ? (fToolBarContainerClass = classForName("com.mathworks.mwswing.desk.DTToolBarContainer")) : fToolBarContainerClass, aComponent);
                // Tabbing past the last tool bar would wrap to the content pane's first component.
                // Instead, focus goes to the top client's component when there is one.
                if (tbAncestor == fToolBarContainer && next == getFirstComponent(aContainer) && getTopClient() != null) {
                    // leaving the tool bars wraps to the top client's component
                    // rather than the first component of the content pane.
                    next = getTopClient().getComponent();
                }
            }
            return next;
        }
        
    }
}
