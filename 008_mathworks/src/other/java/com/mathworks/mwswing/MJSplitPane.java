package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * MJSplitPane - a sub class of JSplitPane that includes
 * a hook for borderless nested splitpanes.
 */
public class MJSplitPane extends JSplitPane {
    /* Stores a requested proportional divider location until the pane has a size. */
    protected double fPendingDividerProportion = Double.NaN;

    /* If true, setting the divider location also sets the resize weight to the matching proportion. */
    protected boolean fProportionalResizeEnabled;

    /* If non-null, this mouse listener is responsible for allowing intersection dragging. */
    protected MouseInputListener fIntersectionListener;


    /**
     * Creates a split pane with the <code>orientation</code> of
     * <code>JSplitPane.HORIZONTAL_SPLIT</code>, <code>continuousLayout</code>
     * set to false, and both the right and left components <code>null</code>.
     */
    public MJSplitPane() {
        super();
        doCustomSetup();
    }


    /**
     * Creates a split pane with the specified <code>orientation</code>
     * and <code>continuousLayout</code> set to false, and both the right and
     * left components <code>null</code>.
     *
     * @param orientation <code>JSplitPane.HORIZONTAL_SPLIT</code> or
     *          <code>JSplitPane.VERTICAL_SPLIT</code>
     * @exception IllegalArgumentException if <code>orientation</code> is not one
     *          of HORIZONTAL_SPLIT or VERTICAL_SPLIT.
     */
    public MJSplitPane(int orientation)  {
        super(orientation);
        doCustomSetup();
    }

    public MJSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
        doCustomSetup();
    }

    public MJSplitPane(int orientation, boolean continuousLayout, Component leftComponent, Component rightComponent) {
        super(orientation, continuousLayout, leftComponent, rightComponent);
        doCustomSetup();
    }

    /**
     * Creates a split pane with the specified <code>orientation</code>, and
     * <code>continuousLayout</code> set to false, and the specified
     * <code>leftComponent</code> and <code>rightComponent</code>.
     *
     * @param orientation <code>JSplitPane.HORIZONTAL_SPLIT</code> or
     *          <code>JSplitPane.VERTICAL_SPLIT</code>
     * @param leftComponent the <code>Component</code> that will appear on
     *          the left of a horizontally-split pane, or at the top
     *          of a vertically-split pane
     * @param rightComponent the <code>Component</code> that will appear on
     *          the right of a horizontally-split pane, or at the bottom
     *          of a vertically-split pane
     * @exception IllegalArgumentException if <code>orientation</code> is not one
     *          of: HORIZONTAL_SPLIT or VERTICAL_SPLIT.
     */
    public MJSplitPane(int orientation, Component leftComponent, Component rightComponent) {
        super(orientation, leftComponent, rightComponent);
        doCustomSetup();
    }


    /**
     * Any custom initialization.
     */
    protected void doCustomSetup() {
        // The wrapper implements UIResource, so a look and feel that installs borders only over
        // null or UIResource borders may replace it. Nested panes start with suppression on.
        super.setBorder(new ConditionalBorder(getBorder()));
        addSafetyListener();
        // Intersection dragging is on by default, but it only takes effect if the UI is a
        // BasicSplitPaneUI at construction time.
        setIntersectionDragEnabled(true);
    }


    /**
     * Install and uninstall the border suppression entries.
     */
    public void suppressBorderIfNested(boolean suppressBorderWhenNested) {
        Border border = getBorder();

        if(suppressBorderWhenNested) {
            // An existing wrapper is kept, so turning suppression on repeatedly never wraps the
            // border twice.
            if(!(border instanceof ConditionalBorder)) {
                super.setBorder(new ConditionalBorder(border));
            }
        } else {
            if(border instanceof ConditionalBorder) {
                // Unwrapping restores the original border, which may be null.
                border = ((ConditionalBorder)border).getOriginal();
                super.setBorder(border);
            }
        }
    }


    public boolean isSuppressingBorderIfNested() {
        return getBorder() instanceof ConditionalBorder;
    }


    // override setBorder
    public void setBorder(Border border) {
        // While the wrapper is installed, a new border only replaces the wrapped original, so
        // suppression survives calls to setBorder. Passing null leaves the wrapper drawing
        // nothing, with zero insets.
        Border existingBorder = getBorder();
        // ensure the ConditionalBorder is always the border, even if programmatically reset
        if(existingBorder instanceof ConditionalBorder) {
            ((ConditionalBorder)existingBorder).setOriginal(border);
        } else {
            super.setBorder(border);
        }
    }


    /**
     * Checking that component updates only occur on the EDT thread.
     */
    private void addSafetyListener() {
        // This is checked once per pane at construction. Enabling threading checks later does not
        // add the listener to existing panes.
        if(MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }


    /**
     * Sets whether or not the UI should behave in a proportional fashion
     * when resizing the component.
     */
    public void setProportionalResizeEnabled(boolean isEnabled) {
        fProportionalResizeEnabled = isEnabled;
    }

    /**
     * Indicates whether the UI should behave in a proportional fashion
     * when resizing the component.
     */
    public boolean getProportionalResizeEnabled() {
        return fProportionalResizeEnabled;
    }


    /**
     * Sets the divider location as a percentage of the
     * JSplitPane's size. This method will queue the divider placement and
     * perform it properly on the next layout cycle if the component doesn't
     * currently have a size, as is often the case when this method is first
     * called.
     */
    @Override
    public void setDividerLocation(double proportionalLocation) {
        // Only the size along the split axis matters: a vertical split needs a height, a
        // horizontal split a width. Until then the value is kept for doLayout, and a later call
        // replaces an earlier pending value. JSplitPane turns the proportion into a pixel location
        // through setDividerLocation(int), so the override below also runs on this path.
        if(((getOrientation() == VERTICAL_SPLIT) && (getHeight() > 0)) ||
            ((getOrientation() == HORIZONTAL_SPLIT) && (getWidth() > 0))) {
            super.setDividerLocation(proportionalLocation);
        } else {
            fPendingDividerProportion = proportionalLocation;
        }
    }


    /**
     * We override to set a new resize weight value.
     */
    @Override
    public void setDividerLocation(int location) {
        // With proportional resize on, the resize weight follows the new location as a fraction of
        // the size along the split axis. For example, location 150 in a 600 pixel high vertical
        // split gives weight 0.25. Fractions above 1.0 are capped, and a zero size or a negative
        // location leaves the weight unchanged.
        super.setDividerLocation(location);

        if(fProportionalResizeEnabled) {
            double proportion = -1.0;
            if(getOrientation() == VERTICAL_SPLIT) {
                if(getHeight() > 0) {
                    proportion = (double)location / (double)(getHeight());
                }
            } else if(getWidth() > 0) {
                proportion = (double)location / (double)(getWidth());
            }

            if(proportion > 1.0) {
                proportion = 1.0;
            }

            if(proportion >= 0.0) {
                setResizeWeight(proportion);
            }
        }
    }


    /**
     * Installs or removes the divider listener that allows dragging the
     * dividers of nested split panes where they meet this pane's divider.
     * Does nothing unless the UI is a BasicSplitPaneUI.
     */
    public void setIntersectionDragEnabled(boolean enabled) {
        // With any other UI the call does nothing, and the listener state stays as it was.
        if(!(getUI() instanceof BasicSplitPaneUI)) {
            return;
        }

        // The listener is added at most once, so enabling twice never registers it twice.
        if(enabled && (fIntersectionListener == null)) {
            Component divider = ((BasicSplitPaneUI)getUI()).getDivider();
            fIntersectionListener = new IntersectionListener();
            divider.addMouseListener(fIntersectionListener);
            divider.addMouseMotionListener(fIntersectionListener);
        } else if(!enabled && (fIntersectionListener != null)) {
            Component divider = ((BasicSplitPaneUI)getUI()).getDivider();
            divider.removeMouseListener(fIntersectionListener);
            divider.removeMouseMotionListener(fIntersectionListener);
            fIntersectionListener = null;
        }
    }


    public boolean isIntersectionDragEnabled() {
        return fIntersectionListener != null;
    }


    /**
     * Reinstalls the intersection listener on the new divider when the UI changes.
     */
    @Override
    public void updateUI() {
        boolean dragEnabled = fIntersectionListener != null;
        super.updateUI();
        if(dragEnabled) {
            fIntersectionListener = null;
            setIntersectionDragEnabled(true);
        }
    }


    @Override
    public void setOneTouchExpandable(boolean oneTouchExpandable) {
        // Only the inherited call is exempted; the exemption is reinstated right after it.
        BareSwingDetector.exempt();
        super.setOneTouchExpandable(oneTouchExpandable);
        BareSwingDetector.reinstate();
    }


    /**
     * Applies any pending proportional divider location once the pane is
     * larger than its divider, before laying out.
     */
    @Override
    public void doLayout() {
        // A pending proportion is applied before the inherited layout, so this pass already uses
        // the new location. It waits until the size exceeds the divider size. For example, a width
        // of 400 with 0.3 pending gives location 120, truncated toward zero. Clearing it
        // afterwards keeps later layouts from resetting the divider.
        if(!Double.isNaN(fPendingDividerProportion)) {
            int size = (getOrientation() == VERTICAL_SPLIT) ? getHeight() : getWidth();

            if(size > getDividerSize()) {
                setDividerLocation((int)(size * fPendingDividerProportion));

                fPendingDividerProportion = Double.NaN;
            }
        }
        super.doLayout();
    }

    
    /**
     * Wraps the original border and suppresses it while the component is
     * nested directly inside a JSplitPane.
     */
    private static class ConditionalBorder extends AbstractBorder implements UIResource {
        private Border iOriginalBorder;

        ConditionalBorder(Border originalBorder) {
            iOriginalBorder = originalBorder;
        }

        Border getOriginal() {
            return iOriginalBorder;
        }

        void setOriginal(Border originalBorder) {
            iOriginalBorder = originalBorder;
        }
        
        @Override
        public Insets getBorderInsets(Component component) {
            Insets insets;
            // Insets are zero when the parent is a JSplitPane or there is no original border, so
            // nested panes add no border space.
            if(!(component.getParent() instanceof JSplitPane || (iOriginalBorder == null))) {
                insets = iOriginalBorder.getBorderInsets(component);
            } else {
                insets = new Insets(0, 0, 0, 0);
            }
            return insets;
        }

        @Override
        public Insets getBorderInsets(Component component, Insets insets) {
            // This fills and returns the caller's Insets object rather than a new one.
            if(!(component.getParent() instanceof JSplitPane || (iOriginalBorder == null))) {
                // An AbstractBorder can fill the given object directly; for other borders the
                // fields of the returned Insets are copied.
                if(iOriginalBorder instanceof AbstractBorder) {
                    ((AbstractBorder)iOriginalBorder).getBorderInsets(component, insets);
                } else {
                    Insets newInsets = iOriginalBorder.getBorderInsets(component);
                    insets.left = newInsets.left;
                    insets.right = newInsets.right;
                    insets.top = newInsets.top;
                    insets.bottom = newInsets.bottom;
                }
            } else {
                insets.left = insets.top = insets.right = insets.bottom = 0;
            }
            return insets;
        }

        @Override
        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            // Painting follows the same rule as the insets, so reserved space and drawing stay
            // consistent.
            if(!(component.getParent() instanceof JSplitPane || (iOriginalBorder == null))) {
                iOriginalBorder.paintBorder(component, g, x, y, width, height);
            }
        }
    }


    /**
     * Lets the divider of a nested split pane be dragged where it meets this
     * pane's divider. A move cursor shows while over such an intersection, and
     * the previous cursor is restored when leaving it.
     */
    private class IntersectionListener extends MouseInputAdapter {
        Cursor iPreviousCursor;
        MJSplitPane iIntersectingPane;
        int iDragStartPosition = -1;
        int iDividerStartPosition = -1;
        
        /**
         * The cursor is saved only when moving onto an intersection from none. Moving straight
         * between two intersections therefore keeps the first saved cursor for restoring.
         */
        public void mouseMoved(MouseEvent e) {
            MJSplitPane enclosingPane = getIntersectingPane(e);
            if(enclosingPane != iIntersectingPane) {
                Component c = e.getComponent();
                if(enclosingPane != null) {
                    if(iIntersectingPane == null) {
                        iPreviousCursor = c.getCursor();
                    }

                    c.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                } else {
                    c.setCursor(iPreviousCursor);
                    iPreviousCursor = null;
                }
                iIntersectingPane = enclosingPane;
            }
        }
        
        public void mousePressed(MouseEvent e) {
            if(iIntersectingPane != null) {
                // Positions are taken along the nested pane's axis, in the divider's own
                // coordinates. A value of -1 marks that no drag is in progress.
                iDragStartPosition = (iIntersectingPane.getOrientation() == HORIZONTAL_SPLIT) ? e.getX() : e.getY();
                iDividerStartPosition = iIntersectingPane.getDividerLocation();
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            iDragStartPosition = -1;
            iDividerStartPosition = -1;
        }
        
        public void mouseDragged(MouseEvent e) {
            if((iIntersectingPane != null) && (iDragStartPosition != -1)) {
                int currentPosition = (iIntersectingPane.getOrientation() == HORIZONTAL_SPLIT) ? e.getX() : e.getY();
                // The divider moves by the mouse offset. Start location 200, press at x 10 and
                // drag to x 50 gives 240, which is then clamped to the nested pane's minimum and
                // maximum.
                int newDividerLocation = iDividerStartPosition + (currentPosition - iDragStartPosition);
                if(newDividerLocation < iIntersectingPane.getMinimumDividerLocation()) {
                    newDividerLocation = iIntersectingPane.getMinimumDividerLocation();
                }
                if(newDividerLocation > iIntersectingPane.getMaximumDividerLocation()) {
                    newDividerLocation = iIntersectingPane.getMaximumDividerLocation();
                }

                // The update is skipped when clamping leaves the location unchanged.
                if(newDividerLocation != iIntersectingPane.getDividerLocation()) {
                    iIntersectingPane.setDividerLocation(newDividerLocation);
                }
            }
        }
        
        private MJSplitPane getIntersectingPane(MouseEvent e) {
            MJSplitPane crossPane = null;

            // Only direct children that are MJSplitPanes are searched, and the left side is tried
            // before the right.
            if((getLeftComponent() instanceof MJSplitPane) ||
                (getRightComponent() instanceof MJSplitPane)) {
                // A nested divider can only cross this pane's divider if it runs the other way, so
                // the wanted orientation is the opposite of this pane's.
                int crossOrientation = (getOrientation() == VERTICAL_SPLIT) ? HORIZONTAL_SPLIT : VERTICAL_SPLIT;
                Point awtPoint = e.getPoint();
                // The point is moved from the divider's coordinates into this pane's, where child
                // bounds are measured.
                Point point = SwingUtilities.convertPoint(e.getComponent(), awtPoint, MJSplitPane.this);

                crossPane = getIntersectingPane(getLeftComponent(), true, crossOrientation, point.x, point.y);
                if(crossPane == null) {
                    crossPane = getIntersectingPane(getRightComponent(), false, crossOrientation, point.x, point.y);
                }
            }

            return crossPane;
        }

        private MJSplitPane getIntersectingPane(Component component, boolean onTheLeft, int crossOrientation, int localX, int localY) {
            if(component instanceof MJSplitPane) {
                MJSplitPane child = (MJSplitPane)component;
                // Coordinates are made relative to each child before testing or descending
                // further.
                int relativeX = localX - child.getX();
                int relativeY = localY - child.getY();
                boolean isSameDirection = child.getOrientation() == crossOrientation;

                if(isSameDirection) {
                    int divX1 = child.getDividerLocation();
                    int divX2 = divX1 + child.getDividerSize();
                    // The hit band is inclusive at both ends, so it is one pixel wider than the
                    // divider.
                    if(((crossOrientation == HORIZONTAL_SPLIT) && (divX1 <= relativeX) && (relativeX <= divX2)) ||
                       ((crossOrientation == VERTICAL_SPLIT) && (divX1 <= relativeY) && (relativeY <= divX2))) {
                        return child;
                    }
                }

                // Only descend into the side that borders this pane's divider
                MJSplitPane crossChild = null;
                // A child split the same way may have crossing dividers on either side, so both
                // sides are searched. Otherwise only the component next to this pane's divider is
                // searched: the right one of a left child, the left one of a right child.
                if(isSameDirection || !onTheLeft) {
                    crossChild = getIntersectingPane(child.getLeftComponent(), onTheLeft, crossOrientation, relativeX, relativeY);
                }
                if((crossChild == null) && (isSameDirection || onTheLeft)) {
                    crossChild = getIntersectingPane(child.getRightComponent(), onTheLeft, crossOrientation, relativeX, relativeY);
                }

                return crossChild;
            }
            return null;
        }
    }
}
