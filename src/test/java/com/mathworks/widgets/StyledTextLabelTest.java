package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The wrapping AWT label: before its first layout it asks for an area that holds all of its text.
 */
class StyledTextLabelTest {

    @Test
    void preferredSizeHoldsTheWholeTextAndAnEmptyTextToo() throws Exception {
        AtomicReference<Dimension> empty = new AtomicReference<>();
        AtomicReference<Dimension> one = new AtomicReference<>();
        AtomicReference<Integer> oneWidth = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            empty.set(new StyledTextLabel("").getPreferredSize());
            StyledTextLabel label = new StyledTextLabel("W");
            one.set(label.getPreferredSize());
            FontMetrics fm = label.getFontMetrics(label.getFont());
            oneWidth.set(fm.stringWidth("W"));
        });
        assertTrue(empty.get().width >= 0);
        assertTrue(one.get().width >= oneWidth.get(), one.get() + " narrower than " + oneWidth.get());
    }
}
