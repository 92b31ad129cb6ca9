package com.mathworks.toolbox.dastudio.diagView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** A diagnostic message's text is shown even when its html ends inside an unfinished link. */
class MLStyledTextLabelTest {

    @Test
    void textEndingRightAfterAnHrefEqualsSignIsShown() throws Exception {
        final String text = "<html>See <a href=";
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = new MLStyledTextLabel(text).getText());
        assertEquals(text, shown[0]);
    }
}
