/*
 * Declares the factory for wizard steps. Each method returns one Step for a page, given the models
 * the page works with, plain values to show or count, or follow-on Steps. Overloads separate
 * variants of the confirmation, status and final pages. The generic methods bind a ProductModel
 * and its table format to one row type T so that the two agree.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.instutil.AvailablePlatform;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.MinimalProducts;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.OptionSelectedState;
import com.mathworks.wizard.model.PlatformModel;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.ui.CheckBoxConfiguration;

import java.io.File;
import java.util.Collection;

import javax.swing.ImageIcon;

public interface PanelStepBuilder {

    /**
     * The Step to go to when connected is passed in already built, so the caller must create it
     * first; the ConnectionMode model is the only other input.
     */
    Step buildWelcomeStep(final Model<ConnectionMode> serverAvailabilityModel, final Step connectedNextStep);

    /**
     * Also receives its follow-on Step ready-made, plus product name and version as strings.
     */
    Step buildInstallAgentWelcomeStep(final Step nextStep, final String productName, final String productVersion);

    /**
     * License acceptance is held in a Boolean model; the license file is given as a String, not a
     * File.
     */
    Step buildLicenseAgreementStep(final Model<Boolean> licenseAcceptedModel, final String licenseFile);

    Step buildFikStep(final Model<Boolean> fikSelectionModel, final Model<String> fikModel);

    Step buildLicenseNumberStep(final LicenseNumberProvider licenseNumberProvider);

    Step buildNextStepsStep(final String nextSteps);

    /**
     * The typical-versus-custom choice is a Boolean model; the default installation size arrives
     * already formatted as a string.
     */
    Step buildTypicalCustomStep(final Model<Boolean> typicalCustomModel, final String defaultInstallationSizeString);

    <T> Step buildProductSelectionStep(final ProductModel<T> productModel,
                                      final com.mathworks.wizard.model.ProductTableFormat<T> tableFormat,
                                      final Model<MinimalProducts> minimalProducts);

    Step createMCRAlreadyInstalledPanelStep(final ImageIcon image, final Model<String> mcrAlreadyInstalledModel,
                                            final Model<Boolean> requiredityModel);

    /**
     * Windows options take two separate option models, one for shortcuts and one for file
     * associations.
     */
    Step buildWindowsInstallationOptionsStep(final InstallOptionModel shortcutOptionModel,
                                             final InstallOptionModel fileAssociationOptionModel);

    /**
     * Linux options take only the symbolic-link option model, a type that
     * buildUserAppFolderSelectionStep also accepts.
     */
    Step buildLinuxInstallationOptionsStep(final InstallOptionModel symbolicLinkOptionModel);

    /**
     * One of two confirmation overloads. This one takes only proxy information; the next takes a
     * size string and whether to offer downloading.
     */
    Step buildConfirmationStep(final String proxyInfo);

    Step buildConfirmationStep(final String installationSizeString, final boolean shouldOfferDownloadOption);

    Step buildFolderSelectionStep(final DefaultedModel<String> folderModel);

    Step buildUserAppFolderSelectionStep(final DefaultedModel<String> folderModel, final FileSystem fileSystem,
                                         final InstallOptionModel symbolicLinkOptionModel,
                                         final boolean isEmbeddedWizard);

    /**
     * The second overload adds a validation-success flag; both take the background task the status
     * page follows.
     */
    Step buildStatusStep(BackgroundTask backgroundTask, boolean cancelImmediatelyIfAlreadyInstalled);

    Step buildStatusStep(BackgroundTask backgroundTask, boolean cancelImmediatelyIfAlreadyInstalled,
                         boolean isValidationSuccessful);

    /**
     * Launcher validity and the download file count are plain values here; the overload further
     * down adds a shouldSwitchToUIStep model.
     */
    Step buildFinalPanelStep(Model<CheckBoxConfiguration> openMATLABModel, Model<CheckBoxConfiguration> openArchModel,
                                    boolean validLaunchers,
                                    int downloadFilesCount,
                                    final String proxyInfo);

    Step buildNotesStep(final String productConfigurationNotes);

    <T> Step buildUninstallerProductSelectionStep(final ProductModel<T> productModel,
                                                  final com.mathworks.wizard.model.ProductTableFormat<T> tableFormat,
                                                  final Model<Boolean> removeInstallationModel,
                                                  final InstallOptionModel... installOptions);

    Step buildUninstallerFinishStep(Model<Boolean> runInstallerModel);

    /**
     * User name and password are separate string models, and the remember-credentials choice uses
     * OptionSelectedState rather than Boolean.
     */
    Step buildLoginPanelStep(Model<String> userNameModel, Model<String> passwordModel,
                                    Model<OptionSelectedState> rememberMCredentialsOptionStateModel);

    //Entitlement Selection Panel
    <T> Step buildEntitlementSelectionPanelStep(
            Model<T[]> termsAndPoliciesModel,
            Model<T> selectedEntitlementModel,
            AccessibleTableFormat<T> accessibleTableFormat,
            Model<Boolean> downloadInstallOption,
            Model<String> activationToken);

    //get activation key Panel to enter the activation key
    Step buildActivationKeyPanelStep(Model<String> activationKeyModel);

    //Create Account Panel
    Step buildCreateAccountPanelStep(Model<String> firstNameModel,
                                            Model<String> lastNameModel,
                                            Model<String> emailModel,
                                            Model<String> passwordModel,
                                            Model<String> confirmPasswordModel,
                                            Model<String> countryModel,
                                            Model<String> accountDescriptionModel);

    //License File panel
    Step buildLicenseFilePanelStep(Model<String> activationTokenFromProperties);

    //License service panel
    Step buildLicenseServicePanelStep(InstallOptionModel updateLicenseOption,
                                             String licensePathFromProperties,
                                             File licenseEntitlementFile,
                                             File licenseFile);

    //Verify Email Address
    Step buildVerifyEmailAddressPanelStep(Model<String> emailModel, Model<String> codeModel);

    /**
     * Takes a Boolean model of the same kind that the entitlement selection step receives as
     * downloadInstallOption.
     */
    Step buildDownloadInstallPanelStep(Model<Boolean> downloadInstallOption);

    /**
     * The download folder is a defaulted File model, unlike the defaulted String models taken by
     * the installation folder steps.
     */
    Step buildDownloadFolderSelectionStep(DefaultedModel<File> downloadFolderModel,
                                                 PlatformModel<AvailablePlatform> platformDefaultModel);

    /**
     * Takes the file count and proxy information as values, plus a checkbox model for the web
     * account page option.
     */
    Step buildDownloadFinalPanelStep(int downloadFilesCount,
                                     final String proxyInfo,
                                     Model<CheckBoxConfiguration> openWebAccountPageCheckboxModel);

    Step buildDownloadConfirmationStep(String proxyInfo);

    <T> Step buildDownloadProductSelectionStep(ProductModel<T> productModel,
                                         com.mathworks.wizard.model.ProductTableFormat<T> tableFormat);

    Step createMCRFolderSelectionPanelStep(DefaultedModel<String> mcrFolderDefaultModel, ImageIcon image);

    Step buildInstallAgentFinalPanel(String message, Model<File> MATLABPathFinalModel);

    Step buildTrialsWelcomePanelStep(Collection<String> trials);

    Step buildTrialsFinalPanelStep(Model<CheckBoxConfiguration> openBCServerCheckboxModel);

    Step buildAddOnsUninstallerWelcomePanelStep(Collection<String> addOns);

    Step buildAddOnsUninstallStatusStep(BackgroundTask uninstallProductsTask);

    /**
     * Takes no models, unlike the Windows and Linux options steps.
     */
    Step buildMacInstallationOptionsStep();

    /**
     * Takes a heading, the current Platform, and three string models for the verification code,
     * the token and the email.
     */
    Step build2SVStep(String heading, Platform currentPlatform,
                      Model<String> verificationCodeModel, Model<String> verificationToken,
                      Model<String> emailModel);

    Step buildFinalPanelStep(Model<CheckBoxConfiguration> openMATLABModel, Model<CheckBoxConfiguration> openArchModel,
                             boolean validLaunchers, int downloadFilesCount, String proxyInfo,
                             Model<Boolean> shouldSwitchToUIStep);
    
    /**
     * Needs only the compatibility error message.
     */
    Step createCompatibilityErrorPanelStep(String compatibilityErrorMsg);
}
