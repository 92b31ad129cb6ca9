package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Three-page discovery wizard: select location, pick a cluster, then set the default profile.
 * Every page must implement PageActionProvider, because the button actions cast the current page
 * to it.
 */
public final class DiscoverClusterWizard extends WizardDialog {

    //
    // Data fields
    //

    // Contains the callbacks for key pages of the wizard
    private Callback fStartDiscoveryCallback;
    private Callback fCreateProfileCallback;
    private Callback fSetDefaultProfileCallback;

    // Fixed size of this dialog
    private static final int UI_HEIGHT = 375; // pixels
    /**
     * Initial size only; the dialog stays resizable.
     */
    private static final int UI_WIDTH = 650;  // pixels

    // Resource bundles for getting the strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");


    //
    // Constructors
    //

    public DiscoverClusterWizard(JFrame parent, DiscoverClusterWizardModel model) {
        super(parent, false);
        initialize(model);
    }

    public DiscoverClusterWizard(JDialog parent, DiscoverClusterWizardModel model) {
        super(parent, false);
        initialize(model);
    }

    private void initialize(DiscoverClusterWizardModel model) {

        // All pages share one model and each registers as its listener in its constructor.
        final SelectLocationPage selectLocationPage = new SelectLocationPage(model);
        final ClusterTablePage clusterTablePage = new ClusterTablePage(model);
        final SetDefaultProfilePage setDefaultProfilePage = new SetDefaultProfilePage(model);

        // Setup the pages of this wizard
        final PageList pageList = new PageList();
        // Append order sets the page order; firstPage relies on the location page being at index
        // 0.
        pageList.append(selectLocationPage);
        pageList.append(clusterTablePage);
        pageList.append(setDefaultProfilePage);
        setPageList(pageList);

        // Get all necessary callbacks
        fStartDiscoveryCallback = selectLocationPage.getCallback();
        fCreateProfileCallback = clusterTablePage.getCallback();
        fSetDefaultProfileCallback = setDefaultProfilePage.getCallback();

        // Register the next button action
        setNextAction(new MJAbstractAction(sRes.getString("DiscoverDialog.NextButton")) {

                public void actionPerformed(ActionEvent e) {
                    final PageActionProvider currentPage =
                        (PageActionProvider) getCurrentPage();
                    // The page acts before navigation, so its button events and callback run
                    // first.
                    currentPage.doNext();
                    nextPage();
                }
            });

        // Register the cancel action
        setCancelAction(new MJAbstractAction(sRes.getString("DiscoverDialog.CancelButton")) {

                public void actionPerformed(ActionEvent e) {
                    final PageActionProvider currentPage =
                        (PageActionProvider) getCurrentPage();
                    currentPage.doCancel();
                    // Cancel hides the dialog rather than disposing it.
                    setVisible(false);
                }
            });

        // Register the finish action
        setFinishAction(new MJAbstractAction(sRes.getString("DiscoverDialog.FinishButton")) {

                public void actionPerformed(ActionEvent e) {
                    final PageActionProvider currentPage =
                        (PageActionProvider) getCurrentPage();
                    currentPage.doFinish();
                    setVisible(false);
                }
            });

        // Register a listener for when the dialog is closed with the X button
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                super.windowClosing(windowEvent);
                final PageActionProvider currentPage =
                    (PageActionProvider) getCurrentPage();
                // Closing with the window button runs the same page cancel logic as the Cancel
                // action.
                currentPage.doCancel();
            }
        });

        // Setup modality so that the dialog is considered non-modal meaning
        // the user can be working on something else while still having access to
        // the create profile GUI
        setModal(false);

        // Setup some meta data information for the wizard
        setTitle(sRes.getString("DiscoverDialog.Title"));
        setSize(UI_WIDTH, UI_HEIGHT);
        setResizable(true);
        setName("DiscoverClusterDialog");
    }

    private void nextPage() {
        setCurrentPage((AbstractWizardPage) null, false);
    }

    public void firstPage() {
        // Returns to the first page in the list, the location page.
        setCurrentPage(getPageList().getPage(0), false);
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
}
