package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.Offscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Vector;

/** 
  A scrollable view of a component. With MWScrollPanel, you can view a
  huge component, such as a spreadsheet, through a much smaller
  aperture.  The scrollable view can grow and shrink as it's resized.
  MWScrollPanel also provides scroll bars for moving
  the view around.
  */
public class MWScrollPanel
    extends Container
    implements MWLightweight
{
    private Scroller fScroller;
    private MWScrollbar fHorizontalScrollbar;
    private MWScrollbar fVerticalScrollbar;
    /**
     * Initial capacity of 1 fits the single default target, the scroller.
     */
    private Vector fScrollTargets = new Vector(1);
    /**
     * The scroll location passed to every target. It is not clamped when set through the setters.
     */
    private int fHLoc;
    private int fVLoc;

    // Width of the bevel decoration around the panel on each side.
    private int fTop = 2;
    private int fLeft = 2;
    private int fBottom = 2;
    private int fRight = 2;

    /** Build a scroll panel that renders offscreen. */
    public MWScrollPanel(Component c) {
        this(c, true);
    }

    /** 
     * Construct a new scroller, specifying whether offscreen
     * rendering is to be used.
     *
     * @param useOffscreen true if the scroller is to render offscreen,
     *        false if it's to render directly to the screen.
     */
    public MWScrollPanel(Component c, boolean useOffscreen)
    {
        setLayout(new MWScrollLayout());

        fScroller = new Scroller(c, useOffscreen);
        // Added first, so the scroller is notified before any target added later.
        addScrollTarget(fScroller);
        // Listens on the scrolled component, so a change in its preferred size can update the bars
        // without waiting for a paint.
        c.addComponentListener(new ComponentResized());

        // Create and decorate the horizontal and vertical scroll bars.
        fHorizontalScrollbar = new MWScrollbar(1, 0,0, 0,0);
        // Ten pixels per unit step. scrollerResized derives the block increment from this value.
        fHorizontalScrollbar.setUnitIncrement(10); 
        fHorizontalScrollbar.addAdjustmentListener(new SetHorizLoc());

        fVerticalScrollbar = new MWScrollbar(0, 0,0, 0,0);
        fVerticalScrollbar.setUnitIncrement(10); 
        fVerticalScrollbar.addAdjustmentListener(new SetVertLoc());

        // Install the components into the panel.
        add(fScroller, MWScrollLayout.CENTER);
        add(fHorizontalScrollbar, MWScrollLayout.HORIZONTAL);
        add(fVerticalScrollbar, MWScrollLayout.VERTICAL);
        add(new MWCanvas(), MWScrollLayout.SOUTHEAST);
    }

    /** Returns the number of pixels around the panel's four edges: 2 on
        each side that has a frame, 0 otherwise. */
    public Insets getInsets() 
    {
        // Returns a new Insets on each call, so callers cannot change the stored values through
        // it.
        return new Insets(fTop, fLeft, fBottom, fRight);
    }

    /** If it hasn't already been resized, MWScrollPanel will be resized
        to account for changes in the component's size. This method
        also draws a bevel decoration around the panel.
      */
    public void paint(Graphics g) {
        // Runs before the children paint, so the bars and the child's size reflect the current
        // sizes first.
        checkScroller();

        super.paint(g);

        if (fTop != 0 || fLeft != 0 || fBottom != 0 || fRight != 0)
        {
            Dimension d = getSize();
            // With all insets at 2, the frame covers the whole panel starting at 0,0. An inset of
            // 0 puts that edge 2 pixels outside the panel, where it is clipped.
            Decorations.drawBevelFrame(
                g, fLeft - 2, fTop - 2, 
                d.width - fLeft - fRight + 4, d.height - fTop - fBottom + 4
            );
        }
    }

    /** Sets each inset to 2 if its flag is true, otherwise to 0. */
    public void setInsets(boolean top, boolean left, boolean bottom, boolean right) 
    {
        // Only stores the values. No layout or repaint is triggered here.
        fTop = top ? 2 : 0;
        fLeft = left ? 2 : 0;
        fBottom = bottom ? 2 : 0;
        fRight = right ? 2 : 0;
    }

    /** MWScrollPanel is always opaque, regardless of the value passed 
        to setOpaque.
      */
    public boolean isOpaque() {
        return true;
    }

    /** Ignored. */
    public void setOpaque(boolean b) {}

    /** Adds a scroll target to the panel. Each scroll target receives
        notification when the scroll location changes. By default
        the scroll panel has one target: the scroller. */
    public void addScrollTarget(MWScrollTarget target) {
        fScrollTargets.addElement(target);
        // A new target is moved to the current location at once. Adding the same target twice
        // means it is notified twice per change.
        target.scrollTo(fHLoc, fVLoc);
    }

    /** Removes a scroll target from the panel. */
    public void removeScrollTarget(MWScrollTarget target) {
        fScrollTargets.removeElement(target);
    }

    /** Scrolls the component horizontally by setting the horizontal 
        location of the aperture. */
    public void setHorizLoc(int h) {
        // Not clamped, and the scroll bar is not moved. On the next resize, scrollerResized takes
        // the bar's value as the location.
        fHLoc = h; 
        notifyTargets();
    }

    /** Returns the horizontal location of the scroll panel. */
    public final int getHorizLoc() {
        return fHLoc; 
    }

    /** Scrolls the component vertically by setting the vertical 
        location of the aperture. */
    public void setVertLoc(int v) {
        fVLoc = v;
        notifyTargets();
    }

    /** Returns the vertical location of the scroll panel. */
    public final int getVertLoc() {
        return fVLoc;
    }

    /** Sets the horizontal and vertical location of the visible aperture 
        on the panel and scrolls the component accordingly. */
    public void setLoc(int h, int v) {
        fHLoc = h;
        fVLoc = v;
        notifyTargets();
    }

    /** Returns the bounding rectangle for the visible aperture on the panel.
      */
    public final Rectangle getAperture() {
        // The size is the one recorded by the last size check, which can lag the scroller's actual
        // size.
        return new Rectangle(
            fHLoc, fVLoc
            , fScroller.getScrollerWidth(), fScroller.getScrollerHeight()
        );
    }

    private void notifyTargets() {
        // Notify each of the targets.
        for (Enumeration e = fScrollTargets.elements(); e.hasMoreElements();) {
            MWScrollTarget target = 
                (MWScrollTarget)e.nextElement();
            target.scrollTo(fHLoc, fVLoc);
        }
    }

    /**
     * Recomputes both bars from the recorded sizes. The location comes from each bar's value, not
     * from fHLoc/fVLoc, and is clamped to the new maximum. Example: a 1000-wide component in a
     * 300-wide scroller gives max 700, so a bar value of 900 becomes 700.
     */
    private void scrollerResized() 
    {
        // The local vars are used to record changes.
        int hLoc = fHLoc;
        int vLoc = fVLoc;

        // Adjust the horizontal scroll bar.
        if (fHorizontalScrollbar != null) 
        {
            int max = 
                fScroller.getComponentWidth() - fScroller.getScrollerWidth();
            // A component smaller than the scroller cannot scroll, so the range collapses to 0.
            if (max < 0) max = 0;

            hLoc = fHorizontalScrollbar.getValue();
            if (hLoc > max) {
                hLoc = max;
            }

            // The block step is the visible width less one unit step: a 300-wide scroller gives
            // 290.
            fHorizontalScrollbar.setBlockIncrement(
                fScroller.getScrollerWidth() - fHorizontalScrollbar.getUnitIncrement()
            );

            fHorizontalScrollbar.setValues(
                hLoc, fScroller.getScrollerWidth(), 0, max
            );
        }

        // Adjust the vertical scroll bar.
        if (fVerticalScrollbar != null) {
            int max = 
                fScroller.getComponentHeight() - fScroller.getScrollerHeight();
            if (max < 0) max = 0;

            vLoc = fVerticalScrollbar.getValue();
            if (vLoc > max) {
                vLoc = max;
            }

            fVerticalScrollbar.setBlockIncrement(
                fScroller.getScrollerHeight() - fVerticalScrollbar.getUnitIncrement()
            );

            fVerticalScrollbar.setValues(
                vLoc, fScroller.getScrollerHeight(), 0, max
            );
        }

        // Notify targets that we've scrolled everything if the
        // current location has changed as a result of the resize.
        if (hLoc != fHLoc || vLoc != fVLoc) {
            fHLoc = hLoc;
            fVLoc = vLoc;
            notifyTargets();
        }
    }

    // Checks the size of the scroller and adjusts bar positions and value.
    private void checkScroller() {
        if (fScroller.sizeChanged()) {
            scrollerResized();
        }
    }  

    // Implements the panel's scroll target.  Created in the constructor.
    private static class Scroller 
        extends Container
        implements MWScrollTarget
    {
        private int fScrollerWidth, fScrollerHeight;
        private Component fComponent;
        private int fComponentX, fComponentY;
        private int fComponentWidth, fComponentHeight;

        private boolean fUseOffscreen;
        private Offscreen fOffscreen;

        /**
         * A null layout leaves the child at the size and location set by sizeChanged and scrollTo.
         */
        Scroller(Component comp, boolean useOffscreen) {
            setLayout(null);
            fComponent = comp;
            add(fComponent);

            if (useOffscreen) {
                fOffscreen = new Offscreen(this);
                fUseOffscreen = true;
            }
        }

        public void paint(Graphics g) 
        {
            Graphics gCtx;

            if (fUseOffscreen) {
                gCtx = fOffscreen.startRender(g);
            }
            else {
                gCtx = g;
            }

            // A null context skips this paint entirely, including finishRender.
            if (gCtx == null) {
                return;
            }

            if (fUseOffscreen) {
                eraseBackground(gCtx);
            }

            super.paint(gCtx);

            erasePadding(gCtx);

            if (fUseOffscreen) {
                fOffscreen.finishRender(g);
            }
        }

        public Dimension getPreferredSize() 
        {
            return fComponent.getPreferredSize(); 
        }

        public void scrollTo(int h, int v) 
        {
            // Scrolling moves the child to negative coordinates: a location of 50,20 puts it at
            // -50,-20.
            fComponentX = -h;
            fComponentY = -v;

            fComponent.setLocation(fComponentX, fComponentY);
        }

        final int getScrollerWidth() {
            return fScrollerWidth;
        }

        final int getScrollerHeight() {
            return fScrollerHeight;
        }

        final int getComponentWidth() {
            return fComponentWidth;
        }

        final int getComponentHeight() {
            return fComponentHeight;
        }

        /**
         * Returns true at most once per change, because the new sizes are recorded before
         * returning. It also sizes the child to its preferred size, so the child scrolls instead
         * of being fitted to the scroller.
         */
        boolean sizeChanged() 
        {
            Dimension d = getSize();
            Dimension p = fComponent.getPreferredSize();

            if (
                d.width == fScrollerWidth 
                && d.height == fScrollerHeight  
                && p.width == fComponentWidth 
                && p.height == fComponentHeight
            )
            {
                return false;
            }
    
            fScrollerWidth = d.width;
            fScrollerHeight = d.height;
            fComponentWidth = p.width;
            fComponentHeight = p.height;

            // Resizing the child fires ComponentResized again, and that second check finds no
            // change.
            fComponent.setSize(fComponentWidth, fComponentHeight);

            return true;
        }

        private void eraseBackground(Graphics g) 
        {
            if (fComponent != null) {
                g.setColor(getBackground());
                g.fillRect(
                    0, 0
                    , fScrollerWidth
                    , fScrollerHeight
                );
            }
        }

        private void erasePadding(Graphics g) 
        {
            if (fComponent != null) 
            {
	        if (fComponentWidth + fComponentX < fScrollerWidth) {
                    g.setColor(Color.darkGray);
                    g.fillRect(
                        fComponentWidth + fComponentX, 0
                        , fScrollerWidth - fComponentWidth - fComponentX
                        , fScrollerHeight
                    );
                }

                if (fComponentHeight + fComponentY < fScrollerHeight) {
                    g.setColor(Color.darkGray);

		    int width = fComponentWidth + fComponentX < fScrollerWidth
		        ? fComponentWidth + fComponentX
			: fScrollerWidth;

                    g.fillRect(
                        0, fComponentHeight + fComponentY
                        , width
                        , fScrollerHeight - fComponentHeight - fComponentY
                    );
                }
            } 
            else {
                g.setColor(Color.darkGray);
                g.fillRect(0, 0, fScrollerWidth, fScrollerHeight);
            }
        }
    }

    // Action listener bound to the vertical scroll bar.
    private class SetVertLoc implements AdjustmentListener 
    {
        public void adjustmentValueChanged(AdjustmentEvent e) 
        {
            // The bar's value becomes the location directly, and setVertLoc notifies every target.
            setVertLoc(e.getValue());
        }
    }

    // Action listener bound to the horizontal scroll bar.
    private class SetHorizLoc implements AdjustmentListener 
    {
        public void adjustmentValueChanged(AdjustmentEvent e) 
        {
            setHorizLoc(e.getValue());
        }
    }

    // Invoked when the scrolled component is resized.
    private class ComponentResized
        extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            checkScroller();
        }
    }
}
