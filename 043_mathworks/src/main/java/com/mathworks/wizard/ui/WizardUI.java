/*
 * Contract that the wizard's pages and commands use to drive the main window. Through it they swap
 * content and navigation panels, set titles, show modal messages and yes/no questions, and end the
 * run through cancel or exit.
 */
package com.mathworks.wizard.ui;

import com.mathworks.wizard.command.BackgroundTask;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Service through which the UI is accessed, informed etc. */
public interface WizardUI {
    void setContentPanel(JPanel contentPanel, String panelName);

    void setNavigationPanel(JPanel navigationPanel, JButton defaultButton);

    void setTitleKey(String titleKey);

    void setAccessibleName(String accessibleTitleKey);

    void setVisible(boolean b);

    void cancel(BackgroundTask... bkgndTasks);

    void exit();

    void showErrorMessage(String titleKey, String messageKey);

    boolean getResponseToYesNoQuestion(String titleKey, String textKey);

    void setTitle(String string);

    void showWarningMessage(String titleKey, String messageKey);
}
