package com.mathworks.toolbox.coder.wfa.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The sidebar layout: groups of a header and its content that collapse and expand. */
class SidebarLayoutTest {

    @Test
    void collapsingTheRemainingGroupAfterRemovingTheFirstHidesItsContent() throws Exception {
        final int[] height = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            final SidebarLayout layout = new SidebarLayout();
            final JPanel panel = new JPanel(layout);
            final JLabel first = new JLabel("First");
            final JLabel second = new JLabel("Second");
            final JLabel secondContent = new JLabel("content");
            panel.add(first);
            panel.add(new JLabel("first content"), new SidebarLayout.SidebarConstraints(null, first));
            panel.add(second);
            panel.add(secondContent, new SidebarLayout.SidebarConstraints(null, second));

            panel.remove(first);
            layout.setExpanded(second, false);
            panel.setSize(200, 200);
            panel.doLayout();
            height[0] = secondContent.getHeight();
        });
        assertEquals(0, height[0]);
    }
}
