/*
 * Keeps the current background, foreground and accent colors of one attached component, which that
 * component's painting reads through the getters. Two animation players tween those colors: the
 * rollover player runs forward on mouse enter and backward on exit, and the blinker runs a blink
 * track. The mouse listener watches the attached component and any satellite components, and a
 * pointer moving between them does not end the rollover. Icons are wrapped in a FilteredIcon that
 * recolors its pixels as the fade progress changes. One of the init methods must run first,
 * because reset, the mouse handlers and the animations all dereference fComponent.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.nwfa.util.AnimationPlayer;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Implements the flat-look toolbar button styling defined by {@link ToolbarStyle}, along with
 * animation and rollover support. A single instance of this class should be used with a single
 * component (or its subclasses), which is set with the one of the init(...) methods.
 *
 * @see ToolbarStyle
 */
public class ToolbarButtonSupport
{
    /**
     * Two pixels of padding on the left and right and none above or below; init replaces any
     * border the component already has.
     */
    private static final Border EMPTY_SPACE_BORDER = BorderFactory.createEmptyBorder(0, 2, 0, 2);

    /**
     * Uses the rollover profile, so a forward run ends on the rollover colors and a backward run
     * ends on the resting colors.
     */
    private final AnimationPlayer fRolloverPlayer;
    /**
     * Shares the color fields with the rollover player, so blink() stops the rollover and mouse
     * enter or exit stops the blink.
     */
    private final AnimationPlayer fBlinker;
    private final Animator fAnimator;
    private final ToolbarStyle fStyle;

    private final FlatMouseListener fMouseListener;
    /**
     * Extra components whose enter and exit events also drive the rollover.
     */
    private final Set<Component> fSatellites;

    /**
     * Set only once, by init, and null before that.
     */
    private Component fComponent;

    /**
     * Written by reset, by the tweens and by the animation end handler, and read at paint time
     * through the getters.
     */
    private Color fBackground;
    private Color fForeground;
    private Color fThirdColor;

    private FilteredIcon fIcon;

    /**
     * Taken from MouseEvent.getPoint, so it is relative to whichever watched component fired the
     * event.
     */
    private Point fMousePoint;
    /**
     * Set by the fade tween between 0 and 1; FilteredIcon compares it with the ratio it last
     * shaded at to decide whether to recolor.
     */
    private double fIconProgress;

    private boolean fMouseover;
    /**
     * Set by invalidateIcon and cleared by FilteredIcon.refresh, which forces the next paintIcon
     * to recolor.
     */
    private boolean fIconInvalid;

    /**
     * Creates a support instance with the given animator and styling.
     */
    public ToolbarButtonSupport(Animator animator, ToolbarStyle style)
    {
        fAnimator = animator;
        fStyle = style;
        fMouseListener = new FlatMouseListener();
        fSatellites = new HashSet<Component>();
        // The color animations only read fComponent when a run starts, so they can be built here
        // before any component is attached.
        fRolloverPlayer = new AnimationPlayer(fAnimator,
                                              AnimationTrack.FAST_ACCELERATING,
                                              createColorAnimation(true),
                                              false);
        fBlinker = new AnimationPlayer(fAnimator,
                                       AnimationUtils.createBlinkTrack(1100, 5),
                                       createColorAnimation(false),
                                       false);
        // No component exists yet, so the enabled palette is used; reset replaces these colors
        // once init runs.
        fBackground = fStyle.getBackgroundColor(true);
        fForeground = fStyle.getForegroundColor(true);
        fThirdColor = fStyle.getThirdColor(true);
    }

    /**
     * Creates a support instance using a newly instantiated animator and the given styling.
     */
    public ToolbarButtonSupport(ToolbarStyle style)
    {
        this(new Animator(), style);
    }

    /**
     * Attaches this support instance to the given component.
     */
    void init(JComponent component)
    {
        if (fComponent != null) {
            throw new IllegalStateException("A component has already been attached");
        }

        fComponent = component;
        // Whenever the enabled state toggles, the colors switch to the resting palette for the new
        // state.
        fComponent.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent theEvent)
            {
                if (theEvent.getPropertyName().equals("enabled")) {
                    reset();
                }
            }
        });
        fComponent.addMouseListener(fMouseListener);
        fComponent.addMouseMotionListener(fMouseListener);
        component.setBorder(EMPTY_SPACE_BORDER);
        reset();
    }

    /**
     * Attaches this support instance to the given button.
     */
    void init(final AbstractButton button)
    {
        // Checked here so that the message names a button; the delegated init would also reject a
        // second attach.
        if (fComponent != null) {
            throw new IllegalStateException("A button has already been attached");
        }

        init((JComponent)button);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setIconTextGap(5);
        button.setMargin(new Insets(0, 0, 0, 0));
        // Runs reset again so that the repaint and icon refresh happen after the button settings
        // above have been applied.
        reset();
    }

    /**
     * Signals this class to watch for rollover events on the provided component in addition to the
     * attached component.
     */
    void attachSatelliteComponent(Component component)
    {
        fSatellites.add(component);
        component.addMouseListener(fMouseListener);
        component.addMouseMotionListener(fMouseListener);
    }

    /**
     * Restores the resting colors for the current enabled state, whatever the mouseover state, and
     * recolors any cached icon at the current fade progress.
     */
    private void reset()
    {
        fBackground = fStyle.getBackgroundColor(fComponent.isEnabled());
        fForeground = fStyle.getForegroundColor(fComponent.isEnabled());
        fThirdColor = fStyle.getThirdColor(fComponent.isEnabled());
        if (fIcon != null) {
            fIcon.refresh();
        }
        fComponent.repaint();
    }

    Animator getAnimator()
    {
        return fAnimator;
    }

    ToolbarStyle getStyle()
    {
        return fStyle;
    }

    /**
     * Returns additional animations that should be included in the rollover animation track.
     */
    List<ReversibleAnimation> getRolloverHookedAnimations()
    {
        return Collections.emptyList();
    }

    void blink()
    {
        blink(null);
    }

    /**
     * Does nothing while a blink is already playing, so a new track is ignored until that blink
     * ends. A null track keeps the track set before.
     */
    void blink(AnimationTrack track)
    {
        if (fRolloverPlayer.isPlaying()) {
            fRolloverPlayer.stop();
        }

        if (!fBlinker.isPlaying()) {
            if (track != null) {
                fBlinker.setTrack(track);
            }
            fBlinker.play(true);
        }
    }

    void stopBlinking()
    {
        fBlinker.stop();
    }

    /**
     * The tweens run from the resting colors to the rollover colors for the current enabled state.
     * With rolloverProfile false, the background target is made opaque and every run ends on the
     * resting colors.
     */
    private ReversibleAnimation createColorAnimation(final boolean rolloverProfile)
    {
        return new MultiplexedAnimation()
        {
            private boolean fForward;

            @Override
            protected List<ReversibleAnimation> multiplexedAnimationStarting(boolean forwardDirection)
            {
                // Kept for the end handler, which uses the direction recorded at start rather than
                // its own argument.
                fForward = forwardDirection;
                // Copied into a mutable list because the default hook list is empty and immutable,
                // and the tweens are appended to it.
                final List<ReversibleAnimation> animations =
                        new LinkedList<ReversibleAnimation>(getRolloverHookedAnimations());
                Color rolloverBg = fStyle.getRolloverBackground(fComponent.isEnabled());
                if (!rolloverProfile) {
                    rolloverBg = makeOpaque(rolloverBg);
                }
                animations.addAll(Arrays.asList(Tweens.createColorTween(fStyle.getBackgroundColor(fComponent.isEnabled()),
                                                                 rolloverBg,
                                                                 new ParameterRunnable<Color>() {
                                                                     @Override
                                                                     public void run(Color theColor)
                                                                     {
                                                                         fBackground = theColor;
                                                                     }
                                                                 }),
                                                Tweens.createColorTween(fStyle.getForegroundColor(fComponent.isEnabled()),
                                                                 fStyle.getRolloverForeground(fComponent.isEnabled()),
                                                                 new ParameterRunnable<Color>() {
                                                                     @Override
                                                                     public void run(Color theColor)
                                                                     {
                                                                         fForeground = theColor;
                                                                     }
                                                                 }),
                                                Tweens.createFadeTween(0.0, 1.0, new ParameterRunnable<Double>() {
                                                                    @Override
                                                                    public void run(Double theValue)
                                                                    {
                                                                        fIconProgress = theValue;
                                                                    }
                                                                }),
                                                Tweens.createColorTween(fStyle.getThirdColor(fComponent.isEnabled()),
                                                                 fStyle.getRolloverThirdColor(fComponent.isEnabled()),
                                                                 new ParameterRunnable<Color>()
                                                                 {
                                                                     @Override
                                                                     public void run(Color theColor)
                                                                     {
                                                                         fThirdColor = theColor;
                                                                     }
                                                                 })));
                return animations;
            }

            @Override
            protected void multiplexedAnimationStepping(double progression)
            {
                // Each step only updates the fields, so a repaint is needed for the new colors to
                // appear.
                fComponent.repaint();
            }

            @Override
            protected void multiplexedAnimationEnding(boolean forwardDirection)
            {
                // Example: a forward rollover ends on the rollover colors. A backward rollover, or
                // any blink run, ends on the resting colors.
                fBackground = rolloverProfile && fForward ?
                              fStyle.getRolloverBackground(fComponent.isEnabled()) :
                              fStyle.getBackgroundColor(fComponent.isEnabled());
                fForeground = rolloverProfile && fForward ?
                              fStyle.getRolloverForeground(fComponent.isEnabled()) :
                              fStyle.getForegroundColor(fComponent.isEnabled());
                fThirdColor = rolloverProfile && fForward ?
                              fStyle.getRolloverThirdColor(fComponent.isEnabled()) :
                              fStyle.getThirdColor(fComponent.isEnabled());
                fComponent.revalidate();
                fComponent.repaint();
            }
        };
    }

    /**
     * The three-argument Color constructor sets alpha to 255, so translucency is dropped.
     */
    private static Color makeOpaque(Color color)
    {
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    Color getBackground()
    {
        return fBackground;
    }

    Color getForeground()
    {
        return fForeground;
    }

    Color getThirdColor()
    {
        return fThirdColor;
    }

    /**
     * Returns just the foreground color. May be overridden if necessary.
     */
    Color getMonochromeIconColor(double percent)
    {
        return getForeground();
    }

    Font getFont()
    {
        return fStyle.getFont();
    }

    /**
     * Null passes through unchanged, and text is uppercased only when the style asks for it.
     */
    String processText(String text)
    {
        return fStyle.isUpperCase() && text != null ? text.toUpperCase() : text;
    }

    /**
     * Caches one FilteredIcon and rebuilds it only when given an icon that is not equal to the
     * cached original. Returns null for a null icon, or before init, because the icon is rendered
     * against fComponent.
     */
    Icon processIcon(Icon icon)
    {
        if (icon != null && fComponent != null) {
            if (fIcon == null || !fIcon.getOriginalIcon().equals(icon)) {
                fIcon = new FilteredIcon(icon);
            }
            return fIcon;
        }
        else {
            return null;
        }
    }

    void fillBackground(Graphics g, Rectangle bounds)
    {
        // Paints on a copy so the color change does not leak into the caller's Graphics. A fully
        // transparent background is skipped.
        final Graphics2D g2d = (Graphics2D)g.create();
        if (getBackground().getAlpha() > 0) {
            g2d.setColor(getBackground());
            g2d.fill(bounds);
        }
        g2d.dispose();
    }

    /**
     * Sets the color and antialias hint on the caller's Graphics itself, so both stay in effect
     * afterwards. The baseline is the rectangle top plus the ascent: for example, y 4 and ascent
     * 11 give 15. Shape mode uses the style font, while drawString uses the Graphics' current
     * font.
     */
    void paintText(Graphics g, Rectangle textRect, String text, Color color, boolean drawAsShapes)
    {
        final Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(color);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        final FontMetrics metrics = g2d.getFontMetrics();
        int baseline = textRect.y + metrics.getAscent();
        if (drawAsShapes) {
            g2d.drawGlyphVector(getFont().createGlyphVector(g2d.getFontRenderContext(), text),
                                textRect.x, baseline);
        }
        else {
            g2d.drawString(text, textRect.x, baseline);
        }
    }

    void paintText(Graphics g, Rectangle textRect, String text, boolean drawAsShapes)
    {
        paintText(g, textRect, text, getForeground(), drawAsShapes);
    }

    void invalidateIcon() {
        fIconInvalid = true;
    }

    boolean isMouseOver()
    {
        return fMouseover;
    }

    Point getMouseLocation()
    {
        return fMousePoint;
    }

    /**
     * Tells whether the event point lies inside the attached component or any satellite, skipping
     * whichever component sent the event. Exit handling uses this so the rollover survives moving
     * from the button onto a satellite.
     */
    private boolean isPointContained(MouseEvent e)
    {
        if (!e.getComponent().equals(fComponent)) {
            final Point relative =
                    SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fComponent);
            if (fComponent.contains(relative)) {
                return true;
            }
        }
        for (Component satellite : fSatellites) {
            if (!e.getComponent().equals(satellite)) {
                final Point relative =
                        SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), satellite);
                if (satellite.contains(relative)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A disabled component gets no rollover and is not marked as moused over. Any blink is stopped
     * so the rollover owns the color fields.
     */
    void onMouseEntered()
    {
        if (fComponent.isEnabled()) {
            if (fBlinker.isPlaying()) {
                fBlinker.stop();
            }
            fMouseover = true;
            fRolloverPlayer.play(true);
        }
        else {
            fMouseover = false;
        }
    }

    /**
     * The mouseover flag clears even when the component is disabled, but the reverse animation
     * runs only while it is enabled.
     */
    void onMouseExited()
    {
        fMouseover = false;
        if (fComponent.isEnabled()) {
            if (fBlinker.isPlaying()) {
                fBlinker.stop();
            }
            fRolloverPlayer.play(false);
        }
    }

    /**
     * Renders the original icon once into an ARGB buffer and recolors that buffer in place. The
     * array returned by the first flattenImage call is passed back to every later call.
     */
    private class FilteredIcon implements Icon
    {
        private final BufferedImage fBuffer;
        private final Icon fIcon;
        private final int[][] fUsedPixels;
        /**
         * The fade progress the buffer was last recolored for.
         */
        private double fShadedRatio;

        FilteredIcon(Icon icon)
        {
            fIcon = icon;
            fBuffer = Tweens.createARGBImage(fIcon.getIconWidth(), fIcon.getIconHeight());
            final Graphics2D g2d = fBuffer.createGraphics();
            // Only ever constructed after init, through processIcon, so fComponent is set here.
            fIcon.paintIcon(fComponent, g2d, 0, 0);
            g2d.dispose();
            fUsedPixels = GuiDefaults.flattenImage(fBuffer, getMonochromeIconColor(1.0), null);
        }

        Icon getOriginalIcon()
        {
            return fIcon;
        }

        void refresh()
        {
            GuiDefaults.flattenImage(fBuffer, getMonochromeIconColor(fIconProgress), fUsedPixels);
            fShadedRatio = fIconProgress;
            fIconInvalid = false;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // An exact comparison, so any change in progress triggers a recolor.
            if (fShadedRatio != fIconProgress || fIconInvalid) {
                refresh();
            }
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D)g).setPaint(new TexturePaint(fBuffer,
                    new Rectangle(x, y, fBuffer.getWidth(), fBuffer.getHeight())));
            g.fillRect(x, y, fBuffer.getWidth(), fBuffer.getHeight());
        }

        @Override
        public int getIconWidth()
        {
            return fBuffer.getWidth();
        }

        @Override
        public int getIconHeight()
        {
            return fBuffer.getHeight();
        }
    }

    /**
     * One instance is shared by the attached component and every satellite.
     */
    private class FlatMouseListener extends MouseAdapter
    {
        @Override
        public void mouseEntered(MouseEvent e)
        {
            fMousePoint = e.getPoint();
            onMouseEntered();
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            fMousePoint = e.getPoint();
            // Ignored when the pointer has moved onto another watched component.
            if (!isPointContained(e)) {
                onMouseExited();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            // Repaints on every move so that hover-dependent painting can follow the pointer.
            fMousePoint = e.getPoint();
            fComponent.repaint();
        }
    }
}
