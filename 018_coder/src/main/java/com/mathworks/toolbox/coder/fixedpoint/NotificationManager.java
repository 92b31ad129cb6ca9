/*
 * Shows a short text with a drawn check mark in a box centered over a chosen component, painted by
 * a glass-pane widget, and then fades it out. showMessage sets the text and full opacity, adds the
 * widget and starts a one-shot 800 ms timer. That timer starts a repeating 10 ms timer, which
 * lowers the opacity by 0.05 each tick and repaints; when the opacity reaches zero, it removes the
 * widget and clears the text. setComponent must be called before showMessage, because both the
 * repaint calls and the painting use the component.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJLabel;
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

/**
 * This class keeps track of showing a fading notification message centered over a component.
 */
public final class NotificationManager {

    private final GlassPaneManager fGlassPane;
    private final GlassPaneWidget fWidget;
    private String fText;
    /**
     * Current opacity, from 1.0 down to 0.0, used as the alpha of the paint composite; the widget
     * draws nothing at 0 or below.
     */
    private double fRatio;

    private JComponent fComponent;
    /**
     * Holds whichever timer is active, first the delay and then the fade, so a new showMessage can
     * stop it.
     */
    private Timer fTimer;

    private static final int WIDTH = PlatformInfo.isMacintosh() ? 220 : 200;
    private static final int HEIGHT = 100;

    /**
     * Check mark geometry in pixels, measured down from the box's top edge plus CHECK_MARGIN.
     */
    private static final int CHECK_WIDTH = 40;
    private static final int CHECK_HEIGHT = 50;
    private static final int CHECK_MARGIN = 12;
    private static final float CHECK_THICKNESS = 5.0f;

    private static final Font FONT = new MJLabel().getFont().deriveFont(Font.BOLD, 18.0f);

    public NotificationManager(GlassPaneManager glassPane) {
        fGlassPane = glassPane;
        fWidget = new GlassPaneWidget() {

            @Override
            public void paint(Component c, Graphics2D g) {
                if (fRatio > 0.0 && fText != null) {
                    // The antialiasing hint and composite are saved here and restored at the end,
                    // so later painting on the same Graphics2D keeps them.
                    Object prevAntiAliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                    Composite prevComposite = g.getComposite();

                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g.setColor(new Color(150, 150, 150));
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) fRatio));

                    Point loc = fComponent.getLocation();
                    // Converts the component's location from its parent's coordinates to the glass
                    // pane's, where the widget paints.
                    loc = SwingUtilities.convertPoint(fComponent.getParent(), loc, fGlassPane.getPane());

                    // Center of the component in glass-pane coordinates; getWidth() / 2 is integer
                    // division, so a 301-pixel-wide component at x 10 gives cx 160.
                    double cx = loc.getX()+ fComponent.getWidth() / 2;
                    double cy = loc.getY() + fComponent.getHeight() / 2;

                    Shape shape;
                    if (PlatformInfo.isMacintosh()) {
                        // On Mac the box is 220 x 100 with rounded corners; elsewhere it is a 200
                        // x 100 rectangle. Both are centered on (cx, cy).
                        shape = new RoundRectangle2D.Double((int) (cx - WIDTH / 2), (int) (cy - HEIGHT / 2), WIDTH, HEIGHT, 16, 16);
                    } else {
                        shape = new Rectangle2D.Double((int) (cx - WIDTH / 2), (int) (cy - HEIGHT / 2), WIDTH, HEIGHT);
                    }

                    if (PlatformInfo.isMacintosh()) {
                        g.setColor(new Color(150, 150, 150));
                    } else {
                        g.setColor(new Color(230, 255, 230));
                    }
                    g.fill(shape);

                    if (!PlatformInfo.isMacintosh()) {
                        g.setColor(new Color(150, 150, 150));
                        g.setStroke(new BasicStroke(2.0f));
                        g.draw(shape);
                    }

                    g.setFont(FONT);
                    g.setColor(PlatformInfo.isMacintosh() ? Color.WHITE : new Color(100, 100, 100));

                    int width = (int) (g.getFontMetrics().getStringBounds(fText, g).getWidth());
                    // The text is centered horizontally, and its baseline sits the font descent
                    // plus 4 pixels above the box's bottom edge.
                    g.drawString(fText, (float) (cx - width / 2), (float)
                            (shape.getBounds().getY() + shape.getBounds().getHeight() - g.getFontMetrics().getDescent() - 4.0));

                    g.setStroke(new BasicStroke(CHECK_THICKNESS, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    // Two strokes form the check: from the bottom point (cx, top+62) up-left to
                    // (cx-20, top+37), and up-right to (cx+20, top+12).
                    g.draw(new Line2D.Double(cx, shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT, cx - CHECK_WIDTH / 2, shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT / 2));
                    g.draw(new Line2D.Double(cx, shape.getBounds().getY() + CHECK_MARGIN + CHECK_HEIGHT, cx + CHECK_WIDTH / 2, shape.getBounds().getY() + CHECK_MARGIN));

                    g.setComposite(prevComposite);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevAntiAliasing);
                }
            }

            @Override
            public boolean contains(int x, int y) {
                return false;
            }

            @Override
            public void mouseClicked(MouseEvent e) { }
        };
    }

    public void setComponent(JComponent component) {
        fComponent = component;
    }

    public void showMessage(String text) {
        fText = text;
        fRatio = 1.0;

        // Stops a running delay or fade, so a message shown during a fade restarts at full opacity
        // for another 800 ms.
        if (fTimer != null) {
            fTimer.stop();
        }

        fGlassPane.add(fWidget);
        fComponent.revalidate();
        fComponent.repaint();

        fTimer = new Timer(800, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                fTimer = new Timer(10, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {

                        // At 0.05 per 10 ms tick, the fade takes about 20 ticks, roughly 200 ms
                        // after the 800 ms delay.
                        fRatio -= 0.05;

                        fComponent.revalidate();
                        fComponent.repaint();

                        if (fRatio <= 0.0) {
                            fGlassPane.remove(fWidget);
                            fText = null;

                            // Clearing fTimer means the next showMessage has no timer to stop.
                            fTimer.stop();
                            fTimer = null;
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
