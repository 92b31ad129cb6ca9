package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * A button that shows a color and lets the user choose another one, or one of the named choices
 * its option offers beside the color chooser (the name is then the value, shown as no color).
 * Choosing sets the value and tells the action listeners, with the picker as the event source.
 */
public class ColorPicker extends MJButton {
    /** Options: which named choices the picker offers beside a color (see NAMES). */
    public static final int NO_OPTIONS = 0;
    public static final int MARKER = 1;
    public static final int NONE = 2;
    public static final int SURFACE_AND_PATCH = 3;
    public static final int SURFACE_FACECOLOR = 4;
    public static final int FUNCTION_SURFACE_FACECOLOR = 5;
    /** Icons: what the button shows besides the color. */
    public static final int NO_ICON = 0;
    public static final int FILL_ICON = 1;
    public static final int LINE_ICON = 2;
    public static final int TEXT_ICON = 3;

    private static final int SWATCH = 12;
    /** The named choices of each option, as the property panels' values take them. */
    private static final String[][] NAMES = { {}, { "none", "auto" }, { "none" }, { "none", "flat", "interp" },
            { "none", "flat", "interp", "texturemap" }, { "none", "flat", "interp" } };

    private final EventListenerList fPickerListeners = new EventListenerList();
    private final String fTitle;
    private Object fValue = Color.black;

    public ColorPicker(final int options, int icon, String title) {
        fTitle = title;
        setIcon(new Swatch());
        super.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final JColorChooser chooser = new JColorChooser(fValue instanceof Color ? (Color) fValue : Color.white);
                final Object[] picked = new Object[1];
                final JDialog dialog = JColorChooser.createDialog(ColorPicker.this, fTitle, true, chooser,
                        ok -> picked[0] = chooser.getColor(), null);
                if (options > 0 && options < NAMES.length) {
                    JPanel names = new JPanel(new FlowLayout(FlowLayout.LEFT));
                    for (final String name : NAMES[options]) {
                        JButton button = new JButton(name);
                        button.addActionListener(choice -> {
                            picked[0] = name;
                            dialog.setVisible(false);
                        });
                        names.add(button);
                    }
                    dialog.getContentPane().add(names, BorderLayout.NORTH);
                    dialog.pack();
                }
                dialog.setVisible(true);
                dialog.dispose();
                Object chosen = picked[0];
                if (chosen != null) {
                    setValue(chosen);
                    fireColorAction();
                }
            }
        });
    }

    public Object getValue() {
        return fValue;
    }

    /** A value that is no Color (null for mixed values or a named style, or a name) shows as no color. */
    public void setValue(Object value) {
        fValue = value;
        repaint();
    }

    /** Shows the value; the listeners hear nothing of it (nor of setValue). */
    public void setValueWithoutEvents(Object value) {
        setValue(value);
    }

    /** The listeners hear of a newly chosen color, not of presses of the button. */
    public void addActionListener(ActionListener listener) {
        fPickerListeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        fPickerListeners.remove(ActionListener.class, listener);
    }

    private void fireColorAction() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color");
        ActionListener[] listeners = fPickerListeners.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].actionPerformed(event);
        }
    }

    private class Swatch implements Icon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (fValue instanceof Color || !c.isEnabled()) {
                g.setColor(c.isEnabled() ? (Color) fValue : Color.lightGray);
                g.fillRect(x, y, SWATCH, SWATCH);
            }
            g.setColor(Color.darkGray);
            g.drawRect(x, y, SWATCH - 1, SWATCH - 1);
        }

        public int getIconWidth() {
            return SWATCH;
        }

        public int getIconHeight() {
            return SWATCH;
        }
    }
}
