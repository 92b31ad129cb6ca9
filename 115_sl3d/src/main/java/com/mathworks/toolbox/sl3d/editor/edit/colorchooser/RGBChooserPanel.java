package com.mathworks.toolbox.sl3d.editor.edit.colorchooser;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Color chooser panel that edits the red, green and blue components as VRML writes them: numbers
 * from 0 to 1.
 */
public class RGBChooserPanel extends AbstractColorChooserPanel implements ChangeListener {

    private static final String[] NAMES = {"Red", "Green", "Blue"};
    private final JSpinner[] fSpinners = new JSpinner[3];
    private boolean fUpdating = false;

    public String getDisplayName() {
        return "RGB";
    }

    public Icon getSmallDisplayIcon() {
        return null;
    }

    public Icon getLargeDisplayIcon() {
        return null;
    }

    protected void buildChooser() {
        setLayout(new GridLayout(3, 2, 4, 4));
        for (int i = 0; i < 3; i++) {
            fSpinners[i] = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.01));
            fSpinners[i].setName("RGB_" + NAMES[i] + "_Spinner");
            fSpinners[i].addChangeListener(this);
            add(new JLabel(NAMES[i]));
            add(fSpinners[i]);
        }
    }

    public void updateChooser() {
        float[] rgb = getColorFromModel().getRGBColorComponents(null);
        fUpdating = true;
        for (int i = 0; i < 3; i++)
            fSpinners[i].setValue(Math.round(rgb[i] * 100) / 100.0);
        fUpdating = false;
    }

    public void stateChanged(ChangeEvent e) {
        if (fUpdating)
            return;
        float[] rgb = new float[3];
        for (int i = 0; i < 3; i++)
            rgb[i] = ((Number)fSpinners[i].getValue()).floatValue();
        getColorSelectionModel().setSelectedColor(new Color(rgb[0], rgb[1], rgb[2]));
    }
}
