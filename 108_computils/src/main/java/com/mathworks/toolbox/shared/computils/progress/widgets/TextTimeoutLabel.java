package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A component capable of presenting text which then fades away (i.e. the alpha is
 * set to 0), if not replaced within a certain period of time. <br>
 * <br>
 * Extension of the MJLabel's {@code setText(text)} overrides the MJLabel method to
 * stop any associated fading and will also reset the label to fully opaque if the component
 * was faded.
 */
@ThreadCheck(access = OnlyEDT.class)
public class TextTimeoutLabel extends MJLabel implements Disposable {
    /** Maximum fade time after which the text will have faded completely to Alpha 0 */
    public final int fFadeTimeMillis;

    /** Client property key under which the current alpha value is published. */
    public static final String ALPHA_PROPERTY = "currentAlpha";

    /** Number of frames per second for the fading effects */
    private static final int FADE_FPS = 20;

    /** Timer that drives the fading frames. */
    private final Timer fFadeTimer;
    /** Time in milliseconds at which the fader timer will first fire */
    private long fFadeStartTime;
    /** The current alpha value. The base text will be painted with this value */
    private float fCurrentAlpha;

    /**
     * Construct a new TextTimeoutLabel which will have the associated
     * texts set to have an alpha of 0 in a period of time no longer
     * than {@code fadeTimeMillis}
     *
     * @param fadeTimeMillis the number of milliseconds over which the
     *                       label's text will fade from fully opaque to alpha 0.
     */
    public TextTimeoutLabel(int fadeTimeMillis) {
        fFadeTimeMillis = fadeTimeMillis;

        // The real frame delay is set below. The listener reads fFadeOnTimeout, which is assigned
        // before the timer can first be started.
        fFadeTimer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The retriever is polled every frame. A non-null result replaces the text and
                // restores full alpha through setText().
                String text = fFadeOnTimeout.get();
                if (text != null) {
                    stopFader();
                    setText(text);
                    return;
                }
                // The fade is linear from fFadeStartTime. For a 1000 ms fade, 250 ms in gives
                // alpha 0.75. The clamp keeps a slightly early tick at 1.
                long timeDiff = System.currentTimeMillis() - fFadeStartTime;
                if (timeDiff > fFadeTimeMillis) {
                    fCurrentAlpha = 0.0f;
                    fFadeTimer.stop();
                } else {
                    fCurrentAlpha = Math.min(1.0f, Math.max(0.0f, 1.0f - ((float) timeDiff / fFadeTimeMillis)));
                }

                // Alpha is published as a client property so other components can follow the fade.
                // putClientProperty fires a property change.
                putClientProperty(ALPHA_PROPERTY, fCurrentAlpha);
                repaint();
            }
        });

        fFadeOnTimeout = new Retriever<String>() {
            @Override
            public String get() {
                return null;
            }
        };

        // 1000 / 20 gives a 50 ms gap between fade frames.
        fFadeTimer.setDelay(1000 / FADE_FPS);
        fFadeTimer.setRepeats(true);
    }

    /**
     * Update the text in the label, canceling any active timeout and
     * returning the label to alpha 100%.
     *
     * @param text the new text
     */
    @Override
    public void setText(final String text) {
        stopFader();
        super.setText(text);
    }

    private void stopFader() {
        // JLabel's constructor calls setText() before fFadeTimer is assigned, so it can still be
        // null here.
        if (fFadeTimer != null) {
            fFadeTimer.stop();
            fCurrentAlpha = 1;
        }
    }

    /** The label text will fade away after a timeout unless
     * cancelled by a subsequent setText/setTextWithTimeout
     *
     * @param text the new text present in this label
     *
     * @param fadeOnTimeout queried on each fade frame; a non-null result
     * replaces the text and stops the fading
     *
     * @param delay the delay in milliseconds before fading starts
     */
    public void setTextWithTimeout(
            final String text,
            Retriever<String> fadeOnTimeout,
            int delay) {

        fCurrentAlpha = 1;
        // The start time matches the timer's initial delay, so the first frame computes an alpha
        // near 1.
        fFadeStartTime = System.currentTimeMillis() + delay;

        fFadeTimer.setInitialDelay(delay);
        // restart() drops any fade in progress and any pending initial delay.
        fFadeTimer.restart();

        fFadeOnTimeout = fadeOnTimeout;
        // super.setText() is used because the overridden setText() would stop the timer that was
        // just started.
        super.setText(text);
    }

    /** Paints the label with the current alpha value.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Composite oldComposite = g2d.getComposite();
        // Text, icon and background painted by the label all use the current alpha.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fCurrentAlpha));
        try {
            super.paintComponent(g2d);
        } finally {
            // The original composite is restored, even on failure, so later painting with this
            // Graphics is not left translucent.
            g2d.setComposite(oldComposite);
        }
    }

    /**
     * Stops the fade timer.
     */
    @Override
    public void dispose() {
        fFadeTimer.stop();
    }

    /** Retriever that gets the next text to display */
    private Retriever<String> fFadeOnTimeout;
}
