/*
 * Builds the trial welcome page: a label that lists the given products, a blank spacer row, a
 * vertical filler, and an HTML footer with professional and trademark text in a smaller font. All
 * layout happens once in the constructor, which stores the finished panel; the getters then return
 * fixed results. The window title and the accessible name are built the same way, from the welcome
 * title resource formatted with the product name.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.Font;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class TrialsWelcomePanelUI extends AbstractPanelUI {
    private static final String SEP = System.getProperty("line.separator");

    private final ResourceRetriever resourceRetriever;
    private final JPanel panel;

    TrialsWelcomePanelUI(ResourceRetriever resourceRetriever, SwingComponentFactory factory,
                         PanelBuilder panelBuilder, ResourceBundle rb, Collection<String> products) {
        super(rb, factory, resourceRetriever.getResource(WizardResourceKeys.WELCOME_TITLE, resourceRetriever.getResource(WizardResourceKeys.PRODUCT_NAME)));
        this.resourceRetriever = resourceRetriever;

        // Each product is preceded by a line separator, so products A and B give SEP+"A"+SEP+"B",
        // each on its own line in the label; an empty collection gives an empty string.
        StringBuilder productsBuilder = new StringBuilder();
        for (String product : products) {
            productsBuilder.append(SEP).append(product);
        }
        JComponent welcomeLabel = factory.createLabel(WizardResourceKeys.WELCOME_LABEL_TRIALS_TEXT.getString(resourceRetriever,
                                                                                         productsBuilder.toString()),
                                                      WizardComponentName.WELCOME_LABEL_TRIALS_TEXT);
        panelBuilder.addRow(welcomeLabel);
        // An empty label adds a blank row between the welcome text and the filler that pushes the
        // footer to the bottom.
        panelBuilder.addRow(factory.createLabel("", WizardComponentName.EMPTY_COMPONENT));
        panelBuilder.addVerticalFillRow();

        // The factory's label wraps its pane in a panel; the footer is the HTML editor pane itself.
        JEditorPane textPane = (JEditorPane) factory.createPrintableTransparentEditorPane(getTrademarksAndPatentsText(), WizardComponentName.WELCOME_FOOTER);
        Font font = textPane.getFont();
        // The size is computed as a float, so a 12pt default font yields the rule "body {
        // font-family: <family>; font-size: 10.0pt; }".
        String rule = "body { " + "font-family: " + font.getFamily() + "; " + "font-size: "
                + (font.getSize() - 2f) + "pt; " + "}";
        // Render the footer text slightly smaller than the default font
        StyleSheet styleSheet = ((HTMLDocument)textPane.getDocument()).getStyleSheet();
        styleSheet.addRule(rule);
        panelBuilder.addRow(textPane);

        panel = panelBuilder.buildPanel();
    }

    private String getTrademarksAndPatentsText() {
        // The professional text and the trademark text are separated by two line separators, which
        // leaves one blank line between them.
        return WizardResourceKeys.WELCOME_TEXT_PROFESSIONAL.getString(resourceRetriever) + SEP
            + SEP + WizardResourceKeys.TRADEMARK.getString();
    }

    public JComponent getInitialFocus(JComponent defaultFocus) {
        return defaultFocus;
    }

    public String getAccessibleName() {
        return resourceRetriever.getResource(WizardResourceKeys.WELCOME_TITLE, resourceRetriever.getResource(WizardResourceKeys.PRODUCT_NAME));
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureBackButton(AbstractButton back) {
        back.setEnabled(false);
    }
}
