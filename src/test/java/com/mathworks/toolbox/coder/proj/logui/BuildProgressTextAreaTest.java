package com.mathworks.toolbox.coder.proj.logui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;

import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;

import org.junit.jupiter.api.Test;

/** The coder's build log pane, as a build writes into it. */
class BuildProgressTextAreaTest {

    /** A batch of output that goes over the line limit keeps its newest lines, not only the last message. */
    @Test
    void aLogOverItsLineLimitKeepsTheNewestLines() throws Exception {
        String[] shown = new String[1];
        EventQueue.invokeAndWait(() -> {
            BuildProgressTextArea log = new BuildProgressTextArea();
            log.setMaxLines(2);
            log.write(new LogMessage("one\ntwo\nthree\n", LogMessageType.OUTPUT));
            log.write(new LogMessage("four\n", LogMessageType.OUTPUT));
            shown[0] = log.getPlainText();
            log.dispose();
        });
        assertEquals("three\nfour", shown[0]);
    }
}
