/*
 * Builds the Linux install-options page from three stacked rows: a top label, a titled group
 * holding a symbolic-link checkbox and a folder text field with a browse control, and the opt-in
 * group from the base class. Every edit of the text field is scrubbed through FolderUtils and
 * stored as the option model's context. The same scrubbed value decides whether Next is enabled.
 * The constructor runs createSymlinkPanel, which assigns the checkbox and text-field fields that
 * configureNextButton and apply read. apply saves the opt-in choice, reports whether the checkbox
 * is ticked to the usage collector, and never blocks navigation.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install.udc.UsageDataCollectorKey;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

final class LinuxOptionsPanelUI extends AbstractOptionsPanelUI {

    private static final String SYM_LINK_ACCESSIBLE_NAME = "";
    /**
     * Assigned in createSymlinkPanel; its text is only ever read through getValidPath, so every
     * consumer sees the scrubbed form.
     */
    private JTextComponent symLinkTextField;
    private AbstractButton symLinkCheckBox;
    private final FolderUtils folderUtils;
    private final UsageDataCollector usageDataCollector;

    LinuxOptionsPanelUI(final ResourceBundle panelResources,
                        final SwingComponentFactory factory,
                        final PanelBuilder builder,
                        final FolderUtils folderUtils,
                        final InstallOptionModel symbolicLinkOptionModel,
                        final UsageDataCollector usageDataCollector,
                        final Platform platform) {
        super(panelResources, factory, platform);
        this.folderUtils = folderUtils;
        this.usageDataCollector = usageDataCollector;
        final JComponent lblOptions =
                factory.createLabel(panelResources.getString("options.text"), WizardComponentName.OPTIONS_LABEL_TOP);

        // Assigns symLinkCheckBox and symLinkTextField as a side effect, so it must run before
        // anything reads those fields.
        final JPanel symlinksPanel = createSymlinkPanel(factory, symbolicLinkOptionModel);

        final JPanel opt =  createOptInOptionsPanel(factory);


        this.panel = builder.addRow(lblOptions).
                addRow(symlinksPanel).
                addRow(opt).buildPanel();
    }

    private JPanel createSymlinkPanel(final SwingComponentFactory factory, final InstallOptionModel symbolicLinkOptionModel) {
        final JPanel panel = factory.createTitledBorderPanel(WizardResourceKeys.OPTIONS_SYMLINKS_BORDER.getString(),WizardComponentName.SYMBOLIC_LINK_BORDER);

        symLinkCheckBox = factory.createCheckBox(WizardResourceKeys.OPTIONS_SYMLINKS_CHECKBOX.getString(), WizardComponentName.SYMBOLIC_LINK_CHECKBOX);
        factory.createAssociation(symLinkCheckBox, symbolicLinkOptionModel);

        symLinkTextField = factory.createTextField( WizardComponentName.SYMBOLIC_LINK_TEXTFIELD, "");

        // Each document change writes the scrubbed path, not the raw typed text, into the model's
        // context.
        factory.addDocumentObserver( symLinkTextField.getDocument(), new WizardObserver() {
            @Override
            public void update() {
                symbolicLinkOptionModel.setContext(getValidPath());
            }
        });

        // The field starts from the model's current context, and the browse control is given the
        // same initial path.
        final String symLinkPathText = symbolicLinkOptionModel.getContext();
        symLinkTextField.setText(symLinkPathText);

        final JComponent inputLine = factory.createBrowseableFolderTextField(symLinkTextField, WizardComponentName.SYMBOLIC_LINK_BROWSE_BUTTON, symLinkPathText);
        // Passes the checkbox and every child component of the browse line to the factory as
        // related components.
        factory.createRelationship(symLinkCheckBox, inputLine.getComponents());

        // One constraints object is reused for both rows. The checkbox goes in with a 5-pixel left
        // inset. Then gridy is set to 1 and the insets changed to 2, 9, 2, 5 before the browse
        // line is added. Both rows stretch horizontally with weightx 1.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 5, 0, 0);
        c.weightx = 1.0;
        panel.add(symLinkCheckBox, c);
        c.gridy = 1;
        c.insets = new Insets(2, 9, 2, 5);
        panel.add(inputLine, c);
        return panel;
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        // Sets the state once now, then re-evaluates it whenever the checkbox toggles or the
        // field's text changes.
        nextButton.setEnabled(checkBoxNotSelectedOrSymbolicLinkTextIsNotEmpty());
        symLinkCheckBox.addItemListener(new ItemListener(){
            public void itemStateChanged(final ItemEvent e) {
                nextButton.setEnabled(checkBoxNotSelectedOrSymbolicLinkTextIsNotEmpty());
            }
        });
        factory.addDocumentObserver(symLinkTextField.getDocument(), new WizardObserver(){
            @Override
            public void update() {
                nextButton.setEnabled(checkBoxNotSelectedOrSymbolicLinkTextIsNotEmpty());
            }
        });
    }

    /**
     * True when the box is unticked, whatever the text. When it is ticked, true only if the
     * scrubbed path has at least one character, so a ticked box whose field scrubs to nothing
     * disables Next.
     */
    private boolean checkBoxNotSelectedOrSymbolicLinkTextIsNotEmpty(){
        return !symLinkCheckBox.isSelected() || getValidPath().length() > 0;
    }

    private String getValidPath() {
        return folderUtils.scrub(symLinkTextField.getText());
    }

    @Override
    public boolean apply() {
        applyOptInSelection();
        usageDataCollector.addData(UsageDataCollectorKey.USAGE_DATA_SYMBOLIC_LINKS_SELECTED, symLinkCheckBox.isSelected());
        return true;
    }
}
