/*
 * Shows a login web page in a modal dialog and collects the user name and token that the page's
 * script publishes on a message-service channel. showWebDialog builds three subscribers (login
 * result, close request, title change) and a callable that creates the dialog, subscribes them and
 * shows the dialog. It schedules that callable on the Swing event thread and hands back the
 * FutureTask at once. Because the dialog is modal, the task finishes only after the dialog is
 * hidden; it then unsubscribes, disposes the dialog and yields whatever pair was received. The
 * subscribers and the callable share the fDialog field and an AtomicReference holding the result.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Embeds the login webpage in a dialog and establishes communication between the JS it runs up and
 * this Java backend.
 * <p>
 * 
 * Provides a single method showWebDialog() which displays an embedded browser dialog. Returns the
 * username and login token obtained from the authenticator JS to the caller. If no login
 * information was received, the returned future yields null. In a headless environment a
 * LoginTokenValidation.LoginNotSupportedException is thrown.
 * <p>
 * 
 * All users of this class should share a reference to it and single-thread the call to
 * {@link #showWebDialog()}
 */
public final class EmbeddedLoginTokenValidation {
    private final Component fParent;
    private final String fUrl;
    private final String fInitialTitle;
    private MJDialog fDialog;

    /**
     * Channel names must match those the login page publishes on; a mismatch means no login, close
     * or title message ever arrives.
     */
    private static final String LOGIN_CHANNEL = "/parallel/cloud/login";
    private static final String CLOSE_DIALOG_CHANNEL = "/parallel/cloud/closeDialog";
    private static final String SET_DIALOG_TITLE_CHANNEL = "/parallel/cloud/setDialogTitle";

    /**
     * Sizes are scaled for the display resolution, and the same values are used again to centre
     * the dialog.
     */
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(890);
    private static final int DIALOG_HEIGHT = ResolutionUtils.scaleSize(610);

    public EmbeddedLoginTokenValidation(final String url, final String initialTitle) {
        this(url, initialTitle, null);
    }

    public EmbeddedLoginTokenValidation(final String url, final String initialTitle,
            final ValidationConsumer parentProvider) {
        fUrl = url;
        fInitialTitle = initialTitle;
        if (parentProvider != null) {
            this.fParent = parentProvider.getInvoker();
        } else {
            this.fParent = MatlabDesktopServices.getDesktop().getMainFrame();
        }
    }

    /**
     * Returns immediately; calling get on the future blocks until the dialog closes and yields
     * null if no login message arrived first.
     */
    public Future<UserTokenPair> showWebDialog() throws ValidationFailedException {
        if (GraphicsEnvironment.isHeadless()) {
            throw new LoginTokenValidation.LoginNotSupportedException();
        }
        // Holds the result passed from the login handler to the callable; it stays null until a
        // login message is handled.
        final AtomicReference<UserTokenPair> pairRef = new AtomicReference<UserTokenPair>(null);
        final Subscriber loginSubscriber = new Subscriber() {
            @Override
            public void handle(final Message message) {
                @SuppressWarnings("unchecked")
                final Map<String, String> response = (Map<String, String>) message.getData();
                // Reads the "user" and "token" entries of the message map; a missing entry leaves
                // that part of the pair null.
                pairRef.set(new UserTokenPair(response.get("user"), response.get("token")));
            }
        };

        // Both this handler and the close handler act on fDialog, so they only work while the
        // callable has a dialog assigned.
        final Subscriber setDialogTitleSubscriber = new Subscriber() {
            @Override
            public void handle(final Message message) {
                fDialog.setTitle((String) message.getData());
            }
        };

        final Subscriber closeDialogSubscriber = new Subscriber() {
            @Override
            public void handle(final Message message) {
                fDialog.setVisible(false);
            }
        };

        // Any exception thrown here, such as the IllegalArgumentException for an unsuitable
        // parent, is captured by the FutureTask and reported by get as an ExecutionException.
        final Callable<UserTokenPair> showDialogCallable = new Callable<UserTokenPair>() {
            @Override
            public UserTokenPair call() {
                HTMLBrowserPanel browserPanel = null;
                try {
                    // Only a Frame or a Dialog can own an MJDialog, and the third argument makes
                    // it modal; a null parent reaches the else branch.
                    if (fParent instanceof Frame) {
                        fDialog = new MJDialog((Frame) fParent, fInitialTitle, true);
                    } else if (fParent instanceof Dialog) {
                        fDialog = new MJDialog((Dialog) fParent, fInitialTitle, true);
                    } else {
                        throw new IllegalArgumentException(
                                "LoginDialogConsumer should be either a java.awt.Frame "
                                        + "or a java.awt.Dialog. Instead it was a "
                                        + (fParent == null ? "<null>" : fParent.getClass()
                                                .getName()));
                    }
                    fDialog.setResizable(false);
                    fDialog.setLocationByPlatform(true);
                    fDialog.setLocationRelativeTo(fParent);
                    fDialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
                    // This explicit position decides where the dialog lands, centring it over the
                    // parent. For example, a parent at x=100 and 1290 wide with an 890-wide dialog
                    // gives x = 100 + (1290 - 890) / 2 = 300.
                    fDialog.setLocation(
                            fParent.getX() + (fParent.getWidth() - DIALOG_WIDTH) / 2,
                            fParent.getY() + (fParent.getHeight() - DIALOG_HEIGHT) / 2);
                    browserPanel = new HTMLBrowserPanel(fUrl);
                    ((MJHtmlPanel) browserPanel.getHtmlComponent()).setHtmlContextMenuBuilder(null);
                    browserPanel.getHtmlComponent().disableNavigation();
                    fDialog.add(browserPanel);
                    // Subscriptions are made only after the dialog and panel exist, so the
                    // handlers never see a null fDialog while the dialog is up.
                    MessageServiceFactory.getMessageService().subscribe(LOGIN_CHANNEL,
                            loginSubscriber);
                    MessageServiceFactory.getMessageService().subscribe(CLOSE_DIALOG_CHANNEL,
                            closeDialogSubscriber);
                    MessageServiceFactory.getMessageService().subscribe(SET_DIALOG_TITLE_CHANNEL,
                            setDialogTitleSubscriber);
                    // Blocks here on the modal dialog until the close handler or the user hides
                    // it.
                    fDialog.setVisible(true);
                    return pairRef.get();
                } finally {
                    // The cleanup runs whether the dialog closed normally or creation failed; the
                    // subscribers are removed only if the panel was built.
                    if (browserPanel != null) {
                        browserPanel.dispose();
                        MessageServiceFactory.getMessageService().unsubscribe(LOGIN_CHANNEL,
                                loginSubscriber);
                        MessageServiceFactory.getMessageService().unsubscribe(CLOSE_DIALOG_CHANNEL,
                                closeDialogSubscriber);
                        MessageServiceFactory.getMessageService().unsubscribe(
                                SET_DIALOG_TITLE_CHANNEL, setDialogTitleSubscriber);
                    }
                    if (fDialog != null) {
                        fDialog.dispose();
                    }
                    // Clearing the field lets the next call start from no dialog.
                    fDialog = null;
                }
            }
        };
        final FutureTask<UserTokenPair> showDialog = new FutureTask<UserTokenPair>(
                showDialogCallable);
        // Runs the dialog on the Swing event thread, as Swing requires; the caller must not block
        // that same thread on the returned future.
        SwingUtilities.invokeLater(showDialog);
        return showDialog;
    }
}
