/*
 * Builds and runs a modal Swing dialog that collects credential inputs for an authorization model
 * and records whether the user approved them. showDialog hands the work to the event dispatch
 * thread and blocks until that work returns, rethrowing any Error or RuntimeException raised
 * there. Each prompt builds a fresh model from the factory and spec, creates one label and one
 * editor per model input, and keeps the model in step with the editors through document, action
 * and change listeners. Every input change revalidates the whole model to enable or disable the OK
 * button. Closing through OK commits the model before the dialog is disposed.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.Choice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.ChoiceInput;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.Input;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.PasswordInput;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.StringInput;
import com.mathworks.toolbox.distcomp.ui.AWTUtilities;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Graphical representation of authorization credentials view.
 */

public class GraphicalView implements AuthorizationView {
    /**
     * Resource lookup for all dialog text: the title, button labels, blurb, input labels and radio
     * button labels.
     */
    private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(GraphicalView.class);   

    /**
     * Names given to components with setName. The three prefixes ending in an underscore get a
     * resource key or choice name appended, so each component gets its own name.
     */
    private static final String COMP_NAME_OKAY = "okayButton";
    private static final String COMP_NAME_CANCEL = "cancelButton";
    private static final String COMP_NAME_BLURB = "blurbLabel";
    private static final String COMP_NAME_RADIO = "radioButton_";
    private static final String COMP_NAME_PASSWORD = "passwordField_";
    private static final String COMP_NAME_TEXTFIELD = "usernameField_";

    /**
     * Owner of the modal dialog and the component it is centred on; may be null.
     */
    private final JFrame fParent;
    private final AuthorizationModelFactory fFactory;
    private final AuthorizationModelFactory.ModelSpec fSpec;
    /**
     * Replaced on each newly built dialog, so getModel returns the model of the latest prompt, or
     * null before the first one.
     */
    private AuthorizationModel fModel;

    /**
     * Kept across calls so that a dialog that is still displayable is shown again rather than
     * built a second time.
     */
    private MJDialog fDialog;
    /**
     * Set only by the OK action and cleared when a new dialog is built; callers read it after the
     * modal dialog has returned.
     */
    private boolean fApproved = false;

    /**
     * Shared zero-length array used when a password input has no value yet, so the field starts
     * empty.
     */
    private static final char[] EMPTY_PASSWORD = new char[0];
    /**
     * Fixed dialog width, scaled for screen resolution; the resize listener holds the dialog to
     * this width.
     */
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(375);

    /**
     * Creates a Graphical View.
     * @param parent the parent frame of the dialog, or null.
     * @param modelFactory a non-null factory for use in creating the model of a
     * particular spec.
     * @param modelSpec a non-null spec of the model this view displays.
     */
    public GraphicalView(final JFrame parent, final AuthorizationModelFactory modelFactory,
            final AuthorizationModelFactory.ModelSpec modelSpec) {
        // These checks run only with assertions enabled; the parent alone may be null.
        assert modelFactory != null : "factory must not be null.";
        assert modelSpec != null : "spec must not be null.";
        fParent = parent;
        fFactory = modelFactory;
        fSpec = modelSpec;
    }

    /**
     * {@inheritDoc}
     */
    public AuthorizationModel getModel() {
        return fModel;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isApproved() {
        return fApproved;
    }

    /**
     * {@inheritDoc}
     */
    public void showDialog(final Throwable previousProblem) {
        // invokeAndWait blocks the caller until edtShowDialog returns. Because the dialog is
        // modal, that happens only after the user closes it, so isApproved and getModel hold the
        // outcome once showDialog returns.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    edtShowDialog(previousProblem);
                }
            });
        } catch (InterruptedException e) {
            // With assertions disabled, an interrupt while waiting is swallowed and showDialog
            // simply returns.
            assert false : "Did not expect an InterruptedException" + e.getMessage();
        } catch (ExecutionException e) {
            // Rethrow any cause.
            final Throwable cause = e.getCause();
            assert cause != null : "There must be a cause for the ExecutionException";
            // Runnable.run cannot throw checked exceptions, so the cause is expected to be
            // unchecked, and it is rethrown unwrapped on the calling thread.
            assert ((cause instanceof RuntimeException) || (cause instanceof Error)): "Cause must be either RuntimeException or Error";

            if (cause instanceof Error) {
                throw (Error)cause;
            }
            
            throw (RuntimeException)cause;
        }
    }

    /**
     * This must run on the Swing event thread for success, so don't invoke
     * directly.
     * 
     * @param previousProblem throwable or null if no previousProblem.
     */
    private void edtShowDialog(final Throwable previousProblem) {
        assert SwingUtilities.isEventDispatchThread() : "This should only run on the AWT thread";

        // This should never happen, but just in case, check again on EDT.
        if (fDialog != null && fDialog.isDisplayable()) {
            // Re-showing keeps the existing model and fApproved value; nothing is reset on this
            // path.
            fDialog.setVisible(true);
            return;
        }

        // Create another authorization model for every new user prompt
        fModel = fFactory.createModel(fSpec);

        // Reset state
        fApproved = false;

        // The title key is built from the spec's string form, so each spec needs its own
        // Dialog.Title entry.
        final String title = sRes.getString("Dialog.Title." + fSpec.toString());
        // The true flag makes the dialog modal, which is why the final setVisible call blocks.
        fDialog = new MJDialog(fParent, title, true);
        fDialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Ensure that only the height may be changed
                // by setting the width to the width we want.
                fDialog.setSize(new Dimension(UI_WIDTH, fDialog.getHeight()));
            }
        });
        fDialog.setName(fSpec.toString());
        // The window's close button goes through conditionalClose just like Cancel, so it commits
        // nothing unless fApproved is already set.
        fDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        fDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                conditionalClose();
            }
        });

        // OK sets fApproved before calling conditionalClose, and that flag is what makes the close
        // commit the model.
        final MJButton okayButton = new MJButton(new MJAbstractAction(sRes
                .getString("Dialog.Okay")) {
            public void actionPerformed(final ActionEvent e) {
                fApproved = true;
                conditionalClose();
            }
        });
        okayButton.setName(COMP_NAME_OKAY);
        // As the default button, OK is triggered by Enter, but only while validateInputs keeps it
        // enabled.
        fDialog.getRootPane().setDefaultButton(okayButton);

        final MJButton cancelButton = new MJButton(new MJAbstractAction(sRes
                .getString("Dialog.Cancel")) {
            public void actionPerformed(final ActionEvent e) {
               conditionalClose();
            }
        });
        cancelButton.setName(COMP_NAME_CANCEL);

        // Add all input components.
        JComponent toFocus = null;
        // Each row of components holds the label in column 0 and the editor in column 1, in the
        // iteration order of the model's input map.
        final int count = fModel.getInputs().size();
        final JComponent[][] components = new JComponent[count][2];
        // With no inputs, focus goes to Cancel; otherwise the first editor created takes focus.
        if (fModel.getInputs().values().isEmpty()) {
            toFocus = cancelButton;
        } else {
            int row = 0;
            for (final Input<?> input : fModel.getInputs().values()) {
                components[row][0] = createLabelComponent(input);
                components[row][1] = createInputComponent(input);
                if (toFocus == null) {
                    toFocus = components[row][1];
                }
                row++;

                // Each change revalidates every input, not only the one that changed, so OK stays
                // enabled only while the whole model passes validation.
                input.addChangeListener(new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent evt) {
                        okayButton.setEnabled(validateInputs());
                    }
                });
            }
        }

        // Sets the initial state of OK from the values the fresh model starts with, since no
        // change event has fired yet.
        okayButton.setEnabled(validateInputs());

        final StringBuilder blurbBuilder = new StringBuilder();

        // If an exception has been passed, then display it.
        if (previousProblem != null) {
            // A problem from an earlier attempt is shown above the blurb, separated from it by a
            // blank line.
            blurbBuilder.append(previousProblem.getLocalizedMessage()).append("\n\n");
        }

        // Append the standard blurb.
        blurbBuilder.append(sRes.getString(fModel.getBlurbMessenger()));

        final MJTextArea textArea = new MJTextArea(blurbBuilder.toString());
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        textArea.setName(COMP_NAME_BLURB);

        // Set the number of rows based on the number of wrapped lines.
        final int pixelWidth = ResolutionUtils.scaleSize(20); // Some room to breathe
        // The row count is the number of wrapped lines measured at the reduced width, plus
        // getLineCount() - 1, one extra row per newline in the text. For example, the text
        // "msg\n\nblurb" has a line count of 3, which adds 2 rows.
        textArea.setRows(countLines(textArea, UI_WIDTH - pixelWidth) + (textArea.getLineCount() - 1));

        final AbstractStyleGuidePanel panel = new StyleGuidePanel();
        panel.addLine(textArea, 8);
        
        // Add the input components.
        if (count > 0) {
            // The input grid is added only when the model has at least one input.
            panel.addLine(components, 0, 1);
        }
        
        // The null first cell leaves the leading cell of the button row empty.
        panel.addLine(new JComponent[][] { { null, okayButton, cancelButton} }, 0, 0);

        fDialog.setContentPane(panel);
        // pack sizes the dialog to its content; the resize listener then forces the width to
        // UI_WIDTH and keeps the packed height.
        fDialog.pack();
        fDialog.setResizable(true);
        fDialog.setLocationRelativeTo(fParent);

        // Set the initial focus correctly
        if (toFocus != null) {
            // Focus is requested before the dialog becomes visible, because setVisible does not
            // return until the dialog closes.
            toFocus.requestFocusInWindow();
        }

        fDialog.setVisible(true); // This is a modal dialog, so this does not return till we close it
    }

    /**
     * Counts the lines the text area's text takes when laid out textWidth pixels wide in the
     * area's font. A LineBreakMeasurer steps through the text one layout at a time, and each step
     * counts as one line.
     */
    @SuppressWarnings("unchecked")
    private static int countLines(final MJTextArea textArea, final float textWidth) {
        final AttributedString text = new AttributedString(textArea.getText());
        final FontRenderContext frc = textArea.getFontMetrics(textArea.getFont()).getFontRenderContext();
        final AttributedCharacterIterator charIterator = text.getIterator();
        final LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(charIterator, frc);
        lineMeasurer.setPosition(charIterator.getBeginIndex());

        int noLines = 0;
        while (lineMeasurer.getPosition() < charIterator.getEndIndex()) {
            lineMeasurer.nextLayout(textWidth);
            noLines++;
        }
        return noLines;
    }

    /**
     * Reports whether the current model passes validateAllInputs, turning a ValidationException
     * into false. It reads the model through getModel, so it checks the model of the dialog being
     * shown.
     */
    private boolean validateInputs()
    {
        try {
            getModel().validateAllInputs();
        } catch (final AuthorizationModel.ValidationException e) {
            return false;
        }

        return true;
    }

    /**
     * Common close path for OK, Cancel and the window close button. It commits the model only when
     * fApproved is set, then disposes the dialog in either case, which lets the blocking
     * setVisible in edtShowDialog return.
     */
    private void conditionalClose() {
        // Holds because this is reached only from listeners of a dialog that is on screen.
        assert fDialog != null && fDialog.isShowing() : "Dialog has not been shown yet.";
        if (fApproved) {
            // Commit and validate the model.
            fModel.commit();
            fDialog.dispose();
        } else {
            fDialog.dispose();
        }
    }

    /**
     * Builds the editor for one input and binds it to the model. Text and password fields push
     * their full contents into the input on every insert or remove. A choice input becomes a group
     * of radio buttons, one per available choice, and clicking a button sets that choice as the
     * value. Any other input type gets null.
     */
    @SuppressWarnings("serial")
    private static JComponent createInputComponent(final Input<?> input) {
        if (input instanceof StringInput) {
            final StringInput stringInput = (StringInput)input;
            // A null value is shown as an empty field.
            final String initialValue = (stringInput.getValue() != null) ? stringInput.getValue() : "";

            final JTextField field = new MJTextField();
            field.setName(COMP_NAME_TEXTFIELD + input.getLabelMessenger().getResourceKey());
            field.setText(initialValue);
            // The listener is added after setText, so the initial text is not written back into
            // the input.
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    stringInput.setValue(field.getText());
                }

                public void removeUpdate(final DocumentEvent e) {
                    stringInput.setValue(field.getText());
                }

                public void changedUpdate(final DocumentEvent e) {
                    // Plain text components don't fire these events.
                    stringInput.setValue(field.getText());
                }
            });
            return field;
        } else if (input instanceof PasswordInput) {
            final PasswordInput passwordInput = (PasswordInput)input;
            final char[] initialValue = (passwordInput.getValue() != null) ? passwordInput.getValue() : EMPTY_PASSWORD;

            final JPasswordField passwordField = new JPasswordField();
            passwordField.setName(COMP_NAME_PASSWORD + input.getLabelMessenger().getResourceKey());
            // Same binding as the text field, except the input always receives the field's full
            // contents as a char array.
            passwordField.setText(new String(initialValue));
            passwordField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    passwordInput.setValue(passwordField.getPassword());
                }

                public void removeUpdate(final DocumentEvent e) {
                    passwordInput.setValue(passwordField.getPassword());
                }

                public void changedUpdate(final DocumentEvent e) {
                    // Plain text components don't fire these events.
                    passwordInput.setValue(passwordField.getPassword());
                }
            });
            return passwordField;
        } else if (input instanceof ChoiceInput) {
            // Create a radio button group from the choices
            final ButtonGroup group = new ButtonGroup();
            final ChoiceInput<Choice> choiceInput = castToChoiceInput(input);

            final AbstractStyleGuidePanel panel = new StyleGuideRelatedPanel();

            for (final Choice actionChoice : choiceInput.getAvailableChoices()) {
                final MJRadioButton rb = new MJRadioButton(
                        sRes.getString("Remember.Graphical.Label." + actionChoice.toString()));
                rb.setName(COMP_NAME_RADIO + actionChoice.toString());
                // Only the button that matches the current value starts selected; if none matches,
                // no button is selected.
                if (actionChoice.equals(choiceInput.getValue())) {
                    rb.setSelected(true);
                }
                rb.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        choiceInput.setValue(actionChoice);
                    }
                });

                group.add(rb);

                panel.addLine(rb);
            }
            
            // Add an extra empty line so that the label aligns correctly.
            panel.addLine(new JPanel(), 8);

            return panel;
        } else {
            assert false : "Input was of an unexpected type.";
        }

        return null;
    }

    /**
     * Builds the label text from the input's label resource plus a colon. For a choice input, the
     * label is stacked with an empty line in a panel so that it lines up beside the radio button
     * column.
     */
    private static JComponent createLabelComponent(final Input<?> input) {
        final MJLabel label = new MJLabel(sRes.getString(input.getLabelMessenger()) + ":");

        if (input instanceof ChoiceInput) {
            final AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
            panel.addLine(label);

            // Add an extra empty line so that the radio buttons align correctly.
            panel.addLine(new JPanel(), 8);

            return panel;
        } else {
            return label;
        }        
    }

    /**
     * The cast to ChoiceInput<Choice> is unchecked; the type argument is not verified at runtime.
     */
    @SuppressWarnings("unchecked")
    private static ChoiceInput<Choice> castToChoiceInput(final Input<?> input) {
        // Callers have already checked the type with 'instanceof'.
        return (ChoiceInput<Choice>)input;
    }
}
