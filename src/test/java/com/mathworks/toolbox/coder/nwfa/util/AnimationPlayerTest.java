package com.mathworks.toolbox.coder.nwfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;

import org.junit.jupiter.api.Test;

/** A player's instant play jumps to the end and tells the animation it started and ended. */
class AnimationPlayerTest {

    @Test
    void anInstantPlayStartsTheAnimationBeforeEndingIt() throws Exception {
        List<String> calls = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> new AnimationPlayer(new Animator(), AnimationTrack.HILL, new ReversibleAnimation() {
            public void animationStarting(boolean forwards) { calls.add("start " + forwards); }
            public void step(double fraction) { calls.add("step " + fraction); }
            public void animationEnding(boolean completed) { calls.add("end " + completed); }
        }).play(true, true));
        assertEquals(Arrays.asList("start true", "step 1.0", "end true"), calls);
    }
}
