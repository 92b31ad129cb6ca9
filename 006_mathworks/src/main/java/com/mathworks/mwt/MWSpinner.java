/*
 * A two-arrow spinner component that implements Adjustable: clicking or holding one of its arrows
 * moves an integer value by a unit step within [min, max] and notifies AdjustmentListeners. A
 * mouse press finds the arrow under the pointer and adjusts once. It then starts a background
 * thread that, after an initial pause, keeps posting queue events whose dispatch repeats the
 * adjustment until the release ends tracking. The fields fTrackingPart and fMouseIn are shared
 * between the mouse handler, that thread and the queued events. paint lays out the two arrow
 * rectangles again whenever the size changes, then draws either bevelled buttons with triangular
 * arrows or, when the platform reports the Windows XP look, themed buttons with pressed, disabled
 * and rollover colors.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Block increment and visible amount are fixed at 0, so only the unit increment moves the value;
 * the Runnable side is the auto-repeat loop, run on a new thread for each press.
 */
public class MWSpinner extends MWCanvas
                       implements Adjustable, Runnable {
    /**
     * Constant to indicate that the spinner is vertical.
     */
    public static final int VERTICAL = 0;

    /**
     * Constant to indicate that the spinner is horizontal.
     */
    public static final int HORIZONTAL = 1;

    /**
     * Preferred dimension in the short dimension (the width of vertical
     * spinners or the height of horizontal spinners)
     */
    private static final int PREF_SHORTDIM = 11;

    /**
     * Preferred dimension in the long dimension  (the height of vertical
     * spinners or the width of horizontal spinners)
     */
    private static final int PREF_LONGDIM = 22;

    /**
     * Constant to indicate no part of the spinner
     */
    private final static int NO_PART = -1;

    /**
     * The decrement arrow
     */
    private final static int DECREMENT_ARROW = 0;

    /**
     * The increment arrow
     */
    private final static int INCREMENT_ARROW = 1;

    /**
     * The number of parts in the spinner
     */
    private final static int NUM_PARTS = 2;

      // Direction of the arrow.
    private final static int ARROW_DOWN  = 0; 

    /**
     * paint builds the increment arrow code as the decrement code plus one, so ARROW_UP must stay
     * one above ARROW_DOWN and ARROW_RIGHT one above ARROW_LEFT; the six-argument drawScrollArrow
     * also treats any code at or above ARROW_LEFT as horizontal.
     */
    private final static int ARROW_UP    = 1; 

    private final static int ARROW_LEFT = 2; 

    private final static int ARROW_RIGHT = 3; 

    /**
     * Milliseconds run waits before repeating; a press released sooner than this produces only the
     * single step that beginTracking makes itself.
     */
    private final static int INIT_SLEEP = 250;

    /**
     * Milliseconds between repeat events, so a held arrow steps at most about 40 times per second.
     */
    private final static int SLEEP = 25;

    // BEGIN_WINDOWS_XP_COLORS
    // Each matrix is indexed by PlatformInfo.getWindowsXPScheme().
    private static final Color[] sSBBNormalFill = {
        new Color(198, 211, 255),
        new Color(164, 180, 138),
        new Color(227, 226, 234),
    };
    private static final Color[] sSBBPressedFill= {
        new Color(161, 182, 239),
        new Color(153, 172, 124),
        new Color(217, 218, 228),
    };
    private static final Color[] sSBBDisabledFill = {
        new Color(239, 235, 231),
        new Color(239, 235, 231),
        new Color(239, 235, 231),
    };
    private static final Color[] sSBBHotFill = {
        new Color(197, 227, 252),
        new Color(200, 213, 170),
        new Color(236, 236, 241),
    };
    
    private static final Color[] sSBBNormalInnerBorders = {
        new Color(181, 199, 247),
        new Color(143, 161, 115),
        new Color(148, 149, 162),
    };
    private static final Color[] sSBBPressedInnerBorders= {
        new Color(148, 170, 122),
        new Color(127, 145, 102),
        new Color( 67,  72,  72),
    };
    private static final Color[] sSBBDisabledInnerBorders = {
        new Color(231, 231, 222),
        new Color(231, 231, 222),
        new Color(231, 231, 222),
    };
    private static final Color[] sSBBHotInnerBorders = {
        new Color(151, 171, 225),
        new Color(218, 232, 235),
        new Color(91, 102, 101),
    };
    
    private static final Color[] sSBBNormalCornerPixel = {
        new Color(222, 227, 247),
        new Color(195, 200, 184),
        new Color(238, 237, 229),
    };
    private static final Color[] sSBBPressedCornerPixel= {
        new Color(181, 178, 214),
        new Color(155, 174, 226),
        new Color(196, 198, 210),
    };
    /**
     * Disabled corners reuse the disabled fill colors, so a disabled button's corner pixels match
     * its interior.
     */
    private static final Color[] sSBBDisabledCornerPixel = sSBBDisabledFill;

    private static final Color[] sSBBLeftmostOuterEdge = sSBBDisabledFill;

    private static final Color[] sSANormalArrow = {
        new Color(82, 101, 140),
        Color.white,
        new Color(63, 61, 61),
    };
    /**
     * A single disabled arrow color serves every scheme, while enabled arrows take their color
     * from the scheme-indexed array above.
     */
    private static final Color sSADisabledArrow = new Color(206, 203, 198);
    // END_WINDOWS_XP_COLORS
    
    private int fMin = 0;
    /**
     * With fMin 0 and fValue starting at fMin, a new spinner ranges over 0..10 and starts at 0.
     */
    private int fMax = 10;
    private int fUnitIncrement = 1;
    /**
     * Kept within [fMin, fMax] by setValue, setMinimum, setMaximum and adjustValue.
     */
    private int fValue = fMin;
    private int fOrientation = VERTICAL;
    /**
     * The arrow currently held down, or NO_PART; the repeat loop in run keeps going only while
     * this is not NO_PART.
     */
    private int fTrackingPart = NO_PART;
    /**
     * The arrow under the pointer, changed only by the mouse handler under the XP look; it selects
     * the hot fill color in drawXPScrollBevel.
     */
    private int fRolloverPart = NO_PART;

    /**
     * Indexed by DECREMENT_ARROW and INCREMENT_ARROW; allocated on the first calcRects call and
     * updated in place after that.
     */
    private Rectangle fPartRects[] = null;
    /**
     * Component size at the last layout; paint lays out again when the current size differs from
     * it.
     */
    private Dimension fCachedSize = null;

    /**
     * True while the pointer is inside the held arrow; it gates both the pressed drawing and the
     * posting and applying of repeat steps.
     */
    private boolean fMouseIn = false;
    /**
     * True only between a press on an enabled spinner and the following release, so the spinner is
     * focusable only while it is being pressed.
     */
    private boolean fFocusTraversable = false;
    
    /**
     * AWTEventMulticaster chain of all registered listeners; null when none is registered.
     */
    private AdjustmentListener fListener = null;

    /**
     * One handler object receives the press, release, enter and exit events as well as the move
     * and drag events.
     */
    public MWSpinner() {
        MouseHandler mouseHandler = new MouseHandler();

        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     *  Get the spinner's orientation
     */
    public int getOrientation() {
        return fOrientation;
    }

    /**
     * Set the spinner's orientation. The value must be MWSpinner.HORIZONTAL
     * or MWSpinner.VERTICAL
     */
    public void setOrientation(int orientation) {
        // Any value other than VERTICAL or HORIZONTAL leaves the orientation unchanged.
        if (orientation != fOrientation) {
            switch(orientation) {
                case VERTICAL:
                case HORIZONTAL:
                    fOrientation = orientation;
                    break;
            }
        }
    }

    /**
     * Get the spinner's value
     */
    public int getValue() {
        return fValue;
    }

    /**
     * Set the spinner's value.
     */
    public void setValue(int value) {
        // Clamps silently, with no listener notification and no repaint; with the range 0..10,
        // setValue(15) stores 10.
        fValue = value;
        if (fValue < fMin)
            fValue = fMin;
        else if (fValue > fMax)
            fValue = fMax;
    }

    /**
     * Get the minimum value of the spinner
     */
    public int getMinimum() {
        return fMin;
    }

    /**
     * Set the minimum value of the spinner
     */
    public void setMinimum(int minimum) {
        fMin = minimum;

        // A minimum above the maximum is lowered to it; with max 10, setMinimum(20) gives min 10,
        // and a value of 5 is then raised to 10.
        if (fMin > fMax) {
            fMin = fMax;
        }
        if (fValue < fMin) {
            fValue = fMin;
        }
    }

    /**
     * Get the maximum value of the spinner
     */
    public int getMaximum() {
        return fMax;
    }

    /**
     * Set the maximum value of the spinner
     */
    public void setMaximum(int maximum) {
        fMax = maximum;

        // A maximum below the minimum is raised to it, and the value is then lowered if it is
        // above the new maximum.
        if (fMax < fMin) {
            fMax = fMin;
        }

        if (fValue > fMax) {
            fValue = fMax;
        }
    }

    /**
     * Get the distance by which the value changes when the user
     * clicks on one of the arrows.
     */
    public int getUnitIncrement() {
        return fUnitIncrement;
    }

    /**
     * Set the distance by which the value of the spinner arrows
     * change when the user clicks on one of the arrows.
     */
    public void setUnitIncrement(int unitIncrement) {
        // The value is not checked: with 0, arrow clicks compute the same value and adjustValue
        // fires no event.
        fUnitIncrement = unitIncrement;
    }

    /**
     * Spinners cannot have a block increment != 0. Calling this method
     * currently has no effect.
     */
    public void setBlockIncrement(int blockIncrement) {
    }

    /**
     * Spinners have no block increment; this always returns 0.
     */
    public int getBlockIncrement() {
        return 0;
    }

    /**
     * Set the visible amount of the spinner.  Calling this method
     * current has no effect.
     */
    public void setVisibleAmount(int visibleAmount) {
    }

    /**
     * Get the visible amount of the spinner
     */
    public int getVisibleAmount() {
        return 0;
    }

    /**
     * Registers a listener for adjustment events. When the spinner is
     * adjusted, the spinner generates an AdjustmentEvent.
     */
    public void addAdjustmentListener(AdjustmentListener listener) {
        // AWTEventMulticaster.add returns the new listener alone when fListener is null and chains
        // it otherwise.
        fListener = AWTEventMulticaster.add(fListener, listener);
    }

    /**
     * Removes a listener for adjustment events fired when the
     * spinner is adjusted.
     */
    public void removeAdjustmentListener(AdjustmentListener listener) {
        // Removing the last listener leaves fListener null, which adjustValue checks before
        // notifying.
        fListener = AWTEventMulticaster.remove(fListener, listener);
    }

    /**
     * Get the preferred dimensions of the spinner. The preferred
     * size is 11 units in the short dimension (the width of a vertical
     * spinner or the height of a horizonal one), and 22 in the long
     * dimension (the height of a vertical spinner or the width of a
     * horizonal one).
     */
    public Dimension getPreferredSize() {
        // Depends only on the orientation, never on the current size.
        Dimension pref = new Dimension();
        
        if (fOrientation == VERTICAL) {
            pref.width = PREF_SHORTDIM;
            pref.height = PREF_LONGDIM;
        }
        else {
            pref.width = PREF_LONGDIM;
            pref.height = PREF_SHORTDIM;
        }

        return pref;
    }

    public void paint(Graphics g) {
        // The first paint, when fCachedSize is null, and any later resize lay out the arrows
        // before drawing; findPart in the mouse handler uses the same rectangles.
        if (fCachedSize == null || !fCachedSize.equals(getSize())) {
            calcRects();
            fCachedSize = getSize();
        }

        // In the classic look the decrement button gets ARROW_DOWN or ARROW_LEFT and the increment
        // button gets that code plus one, which is ARROW_UP or ARROW_RIGHT.
        int arrow = fOrientation == VERTICAL ? ARROW_DOWN : ARROW_LEFT;
        int xpOrientation = fOrientation == VERTICAL ? VERTICAL : HORIZONTAL;

        Rectangle decrementRect = fPartRects[DECREMENT_ARROW];
        // The pressed look shows only while the pointer is still inside the held arrow, so
        // dragging out of it pops the button back up.
        boolean decrementSelected = fMouseIn && fTrackingPart == DECREMENT_ARROW;

        if (!PlatformInfo.useWindowsXPAppearance()) {
            Decorations.drawButtonBevel(g, decrementRect, decrementSelected,
                                        false, isEnabled());
            drawScrollArrow(g, decrementRect, arrow, decrementSelected);
        }
        else {
            // Rollover state is tracked by this spinner's own mouse handler.
            drawXPScrollArrowButton(g, decrementRect, decrementSelected, isEnabled(),
                                    xpOrientation, 4);
        }

        Rectangle incrementRect = fPartRects[INCREMENT_ARROW];
        boolean incrementSelected = fMouseIn && fTrackingPart == INCREMENT_ARROW;

        if (!PlatformInfo.useWindowsXPAppearance()) {
            Decorations.drawButtonBevel(g, incrementRect, incrementSelected,
                                        false, isEnabled());
            drawScrollArrow(g, incrementRect, arrow + 1, incrementSelected);
        }
        else {
            drawXPScrollArrowButton(g, incrementRect, incrementSelected, isEnabled(),
                                    xpOrientation, 0);
        }
    }

    /**
     * Runs on the low-priority thread started by beginTracking for each press.
     */
    public void run() {
        // Initial sleep to distinguish between single clicks and click & hold.
        try {
            Thread.sleep(INIT_SLEEP);
        } catch(Exception e) {
            // An interrupted sleep ends the thread without any repeat steps.
            return;
        }

        // Main loop that's executed while the spinner arrow is depressed.
        while(fTrackingPart != NO_PART) {
            try {
                if (fMouseIn) {
                    // The step runs later on the event queue, not on this thread; while the
                    // pointer is dragged outside the arrow the loop keeps polling without posting
                    // and resumes stepping when it comes back in.
                    QueueEvent.postQueueEvent(new SpinnerAdjustEvent());
                }         

                Thread.sleep(SLEEP);
            } catch (Exception e) {
                return;
            }
        }
    }

    public boolean isFocusTraversable() {
		return fFocusTraversable;						
    }

    /**
     * A queued repeat step; spinnerAdjust checks fMouseIn again because the event can be
     * dispatched after the release, when finishTracking has already cleared it.
     */
    private class SpinnerAdjustEvent extends QueueEvent {
        public void dispatch() {
            spinnerAdjust();
        }
    };
    
    private void spinnerAdjust() {
        if (fMouseIn) {
            adjustValue(fTrackingPart);
        }
    }

    /**
     * Steps the value by one unit toward the pressed arrow, clamped to the range. Example: value
     * 9, unit 1, max 10 gives 10 and fires UNIT_INCREMENT with value 10; a further increment
     * clamps to 10 again and fires nothing. NO_PART matches neither case, so the value stays the
     * same and no event is sent.
     */
    private synchronized void adjustValue(int part) {
        int newValue = fValue;
        int adjustType = 0;
        
        switch(part) {
            case DECREMENT_ARROW:
                newValue -= fUnitIncrement;
                if (newValue < fMin)
                    newValue = fMin;
                adjustType = AdjustmentEvent.UNIT_DECREMENT;
                break;
            case INCREMENT_ARROW:
                newValue += fUnitIncrement;
                if (newValue > fMax)
                    newValue = fMax;
                adjustType = AdjustmentEvent.UNIT_INCREMENT;
                break;
        }

        // Listeners hear only real changes; they are called on the calling thread while this
        // object's monitor is held.
        if (newValue != fValue) {
            fValue = newValue;

            if (fListener != null) {
                AdjustmentEvent evt = 
                    new AdjustmentEvent(this, 
                                        AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                        adjustType, fValue);
                        
                fListener.adjustmentValueChanged(evt);
            }
        }
    }

    /**
     * Acts only on a real change, and repaints a showing spinner so the disabled or enabled colors
     * appear at once.
     */
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);

            if (isShowing()) {
                repaint();
            }
        }
    }

    /**
     * Returns the first arrow whose rectangle contains the point, or NO_PART when neither does;
     * fPartRects must already have been built by calcRects, which paint calls.
     */
    private int findPart(int x, int y) {
        int result = NO_PART;

        for (int part = 0;
             part < NUM_PARTS && result == NO_PART;
        part++) {
            if (fPartRects[part].contains(x, y)) {
                result = part;
            }
        }

        return result;
    }

    /**
     * Splits the component into two halves. Vertically the increment arrow is on top and the
     * decrement arrow below; horizontally the decrement arrow is on the left and the increment
     * arrow on the right.
     */
    private void calcRects() {
        int width = getSize().width;
        int height = getSize().height;

        if (fPartRects == null) {
            fPartRects = new Rectangle[2];              
            
            for (int i = 0; i < fPartRects.length; i++) {
                fPartRects[i] = new Rectangle();
            }
        }

        if (fOrientation == VERTICAL) {
            fPartRects[INCREMENT_ARROW].x = 0;
            fPartRects[INCREMENT_ARROW].y = 0;
            fPartRects[INCREMENT_ARROW].width = width;
            // Example: with height 23, the halves are 11 and 12 in the classic look, with the
            // decrement arrow getting the extra row; under the XP look the increment arrow gets 12
            // and the decrement arrow starts at y = 12 with height 11.
            int incrementHeight = height / 2;

            // For Windows XP, an odd extra pixel goes to the increment arrow.
            if (PlatformInfo.useWindowsXPAppearance() &&  // XP appearing
                    (incrementHeight * 2 < height))             // extra pixel
            {
                ++incrementHeight;
            }
            fPartRects[INCREMENT_ARROW].height = incrementHeight;

            fPartRects[DECREMENT_ARROW].x = 0;
            fPartRects[DECREMENT_ARROW].y = incrementHeight;
            fPartRects[DECREMENT_ARROW].width = width;
            fPartRects[DECREMENT_ARROW].height = height - incrementHeight;
        }
        else {
            fPartRects[DECREMENT_ARROW].x = 0;
            fPartRects[DECREMENT_ARROW].y = 0;
            // Example: with width 23 under the XP look, decrementWidth becomes 12 and the
            // increment arrow starts at x = 12 with width 11; without XP it is 11 and 12.
            int decrementWidth = width / 2;

            // For Windows XP, an odd extra pixel goes to the decrement side.
            if (PlatformInfo.useWindowsXPAppearance() &&  // XP appearing
                    (decrementWidth * 2 < width)) {             // extra pixel
                ++decrementWidth;
            }

            // The decrement arrow fills its side; the increment arrow starts
            // at the middle.
            fPartRects[DECREMENT_ARROW].width = decrementWidth;
            fPartRects[DECREMENT_ARROW].height = height;

            fPartRects[INCREMENT_ARROW].x = decrementWidth;
            fPartRects[INCREMENT_ARROW].y = 0;
            fPartRects[INCREMENT_ARROW].width = width - decrementWidth;
            fPartRects[INCREMENT_ARROW].height = height;
        }
    }

    /**
     * Picks colors by PlatformInfo.getAppearance(); only codes 0, 1 and 2 draw an arrow, so any
     * other code leaves just the bevel.
     */
    private void drawScrollArrow(Graphics g, Rectangle arrowRect,
                                 int direction, boolean buttonDown) {
        switch (PlatformInfo.getAppearance()) {
            case 0:
                if (!isEnabled()) {
                    g.setColor(Decorations.getColor(9));
                }
                else {
                    g.setColor(Color.black);
                }
        
                drawScrollArrow(g, arrowRect.x, arrowRect.y,
                            arrowRect.width, arrowRect.height,
                            direction);
                break;
            case 1:
            case 2:
                {
                    if (!isEnabled())
                    {
                        // Disabled arrows are drawn twice, offset by one pixel.
                        g.setColor(Decorations.getColor(7));
                        drawScrollArrow(g, arrowRect.x + 1, arrowRect.y + 1,
                                arrowRect.width, arrowRect.height,
                                direction);
                        g.setColor(Decorations.getColor(9));
                        drawScrollArrow(g, arrowRect.x, arrowRect.y, 
                                arrowRect.width, arrowRect.height,
                                direction);
                    }
                    else
                    {
                        // A pressed enabled button draws its arrow one pixel down and to the
                        // right, matching the pushed-in bevel.
                        int arrowOffset = buttonDown ? 1 : 0;
                        g.setColor(Decorations.getColor(11));
                        drawScrollArrow(g, arrowRect.x + arrowOffset, arrowRect.y + arrowOffset, 
                                arrowRect.width, arrowRect.height, direction);
                    }
                }
                break;
        }
    }

    /**
     * Fills a triangle row by row, each row one pixel longer at both ends. dim is half the width
     * for up and down arrows or half the height for left and right arrows; it sets the base
     * length, and topHeight is the number of rows.
     */
    private void drawScrollArrow(Graphics g, int x, int y, int width, int height, int direction) {
        int dim = direction >= ARROW_LEFT ? height / 2 : width / 2;

        // An even dim gives a squat arrow with a two-pixel tip and dim/2 rows; an odd dim gives a
        // one-pixel tip and one more row.
        boolean squatArrow = (dim % 2 == 0);

        int topHeight = squatArrow ? dim / 2 : dim / 2 + 1;
        int topGap = squatArrow ? 0 : 1;

        // Shift the coordinate system and make calculations as if x = 0, y = 0.
        g.translate(x, y);

        switch (direction) {
            case ARROW_UP:
            case ARROW_DOWN:
                {
                    // Calculate bounds for shifting points.
                    int topY;
                    int topStartX;
                    int topEndX;
                    int lineDir;

                    // Example: an 11 by 11 down-arrow part gives dim 5, topHeight 3, topGap 1, cY
                    // 4 and a tip at x 5. Rows are drawn at y 6 (x 5..5), y 5 (x 4..6) and y 4 (x
                    // 3..7), pointing down.
                    int cY = (height - topHeight)/2;
                    int cStartX = (width - dim)/2 + topHeight - 1;
                    int cEndX = (width - dim)/2 + topHeight - topGap;
                    if(direction == ARROW_DOWN) {
                        topY = cY + topHeight - 1;
                        lineDir = -1;
                    } else {
                        topY = cY;
                        lineDir = 1;
                    }

                    topStartX = cStartX;
                    topEndX = cEndX;

                    // Draw the arrow.
                    for(int i = 0; i < topHeight; i++) {
                        g.drawLine(topStartX, topY, topEndX, topY);
                        topY += lineDir;
                        topStartX--;
                        topEndX++;
                    }
                }
                break;
            case ARROW_LEFT:
            case ARROW_RIGHT:
                {
                    // Calculate bounds for shifting points.
                    int topX;
                    int topStartY;
                    int topEndY;
                    int lineDir;

                    // The same construction as the vertical case with x and y exchanged;
                    // ARROW_RIGHT starts at the far column and steps left.
                    int cX = (width - topHeight)/2;
                    int cStartY = (height - dim)/2 + topHeight - 1;
                    int cEndY = (height - dim)/2 + topHeight - topGap;
                    if(direction == ARROW_RIGHT) {
                        topX = cX + topHeight - 1;
                        lineDir = -1;
                    } else {
                        topX = cX;
                        lineDir = 1;
                    }

                    topStartY = cStartY;
                    topEndY = cEndY;

                    // Draw the arrow.
                    for(int i = 0; i < topHeight; i++) {
                        g.drawLine(topX, topStartY, topX, topEndY);
                        topX += lineDir;
                        topStartY--;
                        topEndY++;
                    }
                }
                break;
        }
        // Undoes the translation so the caller's Graphics origin is left as it was.
        g.translate(-x, -y);
    }

    /**
     * Draws nothing for an empty rectangle. A scrollBarPart of 0 gives an up or left arrow and
     * lights up when fRolloverPart is INCREMENT_ARROW; any other value gives a down or right arrow
     * tied to DECREMENT_ARROW. paint passes 0 for the increment button and 4 for the decrement
     * button.
     */
    private void drawXPScrollArrowButton(Graphics g, Rectangle rect,
            boolean pressed, boolean enabled, int scrollBarOrientation,
            int scrollBarPart) {
        if (rect.isEmpty()) {
            return;
        }
        
        // Determine whether this button is a decrement button or not (for
        // placement of the arrow).
        boolean decrement = (scrollBarPart == 0) ? true : false;
        
        drawXPScrollBevel(g, rect, pressed, enabled,
                fRolloverPart == (decrement ? INCREMENT_ARROW : DECREMENT_ARROW));
        
        // Direction of the arrow.
        int arrowDirection;
        if (scrollBarOrientation == VERTICAL) {
            if (decrement) {
                arrowDirection = ARROW_UP;
            }
            else {
                arrowDirection = ARROW_DOWN;
            }
        }
        else {
            if (decrement) {
                arrowDirection = ARROW_LEFT;
            }
            else {
                arrowDirection = ARROW_RIGHT;
            }
        }
        
        drawXPScrollArrow(g, rect, arrowDirection, 0, enabled);
    }
    
    /**
     * Colors take priority in the order disabled, pressed, rollover, normal; the corner pixels
     * have no rollover variant, so a hot button keeps the normal corners.
     */
    private void drawXPScrollBevel(Graphics g, Rectangle rect,
            boolean pressed, boolean enabled, boolean rollover) {
        
        int index = PlatformInfo.getWindowsXPScheme();
        
        // Draw the edges of the scroll bar.
        int heightLessTwo = rect.height - 1;
        // Both values are the index of the last row or column, that is size minus one, where the
        // border lines are drawn.
        int widthLessTwo= rect.width - 1;
        
        g.translate(rect.x, rect.y);
        
        // Fill.
        if (!enabled) {
            g.setColor(sSBBDisabledFill[index]);
        } else if (pressed) {
            g.setColor(sSBBPressedFill[index]);
        } else if (rollover) {
            g.setColor(sSBBHotFill[index]);
        }
        else {
            g.setColor(sSBBNormalFill[index]);
        }
        // Fills only the interior, inset by one pixel on each side, so the border lines drawn next
        // do not overlap it.
        g.fillRect(1, 1, widthLessTwo - 1, heightLessTwo - 1);

        // Set the color for the inner borders.
        if (!enabled) {
            g.setColor(sSBBDisabledInnerBorders[index]);
        } else if (pressed) {
            g.setColor(sSBBPressedInnerBorders[index]);
        } else if (rollover) {
            g.setColor(sSBBHotInnerBorders[index]);
        }
        else {
            g.setColor(sSBBNormalInnerBorders[index]);
        }
        
        // Inner borders.
        g.drawLine(0, 0, 0, heightLessTwo);
        g.drawLine(0, 0, widthLessTwo, 0);
        g.drawLine(widthLessTwo, 0, widthLessTwo, heightLessTwo);
        g.drawLine(0, heightLessTwo, widthLessTwo, heightLessTwo);
        
        // Corners.
        if (!enabled) {
            g.setColor(sSBBDisabledCornerPixel[index]);
        } else if (pressed) {
            g.setColor(sSBBPressedCornerPixel[index]);
        }
        else {
            g.setColor(sSBBNormalCornerPixel[index]);
        }
        // Corners are drawn after the borders so that they overwrite the border color at the four
        // end points.
        g.drawLine(0, 0, 0, 0); // upper left
        g.drawLine(0, heightLessTwo, 0, heightLessTwo); // lower left
        g.drawLine(widthLessTwo, 0, widthLessTwo, 0); // upper right
        g.drawLine(widthLessTwo, heightLessTwo, widthLessTwo, heightLessTwo); // lower right

        // Shift the coordinate system back to where it was.
        g.translate(-rect.x, -rect.y);
    }
    
    /**
     * Draws a chevron as three strokes on one side, mirrored to the other side, inside the
     * translated button rectangle; the color comes from the current XP scheme or the disabled
     * color.
     */
    private void drawXPScrollArrow(Graphics g, Rectangle rect,
            int arrowDirection, int topHeight, boolean enabled) {
        
        int index = PlatformInfo.getWindowsXPScheme();
        
        int w = rect.width;
        int h = rect.height;

        // Arrow color.
        if (enabled) {
            g.setColor(sSANormalArrow[index]);
        }
        else {
            g.setColor(sSADisabledArrow);
        }

        int centerX = w / 2;
        int arrowMidPoint = h / 2;

        g.translate(rect.x, rect.y);

        if (arrowDirection != ARROW_LEFT && arrowDirection != ARROW_RIGHT) {
            // Up or down: the arrow is drawn as three strokes per half.
            int arrowSize = Math.min(h < 12 ? 3 : 4, h);
            int thickness = h < 12 ? 0 : 1;

            // Vertical position of the arrow tip.
            int y2 = arrowMidPoint + 3;
            if (h < 12) {
                if (arrowDirection == ARROW_UP) {
                    y2++;
                }
                // For short buttons, a tip that would fall within 3 pixels of the bottom is moved
                // up based on the height and arrow size; up arrows are then shifted down again by
                // 1 or 2 pixels before they are mirrored.
                if (y2 > h - 3) {
                    int span = h - y2 + (y2 - arrowSize);
                    y2 = h - (span + (span & 1)) / 2;
                    if (arrowDirection == ARROW_UP) {
                        y2 += 1 + (h & 1);
                    }
                }
            }
            else if (arrowDirection == ARROW_UP) {
                y2 = (h - 1) / 2 + 3;
            }
            else if (y2 > h - 4) {
                y2 = h - 4;
            }

            // Example: a down arrow in an 11 by 11 button has its tip at (5, 8), with strokes
            // (5,8)-(2,5), (5,7)-(3,5) and (6,7)-(3,5); mirroring with oddWidth 1 gives the right
            // half, whose outer stroke ends at (8, 5).
            int x1 = centerX - arrowSize;
            int x2 = centerX;
            int y1 = y2 - arrowSize;
            int x3 = x2;
            int y3 = y2 - 1;
            int x4 = x1 + 1;
            int y4 = y1;
            int x5 = x2 + 1;
            int y5 = y2 - 1;
            int y6 = y1 - thickness;
            int x6 = h < 12 ? x4 + thickness : x1 + thickness;

            // Mirror points for the upward arrow.
            if (arrowDirection == ARROW_UP) {
                y2 = w - y2 - 1;
                y3 = w - y3 - 1;
                y5 = w - y5 - 1;
                y1 = w - y1 - 1;
                y4 = w - y4 - 1;
                y6 = w - y6 - 1;
            }

            // Draw one half of the arrow.
            g.drawLine(x2, y2, x1, y1);
            g.drawLine(x3, y3, x4, y4);
            g.drawLine(x5, y5, x6, y6);

            // Draw the other half, mirrored about the center of the width.
            int oddWidth = w & 1;
            g.drawLine(w - x2 - oddWidth, y2, w - x1 - oddWidth, y1);
            g.drawLine(w - x3 - oddWidth, y3, w - x4 - oddWidth, y4);
            g.drawLine(w - x5 - oddWidth, y5, w - x6 - oddWidth, y6);
        }
        else {
            // The strokes spread over four rows above the middle, with the tip at (centerX + 3,
            // arrowMidPoint); the lower half comes from mirroring y about the height.
            int y1 = arrowMidPoint - 4;
            int y2 = arrowMidPoint;
            int x1 = centerX - 1;
            int x2 = x1 + 4;
            int x3 = x2 - 1;
            int y3 = y2;
            int x4 = x1;
            int y4 = y1 + 1;
            int x5 = x2 - 1;
            int y5 = y2 + 1;
            int x6 = x1 - 1;
            int y6 = y1 + 1;

            // Mirror points for the leftward arrow.
            if (arrowDirection == ARROW_LEFT) {
                x2 = h - x2 - 1;
                x3 = h - x3 - 1;
                x5 = h - x5 - 1;
                x1 = h - x1 - 1;
                x4 = h - x4 - 1;
                x6 = h - x6 - 1;
            }

            // Draw one half of the arrow.
            g.drawLine(x2, y2, x1, y1);
            g.drawLine(x3, y3, x4, y4);
            g.drawLine(x5, y5, x6, y6);

            // Draw the other half, mirrored about the height.
            g.drawLine(x2, h - y2, x1, h - y1);
            g.drawLine(x3, h - y3, x4, h - y4);
            g.drawLine(x5, h - y5, x6, h - y6);
        }
        
        // Shift the coordinate system back to where it was.
        g.translate(-rect.x, -rect.y);
    }

    /**
     * Turns mouse events into tracking of a held arrow for the repeat behavior and, under the XP
     * look, into rollover highlighting.
     */
    private class MouseHandler extends MouseAdapter
                               implements MouseMotionListener {
        /**
         * Even a press that misses both arrows makes an enabled spinner take focus; tracking
         * starts only when an arrow is hit, and a disabled spinner ignores the press.
         */
        public void mousePressed(MouseEvent e) {           
            Point pt = e.getPoint();
            int part = findPart(pt.x, pt.y);       
            
            if (isEnabled()) {
                fFocusTraversable = true;
                requestFocus();
                if (part != NO_PART) {
                    beginTracking(part);
                }
            }      
        }
		           
        /**
         * Ends any tracking, which also stops the repeat thread, and then gives the focus gained
         * on press to the next component.
         */
        public void mouseReleased(MouseEvent e) {
            if (fTrackingPart != NO_PART) {
                finishTracking();
            }

            if (fFocusTraversable) {
                fFocusTraversable = false;
                transferFocus();
            }
        }

        /**
         * Only crossings of the held arrow's edge change fMouseIn, and each one repaints just that
         * arrow, so its pressed look follows the pointer.
         */
        public void mouseDragged(MouseEvent e) {
            if (fTrackingPart != NO_PART) {
                Rectangle part = fPartRects[fTrackingPart];
                boolean inPart = part.contains(e.getPoint());

                if (inPart != fMouseIn) {
                    fMouseIn = inPart;
                    repaint(part.x, part.y, part.width, part.height);
                }
            }
        }

        /**
         * Repaints the whole component only when the hovered arrow actually changes and the
         * spinner is enabled, since disabled buttons never show the hot color.
         */
        public void mouseMoved(MouseEvent e) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                Point pt = e.getPoint();
                int part = findPart(pt.x, pt.y);

                if (fRolloverPart != part) {
                    fRolloverPart = part;
                    if (isEnabled()) {  // only if we will draw it rolled over
                        repaint();
                    }
                }
            }
        }

        /**
         * An entry point outside both arrows leaves fRolloverPart unchanged; later moves correct
         * it.
         */
        public void mouseEntered(MouseEvent e) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                Point pt = e.getPoint();
                int part = findPart(pt.x, pt.y);
                if (part != NO_PART) {
                    fRolloverPart = part;
                    if (isEnabled()) {
                        Rectangle r = fPartRects[fRolloverPart];
                        repaint(r.x, r.y, r.width, r.height);
                    }
                }
            }
        }

        /**
         * The rectangle is read before fRolloverPart is cleared, because NO_PART cannot index
         * fPartRects.
         */
        public void mouseExited(MouseEvent e) {
            if (fRolloverPart != NO_PART) {
                if (PlatformInfo.useWindowsXPAppearance()) {
                    Rectangle r = fPartRects[fRolloverPart];
                    fRolloverPart = NO_PART;
                    if (isEnabled()) {
                        repaint(r.x, r.y, r.width, r.height);
                    }
                }
            }
        }
    }

    /**
     * fTrackingPart and fMouseIn are set before the thread starts so that its loop, and the
     * immediate adjustValue, see the pressed arrow.
     */
    private void beginTracking(int part) {
        fTrackingPart = part;
        fMouseIn = true;

        Rectangle partRect = fPartRects[part];
        repaint(partRect.x, partRect.y, partRect.width, partRect.height);

        synchronized (this) {
            adjustValue(part); // Adjust value for initial click.

            // A new thread is created for each press; the thread from an earlier press ends once a
            // release sets fTrackingPart back to NO_PART.
            Thread checkThread = new Thread(this);

            checkThread.setName("MWSpinner@" + Integer.toHexString(hashCode()));
            checkThread.setPriority(Thread.MIN_PRIORITY);
            checkThread.start();
        }
    }

    /**
     * Clearing fTrackingPart stops the repeat loop, and clearing fMouseIn turns any repeat events
     * still queued into no-ops.
     */
    private void finishTracking() {
        synchronized (this) {
            Rectangle partRect = fPartRects[fTrackingPart];
            fMouseIn = false;
            fTrackingPart = NO_PART;
            repaint(partRect.x, partRect.y, partRect.width, partRect.height);
        }
    }

    /**
     * Demo listener: it shows the spinner value in a text field, reports focus changes of that
     * field, and beeps on focus loss while the checkbox is checked.
     */
    private static class TestListener implements AdjustmentListener, FocusListener, ItemListener {
        private MWTextField fField;
        private boolean fAnnoying;

        TestListener(MWTextField field) {
            fField = field;
        }

        public void adjustmentValueChanged(AdjustmentEvent e) {
            // Reads the value through the event's Adjustable source, so the same listener works
            // for any spinner it is added to.
            String stringy = "" + e.getAdjustable().getValue();

            fField.setText(stringy);
            fField.repaint();
        }

        public void focusGained(FocusEvent e) {
            System.out.println("focus gained");
        }

        public void focusLost(FocusEvent e) {
            System.out.println("focus lost");

            // fAnnoying follows the checkbox state through itemStateChanged.
            if (fAnnoying) {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable() instanceof MWCheckbox) {
                fAnnoying = ((MWCheckbox)e.getItemSelectable()).getState();
            }
        }
    };

    /**
     * Builds the demo window: a text field that mirrors the value of an enabled spinner, a
     * disabled spinner for comparison, a button, and the beep checkbox.
     */
    public static void main(String args[]) {
        MWFrame frame = new MWFrame("MWSpinner Test");
        MWSpinner spinner = new MWSpinner();
        MWPanel panel = new MWPanel(new FlowLayout());
        MWTextField field = new MWTextField("This is text");
        TestListener listener = new TestListener(field);

        frame.setSize(500, 400);
        frame.add(panel, BorderLayout.CENTER);
        field.setFont(new Font("Geneva", Font.PLAIN, 10));
        panel.add(field);
        panel.add(spinner);
        // The enabled spinner then ranges over 0..100 from its default minimum of 0.
        spinner.setMaximum(100);
        spinner.addAdjustmentListener(listener);

        field.addFocusListener(listener);

        MWSpinner disabledSpinner = new MWSpinner();
        // The disabled spinner is drawn in disabled colors, and its mouse handler ignores presses.
        disabledSpinner.setEnabled(false);
        panel.add(disabledSpinner);
        panel.add(new MWButton("Try This"));

        MWCheckbox annoying = new MWCheckbox("Annoying beep");
        annoying.addItemListener(listener);
        panel.add(annoying);

        frame.setVisible(true);
    }
}
