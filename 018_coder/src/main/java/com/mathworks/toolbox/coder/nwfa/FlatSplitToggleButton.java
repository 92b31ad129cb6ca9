/*
 * Builds a flat-style toolbar toggle button whose label carries a drop-down arrow icon, and which
 * can be split into two click zones. The outer class wraps a FlatToggleButton made through the
 * superclass's createButton hook, and that button's FlatToggleButtonUI paints the background,
 * hover highlights, arrow icon, text and an animated triangular selection indicator. Painting
 * records the zone divider in fLastDividerX and the icon bounds in fLastIconRect. The button model
 * and mouse listener read that divider to decide whether a press toggles selection or a release
 * runs the direct action, so hit testing relies on an earlier paint. Selection changes run an
 * AnimationPlayer whose tweens set the indicator sizes and trigger repaints.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.nwfa.util.AnimationPlayer;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import org.jetbrains.annotations.Nullable;

/**
 * A toggle button in the flat toolbar style with a drop-down arrow icon.
 * When a direct action is given, the button is split: clicking left of the
 * divider invokes the direct action, clicking right of it toggles the button.
 */
public class FlatSplitToggleButton extends FlatToolbarButton implements ComponentBuilder {

    static final int ARROW_WIDTH = GuiUtils.scaleForDPI(8);
    static final int ARROW_HEIGHT = GuiUtils.scaleForDPI(6);

    private static final int ARROW_GAP = GuiUtils.scaleForDPI(2);
    /**
     * Half the arrow width plus gap, plus a small margin; if scaleForDPI returns its argument this
     * is (8 + 2) / 2 + 2 = 7, and getPreferredSize adds twice this to the button width.
     */
    private static final int ARROW_ADJUST = (ARROW_WIDTH + ARROW_GAP) / 2 + GuiUtils.scaleForDPI(2);

    /**
     * The underline tween runs from 0 to this value, so at 0 fUnderlineThickness stays 0 and the
     * indicator's shoulders sit on the bottom edge while only the apex grows.
     */
    private static final int UNDERLINE_THICKNESS = 0;
    /**
     * Caps the indicator's base width so wide labels still get a compact triangle.
     */
    private static final int MAX_BASE_WIDTH = GuiUtils.scaleForDPI(36);
    /**
     * Final apex height of the selection indicator when the selected animation has fully run.
     */
    private static final int APEX_THICKNESS = GuiUtils.scaleForDPI(7);

    /**
     * One shared square arrow icon for all instances; ZonedButtonSupport.processIcon may recolor
     * it per button.
     */
    private static final Icon ARROW_ICON = createArrowIcon(GuiUtils.scaleForDPI(8), ARROW_WIDTH, ARROW_HEIGHT);

    /**
     * Non-null only for split buttons; isSplit and the mouse-release handler test it.
     */
    private final ActionListener fDirectAction;
    private final AnimationPlayer fSelectedPlayer;
    private final Action fToggleAction;
    /**
     * Set on every icon paint so getDropDownArrowCenter can report where the arrow was last drawn.
     */
    private Rectangle fLastIconRect;
    /**
     * Written by the tween callbacks and read by paintText, so the indicator shape follows the
     * animation.
     */
    private double fUnderlineThickness;
    private double fApexThickness;
    /**
     * Last divider computed while painting; shouldFireToggle compares the mouse x against it to
     * choose the click zone.
     */
    private int fLastDividerX;

    /**
     * Create an instance.
     *
     * @param ta The toggle button action.
     * @param da The direct action (null if this button is not a split button).
     * @param animator The animator for toolbar buttons.
     * @param style The style for toolbar buttons.
     */
    public FlatSplitToggleButton(final Action ta,
                                 @Nullable final ActionListener da,
                                 final Animator animator,
                                 final ToolbarStyle style) {
        // createButton is called from the superclass constructor, before the fields below are
        // assigned; the listeners installed there read fDirectAction, fToggleAction and
        // fSelectedPlayer only when events arrive.
        super(ta, new ZonedButtonSupport(animator, style));
        // Stores this wrapper on the Swing component under a client property, so code holding only
        // the component can reach it.
        getComponent().putClientProperty("mwjavaguitest.instance", this);
        fDirectAction = da;
        fToggleAction = ta;
        fSelectedPlayer = createSelectedPlayer(animator);
    }

    private AnimationPlayer createSelectedPlayer(final Animator animator) {
        // The player runs both tweens together, and its direction comes from the selection state
        // passed to play.
        return new AnimationPlayer(animator, AnimationTrack.FAST_ACCELERATING, new MultiplexedAnimation() {
            @Override
            protected List<ReversibleAnimation> multiplexedAnimationStarting(final boolean forward) {
                // Two fade tweens start together: one drives the underline thickness, the other
                // the apex height, each through a callback that stores into a field.
                return Arrays.asList(
                    Tweens.createFadeTween(0.0, UNDERLINE_THICKNESS, new ParameterRunnable<Double>() {
                        public void run(final Double thickness) {
                            fUnderlineThickness = thickness;
                        }
                    }),
                    Tweens.createFadeTween(0.0, APEX_THICKNESS, new ParameterRunnable<Double>() {
                        public void run(final Double thickness) {
                            fApexThickness = thickness;
                        }
                    })
                );
            }

            @Override
            protected void multiplexedAnimationStepping(final double progress) {
                // Each step only repaints; paintText reads the fields the tweens just updated.
                getComponent().repaint();
            }

            @Override
            protected void multiplexedAnimationEnding(final boolean forward) {
                // A final repaint so the indicator settles on its end thickness.
                getComponent().repaint();
            }
        }, false);
    }

    /**
     * Get the center of the drop-down arrow icon as last painted.
     *
     * @return The center of the last painted icon rectangle, or null if the
     * icon has not been painted yet.
     */
    @Nullable
    public Point getDropDownArrowCenter() {
        // The center is truncated to int; before the first icon paint this returns null.
        return fLastIconRect != null ?
            new Point((int) fLastIconRect.getCenterX(), (int) fLastIconRect.getCenterY()) : null;
    }

    @Override
    protected AbstractButton createButton(final Action action) {
        return new FlatToggleButton(action);
    }

    /**
     * Query whether this button is currently selected.
     *
     * @return {@code true} for selected; {@code false} otherwise
     */
    public boolean isSelected() {
        return getComponent().isSelected();
    }

    /**
     * Brightens the background by 0.85 and scales its alpha by 0.85, e.g. alpha 200 becomes 170.
     */
    private Color getHighlightColor() {
        final Color c = GuiDefaults.brighten(getToolbarButtonSupport().getBackground(), 0.85F);
        // A fully transparent background gives null, and paintMouseRect then paints no highlight.
        return c.getAlpha() > 0 ? new Color(c.getRed(), c.getGreen(), c.getBlue(),
            (int) (0.85 * c.getAlpha())) : null;
    }

    private boolean isSplit() {
        return fDirectAction != null;
    }

    private int getArrowAdjust() {
        return ARROW_ADJUST;
    }

    private static Icon createArrowIcon(final int width,
                                        final int arrowWidth,
                                        final int arrowHeight) {
        return new Icon() {
            // Centers the arrow in a square of side width; with 8, 8 and 6 the offsets are 0 and
            // 1.
            private final int fOffsetX = (width - arrowWidth) / 2;
            private final int fOffsetY = (width - arrowHeight) / 2;

            public void paintIcon(final Component c,
                                  final Graphics g,
                                  final int x,
                                  final int y) {
                Graphics g2 = g;

                // The extra 2 pixels push the arrow slightly below the square's center.
                final Rectangle arrowDest = new Rectangle(x + fOffsetX, y + fOffsetY + 2, arrowWidth,
                    arrowHeight);
                GuiDefaults.paintDropDownArrow(g2, (JComponent) c, arrowDest, true);

                if (g2 != g) {
                    g2.dispose();
                }
            }

            public int getIconWidth() {
                return width;
            }

            // Returns width as height too, keeping the icon square.
            public int getIconHeight() {
                return width;
            }
        };
    }

    /**
     * Combined button to handle mouse click zones.
     */
    private class FlatToggleButton extends MJToggleButton {
        FlatToggleButton(final Action action) {
            // This model only passes presses through when the mouse is in the toggle zone, so a
            // press left of the divider never arms the model and selection does not change.
            setModel(new JToggleButton.ToggleButtonModel() {
                @Override
                public void setPressed(final boolean b) {
                    if (isEnabled() && shouldFireToggle()) {
                        super.setPressed(b);
                    }
                }

                @Override
                public void setSelected(final boolean b) {
                    super.setSelected(b);
                }
            });
            setAction(action);

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(final MouseEvent e) {
                    // A release in the direct-action zone runs the direct action instead; the
                    // event uses this button as source, the mouse event id, and the toggle
                    // action's name as command.
                    if (isEnabled() && !shouldFireToggle() && fDirectAction != null) {
                        fDirectAction.actionPerformed(new ActionEvent(FlatToggleButton.this, e.getID(),
                            (String) fToggleAction.getValue(Action.NAME)));
                    }
                }
            });

            addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    // Every selection change, from a click or from code, starts the indicator
                    // animation in the matching direction.
                    fSelectedPlayer.play(isSelected());
                }
            });
        }

        @Override
        public void updateUI() {
            // Installs the custom UI each time the look and feel is reapplied.
            setUI(new FlatToggleButtonUI());
        }

        /**
         * Determine if a toggle should be fired based on the x position of the mouse.
         * A button that is not split always toggles.  For a split button, a mouse
         * position left of the divider belongs to the direct action, and a position
         * at or right of the divider toggles the button.
         *
         * @return {@code true} if a toggle should be fired.
         */
        private boolean shouldFireToggle() {
            // If the mouse location is unknown, a split button treats the press as outside the
            // toggle zone.
            return !isSplit() ||
                getToolbarButtonSupport().getMouseLocation() != null &&
                    getToolbarButtonSupport().getMouseLocation().x >= fLastDividerX;
        }

        @Override
        public Color getBackground() {
            return FlatSplitToggleButton.this.getToolbarButtonSupport().getBackground();
        }

        @Override
        public Color getForeground() {
            return FlatSplitToggleButton.this.getToolbarButtonSupport().getForeground();
        }

        @Override
        public Font getFont() {
            return FlatSplitToggleButton.this.getToolbarButtonSupport().getFont();
        }

        @Override
        public String getText() {
            // Guards against a null support, which can happen while the superclass is still
            // constructing, returning an empty label then.
            return FlatSplitToggleButton.this.getToolbarButtonSupport() != null ?
                FlatSplitToggleButton.this.getToolbarButtonSupport().processText(super.getText()) : "";
        }
        
        @Override
        public Icon getIcon() {
            // Ignores any icon from the action: the button always shows the processed drop-down
            // arrow.
            return FlatSplitToggleButton.this.getToolbarButtonSupport().processIcon(FlatSplitToggleButton.ARROW_ICON);
        }

        /**
         * Text sits left of the icon, so the arrow always trails the label and the divider lies
         * between them.
         */
        @Override
        public int getHorizontalTextPosition() {
            return SwingConstants.LEFT;
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension s = super.getPreferredSize();
            // Widens by twice ARROW_ADJUST to leave room around the arrow and its divider.
            s.setSize(s.width + FlatSplitToggleButton.this.getArrowAdjust() * 2, s.height);
            return s;
        }

        @Override
        public boolean isBorderPainted() {
            return false;
        }

        @Override
        public Insets getInsets() {
            final Insets s = super.getInsets();
            // Halves the right inset with integer division, e.g. 5 becomes 2, pulling the arrow
            // toward the right edge.
            s.right /= 2;
            return s;
        }

        @Override
        public int getIconTextGap() {
            // Adding the left inset widens the gap between text and arrow, which also moves both
            // divider positions computed from that gap.
            return super.getIconTextGap() + getInsets().left;
        }
    }

    /**
     * Custom part of the toggle button UI that paints a selection indicator
     * under the text at a variable thickness.
     */
    private class FlatToggleButtonUI extends BasicToggleButtonUI {
        @Override
        public void paint(final Graphics g,
                          final JComponent c) {
            // Background and hover fill are skipped while the effect buffer is painted, so that
            // buffer receives only text and icon.
            if (!FlatSplitToggleButton.this.isPaintingEffectBuffer()) {
                getToolbarButtonSupport().fillBackground(g, new Rectangle(0, 0, c.getWidth(), c.getHeight()));

                // A non-split button highlights its whole area on hover, leaving the bar border
                // strip at the bottom unpainted.
                if (!isSplit() && getToolbarButtonSupport().isMouseOver()) {
                    paintMouseRect(g, new Rectangle(0, 0, c.getWidth(),
                        c.getHeight() - getToolbarButtonSupport().getStyle().getBarBorderThickness()));
                }
            }

            // Painting goes through an antialiased copy, which is disposed so the hint does not
            // leak to the caller's Graphics.
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            super.paint(g2, c);

            g2.dispose();
        }

        @Override
        protected void paintIcon(final Graphics g,
                                 final AbstractButton b,
                                 final Rectangle iconRect) {
            // For a split button the divider sits half an icon-text gap left of the icon, moved 2
            // more pixels left; non-split buttons use 0 and do not update fLastDividerX here.
            final int dividerX = isSplit() ? getDividerX(b, iconRect, false) - 2 : 0;
            // Hovering right of the divider highlights only the arrow zone.
            if (isSplit() && getToolbarButtonSupport().isMouseOver() &&
                getToolbarButtonSupport().getMouseLocation().getX() > dividerX) {
                paintMouseRect(g, new Rectangle(dividerX, 0, b.getWidth() - dividerX,
                    b.getHeight() - getToolbarButtonSupport().getStyle().getBarBorderThickness()));
            }

            fLastIconRect = iconRect;
            super.paintIcon(g, b, iconRect);

            if (isSplit() && getToolbarButtonSupport().isMouseOver()) {
                g.setColor(getToolbarButtonSupport().getStyle().getBackgroundTextureColor(b.isEnabled(), true));
                // The divider line spans the middle 70% of the height, from 15% to 85%.
                g.drawLine(dividerX, (int) (0.15 * b.getHeight()), dividerX, (int) (0.85 * b.getHeight()));
            }
        }

        @Override
        protected void paintText(final Graphics g,
                                 final JComponent c,
                                 final Rectangle textRect,
                                 final String text) {
            // Always computed, split or not, so fLastDividerX is also set from the text edge: the
            // text's right edge plus half the icon-text gap.
            final int dividerX = getDividerX((AbstractButton) c, textRect, true);
            final Color fore = c.getForeground();
            
            // Hovering left of the divider highlights the direct-action zone, one pixel short of
            // the divider.
            if (isSplit() && !isPaintingEffectBuffer() && getToolbarButtonSupport().isMouseOver() &&
                getToolbarButtonSupport().getMouseLocation().getX() < dividerX) {
                paintMouseRect(g, new Rectangle(0, 0, dividerX - 1, c.getHeight() -
                    getToolbarButtonSupport().getStyle().getBarBorderThickness()));
            }

            getToolbarButtonSupport().paintText(g, textRect, text, fore, isPaintingEffectBuffer());

            if (!isPaintingEffectBuffer()) {
                // Top of the indicator's shoulders, measured up from the bottom edge by the
                // underline thickness.
                final double ol = c.getHeight() - fUnderlineThickness;

                final int baseWidth = Math.min(textRect.width, MAX_BASE_WIDTH);
                // Centers the base under the text; for text width 50 centered at 60, base 36 gives
                // atx 42 and btx 78.
                final int atx = (int) (textRect.getCenterX() - baseWidth / 2);
                final int btx = atx + baseWidth;

                final GeneralPath p = new GeneralPath();
                p.moveTo(atx, c.getHeight());
                p.lineTo(atx, ol);
                // The apex rises fApexThickness above the shoulders at the base's midpoint, so at
                // thickness 0 the path has no height.
                p.lineTo(atx + baseWidth / 2, ol - fApexThickness);
                p.lineTo(btx, ol);
                p.lineTo(btx, c.getHeight());
                p.closePath();

                // A Color stored under this client property overrides the foreground as the
                // indicator fill; other values are ignored.
                final Object indicatorColor = c.getClientProperty("selection-indicator-color");
                final Color indicatorColorSet = indicatorColor != null && indicatorColor instanceof Color ?
                    (Color) indicatorColor : null;

                final Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(indicatorColorSet != null ? indicatorColorSet : fore);
                g2.fill(p);

                if (indicatorColorSet != null) {
                    // With a custom color, the outline is stroked first in the bar border color,
                    // then again in the background color over the same path.
                    g2.setStroke(new BasicStroke(
                        getToolbarButtonSupport().getStyle().getBarBorderThickness() / 1.5F));
                    g2.setColor(getToolbarButtonSupport().getStyle().getBarBorderColor());
                    g2.draw(p);

                    g2.setColor(getToolbarButtonSupport().getBackground());
                    g2.draw(p);
                }
            }
        }

        private boolean paintMouseRect(final Graphics g,
                                       final Rectangle rect) {
            final Color c = getHighlightColor();
            if (c != null) {
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(getHighlightColor());
                g2.fill(rect);

                g2.dispose();
            }
            // Reports whether a highlight was painted.
            return c != null;
        }

        private int getDividerX(final AbstractButton b,
                                final Rectangle textRect,
                                final boolean text) {
            // text selects the divider right of a text rectangle; otherwise it is left of the
            // given rectangle. The result is also stored for hit testing.
            fLastDividerX = text ? (int) (textRect.getMaxX() + b.getIconTextGap() / 2) :
                (int) (textRect.getX() - b.getIconTextGap() / 2);

            return fLastDividerX;
        }
    }

    /**
     * Use a special support for this button.  This allows us to control
     * the color of the icon program-matically.
     */
    private static class ZonedButtonSupport extends ToolbarButtonSupport {
        /**
         * When set, the monochrome icon color is forced to the style's foreground regardless of
         * hover.
         */
        private boolean fHoveredOverride;

        ZonedButtonSupport(final Animator animator,
                           final ToolbarStyle style) {
            super(animator, style);
        }

        void setHoveredOverride(final boolean b) {
            fHoveredOverride = b;
            // Invalidating the cached icon makes the next paint pick up the new color.
            invalidateIcon();
        }

        @Override
        Color getMonochromeIconColor(final double rgbRatio) {
            return !fHoveredOverride ? super.getMonochromeIconColor(rgbRatio) :
                getStyle().getForegroundColor(true);
        }
    }
}
