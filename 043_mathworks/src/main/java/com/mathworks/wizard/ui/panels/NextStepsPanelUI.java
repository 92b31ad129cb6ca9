/*
 * Shows printable next-step text built from the offnetwork.text template, filled with a
 * no-detection message, the host ID, the current user name and a release number, inside a scroll
 * pane. The same pane is handed to the navigation factory, which makes a Print button placed
 * between Back and Next. Initial focus goes to Next.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class NextStepsPanelUI extends AbstractPanelUI {
    private final JPanel panel;
    private final JComponent printable;

    NextStepsPanelUI(ResourceBundle bundle, SwingComponentFactory factory, PanelBuilder builder, String hostID) {
        super(bundle, factory, "offnetwork.title", "help.offnetwork");

        String aboutTemplate = bundle.getString("offnetwork.text");
        MessageFormat form = new MessageFormat(aboutTemplate);
        String releaseNumber = bundle.getString("releasenum.text");
        String fixhostIDDetect = bundle.getString("hostid.nodetect");
        // The argument order fixes the placeholders: 0 is the hostid.nodetect text, 1 the hostID
        // parameter, 2 the JVM's user.name property, and 3 the releasenum.text string.
        printable = factory.createPrintableEditorPane(
                form.format(new Object[]{fixhostIDDetect, hostID, System.getProperty("user.name"), releaseNumber}),
                WizardComponentName.OFFLINE_TEXTPANE);

        JComponent scrollPane = factory.createScrollPane(printable);
        panel = builder.addRow(scrollPane).buildPanel();
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void addCustomButtonsInBetweenBackAndNext(NavigationButtonFactory factory, Collection<AbstractButton> buttons) {
        // printable is kept as a field so that the print button prints the same pane the panel
        // shows.
        buttons.add(factory.createPrintButton(printable));
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return nextButton;
    }

    public String getAccessibleName() {
        return bundle.getString("offnetwork.accessible");
    }
}
