/*
 * Assembles each page of the installer wizard as a Step. Every builder constructs one PanelUI from
 * the injected resources, mostly the ResourceBundle, SwingComponentFactory and PanelBuilder, and
 * hands it to the injected PanelStepFactory, usually through the protected createPanelStep helpers
 * with a help key and an action-summary flag. Status pages for a BackgroundTask use the factory's
 * task overloads instead. Some builders pick a panel variant from the Platform or from a model
 * value read at build time, and some return a NoOpStep when inputs are absent or the page does not
 * apply.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.install.udc.UdcUtil;
import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install_task.BackgroundTask;
import com.mathworks.instutil.AvailablePlatform;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.MinimalProducts;
import com.mathworks.instutil.Platform;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.NoOpStep;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.ConnectionMode;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.model.OptionSelectedState;
import com.mathworks.wizard.model.PlatformModel;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.help.Help;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

final class PanelStepBuilderImpl implements PanelStepBuilder {

    /**
     * Turns each PanelUI into a Step; every builder ends in one of its overloads, so the bound
     * implementation decides how every page becomes a step.
     */
    private final PanelStepFactory pnlStepFactory;
    /**
     * Source of label and title text looked up by key, such as label.user.windows; a missing key
     * makes getString throw MissingResourceException.
     */
    private final ResourceBundle bundle;
    /**
     * Resolves help link keys to URIs for the panels that embed a help link.
     */
    private final Help hlp;
    private final SwingComponentFactory scf;
    private final PanelBuilder pnlBuilder;
    private final SourcePathProvider srcPathProvider;
    /**
     * Injected platform used to choose between Windows, Mac and other panel variants; build2SVStep
     * receives its own platform argument instead.
     */
    private final Platform platform;
    private final WizardUI ui;
    private final FolderUtils folderUtils;
    private final ProxyConfigurator proxyConfig;
    private final ResourceRetriever resourceRetriever;
    private final HyperlinkProvider hyperlinkProvider;
    private final UsageDataCollector usageDataCollector;

    /**
     * Guice supplies all thirteen collaborators; the constructor only stores them, so no panel or
     * step exists until a build method is called.
     */
    @Inject
    public PanelStepBuilderImpl(PanelStepFactory pnlStepFactory,
                               ResourceBundle bundle,
                               Help hlp,
                               SwingComponentFactory scf,
                               PanelBuilder pnlBuilder,
                               SourcePathProvider srcPathProvider,
                               WizardUI ui,
                               Platform platform,
                               FolderUtils folderUtils,
                               ProxyConfigurator proxyConfig,
                               ResourceRetriever resourceRetriever,
                               HyperlinkProvider hyperlinkProvider,
                               UsageDataCollector usageDataCollector)
    {
        this.pnlStepFactory = pnlStepFactory;
        this.bundle = bundle;
        this.hlp = hlp;
        this.scf = scf;
        this.pnlBuilder = pnlBuilder;
        this.srcPathProvider = srcPathProvider;
        this.ui = ui;
        this.platform = platform;
        this.folderUtils = folderUtils;
        this.proxyConfig = proxyConfig;
        this.resourceRetriever = resourceRetriever;
        this.hyperlinkProvider = hyperlinkProvider;
        this.usageDataCollector = usageDataCollector;
    }

    /**
     * Welcome page; the panel gets the connection mode model, proxy configurator, startOverStep
     * and the activation help URI resolved now from the help.activate key.
     */
    public Step buildWelcomeStep(Model<ConnectionMode> connectionModeModel, Step startOverStep) {
        final PanelUI panelUI = new WelcomePanelUI(bundle,
                                                   scf,
                                                   pnlBuilder,
                                                   getActivateHelpURI(),
                                                   ui,
                                                   connectionModeModel,
                                                   proxyConfig,
                                                   startOverStep,
                                                   resourceRetriever,
                                                   hlp);

        // The mode is read once, when the step is built, so a later change to the model does not
        // switch the help key. Calling equals on OFFLINE_ONLY also copes with a null mode: null
        // selects HELP_WELCOME, as does any other mode.
        String helpLinkKey = ConnectionMode.OFFLINE_ONLY.equals(connectionModeModel.get()) ? WizardResourceKeys.HELP_WELCOME_OFFLINEONLY.getKey() : WizardResourceKeys.HELP_WELCOME.getKey();

        return createPanelStep(panelUI, helpLinkKey, true);
    }

    /**
     * Install agent welcome page reuses the offline-only welcome help key and asks for no action
     * summary; its title and text come from the caller rather than the bundle.
     */
    public Step buildInstallAgentWelcomeStep(Step backStep, String pageTitle, String text) {
        final PanelUI panelUI = new InstallAgentWelcomePanelUI(bundle,
                                                               scf,
                                                               pnlBuilder,
                                                               ui,
                                                               backStep,
                                                               proxyConfig,
                                                               pageTitle,
                                                               text);
        return createPanelStep(panelUI, WizardResourceKeys.HELP_WELCOME_OFFLINEONLY.getKey(), false);
    }

    /**
     * Resolves the fixed help.activate key, shared by the welcome page and the activation variant
     * of the final page.
     */
    private URI getActivateHelpURI() {
        return getHelpURI("help.activate");
    }

    /**
     * Single path from a help key to a URI, so every panel link goes through the injected Help.
     */
    private URI getHelpURI(String linkKey) {
        return hlp.getHelpURI(linkKey);
    }

    /**
     * License agreement page for the given urn; the two-argument helper defaults the action
     * summary to true, as for every builder that passes only a help key.
     */
    public Step buildLicenseAgreementStep(Model<Boolean> agreeToLicenseModel, String urn) {
        return createPanelStep(
                new LicenseAgreementPanelUI(bundle,
                                            scf,
                                            pnlBuilder,
                                            urn,
                                            agreeToLicenseModel,
                                            resourceRetriever),
                "help.license");
    }

    /**
     * Passes both the agreement model and the location model to one FikPanelUI page under the
     * help.fik help key.
     */
    @Override
    public Step buildFikStep(Model<Boolean> agreeToFikModel, Model<String> fikLocationModel) {
        return createPanelStep(
                new FikPanelUI(bundle,
                               scf,
                               pnlBuilder,
                               agreeToFikModel,
                               fikLocationModel),
                "help.fik");
    }
    
    /**
     * The platform parameter shadows the injected field, so the panel sees the caller's platform,
     * not this.platform.
     */
    @Override
    public Step build2SVStep(String productName, Platform platform, Model<String> twoSVModel,
                             Model<String> twoSVVerifyModel, Model<String> twoSVVerificationMethodModel) {
        return createPanelStep(
                new TwoStepVerificationPanelUI(bundle,
                                               scf,
                                               pnlBuilder,
                                               productName,
                                               platform,
                                               twoSVModel,
                                               twoSVVerifyModel,
                                               twoSVVerificationMethodModel),
                WizardResourceKeys.TWO_SV_HELP_LINK.getKey());
    }
    
    /**
     * License number page under help.licenseModel; the provider is passed through unchanged.
     */
    public Step buildLicenseNumberStep(LicenseNumberProvider licenseNumberProvider) {
        return createPanelStep(
                new LicenseNumberPanelUI(bundle,
                                         scf,
                                         pnlBuilder,
                                         licenseNumberProvider),
                "help.licenseModel");
    }

    /**
     * Picks the next-steps panel by platform; every variant uses the help.offnetwork key.
     */
    public Step buildNextStepsStep(String licensePanelKey) {
        final PanelUI panel;
        // Mac is tested first and gets the non-printable DefaultNextStepsPanelUI with the
        // non-Windows label.
        if (platform.isMac()) {
            panel = new DefaultNextStepsPanelUI(
                    bundle,
                    scf,
                    pnlBuilder,
                    bundle.getString("label.user.nonwindows"),
                    licensePanelKey,
                    hyperlinkProvider);
        }
        else if (platform.isWindows()) {
            // Windows gets the printable panel with its own label text.
            panel = new PrintableNextStepsPanelUI(
                    bundle,
                    scf,
                    pnlBuilder,
                    bundle.getString("label.user.windows"),
                    licensePanelKey,
                    hyperlinkProvider);
        }
        else {
            // Any other platform, such as Linux, gets the printable panel but the non-Windows
            // label, the same text Mac uses.
            panel = new PrintableNextStepsPanelUI(
                    bundle,
                    scf,
                    pnlBuilder,
                    bundle.getString("label.user.nonwindows"),
                    licensePanelKey,
                    hyperlinkProvider);
        }
        return createPanelStep(panel, "help.offnetwork");
    }

    /**
     * Typical or custom choice page; the Boolean model and the license panel key go to the panel
     * unchanged.
     */
    public Step buildTypicalCustomStep(Model<Boolean> typicalCustomModel, String licensePanelKey) {
        return createPanelStep(
                new TypicalCustomPanelUI(bundle,
                                         scf,
                                         pnlBuilder,
                                         typicalCustomModel,
                                         licensePanelKey),
                "help.typicalcustom");
    }

    /**
     * Product selection for installing; the title starts as product.label.top from the bundle.
     */
    public <T> Step buildProductSelectionStep(final ProductModel<T> productModel,
                                              com.mathworks.wizard.model.ProductTableFormat<T> format,
                                              Model<MinimalProducts> minimalProductListModel) {
        String titleStr = bundle.getString("product.label.top");
        // Switches to the minimal-selection title whenever the minimal product list has at least
        // one entry: a list of two products gives MINIMAL_PRODUCT_SELECTION, an empty list keeps
        // the bundle title. The model value and its list must be non-null or this throws
        // NullPointerException.
        if (minimalProductListModel.get().getMinimalProductList().size() > 0) {
            titleStr = WizardResourceKeys.MINIMAL_PRODUCT_SELECTION.getString();
        }

        return createProductSelectionStep(productModel, format, titleStr);

    }

    /**
     * Shared by the install and download product pages, which differ only in title text; both use
     * help.product.
     */
    private <T> Step createProductSelectionStep(ProductModel<T> productModel,
                                                com.mathworks.wizard.model.ProductTableFormat<T> format,
                                                String titleStr) {
        return createPanelStep(
                new ProductSelectionPanelUI(bundle,
                                            scf,
                                            pnlBuilder,
                                            productModel,
                                            format,
                                            titleStr),
                "help.product");
    }

    /**
     * Download product page; the title starts from download.product.label.top.
     */
    public <T> Step buildDownloadProductSelectionStep(final ProductModel<T> productModel,
                                                      com.mathworks.wizard.model.ProductTableFormat<T> format) {
        String titleStr = bundle.getString("download.product.label.top");
        if (productModel.isAnyProductPreviouslyDownloaded()) {
                // When any product was downloaded before, two platform line separators leave a
                // blank line before the already-downloaded note; on Windows, for example, the
                // title gains \r\n\r\n and then that text.
                titleStr = titleStr + System.getProperty("line.separator") + System.getProperty("line.separator") + bundle.getString("download.products.already.installer");
        }

        return createProductSelectionStep(productModel, format, titleStr);

    }

    /**
     * Folder picker for the MCRNotInstalled case; its title and field label come from
     * WizardResourceKeys rather than the bundle, and the icon is supplied by the caller.
     */
    public Step createMCRFolderSelectionPanelStep(DefaultedModel<String> installFolderModel, ImageIcon mcrIcon) {
        return createPanelStep(
                new MCRNotInstalledFolderSelectionPanelUI(bundle,
                                                          scf,
                                                          pnlBuilder,
                                                          folderUtils,
                                                          installFolderModel,
                                                          WizardResourceKeys.MCR_FOLDER_TITLE.getString(),
                                                          resourceRetriever,
                                                          WizardResourceKeys.INSTALL_FOLDER_FIELD_LABEL.getString(),
                                                          mcrIcon),
                "help.folder");
    }

    /**
     * Already-installed variant: no folder model or FolderUtils, instead the selected-folder and
     * enable-next models go to the panel; same title and help.folder key as the not-installed
     * page.
     */
    public Step createMCRAlreadyInstalledPanelStep(ImageIcon mcrIcon, Model<String> folderSelected, Model<Boolean> enableNext) {
        return createPanelStep(
                new MCRAlreadyInstalledFolderSelectionPanelUI(bundle,
                                                          scf,
                                                          pnlBuilder,
                                                          WizardResourceKeys.MCR_FOLDER_TITLE.getString(),
                                                          resourceRetriever,
                                                          mcrIcon,
                                                            folderSelected,
                                                            enableNext),
                "help.folder");
    }

    /**
     * Windows options page is built only when both option models are given; either being null
     * yields a NoOpStep instead of a panel.
     */
    public Step buildWindowsInstallationOptionsStep(InstallOptionModel installOptions, InstallOptionModel optionsModel) {
        if (installOptions != null && optionsModel != null) {
            return createPanelStep(
                    new WindowsOptionsPanelUI(bundle,
                                              scf,
                                              pnlBuilder,
                                              installOptions,
                                              optionsModel,
                                              usageDataCollector,
                                              platform),
                    "help.options");
        } else {
            return new NoOpStep();
        }
    }

    /**
     * Linux options page needs only the one option model; a null model yields a NoOpStep.
     */
    public Step buildLinuxInstallationOptionsStep(InstallOptionModel installOptions) {
        if (installOptions != null) {
            return createPanelStep(
                    new LinuxOptionsPanelUI(bundle,
                                            scf,
                                            pnlBuilder,
                                            folderUtils,
                                            installOptions,
                                            usageDataCollector,
                                            platform),
                    "help.options");
        } else {
            return new NoOpStep();
        }
    }

    /**
     * Mac options page depends not on a model but on UdcUtil's isDduxEnabled flag, read when the
     * step is built; when it is false the page is replaced by a NoOpStep.
     */
    public Step buildMacInstallationOptionsStep() {
        if (UdcUtil.getInstance().isDduxEnabled()) {
            return createPanelStep(
                    new MacOptionsPanelUI(bundle,
                            scf,
                            pnlBuilder,
                            platform),
                    "help.options");
        } else {
            return new NoOpStep();
        }
    }

    /**
     * Install confirmation with the action summary on; the overload below lets callers turn the
     * summary off.
     */
    public Step buildConfirmationStep(String licensePanelKey) {
        return buildConfirmationStep(licensePanelKey, true);
    }

    /**
     * Uses the INSTALL button properties; the download confirmation below differs only in DOWNLOAD
     * properties and its help key.
     */
    public Step buildConfirmationStep(String licensePanelKey, boolean shouldCreateActionSummary) {
        return createPanelStep(
                new ConfirmationPanelUI(
                        bundle,
                        scf,
                        pnlBuilder,
                        licensePanelKey,
                        AllButtonProperties.INSTALL),
                "help.confirm", shouldCreateActionSummary);
    }

    public Step buildDownloadConfirmationStep(String licensePanelKey) {
        return createPanelStep(
                new ConfirmationPanelUI(bundle,
                                        scf,
                                        pnlBuilder,
                                        licensePanelKey,
                                        AllButtonProperties.DOWNLOAD),
                "help.confirm.download");
    }

    /**
     * Plain folder page titled FOLDER_TITLE, without the desktop shortcut box that the user app
     * variant adds on Windows.
     */
    public Step buildFolderSelectionStep(DefaultedModel<String> folderModel) {
        return createPanelStep(
                new FolderSelectionPanelUI(bundle,
                                           scf,
                                           pnlBuilder,
                                           folderUtils,
                                           folderModel,
                                           WizardResourceKeys.FOLDER_TITLE.getString(),
                                           usageDataCollector),
                "help.folder");
    }

    /**
     * User app folder page; addActionSummary reaches the factory unchanged as
     * shouldCreateActionSummary.
     */
    public Step buildUserAppFolderSelectionStep(DefaultedModel<String> folderModel, FileSystem fs, InstallOptionModel desktopShortcutModel, boolean addActionSummary) {
        PanelUI userAppFolderSelectionPanelUI = getUserAppFolderSelectionPanelUI(folderModel, desktopShortcutModel);
        return createPanelStep(userAppFolderSelectionPanelUI, "help.folder", addActionSummary);

    }

    private PanelUI getUserAppFolderSelectionPanelUI(DefaultedModel<String> folderModel, InstallOptionModel desktopShortcutModel) {
        // Only on Windows is the desktop shortcut checkbox built and added; elsewhere
        // desktopShortcutModel is never read. Both variants use OPTIONS_TITLE rather than
        // FOLDER_TITLE.
        if (this.platform.isWindows()) {
            JPanel desktopShortcutCheckboxPanel = createDesktopShortcutCheckbox(desktopShortcutModel);
            return new FolderSelectionPanelUI(bundle,
                    scf,
                    pnlBuilder,
                    folderUtils,
                    folderModel,
                    WizardResourceKeys.OPTIONS_TITLE.getString(),
                    usageDataCollector,
                    desktopShortcutCheckboxPanel);
        }
        else {
            return new FolderSelectionPanelUI(bundle,
                    scf,
                    pnlBuilder,
                    folderUtils,
                    folderModel,
                    WizardResourceKeys.OPTIONS_TITLE.getString(),
                    usageDataCollector);
        }
    }

    /**
     * Builds the shortcut checkbox panel, labelled from userApp.desktop.shortcut and named
     * OPTIONS_DESKTOP_CB.
     */
    private JPanel createDesktopShortcutCheckbox(InstallOptionModel installOption) {
        final String labelText = bundle.getString("userApp.desktop.shortcut");
        final AbstractButton checkbox = scf.createCheckBox(labelText, WizardComponentName.OPTIONS_DESKTOP_CB);
        // createAssociation ties the checkbox to the install option model; this method keeps no
        // state of its own.
        scf.createAssociation(checkbox, installOption);

        JPanel desktopShortcutCheckboxPanel = scf.createPanel();
        // The NORTH constraint only takes effect if the panel from createPanel uses BorderLayout.
        desktopShortcutCheckboxPanel.add(checkbox, BorderLayout.NORTH);

        return desktopShortcutCheckboxPanel;
    }

    /**
     * Download folder page takes a File model, unlike the String models of the install folder
     * pages, plus the platform model for the download.
     */
    public Step buildDownloadFolderSelectionStep(DefaultedModel<File> folderModel, PlatformModel<AvailablePlatform> platformModel) {
        return createPanelStep(
                new DownloadFolderSelectionPanelUI(bundle,
                                         scf,
                                         pnlBuilder,
                                         folderUtils,
                                         folderModel,
                                         platformModel,
                                         usageDataCollector),
                WizardResourceKeys.HELP_DOWNLOAD_FOLDER.getKey());
    }

    /**
     * Status page with the action summary on.
     */
    public Step buildStatusStep(BackgroundTask task, boolean cancel) {
        return buildStatusStep(task, cancel, true);
    }

    /**
     * Goes straight to the factory's BackgroundTask overload instead of the help-key helpers, so
     * this step has no help key; cancel is passed to the panel.
     */
    public Step buildStatusStep(BackgroundTask task, boolean cancel, boolean shouldCreateActionSummary) {
        final PanelUI panelUI = new StatusPanelUI(bundle,
                                                  scf,
                                                  pnlBuilder,
                                                  task,
                                                  ui,
                                                  cancel);
        // In PanelStepFactoryAutomated this overload calls its delegate directly, so status steps
        // are not wrapped with the timer.
        return pnlStepFactory.createPanelStep(panelUI, task, shouldCreateActionSummary);
    }

    /**
     * Install agent closing page with the help.folder key and no action summary.
     */
    public Step buildInstallAgentFinalPanel(String folderPanelTitle, Model<File> folderModel) {
        final PanelUI panelUI = new InstallAgentFinalPanelUI(bundle,
                                                             scf,
                                                             pnlBuilder,
                                                             folderPanelTitle,
                                                             folderModel);
        return createPanelStep(panelUI, "help.folder", false);
    }

    /**
     * The trials and add-on uninstall welcome pages take the resource retriever first and use the
     * one-argument helper, so they carry no help key or summary flag.
     */
    public Step buildTrialsWelcomePanelStep(Collection<String> trialProducts) {
        final PanelUI panelUI = new TrialsWelcomePanelUI(resourceRetriever,
                                                         scf,
                                                         pnlBuilder,
                                                         bundle,
                                                         trialProducts);
        return createPanelStep(panelUI);
    }

    public Step buildTrialsFinalPanelStep(Model<CheckBoxConfiguration> finalPanelOpenInstallationFolderModel) {
        final PanelUI panelUI = new TrialsFinalPanelUI(bundle,
                                                       scf,
                                                       pnlBuilder,
                                                       resourceRetriever,
                                                       finalPanelOpenInstallationFolderModel);
        return createPanelStep(panelUI);
    }

    public Step buildAddOnsUninstallerWelcomePanelStep(Collection<String> addonsToUninstall) {
        final PanelUI panelUI = new UninstallAddOnWelcomePanelUI(resourceRetriever,
                                                                 scf,
                                                                 pnlBuilder,
                                                                 bundle,
                                                                 addonsToUninstall);
        return createPanelStep(panelUI);
    }

    /**
     * Add-on uninstall progress; the panel is built with cancel set to true.
     */
    public Step buildAddOnsUninstallStatusStep(BackgroundTask backgroundTask) {
        final PanelUI panelUI = new AddonsUninstallStatusPanelUI(bundle,
                                                                 scf,
                                                                 pnlBuilder,
                                                                 backgroundTask,
                                                                 ui,
                                                                 true);
        // The four-argument overload also passes CANCEL_UNINSTALL_TEXT and turns the action
        // summary on.
        return pnlStepFactory.createPanelStep(panelUI, backgroundTask, true, WizardResourceKeys.CANCEL_UNINSTALL_TEXT);
    }

    /**
     * Convenience overload that passes a fresh ModelImpl holding false as the offline activation
     * model, so callers need not build one.
     */
    public Step buildFinalPanelStep(final Model<CheckBoxConfiguration> registerModel,
                                    final Model<CheckBoxConfiguration> deployJavaVisibilityModel,
                                    boolean finalPanelOpenInstallationFolderVisible,
                                    int javaVersion,
                                    String codeGenLicenseKey) {

        return buildFinalPanelStep(registerModel, deployJavaVisibilityModel,
                finalPanelOpenInstallationFolderVisible, javaVersion,
                codeGenLicenseKey, new ModelImpl<>(false));
    }

    public Step buildFinalPanelStep(final Model<CheckBoxConfiguration> registerModel,
                                    final Model<CheckBoxConfiguration> deployJavaVisibilityModel,
                                    boolean finalPanelOpenInstallationFolderVisible,
                                    int javaVersion,
                                    String codeGenLicenseKey,
                                    final Model<Boolean> offlineActivation) {
        PanelUI feedbackUI;
        // NOT_VISIBLE for the register model selects the plain final page, which gets neither the
        // register model nor offlineActivation; any other value, including null from the model,
        // selects the activation page.
        if (CheckBoxConfiguration.NOT_VISIBLE.equals(registerModel.get())) {
            feedbackUI = new DefaultFinalPanelUI(bundle,
                                                 scf,
                                                 pnlBuilder,
                                                 finalPanelOpenInstallationFolderVisible,
                                                 deployJavaVisibilityModel,
                                                 javaVersion,
                                                 codeGenLicenseKey);
        } else {
            // The activation variant also gets the activation help URI and the usage data
            // collector.
            feedbackUI = new ActivateFinalPanelUI(bundle,
                                                  scf,
                                                  pnlBuilder,
                                                  getActivateHelpURI(),
                                                  registerModel,
                                                  deployJavaVisibilityModel,
                                                  javaVersion,
                                                  codeGenLicenseKey,
                                                  finalPanelOpenInstallationFolderVisible,
                                                  this.usageDataCollector,
                                                      offlineActivation);

        }
        
        // Both final pages are built without a help key.
        return createPanelStep(feedbackUI);
    }

    /**
     * Error page for the install agent showing the caller's message, built without a help key.
     */
    public Step createCompatibilityErrorPanelStep(final String compatibilityErrorMessage) {
        final PanelUI panelUI = new InstallAgentCompatibilityErrorPanelUI(bundle,
                                                                          scf,
                                                                          pnlBuilder,
                                                                          compatibilityErrorMessage);
        return createPanelStep(panelUI);
    }

    /**
     * Download closing page; unlike the install final page it has no register or activation
     * choice, and no help key.
     */
    @Override
    public Step buildDownloadFinalPanelStep(int javaVersion, String codeGenLicenseKey, Model<CheckBoxConfiguration> deployJavaVisibilityModel) {
        PanelUI downloadFinalPanelUI = new DownloadFinalPanelUI(bundle,
                                                                scf,
                                                                pnlBuilder,
                                                                javaVersion,
                                                                codeGenLicenseKey,
                                                                deployJavaVisibilityModel,
                                                                usageDataCollector);
        return createPanelStep(downloadFinalPanelUI);
    }


    /**
     * Notes page under help.setup.
     */
    @Override
    public Step buildNotesStep(final String notesText) {
        // Only an exactly empty string is replaced by a NoOpStep; whitespace-only text still
        // builds the page.
        if (!"".equalsIgnoreCase(notesText)) {
            return createPanelStep(
                    new NotesPanelUI(bundle,
                                     scf,
                                     pnlBuilder,
                                     notesText),
                    "help.setup");
        } else {
            return new NoOpStep();
        }
    }

    /**
     * Uninstaller product page; the source path provider and any number of uninstall option
     * models, including none, go to the panel, and no help key is set.
     */
    @Override
    public <T> Step buildUninstallerProductSelectionStep(ProductModel<T> productModel,
                                                         com.mathworks.wizard.model.ProductTableFormat<T> format,
                                                         Model<Boolean> productsToUninstallModel,
                                                         InstallOptionModel... uninstallOptionModels) {
        PanelUI panelUI = new UninstallerProductSelectionPanelUI(bundle,
                                            scf,
                                            pnlBuilder,
                                            productModel,
                                            format,
                                            srcPathProvider,
                                            productsToUninstallModel,
                                            uninstallOptionModels);
        return createPanelStep(panelUI);
    }

    /**
     * Uninstaller end page; takes the remaining-products model and the source path provider, and
     * sets no help key.
     */
    @Override
    public Step buildUninstallerFinishStep(Model<Boolean> remainingProductsModel) {
        return createPanelStep(
                new UninstallerFinishPanelUI(bundle,
                                             scf,
                                             pnlBuilder,
                                             srcPathProvider,
                                             remainingProductsModel));
    }

    /**
     * Login page under help.login; the hostname and port model and the hyperlink provider go to
     * the panel with the user and password models.
     */
    @Override
    public Step buildLoginPanelStep(Model<String> userModel, Model<String> passModel,
                                    Model<OptionSelectedState> hostnamePort) {
        return createPanelStep(
                new LoginPanelUI(bundle,
                        scf,
                        pnlBuilder,
                        userModel, passModel, hostnamePort, hyperlinkProvider),
                "help.login");
    }

    /**
     * Entitlement selection page; the same HELP_ENTITLEMENT_SELECTION key serves as the step's
     * help key and, through getActivationKeyHelpURI, as the panel's link URI.
     */
    public <T> Step buildEntitlementSelectionPanelStep(Model<T[]> entitlementsModel,
                                                       Model<T> selectedEntitlementModel,
                                                       AccessibleTableFormat<T> format,
                                                       Model<Boolean> validActivationKeyModel,
                                                       Model<String> activationKeyModel) {
        return createPanelStep(
                new EntitlementSelectionPanelUI(bundle,
                                                scf,
                                                pnlBuilder,
                                                entitlementsModel,
                                                selectedEntitlementModel,
                                                format,
                                                activationKeyModel,
                                                validActivationKeyModel,
                                                getActivationKeyHelpURI()),
                WizardResourceKeys.HELP_ENTITLEMENT_SELECTION.getKey());
    }

    /**
     * Resolves HELP_ENTITLEMENT_SELECTION; buildActivationKeyPanelStep resolves its own key
     * inline.
     */
    private URI getActivationKeyHelpURI() {
        return getHelpURI(WizardResourceKeys.HELP_ENTITLEMENT_SELECTION.getKey());
    }

    /**
     * Activation key page uses HELP_ACTIVATION_KEY both for the panel's URI and for the step's
     * help key.
     */
    public Step buildActivationKeyPanelStep(final Model<String> activationKeyModel) {
        return createPanelStep(
                new ActivationKeyPanelUI(bundle,
                                         scf,
                                         pnlBuilder,
                                         activationKeyModel,
                                         getHelpURI(WizardResourceKeys.HELP_ACTIVATION_KEY.getKey())),
                WizardResourceKeys.HELP_ACTIVATION_KEY.getKey());
    }

    /**
     * Account creation page; the seven field models are passed to the panel in the same order.
     */
    public Step buildCreateAccountPanelStep(Model<String> username,
                                            Model<String> email,
                                            Model<String> password,
                                            Model<String> confirmPassword,
                                            Model<String> firstName,
                                            Model<String> lastName,
                                            Model<String> phoneNumber) {
        return createPanelStep(new CreateAccountPanelUI(bundle,
                                                        scf,
                                                        pnlBuilder,
                                                        username,
                                                        email,
                                                        password,
                                                        confirmPassword,
                                                        firstName,
                                                        lastName,
                                                        phoneNumber),
                WizardResourceKeys.HELP_CREATE_ACCOUNT.getKey());
    }

    /**
     * License file page; passes FolderUtils along with the license file model.
     */
    public Step buildLicenseFilePanelStep(Model<String> licenseFileModel) {
        return createPanelStep(new LicenseFilePanelUI(bundle,
                                         scf,
                                         pnlBuilder,
                 folderUtils,
                                         licenseFileModel),
                WizardResourceKeys.HELP_LICENSE_FILE.getKey());
    }

    /**
     * License manager configuration exists only for Windows; on any other platform a NoOpStep is
     * returned and the service URL and folders are not used.
     */
    public Step buildLicenseServicePanelStep(InstallOptionModel licenseServiceOptionModel,
                                             String nllServiceUrl,
                                             File nllSettingsDir,
                                             File nllServiceDirectory) {
        if (platform.isWindows()) {
            return createPanelStep(
                    new WindowsLicenseManagerConfigPanelUI(bundle,
                            scf,
                            pnlBuilder,
                            licenseServiceOptionModel,
                            ui,
                            nllServiceUrl,
                            nllSettingsDir,
                            nllServiceDirectory,
                            usageDataCollector),
                    WizardResourceKeys.HELP_LICENSE_MANAGER_CONFIG.getKey());
        } else {
            return new NoOpStep();
        }
    }

    public Step buildVerifyEmailAddressPanelStep(Model<String> emailAddressModel, Model<String> validCodeModel) {
        return createPanelStep(new EmailVerificationPanelUI(bundle,
                                                        scf,
                                                        pnlBuilder),
                WizardResourceKeys.HELP_EMAIL_VERIFICATION.getKey());
    }

    /**
     * Download-or-install choice page; the Boolean model goes to the panel with the resource
     * retriever.
     */
    @Override
    public Step buildDownloadInstallPanelStep(Model<Boolean> downloadOnlyModel) {
        return createPanelStep(new DownloadInstallPanelUI(bundle,
                                                        scf,
                                                        pnlBuilder,
                                                        downloadOnlyModel,
                                                        resourceRetriever),
                               WizardResourceKeys.DOWNLOAD_INSTALL_HELP.getKey());
    }

    /**
     * No-help-key path; unlike the two overloads below it passes no action-summary flag.
     */
    protected Step createPanelStep(final PanelUI panel) {
        return pnlStepFactory.createPanelStep(panel);
    }

    /**
     * Defaults the action summary to true; most builders with a help key come through here.
     */
    protected Step createPanelStep(final PanelUI panel, final String helpKey) {
        return createPanelStep(panel, helpKey, true);
    }

    /**
     * Every help-key page ends here; in PanelStepFactoryAutomated this overload wraps the panel
     * and the step for the timer.
     */
    protected Step createPanelStep(final PanelUI panel, final String helpKey, boolean shouldCreateActionSummary) {
        return pnlStepFactory.createPanelStep(panel, helpKey, shouldCreateActionSummary);
    }
}
