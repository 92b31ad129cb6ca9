/*
 * Keeps at most one property dialog open at a time and builds it in two stages. createAndShow
 * claims a shared flag, and if the flag was already claimed it only raises the existing dialog.
 * Otherwise a MatlabWorker fetches the configuration reference and the list of all configuration
 * names on the MATLAB thread, then constructs and shows the dialog on the event dispatch thread.
 * The static flag and the static dialog reference are shared between those threads and the close
 * listener. Each failure path, and the window closing, runs the caller's close callback and clears
 * the flag so a later call can open a new dialog.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.distcomp.configurations.ConfigurationChangeListener;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class PropertyDialogManager {

    // Holds the current dialog so it can be brought to the front when an
    // attempt is made to create another one.
    public final static AtomicReference<PropertyDialog> fInstance = new AtomicReference<PropertyDialog>();

    /**
     * Set before the dialog exists, so it also covers the time between a request and the dialog
     * appearing, while fInstance is still null; a second request in that time goes to
     * pushInstanceToFront, which then finds nothing to raise.
     */
    private final static AtomicBoolean fHasInstance = new AtomicBoolean(false);


    
    
    public static void createAndShow(final MJFrame owner, 
                                     final String configName,
                                     final ConfigurationChangeListener changeListener,
                                     final Callable notifyOnClose) {

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "creating and showing a new property dialog.");
        
        // getAndSet tests and claims in one atomic step, so two concurrent callers cannot both see
        // false and both start building a dialog.
        if (fHasInstance.getAndSet(true)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Property dialog already open - pushing it to the front.");
            pushInstanceToFront();
        } else {
            new MatlabWorker() {

                @Override
                public Object runOnMatlabThread() throws Exception {
                    try {
                        // These calls go to MATLAB functions, which is why this runs on the MATLAB
                        // thread rather than the EDT.
                        final UDDObject object = (UDDObject)feval("distcomp.configuration.getJavaReference", 
                                                                  new Object[] {configName},
                                                                  1, false);

                        final String[] allNames = (String[])eval("distcomp.configserializer.getAllNames", 1);
                        
                        SafeConfiguration safeConfig = new SafeConfigurationImpl(object, allNames);
                        SafeTypeChecker safeChecker = new SafeTypeCheckerImpl();

                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Completing work on MATLAB thread.");
                        // The configuration must be at index 0 and the checker at index 1, because
                        // runOnAWTEventDispatchThread receives this array as its data and unpacks
                        // it by position.
                        return new Object[] {safeConfig, safeChecker};
                    } catch (Exception ex) {
                        // Log the failure to open the dialog.
                        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Property dialog manager failed to collect information on Matlab thread.", ex);
                        
                        // This code is on the MATLAB thread, so the close callback is posted to
                        // the EDT instead of being called here.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    notifyOnClose.call();
                                } catch (Exception ex) {
                                    // Log the notification failure.
                                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                                            "Failed to notify Configurations Manager of close event.", ex);
                                }
                            }
                        });
                        
                        // The claim is released before rethrowing so that a later createAndShow
                        // can try again.
                        fHasInstance.set(false);
                        throw ex;
                    }
                }

                @Override
                public void runOnAWTEventDispatchThread(Object data) {
                    try {
                        Object[] configFactories = (Object[])data;
                        SafeConfiguration safeConfig = (SafeConfiguration)configFactories[0];
                        SafeTypeChecker safeChecker = (SafeTypeChecker)configFactories[1];
                        PropertyDialog propDiag = new PropertyDialog(owner, safeConfig, safeChecker, changeListener);
                        // On close, this adapter runs the caller's callback and clears both static
                        // fields, separately from the dialog's own listener that releases the
                        // configuration reference.
                        propDiag.addWindowListener(new CloseWindowAdapter(notifyOnClose));
                        // fInstance is set only after construction succeeds, so
                        // pushInstanceToFront sees either null or a fully built dialog.
                        fInstance.set(propDiag);
                        propDiag.show();
                    } catch (Exception ex) {
                        // Any failure while building or showing undoes the claim: the caller is
                        // told the dialog closed, and both fields are cleared, including a
                        // reference already stored above.
                        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Property dialog manager failed to create dialog.", ex);
                        try {
                            notifyOnClose.call();
                        } catch (Exception ex1) {
                            // Log the notification failure.
                            PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                                    "Failed to notify Configurations Manager of close event.", ex1);
                        }
                        fInstance.set(null);
                        fHasInstance.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Raises the open dialog if there is one. fInstance is read when the posted task runs, not
     * when it is posted, so a dialog that is still being built or has just closed gives null and
     * nothing happens.
     */
    public static void pushInstanceToFront() {
        // Use the EDT for AWT activity.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PropertyDialog instance = fInstance.get();
                if (instance != null) {
                    instance.toFront();
                }
            }
        });
    }

    
    /**
     * The dialog disposes itself on window close, on Cancel and after a successful commit, and
     * each of these fires windowClosed here.
     */
    static class CloseWindowAdapter extends WindowAdapter {
        final Callable fNotifyOnClose;

        public CloseWindowAdapter(Callable notifyOnClose) {
            fNotifyOnClose = notifyOnClose;
        }

        public void windowClosed(WindowEvent ev) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Property dialog manager received windowClosed notification.");
            try {
                // Exceptions from the callback are logged and swallowed so that the two fields
                // below are still cleared.
                fNotifyOnClose.call();
            } catch (Exception ex) {
                // Log the notification failure.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                        "Failed to notify Configurations Manager of close event.", ex);
            }
            // The dialog is closing - so set the instance to null.
            fInstance.set(null);
            fHasInstance.set(false);
        }
    }
}
