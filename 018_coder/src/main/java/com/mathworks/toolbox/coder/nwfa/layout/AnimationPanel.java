/*
 * AnimationPanel wraps each added child in a private ComponentWrapper, which sizes its content to
 * its own bounds, tracks the content's entering or exiting state and opacity, and paints it
 * through the panel's PaintEffect. When an AnimatedLayout is installed, additions go to that
 * layout, and a removal marks the wrapper pending and hands it to the layout. The observer
 * registered on the layout feeds begin, progress and finish events back into the wrappers. Showing
 * or hiding a content component tweens its wrapper's opacity on the shared Animator. A wrapper's
 * removeNotify clears its entries in fWrappers and fPendingRemovals.
 */
package com.mathworks.toolbox.coder.nwfa.layout;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.ParameterRunnable;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.border.Border;

/**
 * Panel that wraps every added component so that additions, removals and
 * visibility changes can be animated. A non-animated layout manager passed
 * to <code>{@link #setLayout}</code> is wrapped into an
 * <code>{@link AnimatedLayout}</code> via <code>{@link #wrapLayout}</code>.
 *
 * @see AnimatedLayout
 */
public class AnimationPanel extends MJPanel {
    /**
     * Keyed by the content component, not by the wrapper. Entries are added in addImpl and dropped
     * in the wrapper's removeNotify.
     */
    private final Map<Component, ComponentWrapper> fWrappers =
        new HashMap<Component, ComponentWrapper>();

    private final Animator fAnimator;
    private final ApplicatorObserver fApplicatorObserver;
    /**
     * Holds wrappers whose exit has been handed to the layout or that were removed immediately.
     * getComponentZOrder and remove(int) consult it.
     */
    private final Set<Component> fPendingRemovals;

    private PaintEffect fPaintEffect;
    private AnimatedLayout fAnimatedLayout;
    /**
     * Guards setLayout against re-entry while it is installing a layout.
     */
    private boolean fSettingLayout;
    private boolean fBindVisibility;
    private boolean fTweenVisibility;
    /**
     * While true, every wrapper's doLayout does nothing, so content bounds stay as they are.
     */
    private boolean fTemporaryIgnore;

    public AnimationPanel(final Animator animator) {
        this(null, null, animator);
    }

    public AnimationPanel(final LayoutManager delegate, final Animator animator) {
        this(delegate, null, animator);
    }

    public AnimationPanel(final PaintEffect paintEffect) {
        this(new BorderLayout(), paintEffect, null);
    }

    public AnimationPanel(final LayoutManager delegate, final PaintEffect paintEffect, final Animator animator) {
        super();
        // A null animator is replaced by a new Animator, so fAnimator is never null.
        fAnimator = animator != null ? animator : new Animator();
        // The observer must exist before setLayout below, which registers it on the wrapped
        // layout.
        fApplicatorObserver = createApplicatorObserver();
        fPendingRemovals = new HashSet<Component>();
        setLayout(delegate);
        setPaintEffect(paintEffect);
        // Visibility tweening starts enabled; bind visibility starts disabled.
        setTweenVisibility(true);
    }

    /**
     * Hook for subclasses. The default wraps the delegate with coalescing enabled.
     */
    protected AnimatedLayout wrapLayout(final LayoutManager delegate) {
        return AnimatedLayout.create(delegate, this).setCoalesce(true);
    }

    /**
     * Returns the underlying delegate layout manager.
     *
     * @return The layout manager.
     */
    public LayoutManager getLayoutDelegate() {
        // Needs an installed animated layout, because fAnimatedLayout is dereferenced directly.
        return fAnimatedLayout.getLayoutDelegate();
    }

    public void setBindVisibility(final boolean bindVisibility) {
        fBindVisibility = bindVisibility;
    }

    public boolean isBindVisibility() {
        return fBindVisibility;
    }

    public boolean isTweenVisibility() {
        return fTweenVisibility;
    }

    public void setTweenVisibility(final boolean tweenVisibility) {
        fTweenVisibility = tweenVisibility;
    }

    /**
     * Subclasses may return a different track per component. Returning null disables the tween, so
     * opacity jumps straight to 0 or 1.
     */
    protected AnimationTrack getVisiblityTrack(final Component component) {
        return AnimationTrack.ACCELERATING;
    }

    @Override
    public final void setLayout(final LayoutManager manager) {
        if (fSettingLayout) {
            return;
        }
        fSettingLayout = true;
        if (fAnimatedLayout != null) {
            // The observer is detached first and re-added below, so it stays registered exactly
            // once on whichever layout ends up installed.
            fAnimatedLayout.removeApplicatorObserver(fApplicatorObserver);
        }
        if (manager != null && !(manager instanceof AnimatedLayout)) {
            fAnimatedLayout = wrapLayout(manager);
        }
        if (fAnimatedLayout != null) {
            fAnimatedLayout.addApplicatorObserver(fApplicatorObserver);
        }
        super.setLayout(fAnimatedLayout != null ? fAnimatedLayout : manager);
        fSettingLayout = false;
    }

    void setTemporaryIgnore(final boolean temporaryIgnore) {
        fTemporaryIgnore = temporaryIgnore;
    }

    @Override
    protected final void addImpl(final Component comp, final Object constraints, final int index) {
        // New content gets a wrapper. A wrapper object itself goes straight into the container.
        // Content that is already wrapped is ignored when added again.
        if (!fWrappers.containsKey(comp) && !(comp instanceof ComponentWrapper)) {
            final ComponentWrapper wrapper = new ComponentWrapper(comp);

            fWrappers.put(comp, wrapper);
            if (fAnimatedLayout != null) {
                // The wrapper is handed to the layout with the constraints. The index argument is
                // not used on this path.
                fAnimatedLayout.add(wrapper, constraints);
            } else {
                // Without an animated layout, the raw content is added, even though its wrapper is
                // still recorded in fWrappers.
                super.addImpl(comp, constraints, index);
            }
        } else if (comp instanceof ComponentWrapper) {
            super.addImpl(comp, constraints, index);
        }
    }

    @Override
    public int getComponentZOrder(final Component comp) {
        // Pending removals report the number of children that are not pending. For example, 5
        // children with 2 pending give 3. Every other component reports its real z-order.
        return fPendingRemovals.contains(comp) ? getComponentCount() - fPendingRemovals.size() : super.getComponentZOrder(comp);
    }

    @Override
    public final void removeAll() {
        // Iterates over a copy of the children. Each wrapper is unwrapped so that its content goes
        // through remove(Component) and can start an exit.
        for (final Component comp : getComponents().clone()) {
            remove(comp instanceof ComponentWrapper ? ((ComponentWrapper) comp).getContent() : comp);
        }
    }

    @Override
    public void remove(final Component comp) {
        // With an animated layout, a wrapped non-wrapper whose exit has not begun starts an exit:
        // its wrapper is marked pending and handed to the layout. Any other case removes the
        // component from the container at once.
        if (fAnimatedLayout != null && !(comp instanceof ComponentWrapper) && fWrappers.containsKey(comp) && !fPendingRemovals.contains(fWrappers.get(comp))) {
            final Component wrapper = fWrappers.get(comp);

            fPendingRemovals.add(wrapper);
            fAnimatedLayout.remove(wrapper);
        } else {
            super.remove(comp);
        }
    }

    @Override
    public void remove(final int index) {
        // A pending wrapper is removed by index at once. Any other child goes through
        // remove(Component), which starts an exit only for wrapped content under an animated
        // layout.
        final Component comp = getComponent(index);

        if (fPendingRemovals.contains(comp)) {
            super.remove(index);
        } else {
            remove(comp);
        }
    }

    /**
     * Skips the exit animation. The wrapper is marked pending and taken out of the container
     * directly. Components without a wrapper are ignored.
     */
    public void removeImmediately(final Component comp) {
        if (fWrappers.containsKey(comp)) {
            final Component wrapper = fWrappers.get(comp);

            fPendingRemovals.add(wrapper);
            super.remove(wrapper);
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // With an animated layout, wrappers can overlap while they move, so Swing must not assume
        // non-overlapping children when painting.
        return fAnimatedLayout == null;
    }

    public Component unwrap(final Component comp) {
        // Returns the content only for a wrapper that is still registered. Anything else,
        // including raw content, yields null.
        return comp instanceof ComponentWrapper && fWrappers.containsKey(((ComponentWrapper) comp).getContent()) ? ((ComponentWrapper) comp).getContent() : null;
    }

    public PaintEffect getPaintEffect() {
        return fPaintEffect;
    }

    public void setPaintEffect(final PaintEffect paintEffect) {
        fPaintEffect = paintEffect;
    }

    /**
     * Hook consulted by every wrapper's revalidate. The second argument is true when the animated
     * layout is not active.
     */
    protected boolean shouldHonorRevalidate(final Component comp, final boolean active) {
        return true;
    }

    private ApplicatorObserver createApplicatorObserver() {
        // Only ADD and REMOVE events touch wrappers; TRANSFORM events are ignored. The component
        // is cast to ComponentWrapper, so these events must concern wrappers.
        return new ApplicatorObserver.ApplicatorObserverAdapter() {
            @Override
            public void layoutFinished(final Component comp, final LayoutRequest.ChangeType type, final boolean completed) {
                // The state returns to IDLE whether the change completed or was canceled, which
                // stops the paint effect.
                if (type == LayoutRequest.ChangeType.ADD || type == LayoutRequest.ChangeType.REMOVE) {
                    ((ComponentWrapper) comp).setContentState(ContentState.IDLE);
                }
            }

            @Override
            public void layoutProgressed(final Component comp, final LayoutRequest.ChangeType type, final double ratio) {
                // The stored ratio is the progress passed to the paint effect when the wrapper
                // paints.
                if (type == LayoutRequest.ChangeType.ADD || type == LayoutRequest.ChangeType.REMOVE) {
                    ((ComponentWrapper) comp).setEnterExitRatio(ratio);
                }
            }

            @Override
            public void layoutBegun(final Component comp, final LayoutRequest.ChangeType type) {
                if (type == LayoutRequest.ChangeType.ADD || type == LayoutRequest.ChangeType.REMOVE) {
                    ((ComponentWrapper) comp).setContentState(type == LayoutRequest.ChangeType.ADD ? ContentState.ENTERING : ContentState.EXITING);
                }
            }

            @Override
            public void applicatorIdleStateChanged(final boolean idle) {
                // Once the applicator goes idle, the panel is revalidated and repainted so the
                // final layout is shown.
                if (idle) {
                    revalidate();
                    repaint();
                }
            }
        };
    }

    /**
     * The ratio scales progress. Entrance alpha is min(1, progress × ratio), so with ratio 2 the
     * content is fully opaque at progress 0.5.
     */
    public static PaintEffect fadeEffect(final double ratio) {
        return new PaintEffect() {
            @Override
            public boolean paintEntrance(final Component content, final Graphics2D g, final double ratio1) {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.min(1.0, ratio1 * ratio)));
                return true;
            }

            @Override
            public boolean paintExit(final Component content, final Graphics2D g, final double ratio1) {
                // Exit alpha is 1 - progress * ratio, clamped at 0. With ratio 1
                // and progress 0.25, alpha is 0.75. Returning true lets the content paint.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0.0, 1.0 - ratio1 * ratio)));
                return true;
            }
        };
    }

    public static PaintEffect fadeEffect() {
        // Uses ratio 1.0, so alpha tracks progress directly.
        return fadeEffect(1.0);
    }

    /**
     * Container with a null layout whose only child is the content. It stretches that child to its
     * own size and paints it with an alpha taken from the visibility tween and the enter or exit
     * effect.
     */
    private class ComponentWrapper extends Widgets.ValidationInterceptor {
        private final Component fComponent;
        private final ComponentAdapter fVisibilityListener;

        private ContentState fContentState;
        private ReversibleAnimation fOpacityAnimation;
        private Rectangle fVisibilityOverride;
        private double fEnterExitRatio;
        /**
         * Ranges from 0.0 to 1.0 and is driven by the visibility tween. At 0.0 nothing is painted.
         */
        private double fOpacity;
        private boolean fIgnoreInvalidate;

        ComponentWrapper(final Component content) {
            super();
            fComponent = content;
            fContentState = ContentState.IDLE;
            // Content that starts hidden starts fully transparent.
            fOpacity = fComponent.isVisible() ? 1.0 : 0.0;
            setLayout(null);
            add(fComponent);
            // The listener is kept in a field so removeNotify can detach it and addNotify can
            // attach it again.
            fComponent.addComponentListener(fVisibilityListener = new ComponentAdapter() {
                @Override
                public void componentShown(final ComponentEvent e) {
                    performVisibilityChange(true);
                }

                @Override
                public void componentHidden(final ComponentEvent e) {
                    performVisibilityChange(false);
                }
            });
        }

        private void performVisibilityChange(final boolean forward) {
            final AnimationTrack track = getVisiblityTrack(fComponent);

            if (track != null && isTweenVisibility()) {
                // Any running tween is stopped first, so two tweens never write fOpacity at once.
                if (fOpacityAnimation != null) {
                    fAnimator.stop(fOpacityAnimation);
                }
                fAnimator.animate(track, fOpacityAnimation =
                    new MultiplexedAnimation() {
                        private boolean fForward;

                        @Override
                        protected List<ReversibleAnimation> multiplexedAnimationStarting(final boolean forward) {
                            fForward = forward;
                            // Showing and hiding use the same 0-to-1 fade; the forward flag passed
                            // to animate selects the direction.
                            return Arrays.<ReversibleAnimation>asList(Tweens.createFadeTween(0.0, 1.0, new ParameterRunnable<Double>() {
                                @Override
                                public void run(final Double value) {
                                    fOpacity = value;
                                }
                            }));
                        }

                        @Override
                        protected void multiplexedAnimationStepping(final double currentStep) {
                            repaint();
                        }

                        @Override
                        protected void multiplexedAnimationEnding(final boolean forward) {
                            if (forward) {
                                // The opacity is set to its final value from the direction
                                // recorded at start: 1.0 after showing, 0.0 after hiding.
                                fOpacity = fForward ? 1.0 : 0.0;
                                fOpacityAnimation = null;
                                fVisibilityOverride = null;
                            }
                            revalidate();
                            repaint();
                        }
                    }, forward);
            } else {
                // Without tweening, the opacity jumps to match the content's current visibility.
                fOpacity = fComponent.isVisible() ? 1.0 : 0.0;
            }
        }

        Component getContent() {
            return fComponent;
        }

        public void setContentState(final ContentState contentState) {
            fContentState = contentState;
        }

        void setEnterExitRatio(final double enterExitRatio) {
            fEnterExitRatio = enterExitRatio;
        }

        @Override
        public void removeNotify() {
            // Clearing both maps lets the same content be wrapped afresh if it is added again.
            fPendingRemovals.remove(this);
            fWrappers.remove(getContent());
            fComponent.removeComponentListener(fVisibilityListener);
            super.removeNotify();
        }

        @Override
        public void addNotify() {
            super.addNotify();
            // Removing before adding keeps the listener from being attached twice when addNotify
            // runs more than once.
            fComponent.removeComponentListener(fVisibilityListener);
            fComponent.addComponentListener(fVisibilityListener);
        }

        @Override
        protected void paintChildren(final Graphics g) {
            if (fOpacity == 0.0) {
                return;
            }
            // While entering or exiting, the effect sets up the graphics. A false return skips
            // painting the content for this pass.
            if (fContentState != ContentState.IDLE && getPaintEffect() != null && !(fContentState == ContentState.ENTERING ? getPaintEffect().paintEntrance(fComponent, (Graphics2D) g, fEnterExitRatio) : getPaintEffect().paintExit(fComponent, (Graphics2D) g, fEnterExitRatio))) {
                return;
            }
            // Below full opacity, a SRC_OVER composite with alpha fOpacity is set, replacing any
            // composite the effect installed. The previous composite is restored afterwards.
            if (fOpacity != 1.0) {
                final Graphics2D g2d = (Graphics2D) g;
                final Composite composite = g2d.getComposite();

                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) fOpacity));
                super.paintChildren(g2d);
                g2d.setComposite(composite);
            } else {
                super.paintChildren(g);
            }
        }

        @Override
        public void setBounds(final int x, final int y, final int w, final int h) {
            // Laying out right after every bounds change keeps the content sized to each animation
            // step.
            super.setBounds(x, y, w, h);
            doLayout();
        }

        @Override
        public void doLayout() {
            if (!fTemporaryIgnore) {
                // The content fills the wrapper from its origin.
                fComponent.setBounds(0, 0, getWidth(), getHeight());
                if (fComponent instanceof Container) {
                    fComponent.doLayout();
                }
                fComponent.repaint();
                invalidate();
            }
        }

        @Override
        public void revalidate() {
            // Always honored without an animated layout; otherwise the panel's
            // shouldHonorRevalidate decides.
            if (fAnimatedLayout == null || shouldHonorRevalidate(fComponent, !fAnimatedLayout.isActive())) {
                super.revalidate();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Hidden content reports a zero preferred size, so the layout can collapse its slot.
            return fComponent.isVisible() ? fComponent.getPreferredSize() : new Dimension();
        }

        @Override
        public Dimension getMinimumSize() {
            return fComponent.getMinimumSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return fComponent.getMaximumSize();
        }

        @Override
        public boolean isVisible() {
            // Without binding, the wrapper always reports visible, so hidden content keeps its
            // slot while its opacity fades. With binding, the wrapper follows the content.
            return !isBindVisibility() || fComponent.isVisible();
        }

        @Override
        public Border getBorder() {
            return null;
        }

        @Override
        public boolean isOpaque() {
            // Non-opaque with no border, so the panel shows through faded or shrinking content.
            return false;
        }
    }

    private enum ContentState {
        ENTERING,
        EXITING,
        IDLE
    }

    /**
     * Both methods receive the enter or exit progress. Returning false skips painting the content.
     */
    public interface PaintEffect {
        public boolean paintEntrance(Component content, Graphics2D g, double ratio);

        public boolean paintExit(Component content, Graphics2D g, double ratio);
    }
}
