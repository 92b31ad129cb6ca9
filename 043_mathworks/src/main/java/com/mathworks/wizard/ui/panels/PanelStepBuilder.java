package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.model.Folder;
import com.mathworks.wizard.model.Switch;

/**
 * Builds each wizard step. Every call makes a new panel UI and a new step.
 */
public interface PanelStepBuilder {

    Step buildWelcomeStep();

    Step buildLicenseAgreementStep();

    Step buildFikStep(final Switch dialogHidden);

    Step buildLicenseNumberStep(LicenseNumberProvider licenseNumberProvider);

    Step buildNextStepsStep();

    Step buildTypicalCustomStep();

    Step buildConfirmationStep(final String operationType);

    Step buildFolderSelectionStep(final Folder initial);

    Step buildStatusStep(final BackgroundTask task);

    Step buildFinalStep();
}
