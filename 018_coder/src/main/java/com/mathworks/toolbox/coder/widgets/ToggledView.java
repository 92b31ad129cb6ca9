package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.nwfa.util.AnimationPlayer;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.CardboardCutout;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * {@code ToggledView} provides a common interface for presenting
 * quick intro/selector views, or full, expanded views.
 *
 */
public abstract class ToggledView {

    /** ToggledView container component. */
    private final JComponent fComponent;

    /** The last ToggledView being presented if fading between contents. */
    private Component fOldContent;
    /** The current content ToggledView to present. */
    private Component fContent;

    /** The wrapper for the last ToggledView being presented. */
    private JComponent fOldWrapper;
    /** The wrapper for the new ToggledView being presented. */
    private JComponent fWrapper;

    /** The player/animation engine for driving the logical view XFade. */
    private final AnimationPlayer fTransitionPlayer;

    /** If animation is used; marks the current time step for XFade. */
    private double fToggleRatio;
    /** Marks that we are currently showing "full" or "intro" view. */
    private boolean fFull;

    /**
     * Constructs a {@code ToggledView} using the specified {@code animator}
     * for driving animation effects.
     *
     * Simple views as defined by {@code getIntroComponent} will be shown.
     *
     * @param animator the Animator that will drive animation playback.
     */
    protected ToggledView(final Animator animator) {
        this(animator, AnimationTrack.HILL);
    }

    /**
     * Constructs a {@code ToggledView} using the specified {@code animator}
     * for driving animation effects.
     *
     * Simple views as defined by {@code getIntroComponent} will be shown. The
     * {@code easingFunction} parameter controls the cross-fade effects.
     *
     * @param animator the Animator that will drive animation playback.
     * @param easingFunction the easing function used by the transition.
     */
    protected ToggledView(final Animator animator, final AnimationTrack easingFunction) {

        // The null layout manager leaves all child placement to doLayout below, which is driven by
        // fToggleRatio.
        fComponent = new MJPanel(null) {
            @Override
            public void doLayout() {
                // When XFade is not in effect, have the components cover
                // the whole area. Otherwise position the current panel and
                // the panel that is being transitioned out for intro to
                // full view transitions.
                if (fToggleRatio == 1.0) {
                    // A ratio of exactly 1.0 is the resting state set by animationEnding. The only
                    // child is then the bare content, stretched to fill the panel.
                    final Component[] components = getComponents();
                    for (final Component c : components) {
                        c.setBounds(0, 0, getWidth(), getHeight());
                    }
                } else {
                    if (fWrapper != null) {
                        fWrapper.setBounds(0, 0, getWidth(), getHeight());
                    }
                    if (fOldWrapper != null) {
                        // The outgoing cutout slides upward by the ratio times the height. For
                        // example, a height of 200 at ratio 0.25 puts its top at y = -50, and at
                        // ratio 1.0 it is fully above the panel.
                        fOldWrapper.setBounds(0,
                                              (int)(getHeight() * -fToggleRatio),
                                              getWidth(), getHeight());
                    }
                }
            }

            // During playback the two cutouts overlap and are transparent, so optimized drawing
            // must be off. The null check covers calls made before fTransitionPlayer is assigned,
            // since this panel is created first.
            @Override
            public boolean isOptimizedDrawingEnabled() {

                /*
                 * Returns whether or not opaque drawing optimization is enabled.
                 * During the Intro/Full View transition the two views are both displayed
                 * at the same time so we don't actually have an opaque panel. Each
                 * of the "cut out" views contain the intro/full components and the
                 * background is transparent.
                 */
                return fTransitionPlayer == null || !fTransitionPlayer.isPlaying();
            }
        };

        /**
         * Driver for animation. Supports the reversal of the effect if the animation
         * is played in reverse, though we do not use that feature.
         */
        fTransitionPlayer = new AnimationPlayer(animator, easingFunction,
                                                new ReversibleAnimation() {
            // Only forward playback is handled; the layout and cleanup below assume it.
            @Override
            public void animationStarting(final boolean forward) {
                /* The animation below assumes the animation is proceeding in the forward direction */
                assert(forward);

                // Clearing first leaves exactly the two cutouts as children while the transition
                // runs.
                fComponent.removeAll();

                // Anything that was the active view gets dropped here. We have a cutout for
                // things in flight.
                fOldWrapper = new CardboardCutout(fOldContent != null ? fOldContent : new MJPanel());
                fComponent.add(fOldWrapper);
                // Index 0 is painted on top in Swing, so the outgoing view covers the incoming one
                // and uncovers it as it slides up.
                fComponent.setComponentZOrder(fOldWrapper, 0);

                fWrapper = new CardboardCutout(fContent != null ? fContent : new MJPanel());
                fComponent.add(fWrapper);
                // Index 1 keeps the old wrapper at 0, so the new view is underneath it.
                fComponent.setComponentZOrder(fWrapper, 1);

                // Ratio 0 places the old wrapper at y = 0, so the first frame matches what was
                // showing before.
                fToggleRatio = 0.0;
            }

            @Override
            public void animationEnding(final boolean forward) {
                // We're within the completion task for the XFade. We're at the complete stop
                // and now the OLD wrapper just needs tossed.

                if (!forward) {
                    return;
                }

                // The cutouts are discarded and the real content is added back directly. Resetting
                // the ratio to 1.0 before revalidate switches doLayout back to fill-all mode.
                fComponent.removeAll();
                fOldWrapper = fWrapper = null;
                if (fContent != null) {
                    fComponent.add(fContent);
                }
                fToggleRatio = 1.0;

                fComponent.revalidate();
                fComponent.repaint();
            }

            @Override
            public void step(final double seconds) {
                // The value is stored unchanged as the slide fraction that doLayout multiplies by
                // the height.
                fToggleRatio = seconds;
                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        // Determines whether we're showing the full or intro view to start with.
        showIntroView(false);
    }

    /**
     * Shows the "Intro" (Quick Selector) view of this {@code ToggledView}.
     *
     * @param immediate Whether or not the view should be shown immediately
     */
    public final void showIntroView(final boolean immediate) {
        // The null check lets the constructor's first call through even though fFull starts false.
        // Later requests for the view already shown return early, unless that view's component was
        // null.
        if (!fFull && fContent != null) {
            return;
        }
        fFull = false;
        transition(getIntroComponent(), immediate);
    }

    /**
     * Shows the "Full" view of this {@code ToggledView}.
     *
     * @param immediate Whether or not the view should be shown immediately
     */
    public final void showFullView(final boolean immediate) {
        if (fFull && fContent != null) {
            return;
        }
        fFull = true;
        transition(getFullComponent(), immediate);
    }

    /**
     * Shows the "Full" or "Intro" (Quick Selector) view based on {@code fullView}.
     *
     * @param fullView Whether to show "Full" or "Intro" view - true shows "Full" view, false shows "Intro" view
     * @param immediate Whether or not the view should be shown immediately
     */
    public void setShowFullView(final boolean fullView, final boolean immediate) {
        if (fullView) {
            showFullView(immediate);
        } else {
            showIntroView(immediate);
        }
    }

    /**
     * Performs Intro View <-> Full View transitions. If the change is
     * to happen immediately (no animation), the toggle panel is immediately
     * set to Simple or Full View. Otherwise, a cross-fade transition is performed.
     *
     * @param component component we are transitioning to, null if there is no
     * new component
     * @param immediate perform immediate switch without transition.
     */
    private void transition(final Component component, final boolean immediate) {
        // If the transition player is still playing, stop it before
        // starting the new transition.
        if (fTransitionPlayer.isPlaying()) {
            // An in-flight transition is stopped so that two plays never drive the shared wrappers
            // at once.
            fTransitionPlayer.stop();
        }

        // The content set by an interrupted transition becomes the outgoing view.
        fOldContent = fContent;
        fContent = component;
        // Playback always runs forward, as animationStarting asserts. The immediate flag is passed
        // negated.
        fTransitionPlayer.play(true, !immediate);
    }

    /**
     * Returns the toggled view component. This is a composite that
     * contains the intro view and full view components and XFades
     * between them when the state changes.
     * @return A component that contains the toggled views.
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * If {@code true}, then this component is showing the full (aka 'extended') view.
     * Otherwise, the simple quick selector (aka 'intro') view is showing.
     *
     * @return Whether or not we are showing full view
     */
    public final boolean isShowingFullView() {
        return fFull;
    }

    /**
     * Returns the component for the intro 'quick selector' view.
     * @return The intro view component.
     */
    protected abstract Component getIntroComponent();

    /**
     * Returns the component for the full view.
     * @return The full view component.
     */
    protected abstract Component getFullComponent();
}
