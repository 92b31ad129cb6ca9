/*
 * Runs the activation wizard. It builds one controller per panel, all sharing the same model and
 * command factory, and keeps a stack of show-panel commands for Next and Back navigation. It also
 * attaches itself to the model so that error messages appear as dialogs. start sets the model's
 * initial state, runs either the welcome command or, in silent mode, the silent install command,
 * and then shows the GUI. Panel controllers call back into nextPanel, backPanel and helpButton;
 * the remaining members hold values such as the activation key, entitlement id and a process for
 * other code to read.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.DoubleDispatch;
import com.mathworks.activationclient.UnknownMethodHandler;
import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.ActivationModelObserver;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;
import com.mathworks.activationclient.view.login.LoginPanelController;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.activationclient.view.username.UserNamePanelController;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;
import com.mathworks.instwiz.BrowserControl;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.net.transport.MWTransportClientProperties;

import javax.swing.JOptionPane;
import java.io.File;
import java.text.MessageFormat;
import java.util.Stack;

public final class ApplicationControllerImpl implements ApplicationController, ActivationModelObserver {

    /**
     * The viewer for this application.
     */
    private final ApplicationView fApplicationView;

    /**
     * History of shown panels. The top is the current panel, and backPanel never pops the bottom
     * entry.
     */
    private final Stack<ShowPanelCommand> fPanelStack;
    private final ActivationModel fModel;

    private final ActivateOtherPanelController fActivateOtherPanelAdapter;
    private final ActivationOptionsPanelController fActivationOptionsPanelAdapter;
    private final ActivationTypePanelController fActivationTypePanelAdapter;
    private final ConfirmationPanelController fConfirmationPanelAdapter;
    private final CreateAccountPanelController fCreateAccountPanelAdapter;
    private final EntitlementSelectionPanelController fEntitlementSelectionPanelAdapter;
    private final FinalPanelController fFinalPanelAdapter;
    private final LoginPanelController fLoginPanelAdapter;
    private final ActivationKeyPanelController fActivationKeyPanelAdapter;
    private final UserNamePanelController fUserNamePanelAdapter;
    private final WelcomePanelController fWelcomePanelAdapter;
    private final NextStepsPanelController fNextStepsPanelAdapter;

    /**
     * Only stored and returned here; nothing in this class starts or stops it.
     */
    private Process fMatlabProcess;

    private final MWTransportClientProperties tcp;
    private final ControllerCommandFactory fCommandFactory;

    /**
     * The security token for an activation request.
     */
    @SuppressWarnings("UnusedDeclaration")
    private final String securityToken = null;
    /**
     * activationKey and entitlementId are set and read only through their accessors near the end
     * of the class; no other method here uses them.
     */
    private String activationKey = null ;
    private String entitlementId = null ;
    /**
     * Must be set before start, which reads it once to choose the first command.
     */
    private boolean silent = false ;

    /**
     * Initializes a new instance of this class.
     *
     * @param applicationView The application view.
     */
    public ApplicationControllerImpl(ControllerCommandFactory commandFactory, ApplicationView applicationView, ActivationModel model) {
        super();

        // Save our various references.
        fApplicationView = applicationView;
        fModel = model;
        fCommandFactory = commandFactory;

        // Initialize the member variables.
        fPanelStack = new Stack<ShowPanelCommand>();
        this.tcp = fApplicationView.getTransportClientProperties();

        // Route model messages to us.
        fModel.attach(this);

        // Each panel controller attaches itself to the model in the BasePanelController
        // constructor, so after this block the model has this controller and twelve panel
        // controllers as observers. Any message a panel controller receives before its panel is
        // set waits in that controller's own queue.
        fActivateOtherPanelAdapter = new ActivateOtherPanelControllerImpl(this, fModel, commandFactory);
        fActivationOptionsPanelAdapter = new ActivationOptionsPanelControllerImpl(this, fModel, commandFactory);
        fActivationTypePanelAdapter = new ActivationTypePanelControllerImpl(this, fModel, commandFactory);
        fConfirmationPanelAdapter = new ConfirmationPanelControllerImpl(this, fModel, commandFactory);
        fCreateAccountPanelAdapter = new CreateAccountPanelControllerImpl(this, fModel, commandFactory);
        fEntitlementSelectionPanelAdapter = new EntitlementSelectionPanelControllerImpl(this, fModel, commandFactory);
        fFinalPanelAdapter = new FinalPanelControllerImpl(this, fModel, commandFactory);
        fLoginPanelAdapter = new LoginPanelControllerImpl(this, fModel, commandFactory);
        fActivationKeyPanelAdapter = new ActivationKeyPanelControllerImpl(this, fModel, commandFactory);
        fUserNamePanelAdapter = new UserNamePanelControllerImpl(this, fModel, commandFactory);
        fWelcomePanelAdapter = new WelcomePanelControllerImpl(this, fModel, commandFactory);
        fNextStepsPanelAdapter = new NextStepsPanelControllerImpl(this, fModel, commandFactory);
    }

    /**
     * Starts the application.
     */
    public void start() {
        final ControllerCommand command ;
        // In silent mode no welcome panel is shown and the silent install command runs instead,
        // but showGUI is still called afterwards.
        if(false == this.silent)
            command = fCommandFactory.createShowWelcomPanelCommand();
        else
            command = fCommandFactory.createStartSilentInstallCommand() ;

        // The model gets its initial state before the first command executes, so that command
        // starts from a reset model.
        fModel.setInitialState();
        command.execute(this);
        fApplicationView.showGUI();
    }

    public ActivateOtherPanelController getActivateOtherPanelAdapter() {
        return fActivateOtherPanelAdapter;
    }

    public ActivationOptionsPanelController getActivationOptionsPanelAdapter() {
        return fActivationOptionsPanelAdapter;
    }

    public ActivationTypePanelController getActivationTypePanelAdapter() {
        return fActivationTypePanelAdapter;
    }

    public ConfirmationPanelController getConfirmationPanelAdapter() {
        return fConfirmationPanelAdapter;
    }

    public CreateAccountPanelController getCreateAccountPanelAdapter() {
        return fCreateAccountPanelAdapter;
    }

    public EntitlementSelectionPanelController getEntitlementSelectionPanelAdapter() {
        return fEntitlementSelectionPanelAdapter;
    }

    public FinalPanelController getFinalPanelAdapter() {
        return fFinalPanelAdapter;
    }

    public LoginPanelController getLoginPanelAdapter() {
        return fLoginPanelAdapter;
    }

    public ActivationKeyPanelController getActivationKeyPanelAdapter() {
        return fActivationKeyPanelAdapter;
    }

    public UserNamePanelController getUserNamePanelAdapter() {
        return fUserNamePanelAdapter;
    }

    public WelcomePanelController getWelcomePanelAdapter() {
        return fWelcomePanelAdapter;
    }

    public NextStepsPanelController getNextStepsPanelAdapter() {
        return fNextStepsPanelAdapter;
    }

    public ApplicationView getApplicationView() {
        return fApplicationView;
    }

    public InstWizardIntf getInstWizard() {
        return fApplicationView;
    }

    /**
     * Pushes a panel onto the stack and shows it, unless it is already the current panel.
     */
    public void nextPanel(final ShowPanelCommand nextCommand) {
        boolean result = true;

        // Should we show this panel?
        if (!fPanelStack.isEmpty()) {
            // Commands are compared by class, not by instance. For example, with a Login command
            // on top, a second Login command instance is neither pushed nor shown, while a command
            // of any other class is.
            final Class currentPanel = fPanelStack.peek().getClass();

            if (nextCommand.getClass().equals(currentPanel)) {
                result = false;
            }

        }

        // If so, then do it.
        if (result) {
            // Save this panel for backing up later.
            fPanelStack.push(nextCommand);

            // Show it.
            nextCommand.show(fApplicationView);
        }
    }

    /**
     * Pops a panel off the stack and shows the previous one.
     */
    public void backPanel() {
        // The first panel is never popped, so Back does nothing when only one entry remains. For
        // example, a stack of Welcome then Login becomes just Welcome, and Welcome is shown again
        // without being pushed a second time.
        if (fPanelStack.size() > 1) {
            fPanelStack.pop();
            if (!fPanelStack.isEmpty()) {
                fPanelStack.peek().show(fApplicationView);
            }
        }
    }

    /**
     * Errors from the model arrive here through sendMessage, and the dialog uses the message's own
     * text and title.
     */
    public void dispatch(final ErrorMessage message) {
        final String messageText = message.getMessage();
        final String title = message.getTitle();
        fApplicationView.showPanel(messageText, title, JOptionPane.ERROR_MESSAGE, -1);
    }

    public ActivationModel getModel() {
        return fModel;
    }

    /**
     * Ends this application.
     */
    public void exit() {
        // Only tells the view it is done; the stored process is not touched.
        fApplicationView.done();
    }

    public final void sendMessage(final ActivationMessage message) {

        // The only dispatch overload in this class takes ErrorMessage, so any other message type
        // falls through to the empty handler and is dropped.
        DoubleDispatch.execute(this, message, new UnknownMethodHandler() {
            public void execute(final Object target,
                                final NoSuchMethodException nsme) {
            }
        });
    }

    /**
     * Shows the help page for the given resource key in a browser.
     */
    public void helpButton(final String helpResourceKey) {
        // The key comes from a panel controller's getHelpPath, such as help.type. The looked-up
        // text is a MessageFormat pattern whose {0} becomes the file separator, and the result is
        // appended to the model's root directory. For example, the pattern help{0}a.html with root
        // /r on a system that uses / gives /r/help/a.html, which BrowserControl then opens.
        final String helpUrlFmt = fApplicationView.getResources()
                .getString(helpResourceKey);
        final String helpUrl = new MessageFormat(helpUrlFmt).format(new Object[]{File.separator});
        final String helpFile = fModel.getRootDir() + File.separator + helpUrl;
        final BrowserControl browserControl = new BrowserControl(fApplicationView);
        browserControl.displayURL(helpFile);
    }

    public void setMatlabProcess(final Process activationProcess) {
        fMatlabProcess = activationProcess;
    }

    public Process getMatlabProcess() {
        return fMatlabProcess;
    }

    public ControllerCommandFactory getCommandFactory() {
        return fCommandFactory;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey ;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId ;
    }

    public String getActivationKey() {
        return activationKey ;
    }

    public String getEntitlementId() {
        return entitlementId ;
    }

    public boolean isSilent() {
        return silent;
    }
    /**
     * Only start reads this flag, so changing it later does not affect which first command ran.
     */
    public void setSilent(final boolean silent) {
        this.silent = silent;
    }
}
