package com.mathworks.toolbox.coder.nwfa.util;

import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * {@code AnimationPlayer} plays a {@code ReversibleAnimation} forwards or backwards, optionally
 * repeating it a number of times with a delay between iterations.
 * 
 */
public class AnimationPlayer {
  private final Animator fAnimator;
  private final IterativeAnimation fIterativeAnimation;

  private AnimationTrack fTrack;

  private boolean fPlayover;
  private boolean fReversalPlayoverAllowed;

  /**
   * Set by play and cleared only when the last iteration ends. This keeps isPlaying true during
   * the delay between iterations, when the Animator itself is idle.
   */
  private boolean fActive;
  private int fIterations;
  private int fDelay;
  private Timer fIterationTimer;

  /**
   * Construct a new {@code AnimationPlayer}.
   * @param animator the {@code Animator} that owns the new player
   * @param track the {@code AnimationTrack} on which this player is registered
   * @param animation the associated {@code Animation} that is reversible, managed by this
   *                  {@code AnimationPlayer}
   */
  public AnimationPlayer(Animator animator, AnimationTrack track, ReversibleAnimation animation) {
    this(animator, track, animation, true);
  }

  /**
   * Construct a new {@code AnimationPlayer}.
   * @param animator the {@code Animator} that owns the new player
   * @param track the {@code AnimationTrack} on which this player is registered
   * @param animation the associated {@code Animation} that is reversible, managed by this
   *                  {@code AnimationPlayer}
   * @param playover whether to allow {@link #play} calls while an {@code Animation} is playing
   */
  public AnimationPlayer(Animator animator, AnimationTrack track, ReversibleAnimation animation,
                         boolean playover) {
    fAnimator = animator;
    fPlayover = playover;
    fReversalPlayoverAllowed = true;
    fIterativeAnimation = new IterativeAnimation(animation);
    fIterations = 1;
    setTrack(track);
  }

  /**
   * Get the {@code AnimationTrack} associated with this player.
   * @return the {@code track} this player is registered on
   */
  public AnimationTrack getTrack() {
    return fTrack;
  }

  /**
   * Change the {@code AnimationTrack} on which this player plays future animations.
   * @param track the new {@code AnimationTrack} on which this player should play
   */
  public void setTrack(@NotNull AnimationTrack track) {
    fTrack = track;
  }

  /**
   * Set whether a call to {@link #play} may start playback while an animation is already playing.
   * @param isPlayover whether playback should play over current playback
   */
  public void setPlayover(boolean isPlayover) {
    fPlayover = isPlayover;
  }

  /**
   * Set whether to allow playover if a call to {@link AnimationPlayer#play(boolean)} is invoked
   * for reverse playback when this player is already playing in the opposite direction.
   * @param isReversalPlayoverAllowed whether to allow reverse playback to playover the current
   *                                  forward playback
   */
  public void setReversalPlayoverAllowed(boolean isReversalPlayoverAllowed) {
    fReversalPlayoverAllowed = isReversalPlayoverAllowed;
  }

  /**
   * Start the playback of an animation, calling {@link ReversibleAnimation#step(double)} from 0.0
   * to 1.0 if played forwards and from 1.0 to 0.0 if playing in reverse. If 'play over' is
   * disabled, the animation will continue to animate even if this method is called while an
   * animation is in progress.
   *
   * @param forwards is {@code true} to play forwards
   */
  public void play(boolean forwards) {
    play(forwards, false);
  }

  public void play(boolean forwards, boolean instantaneous) {
    // Playback starts if playover is on, if nothing is playing, or if the call reverses the
    // current direction and reversal playover is allowed. Otherwise the call is ignored.
    if (fPlayover || !isPlaying() ||
        (
          fReversalPlayoverAllowed &&
          fAnimator.isForwardPlayback(fIterativeAnimation) != forwards
        )
    ) {
      fActive = true;
      if (!instantaneous) {
        fAnimator.animate(getTrack(), fIterativeAnimation, forwards);
      } else {
        // Marking the last iteration makes the animationEnding below finish instead of scheduling
        // a repeat, so fActive is cleared before play returns.
        fIterativeAnimation.animationStarting(forwards);
        fIterativeAnimation.markAsLastIteration();
        fIterativeAnimation.step(forwards ? 1.0 : 0.0);
        fIterativeAnimation.animationEnding(true);
      }
    }
  }

  /**
   * Return whether an animation is playing or not.
   * @return {@code true} if the underlying {@code Animation} is still running
   */
  public boolean isPlaying() {
    return fActive || fAnimator.isPlaying(fIterativeAnimation);
  }

  /**
   * Stop any in progress playback of an animation at it's current frame.
   */
  public void stop() {
    fIterativeAnimation.abort();
  }

  public AnimationPlayer withDelay(int delay) {
    // Negative delays are clamped to zero.
    fDelay = Math.max(0, delay);
    return this;
  }

  public AnimationPlayer withIterations(int iterations) {
    // At least one iteration always plays; withIterations(0) plays once.
    fIterations = Math.max(1, iterations);
    return this;
  }


  private class IterativeAnimation implements ReversibleAnimation {
    private final ReversibleAnimation fAnimation;

    /**
     * Counts completed iterations of the current run. Zero means a fresh run.
     */
    private int fCount;
    private boolean fForward;

    IterativeAnimation(ReversibleAnimation animation) {
      fAnimation = animation;
    }

    void markAsLastIteration() {
      fCount = fIterations;
    }

    void abort() {
      if (fIterationTimer != null) {
        fIterationTimer.stop();
        fIterationTimer = null;
      }
      fAnimator.stop(fIterativeAnimation);
    }

    @Override
    public void animationStarting(boolean forwards) {
      // Only the first iteration notifies the wrapped animation and records the direction. Repeats
      // reuse fForward.
      if (fCount == 0) {
        fForward = forwards;
        fAnimation.animationStarting(forwards);
      }
    }

    @Override
    public void animationEnding(boolean completed) {
      // With fIterations 3, the first two completions raise fCount to 1 and 2 and schedule a
      // repeat; the third finishes. An incomplete ending finishes at once.
      if (completed && ++fCount < fIterations) {
        // Single-shot Swing timer, so the repeat starts on the event dispatch thread after fDelay
        // milliseconds.
        fIterationTimer = new Timer(fDelay, new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent actionEvent) {
            // The field is cleared before re-animating, so abort does not try to stop a timer that
            // has already fired.
            fIterationTimer = null;
            fAnimator.animate(getTrack(), IterativeAnimation.this, IterativeAnimation.this.fForward);
          }
        });
        fIterationTimer.setRepeats(false);
        fIterationTimer.start();
      } else {
        fCount = 0;
        fActive = false;
        // The wrapped animation gets one animationEnding per run, after the final or interrupted
        // iteration.
        fAnimation.animationEnding(completed);
      }
    }

    @Override
    public void step(double fraction) {
      fAnimation.step(fraction);
    }
  }
}
