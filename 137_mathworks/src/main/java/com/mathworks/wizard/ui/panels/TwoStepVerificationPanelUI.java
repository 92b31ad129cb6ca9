/*
 * Shows a two-step verification page: an upper message, a labelled code field, and a bottom text
 * formatted from release, architecture, default locale, product bundle and build. The upper and
 * build models are read once in the constructor, so later changes to them do not reach the labels.
 * The field drives the Next button through a document observer, and apply copies the trimmed code
 * into the code model.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

final class TwoStepVerificationPanelUI extends AbstractPanelUI {

    private final JPanel panel;

    private JTextComponent codeField;
    private Model<String> codeValue;

    TwoStepVerificationPanelUI(ResourceBundle rb, SwingComponentFactory factory,
                               PanelBuilder panelBuilder, String productBundle, Platform platform,
                               Model<String> build, Model<String> upperModel, Model<String> codeModel) {
        super(rb, factory, WizardResourceKeys.TWO_SV_PANEL_TITLE.getString());

        this.codeValue = codeModel;

        // The label reads upperModel.get() once, so it shows the model's value at construction
        // time.
        JComponent upperText = factory.createLabel(upperModel.get(), WizardComponentName.TWO_SV_UPPER_TEXT);
        JComponent fieldLabel = factory.createNonWrappingLabel(rb.getString(WizardResourceKeys.TWO_SV_FIELD_LABEL.getKey()), WizardComponentName.TWO_SV_FIELD_LABEL);
        // The same field-label resource string is passed both to the visible label and to the text
        // field.
        codeField = factory.createTextField(WizardComponentName.TWO_SV_TEXTFIELD, rb.getString(WizardResourceKeys.TWO_SV_FIELD_LABEL.getKey()));
        JLabel filler = new JLabel(); // empty label takes up space to enable col-gap
        String releaseString =  InstutilResourceKeys.RELEASE.getString();
        String platformString = platform.getArchString();
        String localeString = Locale.getDefault().toString();
        // The bottom text takes five arguments in this order: release, architecture string,
        // default locale such as en_US, product bundle, and the current build value.
        JComponent bottomText = factory.createLabel(WizardResourceKeys.TWO_SV_BOTTOM.getString(releaseString, platformString, localeString, productBundle, build.get()), WizardComponentName.TWO_SV_LOWER_TEXT);

        panel = panelBuilder.
                addRow(upperText).
                addRow(fieldLabel, codeField).
                addRow(filler, bottomText).
                buildPanel();
    }

    public JPanel getPanel() {
        return panel;
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return this.codeField;
    }

    public String getAccessibleName() {
        return WizardResourceKeys.TWO_SV_ACCESSIBLE_NAME.getString();
    }

    @Override
    public boolean apply() {
        // The code is trimmed before storing, so " 123456 " is saved as "123456"; apply never
        // refuses and always returns true.
        this.codeValue.set(this.codeField.getText().trim());
        return true;
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        // The button state is set once now and then again on every document change, so it tracks
        // the field as the user types. Each call registers another observer.
        nextButton.setEnabled(vCodeIsNotEmpty());
        WizardObserver vCodeFieldObserver = new WizardObserver() {
            public void update() {
                nextButton.setEnabled(vCodeIsNotEmpty());
            }
        };
        factory.addDocumentObserver(this.codeField.getDocument(), vCodeFieldObserver);
    }

    private boolean vCodeIsNotEmpty() {
        // The check uses the untrimmed text, so a field holding only spaces counts as non-empty
        // and enables Next.
        return !this.codeField.getText().isEmpty();
    }

}
