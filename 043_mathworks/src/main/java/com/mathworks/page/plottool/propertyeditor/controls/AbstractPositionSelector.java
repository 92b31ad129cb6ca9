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

public abstract class AbstractPositionSelector extends MJComponent
implements ItemSelectable
{
    //=======================================================================================
    class SelectableRegion
    {
        private final String fLabel;
        private final Object fValue;
        private final Rectangle fRect;

        public SelectableRegion(final String label, final Object value, final Dimension itemSize, int x, int y)
        {
            fLabel = label;
            fValue = value;

            fRect = new Rectangle(x, y, itemSize.width, itemSize.height);
        }

        public String getLabel()
        { return fLabel; }

        public Object getValue()
        { return fValue; }

        public Rectangle getRect()
        { return fRect; }
    } //end class SelectableRegion

    //=======================================================================================
    // May hold a reference to a string label or an image icon.
    private Object fValue = null;

    /*
     * Maintain a set of the different areas in this component.  The label of
     * the region under the cursor is reported via tooltip.  The class that
     * uses this utility has to provide the geometries.
     */
    private Set fRegions = new HashSet();

    //Handle action and item listeners
    private Set fActionLsnrs = new HashSet();
    private Set fItemLsnrs = new HashSet();

    private SelectableRegion fSelected = null;
    private SelectableRegion fRollover = null;

    private Dimension fSize;

    //outer: frame that contains inner frame.
    // Used for drawing the frame.
    final private Rectangle fOuterRect;
    // inner: contains the selectable squares. 
    // Used to draw the background and squares.
    final private Rectangle fInnerRect;

    //=======================================================================================
    public AbstractPositionSelector()
    {
        // These abstract getters run inside the superclass constructor, before subclass fields are
        // initialized. Implementations must not depend on their own instance fields.
        fSize = getOverallSize();
        
        fOuterRect = getOuterRect();
        fInnerRect = getInnerRect();

        //--hook-up mouse handlers
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            { onMousePressed(evt); }
        });

        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent evt)
            { onMouseMoved(evt); }
        });
    }

    public abstract Rectangle getOuterRect();
    public abstract Rectangle getInnerRect();
    public abstract Dimension getOverallSize();

    //=======================================================================================
    /**
     * Get the current value of the component (usually a string label or
     * image icon)
     */
    public Object getSelectedItem()
    { return fValue; }

    /**
     * Set the value of the component (usually a string label or image icon)
     * and fire events.
     */
    public void setSelectedItem(final Object obj)
    {
        Object previous = fValue;
        setSelectedItemWithoutEvents(obj);
        // Events fire even when the value is unchanged. A null obj clears the selection and gives a
        // null action command.
        fireSelectionEvents(previous, obj);
        onValueChanged(obj);
    }

    /**
     * Set the value of the component (usually a string label or image icon).
     * No events are fired to registered listeners.
     */
    public void setSelectedItemWithoutEvents(final Object obj)
    {
        fSelected = null;
        // The value is kept even when no region matches. In that case fSelected stays null and
        // nothing is highlighted.
        fValue = obj;
        SelectableRegion sr;

        if (obj != null)
        {
            Iterator it = fRegions.iterator();
            while(it.hasNext())
            {
                sr = (SelectableRegion) it.next();
                if(obj.equals(sr.getValue()))
                {
                    fSelected = sr;
                    fValue = obj;
                    break;
                }
            }
        }
        
        repaint();
    }

    /**
     * Get the value of the component (usually a string label or image icon)
     */
    public Object[] getSelectedObjects()
    { return new Object[] {fValue}; }

    /**
     *  Add a command listener to this component.
     */
    public void addActionListener(final ActionListener l)
    { fActionLsnrs.add(l); }

    /**
     * Removes the specifed <code>ActionListener</code> from this component.
     * @param l the command listener to be removed.
     */
    public void removeActionListener(final ActionListener l)
    { fActionLsnrs.remove(l); }

    /**
     *  Add a item listener to this component.
     */
    public void addItemListener(final ItemListener l)
    { fItemLsnrs.add(l); }

    /**
     * Removes the specifed <code>ItemListener</code> from this component.
     * @param l the item listener to be removed.
     */
    public void removeItemListener(final ItemListener l)
    { fItemLsnrs.remove(l); }

    //=======================================================================================
    /**
     * Invoke a 'generic' action event and an item state changed event.
     */
    protected void fireSelectionEvents(final Object previous, final Object current)
    {
        //--option text change indicates selection change and clicked action
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                         (current == null) ? null : current.toString());

        // Listeners are held in HashSets, so notification order is unspecified, and a listener
        // added twice is notified once.
        Iterator itAL = fActionLsnrs.iterator();
        while (itAL.hasNext())
        ((ActionListener)itAL.next()).actionPerformed(ae);

        //--option text change indicates selection change and state change
        ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, current, ItemEvent.SELECTED);

        Iterator itIL = fItemLsnrs.iterator();
        while (itIL.hasNext())
        ((ItemListener)itIL.next()).itemStateChanged(ie);
    }

    //=======================================================================================
    /**
     * Determine if a click was inside the active area.  If so set the value
     * and repaint.  Fire an action event when this occurs.
     */
    protected void onMousePressed(MouseEvent evt)
    {
        Iterator it = fRegions.iterator();
        SelectableRegion sr;
        Object previous;
        while(it.hasNext())
        {
            sr = (SelectableRegion) it.next();
            if(sr.getRect().contains(evt.getPoint()))
            {
                previous = fValue;
                fSelected = sr;
                fValue = sr.getValue();

                repaint();
                // Fires on every press inside a region, including the region that is already
                // selected.
                fireSelectionEvents(previous, fValue);
                onValueChanged(fValue);
                return;
            }
        }
    }

    /**
     * Display the tooltip indicating the region that is beneath the cursor.
     * The tooltip information comes from the definition of the selectable
     * regions.
     */
    protected void onMouseMoved(MouseEvent evt)
    {
        Iterator it = fRegions.iterator();
        SelectableRegion sr;
        
        while(it.hasNext())
        {
            sr = (SelectableRegion) it.next();
            if(sr.getRect().contains(evt.getPoint()))
            {
                setToolTipText(sr.getLabel());
                fRollover = sr;
                // Repaints on every mouse move over a region, to show the rollover outline.
                repaint();
                return;
            }
        }
        
        // We only reach this state if no region is under the cursor.
        fRollover = null;
        repaint();
    }
    
    /**
     * Subclasses may override to respond to value changes.
     */
    protected void onValueChanged(Object value)
    {
    }

    /**
     * Add a region of interest to this component (e.g. a place to click or
     * roll over).
     */
    protected void addRegion(SelectableRegion sr)
    {
        if (sr != null)
        { fRegions.add(sr);
        }
    }

    //==================================================================
    // Overridable resolvers
    //==================================================================
    public Dimension getPreferredSize()
    {
        // Preferred, minimum and maximum sizes are the same fixed size, so layouts never stretch
        // or shrink the component.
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

    //==================================================================
    // Paint
    //==================================================================
    //--Support marker square mode colors
    final private Color fItemColor = new Color(180, 180, 180);
    final private Color fOuterBkgndColor = new Color(235, 235, 235);
    final private Color fInnerBkgndColor = Color.white;
    final private Color fBorderColor = Color.black;
    final private Color fRolloverColor = new Color(50, 50, 50);

    public void paint(Graphics g)
    {
        // If either rectangle getter returned null, nothing is painted.
        if (fOuterRect != null && fInnerRect != null)
        {
            //--Draw frame
            g.setColor(fOuterBkgndColor);
            g.fillRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);
            g.setColor(fBorderColor);
            // drawRect covers width+1 by height+1 pixels, so each outline reaches one pixel past
            // the filled area.
            g.drawRect(fOuterRect.x, fOuterRect.y, fOuterRect.width, fOuterRect.height);

            //--Draw background for inner section
            g.setColor(fInnerBkgndColor);
            g.fillRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);
            g.setColor(fBorderColor);
            g.drawRect(fInnerRect.x, fInnerRect.y, fInnerRect.width, fInnerRect.height);

            SelectableRegion sr;
            Rectangle r;
            Iterator it = fRegions.iterator();
            while(it.hasNext())
            {
                sr = (SelectableRegion) it.next();
                r = sr.getRect();
                // The selected highlight takes precedence over the rollover outline.
                if(sr == fSelected)
                {
                    //--Handle the selected box; draw/fill rectangle
                    g.setColor(fItemColor);
                    g.fillRect(r.x, r.y, r.width, r.height);
                    g.drawRect(r.x, r.y, r.width, r.height);
                }
                else if(sr == fRollover)
                {
                    g.setColor(fRolloverColor);
                    g.drawRect(r.x, r.y, r.width, r.height);
                }
                else
                {
                    //--otherwise just draw the rectangle.
                    g.setColor(fItemColor);
                    g.drawRect(r.x, r.y, r.width, r.height);
                }
            }
        }
    }
}
