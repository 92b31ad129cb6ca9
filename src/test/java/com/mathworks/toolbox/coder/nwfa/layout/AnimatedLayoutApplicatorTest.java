package com.mathworks.toolbox.coder.nwfa.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.wfa.core.Animator;

import org.junit.jupiter.api.Test;

/** The animated layout applicator's job: apply layout requests and report when it is idle. */
class AnimatedLayoutApplicatorTest {

    @Test
    void instantaneousRequestLeavesTheApplicatorIdle() throws Exception {
        final JPanel panel = new JPanel(null);
        final JLabel label = new JLabel("a");
        panel.add(label);
        final Rectangle end = new Rectangle(1, 2, 30, 40);
        final LayoutRequest.ComponentContext context =
                new LayoutRequest.ComponentContext(label, null, end, LayoutRequest.ChangeType.TRANSFORM);
        final LayoutRequest request = new LayoutRequest(panel, false, true) {
            @Override
            public ComponentContext getComponentContext(final Component component) {
                return component == label ? context : null;
            }

            @Override
            public Set<Component> componentSet() {
                return Collections.<Component>singleton(label);
            }

            @Override
            public Iterator<ComponentContext> iterator() {
                return Collections.singleton(context).iterator();
            }
        };
        final AnimatedLayoutApplicator applicator =
                new AnimatedLayoutApplicator(new Animator(), (AnimatedLayoutApplicator.AnimationTrackProvider) null);
        final boolean[] active = new boolean[1];

        SwingUtilities.invokeAndWait(() -> {
            applicator.applyLayout(request);
            active[0] = applicator.isActive();
        });

        assertEquals(end, label.getBounds());
        assertFalse(active[0]);
    }
}
