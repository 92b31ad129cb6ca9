/*
 * Builds the wizard's first page: a header text with the activation help URI filled in, an online
 * radio button chosen by default with an Advanced button beside it, an offline radio button, and a
 * body text followed by trademark text. The constructor creates every component and hands the rows
 * to the injected PanelBuilder in display order, keeping only the finished panel and the two radio
 * buttons. The stored help URI lets getAccessibleName rebuild the same header text later. The
 * offline button is passed with the Next button to the factory's createRelationship when PanelStep
 * calls configureNextButton, and the Back button is always disabled on this page.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.components.ButtonFactory;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class OnlineOfflineWelcomePanelUI extends AbstractPanelUI {

    private final JPanel panel;

    private final AbstractButton onlineButton;
    private final AbstractButton offlineButton;
    private URI hlpURI;
    
    OnlineOfflineWelcomePanelUI(final ResourceBundle bundle,
                                final SwingComponentFactory factory,
                                final PanelBuilder panelBuilder,
                                final URI hlpURI) {
        // Passes the title and help resource keys; this.bundle and the factory field used below
        // are not declared here, so they come from the superclass.
        super(bundle, factory, "welcome.title", "help.welcome");

        this.hlpURI = hlpURI;
        
        final JComponent lblUpper = factory.createLabel(getUpperText(this.bundle, hlpURI), WizardComponentName.WELCOME_UPPER_TEXT);

        onlineButton = createOnlineButton(this.bundle, factory);

        final AbstractButton advancedButton = createAdvancedButton(factory);

        offlineButton = createOfflineButton(this.bundle, factory);

        factory.createButtonGroup(onlineButton, offlineButton);

        final JComponent lblLower = factory.createLabel(getLowerText(this.bundle), WizardComponentName.WELCOME_LOWER_TEXT);

        // Row order is screen order. The online row is left-weighted, so the radio button in
        // column 0 takes the spare width and pushes Advanced to the right, while each
        // single-component row spans both columns. With PanelBuilderImpl, buildPanel also gives
        // the last row, the lower text, the extra height.
        panel = panelBuilder.addRow(lblUpper)
                .addLeftWeightedRow(onlineButton, advancedButton)
                .addRow(offlineButton)
                .addRow(lblLower)
                .buildPanel();
    }

    private static AbstractButton createOnlineButton(final ResourceBundle bundle, final SwingComponentFactory factory) {
        final AbstractButton onlineButton = factory.createRadioButton(bundle.getString("welcome.rb1"),
                                                                      WizardComponentName.WELCOME_ONLINE_RADIOBUTTON);
        // Online is preselected, so one choice is already made before the user clicks either radio
        // button.
        onlineButton.setSelected(true);
        return onlineButton;
    }

    private static AbstractButton createAdvancedButton(final ButtonFactory factory) {
        return factory.createButton(AllButtonProperties.ADVANCED, null, WizardComponentName.WELCOME_ADVANCED_BUTTON);
    }

    private static AbstractButton createOfflineButton(final ResourceBundle bundle, final SwingComponentFactory factory) {
        return factory.createRadioButton(bundle.getString("welcome.rb2"), WizardComponentName.WELCOME_OFFLINE_RADIOBUTTON);
    }

    private static String getLowerText(final ResourceBundle bundle) {
        final String trademarkText = bundle.getString("trademark.text");
        // The platform line separator is used, so on Windows each break is a carriage return plus
        // a line feed; two of them leave a blank line between the body and the trademark text.
        final String newline = System.getProperty("line.separator");
        return bundle.getString("welcome.text.professional") + newline + newline + trademarkText;
    }

    private static String getUpperText(final ResourceBundle bundle, final URI uri) {
        // The pattern is a MessageFormat, so {0} receives the URI's string form, and single quotes
        // in the resource act as quote marks rather than literal apostrophes.
        final MessageFormat formatter = new MessageFormat(bundle.getString("welcome.header.professional"));

        return formatter.format(new Object[] {uri});
    }
    
    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public JComponent getInitialFocus(final JComponent nextBtn) {
        // The Next button passed in is ignored; focus always starts on the online choice.
        return onlineButton;
    }

    @Override
    public String getAccessibleName() {
        final MessageFormat formatter = new MessageFormat(bundle.getString("welcome.accessible"));
        // The accessible-name pattern gets the rebuilt header as {0} and the lower text as {1}.
        return formatter.format(new Object[] {getUpperText(bundle, hlpURI), getLowerText(bundle)});
    }

    @Override public void configureNextButton(final AbstractButton nextButton) {
        factory.createRelationship(offlineButton, nextButton);
    }

    @Override public void configureBackButton(final AbstractButton backButton) {
        backButton.setEnabled(false);
    }

}
