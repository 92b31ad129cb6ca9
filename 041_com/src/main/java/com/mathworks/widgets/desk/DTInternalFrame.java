/*
 * Provides the shared shell for a desktop frame: a layered pane with no layout manager whose
 * doLayout stacks an optional title bar above a content panel, floats an optional control palette
 * in the palette layer, and covers everything with a dimming glass pane while the frame is
 * disabled. The title bar is built lazily through getTitleBar, createTitleBar and
 * configureTitleBar, and its buttons are bound to occupant actions gated by local allowance flags
 * and the occupant's permissions. Occupant property changes rebind those buttons. Selection state
 * lives in fIsSelected, is mirrored onto the title bar and is reported to item listeners. The
 * frame also contributes context menu items and starts drags from its title bar.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

/**
 * Subclasses supply the occupant and the client on top; most title bar and menu logic here calls
 * getOccupant repeatedly, so its result should stay stable while a title bar exists.
 */
abstract class DTInternalFrame extends MJLayeredPane
                               implements DTContainer,
                                          DTSelectable,
                                          ItemSelectable,
                                          PropertyChangeListener,
                                          DTMenuContributor

{
    /**
     * Null until getTitleBar first runs. doLayout places it only while this frame is its parent,
     * so a borrowed title bar is skipped.
     */
    protected DTTitleBar fTitleBar;
    /**
     * BorderLayout panel holding the toolbar container in its north area, with client content
     * added by subclasses; it is its own focus cycle root.
     */
    protected JComponent fContentPane;
    /**
     * Non-null exactly while the frame is disabled; isFrameEnabled is derived from this alone.
     */
    protected JComponent fGlassPane;
    protected DTToolBarContainer fToolBarContainer;
    /**
     * Optional overlay placed by doLayout near the content's top right; null when absent.
     */
    protected JComponent fControlPalette;

    // Property to determine if the close button is visible in the titlebar
    protected boolean fTitleBarCloseAllowed = true;
    // Property to determine if the minimize button is visible in the titlebar
    protected boolean fTitleBarMinimizeAllowed = true;
    // Property to determine if the maximize/restore button is visible in the titlebar
    protected boolean fTitleBarMaximizeAllowed = true;
    // Property to determine if dragging is allowed on the titlebar
    protected boolean fTitleBarDragAllowed = true;

    /**
     * Remembered border, kept even while hidden so setBorderVisible can reapply it.
     */
    private Border fBorder;
    private boolean fIsSelected;
    /**
     * Requested title bar visibility, applied to an existing bar at once or to a new bar by
     * configureTitleBar.
     */
    private boolean fIsTitleBarVisible;
    private boolean fIsBorderVisible;
    /**
     * Chain of item listeners built with AWTEventMulticaster; null when no listener is registered.
     */
    private ItemListener fSelectionListener;
    /**
     * Created on first need and reused, so the same instance can be added to and removed from the
     * title bar.
     */
    private TitleDragDetector fTitleDragDetector;

    /**
     * Client property key under which the scroll pane stores its vertical scroll bar listener, so
     * removeControlPalette can find and detach it.
     */
    private static final String SCROLL_BAR_LISTENER_KEY = "scroll-bar-listener-key";
    /**
     * Resolution-scaled pixel offsets used only when placing the control palette: vertical steps
     * past a table header, toolbar or message bar, and a horizontal step for a visible vertical
     * scroll bar.
     */
    private static final int TABLE_HEADER_HEIGHT = ResolutionUtils.scaleSize(24);
    private static final int TOOL_BAR_HEIGHT = ResolutionUtils.scaleSize(22);
    private static final int MESSAGE_BAR_HEIGHT = ResolutionUtils.scaleSize(24);
    private static final int SCROLL_BAR_WIDTH = ResolutionUtils.scaleSize(18);

    public DTInternalFrame()
    {
        // No layout manager, because doLayout sets every child's bounds by hand.
        setLayout(null);
        setFocusable(false);
        fContentPane = new JPanel();
        fContentPane.setLayout(new BorderLayout());
        add(fContentPane);

        fToolBarContainer = new DTToolBarContainer();
        fContentPane.add(fToolBarContainer, BorderLayout.NORTH);

        // An empty listener is enough to make the content panel the target of mouse events over
        // it, so they are not delivered to this frame or its ancestors.
        fContentPane.addMouseListener(new MouseAdapter() { });

        // Making the content panel a focus cycle root with the custom policy keeps Tab traversal
        // inside the frame and routes it from the toolbars into the top client.
        fContentPane.setFocusTraversalPolicy(new CustomTraversalPolicy());
        fContentPane.setFocusCycleRoot(true);
    }

    public abstract DTOccupant getOccupant();

    // Client that is currently on top in this frame.
    abstract DTClient getTopClient();

    /**
     * Forward traversal from a component inside this frame's toolbar container that would wrap to
     * the first component of the cycle goes to the top client's component instead, if there is a
     * top client; other moves use the layout policy unchanged.
     */
    private class CustomTraversalPolicy extends LayoutFocusTraversalPolicy
    {
        public Component getComponentAfter(Container focusCycleRoot,
                                           Component aComponent)
        {
            Component c = super.getComponentAfter(focusCycleRoot, aComponent);
            if ( focusCycleRoot == fContentPane )
            {
                DTToolBarContainer toolBarContainer =
                    (DTToolBarContainer)SwingUtilities.getAncestorOfClass(
                        DTToolBarContainer.class, aComponent);
                // Identity comparison, so a component inside some other, nested toolbar container
                // does not trigger the redirect.
                if ( toolBarContainer == fToolBarContainer )
                {
                    if ( c == getFirstComponent(focusCycleRoot) &&
                         DTInternalFrame.this.getTopClient() != null )
                    {
                        c = DTInternalFrame.this.getTopClient().getComponent();
                    }
                }
            }
            return c;
        }
    }

    // == Methods from interface DTContainer =================================|

    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        // Keyboard move and resize are not offered by this frame, and the matching start methods
        // below do nothing.
        return false;
    }

    public void startKeyMove(DTOccupant occupant)
    {
    }

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return false;
    }

    public void startKeyResize(DTOccupant occupant)
    {
    }

    // == Methods from interface DTSelectable ================================|

    public synchronized void addItemListener(ItemListener selectionListener)
    {
        // Synchronized so that concurrent add and remove calls do not lose an update to the
        // multicaster chain.
        fSelectionListener =
            AWTEventMulticaster.add(fSelectionListener, selectionListener);
    }

    public synchronized void removeItemListener(ItemListener selectionListener)
    {
        fSelectionListener =
            AWTEventMulticaster.remove(fSelectionListener, selectionListener);
    }

    // == Methods from interface ItemSelectable ================================|

    public Object[] getSelectedObjects()
    {
        // Returns null when unselected, otherwise a one-element array holding this frame.
        Object[] selectedObjects = null;
        if ( fIsSelected )
        {
            selectedObjects = new Object[1];
            selectedObjects[0] = this;
        }
        return selectedObjects;
    }

    // == DTInternalFrame ====================================================|

    DTTitleBar getTitleBar()
    {
        // Built, configured and added as a child only on the first call; later calls return the
        // same instance.
        if ( fTitleBar == null )
        {
            fTitleBar = createTitleBar();
            configureTitleBar(fTitleBar);
            add(fTitleBar);
        }
        return fTitleBar;
    }

    /**
     * Create the default titlebar.
     */
    protected DTTitleBar createTitleBar()
    {
        // Without an occupant there are no actions to bind, so no title bar is built.
        if ( getOccupant() == null )
        {
            return null;
        }

        // Each action is null when not allowed, which leaves that button without an action.
        Action undockAction = getTitleBarUndockAction();
        Action closeAction = getTitleBarCloseAction();
        Action minimizeAction = getTitleBarMinimizeAction();
        Action maximizeAction= getTitleBarMaximizeAction();

        return new DTTitleBar(undockAction,
                              minimizeAction,
                              maximizeAction,
                              closeAction,
                              true,
                              false,
                              getOccupant().getDesktop().useToolstrip(),
                              getOccupant().getName());
    }

    /**
     * Apply default titlebar configuration.
     */
    protected void configureTitleBar(DTTitleBar titleBar)
    {
        // Selection is handled by TitleMouseListener; drag detection is added separately only when
        // allowed.
        titleBar.setIsDocked(true);
        titleBar.addMouseListener(new TitleMouseListener());

        // Configure Titlebar Drag detection
        if ( fTitleBarDragAllowed )
        {
            // Reuse an existing detector so setTitleBarDragAllowed later removes the same instance
            // that was added.
            if ( fTitleDragDetector == null )
            {
                fTitleDragDetector = new TitleDragDetector();
            }
            titleBar.addMouseListener(fTitleDragDetector);
            titleBar.addMouseMotionListener(fTitleDragDetector);
        }

        // Selection and visibility may have been set before the title bar existed, because
        // setSelected and setTitleBarVisible only touch an existing bar, so the current state is
        // copied here.
        titleBar.setActive(fIsSelected);
        titleBar.setVisible(fIsTitleBarVisible);

        // The condensed action menu appears only when the desktop condenses title actions and the
        // occupant is a singleton.
        titleBar.setShowActionMenu(getOccupant().getDesktop().condenseTitleActions()
                                   && (getOccupant().isSingleton()));

    }

    /**
     * Returns the default Action for Titlebar Close button.
     */
    protected Action getTitleBarCloseAction()
    {
        // Three gates apply: the local allowance flag, the presence of an occupant, and the
        // occupant's own permission; if any fails the button gets null.
        return ( fTitleBarCloseAllowed &&
                 getOccupant() != null &&
                 getOccupant().permitUserClose() ) ?
                    getOccupant().getCloseAction() : null;
    }

    /**
     * Returns the default Action for the Titlebar Undock button.
     */
    protected Action getTitleBarUndockAction()
    {
        // Unlike close, minimize and maximize, undock has no local allowance flag and depends only
        // on the occupant.
        return ( getOccupant() != null && getOccupant().permitUserUndock() ) ?
               getOccupant().getUndockAction() : null;
    }

    /**
     * Returns the default Action for Titlebar Minimize button.
     */
    protected Action getTitleBarMinimizeAction()
    {
        return ( fTitleBarMinimizeAllowed &&
                 getOccupant() != null &&
                 getOccupant().permitUserMinimize() ) ?
                    getOccupant().getMinimizeAction() : null;
    }

    /**
     * Returns the default Action for Titlebar Maximize/Restore button.
     */
    protected Action getTitleBarMaximizeAction()
    {
        return ( fTitleBarMaximizeAllowed &&
                 getOccupant() != null &&
                 getOccupant().permitUserMaximize() ) ?
                    getOccupant().getMaximizeAction() : null;
    }

    /**
     * Set whether the Titlebar Close button is visible or not.
     */
    void setTitleBarCloseAllowed(boolean b)
    {
        fTitleBarCloseAllowed = b;

        // If the titlebar is already created, apply the property.
        // Otherwise, it will just go the defaults when it is created.
        if ( fTitleBar != null )
        {
            // The close button is rebound to the recomputed action, which becomes null when close
            // is now disallowed.
            fTitleBar.setCloseListener(getTitleBarCloseAction());
        }
    }

    /**
     * Set whether the Titlebar Minimize button is visible or not.
     */
    void setTitleBarMinimizeAllowed(boolean b)
    {
        fTitleBarMinimizeAllowed = b;

        // If the titlebar is already created, apply the property.
        // Otherwise, it will just go the defaults when it is created.
        if ( fTitleBar != null )
        {
            fTitleBar.setMinimizeListener(getTitleBarMinimizeAction());
        }
    }

    /**
     * Set whether the Titlebar Maximize/Restore button is visible or not.
     */
    void setTitleBarMaximizeAllowed(boolean b)
    {
        fTitleBarMaximizeAllowed = b;

        // If the titlebar is already created, apply the property.
        // Otherwise, it will just go the defaults when it is created.
        if ( fTitleBar != null )
        {
            // The second argument matches the one setRestoreListener passes as true, and it is
            // true here only when the occupant's location reports maximized.
            fTitleBar.setMaximizeListener(
                            getTitleBarMaximizeAction(),
                            getOccupant() != null &&
                            getOccupant().getLocation() != null &&
                            getOccupant().getLocation().isMaximized());
        }
    }

    /**
     * Set whether the restore button should be promoted in the titlebar.
     */
    void promoteTitleBarRestore(boolean b)
    {
        // If the titlebar is already created, apply the property.
        // Otherwise, it will just go the defaults when it is created.
        if ( fTitleBar != null )
        {
            fTitleBar.setPromoteRestore(b);
        }
    }

    /**
     * Set whether the Titlebar drag is allowed or not.
     */
    void setTitleBarDragAllowed(boolean b)
    {
        // If the titlebar is already created, apply the property.
        // Otherwise, it will just go the defaults when it is created.
        if (fTitleBar != null &&
            b != fTitleBarDragAllowed )
        {
            // Compares against the old flag, so the field is assigned only after this block;
            // listeners are added or removed only on a real change and only when a title bar
            // already exists.
            if ( b )
            {
                if ( fTitleDragDetector == null )
                {
                    fTitleDragDetector = new TitleDragDetector();
                }
                fTitleBar.addMouseListener(fTitleDragDetector);
                fTitleBar.addMouseMotionListener(fTitleDragDetector);
                // Re-enables a detector that an earlier call disabled.
                fTitleDragDetector.setEnabled(true);
            }
            else if ( fTitleDragDetector != null )
            {
                fTitleBar.removeMouseListener(fTitleDragDetector);
                fTitleBar.removeMouseMotionListener(fTitleDragDetector);
                fTitleDragDetector.setEnabled(false);
            }
        }
        fTitleBarDragAllowed = b;
    }

    /**
     * Pressing the title bar away from its icons selects the occupant, and focus is requested only
     * once the button is released.
     */
    private class TitleMouseListener extends MouseAdapter
    {
        boolean fFocusIsPending;

        public void mousePressed(final MouseEvent e)
        {
            // Popup triggers and popup precursors are skipped so that opening a context menu does
            // not select the frame; presses on an already selected occupant are ignored as well.
            if ( !e.isPopupTrigger() &&
                 !MJUtilities.isPopupPrecursor(e) &&
                 !getOccupant().isSelected() &&
                 // If a title button is pressed,
                 // don't make it the active DTInternalFrame!
                 !fTitleBar.isOnIcon(e.getX(), e.getY()) )
            {
                getOccupant().setSelected(true, false);
                // Request focus *after* the click is complete.
                fFocusIsPending = true;
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Focus is requested only for a press that caused a selection.
            if ( fFocusIsPending )
            {
                getOccupant().requestFocusLater();
                fFocusIsPending = false;
            }
        }
    }


    /**
     * Detach the title bar from this frame so that it can be displayed elsewhere.
     */
    DTTitleBar borrowTitleBar()
    {
        // getTitleBar creates the bar if needed, so borrowing works before the frame was ever
        // shown; once removed, doLayout stops positioning it.
        DTTitleBar titleBar = getTitleBar();
        remove(titleBar);
        return titleBar;
    }

    /**
     * Return the title bar that was borrowed.
     */
    void returnTitleBar(DTTitleBar titleBar)
    {
        // The field, not the argument, is re-added, so returning null still puts this frame's own
        // title bar back.
        assert (titleBar == null) || (titleBar==fTitleBar);
        add(fTitleBar, BorderLayout.NORTH);
    }

    /**
     * Set the selection state of the internal frame.
     */
    public void setSelected(boolean flag)
    {
        // Acts only on a real change, so listeners never receive a repeated SELECTED or
        // DESELECTED.
        if ( flag != fIsSelected )
        {
            fIsSelected = flag;

            if ( fTitleBar != null )
            {
                fTitleBar.setActive(flag);
            }

            // A repaint is needed only when the border's look depends on the selection.
            if ( getBorder() instanceof DTBorderFactory.SelectionDependent )
            {
                repaint();
            }

            if ( fSelectionListener != null )
            {
                // Create a selection event & dispatch it
                int selectionType = fIsSelected ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
                // The event's item and source are both this frame; the state reports the new
                // selection.
                ItemEvent selection =
                    new ItemEvent(this,
                                  ItemEvent.ITEM_STATE_CHANGED,
                                  this,  // State change affects the internal frame
                                  selectionType);
                fSelectionListener.itemStateChanged(selection);
            }
        }
    }

    public boolean isSelected()
    {
        return fIsSelected;
    }

    public boolean isConsideringSelection()
    {
        // Delegates to the occupant and reports false when there is none.
        DTOccupant occupant = getOccupant();
        return occupant != null && occupant.isConsideringSelection();
    }

    public void setConsideringSelection(boolean flag)
    {
        DTOccupant occupant = getOccupant();
        if ( occupant != null )
        {
            occupant.setConsideringSelection(flag);
        }
    }

    void setFrameEnabled(boolean enabled)
    {
        // Enabling removes the glass pane and disabling creates a new one; a request matching the
        // current state does nothing.
        if ( isFrameEnabled() != enabled )
        {
            if ( enabled )
            {
                remove(fGlassPane);
                fGlassPane = null;
            }
            else
            {
                // Paints a partly transparent black layer over the whole frame to dim it.
                fGlassPane = new MJComponent()
                {
                    public void paint(Graphics g)
                    {
                        g.setColor(new Color(0, 0, 0, 96));
                        g.fillRect(0, 0, getWidth(), getHeight());
                    }
                };

                // Empty listeners make the overlay the target of mouse clicks and motion, so
                // nothing underneath responds while disabled.
                MouseInputAdapter glassPaneMouseAdapter = new MouseInputAdapter() {};
                fGlassPane.addMouseListener(glassPaneMouseAdapter);
                fGlassPane.addMouseMotionListener(glassPaneMouseAdapter);
                // POPUP_LAYER lies above the default and palette layers, so the overlay also
                // covers the control palette.
                add(fGlassPane, JLayeredPane.POPUP_LAYER);
            }

            // doLayout sizes the glass pane to the full frame, so layout must run after it is
            // added.
            revalidate();
            repaint();
        }
    }

    boolean isFrameEnabled()
    {
        return fGlassPane == null;
    }

    void setDockListener(ActionListener l)
    {
        // These delegates create the title bar if needed; the boolean selects undock over dock
        // here and restore over maximize in the maximize calls below.
        getTitleBar().setDockListener(l, false);
    }

    void setUndockListener(ActionListener l)
    {
        getTitleBar().setDockListener(l, true);
    }

    void setMinimizeListener(ActionListener l)
    {
        getTitleBar().setMinimizeListener(l);
    }

    void setMaximizeListener(ActionListener l)
    {
        getTitleBar().setMaximizeListener(l, false);
    }

    void setRestoreListener(ActionListener l)
    {
        getTitleBar().setMaximizeListener(l, true);
    }

    void setCloseListener(ActionListener l)
    {
        getTitleBar().setCloseListener(l);
    }

    void setTitleBarVisible(boolean flag)
    {
        if ( fIsTitleBarVisible != flag )
        {
            fIsTitleBarVisible = flag;

            // Hiding never creates a title bar; showing creates one if missing, and
            // configureTitleBar already copies the new flag into it.
            if ( flag || fTitleBar != null )
            {
                getTitleBar().setVisible(flag);
            }
        }
    }

    boolean isTitleBarVisible()
    {
        return fIsTitleBarVisible;
    }

    void setBorderVisible(boolean isVisible)
    {
        if ( fIsBorderVisible != isVisible )
        {
            fIsBorderVisible = isVisible;
            if ( isVisible )
            {
                // Hiding sets the Swing border to null while fBorder keeps the chosen one for
                // reuse.
                setBorder(fBorder);
            }
            else
            {
                setBorder(null);
            }
        }
    }

    boolean isBorderVisible()
    {
        return fIsBorderVisible;
    }

    void setBorderType(boolean isFrameBorder)
    {
        // The factory picks a free-floating or docked border depending on the argument and on
        // whether the desktop uses the toolstrip.
        boolean useToolstrip = getOccupant().getDesktop().useToolstrip();
        Border border =
            isFrameBorder ?
                DTBorderFactory.createFrameBorder(useToolstrip) :
                DTBorderFactory.createDockedFrameBorder(useToolstrip);

        // Compared by identity, so the border is replaced whenever the factory returns a different
        // object; while hidden it is only remembered.
        if ( border != fBorder )
        {
            fBorder = border;
            if ( fIsBorderVisible )
            {
                setBorder(fBorder);
            }
        }
    }

    boolean hasToolBar()
    {
        // Counts the container's children, so it is true even when every toolbar is hidden.
        return fToolBarContainer.getComponentCount() > 0;
    }

    boolean isAnyToolBarVisible()
    {
        return fToolBarContainer.isAnyToolBarVisible();
    }

    protected void addToolBar(JToolBar toolbar,
                              String className,
                              String name)
    {
        // A null toolbar is ignored.
        if ( toolbar != null )
        {
            fToolBarContainer.addToolBar(toolbar, className, name);
        }
    }

    protected void removeToolBars()
    {
        // Also clears the toolbar alternative so nothing stands in for the removed toolbars.
        fToolBarContainer.removeAllToolBars();
        fToolBarContainer.setToolBarAlternative(null);
    }

    DTToolBarContainer getToolBarContainer()
    {
        return fToolBarContainer;
    }

    /**
     * The palette goes into the palette layer above the content. The first visible scroll pane
     * within a shallow depth gets a listener on its vertical scroll bar, because doLayout shifts
     * the palette left by SCROLL_BAR_WIDTH while that bar is visible, and showing or hiding it
     * must trigger a new layout.
     */
    void addControlPalette(JComponent controlPalette)
    {
        fControlPalette = controlPalette;
        add(fControlPalette, JLayeredPane.PALETTE_LAYER);

        JScrollPane scrollPane = (JScrollPane)getDescendantOfClass(fContentPane, JScrollPane.class, 2);
        if ( scrollPane != null )
        {
            ComponentAdapter listener = new ComponentAdapter()
            {
                public void componentShown(ComponentEvent e)
                {
                    revalidate();
                }

                public void componentHidden(ComponentEvent e)
                {
                    revalidate();
                }
            };

            scrollPane.getVerticalScrollBar().addComponentListener(listener);
            // The listener is stored on the scroll pane so removal can detach exactly this
            // instance.
            scrollPane.putClientProperty(SCROLL_BAR_LISTENER_KEY, listener);
        }
    }

    void removeControlPalette()
    {
        if ( fControlPalette != null )
        {
            remove(fControlPalette);
            fControlPalette = null;

            // The same search as in addControlPalette locates the scroll pane that holds the
            // stored listener.
            JScrollPane scrollPane = (JScrollPane)getDescendantOfClass(fContentPane, JScrollPane.class, 2);
            if ( scrollPane != null )
            {
                ComponentListener listener =
                    (ComponentListener)scrollPane.getClientProperty(SCROLL_BAR_LISTENER_KEY);
                if ( listener != null )
                {
                    scrollPane.getVerticalScrollBar().removeComponentListener(listener);
                    scrollPane.putClientProperty(SCROLL_BAR_LISTENER_KEY, null);
                }
            }
        }
    }

    public Dimension getMinimumSize()
    {
        // Starts from the title bar's sizing minimum; with a title bar the height becomes the
        // bar's minimum height plus the top inset, for example 20 plus 1 gives 21.
        Dimension min = new Dimension(DTTitleBar.SIZING_MINIMUM);

        if ( fTitleBar != null )
        {
            min.height = fTitleBar.getMinimumSize().height + getInsets().top;
        }

        return min;
    }

    Dimension getMinimumVisibleSize()
    {
        // The width is fixed at MIN_BAR_WIDTH, and the height adds the toolbar container's
        // preferred height and 25 more pixels to the title bar's minimum height; with a 20 pixel
        // bar and a 22 pixel toolbar the result is 67.
        Dimension min = getTitleBar().getMinimumSize();
        min.width = DTTitleBar.MIN_BAR_WIDTH;
        // The compound assignment casts the double height back to int, dropping any fraction.
        min.height += getToolBarContainer().getPreferredSize().getHeight();
        min.height += 25;
        return min;
    }

    /**
     * Adds the border insets, only while the border is shown, to the title bar height, only while
     * it is shown; a 1 pixel border with a 20 pixel title bar gives top 21 and the other sides 1.
     */
    Insets getDecorationInsets()
    {
        Border border = getBorder();
        Insets insets;
        if ( isBorderVisible() && border != null )
        {
            insets = border.getBorderInsets(this);
        }
        else
        {
            insets = new Insets(0, 0, 0, 0);
        }

        // This call creates the title bar if it does not exist yet.
        DTTitleBar titleBar = getTitleBar();
        if ( isTitleBarVisible() && titleBar != null )
        {
            insets.top += titleBar.getPreferredSize().height;
        }

        return insets;
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only respond to changes in our occupant.
        if ( event.getSource() != getOccupant() )
        {
            return;
        }

        // Without a title bar there is nothing to update; a bar created later reads the current
        // permissions itself.
        if ( fTitleBar == null )
        {
            return;
        }

        // The property name is matched as a literal string; the other branches compare against the
        // names of DTProperty constants.
        if ( "Occupant Considering Selection".equals(event.getPropertyName()) )
        {
            Boolean isConsidering = (Boolean)event.getNewValue();
            fTitleBar.setConsideringActivation(isConsidering.booleanValue());
            revalidate();
            repaint();
        }
        else if ( DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName()) )
        {
            fTitleBar.setCloseListener(getTitleBarCloseAction());
        }
        else if ( DTProperty.PERMIT_USER_UNDOCK.toString().equals(event.getPropertyName()) )
        {
            fTitleBar.setDockListener(getTitleBarUndockAction(), true);
        }
        else if ( DTProperty.PERMIT_USER_MINIMIZE.toString().equals(event.getPropertyName()) )
        {
            fTitleBar.setMinimizeListener(getTitleBarMinimizeAction());
        }
        else if ( DTProperty.PERMIT_USER_MAXIMIZE.toString().equals(event.getPropertyName()) )
        {
            // Passes whether the occupant is currently maximized, the same rule
            // setTitleBarMaximizeAllowed uses.
            fTitleBar.setMaximizeListener(getTitleBarMaximizeAction(),
                                          getOccupant().getLocation() != null &&
                                          getOccupant().getLocation().isMaximized());
        }
    }

    // == DTMenuContributor Methods ==========================================|

    public void contributeToMenu(JPopupMenu menu, MouseEvent mouseEvent)
    {
        // Move and resize actions are offered only when title actions are condensed and the
        // accessibility preference is on; disabled actions are left out.
        if (getOccupant().getDesktop().condenseTitleActions()
                && Prefs.getBooleanPref("GeneralEnableAccessibilityFeatures", false)) {
            Action a = getOccupant().getMoveAction();
            if (a.isEnabled()) {
                menu.add(a);
            }

            a = getOccupant().getResizeAction();
            if (a.isEnabled()) {
                menu.add(a);
            }
        }
        // Insertion position for the items below, so they appear in order at the top of the menu,
        // ahead of items already present.
        int menuIndex = 0;

        // Context menu items are only added for singletons and for
        // occupants that are not docked.
        if ( getOccupant().isSingleton() ||
             !getOccupant().getLocation().isDocked() )
        {
            // The copied context menu items and their trailing separator come first; the returned
            // index points just past them.
            menuIndex = contributeContextMenuItems(menu, menuIndex, getOccupant());

            // Toolstrip singleton clients also get Select All and Find, then a separator, then a
            // print group, all found among the client's context actions.
            if ( getOccupant().isSingleton() && getOccupant().getDesktop().useToolstrip() && getOccupant() instanceof DTClient)
            {
                List<Action> contextActionList = ((DTClient)getOccupant()).getContextActions();
                Action selectAllAction = findActionByTag(contextActionList,DTMenuMergeTag.SELECT_ALL);
                if ( selectAllAction != null ) {
                    menu.add( new MJMenuItem(selectAllAction), menuIndex++ );
                }

                Action findAction = findActionByTag(contextActionList,DTMenuMergeTag.FIND);
                if ( findAction != null ) {
                    menu.add( new MJMenuItem(findAction), menuIndex++ );
                }

                if ( ( selectAllAction != null || findAction != null ) ) {
                    // The separator is inserted only if at least one of the two items was added.
                    menu.insert(new JPopupMenu.Separator(), menuIndex++ );
                }

                //
                // Handle print/page setup in Toolstrip case
                //
                Action printAction = findActionByTag(contextActionList,DTMenuMergeTag.PRINT);
                // Print Selection and Page Setup are added only when a Print action exists, and a
                // separator closes the group at the next index.
                if ( printAction != null ) {
                    menu.add( new MJMenuItem(printAction), menuIndex++ );
                    Action printSelectionAction = findActionByTag(contextActionList,DTMenuMergeTag.PRINT_SELECTION);
                    if ( printSelectionAction != null ) {
                       menu.add( new MJMenuItem(printSelectionAction), menuIndex++ );
                    }
                    Action pageSetupAction = findActionByTag(contextActionList,DTMenuMergeTag.PAGE_SETUP);
                    if ( pageSetupAction != null ) {
                        menu.add( new MJMenuItem(pageSetupAction), menuIndex++ );
                    }

                    menu.insert(new JPopupMenu.Separator(), menuIndex );
                }
            }
        }

        // Insert tool bar menu items.
        if ( fToolBarContainer.offerToggles() && (fToolBarContainer.getToolBarCount() > 0) )
        {
            // Toolbar toggles are appended at the end of the menu, preceded by a separator only
            // when the menu already has entries.
            if ( menu.getComponentCount() > 0 )
            {
                menu.addSeparator();
            }

            List<Action> actions = fToolBarContainer.getContextToggleActions();
            for ( Action toggleAction : actions )
            {
                // Check box items built from the toggle actions, one per toolbar toggle.
                JMenuItem item = new MJCheckBoxMenuItem(toggleAction);
                menu.add(item);
            }
        }
    }

    //
    // Common implementation for use when contributing context menu items.
    //
    static int contributeContextMenuItems(JPopupMenu menu, int menuIndex,
                                           DTOccupant occupant)
    {
        // Shared helper that returns the index just after the last inserted component; with no
        // context menu nothing is added and the index comes back unchanged.
        JMenu contextMenu = occupant.getContextMenu();
        if ( contextMenu != null )
        {
            // Make a copy of the item's context menu, since JPopupMenu's don't
            // allow a component to be added to two different popup menus.
            final JMenu copyMenu;

                copyMenu = DTMenu.clone(contextMenu);

            // Add a separator after the copied menu items.
            copyMenu.addSeparator();

            // Adding a component to the popup moves it out of the copy; the trailing separator
            // comes along, so it lands after the copied items.
            for ( Component component : copyMenu.getMenuComponents() )
            {
                menu.add(component, menuIndex++);
            }
        }

        return menuIndex;
    }

    /**
     * Returns the first action whose merge tag is the given tag or whose tool name from
     * ContextTargetingManager equals the tag's string form; returns null for an empty list or no
     * match.
     */
    private static Action findActionByTag(List<Action> actionList,
                                          DTMenuMergeTag tag) {
        Action returnAction = null;
        for ( Action anAction:actionList ) {
            if ( ( DTMenuMergeTag.getTag(anAction) == tag ) ||
                 ( tag.toString().equals(
                    ContextTargetingManager.getToolName(anAction) ) ) )

            {
                returnAction = anAction;
                break;
            }
        }
        return returnAction;
    }
    // == Layout Methods =====================================================|

    public void doLayout()
    {
        // The glass pane gets the full bounds, borders included, before the insets shrink the area
        // left for the other children.
        Insets insets = getInsets();
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();

        if ( fGlassPane != null )
        {
            fGlassPane.setBounds(x, y, width, height);
        }

        x += insets.left;
        y += insets.top;
        width -= (insets.left + insets.right);
        height -= (insets.top + insets.bottom);

        // The title bar is placed only while it is visible and still a child; for a 300 pixel tall
        // frame with 1 pixel insets and a 20 pixel bar, the content starts at y 21 with height
        // 278.
        if ( fTitleBar != null && fTitleBar.isVisible() &&
             fTitleBar.getParent() == this )
        {
            int titleBarHeight = fTitleBar.getPreferredSize().height;
            fTitleBar.setBounds(x, y, width, titleBarHeight);
            y += titleBarHeight;
            height -= titleBarHeight;
        }

        fContentPane.setBounds(x, y, width, height);

        // The palette is placed in one of three ways: in a strip carved above heavyweight content,
        // against an undocked controls host or table, or below any toolbar or message bar with a
        // scroll bar offset.
        if ( fControlPalette != null )
        {
            Dimension palettePrefSize = fControlPalette.getPreferredSize();
            final int xSpace = 2;
            // Right-aligned with a 2 pixel gap: a 400 pixel wide area and a 120 pixel palette give
            // x 278.
            int paletteX = width - palettePrefSize.width - xSpace;
            final int ySpace = 3;
            y += ySpace;

            // A component carrying this client property, found within a few levels, serves as the
            // host for the palette.
            Component undockedControlBar = getDescendantBearingProperty(fContentPane,
                                           "desktop client undocked controls host", 4);
            // A lightweight palette cannot paint over heavyweight components, so the content pane
            // is moved down and shortened by the palette's height, and the palette sits in the
            // freed strip; after a 20 pixel title bar, paletteY is 22 and content starts at y 21
            // plus the palette height.
            if ( undockedControlBar == null &&
                 ComponentUtils.hasAnyHeavyweights(fContentPane) )
            {
                // Position the palette over an empty area above the contentPane.
                int paletteY = y - 2;
                fContentPane.setBounds(
                    x, y - ySpace + palettePrefSize.height, width, height - palettePrefSize.height);
                fControlPalette.setBounds(
                    paletteX, paletteY, palettePrefSize.width, palettePrefSize.height);
            }
            else
            {
                // Place the palette relative to the host component, or to a table
                // if there is no explicit host.
                final Component host = undockedControlBar != null ? undockedControlBar :
                    getDescendantOfClass(fContentPane, JTable.class, 4);
                // Without a host, the palette is placed by the fixed offsets in the last branch.
                final boolean isUndockedStyle = host != null;
                if ( isUndockedStyle )
                {
                    // Delay setting the bounds until the content pane has been laid out.
                    EventQueue.invokeLater(new Runnable() {
                        public void run()
                        {
                            // The palette may have been removed before this deferred task runs.
                            if ( fControlPalette == null )
                            {
                                return;
                            }
                            // Align the palette with the right edge of the host,
                            // offset by the host's requested spacing if any.
                            final Point palettePoint =
                                SwingUtilities.convertPoint(host.getParent(),
                                                            host.getLocation(),
                                                            DTInternalFrame.this);
                            // For a JTable the parent's width is used instead of the table's own
                            // width.
                            int offset1 = host instanceof JTable ?
                                host.getParent().getWidth() : host.getWidth();
                            final int xOffset = 1;
                            final int yOffset = 3;
                            int xSpace = xOffset;
                            int ySpace = yOffset;
                            // A Dimension stored under the host property overrides the 1 and 3
                            // pixel defaults; only positive components replace them.
                            Object o = ((JComponent)host).getClientProperty(
                                "desktop client undocked controls host");
                            if ( o instanceof Dimension )
                            {
                                Dimension d = (Dimension)o;
                                if ( d.width > 0 )
                                {
                                    xSpace = d.width;
                                }
                                if ( d.height > 0 )
                                {
                                    ySpace = d.height;
                                }
                            }
                            // Right-aligns the palette inside the host: host x 10, width 300,
                            // palette 120 and spacing 1 give x 10 plus 179, which is 189.
                            int offset2 = offset1 - palettePrefSize.width - xSpace;
                            fControlPalette.setBounds(
                                palettePoint.x + offset2,
                                palettePoint.y + ySpace,
                                palettePrefSize.width, palettePrefSize.height);
                        }
                    });
                    // Zero bounds until the deferred task positions the palette after the content
                    // has been laid out.
                    fControlPalette.setBounds(0, 0, 0, 0);
                    y += TABLE_HEADER_HEIGHT;
                }
                else
                {
                    // Moves the palette below a toolbar found within two levels, or else below a
                    // title button found within three levels.
                    if ( hasDescendantOfClass(fContentPane, JToolBar.class, 2) )
                    {
                        y += TOOL_BAR_HEIGHT;
                    }
                    else if ( hasDescendantOfClass(fContentPane, DTTitleButton.class, 3) )
                    {
                        y += MESSAGE_BAR_HEIGHT;
                    }
                    final Component host2 = getDescendantOfClass(fContentPane, JScrollPane.class, 2);
                    // Shifts left by the scroll bar width while the vertical bar is visible; 278
                    // becomes 278 minus 18 at unit scale.
                    if ( host2 != null && ((JScrollPane)host2).getVerticalScrollBar().isVisible() )
                    {
                        paletteX -= SCROLL_BAR_WIDTH;
                    }
                    fControlPalette.setBounds(paletteX,
                                              y,
                                              palettePrefSize.width,
                                              palettePrefSize.height);
                }
            }

            // Queued after the positioning task above, so it runs later; it samples the content
            // component under the palette's center and copies its actual background so the palette
            // blends in.
            EventQueue.invokeLater(new Runnable()
            {
               public void run()
               {
                   if ( fControlPalette != null )
                   {
                       Component comp = SwingUtilities.getDeepestComponentAt(
                          fContentPane,
                          fControlPalette.getX() + fControlPalette.getWidth() / 2,
                          fControlPalette.getY() + fControlPalette.getHeight() / 2);
                       if ( comp != null )
                       {
                          fControlPalette.setBackground(
                             ComponentUtils.getActualBackgroundColor(comp));
                       }
                   }
               }
            });
        }
    }

    private static boolean hasDescendantOfClass(Container parent, Class<?> cls, int nDepth)
    {
        return getDescendantOfClass(parent, cls, nDepth) != null;
    }

    /**
     * Depth-limited search in child order that returns the first visible instance and tests each
     * component before its children. Recursion continues while nDepth is at least zero, so nDepth
     * 2 inspects four levels of descendants. Invisible containers are still searched.
     */
    private static Component getDescendantOfClass(Container parent, Class<?> cls, int nDepth)
    {
        Component[] comps = parent.getComponents();
        for ( Component comp : comps )
        {
            if ( cls.isInstance(comp) && comp.isVisible() )
            {
                return comp;
            }
            if ( nDepth >= 0 && comp instanceof Container )
            {
                Component c = getDescendantOfClass((Container)comp, cls, nDepth - 1);
                if ( c != null )
                {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getDescendantOfClass, except a component matches when it is a visible
     * JComponent with a non-null value for the client property.
     */
    private static Component getDescendantBearingProperty(Container container,
                                                          String property,
                                                          int nDepth)
    {
        Component[] comps = container.getComponents();
        for ( Component comp : comps )
        {
            if ( comp instanceof JComponent  &&
                 ((JComponent)comp).getClientProperty(property) != null &&
                 comp.isVisible() )
            {
                return comp;
            }
            if ( nDepth >= 0 && comp instanceof Container )
            {
                Component c = getDescendantBearingProperty(
                    (Container)comp, property, nDepth - 1);
                if ( c != null )
                {
                    return c;
                }
            }
        }
        return null;
    }

    // == Inner Class: Dragging ==============================================|

    private class TitleDragDetector extends DTDragDetector
    {
        /**
         * Starts title bar drags through the occupant's container. This flag marks a drag from a
         * floating, non-maximized client, which starts no container drag and suppresses hints
         * until release.
         */
        private boolean fFloatingDrag;
        private boolean fIsEnabled = true;

        protected Object getLoad(MouseEvent e)
        {
            // The drag load is this frame's occupant.
            return getOccupant();
        }

        protected void startDrag(MouseEvent e)
        {
            // A floating, non-maximized client only sets the flag and starts no container drag.
            if ( fLoad instanceof DTClient )
            {
                DTClient client = (DTClient)fLoad;
                if ( client.getLocation() instanceof DTFloatingLocation &&
                     !client.getLocation().isMaximized() )
                {
                    fFloatingDrag = true;
                    return;
                }
            }

            // Hands the drag to the occupant's container by type; other container types start
            // nothing.
            DTContainer container = ((DTOccupant)fLoad).getLocation().getContainer();
            if ( container instanceof DTNestingContainer )
            {
                ((DTNestingContainer)container).startDrag(fLoad,
                                                                (Component)e.getSource());
            }
            else if ( container instanceof DTDocumentContainer )
            {
                ((DTDocumentContainer)container).startClientDrag((DTClient)fLoad,
                                                                       (Component)e.getSource());
            }
        }

        // Override so we can turn on/off drag detection
        public void mousePressed(MouseEvent e)
        {
            // While disabled or locked, presses never reach the base detector, so no drag can
            // begin.
            if ( fIsEnabled && !isLocked() )
            {
                super.mousePressed(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Cleared after every release, so the next press shows hints again.
            super.mouseReleased(e);
            // Clear this flag, so that future hints will not be suppressed.
            fFloatingDrag = false;
        }

        protected String getHint(MouseEvent e)
        {
            // No hint during a floating drag or while locked.
            return fFloatingDrag ||  isLocked() ? null : super.getHint(e);
        }

        void setEnabled(boolean flag)
        {
            // Disabling also clears any hint currently shown.
            if ( fIsEnabled != flag )
            {
                fIsEnabled = flag;
                if ( !fIsEnabled )
                {
                   clearHint();
                }
            }
        }

        private boolean isLocked()
        {
           // Locked only when the desktop layout is locked and the occupant is docked; floating
           // occupants remain draggable.
           return getOccupant().getDesktop().isLayoutLocked()
                                    && getOccupant().getLocation().isDocked();
        }
    }

}
