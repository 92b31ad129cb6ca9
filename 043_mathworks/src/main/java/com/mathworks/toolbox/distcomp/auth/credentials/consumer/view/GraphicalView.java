package com.mathworks.toolbox.distcomp.auth.credentials.consumer.view;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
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
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.View;

/**
 * {@code GraphicalView} provides a modal {@link MJDialog} for displaying
 * the {@link AuthorizationModel} to the user. One input component is shown
 * for each {@link Input} of the model created from the passed
 * {@code ModelSpec}; the model is committed when the user approves the dialog.
 * 
 */
public class GraphicalView implements AuthorizationView {

  private final static ResourceBundleUtilities sRes =
      ResourceBundleUtilities.getInstance(GraphicalView.class);
  private final static String COMP_NAME_OKAY = "okayButton";
  private final static String COMP_NAME_CANCEL = "cancelButton";
  private final static String COMP_NAME_BLURB = "blurbLabel";
  private final static String COMP_NAME_RADIO = "radioButton_";
  private final static String COMP_NAME_TEXTFIELD = "usernameField_";
  private final static String COMP_NAME_PASSWORD = "passwordField_";
  /**
   * The input width comes from measuring a text field holding 27 characters of sample text.
   * Because this runs at class load, loading GraphicalView creates a Swing component.
   */
  private final static Dimension PREFERRED_INPUT_SIZE = new MJTextField(
      "012345678901234567890123456").getPreferredSize();
  private final JFrame fParent;
  private final AuthorizationModelFactory fFactory;
  private final AuthorizationModelFactory.ModelSpec fSpec;

  private AuthorizationModel fModel;
  private MJDialog fDialog;
  private boolean fApproved = false;

  /**
   * Shared zero-length value for a password input that has no value yet.
   */
  private static final char[] EMPTY_PASSWORD = new char[0];

  /**
   * Instantiates a new {@code GraphicalView} with the dependecy injection
   * artefacts.
   * 
   * @param parent
   *          {@link JFrame} parent of the dialog
   * @param factory
   *          {@link AuthorizationModelFactory} (<code>null</code> not allowed)
   * @param spec
   *          {@link AuthorizationModelFactory.ModelSpec}(<code>null</code> not allowed)
   * @throws AssertionError
   *           if the <code>factory</code> or <code>spec</code> are
   *           <code>null</code>
   */
  public GraphicalView(final JFrame parent,
      final AuthorizationModelFactory factory,
      final AuthorizationModelFactory.ModelSpec spec) {
    assert factory != null : "factory must not be null.";
    assert spec != null : "spec must not be null.";

    fParent = parent;
    fFactory = factory;
    fSpec = spec;
  }

  @Override
  public AuthorizationModel getModel() {
    return fModel;
  }

  @Override
  public boolean isApproved() {
    return fApproved;
  }

  @Override
  public void showDialog(final Throwable t) {
    // A dialog that is still displayable has only been hidden, not disposed, so it is shown again
    // with its existing model and approval state, and t is ignored. conditionalClose() always
    // disposes the dialog, so after a normal close this branch is skipped.
    if (fDialog != null && fDialog.isDisplayable()) {
      fDialog.setVisible(true);
      return;
    }

    // Every newly built dialog starts from a fresh model and an unapproved state.
    fModel = fFactory.createModel(fSpec);
    fApproved = false;

    // The resource bundle needs a "Dialog.Title." entry for each spec's string form.
    final String title = sRes.getString("Dialog.Title." + fSpec.toString());
    fDialog = new MJDialog(fParent, title, true);
    fDialog.setName(fSpec.toString());
    // Closing through the window frame goes through conditionalClose() like Cancel, so the model
    // is committed only if approval was already set.
    fDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    fDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        conditionalClose();
      }
    });

    final MJButton okayButton = new MJButton(
        new MJAbstractAction(sRes.getString("Dialog.Okay")) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // Must be set before conditionalClose(), which commits only when approved.
            fApproved = true;
            conditionalClose();
          }
        });

    okayButton.setName(COMP_NAME_OKAY);

    // Pressing Enter activates Okay, but only while validation keeps it enabled.
    fDialog.getRootPane().setDefaultButton(okayButton);

    final MJButton cancelButton = new MJButton(
        new MJAbstractAction(sRes.getString("Dialog.Cancel")) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            conditionalClose();
          }
        });

    cancelButton.setName(COMP_NAME_CANCEL);

    // Build a two column form with the input labels on the left and the
    // input components on the right.
    final MJPanel formPanel = new MJPanel();
    // Right-aligned labels, a 4dlu gap, then left-aligned input components.
    final FormLayout layout = new FormLayout("right:pref, 4dlu, left:pref", "");
    final DefaultFormBuilder builder = new DefaultFormBuilder(layout, formPanel);
    builder.setAlignment(CellConstraints.CENTER,
        CellConstraints.DEFAULT);

    JComponent componentToFocus = null;

    // With no inputs, only Cancel makes sense as a focus target.
    if (fModel.getInputs().values().isEmpty()) {
      // Focus on the Cancel button if there are no inputs.
      componentToFocus = cancelButton;
    } else {
      for (final Input< ? > input : fModel.getInputs().values()) {
        // Only text and password fields return a focus target. If the inputs are only choices,
        // nothing is focused.
        final JComponent fieldToFocus = addInputComponent(builder, input);
        if (componentToFocus == null) {
          componentToFocus = fieldToFocus;
        }
        // Okay is enabled again whenever any input change makes the whole model valid.
        input.addChangeListener(new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent evt) {
            okayButton.setEnabled(validateInputs());
          }
        });
      }
    }

    // Sets the initial state before any edit, so pre-filled valid values enable Okay at once.
    okayButton.setEnabled(validateInputs());

    // Make sure we don't have an indeterminate form panel size. There is no
    // more content coming so we can fix the maximumSize.
    formPanel.doLayout();
    formPanel.setMaximumSize(formPanel.getPreferredSize());

    final StringBuilder messageBuilder = new StringBuilder("<html>");

    if (t != null) {
      messageBuilder.append(t.getMessage()).append("<br/><br/>");
    }

    // The HTML label ignores plain newlines, so they are turned into line breaks.
    messageBuilder.append(sRes.getString(fModel.getBlurbMessenger()).replace("\n",
        "<br/>")).append("</html>");

    // Wrap the blurb at the larger of a fraction more than the text box width
    // and the width of the form panel, by sizing its HTML view at layout time.
    final MJLabel blurbLabel = new MJLabel(messageBuilder.toString()) {
      @Override
      public Dimension getPreferredSize() {
        final View html = (View) getClientProperty("html");
        if (html != null) {
          // A height of 0 lets the HTML view work out its own height for this width. For example,
          // with a 200 px input width and a 250 px form, the blurb wraps at 300 px.
          html.setSize((float) Math.max(1.5 * PREFERRED_INPUT_SIZE.width,
              formPanel.getPreferredSize().width), 0f);
        }
        return super.getPreferredSize();
      }
    };

    blurbLabel.setName(COMP_NAME_BLURB);

    final AbstractStyleGuidePanel contentPane = new StyleGuidePanel();

    contentPane.addLine(blurbLabel);
    contentPane.addLine(formPanel, 8);
    contentPane.addLine(new JComponent[][] { {null, okayButton, cancelButton},
        }, 0, 0);

    fDialog.setContentPane(contentPane);
    fDialog.setResizable(false);
    // Packing first gives the dialog its final size, so it can be centred over the parent
    // correctly.
    fDialog.pack();
    fDialog.setLocationRelativeTo(fParent);
    // Focus is requested before setVisible(), because the modal call blocks until the dialog
    // closes.
    if (componentToFocus != null) {
      componentToFocus.requestFocusInWindow();
    }

    fDialog.setVisible(true);
  }

  /**
   * Checks the current model for complete and consistent inputs.
   * 
   * @return <code>true</code> if the current inputs are complete and
   *         consistent.
   */
  private boolean validateInputs() {
    try {
      getModel().validateAllInputs();
      return true;
    } catch (final AuthorizationModel.ValidationException e) {
      return false;
    }
  }

  private void conditionalClose() {
    // The model is committed only on approval. The dialog is disposed either way, so the next
    // showDialog() builds a new dialog and a new model.
    assert fDialog != null && fDialog.isShowing() : "Dialog has not been shown yet.";

    if (fApproved) {
      fModel.commit();
      fDialog.dispose();
      return;
    }

    fDialog.dispose();
  }

  /**
   * Add a component for inputs to a form panel.
   * 
   * @param builder
   *          DefaultFormBuilder.
   * @param input
   *          Item to input
   * @return {@code JComponent} to focus on.
   */
  private static JComponent addInputComponent(DefaultFormBuilder builder,
      final Input< ? > input) {
    builder.append(sRes.getString(input.getLabelMessenger()) + ":");
    if (input instanceof StringInput) {
      final StringInput stringInput = (StringInput) input;
      final String initialValue = stringInput.getValue() != null ? stringInput.getValue() : "";

      final JTextField field = new MJTextField();

      field.setName(COMP_NAME_TEXTFIELD
          + input.getLabelMessenger().getResourceKey());
      field.setPreferredSize(PREFERRED_INPUT_SIZE);
      field.setMaximumSize(PREFERRED_INPUT_SIZE);
      field.setText(initialValue);
      field.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          // Every edit is pushed into the input straight away, which triggers the change listener
          // that re-validates the form.
          stringInput.setValue(field.getText());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          stringInput.setValue(field.getText());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          stringInput.setValue(field.getText());
        }
      });

      builder.append(field);
      builder.nextLine();

      // Text fields are offered as the initial focus target.
      return field;

    } else if (input instanceof PasswordInput) {
      final PasswordInput passwordInput = (PasswordInput) input;
      final char[] initialValue = passwordInput.getValue() != null ? passwordInput.getValue() : EMPTY_PASSWORD;

      final JPasswordField field = new JPasswordField();

      field.setName(COMP_NAME_PASSWORD
          + input.getLabelMessenger().getResourceKey());
      field.setPreferredSize(PREFERRED_INPUT_SIZE);
      field.setMaximumSize(PREFERRED_INPUT_SIZE);
      field.setText(new String(initialValue));
      field.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          // getPassword() returns a new array on each call, so the input is given a fresh copy on
          // every edit.
          passwordInput.setValue(field.getPassword());
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          passwordInput.setValue(field.getPassword());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          passwordInput.setValue(field.getPassword());
        }
      });

      builder.append(field);
      builder.nextLine();

      return field;

    } else if (input instanceof ChoiceInput) {
      final ButtonGroup group = new ButtonGroup();
      final ChoiceInput<Choice> choiceInput = castToChoiceInput(input);

      for (final Choice actionChoice : (List<Choice>) choiceInput.getAvailableChoices()) {

        // Create a corresponding radio button.
        final MJRadioButton button = new MJRadioButton(sRes.getString(
            "Remember.Graphical.Label." + actionChoice.toString()));

        button.setName(COMP_NAME_RADIO + actionChoice.toString());

        // Select the current choice.
        if (actionChoice.equals(choiceInput.getValue())) {
          // If the current value matches no available choice, no button starts out selected.
          button.setSelected(true);
        }

        // Update the input when the button is chosen.
        button.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent e) {
            choiceInput.setValue(actionChoice);
          }
        });

        group.add(button);

        // Leave the label column empty on every line after the first.
        if (builder.getColumn() == 1) {
          builder.append("");
        }
        builder.append(button);

        builder.nextLine();
      }

      return null;
    }

    // An unknown input type still leaves its label in the form, with no component beside it. The
    // assertion fires only when assertions are enabled.
    assert false : "Input was of an unexpected type.";

    return null;
  }

  @SuppressWarnings("unchecked")
  private static ChoiceInput<Choice> castToChoiceInput(final Input< ? > input) {
    return (ChoiceInput<Choice>) input;
  }

}
