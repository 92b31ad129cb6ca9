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
 * Implementation of {@link javax.swing.JSplitPane} that incorporates more specialized features. Differences include:
 *  * Optionally appears flush against neighboring <code>MJSplitPane</code> instances. 
 *  * Optionally maintains a dynamic resize weight that reflects divider location changes. 
 *  * Optionally permits upright-diagonal intersections to change the divider locations of all affected panes. <br>
 */
public class MJSplitPane extends JSplitPane {

  //Internal unassigned divider proportion setting.
  protected double fPendingDividerProportion = Double.NaN;
  //Internal proportional resize indicator.
  protected boolean fProportionalResizeEnabled;
  //Internal intersection drag listener.
  protected MouseInputListener fIntersectionListener;


  public MJSplitPane() {
    doCustomSetup();
  }

  public MJSplitPane(int ignoredNewOrientation) {
    super(ignoredNewOrientation);
    doCustomSetup();
  }

  public MJSplitPane(int ignoredNewOrientation, boolean ignoredNewContinuousLayout) {
    super(ignoredNewOrientation, ignoredNewContinuousLayout);
    doCustomSetup();
  }

  public MJSplitPane(int ignoredNewOrientation, boolean ignoredNewContinuousLayout, Component ignoredNewLeftComponent, Component ignoredNewRightComponent) {
    super(ignoredNewOrientation, ignoredNewContinuousLayout, ignoredNewLeftComponent, ignoredNewRightComponent);
    doCustomSetup();
  }

  public MJSplitPane(int ignoredNewOrientation, Component ignoredNewLeftComponent, Component ignoredNewRightComponent) {
    super(ignoredNewOrientation, ignoredNewLeftComponent, ignoredNewRightComponent);
    doCustomSetup();
  }

  protected void doCustomSetup() {
    // The existing border is wrapped directly so that the override does not nest it as the
    // wrapper's own original.
    super.setBorder(new ConditionalBorder(getBorder()));
    addSafetyListener();
    setIntersectionDragEnabled(true);
  }

  /**
   * Sets whether the configured border is hidden while the pane is nested within another <code>JSplitPane</code>.
   */
  public void suppressBorderIfNested(boolean suppress) {
    Border b = getBorder();
    if (suppress) {
      if (!(b instanceof ConditionalBorder)) {
        super.setBorder(new ConditionalBorder(b));
      }
    } else {
      if (b instanceof ConditionalBorder) {
        super.setBorder(((ConditionalBorder) b).getOriginal());
      }
    }
  }

  /**
   * @return <code>true</code> if the pane is suppressing a configured border because it is nested within another
   *  *          <code>MJSplitPane</code>, or <code>false</code> otherwise.
   */
  public boolean isSuppressingBorderIfNested() {
    return getBorder() instanceof ConditionalBorder;
  }

  /**
   * While wrapped, the new border replaces only the wrapped one, so suppression stays in force.
   * Internal code calls super.setBorder to bypass this.
   */
  public void setBorder(Border border) {
    Border b = getBorder();
    if (b instanceof ConditionalBorder) {
      ((ConditionalBorder) b).setOriginal(border);
    } else {
      super.setBorder(border);
    }
  }

  private void addSafetyListener() {
    if (MJUtilities.threadingChecksEnabled()) {
      addPropertyChangeListener(new PropertySafetyListener(this));
    }
  }

  /**
   * Sets whether the <code>ResizeWeight</code> property value is adjusted automatically to reflect divider location
   * changes or not. If the value is set to <code>true</code>, further divider layout operations use the recorded
   * proportions instead of maintaining the absolute divider location. If the value is set to <code>false</code>,
   * outcomes are the same as the base implementation.
   */
  public void setProportionalResizeEnabled(boolean enabled) {
    fProportionalResizeEnabled = enabled;
  }

  /**
   * Gets the state of automatic <code>ResizeWeight</code> property adjustment.
   *
   * @return <code>true</code> if the <code>ResizeWeight</code> property value is automatically adjusted to reflect
   *  *          divider location changes, or <code>false</code> otherwise.
   */
  public boolean getProportionalResizeEnabled() {
    return fProportionalResizeEnabled;
  }

  /**
   * Sets the divider location by proportion. If implementation hierarchy is not yet valid, setting is delayed until
   * post-layout automatically.
   */
  public void setDividerLocation(double proportion) {
    // With a zero size the base call would compute from zero, so the proportion is stored and
    // doLayout applies it once the pane has a size.
    if (getOrientation() == VERTICAL_SPLIT && getHeight() > 0 ||
        getOrientation() == HORIZONTAL_SPLIT && getWidth() > 0) {
      super.setDividerLocation(proportion);
    } else {
      fPendingDividerProportion = proportion;
    }
  }

  public void setDividerLocation(int location) {
    super.setDividerLocation(location);
    if (fProportionalResizeEnabled) {
      // -1 marks an unknown size, and the resize weight is then left unchanged. A negative
      // location also yields a negative value and is skipped the same way.
      double proportion = -1.0;
      if (getOrientation() == VERTICAL_SPLIT) {
        if (getHeight() > 0) {
          // For example, a location of 150 at a height of 600 gives a weight of 0.25.
          proportion = (double) location / (double) getHeight();
        }
      } else {
        if (getWidth() > 0) {
          proportion = (double) location / (double) getWidth();
        }
      }
      // A location past the pane's size would give a weight over 1, so it is capped.
      if (proportion > 1.0) {
        proportion = 1.0;
      }
      if (proportion >= 0.0) {
        setResizeWeight(proportion);
      }
    }
  }

  /**
   * Sets whether upright-diagonal intersections between divider points of adjacent <code>MJSplitPane</code> instances
   * attach to one another such that divider locations change synchronously, or not.
   * Default behavior is to permit synchronous divider location changes.
   *
   */
  public void setIntersectionDragEnabled(boolean enabled) {
    // The divider component is reached only through BasicSplitPaneUI, so other UIs get no
    // intersection dragging.
    if (!(getUI() instanceof BasicSplitPaneUI)) {
      return;
    }
    // The null checks make repeated enable or disable calls do nothing.
    if (enabled && fIntersectionListener == null) {
      Component divider = ((BasicSplitPaneUI) getUI()).getDivider();
      fIntersectionListener = new IntersectionListener();
      divider.addMouseListener(fIntersectionListener);
      divider.addMouseMotionListener(fIntersectionListener);
    } else if (!enabled && fIntersectionListener != null) {
      Component divider = ((BasicSplitPaneUI) getUI()).getDivider();
      divider.removeMouseListener(fIntersectionListener);
      divider.removeMouseMotionListener(fIntersectionListener);
      fIntersectionListener = null;
    }
  }

  /**
   * @return <code>true</code> if dividers between adjacent <code>MJSplitPane</code> instances in intersection change
   *  *          synchronously, or <code>false</code> otherwise.
   */
  public boolean isIntersectionDragEnabled() {
    return fIntersectionListener != null;
  }

  /**
   * Reinstalls the intersection listener on the new divider when the UI changes.
   */
  public void updateUI() {
    boolean dragEnabled = fIntersectionListener != null;
    super.updateUI();
    if (dragEnabled) {
      fIntersectionListener = null;
      setIntersectionDragEnabled(true);
    }
  }

  public void setOneTouchExpandable(boolean ignoredNewValue) {
    // The exemption is lifted again right after the base call.
    BareSwingDetector.exempt();
    super.setOneTouchExpandable(ignoredNewValue);
    BareSwingDetector.reinstate();
  }

  /**
   * A pending proportion is applied before the base layout so that layout uses it. It waits until
   * the pane is larger than its divider. For example, a width of 400 and a proportion of 0.25 give
   * 100. NaN means nothing is pending.
   */
  public void doLayout() {
    if (!Double.isNaN(fPendingDividerProportion)) {
      int dimension = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
      if (dimension > getDividerSize()) {
        super.setDividerLocation((int) (dimension * fPendingDividerProportion));
        fPendingDividerProportion = Double.NaN;
      }
    }
    super.doLayout();
  }

  // A special purpose border Used to suppress nested borders
  private static class ConditionalBorder extends AbstractBorder implements UIResource {

    private Border iOriginalBorder;

    ConditionalBorder(Border originalBorder) {
      iOriginalBorder = originalBorder;
    }

    Border getOriginal() {
      return iOriginalBorder;
    }

    void setOriginal(Border b) {
      iOriginalBorder = b;
    }

    public Insets getBorderInsets(Component c) {
      // Any JSplitPane parent counts as nesting. A null original border also gives zero insets.
      if (!(c.getParent() instanceof JSplitPane) && iOriginalBorder != null) {
        return iOriginalBorder.getBorderInsets(c);
      } else {
        return new Insets(0, 0, 0, 0);
      }
    }

    /**
     * This fills the caller's Insets in place and returns it.
     */
    public Insets getBorderInsets(Component c, Insets newInsets) {
      if (!(c.getParent() instanceof JSplitPane) && iOriginalBorder != null) {
        if (iOriginalBorder instanceof AbstractBorder) {
          ((AbstractBorder) iOriginalBorder).getBorderInsets(c, newInsets);
        } else {
          Insets insets = iOriginalBorder.getBorderInsets(c);
          newInsets.left = insets.left;
          newInsets.right = insets.right;
          newInsets.top = insets.top;
          newInsets.bottom = insets.bottom;
        }
      } else {
        newInsets.bottom = newInsets.top = newInsets.right = newInsets.left = 0;
      }
      return newInsets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
      if (!(c.getParent() instanceof JSplitPane) && iOriginalBorder != null) {
        iOriginalBorder.paintBorder(c, g, x, y, w, h);
      }
    }
  }

  //Internal upright-diagonal intersection dragging distributor mouse listener.
  private class IntersectionListener extends MouseInputAdapter {
    Cursor iPreviousCursor;
    MJSplitPane iIntersectingPane;
    int iDragStartPosition = -1;
    int iDividerStartPosition = -1;

    /**
     * The cursor is saved only when the pointer first enters an intersection. Moving straight from
     * one intersecting pane to another would otherwise save the move cursor itself.
     */
    public void mouseMoved(MouseEvent event) {
      MJSplitPane intersectingPane = getIntersectingPane(event);
      if (intersectingPane != iIntersectingPane) {
        Component component = event.getComponent();
        if (intersectingPane != null) {
          if (iIntersectingPane == null) {
            iPreviousCursor = component.getCursor();
          }
          component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } else {
          component.setCursor(iPreviousCursor);
          iPreviousCursor = null;
        }
        iIntersectingPane = intersectingPane;
      }
    }

    public void mousePressed(MouseEvent event) {
      if (iIntersectingPane != null) {
        // Only differences from this start point are used, so the event's coordinate origin
        // cancels out.
        iDragStartPosition = (iIntersectingPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? event.getX() : event.getY();
        iDividerStartPosition = iIntersectingPane.getDividerLocation();
      }
    }

    public void mouseReleased(MouseEvent event) {
      iDragStartPosition = -1;
      iDividerStartPosition = -1;
    }

    public void mouseDragged(MouseEvent event) {
      // -1 means the press did not start over an intersection, so the drag is ignored.
      if (iIntersectingPane != null && iDragStartPosition != -1) {
        int offset = (iIntersectingPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? event.getX() : event.getY();
        offset -= iDragStartPosition;
        // For example, a divider starting at 200 that is dragged 30 pixels goes to 230, clamped to
        // the pane's minimum and maximum divider locations.
        int newLocation = iDividerStartPosition + offset;
        if (newLocation < iIntersectingPane.getMinimumDividerLocation()) {
          newLocation = iIntersectingPane.getMinimumDividerLocation();
        }
        if (newLocation > iIntersectingPane.getMaximumDividerLocation()) {
          newLocation = iIntersectingPane.getMaximumDividerLocation();
        }
        // Unchanged locations are skipped to avoid redundant updates.
        if (newLocation != iIntersectingPane.getDividerLocation()) {
          iIntersectingPane.setDividerLocation(newLocation);
        }
      }
    }

    private MJSplitPane getIntersectingPane(MouseEvent event) {
      Component left = MJSplitPane.this.getLeftComponent();
      Component right = MJSplitPane.this.getRightComponent();
      if (!(left instanceof MJSplitPane) && !(right instanceof MJSplitPane)) {
        return null;
      }
      // A crossing divider in a nested pane runs perpendicular to this pane's divider, so the
      // opposite orientation is searched.
      int orientation = (MJSplitPane.this.getOrientation() == VERTICAL_SPLIT) ? HORIZONTAL_SPLIT : VERTICAL_SPLIT;
      Point location = event.getPoint();
      // The point is converted to this pane's coordinates before descending into the children.
      location = SwingUtilities.convertPoint(event.getComponent(), location, MJSplitPane.this);
      // The left side is tried first, so it wins if both sides match.
      MJSplitPane pane = getIntersectingPane(MJSplitPane.this.getLeftComponent(), true, orientation, location.x, location.y);
      if (pane == null) {
        pane = getIntersectingPane(MJSplitPane.this.getRightComponent(), false, orientation, location.x, location.y);
      }
      return pane;
    }

    private MJSplitPane getIntersectingPane(Component component, boolean left, int orientation, int x, int y) {
      if (!(component instanceof MJSplitPane)) {
        return null;
      }
      MJSplitPane pane = (MJSplitPane) component;
      // The point is moved into this child's own coordinate space before the hit test and
      // recursion.
      x -= pane.getX();
      y -= pane.getY();
      //See if the given pane is itself the one.
      boolean perpendicular = pane.getOrientation() == orientation;
      if (perpendicular) {
        int location = pane.getDividerLocation();
        int size = location + pane.getDividerSize();
        // The hit test covers the divider band from its location to location plus divider size,
        // including both ends.
        if (orientation == HORIZONTAL_SPLIT && location <= x && x <= size ||
            orientation == VERTICAL_SPLIT && location <= y && y <= size) {
          return pane;
        }
      }
      //Check if a nested pane is the one.
      MJSplitPane related = null;
      // A parallel nested pane is searched only on the side that touches this pane's divider. That
      // is its right child within the left subtree and its left child within the right subtree.
      // Perpendicular panes span the divider, so both of their children are searched.
      if (perpendicular || !left) {
        related = getIntersectingPane(pane.getLeftComponent(), left, orientation, x, y);
      }
      if (related == null && (perpendicular || left)) {
        related = getIntersectingPane(pane.getRightComponent(), left, orientation, x, y);
      }
      return related;
    }
  }
}
