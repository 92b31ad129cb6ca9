package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

/** Status bar with a status text in the center and optional items on the east and west sides */
public class MWStatusBar extends MWPanel {

    static final int INSET_SIZE = 2;
    static final int BORDER_SIZE = 1;

    static final int BEVEL_NONE = 0;
    static final int BEVEL_LEFT = 1;
    static final int BEVEL_RIGHT = 2;
    static final int BEVEL_BOTH = 3;

    static final int LEFT_INSET_SHIFT = 24;
    static final int LEFT_INDENT_SHIFT = 16;
    static final int RIGHT_INSET_SHIFT = 8;
    static final int TOP_INSET_SHIFT = 24;
    static final int BOTTOM_INSET_SHIFT = 8;

    private StatusLabel fStatus;
    private boolean fBorderOn;

    public MWStatusBar() {
        super(new BorderLayout());
        setOpaqueInsets(false);
        // The one-pixel top inset is where paint draws the top line.
        setInsets(new Insets(BORDER_SIZE, 0, 0, 0));

        fStatus = new StatusLabel("", 20);
        // super.add is used because this class's add overloads discard components.
        super.add(fStatus, BorderLayout.CENTER);

	setFont(Decorations.getFont(0));
    }

    public Dimension getPreferredSize() {
	Dimension dim = super.getPreferredSize();
	// Height is fixed at 20 whatever the children want.
	dim.height = 20;
	return dim;
    }

    public void setFont(Font font) {
        super.setFont(font);
        fStatus.setFont(font);
    }

    /**
     * These overloads return the component without adding it. Only add(comp, constraints) places
     * side items.
     */
    public Component add(Component comp) {
	return comp;
    }

    public Component add(String name, Component comp) {
	return comp;
    }

    public Component add(Component comp, int index) {
	return comp;
    }

    /** Adds a component on one side of the status bar.
        @param comp the component to add
        @param constraints one of <code>BorderLayout.WEST</code> or 
        <code>BorderLayout.EAST</code>, or null for the east side of the status bar.
        Any other value throws an <code>IllegalArgumentException</code>. */
    public void add(Component comp, Object constraints) {
        String cons = null;
        if (constraints == null)
            cons = BorderLayout.EAST;
        else if (constraints instanceof String) 
            cons = (String) constraints;

        // Only EAST or WEST is added, with null meaning EAST. Anything else adds nothing and
        // throws.
        if (cons != null && 
            (cons.equals(BorderLayout.EAST) || cons.equals(BorderLayout.WEST)))
            super.add(comp, cons);
        else
            cons = null;
        if (cons == null)
            throw new IllegalArgumentException("cannot add component: constraint must be BorderLayout.EAST or BorderLayout.WEST (or null)");
    }

    /** Add a component to the status bar. This method is ignored. */
    public void add(Component comp, Object constr, int index) {}

    public void clear() {
        fStatus.setLabel(null);
    }

    public void setStatusText(String label) {
        fStatus.setLabel(label);
    }

    public String getStatusText() {
	return fStatus.getLabel();
    }

    public void setBorderOn(boolean on) {
        if (fBorderOn != on) {
            fBorderOn = on;
            if (!on)
                setInsets(new Insets(BORDER_SIZE, 0, 0, 0));
            else
                setInsets(new Insets(BORDER_SIZE, BORDER_SIZE, 
                                     BORDER_SIZE, BORDER_SIZE));
        }
    }

    public boolean isBorderOn() {
        return fBorderOn;
    }

    /** Paint the status bar. */
    public void paint(Graphics g) {
        Dimension size = getSize();
        Color bgColor = Decorations.getColor(7);
            
        if (fBorderOn) {
            g.setColor(Decorations.getColor(9));
            g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
            g.drawLine(size.width - 1, 1, size.width - 1, size.height - 2);

            g.setColor(bgColor);
            g.drawLine(0, 0, size.width - 1, 0);
            g.drawLine(0, 1, 0, size.height - 2);
        } else {
            g.setColor(bgColor);
            g.drawLine(0, 0, size.width - 1, 0);                
        }
            
        // Children paint after the border lines, so they are drawn over them.
        super.paint(g);
    }

    /** Returns the area of 'item' (from its bounds in the top-level window)
	that we can draw in. Coded as follows:
	- width: the width of the item after we take away the bevel insets
	- height: the height of the item after we take away the bevel insets
	- x: left inset, left indent, right inset and right indent,
	    one byte each, packed into a positive integer.
	- y: top and bottom insets packed the same way.
	@param item the status bar item to query
	@param bevelStyle BEVEL_XXX to describe how we will bevel it.
    */
    private static Rectangle getDrawableArea(Component item, int bevelStyle) 
    {
        // Only width and height keep their meaning; x and y are replaced below by packed inset
        // values.
        Rectangle r = MWUtils.boundsInTopLevelWindow(item);

        if (bevelStyle != BEVEL_NONE) {
            int e = INSET_SIZE;

            // Window size is needed to measure the gaps to its right and bottom edges.
            Dimension wsz = MWUtils.getTopLevelWindow(item).getSize();
            // distance from a window edge within which an item counts as touching it
            int push = PlatformInfo.isUnix() ? 5 : 4;

            // calc how much to take from edges
            int gapRight = wsz.width - r.x - r.width;
            // An item whose right edge is within push pixels of the window edge, but at least
            // INSET_SIZE away, counts as touching it and gets no gap. Nearer than INSET_SIZE or
            // farther than push keeps a gap of INSET_SIZE.
            if (gapRight <= push && gapRight >= e)
                gapRight = 0;
            else
                gapRight = e;

            int gapBottom = wsz.height - r.y - r.height;
            if (gapBottom <= push && gapBottom >= e)
                gapBottom = 0;
            else
                gapBottom = e;

            // calc how much to bevel
            int bevelLeft, bevelRight;
            // The bevel is INSET_SIZE minus the gap, so it is 0 when a gap is kept and 2 when the
            // item touches the edge.
            bevelLeft = bevelRight = e - gapRight;
            if ((gapRight > 0) && (r.x <= push))
                bevelLeft = e;
            else if ((gapRight == 0) && (r.x > push))
                bevelLeft = 0;

            // check if bevel needs to be modified
            if ((bevelStyle&BEVEL_LEFT) == 0)
                bevelLeft = e;
            // A side whose style bit is off gets the full bevel, so its paint inset (INSET_SIZE
            // minus bevel) becomes zero.
            if ((bevelStyle&BEVEL_RIGHT) == 0)
                bevelRight = e;

            // compute final drawing (painting) rect
            int ptLeft = e - bevelLeft;
            int ptRight = e - bevelRight;
            int ptTop = e;
            int ptBottom = gapBottom;

            // x: insets and indentation amounts, stuffed into one int.
            int bevelSum = bevelLeft + bevelRight;
            // Packs four bytes into one positive int: left paint inset, left indent, right paint
            // inset, right indent. With bevelLeft = bevelRight = 2, this gives
            // (0<<24)|(2<<16)|(0<<8)|2 = 131074. Each field must stay within 0..255 for the 0xff
            // masks in drawBevel, drawItem and StatusValue.paintAll to read it back.
            int left = (ptLeft << LEFT_INSET_SHIFT) |
                ((bevelSum>>1) << LEFT_INDENT_SHIFT) | 
                (ptRight << RIGHT_INSET_SHIFT) |
                ((bevelSum - (bevelSum>>1)));

            int right = r.width;

            // set up the status bar item area.
            r.x = left;
            r.y = (ptTop<<TOP_INSET_SHIFT) | (ptBottom<<BOTTOM_INSET_SHIFT);
            // The paint insets plus INSET_SIZE are removed here, and drawBevel adds the same
            // amounts back to rebuild the full size. Both places must change together.
            r.width = right - ptLeft - ptRight - INSET_SIZE;
            r.height = r.height - ptTop - ptBottom - INSET_SIZE;
        }
        else {
            // no bevel: no insets, fixed left and right indents
            r.x = (INSET_SIZE<<LEFT_INDENT_SHIFT) | INSET_SIZE;
            r.y = 0;
        }

        return r;
    }


    private static void drawBevel(Graphics g, Rectangle drawableArea)
    {
	int ptLeft = (drawableArea.x >> LEFT_INSET_SHIFT) & 0xff;
	int ptRight = (drawableArea.x >> RIGHT_INSET_SHIFT) & 0xff;
	int ptTop = (drawableArea.y >> TOP_INSET_SHIFT) & 0xff;
	int ptBottom = (drawableArea.y >> BOTTOM_INSET_SHIFT) & 0xff;
	int width = drawableArea.width + ptLeft + ptRight + INSET_SIZE;
	int height = drawableArea.height + ptTop + ptBottom + INSET_SIZE;

	g.setColor(Decorations.getColor(6));
	g.fillRect(0, 0, width, ptTop);
	if (drawableArea.y > 0)
	    g.fillRect(0, height-ptBottom, width, ptBottom);
	if (ptLeft > 0)
	    g.fillRect(0, 0, ptLeft, height);
	if (ptRight > 0)
	    g.fillRect(width-ptRight, 0, ptRight, height);

	// dRight and dBottom are the last column and row inside the paint insets. Top and left lines
	// use one color, bottom and right another.
	int dRight = width - (ptRight+1);
	int dBottom = height - (ptBottom+1);
	g.setColor(Decorations.getColor(9));
	g.drawLine(ptLeft, ptTop, dRight-1, ptTop);
	g.drawLine(ptLeft, ptTop, ptLeft, dBottom-1);
	g.setColor(Decorations.getColor(7));
	g.drawLine(ptLeft, dBottom, dRight, dBottom);
	g.drawLine(dRight, ptTop, dRight, dBottom);
    }


    /** Draw a label-value pair, or clear the area if there is nothing to draw */
    private static void drawItem(Graphics g, Rectangle drawableArea, 
				 boolean bevel, int offset, int hIndent, 
				 int indentOnX, String s, int labelWidth, 
				 char[] digits, int digitsLen, int valueWidth)
	{
	int width = drawableArea.width;
	int height = drawableArea.height;
	Rectangle oldClip = null;
	int ptLeft = (drawableArea.x >> LEFT_INSET_SHIFT) & 0xff;
	int ptTop = (drawableArea.y >> BOTTOM_INSET_SHIFT) & 0xff;

	Color bg = Decorations.getColor(6);
	if (digits != null || (s != null && s.length() > 0)) {
	    FontMetrics fm = g.getFontMetrics();
	    // The baseline centres the text vertically. Height 16, ascent 10, descent 3 gives offset +
	    // 10 + 1.
	    int x, y = offset + fm.getAscent() + 
		((height - fm.getAscent() - fm.getDescent())>>1);

	    // indentOnX <= 0 starts the fill at offset, and the indent is added to x only after
	    // filling, so the background also covers the indent.
	    x = (indentOnX <= 0) ? offset : indentOnX + offset + hIndent;

	    if (digits != null)
		// do not stretch too much
		width = Math.min(width, labelWidth + valueWidth + hIndent);
	    if (bevel) {
		// With no left paint inset the item is flush with the bevel, so it starts INSET_SIZE
		// further left.
		if (ptLeft == 0)
		    x -= INSET_SIZE;
		// The old clip is restored after drawing, so the fill and text stay inside width.
		oldClip = g.getClipBounds();
		g.clipRect(x, offset, width, height);
	    }
	    g.setColor(bg);
	    g.fillRect(x, offset, width, height);

	    g.setColor(Decorations.getColor(11));
	    if (indentOnX <= 0)
		x += hIndent + indentOnX;

	    if (s != null)
		g.drawString(s, x, y);
	    if (digits != null)
		g.drawChars(digits, 0, digitsLen, x+labelWidth, y);
	    if (bevel)
		g.setClip(oldClip);
	}
	else {
	    // Nothing to show, so the area is only cleared to the background.
	    g.setColor(bg);
	    if (bevel && ptLeft == 0)
		g.fillRect(offset - INSET_SIZE, offset, width, height);
	    else
		g.fillRect(offset, offset, width, height);
	}
    }

    /** A status bar item showing a single text label. With a fixed width,
        a label too long to fit is truncated with '...' */
    public static class StatusLabel extends MWCanvas
    {
	public static final int BEVEL_NONE = MWStatusBar.BEVEL_NONE;
	public static final int BEVEL_LEFT = MWStatusBar.BEVEL_LEFT;
	public static final int BEVEL_RIGHT = MWStatusBar.BEVEL_RIGHT;
	public static final int BEVEL_BOTH = MWStatusBar.BEVEL_BOTH;

        private int MIN_HEIGHT = 20;

        private String fLabel;
        private String fFixedLabel;
        private int fMinWidth;
        private int fFixedWidth;
        private int fBevelStyle;
        private boolean fBevelOn;
        private int fIndent;
	private int fInset;
	private Rectangle fArea; //area we can draw in.
	private AWTPaintEvent fEvent;

        public StatusLabel(String initialLabel, int minWidthPixels)
        {
            fLabel = initialLabel;
            fMinWidth = minWidthPixels;
	    // This indent and zero inset match BEVEL_NONE, the default bevel style.
	    fIndent = INSET_SIZE + 3;
	    fInset = 0;
	    fEvent = new AWTPaintEvent(this);
	    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        }

        public StatusLabel(int fixedWidthPixels)
        {
	    fFixedWidth = fixedWidthPixels;
	    fIndent = INSET_SIZE + 3;
	    fEvent = new AWTPaintEvent(this);
	    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        }

        /** we need to keep track of our drawable area since we
            draw outside our own bounds.
        */
	protected void processComponentEvent(ComponentEvent e)
	{
	    super.processComponentEvent(e);

	    if (e.getID() == ComponentEvent.COMPONENT_RESIZED || 
		e.getID() == ComponentEvent.COMPONENT_MOVED) {
		fArea = null;
		// getDrawableArea needs the top-level window, so it runs only while showing. Otherwise
		// fArea stays null and paintAll computes it later.
		if (e.getComponent() == this && e.getComponent().isShowing()) {
		    fArea = MWStatusBar.getDrawableArea(this, fBevelStyle);
		    // Truncation depends on the area width, so it is redone after a resize.
		    fFixedLabel = null;
		    repaint();
		}
	    }
	}

        /** With a fixed width, a label too long to fit is truncated 
            with '...' */
	public void setLabel(String label) 
	{
	    // This compares references, so an equal but distinct string still repaints.
	    if (label != fLabel) {
		fLabel = label;
		fFixedLabel = null;
		// Passing false repaints the text without redrawing the bevel.
		awtPaint(false);
	    }
	}
        public String getLabel() { return fLabel; }


	public void setBevel(int bevel) 
	{
	    if (bevel != fBevelStyle)
	    {
		fBevelStyle = bevel;
		if (bevel == BEVEL_NONE) {
		    fIndent = INSET_SIZE + 3;
		    fInset = 0;
		    fBevelOn = false;
		} else {
		    fIndent = INSET_SIZE;
		    fInset = 3;
		    fBevelOn = true;
		}
		invalidate();
	    }
	}
        
	public Dimension getMinimumSize()	{ return getPreferredSize(); }

        public Dimension getPreferredSize()
        {
	    int h;
	    Font f = getFont();
	    FontMetrics fontMetrics;

	    if (f != null) {
		fontMetrics = getFontMetrics(f);
		// Height is the font's max ascent plus max descent plus twice the inset.
		h = fontMetrics.getMaxAscent() + 
		    fontMetrics.getMaxDescent() + (fInset<<1);
	    }
	    else {
                h = MIN_HEIGHT;
		fontMetrics = null;
	    }

            int width;
	    if (fFixedWidth > 0)
		width = fFixedWidth;
	    else {
		width = fMinWidth;
		// A label of width 50 with no bevel gives 50 + 5 + 0 = 55, never less than fMinWidth.
		if (fLabel != null && fLabel.length() != 0 && fontMetrics != null)
		    width = fontMetrics.stringWidth(fLabel) + 
			fIndent + (fInset<<1);
		if (width < fMinWidth)
		    width = fMinWidth;
	    }
	    return new Dimension(width, h);
        }

	private void awtPaint(boolean mustRefresh)
	{
	    if (!isShowing()) return;

	    // On the AWT event thread the item paints at once. Any other thread posts the item's
	    // single shared event instead.
	    if (MWUtils.isAWTEventQueueThread())
	    {
		Graphics g = getGraphics();
		paintAll(g, mustRefresh);
		g.dispose();
	    }
	    else {
                fEvent.setAll(mustRefresh);
		QueueEvent.postQueueEvent(fEvent);
	    }
	}

        public void paint(Graphics g)
        {
	    paintAll(g, true);
	}

        private void paintAll(Graphics g, boolean mustRefresh)
        {
	    if (fArea == null) {
		fArea = MWStatusBar.getDrawableArea(this, fBevelStyle);
		if (fArea == null) return;
	    }
	    Rectangle a = fArea;

	    g.setFont(getFont());

	    String label;
	    if (fFixedWidth > 0) {
		// The label is cut from the end until the prefix plus "..." fits in a.width - fIndent. The
		// loop always breaks, because removing every character leaves 0, which is below tmp.
		if (fFixedLabel == null && fLabel != null) {
		    FontMetrics fm = g.getFontMetrics();
		    int labelWidth = fm.stringWidth(fLabel);
		    int width = a.width - fIndent;

		    String symbol;

		    if (labelWidth > width) {
			int symbolWidth = 3 * fm.charWidth('.');
			if (symbolWidth < width) {
			    symbol = "...";
			    int tmp = width - symbolWidth;
			    for (int i=fLabel.length()-1; i >= 0; i--) {
				labelWidth -= fm.charWidth(fLabel.charAt(i));
				if (labelWidth <= tmp) {
				    fFixedLabel = fLabel.substring(0, i) + symbol;
				    break;
				}
			    }
			} else {
			    // Even "..." does not fit, so only the symbol is shown.
			    fFixedLabel = symbol = "...";
			}
		    } else
			fFixedLabel = fLabel;
		}
		label = fFixedLabel;
	    } else
		label = fLabel;

	    drawItem(g, a, fBevelOn, fInset, fIndent, 0, label, 0, null, 0, 0);
            // The bevel is redrawn only on a full refresh.
            if (fBevelOn && mustRefresh) 
		drawBevel(g, a);
        }
    
    } //CLASS STATUSLABEL

    /** Repaint request queued when an item is updated off the AWT event thread */
    private static class AWTPaintEvent extends QueueEvent
    {
	StatusLabel fStatusLabel;
	StatusValue fStatusValue;
	boolean fAll;

	public AWTPaintEvent(StatusValue item) {
	    fStatusValue = item;
	}
	public AWTPaintEvent(StatusLabel item) {
	    fStatusLabel = item;
	}

	public void dispatch() {
	    if (fStatusLabel != null)
		fStatusLabel.awtPaint(fAll);
	    else
		if (fStatusValue != null)
		    fStatusValue.awtPaint(fAll);
	    fAll = false;
	}

	void setAll(boolean val) {
	    // This only raises the flag, so a queued full refresh is not lowered by a later partial
	    // one. dispatch clears it after painting.
	    if (!fAll) fAll = val;
	}
    }

    /** MWStatusBar.StatusValue displays a number of label-value pairs.
        The constructor takes two arrays: one of labels and one defining
        the maximum number of digits in each value.

        <p>Typically, the ith label-value pair in the status bar is set
        by using <code>setLabel(int idx, String label)</code> and 
        <code>setValue(int idx, int value)</code>, where idx is the 
        index of the label-value pair (i = 0, 1, ...). 
        To set more than one value use 
        <code>setValues(int [] index, int [] values)</code></p>
    */
    public static class StatusValue extends MWCanvas
    {
        public static final int BEVEL_NONE = MWStatusBar.BEVEL_NONE;
        public static final int BEVEL_LEFT = MWStatusBar.BEVEL_LEFT;
        public static final int BEVEL_RIGHT = MWStatusBar.BEVEL_RIGHT;
        public static final int BEVEL_BOTH = MWStatusBar.BEVEL_BOTH;

        private AWTPaintEvent fEvent;

        private int MIN_HEIGHT = 20;
	private int MIN_WIDTH = 24;

        private boolean fBevelOn;
        private int fBevelStyle;
        private int fIndent;
	private int fInset;

	private Rectangle fArea; //area we can draw in.

        int [] fMaxDigits;
        String [] fLabels;
        int [] fLabelWidths;

        int [] fValues;
        int [] fValueWidths;

        char [] fBuf;

        boolean [] fDirtyLabels;
        boolean [] fDirtyValues;
        
        public StatusValue(String [] labels, int [] maxDigits)
        {
            // Every label needs a matching maximum digit count.
            if (labels == null || maxDigits == null || labels.length != maxDigits.length)
                throw new IllegalArgumentException("labels and widths must " + 
                               "be non null and must have the same length");

	    fEvent = new AWTPaintEvent(this);
	    // This indent and zero inset match BEVEL_NONE, the default bevel style.
	    fIndent = INSET_SIZE + 3;
	    fInset = 0;

            // Sixteen chars hold every digit of a non-negative int.
            fBuf = new char [16];

            fValues = new int [maxDigits.length];
            fDirtyValues = new boolean [maxDigits.length];

            fLabels = new String [labels.length];
            fDirtyLabels = new boolean [labels.length];

            int i;
            for (i = 0; i < labels.length; i++)
                fLabels[i] = labels[i];

            fMaxDigits = new int [maxDigits.length];
            for (i = 0; i < maxDigits.length; i++)
                fMaxDigits[i] = maxDigits[i];

	    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        }

        /** we need to monitor our size to recalculate our drawable area. 
	 */
	protected void processComponentEvent(ComponentEvent e)
	{
	    super.processComponentEvent(e);

	    if (e.getID() == ComponentEvent.COMPONENT_RESIZED || 
		e.getID() == ComponentEvent.COMPONENT_MOVED) {
		fArea = null;
		if (e.getComponent() == this && e.getComponent().isShowing()) {
		    fArea = MWStatusBar.getDrawableArea(this, fBevelStyle);
		    repaint();
		}
	    }
	}


	public void setBevel(int bevel) 
	{
	    if (bevel != fBevelStyle)
	    {
		fBevelStyle = bevel;
		if (bevel == BEVEL_NONE) {
		    fIndent = INSET_SIZE + 3;
		    fInset = 0;
		    fBevelOn = false;
		} else {
		    fIndent = INSET_SIZE;
		    fInset = 3;
		    fBevelOn = true;
		}
		invalidate();
	    }
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

        public Dimension getPreferredSize()
        {
            int i, width = 0;
	    Font f = getFont();
	    FontMetrics fontMetrics;
	    int h = 0;

	    if (f != null) {
		fontMetrics = getFontMetrics(f);
		h = fontMetrics.getMaxAscent() + 
		    fontMetrics.getMaxDescent() + (fInset<<1);
	    }
	    else {
		h = MIN_HEIGHT;
		fontMetrics = null;
	    }

	    if (fontMetrics == null)
		width = 0;
	    else {
		// Widths are measured once, from the first font seen. setLabel does not update
		// fLabelWidths.
		if (fLabelWidths == null) {
		    fLabelWidths = new int [fLabels.length];
		    fValueWidths = new int [fValues.length];

		    // Each value gets the width of '3' times its maximum digit count.
		    int av_base = fontMetrics.charWidth('3');
		    int tmp, valueWidth;
		    for (i = 0; i < fLabels.length; i++) {
			valueWidth = av_base * fMaxDigits[i];
			tmp = fLabels[i] == null ?
			    0 : fontMetrics.stringWidth(fLabels[i]);
			fLabelWidths[i] = tmp;
			fValueWidths[i] = valueWidth;
		    }
		}

		// With fInset 3, fIndent 2 and one pair of label 30 and value 28, the width is 6 + 2 + 30
		// + 28 + 2 = 68.
		width = (fInset<<1) + fIndent;
		for (i = 0; i < fLabels.length; i++)
		    width += fLabelWidths[i] + fValueWidths[i] + fIndent;
	    }
	    if (width < MIN_WIDTH)
		width = MIN_WIDTH;
	    return new Dimension(width, h);
        }

	private void awtPaint(boolean mustRefresh)
	{
	    if (!isShowing()) return;

	    if (MWUtils.isAWTEventQueueThread())
	    {
		Graphics g = getGraphics();
		paintAll(g, mustRefresh);
		g.dispose();
	    }
	    else {
                fEvent.setAll(mustRefresh);
		QueueEvent.postQueueEvent(fEvent);
	    }
	}
        
        public void paint(Graphics g)
        {
	    paintAll(g, true);
	}

	private void paintAll(Graphics g, boolean mustRefresh)
        {
	    char[] digits; 
	    int digitsLen = 0, labelWidth, x;
	    String label;

	    // This runs before any preferred size was taken. It invalidates up to the enclosing
	    // MWStatusBar and lays it out, which fills the widths, then skips this paint.
	    if (fLabelWidths == null) {
		// we need labels and values widths to paint.
                // Invalidate ourselves which invalidates all parent
		// components up to first MWStatusBar above us, and we let
                // that MWStatusBar redo its layout and paint its components.
                for (Component c = this; c != null; c = c.getParent()) {
                    c.invalidate();
                    if (c instanceof MWStatusBar) {
                        ((Container)c).doLayout();
                        break;
                    }
                }
		return;
	    }

	    if (fArea == null) {
		fArea = MWStatusBar.getDrawableArea(this, fBevelStyle);
		if (fArea == null) return;
	    }
	    Rectangle a = fArea;

	    g.setFont(getFont());
	    int valueWidth;
	    int n = fLabels.length;

	    // A full refresh redraws every label and value.
	    if (mustRefresh) 
		for (int i = 0; i < n; i++) {
		    fDirtyLabels[i] = true;
		    fDirtyValues[i] = true;
		}
	    x = 0;
	    for (int i = 0; i < n; i++)
	    {
                // default is no change of left edge
                int hIndent = fIndent; 

		labelWidth = 0;
		label = null;
		if (fDirtyLabels[i])
		{
		    labelWidth = fLabelWidths[i];
		    label = fLabels[i];

		    // For the first pair x is negative, so drawItem fills from the area's left edge. It
		    // then shifts the text by hIndent plus x, which includes the packed left indent.
		    if (i == 0) {
                        // indent the painting area of the first item on left;
                        // a negative x makes drawItem start the text at the area's left edge.
			x = -fIndent;
			hIndent += hIndent + ((a.x >> LEFT_INDENT_SHIFT) & 0xff);
		    }
		} else { // label isn't being repainted, so step around it
		    // A clean label is stepped over, so only its value is repainted.
		    x += fLabelWidths[i];
		    if (i == 0)
			x += (a.x >> LEFT_INDENT_SHIFT) & 0xff;
		}

		digits = null;
		valueWidth = fValueWidths[i];
		if (fDirtyValues[i])
		{
		    digits = fBuf;
		    digitsLen = uintToChars(digits, fValues[i]);
		} 

		// The last value also covers the right indent held in the low byte of a.x.
		if (i+1 == n)
		    valueWidth += (a.x & 0xff); //add in any right indents

		if (digits != null || label != null || mustRefresh)
		    drawItem(g, a, fBevelOn, fInset, hIndent, x, label, 
			     labelWidth, digits, digitsLen, valueWidth);

		fDirtyLabels[i] = false;
		fDirtyValues[i] = false;

		// x moves to the start of the next pair whether or not this one was drawn.
		x += labelWidth + valueWidth + hIndent;
	    }
            if (fBevelOn) 
		if (mustRefresh)
		    drawBevel(g, a);
        }

        public void setLabel(int index, String label)
        {
            // An out-of-range index is ignored without error.
            if (index < 0 || index >= fLabels.length)
                return;
            fLabels[index] = label;
            fDirtyLabels[index] = true;
            awtPaint(false);
        }

        public void setValue(int index, int value)
        {
            if (index < 0 || index >= fValues.length)
                return;
            // An unchanged value neither marks the pair dirty nor repaints.
            if (fValues[index] != value) {
                fValues[index] = value;
                fDirtyValues[index] = true;
                awtPaint(false);
            }
        }

        public void setValues(int[] index, int[] values)
        {
            int i, tmp;
            for (i = 0; i < index.length; i++) {
                tmp = index[i];
                if (tmp < 0 || tmp >= fValues.length)
                    continue;
                else if (fValues[tmp] != values[i]) {
                    fValues[tmp] = values[i];
                    fDirtyValues[tmp] = true;
                }
            }
            // values must be at least as long as index. A repaint is requested whenever index is
            // non-empty, even if nothing changed.
            if (i > 0)
                awtPaint(false);
        }
        
        private int uintToChars(char[] b, int num)
        {
            int len = 0;
            char tmp;
            // Digits come out least significant first and are reversed below: 305 gives "503",
            // then "305". Zero still yields "0" because of the do-while.
            do {
                b[len++] = (char) (num%10 + '0');
            } while ((num /= 10) > 0);

            for (int j = 0, n = len>>1; j < n; j++) {
                tmp = b[j];
                b[j] = b[len-j-1];
                b[len-j-1] = tmp;
            }
            return len;
        }
    } //CLASS STATUSVALUE

} //MWStatusBar
