package com.mathworks.toolbox.coder.nwfa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.mathworks.toolbox.coder.wfa.core.Animator;

import org.junit.jupiter.api.Test;

/** The status label's job: build a text label beside a status indicator. */
class ToolbarStatusLabelTest {

    @Test
    void buildsWithTextAndStatuses() {
        final ToolbarStatusLabel label = new ToolbarStatusLabel("Build",
                Collections.singletonMap(ToolbarStatusLabel.StatusType.BUSY, "Busy"),
                ToolbarStyle.DEFAULT_STYLE, new Animator());

        assertEquals("Build", ((JLabel) ((JPanel) label.getComponent()).getComponent(0)).getText());
    }
}
