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
 * Class containing a status bar component that indicates whether or not a matlabpool session is open
 * on a client.
 */
public class MatlabPoolIndicator implements SessionCreatedListener, SessionListener {
    
    // Instance of MatlabPoolIndicator that MATLAB desktop references
    // to implement status bar component
    private static MatlabPoolIndicator sInstanceForMLDesktop;

    // The status bar UI component 
    private MatlabPoolIndicatorUI fMatlabPoolIndicatorUI = new MatlabPoolIndicatorUI();
    
    // Constructor 
    public MatlabPoolIndicator() {
        // MatlabPoolIndicator listens for new session creation
        Session.addSessionCreatedListener(this);
    }

    /**
     * Dispose function called to unregister listener upon destruction 
     */
    public void dispose() {
        // Only the session-created registration is removed. A listener already attached to an open
        // session stays until that session closes or errors.
        Session.removeSessionCreatedListener(this);
    }
    
    /**
     * Returns the status bar component
     * 
     * @return MatlabPoolIndicatorUI
     */
    public JComponent getMatlabPoolIndicatorUI() {
        
        return fMatlabPoolIndicatorUI;
        
    }

    /**
     * Adds the MatlabPoolIndicator component to the passed-in panel
     * 
     * JPanel panel: the panel container that the indicator is attached
     */
    public static void addStatus(JPanel panel) {
        
        // MatlabPoolIndicator instance must only be created once on MATLAB desktop
        if (sInstanceForMLDesktop == null) {
            // One shared indicator for the desktop. Swing moves a component out of its old parent
            // on add, so a later call with another panel takes the indicator from the first panel.
            sInstanceForMLDesktop = new MatlabPoolIndicator();
        }
        
        // Add the indicator component to the container
        panel.add(sInstanceForMLDesktop.getMatlabPoolIndicatorUI());
        
    }
    
    /**
     * Runs the callback on the EDT, directly if already on it, otherwise later
     * 
     * callback: the update to run on the EDT
     */
    private static void runOnEdtThread(Runnable callback) {
    
        // Already on the EDT, the update runs at once. Otherwise it is queued, and queued updates
        // run in posting order.
        if (SwingUtilities.isEventDispatchThread()) {
            callback.run();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    callback.run();
                }
            });
        }
        
    }
    
    /**
     * Implements SessionCreatedListener. Update the MatlabPoolIndicator status bar
     * via matlabpool number of labs. Then register the
     * MatlabPoolIndicator as a SessionListener so it will be notified if matlabpool either
     * closes or errors during its lifetime.
     */
    public void sessionCreated(final SessionCreatedEvent event) {

        // Subscribing before the UI update means a close or error arriving right after creation
        // still reaches this listener.
        event.getSession().addSessionListener(this);
        
        // Update GUI with matlabpool opened status
        runOnEdtThread(new Runnable() {
            public void run() {
                // The pool size is read on the EDT when the update runs, not when the event
                // arrived.
                fMatlabPoolIndicatorUI.updateMatlabPoolOpened(event.getSession().getPoolSize());
            }
        });
    
        
    }
    
    /**
     * Implements SessionListener. Remove MatlabPoolIndicator as
     * a SessionListener. Update MatlabPoolIndicator to indicate that matlabpool is
     * closed.
     */
    public void sessionClosed(final SessionEndedEvent event) {
        
        // Unsubscribes from the ended session. The next sessionCreated re-registers on the new
        // session.
        event.getSession().removeSessionListener(this);
        
        // Update GUI with matlabpool closed status
        runOnEdtThread(new Runnable() {
            public void run() {
                fMatlabPoolIndicatorUI.updateMatlabPoolClosed();
            }
        });
        
    }
    
    /**
     * Implements SessionListener. Remove MatlabPoolIndicator as
     * a SessionListener. Update MatlabPoolIndicator to indicate that matlabpool is errored.
     *
     * final SessionEndedEvent sessionEvent: the last event in the close process.
     */
    public void sessionErrored(final SessionEndedEvent sessionEvent) {
        
        // Remove MatlabPoolIndicator as a session listener.
        sessionEvent.getSession().removeSessionListener(MatlabPoolIndicator.this);

        // Update GUI with matlabpool errored status
        runOnEdtThread(new Runnable() {
            public void run() {
                // The error text is read on the EDT when the update runs.
                fMatlabPoolIndicatorUI.updateMatlabPoolClosedDueToError(sessionEvent.getErrorMsg().getLocalizedMessage());
            }
        });
        
    }
    
    /**
     * Matlab Pool Indicator component class
     */
    public static class MatlabPoolIndicatorUI extends MJPanel {
        
        // Matlab pool label
        private JLabel iMatlabPoolLabel = new MJLabel();
        
        // Resource
        private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

        // Global variable where status indicates zero labs
        private final static int ZERO_LABS = 0;
        
        /**
         * Enumeration for the Matlab Pool Indicator Status
         */
        public enum Status {

            /**
             * CLOSE is the start state. Each update method sets exactly one of these.
             */
            CLOSE, ERROR, OPEN;
        }
         
        // Current status, CLOSE until a pool opens
        private AtomicReference<Status> fStatus;

        
        /**
         * Constructor
         */
        public MatlabPoolIndicatorUI() {
            
            // Add the label
            add(iMatlabPoolLabel);
            
            // Indicate MATLABPOOL is closed 
            fStatus = new AtomicReference<Status>(Status.CLOSE);
            updateMatlabPoolClosed();
            
            // GUI Test ability enablement (ability for QE to automate testing the gui)
            iMatlabPoolLabel.setName("MatlabPoolIndicator.Label");
            // Names used by automated GUI tests to find the panel and label.
            this.setName("MatlabPoolIndicator.Panel");
            
        }
        
      
        /**
         * Method to update the label UI when matlabpool is opened. Indicate when matlabpool is opened
         * which is indicated by "#labs" to represent number of labs allocated.
         * 
         * int numOfLabs: number of labs allowed by the matlabpool session 
         */
        private void updateMatlabPoolOpened(int numOfLabs) {

            // Show the open matlabpool icon along with the number of labs allocated
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.OPEN.getIcon());
            // numOfLabs fills {0} in the resource text. MessageFormat applies locale number
            // formatting, so 1000 may show as "1,000".
            iMatlabPoolLabel.setText(MessageFormat.format(
                sRes.getString("matlabpoolindicator.numlabs.label"), numOfLabs));

            // Add tool tip when matlabpool open and show the number of labs
            iMatlabPoolLabel.setToolTipText(MessageFormat.format(
                sRes.getString("matlabpoolindicator.open.label"), numOfLabs));

            // Set status to OPEN
            fStatus.set(Status.OPEN);
        }

        /**
         * Method to update the label UI when matlabpool is closed. Shows number of labs as zero
         * 
         */
        private void updateMatlabPoolClosed() {

            // Show the icon that indicates matlabpool is closed along with
            // the label indicating zero labs available to use
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.CLOSE.getIcon());
            // Closed shows zero labs with the closed tooltip.
            iMatlabPoolLabel.setText(MessageFormat.format(sRes
                    .getString("matlabpoolindicator.numlabs.label"), ZERO_LABS));

            // Add tool tip when matlabpool is closed
            iMatlabPoolLabel.setToolTipText(sRes.getString("matlabpoolindicator.close.label"));

            // Set status to CLOSE
            fStatus.set(Status.CLOSE);
        }

        /**
         * Method to update the label UI when matlabpool is errored. Shows number of labs as zero
         * 
         * String errMessage: error message when matlabpool is errored 
         */
        private void updateMatlabPoolClosedDueToError(String errMessage) {

            // Show the icon that indicates an matlabpool error along with the
            // label indicating no labs are available
            iMatlabPoolLabel.setIcon(MatlabPoolIndicatorIcon.ERROR.getIcon());
            // Errored also shows zero labs. Only the tooltip carries the error message.
            iMatlabPoolLabel.setText(MessageFormat.format(
                sRes.getString("matlabpoolindicator.numlabs.label"), ZERO_LABS));

            // Update the tool tip with an error message associated to error when matlabpool is errored
            iMatlabPoolLabel.setToolTipText(MessageFormat.format(
                sRes.getString("matlabpoolindicator.error.label"), errMessage));

            // Set status to ERROR
            fStatus.set(Status.ERROR);
        }

        /**
         * Method used to obtain the jlabel object
         * Note: Could be used to attach a hyperlink to the label
         * 
         * returns the label for Matlab Pool indicator
         */
        public JLabel getLabel(){
            // Callers get the live label. Any icon, text or tooltip they set is overwritten by the
            // next status update.
            return iMatlabPoolLabel;
        }
        
        
        
        /**
         * Get status of matlabpool operation
         * 
         * returns the status of Matlab Pool indicator
         */
        public Status getStatus(){
            // Held in an AtomicReference so callers off the EDT see the latest status set by the
            // updates.
            return fStatus.get();
        }
    }

}
