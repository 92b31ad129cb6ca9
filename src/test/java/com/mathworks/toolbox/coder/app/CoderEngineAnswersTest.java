package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.target.CoderTargetMI;
import com.mathworks.toolbox.coder.target.DefaultCoderTargetMI;

import org.junit.jupiter.api.Test;

/** The coder's engine calls, answered in the types it reads (under Xvfb): a product's licence checkout is refused
 * with the app's no-licence message, and the engine's registered hardware targets are none. */
class CoderEngineAnswersTest {

    @Test
    void licenceCheckoutIsRefusedWithTheAppsMessage() throws Exception {
        CompletableFuture<Boolean> checkedOut = new CompletableFuture<>();
        GenericArtifact.C.checkout(checkedOut::complete, true);
        // the refusal's message shows (modal, on the event thread) before the caller hears of it
        JDialog dialog = null;
        for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        JDialog shown = dialog;
        String text = onEdt(() -> texts(shown));
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertTrue(text.contains("No license for C Code Generation"), text);
        assertEquals(false, checkedOut.get(20, TimeUnit.SECONDS));
    }

    @Test
    void registeredTargetsAreNone() throws Exception {
        CompletableFuture<CoderTargetMI.RegistryResult> result = new CompletableFuture<>();
        new DefaultCoderTargetMI().queryRegisteredTargets(true, result::complete, null);
        assertTrue(result.get(20, TimeUnit.SECONDS).getTargetTemplates().isEmpty());
    }

    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder(c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "");
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
