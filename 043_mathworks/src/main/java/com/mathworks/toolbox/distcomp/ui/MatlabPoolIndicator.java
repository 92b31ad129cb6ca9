package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.pmode.Session;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.ui.resources.icons.MatlabPoolIndicatorIcon;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Status-bar indicator showing whether a pool session is open, closed or ended with an error,
 * together with its pool size.
 */
public class MatlabPoolIndicator implements SessionCreatedListener, SessionListener {

    private MatlabPoolIndicatorUI fMatlabPoolIndicatorUI =  new MatlabPoolIndicatorUI();
    private static MatlabPoolIndicator sInstanceForMLDesktop;

    /**
     * Used to listen when Session is created/dead and to act accordingly.
     * By extending SessionCreatedListener and SessionListener this tool instance
     * knows what to do by implementing sessionCreated, sessionClosed and
     * sessionErrored()
     */

    public MatlabPoolIndicator() {
        // Registering here keeps every instance reachable from Session until dispose is called.
        Session.addSessionCreatedListener(this);
    }

    public void dispose() {
        Session.removeSessionCreatedListener(this);
    }

    public JComponent getMatlabPoolIndicatorUI() {
        return fMatlabPoolIndicatorUI;
    }

    /**
     * Creates MATLAB Desktop Matlab Pool Indicator
     */
    public static void addStatus(JPanel anchor) {
        // Lazily creates one instance shared by all desktop status panels. Its UI panel can have
        // only one parent, so adding it to another anchor moves it there.
        if (sInstanceForMLDesktop == null) {
            sInstanceForMLDesktop = new MatlabPoolIndicator();
        }
        anchor.add(sInstanceForMLDesktop.getMatlabPoolIndicatorUI());
    }

    /**
     * Convenience method to mimic SwingUtilities#invokeLater in EDT thread. Synchronous operation if
     * EDT thread is the caller, if not calls method asynchronous through invokeLater;
     */
    private static void runOnEdtThread(@SuppressWarnings("hiding") final Runnable runable) {

        // Swing components must be changed only on the event dispatch thread. The update runs
        // inline if already there; otherwise it is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            runable.run();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    runable.run();
                }
            });
        }
    }

    /**
     * Use to make changes on line indicator UI
     */
    public void sessionCreated(final SessionCreatedEvent event) {
        // Subscribing to the new session is what delivers the later sessionClosed or
        // sessionErrored, and each of those unsubscribes again.
        event.getSession().addSessionListener(this);
        runOnEdtThread(new Runnable() {
            public void run() {
                // The pool size is read inside the task, so it reflects the session when the task
                // runs, not when the event arrived.
                fMatlabPoolIndicatorUI.updateMatlabPoolOpened(event.getSession().getPoolSize());
            }
        });
    }

    /**
     * Use to make changes on line indicator and remove session listeners UI
     */
    public void sessionClosed(final SessionEndedEvent ev) {
        ev.getSession().removeSessionListener(this);
        runOnEdtThread(new Runnable() {
            public void run() {
                fMatlabPoolIndicatorUI.updateMatlabPoolClosed();
            }
        });
    }

    /**
     * Use to make changes when Session is ended with an error and remove session listeners UI
     */
    public void sessionErrored(final SessionEndedEvent sessionEvent) {
        sessionEvent.getSession().removeSessionListener(this);
        runOnEdtThread(new Runnable() {
            public void run() {
                fMatlabPoolIndicatorUI.updateMatlabPoolClosedDueToError(sessionEvent.getErrorMsg().getLocalizedMessage());
            }
        });
    }

    /**
     * Visible part of status bar. By implementing this as a {@link MJPanel}
     * this class can place MJLabels here or any other Swing componentes it wants to
     * show as an indicator (Buttons and text fields could be also placed inside this panel)
     */
    public static class MatlabPoolIndicatorUI extends MJPanel {
        private  JLabel iMatlabPoolLabel = new MJLabel();
        private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
        /**
         * Closed and errored pools both display a count of zero.
         */
        private static final int ZERO_LABS = 0;
        /**
         * Atomic so that getStatus, used by tests, sees the latest state even when called off the
         * event dispatch thread.
         */
        private AtomicReference<Status> fStatus;

        public static enum Status {CLOSE, ERROR, OPEN };

        public MatlabPoolIndicatorUI()
        {
            add(iMatlabPoolLabel);
            // A new indicator shows the closed state until the first session event.
            fStatus = new AtomicReference<Status>(Status.CLOSE);
            updateMatlabPoolClosed();
            iMatlabPoolLabel.setName("MatlabPoolIndicator.Label");
            this.setName("MatlabPoolIndicator.Panel");
        }

        private void updateMatlabPoolOpened (int numLabs) {
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.OPEN.getIcon());
            // MessageFormat groups digits by locale; for example, 1024 labs would show as "1,024"
            // in an English locale.
            iMatlabPoolLabel.setText(MessageFormat.format(sRes.getString("matlabpoolindicator.numlabs.label"), numLabs));
            iMatlabPoolLabel.setToolTipText(MessageFormat.format(sRes.getString("matlabpoolindicator.open.label"), numLabs));
            fStatus.set(Status.OPEN);
        }

        private void updateMatlabPoolClosed () {
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.CLOSE.getIcon());
            iMatlabPoolLabel.setText(MessageFormat.format(sRes.getString("matlabpoolindicator.numlabs.label"), ZERO_LABS));
            iMatlabPoolLabel.setToolTipText(sRes.getString("matlabpoolindicator.close.label"));
            fStatus.set(Status.CLOSE);
        }

        private void updateMatlabPoolClosedDueToError (String errorMsg) {
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.ERROR.getIcon());
            iMatlabPoolLabel.setText(MessageFormat.format(sRes.getString("matlabpoolindicator.numlabs.label"), ZERO_LABS));
            iMatlabPoolLabel.setToolTipText(MessageFormat.format(sRes.getString("matlabpoolindicator.error.label"), errorMsg));
            fStatus.set(Status.ERROR);
        }

        /**
         * Used to test when label is created programatically
         */
        public JLabel getLabel() {
            return iMatlabPoolLabel;
        }

        /**
         * Used to test state of indicator
         */
        public MatlabPoolIndicatorUI.Status getStatus() {
            return fStatus.get();
        }
    }
}
