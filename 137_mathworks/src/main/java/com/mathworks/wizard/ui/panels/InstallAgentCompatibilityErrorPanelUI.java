/*
 * Error panel that shows a compatibility message, disables Next and enables Back. The title is
 * formatted with the given desktop release name. The message is formatted with the release and
 * architecture strings and shown in a transparent printable editor pane. That pane sits inside a
 * scroll pane which fills the remaining height.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class provides the behavior for Install Agent compatibility error panel in the GUI Wizard. This handles
 * initializing the panel.
 */

final class InstallAgentCompatibilityErrorPanelUI extends AbstractPanelUI {


    private final JPanel panel;
    private final JComponent editorPane;

    InstallAgentCompatibilityErrorPanelUI(ResourceBundle bundle, SwingComponentFactory factory, PanelBuilder builder, String desktopReleaseName) {
        super(bundle, factory, WizardResourceKeys.INSTALL_AGENT_WELCOME_TITLE_LABEL.getString(desktopReleaseName));
        String release = InstutilResourceKeys.RELEASE.getString(new Object[0]);
        // The architecture comes from a new PlatformImpl created here, not from an injected
        // Platform.
        String archString =  new PlatformImpl().getArchString();
        String compatibilityErrorString = WizardResourceKeys.INSTALL_AGENT_COMPATIBILITY_ERROR.getString(release,archString);
        this.editorPane = factory.createPrintableTransparentEditorPane(compatibilityErrorString, WizardComponentName.COMPATIBILITY_ERROR_PANEL);
        JScrollPane scrollPane = factory.createTransparentScrollPane(editorPane);
        panel = builder.addVerticalFillRow(scrollPane).addRow().addRow().addRow().buildPanel();
    }

    @Override
    public JComponent getInitialFocus(final JComponent defaultFocus){
        // Focus starts on the message pane so keyboard and screen-reader users land on the error
        // text.
        return editorPane;
    }

    @Override
    public String getAccessibleName() {
        return WizardResourceKeys.INSTALL_AGENT_COMPATIBILITY_ERROR_ACCESSIBLE.getString();
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureNextButton(AbstractButton nextButton) {
        // Disabled with no listener to re-enable it, so the wizard cannot go forward from this
        // panel.
        nextButton.setEnabled(false);
    }

    @Override
    public void configureBackButton(AbstractButton backButton) {
        backButton.setEnabled(true);
    }
}
