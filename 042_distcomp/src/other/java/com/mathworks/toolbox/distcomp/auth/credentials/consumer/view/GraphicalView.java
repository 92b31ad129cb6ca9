package com.mathworks.toolbox.distcomp.auth.credentials.consumer.view;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.Choice;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.ChoiceInput;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.Input;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.PasswordInput;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.StringInput;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A view that seeks user interaction via Swing elements.
 */
public class GraphicalView implements AuthorizationView {

    private static final ResourceBundleUtilities sRes = ResourceBundleUtilities
            .getInstance(GraphicalView.class);

    private static final String COMP_NAME_OKAY = "okayButton";
    private static final String COMP_NAME_CANCEL = "cancelButton";
    private static final String COMP_NAME_BLURB = "blurbLabel";
    /**
     * Prefixes only. Each input appends its label resource key, and each radio button appends its
     * choice name, so every component gets its own name.
     */
    private static final String COMP_NAME_RADIO = "radioButton_";
    private static final String COMP_NAME_PASSWORD = "passwordField_";
    private static final String COMP_NAME_TEXTFIELD = "usernameField_";

    private final JFrame fParent;
    private final AuthorizationModelFactory fFactory;
    private final AuthorizationModelFactory.ModelSpec fSpec;

    private AuthorizationModel fModel;
    private MJDialog fDialog;

    /**
     * Only the OK action sets this to true. Each newly built dialog resets it, so an earlier
     * approval never carries over.
     */
    private boolean fApproved = false;
    private static final char[] EMPTY_PASSWORD = new char[0];

    /**
     * The dialog width is fixed. Resizing can change only the height.
     */
    private static final int UI_WIDTH = 375;
    private static final int UI_HEIGHT_ADJUSTMENT = 75;

    /**
     * Create a view that seeks user interaction via Swing elements.
     * 
     * @param parent Parent of the dialog that will be used to seek user interaction. Can be null.
     * @param factory Used to create the correct model for this view.
     * @param spec Specifies the model that the factory should create.
     */
    public GraphicalView(final JFrame parent, final AuthorizationModelFactory factory,
            final AuthorizationModelFactory.ModelSpec spec) {
        // The labelled block always runs, but the asserts inside it are checked only when
        // assertions are enabled.
        USE_ASSERTIONS : {
            assert factory != null : "factory must not be null.";
            assert spec != null : "spec must not be null.";
        }
        fParent = parent;
        fFactory = factory;
        fSpec = spec;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthorizationModel getModel() {
        return fModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApproved() {
        return fApproved;
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.auth.credentials.consumer.view.AuthorizationView#showDialog(java.lang.Throwable)
     */
    @Override
    public void showDialog(final Throwable previousProblem) {
        // The dialog is built and shown on the event dispatch thread, which edtShowDialog asserts.
        // Any failure, checked or not, is rethrown wrapped in a RuntimeException.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    edtShowDialog(previousProblem);
                }
            });
        } catch (final Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the AWT thread to create and display the dialog
     */
    private void edtShowDialog(Throwable previousProblem) {
        // Should only be called on the EDT
        assert SwingUtilities.isEventDispatchThread() : "This should only run on the AWT thread";

        // If the dialog is already open, don't open a new one
        if (fDialog != null && fDialog.isDisplayable()) {
            // Re-showing an existing dialog keeps its current model and approval state, and
            // previousProblem is not shown.
            fDialog.setVisible(true);
            return;
        }

        // Each new dialog gets a fresh model, so values entered in an earlier dialog do not carry
        // over.
        fModel = fFactory.createModel(fSpec);
        fApproved = false;
        // Every spec needs a matching "Dialog.Title.<spec>" resource.
        final String title = sRes.getString("Dialog.Title." + fSpec.toString());
        // The dialog is modal, so the final setVisible(true) blocks until the dialog is disposed.
        fDialog = new MJDialog(fParent, title, true);

        fDialog.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent event) {
                // Pins the width on every resize, so only the height follows the user.
                fDialog.setSize(new Dimension(UI_WIDTH, fDialog.getHeight()));
            }
        });

        fDialog.setName(fSpec.toString());
        // The close box goes through conditionalClose with fApproved left false, so it behaves
        // like Cancel and commits nothing.
        fDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        fDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                conditionalClose();
            }
        });

        final MJButton okayButton = new MJButton(new MJAbstractAction(sRes.getString("Dialog.Okay")) {
            public void actionPerformed(final ActionEvent e) {
                // Must be set before conditionalClose, which commits only when approved.
                fApproved = true;
                conditionalClose();
            }
        });
        okayButton.setName(COMP_NAME_OKAY);
        // Enter triggers OK, but only while validation keeps it enabled.
        fDialog.getRootPane().setDefaultButton(okayButton);

        final MJButton cancelButton = new MJButton(new MJAbstractAction(sRes.getString("Dialog.Cancel")) {
            public void actionPerformed(final ActionEvent e) {
                conditionalClose();
            }
        });
        cancelButton.setName(COMP_NAME_CANCEL);

        JComponent prefferedFocusComponent = null;

        // For laying out the inputs in the dialog
        final int inputRows = fModel.getInputs().size();
        final int inputColumns = 2;
        // One row per input: the label goes in column 0 and the input component in column 1.
        final JComponent[][] inputs = new JComponent[inputRows][inputColumns];

        // Iterate through the inputs
        if (fModel.getInputs().values().isEmpty()) {
            // With no inputs, focus goes to Cancel.
            prefferedFocusComponent = cancelButton;
        } else {
            int index = 0;
            // Rows follow the iteration order of the inputs map. The first input's component
            // receives the initial focus.
            for (final Input<?> input : fModel.getInputs().values()) {
                inputs[index][0] = createLabelComponent(input);
                inputs[index][1] = createInputComponent(input);
                if (prefferedFocusComponent == null) {
                    prefferedFocusComponent = inputs[index][1];
                }
                index++;
                // Listen to the input and enable / disable the okay button based on the input validity
                input.addChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        okayButton.setEnabled(validateInputs());
                    }
                });
            }
        }

        // Set the enablement of the okay button based on the initial input values
        okayButton.setEnabled(validateInputs());

        // Compile the blurb message
        final StringBuilder sb = new StringBuilder("<html>");
        if (previousProblem != null) {
            // The earlier failure's message is shown first, separated from the standard blurb by a
            // blank line.
            sb.append(previousProblem.getMessage()).append("<br/><br/>");
        }
        // HTML labels ignore plain newlines, so the resource text's line breaks become <br/>.
        sb.append(sRes.getString(fModel.getBlurbMessenger())
                      .replace("\n", "<br/>")).append("</html>");

        final MJLabel cannedBlurb = new MJLabel(sb.toString());
        cannedBlurb.setName(COMP_NAME_BLURB);

        // Place the blurb / label pairings and the buttons into an StyleGuide panel
        final AbstractStyleGuidePanel panel = new StyleGuidePanel();
        panel.addLine(cannedBlurb);
        if (inputRows > 0) {
            // Skipped when the model has no inputs, leaving only the blurb and the buttons.
            panel.addLine(inputs, 0, 1);
        }
        panel.addLine(new JPanel(), 8); // Managing the height of the dialog
        // The null first cell leaves an empty column ahead of the two buttons.
        panel.addLine(new JComponent[][] { { null, okayButton, cancelButton } }, 0, 0);

        // Lay out the components
        fDialog.setContentPane(panel);

        // Initial dialog layout (does not take into account the extra vertical wig room,
        // prevents dialog being displayed too small)
        fDialog.setMinimumSize(new Dimension(UI_WIDTH, (int) fDialog.getPreferredSize()
                .getHeight() + UI_HEIGHT_ADJUSTMENT));

        // Now the proper layout with extra vertical wig room added
        fDialog.setMaximumSize(new Dimension(UI_WIDTH, Integer.MAX_VALUE));
        // Preferred height plus 75 pixels. For example, a layout wanting 200 pixels gives a 375 by
        // 275 dialog.
        fDialog.setPreferredSize(new Dimension(UI_WIDTH, (int) fDialog.getPreferredSize()
                .getHeight() + UI_HEIGHT_ADJUSTMENT));
        // pack applies the preferred size just set.
        fDialog.pack();
        fDialog.setResizable(true);
        fDialog.setLocationRelativeTo(fParent);
        if (prefferedFocusComponent != null) {
            prefferedFocusComponent.requestFocusInWindow();
        }

        // Show(blocking method)
        fDialog.setVisible(true);
    }

    /**
     * Validate the inputs in the model
     * 
     * @return true if valid, else false
     */
    private boolean validateInputs() {
        try {
            // Only a ValidationException maps to false. Any other exception propagates.
            getModel().validateAllInputs();
        } catch (final AuthorizationModel.ValidationException e) {
            return false;
        }
        return true;
    }

    /**
     * Attempt to close the window, commit the model if approved.
     */
    private void conditionalClose() {
        // Reached only from the dialog's own buttons and close box, so the dialog is already
        // showing.
        assert fDialog != null && fDialog.isShowing() : "Dialog has not been shown yet.";

        if (fApproved) {
            // Committed before dispose and only on approval. Cancel and close leave the model
            // uncommitted.
            fModel.commit();
            fDialog.dispose();
        } else {
            fDialog.dispose();
        }
    }

    /**
     * From an Input, return the matching JComponent that can be eventually aligned with a label
     * 
     * @param input Input to create a JComponent for a view.
     * @return The input component.
     */
    private static JComponent createInputComponent(final Input<?> input) {
        if (input instanceof StringInput) {
            final StringInput stringInput = (StringInput) input;
            // A null model value shows as an empty field.
            final String startingValue = (stringInput.getValue() != null) ? stringInput.getValue() : "";

            final MJTextField field = new MJTextField();
            field.setName(COMP_NAME_TEXTFIELD + input.getLabelMessenger().getResourceKey());
            field.setText(startingValue);

            // Add a listener to the user input that updates the model
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    // The whole text is pushed on every edit, which in turn triggers revalidation
                    // through the input's change listeners.
                    stringInput.setValue(field.getText());
                }

                public void removeUpdate(final DocumentEvent e) {
                    stringInput.setValue(field.getText());
                }

                public void changedUpdate(final DocumentEvent e) {
                    stringInput.setValue(field.getText());
                }
            });

            return field;
        } else if (input instanceof PasswordInput) {
            final PasswordInput passwordInput = (PasswordInput) input;
            final char[] startingValue = (passwordInput.getValue() != null) ? passwordInput.getValue()
                                                                           : EMPTY_PASSWORD;

            final JPasswordField passwordField = new JPasswordField();
            passwordField.setName(COMP_NAME_PASSWORD + input.getLabelMessenger().getResourceKey());
            // The password is turned into a String only to seed the field.
            passwordField.setText(new String(startingValue));

            // Add a listener to the user input that updates the model
            passwordField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    // getPassword returns a new array on each call, so the model never shares the
                    // field's buffer.
                    passwordInput.setValue(passwordField.getPassword());
                }

                public void removeUpdate(final DocumentEvent e) {
                    passwordInput.setValue(passwordField.getPassword());
                }

                public void changedUpdate(final DocumentEvent e) {
                    passwordInput.setValue(passwordField.getPassword());
                }
            });

            return passwordField;
        } else if (input instanceof ChoiceInput) {

            final ButtonGroup group = new ButtonGroup();
            final ChoiceInput<Choice> choiceInput = castToChoiceInput(input);

            final AbstractStyleGuidePanel panel = new StyleGuideRelatedPanel();

            for (final Choice actionChoice : choiceInput.getAvailableChoices()) {
                // Every choice needs a "Remember.Graphical.Label.<choice>" resource.
                final MJRadioButton button = new MJRadioButton(sRes.getString("Remember.Graphical.Label."
                        + actionChoice.toString()));
                button.setName(COMP_NAME_RADIO + actionChoice.toString());
                // Match what the model has currently and default.
                if (actionChoice.equals(choiceInput.getValue())) {
                    button.setSelected(true);
                }
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The model changes only on a user click. The ButtonGroup keeps at most
                        // one button selected.
                        choiceInput.setValue(actionChoice);
                    }
                });
                group.add(button);
                panel.addLine(button);
            }

            panel.addLine(new JPanel(), 8); // Managing the height of the dialog

            return panel;
        } else {
            // With assertions off, an unknown input type yields a null cell in its row.
            assert false : "Input was of an unexpected type.";
            return null;
        }
    }

    /**
     * From an Input, return the matching JComponent that can be eventually aligned with a label
     * 
     * @param input Input to create a JComponent for a view.
     * @return The label component to be used with the input component.
     */
    private static JComponent createLabelComponent(final Input<?> input) {
        final MJLabel label = new MJLabel(sRes.getString(input.getLabelMessenger()) + ":");

        if (input instanceof ChoiceInput) {
            // Wraps the label with the same trailing spacer used by the radio panel, so the label
            // and the choices line up in height.
            AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
            panel.addLine(label);
            panel.addLine(new JPanel(), 8); // Managing the height of the dialog

            return panel;
        } else {
            return label;
        }
    }

    /**
     * Use this to get some somewhat readable code around the un-dynamic compiler
     * 
     * @param input The input that might be cast to a ChoiceInput
     * @return A ChoiceInput<Choice>
     * @throws ClassCastException When the input is not a ChoiceInput
     */
    @SuppressWarnings("unchecked")
    private static ChoiceInput<Choice> castToChoiceInput(final Input<?> input) {
        // Unchecked: any ChoiceInput is treated as holding Choice values. A non-ChoiceInput throws
        // ClassCastException here.
        return (ChoiceInput<Choice>) input;
    }
}
