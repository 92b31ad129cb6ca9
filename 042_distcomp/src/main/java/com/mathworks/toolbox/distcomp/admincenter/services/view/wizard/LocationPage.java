/*
 * Builds the wizard step where the user gives a MATLAB root folder and chooses between a default
 * MDCE definition file and one they supply. Text fields and radio buttons write into the shared
 * StartMDCEWizardModel, and the model's property-change events flow back into the page. The outer
 * page listens in order to recompute the NEXT button event from the model's validity check. The
 * nested LocationInfoUI listens in order to refresh its fields. Around each programmatic text
 * update, the document listeners are detached, so that refreshes from the model are not reported
 * back to it as typing.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LocationPage extends DefaultWizardPage implements HelpSupport {

    private static final String HELP_PAGE_ANCHOR = "AC_START_WIZ_LOCATION"; //$NON-NLS-1$
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view"); //$NON-NLS-1$
    /**
     * Shared with LocationInfoUI, and both register listeners on it. Edits made in the nested
     * panel reach the NEXT-button logic only through events this model fires.
     */
    private StartMDCEWizardModel fStartMDCEWizardModel;

    public LocationPage(final StartMDCEWizardModel aStartMDCEWizardModel) {
        super(sRes.getString("services.dialog.startmdce.matlabspecificinfo.step")); //$NON-NLS-1$

        fStartMDCEWizardModel = aStartMDCEWizardModel;
        final MJLabel note = new MJLabel(sRes.getString("services.dialog.startmdce.matlabspecificinfo.notelabel")); //$NON-NLS-1$

        // Recomputes the NEXT button event whenever an input this page owns is committed or typed.
        // The page keeps no validity state of its own and asks the model each time.
        fStartMDCEWizardModel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent aPropertyChangeEvent) {
                // Other wizard pages share the same model, so events raised while a different page
                // is showing must not touch the NEXT button from here. setupWizardButtons
                // recomputes it when this page becomes current.
                if (!getOwner().getCurrentPage().equals(LocationPage.this)) {
                    return;
                }
                // Only these five event names affect this page's inputs; any other event, such as
                // Wizard_PlatformChanged, is ignored here.
                if (aPropertyChangeEvent.getPropertyName().equals("Wizard_MatlabRootChanged") || //$NON-NLS-1$
                    aPropertyChangeEvent.getPropertyName().equals("Wizard_MatlabRootTyping") || //$NON-NLS-1$
                    aPropertyChangeEvent.getPropertyName().equals("Wizard_UseDefaultMDCEDefChanged") || //$NON-NLS-1$
                    aPropertyChangeEvent.getPropertyName().equals("Wizard_UserDefinedMDCEDefChanged") || //$NON-NLS-1$
                    aPropertyChangeEvent.getPropertyName().equals("Wizard_UserDefinedMDCEDefTyping")) { //$NON-NLS-1$

                    // The same validity test as setupWizardButtons, so the NEXT event fired while
                    // typing matches the one applied when the page is first shown.
                    if (areAllRequiredInfoProvided()) {
                        LocationPage.this.fireButtonEvent(3301, "NEXT"); //$NON-NLS-1$
                    } else {
                        LocationPage.this.fireButtonEvent(3302, "NEXT"); //$NON-NLS-1$
                    }
                }
            }
        });

        // The location inputs come first, then the note label, then an empty panel added with the
        // true flag.
        addComponent(new LocationInfoUI(fStartMDCEWizardModel));
        addComponent(note);
        addComponent(new StyleGuideEmptyPanel(), true);
    }

    /**
     * The NEXT event chosen here depends on the model's current validity. This covers changes made
     * while the page was not current, which the listener above deliberately skipped.
     */
    @Override
    public void setupWizardButtons() {
        // JIDE button event ids applied to the wizard's buttons
        fireButtonEvent(3299, "BACK"); //$NON-NLS-1$
        fireButtonEvent(3301, "BACK"); //$NON-NLS-1$

        fireButtonEvent(3299, "NEXT"); //$NON-NLS-1$
        if (areAllRequiredInfoProvided()) {
            fireButtonEvent(3301, "NEXT"); //$NON-NLS-1$
        } else {
            fireButtonEvent(3302, "NEXT"); //$NON-NLS-1$
        }
        fireButtonEvent(3307, "NEXT"); //$NON-NLS-1$
        fireButtonEvent(3300, "FINISH"); //$NON-NLS-1$

        fireButtonEvent(3300, "start"); //$NON-NLS-1$
        fireButtonEvent(3299, "CANCEL"); //$NON-NLS-1$
        fireButtonEvent(3301, "CANCEL"); //$NON-NLS-1$
    }

    @Override
    public String getHelpPageShortCut() {
        return HELP_PAGE_ANCHOR;
    }

    /**
     * Returns true if all the information required on this page has been
     * provided.
     */
    private boolean areAllRequiredInfoProvided() {
        // Validity is decided entirely by the model, so any rule about which location fields are
        // required belongs in isLocationPageValid.
        return fStartMDCEWizardModel.isLocationPageValid();
    }

    /**
     * Panel holding the root field, the two radio buttons and the two definition-file fields. It
     * writes user input into the model and rewrites its own fields when the model reports changes.
     */
    private static class LocationInfoUI extends StyleGuidePanel implements PropertyChangeListener {

        private StartMDCEWizardModel iStartMdceWizardModel;

        private MJTextField iMatlabLocationTextField;
        private MJTextField iUserDefinedMdceLocationTextField;
        private MJTextField iDefaultMdceLocationTextField;
        private MJRadioButton iDefaultMDCEFileRadioButton;
        private MJRadioButton iUserDefinedMDCEFileRadioButton;

        /**
         * Kept as fields so that propertyChange can remove and re-add exactly these listener
         * instances around programmatic setText calls.
         */
        private DocumentListener iUserDefinedMdceLocationDocumentListener;
        private DocumentListener iMatlabRootDocumentListener;

        private LocationInfoUI(StartMDCEWizardModel aStartMDCEWizardModel) {
            iStartMdceWizardModel = aStartMDCEWizardModel;
            iStartMdceWizardModel.addPropertyChangeListener(this);

            MJLabel matlabRootLabel = new MJLabel(sRes.getString("services.dialog.startmdce.matlabspecificinfo.matlabrootlabel")); //$NON-NLS-1$

            iMatlabLocationTextField = new MJTextField();
            // Filled before the document listener is attached further down, so the initial value
            // is not sent to typingMatlabRoot.
            iMatlabLocationTextField.setText(aStartMDCEWizardModel.getMatlabRoot());
            // Pressing Enter commits the typed root with setMatlabRoot, unlike the document
            // listener, which only reports the text in progress.
            iMatlabLocationTextField.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    iStartMdceWizardModel.setMatlabRoot(iMatlabLocationTextField.getText());
                }
            });

            // Each insert or removal passes the whole current text to typingMatlabRoot. For
            // example, typing one character into "C:\MATLA" sends "C:\MATLAB".
            iMatlabRootDocumentListener = new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    iStartMdceWizardModel.typingMatlabRoot(iMatlabLocationTextField.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    iStartMdceWizardModel.typingMatlabRoot(iMatlabLocationTextField.getText());                
                }

                // Left empty because attribute changes on a plain text field's document do not
                // change its text.
                @Override
                public void changedUpdate(DocumentEvent e) {

                }
                
            };
            iMatlabLocationTextField.getDocument().addDocumentListener(iMatlabRootDocumentListener);
            
            // Leaving the field commits the text, just as Enter does, so a value typed and then
            // clicked away from still reaches setMatlabRoot.
            iMatlabLocationTextField.addFocusListener(new ClickAwayFocusListener(iMatlabLocationTextField, new Runnable() {
                @Override
                public void run() {
                    // Update the model
                    iStartMdceWizardModel.setMatlabRoot(iMatlabLocationTextField.getText());
                }
            }));

            MJLabel useMDCEFileLabel = new MJLabel(sRes.getString("services.dialog.startmdce.matlabspecificinfo.usemdcefilelabel")); //$NON-NLS-1$
            iDefaultMDCEFileRadioButton = new MJRadioButton(sRes.getString("services.dialog.startmdce.matlabspecificinfo.defaultmdceradiobutton")); //$NON-NLS-1$
            // Each radio button writes the boolean flag to the model. Enabling the user-defined
            // field is not done here but in propertyChange, on Wizard_UseDefaultMDCEDefChanged.
            iDefaultMDCEFileRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Update the model
                    iStartMdceWizardModel.setUseDefaultMdceDefFile(true);
                }
            });
            iUserDefinedMDCEFileRadioButton = new MJRadioButton(sRes.getString("services.dialog.startmdce.matlabspecificinfo.alternatemdcelocation")); //$NON-NLS-1$
            iUserDefinedMDCEFileRadioButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Update the model
                    iStartMdceWizardModel.setUseDefaultMdceDefFile(false);
                }
            });

            // Create a button group - only one of the radio buttons can be selected at a time.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(iDefaultMDCEFileRadioButton);
            buttonGroup.add(iUserDefinedMDCEFileRadioButton);

            // Both buttons are set from the model. The group keeps the two buttons
            // mutually exclusive.
            iDefaultMDCEFileRadioButton.setSelected(aStartMDCEWizardModel.isUseDefaultMdceDefFile());
            // setSelected does not fire action listeners, so mirroring the model here writes
            // nothing back to it.
            iUserDefinedMDCEFileRadioButton.setSelected(!aStartMDCEWizardModel.isUseDefaultMdceDefFile());

            iDefaultMdceLocationTextField = new MJTextField();
            // Display-only: it shows the model's default definition-file path and is updated from
            // propertyChange when the root is committed or typed.
            iDefaultMdceLocationTextField.setEditable(false);
            iDefaultMdceLocationTextField.setBackground(getBackground());
            iDefaultMdceLocationTextField.setText(aStartMDCEWizardModel.getDefaultMdceDefFile());

            iUserDefinedMdceLocationTextField = new MJTextField();
            iUserDefinedMdceLocationTextField.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    iStartMdceWizardModel.setUserDefinedMdceDefFile(iUserDefinedMdceLocationTextField.getText());
                }
            });
            // Starts from the model's option; afterwards its enabled state follows
            // Wizard_UseDefaultMDCEDefChanged events.
            iUserDefinedMdceLocationTextField.setEnabled(!aStartMDCEWizardModel.isUseDefaultMdceDefFile());
            // As with the root field, the text is set before the document listener is attached
            // below, so loading the saved value is not reported as typing.
            iUserDefinedMdceLocationTextField.setText(aStartMDCEWizardModel.getUserDefinedMdceDefFile());
            // Set the model when the user clicks away from the text field
            iUserDefinedMdceLocationTextField.addFocusListener(new ClickAwayFocusListener(iUserDefinedMdceLocationTextField, new Runnable() {
                @Override
                public void run() {
                    iStartMdceWizardModel.setUserDefinedMdceDefFile(iUserDefinedMdceLocationTextField.getText());
                }
            }));

            // Reports each edit of the user-defined path to typingUserDefinedMdceDefFile.
            // Committing happens only on Enter or on focus loss.
            iUserDefinedMdceLocationDocumentListener =  new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    iStartMdceWizardModel.typingUserDefinedMdceDefFile(iUserDefinedMdceLocationTextField.getText());

                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    iStartMdceWizardModel.typingUserDefinedMdceDefFile(iUserDefinedMdceLocationTextField.getText());

                }

                @Override
                public void changedUpdate(DocumentEvent e) {

                }
            };
            iUserDefinedMdceLocationTextField.getDocument().addDocumentListener(iUserDefinedMdceLocationDocumentListener);

            // Top-level
            AbstractStyleGuidePanel matlabPlatformPanel = new StyleGuideEmptyPanel();
            matlabPlatformPanel.addLine(matlabRootLabel);
            matlabPlatformPanel.addLine(iMatlabLocationTextField);

            // MDCE definition file details
            AbstractStyleGuidePanel mdceLocationsPanel = new StyleGuideRelatedPanel();
            AbstractStyleGuidePanel nestedMDCELocationsPanel = new StyleGuideRelatedPanel(); // For vertical inset
            nestedMDCELocationsPanel.addLine(iDefaultMDCEFileRadioButton);
            nestedMDCELocationsPanel.addLine(iDefaultMdceLocationTextField);
            nestedMDCELocationsPanel.addLine(iUserDefinedMDCEFileRadioButton);
            nestedMDCELocationsPanel.addLine(iUserDefinedMdceLocationTextField);
            nestedMDCELocationsPanel.addLine(new StyleGuideEmptyPanel(), 8);
            mdceLocationsPanel.addLine(nestedMDCELocationsPanel);

            // Add components: top-level
            addLine(matlabPlatformPanel);
            addLine(useMDCEFileLabel);
            addLine(mdceLocationsPanel, 8);

            // Name the components
            iMatlabLocationTextField.setName("StartMDCEWizard.LocationPage.MatlabLocationTextField"); //$NON-NLS-1$
            iDefaultMDCEFileRadioButton.setName("StartMDCEWizard.LocationPage.DefaultLocationRadioButton"); //$NON-NLS-1$
            iUserDefinedMDCEFileRadioButton.setName("StartMDCEWizard.LocationPage.AlternateLocationRadioButton"); //$NON-NLS-1$
            iDefaultMdceLocationTextField.setName("StartMDCEWizard.LocationPage.DefaultLocationTextField"); //$NON-NLS-1$
            iUserDefinedMdceLocationTextField.setName("StartMDCEWizard.LocationPage.AlternateLocationTextField"); //$NON-NLS-1$
        }

        /**
         * Dispatches on the event name and refreshes only the widgets that depend on that
         * property. An unlisted name leaves the panel unchanged.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("Wizard_MatlabRootChanged")) { //$NON-NLS-1$
                iDefaultMdceLocationTextField.setText(iStartMdceWizardModel.getDefaultMdceDefFile());

                // Be careful not to trigger the document listener in this case
                iMatlabLocationTextField.getDocument().removeDocumentListener(iMatlabRootDocumentListener);
                iMatlabLocationTextField.setText(iStartMdceWizardModel.getMatlabRoot());
                iMatlabLocationTextField.getDocument().addDocumentListener(iMatlabRootDocumentListener);
            } else if (evt.getPropertyName().equals("Wizard_UseDefaultMDCEDefChanged")) { //$NON-NLS-1$
                iUserDefinedMdceLocationTextField.setEnabled(!iStartMdceWizardModel.isUseDefaultMdceDefFile());
            } else if (evt.getPropertyName().equals("Wizard_UserDefinedMDCEDefChanged")) { //$NON-NLS-1$
                // Be careful not to trigger the document listener in this case
                iUserDefinedMdceLocationTextField.getDocument().removeDocumentListener(iUserDefinedMdceLocationDocumentListener);
                iUserDefinedMdceLocationTextField.setText(iStartMdceWizardModel.getUserDefinedMdceDefFile());
                iUserDefinedMdceLocationTextField.getDocument().addDocumentListener(iUserDefinedMdceLocationDocumentListener);
            } else if (evt.getPropertyName().equals("Wizard_PlatformChanged")) { //$NON-NLS-1$
                // Reset all fields
                iMatlabLocationTextField.getDocument().removeDocumentListener(iMatlabRootDocumentListener);
                iMatlabLocationTextField.setText(iStartMdceWizardModel.getMatlabRoot());
                iMatlabLocationTextField.getDocument().addDocumentListener(iMatlabRootDocumentListener);

                // A platform change can replace all location values, so every field is reloaded
                // from the model. setSelected again fires no action events.
                iDefaultMDCEFileRadioButton.setSelected(iStartMdceWizardModel.isUseDefaultMdceDefFile());
                iUserDefinedMDCEFileRadioButton.setSelected(!iStartMdceWizardModel.isUseDefaultMdceDefFile());
                iDefaultMdceLocationTextField.setText(iStartMdceWizardModel.getDefaultMdceDefFile());
                iUserDefinedMdceLocationTextField.getDocument().removeDocumentListener(iUserDefinedMdceLocationDocumentListener);
                iUserDefinedMdceLocationTextField.setText(iStartMdceWizardModel.getUserDefinedMdceDefFile());
                iUserDefinedMdceLocationTextField.getDocument().addDocumentListener(iUserDefinedMdceLocationDocumentListener);
            } else if (evt.getPropertyName().equals("Wizard_MatlabRootTyping")) { //$NON-NLS-1$
                // While the root is still being typed, the read-only field previews the default
                // path from getDefaultMdceDefFileWhileTyping instead of the committed value.
                iDefaultMdceLocationTextField.setText(iStartMdceWizardModel.getDefaultMdceDefFileWhileTyping());
            } else if (evt.getPropertyName().equals("Wizard_UserDefinedMDCEDefTyping")) { //$NON-NLS-1$

            }
        }

        /**
         * Zero side insets, so this nested panel adds no horizontal padding inside the page.
         */
        @Override
        protected int getLeftInset() {
            return 0;
        }

        @Override
        protected int getRightInset() {
            return 0;
        }
    }
}
