package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/* Stand-in for the host's source-control link library (not in any part): a form with one labelled
   field per input of the model (a password field for secrets), which writes each edit to the model. */
public class InputDataForm {

    private final JPanel fPanel = new JPanel(new GridBagLayout());

    @SuppressWarnings({"unchecked", "rawtypes"})
    public InputDataForm(final InputDataModel model) {
        fPanel.setOpaque(false);
        int row = 0;
        for (final InputData key : model.getKeys()) {
            final boolean secret = key.getType() == char[].class;
            final JTextField field = secret ? new JPasswordField(24) : new JTextField(24);
            field.setName(key.getName());
            final Object value = model.getInformation(key);
            if (value instanceof char[]) {
                field.setText(new String((char[]) value));
            } else if (value != null) {
                field.setText(value.toString());
            }
            field.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    update();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    update();
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    update();
                }

                private void update() {
                    model.setInformation(key, secret ? ((JPasswordField) field).getPassword() : field.getText());
                }
            });
            final JLabel label = new JLabel(key.getName());
            label.setLabelFor(field);
            fPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));
            fPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
            row++;
        }
    }

    public JComponent getComponent() {
        return fPanel;
    }
}
