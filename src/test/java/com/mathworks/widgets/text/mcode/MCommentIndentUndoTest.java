package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In an M file, Comment and Increase Indent on a selection of several lines are each taken back
 * by one Undo, as from the Text and Edit menus.
 */
class MCommentIndentUndoTest {

    @Test
    void oneUndoTakesBackCommentAndIndentOfSeveralLines(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "y = 0;\nfor k = 1:3\n    y = y + k;\nend\n";
        Path file = Files.writeString(dir.resolve("u.m"), text);
        String[] undone = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                ActionEvent e = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "");
                pane.select(0, pane.getDocument().getLength());
                pane.getCommentAction().actionPerformed(e);
                pane.getUndoAction().actionPerformed(e);
                undone[0] = pane.getText();
                pane.select(0, pane.getDocument().getLength());
                pane.getIndentAction().actionPerformed(e);
                pane.getUndoAction().actionPerformed(e);
                undone[1] = pane.getText();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        assertEquals(text, undone[0], "after Comment and one Undo");
        assertEquals(text, undone[1], "after Increase Indent and one Undo");
    }

    @Test
    void oneUndoTakesBackBackspacedCharacterAndTheSpacesBeforeIt(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "a   b\n";
        Path file = Files.writeString(dir.resolve("b.m"), text);
        String[] undone = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                pane.getDocument().remove(4, 1);
                pane.getDocument().remove(1, 3);
                pane.getUndoAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
                undone[0] = pane.getText();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        assertEquals(text, undone[0], "after removing 'b', then the three spaces, and one Undo");
    }
}
