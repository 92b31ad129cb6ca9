package com.mathworks.toolbox.shared.computils.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Errors shown to users (under Xvfb): the dialog exception handler that jobs are handed shows the
 * exception's message in an error dialog that OK closes; messages keep only the markup their
 * policy allows.
 */
class ErrorDialogTest {

    @Test
    void theDialogHandlerShowsTheMessageUntilOk() throws Exception {
        ExceptionHandler handler = ExceptionDialog.generateDialogExceptionHandler();
        new Thread(() -> handler.handle(new IOException("x.m is read-only"))).start();
        waitFor(() -> errorDialog() != null);
        Dialog dialog = errorDialog();
        AtomicReference<String> text = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            text.set(((JTextComponent) find(dialog, JTextComponent.class, null)).getText());
            ((AbstractButton) find(dialog, AbstractButton.class, "OK")).doClick();
        });
        assertTrue(text.get().contains("x.m is read-only"), text.get());
        waitFor(() -> errorDialog() == null);
    }

    @Test
    void policiesEscapeAllButWhatTheyAllow() {
        String message = "a<b <a href=\"matlab:doc\">help</a> & c";
        assertEquals("a&lt;b <a href=\"matlab:doc\">help</a> &amp; c",
                ErrorDialog.HtmlPolicy.HYPERLINKS.getEscapedMessage(message));
        assertEquals("a&lt;b &lt;a href=&quot;matlab:doc&quot;&gt;help&lt;/a&gt; &amp; c",
                ErrorDialog.HtmlPolicy.NONE.getEscapedMessage(message));
    }

    private static Dialog errorDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && "Error".equals(((Dialog) window).getTitle())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    private static Component find(Container root, Class<?> type, String name) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
