package com.mathworks.toolbox.distcomp.mwlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJDialog;
import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Embedded sign-in: the dialog shows the sign-in page; the sign-in stand-in refuses and the dialog shows it; closing it gives no token. */
class EmbeddedSignInJobTest {

    @Test
    void theDialogShowsTheRefusedSignInAndClosingItGivesNoToken() throws Exception {
        host.HostConnector.load();
        JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
        JniMessageServiceAdaptor.start();
        JFrame frame = new JFrame("host");
        HttpServer service = host.SignInService.start(0);
        try {
            SwingUtilities.invokeAndWait(() -> { frame.setSize(1000, 700); frame.setVisible(true); });
            Future<UserTokenPair> result = new EmbeddedLoginTokenValidation(
                    "http://127.0.0.1:" + service.getAddress().getPort() + "/login", "Sign In",
                    new LoginParentProvider(frame)).showWebDialog();

            MJDialog dialog = null;
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof MJDialog && w.isVisible()) {
                        dialog = (MJDialog) w;
                    }
                }
            }
            assertEquals("Sign In", dialog.getTitle());
            MJDialog shown = dialog;
            HTMLBrowserPanel panel = (HTMLBrowserPanel) onEdt(() -> shown.getContentPane().getComponent(0));
            assertInstanceOf(MJHtmlPanel.class, panel.getHtmlComponent());
            AbstractButton signIn = null;
            for (int i = 0; i < 100 && signIn == null; i++) {
                Thread.sleep(100);
                signIn = onEdt(() -> find(shown, AbstractButton.class, b -> "Sign In".equals(b.getText())));
            }
            SwingUtilities.invokeAndWait(signIn::doClick);
            final JEditorPane page = onEdt(() -> find(shown, JEditorPane.class, e -> true));
            for (int i = 0; i < 100 && !page.getText().contains("Sign-in refused"); i++) {
                Thread.sleep(100);
            }
            assertTrue(page.getText().contains("Sign-in refused"), page.getText());

            MessageServiceFactory.getMessageService().publish("/parallel/cloud/closeDialog", "");
            assertNull(result.get(20, TimeUnit.SECONDS));
        } finally {
            service.stop(0);
            SwingUtilities.invokeAndWait(frame::dispose);
            JniMessageServiceAdaptor.stop();
        }
    }

    private static <T> T find(final java.awt.Container parent, final Class<T> type, final Predicate<T> which) {
        for (java.awt.Component c : parent.getComponents()) {
            final T found = type.isInstance(c) && which.test(type.cast(c)) ? type.cast(c)
                    : c instanceof java.awt.Container ? find((java.awt.Container) c, type, which) : null;
            if (found != null) {
                return found;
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
