/*
 * Wraps a Swing button that paints its own scrollbar-style face and runs a caller-supplied action
 * when clicked. The mouse press, release, move and exit handlers update the pressed flag and
 * request a repaint. Paint works out hover itself by testing the global pointer position against
 * the button bounds. The rounded-left flag only picks the border shape used on the next paint, and
 * the button's preferred size is a square derived from the standard icon height.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.icon.IconSize;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class SearchButton {

    private final MJButton fButton;
    private final Runnable fActionCode;

    /**
     * Read only in paint, and setting it triggers no repaint.
     */
    private boolean fRoundedOnLeft;
    /**
     * Set true on mouse press and false on release; paint shows the pressed look only while this
     * is true and the pointer is also over the button.
     */
    private boolean fPressed;

    public SearchButton(Icon icon, final Runnable actionCode) {
        fActionCode = actionCode;
        fButton = new MJButton(icon) {

            @Override
            public void paint(Graphics g) {

                final Graphics2D g2 = (Graphics2D) g.create();


                // Block scrollbar in background
                g2.setColor(getParent().getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());

                // Determine whether button is hovered by checking mouse location
                boolean isRollover = false;
                // Hover is recomputed on every paint from the screen pointer rather than from
                // rollover events; MouseInfo returns null when no mouse is present, which leaves
                // hover false.
                PointerInfo pointer = MouseInfo.getPointerInfo();
                if (pointer != null && pointer.getLocation() != null) {
                    isRollover = true;

                    Point pt = new Point(pointer.getLocation());
                    // Converts screen coordinates into this button's space so contains can test
                    // them against its bounds.
                    SwingUtilities.convertPointFromScreen(pt, this);
                    if (!contains(pt)) {
                        isRollover = false;
                    }
                }


                // Color entire button background
                g2.setColor(UIManager.getColor("control"));
                g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));


                // Only display regular scrollbar background and buttons in non-high-contrast mode
                if (!MJUtilities.isHighContrast()) {

                    // Top half of the scrollbar button for background
                    Shape topBackground = new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() / 2, 5, 5);
                    // Bottom half of the scrollbar button for background
                    Shape bottomBackground = new RoundRectangle2D.Double(-3, getHeight() / 2f, getWidth() + 2, (getHeight() - 1) / 2f, 5, 5);
                    // Bar in the top half of the scrollbar button
                    Shape topBar = new Rectangle2D.Double(-3, (getHeight() / 2f) - 3.5, getWidth() + 2, 2.5);
                    // Bar in the bottom half of the scrollbar button
                    Shape bottomBar = new Rectangle2D.Double(-3, (getHeight() / 2f), getWidth() + 2, 2.5);


                    GradientPaint topBackgroundPaint = null;
                    GradientPaint bottomBackgroundPaint = null;

                    // Pressed gradients need both the flag and hover, so a press that moves off
                    // the button is painted with the plain, non-hover colors.
                    if (fPressed && isRollover) {
                        // Choose appropriate gradient colors for pressed scrollbar button background
                        topBackgroundPaint = createVerticalGradient(topBackground.getBounds2D(), new Color(230, 240, 249), new Color(197, 208, 219));
                        bottomBackgroundPaint = createVerticalGradient(bottomBackground.getBounds2D(), new Color(158, 175, 186), new Color(193, 204, 212));
                    } else {
                        // Choose appropriate gradient colors for unpressed scrollbar button background
                        topBackgroundPaint = createVerticalGradient(topBackground.getBounds2D(), new Color(237, 239, 243), new Color(223, 228, 243));
                        if (isRollover) {
                            // Modify the above colors when the button is being hovered
                            bottomBackgroundPaint = createVerticalGradient(bottomBackground.getBounds2D(), new Color(193, 200, 220), new Color(231, 234, 241));
                        } else {
                            bottomBackgroundPaint = createVerticalGradient(bottomBackground.getBounds2D(), new Color(212, 218, 239), new Color(237, 240, 246));
                        }
                    }


                    Paint oldPaint = g2.getPaint();

                    // Paint the above shapes in the specified Paints
                    g2.setPaint(topBackgroundPaint);
                    g2.fill(topBackground);
                    g2.fill(topBar);
                    g2.setPaint(bottomBackgroundPaint);
                    g2.fill(bottomBackground);
                    g2.fill(bottomBar);

                    g2.setPaint(oldPaint);
                }

                // Determine border of button based on whether button is rounded on the left side
                Shape border = null;
                // With the flag set, the border starts at x 0 and runs past the right edge, so
                // only the left corners show rounded; otherwise it starts at x -3, so for a
                // 22-pixel-wide button it spans -3 to 21 and only the right corners show.
                if (fRoundedOnLeft) {
                    border = new RoundRectangle2D.Double(0, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                } else {
                    border = new RoundRectangle2D.Double(-3, 0, getWidth() + 2, getHeight() - 1, 5, 5);
                }

                // Thicken border for high contrast mode
                if (isRollover && MJUtilities.isHighContrast()) {
                    // The thicker stroke applies only in high-contrast mode while hovered;
                    // otherwise the stroke copied from the passed graphics is used.
                    g2.setStroke(new BasicStroke(2f));
                }

                // Choose appropriate border color based on whether button is pressed and hovered
                if (fPressed && isRollover) {
                    g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(113, 123, 146), UIManager.getColor("control")));
                    g2.draw(border);
                } else {
                    g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(168, 173, 185), UIManager.getColor("control")));
                    g2.draw(border);
                }

                // Paint the icon in the center of the button
                getIcon().paintIcon(this, g2, getWidth() / 2 - getIcon().getIconWidth() / 2, getHeight() / 2 - getIcon().getIconHeight() / 2);

                // Disposes only the copy made by create, leaving the caller's Graphics state
                // untouched.
                g2.dispose();
            }

            @Override
            public Dimension getPreferredSize() {
                // The square side is 11/8 of the standard icon height in integer math; a height of
                // 16 gives 176 / 8 = 22 pixels.
                int uniformButtonDimension = IconSize.getStandardHeight() * 11 / 8;
                return new Dimension(uniformButtonDimension, uniformButtonDimension);
            }
        };

        // Removing the border leaves no insets, so the painted face and the drawn outline fill the
        // full bounds.
        fButton.setBorder(null);

        fButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(MouseEvent e) {
                // Repaints on exit so that paint, which reads the pointer position, drops the
                // hover look.
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                fPressed = true;
                fButton.revalidate();
                fButton.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Release clears the flag whether or not the pointer is still over the button; the
                // click itself arrives through the action listener.
                fPressed = false;
                fButton.revalidate();
                fButton.repaint();
            }
        });

        fButton.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Do nothing
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Every move repaints because hover is not kept in a field; paint derives it from
                // the pointer each time.
                fButton.revalidate();
                fButton.repaint();
            }

        });

        fButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs the supplied action once per click; the event itself is not passed on.
				fActionCode.run();
			}
        });

    }

    public void setIcon(Icon icon) {
        // Paint centers whatever icon is set using integer halves, so a 16-pixel icon in a
        // 22-pixel button starts at 11 - 8 = 3.
        fButton.setIcon(icon);
        fButton.revalidate();
        fButton.repaint();
    }

    public void setToolTipText(String text) {
        fButton.setToolTipText(text);
    }

    public void setRoundedOnLeft(boolean roundedOnLeft) {
        // The new border shape appears only on the next paint.
        fRoundedOnLeft = roundedOnLeft;
    }

    public JComponent getComponent() {
        return fButton;
    }

    private static GradientPaint createVerticalGradient(
        Rectangle2D rectangle, Color topColor, Color bottomColor)
    {
        // The gradient runs straight down from the rectangle's top to its last pixel row, with
        // coordinates truncated to int; a top of 11 and a height of 10.5 give endpoints 11 and 20.
        return new GradientPaint(
            (int)rectangle.getX(), (int)rectangle.getY(), topColor,
            (int)rectangle.getX(), (int)(rectangle.getY() + rectangle.getHeight() - 1), bottomColor);
    }



}
