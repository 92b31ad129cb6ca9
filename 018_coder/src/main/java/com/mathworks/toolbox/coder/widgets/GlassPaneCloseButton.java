/*
 * Draws a round 24-pixel close button on a glass pane, anchored near the top-right corner of a
 * host component, and runs a supplied callback when it is clicked. The constructor registers the
 * widget with the glass pane manager and listens to the host's move, resize, show and hide events
 * to keep the button's shape and visibility current. It also starts a 20 ms timer that repaints
 * the glass pane, so the button's opacity follows the mouse. paint reads the shape built by
 * regenerateShape, and contains, getBounds and mouseClicked let the manager hit-test the button
 * and dispatch clicks to it. close runs the callback and then dispose, which stops the timer and
 * removes both the widget and the host listener.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.GlassPaneWidget;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

/**
 * Displays a small glossy close button smack dab in the top right. Used to close glass pane widgets.
 */
public final class GlassPaneCloseButton implements GlassPaneWidget {
    private final GlassPaneManager fGlassPane;
    private final Runnable fCloseRunnable;
    private final Component fHostComponent;
    private final ComponentListener fComponentListener;
    private final Timer fHoverTimer;
    /**
     * Offset of the button's top-left corner from the host's top-right corner. The default (-48,
     * 6) puts the 24-pixel button 48 px left of the right edge and 6 px below the top, so it ends
     * 24 px short of the edge.
     */
    private final Dimension fOffset;
    private final String fTooltip;

    /**
     * Changed only by the host's shown and hidden events. It starts false, so the button paints
     * until the host reports being hidden.
     */
    private boolean fHidden;
    /**
     * Current button shape in glass pane coordinates, replaced as a whole each time
     * regenerateShape runs.
     */
    private RoundRectangle2D.Double fButton;

    public GlassPaneCloseButton(final GlassPaneManager glassPane,
                                final Component toDecorate,
                                final Runnable closeRunnable,
                                @Nullable final String tooltip,
                                @Nullable final Dimension offset) {
        fGlassPane = glassPane;
        fCloseRunnable = closeRunnable;
        fHostComponent = toDecorate;
        fTooltip = tooltip;
        fOffset = offset != null ? offset : new Dimension(-48, 6);
        // The widget is registered before fButton exists; contains and getBounds tolerate a null
        // shape.
        fGlassPane.add(this);

        // Catch widget resizing events.
        fComponentListener = createComponentListener();
        // The listener is kept in a field so that dispose can remove this exact instance.
        fHostComponent.addComponentListener(fComponentListener);

        // Regenerate the button shape information.
        regenerateShape();

        // Animate!
        fHoverTimer = new Timer(20, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fGlassPane.repaint();
            }
        });
        // The glass pane is repainted every 20 ms even when nothing else changes, because paint
        // reads the pointer position directly rather than reacting to mouse events.
        fHoverTimer.setRepeats(true);
        // The timer keeps running until dispose stops it.
        fHoverTimer.start();
    }

    public GlassPaneCloseButton(final GlassPaneManager glassPane,
                                final Component componentToDecorate,
                                final Runnable runOnClose,
                                @Nullable final String tooltip) {
        // Passing null selects the default offset.
        this(glassPane, componentToDecorate, runOnClose, tooltip, null);
    }

    /**
     * Moves and resizes recompute the shape; show and hide only flip fHidden, and the running
     * timer picks the change up on its next repaint.
     */
    private ComponentListener createComponentListener() {
        return new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                regenerateShape();
            }

            public void componentMoved(ComponentEvent e) {
                regenerateShape();
            }

            public void componentShown(ComponentEvent e) {
                fHidden = false;
            }

            public void componentHidden(ComponentEvent e) {
                fHidden = true;
            }
        };
    }

    //=========================================
    // Calculations

    /**
     * Computes the button shape in glass pane coordinates, relative to the host component.
     */
    private void regenerateShape() {
        // The location is assumed to be the top left corner of the button rectangle.
        Point hostLocation = fHostComponent.getLocation();
        // getLocation is relative to the host's parent, so the point is mapped from the parent's
        // coordinate space into the glass pane's.
        hostLocation = SwingUtilities.convertPoint(fHostComponent.getParent(), hostLocation, fGlassPane.getPane());
        // Example: a host at (100, 50) in the glass pane, 300 px wide, with the default offset,
        // gives a button top-left of (352, 56).
        Point2D buttonLocation = new Point2D.Double(hostLocation.getX() + fHostComponent.getWidth() + fOffset.getWidth(),
                                                    hostLocation.getY() + fOffset.getHeight());

        // The dimensions of the button always stay the same.
        Dimension size = new Dimension(24, 24);
        // Arc width and height equal the full size, so the rounded rectangle is a circle 24 px
        // across.
        fButton = new RoundRectangle2D.Double(buttonLocation.getX(), buttonLocation.getY(), size.getWidth(), size.getHeight(),
                                              size.getWidth(), size.getHeight());
    }

    //=========================================
    // Lifecycle management

    public void close() {
        // The callback may be null; dispose runs in either case.
        if (fCloseRunnable != null) {
            fCloseRunnable.run();
        }
        dispose();
    }

    public void dispose() {
        // The timer is stopped first so that no more repaints are scheduled for a widget that is
        // being removed.
        fHoverTimer.stop();
        fGlassPane.remove(this);
        fHostComponent.removeComponentListener(fComponentListener);
    }

    //=========================================
    // Glass pane overrides

    @Nullable
    public String getTooltip(Point p) {
        // The same tooltip, possibly null, is returned for every point.
        return fTooltip;
    }

    public void paint(final Component component, final Graphics2D graphics) {
        if (fHidden) {
            return;     // bail out
        }

        // Figure out the opacity of the button. More translucent as the mouse gets further away.
        double opacity = 0.6;
        // With no pointer info, the opacity stays at its 0.6 floor.
        PointerInfo info = MouseInfo.getPointerInfo();
        if (info != null) {
            Point p = info.getLocation();
            if (p != null) {
                SwingUtilities.convertPointFromScreen(p, component);
                // convertPointFromScreen changes p in place. Opacity is max(0.6, 1 -
                // distance/500): 1.0 at the button's centre, 0.8 at 100 px away, and 0.6 at 200 px
                // or more.
                opacity = Math.max(0.6, 1 - p.distance(new Point((int) fButton.getBounds().getCenterX(),
                                                                 (int) fButton.getBounds().getCenterY())) / 500);
            }
        }

        // Turn opacity all up in this graphics context.
        final Composite originalComposite = graphics.getComposite();
        // The previous composite and antialiasing hint are saved above so they can be restored at
        // the end.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) opacity));
        final Object antiAlias = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Draw some shadows
        final double originalOpacity = opacity;
        final double decreasePerStep = 0.5;

        // Two shadow rings are drawn, shifted 0.5 px and then 1.0 px down and right. Each ring is
        // the shifted circle minus the button itself, and its outline is stroked. The opacity
        // halves at each step, so a base of 0.8 gives 0.4 and then 0.2, with a floor of 0.01.
        for (int stepWorthOfShadow = 1; stepWorthOfShadow < 3; stepWorthOfShadow++) {
            final Area dropShadow = new Area(new RoundRectangle2D.Double(fButton.getX() + (((double) stepWorthOfShadow) / 2.0),
                                                                         fButton.getY() + (((double) stepWorthOfShadow) / 2.0),
                                                                         fButton.getWidth(), fButton.getHeight(),
                                                                         fButton.getWidth(), fButton.getHeight()));
            dropShadow.subtract(new Area(fButton));

            opacity = opacity - (opacity * decreasePerStep);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0.01, opacity)));
            graphics.draw(dropShadow);
        }

        // Reset opacity for the best parts of our close button.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) originalOpacity));

        // Draw white ring
        graphics.setColor(Color.WHITE);
        // The white disk fills the whole 24 px. The black disk below is inset 3 px on each side,
        // 18 px across, which leaves a 3 px white ring.
        graphics.fill(fButton);

        // Draw dark ring
        graphics.setColor(Color.BLACK);
        final Rectangle2D bounds = fButton.getBounds();
        final RoundRectangle2D.Double midBlack = new RoundRectangle2D.Double(bounds.getX() + 3,
                                                                             bounds.getY() + 3,
                                                                             bounds.getWidth() - 6,
                                                                             bounds.getHeight() - 6,
                                                                             bounds.getWidth() - 6,
                                                                             bounds.getHeight() - 6);
        graphics.fill(midBlack);

        // Draw X
        graphics.setColor(Color.WHITE);
        graphics.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // bounds comes from getBounds, an integer rectangle. For 24 px the strokes run from offset
        // 8 to offset 15 on both axes, which keeps the X inside the black disk.
        final Line2D.Double line1 = new Line2D.Double(bounds.getX() + 8,
                                                      bounds.getY() + 8,
                                                      bounds.getX() + bounds.getWidth() - 9,
                                                      bounds.getY() + bounds.getHeight() - 9);
        graphics.draw(line1);
        final Line2D.Double line2 = new Line2D.Double(bounds.getX() + 8,
                                                      bounds.getY() + bounds.getHeight() - 9,
                                                      bounds.getX() + bounds.getWidth() - 9,
                                                      bounds.getY() + 8);
        graphics.draw(line2);

        // Reset the composite back how it was.
        graphics.setComposite(originalComposite);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias);
    }

    public boolean contains(final int x, final int y) {
        // The point is tested in glass pane coordinates; before a shape exists, nothing is hit.
        return fButton != null && fButton.contains(x, y);
    }

    public void mouseClicked(MouseEvent e) {
        // Any click that reaches this widget closes it.
        close();
    }

    @Nullable
    public Rectangle getBounds() {
        // Before a shape exists, an empty rectangle at the origin is returned.
        return fButton != null ? fButton.getBounds() : new Rectangle(0, 0, 0, 0);
    }
}
