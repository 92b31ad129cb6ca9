/*
 * Builds the wizard's steps for a run with no user interface. Most builders ignore their arguments
 * and return a step that just moves the wizard forward. A few check a model value that must
 * already be filled in, and on a failed check return a step that stops the run instead. These
 * checks run when a step is built, not when it is visited. Both step kinds are inner classes that
 * share this builder's exit handler and logger, so they are created through an instance of it.
 */
package com.mathworks.wizard.ui.silent;

import com.google.inject.Inject;
import com.mathworks.install_task.BackgroundTask;
import com.mathworks.instutil.AvailablePlatform;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.MinimalProducts;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.OptionSelectedState;
import com.mathworks.wizard.model.PlatformModel;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.panels.AbstractLoggingStep;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Collection;

import javax.swing.ImageIcon;

import static com.mathworks.wizard.ui.silent.SilentResourceKeys.ACTIVATION_KEY_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.FIK_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.FOLDER_SELECTION_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.LICENSE_AGREEMENT_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.LICENSE_FILE_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.LICENSE_NUMBER_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.PRODUCT_SELECTION_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.USERACCOUNT_ERROR;
import static com.mathworks.wizard.ui.silent.SilentResourceKeys.WELCOME_ERROR;

/**
 * Silent {@code PanelStepBuilder}.
 */
final class SilentPanelStepBuilder implements PanelStepBuilder {
    /**
     * Called with ExitStatus.FAILED by both inner step classes: on a reverse visit of a continuing
     * step and on a forward visit of a stopping step.
     */
    private final ExitHandler exitHandler;
    /**
     * Handed to AbstractLoggingStep by the inner step constructors that take a message; it is
     * assigned only in the constructor.
     */
    private AppLogger appLogger;

    @Inject
    SilentPanelStepBuilder(ExitHandler exitHandler, AppLogger appLogger) {
        this.exitHandler = exitHandler;
        this.appLogger = appLogger;
    }

    @Override
    public Step buildWelcomeStep(Model<ConnectionMode> connectionMode, Step welcomeText) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildInstallAgentWelcomeStep(Step welcomeStep, String description, String installUser) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildLicenseAgreementStep(Model<Boolean> agreeToLicense, String html) {
        // The license agreement must already be accepted in the model; false builds a step that
        // stops the run with the license agreement message.
        return agreeToLicense.get() ? new SilentPanelStep() : new ExitImmediatelyStep(LICENSE_AGREEMENT_ERROR);
    }

    @Override
    public Step buildFikStep(Model<Boolean> firstTimeInstall, Model<String> existingIKLocation) {
        // Only the existing location is checked and the first-time flag is not read; an empty
        // string stops the run, and any other text continues.
        return (existingIKLocation.get().length() == 0) ? new ExitImmediatelyStep(FIK_ERROR) : new SilentPanelStep();
    }

    @Override
    public Step buildLicenseNumberStep(final LicenseNumberProvider licenseNumberProvider) {
        // The license number is trimmed and rejected when it is empty or equals "true" ignoring
        // case: "  TRUE " trims to "TRUE" and stops the run, while " 12345 " continues.
        // getLicenseNumber is called once for each test.
        return (!licenseNumberProvider.getLicenseNumber().trim().isEmpty() && !licenseNumberProvider.getLicenseNumber().trim().equalsIgnoreCase("true")) ? new SilentPanelStep() : new ExitImmediatelyStep(LICENSE_NUMBER_ERROR);
    }

    @Override
    public Step buildNextStepsStep(String cmdWindowInstructions) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildTypicalCustomStep(Model<Boolean> installTypical, String platformName) {
        return new SilentPanelStep();
    }

    @Override
    public <T> Step buildProductSelectionStep(ProductModel<T> availableProductsModel, ProductTableFormat<T> productTableFormat, Model<MinimalProducts> minimalProductsModel) {
        // At least one product must be selected in the model; the table format and the
        // minimal-products model play no part in the choice.
        return availableProductsModel.anySelected() ? new SilentPanelStep() : new ExitImmediatelyStep(PRODUCT_SELECTION_ERROR);
    }

    @Override
    public Step createMCRAlreadyInstalledPanelStep(final ImageIcon icon, Model<String> mcrDeops, Model<Boolean> mcrInstallerValidated) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildWindowsInstallationOptionsStep(InstallOptionModel startMenuShortcutsAndPathConfigModel, InstallOptionModel fileAssociationsModel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildLinuxInstallationOptionsStep(InstallOptionModel activateModel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildConfirmationStep(String cancelMessage) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildConfirmationStep(String cancelMessage, boolean showConfirmationMsg) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildDownloadConfirmationStep(String confirmationTitle) {
        return new SilentPanelStep();
    }

    @Override
    public <T> Step buildDownloadProductSelectionStep(ProductModel<T> availableProductsModel, ProductTableFormat<T> productTableFormat) {
        return availableProductsModel.anySelected() ? new SilentPanelStep() : new ExitImmediatelyStep(PRODUCT_SELECTION_ERROR);
    }

    @Override
    public Step createMCRFolderSelectionPanelStep(DefaultedModel<String> mcrFolder, ImageIcon mcrInstallerValidationStatus) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildInstallAgentFinalPanel(String description, Model<File> installerExeLocation) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildTrialsWelcomePanelStep(Collection<String> productNames) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildTrialsFinalPanelStep(Model<CheckBoxConfiguration> cfgModel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildAddOnsUninstallerWelcomePanelStep(Collection<String> mlRoots) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildAddOnsUninstallStatusStep(BackgroundTask task) {
        // Unlike most builders, this returns a step whose visits do nothing, so it neither calls
        // the callback nor exits, and the task is not touched.
        return new Step() {
            @Override
            public void reverseVisitStep(StepCallback stepCallback) {

            }

            @Override
            public void forwardVisitStep(StepCallback stepCallback) {

            }
        };
    }

    @Override
    public Step buildMacInstallationOptionsStep() {
        return new SilentPanelStep();
    }

    @Override
    public Step build2SVStep(String email, Platform platform, Model<String> iFrameUrlModel, Model<String> phoneLastFour, Model<String> smsCode) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildFinalPanelStep(Model<CheckBoxConfiguration> createDiskImageModel, Model<CheckBoxConfiguration> launchInstallerModel, boolean isAutoLaunchable, int installerBitWidth, String platformName, Model<Boolean> simpleDownloadSelected) {
        return new SilentPanelStep();
    }

    @Override
    public Step createCompatibilityErrorPanelStep(String platformId) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildFolderSelectionStep(DefaultedModel<String> destinationFolderModel) {
        // An empty destination folder stops the run with the folder selection message; the
        // defaulted model's current value is read as it is.
        return (destinationFolderModel.get().length() == 0) ? new ExitImmediatelyStep(FOLDER_SELECTION_ERROR) : new SilentPanelStep();
    }

    @Override
    public Step buildUserAppFolderSelectionStep(DefaultedModel<String> userAppFolderModel, FileSystem fileSystem, InstallOptionModel fileAssociationModel, boolean isFileAssociationApproved) {
        // Uses the same emptiness test and message as the destination folder; the file system and
        // file-association arguments are not read.
        return (userAppFolderModel.get().length() == 0) ? new ExitImmediatelyStep(FOLDER_SELECTION_ERROR) : new SilentPanelStep();
    }

    @Override
    public Step buildStatusStep(BackgroundTask controller, boolean startNow) {
        // Returns a step with empty visits that neither advances the callback nor exits; the
        // controller and the startNow flag are not used by it.
        return new Step() {
            @Override
            public void reverseVisitStep(StepCallback callback) {

            }

            @Override
            public void forwardVisitStep(StepCallback callback) {

            }
        };
    }

    @Override
    public Step buildStatusStep(BackgroundTask controller, boolean startNow, boolean showBottomPanel) {
        // Delegates to the two-argument overload, so showBottomPanel has no effect.
        return buildStatusStep(controller, startNow);
    }

    @Override
    public Step buildFinalPanelStep(Model<CheckBoxConfiguration> openDestinationFolderModel, Model<CheckBoxConfiguration> launchInstalledProductModel, boolean showSuccessMessage, int installerBitWidth, String destinationFolder) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildNotesStep(String notes) {
        // The message is "Notes: ", then the platform line separator, then the notes, and it is
        // handed to AbstractLoggingStep; a null notes string is concatenated as the text null.
        return new SilentPanelStep("Notes: " + System.getProperty("line.separator") + notes);
    }

    @Override
    public <T> Step buildUninstallerProductSelectionStep(ProductModel<T> uninstallableProductsModel, ProductTableFormat<T> productTableFormat, Model<Boolean> productSelected, InstallOptionModel... optionModels) {
        return uninstallableProductsModel.anySelected() ? new SilentPanelStep() : new ExitImmediatelyStep(PRODUCT_SELECTION_ERROR);
    }

    @Override
    public Step buildUninstallerFinishStep(Model<Boolean> uninstallCanceled) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildLoginPanelStep(Model<String> userName, Model<String> password, Model<OptionSelectedState> optionSelectedStateModel) {
        // Both user name and password must be non-empty. Only then is the option state set to
        // LOGIN, so a failed check leaves that model unchanged.
        if (userName.get().length() != 0 && password.get().length() != 0) {
            optionSelectedStateModel.set(OptionSelectedState.LOGIN);
            return new SilentPanelStep();
        }
        return new ExitImmediatelyStep(USERACCOUNT_ERROR);
    }

    /**
     * Shared by the activation key and create-account builders, which both stop the run with the
     * welcome message whatever their models hold.
     */
    private Step createOnlineNotSupportedStep() {
        return new ExitImmediatelyStep(WELCOME_ERROR);
    }

    @Override
    public <T> Step buildEntitlementSelectionPanelStep(Model<T[]> availableEntitlementsModel, Model<T> selectedEntitlementModel, AccessibleTableFormat<T> entitlementTableFormat, Model<Boolean> acceptEula, Model<String> eulaContent) {
        // An empty EULA text stops the run with the activation key message; the entitlement models
        // and the table format are not read.
        if (eulaContent.get().length() == 0) {
            return new ExitImmediatelyStep(ACTIVATION_KEY_ERROR);
        }
        // On the continuing path the EULA acceptance model is set to false before the step is
        // returned, overwriting any earlier value.
        acceptEula.set(false);
        return new SilentPanelStep();
    }

    @Override
    public Step buildActivationKeyPanelStep(final Model<String> activationKey) {
        return createOnlineNotSupportedStep();
    }

    @Override
    public Step buildCreateAccountPanelStep(Model<String> emailModel, Model<String> passwordModel, Model<String> firstNameModel, Model<String> lastNameModel, Model<String> confirmPasswordModel, Model<String> acceptEULAModel, Model<String> iFrameUrlModel) {
        return createOnlineNotSupportedStep();
    }

    @Override
    public Step buildLicenseFilePanelStep(Model<String> licenseFileLocation) {
        // An empty license file location stops the run with the license file message; any
        // non-empty path continues without the file being looked at.
        return (licenseFileLocation.get().length() == 0) ? new ExitImmediatelyStep(LICENSE_FILE_ERROR) : new SilentPanelStep();
    }

    @Override
    public Step buildLicenseServicePanelStep(InstallOptionModel serverOrLocalInstallOptionModel, String localLicenseServer, File license, File licenseFile) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildVerifyEmailAddressPanelStep(Model<String> emailAddressModel, Model<String> verificationCodeModel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildDownloadInstallPanelStep(Model<Boolean> showWelcomePanel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildDownloadFolderSelectionStep(DefaultedModel<File> destinationFolderModel, PlatformModel<AvailablePlatform> availablePlatformModel) {
        return new SilentPanelStep();
    }

    @Override
    public Step buildDownloadFinalPanelStep(int installerBitWidth, String destinationFolder, Model<CheckBoxConfiguration> cfgModel) {
        return new SilentPanelStep();
    }

    /**
     * Continuing step. Its visits use the enclosing builder's exit handler and logger, which is
     * why it is a non-static inner class.
     */
    private class SilentPanelStep extends AbstractLoggingStep {
        /**
         * Passes the builder's logger and the message up to AbstractLoggingStep.
         */
        SilentPanelStep(String message) {
            super(appLogger, message);
        }

        /**
         * Uses the base class's no-argument constructor, so no logger or message is passed up.
         */
        SilentPanelStep() {
        }

        @Override
        public void reverseVisitStep(StepCallback callback) {
            // A reverse visit ends the run with a failed status instead of returning to an earlier
            // step.
            exitHandler.exit(ExitStatus.FAILED);
        }

        @Override
        public void forwardVisitStep(StepCallback callback) {
            // The base class's forward visit runs first, and then the callback is told to advance
            // to the next step.
            super.forwardVisitStep(callback);
            callback.stepForward();
        }
    }

    /**
     * Stopping step built from a SilentResourceKeys entry; the key's text is looked up once, when
     * the step is constructed.
     */
    private class ExitImmediatelyStep extends AbstractLoggingStep {
        ExitImmediatelyStep(SilentResourceKeys key) {
            super(appLogger, key.getString());
        }

        /**
         * A reverse visit does nothing and does not call the callback.
         */
        @Override
        public void reverseVisitStep(StepCallback callback) {

        }

        @Override
        public void forwardVisitStep(StepCallback callback) {
            // The base forward visit runs before the exit, so whatever it does with the message
            // happens before the run ends as failed.
            super.forwardVisitStep(callback);
            exitHandler.exit(ExitStatus.FAILED);
        }
    }
}
