/*
 * Clickable text label in a transparent panel that calls the subclass's invoke when released while
 * enabled. A change of enabled state fades the label's saturation with a 10 ms Swing timer,
 * stepping 0.02 per tick. Once a step passes the target, finishEnabledChange sets the exact
 * enabled or disabled color and the matching cursor. If the panel is not showing, the change is
 * applied at once without a fade. Starting a new fade stops any running timer, so at most one
 * timer is active.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * Clickable text link that fades between its enabled and disabled colors.
 */
public abstract class ActionLink
{
    private final MJPanel  fComponent;
    private final MJLabel  fLabel;
    /**
     * Set at the start of a fade, so clicks follow the new state before the color finishes
     * changing.
     */
    private       boolean  fEnabled;
    private       Timer    fEnableTimer;

    private static final float ENABLED_SATURATION;
    private static final float DISABLED_SATURATION = 0.041f;
    private static final Color ENABLED_COLOR       = new Color(  0,  0,190);
    private static final Color DISABLED_COLOR;
    static { // Disabled color is the enabled color with reduced saturation
        // For (0,0,190) the saturation is (190-0)/190 = 1.0. The disabled color keeps the same hue
        // and brightness with saturation 0.041. Fading up from 0.041 therefore takes 48 ticks,
        // because (1.0-0.041)/0.02 ≈ 47.95 before the value exceeds 1.0.
        final float[] hsb = Color.RGBtoHSB(ENABLED_COLOR.getRed(), ENABLED_COLOR.getGreen(), ENABLED_COLOR.getBlue(), null);
        ENABLED_SATURATION = hsb[1];
        DISABLED_COLOR = Color.getHSBColor(hsb[0], DISABLED_SATURATION, hsb[2]);
    }

    public ActionLink(@NotNull final String text)
    {
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fComponent.setOpaque(false);

        fLabel = new MJLabel(text);
        fLabel.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        fLabel.addMouseListener(new MouseAdapter(){
            public void mouseReleased(final MouseEvent e)
            {
                // The enabled flag is read at release time, so a link disabled mid-fade ignores
                // clicks right away.
                if (fEnabled) {
                    ActionLink.this.invoke();
                }
            }
        });

        fComponent.add(fLabel);
        // fEnabled starts false and the panel is not yet showing, so this call skips the fade and
        // sets the enabled color and hand cursor immediately.
        setEnabled(true);
    }

    protected abstract void invoke();

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void setEnabled(final boolean enabled)
    {
        // The test also passes when the state is unchanged but a timer is running. A repeated call
        // during a fade then restarts the fade from the current color, or finishes it at once if
        // the panel is hidden.
        if (enabled != fEnabled || fEnableTimer != null) {
            if (fComponent.isShowing()) {
                if (fEnableTimer != null) {
                    fEnableTimer.stop();
                }
                fEnabled = enabled;

                fEnableTimer = new Timer(10, new ActionListener(){
                    public void actionPerformed(final ActionEvent e)
                    {
                        // Each tick starts from the label's current color, so a reversed change
                        // continues from the mid-fade shade and does not jump back.
                        final Color  label = fLabel.getForeground();
                        final float[] hsb = Color.RGBtoHSB(label.getRed(), label.getGreen(), label.getBlue(), null);
                        if (enabled) {
                            hsb[1]  += 0.02f;
                            if (hsb[1] > ENABLED_SATURATION) {
                                finishEnabledChange(enabled);
                                return;
                            }
                        } else {
                            hsb[1]  -= 0.02f;
                            if (hsb[1] < DISABLED_SATURATION) {
                                finishEnabledChange(enabled);
                                return;
                            }
                        }

                        fLabel.setForeground(Color.getHSBColor(hsb[0], hsb[1], hsb[2]));
                    }
                });

                fEnableTimer.start();
            } else {
                finishEnabledChange(enabled);
            }
        }
    }

    private void finishEnabledChange(final boolean enabled)
    {
        if (fEnableTimer != null) {
            fEnableTimer.stop();
            fEnableTimer = null;
        }

        fEnabled = enabled;
        // Sets the exact constant color, because the RGB/HSB round trips during the fade are not
        // exact and the last step overshoots the target.
        fLabel.setForeground(fEnabled ? ENABLED_COLOR : DISABLED_COLOR);
        fLabel.setCursor(Cursor.getPredefinedCursor(fEnabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
