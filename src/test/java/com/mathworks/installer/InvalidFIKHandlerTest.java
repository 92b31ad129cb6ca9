package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.arch.ArchGuiFactoryImpl;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * A File Installation Key that the installer's check refuses is handed to the installer's
 * invalid-key handlers, which tell a Personal License Password, an activation key and a wrong key
 * apart, show the matching message in the installer's window and never accept the key.
 */
class InvalidFIKHandlerTest {

    @Test
    void refusedKeysGetTheirMessageAndStayRefused() throws Exception {
        InstWizard wizard = new InstWizard(null, false, false) {
            {
                setResources(new WIResourceBundle("com.mathworks.installer.resources.RES_Installer", this,
                        new ArchGuiFactoryImpl().create()));
            }

            public ProxyTester getProxyTester() {
                return null;
            }
        };
        InstUtilResourceBundle res = wizard.getResources();

        assertRefused(new DefaultInvalidFIKHandler(), "12-34567-89012", wizard, res.getString("plperroralert.plp"));
        assertRefused(new DefaultInvalidFIKHandler(), "12345-67890", wizard, res.getString("plperroralert.incorrect"));
        assertRefused(new OfflineInvalidFIKHandler(), "ABCDE-12345-ABCDE-12345-ABCDE", wizard,
                res.getString("offline.valid.activationkey.message"));
        assertRefused(new OfflineInvalidFIKHandler(), "11111-22222-33333-44444", wizard,
                res.getString("plperroralert.incorrect"));
    }

    private static void assertRefused(InvalidFIKHandler handler, String key, InstWizard wizard, String message)
            throws Exception {
        CompletableFuture<Boolean> accepted = CompletableFuture.supplyAsync(() -> handler.handleInvalidFIK(key, wizard));
        JDialog[] shown = new JDialog[1];
        for (int i = 0; i < 100 && shown[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) shown[0] = (JDialog) w;
                }
            });
        }
        assertNotNull(shown[0], "no message for " + key);
        assertEquals(message, ((JOptionPane) onEdt(() -> find(shown[0]))).getMessage());
        SwingUtilities.invokeAndWait(shown[0]::dispose);
        assertFalse(accepted.get(10, TimeUnit.SECONDS), key);
    }

    private static Component find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return child;
            if (child instanceof Container && find((Container) child) != null) return find((Container) child);
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
