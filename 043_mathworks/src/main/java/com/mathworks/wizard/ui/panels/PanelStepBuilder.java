/*
 * Contract for building each kind of wizard page as a Step. The shown implementation pairs a page
 * UI with navigation, and for the options and notes pages it may return a step that shows no page.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.model.Folder;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.Switch;

import java.io.File;
import java.util.Collection;

public interface PanelStepBuilder {

    Step buildWelcomeStep();

    Step buildLicenseAgreementStep();

    Step buildFikStep(final Switch dialogHidden);

    Step buildLicenseNumberStep(LicenseNumberProvider licenseNumberProvider);

    Step build2SVStep(String heading, Platform currentPlatform,
                      Model<String> verificationCodeModel, Model<String> verificationToken,
                      Model<String> emailModel);

    Step buildInstallAgentFinalPanel(String message, Model<File> MATLABPathFinalModel);

    Step buildMacInstallationOptionsStep();

    Step createCompatibilityErrorPanelStep(String compatibilityErrorMsg);

    Step buildTrialsWelcomePanelStep(Collection<String> trials);

    Step buildNotesStep(final String productConfigurationNotes);

    Step buildNextStepsStep();

    Step buildTypicalCustomStep();

    Step buildConfirmationStep(final String operationType);

    Step buildFolderSelectionStep(final Folder initial);

    /**
     * The task is given both to the page and to the returned step, which runs it.
     */
    Step buildStatusStep(final BackgroundTask task);

    Step buildFinalStep();
}
