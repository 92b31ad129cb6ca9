package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** This underlying class used for slider window widgets.
    <br>
    It provides a set of common behavior for sliders.
 */
public class MWSlider extends MWCanvas implements Adjustable
{
    /** Constant holding index to specify region outside slider
        thumb or the slider area.
     */
    public static final int NO_PART = -1;
    
    /** Constant holding index to specify region to decrement the slider
        thumb position by a block amount.
     */
    public static final int DECREMENT_PAGE = 0;
    
    /** Constant holding index to specify the slider thumb region.
     */
    public static final int THUMB = 1;
    
    /** Constant holding index to specify region to increment the slider
        thumb position by a block amount.
     */
    public static final int INCREMENT_PAGE = 2;
    
    /**
     * Setters keep fMin <= fVal <= fMax; the constructor stores its arguments as given, without
     * that clamping.
     */
    private int fMax;
    private int fMin;
    private int fVal;

    private int fOrientation;
    
    private boolean fMouseDown;
    private boolean fHasFocus;
    private boolean fSupportsFocus;
    
    /**
     * Rollover state is tracked only under the Windows XP appearance; fRolloverRect is the thumb
     * rectangle from the last paint.
     */
    private boolean fHasRollover;
    private Rectangle fRolloverRect;
    /**
     * Set on mouse release so the next paint re-tests rollover against the thumb's new position,
     * then cleared.
     */
    private Point fReleasePoint;
    
    private AdjustmentListener fListener;

    /** Create a slider with the specified <code>orientation</code>
        (i.e. <code>VERTICAL</code> or <code>HORIZONTAL</code>), initial
        value <code>value</code>, minimum value <code>min</code>,
        and maximum value <code>max</code>.
        @param orientation the orientation for this slider
     */
    public MWSlider(final int orientation,
                    final int value, final int min, final int max)
    {
        super();

        fOrientation = orientation;

        fMax = max;
        fMin = min;
        fVal = value;
        
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
                     AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }
    
    /** Create a slider with the specified <code>orientation</code>
        (i.e. <code>VERTICAL</code> or <code>HORIZONTAL</code>).
        @param orientation the orientation for this slider
     */
    public MWSlider(final int orientation)
    {
        this(orientation, 0, 0, 100);
    }

    /** Create a slider with a default horizontal orientation.
     */
    public MWSlider()
    {
        this(Adjustable.HORIZONTAL, 0, 0, 100);
    }

    /** Does this component gain focus?
        @return true if focus are allowed
     */
    public boolean isFocusTraversable()
    {
        // Focus is offered only when enabled and setFocusBehavior(true) has been called.
        return fSupportsFocus && isEnabled();
    }
    
    /** Sets the focus behavior of this component.
        @param f true or false to indicate whether this
        component gains focus when it is pressed
     */
    public void setFocusBehavior(final boolean f)
    {
        fSupportsFocus = f;
    }
    
    /** Get the current slider value.
        @return the value for this slider
     */
    public int getValue()
    {
        return fVal;
    }
    
    /** Set the current slider value.
        @param p the value for this slider
     */
    public void setValue(final int p)
    {
        // Out-of-range values are clamped rather than rejected, e.g. with a range of 0..100,
        // setValue(150) stores 100.
        if (p < fMin)
            fVal = fMin;
        else if (p > fMax)
            fVal = fMax;
        else
            fVal = p;
    }

    /** Get the minimum slider value.
        @return the minimum value for this slider
     */
    public int getMinimum()
    {
        return fMin;
    }

    /** Set the minimum slider value.
        @param p the minimum value for this slider
     */
    public void setMinimum(final int p)
    {
        // A minimum above the maximum collapses the range to the maximum; the value is then pulled
        // up if it falls below.
        if (p > fMax)
            fMin = fMax;
        else
            fMin = p;

        if (fVal < fMin)
            fVal = fMin;
    }

    /** Get the maximum slider value.
        @return the maximum value for this slider
     */
    public int getMaximum()
    {
        return fMax;
    }

    /** Set the maximum slider value.
        @param p the maximum value for this slider
     */
    public void setMaximum(final int p)
    {
        // A maximum below the minimum collapses the range to the minimum; the value is then pulled
        // down if it exceeds it.
        if (p < fMin)
            fMax = fMin;
        else
            fMax = p;

        if (fVal > fMax)
            fVal = fMax;
    }

    /**
     * In this class the unit and block increments are always 0, so in processKeyEvent the arrow
     * and page keys leave the value unchanged.
     */
    public int getUnitIncrement()
    {
        return 0;
    }
    
    public void setUnitIncrement(final int p)
    {
        // unused
    }

    public int getBlockIncrement()
    {
        return 0;
    }
    
    public void setBlockIncrement(final int p)
    {
        // unused
    }

    public int getVisibleAmount()
    {
        return 0;
    }
    
    public void setVisibleAmount(final int p)
    {
        // unused
    }

    /** Get the slider orientation.
        @return the orientation for this slider
     */
    public int getOrientation()
    {
        return fOrientation;
    }
    
    /** Set the slider orientation.
        @param o the orientation for this slider
     */
    public void setOrientation(final int o)
    {
        if (fOrientation != o)
        {
            // Values other than VERTICAL and HORIZONTAL are ignored and the orientation is kept.
            switch (o)
            {
                case VERTICAL:
                case HORIZONTAL:
                    fOrientation = o;
                default:
            }
        }
    }

    public int sliderThumbLength()
    {
        return Decorations.sliderThumbLength();
    }

    /** Add a listener for adjustment events, such as slider updates.
        @param l the listener object
     */
    public void addAdjustmentListener(final AdjustmentListener l)
    {
        // The multicaster chains listeners; fListener stays null until the first add.
        fListener = AWTEventMulticaster.add(fListener, l);
    }
    
    /** Remove a listener for adjustment events, such as slider updates.
        @param l the listener object
     */
    public void removeAdjustmentListener(final AdjustmentListener l)
    {
        fListener = AWTEventMulticaster.remove(fListener, l);
    }

    public void paint(final Graphics g)
    {
        // This works for vertical and horizontal sliders
        final int thumbLen = sliderThumbLength();
        final int halfThumbLen = thumbLen / 2;
        final int extent = getMaximum() - getMinimum();
        final int value = getValue() - getMinimum();
        final Dimension size = getSize();
        final int sliderLen;
        final boolean shiftedTrack;
        final Rectangle rect = new Rectangle();

        final int orient = getOrientation();

        int w = size.width;
        int h = size.height;
        int offset = 0;
        
        // With focus support, a 1-pixel border is reserved on every side for the focus rectangle
        // drawn at the outer edge.
        if (fSupportsFocus)
        {
            w -= 2;
            h -= 2;
            offset = 1;
        }

        // The whole component is cleared first, including the border reserved for focus.
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);

        shiftedTrack = PlatformInfo.useWindowsXPAppearance();
        // Under the XP appearance both track pieces are drawn 3 pixels longer, so they reach under
        // the thumb.
        final int N = shiftedTrack ? 3 : 0; // extra track length under the XP appearance

        if (orient == VERTICAL)
        {
            // An empty range keeps the thumb at the start of the track
            sliderLen = extent > 0 ? value * (h - thumbLen) / extent : 0;
            final int shaft = sliderLen + thumbLen;

            rect.setBounds(offset, offset, w, sliderLen + N);
            Decorations.drawSliderTrack(g, rect, DECREMENT_PAGE, orient, isEnabled());

            rect.setBounds(offset, shaft + offset, w, h - shaft + N);
            Decorations.drawSliderTrack(g, rect, INCREMENT_PAGE, orient, isEnabled());

            rect.setBounds(offset, sliderLen + offset, w, thumbLen);
            // This keeps a reference to the shared rect, which holds the thumb bounds after the
            // last setBounds.
            fRolloverRect = rect;
            
            if (fReleasePoint != null)
            {
                fHasRollover = rect.contains(fReleasePoint);
                fReleasePoint = null;
            }
            
            Decorations.drawSliderThumb(g, rect, orient, fMouseDown, isEnabled(), fHasRollover);
        }
        else
        {
            // An empty range keeps the thumb at the start of the track
            sliderLen = extent > 0 ? value * (w - thumbLen) / extent : 0;
            final int shaft = sliderLen + thumbLen;

            if (fSupportsFocus)
            {
                // The horizontal track loses one more pixel when focus is supported.
                w--;
            }
            
            rect.setBounds(offset, offset, sliderLen + N, h);
            Decorations.drawSliderTrack(g, rect, DECREMENT_PAGE, orient, isEnabled());

            rect.setBounds(shaft + offset, offset, w - shaft + N, h);
            Decorations.drawSliderTrack(g, rect, INCREMENT_PAGE, orient, isEnabled());

            rect.setBounds(sliderLen + offset, offset, thumbLen, h);
            fRolloverRect = rect;
            
            if (fReleasePoint != null)
            {
                fHasRollover = rect.contains(fReleasePoint);
                fReleasePoint = null;
            }
            
            Decorations.drawSliderThumb(g, rect, orient, fMouseDown, isEnabled(), fHasRollover);
        }

        if (fHasFocus)
        {
            Decorations.drawFocusRect(g, 0, 0, size.width - 1, size.height - 1);
        }
    }

    /** Gets the preferred size.
        @return the preferred size for this slider object   
     */
    public Dimension getPreferredSize()
    {
        // Five extra pixels across the track on Windows XP; the 200-pixel length is fixed.
        final int xpOffset = PlatformInfo.isWindowsXP() ? 5 : 0;
        final Dimension size;

        if (getOrientation() == VERTICAL)
        {
            size = new Dimension(16 + xpOffset, 200);
        }
        else
        {
            size = new Dimension(200, 16 + xpOffset);
        }

        // Matches the 1-pixel focus border that paint reserves on each side.
        if (fSupportsFocus)
        {
            size.width += 2;
            size.height += 2;
        }
        
        return size;
    }

    /**
     * Sets the value from a mouse point. Nothing happens when the range is empty or inverted.
     */
    protected void moveIt(Point p)
    {
        // x and y are the mouse position
        final int x = p.x;
        final int y = p.y;
        final int thumbLen = sliderThumbLength();
        final int halfThumbLen = thumbLen / 2;
        final int min = getMinimum();
        final int extent = getMaximum() - min;
        final Dimension size = getSize();
        
        if (fSupportsFocus)
        {
            size.width -= 2;
            size.height -= 2;
        }

        if (extent > 0)
        {
            final int orient = getOrientation();
            int val = min;

            if (orient == VERTICAL)
            {
                // Convert the mouse point into a slider location, allowing
                // for half the thumb size at the top of the track:
                final int relOffset = size.height/extent/2;
                final int cy;

                // Cap cy at half the thumb length.
                if (y > halfThumbLen)
                    cy = halfThumbLen;
                else
                    cy = y;
                
                // Scale by the number of pixels available percentage-wise:
                // (i.e. distance over full slider pixel extent):
                val += extent * (y - cy + relOffset) / (size.height - thumbLen);
            }
            else
            {
                // Horizontal sliders are similar, so compute offset
                // and convert the mouse point into a slider location:
                final int relOffset = size.width/extent/2;
                final int cx;

                if (x > halfThumbLen)
                    cx = halfThumbLen;
                else
                    cx = x;

                // Scale by the number of pixels available percentage-wise:
                // (i.e. distance over full slider pixel extent):
                val += extent * (x - cx + relOffset) / (size.width - thumbLen);
            }
            
            final int oldVal = getValue();
            
            // setValue clamps, so points past either end of the track give the minimum or maximum.
            setValue(val);

            // Listeners are notified only when the clamped value actually changes.
            if (getValue() != oldVal)
            {
                int offset = fSupportsFocus ? 1 : 0;

                repaint(offset, offset, size.width, size.height);
                
                //Send adjustment event
                fireAdjustmentEvent();
            }
        }
    }

    public void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            if (isFocusTraversable())
            {
                requestFocus();
            }
            
            fMouseDown = true;
            // The press itself moves the thumb to the pointer, so clicking the track jumps rather
            // than paging.
            moveIt(e.getPoint());
            
            if (PlatformInfo.useWindowsXPAppearance() && fRolloverRect != null)
                repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            fMouseDown = false;
            // The release point also sets the value, the same as a final drag.
            moveIt(e.getPoint());
            if (PlatformInfo.useWindowsXPAppearance() && fRolloverRect != null)
            {
                // Rollover is settled on the next paint, after the thumb has moved to its final
                // place.
                fReleasePoint = e.getPoint();
                repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
            }
        }
        else if (e.getID() == MouseEvent.MOUSE_ENTERED)
        {
            if (PlatformInfo.useWindowsXPAppearance() && fRolloverRect != null && fRolloverRect.contains(e.getPoint()))
            {
                fHasRollover = true;
                if (isEnabled())
                    repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
            }
        }
        else if (e.getID() == MouseEvent.MOUSE_EXITED)
        {
            if (fHasRollover && PlatformInfo.useWindowsXPAppearance())
            {
                fHasRollover = false;
                if (isEnabled() && fRolloverRect != null)
                    repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
            }
        }
    
        super.processMouseEvent(e);
    }
    
    public void processMouseMotionEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            moveIt(e.getPoint());
        }
        else if (e.getID() == MouseEvent.MOUSE_MOVED && PlatformInfo.useWindowsXPAppearance() && fRolloverRect != null)
        {
            if (fHasRollover)
            {
                if (!fRolloverRect.contains(e.getPoint()))
                {
                    fHasRollover = false;
                    if (isEnabled())
                        repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
                }
            }
            else
            {
                if (fRolloverRect.contains(e.getPoint()))
                {
                    fHasRollover = true;
                    if (isEnabled())
                        repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
                }
            }
        }
    
        super.processMouseMotionEvent(e);
    }
    
    public void processKeyEvent(KeyEvent e)
    {
        boolean handled = false;
        int oldValue = getValue();
        int newValue = oldValue;
        
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            // Keys pressed with any modifier, and keys on a disabled slider, go to the superclass
            // unchanged.
            if (isEnabled() && e.getModifiers() == 0)
            {
                handled = true;
                
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_LEFT:
                        newValue -= getUnitIncrement();
                        break;
                        
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_RIGHT:
                        newValue += getUnitIncrement();
                        break;
                        
                    case KeyEvent.VK_PAGE_UP:
                        newValue += getBlockIncrement();
                        break;
                        
                    case KeyEvent.VK_PAGE_DOWN:
                        newValue -= getBlockIncrement();
                        break;
                        
                    case KeyEvent.VK_HOME:
                        newValue = getMinimum();
                        break;
                        
                    case KeyEvent.VK_END:
                        newValue = getMaximum();
                        break;
                        
                    default:
                        // Unlisted keys are passed on to the superclass instead of being consumed.
                        handled = false;
                }
            }
        }

        if (!handled)
        {
            super.processKeyEvent(e);
        }
        else
        {
            setValue(newValue);
                    
            // Check to see if the value actually changed,
            // might already be at the limit.
            if (oldValue != getValue())
            {
                Dimension size = getSize();
                // Repaints inside the 1-pixel border, leaving the focus rectangle alone.
                repaint(1, 1, size.width - 2, size.height - 2);
            
                //Send adjustment event
                fireAdjustmentEvent();
            }
        }
    }
    
    public void processFocusEvent(FocusEvent e)
    {
        boolean newFocus;
        
        // Any focus event other than FOCUS_LOST is treated as gaining focus.
        if (e.getID() == FocusEvent.FOCUS_LOST)
        {
            newFocus = false;
        }
        else
        {
            newFocus = true;
        }

        // Repaints only on a real change, to draw or erase the focus rectangle.
        if (newFocus != fHasFocus)
        {
            fHasFocus = newFocus;
            repaint();
        }
        
        super.processFocusEvent(e);
    }

    /**
     * Changes the focus flag without repainting and returns the previous state.
     */
    protected boolean setFocusState(final boolean hasFocus)
    {
        final boolean oldFocus = fHasFocus;
        fHasFocus = hasFocus;
        return oldFocus;
    }

    private void fireAdjustmentEvent()
    {
        if (fListener != null)
        {
            // Always reported as TRACK, whether the change came from the mouse or the keyboard,
            // carrying the clamped value.
            AdjustmentEvent adjustmentEvent = 
                new AdjustmentEvent(this,
                                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                    AdjustmentEvent.TRACK,
                                    getValue());
            fListener.adjustmentValueChanged(adjustmentEvent);
        }
    }

}
