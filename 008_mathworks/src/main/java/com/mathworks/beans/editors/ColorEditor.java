package com.mathworks.beans.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class ColorEditor extends MWPropertyEditorSupport {
    private static Image sIcon = null;

    private ColorPicker fPicker = null;


    public ColorEditor() {
        super();
    }

    /**
     * How the color is drawn in the inline editor.
     */
    public boolean isPaintable() {
        return true;
    }

    public void paintValue(Graphics g, Rectangle box) {
        final Rectangle r = new Rectangle(box);
        final Color col = (Color) getValue();
        // Insets the swatch 3 pixels horizontally and 2 vertically, and limits it to 60 pixels
        // wide.
        r.grow(-3, -2);
        if (r.width > 60) {
            r.width = 60;
        }

        // A null colour paints nothing.
        if (col != null) {
            g.setColor(col);
            // The fill sits inside a 1-pixel black border. The dark grey lines just past the
            // bottom and right edges act as a shadow.
            g.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            g.setColor(Color.black);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g.setColor(Color.darkGray);
            g.drawLine(r.x + 1, r.y + r.height, r.x + r.width, r.y + r.height);
            g.drawLine(r.x + r.width, r.y + r.height, r.x + r.width, r.y + 1);
        }
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        if (fPicker == null) {
            // Created once and reused on later calls.
            fPicker = new ColorPicker(0, 0, 0, 255);
        }
        Color c = ((Color) getValue());
        // A null value is edited as black.
        if (c == null) {
            c = Color.black;
        }
        // Both the selected and the initial colour are reset to the current value each time the
        // editor is requested.
        fPicker.setSelectedColor(c.getRed(), c.getGreen(), c.getBlue());
        fPicker.setInitialColor(c.getRed(), c.getGreen(), c.getBlue());
        return fPicker;
    }


    /** Return the right icon for color */
    public Image getIcon() {
        if (sIcon == null) {
            sIcon =
                new ImageIcon(getClass().getResource("resources/ColorIcon.gif"))
                    .getImage();
        }
        return sIcon;
    }

    /** Editor can be applied without exiting */
    public boolean canApply() {
        return true;
    }


    /** Accept changes and update */
    public void apply() {
        // If apply is called before getCustomEditor has ever run, the value stays as it is.
        setValue(fPicker != null ? (Object) fPicker.getSelectedColor() : getValue());
    }
}// END class ColorEditor
