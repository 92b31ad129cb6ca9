package com.mathworks.toolbox.coder.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A wrapped component is placed in the middle of the rectangle it is centred on. */
class WidgetsTest {

    @Test
    void contentIsCentredOnTheWholeContainer() throws Exception {
        Rectangle[] bounds = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            JLabel content = new JLabel("x");
            content.setPreferredSize(new Dimension(60, 20));
            Container container = (Container) Widgets.wrapAndCenter(content, () -> new Rectangle(0, 0, 200, 100));
            container.setSize(200, 100);
            container.doLayout();
            bounds[0] = content.getBounds();
        });
        assertEquals(new Rectangle(70, 40, 60, 20), bounds[0]);
    }
}
