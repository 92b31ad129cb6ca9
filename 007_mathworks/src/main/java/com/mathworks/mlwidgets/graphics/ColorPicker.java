package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.event.EventListenerList;

/**
 * A button that shows a color and lets the user choose another one. Choosing a color sets the
 * value and tells the action listeners, with the picker as the event source.
 */
public class ColorPicker extends MJButton {
    /** Options: which extra choices the picker offers (none in this picker). */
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

    private final EventListenerList fPickerListeners = new EventListenerList();
    private final String fTitle;
    private Color fValue = Color.black;

    public ColorPicker(int options, int icon, String title) {
        fTitle = title;
        setIcon(new Swatch());
        super.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(ColorPicker.this, fTitle, fValue);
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

    public void setValue(Object value) {
        if (value instanceof Color) {
            fValue = (Color) value;
            repaint();
        }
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
            g.setColor(c.isEnabled() ? fValue : Color.lightGray);
            g.fillRect(x, y, SWATCH, SWATCH);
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
