package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>An overhead view of a rectangle, with clickable sub-areas to
 * represent nearly any layout aspect.  The display size and selection
 * areas are currently <strong>not</strong> customizable.  This class
 * implements ItemSelectable, so getSelectedItem() is quite useful.
 *
 * <p>A single selection is made at any order or rollover; therefore,
 * the mechanism for clearing a selection exists, but can't be used on
 * the GUI (by clicking in "hollow" space).  This is done to maximize
 * simplicity and enforce discipline, as well as for usability.
 *
 * <p>Optionally, a textual label can be provided for each region.  It
 * will be displayed as a tooltip on rollover.  This may be very useful
 * in certain applications.
 *
 */
public abstract class AbstractPositionSelector extends MJComponent implements ItemSelectable
{
  /**********************************************************************
   *
   *                         Instance Data
   *
   */
  //
  //  Selection Abstractions
  //
  private Object fValue = null;
  /**
   * HashSet iteration order is unspecified, so overlapping regions have no defined winner for
   * clicks, rollover or painting.
   */
  private Set fRegions = new HashSet();
  /**
   * A listener added twice is kept once and notified once; notification order is unspecified.
   */
  private Set fActionLsnrs = new HashSet();
  private Set fItemLsnrs = new HashSet();

  private SelectableRegion fSelected = null;
  private SelectableRegion fRollover = null;

  // Dynamic bounds
  private Dimension fSize;
  private final Rectangle fOuterRect, fInnerRect;

  /**********************************************************************
   *
   *                           Constructor
   *
   */
  /**
   * Create an AbstractPositionSelector.
   */
  public AbstractPositionSelector() {
    super();

    // Cache
    fSize = getOverallSize();
    // These abstract methods run inside this constructor, before subclass field initializers, so
    // overrides must not read subclass instance fields. The results are cached here; later changes
    // in what they return are not seen.
    fOuterRect = getOuterRect();
    fInnerRect = getInnerRect();

    // Configure listeners
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        onMousePressed(e);
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        onMouseMoved(e);
      }
    });
  }

  /**********************************************************************
   *
   *                          Custom Interface
   *
   */
  /**
   * Subclass must provide overall footprint.
   */
  public abstract Dimension getOverallSize();

  /**
   * Subclass may want to dictate the overall rectangle.
   */
  public abstract Rectangle getOuterRect();

  /**
   * Subclass may want to dictate the inner rectangle.
   */
  public abstract Rectangle getInnerRect();

  /**********************************************************************
   *
   *                       ItemSelectable interface
   *
   */
  /**
   * Get the selected object.
   */
  public Object getSelectedItem() {
    return fValue;
  }

  /**
   * Set the selected object.
   */
  public void setSelectedItem(Object item) {
    // Keep a copy of the old value
    Object old = fValue;

    // Configure
    setSelectedItemWithoutEvents(item);

    // Fire off events
    fireSelectionEvents(old, item);
    // Events and onValueChanged fire even when item equals the old value.
    onValueChanged(item);
  }

  /**
   * Set the selected object.  Doesn't trigger events.
   */
  public void setSelectedItemWithoutEvents(Object item) {
    // Deselect parent
    fSelected = null;
    // fValue keeps item even when no region matches it; the value is held but no region is
    // highlighted.
    fValue = item;

    // Lookup regions
    if (item != null) {
      // Search regions
      Iterator it = fRegions.iterator();
      while (it.hasNext()) {
        SelectableRegion region = (SelectableRegion)it.next();
        // Matching uses equals, so an Integer 2 matches a region holding a different Integer 2
        // instance.
        if (item.equals(region.getValue())) {
          // Select child
          fSelected = region;
          fValue = item;
          break;
        }
      }
    }
    // Paint
    repaint();
  }

  /**
   * Get the selections.
   */
  public Object[] getSelectedObjects() {
    // Always one element, which is null when nothing is selected.
    return new Object[] { fValue };
  }

  /**********************************************************************
   *
   *                        Listener Management
   *
   */
  /**
   * Add a listener for action events.
   */
  public void addActionListener(ActionListener al) {
    fActionLsnrs.add(al);
  }
  public void removeActionListener(ActionListener al) {
    fActionLsnrs.remove(al);
  }

  /**
   * Add a listener for item events.
   */
  public void addItemListener(ItemListener il) {
    fItemLsnrs.add(il);
  }
  public void removeItemListener(ItemListener il) {
    fItemLsnrs.remove(il);
  }

  /**********************************************************************
   *
   *                            Utility Methods
   *
   */
  /**
   * Notify both event listeners.
   */
  protected void fireSelectionEvents(Object oldVal, Object newVal) {
    // ActionListeners
    ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                     (newVal == null) ? null : newVal.toString());
    // The command built above is newVal.toString(), or null when newVal is null; an Integer 2 gives
    // the command "2". Action listeners run before item listeners, and the item event always
    // reports SELECTED.
    Iterator actionLsnrIt = fActionLsnrs.iterator();
    while (actionLsnrIt.hasNext()) {
      ((ActionListener)actionLsnrIt.next()).actionPerformed(ae);
    }
    // ItemListeners
    ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, newVal, ItemEvent.SELECTED);
    Iterator itemLsnrIt = fItemLsnrs.iterator();
    while (itemLsnrIt.hasNext()) {
      ((ItemListener)itemLsnrIt.next()).itemStateChanged(ie);
    }
  }

  /**********************************************************************
   *
   *                          Internal Callbacks
   *
   */
  /**
   * Check each region to see if it contains the click.
   */
  protected void onMousePressed(MouseEvent e) {
    //
    //  TODO - add cache for fast region retrieval
    //
    Iterator it = fRegions.iterator();
    while (it.hasNext()) {
      SelectableRegion region = (SelectableRegion)it.next();
      Rectangle rect = region.getRect();
      // A click outside every region changes nothing, so the GUI cannot clear a selection.
      // Clicking the already selected region fires events again.
      if (rect.contains(e.getPoint())) {
        // Cache old value
        Object old = fValue;

        // Select new value
        fSelected = region;
        fValue = region.getValue();

        // Fire ITEM event
        repaint();
        // repaint only queues a paint, so listeners and onValueChanged run before the new
        // highlight is drawn.
        fireSelectionEvents(old, fValue);
        onValueChanged(fValue);
	break;
      }
    }
  }

  /**
   * Check each region to see if it contains the mouse.
   */
  protected void onMouseMoved(MouseEvent e) {
    // Search the regions
    Iterator it = fRegions.iterator();
    while (it.hasNext()) {
    SelectableRegion region = (SelectableRegion)it.next();
      Rectangle rect = region.getRect();
      if (rect.contains(e.getPoint())) {
        // Tooltip
        setToolTipText(region.getLabel());
        fRollover = region;
        repaint();
	return;
      }
    }
    // Unset rollover
    fRollover = null;
    repaint();
  }

  /**
   * Value has changed.
   */
  protected void onValueChanged(Object newVal) { }

  /**********************************************************************
   *
   *                        Custom Value Interface
   *
   */
  /**
   * Add a selectable region to this component.
   */
  protected void addRegion(SelectableRegion region) {
    // null is ignored. SelectableRegion uses identity equality, so only the same instance counts
    // as a duplicate.
    if (region != null)
      fRegions.add(region);
  }

  /**********************************************************************
   *
   *                          Size Management
   *
   */
  /**
   * Return the constant size.
   */
  public Dimension getPreferredSize() {
    // All three size methods return the same cached Dimension instance.
    return fSize;
  }

  /**
   * Return the constant size.
   */
  public Dimension getMaximumSize() {
    return fSize;
  }

  /**
   * Return the constant size.
   */
  public Dimension getMinimumSize() {
    return fSize;
  }

  /**********************************************************************
   *
   *                             Rendering
   *
   */
  // Styling constants
  private final Color fItemColor  = new Color(180, 180, 180);
  private final Color fOuterBkgndColor  = new Color(235, 235, 235);
  private final Color fInnerBkgndColor  = Color.white;
  private final Color fBorderColor = Color.black;
  private final Color fRolloverColor = new Color(50, 50, 50);

  /**
   * Custom rendering
   */
  public void paint(Graphics g) {
    // Paranoia
    if ((fOuterRect == null) || (fInnerRect == null))
      return;

    // Draw overall bounds
    g.setColor(fOuterBkgndColor);
    g.fillRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);
    g.setColor(fBorderColor);
    // drawRect covers width+1 by height+1 pixels, so a 143x92 outer rect spans x 0..143 and y
    // 0..92, fitting inside a 145x95 footprint.
    g.drawRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);

    // Draw inner rectangle
    g.setColor(fInnerBkgndColor);
    g.fillRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);
    g.setColor(fBorderColor);
    g.drawRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);

    // Draw regions
    Iterator it = fRegions.iterator();
    while (it.hasNext()) {
      SelectableRegion region = (SelectableRegion)it.next();
      Rectangle rect = region.getRect();
      // Selection wins over rollover. A selected region is filled and outlined in the item color,
      // a rolled-over one is outlined darker, and the rest are outlined in the item color.
      if (region == fSelected) {
        g.setColor(fItemColor);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
      } else if (region == fRollover) {
        g.setColor(fRolloverColor);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
      }
      else {
        g.setColor(fItemColor);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
      }
    }
  }

  class SelectableRegion
  {
    private final String fLabel;
    private final Object fValue;
    private final Rectangle fRect;

    /**
     * The rectangle takes x, y and size's width and height; getRect returns this same Rectangle,
     * not a copy.
     */
    public SelectableRegion(String label, Object val, Dimension size, int x, int y) {
      // Save off parameters
      fLabel = label;
      fValue = val;

      // Initialize bounding rectangle
      fRect = new Rectangle(x, y, size.width, size.height);
    }

    public String getLabel() { return fLabel; }
    public Object getValue() { return fValue; }

    public Rectangle getRect() { return fRect; }
  }
}
