package com.mathworks.toolbox.coder.wfa.core;

/**
 * Interface to allow arbitrary tracks to move over the duration of an animation.
 */
public interface AnimationTrack
{
    /** Track which does not move. */
    static AnimationTrack PLACEHOLDER = new AbstractAnimationTrack(1){
        public double determinePosition(final double progress)
        {
            return 1d;
        }
    };

    /** Track which accelerates over its duration. */
    static AnimationTrack ACCELERATING = AnimationUtils.createLinearAccelerating(250);
    static AnimationTrack FAST_ACCELERATING = AnimationUtils.createLinearAccelerating(150);
    static AnimationTrack SLOW_ACCELERATING = AnimationUtils.createLinearAccelerating(350);

    /**
     * Cubic ease-in-out over 550 ms.
     */
    static AnimationTrack HILL = AnimationUtils.createCubicInOutTrack(550);
    static AnimationTrack LINEAR      = AnimationUtils.createLinearTrack(160);
    static AnimationTrack SLOW_LINEAR = AnimationUtils.createLinearTrack(250);
    static AnimationTrack VERY_SLOW_LINEAR = AnimationUtils.createLinearTrack(420);

    /**
     * Determine the position of the animated item along a 0<->1 track
     * over the period of the animation.
     *
     * @param progress The global progress of the animation.
     * @return A position along the track.
     */
    double determinePosition(final double progress);

    /**
     * Determine the duration of the track in milliseconds.
     *
     * @return The duration of the track in milliseconds.
     */
    int getDuration();

    /**
     * Holds a fixed duration; subclasses supply determinePosition.
     */
    public static abstract class AbstractAnimationTrack implements AnimationTrack
    {
        private final int fDuration;

        protected AbstractAnimationTrack(final int duration)
        {
            fDuration = duration;
        }

        public final int getDuration()
        {
            return fDuration;
        }
    }
}
