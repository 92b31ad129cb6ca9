/*
 * Shows a bar whose height animates between zero and its full preferred height, holding one
 * PopupBarContent at a time. update puts the content's component into an inner panel. extend and
 * collapse start animations through the supplied Animator, and each step sets a fraction that
 * scales the panel's preferred height before relayout. Listeners hear before and after each
 * transition, always through copies of the list. Content is activated once extension finishes, and
 * closed and dropped as collapse starts, so update must come before extend for there to be
 * anything to activate or collapse.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A popup bar that animates in and out and presents various features or hints.
 */
public final class PopupBar {
    //
    // Colors
    //
    private static final Color POPUP_BAR_BG = new Color(195, 212, 232);
    /**
     * Top of the Mac gradient; the bottom is this color scaled by 0.93 in paintComponent.
     */
    private static final Color POPUP_BAR_BG_START_MAC = new Color(235, 235, 235);
    /**
     * Used only by the non-Mac close button, which is sized 20 by 20 around this 18-pixel icon.
     */
    private static final Icon X_ICON = GuiDefaults.createCloseIcon(18);

    private final Animator fAnimator;
    private final List<PopupBarListener> fListeners;
    /**
     * The only component handed out; its height follows the animation fraction.
     */
    private final PanelComponent fComponent;

    /**
     * Set by update and cleared when a collapse starts; while it is null, collapse does not
     * animate.
     */
    private PopupBarContent fContent;
    /**
     * Null means the platform default color; it is read on every paint, so a change shows on the
     * next repaint.
     */
    private Color fBackgroundOverride;

    /**
     * Construct a new popup bar.
     *
     * @param animator an animation system
     */
    public PopupBar(Animator animator) {
        fAnimator = animator;
        fComponent = new PanelComponent();
        fListeners = new LinkedList<>();
    }

    /**
     * Return a color that represents the appearance of this popup bar.
     *
     * @return a representative color
     */
    public Color getRepresenativeColor() {
        return PlatformInfo.isMacintosh() ? POPUP_BAR_BG_START_MAC : POPUP_BAR_BG;
    }

    public void setBackgroundOverride(final Color bg) {
        fBackgroundOverride = bg;
    }

    /**
     * Register a popup bar listener.
     *
     * @param listener a listener
     */
    public void addPopupBarListener(PopupBarListener listener) {
        fListeners.add(listener);
    }

    /**
     * Unregister a popup bar listener.
     *
     * @param listener a listener
     */
    public void removePopupBarListener(PopupBarListener listener) {
        fListeners.remove(listener);
    }

    /**
     * @return a copy of the current popup bar listener set
     */
    private List<PopupBarListener> getPopupBarListeners() {
        // Iterating a copy lets a listener add or remove listeners during its own callback.
        return new ArrayList<>(fListeners);
    }

    /**
     * Update the popup bar with new content.
     *
     * @param content the new content
     */
    public void update(PopupBarContent content) {
        fContent = content;
        // The previous content's component is dropped, and a new close button is built each time,
        // whose click collapses this bar.
        fComponent.removeAll();
        fComponent.add(content.createComponent(new CloseButton(content.getCloseButtonText())));
        // Revalidate is needed because the child changed; the panel's height still depends on the
        // current animation fraction.
        fComponent.revalidate();
        fComponent.repaint();
    }

    public PopupBarContent getContent() {
        return fContent;
    }

    /**
     * @return the JComponent representing this popup bar
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Animate to make this popup bar visible.
     */
    public void extend() {
        fComponent.extend();
    }

    /**
     * Animate to make this popup bar invisible.
     */
    public void collapse() {
        // Null means nothing extra runs after the collapse ends.
        collapse(null);
    }

    /**
     * Animate to make this popup bar invisible.
     *
     * @param runnable a task to perform after collapsing.
     */
    public void collapse(Runnable runnable) {
        fComponent.collapse(runnable);
    }

    public boolean isExtended() {
        // True for any fraction above zero, so it is also true partway through either animation.
        return fComponent.isExtended();
    }

    private class CloseButton extends MJButton {
        CloseButton(final String title) {
            // Mac shows the title text in a rounded button; other platforms show only the X icon.
            if (PlatformInfo.isMacintosh()) {
                setText(title);
                putClientProperty("JButton.buttonType", "roundRect");
            } else {
                setIcon(X_ICON);
            }

            if (PlatformInfo.isLinux()) {
                setBorder(null);
            }

            setName("f2f.popupBar.close");
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setContentAreaFilled(false);
            // A click collapses the whole bar with no follow-up task.
            addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    collapse();
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            if (PlatformInfo.isMacintosh()) {
                return super.getPreferredSize();
            } else {
                return new Dimension(20, 20);
            }
        }

        @Override
        public Dimension getMinimumSize() {
            if (PlatformInfo.isMacintosh()) {
                return super.getMinimumSize();
            } else {
                // The minimum equals the fixed 20 by 20 preferred size, so layouts cannot shrink
                // the icon button.
                return getPreferredSize();
            }
        }
    }

    private class PanelComponent extends MJPanel {
        /**
         * 0 is hidden and 1 is fully extended; it starts at 0, so the bar takes no height until
         * extend runs.
         */
        private double fExtendedPercent;

        PanelComponent() {
            setLayout(new BorderLayout(0, 0));

            // Other platforms get a one-pixel grey line along the bottom edge; the insets reserve
            // that bottom row.
            if (!PlatformInfo.isMacintosh()) {
                setBorder(new Border() {
                    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
                        g.setColor(new Color(180, 180, 180));
                        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
                    }

                    public Insets getBorderInsets(final Component c) {
                        return new Insets(0, 0, 1, 0);
                    }

                    public boolean isBorderOpaque() {
                        return true;
                    }
                });
            }

        }

        public void paintComponent(Graphics g) {
            // Painting on a copy keeps the paint change and the dispose call from affecting the
            // caller's Graphics.
            final Graphics2D g2 = (Graphics2D)g.create();

            if (PlatformInfo.isMacintosh()) {
                final Color color = fBackgroundOverride != null ? fBackgroundOverride : POPUP_BAR_BG_START_MAC;
                // Each channel is truncated after scaling; for the default 235 grey, 235 * 0.93 =
                // 218.55 gives 218, so the gradient runs from 235 at the top to 218 at the bottom.
                final Color darkerColor = new Color((int)(color.getRed() * 0.93),
                                            (int)(color.getGreen() * 0.93),
                                              (int)(color.getBlue() * 0.93));
                g2.setPaint(new GradientPaint(0, 0, color, 0, getHeight(), darkerColor));
            } else {
                g2.setColor(fBackgroundOverride != null ? fBackgroundOverride : POPUP_BAR_BG);
            }
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension preferredSize = super.getPreferredSize();
            // Only the height is scaled; for example, content 30 high at fraction 0.5 gives 15,
            // and 0.99 gives 29.7, truncated to 29.
            return new Dimension(preferredSize.width, (int)(preferredSize.height * fExtendedPercent));
        }

        public boolean isExtended() {
            return fExtendedPercent > 0.0;
        }

        /**
         * Animate to make this popup bar visible.
         */
        public void extend() {
            // Listeners are told before the animation starts, even if the bar is already extended.
            for (PopupBarListener listener : getPopupBarListeners()) {
                listener.popupBarWillExtend(PopupBar.this);
            }

            fAnimator.animate(AnimationTrack.LINEAR, new Animation() {
                public void step(final double percent) {
                    fExtendedPercent = percent;

                    // Completion work is deferred with invokeLater, so it runs after this step's
                    // layout pass; the content is activated before the popupBarExtended listeners
                    // run.
                    if (percent == 1.0) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (fContent != null) {
                                    fContent.activate();
                                }
                                for (PopupBarListener listener : getPopupBarListeners()) {
                                    listener.popupBarExtended(PopupBar.this);
                                }
                            }
                        });
                    }

                    // Revalidating on every step lets the parent layout pick up the new height.
                    revalidate();
                    repaint();
                }
            });
        }

        /**
         * Animate to make this popup bar invisible.
         *
         * @param afterCollapse a task to perform after collapsing.
         */
        public void collapse(final Runnable afterCollapse) {
            for (PopupBarListener listener : getPopupBarListeners()) {
                listener.popupBarWillCollapse(PopupBar.this);
            }

            // With no content, the willCollapse listeners have already been notified, but no
            // animation runs, the afterCollapse task never runs and popupBarCollapsed is not sent.
            if (fContent == null) {
                return;
            }
            // The content is closed and cleared before animating, so getContent returns null for
            // the whole collapse.
            fContent.close();
            fContent = null;

            fAnimator.animate(AnimationTrack.LINEAR, new Animation() {
                public void step(final double percent) {
                    // Reverses the percent, so 0.25 gives 0.75 and the final step reaches 0.
                    fExtendedPercent = 1 - percent;
                    revalidate();
                    repaint();

                    // On the final step, the caller's task runs before the popupBarCollapsed
                    // listeners.
                    if (fExtendedPercent == 0 && afterCollapse != null) {
                        afterCollapse.run();
                    }

                    if (fExtendedPercent == 0) {
                        for (PopupBarListener listener : getPopupBarListeners()) {
                            listener.popupBarCollapsed(PopupBar.this);
                        }
                    }
                }
            });
        }
    }
}
