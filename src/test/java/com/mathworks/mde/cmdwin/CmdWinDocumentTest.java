package com.mathworks.mde.cmdwin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;

/**
 * The Command Window's document keeps the prompt and the command being typed at its end: output
 * of the engine goes before the prompt, and a new prompt follows a sent command.
 */
class CmdWinDocumentTest {

    @Test
    void outputGoesBeforeThePromptAndTheCommandStaysAfterIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                CmdWinDocument doc = CmdWinDocument.getInstance();
                doc.remove(0, doc.getLength());
                doc.setPrompt(Prompt.getBasePrompt(false));
                doc.insertPrompt(0);
                doc.insertAtPrompt("x = 1");
                assertEquals(">> x = 1", doc.getText(0, doc.getLength()));
                assertTrue(doc.isInOrBeforeThePrompt(2));
                assertTrue(doc.isAfterThePrompt(3));

                char[] output = "ans = 2\n".toCharArray();
                doc.bufferBeforePrompt(output, output.length, true, false);
                assertEquals("ans = 2\n>> x = 1", doc.getText(0, doc.getLength()));
                Segment command = new Segment();
                doc.getCurrentPromptLine(command);
                assertEquals("x = 1", command.toString());

                // The command is sent: a newline, then the next prompt after it.
                doc.insertString(doc.getLength(), "\n", null);
                doc.insertPrompt(doc.getLength());
                assertEquals(doc.getLength(), doc.getAfterThePrompt());
                doc.setPrompt(Prompt.KEYBOARD_PROMPT);
                doc.replacePrompt();
                assertEquals("ans = 2\n>> x = 1\nK>> ", doc.getText(0, doc.getLength()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
