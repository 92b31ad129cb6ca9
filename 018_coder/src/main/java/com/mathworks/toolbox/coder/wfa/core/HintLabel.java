package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A small label that fades in and out when its displayed state changes.
 * Can be used to display <i>read-only</i> hints in a UI.
 *
 */
public class HintLabel extends MJLabel {

    private final Animator fAnimator;

    private boolean fDisplayed;
    /**
     * Opacity from 0 to 1. It starts at 0, so the label is invisible until displayed.
     */
    private double fRatio;

    public HintLabel(Animator animator, String text) {
        super(text);
        fAnimator = animator;
        if (PlatformInfo.isMacintosh()) {
            setFont(CoderApp.getFont());
        } else {
            setFont(CoderApp.getFont().deriveFont(14f));
        }
        fRatio = 0d;
    }

    public void setDisplayed(final boolean displayed) {
        // Repeated calls with the same state do not restart the fade.
        if (displayed == fDisplayed) {
            return;
        }
        fDisplayed = displayed;
        fAnimator.animate(AnimationTrack.SLOW_LINEAR, new Animation() {
            @Override
            public void step(double position) {
                // Fading out inverts position, so position 0.25 gives opacity 0.75.
                fRatio = (displayed) ? position : 1 - position;
                revalidate();
                repaint();
            }
        });
    }

    @Override
    public void paintComponent(Graphics g) {
        // Create a clone and modify the alpha composite.
        final Graphics2D g2D = (Graphics2D) g.create();
        // AlphaComposite rejects alpha outside [0, 1], so fRatio must stay in that range.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)fRatio));

        // Paint the label as usual.
        super.paintComponent(g2D);
        g2D.dispose();
    }

}
