/*
 * Draws a Swing button as a custom breadcrumb shape and animates its colors and halo stroke
 * whenever the controller's style changes. setBounds passes bounds, shrunk by the halo inset, to
 * ShapeProvider. ShapeProvider removes the underlay padding, can scale the rectangle, and caches
 * the last converted shape. On every paint, paintComponent reads the style into a profile and
 * compares it with the profile it painted last time. When the two differ, it starts an
 * AppearanceTween on the animator, which writes intermediate values into a shared tweened profile
 * and repaints on each step. Registered underlays are painted first, and their combined padding
 * moves and shrinks the shape, which also serves for hit testing.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.nwfa.util.ComponentShapeable;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Encapsulates the visual representation of the breadcrumb component in the breadcrumb bar.
 */
class ShapedBreadcrumbComponent extends JButton implements ComponentShapeable
{
    /**
     * Used in place of a null stroke color at either end of a stroke-color tween, so the color
     * tween always gets two real colors.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    /**
     * Zero-width stroke used in place of a null stroke at either end of a stroke tween.
     */
    private static final BasicStroke INEXISTENT_STROKE = new BasicStroke(0f);
    private final DefaultBreadcrumbBarPresenter.ShapedBreadcrumbWidget fController;
    private final ShapeProvider fShapeProvider;
    /**
     * Painted beneath the breadcrumb in insertion order; their per-side maximum padding is kept in
     * fUnderlayZone.
     */
    private final Collection<Underlay> fUnderlays;

    private final Animator fAnimator;
    /**
     * A single instance for the component's whole life: each paint overwrites its fields from the
     * style, and clones of it are taken when a snapshot is needed.
     */
    private final AppearanceProfile fCurrentProfile;

    /**
     * Recomputed on every setBounds from the inset-adjusted bounds.
     */
    private BreadcrumbShaper.BreadcrumbShape fShape;
    /**
     * When non-null, takes precedence over fShape for both painting and hit testing.
     */
    private BreadcrumbShaper.BreadcrumbShape fDrawShape;
    /**
     * Per-side maximum of the underlays' padding; null when no underlay is registered.
     */
    private Insets fUnderlayZone;
    /**
     * Foreground used on the previous paint; a different foreground forces the flattened icon to
     * be rebuilt.
     */
    private Color fPrevForeground;
    private Icon fFlattenedIcon;

    /**
     * Profile painted last time; paintComponent compares it against the fresh fCurrentProfile to
     * detect style changes.
     */
    private AppearanceProfile fPreviousProfile;
    /**
     * Written by the active tween's callbacks and painted while a tween runs; reseeded with the
     * target values each time a new tween starts.
     */
    private AppearanceProfile fTweenedProfile;
    /**
     * The running tween, or null. Its callbacks check identity against this field, so a stopped
     * tween cannot write values.
     */
    private AppearanceTween fActiveTween;
    private float fOpacity;
    /**
     * Set only on a selected-to-unselected change and cleared when the next tween starts, so that
     * tween uses the slow linear track.
     */
    private boolean fDeselecting;

    //
    // Lifecycle
    //

    ShapedBreadcrumbComponent(DefaultBreadcrumbBarPresenter.ShapedBreadcrumbWidget controller,
                              Converter<Rectangle, BreadcrumbShaper.BreadcrumbShape> shape,
                              Animator animator)
    {
        fAnimator = animator;
        fController = controller;
        fShapeProvider = new ShapeProvider(shape);
        // Starts empty; updateProfile fills it on the first paint, before the profile is compared
        // or cloned.
        fCurrentProfile = new AppearanceProfile(false);
        fOpacity = 1f;

        fUnderlays = new LinkedList<Underlay>();

        setBorderPainted(false);
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        setContentAreaFilled(false);
        setMargin(new Insets(2, 2, 2, 2));
        // initToState does not read the state; it only revalidates and repaints.
        initToState(controller.getDisplayState());
    }


    @Override
    public void setBounds(final int x,
                          final int y,
                          final int width,
                          final int height)
    {
        // Half the halo width, truncated, keeps a centered stroke inside the component. For
        // example, a 1.5 stroke gives (int) 0.75 = 0 and a 3.0 stroke gives 1.
        int inset = isStroking() ?
                (int) (fController.getStyle().getHaloStroke(fController.getStyleContext()).getLineWidth() / 2.0) : 0;
        // The shape is built in component coordinates, so x and y are ignored; the extra -1 keeps
        // the far edges on the last pixel. For example, 100x22 with inset 1 gives Rectangle(1, 1,
        // 97, 19).
        Rectangle bounds = new Rectangle(inset, inset, width - 2 * inset - 1, height - 2*inset - 1);
        // ShapeProvider may translate and resize this rectangle in place for the underlay zone,
        // and it reconverts only if the result differs from the last request.
        fShape = fShapeProvider.getShape(bounds);
        super.setBounds(x, y, width, height);
    }

    @Override
    public void setSelected(boolean b)
    {
        // Only a true deselection sets the flag; selecting, or re-setting the same value, leaves
        // it untouched.
        if (isSelected() && !b) {
            fDeselecting = true;
        }
        super.setSelected(b);
    }


    @Override
    public Cursor getCursor()
    {
        return isEnabled() ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor();
    }

    /**
     * With adjust set, it applies the same inset arithmetic as setBounds, but at the inset origin;
     * otherwise it returns the bounds in parent coordinates.
     */
    private Rectangle getAdjustedBounds(boolean adjust)
    {
        Rectangle bounds = getBounds();

        if (adjust) {
            int inset = isStroking() ?
                    (int) (fController.getStyle().getHaloStroke(fController.getStyleContext()).getLineWidth() / 2.0) : 0;
            bounds.setRect(inset, inset, bounds.width - 2 * inset - 1, bounds.height - 2 * inset - 1);
        }
        return bounds;
    }

    //
    // Lifecycle
    //

    /**
     * Intentionally does nothing.
     *
     * @param expand  Whether or not the component is to be expanded.
     */
    void markExpansionStartedOrCollapsed(boolean expand)
    {
    }

    void initToState(BreadcrumbDisplayState state)
    {
        refresh();
    }

    void refresh()
    {
        revalidate();
        repaint();
    }

    void addUnderlay(Underlay underlay)
    {
        fUnderlays.add(underlay);
        // Recomputed before refresh because getPreferredSize adds this padding, so revalidate
        // picks up the new size.
        fUnderlayZone = unionUnderlayZones();
        refresh();
    }

    void removeUnderlay(Underlay underlay)
    {
        fUnderlays.remove(underlay);
        // Reset to null when empty, so the paint and sizing code skip the underlay offsets
        // entirely.
        fUnderlayZone = fUnderlays.isEmpty() ? null : unionUnderlayZones();
        refresh();
    }

    void dispose()
    {
    }

    //
    // Rendering
    //

    @Override
    public Dimension getPreferredSize()
    {
        Dimension prefSize = super.getPreferredSize();
        // Enforces a DPI-scaled minimum width before the shape is measured.
        prefSize.width = Math.max(prefSize.width, GuiUtils.scaleForDPI(25));

        // This also goes through ShapeProvider's cache. It replaces the cached shape unless the
        // adjusted rectangle matches the last one from setBounds.
        BreadcrumbShaper.BreadcrumbShape breadcrumbShape = fShapeProvider.getShape(new Rectangle(new Point(0, 0), prefSize));
        // Adds the room the outline takes beyond its usable area. For example, a preferred width
        // of 60 with a usable width of 44 gives 2*60-44 = 76, before underlay padding and insets
        // are added.
        Dimension difference = padDimensions(new Dimension(2 * prefSize.width - breadcrumbShape.getUsableBounds().width,
                        2 * prefSize.height - breadcrumbShape.getUsableBounds().height));
        Insets insets = getInsets();
        difference.setSize(difference.width + insets.left + insets.right,
                difference.height + insets.bottom + insets.top);
        // Finally clamped up to the style's minimum expanded width and preferred height.
        difference.setSize(
                Math.max(fController.getStyle().getMinimumExpandedWidth(), difference.width),
                Math.max(fController.getStyle().getPreferredHeight(), difference.height)
        );
        return difference;
    }

    private boolean isStroking()
    {
        return fController.getStyle().isStroking(fController.getStyleContext());
    }

    /**
     * Mutates and returns the given Dimension, adding both sides of the underlay zone to each
     * axis.
     */
    private Dimension padDimensions(Dimension dim)
    {
        //noinspection SuspiciousNameCombination
        if (fUnderlayZone != null) {
            dim.setSize(dim.width + fUnderlayZone.left + fUnderlayZone.right,
                    dim.height + fUnderlayZone.top + fUnderlayZone.bottom);
        }
        return dim;
    }

    private void paintUnderlays(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g.create();
        // Iterates over a copy, so an underlay that adds or removes underlays while painting
        // cannot break the iteration of fUnderlays.
        for (Underlay hull : new LinkedList<Underlay>(fUnderlays)) {
            hull.paintUnderlay(g2d);
        }
        g2d.dispose();
    }

    /**
     * Returns the current font for this button. This is used to render the
     * text in the breadcrumb.
     *
     * @return this button's font
     */
    @Override
    public Font getFont()
    {
        // Can run during the JButton constructor, before fController is assigned, so the null
        // check falls back to the inherited font.
        return fController != null ?
                fController.getStyle().getBreadcrumbFont(fController.getStyleContext()) :
                super.getFont();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // A copy of the Graphics, so the hints, composite and translation do not leak to the
        // caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        Graphics2D g2dTranslated = (Graphics2D) g2.create();
        g2dTranslated.setFont(getFont());
        // Opacity applies to everything drawn below, underlays included.
        g2dTranslated.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                fOpacity));

        // Underlays paint in unshifted coordinates; after that, the origin moves by the zone's
        // left and top for the shape, text and icon.
        if (!fUnderlays.isEmpty()) {
            paintUnderlays(g2dTranslated);
            g2dTranslated.translate(fUnderlayZone.left, fUnderlayZone.top);
        }

        AppearanceProfile declaredProfile;
        // On the first paint there is no previous profile yet, so seeding it with a clone makes
        // the comparison equal and no animation starts.
        fCurrentProfile.updateProfile();
        if (fPreviousProfile == null) {
            fPreviousProfile = fCurrentProfile.clone();
        }

        // With the style unchanged, it paints the tween's intermediate values if one is running,
        // otherwise the live style.
        if (fPreviousProfile.equals(fCurrentProfile)) {
            if (fActiveTween != null) {
                declaredProfile = fTweenedProfile;
            } else {
                declaredProfile = fCurrentProfile;
            }

        } else {
            // A style change in mid-tween stops the old tween; its stale callbacks are also
            // ignored because fActiveTween is replaced below.
            if (fActiveTween != null) {
                fAnimator.stop(fActiveTween);
            }

            // Seeded with the end values, so any attribute that does not differ, and so is not
            // animated, is already at its target.
            fTweenedProfile = fCurrentProfile.clone();

            // Cloned endpoints stay fixed even though fCurrentProfile is overwritten on every
            // later paint.
            fActiveTween = new AppearanceTween(fPreviousProfile.clone(), fCurrentProfile.clone());
            // Deselection fades on the very slow linear track; every other change uses the
            // accelerating track.
            fAnimator.animate(fDeselecting ? AnimationTrack.VERY_SLOW_LINEAR : AnimationTrack.ACCELERATING,
                    fActiveTween);

            fPreviousProfile = fCurrentProfile.clone();
            fDeselecting = false;
            declaredProfile = fTweenedProfile;
        }

        g2dTranslated.setColor(declaredProfile.getBackground());

        BreadcrumbShaper.BreadcrumbShape breadcrumbShape =
                fDrawShape != null ? fDrawShape : fShape;
        paintShape(breadcrumbShape.getShape(), g2dTranslated, declaredProfile);

        Color foreground = declaredProfile.getForeground();
        Rectangle iconRegion = new Rectangle(), textRegion = new Rectangle();
        // Text is drawn only if the style shows text, the controller allows it and the text is
        // non-empty.
        if (fController.getStyle().isShowText(fController.getStyleContext()) && getText() != null &&
                !getText().isEmpty() && fController.isPaintText()) {
            Rectangle clipping = breadcrumbShape.getUsableBounds();

            // With every alignment 0 (CENTER) and a gap of 0, this centers the text and icon in
            // the usable bounds and returns the text clipped with an ellipsis if it is too wide.
            String text = SwingUtilities.layoutCompoundLabel(g2dTranslated.getFontMetrics(),
                    getText(), getIcon(), 0, 0, 0, 0, clipping, iconRegion, textRegion, 0);

            // Skips drawing when the whole label has been clipped down to just "...", or when it
            // is wider than the component.
            if (textRegion.width <= getWidth() && !text.equals("...")) {
                g2dTranslated.setColor(foreground);
                // drawString takes a baseline, so the ascent is added to the top of the text
                // region.
                g2dTranslated.drawString(text, textRegion.x,
                        textRegion.y + g2dTranslated.getFontMetrics().getAscent());
            }
        }

        // iconRegion is filled only if the text branch ran; otherwise it is still the empty
        // rectangle at the origin.
        if (fController.isExpanded() && getIcon() != null) {
            // The recolored icon is rebuilt only when there is none yet or the foreground has
            // changed since the last paint; setIcon clears it.
            if (fFlattenedIcon == null || (fPrevForeground == null || !fPrevForeground.equals(foreground))) {
                fFlattenedIcon = GuiDefaults.flattenIcon(this, getIcon(), foreground);
            }
            fFlattenedIcon.paintIcon(this, g2dTranslated, iconRegion.x, iconRegion.y);
        }
        fPrevForeground = foreground;

        g2dTranslated.dispose();
        g2.dispose();
    }

    private void paintShape(Shape shape, Graphics2D g, AppearanceProfile appearance)
    {
        Graphics2D g2d = (Graphics2D) g.create();
        // The style gets the first chance to paint; if it returns false, the code fills the shape
        // and strokes it when a halo applies. getVisualShape picks the same shape the caller
        // passed.
        if (!fController.getStyle().paintBreadcrumb(g2d, shape, fController.getStyleContext())) {
            g2d.setColor(appearance.getBackground());
            g2d.fill(getVisualShape());
            if (isStroking()) {
                g2d.setStroke(appearance.getStroke());
                g2d.setColor(appearance.getStrokeColor());
                g2d.draw(getVisualShape());
            }
        }
        g2d.dispose();
    }

    @Override
    public void setIcon(Icon icon)
    {
        // Drops the cached flattened icon so the next expanded paint recolors the new icon.
        fFlattenedIcon = null;
        super.setIcon(icon);
    }

    @Override
    public boolean isOpaque()
    {
        // Never opaque, so Swing paints the parent behind the parts of the rectangle that the
        // shape leaves uncovered.
        return false;
    }

    /**
     * Returns whether or not the specified point is within the breadcrumb's
     * visual shape.
     *
     * @param x     The x coordinate of the point.
     * @param y     The y coordinate of the point.
     * @return Whether or not that point is in the shape.
     */
    @Override
    public boolean contains(int x, int y)
    {
        return getVisualShape().contains(x, y);
    }

    @Override
    public Shape getVisualShape()
    {
        return fDrawShape != null ? fDrawShape.getShape() : fShape.getShape();
    }

    /**
     * Total padding per axis: for example, Insets(top 3, left 4, bottom 0, right 2) gives
     * Dimension(6, 3); with no underlays it is (0, 0).
     */
    Dimension getRequestedPadding()
    {
        //noinspection SuspiciousNameCombination
        return fUnderlayZone != null ? new Dimension(fUnderlayZone.left + fUnderlayZone.right,
                fUnderlayZone.top + fUnderlayZone.bottom) : new Dimension(0, 0);
    }

    //
    // Transitions
    //

    void setOpacity(float opacity)
    {
        // Takes effect as the SRC_OVER alpha on the next paint; no repaint is requested here.
        fOpacity = opacity;
    }

    //
    // Helpers
    //

    private static Shape resetShapeLocation(Shape original, Point to)
    {
        // Moves the shape so its bounding box starts at (0,0): bounds at (5,3) are translated by
        // (-5,-3). A shape already at the origin is returned unchanged.
        Rectangle bounds = original.getBounds();
        if (!bounds.getLocation().equals(new Point(0, 0))) {
            AffineTransform translateTx =
                    AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY());
            return translateTx.createTransformedShape(original);
        } else {
            return original;
        }
    }

    /**
     * This takes the per-side maximum of each underlay's required padding. For example,
     * Insets(2,4,0,0) and Insets(3,1,0,0) give Insets(3,4,0,0). It is recomputed from the
     * current underlays on every call.
     */
    private Insets unionUnderlayZones()
    {
        // Assigns the field as well as returning it. Clearing it first builds fresh Insets each
        // call, so padding shrinks correctly after a removal instead of keeping old maxima.
        fUnderlayZone = null;
        if (fUnderlayZone == null) {
            fUnderlayZone = new Insets(0, 0, 0, 0);
            for (Underlay hull : fUnderlays) {
                Insets hullPadding = hull.getHostPaddingRequired();
                fUnderlayZone.top = Math.max(fUnderlayZone.top, hullPadding.top);
                fUnderlayZone.left = Math.max(fUnderlayZone.left, hullPadding.left);
                fUnderlayZone.right = Math.max(fUnderlayZone.right, hullPadding.right);
                fUnderlayZone.bottom = Math.max(fUnderlayZone.bottom, hullPadding.bottom);
            }
        }
        return fUnderlayZone;
    }

    //
    // Interfaces & Internal Classes
    //

    private class ShapeProvider
    {
        /**
         * Turns a bounds rectangle into a breadcrumb shape, after the underlay zone and scaling
         * are applied.
         */
        private final Converter<Rectangle, BreadcrumbShaper.BreadcrumbShape> fShapeConverter;
        /**
         * Last converted shape, reused as long as the adjusted rectangle equals fBoundArg.
         */
        private BreadcrumbShaper.BreadcrumbShape fShape;
        private Rectangle fBoundArg;
        /**
         * A value of 1.0 disables scaling.
         */
        private double fScaleRatio;

        ShapeProvider(Converter<Rectangle, BreadcrumbShaper.BreadcrumbShape> converter)
        {
            fShapeConverter = converter;
            fScaleRatio = 1.0;
        }

        BreadcrumbShaper.BreadcrumbShape getShape(Rectangle fromBounds)
        {
            // The caller's rectangle is modified in place when an underlay zone exists.
            fromBounds = applyScalingAndTranslation(fromBounds);

            if (fBoundArg == null || !fBoundArg.equals(fromBounds)) {
                fBoundArg = fromBounds;
                fShape = fShapeConverter.convert(fromBounds);
            }
            return fShape;
        }

        void setScaleRatio(double ratio)
        {
            fScaleRatio = ratio;
        }

        private Rectangle applyScalingAndTranslation(Rectangle toBounds)
        {
            if (fUnderlayZone != null) {
                // Trims the zone from every side: (0,0,100,30) with left 4, right 2, top 3 and
                // bottom 0 becomes (4,3,94,27).
                toBounds.translate(fUnderlayZone.left, fUnderlayZone.top);
                toBounds.setSize(toBounds.width - fUnderlayZone.left - fUnderlayZone.right,
                        toBounds.height - fUnderlayZone.top - fUnderlayZone.bottom);
            }

            if (fScaleRatio != 1.0) {
                // Scales about the center: a ratio of 0.5 turns (0,0,100,20) into (25,5,50,10);
                // getBounds rounds the result to integer pixels.
                double width = toBounds.getWidth() * fScaleRatio;
                double height = toBounds.getHeight() * fScaleRatio;
                Rectangle2D.Double retValue = new Rectangle2D.Double(
                        (toBounds.getWidth() - width) / 2.0 + toBounds.getX(),
                        (toBounds.getHeight() - height) / 2.0 + toBounds.getY(),
                        width, height);
                return retValue.getBounds();
            }
            return toBounds;
        }
    }

    /**
     * Animates only the attributes that differ between two profiles and writes each intermediate
     * value into fTweenedProfile. Each callback first checks that this tween is still
     * fActiveTween, so a stopped or replaced tween leaves the newer values alone.
     */
    private class AppearanceTween extends MultiplexedAnimation
    {
        private final AppearanceProfile fStart;
        private final AppearanceProfile fEnd;

        AppearanceTween(AppearanceProfile start, AppearanceProfile end)
        {
            fStart = start;
            fEnd = end;
        }

        @Override
        protected List<ReversibleAnimation> multiplexedAnimationStarting(boolean reverse)
        {
            // One child tween per differing attribute; background and foreground are compared
            // directly and must be non-null.
            List<ReversibleAnimation> animations = new LinkedList<ReversibleAnimation>();
            if (!fStart.getBackground().equals(fEnd.getBackground())) {
                animations.add(Tweens.createColorTween(fStart.getBackground(), fEnd.getBackground(),
                        new ParameterRunnable<Color>() {
                            public void run(Color color)
                            {
                                if (isApplicable()) {
                                    fTweenedProfile.setBackground(color);
                                }
                            }
                        }));
            }
            if (!fStart.getForeground().equals(fEnd.getForeground())) {
                animations.add(Tweens.createColorTween(fStart.getForeground(), fEnd.getForeground(),
                        new ParameterRunnable<Color>() {
                            public void run(Color color)
                            {
                                if (isApplicable()) {
                                    fTweenedProfile.setForeground(color);
                                }
                            }
                        }));
            }
            // The stroke color and stroke may be null; a null end becomes transparent or
            // zero-width, so the tween still has two concrete values.
            if (Utilities.areValuesDifferent(fStart.getStrokeColor(), fEnd.getStrokeColor())) {
                animations.add(Tweens.createColorTween(fStart.getStrokeColor() != null ?
                                fStart.getStrokeColor() : ShapedBreadcrumbComponent.TRANSPARENT_COLOR,
                        fEnd.getStrokeColor() != null ? fEnd.getStrokeColor() : ShapedBreadcrumbComponent.TRANSPARENT_COLOR,
                        new ParameterRunnable<Color>() {
                            public void run(Color color)
                            {
                                if (isApplicable()) {
                                    fTweenedProfile.setStrokeColor(color);
                                }
                            }
                        }));
            }
            if (Utilities.areValuesDifferent(fStart.getStroke(), fEnd.getStroke())) {
                animations.add(Tweens.createStrokeTween(fStart.getStroke() != null ?
                                fStart.getStroke() : ShapedBreadcrumbComponent.INEXISTENT_STROKE,
                        fEnd.getStroke() != null ? fEnd.getStroke() : ShapedBreadcrumbComponent.INEXISTENT_STROKE,
                        new ParameterRunnable<BasicStroke>() {
                            public void run(BasicStroke stroke)
                            {
                                if (isApplicable()) {
                                    fTweenedProfile.setStroke(stroke);
                                }
                            }
                        }));
            }
            return animations;
        }

        @Override
        protected void multiplexedAnimationStepping(double v)
        {
            // Each step only repaints; paintComponent then reads the updated fTweenedProfile.
            repaint();
        }

        @Override
        protected void multiplexedAnimationEnding(boolean b)
        {
            // Clears fActiveTween only if it still points here, so an old tween ending does not
            // wipe out a newer one.
            if (isApplicable()) {
                fActiveTween = null;
            }
        }

        private boolean isApplicable()
        {
            return fActiveTween == this;
        }
    }

    /**
     * Snapshot of the four style attributes that get painted; equality over these decides whether
     * a tween starts.
     */
    private class AppearanceProfile
    {
        private Color fBackground;
        private Color fForeground;
        private Color fStrokeColor;
        private BasicStroke fStroke;

        AppearanceProfile(boolean initialize)
        {
            // When false, the fields stay null until updateProfile or the setters fill them.
            if (initialize) {
                updateProfile();
            }
        }

        AppearanceProfile()
        {
            this(true);
        }

        void updateProfile()
        {
            BreadcrumbStyle style = fController.getStyle();
            BreadcrumbStyle.StyleContext context = fController.getStyleContext();
            fBackground = style.getBreadcrumbBackground(context);
            fForeground = style.getBreadcrumbForeground(context);
            fStrokeColor = style.getStrokeColor(context);
            fStroke = style.getHaloStroke(context);
        }

        Color getBackground()
        {
            return fBackground;
        }

        Color getForeground()
        {
            return fForeground;
        }

        Color getStrokeColor()
        {
            return fStrokeColor;
        }

        BasicStroke getStroke()
        {
            return fStroke;
        }

        void setBackground(Color color)
        {
            fBackground = color;
        }

        void setForeground(Color color)
        {
            fForeground = color;
        }

        void setStrokeColor(Color strokeColor)
        {
            fStrokeColor = strokeColor;
        }

        void setStroke(BasicStroke stroke)
        {
            fStroke = stroke;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AppearanceProfile profile = (AppearanceProfile) o;

            // Background and foreground are dereferenced without a null check; the stroke and
            // stroke color may be null on either side.
            if (!fBackground.equals(profile.fBackground)) {
                return false;
            }
            if (!fForeground.equals(profile.fForeground)) {
                return false;
            }

            if (fStroke != null ? !fStroke.equals(profile.fStroke) : profile.fStroke != null) {
                return false;
            }
            //noinspection SimplifiableIfStatement
            if (fStrokeColor != null ? !fStrokeColor.equals(profile.fStrokeColor) : profile.fStrokeColor != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            // Built from the same four fields as equals, with nulls hashed as 0.
            int result = fBackground.hashCode();
            result = 31 * result + fForeground.hashCode();
            result = 31 * result + (fStrokeColor != null ? fStrokeColor.hashCode() : 0);
            result = 31 * result + (fStroke != null ? fStroke.hashCode() : 0);
            return result;
        }

        @Override
        protected AppearanceProfile clone()
        {
            // A shallow copy; Color and BasicStroke are immutable, so sharing them is enough to
            // freeze the values.
            AppearanceProfile clone = new AppearanceProfile(false);
            clone.setStroke(getStroke());
            clone.setStrokeColor(getStrokeColor());
            clone.setBackground(getBackground());
            clone.setForeground(getForeground());
            return clone;
        }
    }

    /**
     * Painted beneath the breadcrumb in unshifted component coordinates; the insets it returns
     * reserve space around the shape.
     */
    interface Underlay
    {
        void paintUnderlay(Graphics2D g);

        Insets getHostPaddingRequired();
    }
}
