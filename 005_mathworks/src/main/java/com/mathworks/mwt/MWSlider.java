/*
 * A slider control that keeps an integer value clamped to a minimum..maximum range and draws its
 * track and thumb through Decorations. Mouse presses and drags go through moveIt, which maps a
 * pixel position to a value, and unmodified arrow, page, Home and End keys step the value. Either
 * path repaints and notifies the AdjustmentListener chain only when the value actually changed.
 * paint records the thumb rectangle in fRolloverRect, and the mouse handlers test against it to
 * switch the hover highlight under the Windows XP appearance, so hover tracking starts only after
 * the first paint.
 */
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

public class MWSlider extends
		     MWCanvas
		     implements
		       Adjustable
{

    /** An integer value that indicates no subcomponent of
	<code>MWSlider</code>. */
    static public final int NO_PART = -1;
    /** An integer value that identifies the part of the division of
	<code>MWSlider</code> that will be located at the top or left of the
	screen, depending on the orientation selected. */
    static public final int DECREMENT_PAGE = 0;
    /** An integer value that identifies the thumb of
	<code>MWSlider</code>. */
    static public final int THUMB = 1;
    /** An integer value that identifies the part of
	<code>MWSlider</code> that will be located at the bottom or
	right, depending on the orientation selected. */
    static public final int INCREMENT_PAGE = 2;
    //
    //  Instance variables
    //
    private int fMax;
    private int fMin;
    private int fVal;
    private int fOrientation;
    private boolean fMouseDown;
    private boolean fHasFocus;
    /**
     * When true, a one-pixel border is reserved around the control for the focus rectangle; paint,
     * moveIt and getPreferredSize all shrink or grow by it.
     */
    private boolean fSupportsFocus;
    private boolean fHasRollover;
    private Rectangle fRolloverRect;
    /**
     * Set on mouse release and consumed by the next paint, which decides hover against the thumb's
     * new position rather than the old one.
     */
    private Point fReleasePoint;
    private AdjustmentListener fListener;

    public MWSlider (int pOrientation, int pValue, int pMinimum, int pMaximum) {
	super();
	fOrientation = pOrientation;
	fMax = pMaximum;
	fMin = pMinimum;
	fVal = pValue;
	// Enabling these masks makes AWT deliver events to the process methods below even when no
	// listener is registered.
	enableEvents (AWTEvent.FOCUS_EVENT_MASK |
		      AWTEvent.MOUSE_EVENT_MASK |
		      AWTEvent.MOUSE_MOTION_EVENT_MASK |
		      AWTEvent.KEY_EVENT_MASK);
    }
    public MWSlider (int pOrientation) {
	this (pOrientation, 0, 0, 100);
    }
    public MWSlider() {
	this (HORIZONTAL, 0, 0, 100);
    }
    /**
     * Requires both setFocusBehavior(true) and an enabled component.
     */
    public boolean isFocusTraversable () {
	return fSupportsFocus && isEnabled();
    }
    public void setFocusBehavior (boolean p) {
	fSupportsFocus = p;
    }
    public int getValue () {
	return fVal;
    }
    /**
     * Clamps without repainting or notifying; callers compare old and new values and do both
     * themselves. With range 0..100, setValue(150) stores 100.
     */
    public void setValue (int pValue) {
	if (pValue < fMin)
	    fVal = fMin;
	else
	if (pValue > fMax)
	    fVal = fMax;
	else
	    fVal = pValue;
    }
    public int getMinimum () {
	return fMin;
    }
    /**
     * A minimum above the maximum collapses onto it and the value is pulled up as needed: with max
     * 100 and value 40, setMinimum(120) leaves min 100 and value 100.
     */
    public void setMinimum (int pMinimum) {
	if (pMinimum > fMax)
	    fMin = fMax;
	else
	    fMin = pMinimum;

	if (fVal < fMin)
	    fVal = fMin;
    }
    public int getMaximum () {
	return fMax;
    }
    public void setMaximum (int pMaximum) {
	if (pMaximum < fMin)
	    fMax = fMin;
	else
	    fMax = pMaximum;

	if (fVal > fMax)
	    fVal = fMax;
    }
    public int getOrientation () {
	return fOrientation;
    }
    /**
     * Values other than HORIZONTAL and VERTICAL are ignored, leaving the orientation unchanged.
     */
    public void setOrientation (int pOrientation) {
	if (fOrientation != pOrientation) {
	    switch (pOrientation) {
	    case HORIZONTAL:
	    case VERTICAL:
		fOrientation = pOrientation;
	    }
	}
    }
    public int sliderThumbLength () {
	return Decorations.sliderThumbLength ();
    }
    /**
     * Every event is reported as TRACK, whether it came from the mouse or the keyboard.
     */
    private void fireAdjustmentEvent () {
	if (fListener != null) {
	    AdjustmentEvent lEvent
		= new AdjustmentEvent (this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				       AdjustmentEvent.TRACK, getValue ());
	    fListener.adjustmentValueChanged (lEvent);
	}
    }
    public void addAdjustmentListener (AdjustmentListener l) {
	fListener = AWTEventMulticaster.add (fListener, l);
    }
    public void removeAdjustmentListener (AdjustmentListener l) {
	fListener = AWTEventMulticaster.remove (fListener, l);
    }
    public void paint (Graphics g) {
	int thumbLength = sliderThumbLength ();
	int thumbHalfLength = thumbLength / 2;
	int range = getMaximum () - getMinimum ();
	int val = getValue () - getMinimum ();
	Dimension lSize = getSize ();
	Rectangle lRect = new Rectangle ();
	int orient = getOrientation ();
	int lInset0 = 0;
	int lInset = 0;
	int lWidth = lSize.width;
	int lHeight = lSize.height;
	if (fSupportsFocus) {
	    lInset0 = 1;
	    lInset = 1;
	    lWidth -= 2*lInset;
	    lHeight -= 2*lInset;
	}
	g.setColor (getBackground());
	g.fillRect (0, 0, lSize.width, lSize.height);
	int lFudge = PlatformInfo.useWindowsXPAppearance() ? 3 : 0;
	if (orient == VERTICAL) {
	    // Multiplying before dividing keeps precision: with height 200, a thumb length of 10,
	    // range 100 and value 50, thumbStart is 50*190/100 = 95 and thumbEnd 105.
	    int thumbStart = range > 0 ? val * ((lHeight - thumbLength)) / range : 0;
	    int thumbEnd = thumbStart + thumbLength;
	    // Both track pieces are drawn first and lengthened by lFudge, so under the XP appearance
	    // they run 3 pixels under the thumb, which is painted over them afterwards.
	    lRect.setBounds (lInset0, lInset0, lWidth, thumbStart + lFudge);
	    Decorations.drawSliderTrack (g, lRect, DECREMENT_PAGE, orient, isEnabled ());
	    lRect.setBounds (lInset0, thumbEnd + lInset, lWidth,
			       lHeight - thumbEnd + lFudge);
	    Decorations.drawSliderTrack (g, lRect, INCREMENT_PAGE, orient, isEnabled ());
	    lRect.setBounds (lInset0, thumbStart + lInset, lWidth, thumbLength);
	    // lRect is a fresh Rectangle on each paint, so the mouse handlers keep the last drawn
	    // thumb bounds.
	    fRolloverRect = lRect;
	    if (fReleasePoint != null) {
		fHasRollover = lRect.contains(fReleasePoint);
		fReleasePoint = null;
	    }
	    Decorations.drawSliderThumb (g, lRect, orient, fMouseDown, isEnabled(), fHasRollover);
	}
	else {
	    int thumbStart = range > 0 ? val * ((lWidth - thumbLength)) / range : 0;
	    int thumbEnd = thumbStart + thumbLength;
	    if (fSupportsFocus)
		lWidth--;
	    lRect.setBounds (lInset0, lInset0, thumbStart + lFudge, lHeight);
	    Decorations.drawSliderTrack (g, lRect, DECREMENT_PAGE, orient, isEnabled ());
	    lRect.setBounds (thumbEnd + lInset, lInset0,
			       lWidth - thumbEnd + lFudge, lHeight);
	    Decorations.drawSliderTrack (g, lRect, INCREMENT_PAGE, orient, isEnabled ());
	    lRect.setBounds (thumbStart + lInset, lInset0, thumbLength, lHeight);
	    fRolloverRect = lRect;

	    if (fReleasePoint != null) {
		fHasRollover = lRect.contains(fReleasePoint);
		fReleasePoint = null;
	    }
	    Decorations.drawSliderThumb (g, lRect, orient, fMouseDown, isEnabled(), fHasRollover);
	}
	// The focus rectangle is drawn last, around the full component, outside the inset area used
	// above.
	if (fHasFocus)
	    Decorations.drawFocusRect (g, 0, 0,
				       lSize.width - 1,
				       lSize.height - 1);
    }
    public Dimension getPreferredSize () {
	Dimension lSize;
	// Thickness is 16 pixels, plus 5 on Windows XP and 2 in each direction when the focus border
	// is reserved; length is 200.
	int lFudge = PlatformInfo.isWindowsXP() ? 5 : 0;
	if (getOrientation () == VERTICAL)
	    lSize = new Dimension (16 + lFudge, 200);
	else
	    lSize = new Dimension (200, 16 + lFudge);
	if (fSupportsFocus) {
	    lSize.width += 2;
	    lSize.height += 2;
	}
	return lSize;
    }
    /**
     * Maps a point to a value along the track minus the thumb length. Horizontally, with width
     * 200, a thumb length of 10 and range 0..100: halfStep is 1, and x=100 gives offset 5 and
     * value 100*(100-5+1)/190 = 50. Any x up to half a thumb makes the numerator just halfStep, so
     * it maps to the minimum end; points past the far end exceed the maximum and are clamped by
     * setValue. An empty or inverted range does nothing.
     */
    protected void moveIt (Point p) {
	int thumbLength = sliderThumbLength ();
	int thumbHalfLength = thumbLength / 2;
	int lMin = getMinimum ();
	int range = getMaximum () - lMin;
	Dimension lSize = getSize ();
	if (fSupportsFocus) {
	    lSize.width -= 2;
	    lSize.height -= 2;
	}
	if (range > 0) {
	    int lVal;
	    if (getOrientation () == VERTICAL) {
		int halfStep = lSize.height / range / 2;
		int offset = p.y;
		if (offset > thumbHalfLength)
		    offset = thumbHalfLength;
		lVal = lMin + (range * ((p.y - offset + halfStep)) / (lSize.height - thumbLength));
	    }
	    else {
		int halfStep = lSize.width / range / 2;
		int offset = p.x;
		if (offset > thumbHalfLength)
		    offset = thumbHalfLength;
		lVal = lMin + (range * ((p.x - offset + halfStep)) / (lSize.width - thumbLength));
	    }
	    int lOldVal = getValue ();
	    setValue (lVal);
	    if (getValue () != lOldVal) {
		int lInset = fSupportsFocus ? 1 : 0;
		repaint (lInset, lInset, lSize.width, lSize.height);
		fireAdjustmentEvent ();
	    }
	}
    }
    public void processMouseEvent (MouseEvent e) {
	if (e.getID () == MouseEvent.MOUSE_PRESSED) {
	    if (isFocusTraversable ())
		requestFocus ();
	    // Set before moveIt so that its repaint draws the thumb in its pressed state.
	    fMouseDown = true;
	    moveIt (e.getPoint ());
	    if (PlatformInfo.useWindowsXPAppearance () && fRolloverRect != null)
		this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
	}
	else
	if (e.getID () == MouseEvent.MOUSE_RELEASED) {
	    fMouseDown = false;
	    moveIt (e.getPoint ());
	    if (PlatformInfo.useWindowsXPAppearance() && fRolloverRect != null) {
		// The repaint covers the thumb's old bounds, and the stored point lets paint recompute
		// hover for the new thumb position.
		fReleasePoint = e.getPoint ();
		this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
	    }
	}
	else
	if (e.getID () == MouseEvent.MOUSE_ENTERED) {
	    if (PlatformInfo.useWindowsXPAppearance () && fRolloverRect != null) {
		if (fRolloverRect.contains(e.getPoint ())) {
		    fHasRollover = true;
		    if (isEnabled())
			this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
		}
	    }
	}
	else
	if (e.getID () == MouseEvent.MOUSE_EXITED) {
	    if (fHasRollover && PlatformInfo.useWindowsXPAppearance ()) {
		fHasRollover = false;
		if (isEnabled() && fRolloverRect != null) {
		    this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
		}
	    }
	}
	// Always passed to the superclass, so registered mouse listeners still see every event.
	super.processMouseEvent (e);
    }
    public void processMouseMotionEvent (MouseEvent e) {
	if (e.getID () == MouseEvent.MOUSE_DRAGGED)
	    moveIt (e.getPoint ());
	else
	if (e.getID () == MouseEvent.MOUSE_MOVED && PlatformInfo.useWindowsXPAppearance () && fRolloverRect != null) {
	    if (fHasRollover) {
		if (!fRolloverRect.contains (e.getPoint ())) {
		    fHasRollover = false;
		    if (isEnabled ())
			this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
		}
	    }
	    else {
		if (fRolloverRect.contains (e.getPoint ())) {
		    fHasRollover = true;
		    if (isEnabled())
			this.repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
		}
	    }
	}
	super.processMouseMotionEvent (e);
    }
    public void processKeyEvent (KeyEvent e) {
	boolean doIt = false;
	int newVal = getValue ();
	int oldVal = newVal;

	// Only unmodified key presses on an enabled slider are handled; right/up and page-up raise the
	// value, left/down and page-down lower it. Handled keys are not passed to the superclass.
	if ((e.getID () == KeyEvent.KEY_PRESSED) && isEnabled () &&
	    (e.getModifiers () == 0)) {
	    doIt = true;
	    switch (e.getKeyCode ()) {
	    case KeyEvent.VK_PAGE_UP:
		newVal += getBlockIncrement ();
		break;
	    case KeyEvent.VK_PAGE_DOWN:
		newVal -= getBlockIncrement ();
		break;
	    case KeyEvent.VK_HOME:
		newVal = getMinimum ();
		break;
	    case KeyEvent.VK_END:
		newVal = getMaximum ();
		break;
	    case KeyEvent.VK_RIGHT:
	    case KeyEvent.VK_UP:
		newVal += getUnitIncrement ();
		break;
	    case KeyEvent.VK_LEFT:
	    case KeyEvent.VK_DOWN:
		newVal -= getUnitIncrement ();
		break;
	    default:
		doIt = false;
	    }
	}
	if (doIt == false)
	    super.processKeyEvent(e);
	else {
	    setValue (newVal);
	    if (oldVal != getValue ()) {
		Dimension lSize = getSize ();
		// The one-pixel inset leaves the focus border untouched.
		repaint (1, 1, lSize.width-2, lSize.height-2);
		fireAdjustmentEvent ();
	    }
	}
    }
    public void processFocusEvent (FocusEvent e) {
        boolean b;
	// Any focus event other than FOCUS_LOST counts as gaining focus; the repaint happens only when
	// the state flips.
	if (e.getID() == FocusEvent.FOCUS_LOST)
	    b = false;
	else
	    b = true;
	if (b != fHasFocus) {
	    fHasFocus = b;
	    repaint ();
	}
	super.processFocusEvent (e);
    }
    /**
     * Changes the focus flag without repainting and returns the previous state.
     */
    protected boolean setFocusState (boolean newState) {
        boolean oldState = fHasFocus;
	fHasFocus = newState;
	return oldState;
    }
    /**
     * Always zero, and the setter ignores its argument; processKeyEvent reads this value and the
     * unit increment for its step sizes.
     */
    public int getBlockIncrement () {
	return 0;
    }
    public void setBlockIncrement (int v) {}
    public int getUnitIncrement () {
	return 0;
    }
    public void setUnitIncrement (int v) {}
    public int getVisibleAmount () {
	return 0;
    }
    public void setVisibleAmount (int v) {}
}
