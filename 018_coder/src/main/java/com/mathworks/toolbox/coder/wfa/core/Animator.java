package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJUtilities;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code Animator} allows the scheduling of {@link com.mathworks.toolbox.coder.wfa.core.Animation}s. Each
 * animation is configured with an {@link com.mathworks.toolbox.coder.wfa.core.AnimationTrack}.
 * All animations of an animator are stepped together by a single Swing timer, which runs only
 * while there are animations playing.
 * <p>
 * An example that changes the background color from blue to green in five-hundred milliseconds
 * would look like:
 * <pre>
 * void animateColors(Animator animator, final Component component) {
 *     // Creates a simple linear animator track of five-hundred milliseconds.
 *     AnimationTrack track = AnimationUtils.createLinearTrack(500);
 *     animator.animate(track, new Animation() {
 *         public void step(double ratio) {
 *             component.setBackground(AnimationUtils.interpolateColor(Color.blue, Color.green, ratio));
 *             component.repaint();
 *         }
 *     });
 * }
 * </pre>
 * <p>
 * Animations are scheduled and stepped on the Swing thread.
 * <p>
 * Each animator instance maintains its own frame-rate. This is the frequency in frames-per-second at which
 * registered animations are stepped, capped at the highest screen refresh rate.
 */
public final class Animator {
    /**
     * The maximum frame rate: the highest refresh rate of the screens, but at least the default frame rate.
     */
    private static final int MAX_FRAME_RATE = getScreenRefreshRate();

    /**
     * The default frame rate for a given animator.
     */
    private static final int DEFAULT_FRAME_RATE = 60;
    /**
     * Created lazily and without synchronization. getGlobalAnimator asserts the Swing thread.
     */
    private static Animator sGlobalAnimator;
    /**
     * Volatile so a toggle from any thread is seen by the next animate call.
     */
    private static volatile boolean sDisableAnimations;

    /**
     * Keyed by animation instance, so each animation has at most one context. Insertion order sets
     * the order in which animations are stepped each tick.
     */
    private final Map<Animation, AnimationContext> fContexts;
    private final double fFrameRate;
    private final int fInterval;
    private Timer fTimer;

    /**
     * Creates a new animator using the default frame rate of {@value #DEFAULT_FRAME_RATE}.
     *
     */
    public Animator() {
        this(DEFAULT_FRAME_RATE);
    }

    /**
     * Creates a new animator.
     *
     * @param framesPerSecond desired update frequency
     */
    public Animator(int framesPerSecond) {
        if (framesPerSecond <= 0) {
            throw new IllegalArgumentException("Animator frame rate must be greater than zero: " + framesPerSecond);
        }
        // The requested rate is capped at the screen maximum. 60 fps gives round(1000/60) = 17 ms
        // per tick.
        fFrameRate = Math.min(framesPerSecond, MAX_FRAME_RATE);
        fInterval = (int) Math.round(1000.0 / fFrameRate);
        fContexts = new LinkedHashMap<Animation, AnimationContext>();
    }

    /**
     * Shared global instance of {@link com.mathworks.toolbox.coder.wfa.core.Animator}, to be requested on the
     * Swing thread. The returned animator is initialized with the default frame rate. For another frame rate,
     * construct an animator with {@link #Animator(int)}.
     *
     */
    @NotNull
    public static Animator getGlobalAnimator() {
        // Lazy creation relies on always being on the Swing thread.
        MJUtilities.assertEventDispatchThread();
        if (sGlobalAnimator == null) {
            sGlobalAnimator = new Animator();
        }

        return sGlobalAnimator;
    }

    /**
     * Animates the {@link com.mathworks.toolbox.coder.wfa.core.Animation} with the supplied {@code track}.
     * Note that {@code track} may be {@code null}.
     */
    public void animate(AnimationTrack track, final Animation animation) {
        execute(animation, new AnimationContext(determineTrack(track), animation) {
            @Override
            void apply(double ratio) {
                animation.step(ratio);
            }
        });
    }

    /**
     * @see com.mathworks.toolbox.coder.wfa.core.Animator#animate(AnimationTrack, Animation).
     */
    public void animate(AnimationTrack track, ReversibleAnimation animation) {
        animate(track, animation, true);
    }

    /**
     * @see com.mathworks.toolbox.coder.wfa.core.Animator#animate(AnimationTrack, Animation)
     */
    public void animate(AnimationTrack track, final ReversibleAnimation animation, boolean isForward) {
        final AnimationTrack trackReference = determineTrack(track);
        // Checked up front; the placeholder track is subject to it as well.
        if (trackReference.getDuration() < 0) {
            throw new IllegalArgumentException("Negative animation duration");
        }

        ReversibleAnimationContext context;
        if (isForward) {
            context = new ReversibleAnimationContext(trackReference, animation, isForward) {
                @Override
                void apply(double ratio) {
                    animation.step(ratio);
                }
            };
        } else {
            context = new ReversibleAnimationContext(trackReference, animation, isForward) {
                @Override
                void apply(double pos) {
                    // Mirrors the position, so a track at 0.25 steps the animation at 0.75.
                    animation.step(1.0 - pos);
                }
            };
        }
        execute(animation, context);
    }

    @NotNull
    private static AnimationTrack determineTrack(@Nullable AnimationTrack original) {
        // A null track, or animations being globally disabled, gives the placeholder. It steps 0
        // on the first frame and 1 on the next.
        return !isDisableAnimations() && original != null ? original : AnimationTrack.PLACEHOLDER;
    }

    private void execute(final Animation animation, final AnimationContext context) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fContexts.containsKey(animation)) {
                    // This animation is already playing. Stop the existing animation and replace it.
                    AnimationContext current = fContexts.remove(animation);

                    // Take the current "position" of the animation (i.e. where it is, 0%, 12%, 83%, etc.)
                    double relativeTime = current.getRelativeTime();
                    // Ends the old context as not completed, so a reversible animation gets
                    // animationEnding(false) before its replacement starts.
                    current.cleanup(false);

                    // Resume from that position unless the previous animation was already complete.
                    if (relativeTime < 1.0) {
                        // The elapsed time carries over. At 0.4 of a 1000 ms track, the new
                        // context starts 400 ms in.
                        context.setRelativeTime(current.isForward() == context.isForward() ? relativeTime : 1.0 - relativeTime);
                    }
                }

                // Store the new animation.
                fContexts.put(animation, context);

                // Start up the timer.
                if (fTimer == null) {
                    // One timer serves all animations. It exists only while the map is non-empty,
                    // so an idle animator has no timer.
                    fTimer = new Timer(fInterval, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Iterates over a copy so finished contexts can be removed from the
                            // map during the loop.
                            final List<AnimationContext> contexts = new LinkedList<AnimationContext>(fContexts.values());
                            for (AnimationContext ctx : contexts) {
                                if (!ctx.step()) {
                                    fContexts.remove(ctx.getAnimation());
                                }
                            }

                            if (fContexts.isEmpty()) {
                                fTimer.stop();
                                fTimer = null;
                            }
                        }
                    });
                    fTimer.setRepeats(true);
                    fTimer.start();
                }
            }
        });
    }

    public boolean isActive() {
        return !fContexts.isEmpty();
    }

    /**
     * @param animation - to query.
     * @return Whether the specified element has a job running.
     */
    public boolean isPlaying(Animation animation) {
        return fContexts.containsKey(animation);
    }

    /**
     * @param animation - to check.
     * @return Whether the animation is playing in the forward direction.
     */
    public boolean isForwardPlayback(Animation animation) {
        return fContexts.containsKey(animation) && fContexts.get(animation).isForward();
    }

    /**
     * Stops the internal timer, if running, and discards all playing animations.
     */
    public void dispose() {
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fContexts.clear();
        }
    }

    /**
     * Marks the corresponding animation to be stopped at the next timer tick.
     */
    public void stop(final Animation animation) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fContexts.containsKey(animation)) {
                    // Takes effect on the next tick. The context is then cleaned up without a
                    // final apply.
                    fContexts.get(animation).markStop();
                }
            }
        });
    }

    /**
     * Disables or enables animations for all animators. Disabled animations
     * are executed with a placeholder track.
     *
     */
    public static void setDisableAnimations(boolean disableAnimations) {
        Animator.sDisableAnimations = disableAnimations;
    }

    /**
     * @return {@code true} when all animations are disabled.
     */
    public static boolean isDisableAnimations() {
        return sDisableAnimations;
    }

    /**
     * Helper method to query the highest screen refresh rate. Refresh rates below the default frame rate,
     * or unknown ones, yield the default frame rate.
     */
    private static int getScreenRefreshRate() {
        final GraphicsDevice[] displays = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        int displayRate = DEFAULT_FRAME_RATE;
        for (GraphicsDevice display : displays) {
            try {
                final DisplayMode d = display.getDisplayMode();
                // A rate of 0 means unknown and is skipped. The result never drops below the
                // default.
                if (d.getRefreshRate() != 0)
                    displayRate = Math.max(displayRate, d.getRefreshRate());
            } catch (NullPointerException e) {
                // Guard against this method failing when no display mode is available. Use default frame rate.
            }
        }

        return displayRate;
    }

    private static abstract class AnimationContext {
        private final AnimationTrack fTrack;
        private final Animation fAnimation;

        /**
         * The internal wall-clock time we started at.
         * -1 if the animation has not properly started, or if it has stopped.
         */
        private long fStartTime;

        /**
         * Time to add to the elapsed time when resuming from a replaced animation, if any.
         */
        private long fTimeAdjust;

        /**
         * The relative time this animation is at, 0.36 = 36% of the way through the animation.
         * The relative time corresponds to the total duration of the animation and is capped at 1.0.
         */
        private double fRelativeTime;
        /**
         * Lets a placeholder track emit 0 on its first frame and 1 after that.
         */
        private boolean fInitialFrame;
        private boolean fStop;

        AnimationContext(AnimationTrack track, Animation animation) {
            fTrack = track;
            fAnimation = animation;
            fStartTime = -1;
            fInitialFrame = true;
        }

        /**
         * @return {@code true} if this is still in progress, {@code false} if this job
         * is done and should cease being called during animator{@code ticks}.
         */
        final boolean step() {
            // Check for handled flags.
            if (fStop) {
                cleanup(false);
                return false;
            }

            // Initialize context.
            if (fStartTime < 0) {
                // The clock starts at the first tick rather than at scheduling, so time spent
                // waiting for the timer doesn't count.
                fStartTime = System.currentTimeMillis();
                startup();
            }

            // Figure out how much time has passed into the animation.
            final double elapsed = (System.currentTimeMillis() - fStartTime) + fTimeAdjust;

            // Determine the new animation position with respect to the track.
            double pos;
            if (fTrack.equals(AnimationTrack.PLACEHOLDER)) {
                // Special short-circuit for empty track; if we have a 'placeholder' track then immediately step the animation from 0 to 1.
                pos = fInitialFrame ? 0.0 : 1.0;
                fRelativeTime = pos;
            } else {
                // Determine the new animation position with respect to the track.
                pos = fTrack.determinePosition(elapsed);
                // Completion follows elapsed time, not the track's position, so tracks that dip
                // (blinks, decays) still end on schedule.
                fRelativeTime = Math.min(1, elapsed / fTrack.getDuration());
            }

            // Cap out the position at 100%. This is a safety measure against Animation track implementations returning confusingly large values.
            if (pos > 1 || elapsed >= fTrack.getDuration()) {
                pos = 1;
            }

            // Step the animation with the relative position.
            apply(pos);

            // Determine if the animation is complete. Stop processing the
            // animation without calling step() on the animation again.
            double relativeTime = getRelativeTime();
            if (relativeTime >= 1.0) {
                // Reports completion; returning false below removes the context from the map.
                cleanup(true);
            }

            fInitialFrame = false;
            return !fStop && relativeTime < 1.0;
        }

        final void markStop() {
            fStop = true;
        }

        final void setRelativeTime(double time) {
            // For 0.4 of a 1000 ms track this adds 400 ms to every elapsed reading.
            fTimeAdjust = (long) (time * fTrack.getDuration());
        }

        /**
         * @return The relative time the animation is at, from 0 to 1.
         */
        final double getRelativeTime() {
            return fRelativeTime;
        }

        final Animation getAnimation() {
            return fAnimation;
        }

        /**
         * @return {@code true} if the animator is running in the forward direction,
         * {@code false} if the animation is running in the reverse direction.
         */
        boolean isForward() {
            return true;
        }

        /**
         * Called when the animation will begin. Empty base implementation
         * provided so subclasses may override as needed.
         */
        void startup() {
        }

        /**
         * Called when the animation is finished. Resets necessary flags on the
         * context to make future animations valid. The supplied
         * {@code completed} flag notes whether the animation ran to completion.
         */
        void cleanup(boolean completed) {
            // Resets the timing state so the next step starts the context fresh.
            fStartTime = -1;
            fTimeAdjust = 0L;
            fStop = false;
        }

        /**
         * Asks the the underlying Animation to perform an iteration with {@code normalizedTime}.
         */
        abstract void apply(double normalizedTime);
    }

    private static abstract class ReversibleAnimationContext extends AnimationContext {
        private final ReversibleAnimation fAnimation;
        private final boolean fForward;

        ReversibleAnimationContext(AnimationTrack track, ReversibleAnimation animation, boolean forward) {
            super(track, animation);
            fAnimation = animation;
            fForward = forward;
        }

        @Override
        boolean isForward() {
            return fForward;
        }

        @Override
        void startup() {
            super.startup();
            fAnimation.animationStarting(fForward);
        }

        @Override
        void cleanup(boolean completed) {
            super.cleanup(completed);
            fAnimation.animationEnding(completed);
        }
    }
}
