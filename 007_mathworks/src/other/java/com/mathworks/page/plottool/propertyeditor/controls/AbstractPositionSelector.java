/*
 * Paints a fixed-size panel of rectangular regions and lets the user pick one by clicking; each
 * region pairs a tooltip label with a value. Subclasses supply the overall size and two background
 * rectangles, which the constructor reads once, and register their regions through addRegion. A
 * mouse press or setSelectedItem stores the value, repaints, notifies action listeners and then
 * item listeners, and finally calls the onValueChanged hook. Mouse moves only track the rollover
 * region and tooltip. setSelectedItemWithoutEvents changes the selection without notifying anyone,
 * and getValueFor maps a label back to a value.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.util.CategoricalVariable;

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
 *    Abstract class for a component that is used to select some position.
 */
public abstract class AbstractPositionSelector extends MJComponent implements ItemSelectable
{
    /** Inner class to represent a selectable region. */
    public class SelectableRegion
    {

        // Instance members
        //--------------------------------------------------------------------------------------------------------------
        private final String iLabel;
        /**
         * The value that becomes the selector's selected item when this region is clicked, and
         * that setSelectedItemWithoutEvents compares against.
         */
        private final Object iValue;
        private final Rectangle iRect;


        // Constructor
        //--------------------------------------------------------------------------------------------------------------
        public SelectableRegion(final String label, final Object value, final Dimension size, final int x, final int y)
        {
            iLabel = label;
            iValue = value;
            // The region covers x to x+width-1 and y to y+height-1 for hit tests. For example,
            // size 10x8 at (4,6) accepts points with x 4..13 and y 6..13.
            iRect = new Rectangle(x, y, size.width, size.height);
        }


        // Instance methods
        //--------------------------------------------------------------------------------------------------------------
        public String getLabel()
        {
            return iLabel;
        }

        public Object getValue()
        {
            return iValue;
        }

        public Rectangle getRect()
        {
            // The stored Rectangle itself is returned, so changing it moves the region for both
            // hit-testing and painting.
            return iRect;
        }
    }

    // Instance members
    //--------------------------------------------------------------------------------------------------------------
    private Object fValue = null;
    /**
     * Regions sit in a HashSet, so hit-testing and painting visit them in no fixed order.
     * SelectableRegion keeps Object identity equality, so each distinct instance added is kept.
     */
    private Set fRegions = new HashSet();
    /**
     * Listeners are kept in sets: adding the same listener twice notifies it only once, and the
     * notification order is not fixed.
     */
    private Set fActionLsnrs = new HashSet();
    private Set fItemLsnrs = new HashSet();

    /**
     * fSelected is the region whose value equals fValue, or null when no region matches. fRollover
     * is the region last found under the pointer.
     */
    private SelectableRegion fSelected = null;
    private SelectableRegion fRollover = null;

    /**
     * The constructor sets fSize and the two rectangles once; later changes to what the abstract
     * getters return have no effect.
     */
    private Dimension fSize;
    private final Rectangle fOuterRect;
    private final Rectangle fInnerRect;

    /**
     * Used by getValueFor: the position of a label in this array is the value returned for it.
     * Subclasses must fill it before a non-categorical lookup.
     */
    protected String[] valueMap;

    public AbstractPositionSelector() {
        super();

        // These abstract methods run from this constructor, before any subclass constructor body,
        // so overrides must not rely on subclass instance fields.
        fSize = getOverallSize();
        fOuterRect = getOuterRect();
        fInnerRect = getInnerRect();

        // Listen for necessary events
        addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e)
            {
                onMousePressed(e);
            }
        });

        // mouseMoved fires only when no button is held, so dragging leaves the rollover unchanged.
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent e)
            {
                onMouseMoved(e);
            }
        });

    }

    public abstract Dimension getOverallSize();

    public abstract Rectangle getOuterRect();

    public abstract Rectangle getInnerRect();

    /**
     * Returns the item currently selected by this AbstractPositionSelector
     */
    public Object getSelectedItem()
    {
        return fValue;
    }

    /**
     * Sets the item selected in this AbstractPositionSelector
     */
    public void setSelectedItem(final Object anObject)
    {
        // Events fire even when the new value equals the old one.
        final Object oldValue = fValue;
        // The new value is stored and repainted before listeners run, so a listener calling
        // getSelectedItem sees it; onValueChanged runs last.
        setSelectedItemWithoutEvents(anObject);
        fireSelectionEvents(oldValue, anObject);
        onValueChanged(anObject);
    }

    /**
     * Sets the item selected in this AbstractPositionSelector
     */
    public void setSelectedItemWithoutEvents(final Object anObject)
    {
        // Remember new selection
        fSelected = null;
        // fValue takes the object even when no region matches it; in that case getSelectedItem
        // returns it but no region is highlighted.
        fValue = anObject;

        if (anObject != null) {
            Iterator regIt = fRegions.iterator();
            while (regIt.hasNext()) {
                SelectableRegion theReg = (SelectableRegion) regIt.next();
                // The argument's equals is called on each region value. A null argument clears
                // both the value and the highlight.
                if (anObject.equals(theReg.getValue())) {
                    fSelected = theReg;
                    fValue = anObject;
                    break;
                }
            }
        }

        // Repaint
        repaint();
    }

    protected int getRegionCount()
    {
        return fRegions.size();
    }

    /**
     * Returns an array of size one containing the selected item.
     */
    public Object[] getSelectedObjects()
    {
        // Always one element, holding null when nothing is selected.
        return new Object[] { fValue };
    }

    /**
     * Adds an ActionListener to the control.
     */
    public void addActionListener(final ActionListener l)
    {
        fActionLsnrs.add(l);
    }

    /**
     * Removes an ActionListener from the control.
     */
    public void removeActionListener(final ActionListener l)
    {
        fActionLsnrs.remove(l);
    }

    /**
     * Adds an ItemListener to the control.
     */
    public void addItemListener(final ItemListener l)
    {
        fItemLsnrs.add(l);
    }

    /**
     * Removes an ItemListener from the control.
     */
    public void removeItemListener(final ItemListener l)
    {
        fItemLsnrs.remove(l);
    }

    /**
     * For a CategoricalVariable default, this returns a copy of it. The copy is left unchanged
     * when the name is null, set to the value found for the lowercased name when a match exists,
     * and null is returned when no label matches. For any other default, it returns the name's
     * index in valueMap, or 0 for a null or unknown name. For example, with valueMap
     * {"left","center","right"}, "right" gives 2 and "top" gives 0.
     */
    protected Object getValueFor(final String name, final Object defaultValue)
    {
        if (defaultValue instanceof CategoricalVariable) {
            CategoricalVariable retVal = new CategoricalVariable((CategoricalVariable) defaultValue);

            // Map the name back to a value...
            if (name == null) {
                return retVal;
            } else {
                final Object newValue = retVal.findValueByLabel(name.toLowerCase());
                if (newValue == null) {
                    return null;
                } else {
                    retVal.setValue(newValue);
                    return retVal;
                }
            }
        } else {
            // Non-categorical results are autoboxed Integer indexes.
            if (name == null) {
                return 0;
            } else {
                for (int idx = 0; idx < valueMap.length; idx++) {
                    if (name.equals(valueMap[idx])) {
                        return idx;
                    }
                }
            }
        }
        return 0;
    }

    protected void fireSelectionEvents(final Object oldValue, final Object newValue)
    {
        // Fire notification to listeners
        final ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                (newValue == null) ? null : newValue.toString());
        Iterator lsnrIt = fActionLsnrs.iterator();
        
        while (lsnrIt.hasNext()) {
            ((ActionListener) lsnrIt.next()).actionPerformed(e);
        }

        // An ItemEvent is always sent with SELECTED for the new value; no DESELECTED event is
        // sent. All action listeners are notified before any item listener, and an exception from
        // a listener stops the rest.
        final ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, newValue, ItemEvent.SELECTED);
        lsnrIt = fItemLsnrs.iterator();
        while (lsnrIt.hasNext()) {
            ((ItemListener) lsnrIt.next()).itemStateChanged(ie);
        }
    }

    protected void onMousePressed(final MouseEvent e)
    {
        // Check for hits
        final Iterator regIt = fRegions.iterator();
        while (regIt.hasNext()) {
            final SelectableRegion theReg = (SelectableRegion) regIt.next();
            // The first region in set order that contains the point wins. Clicking the region that
            // is already selected still fires events, and a click outside every region does
            // nothing.
            if (theReg.getRect().contains(e.getPoint())) {
                // Remember old selection
                final Object oldSel = fValue;

                // Remember new one
                fSelected = theReg;
                fValue = theReg.getValue();

                // Repaint
                repaint();

                // Fire notification to listeners
                fireSelectionEvents(oldSel, fValue);

                // Deferred response hook
                onValueChanged(fValue);

                break;
            }
        }
    }

    protected void onMouseMoved(final MouseEvent e)
    {
        // Check for hits
        final Iterator regIt = fRegions.iterator();
        while (regIt.hasNext()) {
            final SelectableRegion theReg = (SelectableRegion) regIt.next();
            // Each move repaints, whether or not a region is hit.
            if (theReg.getRect().contains(e.getPoint())) {
                // Remember label and new rollover...
                setToolTipText(theReg.getLabel());
                fRollover = theReg;

                // Repaint
                repaint();
                return;
            }
        }

        // Update rollover and repaint
        fRollover = null;
        repaint();
    }

    /**
     * Runs after the listeners on both the mouse path and the setSelectedItem path, but not from
     * setSelectedItemWithoutEvents.
     */
    protected void onValueChanged(final Object newValue)
    {
        // Blank hook - override as needed
    }

    protected void addRegion(final SelectableRegion reg)
    {
        // A null region is ignored.
        if (reg != null) {
            fRegions.add(reg);
        }
    }

    public Dimension getPreferredSize()
    {
        // The preferred, maximum and minimum sizes all return the same fSize, so layout managers
        // keep the component at that size.
        return fSize;
    }

    public Dimension getMaximumSize()
    {
        return fSize;
    }

    public Dimension getMinimumSize()
    {
        return fSize;
    }

    // Color definitions
    //--------------------------------------------------------------------------------------------------------------
    private final Color fItemColor = new Color(180, 180, 180);
    private final Color fOuterBkgndColor = new Color(235, 235, 235);
    private final Color fInnerBkgndColor = Color.white;
    private final Color fBorderColor = Color.black;
    private final Color fRolloverColor = new Color(50, 50, 50);

    public void paint(final Graphics g)
    {
        // Nothing to paint without both rectangles
        if (fOuterRect == null || fInnerRect == null) {
            return;
        }

        // Fill the rect
        g.setColor(fOuterBkgndColor);
        g.fillRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);
        g.setColor(fBorderColor);
        // drawRect's outline spans width+1 by height+1 pixels, so the border sits one pixel beyond
        // the fill on the right and bottom edges.
        g.drawRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);

        // Fill the inner rect
        g.setColor(fInnerBkgndColor);
        g.fillRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);
        g.setColor(fBorderColor);
        g.drawRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);

        // Paint the regions
        final Iterator regIt = fRegions.iterator();
        while (regIt.hasNext()) {
            final SelectableRegion theReg = (SelectableRegion) regIt.next();
            final Rectangle r = theReg.getRect();

            // Selection is checked first, so a selected region under the pointer stays filled
            // rather than showing the darker rollover outline.
            if (theReg == fSelected) {
                // Selection rect
                g.setColor(fItemColor);
                g.fillRect(r.x, r.y, r.width, r.height);
                g.drawRect(r.x, r.y, r.width, r.height);
            } else if (theReg == fRollover) {
                // Rolled over rect
                g.setColor(fRolloverColor);
                g.drawRect(r.x, r.y, r.width, r.height);
            } else {
                g.setColor(fItemColor);
                g.drawRect(r.x, r.y, r.width, r.height);
            }
        }
    }
}
