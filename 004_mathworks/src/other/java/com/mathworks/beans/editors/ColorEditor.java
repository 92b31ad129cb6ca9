package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * This editor manages editing Color values. Objects of type Color will be displayed
 * in the Property Editor sheet as swatches of the color with a color picker panel
 * that allows users to edit the property as a set of RGB values.
 */
public class ColorEditor extends MWPropertyEditorSupport {

    //
    // Icon Management
    //
    private static Image sIcon = null;

    /**
     * The picker is created on first use and reused by later getCustomEditor and apply calls.
     */
    private ColorPicker fPicker = null;

    /**
     * Used to indicate that a color can be rendered as a swatch for greater
     * visual distinction.
     * 
     * @return true
     */
    public boolean isPaintable() {
        return true;
    }

    /**
     * Paints a small swatch of the object color
     * 
     * @param gfx The graphics where the rectangle representing the object will be painted.
     * @param box
     *        The bounding box of the rectangle
     */
    public void paintValue(Graphics gfx, Rectangle box) {
        // The box is copied so that shrinking it does not change the caller's rectangle.
        Rectangle r = new Rectangle(box);

        // Get the selected color
        Color c = (Color) getValue();

        // Shrink the bounding box so we're not painting to its edges
        r.grow(-3, -2);

        // Don't let the rect get too wide
        if (r.width > 60) {
            // Capping the width keeps the swatch small in wide cells.
            r.width = 60;
        }

        // Paint swatch 1 pixel inside the bounding box
        if (c != null) {
            // A null value paints nothing. The fill is 1 px inside a black border, and the dark
            // gray shadow lines lie just right of and below the border, e.g. width 60 puts the
            // border at x..x+59 and the shadow at x+60.
            gfx.setColor(c);
            gfx.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            gfx.setColor(Color.black);
            gfx.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            gfx.setColor(Color.darkGray);
            gfx.drawLine(r.x + 1, r.y + r.height, r.x + r.width, r.y + r.height);
            gfx.drawLine(r.x + r.width, r.y + r.height, r.x + r.width, r.y + 1);
        }

    }

    /**
     * Used to indicate that a color custom editor is available.
     * 
     * @return true
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Returns a color picker initialized with the current color, or black if
     * there is none.
     * 
     * @return A color editing component
     */
    public Component getCustomEditor() {
        // Create the picker
        if (fPicker == null) {
            fPicker = new ColorPicker(0, 0, 0, 255);
        }

        // Set the values
        Color currentColor = (Color) getValue();
        // Each call resets both the selected and initial colors from the current value, so
        // unapplied picker edits are discarded. A null value is edited as black.
        if (currentColor == null) {
            currentColor = Color.black;
        }

        // Set the selected color
        fPicker.setSelectedColor(currentColor.getRed(), currentColor.getGreen(), currentColor
            .getBlue());

        // Set the initial color
        fPicker.setInitialColor(currentColor.getRed(), currentColor.getGreen(), currentColor
            .getBlue());

        // Return the picker
        return fPicker;

    }

    /**
     * Returns an icon that is representative of this class.
     * 
     * @return An icon that represents the property visually.
     */
    public Image getIcon() {
        // The icon is loaded once and shared by all instances.
        if (sIcon == null) {
            sIcon = new MWImageResource("/com/mathworks/beans/editors/resources/ColorIcon.gif")
                .getImage();
        }
        return sIcon;
    }

    /**
     * Used by full-window editors to determine if they support applying
     * changes.
     * 
     * @return Always true.
     */
    public boolean canApply() {
        return true;
    }

    /**
     * Applies the color selected in the picker as the new value.
     */
    public void apply() {
        // Called before any custom editor was requested, this keeps the value as it is.
        setValue(fPicker != null ? fPicker.getSelectedColor() : getValue());
    }

}
