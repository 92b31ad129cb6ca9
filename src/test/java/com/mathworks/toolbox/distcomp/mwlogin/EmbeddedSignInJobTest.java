package com.mathworks.toolbox.distcomp.mwlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJDialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Embedded sign-in: the dialog shows the sign-in page; no service sends a user and token, so closing it gives none. */
class EmbeddedSignInJobTest {

    @Test
    void theDialogShowsThePageAndClosingItGivesNoToken(@TempDir Path dir) throws Exception {
        host.HostConnector.load();
        JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
        JniMessageServiceAdaptor.start();
        JFrame frame = new JFrame("host");
        try {
            SwingUtilities.invokeAndWait(() -> { frame.setSize(1000, 700); frame.setVisible(true); });
            Path page = Files.writeString(dir.resolve("login.html"), "<html><body>Sign in</body></html>");
            Future<UserTokenPair> result = new EmbeddedLoginTokenValidation(page.toUri().toString(), "Sign In",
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
            HTMLBrowserPanel panel = (HTMLBrowserPanel) dialog.getContentPane().getComponent(0);
            assertInstanceOf(MJHtmlPanel.class, panel.getHtmlComponent());

            MessageServiceFactory.getMessageService().publish("/parallel/cloud/closeDialog", "");
            assertNull(result.get(20, TimeUnit.SECONDS));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
            JniMessageServiceAdaptor.stop();
        }
    }
}
