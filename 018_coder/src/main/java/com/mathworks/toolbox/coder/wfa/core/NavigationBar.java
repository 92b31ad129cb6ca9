/*
 * Wraps a custom-painted button that moves a StepModel one step back or forward; going forward
 * first saves all edits through the app's edit manager. The preferred width is fVisibility times
 * fTargetWidth, so setVisible fades and collapses the bar by animating fVisibility between 0 and
 * 1, and setNarrow animates fTargetWidth between 24 and 14. Both run on the app's animator and
 * revalidate on each frame so the surrounding layout follows. fAnimationIndex lets a newer
 * setVisible call stop the frames of an older one, and a next bar that finishes appearing pulses
 * its background toward a blue attention color and back.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

public final class NavigationBar {

    private final MJButton fComponent;
    /**
     * True for the back bar, whose arrow points left with a divider on its right edge; false for
     * the next bar, which mirrors both.
     */
    private final boolean fBack;
    private final CoderApp fApp;
    private final StepModel fModel;
    /**
     * Last requested narrowness; setNarrow returns at once when called again with the same value.
     */
    private boolean fNarrow;

    /**
     * Ranges from 0 to 1; scales both the preferred width and the alpha used to paint the arrow
     * and divider.
     */
    private double fVisibility;
    /**
     * Full width before scaling by visibility; rewritten on every frame of a width animation.
     */
    private int fTargetWidth;
    /**
     * Incremented by every setVisible call; a running visibility animation applies frames only
     * while its captured index still matches.
     */
    private int fAnimationIndex;

    public static final int NORMAL_WIDTH = 24;
    public static final int NARROW_WIDTH = 14;

    private static final Color DEFAULT_BACKGROUND = new Color(250, 250, 250);
    private static final Color ATTENTION_COLOR = new Color(29, 86, 144);

    /**
     * Construct a new navigation button object. Resulting button is initially visible and in its
     * expanded state.
     *
     * @param back If {@code true}, create a "back" button to revert to the previous step;
     *             otherwise, create a "next" button to skip to the next step.
     */
    public NavigationBar(CoderApp app, StepModel model, boolean back) {
        fApp = app;
        fBack = back;
        fModel = model;

        fVisibility = 1;
        fTargetWidth = NORMAL_WIDTH;

        fComponent = new MJButton() {
            @Override
            public Dimension getPreferredSize() {
                // Preferred height is fixed at 100; at visibility 0.5 and normal width the bar
                // asks for 12 pixels.
                return new Dimension((int) (fVisibility * fTargetWidth), 100);
            }

            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(null);

                // Filled with the background before the visibility check, so a fully hidden bar
                // still clears its area.
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());

                if (fVisibility > 0) {
                    // SRC_OVER with alpha equal to visibility fades the face, arrow and divider
                    // together during setVisible animations.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                            (float) fVisibility));

                    // Rollover turns the face white; otherwise the current background is used,
                    // which animateAppearance may be tinting.
                    if (getModel().isRollover()) {
                        g2.setColor(getModel().isRollover() ?
                                Color.WHITE :
                                new Color(252, 252, 252));
                        g2.fillRect(0, 0, getWidth(), getHeight());
                    } else {
                        g2.setColor(getBackground());
                        g2.fillRect(0, 0, getWidth(), getHeight());
                    }

                    // A disabled bar draws its arrow in a lighter gray.
                    if (!isEnabled()) {
                        g2.setColor(new Color(180, 180, 180));
                    } else {
                        g2.setColor(new Color(125, 125, 125));
                    }
                    g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND));
                    GeneralPath arrow = new GeneralPath();
                    // shortLength is the arrow's horizontal span and longLength its vertical span.
                    // At width 24 and height 100 they are 8 and 12, so the back arrow's tip is at
                    // (8,50) and its two strokes end at (16,44) and (16,56).
                    int shortLength = getWidth() / 3;
                    int longLength = getWidth() / 2;
                    if (fBack) {
                        arrow.append(new Line2D.Double(getWidth() / 2 - (shortLength / 2),
                                getHeight() / 2,
                                getWidth() / 2 + (shortLength / 2),
                                getHeight() / 2 - (longLength / 2)), false);
                        arrow.append(new Line2D.Double(getWidth() / 2 - (shortLength / 2),
                                getHeight() / 2,
                                getWidth() / 2 + (shortLength / 2),
                                getHeight() / 2 + (longLength / 2)), false);
                    } else {
                        // Same two strokes mirrored: the tip sits at the right, giving a
                        // right-pointing arrow.
                        arrow.append(new Line2D.Double(getWidth() / 2 + (shortLength / 2),
                                getHeight() / 2,
                                getWidth() / 2 - (shortLength / 2),
                                getHeight() / 2 - (longLength / 2)), false);
                        arrow.append(new Line2D.Double(getWidth() / 2 + (shortLength / 2),
                                getHeight() / 2,
                                getWidth() / 2 - (shortLength / 2),
                                getHeight() / 2 + (longLength / 2)), false);
                    }
                    g2.draw(arrow);

                    // Vertical line
                    g2.setColor(new Color(220, 220, 220));
                    g2.setStroke(new BasicStroke(1.0f));
                    // The divider is drawn on the edge facing the step content: right edge for
                    // back, left edge for next.
                    if (fBack) {
                        g2.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
                    } else {
                        g2.drawLine(0, 0, 0, getHeight());
                    }
                }
                g2.dispose();
            }
        };

        fComponent.setName(fBack ? "button.back" : "button.next");
        fComponent.setBorder(null);
        fComponent.setToolTipText(CoderResources.getString(fBack ?
                "wfa.back.tooltip" : "wfa.next.tooltip"));
        fComponent.setBackground(DEFAULT_BACKGROUND);
        fComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Built-in navigation listener; the next direction saves all edits before advancing the
        // model.
        fComponent.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (fBack) {
                    fModel.goToPreviousStep();
                } else {
                    fApp.getEditManager().saveAll();
                    fModel.goToNextStep();
                }
            }
        });
    }

    /**
     * Added listeners run in addition to the built-in navigation listener.
     */
    public void addActionListener(ActionListener listener) {
        fComponent.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fComponent.removeActionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        fComponent.setEnabled(enabled);
        // The cursor falls back to the default arrow while disabled, so the bar no longer looks
        // clickable.
        fComponent.setCursor(Cursor.getPredefinedCursor(enabled ?
                Cursor.HAND_CURSOR :
                Cursor.DEFAULT_CURSOR));
    }

    public void setVisible(final boolean visible, boolean animate) {
        // Jumps straight to the end state when animation is off or the bar is already there; the
        // index is still bumped so frames of any running animation stop applying.
        if (!animate || (!visible && fVisibility == 0) || (visible && fVisibility == 1)) {
            fAnimationIndex++;
            fVisibility = visible ? 1 : 0;
            fComponent.revalidate();
            fComponent.repaint();
            return;
        }

        // Captures this call's index so a later setVisible call makes this animation's remaining
        // frames return early.
        final int index = ++fAnimationIndex;
        fApp.getAnimator().animate(AnimationTrack.ACCELERATING, new Animation() {
            @Override
            public void step(double fraction) {
                if (index != fAnimationIndex) {
                    return;
                }
                // Hiding runs the fraction in reverse: at fraction 0.25 the visibility is 0.75
                // when hiding and 0.25 when showing.
                fVisibility = visible ? fraction : (1 - fraction);

                // The attention pulse starts only for the next bar and only on the final frame of
                // appearing.
                if (!fBack && fraction == 1 && visible) {
                    animateAppearance();
                }

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    public void setNarrow(boolean narrow) {
        if (narrow == fNarrow) {
            return;
        }
        fNarrow = narrow;

        // The animation starts from the component's current laid-out width: narrowing from 24
        // gives delta -10, so halfway through the target width is 19.
        final int startWidth = getComponent().getWidth();
        final int newWidth = narrow ? NARROW_WIDTH : NORMAL_WIDTH;
        final int delta = newWidth - startWidth;

        // If the component already has the new width, no animation runs and fTargetWidth stays
        // unchanged.
        if (getComponent().getWidth() != newWidth) {
            fApp.getAnimator().animate(AnimationTrack.ACCELERATING, new Animation() {
                @Override
                public void step(double fraction) {
                    fTargetWidth = (int) (startWidth + fraction * delta);
                    fComponent.revalidate();
                    fComponent.repaint();
                }
            });
        }
    }

    private void animateAppearance() {
        // On the HILL track the first half blends from the default background to the attention
        // color at fraction*2 and the second half blends back; exactly 0.5 leaves the color
        // unchanged.
        fApp.getAnimator().animate(AnimationTrack.HILL, new Animation() {
            @Override
            public void step(double fraction) {
                if (fraction < 0.5) {
                    fComponent.setBackground(getDifference(DEFAULT_BACKGROUND, ATTENTION_COLOR,
                            fraction * 2));
                } else if (fraction > 0.5) {
                    fComponent.setBackground(getDifference(ATTENTION_COLOR, DEFAULT_BACKGROUND,
                            (fraction - 0.5) * 2));
                }
            }
        });
    }

    /**
     * Linear blend of each channel, truncated to int and kept at least 1. At fraction 0.5, red
     * goes from 250 toward 29 as 250 + (-221)*0.5 = 139.5, giving 139.
     */
    private static Color getDifference(Color c1, Color c2, double fraction) {
        return new Color(
                Math.max(1, (int) (c1.getRed() + (c2.getRed() - c1.getRed()) * fraction)),
                Math.max(1, (int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * fraction)),
                Math.max(1, (int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * fraction)));
    }

    /**
     * The bar itself is not a component; this button is what callers add to their layout.
     */
    public JComponent getComponent() {
        return fComponent;
    }
}
