/*
 * Wraps a component in a scrolling viewport with two scrollbars and shares one scroll location
 * with a list of ScrollTarget listeners. Scrollbar adjustments set fHLoc and fVLoc, and
 * notifyTargets passes them to every registered target, starting with the inner Scroller, which
 * moves the component to the negated location. Size changes are detected lazily: painting and the
 * component's resize events call checkScroller, which compares cached sizes and, when any differ,
 * resets the scrollbar ranges and clamps the location. The Scroller can paint through an Offscreen
 * buffer, fills uncovered viewport area dark gray and pins an optional overlay to its bottom edge.
 */
package com.mathworks.toolbox.matlab.guide.scroll;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.util.Offscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Vector;

public class ScrollPanel extends Container
{
    private Scroller fScroller;

    private MJScrollBar fHorizontalScrollbar;

    private MJScrollBar fVerticalScrollbar;

    /**
     * Targets receive scrollTo in insertion order, with the Scroller added first by the
     * constructor; duplicates are not rejected, so a target added twice is notified twice.
     */
    private List<ScrollTarget> fScrollTargets = new Vector<ScrollTarget>(1);

    /**
     * Current scroll offset in component pixels, the top-left corner of the visible area; starts
     * at 0,0.
     */
    private int fHLoc;

    private int fVLoc;

    /**
     * Creates a new ScrollPanel object.
     */
    public ScrollPanel(Component component, boolean useOffscreen, Component infoPanelOverlay)
    {
        // The constraint strings passed to add below are interpreted by this ScrollLayout.
        setLayout(new ScrollLayout());
        fScroller = new Scroller(component, useOffscreen, infoPanelOverlay);
        // Registering the scroller immediately scrolls it to the current location, which is 0,0 at
        // this point.
        addScrollTarget(fScroller);
        // Component resizes run the same size check as painting, so the scrollbars follow changes
        // to the component.
        component.addComponentListener(new ComponentResized());

        fHorizontalScrollbar = new MJScrollBar(MJScrollBar.HORIZONTAL);
        // Arrow steps move 10 pixels; scrollerResized derives the block increment from this value.
        fHorizontalScrollbar.setUnitIncrement(10);
        fHorizontalScrollbar.addAdjustmentListener(new SetHorizLoc());

        fVerticalScrollbar = new MJScrollBar(MJScrollBar.VERTICAL);
        fVerticalScrollbar.setUnitIncrement(10);
        fVerticalScrollbar.addAdjustmentListener(new SetVertLoc());

        add(fScroller, "Center");
        add(fHorizontalScrollbar, "Horizontal");
        add(fVerticalScrollbar, "Vertical");
        add(new MJComponent(), "Southeast");
    }

    public ScrollPanel(Component component, boolean useOffscreen)
    {
        this(component, useOffscreen, null);
    }

    public ScrollPanel(Component component)
    {
        this(component, true, null);
    }

    public void paint(Graphics graphics)
    {
        // Sizes are rechecked before every paint so scrollbar ranges match the latest viewport and
        // preferred component size before the children draw.
        checkScroller();
        super.paint(graphics);
    }

    public void setInfoPanelOverlay(Component infoPanelOverlay)
    {
        fScroller.setInfoPanelOverlay(infoPanelOverlay);
    }
    
    public void addScrollTarget(ScrollTarget target)
    {
        fScrollTargets.add(target);
        // A new target is moved to the current location at once, so it never starts out of step
        // with the others.
        target.scrollTo(fHLoc, fVLoc);
    }

    public void removeScrollTarget(ScrollTarget target)
    {
        fScrollTargets.remove(target);
    }

    public void setHorizLoc(int horizLoc)
    {
        // The value is stored as given, without clamping and without moving the scrollbar.
        fHLoc = horizLoc;
        notifyTargets();
    }

    public final int getHorizLoc()
    {
        return fHLoc;
    }

    public void setVertLoc(int vertLoc)
    {
        fVLoc = vertLoc;
        notifyTargets();
    }

    public final int getVertLoc()
    {
        return fVLoc;
    }

    /**
     * Both coordinates are set before notifying, so targets get one scrollTo call instead of two.
     */
    public void setLoc(int horizLoc, int vertLoc)
    {
        fHLoc = horizLoc;
        fVLoc = vertLoc;
        notifyTargets();
    }

    /**
     * Returns the current aperture with respect to the target
     */
    public final Rectangle getAperture()
    {
        // Uses the viewport size cached by the last sizeChanged; e.g. location 30,40 with a
        // 200x100 viewport gives the rectangle 30,40,200,100 in component coordinates.
        return new Rectangle(fHLoc, fVLoc, fScroller.getScrollerWidth(),
                             fScroller.getScrollerHeight());
    }

    private void notifyTargets()
    {
        for (ScrollTarget target : fScrollTargets) {
            target.scrollTo(fHLoc, fVLoc);
        }
    }

    /**
     * Example: component width 500, viewport 200, scrollbar value 400; since 400 > 300 the
     * location becomes 300, the block increment becomes 190, and setValues gives value 300, extent
     * 200, range 0 to 500.
     */
    private void scrollerResized()
    {
        int horizLoc = fHLoc;
        int vertLoc = fVLoc;
        int max;

        if (fHorizontalScrollbar != null) {
            max = fScroller.getComponentWidth();

            if (max < 0) {
                max = 0;
            }

            // The scrollbar's own value is read rather than fHLoc; SetHorizLoc normally keeps the
            // two equal.
            horizLoc = fHorizontalScrollbar.getValue();

            // The current value is clamped to the new maximum less the viewport width so a shrunk
            // component does not leave the view past its end.
            if (horizLoc > max - fScroller.getScrollerWidth()) {
                // Math.max keeps the location at 0 when the component is narrower than the
                // viewport, e.g. width 150 in a 200 viewport gives 0 rather than -50.
                horizLoc = Math.max(0, max - fScroller.getScrollerWidth());
            }

            // A page step moves one viewport width less one unit increment, so consecutive pages
            // overlap by 10 pixels.
            fHorizontalScrollbar.setBlockIncrement(fScroller.getScrollerWidth() -
                                                   fHorizontalScrollbar.getUnitIncrement());
            fHorizontalScrollbar.setValues(horizLoc, fScroller.getScrollerWidth(),
                                           0, max);
        }

        if (fVerticalScrollbar != null) {
            max = fScroller.getComponentHeight();

            if (max < 0) {
                max = 0;
            }

            vertLoc = fVerticalScrollbar.getValue();

            // Same clamping as the horizontal case, using heights.
            if (vertLoc > max - fScroller.getScrollerHeight()) {
                vertLoc = Math.max(0, max - fScroller.getScrollerHeight());
            }

            fVerticalScrollbar.setBlockIncrement(fScroller.getScrollerHeight() -
                                                 fVerticalScrollbar.getUnitIncrement());
            fVerticalScrollbar.setValues(vertLoc, fScroller.getScrollerHeight(),
                                         0, max);
        }

        // If either the H or V scrollbar adjusted the scroll location,
        // then notify anyone depending on these values.
        if ((horizLoc != fHLoc) || (vertLoc != fVLoc)) {
            fHLoc = horizLoc;
            fVLoc = vertLoc;
            notifyTargets();
        }
    }

    private void checkScroller()
    {
        // The scrollbars are touched only when a cached size differs, so repeated paints cost just
        // a size comparison.
        if (fScroller.sizeChanged()) {
            scrollerResized();
        }
    }

    //======================================
    // Scroller
    //======================================

    /**
     * Viewport holding the scrolled component, optionally painted through an offscreen buffer.
     */
    private static class Scroller extends Container implements ScrollTarget
    {
        /**
         * Viewport size as cached by the last sizeChanged call, not read live from the container.
         */
        private int fScrollerWidth;

        private int fScrollerHeight;

        private Component fComponent;

        /**
         * Component position, the negated scroll location set by scrollTo; zero or negative for
         * in-range locations.
         */
        private int fComponentX;

        private int fComponentY;

        private int fComponentWidth;

        private int fComponentHeight;

        private boolean fUseOffscreen;

        private Offscreen fOffscreen;

        private boolean fShowInfoPanelOverlay;
        
        private Component fInfoPanelOverlay;
        
        /**
         * Creates a new Scroller object.
         */
        Scroller(Component component, boolean useOffscreen, Component infoPanelOverlay)
        {
            // With no layout manager, children keep the bounds set by scrollTo, sizeChanged and
            // the overlay update.
            setLayout(null);
            
            // Add the info panel overlay first
            if (infoPanelOverlay != null) {
                fShowInfoPanelOverlay = true;
                fInfoPanelOverlay = infoPanelOverlay;
                // Added before the component so it is child 0; AWT paints lightweight children
                // from the highest index down, leaving the overlay drawn over the component.
                add(fInfoPanelOverlay);
            }
            
            fComponent = component;
            add(fComponent);

            if (useOffscreen) {
                fOffscreen = new Offscreen(this);
                fUseOffscreen = true;
            }
        }

        public void setInfoPanelOverlay(Component infoPanelOverlay)
        {
            if (fInfoPanelOverlay != null) {
                remove(fInfoPanelOverlay);
            }
            if (infoPanelOverlay != null) {
                fShowInfoPanelOverlay = true;
                fInfoPanelOverlay = infoPanelOverlay;
                // Index 0 puts the new overlay in front of the component, matching the order used
                // by the constructor.
                add(fInfoPanelOverlay, 0);
            }
            revalidate();
            repaint();
        }

        public void paint(Graphics graphics)
        {
            // A null result from startRender skips this paint entirely.
            Graphics offscreenGraphics = fUseOffscreen ? fOffscreen.startRender(graphics) : graphics;

            if (offscreenGraphics == null) {
                return;
            }

            if (fUseOffscreen) {
                // With a buffer, the whole viewport is cleared to the background color before
                // anything is drawn into it.
                eraseBackground(offscreenGraphics);
            }

            erasePadding(offscreenGraphics);

            // Overlay bounds are recomputed on every paint so the overlay tracks the current
            // viewport size.
            updateInfoPanelOverlayBounds();
            super.paint(offscreenGraphics);

            if (fUseOffscreen) {
                fOffscreen.finishRender(graphics);
            }
        }

        public Dimension getPreferredSize()
        {
            // The viewport asks for the component's preferred size, enough to show it unscrolled.
            return fComponent.getPreferredSize();
        }

        public void scrollTo(int x, int y)
        {
            // Scrolling moves the component, not the viewport: location 30,40 places the component
            // at -30,-40, so its point 30,40 appears at the viewport origin.
            fComponentX = -x;
            fComponentY = -y;
            fComponent.setLocation(-x, -y);
        }

        final int getScrollerWidth()
        {
            return fScrollerWidth;
        }

        final int getScrollerHeight()
        {
            return fScrollerHeight;
        }

        final int getComponentWidth()
        {
            return fComponentWidth;
        }

        final int getComponentHeight()
        {
            return fComponentHeight;
        }

        /**
         * Updates the cached sizes and resizes the component to its preferred size.
         *
         * @return true if the scroller or component size changed
         */
        boolean sizeChanged()
        {
            // The component is compared against its preferred size, not its current size, so
            // growth in its preferred size enlarges the scroll range.
            Dimension dim = getSize();
            Dimension compDim = fComponent.getPreferredSize();

            if ((dim.width == fScrollerWidth) &&
                    (dim.height == fScrollerHeight) &&
                    (compDim.width == fComponentWidth) &&
                    (compDim.height == fComponentHeight)) {
                return false;
            }

            fScrollerWidth = dim.width;
            fScrollerHeight = dim.height;
            fComponentWidth = compDim.width;
            fComponentHeight = compDim.height;

            fComponent.setSize(fComponentWidth, fComponentHeight);

            return true;
        }

        private void eraseBackground(Graphics graphics)
        {
            if (fComponent != null) {
                graphics.setColor(getBackground());
                graphics.fillRect(0, 0, fScrollerWidth, fScrollerHeight);
            }
        }

        private void erasePadding(Graphics graphics)
        {
            if (fComponent != null) {
                /* Padding for right region */
                if (((fComponentWidth - fComponentX) < fScrollerWidth) ||
                        (fComponentX != 0)) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(fComponentWidth + fComponentX, 0,
                                      fScrollerWidth - fComponentWidth -
                                      fComponentX, fScrollerHeight);
                }

                /* Padding for bottom region */
                if (((fComponentHeight - fComponentY) < fScrollerHeight) ||
                        (fComponentY != 0)) {
                    graphics.setColor(Color.darkGray);

                    int widthbot = (((fComponentWidth - fComponentX) <
                                         fScrollerWidth) ?
                                        (fComponentWidth - fComponentX) :
                                        fScrollerWidth);
                    graphics.fillRect(0, fComponentHeight + fComponentY,
                                      widthbot,
                                      fScrollerHeight - fComponentHeight -
                                      fComponentY);
                }
            } else {
                // No component: fill the whole area
                graphics.setColor(Color.darkGray);
                graphics.fillRect(0, 0, fScrollerWidth, fScrollerHeight);
            }
        }

        
        private void updateInfoPanelOverlayBounds()
        {
            if (fShowInfoPanelOverlay) {
                Dimension dims = fInfoPanelOverlay.getPreferredSize();
                // The overlay spans the full viewport width at its preferred height, aligned to
                // the bottom edge; a 30-pixel overlay in a 200-high viewport sits at y 170.
                fInfoPanelOverlay.setBounds(0, fScrollerHeight - dims.height, fScrollerWidth, dims.height);
                fInfoPanelOverlay.validate();
            }
        }
    }

    //======================================
    // Listeners
    //======================================

    private class ComponentResized extends ComponentAdapter
    {
        public void componentResized(ComponentEvent event)
        {
            // This also fires when sizeChanged itself resizes the component; that second check
            // finds the cached sizes equal and returns at once.
            checkScroller();
        }
    }

    private class SetHorizLoc implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            // The scrollbar's new value is used directly as the horizontal scroll location.
            setHorizLoc(event.getValue());
        }
    }

    private class SetVertLoc implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            // Same as the horizontal listener, for the vertical location.
            setVertLoc(event.getValue());
        }
    }
}
