package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTToolbarContainer is a pane which controls the location and visibility of a
 * set of toolbars.  Normally this container takes up a single row and incorporates
 * a single toolbar, however, toolbars may be moved around to occupy separate rows
 * within the same area.  Left and right corner slots are available for small
 * components to be placed in the corners of this pane that will not overlap the
 * toolbar area.
 */
public class DTToolBarContainer extends MJLayeredPane {

    private static final String KEY_ATTRIBUTE = "Name"; // NON-NLS utility
    private static final String LABEL_ATTRIBUTE = "Label"; // NON-NLS utility
    private static final String LABEL_RESOURCE_ATTRIBUTE = "LabelResource"; // NON-NLS utility
    private static final String SHOWING_ATTRIBUTE = "Showing"; // NON-NLS utility
    private static final String WIDTH_ATTRIBUTE = "Width"; // NON-NLS utility
    private static final String YES_VALUE = "yes"; // NON-NLS utility
    private static final String NO_VALUE = "no"; // NON-NLS utility

    final static String TOOLBARS_TAG = "ToolBars"; // NON-NLS utility
    private final static String TOOLBAR_TAG = "ToolBar"; // NON-NLS utility
    private final static String ROW_BREAK_TAG = "RowBreak"; // NON-NLS utility

    /**
     * Key stored in BarState for a row break. A toolbar registered under this same key would be
     * read back as a row break.
     */
    private final static String ROW_BREAK_KEY = "RowBreak"; // NON-NLS utility


    //--------------------------------------------------------------------------
    // Internal data structures
    //--------------------------------------------------------------------------

    private static class ToolBarData {
        JComponent fToolBar;
        String fKey;
        String fLabel;
        ToggleAction fToggleAction;

        ToolBarData() { }  // For use when probing a List for a match

        ToolBarData(JComponent toolBar, String key, String label) {
            fToolBar = toolBar;
            fKey = key;
            fLabel = label;
        }

        /**
         * Two entries match when this entry's key equals the other's, or when both labels are
         * non-null and equal after MJUtilities.exciseAmpersand. Either test is enough, so entries
         * with different keys but the same label still match. The list lookups call this method on
         * the probe, so the probe's key decides the key test. A probe with both fields null
         * matches nothing. No probe ever matches sRowBreakData, whose key and label are null.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ToolBarData)) {
                return false;
            }

            ToolBarData otd = (ToolBarData) obj;
            return ((fKey != null  &&  fKey.equals(otd.fKey))
                        || (fLabel != null  &&  otd.fLabel != null
                        &&  MJUtilities.exciseAmpersand(fLabel).equals(
                            MJUtilities.exciseAmpersand(otd.fLabel))));
        }
    }

    /**
     * Toolbars and row breaks in display order; a break ends a row. The field is not final because
     * restoreState swaps in a rebuilt list.
     */
    private List<ToolBarData> fToolBars = new ArrayList<ToolBarData>();
    private final List<ToggleAction> fToggleActions = new ArrayList<ToggleAction>();
    /**
     * Reusable search probe for indexOf and contains. Each lookup overwrites both fields first, so
     * lookups must not overlap.
     */
    private final ToolBarData fTargetData = new ToolBarData(); // cached to avoid GC

    /**
     * Created on the first addListener, and null until then.
     */
    private List<Listener> fListeners;
    private List<JComponent> fLeftCorners = new ArrayList<JComponent>();
    private List<JComponent> fRightCorners = new ArrayList<JComponent>();
    private boolean fOfferToggles = true;
    private boolean fAllowRearrangement = true;
    private ContextListener fContextListener = new ContextListener();
    private DragHandler fDragHandler = new DragHandler();

    private JComponent fAlternativeComponent;
    /**
     * Non-null only while the alternative takes the corners through its DesktopControls box. The
     * corners are then children of this box, not of this container.
     */
    private JComponent fControlsBox;


    /**
     * Shared sentinel for a row break, compared by identity, and one instance serves every
     * container. Its toolbar, key and label are all null. Code walking fToolBars tells breaks
     * apart either by that null toolbar or by identity with this object.
     */
    private static ToolBarData sRowBreakData = new ToolBarData();

    //
    // Constructor
    //------------------------------------------------------------------------
    //
    public DTToolBarContainer() {
        setName("ToolBarContainer");
        // No layout manager: doLayout and getPreferredSize place and size everything.
        setLayout(null);
        setBorder(DTBorderFactory.createToolBarContainerBorder());

        // Listen for right mouse button pressed, and pop up context menu if needed
        addMouseListener(fContextListener);
    }



    /**
     * Add a toolbar in the next row.  A row break will be added before the toolbar
     * unless it is the first toolbar in the container or its "ToolBarAppend"
     * client property is <code>true</code>.
     *
     * @param    toolBar    the toolbar to be added
     * @param    key    the unique key for this toolbar, or null if the toolbar should
     *                not take part in customization
     * @param    label    a name to be displayed in this toolbar's toggle
     */
    public void addToolBar(
            JComponent toolBar,
            String key,
            String label) {
        addToolBar(toolBar, key, label, shouldAppendToolbar(toolBar));
    }

    private static boolean shouldAppendToolbar(JComponent toolBar) {
        // The ToolBarAppend client property, if set, must be a Boolean.
        Boolean append = (Boolean)toolBar.getClientProperty("ToolBarAppend");
        return (append != null) ? append.booleanValue() : false;
    }

    /**
     * Add a toolbar in the next row.  A row break will be added before the toolbar
     * unless it is the first toolbar in the container or it is to be appended.
     *
     * @param    toolBar    the toolbar to be added
     * @param    key    the unique key for this toolbar, or null if the toolbar should
     *                not take part in customization
     * @param    label    a name to be displayed in this toolbar's toggle
     * @param    append    <code>true</code> if this toolbar should be displayed in
     *                the same row as the toolbars before and after it, or
     *                <code>false</code> if it should be displayed in a row by itself
     */
    public void addToolBar(
            JComponent toolBar,
            String key,
            String label,
            boolean append) {
        // Set it up.
        toolBar.setBorder(DTBorderFactory.createToolBarBorder());
        // Floating is turned off so the toolbar stays a child of this container, where the layout
        // and drag code handle it.
        if (toolBar instanceof JToolBar) {
            ((JToolBar)toolBar).setFloatable(false);
        }

        // Add it to our list.
        add(toolBar);

        // Listen for popups on this toolbar.
        if (fOfferToggles) {
            // Popup listening is decided when the toolbar is added; a later setOfferToggles call
            // neither attaches nor detaches listeners.
            fContextListener.addTo(toolBar);
        }

        // Listen for drag and drop rearrangements.
        toolBar.addMouseListener(fDragHandler);
        toolBar.addMouseMotionListener(fDragHandler);

        // Add a row break?
        if (!fToolBars.isEmpty()
                && fToolBars.get(fToolBars.size() - 1) != sRowBreakData
                && !append) {
            // A break is added only between toolbars: never first, never doubled, and not when the
            // new toolbar joins the current row.
            fToolBars.add(sRowBreakData);
        }

        // Add a data entry.
        final ToolBarData data = new ToolBarData(toolBar, key, label);
        fToolBars.add(data);

        // Add a toggle action.
        data.fToggleAction = new ToggleAction(data);
        // The toggle is created once the entry exists and takes its initial state from the
        // toolbar's current visibility.
        fToggleActions.add(data.fToggleAction);

        // Reset the borders.
        updateBorders();

        // Refresh each toolbar immediately so that its border is up to date.
        for (ToolBarData toolBarData : fToolBars) {
            if (toolBarData.fToolBar != null) {
                toolBarData.fToolBar.revalidate();
                toolBarData.fToolBar.repaint();
            }
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Add a toolbar in the next row.  This method differs from
     * {@link #addToolBar(javax.swing.JComponent, String, String)} in only that it can
     * take either a <code>Component</code> or <code>JComponent</code> for the toolbar.
     *
     * @param    toolBar    the toolbar to be added
     * @param    label    a name to be displayed in this toolbar's toggle
     */
    public void addToolBar(Component toolBar, String label) {
        // The toolbar must be a JComponent despite the parameter type, or the cast throws
        // ClassCastException. The null key keeps it out of customization.
        addToolBar((JComponent)toolBar, null, label);
    }

    /**
     * Remove a toolbar from this container.  The toolbar will be disassociated
     * from this container and its border will be removed.
     * <p>
     * If the given toolbar does not exist in this tool-bar manager, this method has
     * no effect.
     *
     * @param    key    the unique key for the toolbar to remove, or null if this
     *                criterion should be ignored.
     * @param    label    a name to be displayed in this toolbar's toggle, or null
     *                if this criterion should be ignored.
     */
    public void removeToolBar(String key, String label) {
        // Find the corresponding entry.
        fTargetData.fKey = key;
        fTargetData.fLabel = label;
        // A null key matches by label only, and a null label matches by key only. Only the first
        // match is removed.
        int index = fToolBars.indexOf(fTargetData);
        if (index != -1) {
            // Remove the entry.
            ToolBarData data = fToolBars.remove(index);

            // Remove the toggle action.
            fToggleActions.remove(data.fToggleAction);

            // Remove it from our list.
            remove(data.fToolBar);

            // Remove the context listener from it.
            fContextListener.removeFrom(data.fToolBar);

            // Remove this container from the toolbar's listeners.
            data.fToolBar.removeMouseListener(fDragHandler);
            data.fToolBar.removeMouseMotionListener(fDragHandler);

            // Get rid of the related border.
            data.fToolBar.setBorder(null);

            // Trim any leading row breaks.
            if (!fToolBars.isEmpty() && fToolBars.get(0) == sRowBreakData) {
                // Only a leading break is removed here; a break left doubled or trailing is
                // skipped by doLayout.
                fToolBars.remove(0);
            }

            // Reset the borders.
            updateBorders();

            // Make sure our layout is up to date.
            revalidate();
            repaint();
        }
    }

    /**
     * Remove all toolbars from this container.  They will be disassociated
     * from this container and its listeners.
     */
    public void removeAllToolBars() {
        // Boot them all out.
        for (ToolBarData data : fToolBars) {
            if (data.fToolBar != null) {
                remove(data.fToolBar);
                fContextListener.removeFrom(data.fToolBar);
                data.fToolBar.removeMouseListener(fDragHandler);
                data.fToolBar.removeMouseMotionListener(fDragHandler);
            }
        }
        fToolBars.clear();
        fToggleActions.clear();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Set a component to be displayed in place of the toolbars.  If
     * <code>null</code> is passed in, the alternative component, if any, will be
     * removed, and the toolbars will reappear.
     * @param alternativeComponent    The alternative component, or <code>null</code>.
     */
    public void setToolBarAlternative(JComponent alternativeComponent) {
        // Get rid of any previous alternative component we may have.
        if (fAlternativeComponent != null) {
            // Only a switch from an alternative that lays out controls to one that does not moves
            // the corners back here. If both do, fControlsBox and its corners carry over to the
            // new alternative.
            remove(fAlternativeComponent);
            fAlternativeComponent.putClientProperty(
                "DesktopControls", null); // NON-NLS

            // Remove the corners from the controls box, and put them back in THIS.
            if (handlesControlsLayout(fAlternativeComponent)
                    && !handlesControlsLayout(alternativeComponent)) {
                // We are now in an "old" configuration
                for (JComponent corner : fRightCorners) {
                    fControlsBox.remove(corner);
                    this.add(corner);
                }
                for (JComponent corner : fLeftCorners) {
                    fControlsBox.remove(corner);
                    this.add(corner);
                }
                fControlsBox = null;
            }
        }

        // Add the new alternative component.
        if (alternativeComponent != null) {
            // fAlternativeComponent still holds the previous alternative until the assignment
            // below, and both checks rely on that.
            add(alternativeComponent);

            // Is this going to be a "new" config for handlesControlsLayout?
            if (handlesControlsLayout(alternativeComponent)
                    && !handlesControlsLayout(fAlternativeComponent)) {
                // It's gonna be "new"
                fControlsBox = Box.createHorizontalBox();
                for (JComponent corner : fRightCorners) {
                    this.remove(corner);
                    fControlsBox.add(corner);
                }
                for (JComponent corner : fLeftCorners) {
                    this.remove(corner);
                    fControlsBox.add(corner);
                }
            }
            // Always set, and null when the new alternative does not take the controls box.
            alternativeComponent.putClientProperty(
                "DesktopControls", fControlsBox); // NON-NLS
        }

        // Cache the new alternative component.
        fAlternativeComponent = alternativeComponent;

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Determine if a component will layout its own controls if provided with a
     * client property "DesktopControls" containing a horizontal box.  In
     * particular, each control must be a JComponent added to the
     * DesktopControls box.  The component must indicate this by placing a
     * client property "HandlesDesktopControls" whose value is a Boolean.TRUE.
     */
    private static boolean handlesControlsLayout(JComponent comp) {
        // A null component never handles controls, so callers can pass an absent old or new
        // alternative.
        if (comp == null) {
            return false;
        }
        Boolean handles = (Boolean)comp.getClientProperty(
            "HandlesDesktopControls"); // NON-NLS
        return (handles != null && handles.booleanValue());
    }

    /**
     * Determine whether any alternative component has been set, masking the
     * toolbars.
     * @return <code>true</code> if an alternative component has been set.
     */
    public boolean hasToolBarAlternative() {
        return fAlternativeComponent != null;
    }

    /**
     * Get the number of toolbars currently in this toolbar manager.
     *
     * @return    the number of toolbars in this manager.
     */
    public int getToolBarCount() {
        // Count the toolbar entries, skipping row breaks.
        return getToolBars().size();
    }

    /**
     * Return a list of all the toolbars in this container.  The returned list will
     * not have entries for row breaks.
     * @return    a list of JComponents.
     */
    List<JComponent> getToolBars() {
        List<JComponent> result = new ArrayList<JComponent>(fToolBars.size());
        for (ToolBarData data : fToolBars) {
            if (data.fToolBar != null) {
                result.add(data.fToolBar);
            }
        }
        return result;
    }

    /**
     * Test whether any of the toolbars is currently visible.
     * @return    <code>true</code> if any toolbar is visible.
     */
    boolean isAnyToolBarVisible() {
        for (ToolBarData data : fToolBars) {
            if (data.fToolBar != null && data.fToolBar.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test whether any of the toolbars can be customized.  Some toolbars may
     * not have set the keys needed to associate them with the customization API.
     * @return    <code>true</code> if any toolbar is customizable.
     */
    boolean isAnyToolBarCustomizable() {
        for (ToolBarData data : fToolBars) {
            if (data.fToolBar != null && data.fKey != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a non-toolbar component in the right corner of this pane.
     * @param    corner    the component to add.
     */
    void addRightCorner(JComponent corner) {
        addRightCorner(corner, fRightCorners.size());
    }

    /**
     * index places the corner in fRightCorners and so in the layout order; a controls box, if
     * present, appends it at its end.
     */
    void addRightCorner(JComponent corner, int index) {
        fRightCorners.add(index, corner);

        if (fControlsBox != null) {
            fControlsBox.add(corner);
        } else {
            add(corner);
            if (fAlternativeComponent != null) {
                // Since fAlternativeComponent may be a custom component,
                // add the corner component to the front for proper mouse events
                // and drawing.
                setComponentZOrder(corner, 0);
            }
        }

        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Add a non-toolbar component in the left corner of this pane.
     * @param    corner    the component to add.
     */
    void addLeftCorner(JComponent corner) {
        fLeftCorners.add(corner);

        if (fControlsBox != null) {
            fControlsBox.add(corner);
        } else {
            add(corner);
            if (fAlternativeComponent != null) {
                // Since fAlternativeComponent may be a custom component,
                // add the corner component to the front for proper mouse events
                // and drawing.
                setComponentZOrder(corner, 0);
            }
        }

        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Remove a right corner component from this toolbar container.
     */
    void removeRightCorner(JComponent component) {
        fRightCorners.remove(component);

        // The corner is removed from whichever parent currently holds it, the controls box or this
        // container.
        if (fControlsBox != null) {
            fControlsBox.remove(component);
        } else {
            remove(component);
        }

        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Remove a left corner component from this toolbar container.
     */
    void removeLeftCorner(JComponent component) {
        fLeftCorners.remove(component);

        if (fControlsBox != null) {
            fControlsBox.remove(component);
        } else {
            remove(component);
        }

        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Show or hide the toolbar with the given key and label.  If more than one toolbar
     * matches these criteria, only one will be shown or hidden.
     * <p>
     * If the given toolbar does not exist in this tool-bar manager, this method has
     * no effect.
     *
     * @param    key    the corresponding key.
     * @param    label    the corresponding label.
     * @param    visible    <code>true</code> for visible, <code>false</code> for
     *                hidden.
     */
    public void setToolBarVisible(String key, String label, boolean visible) {
        fTargetData.fKey = key;
        fTargetData.fLabel = label;
        // Only the first matching entry is changed.
        int index = fToolBars.indexOf(fTargetData);
        if (index != -1) {
            setToolBarVisible(fToolBars.get(index), visible);
        }
    }

    /**
     * Takes a toolbar entry, never a break. Listeners are notified only from here; adding,
     * removing, dragging or restoring toolbars does not notify them.
     */
    private void setToolBarVisible(ToolBarData data, boolean visible) {
        data.fToolBar.setVisible(visible);

        // Update the toggle action.
        if (data.fToggleAction != null) {
            data.fToggleAction.setSelected(visible);
        }

        // Notify listeners
        fireStateChange();

        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * Set whether or not toggles for this toolbar are presented in the popup menu.
     * @param offerToggles    <code>true</code> to present toggles, <code>false</code>
     *                    to just present other context menu items.
     */
    void setOfferToggles(boolean offerToggles) {
        fOfferToggles = offerToggles;
    }

    /**
     * Get whether or not toggles for this toolbar are presented in the popup menu.
     */
    boolean offerToggles() {
        return fOfferToggles;
    }

    /**
     * Set whether or not toolbars can be rearranged.
     * @param allowRearrangement    <code>true</code> to make rearrangement
     *                    available, <code>false</code> to prevent it.
     */
    void setAllowRearrangement(boolean allowRearrangement) {
        fAllowRearrangement = allowRearrangement;
    }

    /**
     * Get whether or not toolbars can be rearranged.
     */
    boolean allowRearrangement() {
        return fAllowRearrangement;
    }

    /**
     * Refresh all components.
     */
    void refreshAll() {
        // Reset the borders.
        updateBorders();

        // Make sure our layout is up to date.
        revalidate();
        repaint();
    }

    /**
     * An object that can listen for changes to the state of this toolbar
     * container.  See {@link #addListener} and
     * {@link #removeListener}.
     */
    public static interface Listener {
        /**
         * Report a change in the toolbar state.
         * @param state    the state of this toolbar container
         */
        void toolBarStateChanged(Object state);
    }

    /**
     * Add a listener for changes to the state of this toolbar container.
     * @param listener    the listener object
     */
    public void addListener(Listener listener) {
        if (fListeners == null) {
            fListeners = new ArrayList<Listener>();
        }
        fListeners.add(listener);
    }

    /**
     * Remove a listener for changes to the state of this toolbar container.
     * @param listener    the listener object
     */
    public void removeListener(Listener listener) {
        if (fListeners != null) {
            fListeners.remove(listener);
        }
    }

    //
    //------------------------------------------------------------------------
    // Internal methods
    //------------------------------------------------------------------------
    //

    /**
     * Update the separator and grip borders of toolbars.  Eliminate the grip from
     * a lone toolbar.
     */
    private void updateBorders() {
        // Find the toolbars to work on.
        int count = 0;
        // rowCount turns positive at the first break after any visible toolbar. Toolbars in every
        // later row therefore get a separator, while those in the first row with a visible toolbar
        // do not. Hidden toolbars keep whatever border flags they had.
        int rowCount = 0;
        for (ToolBarData data : fToolBars) {
            if (data == sRowBreakData) {
                if (count > 0) {
                    rowCount++;
                }
                continue;
            }
            if (data.fToolBar.isVisible()) {
                count++;

                // Set the separator.
                DTBorderFactory.BasicToolBarBorder.setWantSeparator(
                        data.fToolBar, rowCount > 0);

                // Set the grip.
                DTBorderFactory.BasicToolBarBorder.setWantGrip(
                        data.fToolBar, allowRearrangement());
            }
        }

        // Do we have one single toolbar?
        if (count == 1) {
            // Find it and remove its grip.
            for (ToolBarData data : fToolBars) {
                if (data.fToolBar != null && data.fToolBar.isVisible()) {
                    DTBorderFactory.BasicToolBarBorder.setWantGrip(data.fToolBar, false);
                    break;
                }
            }
        }
    }

    /** Override to report the maximum possible height needed for the corners and for
     * any single toolbar row.
     */
    public Dimension getPreferredSize() {
        // Width is left at 0; only height is computed. With an alternative set, its preferred size
        // is returned as is, with no insets or corners added.
        if (fAlternativeComponent != null) {
            return fAlternativeComponent.getPreferredSize();
        }

        // Height is the sum of the row heights plus top and bottom insets, and the first row is at
        // least as tall as the tallest corner. Example: corners 20, row one toolbars 16 and 18,
        // row two 30, insets 2 and 2 give 20 + 30 + 4 = 54. With no visible toolbar only the
        // insets count.
        Dimension prefSize = new Dimension();
        int rowCount = 0;
        int rowHeight = getPreferredCornerHeight();
        for (ToolBarData toolBarData : fToolBars) {
            if (toolBarData == sRowBreakData) {
                // Got another row.
                if (rowCount > 0) {
                    // rowCount counts the visible toolbars seen so far, so a break before any of
                    // them does not close a row.
                    prefSize.height += rowHeight;
                    rowHeight = 0;
                }
                continue;
            }
            if (toolBarData.fToolBar.isVisible()) {
                rowCount++;
                int toolBarHeight = toolBarData.fToolBar.getPreferredSize().height;

                // Update the row height.
                if (toolBarHeight > rowHeight) {
                    rowHeight = toolBarHeight;
                }
            }
        }

        // Add the last row height.
        if (rowCount > 0) {
            prefSize.height += rowHeight;
        }

        // Add the insets.
        Insets insets = getInsets();
        prefSize.height += insets.top + insets.bottom;
        return prefSize;
    }

    /**
     * Compute the highest height among the corner controls.
     */
    private int getPreferredCornerHeight() {
        // Uses the preferred heights of all corners, visible or not.
        int maxCornerHeight = 0;
        for (JComponent cornerControl : fLeftCorners) {
            int cornerHeight = cornerControl.getPreferredSize().height;
            if (cornerHeight > maxCornerHeight) {
                maxCornerHeight = cornerHeight;
            }
        }
        for (JComponent cornerControl : fRightCorners) {
            int cornerHeight = cornerControl.getPreferredSize().height;
            if (cornerHeight > maxCornerHeight) {
                maxCornerHeight = cornerHeight;
            }
        }
        return maxCornerHeight;
    }

    /**
     * Compute the preferred corner width.
     */
    private static int getPreferredCornerWidth(List<JComponent> corners) {
        // Hidden corners add no width; the same holds for the minimum and actual widths below.
        int width = 0;
        for (JComponent corner : corners) {
            if (corner.isVisible()) {
                width += corner.getPreferredSize().width;
            }
        }
        return width;
    }

    /**
     * Compute the minimum corner width.
     */
    private static int getMinimumCornerWidth(List<JComponent> corners) {
        int width = 0;
        for (JComponent corner : corners) {
            if (corner.isVisible()) {
                width += corner.getMinimumSize().width;
            }
        }
        return width;
    }

    /**
     * Compute the actual corner width.
     */
    private static int getActualCornerWidth(List<JComponent> corners) {
        int width = 0;
        for (JComponent corner : corners) {
            if (corner.isVisible()) {
                width += corner.getWidth();
            }
        }
        return width;
    }

    /** Override to manage placement of corner components and toolbars.
     */
    @Override
    public void doLayout() {
        Insets insets = getInsets();

        // Handle case where alternative component is showing.
        if (fAlternativeComponent != null) {
            // The alternative fills the whole pane, insets included.
            fAlternativeComponent.setBounds(0, 0, getWidth(), getHeight());
            if (fControlsBox == null) {
                // Layout the corners.
                int cornerWidth =
                        getMinimumCornerWidth(fLeftCorners) + getMinimumCornerWidth(fRightCorners);
                // Corners not handed to the alternative's controls box sit along the top edge at
                // their minimum sizes. Right corners come first and left corners after them, all
                // flush against the right edge. Example: width 500, right corners 30 and 40, left
                // corner 20 give x positions 410, 440 and 480.
                if (cornerWidth > 0) {
                    int remainingCornerSpace = getWidth() - cornerWidth;
                    for (JComponent cornerControl : fRightCorners) {
                        if (!cornerControl.isVisible()) {
                            continue;
                        }
                        Dimension size = cornerControl.getMinimumSize();
                        cornerControl.setBounds(
                                remainingCornerSpace,
                                0,
                                size.width,
                                size.height);
                        remainingCornerSpace += size.width;
                    }
                    for (JComponent cornerControl : fLeftCorners) {
                        if (!cornerControl.isVisible()) {
                            continue;
                        }
                        Dimension size = cornerControl.getMinimumSize();
                        cornerControl.setBounds(
                                remainingCornerSpace,
                                0,
                                size.width,
                                size.height);
                        remainingCornerSpace += size.width;
                    }
                }
            }

            return;
        }



        // Subtract insets from the full width.
        int rowWidth = getWidth() - insets.left - insets.right;

        // Track toolbar count and row count.
        int rowCount = 0;
        int toolBarCount = 0;

        // Track dimension of the current row.
        int rowHeight = getPreferredCornerHeight();
        int rowFillWidth = 0;

        // Track position to place components.
        int currentY = insets.top;

        // Sized for the worst case. Each row fills the arrays from index 0 again, since
        // toolBarCount is reset at every row end.
        JComponent[] toolBars = new JComponent[fToolBars.size()];
        Dimension[] toolBarPrefSizes = new Dimension[fToolBars.size()];

        // Look for toolbar rows.  Adjust the last toolbar in each row to fill the
        // space.
        for (int p = 0; p < fToolBars.size(); p++) {
            // A row ends at a break or at the last entry. Rows with no visible toolbar are
            // skipped, so leading, repeated or trailing breaks add no space.
            ToolBarData toolBarData = fToolBars.get(p);
            if (toolBarData != sRowBreakData && toolBarData.fToolBar.isVisible()) {
                Dimension prefSize = toolBarData.fToolBar.getPreferredSize();
                toolBars[toolBarCount] = toolBarData.fToolBar;
                toolBarPrefSizes[toolBarCount] = prefSize;
                toolBarCount++;
                rowFillWidth += prefSize.width;

                // Update the row height.
                if (prefSize.height > rowHeight) {
                    rowHeight = prefSize.height;
                }
            }

            // Are we at a row end?
            if (toolBarData == sRowBreakData || p == fToolBars.size() - 1) {
                // Got another row?
                if (toolBarCount > 0) {
                    // Layout the row.
                    int currentX = insets.left;
                    int workingRowWidth = rowWidth;

                    // Layout the corners.
                    if (rowCount == 0
                            && (!fLeftCorners.isEmpty()
                            || !fRightCorners.isEmpty())) {
                        // Corners go only into the first row that has a visible toolbar, and take
                        // that row's height. Left corners shrink to their minimum first, and right
                        // ones only if that is still not enough. Example: row width 500, toolbars
                        // 380, corners 80 and 60. The left goes to its minimum, say 40, giving
                        // 480, so the right stays at 60.
                        int leftCornerWidth = getPreferredCornerWidth(fLeftCorners);
                        int rightCornerWidth = getPreferredCornerWidth(fRightCorners);
                        boolean usedMinimumLeft = false;
                        boolean usedMinimumRight = false;

                        // Adjust the corners width, if we don't have enough
                        // room.
                        if (rowFillWidth + leftCornerWidth + rightCornerWidth > rowWidth) {
                            // Try minimum corner widths.
                            leftCornerWidth = getMinimumCornerWidth(fLeftCorners);
                            usedMinimumLeft = true;
                        }
                        if (rowFillWidth + leftCornerWidth + rightCornerWidth > rowWidth) {
                            // Still not enough room.  Try minimum right corner
                            // width.
                            rightCornerWidth = getMinimumCornerWidth(fRightCorners);
                            usedMinimumRight = true;
                        }

                        // Compute working row width after laying out corners.
                        workingRowWidth -= leftCornerWidth + rightCornerWidth;

                        // Layout the left corner.
                        for (JComponent leftCorner : fLeftCorners) {
                            if (!leftCorner.isVisible()) {
                                continue;
                            }
                            Dimension size =
                                    usedMinimumLeft ? leftCorner.getMinimumSize()
                                            : leftCorner.getPreferredSize();

                            leftCorner.setBounds(
                                    currentX,
                                    currentY,
                                    size.width,
                                    rowHeight);
                            currentX += size.width;
                        }

                        // Layout the right corner.
                        int rightX = getWidth() - insets.right - rightCornerWidth;
                        // Right corners are measured from the right edge, so they stay there
                        // however wide the toolbars are.
                        for (JComponent rightCorner : fRightCorners) {
                            if (!rightCorner.isVisible()) {
                                continue;
                            }
                            Dimension size =
                                    usedMinimumRight ? rightCorner.getMinimumSize()
                                            : rightCorner.getPreferredSize();

                            rightCorner.setBounds(
                                    rightX,
                                    currentY,
                                    size.width,
                                    rowHeight);
                            rightX += size.width;
                        }
                    }

                    // Fill the end of the row.
                    if (workingRowWidth > rowFillWidth) {
                        // Spare width goes to the last toolbar of the row. Example: with 600
                        // available and toolbars 200 and 250, the second is laid out 400 wide.
                        toolBarPrefSizes[toolBarCount - 1].width +=
                                workingRowWidth - rowFillWidth;
                    } else {
                        // Shrink toolbars from the end of the row, first no
                        // further than their minimum widths.
                        for (int i = toolBarCount - 1; i >= 0 && rowFillWidth > workingRowWidth; i--) {
                            // Shrinks in two passes from the row end: first no lower than each
                            // minimum width, then down to zero. Example: 300 available, toolbars
                            // 200 (minimum 150) and 250 (minimum 200). Pass one gives 150 and 200,
                            // total 350; pass two cuts the last one to 150.
                            int diff = rowFillWidth - workingRowWidth;

                            // Try last toolbar's minimum width.
                            int minWid = toolBars[i].getMinimumSize().width;
                            int width = toolBarPrefSizes[i].width - diff;
                            if (width < minWid) {
                                width = minWid;
                            }
                            rowFillWidth -= (toolBarPrefSizes[i].width - width);
                            toolBarPrefSizes[i].width = width;
                        }
                        for (int i = toolBarCount - 1; i >= 0 && rowFillWidth > workingRowWidth; i--) {
                            // Still too wide: shrink below the minimum widths.
                            int diff = rowFillWidth - workingRowWidth;

                            int width = toolBarPrefSizes[i].width - diff;
                            if (width < 0) {
                                width = 0;
                            }
                            rowFillWidth -= (toolBarPrefSizes[i].width - width);
                            toolBarPrefSizes[i].width = width;
                        }
                    }

                    // Tell them to place themselves.
                    for (int q = 0; q < toolBarCount; q++) {
                        // The dragged toolbar keeps its own x and width. The others still advance
                        // by the computed widths, so its slot stays reserved.
                        if (toolBars[q] != fDragHandler.iToolBar) {
                            toolBars[q].setBounds(
                                    currentX,
                                    currentY,
                                    toolBarPrefSizes[q].width,
                                    rowHeight);
                        } else {
                            toolBars[q].setBounds(
                                    fDragHandler.iToolBar.getX(),
                                    currentY,
                                    fDragHandler.iToolBar.getWidth(),
                                    rowHeight);
                        }
                        currentX += toolBarPrefSizes[q].width;
                    }

                    // Get ready for the next row.
                    currentY += rowHeight;
                    rowCount++;
                    toolBarCount = 0;
                    rowFillWidth = 0;
                    rowHeight = 0;
                }
            }
        }
    }

    /** Override to show a row line above the dragged toolbar if necessary.
     */
    @Override
    public void paintComponent(Graphics g) {
        // While dragging, a two-pixel line, shadow then highlight, marks the top edge of the
        // dragged toolbar. It is skipped when that edge is at or above the top inset.
        if (fDragHandler.iToolBar != null) {
            // Find the bounds and colors.
            Insets insets = getInsets();
            int right = getWidth();
            int y = fDragHandler.iToolBar.getY();

            // If there's room for a line, draw one.
            if (y > insets.top) {
                // Get the colors.
                Color oldColor = g.getColor();

                // Draw the shadow.
                g.setColor(UIManager.getColor("controlShadow")); // NON-NLS
                g.drawLine(
                        insets.left,
                        y,
                        right - insets.right - 1,
                        y);

                // Draw the highlight.
                g.setColor(UIManager.getColor("controlLtHighlight")); // NON-NLS
                g.drawLine(
                        insets.left,
                        y + 1,
                        right - insets.right - 1,
                        y + 1);

                // Restore the color.
                g.setColor(oldColor);
            }
        }
    }

    /**
     * Notify interested parties that a change has occurred.
     * If a new state is required, call getState() to obtain it.
     */
    private void fireStateChange() {
        if (fListeners == null) {
            return;
        }

        // One state object is built and handed to every listener; it may be null when no toolbars
        // remain. A listener must not add or remove listeners during the call, since the list is
        // iterated directly.
        Object state = getState(); // cache for speed
        for (Listener listener : fListeners) {
            listener.toolBarStateChanged(state);
        }
    }

    //
    //------------------------------------------------------------------------
    // Contained classes
    //------------------------------------------------------------------------
    //

    /**
     * This context listener ensures that a popup can be generated when the right
     * mouse button is triggered anywhere inside the toolbar.  Normally, this would
     * not be possible since the click would be equivalent to clicking on a toolbar.
     */
    private class ContextListener extends MouseAdapter implements ContainerListener {
        public ContextListener() {
        }

        /**
         * Detect mouse press on any toolbar.
         */
        public void mousePressed(MouseEvent mse) {
            // Popup triggers arrive on press on some platforms and on release on others, so both
            // are checked.
            checkContextTrigger(mse);
        }

        /**
         * Detect mouse release on any toolbar.
         */
        public void mouseReleased(MouseEvent mse) {
            checkContextTrigger(mse);
        }

        /**
         * Get ready to detect when a toolbar or any of its children is triggered.
         */
        private void addTo(Component component) {
            if (component instanceof JTextField) {
                // Don't listen to a JTextField since it's important for right
                // button to propagate down to the text/ui component.
            } else {
                component.addMouseListener(this);
            }
            // Recurses into every descendant and listens for later additions, so a popup trigger
            // anywhere inside the toolbar reaches this listener.
            if (component instanceof Container) {
                Container sub = (Container)component;
                sub.addContainerListener(this);
                int count = sub.getComponentCount();
                for (int c = 0; c < count; c++) {
                    addTo(sub.getComponent(c));
                }
            }
        }

        /**
         * Disconnect when a toolbar or any of its children is removed.
         */
        private void removeFrom(Component component) {
            // Must mirror addTo, so that every listener it attached is taken off again.
            if (component instanceof JTextField) {
                // See above.
            } else {
                component.removeMouseListener(this);
            }
            if (component instanceof Container) {
                Container sub = (Container)component;
                sub.removeContainerListener(this);
                int count = sub.getComponentCount();
                for (int c = 0; c < count; c++) {
                    removeFrom(sub.getComponent(c));
                }
            }
        }

        /**
         * Handle additions to any container, in order to add listener to
         * new children if necessary.
         */
        public void componentAdded(ContainerEvent cev) {
            addTo(cev.getChild());
        }

        /**
         * Handle removals from any container, in order to remove listeners
         * from children if necessary.
         */
        public void componentRemoved(ContainerEvent cev) {
            removeFrom(cev.getChild());
        }

        /**
         * If triggered, pop up a context menu if no alternative component is
         * showing.
         */
        void checkContextTrigger(MouseEvent mse) {
            if (mse.isPopupTrigger() && fAlternativeComponent == null) {
                // Make sure the trigger was really on this toolbar manager
                // (there could be popup listeners other than this).
                Point point =
                        SwingUtilities.convertPoint(
                                mse.getComponent(),
                                mse.getX(),
                                mse.getY(),
                                DTToolBarContainer.this);
                // contains works in this container's coordinates, hence the conversion above.
                if (!contains(point)) {
                    return;
                }

                // Show the popup menu and consume the event.
                showContextMenu(mse);
                mse.consume();
            }
        }

        /**
         * Responsible for building the context menu, containing the toolbar
         * toggles and an item to customize the toolbar that was clicked upon.
         */
        private void showContextMenu(MouseEvent mse) {
            // The context menu will be displayed on a toolbar.
            final Component sourceComponent = (Component)mse.getSource();

            MJPopupMenu popup = new MJPopupMenu();
            popup.setCleanupUponClose(true);

            // Toggle actions.
            if (fOfferToggles) {
                for (Action action : getContextToggleActions()) {
                    popup.add(new MJCheckBoxMenuItem(action));
                }
            }

            // Find the toolbar that was clicked upon, if any.
            JToolBar toolBar = null;
            // The nearest JToolBar at or above the clicked component. It is null when the click
            // has no JToolBar above it, as on this container itself.
            if (sourceComponent instanceof JToolBar) {
                toolBar = (JToolBar)sourceComponent;
            } else {
                toolBar =
                        (JToolBar)SwingUtilities.getAncestorOfClass(JToolBar.class, sourceComponent);
            }

            // Offer a customize item if the toolbar has a key.
            if (toolBar != null) {
                // Get the parent Desktop whose API is to be used for creating
                // the menu items.
                final String squishKey = (String)toolBar.getClientProperty(
                    "ToolBarKey"); // NON-NLS
                // The Customize item depends on the toolbar's own ToolBarKey client property, not
                // on the key given to addToolBar.
                if (squishKey != null) {
                    final Desktop desktop = Desktop.getDesktop(toolBar);
                    // If the desktop is null, it probably means the toolBar
                    // was closed
                    if (desktop != null) {
                        // Add this to the popup menu.
                        final MJMenuItem menuItem =
                            new MJMenuItem(desktop.getString("menuitem.Customize"));
                        // NON-NLS
                        menuItem.addActionListener(
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                        desktop.showToolBarCustomizationPanel(
                                                squishKey);
                                    }
                                });
                        popup.addSeparator();
                        popup.add(menuItem);
                    }
                }
            }

            // Hunt down any DTMenuContributors, from the source up to this container.
            Component comp = sourceComponent;
            // Contributors are asked innermost first, stopping below this container. If the source
            // is this container, none are asked.
            while (comp != DTToolBarContainer.this && comp != null) {
                if (comp instanceof DTMenuContributor) {
                    ((DTMenuContributor)comp).contributeToMenu(popup, mse);
                }
                comp = comp.getParent();
            }

            // Show the popup menu if there's anything to show.
            if (popup.getComponentCount() > 0) {
                Point point = mse.getPoint();
                // When the click came from a child, the menu is anchored on the toolbar at the
                // converted point.
                if (toolBar != null && sourceComponent != toolBar) {
                    // Convert the click point to the toolbar's coordinates.
                    point =
                            SwingUtilities.convertPoint(sourceComponent, point, toolBar);

                    // Pop up the menu on the toolbar.
                    popup.show(toolBar, point.x, point.y);
                } else {
                    // Pop up the menu on the sourceComponent.
                    popup.show(sourceComponent, point.x, point.y);
                }
            }
        }
    }

    /**
     * Implement manual placement of toolbars to support drag and drop rearrangement
     * of toolbars.
     */
    private class DragHandler extends MouseInputAdapter {
        Point iToolBarStartLoc;
        Point iDragStartLoc;
        int iCursor = Cursor.DEFAULT_CURSOR;
        JComponent iToolBar;

        // Start reordering.
        public void mousePressed(MouseEvent mouseEvent) {
            // A drag starts only if updateCursor already showed the move cursor, that is, when the
            // press lands on the grip strip.
            if (iCursor == Cursor.MOVE_CURSOR) {
                // Get the toolbar to move.
                iToolBar = getDraggableToolBar(mouseEvent);
                if (iToolBar != null) {
                    // Make it show above other toolbars.
                    setLayer(iToolBar, JLayeredPane.DRAG_LAYER.intValue());
                    // Size it to its preferred width while dragging.
                    iToolBar.setSize(
                            iToolBar.getPreferredSize().width,
                            iToolBar.getHeight());
                    iToolBar.revalidate();
                    iToolBar.repaint();

                    // Start the drag.
                    iToolBarStartLoc = iToolBar.getLocation();
                    // Both start points are kept in container coordinates, because event
                    // coordinates are relative to the toolbar, which moves during the drag.
                    iDragStartLoc =
                            SwingUtilities.convertPoint(
                                    mouseEvent.getComponent(),
                                    mouseEvent.getPoint(),
                                    DTToolBarContainer.this);
                }
            }
        }

        // End reordering.
        public void mouseReleased(MouseEvent mouseEvent) {
            if (iToolBar != null) {
                // Put it back in the default layer with the others.
                setLayer(iToolBar, JLayeredPane.DEFAULT_LAYER.intValue());
                // Clearing iToolBar before revalidating lets doLayout put the toolbar back into
                // its slot instead of keeping its dragged x.
                iToolBar = null;

                // Refresh the borders and layout.
                updateBorders();
                DTToolBarContainer.this.revalidate();
                DTToolBarContainer.this.repaint();
            }

            // Update cursor.
            updateCursor(mouseEvent);
        }

        public void mouseExited(MouseEvent mouseEvent) {
            // Update cursor.
            updateCursor(mouseEvent);
        }

        public void mouseMoved(MouseEvent mouseEvent) {
            // Update cursor.
            updateCursor(mouseEvent);
        }

        public void mouseDragged(MouseEvent mouseEvent) {
            // Is a drag in progress?
            if (iToolBar != null) {
                // Compute drag amount.
                Point draggedPt =
                        SwingUtilities.convertPoint(
                                mouseEvent.getComponent(),
                                mouseEvent.getPoint(),
                                DTToolBarContainer.this);
                int deltaX = draggedPt.x - iDragStartLoc.x;
                int deltaY = draggedPt.y - iDragStartLoc.y;

                // Compute new location.
                int newX = iToolBarStartLoc.x + deltaX;
                if (newX < 0) {
                    newX = 0;
                }

                // Keep enough of the toolbar visible to get back to the handle
                // and continue dragging.
                int handleSlack = 20;
                // Example: in a container 600 wide, newX is held at 580 or less.
                if (newX > DTToolBarContainer.this.getWidth() - handleSlack) {
                    newX = DTToolBarContainer.this.getWidth() - handleSlack;
                }

                // Vertical centre of the toolbar at its dragged position, in container
                // coordinates; it picks the target row. Example: start y 30, deltaY 12 and height
                // 26 give testY 55.
                int testY = iToolBarStartLoc.y + deltaY + iToolBar.getHeight() / 2;

                // Find target row and column.
                int fromSubscript = -1;
                int startRowSub = -1;
                int rowSub = -1;
                int col = 0;
                int row = 0;
                // Walks the entries in order, counting rows at each break. rowSub becomes the
                // first row whose visible toolbars reach down past testY. col starts at newX, less
                // the left corners in row 0, and each other toolbar's width is taken off it. The
                // target is the first other toolbar whose midpoint is at or right of newX once col
                // has reached zero. If there is no such toolbar, the break closing the row becomes
                // the target, so the bar goes to the end of that row.
                for (int p = 0; p < fToolBars.size(); p++) {
                    ToolBarData data = fToolBars.get(p);

                    // Identify where the drag is taking place.
                    if (data.fToolBar == iToolBar) {
                        fromSubscript = p;
                    }

                    // Identify the target position.
                    if (startRowSub == -1) {
                        // Watch for user moving above top toolbar area.
                        if (testY < 0) {
                            // Above the top edge the target is index 0. A break is inserted after
                            // the toolbar further down, so it gets a first row of its own.
                            startRowSub = 0;
                            rowSub = 0;
                        } else if (data.fToolBar == null) {
                            // We're on a row break.
                            row++;
                            if (rowSub != -1) {
                                startRowSub = p;
                            }
                        } else if (data.fToolBar.isVisible()) {
                            // We're on a toolbar.
                            if (rowSub != row
                                    && testY > data.fToolBar.getY()
                                    + data.fToolBar.getHeight()) {
                                // Too far down to be in this row.
                                continue;
                            }
                            if (rowSub == -1) {
                                // Just found the row.
                                rowSub = row;
                                col = newX;

                                // Deduct any corner width.
                                if (rowSub == 0) {
                                    col -=
                                            getActualCornerWidth(
                                                    fLeftCorners);
                                }
                            }
                            if (p != fromSubscript) {
                                col -= data.fToolBar.getWidth();
                                if (newX <= data.fToolBar.getX()
                                        + data.fToolBar.getWidth() / 2
                                        && col <= 0) {
                                    // We've found the target sub.
                                    startRowSub = p;
                                }
                            }
                        }
                    }
                }

                // Time to display the new order?
                if (fromSubscript != startRowSub) {
                    // Yes, find out the original height.
                    int oldHeight = DTToolBarContainer.this.getPreferredSize().height;

                    // Add extra row break.
                    if (rowSub == -1) {
                        // testY lies below every row. Appending a break first means the toolbar,
                        // appended after it, starts a new last row.
                        fToolBars.add(sRowBreakData);
                    }

                    // Grab new sub for end if needed.
                    if (startRowSub == -1) {
                        startRowSub = fToolBars.size();
                    }

                    // Move the dragged toolbar to its new position.
                    ToolBarData fromToolBarData =
                            fToolBars.remove(fromSubscript);
                    // Removing the dragged entry shifts later indices down by one. Example: moving
                    // index 1 to target 4 inserts at 3, which is still in front of the same entry.
                    if (fromSubscript <= startRowSub) {
                        startRowSub--;
                    }
                    fToolBars.add(startRowSub, fromToolBarData);

                    // Add extra row break for first position.
                    if (testY < 0) {
                        fToolBars.add(1, sRowBreakData);
                    }

                    // Strip off dup or dangling row breaks.
                    int count = 0;
                    // Drops breaks at the start, at the end, and right after another break. It
                    // also drops a break after a row with no visible toolbar, since count only
                    // counts visible toolbars. This clears any break left stranded by the move.
                    for (Iterator<ToolBarData> it = fToolBars.iterator(); it.hasNext();) {
                        ToolBarData data = it.next();
                        if (data == sRowBreakData) {
                            if (count == 0 || !it.hasNext()) {
                                // Row break is at the beginning, repeated,
                                // or at the end.
                                it.remove();
                            }
                            count = 0;
                        } else if (data.fToolBar != null
                                && data.fToolBar.isVisible()) {
                            count++;
                        }
                    }

                    // Only x follows the pointer. doLayout keeps the dragged bar's x and width and
                    // gives it y and height from its row.
                    iToolBar.setLocation(newX, iToolBar.getY());

                    // Reposition and revalidate.
                    updateBorders();
                    DTToolBarContainer.this.revalidate();
                    DTToolBarContainer.this.repaint();

                    // The parent only needs to be refreshed if our preferred
                    // height changed.
                    if (oldHeight != DTToolBarContainer.this.getPreferredSize().height) {
                        ((JComponent)DTToolBarContainer.this.getParent()).revalidate();
                        DTToolBarContainer.this.getParent().repaint();
                        DTToolBarContainer.this.revalidate();
                        DTToolBarContainer.this.repaint();
                    }
                }
            }
        }

        private JComponent getDraggableToolBar(MouseEvent mouseEvent) {
            Component component = mouseEvent.getComponent();
            // Only direct children that are not corners can be dragged. They also need the grip
            // flag from DTBorderFactory.BasicToolBarBorder, which updateBorders sets.
            if (component.getParent() == DTToolBarContainer.this
                    && component instanceof JComponent
                    && !fLeftCorners.contains(component)
                    && !fRightCorners.contains(component)
                    && DTBorderFactory.BasicToolBarBorder.wantGrip(component)) {
                return (JComponent)component;
            } else {
                return null;
            }
        }

        private void updateCursor(MouseEvent mouseEvent) {
            // Looking for drag start point?
            int newCursor = Cursor.DEFAULT_CURSOR;
            // Leaving a toolbar always restores the default cursor. The cursor is set on this
            // container, not on the toolbar.
            if (mouseEvent.getID() != MouseEvent.MOUSE_EXITED) {
                // Compute new cursor.
                JComponent toolBar = getDraggableToolBar(mouseEvent);
                if (toolBar != null) {
                    // Are we moving over the drag handle?
                    int testX = mouseEvent.getX();
                    int testY = mouseEvent.getY();
                    // Grip hit area in toolbar coordinates: x from 2 to 7, and y from 3 to 3 less
                    // than the height. Example: a toolbar 28 high accepts y from 3 to 25.
                    if (testX >= 2
                            && testX <= 7
                            && testY >= 3
                            && testY <= toolBar.getHeight() - 3) {
                        // Expect a drag to start here.
                        newCursor = Cursor.MOVE_CURSOR;
                    }
                }
            }

            // If needed, show the alternate cursor.
            if (newCursor != iCursor) {
                DTToolBarContainer.this.setCursor(
                        Cursor.getPredefinedCursor(newCursor));
                iCursor = newCursor;
            }
        }
    }

    /**
     * The ToggleAction class provides the default action to be used for toolbar
     * toggle buttons or menu items.
     */
    class ToggleAction extends MJAbstractAction {
        ToolBarData iData;

        public ToggleAction(ToolBarData data) {
            super(data.fLabel);
            setComponentName("Toggle" + MJUtilities.exciseAmpersand(data.fLabel)); // NON-NLS
            iData = data;
            setSelected(data.fToolBar.isVisible());
        }

        /**
         * The source must be an AbstractButton, and its selection after the click is the wanted
         * visibility. A ContextAction forwards its own event, whose source is its menu item.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            // Show or hide the toolbar.
            AbstractButton button = (AbstractButton)actionEvent.getSource();

            // Only act if the toolbar is still in this container.
            if (fToolBars.contains(iData)) {
                setToolBarVisible(iData, button.isSelected());
            }
        }
    }

    /**
     * The ContextAction class wraps a toggle action with a label suitable for
     * the context menu.
     */
    class ContextAction extends MJAbstractAction {
        ToggleAction iToggleAction;

        ContextAction(ToggleAction toggleAction) {
            iToggleAction = toggleAction;
            setComponentName(toggleAction.getComponentName());
            setName(addTheWordToolBar(toggleAction.getName()));
            // Selection is copied only once. The popup builds fresh ContextActions each time it
            // opens, so the copy matches the toolbar at that moment.
            setSelected(toggleAction.isSelected());
        }

        public void actionPerformed(ActionEvent e) {
            iToggleAction.actionPerformed(e);
        }
    }

    /**
     * Return a list of Action objects, one for each toggle.
     * @return    a list of Actions.
     */
    List<Action> getToggleActions() {
        // A copy, so callers cannot change the internal list.
        return new ArrayList<Action>(fToggleActions);
    }

    /**
     * Return a list of Action objects, one for each toggle, with slightly
     * modified menu text.
     * @return    a list of Actions.
     */
    List<Action> getContextToggleActions() {
        List<Action> result = new ArrayList<Action>(fToggleActions.size());
        for (ToggleAction toggleAction : fToggleActions) {
            // Toggles without a label are left out of the context menu.
            if (toggleAction.getName() != null) {
                result.add(new ContextAction(toggleAction));
            }
        }
        return result;
    }

    /**
     * Transform a generic toolbar menu name into a context-oriented menu name
     * that includes the word for toolbar, unless it already contains it.
     * @param toggleMenuName the normal menu item text.
     * @return the label adjusted for a popupmenu.
     */
    String addTheWordToolBar(String toggleMenuName) {
        // Case-sensitive substring test against the localized toolbar word. If the word is absent,
        // the name fills argument 0 of the menuitem.ThisToolBar MessageFormat pattern.
        if (toggleMenuName.indexOf(Desktop.getString(
                this, "label.Toolbar")) == -1) { // NON-NLS
            Object[] objs = {toggleMenuName};
            return MessageFormat.format(
                    Desktop.getString(
                            this, "menuitem.ThisToolBar"), objs); // NON-NLS
        }
        return toggleMenuName;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // State saving / restoring.
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Return an object that represents the current state of this container.  This
     * state is suitable for passing to {@link #restoreState}.
     * @return the toolbar container state, or <code>null</code> if there are no
     * toolbars.
     */
    Object getState() {
        // null when getToolBarCount reports no toolbars, and restoreState must not be given null.
        return (getToolBarCount() == 0) ? null : new ContainerState(this);
    }

    /**
     * Restore this container to a state described by the given object.  This object
     * should have been obtained from {@link #getState}.
     * @param state the state object, which must not be <code>null</code>.
     */
    void restoreState(Object state) {
        assert state != null;

        // Restore the specified layout.
        ContainerState containerState = (ContainerState)state;
        // Builds the new order from the saved entries. Each matched entry is taken out of the old
        // list, so it is placed only once. Saved entries that match nothing are dropped. Saved
        // breaks are kept even if the toolbars around them are gone, and doLayout skips such empty
        // rows.
        List<ToolBarData> oldToolBars = fToolBars;
        fToolBars = new ArrayList<ToolBarData>(containerState.fBarStates.size());
        for (BarState barState : containerState.fBarStates) {
            if (ROW_BREAK_KEY.equals(barState.fKey)) {
                // Add a row break.
                fToolBars.add(sRowBreakData);
            } else { // Add a toolbar.

                // Find the bar in our current data.
                fTargetData.fKey = barState.fKey;
                fTargetData.fLabel = barState.fLabel;
                int index = oldToolBars.indexOf(fTargetData);

                // If we find the bar here, stick it in the new list.
                if (index != -1) {
                    // Move the bar to the new list.
                    ToolBarData data = oldToolBars.remove(index);
                    fToolBars.add(data);

                    // Update the visibility of the toolbar.
                    data.fToolBar.setVisible(barState.fIsVisible);
                    if (data.fToggleAction != null) {
                        data.fToggleAction.setSelected(barState.fIsVisible);
                    }
                }
            }
        }

        // Append the toolbars that were not in the saved state.
        boolean inARow = false;
        // Toolbars missing from the saved state go after the saved ones and keep their old row
        // grouping. The first of them opens a new row unless its ToolBarAppend property is true.
        // An old break is copied only once one of them has been placed. Example: saved [A, break,
        // B] with current [A, B, C, break, D] gives [A, break, B, break, C, break, D].
        for (ToolBarData data : oldToolBars) {
            if (data != sRowBreakData) {
                if (!inARow && !shouldAppendToolbar(data.fToolBar)) {
                    fToolBars.add(sRowBreakData);
                }
                fToolBars.add(data);
                inARow = true;
            } else {
                if (inARow) {
                    fToolBars.add(sRowBreakData);
                }
            }
        }

        // Reset the borders.
        updateBorders();

        // Update the GUI.
        revalidate();
        repaint();
    }


    /**
     * Convert an opaque State object to XML.
     * @see #getState
     */
    static Element stateToXML(Object state, Document document) {
        // state must come from getState or stateFromXML; null or any other object throws.
        return ((ContainerState)state).toXML(document);
    }

    /**
     * Convert an XML description state to a Java state object.
     * @see #getState
     */
    static Object stateFromXML(SimpleElement xml) throws DataFormatException {
        return new ContainerState(xml);
    }

    /**
     * Given a state object, return a list of toolbar keys, for consumption by
     * the Toolbar customization facility.
     */
    static List<String> keysFromState(Object state) {
        // Parallel to labelsFromState: both skip breaks and keep order, so equal indices name the
        // same toolbar. Keys and labels may be null.
        ContainerState contState = (ContainerState)state;
        List<String> dst = new ArrayList<String>(contState.fBarStates.size());
        for (BarState barState : contState.fBarStates) {
            if (!ROW_BREAK_KEY.equals(barState.fKey)) {
                dst.add(barState.fKey);
            }
        }
        return dst;
    }

    /**
     * Given a state object, return a list of toolbar labels, for consumption by
     * the Toolbar customization facility.
     */
    static List<String> labelsFromState(Object state) {
        ContainerState contState = (ContainerState)state;
        List<String> dst = new ArrayList<String>(contState.fBarStates.size());
        for (BarState barState : contState.fBarStates) {
            if (!ROW_BREAK_KEY.equals(barState.fKey)) {
                dst.add(barState.fLabel);
            }
        }
        return dst;
    }

    private static class BarState {
        String fKey;
        String fLabel;
        boolean fIsVisible;
        int fWidth = -1; // -1 unless read from XML

        BarState(ToolBarData data) {
            // Row breaks are recognised by their null toolbar and stored under ROW_BREAK_KEY.
            if (data.fToolBar == null) {
                // This is a row break.
                fKey = ROW_BREAK_KEY;
            } else {
                fKey = data.fKey;
                fLabel = data.fLabel;
                fIsVisible = data.fToolBar.isVisible();
            }
        }

        BarState(SimpleElement xml) throws DataFormatException {
            // An element with any other tag leaves key and label null. Such an entry matches no
            // toolbar on restore and is written back as a hidden ToolBar.
            if (ROW_BREAK_TAG.equals(xml.getTagName())) {
                // This is a row break.
                fKey = ROW_BREAK_KEY;
            } else if (TOOLBAR_TAG.equals(xml.getTagName())) {
                // Get the key, if present.
                if (xml.hasAttribute(KEY_ATTRIBUTE)) {
                    fKey = xml.getAttribute(KEY_ATTRIBUTE);
                }

                // Get the label, from a resource bundle ("bundle:key") or
                // directly.
                if (xml.hasAttribute(LABEL_RESOURCE_ATTRIBUTE)) {
                    String labelString = xml.getAttribute(LABEL_RESOURCE_ATTRIBUTE);
                    // Splits at the first colon. Example: "base.name:some.key" gives bundle
                    // "base.name" and key "some.key". A missing bundle or key makes ResourceBundle
                    // throw MissingResourceException. LabelResource takes precedence over Label.
                    int colon = labelString.indexOf(':');
                    if (colon == -1) {
                        throw new DataFormatException("Invalid LabelResource: "
                                + labelString); // NON-NLS
                    }
                    String baseName = labelString.substring(0, colon);
                    String key = labelString.substring(colon + 1);
                    ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName);
                    fLabel = resourceBundle.getString(key);
                } else if (xml.hasAttribute(LABEL_ATTRIBUTE)) {
                    fLabel = xml.getAttribute(LABEL_ATTRIBUTE);
                }

                // Only "yes", in any case, means visible; a missing or other value means hidden.
                fIsVisible = YES_VALUE.equalsIgnoreCase(
                        xml.getAttribute(SHOWING_ATTRIBUTE));
                // Width is only carried from XML back to XML; nothing in this class applies it.
                if (xml.hasAttribute(WIDTH_ATTRIBUTE)) {
                    fWidth = getIntegerAttribute(xml, WIDTH_ATTRIBUTE);
                }
            }
        }

        int getIntegerAttribute(SimpleElement xml, String attributeName)
                throws DataFormatException {
            int newValue = -1;
            String value = xml.getAttribute(attributeName);
            // A missing or empty value gives -1, the same as not set. Non-numeric text such as
            // "12px" throws DataFormatException.
            if (value != null && value.length() > 0) {
                try {
                    newValue = Integer.parseInt(value);
                } catch (NumberFormatException exc) {
                    throw new DataFormatException(
                            "Invalid " + attributeName + ": "
                            + value); // NON-NLS
                }
            }
            return newValue;
        }

        Element toXML(Document document) {
            Element xml;
            if (ROW_BREAK_KEY.equals(fKey)) {
                // This is a row break.
                xml = document.createElement(ROW_BREAK_TAG);
            } else {
                xml = document.createElement(TOOLBAR_TAG);
                if (fKey != null) {
                    xml.setAttribute(KEY_ATTRIBUTE, fKey);
                }
                if (fLabel != null) {
                    // equals compares labels only after MJUtilities.exciseAmpersand, so the saved
                    // label is written in that same form.
                    xml.setAttribute(
                            LABEL_ATTRIBUTE,
                            MJUtilities.exciseAmpersand(fLabel));
                }
                xml.setAttribute(SHOWING_ATTRIBUTE, (fIsVisible ? YES_VALUE : NO_VALUE));
                if (fWidth != -1) {
                    xml.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(fWidth));
                }
            }
            return xml;
        }
    }

    private static class ContainerState {
        List<BarState> fBarStates;

        ContainerState(DTToolBarContainer tbc) {
            // Find out about the current toolbars and row breaks.
            fBarStates = new ArrayList<BarState>(tbc.fToolBars.size());
            // Every entry, row breaks included, is recorded in display order.
            for (ToolBarData data : tbc.fToolBars) {
                fBarStates.add(new BarState(data));
            }
        }

        ContainerState(SimpleElement xml) throws DataFormatException {
            // Only a ToolBars root is accepted, checked by assert. Each child element becomes one
            // entry, in document order.
            assert TOOLBARS_TAG.equals(xml.getTagName());
            fBarStates = new ArrayList<BarState>();

            // Hunt for bar subelements.
            SimpleNodeList barList = xml.getChildElements();
            for (int b = 0; b < barList.getLength(); b++) {
                SimpleElement barXML = (SimpleElement)barList.item(b);
                fBarStates.add(new BarState(barXML));
            }
        }

        Element toXML(Document document) {
            Element xml = document.createElement(TOOLBARS_TAG);
            for (BarState barState : fBarStates) {
                xml.appendChild(barState.toXML(document));
            }
            return xml;
        }
    }
}
