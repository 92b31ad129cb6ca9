package com.mathworks.page.dtplottool.propertyeditor.controls;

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
 * An abstract class for implementing the familiar "Position Selectors"
 * found in the Property Editor.
 *
 * PositionSelectors are used to give the user a list of choices rendered in
 * a diagrammatic way.  An example of this is in the Colorbar Property
 * Editor Page.
 *
 * Each PositionSelector shows:
 *      The outer panel - all parts are contained within the outer panel.
 *      The inner panel - contains the region on the actual plot.
 *      A list of regions - each one is a clickable location in the panel.
 *
 * Each region has a label and a value.  The label is shown as a tooltip.
 * The value is returned as getSelectedItem.
 *
 * It is the responsibility of any derived classes to:
 *      Specify the overall size of the control
 *      Specify the inner and outer rect.
 *      Create the regions from within the constructor.
 */
public abstract class AbstractPositionSelector extends MJComponent implements ItemSelectable
{
    /**
     * This may hold a value that matches no region. In that case fSelected is null and nothing is
     * highlighted, but the value is still returned.
     */
    private Object fValue = null;
    /**
     * SelectableRegion does not override equals, so regions are kept by identity. HashSet
     * iteration order is unspecified, so if rectangles overlap, which region wins a click or hover
     * is unspecified too.
     */
    private Set fRegions = new HashSet();
    /**
     * A listener added twice is held once, and the order of notification is unspecified.
     */
    private Set fActionLsnrs = new HashSet();
    private Set fItemLsnrs = new HashSet();
    private SelectableRegion fSelected = null;
    private SelectableRegion fRollover = null;
    private Dimension fSize;
    private final Rectangle fOuterRect;
    private final Rectangle fInnerRect;


    /**
     * Construct everything that's common between members.
     */
    public AbstractPositionSelector()
    {
        super();

        // These abstract getters run inside the superclass constructor, before subclass field
        // initializers. Implementations must not read subclass instance fields.
        fSize = getOverallSize();
        fOuterRect = getOuterRect();
        fInnerRect = getInnerRect();

        addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent evt) {
                        onMousePressed(evt);
                    }
                });
        addMouseMotionListener(
                new MouseMotionAdapter() {
                    public void mouseMoved(MouseEvent evt) {
                        onMouseMoved(evt);
                    }
                });
    }

    abstract public Dimension getOverallSize();
    abstract public Rectangle getOuterRect();
    abstract public Rectangle getInnerRect();


    /**
     * Return the selected item - returns the value associated with the
     * region.  Clients should use ((Integer)value).intValue() to
     * some enum type.
     */
    public Object getSelectedItem()
    {
        return fValue;
    }

    /**
     * Set the selected item.  This will trigger the same set of events
     * as if the user had selected it.
     */
     public void setSelectedItem(Object value)
    {
        Object oldValue = fValue;

        setSelectedItemWithoutEvents(value);

        fireSelectionEvents(oldValue, value);

        onValueChanged(value);
    }

    /**
     * Fires no events and does not call onValueChanged. Use it to display a value without it
     * counting as a user edit.
     */
    public void setSelectedItemWithoutEvents(Object value)
    {
        fSelected = null;
        fValue = value;

        // Scan the regions and if we find one with this value then
        // highlight it.
        if (null != value)
        {
            Iterator i = fRegions.iterator();
            while (i.hasNext())
            {
                SelectableRegion r = (SelectableRegion)i.next();
                if (value.equals(r.getValue()))
                {
                    // Update the correct values.
                    fSelected = r;
                    fValue = value;
                    break;
                }
            }
        }
        repaint();
    }

    /**
     * Returns an array of length 1 containing the currently selected
     * item.  Don't know why this is a part of the public AWT interface....
     */
    public Object[] getSelectedObjects()
    {
        // Always length 1; the element is null when nothing is selected.
        return (new Object[]{fValue});
    }

    /**
     * Add an ActionListener to this PositionSelector.  The Action event's
     * command field will contain the string version of the selected item.
     */
    public void addActionListener(ActionListener l)
    {
        fActionLsnrs.add(l);
    }

    /**
     * Remove an ActionListener from this PositionSelector.
     */
    public void removeActionListener(ActionListener l)
    {
        fActionLsnrs.remove(l);
    }

    /**
     * Add an ItemListener to this PositionSelector.  The IsteEvent's item
     * field will contain the selected value, and its state will be 1.
     */
    public void addItemListener(ItemListener l)
    {
        fItemLsnrs.add(l);
    }

    /**
     * Remove an ItemListener from this PositionSelector.
     */
    public void removeItemListener(ItemListener l)
    {
        fItemLsnrs.remove(l);
    }

    /** Create and fire an ActionEvent and an ItemEvent to be sent to the
     *  ActionListeners and ItemListeners respectively.
     */
    protected void fireSelectionEvents(Object oldValue, Object newValue)
    {
        ActionEvent aEvt;

        // Events fire even when newValue equals oldValue.
        aEvt = new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED,
                (newValue == null) ? null : newValue.toString());
        Iterator a = fActionLsnrs.iterator();
        while (a.hasNext())
            ((ActionListener)a.next()).actionPerformed(aEvt);

        ItemEvent iEvt;
        iEvt = new ItemEvent(this,
                ItemEvent.ITEM_STATE_CHANGED,
                newValue,
                ItemEvent.SELECTED);
        Iterator i = fItemLsnrs.iterator();
        while (i.hasNext())
            ((ItemListener)i.next()).itemStateChanged(iEvt);
    }

    /**
     * The first region containing the point wins. A press outside every region changes nothing.
     * The repaint is requested before listeners run, and onValueChanged runs after them.
     */
    protected void onMousePressed(MouseEvent evt)
    {
        Iterator i = fRegions.iterator();
        while (i.hasNext())
        {
            SelectableRegion region = (SelectableRegion)i.next();
            if (region.getRect().contains(evt.getPoint()))
            {
                Object oldValue = fValue;
                fSelected = region;
                fValue = region.getValue();

                repaint();
                fireSelectionEvents(oldValue, fValue);
                onValueChanged(fValue);
                break;
            }
        }
    }

    /**
     * Leaving all regions clears the rollover but keeps the last tooltip text.
     */
    protected void onMouseMoved(MouseEvent evt)
    {
        Iterator i = fRegions.iterator();
        while (i.hasNext())
        {
            SelectableRegion region = (SelectableRegion)i.next();
            if (region.getRect().contains(evt.getPoint()))
            {
                String tooltip = region.getLabel();
                setToolTipText(tooltip);
                fRollover = region;
                repaint();
                return;
            }
        }

        fRollover = null;
        repaint();
    }

    /**
     * Hook that does nothing by default. It runs after the selection events have fired.
     */
    protected void onValueChanged(Object value)
    {
    }

    protected void addRegion(SelectableRegion region)
    {
        // A null region is silently ignored.
        if (null != region)
            fRegions.add(region);
    }


    // All three sizes are the same
    public Dimension getPreferredSize()
    {
        // All three size getters return the same Dimension instance, so changing it through one
        // changes them all.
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

    // To keep the code cleaner when doing paints
    private final Color fItemColor = new Color(180,180,180);
    private final Color fOuterBkgndColor = new Color(235,235,235);
    private final Color fInnerBkgndColor = Color.white;
    private final Color fBorderColor = Color.black;
    private final Color fRolloverColor = new Color(50,50,50);


    public void paint(Graphics g)
    {
        // A subclass can return null for either rect to suppress painting entirely.
        if (null == fOuterRect || null == fInnerRect)
            return;

        // Set the background for the entire panel
        g.setColor(fOuterBkgndColor);
        g.fillRect(fOuterRect.x, fOuterRect.y,
                fOuterRect.width, fOuterRect.height);
        g.setColor(fBorderColor);
        // drawRect covers width+1 by height+1 pixels. The 143x92 outer rect therefore draws into
        // 144x93, inside the 145x95 overall size.
        g.drawRect(fOuterRect.x, fOuterRect.y,
                fOuterRect.width, fOuterRect.height);

        // Fill the inner panel and draw a border around it
        g.setColor(fInnerBkgndColor);
        g.fillRect(fInnerRect.x, fInnerRect.y,
                fInnerRect.width, fInnerRect.height);
        g.setColor(fBorderColor);
        g.drawRect(fInnerRect.x, fInnerRect.y,
                fInnerRect.width, fInnerRect.height);

        // Now draw in all of the regions.
        Iterator i = fRegions.iterator();
        while (i.hasNext())
        {
            SelectableRegion rGeneric = (SelectableRegion)i.next();

            // If you add code here, make sure and add it to the no-selection
            // case too....
            // paint a selected background first
            Rectangle rectBound = rGeneric.getRect();
            // The selected region takes precedence over the rollover one; a region is never drawn
            // in both styles.
            if (rGeneric == fSelected)
            {
                g.setColor(fItemColor);
                g.fillRect(rectBound.x, rectBound.y,
                        rectBound.width, rectBound.height);
                g.drawRect(rectBound.x, rectBound.y,
                        rectBound.width, rectBound.height);
            }
            else if (rGeneric == fRollover)
            {
                // The region we're rolled over gets a special color.
                g.setColor(fRolloverColor);
                g.drawRect(rectBound.x, rectBound.y,
                        rectBound.width, rectBound.height);
            }
            else
            {
                g.setColor(fItemColor);
                g.drawRect(rectBound.x, rectBound.y,
                        rectBound.width, rectBound.height);
            }
        }
    }


    /**
     * Each rectangle is fixed at construction, in this component's coordinates, and is used both
     * for hit testing and painting.
     */
    class SelectableRegion
    {
        private final String fLabel;
        private final Object fValue;
        private final Rectangle fRect;

        public SelectableRegion(String label, Object value,
                Dimension size, int x, int y)
        {
            fLabel = label;
            fValue = value;
            // Width and height are copied into a new Rectangle, so one Dimension can be shared by
            // several regions.
            fRect = new Rectangle(x, y, size.width, size.height);
        }

        public String getLabel()
        {
            return fLabel;
        }
        public Object getValue()
        {
            return fValue;
        }
        public Rectangle getRect()
        {
            return fRect;
        }
    }
}
