package com.mathworks.project.impl.settingsui;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/* Stand-in for the host's deployment project framework (StringWidget): the text editor of a text setting, one line
 * or an area of the given rows; each edit reaches the change listeners. */
public class StringWidget extends AbstractParamWidget<String> {
    private final JTextComponent fField;
    private final Component fComponent;

    /** A one-line editor of the setting. */
    public StringWidget(Param param, Project project) {
        this(param == null ? null : param.getKey(), null, 1, 0, false, true, param, project);
    }

    /** An editor of the given rows and columns (an area where there is more than one row, its lines wrapped as
     * asked), editable or not. */
    public StringWidget(String name, String toolTip, int rows, int columns, boolean wrapLines, boolean editable,
                        Param param, Project project) {
        if (rows > 1) {
            JTextArea area = new JTextArea(rows, columns);
            area.setLineWrap(wrapLines);
            area.setWrapStyleWord(wrapLines);
            fField = area;
            fComponent = new JScrollPane(area);
        } else {
            fField = createLineField(columns);
            fComponent = fField;
        }
        fField.setName(name);
        fField.setToolTipText(toolTip);
        fField.setEditable(editable);
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void removeUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** The one-line field. */
    protected JTextField createLineField(int columns) {
        return new JTextField(columns);
    }

    public JTextComponent getField() {
        return fField;
    }

    public void setData(String data) {
        fField.setText(data == null ? "" : data);
    }

    public String getData() {
        return fField.getText();
    }

    public Component getComponent() {
        return fComponent;
    }
}
