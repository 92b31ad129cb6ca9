/*
 * Splits a null-layout panel into two child panes around a thin draggable divider, with a wider
 * invisible drag strip over the divider to catch the mouse. VERTICAL_SPLITTER places the first
 * pane left and the second right, and HORIZONTAL_SPLITTER places them top and bottom. Mouse events
 * reach the Divider either directly or translated through the DragStrip, and a drag ends in
 * setDividerLocation, which clamps the value and triggers a new layout. doLayout holds the rest of
 * the state: on its first pass it turns fInitialProportion into a pixel location, and on later
 * resizes it scales that location by the change in size. Child visibility changes come back
 * through ComponentEventHandler, which revalidates the panel so hidden panes give up their space.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MWSplitter extends MWPanel {

    /**
     * Splitter bar for splitter panels.
     */
    private class Divider extends MWCanvas implements MouseListener, MouseMotionListener {

        /**
         * Thickness of the bar in pixels. It is used for both orientations, as the width of a
         * vertical bar or the height of a horizontal one.
         */
        private int     fDividerWidth = 3;

        /**
         * Length in pixels of the short centred line that STYLE_GRABBER draws.
         */
        private int     fGrabberLength = 30;

        /**
         * Press point in divider coordinates, kept for the length of a drag. It is null when no
         * drag is active, and the enter, exit and drag handlers test that.
         */
        private Point   fOffset;

        /**
         * Deadline timestamp for mouse events: a press or drag counts only when its timestamp is
         * within this value. Long.MAX_VALUE means the pointer is over the bar, zero means the bar
         * ignores everything until the next enter or move inside, and exit time plus 250 gives a
         * short grace period.
         */
        long    fExitTime;

        /**
         * Registers itself for its own clicks and motion, so the Divider is both the component and
         * its handler.
         */
        Divider() {
            super();
            addMouseListener(this);
            addMouseMotionListener(this);
        }
        
        /**
         * Keeps the drag strip's visibility flag in step with the bar, so no hidden divider is
         * left with an active grab area.
         */
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            fDragStrip.setVisible(visible);
        }

        public void paint(Graphics g) {

            Dimension  dim = getSize();
            
            // Draw background
            g.setColor(Decorations.getColor(6));
            g.fillRect(0, 0, dim.width, dim.height);
            
            // STYLE_PLAIN and any unknown style draw only the background fill.
            switch (MWSplitter.this.getStyle()) {
            case STYLE_GRABBER:
                drawGrabber(g, dim.width, dim.height);
                break;

            case STYLE_SEPARATOR:
                drawSeparator(g, dim.width, dim.height);
                break;

            case STYLE_PLAIN:
            default:
                break;
            }
        }
        
        /**
         * Draws two adjacent lines of fGrabberLength, centred along the bar. For a vertical bar 3
         * wide and 200 high, mid is 1 and offset is 85, so lines run at x=0 and x=1 from y=85 to
         * y=115.
         */
        private void drawGrabber(Graphics g, int width, int height) {

            if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) {

                int    offset = (height - fGrabberLength) / 2;
                int    mid = width / 2;

                g.setColor(Decorations.getColor(7));
                g.drawLine(mid - 1, offset, mid - 1, offset + fGrabberLength);

                g.setColor(Decorations.getColor(9));
                g.drawLine(mid, offset, mid, offset + fGrabberLength);
                
            }
            else {

                int    offset = (width - fGrabberLength) / 2;
                int    mid = height / 2;

                g.setColor(Decorations.getColor(7));
                g.drawLine(offset, mid - 1, offset + fGrabberLength, mid - 1);

                g.setColor(Decorations.getColor(9));
                g.drawLine(offset, mid, offset + fGrabberLength, mid);
            }
        }

        /**
         * Draws two adjacent full-length lines at the centre of the bar, using the same two
         * colours as drawGrabber in the reverse order.
         */
        private void drawSeparator(Graphics g, int width, int height) {

            if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) {

                int  mid = width / 2;

                g.setColor(Decorations.getColor(9));
                g.drawLine(mid - 1, 0, mid - 1, height - 1);

                g.setColor(Decorations.getColor(7));
                g.drawLine(mid, 0, mid, height - 1);
                
            }
            else {
                
                int  mid = height / 2;

                g.setColor(Decorations.getColor(9));
                g.drawLine(0, mid - 1, width - 1, mid - 1);
                
                g.setColor(Decorations.getColor(7));
                g.drawLine(0, mid, width - 1, mid);
            }
        }

        /**
         * Overrides Component.getWidth to return the fixed thickness, not the current bounds.
         * Layout, size calculations and clamping all read the bar's thickness through this method.
         */
        public int getWidth() {
            return fDividerWidth;
        }

        /**
         * Starts a drag only for a plain left button press with no modifier keys, and only while
         * fExitTime has not passed.
         */
        public void mousePressed( MouseEvent e ) {

            if ((e.getModifiers() == InputEvent.BUTTON1_MASK) && (e.getWhen() < fExitTime)) {

                // Do this to make sure the cursor is correct
                int x = e.getX();
                int y = e.getY();
                // The point is moved to (0,0) before mouseMoved runs. A press forwarded from the
                // drag strip's extra pixels can lie just outside the bar, and without the move
                // mouseMoved would reset the cursor to the default. The resize cursor is then
                // copied to the strip.
                e.translatePoint(-x,-y);
                mouseMoved(e);
                fDragStrip.setCursor(getCursor());
                e.translatePoint(x,y);

                // Stores the grab point after the coordinates are restored, so later drags keep
                // the pointer at the same spot on the bar.
                fOffset = e.getPoint();
            }
        }

        /**
         * Converts the pointer position into the new left or top edge of the bar in panel
         * coordinates. For a bar at x=100 pressed at x=1, a drag to bar x=21 gives 21 + 100 - 1 =
         * 120.
         */
        public void mouseDragged( MouseEvent e ) {

            Point      p = e.getPoint();
            Point      loc = getLocation();

            // We might get a few more drag events. Ignore them.
            if (e.getWhen() > fExitTime) {
                // fExitTime is zero after a release and stays at the exit grace deadline after
                // leaving, so stray drags stamped after it are dropped here.
                return;
            }
            
            // Without a preceding mouse pressed event treat this one as the press.
            if (fOffset == null) {
                // The event stands in for the missing press, which also applies the button and
                // timing checks before any movement is accepted.
                mousePressed(e);
                return;
            }

            int sep;
            if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) { 
                sep = p.x + loc.x - fOffset.x; 
            }
            else {
                sep = p.y + loc.y - fOffset.y;
            }
            
            setDividerLocation(sep);
        }

        /**
         * Sets the cursor from whether the point lies inside the bar's own bounds. Being inside
         * also re-arms fExitTime, so moving back over the bar enables presses again.
         */
        public void mouseMoved( MouseEvent e ) {

            Dimension   s = getSize();
            Point       p = e.getPoint();

            // Outside the bar both the bar and the strip fall back to the default cursor. Inside,
            // only the bar's cursor is set here, and the strip gets it on the next press.
            if ((p.x < 0) || (p.y < 0) || (p.x >= s.width) || (p.y >= s.height)) {
                setCursor(Cursor.getDefaultCursor());
                fDragStrip.setCursor(Cursor.getDefaultCursor());
            }
            else {
                if (fExitTime != Long.MAX_VALUE) {
                    fExitTime = Long.MAX_VALUE;
                }

                if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) { 
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                }

            }
        }

        public void mouseClicked(MouseEvent e) {
            ;
        }

        /**
         * Ends the drag and refreshes the cursor for the release point. fExitTime is then set to
         * zero, after mouseMoved may have raised it, so no press or drag counts until an enter or
         * an inside move re-arms it.
         */
        public void mouseReleased(MouseEvent e) {
            fOffset = null;
            mouseMoved(e);
            fExitTime = (long)0;
        }

        /**
         * Ignored during a drag, so a drag that crosses back over the bar keeps its state.
         */
        public void mouseEntered(MouseEvent e) {
            if (fOffset == null) {
                mouseMoved(e);
                fExitTime = Long.MAX_VALUE;
            }
        }

        public void mouseExited(MouseEvent e) {
            if (fOffset == null) {
                mouseMoved(e);
                // Presses and drags stamped within 250 ms of leaving still pass the fExitTime
                // checks, while later ones are refused until the bar is re-armed.
                fExitTime = e.getWhen() + 250 ;          // Set the time to ignore mouse events
            }
        }
    }   // end class Divider

    /**
     * Private class that simulates a wider splitter for mouse event handling and cursor assignment.
     */
    private class DragStrip extends MWComponent {
        
        /**
         * Stands in for Component visibility: isVisible and setVisible below read and write only
         * this flag.
         */
        boolean fVisible = true;

        public DragStrip() {
            super();
            // Enabling the event masks lets processMouseEvent and processMouseMotionEvent receive
            // events with no listener registered.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }
        
        /**
         * Forwards only presses and releases. The strip starts one pixel before the bar, so one
         * pixel is taken off the point to give divider coordinates. Clicks, enters and exits end
         * here and reach no listener.
         */
        public void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
                if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) {
                    e.translatePoint(-1, 0);
                } else {
                    e.translatePoint(0, -1);
                }
                fDivider.processMouseEvent(e);
            }
        }
        
        /**
         * coord is read in strip coordinates before the shift. Drags are always forwarded, but
         * moves are forwarded only for coord 1 to 3, which map to divider x 0 to 2, so only the
         * bar's own pixels change the cursor.
         */
        protected void processMouseMotionEvent(MouseEvent e) {
            int coord;
            
            // convert mouse motion
            if (MWSplitter.this.getOrientation() == VERTICAL_SPLITTER) {
                coord = e.getX();
                e.translatePoint(-1, 0);
            } else {
                coord = e.getY();
                e.translatePoint(0, -1);
            }
            
            // handle translated event
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                fDivider.mouseDragged(e);
            } else if (e.getID() == MouseEvent.MOUSE_MOVED && coord > 0 && coord <= fDivider.getWidth()) {
                fDivider.mouseMoved(e);
            }
        }
        
        /**
         * Panel painting can test this flag, and paint below clears it while the panel draws.
         */
        public boolean isVisible() {
            return fVisible;
        }
        
        public void setVisible(boolean visible) {
            fVisible = visible;
        }
    }   // end class DragStrip

    private int         fOrientation;           // determines if this SplitPanel is vertical or horizontal
    private int         fStyle;                 // determines the render style of the divider
    private Component   fFirst;                 // component on the top or to the left, depending on orientation
    private Component   fSecond;                // component on the bottom or to the right, depending on orientation
    private Divider     fDivider;               // splitter divider component
    private int         fDividerLocation;       // logical position of the divider
    private DragStrip   fDragStrip;             // bigger visual dragging strip for the splitter
    private Dimension   fCachedSize;            // cached size for location calculations
    /**
     * Fraction from 0.0 to 1.0 applied at the first layout, or whenever fDividerLocation has gone
     * negative. Starts at 0.5.
     */
    private double      fInitialProportion;
    private ComponentEventHandler fComponentEventHandler;   // handles component visibility events
    
    /**
     * Divider render styles accepted by setStyle. Divider.paint switches on them.
     */
    public static final int     STYLE_PLAIN = 0;
    public static final int     STYLE_GRABBER = 1;
    public static final int     STYLE_SEPARATOR = 2;
    
    /**
     * The only two values the constructor accepts. They decide which axis the divider moves along.
     */
    public static final int     VERTICAL_SPLITTER = 0;
    public static final int     HORIZONTAL_SPLITTER = 1;

    /**
     * Layout constraints for the two panes, checked by addImpl.
     */
    public static final String  FIRST = "First";
    public static final String  SECOND = "Second";

    /**
     * Internal constraints for the bar and the strip. addImpl accepts them only together with an
     * instance of the matching class.
     */
    private static final String DIVIDER = "Divider";
    private static final String DRAGSTRIP = "DragStrip";

    public MWSplitter() {
        this(HORIZONTAL_SPLITTER);
    }
    
    public MWSplitter(int orientation) {
        this(null, null, orientation);
    }
    
    public MWSplitter(Component first, Component second) {
        this(first, second, HORIZONTAL_SPLITTER);
    }

    /**
     * Either component may be null, which leaves that pane empty.
     */
    public MWSplitter(Component first, Component second, int orientation) {

        super();

        if ((orientation != VERTICAL_SPLITTER) && (orientation != HORIZONTAL_SPLITTER)) {
            throw new IllegalArgumentException("Invalid orientation");
        }

        setLayout(null);

        fOrientation = orientation;
        fStyle = STYLE_PLAIN;

        // The handler must exist before setFirstComponent and setSecondComponent run, because both
        // attach it to the new child.
        fComponentEventHandler = new ComponentEventHandler();
        
        fCachedSize = null;
        fInitialProportion = 0.5; 

        // create divider
        fDivider = new Divider();
        // The bar is added under its own constraint before the panes, so addImpl does not hand it
        // the FIRST or SECOND slot.
        add(fDivider, DIVIDER);
        
        // add child components 
        setFirstComponent(first);
        setSecondComponent(second);

        // initialize location
        fDividerLocation = 0;
        
        // create dragstrip
        fDragStrip = new DragStrip();
        // The strip is added last. Its bounds are set only in doLayout.
        add(fDragStrip, DRAGSTRIP);
    }
    
    /**
     * Clears the strip's visibility flag while the panel paints its children, then restores it
     * from the divider's visibility in finally, even if painting throws.
     */
    public void paint(Graphics g) {
        try {
            fDragStrip.setVisible(false);
            super.paint(g);
        } finally {
            fDragStrip.setVisible(fDivider.isVisible());
        }
    }
    
    /**
     * Returns VERTICAL_SPLITTER or HORIZONTAL_SPLITTER
     * 
     * @see setOrientation
     */
    public int getOrientation() {
        return fOrientation;
    }

    /**
     * Set the orientation of the splitter.<br>
     * valid orientations are VERTICAL_SPLITTER and HORIZONTAL_SPLITTER (default).
     * 
     * @see getOrientation
     */
    public void setOrientation(int orientation) {

        // Unlike the constructor, this does not check the value. Any value other than
        // VERTICAL_SPLITTER is laid out as horizontal.
        if (orientation == fOrientation) {
            return;
        }

        fOrientation = orientation;

        // The panel is invalidated and validated again so doLayout places the panes along the new
        // axis.
        invalidate();
        validate();
    }
    
    /**
     * Returns the current first component.
     */
    public Component getFirstComponent() {
        return fFirst;
    }

    /**
     * Sets the current first component.
     */
    public void setFirstComponent(Component c) {

        // Passing the current component does nothing, and that includes null when the slot is
        // already empty.
        if (c == fFirst) {
            return;
        }
        
        // remove also clears fFirst through the remove(Component) override, so the assignment
        // after it only restates that.
        if (c == null) {
            fFirst.removeComponentListener(fComponentEventHandler);
            remove(fFirst);
            fFirst = null;
        } else {
            // addImpl stores c in fFirst and removes any previous first component. If c was the
            // second pane, it is taken out of that slot first. Only then is fFirst non-null for
            // the listener call.
            add(c, FIRST);
            fFirst.addComponentListener(fComponentEventHandler);
        }
        
        validate();
    }
    
    /**
     * Returns the current second component.
     */
    public Component getSecondComponent() {
        return fSecond;
    }
    
    /**
     * Sets the current second component.
     */
    public void setSecondComponent(Component c) {

        // Same rules as setFirstComponent, for the second slot.
        if (c == fSecond) {
            return;
        }
        
        if (c == null) {
            fSecond.removeComponentListener(fComponentEventHandler);
            remove(fSecond);
            fSecond = null;
        } else {
            // addImpl stores c in fSecond and removes any previous second component, taking c out
            // of the first slot if it was there.
            add(c, SECOND);
            fSecond.addComponentListener(fComponentEventHandler);
        }

        validate();
    }

    /**
     * Returns the divider location along the split length.
     */
    public int getDividerLocation() {
        return fDividerLocation;
    }
    
    /**
     * Sets the divider location along the split length.
     */
    public void setDividerLocation(int location) {

        // No change necessary. Early exit.
        if (location == fDividerLocation) {
            // The comparison is made before clamping, so a repeated out-of-range request still
            // clamps again.
            return;
        }

        // do some range checking
        if (location < 0) {
            fDividerLocation = 0;
        } 
        else if (location > getSizeAcrossSplit() - getDividerSize()) {
            fDividerLocation = getSizeAcrossSplit() - getDividerSize();
        } 
        else {
            fDividerLocation = location;
        }

        // only invalidate if the divider is visible
        if (fDivider != null && fDivider.isVisible()) {
            // A hidden divider keeps the new value, which is applied at the next layout.
            invalidate();
            validate();
        }
    }

    /**
     * Sets the divider location as a proportion of the split panel size.<br>
     * The proportion is specified as a double between 0.0 and 1.0.
     */
    public void setDividerLocation(double proportionalLocation) {
    
        // Called with an int literal such as 0 or 1, Java picks the int overload above instead of
        // this one.
        if (proportionalLocation < 0 || proportionalLocation > 1) {
            throw new IllegalArgumentException("Divider location must be in the interval [0.0, 1.0]");
        }
        
        // component has not been resized yet. set the initial proportion
        if (fCachedSize == null) {
            // Before the first doLayout the size is unknown, so the fraction is only stored and
            // doLayout turns it into pixels.
            fInitialProportion = proportionalLocation;
        } else {
            // The fraction applies to the space left after the bar: with a width of 400 and 0.25,
            // (400 - 3) * 0.25 = 99.25, which is truncated to 99.
            setDividerLocation((int)(((double)(getSizeAcrossSplit() - getDividerSize())) * proportionalLocation));
        }
    }

    
    /**
     * Places a child as first, second, divider or drag strip component according to its constraints.
     */
    public void addImpl(Component comp, Object constraints, int index) {
        
        // A component added without constraints fills the first empty slot. When both slots are
        // taken, constraints stays null and the check below throws.
        if (constraints == null) {
            if (fFirst == null) {
                constraints = FIRST;
            } else if (fSecond == null) {
                constraints = SECOND;
            }
        }
        
        // Passing -1 always appends the child, whatever index the caller asked for.
        int i = -1;
        if (FIRST.equals(constraints)) {
           
            // A component moved from one slot to the other is first removed from its old slot.
            // Adding through add() does not attach fComponentEventHandler; only setFirstComponent
            // and setSecondComponent do.
            if (comp == fSecond) {
                fSecond.removeComponentListener(fComponentEventHandler);
                remove(comp);
            }
            
            if (fFirst != null) {
                fFirst.removeComponentListener(fComponentEventHandler);
                remove(fFirst);
            }
            
            fFirst = comp;
            
        } else if (SECOND.equals(constraints)) {
            
            if (comp == fFirst) {
                fFirst.removeComponentListener(fComponentEventHandler);
                remove(comp);
            }
            
            if (fSecond != null) {
                fSecond.removeComponentListener(fComponentEventHandler);
                remove(fSecond);
            }
            
            fSecond = comp;
            
        } else if (DIVIDER.equals(constraints) && (comp instanceof Divider)) {
            
            fDivider = (Divider)comp;
            
        } else if (DRAGSTRIP.equals(constraints) && (comp instanceof DragStrip)) {
            
            fDragStrip = (DragStrip)comp;
            
        } else {
            throw new IllegalArgumentException("illegal constraints");
        }
        
        // The slot fields are set before the component is actually added, so an exception from the
        // superclass would leave a field pointing at a component that is not a child.
        super.addImpl(comp, constraints, i);
    }

    public void remove(int index) {

        // If a sub-component is removed from the splitter
        // then sub-component pointers have to be updated.
        Component comp = getComponent(index);
        // Clears the slot reference before removal, so getFirstComponent and layout stop seeing
        // the child.
        if (comp == fFirst) {
            fFirst = null;
        } else if (comp == fSecond) {
            fSecond = null;
        }
        super.remove(index);
    }

    public void remove(Component comp) {
        if (comp == fFirst) {
            fFirst = null;
        } else if (comp == fSecond) {
            fSecond = null;
        }
        super.remove(comp);
    }

    public void removeAll() {
        // Only the pane references are cleared here. The bar and the strip are removed as
        // children, but fDivider and fDragStrip keep their references.
        fFirst = null;
        fSecond = null;
        super.removeAll();
    }

    /**
     * Adds the bar thickness and the visible panes' minimum sizes along the axis the divider moves
     * on, and takes the largest across it, then adds insets. Example: vertical, panes 100x50 and
     * 80x70, no insets, gives 183x70.
     */
    public Dimension getMinimumSize() {
        
        Dimension  dim = new Dimension();
        Insets     insets = getInsets();

        if (getOrientation() == VERTICAL_SPLITTER) {
                    
            dim.height = 0;
            // The bar is counted even when it is hidden.
            dim.width = fDivider.getWidth();
            
            if (fFirst != null && fFirst.isVisible()) {
                Dimension fd = fFirst.getMinimumSize();
                dim.height = Math.max(dim.height, fd.height);
                dim.width += fd.width;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension sd = fSecond.getMinimumSize();
                dim.height = Math.max(dim.height, sd.height);
                dim.width += sd.width;
            }
        } else {
            
            dim.width = 0;
            dim.height = fDivider.getWidth();
            
            if (fFirst != null && fFirst.isVisible()) {
                Dimension fd = fFirst.getMinimumSize();
                dim.width = Math.max(dim.width, fd.width);
                dim.height += fd.height;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension sd = fSecond.getMinimumSize();
                dim.width = Math.max(dim.width, sd.width);
                dim.height += sd.height;
            }
        }
                
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }
    
    /**
     * Same arithmetic as getMinimumSize, using preferred sizes.
     */
    public Dimension getPreferredSize() {
        
        Dimension  dim = new Dimension();
        Insets     insets = getInsets();

        if (getOrientation() == VERTICAL_SPLITTER) {
            
            dim.height = 0;
            dim.width = fDivider.getWidth();
            
            if (fFirst != null && fFirst.isVisible()) {
                Dimension fd = fFirst.getPreferredSize();
                dim.height = Math.max(dim.height, fd.height);
                dim.width += fd.width;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension sd = fSecond.getPreferredSize();
                dim.height = Math.max(dim.height, sd.height);
                dim.width += sd.width;
            }
        } else {
            
            dim.width = 0;
            dim.height = fDivider.getWidth();
            
            if (fFirst != null && fFirst.isVisible()) {
                Dimension fd = fFirst.getPreferredSize();
                dim.width = Math.max(dim.width, fd.width);
                dim.height += fd.height;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension sd = fSecond.getPreferredSize();
                dim.width = Math.max(dim.width, sd.width);
                dim.height += sd.height;
            }
        }

        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }

    /**
     *	Lays out the child components.
     */
    public void doLayout() {
    
        // The size is compared with fCachedSize so the divider is recomputed only on the first
        // pass or after a resize.
        Dimension dim = getSize();
        
        // check for a change to the splitter size
        if (fCachedSize == null) {

            // store the cached size and calculate proportion the first time
            fCachedSize = dim;
            // On the first pass, fInitialProportion is applied to the space left after the bar: a
            // width of 403 at 0.5 gives 200.
            if (getOrientation() == VERTICAL_SPLITTER) {
                fDividerLocation = (int)(((double)(dim.width - fDivider.getWidth())) * fInitialProportion);
            } else {
                fDividerLocation = (int)(((double)(dim.height - fDivider.getWidth())) * fInitialProportion);
            }
            
        // if cached size and current size are not identical calculate adjustment
        } else if (!fCachedSize.equals(dim)) {
            
            // Stays 0 when the cached extent was 0, which puts the divider at the start.
            int newLocation = 0;
            
            if (getOrientation() == VERTICAL_SPLITTER) {
                    
                if (fDividerLocation < 0) {
                    newLocation = (int)(((double)(dim.width - fDivider.getWidth())) * fInitialProportion);
                } else if (fCachedSize.width != 0) {   // prevent divide by 0
                    // Rescales by the whole width, so a width change from 400 to 800 moves a
                    // divider at 200 to 400. The value bypasses the clamping in
                    // setDividerLocation.
                    newLocation = dim.width * fDividerLocation / fCachedSize.width;
                }
            } else if (fCachedSize.height != 0) {  // prevent divide by 0
                    
                // A negative location comes from clamping against a panel smaller than the bar,
                // and here it is recomputed from the proportion.
                if (fDividerLocation < 0) {
                    newLocation = (int)(((double)(dim.height - fDivider.getWidth())) * fInitialProportion);
                } else {
                    newLocation = dim.height * fDividerLocation / fCachedSize.height;
                }
            }
            
            fCachedSize = dim;
            fDividerLocation = newLocation;
        }
        
        if (getOrientation() == VERTICAL_SPLITTER) {

            // reset the sub component size along split
            int pos = 0;
            
            if (fFirst != null && fFirst.isVisible()) {
                // The first pane gets exactly fDividerLocation pixels. pos then advances by its
                // actual size, and the bar and the second pane follow from there.
                fFirst.setBounds(pos, 0, fDividerLocation, dim.height);
                pos += fFirst.getSize().width;
            }
            
            if (fDivider != null && fDivider.isVisible()) {
                fDivider.setBounds(pos, 0, fDivider.getWidth(), dim.height);
                // The strip starts one pixel before the bar and is three pixels thicker. When the
                // first pane is hidden, pos is 0 and the strip starts at -1.
                fDragStrip.setBounds(pos - 1, 0, fDivider.getWidth() + 3, dim.height);
                pos += fDivider.getSize().width;
            }
            
            if (fSecond != null && fSecond.isVisible()) {
                // The second pane takes whatever remains. With the first pane hidden, it starts
                // right after the bar and the stored location has no effect.
                fSecond.setBounds(pos, 0, dim.width - pos, dim.height);
                pos += fSecond.getSize().width;
            }

        } else {
            // reset the sub component size along split 
            int pos = 0;
    
            if (fFirst != null && fFirst.isVisible()) {
                fFirst.setBounds(0, pos, dim.width, fDividerLocation);
                pos += fFirst.getSize().height;
            }
            
            if (fDivider != null && fDivider.isVisible()) {
                fDivider.setBounds(0, pos, dim.width, fDivider.getWidth());
                fDragStrip.setBounds(0, pos - 1, dim.width, fDivider.getWidth() + 3);
                pos += fDivider.getSize().height;
            }
            
            if (fSecond != null && fSecond.isVisible()) {
                fSecond.setBounds(0, pos, dim.width, dim.height - pos);
                pos += fSecond.getSize().height;
            }
        }
    }
    
    /**
     * The panel can take focus only through a visible, focusable pane. requestFocus below prefers
     * the first pane.
     */
    public boolean isFocusTraversable() {
        return (fFirst != null && fFirst.isVisible() && fFirst.isFocusTraversable()) ||
               (fSecond != null && fSecond.isVisible() && fSecond.isFocusTraversable());
    }
    
    public void requestFocus() {
        if (fFirst != null && fFirst.isVisible() && fFirst.isFocusTraversable()) {
            fFirst.requestFocus();
        } else if (fSecond != null && fSecond.isVisible() && fSecond.isFocusTraversable()) {
            fSecond.requestFocus();
        }
    }
    
    /**
     * Returns the length of the split, i.e. in the direction of the splitter bar.
     */
    public int getSizeAlongSplit() {
        // The length parallel to the bar: the height of a vertical splitter or the width of a
        // horizontal one.
        return getSizeAlongSplit(getSize());
    }

    /**
     * Returns an estimated size of the splitter component along the splitter bar separation.
     * in the direction of the splitter bar.
     */
    private int getSizeAlongSplit(Dimension d) {

        if (d == null) {
            throw new IllegalArgumentException();
        }
        
        // The dimension that is returned depends only on fOrientation. A null Dimension is refused
        // with IllegalArgumentException.
        if (fOrientation == VERTICAL_SPLITTER) {
            return d.height;
        } else {
            return d.width;
        }
    }

    /**
     * Sets the length of the split, i.e. in the direction of the splitter bar.
     */
    private void setLengthAlongSplit(Dimension d, int length) {
        
        if (d == null) {
            throw new IllegalArgumentException();
        }
        
        // Writes the length parallel to the bar into d, changing the caller's object.
        if (fOrientation == VERTICAL_SPLITTER) {
            d.height = length;
        } else {
            d.width = length;
        }
    }
    
    /**
     * Returns the width of the splitter, i.e. orthogonal to the direction of the splitter bar.
     */
    public int getSizeAcrossSplit() {
        // The extent the divider moves along. setDividerLocation uses it to clamp and to turn
        // proportions into pixels.
        return getSizeAcrossSplit(getSize());
    }

    /**
     * Returns an estimated size of the splitter component across the splitter bar separation.
     * orthogonal to the direction of the splitter bar.
     */
    private int getSizeAcrossSplit(Dimension d) {

        if (d == null) {
            throw new IllegalArgumentException();
        }
        
        if (fOrientation == VERTICAL_SPLITTER) {
            return d.width;
        } else {
            return d.height;
        }
    }
    
    /**
     * Writes the extent the divider moves along into d: the width of a vertical splitter or the
     * height of a horizontal one.
     */
    private void setLengthAcrossSplit(Dimension d, int width) {
        
        if (d == null) {
            throw new IllegalArgumentException();
        }
        
        if (fOrientation == VERTICAL_SPLITTER) {
            d.width = width;
        } else {
            d.height = width;
        }
    }
    
    /**
     * The bar's fixed thickness from Divider.getWidth, not its current bounds.
     */
    private int getDividerSize() {
        return fDivider.getWidth();
    }
    
    /**
     * True only when both slots are filled and both components report visible.
     */
    public boolean bothPanesVisible() {
        return (fFirst != null && fFirst.isVisible() && fSecond != null && fSecond.isVisible());
    }
    
    /**
     * Returns the render style of the splitter.
     */
    public int getStyle() {
        return fStyle;
    }
    
    /**
     * Sets the render style of the splitter. Unknown styles are ignored.
     */
    public void setStyle(int style) {
        
        // Only the bar is repainted, since the style changes nothing but how the bar is drawn.
        if (style != fStyle) {
            
            switch (style) {
            case STYLE_PLAIN:
            case STYLE_GRABBER:
            case STYLE_SEPARATOR:
                fStyle = style;
                fDivider.repaint();
                break;
            default:
                return;
            }
        }
    }
    
    /**
     * Selects the divider look. If <dark> is enabled the separator style is used,
     * otherwise the plain style.
     */
    public void setDividerDark(boolean dark) {
        // Maps the flag onto two of the three styles, so STYLE_GRABBER cannot be reached through
        // this method.
        if (dark) {
            setStyle(STYLE_SEPARATOR);
        } else {
            setStyle(STYLE_PLAIN);
        }
    }
    
    
    /**
     * Handler class that listens to component visibility change events and adjusts layout if necessary.
     */
    private class ComponentEventHandler extends ComponentAdapter {
        
        /**
         * A pane that is shown or hidden triggers validate, so a layout pass can skip the hidden
         * pane or give a shown pane its space back.
         */
        public void componentShown(ComponentEvent e) {
            validate();
        }

        public void componentHidden(ComponentEvent e) {
            validate();
        }
        
    }

}
