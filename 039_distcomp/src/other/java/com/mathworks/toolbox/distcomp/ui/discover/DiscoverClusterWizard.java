/*
 * Builds a non-modal wizard dialog of three pages (location selection, cluster table, default
 * profile) that all share one DiscoverClusterWizardModel. Each page supplies its own Callback,
 * which the dialog keeps and exposes through getters, and the dialog adds a fourth Callback of its
 * own for closing. The Next, Cancel and Finish buttons and the window-closing event first call the
 * matching PageActionProvider method on whichever page is current. Cancel, Finish and closing the
 * window then post the close callback. Every page placed in the list must implement
 * PageActionProvider, because each action casts the current page to that type.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;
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
 * UI component to handle the application's discover cluster dialog.
 * 
 */
public final class DiscoverClusterWizard extends WizardDialog {
    /**
     * The three page callbacks are taken from the pages in initialize, so they stay null until a
     * constructor has run it.
     */
    private Callback fStartDiscoveryCallback;
    private Callback fCreateProfileCallback;
    private Callback fSetDefaultProfileCallback;
    /**
     * One close callback is shared by Cancel, Finish and the window-closing listener, so its
     * listeners cannot tell which of the three caused the close.
     */
    private Callback fCloseCallback;
    
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(375);
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(650);
    private static final String LAUNCH_WIZARD_FUNCTION = "parallel.internal.ui.DiscoverClusterWizardController.launchWizard";
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    public DiscoverClusterWizard(final JFrame parent, final DiscoverClusterWizardModel model) {
        // The false flag, together with setModal(false) in initialize, keeps the dialog non-modal.
        super(parent, false);
        initialize(model);
    }
    
    public DiscoverClusterWizard(final JDialog parent, final DiscoverClusterWizardModel model) {
        super(parent, false);
        initialize(model);
    }

    /**
     * Pages are appended to the PageList in display order, and each page is given the same model
     * instance.
     */
    private void initialize(final DiscoverClusterWizardModel model) {
        final SelectLocationPage selectLocationPage = new SelectLocationPage(model);
        final ClusterTablePage clusterTablePage = new ClusterTablePage(model);
        final SetDefaultProfilePage setDefaultProfilePage = new SetDefaultProfilePage(model);
        
        final PageList list = new PageList();
        list.append(selectLocationPage);
        list.append(clusterTablePage);
        list.append(setDefaultProfilePage);
        setPageList(list);
        
        // These must be read after the pages are built; the public getters below return these same
        // instances each time.
        fStartDiscoveryCallback = selectLocationPage.getCallback();
        fCreateProfileCallback = clusterTablePage.getCallback();
        fSetDefaultProfileCallback = setDefaultProfilePage.getCallback();
        fCloseCallback = new Callback();
        
        // The page's doNext runs before nextPage, so whatever the page does happens while it is
        // still the current page.
        setNextAction(new MJAbstractAction(sRes.getString("DiscoverDialog.NextButton")) {
            @Override
            public void actionPerformed(final ActionEvent ev) {
               ((PageActionProvider)getCurrentPage()).doNext();
               nextPage();
            }
        });
        
        // The page gets doCancel before the close callback is posted, so page-level cleanup comes
        // first.
        setCancelAction(new MJAbstractAction(sRes.getString("DiscoverDialog.CancelButton")) {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                ((PageActionProvider)getCurrentPage()).doCancel();
                fCloseCallback.postCallback();
            }
        });
        
        setFinishAction(new MJAbstractAction(sRes.getString("DiscoverDialog.FinishButton")) {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                ((PageActionProvider)getCurrentPage()).doFinish();
                fCloseCallback.postCallback();
            }
        });
        
        // Closing from the window frame follows the same path as Cancel: doCancel on the current
        // page, then the close callback.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                super.windowClosing(e);
                ((PageActionProvider)getCurrentPage()).doCancel();
                fCloseCallback.postCallback();
            }
        });
        
        // Title, size and name are set after the page list and actions are in place; the size uses
        // the resolution-scaled constants.
        setModal(false);
        setTitle(sRes.getString("DiscoverDialog.Title"));
        setSize(UI_WIDTH, UI_HEIGHT);
        setResizable(true);
        setName("DiscoverClusterDialog");
    }
    
    private void nextPage() {
        setCurrentPage((AbstractWizardPage) null, false);
    }
    
    public Callback getCreateProfileCallback() {
        return fCreateProfileCallback;
    }
    
    public Callback getSetDefaultProfileCallback() {
        return fSetDefaultProfileCallback;
    }

    public Callback getStartDiscoveryCallback() {
        return fStartDiscoveryCallback;
    }
    
    public Callback getCloseCallback() {
        return fCloseCallback;
    }
    
    public static void launchWizard(final Window parentWindow) {
        // Hands the parent window to the MATLAB function named by LAUNCH_WIZARD_FUNCTION. Its
        // result is dropped and any exception is logged.
        new MatlabMvmWorker<Object>(LAUNCH_WIZARD_FUNCTION) {
            @Override
            protected void handleResponse(final Object response) {}

            @Override
            protected void handleException(final Exception exception, final boolean errorExtDisabled) {
                Logger.getLogger(DiscoverClusterWizard.class.getName()).log(
                        Level.WARNING, "Failed to launch the discover cluster wizard", exception); //$NON-NLS-1$
            }
            
        }.withArguments(parentWindow).start();
    }
}
