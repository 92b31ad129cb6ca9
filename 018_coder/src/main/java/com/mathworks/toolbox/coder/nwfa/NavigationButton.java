/*
 * Builds a forward or back navigation button: a custom JButton that draws a chevron arrow beside a
 * fixed label and takes its colors and font from a ToolbarButtonSupport. On rollover, a tween
 * moves the arrow color toward ARROW_COLOR. Drawing attention runs a short fade and, after a
 * one-second delay, plays a single decaying blink track. Buttons made by createPairedButtons refer
 * to each other, so both report the larger of their two natural sizes.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.FontSize;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A nice-looking forward or back navigation button.
 */
public final class NavigationButton extends BaseToolbarComponent {

    /**
     * Built once and shared by every instance. It is played by the delayed blink in drawAttention.
     */
    private static final AnimationTrack ATTENTION_TRACK =
            AnimationUtils.createDecayingBlinkTrack(1100, 10, 4, 0.28);

    /**
     * Used for the arrow when the effect buffer is painted, and as the end color of the rollover
     * tween.
     */
    private static final Color ARROW_COLOR = new Color(146, 208, 80);

    private final ToolbarButtonSupport fButtonSupport;

    private final ButtonType fButtonType;

    private final Button fButton;

    private final Shape fArrowShape;

    private final Icon fDummyIcon;

    /**
     * fIconColor is the arrow color for normal painting. The rollover tween changes it, and it
     * resets to the foreground when enabled changes. fForegroundOverride is the text color used
     * only while the effect buffer is painted.
     */
    private Color fIconColor, fIconColorToUse, fForegroundOverride;

    /**
     * Null unless the button was made by createPairedButtons. When set, the preferred size becomes
     * the larger of both buttons.
     */
    private NavigationButton fPairedButton;

    /**
     * Holds the pending one-shot blink, so a new drawAttention or stopDrawingAttention can cancel
     * it.
     */
    private Timer fBlinkDelayTimer;

    NavigationButton(final ActionListener listener,
                     final ButtonType buttonType,
                     final ToolbarStyle style,
                     final Animator animator) {
        fButtonType = buttonType;
        fButtonSupport = new ToolbarButtonSupport(animator, style) {

            @Override
            Color getMonochromeIconColor(final double elapsedFraction) {
                // A disabled button, or one with no tweened color yet, falls back to the support's
                // monochrome color. The chosen color is recorded in fIconColorToUse.
                fIconColorToUse = fButton.isEnabled() && fIconColor != null ? fIconColor : super.getMonochromeIconColor(elapsedFraction);
                return fIconColorToUse;
            }

            @Override
            List<ReversibleAnimation> getRolloverHookedAnimations() {
                // The tween runs from the style's foreground for the current enabled state to
                // ARROW_COLOR. Each step is written into fIconColor, which paintIcon reads.
                return Arrays.asList(
                        Tweens.createColorTween(
                                getStyle().getForegroundColor(fButton.isEnabled()),
                                ARROW_COLOR,
                                new ParameterRunnable<Color>() {
                                    public void run(final Color value) {
                                        fIconColor = value;
                                    }
                                }));
            }
        };

        // fButtonType must already be set, because createArrowShape mirrors by it. The dummy icon
        // takes the arrow's bounding size, so the UI reserves room for the arrow.
        fArrowShape = createArrowShape(GuiUtils.scaleForDPI(20), GuiUtils.scaleForDPI(7));
        fDummyIcon = GuiDefaults.createDummyIcon(fArrowShape.getBounds().getSize());
        // Created after fButtonSupport and fDummyIcon, which the Button constructor and getIcon
        // use.
        fButton = new Button();
        fButton.addActionListener(listener);

        // Seeds both colors from the button's foreground, which comes from fButtonSupport.
        fIconColorToUse = fIconColor = fButton.getForeground();
        fButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // On enable or disable, drops the cached icon and resets the arrow color to the
                // new foreground, so a color left by a rollover tween does not stay.
                if (evt.getPropertyName().equals("enabled")) {
                    fButtonSupport.invalidateIcon();
                    fIconColor = fButton.getForeground();
                    getComponent().repaint();
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     * <p>
     * Cancelable by calling {@link #stopDrawingAttention}.
     */
    @Override
    public void drawAttention() {
        // Stops any running fade before starting a new 600 ms cubic fade.
        stopAttentionFade();
        performAttentionFade(AnimationUtils.createCubicInOutTrack(600));

        // Start blinking once, after a delay
        if (fBlinkDelayTimer != null) {
            // Stopping the older timer means repeated calls leave only one blink pending.
            fBlinkDelayTimer.stop();
        }
        fBlinkDelayTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                getToolbarButtonSupport().blink(ATTENTION_TRACK);
            }
        });

        // Without this, the Swing timer would fire every 1000 ms and blink again and again.
        fBlinkDelayTimer.setRepeats(false);
        fBlinkDelayTimer.start();
    }

    @Override
    public void stopDrawingAttention() {
        // Clears the superclass state, the fade and the pending blink. Nulling the timer lets a
        // later drawAttention start fresh.
        super.stopDrawingAttention();
        stopAttentionFade();
        if (fBlinkDelayTimer != null) {
            fBlinkDelayTimer.stop();
            fBlinkDelayTimer = null;
        }
    }

    @Override
    protected void setEmphasizingProgress(final double progress) {
        final AbstractButton component = getComponent();
        final ToolbarStyle toolbarStyle = fButtonSupport.getStyle();
        // The blend of the current foreground and the style's enabled rollover foreground is only
        // stored here. paintText uses it only while the effect buffer is painted.
        fForegroundOverride = AnimationUtils.interpolateColor(
                component.getForeground(),
                toolbarStyle.getRolloverForeground(true),
                progress);
    }

    public static Pair<NavigationButton, NavigationButton> createPairedButtons(final ActionListener backButtonListener,
                                                                               final ActionListener forwardButtonListener,
                                                                               final ToolbarStyle style,
                                                                               final Animator animator) {
        // The back button becomes the Pair's first element and the forward button the second.
        final NavigationButton backButton = new NavigationButton(backButtonListener, ButtonType.BACKWARD, style, animator);
        final NavigationButton forwardButton = new NavigationButton(forwardButtonListener, ButtonType.FORWARD, style, animator);
        // Linking both ways makes each button's preferred size the larger of the two, so the pair
        // lays out at equal size.
        backButton.setPairedButton(forwardButton);
        forwardButton.setPairedButton(backButton);
        return new Pair<NavigationButton, NavigationButton>(backButton, forwardButton);
    }

    private void setPairedButton(final NavigationButton button) {
        fPairedButton = button;
    }

    private Dimension getPairedSize() {
        // Uses the unpaired size. Calling getPreferredSize here would bounce between the two
        // buttons forever.
        return fButton.getCalculatedPreferredSize();
    }

    /**
     * {@inheritDoc}
     *
     * @return the button
     */
    @Override
    public AbstractButton getComponent() {
        return fButton;
    }

    /**
     * Configure the button's enabled setting.
     * <p>
     * If {@code drawAttention} is true, the user's attention is drawn to the button.
     *
     * @param enabled       enabled iff true
     * @param drawAttention draw user's attention iff true
     */
    public void setEnabled(final boolean enabled, final boolean drawAttention) {
        // The enabled state is set before any attention effect starts.
        fButton.setEnabled(enabled);
        fButton.revalidate();
        fButton.repaint();

        if (drawAttention) {
            drawAttention();
        }
    }

    @Override
    protected ToolbarButtonSupport getToolbarButtonSupport() {
        return fButtonSupport;
    }

    private static Dimension maxSize(final Dimension size1,
                                     final Dimension size2) {
        // Example: (80, 30) and (95, 28) give (95, 30), because each dimension is taken
        // separately.
        return new Dimension(Math.max(size1.width, size2.width),
                Math.max(size1.height, size2.height));
    }

    private Shape createArrowShape(final int width, final int height) {
        // Since cos 45° is 1/√2, sideOffset equals height / 2. With the unscaled 7 it is 3.5.
        final double sideOffset = height * Math.cos(Math.toRadians(45.0)) / Math.sqrt(2.0);
        final Path2D shape = new Path2D.Double();

        // The outline points left. With width 20 and height 7 the points are (0,10), (10,20),
        // (13.5,16.5), (7,10), (13.5,3.5), (10,0). width / 2 is integer division, so an odd width
        // rounds down.
        shape.moveTo(0.0, width / 2);
        shape.lineTo(width / 2, width);
        shape.lineTo(width / 2 + sideOffset, width - sideOffset);
        shape.lineTo(height, width / 2);
        shape.lineTo(width / 2 + sideOffset, sideOffset);
        shape.lineTo(width / 2, 0.0);
        shape.closePath();

        if (fButtonType == ButtonType.FORWARD) {
            // The translate is concatenated after the scale, so it applies first and each x
            // becomes boundsWidth − x. With bounds width 14, the tip moves from x 0 to 14, and the
            // forward arrow points right in the same box.
            final AffineTransform transform = AffineTransform.getScaleInstance(-1.0, 1.0);
            transform.translate(-shape.getBounds().width, 0.0);
            shape.transform(transform);
        }

        // Shifts the shape one pixel right and down, after any mirroring.
        shape.transform(AffineTransform.getTranslateInstance(1.0, 1.0));
        return shape;
    }

    @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
    private class Button extends JButton {

        private Button() {
            // The custom UI paints the text through fButtonSupport and fills fArrowShape where the
            // icon would go.
            setUI(new BasicButtonUI() {

                @Override
                protected void paintText(final Graphics graphics,
                                         final JComponent component,
                                         final Rectangle rect,
                                         final String text) {
                    // The override color applies only while the effect buffer is painted, and only
                    // once setEmphasizingProgress has set it.
                    fButtonSupport.paintText(
                            graphics, rect, text,
                            isPaintingEffectBuffer() && fForegroundOverride != null ? fForegroundOverride : getForeground(),
                            isPaintingEffectBuffer());
                }

                @Override
                protected void paintIcon(final Graphics g, final JComponent c, final Rectangle iconRect) {
                    final Graphics2D graphics = (Graphics2D) g;
                    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    // Effect-buffer painting always uses ARROW_COLOR. Normal painting uses
                    // fIconColor, which the rollover tween and the enabled listener update.
                    if (isPaintingEffectBuffer()) {
                        graphics.setColor(ARROW_COLOR);
                    } else {
                        graphics.setColor(fIconColor);
                    }

                    // fDummyIcon only reserves space. The arrow itself is filled here, moved to
                    // the icon rectangle the UI computed.
                    graphics.fill(AffineTransform.getTranslateInstance(iconRect.getX(), iconRect.getY()).createTransformedShape(fArrowShape));
                }
            });

            fButtonSupport.init(this);
            setHorizontalAlignment(fButtonType.getHorizontalAlignment());
            // Adds a 4-pixel margin, not DPI-scaled, on the side where the label sits: left for
            // forward, right for back.
            setMargin(new Insets(0, fButtonType == ButtonType.FORWARD ? 4 : 0, 0, fButtonType == ButtonType.BACKWARD ? 4 : 0));
        }

        /**
         * Calculate preferred size (without regard to paired button)
         */
        Dimension getCalculatedPreferredSize() {
            return super.getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize() {
            // Without a partner, the button uses its own size.
            return fPairedButton != null ? maxSize(getCalculatedPreferredSize(), fPairedButton.getPairedSize()) : getCalculatedPreferredSize();
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // isOpaque returns false, so the basic UI does not fill the background. The button
            // fills its whole area with the support's background before the UI paints.
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);
        }

        @Override
        public Color getBackground() {
            return fButtonSupport.getBackground();
        }

        @Override
        public Color getForeground() {
            return fButtonSupport.getForeground();
        }

        @Override
        public String getText() {
            // The label always comes from ButtonType, so text set with setText is not what gets
            // painted.
            return fButtonType.getDisplayString();
        }

        @Override
        public boolean isOpaque() {
            return false;
        }

        @Override
        public int getIconTextGap() {
            // Doubles the default gap between the arrow and the label.
            return super.getIconTextGap() * 2;
        }

        @Override
        public Icon getIcon() {
            return fDummyIcon;
        }

        @Override
        public Font getFont() {
            // Derived from the support's font at 18 points, converted through FontSize.
            return fButtonSupport.getFont().deriveFont(FontSize.createFromPointSize(18).getJavaSize());
        }

        @Override
        public int getHorizontalTextPosition() {
            // Forward puts the label left of the arrow and back puts it right, so each arrow sits
            // on the button's outer side.
            return fButtonType == ButtonType.FORWARD ? SwingConstants.LEFT : SwingConstants.RIGHT;
        }
    }

    /**
     * Each type carries its label, read from CoderResources, and its horizontal alignment: FORWARD
     * aligns right and BACKWARD aligns left.
     */
    public enum ButtonType {

        FORWARD(CoderResources.getString("wfa.toolbar.next"), SwingConstants.RIGHT),

        BACKWARD(CoderResources.getString("wfa.toolbar.back"), SwingConstants.LEFT);

        private final String fDisplayString;

        private final int fHorizAlign;

        ButtonType(final String displayString, final int horizAlign) {
            fDisplayString = displayString;
            fHorizAlign = horizAlign;
        }

        private String getDisplayString() {
            return fDisplayString;
        }

        private int getHorizontalAlignment() {
            return fHorizAlign;
        }
    }
}
