/*
 * Shows one PopupBarContent at a time in a panel whose preferred height is scaled by an animated
 * fraction, so the bar grows from zero to full height and shrinks back. update swaps in new
 * content and hands it a newly built close button that collapses the bar. extend and collapse each
 * restart a Swing timer that moves the fraction by 0.18 on Mac or 0.36 elsewhere on every tick.
 * Once fully open, the content's activate runs later on the event thread; collapse calls the
 * content's close at once and can run a callback when fully shut. The fraction, the timer and the
 * current content are shared by all these calls, and the timer fires on the event thread.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Bar that slides open and closed to show a {@link PopupBarContent} with a close button.
 */
public final class PopupBar {

    /**
     * The single panel handed out by getComponent; update replaces its children but never the
     * panel, so callers can embed it once and keep it.
     */
    private final PanelComponent fComponent = new PanelComponent();

    /**
     * Null until the first update; collapse checks for null, but the end of extend calls activate
     * without a check, so extend should follow an update.
     */
    private PopupBarContent fContent;

    /**
     * Only one content component is ever shown, because the old one is removed first; the extended
     * fraction is untouched, so swapping content while open keeps the bar open and revalidate
     * recomputes its height from the new component.
     */
    public void update(PopupBarContent content) {
        fContent = content;
        fComponent.removeAll();
        // A fresh close button is made on every update with the new content's text; clicking it
        // collapses this bar.
        fComponent.add(fContent.createComponent(new CloseButton(fContent.getCloseButtonText())));
        fComponent.revalidate();
        fComponent.repaint();
    }

    public PopupBarContent getContent() {
        return fContent;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void extend() {
        fComponent.extend();
    }

    public void collapse() {
        fComponent.collapse();
    }

    public boolean isExtended() {
        return fComponent.isExtended();
    }

    private class PanelComponent extends MJPanel {

        /**
         * Runs from 0.0 (closed) to 1.0 (fully open) and starts at 0, so a new bar has zero
         * preferred height.
         */
        private double fExtendedPercent;
        /**
         * Non-null only while an animation runs; stopping it before starting another keeps two
         * timers from pushing the fraction in opposite directions.
         */
        private Timer fTimer;

        PanelComponent() {
            setLayout(new BorderLayout(0, 0));
        }

        @Override
        public void paintComponent(Graphics g) {
            // Painting goes to a copy of the graphics, disposed after the fill, so the paint
            // setting does not carry over to the children painted afterwards.
            final Graphics2D g2 = (Graphics2D) g.create();
            if (PlatformInfo.isMacintosh()) {
                g2.setPaint(new GradientPaint(0, 0, new Color(235, 235, 235), 0, getHeight(), new Color(219, 219, 219)));
            } else {
                g2.setColor(HintPopupFrame.BACKGROUND);
            }
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension size = super.getPreferredSize();
            // Width is kept and height is scaled and truncated: a natural height of 40 at fraction
            // 0.36 gives 14 pixels.
            return new Dimension(size.width, (int) (size.height*fExtendedPercent));
        }

        public boolean isExtended() {
            // Any fraction above zero counts, so a bar that is still opening or closing reports as
            // extended.
            return fExtendedPercent > 0.0;
        }

        public void extend() {
            if (fTimer != null) fTimer.stop();

            // Off Mac the fraction goes 0.36, 0.72, 1.08, which is clamped to 1.0, so opening
            // takes three ticks; on Mac it takes six steps of 0.18. The 1 ms delay means the pace
            // is set by how fast the event thread serves the timer.
            fTimer = new Timer(1, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fExtendedPercent += PlatformInfo.isMacintosh() ? 0.18 : 0.36;
                    if (fExtendedPercent >= 1.0) {
                        fExtendedPercent = 1.0;

                        fTimer.stop();
                        fTimer = null;

                        // activate is queued so it runs after this timer event has finished, not
                        // inside the tick that completes the animation.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fContent.activate();
                            }
                        });
                    }

                    revalidate();
                    repaint();
                }
            });
            fTimer.setRepeats(true);
            fTimer.start();
        }

        public void collapse() {
            collapse(null);
        }

        public void collapse(final Runnable afterCollapse) {
            if (fTimer != null) fTimer.stop();

            // The content is told to close when collapsing starts, not when it ends, and even if
            // the bar is already shut.
            if (fContent != null) fContent.close();

            fTimer = new Timer(1, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fExtendedPercent -= PlatformInfo.isMacintosh() ? 0.18 : 0.36;
                    if (fExtendedPercent <= 0.0) {
                        fExtendedPercent = 0.0;

                        fTimer.stop();
                        fTimer = null;

                        // The callback runs only if this collapse reaches zero; if extend stops
                        // the timer first, it is never called.
                        if (afterCollapse != null) afterCollapse.run();
                    }

                    revalidate();
                    repaint();
                }
            });
            fTimer.setRepeats(true);
            fTimer.start();
        }
    }

    /**
     * An 18x18 transparent image holding two crossing diagonals from (6,6) to (12,12) and from
     * (12,6) to (6,12), shared by every close button.
     */
    private static final Icon X_ICON;
    static {
        final int width = 18;
        final int height = 18;
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setColor(new Color(50, 50, 50));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(1.4f));
        g2.draw(new Line2D.Double(width/2-3, height/2-3, width/2+3, height/2+3));
        g2.draw(new Line2D.Double(width/2+3, height/2-3, width/2-3, height/2+3));
        X_ICON = new ImageIcon(image);
        g2.dispose();
    }

    /**
     * On Mac the button shows the content's text in a rounded style; elsewhere it shows only the X
     * icon at a fixed 20x20 with the bar's background colour.
     */
    private class CloseButton extends MJButton {

        CloseButton(String text) {
            if (PlatformInfo.isMacintosh()) {
                setText(text);
                putClientProperty("JButton.buttonType", "roundRect");
            } else {
                setBackground(HintPopupFrame.BACKGROUND);
                setIcon(X_ICON);
            }
            setName("f2f.popupBar.close");
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    collapse();
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            return PlatformInfo.isMacintosh() ? super.getPreferredSize() : new Dimension(20, 20);
        }

        @Override
        public Dimension getMinimumSize() {
            // Off Mac the minimum equals the preferred size, so layouts cannot squeeze the button
            // below 20x20.
            return PlatformInfo.isMacintosh() ? super.getMinimumSize() : getPreferredSize();
        }
    }
}
