/*
 * Final panel for the install agent. It shows a completion title and, when the configuration notes
 * are not blank, a scrollable printable pane with a heading followed by the notes. The Next button
 * is restyled as Finish, while Cancel and Back are hidden. On apply it opens
 * application/GettingStarted.html under the destination folder in a browser, falling back to
 * xdg-open. It ignores I/O errors and always returns true, so finishing is never blocked.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InstallAgentFinalPanelUI extends AbstractPanelUI {

    private final JPanel fPanel;
    /**
     * Read only at apply time, so its value when the user finishes is the one used; a null model
     * skips opening the page.
     */
    private final Model<File> fInstallationLocation;

    public InstallAgentFinalPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory, final PanelBuilder panelBuilder,
            final String aProductConfigurationNotes, final Model<File> aDestinationFolder) {
        super(bundle, factory, WizardResourceKeys.FINAL_TITLE.getString());
        fInstallationLocation = aDestinationFolder;
        final JComponent title = factory.createLabel(WizardResourceKeys.INSTALLAGENT_FINAL_COMPLETE_LABEL.getString(), WizardComponentName.INSTALLAGENT_FINAL_COMPLETE_TITLE);
        PanelBuilder localPanelBuilder = panelBuilder.addRow(title);
        // The notes must not be null; whitespace-only notes count as empty and add no pane.
        if (!aProductConfigurationNotes.trim().isEmpty()) {
            JScrollPane scrollPane = factory.createScrollPane(factory.createPrintableEditorPane(getTextToDisplay(aProductConfigurationNotes), WizardComponentName.SETUP_TEXT_PANE));
            localPanelBuilder = localPanelBuilder.addVerticalFillRow(scrollPane);
        }
        fPanel = localPanelBuilder.buildPanel();
    }

    /**
     * Joins heading and notes with two line separators, leaving a blank line between them: on
     * Linux a heading H and notes N become "H\n\nN".
     */
    private static String getTextToDisplay(final String aProductConfigurationNotes) {
        String lineSeparator = System.lineSeparator();
        return WizardResourceKeys.PRODUCT_CONFIGURATION_NOTES_LABEL.getString() + lineSeparator + lineSeparator + aProductConfigurationNotes;
    }

    @Override
    public JComponent getInitialFocus(JComponent aDefaultFocus) {
        return aDefaultFocus;
    }

    @Override
    public String getAccessibleName() {
        return WizardResourceKeys.FINAL_ACCESSIBLE.getString();
    }

    @Override
    public JPanel getPanel() {
        return fPanel;
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        factory.setButtonProperties(nextButton, AllButtonProperties.FINISH);
    }

    @Override
    public void configureCancelButton(final AbstractButton cancelButton) {
        cancelButton.setVisible(false);
    }

    @Override
    public void configureBackButton(final AbstractButton backButton) {
        backButton.setVisible(false);
    }

    @Override
    public boolean apply() {
        if (fInstallationLocation != null) {
            openGettingStarted();
        }
        return true;
    }

    private void openFileLocation() {
        final File applicationFolder = new File(fInstallationLocation.get(), "application");
        if (applicationFolder.exists()) {
            try {
                Desktop.getDesktop().open(applicationFolder);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void openGettingStarted() {
        final File applicationFolder = new File(fInstallationLocation.get(), "application");
        final File gettingStarted = new File(applicationFolder, "GettingStarted.html");
        if (gettingStarted.exists()) {
            try {
                // Without browse support it runs xdg-open with the file URI. exec(String) splits
                // on whitespace, but File.toURI percent-encodes spaces (a folder "My Apps" becomes
                // My%20Apps), so the URI stays one argument.
                if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(gettingStarted.toURI());
                } else {
                    Runtime.getRuntime().exec("xdg-open " + gettingStarted.toURI());
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
