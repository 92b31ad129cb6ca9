package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import com.jidesoft.swing.JideSplitButton;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.combobox.JideColorSplitButton, which no registry
 * serves (jide-oss on Maven Central has the split button it builds on, not this one). Called members
 * only, written from the brushing mode button: a split button that holds the colour last chosen and
 * tells listeners of the "selectedColor" property when it changes. Its drop-down offers a few colours
 * as swatches; the one chosen becomes the selected colour, which the button shows as a bar across the
 * foot of its icon.
 */
public class JideColorSplitButton extends JideSplitButton {
    private Color _selectedColor;
    private Color _lastSelectedColor;

    private static final Color[] COLORS = { Color.red, Color.orange, Color.yellow, Color.green, Color.cyan,
            Color.blue, Color.magenta, Color.black };

    public JideColorSplitButton(final Icon icon) {
        super(icon);
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                icon.paintIcon(c, g, x, y);
                if (_selectedColor != null) {
                    g.setColor(_selectedColor);
                    g.fillRect(x, y + icon.getIconHeight() - 4, icon.getIconWidth(), 4);
                }
            }

            public int getIconWidth() {
                return icon.getIconWidth();
            }

            public int getIconHeight() {
                return icon.getIconHeight();
            }
        });
        for (final Color color : COLORS) {
            JMenuItem item = new JMenuItem(new Icon() {
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    g.setColor(color);
                    g.fillRect(x, y, 12, 12);
                    g.setColor(Color.gray);
                    g.drawRect(x, y, 11, 11);
                }

                public int getIconWidth() {
                    return 12;
                }

                public int getIconHeight() {
                    return 12;
                }
            });
            item.addActionListener(e -> setSelectedColor(color));
            add(item);
        }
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
