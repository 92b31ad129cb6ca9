package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.login.ValidationConsumer;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.resources.parallel.cluster.webservices;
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
 * Shows a modal dialog with an embedded Web browser in which the user logs in.
 * The user and token are delivered back through the message service.
 */
public final class EmbeddedLoginTokenValidation {
    private final Component fParent;
    private final String fUrl;
    private final String fInitialTitle;
    private MJDialog fDialog;
    
    private static final String LOGIN_CHANNEL = "/parallel/cloud/login";
    private static final String CLOSE_DIALOG_CHANNEL = "/parallel/cloud/closeDialog";
    private static final String SET_DIALOG_TITLE_CHANNEL = "/parallel/cloud/setDialogTitle";
    /**
     * Both sizes are scaled once, when the class loads, for the display resolution.
     */
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(890);
    private static final int DIALOG_HEIGHT = ResolutionUtils.scaleSize(610);
    
    public EmbeddedLoginTokenValidation(final String url,
                                        final String loginTitle) {
        this(url, loginTitle, null);
    }
    
    public EmbeddedLoginTokenValidation(final String url,
                                        final String loginTitle,
                                        ValidationConsumer consumer) {
        fUrl = url;
        fInitialTitle = loginTitle;
        
        // Use the consumer's invoker as parent, otherwise the MATLAB desktop main frame
        if (consumer != null) {
            fParent = consumer.getInvoker();
        } else {
            fParent = MatlabDesktopServices.getDesktop().getMainFrame();
        }
    }

    /**
     * Opens a dialog containing an embedded browser with Web login window
     * 
     * @return a Future which will yield the UserTokenPair entered or null if cancelled
     * @throws ValidationFailedException 
     */
    public Future<UserTokenPair> showWebDialog() throws ValidationFailedException {
        // Without a display there are no Swing components, so the embedded
        // Web browser login cannot be shown.
        if (GraphicsEnvironment.isHeadless()) {
            throw new LoginNotSupportedException();
        }
        
        // The handler sets this and call() reads it after the modal dialog returns. It stays null
        // if no login message arrives, so the Future yields null on cancel.
        final AtomicReference<UserTokenPair> pairRef = new AtomicReference<UserTokenPair>(null);
        
        Subscriber loginSubscriber = new Subscriber() {
            public void handle(Message message) {  
                // The payload must be a Map with String values under "user" and "token". A missing
                // key gives a null field in the pair.
                Map data = (Map) message.getData();
                pairRef.set(new UserTokenPair((String)data.get("user"),
                                              (String)data.get("token")));
            }
        };
        
        // The three handlers are subscribed only after fDialog is built and unsubscribed before it
        // is cleared.
        Subscriber setDialogTitleSubscriber = new Subscriber() {
            public void handle(Message message) {
                fDialog.setTitle((String)message.getData());
            }
        };
        
        Subscriber closeDialogSubscriber = new Subscriber() {
            public void handle(Message message) {
                // Hiding the modal dialog makes setVisible(true) in call() return, which ends the
                // task and completes the Future.
                fDialog.setVisible(false);    
            }
        };
        
        // This runs on the Swing event thread through invokeLater, so the dialog is built and
        // shown there.
        Callable<UserTokenPair> dialogCall = new Callable<UserTokenPair>() {
            @Override
            public UserTokenPair call() {
                HTMLBrowserPanel htmlBrowserPanel = null;
                try {                              
                    // The owner must be a Frame, a Dialog or null. The true argument makes the
                    // dialog modal, so the caller's window is blocked until it closes.
                    if (fParent instanceof Frame) {
                        fDialog = new MJDialog((Frame)fParent, fInitialTitle, true);
                    } else if (fParent instanceof Dialog) {
                        fDialog = new MJDialog((Dialog)fParent, fInitialTitle, true);
                    } else if (fParent == null) {
                        // The cast picks the Frame constructor, since a bare null would match both
                        // overloads.
                        fDialog = new MJDialog((Frame)null, fInitialTitle, true);
                    } else {
                        throw new IllegalArgumentException("LoginDialogConsumer should be a java.awt.Frame, a java.awt.Dialog, or <null>. Instead it was a " + fParent.getClass().getName());
                    }
                    
                    
                    fDialog.setResizable(false);
                    fDialog.setLocationByPlatform(true);
                    
                    // Set the location to be centered over the supplied dialog parent
                    fDialog.setLocationRelativeTo(fParent);
                                         
                    // setLocationRelativeTo ran before the size was set, so the position is
                    // recomputed below from the final size.
                    fDialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
                    
                    // Center the sized dialog over the parent
                    if (fParent != null) {
                        // At scale 1, a parent at x=100 with width 1200 gives x = 100 + (1200 -
                        // 890) / 2 = 255.
                        fDialog.setLocation(fParent.getX() + (fParent.getWidth() - DIALOG_WIDTH) / 2, fParent.getY() + (fParent.getHeight() - DIALOG_HEIGHT) / 2);
                    }
                    
                    htmlBrowserPanel = new HTMLBrowserPanel(fUrl);
                    
                    // Clear the context menu builder of the HTML panel
                    ((MJHtmlPanel)htmlBrowserPanel.getHtmlComponent()).setHtmlContextMenuBuilder(null);     
                    
                    // Disable navigation in the embedded browser
                    htmlBrowserPanel.getHtmlComponent().disableNavigation();
                    
                    fDialog.add(htmlBrowserPanel);
                    
                    // Subscriptions must precede setVisible(true), which blocks until the dialog
                    // closes.
                    MessageServiceFactory.getMessageService().subscribe(LOGIN_CHANNEL, loginSubscriber);
                    MessageServiceFactory.getMessageService().subscribe(CLOSE_DIALOG_CHANNEL, closeDialogSubscriber);
                    MessageServiceFactory.getMessageService().subscribe(SET_DIALOG_TITLE_CHANNEL, setDialogTitleSubscriber);
                    
                    // Open the dialog (this blocks until the dialog is closed)
                    fDialog.setVisible(true);
    
                    return pairRef.get();
                } finally {
                    // If an exception is thrown, htmlBrowserPanel will still need to be
                    // disposed of
                    if (htmlBrowserPanel != null) {
                        // Dispose of the panel and stop listening on the channels
                        htmlBrowserPanel.dispose();
                        
                        // Unsubscribing only when the panel exists matches the subscriptions,
                        // which are made only after the panel is built.
                        MessageServiceFactory.getMessageService().unsubscribe(LOGIN_CHANNEL, loginSubscriber);
                        MessageServiceFactory.getMessageService().unsubscribe(CLOSE_DIALOG_CHANNEL, closeDialogSubscriber);
                        MessageServiceFactory.getMessageService().unsubscribe(SET_DIALOG_TITLE_CHANNEL, setDialogTitleSubscriber);
                    }
                    
                    // Cleared on every exit, so the next call builds a new dialog.
                    if (fDialog != null) {
                        fDialog.dispose();
                    }
                    fDialog = null;
                }
            }
        };

        // An exception thrown in call(), such as the IllegalArgumentException above, surfaces from
        // Future.get() as an ExecutionException.
        FutureTask<UserTokenPair> dialogCallTask = new FutureTask<UserTokenPair>(dialogCall);
        // Returns at once. Calling get() on the Swing event thread would wait on a task queued
        // behind that same thread.
        SwingUtilities.invokeLater(dialogCallTask);
        
        return dialogCallTask;
    }
    
    /**
     * Signals that login via embedded Web dialog isn't supported.
     */
    private static final class LoginNotSupportedException extends ValidationFailedException {
        LoginNotSupportedException() {
            super(new webservices.LoginNotSupported());
        }
    }

}
