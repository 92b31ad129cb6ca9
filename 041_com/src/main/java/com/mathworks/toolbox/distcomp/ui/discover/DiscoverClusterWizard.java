package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.util.ResolutionUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Non-modal three-page wizard: location selection, cluster table and default profile. Page actions
 * are forwarded to the current page through PageActionProvider.
 */
public final class DiscoverClusterWizard extends WizardDialog {
    
    /**
     * Callback fired when we need to start discovery.
     */
    private Callback fStartDiscoveryCallback;

    /**
     * Callback fired when we want to create a profile from the table.
     */
    private Callback fCreateProfileCallback;

    /**
     * Callback fired when we want to set the default profile.
     */
    private Callback fSetDefaultProfileCallback;

    /**
     * Callback fired when the dialog is closed - this occurs when the user presses Finish or Cancel.
     */
    private Callback fCloseCallback;
    
    /**
     *UI height and width.
     */
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(450);
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(750);

    private static final String LAUNCH_WIZARD_FUNCTION = "parallel.internal.ui.DiscoverClusterWizardController.launchWizard"; //$NON-NLS-1$

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$
    
    public DiscoverClusterWizard(final JFrame jf, final DiscoverClusterWizardModel model) {
        // The false flag makes the dialog non-modal. setModal(false) in initialize repeats this.
        super(jf, false);
        initialize(model);
    }

    public DiscoverClusterWizard(final JDialog jd, final DiscoverClusterWizardModel model) {
        super(jd, false);
        initialize(model);
    }

    private void initialize(final DiscoverClusterWizardModel model) {
        final SelectLocationPage ssp = new SelectLocationPage(model);
        final ClusterTablePage ctp = new ClusterTablePage(model);

        final SetDefaultProfilePage dcp = new SetDefaultProfilePage(model);

        final PageList pl = new PageList();
        // The order of the pages here is the order the wizard shows them.
        pl.append(ssp);
        pl.append(ctp);
        pl.append(dcp);
        setPageList(pl);

        // The callbacks are the pages' own instances, so anything listening through these getters
        // hears the pages' postCallback calls.
        fStartDiscoveryCallback = ssp.getCallback();
        fCreateProfileCallback = ctp.getCallback();
        fSetDefaultProfileCallback = dcp.getCallback();

        fCloseCallback = new Callback();

        setNextAction(new MJAbstractAction(
                sRes.getString("DiscoverDialog.NextButton")) {
            
            // Every page must implement PageActionProvider, or this cast throws. doNext runs
            // before the page changes.
            public void actionPerformed(final ActionEvent e) {
                ((PageActionProvider) getCurrentPage()).doNext();
                
                // Move on to the next page
                nextPage(); 
            }
        });

        setCancelAction(new MJAbstractAction(
                sRes.getString("DiscoverDialog.CancelButton")) {
            
            public void actionPerformed(final ActionEvent e) {
                // This causes the doCancel() of the page provider to be run
                ((PageActionProvider) getCurrentPage()).doCancel();
                // Cancel interrupts any running interruptible work before posting close. Closing
                // the window does not do this.
                InterruptibleUtils.interruptIfExecuting();

                fCloseCallback.postCallback();
            }
        });

        setFinishAction(new MJAbstractAction(
                sRes.getString("DiscoverDialog.FinishButton")) {
            
            public void actionPerformed(final ActionEvent e) {
                ((PageActionProvider) getCurrentPage()).doFinish();
                fCloseCallback.postCallback();
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent event) {
                // Closing the window is treated like Cancel, without the interrupt.
                super.windowClosing(event);
                ((PageActionProvider) getCurrentPage()).doCancel();
                fCloseCallback.postCallback();
            }// end windowClosing()
        });

        setModal(false);
        setTitle(sRes.getString("DiscoverDialog.Title")); //$NON-NLS-1$
        setSize(UI_WIDTH, UI_HEIGHT);
        setResizable(true);
        setName("DiscoverClusterDialog");
    }

    // PageChange
    private void nextPage() {
        setCurrentPage((AbstractWizardPage) null, false);
    }

    /**
     * @return the create profile callback
     */
    public Callback getCreateProfileCallback() {
        return fCreateProfileCallback;
    }

    /**
     * @return the set default profile callback
     */
    public Callback getSetDefaultProfileCallback() {
        return fSetDefaultProfileCallback;
    }

    /**
     * @return the start discovery callback
     */
    public Callback getStartDiscoveryCallback() {
        return fStartDiscoveryCallback;
    }

    /**
     * @return the close callback
     */
    public Callback getCloseCallback() {
        return fCloseCallback;
    }
    
    /**
     * Launches the wizard creation process.
     * @param owner the owner window.
     */
    public static void launchWizard(final Window owner) {
        // Exceptions from the asynchronous MATLAB call are logged; the caller gets no feedback
        // from a failed launch.
        ResultHandler<Object> handler = new ResultHandler<Object>() {
            @Override
            protected void handleException(Exception caught, boolean wasCancelled) {
                // Errors are logged
                if (!wasCancelled) {
                    Logger.getLogger(DiscoverClusterWizard.class.getName()).log(
                            Level.WARNING, "Failed to launch the discover cluster wizard", caught); //$NON-NLS-1$
                }
            }
        };
        // The owner window is passed through to the MATLAB launch function, and this method
        // returns without waiting for it.
        final FevalMatlabCmd<Object> command = new FevalMatlabCmd<Object>(
                LAUNCH_WIZARD_FUNCTION).withArguments(owner);
        command.runAsync(handler);
    }
}
