/*
 * Turns each wizard page request into a Step by constructing the matching page UI with the shared
 * bundle, component factory and PanelBuilder, then passing that UI to the PanelStepFactory. Most
 * pages become plain panel steps; the status page goes through createStatusStep so its background
 * task runs with it. Some builders gather input first: the license page reads license.txt from the
 * source folder, the next-steps page picks a label by platform, and the welcome and final pages
 * get the activation help URI. The options and notes builders return a NoOpStep when their page
 * does not apply.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.install.udc.UdcUtil;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ResourceRetrieverImpl;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.command.NoOpStep;
import com.mathworks.wizard.model.Folder;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.Switch;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.help.Help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.Collection;
import java.util.ResourceBundle;

final class PanelStepBuilderImpl implements PanelStepBuilder {

    private final PanelStepFactory pnlStepFactory;
    private final ResourceBundle bundle;
    private final Help hlp;
    private final SwingComponentFactory scf;
    /**
     * This one PanelBuilder instance is passed to every page UI built here; PanelBuilderImpl
     * clears its rows on each build, so the pages do not mix rows.
     */
    private final PanelBuilder pnlBuilder;
    private final SourcePathProvider srcPathProvider;
    private final ExceptionHandler exHandler;
    private final Platform pform;
    private final WizardUI ui;

    @Inject PanelStepBuilderImpl(final PanelStepFactory stepFactory,
                                 final ResourceBundle bundle,
                                 final Help hlp,
                                 final SwingComponentFactory scf,
                                 final PanelBuilder pnlBuilder,
                                 final SourcePathProvider srcPathProvider,
                                 final ExceptionHandler exHandler,
                                 final WizardUI ui,
                                 final Platform pform) {
        this.pnlStepFactory = stepFactory;
        this.bundle = bundle;
        this.hlp = hlp;
        this.scf = scf;
        this.pnlBuilder = pnlBuilder;
        this.srcPathProvider = srcPathProvider;
        this.exHandler = exHandler;
        this.ui = ui;
        this.pform = pform;
    }


    @Override public Step buildWelcomeStep() {
        // The welcome page and the final page both link to the activation help URI.
        return createPanelStep(new OnlineOfflineWelcomePanelUI(bundle, scf, pnlBuilder, getActivateHelpURI()));
    }

    private URI getActivateHelpURI() {
        return hlp.getHelpURI("help.activate");
    }


    @Override public Step buildLicenseAgreementStep() {
        // Starts empty so that a read failure still yields a page with empty agreement text, after
        // the exception handler has received the exception.
        String licenseAgreement = "";
        try {
            licenseAgreement = readLicenseAgreement(srcPathProvider);
        } catch (final IOException x) {
           exHandler.handleException(x);
        }
        return createPanelStep(new LicenseAgreementPanelUI(bundle, scf, pnlBuilder, licenseAgreement));
    }


    @Override public Step buildFikStep(final Switch dialogHidden) {
        return createPanelStep(new FikPanelUI(bundle, scf, pnlBuilder, dialogHidden));
    }


    @Override public Step buildLicenseNumberStep(final LicenseNumberProvider licenseNumberProvider) {
        return createPanelStep(new LicenseNumberPanelUI(bundle, scf, pnlBuilder, licenseNumberProvider));
    }

    /**
     * The platform parameter shadows the injected field, so this panel sees the caller's platform.
     */
    @Override public Step build2SVStep(final String productName, final Platform platform, final Model<String> twoSVModel,
                                       final Model<String> twoSVVerifyModel, final Model<String> twoSVVerificationMethodModel) {
        return createPanelStep(new TwoStepVerificationPanelUI(bundle, scf, pnlBuilder, productName, platform,
                                                              twoSVModel, twoSVVerifyModel, twoSVVerificationMethodModel));
    }

    /**
     * The options page offers only the usage-data opt-in; where that is not offered, no page.
     */
    @Override public Step buildMacInstallationOptionsStep() {
        if (UdcUtil.getInstance().isDduxEnabled()) {
            return createPanelStep(new MacOptionsPanelUI(bundle, scf, pnlBuilder, pform));
        } else {
            return new NoOpStep();
        }
    }

    @Override public Step createCompatibilityErrorPanelStep(final String compatibilityErrorMessage) {
        return createPanelStep(new InstallAgentCompatibilityErrorPanelUI(bundle, scf, pnlBuilder, compatibilityErrorMessage));
    }

    @Override public Step buildTrialsWelcomePanelStep(final Collection<String> trialProducts) {
        // A new ResourceRetrieverImpl is created for each trials page.
        return createPanelStep(new TrialsWelcomePanelUI(new ResourceRetrieverImpl(), scf, pnlBuilder, bundle, trialProducts));
    }

    /**
     * Empty notes give no page.
     */
    @Override public Step buildNotesStep(final String notesText) {
        if (!"".equals(notesText)) {
            return createPanelStep(new NotesPanelUI(bundle, scf, pnlBuilder, notesText));
        }
        return new NoOpStep();
    }

    @Override public Step buildInstallAgentFinalPanel(final String folderPanelTitle, final Model<File> folderModel) {
        return createPanelStep(new InstallAgentFinalPanelUI(bundle, scf, pnlBuilder, folderPanelTitle, folderModel));
    }


    @Override public Step buildNextStepsStep() {
        String userLabelKey;
        // The label text is looked up here, so the page receives the resolved string rather than a
        // key.
        if (pform.isWindows()) {
            userLabelKey = "label.user.windows";
        }
        else {
            userLabelKey = "label.user.nonwindows";
        }
        return createPanelStep(new NextStepsPanelUI(bundle, scf, pnlBuilder, bundle.getString(userLabelKey)));
    }


    @Override public Step buildTypicalCustomStep() {
        return createPanelStep(new TypicalCustomPanelUI(bundle, scf, pnlBuilder));
    }


    @Override public Step buildConfirmationStep(final String operationType) {
        return createPanelStep(new ConfirmationPanelUI(bundle, scf, pnlBuilder, operationType));
    }


    @Override public Step buildFolderSelectionStep(final Folder initial) {
        return createPanelStep(new FolderSelectionPanelUI(bundle, scf, pnlBuilder, ui, initial));
    }


    @Override public Step buildStatusStep(final BackgroundTask task) {
        // The same task goes to the page UI and to the step factory, whose status step runs it
        // through the executor and lets Cancel pass it to the container.
        return pnlStepFactory.createStatusStep(new StatusPanelUI(bundle, scf, pnlBuilder, task, ui), task);
    }


    @Override public Step buildFinalStep() {
        return createPanelStep(new FinalPanelUI(bundle, scf, pnlBuilder, getActivateHelpURI()));
    }


    /**
     * The parameter ui is a PanelUI and hides the WizardUI field of the same name.
     */
    private Step createPanelStep(final PanelUI ui) {
        return pnlStepFactory.createPanelStep(ui);
    }


    private static String readLicenseAgreement(final SourcePathProvider srcPathProvider) throws IOException {
        String result = "";
        final String sourcePath = srcPathProvider.getSourcePath();
        // The agreement is read from license.txt directly inside the folder that the source path
        // provider reports.
        final File licTextFile = new File(sourcePath, "license.txt");
        final BufferedReader reader = new BufferedReader(new FileReader(licTextFile));
        try {
            final StringWriter writer = new StringWriter();
            // Lines are rejoined with the platform separator, so a file with Unix endings gets
            // CRLF on Windows, and the last line always ends with a separator even when the file
            // does not.
            final String eol = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line + eol);
            }
            result = writer.toString();
        } finally {
            // Closing in finally releases the file even when a read throws; the IOException still
            // propagates to buildLicenseAgreementStep.
            reader.close();
        }
        return result;
    }
}
