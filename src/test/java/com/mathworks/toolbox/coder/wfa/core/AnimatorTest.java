package com.mathworks.toolbox.coder.wfa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Playing, replacing and reversing animations. */
class AnimatorTest {

    @Test
    void reversingAnAnimationThatHasNotMovedStaysAtItsStart() throws Exception {
        final Animator animator = new Animator();
        final double[] firstStep = new double[1];
        final CountDownLatch stepped = new CountDownLatch(1);
        final ReversibleAnimation animation = new ReversibleAnimation() {
            public void animationStarting(final boolean reversed) { }
            public void animationEnding(final boolean reversed) { }
            public void step(final double v) {
                if (stepped.getCount() > 0) {
                    firstStep[0] = v;
                    stepped.countDown();
                }
            }
        };
        final AnimationTrack track = AnimationUtils.createLinearTrack(10000);

        SwingUtilities.invokeAndWait(() -> {
            animator.animate(track, animation, true);
            animator.animate(track, animation, false);
        });
        assertTrue(stepped.await(10, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(animator::dispose);

        assertEquals(0.0, firstStep[0], 0.05);
    }

    @Test
    void replacingAnAnimationAnnouncesItsStartOnce() throws Exception {
        final Animator animator = new Animator();
        final int[] starts = new int[1];
        final CountDownLatch stepped = new CountDownLatch(1);
        final ReversibleAnimation animation = new ReversibleAnimation() {
            public void animationStarting(final boolean reversed) { starts[0]++; }
            public void animationEnding(final boolean reversed) { }
            public void step(final double v) { stepped.countDown(); }
        };
        final AnimationTrack track = AnimationUtils.createLinearTrack(10000);

        SwingUtilities.invokeAndWait(() -> {
            animator.animate(track, animation, true);
            animator.animate(track, animation, true);
        });
        assertTrue(stepped.await(10, TimeUnit.SECONDS));
        final int[] seen = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            seen[0] = starts[0];
            animator.dispose();
        });

        assertEquals(1, seen[0]);
    }
}
