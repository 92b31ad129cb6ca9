package com.jidesoft.combobox;

import java.awt.Color;

import javax.swing.Icon;

import com.jidesoft.swing.JideSplitButton;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.combobox.JideColorSplitButton, which no registry
 * serves (jide-oss on Maven Central has the split button it builds on, not this one). Called members
 * only, written from the brushing mode button: a split button that holds the colour last chosen and
 * tells listeners of the "selectedColor" property when it changes.
 */
public class JideColorSplitButton extends JideSplitButton {
    private Color _selectedColor;
    private Color _lastSelectedColor;

    public JideColorSplitButton(Icon icon) {
        super(icon);
    }

    public Color getSelectedColor() {
        return _selectedColor;
    }

    public void setSelectedColor(Color color) {
        Color old = _selectedColor;
        _selectedColor = color;
        firePropertyChange("selectedColor", old, color);
        repaint();
    }

    public Color getLastSelectedColor() {
        return _lastSelectedColor;
    }

    public void setLastSelectedColor(Color color) {
        _lastSelectedColor = color;
    }
}
