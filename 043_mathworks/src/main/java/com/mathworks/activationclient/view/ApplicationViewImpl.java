/*
 * Runs the activation wizard window on top of InstWizard and shows each step panel when the
 * controller asks for it. Each show method builds its panel once through a factory, passing the
 * controller's adapter for that panel. It caches the panel in a field and flips the wizard back to
 * it. Machine details, proxy testing and panel adapters all come from the controller, so
 * setApplicationController must be called before showGUI or any show method. When built to wait
 * for finish, showGUI blocks until the wizard is done and then exits. Exit also waits for any
 * process the controller holds.
 */
package com.mathworks.activationclient.view;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.confirm.ConfirmationPanel;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelFactory;
import com.mathworks.activationclient.view.create.CreateAccountPanel;
import com.mathworks.activationclient.view.create.CreateAccountPanelFactory;
import com.mathworks.activationclient.view.finish.FinalPanel;
import com.mathworks.activationclient.view.finish.FinalPanelFactory;
import com.mathworks.activationclient.view.key.ActivationKeyPanel;
import com.mathworks.activationclient.view.key.ActivationKeyPanelFactory;
import com.mathworks.activationclient.view.login.LoginPanel;
import com.mathworks.activationclient.view.login.LoginPanelFactory;
import com.mathworks.activationclient.view.options.ActivationOptionsPanel;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelFactory;
import com.mathworks.activationclient.view.other.ActivateOtherPanel;
import com.mathworks.activationclient.view.other.ActivateOtherPanelFactory;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanel;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelFactory;
import com.mathworks.activationclient.view.steps.NextStepsPanel;
import com.mathworks.activationclient.view.steps.NextStepsPanelFactory;
import com.mathworks.activationclient.view.type.ActivationTypePanel;
import com.mathworks.activationclient.view.type.ActivationTypePanelFactory;
import com.mathworks.activationclient.view.username.UserNamePanel;
import com.mathworks.activationclient.view.username.UserNamePanelFactory;
import com.mathworks.activationclient.view.welcome.WelcomePanel;
import com.mathworks.activationclient.view.welcome.WelcomePanelFactory;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIUtilities;

import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public final class ApplicationViewImpl extends InstWizard implements ApplicationView
{

    /**
     * Stays null until setApplicationController runs, and nearly every method here dereferences
     * it.
     */
    private ApplicationController controller;
    /**
     * Decides in showGUI whether the call blocks until the wizard finishes and then exits.
     */
    private final boolean fWaitForFinish;
    /**
     * Panel fields start null and are each filled on the first call to their show method, then
     * reused for the life of the window.
     */
    private ActivateOtherPanel activateOtherPanel;
    private ActivationOptionsPanel activationOptionsPanel;
    private ActivationTypePanel activationTypePanel;
    private ConfirmationPanel confirmationPanel;
    private CreateAccountPanel createAccountPanel;
    private EntitlementSelectionPanel entitlementSelectionPanel;
    private FinalPanel finalPanel;
    private LoginPanel loginPanel;
    private ActivationKeyPanel activationKeyPanel;
    private UserNamePanel userNamePanel;
    private WelcomePanel welcomePanel;
    private NextStepsPanel nextStepsPanel;

    public ApplicationViewImpl(InstUtilResourceBundle resourceBundle, WILogger logger, boolean displayToolkit, boolean waitForFinish)
    {
        super(resourceBundle, displayToolkit, waitForFinish);
        fWaitForFinish = waitForFinish;
        // The icon, window listener, proxy opt-out flag and logger are set before the first log
        // line is written.
        setUpIcon();

        addWindowListener(new DefaultCancelAction(this));
        setProxyPanelOptOutFlag(true);
        setLogger(logger);
        // Writes the start message as soon as the logger has been attached.
        logger.start(resourceBundle.getString("log.start"));

        setName(CommercialActivationComponentName.AC_MAIN_WINDOW.toString());
    }

    /**
     * Stores the controller and only then runs setupGUI, so GUI setup happens after construction;
     * calling this twice runs setupGUI twice.
     */
    public void setApplicationController(ApplicationController controller)
    {
        this.controller = controller;
        setupGUI();
    }

    @Override
    public void showGUI()
    {
        // A machine with no attributes can't be identified, so the wizard is never shown: an error
        // dialog and exit are queued on the event thread instead.
        if (getMachineInfo().getMachineAttributes().length == 0)
        {
            // Captured in a final local so the anonymous Runnable can use it.
            final InstUtilResourceBundle res = getResources();
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    error(res.getString("hostid.title"), res.getString("hostid.msg"));
                    exit();
                }
            });
        }
        else
        {
            super.showGUI();
            // In wait mode this call only returns after waitUntilDone and exit have run.
            if (fWaitForFinish)
            {
                waitUntilDone();
                exit();
            }
        }
    }

    /**
     * Does nothing when the requested panel already appears to be current. Otherwise it casts the
     * panel's WIPanel to Flippable, so every panel a factory returns must wrap a Flippable.
     */
    private void flipTo(PanelInterface panel)
    {
        WIPanel currentPanel = getCardPanel().getCurrentPanel();
        if (currentPanel == null || !currentPanel.equals(panel))
        {
            ((Flippable) panel.getPanel()).flipBackTo();
        }
    }

    public void showActivateOtherPanel()
    {
        // Creates the panel on the first request only; later calls just flip back to the cached
        // instance. The same pattern is repeated by each show method below.
        if (null == activateOtherPanel)
        {
            activateOtherPanel = ActivateOtherPanelFactory.createPanel(this, controller.getActivateOtherPanelAdapter());
        }
        flipTo(activateOtherPanel);
    }

    public void showActivationOptionsPanel()
    {
        if (null == activationOptionsPanel)
        {
            activationOptionsPanel = ActivationOptionsPanelFactory.createPanel(this, controller.getActivationOptionsPanelAdapter());
        }
        flipTo(activationOptionsPanel);
    }

    public void showActivationTypePanel()
    {
        if (null == activationTypePanel)
        {
            activationTypePanel = ActivationTypePanelFactory.createPanel(this, controller.getActivationTypePanelAdapter());
        }
        flipTo(activationTypePanel);
    }

    public void showConfirmationPanel()
    {
        if (null == confirmationPanel)
        {
            confirmationPanel = ConfirmationPanelFactory.createPanel(this, controller.getConfirmationPanelAdapter());
        }
        flipTo(confirmationPanel);
    }

    public void showCreateAccountPanel()
    {
        if (null == createAccountPanel)
        {
            createAccountPanel = CreateAccountPanelFactory.createPanel(this, controller.getCreateAccountPanelAdapter());
        }
        flipTo(createAccountPanel);
    }

    public void showEntitlementSelectionPanel()
    {
        if (null == entitlementSelectionPanel)
        {
            entitlementSelectionPanel = EntitlementSelectionPanelFactory.createPanel(this, controller.getEntitlementSelectionPanelAdapter());
        }
        flipTo(entitlementSelectionPanel);
    }

    public void showFinalPanel()
    {
        if (null == finalPanel)
        {
            finalPanel = FinalPanelFactory.createPanel(this, controller.getFinalPanelAdapter());
        }
        flipTo(finalPanel);
    }

    public void showLoginPanel()
    {
        if (null == loginPanel)
        {
            loginPanel = LoginPanelFactory.createPanel(this, controller.getLoginPanelAdapter());
        }
        flipTo(loginPanel);
    }

    public void showActivationKeyPanel()
    {
        if (null == activationKeyPanel)
        {
            activationKeyPanel = ActivationKeyPanelFactory.createPanel(this, controller.getActivationKeyPanelAdapter());
        }
        flipTo(activationKeyPanel);
    }

    public void showUserNamePanel()
    {
        if (null == userNamePanel)
        {
            userNamePanel = UserNamePanelFactory.createPanel(this, controller.getUserNamePanelAdapter());
        }
        flipTo(userNamePanel);
    }

    public void showWelcomePanel()
    {
        if (null == welcomePanel)
        {
            welcomePanel = WelcomePanelFactory.createPanel(this, controller.getWelcomePanelAdapter());
        }
        flipTo(welcomePanel);
    }



    /**
     * Builds the offline next-steps text from the "steps.text.offline" pattern. Its arguments, in
     * order, are the machine's locking string, the user label looked up under "label.user." plus
     * the architecture, the machine user name and the release number. The panel is shown without
     * the product icon.
     */
    public void showNextStepsPanel()
    {
        MessageFormat format = new MessageFormat(getResource("steps.text.offline"));
        String arch = MachineInfo.getArch();
        String archKey = "label.user." + arch;
        String label = getResource(archKey);
        String version = getResource("releasenum.text");
        showNextStepsPanel(format.format(new Object[]{getMachineInfo().getLockingString(), label, getMachineInfo().getUName(), version}), false);
    }
    
    
    /**
     * Reuses the cached panel but resets its text and icon on every call, since the offline and
     * network paths share one panel with different messages.
     */
    private void showNextStepsPanel(String msg, boolean showProductIcon)
    {
        if (null == nextStepsPanel)
        {
            nextStepsPanel = NextStepsPanelFactory.createPanel(this, controller.getNextStepsPanelAdapter());
        }
        nextStepsPanel.setContentPaneText(msg);
        nextStepsPanel.showIcon(showProductIcon);
        flipTo(nextStepsPanel);
    }

    public Machine getMachineInfo()
    {
        // Returns null when the controller has no model, rather than failing here.
        ActivationModel model = controller.getModel();
        Machine machineInfo = null;
        if (model != null)
        {
            machineInfo = model.getMachineInfo();
        }
        return machineInfo;
    }

    /**
     * Runs the wizard's own exit, then waits for the process the controller holds, if any, and
     * closes its streams.
     */
    protected final void exit()
    {
        super.exit();
        Process matlabProcess = controller.getMatlabProcess();
        if (null != matlabProcess)
        {
            try
            {
                matlabProcess.waitFor();
            }
            catch (InterruptedException ie)
            {
                // Interruption is reported without stopping, so the streams are still closed
                // afterwards.
                exception(ie, false);
            }
            try
            {
                WIUtilities.closeStreams(matlabProcess);
            }
            catch (IOException ioe)
            {
                // Stream-closing failures are reported the same way and end the method normally.
                exception(ioe, false);
            }
        }
    }

    /**
     * Resolves a key against the wizard's resource bundle.
     */
    public String getResource(String resourceName)
    {
        return getResources().getString(resourceName);
    }

    /**
     * Both log setters delegate to the logger set in the constructor.
     */
    public void setLogLevel(String logLevel)
    {
        getLogger().setLevel(logLevel);
    }

    public void setLogPath(String logPath)
    {
        getLogger().setLogPath(logPath);
    }

    /**
     * Shows an error dialog that network activation failed, then moves to the next-steps panel.
     * That panel is filled with the selected entitlement's license number and the application
     * name, and shows the product icon.
     */
    public void showLicenseFileRetrievalPanel()
    {
        InstUtilResourceBundle bundle = getResources();
        String errorTitle = bundle.getString("network.cannotactivate.title");
        String errorMsg = bundle.getString("network.cannotactivate.msg");
        showPanel(errorMsg, errorTitle, 2, -1);

        String nextStepsText = getResources().getString("steps.text.network");

        MessageFormat messageFormat = new MessageFormat(nextStepsText);

        // Needs the model, its account and a selected entitlement to all be present; the chain has
        // no null checks.
        String licenseNumber = controller.getModel().getAccount().getSelectedEntitlement().getLicenseNumber();

        Object[] argArr = {licenseNumber, getResources().getString("appname")};
        showNextStepsPanel(messageFormat.format(argArr), true);
    }
    
    /**
     * Passes through the model's proxy tester; needs a controller with a model.
     */
    public ProxyTester getProxyTester()
    {
        return controller.getModel().getProxyTester();
    }

}
