/*
 * Shows a short success notice centered over a chosen component: a box with a check mark and bold
 * text, painted on a glass pane. It stays fully opaque for 800 ms, then fades by 0.05 every 10 ms,
 * which takes about 20 ticks. After that it removes itself from the glass pane and runs an
 * optional continuation. fText, fRatio and fTimer are shared by showMessage, both timers and the
 * paint code. setComponent has to be called before showMessage, because both showMessage and paint
 * dereference fComponent. Calling showMessage again stops whichever timer is running and restarts
 * the notice at full opacity.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

public final class NotificationManager {

    /**
     * Minimum box width; longer text widens the box.
     */
    private static final int WIDTH = GuiUtils.scaleForDPI(PlatformInfo.isMacintosh() ? 220 : 200);
    private static final int HEIGHT = GuiUtils.scaleForDPI(100);

    private static final int CHECK_WIDTH = GuiUtils.scaleForDPI(40);
    private static final int CHECK_HEIGHT = GuiUtils.scaleForDPI(50);
    private static final int CHECK_MARGIN = GuiUtils.scaleForDPI(12);
    private static final float CHECK_THICKNESS = GuiUtils.scaleForDPI(5);

    private static final Font FONT = new MJLabel().getFont().deriveFont(Font.BOLD, GuiUtils.scaleForDPI(18));

    private final GlassPaneManager fGlassPane;
    private final GlassPaneWidget fWidget;
    /**
     * Null means nothing to draw; cleared once the fade ends.
     */
    private String fText;
    /**
     * Opacity from 1.0 down to 0, applied as the alpha of everything painted.
     */
    private double fRatio;
    private JComponent fComponent;
    /**
     * Holds the 800 ms hold timer first, then the repeating fade timer that replaces it.
     */
    private Timer fTimer;

    public NotificationManager(final GlassPaneManager glassPane) {
        fGlassPane = glassPane;
        fWidget = new GlassPaneWidget.AbstractGlassPaneWidget() {
            @Override
            public boolean contains(int x, int y) {
                // Reports no point as inside the widget, so it takes no part in mouse hit tests.
                return false;
            }

            @Override
            public void paint(Component component, Graphics2D g) {
                if (!fComponent.isShowing()) {
                    return;
                }
                if (fRatio > 0 && fText != null) {
                    // The antialiasing hint and composite are saved here and restored at the end,
                    // so the shared Graphics is left as it was found.
                    final Object savedHint = g.getRenderingHint(
                        RenderingHints.KEY_ANTIALIASING);
                    final Composite savedComposite = g.getComposite();
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_ON);
                    g.setColor(new Color(150, 150, 150));
                    g.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, (float) fRatio));

                    final Point location = fComponent.getLocation();
                    // Converts the component's location from its parent's coordinates into glass
                    // pane coordinates, so the box is centered over the component in the space
                    // where it is painted.
                    final Point point = SwingUtilities.convertPoint(
                        fComponent.getParent(), location, fGlassPane.getPane());
                    final double centerX = point.getX() + fComponent.getWidth() / 2;
                    final double centerY = point.getY() + fComponent.getHeight() / 2;

                    g.setFont(FONT);

                    // Just makes sure the text fits.
                    final int textWidth = (int) g.getFontMetrics()
                        .getStringBounds(fText, g).getWidth();
                    // Keeps 8 pixels of slack around the text: text 250 wide gives a 258-wide box,
                    // while short text keeps WIDTH.
                    final int width = Math.max(textWidth + 8, WIDTH);
                    final double x = centerX - width / 2;
                    final double y = centerY - HEIGHT / 2;
                    final Shape shape = PlatformInfo.isMacintosh() ?
                        new RoundRectangle2D.Double(
                        (int) x, (int) y, width, HEIGHT, 16, 16) :
                        new Rectangle2D.Double(
                        (int) x, (int) y, width, HEIGHT);
                    g.setColor(GuiDefaults.SUCCESS_NOTIFICATION_BACKGROUND);
                    g.fill(shape);
                    if (!PlatformInfo.isMacintosh()) {
                        g.setColor(new Color(150, 150, 150));
                        g.setStroke(new BasicStroke(2));
                        g.draw(shape);
                    }
                    g.setColor(PlatformInfo.isMacintosh() ? Color.WHITE : new Color(100, 100, 100));
                    // Centers the text horizontally and places its baseline 4 pixels plus the font
                    // descent above the box bottom, under the check mark.
                    g.drawString(fText, (float) (centerX - textWidth / 2),
                                 (float) (shape.getBounds().getY() +
                                          shape.getBounds().getHeight() -
                                          g.getFontMetrics().getDescent() -
                                          4));
                    g.setStroke(new BasicStroke(CHECK_THICKNESS,
                                                BasicStroke.CAP_ROUND,
                                                BasicStroke.JOIN_ROUND));

                    // Both check strokes start at the vertex CHECK_MARGIN + CHECK_HEIGHT below the
                    // box top. With unscaled values (margin 12, height 50, width 40), the vertex
                    // is 62 below the top, the left arm ends at (-20, 37) and the right arm at
                    // (+20, 12).
                    g.draw(new Line2D.Double(
                        centerX,
                        shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT,
                        centerX - CHECK_WIDTH / 2,
                        shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT / 2));

                    g.draw(new Line2D.Double(
                        centerX,
                        shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT,
                        centerX + CHECK_WIDTH / 2,
                        shape.getBounds().getY() + CHECK_MARGIN));
                    g.setComposite(savedComposite);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       savedHint);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }
        };
    }

    public void setComponent(final JComponent component) {
        fComponent = component;
    }

    public void showMessage(final String message) {
        showMessage(message, null);
    }

    public void showMessage(final String message,
                            final @Nullable Runnable continuation) {
        fText = message;
        fRatio = 1.0;
        // Stops any hold or fade still running, so an older notice can't keep fading or remove the
        // widget.
        if (fTimer != null) {
            fTimer.stop();
        }
        fGlassPane.add(fWidget);
        fComponent.revalidate();
        fComponent.repaint();
        // Fires once after 800 ms and swaps in the fade timer.
        fTimer = new Timer(800, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fTimer = new Timer(10, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Floating-point steps of 0.05 reach zero after about 20 ticks, so the
                        // test is <= rather than ==.
                        fRatio -= 0.05;
                        fComponent.revalidate();
                        fComponent.repaint();
                        // When fully faded, removes the widget, clears the text and timer, then
                        // runs the continuation, if any.
                        if (fRatio <= 0) {
                            fGlassPane.remove(fWidget);
                            fText = null;
                            fTimer.stop();
                            fTimer = null;
                            if (continuation != null) {
                                continuation.run();
                            }
                        }
                    }
                });
                fTimer.setRepeats(true);
                fTimer.start();
            }
        });
        fTimer.setRepeats(false);
        fTimer.start();
    }
}
