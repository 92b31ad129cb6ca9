/*
 * Draws a scrollbar with two arrow buttons, two page areas and a thumb, and turns mouse input into
 * value changes. Each paint first calls calcRects, which uses the current value and range to lay
 * out the five part rectangles. Mouse handlers find the hit part, change the value through
 * adjustValue or posToValue and notify listeners with AdjustmentEvents. While an arrow or page
 * area is held down, a background ScrollRunner posts queue events that repeat the step. Listeners
 * get an event only when the value actually changes.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
	A scrollbar
*/
public class MWScrollbar extends MWCanvas implements Adjustable, MouseListener, MouseMotionListener {
	/**
	 * Orientation codes; the constructor falls back to VERTICAL for any other value, and
	 * setOrientation ignores other values.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	/**
	 * Part codes double as indices into fRects, so DECREMENT_ARROW through INCREMENT_ARROW must
	 * stay 0 to 4 in this order.
	 */
	public static final int NO_PART = -1;
	public static final int DECREMENT_ARROW = 0;
	public static final int DECREMENT_PAGE = 1;
	public static final int THUMB = 2;
	public static final int INCREMENT_PAGE = 3;
	public static final int INCREMENT_ARROW = 4;

	/**
	 * Milliseconds a ScrollRunner waits before its first repeat while a part is held down.
	 */
	private static final int INIT_SLEEP = 250;
	/**
	 * Milliseconds between later repeats, giving at most about 40 steps per second.
	 */
	private static final int SLEEP = 25;

	private static final Color sXPScrollbar = new Color(239, 231, 231);
	private static int sThreadCount = 0;

	private int fBlockIncrement;
	private int fMaximum;
	private int fMinimum;
	private int fOrientation;
	private int fUnitIncrement;
	private int fValue;
	private int fVisibleAmount;

	private boolean fThumbProportional;

	/**
	 * Bounds of the five parts, indexed by the part codes; calcRects updates these objects in
	 * place with setBounds rather than replacing them.
	 */
	private Rectangle[] fRects;

	private Point fThumbClickOffset;
	/**
	 * Part under the active press, or NO_PART; drawScrollbar uses it to draw that part pressed.
	 */
	private int fTrackingPart;

	private boolean fMouseDown;
	private Point fMousePoint;
	/**
	 * Incremented on each arrow or page press so that a ScrollRunner from an earlier press stops
	 * looping.
	 */
	private int fMouseDownID;

	private int fPreferredLength;
	private int fPreferredWidth;

	private int fMinimumLength;
	private int fMinimumWidth;

	private transient int fRolloverPart;
	private transient boolean fHasRollover;
	private transient Rectangle fRolloverRect;

	/**
	 * AWTEventMulticaster chain, or null when there are no listeners.
	 */
	transient java.awt.event.AdjustmentListener fAdjustmentListener;

	/**
		@param orientation the orientation of the scrollbar, either VERTICAL or HORIZONTAL

	    @param value the initial value of the scroll bar

	    @param visibleAmount the visible amount of the scroll bar

	    @param minimum the minimum value of the scroll bar

	    @param maximum the maximum value of the scroll bar
	*/
	public MWScrollbar(int orientation, int value, int visibleAmount, int minimum,
			   int maximum) {
		// Any orientation other than the two constants is treated as vertical.
		switch (orientation) {
		case VERTICAL:
		case HORIZONTAL:
			fOrientation = orientation;
			break;

		default:
			fOrientation = VERTICAL;
		}

		fTrackingPart = NO_PART;

		// The rectangles must exist before setValues runs, because setValues reads the thumb
		// rectangle.
		fRects = new Rectangle[5];

		for (int i = 0; i < 5; i++)
		{
			fRects[i] = new Rectangle();
		}

		// setValues clamps its inputs, so fVisibleAmount read next is at least 1.
		setValues(value, visibleAmount, minimum, maximum);

		fBlockIncrement = fVisibleAmount;
		fUnitIncrement = 1;

		fPreferredLength = 200;
		fPreferredWidth = 16;

		fMinimumLength = 22;
		fMinimumWidth = 11;

		fMouseDownID = 0;

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
		@param orientation the orientation of the scrollbar, either VERTICAL or HORIZONTAL
	*/
	public MWScrollbar(int orientation) {
		this(orientation, 0, 10, 0, 100);
	}

	/**
		The initial orientation is VERTICAL
	*/
	public MWScrollbar() {
		this(VERTICAL, 0, 10, 0, 100);
	}

	public void paint(Graphics g) {
		drawScrollbar(g);
	}

	public void update(Graphics g) {
		drawScrollbar(g);
	}

	private void drawScrollbar(Graphics g) {
		calcRects();

		// A scrollbar with an empty range (maximum equal to minimum) is drawn disabled even when
		// the component is enabled.
		boolean enabled = isEnabled() && (fMaximum > fMinimum);

		// With appearance 0, the bar also looks disabled while its parent frame is inactive.
		if (PlatformInfo.getAppearance() == 0) {
			enabled = enabled && MWUtils.isParentFrameActive(this);
		}

		Decorations.drawScrollTrack(g, fRects[DECREMENT_PAGE], DECREMENT_PAGE, fOrientation, fTrackingPart == DECREMENT_PAGE, enabled);
		Decorations.drawScrollTrack(g, fRects[INCREMENT_PAGE], INCREMENT_PAGE, fOrientation, fTrackingPart == INCREMENT_PAGE, enabled);

		Decorations.drawScrollThumb(g, fRects[THUMB], fOrientation, fTrackingPart == THUMB, enabled, fRolloverPart == THUMB);

		boolean pressed = false;

		// An arrow is drawn pressed only while the pointer is still inside it; dragging off the
		// arrow releases the pressed look.
		if (fTrackingPart == DECREMENT_ARROW && fRects[fTrackingPart].contains(fMousePoint)) {
			pressed = true;
		}

		Rectangle r1 = fRects[DECREMENT_ARROW];
		Rectangle r2 = fRects[INCREMENT_ARROW];

		// The XP look outlines the thumb, draws a separator line at the arrow's left edge and
		// shrinks both arrow buttons by one pixel on each side to make room for their outlines.
		if (PlatformInfo.useWindowsXPAppearance()) {
			drawRectangleOutline(g, fRects[THUMB]);

			g.setColor(sXPScrollbar);
			g.translate(fRects[DECREMENT_ARROW].x, fRects[DECREMENT_ARROW].y);
			g.drawLine(0, 0, 0, fRects[DECREMENT_ARROW].height);
			g.translate(-fRects[DECREMENT_ARROW].x, -fRects[DECREMENT_ARROW].y);

			r1 = new Rectangle(r1.x + 1, r1.y + 1, r1.width - 2, r1.height - 2);
			r2 = new Rectangle(r2.x + 1, r2.y + 1, r2.width - 2, r2.height - 2);

		}

		Decorations.drawScrollArrowButton(g, r1, pressed, enabled, fRolloverPart == DECREMENT_ARROW, fOrientation, DECREMENT_ARROW);

		pressed = fTrackingPart == INCREMENT_ARROW && fRects[fTrackingPart].contains(fMousePoint);

		if (PlatformInfo.useWindowsXPAppearance()) {
			drawRectangleOutline(g, r1);

			g.setColor(sXPScrollbar);
			g.translate(fRects[INCREMENT_ARROW].x, fRects[INCREMENT_ARROW].y);
			g.drawLine(0, 0, 0, fRects[INCREMENT_ARROW].height);
			g.translate(-fRects[INCREMENT_ARROW].x, -fRects[INCREMENT_ARROW].y);
		}

		Decorations.drawScrollArrowButton(g, r2, pressed, enabled, fRolloverPart == INCREMENT_ARROW, fOrientation, INCREMENT_ARROW);

		if (PlatformInfo.useWindowsXPAppearance()) {
			drawRectangleOutline(g, r2);
		}
	}

	/**
	 * Draws the right and bottom edges at the rectangle's far side and the top and left edges one
	 * pixel outside it, so the outline surrounds the area with no overlap.
	 */
	private void drawRectangleOutline(Graphics g, Rectangle r) {
		g.setColor(sXPScrollbar);
		g.translate(r.x, r.y);
		g.drawLine(r.width, 0, r.width, r.height);
		g.drawLine(0, r.height, r.width, r.height);
		g.drawLine(-1, -1, r.width, -1);
		g.drawLine(-1, -1, -1, r.height);
		g.translate(-r.x, -r.y);
	}

	/**
	 * Arrow buttons are squares whose side is the bar's cross size, and the track between them
	 * holds the decrement page, the thumb and the increment page in that order. Example: a
	 * vertical 16x200 bar has arrows at y 0 and 184 and a 168-pixel track starting at y 16.
	 */
	private void calcRects() {
		Dimension size = getSize();
		int dimension;

		if (fOrientation == VERTICAL) {
			dimension = size.width;

			int temp = size.height - 2 * dimension;

			fRects[DECREMENT_ARROW].setBounds(0, 0, dimension, dimension);
			fRects[INCREMENT_ARROW].setBounds(0, size.height - dimension, dimension, dimension);

			// Too short for a track: the thumb and pages collapse to zero length, so findPart can
			// only hit the arrows.
			if (temp <= 0)
			{
				fRects[THUMB].setBounds(0, dimension, dimension, 0);
				fRects[DECREMENT_PAGE].setBounds(0, dimension, dimension, 0);
				fRects[INCREMENT_PAGE].setBounds(0, dimension, dimension, 0);
				return;
			}

			int length = thumbLength(size);

			int thumbPos = valueToPos(fValue, size);

			// The decrement page runs from the track start to the thumb, and the increment page
			// takes whatever track remains after the thumb.
			fRects[DECREMENT_PAGE].setBounds(0, dimension, dimension, thumbPos);

			fRects[THUMB].setBounds(0, dimension + thumbPos, dimension, length);

			fRects[INCREMENT_PAGE].setBounds(0, dimension + thumbPos + length, dimension, temp - length - thumbPos);
		}
		else {
			dimension = size.height;

			int temp = size.width - 2 * dimension;

			fRects[DECREMENT_ARROW].setBounds(0, 0, dimension, dimension);
			fRects[INCREMENT_ARROW].setBounds(size.width - dimension, 0, dimension, dimension);

			if (temp <= 0)
			{
				fRects[THUMB].setBounds(dimension, 0, 0, dimension);
				fRects[DECREMENT_PAGE].setBounds(dimension, 0, 0, dimension);
				fRects[INCREMENT_PAGE].setBounds(dimension, 0, 0, dimension);
				return;
			}

			int length = thumbLength(size);

			int thumbPos = valueToPos(fValue, size);

			fRects[DECREMENT_PAGE].setBounds(dimension, 0, thumbPos, dimension);

			fRects[THUMB].setBounds(dimension + thumbPos, 0, length, dimension);

			fRects[INCREMENT_PAGE].setBounds(dimension + thumbPos + length, 0, temp - length - thumbPos, dimension);
		}
	}


	/**
	 * Scans all five rectangles, and a later index wins if rectangles overlap; returns NO_PART
	 * when the point is outside every part.
	 */
	private int findPart(Point p) {
		int part = NO_PART;
		for (int i = 0; i < 5; i++) {
			if (fRects[i].contains(p)) {
				part = i;
			}
		}
		return part;
	}

	/**
	 * The smallest thumb is as long as the bar is wide, or half of that with appearance 1; a null
	 * size means the current component size.
	 */
	private int minimumThumbLength(Dimension size) {
		if (size == null) {
			size = getSize();
		}

		int dim = fOrientation == VERTICAL ? size.width : size.height;
		if (PlatformInfo.getAppearance() == 1) {
			dim /= 2;
		}
		return dim;
	}

	/**
	 * The thumb length is track length times visibleAmount divided by (range + visibleAmount),
	 * raised to the minimum. Example: track 168, visible 10, range 0 to 100 gives 168*10/110 = 15,
	 * raised to 16 on a 16-wide bar.
	 */
	private int thumbLength(Dimension size) {
		if (size == null) {
			size = getSize();
		}

		int available = fOrientation == VERTICAL ? (size.height - (2 * size.width)) :
			(size.width - (2 * size.height));
		int dimension = (fOrientation == VERTICAL) ? size.width : size.height;

		if (available < 0) {
			available = 0;
		}

		// setValues keeps maximum at or above minimum and visibleAmount at or above 1, so this
		// divisor is at least 1.
		int length = (available * fVisibleAmount) / (fMaximum - fMinimum + fVisibleAmount);

		if (length < minimumThumbLength(size)) {
			length = minimumThumbLength(size);
		}
		return length;
	}

	/**
	 * Converts a pixel offset from the track start into a value with the same scaling as
	 * valueToPos, so dragging the thumb back to its drawn position gives the same value.
	 */
	private int posToValue(int pos, Dimension size) {
		int value;

		if (size == null) {
			size = getSize();
		}

		int available = fOrientation == VERTICAL ? (size.height - (2 * size.width)) :
			(size.width - (2 * size.height));

		int scale;

		// A proportional thumb maps the whole track over range + visibleAmount. A thumb held at
		// its minimum length maps only the track minus the thumb over the range. Example: track
		// 168 with a 16-pixel thumb gives 152 pixels for 100 values, so an offset of 76 maps to
		// 50.
		if (thumbLength(size) > minimumThumbLength(size)) {
			scale = (fMaximum - fMinimum + fVisibleAmount);
		}
		else {
			available -= thumbLength(size);
			scale = (fMaximum - fMinimum);
		}

		// The result is not clamped here; callers clamp it to the range.
		value = fMinimum + (pos * scale / available);

		return value;
	}

	/**
	 * Returns the thumb offset from the track start; the minimum maps to 0 and the maximum maps to
	 * the track end minus the thumb, so the thumb reaches both ends exactly despite integer
	 * rounding.
	 */
	private int valueToPos(int value, Dimension size) {
		int pos, scale;
		if (value == fMinimum) {
			pos = 0;
		}
		else {
			if (size == null) {
				size = getSize();
			}

			int available = fOrientation == VERTICAL ? (size.height - (2 * size.width)) :
				(size.width - (2 * size.height));

			if (value == fMaximum) {
				pos = available - thumbLength(size);
			}
			else {
				if (thumbLength(size) > minimumThumbLength(size)) {
					scale = (fMaximum - fMinimum + fVisibleAmount);
				}
				else {
					available -= thumbLength(size);
					scale = (fMaximum - fMinimum);
				}

				// Example: track 168 with a 16-pixel minimum thumb, range 0 to 100 and value 50
				// give 152 * 50 / 100 = 76.
				pos = (available * (value - fMinimum)) / scale;
			}
		}
		return pos;
	}

	/**
	 * Clamps to the range without repainting or notifying; callers handle both.
	 */
	private void setValueInternal(int value) {
		if (value < fMinimum) {
			value = fMinimum;
		}
		if (value > fMaximum) {
			value = fMaximum;
		}
		fValue = value;
	}

	/**
	 * Applies one unit or block step for an arrow or page part and clamps it to the range.
	 * Example: value 95 with block increment 10 on INCREMENT_PAGE becomes 105, clamped to 100,
	 * with type BLOCK_INCREMENT. For any other part the value is unchanged, so nothing happens.
	 */
	private void adjustValue(int partID) {
		boolean changed = false;
		Rectangle bounds = null;
		int type = 0;
		int value;

		synchronized (this) {
			value = fValue;

			switch (partID) {
			case DECREMENT_ARROW:
				value -= fUnitIncrement;

				if (value < fMinimum) {
					value = fMinimum;
				}
				type = AdjustmentEvent.UNIT_DECREMENT;
				break;

			case DECREMENT_PAGE:
				value -= fBlockIncrement;

				if (value < fMinimum) {
					value = fMinimum;
				}
				type = AdjustmentEvent.BLOCK_DECREMENT;
				break;

			case INCREMENT_PAGE:
				value += fBlockIncrement;

				if (value > fMaximum) {
					value = fMaximum;
				}
				type = AdjustmentEvent.BLOCK_INCREMENT;
				break;

			case INCREMENT_ARROW:
				value += fUnitIncrement;

				if (value > fMaximum) {
					value = fMaximum;
				}
				type = AdjustmentEvent.UNIT_INCREMENT;
				break;
			}

			// The dirty area is the union of the old and new thumb bounds, grown 3 pixels along
			// the axis to cover thumb drawing just outside its bounds.
			if (value != fValue) {
				bounds = new Rectangle(fRects[THUMB]);
				setValueInternal(value);
				calcRects();
				bounds = bounds.union(fRects[THUMB]);

				if (fOrientation == VERTICAL) {
					bounds.grow(0, 3);
				}
				else {
					bounds.grow(3, 0);
				}

				value = fValue;
				changed = true;
			}
		}

		// The listener call and repaint happen after the lock is released, so listeners run
		// without holding the scrollbar's monitor.
		if (changed) {
			processAdjustmentEvent(new java.awt.event.AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
			repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
		Returns the thumb proportional flag.

		@return the thumb proportional flag
	*/
	public boolean getThumbProportional() {
		return fThumbProportional;
	}

	/**
		Returns the thumb proportional flag.

		@return the thumb proportional flag
	*/
	public boolean isThumbProportional() {
		return fThumbProportional;
	}

	/**
		Sets the thumb proportional flag.

		@param thumbProportional the new thumb proportional flag
	*/
	public synchronized void setThumbProportional(boolean thumbProportional) {
		fThumbProportional = thumbProportional;
	}

	public Dimension getPreferredSize() {
		if (fOrientation == VERTICAL) {
			return new Dimension(fPreferredWidth, fPreferredLength);
		}
		else {
			return new Dimension(fPreferredLength, fPreferredWidth);
		}
	}

	public Dimension getMinimumSize() {
		if (fOrientation == VERTICAL) {
			return new Dimension(fMinimumWidth, fMinimumLength);
		}
		else {
			return new Dimension(fMinimumLength, fMinimumWidth);
		}
	}

	public int getPreferredWidth() {
		return fPreferredWidth;
	}

	/**
	 * Inputs are normalised in this order: maximum is raised to minimum, visibleAmount is raised
	 * to 1, then value is clamped into the range; visibleAmount is not limited by the range.
	 */
	public synchronized void setValues(int value, int visibleAmount, int minimum, int maximum) {
		if (maximum < minimum) {
			maximum = minimum;
		}
		if (visibleAmount < 1) {
			visibleAmount = 1;
		}
		if (value < minimum) {
			value = minimum;
		}
		if (value > maximum) {
			value = maximum;
		}

		// Records whether the range was empty before the change; an empty range paints the bar
		// disabled.
		boolean strip = fMaximum == fMinimum;
		fValue = value;
		fVisibleAmount = visibleAmount;
		fMinimum = minimum;
		fMaximum = maximum;

		boolean enab = fMaximum == fMinimum;
		// When the range switches between empty and non-empty the enabled look changes, so the
		// whole component is repainted.
		if (strip != enab) {
			repaint();
			return;
		}

		// Otherwise the new thumb start pixel (arrow size plus offset, reusing value) and length
		// are compared with the rectangle from the last calcRects, and the track is repainted only
		// if either differs.
		Dimension size = getSize();
		int ht = thumbLength(size);
		int hp = valueToPos(value, size);

		int strippos, stripht;
		if (fOrientation == VERTICAL) {
			strippos = fRects[THUMB].y;
			stripht = fRects[THUMB].height;
			value = size.width + hp;
		}
		else {
			strippos = fRects[THUMB].x;
			stripht = fRects[THUMB].width;
			value = size.height + hp;
		}

		if ((strippos != value) || (stripht != ht)) {
			Rectangle bounds = new Rectangle(fRects[DECREMENT_PAGE]).union(fRects[INCREMENT_PAGE]);
			repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	public int getBlockIncrement() {
		return fBlockIncrement;
	}

	/**
	 * Stored unchecked; adjustValue clamps the resulting value, not this step.
	 */
	public synchronized void setBlockIncrement(int blockIncrement) {
		fBlockIncrement = blockIncrement;
	}

	public int getMaximum() {
		return fMaximum;
	}

	public synchronized void setMaximum(int maximum) {
		setValues(fValue, fVisibleAmount, fMinimum, maximum);
	}

	public int getMinimum() {
		return fMinimum;
	}

	public synchronized void setMinimum(int minimum) {
		setValues(fValue, fVisibleAmount, minimum, fMaximum);
	}

	public int getOrientation() {
		return fOrientation;
	}

	/**
	 * Values other than the two constants are ignored; a change recomputes the part rectangles
	 * immediately.
	 */
	public synchronized void setOrientation(int orientation) {
		switch (orientation) {
		case VERTICAL:
		case HORIZONTAL:
			if (fOrientation != orientation) {
				fOrientation = orientation;
				calcRects();
			}
			break;
		}
	}

	public int getUnitIncrement() {
		return fUnitIncrement;
	}

	public synchronized void setUnitIncrement(int unitIncrement) {
		fUnitIncrement = unitIncrement;
	}

	public int getValue() {
		return fValue;
	}

	/**
	 * Goes through setValues, so the value is clamped; no AdjustmentEvent is fired for
	 * programmatic changes.
	 */
	public void setValue(int value) {
		setValues(value, fVisibleAmount, fMinimum, fMaximum);
	}

	/**
	 * Repaints only on a real change because enabled state changes the drawn look.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			repaint();
		}
	}

	public int getVisibleAmount() {
		return fVisibleAmount;
	}

	public synchronized void setVisibleAmount(int visibleAmount) {
		setValues(fValue, visibleAmount, fMinimum, fMaximum);
	}

	public void addAdjustmentListener(AdjustmentListener l) {
		fAdjustmentListener = AWTEventMulticaster.add(fAdjustmentListener, l);
	}
	public void removeAdjustmentListener(AdjustmentListener l) {
		fAdjustmentListener = AWTEventMulticaster.remove(fAdjustmentListener, l);
	}

	protected void processAdjustmentEvent(AdjustmentEvent e) {
		if (fAdjustmentListener != null) {
			fAdjustmentListener.adjustmentValueChanged(e);
		}
	}

	/**
	 * Drives auto-repeat for a held arrow or page part. It ends when the button is released, when
	 * a newer press changes fMouseDownID, or on any exception, including interruption.
	 */
	private class ScrollRunner implements Runnable {
		private int fRunnerID;

		ScrollRunner(int runnerID) {
			fRunnerID = runnerID;
		}

		public void run() {
			try {
				Thread.sleep(INIT_SLEEP);
			}
			catch (Exception exc) {
				return;
			}

			while (fMouseDown && fRunnerID == fMouseDownID) {
				try {
					if (fMouseDown) {
						// Steps are skipped, not stopped, while the pointer is dragged outside the
						// held part, so moving back in resumes repeating.
						if (fTrackingPart != NO_PART && fTrackingPart != THUMB && fRects[fTrackingPart].contains(fMousePoint)) {
							// The adjustment is posted as a queue event rather than applied on
							// this thread; its dispatch calls scrollAdjust.
							com.mathworks.util.QueueEvent.postQueueEvent(new ScrollAdjustEvent());
						}
					}
					Thread.sleep(SLEEP);
				}
				catch (Exception exc) {
					return;
				}
			}
		}
	}

	/**
	 * Rechecks fMouseDown because the button may be released after an event was posted but before
	 * it is dispatched.
	 */
	private void scrollAdjust() {
		if (fMouseDown) {
			adjustValue(fTrackingPart);
		}
	}

	private class ScrollAdjustEvent extends com.mathworks.util.QueueEvent {
		public void dispatch() {
			scrollAdjust();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Clears any rollover highlight when the pointer leaves, only for the XP look that draws it.
	 */
	public void mouseExited(MouseEvent e) {
		if (fHasRollover && PlatformInfo.useWindowsXPAppearance()) {
			fHasRollover = false;
			fRolloverPart = -1;

			if (isEnabled()) {
				repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		int part = findPart(e.getPoint());

		// Presses on a disabled bar or on an empty range are ignored.
		if (!isEnabled() || fMaximum <= fMinimum) {
			return;
		}

		switch (part) {
		case DECREMENT_ARROW:
		case DECREMENT_PAGE:
		case INCREMENT_PAGE:
		case INCREMENT_ARROW:
			fTrackingPart = part;
			fMousePoint = e.getPoint();
			fMouseDown = true;

			synchronized (this) {
				if (part == DECREMENT_ARROW || part == INCREMENT_ARROW) {
					Rectangle bounds = fRects[part];
					repaint(bounds.x, bounds.y, bounds.width, bounds.height);
				}

				// One step is applied at once on press, and the runner adds repeats only after
				// INIT_SLEEP.
				adjustValue(part);

				// A new id makes runners from earlier presses exit their loops.
				fMouseDownID++;
				Thread runner = new Thread(new ScrollRunner(fMouseDownID));
				runner.setName("MWScrollbar@" + Integer.toHexString(this.hashCode()));
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			}

			break;

		case THUMB:
			fTrackingPart = THUMB;
			Rectangle bounds = fRects[THUMB];
			repaint(bounds.x, bounds.y, bounds.width, bounds.height);
			// Stores the click offset inside the thumb so that dragging keeps the same point of
			// the thumb under the pointer.
			fThumbClickOffset = e.getPoint();
			fThumbClickOffset.translate(-fRects[THUMB].x, -fRects[THUMB].y);
			break;

		default:
			break;
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (fTrackingPart == THUMB) {
			fTrackingPart = -1;
			Rectangle bounds = fRects[THUMB];
			repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		else if (fTrackingPart != NO_PART) {
			synchronized (this) {
				// Clearing fMouseDown stops the repeat runner's loop.
				fMouseDown = false;

				switch (fTrackingPart) {
				case DECREMENT_ARROW:
				case INCREMENT_ARROW:

					Rectangle bounds = fRects[fTrackingPart];
					fTrackingPart = NO_PART;
					repaint(bounds.x, bounds.y, bounds.width, bounds.height);

					break;

				// Page areas are drawn pressed only in the XP look, so only that look needs a
				// repaint on release.
				case DECREMENT_PAGE:
				case INCREMENT_PAGE:

					if (PlatformInfo.useWindowsXPAppearance()) {
						bounds = fRects[fTrackingPart];
						fTrackingPart = NO_PART;
						repaint(bounds.x, bounds.y, bounds.width, bounds.height);
					}
					else {
						fTrackingPart = -1;
					}
					break;
				}

				fTrackingPart = -1;
			}
		}
	}

	/**
	 * Tracks a single rollover part (an arrow or the thumb) for the XP look, repainting the old
	 * part when the pointer leaves it and the new one when it enters.
	 */
	public void mouseMoved(MouseEvent e) {
		if (PlatformInfo.useWindowsXPAppearance()) {
			Point p = e.getPoint();

			if (fHasRollover) {
				if (!fRolloverRect.contains(p)) {
					fHasRollover = false;
					fRolloverPart = -1;

					if (isEnabled()) {
						repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
					}
				}
			}

			if (!fHasRollover) {
				if (fRects[DECREMENT_ARROW].contains(p)) {
					fRolloverPart = DECREMENT_ARROW;
				} else if (fRects[INCREMENT_ARROW].contains(p)) {
					fRolloverPart = INCREMENT_ARROW;
				} else if (fRects[THUMB].contains(p)) {
					fRolloverPart = THUMB;
				} else {
					fRolloverPart = -1;
				}

				if (fRolloverPart != -1) {
					fHasRollover = true;
					// This holds a reference to the shared rectangle, so later calcRects updates
					// are reflected in it.
					fRolloverRect = fRects[fRolloverPart];

					if (isEnabled()) {
						repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
					}
				}
			}
		}
	}


	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		Dimension size = getSize();

		if (fTrackingPart == THUMB) {
			// Pointer position minus the click offset gives the thumb's new leading edge;
			// subtracting the arrow size (the bar's cross size) makes it an offset from the track
			// start for posToValue.
			int relativeY = (fOrientation == VERTICAL) ?
				p.y - fThumbClickOffset.y - size.width :
				p.x - fThumbClickOffset.x - size.height;

			int value = posToValue(relativeY, size);
			if (value < fMinimum) {
				value = fMinimum;
			}
			if (value > fMaximum) {
				value = fMaximum;
			}

			if (value != fValue) {
				Rectangle dirtyRect = new Rectangle(fRects[THUMB]);
				setValueInternal(value);

				calcRects();
				dirtyRect = dirtyRect.union(fRects[THUMB]);
				if (fOrientation == VERTICAL) {
					dirtyRect.grow(0, 3);
				}
				else {
					dirtyRect.grow(3, 0);
				}

				// Paints synchronously through a clipped Graphics so the thumb follows the pointer
				// during the drag, then sends a TRACK event carrying the new value.
				Graphics g = getGraphics();
				g.setClip(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
				paint(g);
				g.dispose();

				processAdjustmentEvent(new java.awt.event.AdjustmentEvent(
				    this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, fValue));
			}
		}
		else if (fTrackingPart != NO_PART) {
			// Keeps fMousePoint current for the runner and repaints a held arrow only when the
			// pointer crosses its edge, so its pressed look switches on and off.
			boolean ctn1 = fRects[fTrackingPart].contains(fMousePoint);
			fMousePoint = p;
			boolean ctn2 = fRects[fTrackingPart].contains(p);
			if (ctn2 != ctn1) {
				if (fTrackingPart == DECREMENT_ARROW || fTrackingPart == INCREMENT_ARROW) {
					Rectangle bounds = fRects[fTrackingPart];
					repaint(bounds.x, bounds.y, bounds.width, bounds.height);
				}
			}
		}
	}
}
