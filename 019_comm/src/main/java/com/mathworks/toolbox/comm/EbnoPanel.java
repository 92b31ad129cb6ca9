/*
 * Lays out a labeled Eb/N0 range text field followed by a dB unit label, and forwards the field's
 * text to a BEREstimator. Whenever focus leaves the field, its text goes to the estimator set by
 * setEstimator; nothing happens while none is set. setEbno instead writes to the field and to the
 * estimator passed in, which need not be the stored one.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.Box;

class EbnoPanel extends MJPanel {
    private final MJTextField textField = new MJTextField();
    private BEREstimator estimator;

    public EbnoPanel(ResourceBundle resources,
            Dimension separatorSize) {
        MJLabel label = new MJLabel(resources.getString("ebn0Range"));
        textField.setColumns(15);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(label);
        add(Box.createRigidArea(separatorSize));
        add(textField);
        add(Box.createRigidArea(separatorSize));
        add(new MJLabel(resources.getString("dB")));
        textField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {}

            public void focusLost(FocusEvent event) {
                // Focus can be lost before setEstimator has been called, so the null check skips
                // the update in that case.
                if (estimator != null) {
                    estimator.setEbno(textField.getText());
                }
            }
        });
    }

    public void setEstimator(BEREstimator estimator) {
        this.estimator = estimator;
    }

    public void setEbno(String newValue,
            BEREstimator estimator) {
        textField.setText(newValue);
        estimator.setEbno(newValue);
    }

    public void setTextFieldName(String name) {
        textField.setName(name);
    }

    public void focusOnTextField() {
        textField.requestFocusInWindow();
    }
}
