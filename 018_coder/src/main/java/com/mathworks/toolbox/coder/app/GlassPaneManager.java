/*
 * Draws lightweight widgets over a root pane by installing its own glass pane, and routes
 * hit-testing, clicks and tooltips to those widgets. Widgets work in coordinates offset by the
 * root pane's location: every event point is shifted by fRootTranslation, and the painting
 * graphics are shifted back, while a component listener keeps that offset current. The glass pane
 * is visible only while widgets exist and no Blocker is open. Adding a freeze-frame widget
 * installs a toolkit-wide mouse listener that consumes mouse events landing outside the root pane,
 * and removing the last such widget uninstalls it.
 */
package com.mathworks.toolbox.coder.app;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class GlassPaneManager {

    /**
     * Instance exposed to tests through getTestingInstance; it is set and cleared under the class
     * lock.
     */
    private static GlassPaneManager sTestingSingleton;

    private final JRootPane fRootPane;
    /**
     * Registered widgets, each wrapped with its freeze flag and last painted bounds. WidgetContext
     * uses identity equality, so adding the same widget twice keeps two entries.
     */
    private final Set<WidgetContext> fWidgets;
    private final List<Blocker> fBlockers;
    /**
     * The root pane's x and y within its parent. This offset is added to glass-pane event points
     * and subtracted when painting, and the root pane listener updates it in place.
     */
    private final Point fRootTranslation;
    private final AWTEventListener fAwtListener;
    /**
     * Text of the tooltip under the mouse, or null when there is none. While it is non-null, the
     * glass pane claims every mouse point.
     */
    private String fTooltip;

    public GlassPaneManager(final JRootPane rootPane) {
        fRootPane = rootPane;
        fWidgets = new HashSet<WidgetContext>();
        fBlockers = new LinkedList<Blocker>();

        // Glass pane coordinates are offset by the root pane location
        fRootTranslation = new Point(fRootPane.getX(), fRootPane.getY());
        fAwtListener = createInterceptingListener();
        fRootPane.addComponentListener(createRootPaneListener());
        fRootPane.setGlassPane(new JComponent() {
            @Override
            public void paintComponent(final Graphics g) {
                // Undo the root pane offset before painting the widgets
                g.translate((int)-fRootTranslation.getX(), (int)-fRootTranslation.getY());
                paintNormally((Graphics2D)g, (JComponent)fRootPane.getGlassPane());
            }

            @Override
            public boolean contains(int x, int y) {
                // Converts to widget coordinates; e.g. with the root pane at (0,40), the point
                // (10,5) is tested as (10,45).
                x = (int)(x + fRootTranslation.getX());
                y = (int)(y + fRootTranslation.getY());
                for (final GlassPaneWidget widget : iterableWidgets()) {
                    if (widget.contains(x, y)) {
                        return true;
                    }
                }
                // Returning false lets Swing deliver mouse events to the components under the
                // glass pane. The pane therefore only intercepts over widgets or while a tooltip
                // is shown.
                return fTooltip != null;
            }

            @Override
            public String getToolTipText(final MouseEvent event) {
                return fTooltip != null ? fTooltip : super.getToolTipText(event);
            }
        });

        fRootPane.getGlassPane().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                final int clickX = (int)(event.getX() + fRootTranslation.getX());
                final int clickY = (int)(event.getY() + fRootTranslation.getY());
                // Every widget containing the point receives the click, not only the first one,
                // and the event is consumed once any widget takes it.
                for (final GlassPaneWidget widget : iterableWidgets()) {
                    if (widget.contains(clickX, clickY)) {
                        widget.mouseClicked(event);
                        event.consume();
                    }
                }
            }
        });

        fRootPane.getGlassPane().addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(final MouseEvent event) {
                final int x = (int)(event.getX() + fRootTranslation.getX());
                final int y = (int)(event.getY() + fRootTranslation.getY());
                final Point glassPoint = new Point(x, y);
                // Reset before the scan so a stale tooltip is dropped when the mouse leaves every
                // widget.
                fTooltip = null;
                // The first widget in set iteration order that has a tooltip and contains the
                // point wins. The order among overlapping widgets is not fixed.
                for (final GlassPaneWidget widget : iterableWidgets()) {
                    final String tooltip = widget.getTooltip(glassPoint);
                    if ((tooltip != null) && widget.contains(x, y)) {
                        fTooltip = tooltip;
                        // A synthetic move event in glass-pane coordinates prompts the shared
                        // ToolTipManager to show or update the glass pane's tooltip.
                        ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(
                            fRootPane.getGlassPane(), 0, 0, 0, event.getX(), event.getY(), 0, false));
                        break;
                    }
                }
                if (fTooltip == null) {
                    hideTooltip();
                }
            }

            @Override
            public void mouseExited(final MouseEvent event) {
                hideTooltip();
            }
        });
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GlassPaneManager setAsTestingSingleton() {
        synchronized (GlassPaneManager.class) {
            sTestingSingleton = this;

            return this;
        }
    }

    public void dispose() {
        synchronized (GlassPaneManager.class) {
            // Clears the testing singleton only if it still refers to this instance, leaving any
            // other registered manager in place.
            if (this.equals(sTestingSingleton)) {
                sTestingSingleton = null;
            }
        }
    }

    /**
     * Turning the shared ToolTipManager off dismisses any tooltip being shown. It is turned back
     * on only if it was on before, so a globally disabled manager stays disabled.
     */
    private void hideTooltip() {
        fTooltip = null;
        final ToolTipManager manager = ToolTipManager.sharedInstance();
        final boolean isEnabled = manager.isEnabled();
        manager.setEnabled(false);
        if (isEnabled) {
            manager.setEnabled(true);
        }
    }

    private ComponentListener createRootPaneListener() {
        // Every resize, move, show or hide event re-reads the root pane location and repaints,
        // keeping event and paint offsets in step with the layout.
        return new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent event) {
                resetTranslation();
            }

            @Override
            public void componentMoved(final ComponentEvent event) {
                resetTranslation();
            }

            @Override
            public void componentShown(final ComponentEvent event) {
                resetTranslation();
            }

            @Override
            public void componentHidden(final ComponentEvent event) {
                resetTranslation();
            }

            private void resetTranslation() {
                fRootTranslation.setLocation(fRootPane.getX(), fRootPane.getY());
                repaint();
            }
        };
    }

    public void repaint() {
        getPane().revalidate();
        getPane().repaint();
    }

    public void repaint(final GlassPaneWidget widget) {
        // Repaints only the area this widget covers now and covered last time, instead of the
        // whole pane.
        paintEfficiently((JComponent)fRootPane.getGlassPane(), widget);
    }

    public Component getPane() {
        return fRootPane.getGlassPane();
    }

    /**
     * While any Blocker is alive, the glass pane stays hidden, so widgets neither paint nor catch
     * events. Several blockers can be open at once.
     */
    public class Blocker {

        private Blocker() {
            fBlockers.add(this);
            fRootPane.getGlassPane().setVisible(false);
        }

        public void dispose() {
            hideTooltip();
            fBlockers.remove(this);
            // The pane reappears only when the last blocker is gone and widgets remain.
            if (fBlockers.isEmpty() && !fWidgets.isEmpty()) {
                fRootPane.getGlassPane().setVisible(true);
            }
        }
    }

    public Blocker createBlocker() {
        return new Blocker();
    }

    public void add(final GlassPaneWidget widget) {
        add(widget, false);
    }

    /**
     * Adding while a blocker is open registers the widget but leaves the pane hidden until all
     * blockers are disposed.
     */
    public void add(final GlassPaneWidget widget, final boolean freezeFrame) {
        final boolean wasFreezeFrames = isFreezeFrame();
        fWidgets.add(new WidgetContext(widget, freezeFrame));
        if (fBlockers.isEmpty()) {
            fRootPane.getGlassPane().setVisible(true);
        }
        // The global listener is installed only on the change from no freeze-frame widget to one,
        // so it is never registered twice.
        if (freezeFrame && !wasFreezeFrames) {
            Toolkit.getDefaultToolkit().addAWTEventListener(fAwtListener,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        }
    }

    public void remove(final GlassPaneWidget widget) {
        final boolean wasFreezeFrames = isFreezeFrame();
        final Iterator<WidgetContext> iter = fWidgets.iterator();
        while (iter.hasNext()) {
            // Every entry for the widget is removed, including duplicates from repeated add calls.
            if (iter.next().getWidget().equals(widget)) {
                iter.remove();
            }
        }
        // The pane is hidden when no widgets remain, whether or not blockers are open.
        if (fWidgets.isEmpty()) {
            fRootPane.getGlassPane().setVisible(false);
        }
        // The listener is removed only when the last freeze-frame widget goes, mirroring add.
        if (wasFreezeFrames && !isFreezeFrame()) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtListener);
        }
        hideTooltip();
    }

    private List<GlassPaneWidget> iterableWidgets() {
        // Copies the widgets so that callbacks run during iteration can add or remove widgets
        // without disturbing the set being walked.
        final List<GlassPaneWidget> list = new LinkedList<GlassPaneWidget>();
        for (final WidgetContext context : fWidgets) {
            list.add(context.getWidget());
        }
        return list;
    }

    private boolean isFreezeFrame() {
        for (final WidgetContext context : fWidgets) {
            if (context.isFreezeFrame()) {
                return true;
            }
        }
        return false;
    }

    private AWTEventListener createInterceptingListener() {
        return new AWTEventListener() {
            @Override
            public void eventDispatched(final AWTEvent event) {
                if (event instanceof MouseEvent) {
                    final MouseEvent mEvent = (MouseEvent)event;
                    final Component source = mEvent.getComponent();
                    // Events from components inside the root pane pass through. Others are
                    // converted into root pane coordinates and consumed when they land outside its
                    // bounds, so only the root pane stays interactive.
                    if (!SwingUtilities.isDescendingFrom(source, fRootPane)) {
                        final Point parentPt = SwingUtilities.convertPoint(
                            source, mEvent.getPoint(), fRootPane);
                        if (!fRootPane.contains(parentPt)) {
                            ((MouseEvent)event).consume();
                        }
                    }
                }
            }
        };
    }

    private WidgetContext getWidgetContext(final GlassPaneWidget widget) {
        for (final WidgetContext context : fWidgets) {
            if (widget.equals(context.getWidget())) {
                return context;
            }
        }
        return null;
    }

    /**
     * Select just those parts that will be affected by repainting creating rectangles that union the new and old
     * bounds (in case the widget is shrinking) of the widget.
     */
    private void paintEfficiently(final JComponent glassPane, final GlassPaneWidget widget) {
        final RepaintManager rm = RepaintManager.currentManager(glassPane);
        final Collection<Rectangle> rects = new LinkedList<Rectangle>();
        // Widgets not registered here are ignored.
        final WidgetContext context = getWidgetContext(widget);
        if (context == null) {
            return;
        }
        final Rectangle rect = context.getWidget().getBounds();
        if (rect != null) {
            if (context.getStoredBounds() == null) {
                // With no previous bounds, only the current area needs painting.
                rects.add(rect);
            }
            else {
                // Overlapping old and new bounds are merged into one rectangle; e.g. old
                // (10,10,20,20) and new (25,10,20,20) give (10,10,35,20). Disjoint bounds are
                // painted separately, so the space between them is not redrawn.
                if (context.getStoredBounds().intersects(rect)) {
                    rects.add(rect.union(context.getStoredBounds()));
                }
                else {
                    rects.add(rect);
                    rects.add(context.getStoredBounds());
                }
            }
        }
        else if (context.getStoredBounds() != null) {
            // A widget that now reports null bounds still has its old area repainted, so its last
            // image is erased.
            rects.add(context.getStoredBounds());
        }
        // Stored before painting so the next call compares against these bounds.
        context.setStoredBounds(rect);
        if (!rects.isEmpty()) {
            // Pending dirty regions of the glass pane are discarded, because the areas that matter
            // are painted synchronously below.
            rm.markCompletelyClean(glassPane);
            for (final Rectangle excludeRect : rects) {
                final Rectangle paintRect = new Rectangle(excludeRect);
                // Shifts from widget coordinates into glass-pane coordinates; with the root pane
                // at (5,5), the merged (10,10,35,20) is painted at (5,5,35,20).
                paintRect.translate((int)-fRootTranslation.getX(), (int)-fRootTranslation.getY());
                glassPane.paintImmediately(paintRect);
            }
        }
    }

    private void paintNormally(final Graphics2D componentGraphics, final JComponent gPane) {
        for (final GlassPaneWidget widget : iterableWidgets()) {
            // Each widget paints on its own Graphics copy, which is disposed afterwards, so
            // transforms or clips it sets do not affect the next widget.
            final Graphics2D g2 = (Graphics2D)componentGraphics.create();
            widget.paint(gPane, g2);
            g2.dispose();
        }
    }


    public Rectangle getFirstWidgetRect() {
        if (fWidgets.isEmpty()) {
            return null;
        }

        // Returns the first widget in set iteration order, which is not fixed, or null when no
        // widgets are registered.
        return fWidgets.iterator().next().getWidget().getBounds();
    }


    public static GlassPaneManager getTestingInstance() {
        return sTestingSingleton;
    }


    private class WidgetContext {

        private final GlassPaneWidget fWidget;
        private final boolean fFreezeFrame;
        private Rectangle fStoredBounds;

        WidgetContext(final GlassPaneWidget widget, final boolean freezeFrame) {
            fWidget = widget;
            fFreezeFrame = freezeFrame;
            // The bounds at registration serve as the previous area for the first efficient
            // repaint.
            setStoredBounds(widget.getBounds());
        }

        GlassPaneWidget getWidget() {
            return fWidget;
        }

        boolean isFreezeFrame() {
            return fFreezeFrame;
        }

        Rectangle getStoredBounds() {
            return fStoredBounds;
        }

        void setStoredBounds(Rectangle storedBounds) {
            fStoredBounds = storedBounds;
        }
    }
}
