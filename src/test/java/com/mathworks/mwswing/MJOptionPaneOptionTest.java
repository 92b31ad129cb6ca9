package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An option dialog with options that are shown by their text (as the coder's save-failed dialog
 * gives them; run under Xvfb): each button shows its option's text, and the one pressed answers
 * its option's index.
 */
class MJOptionPaneOptionTest {

    private enum Choice implements MJOptionPane.Option {
        SAVE_AS("Save As"), OVERWRITE("Overwrite"), CANCEL("Cancel");

        private final String fText;

        Choice(String text) {
            fText = text;
        }

        public String getText() {
            return fText;
        }
    }

    @Test
    void theButtonPressedAnswersItsOption() throws Exception {
        CompletableFuture<Integer> answer = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> answer.complete(MJOptionPane.showOptionDialog(null, "The project could not be saved.",
            "Save", MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE, null, Choice.values(), Choice.SAVE_AS)));
        AbstractButton overwrite = null;
        for (int i = 0; i < 100 && overwrite == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    overwrite = onEdt(() -> find((JDialog) window, "Overwrite"));
                }
            }
        }
        AbstractButton button = overwrite;
        SwingUtilities.invokeAndWait(button::doClick);
        assertEquals(Choice.OVERWRITE.ordinal(), answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    void theInitialOptionIsTheDefaultButton() throws Exception {
        String[] options = {"&Save", "&Don't Save", "Cancel"};
        CompletableFuture<Integer> answer = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> answer.complete(MJOptionPane.showOptionDialog(null, "Save the changes?",
            "Save", MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE, null, options, options[1])));
        JDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        JDialog shown = dialog;
        JButton defaultButton = onEdt(() -> shown.getRootPane().getDefaultButton());
        String text = defaultButton == null ? null : defaultButton.getText();
        SwingUtilities.invokeAndWait(() -> find(shown, "Cancel").doClick());
        answer.get(10, TimeUnit.SECONDS);
        assertEquals("Don't Save", text);
    }

    private static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = find((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
