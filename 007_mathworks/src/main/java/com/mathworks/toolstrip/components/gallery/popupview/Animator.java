package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Timer;

/**
 * Moves a target from one point to another over a fixed number of timer ticks, easing in and out;
 * the timer stops when the target arrives.
 */
class Animator implements ActionListener {
    private static final int STEPS = 12;

    private final AnimationTarget fTarget;
    private final Point fFrom;
    private final Point fTo;
    private int fStep;

    Animator(AnimationTarget target, Point from, Point to) {
        fTarget = target;
        fFrom = from == null ? new Point() : from;
        fTo = to == null ? fFrom : to;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (fStep == 0) {
            fTarget.animationStart();
        }
        fStep++;
        double t = (double) fStep / STEPS;
        double f = t * t * (3 - 2 * t);
        fTarget.setAnimationLocation(new Point((int) Math.round(fFrom.x + (fTo.x - fFrom.x) * f),
                (int) Math.round(fFrom.y + (fTo.y - fFrom.y) * f)));
        if (fStep >= STEPS) {
            if (e.getSource() instanceof Timer) {
                ((Timer) e.getSource()).stop();
            }
            fTarget.animationComplete();
        }
    }
}
