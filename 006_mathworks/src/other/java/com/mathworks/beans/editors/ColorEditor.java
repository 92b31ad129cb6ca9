/*
 * Property editor for a Color value that paints a small swatch and offers a ColorPicker as its
 * custom editor. The picker is created on the first getCustomEditor call and reused after that,
 * and each call loads the current value into it. apply later copies the picker's selected color
 * back as the value. The icon is a static image loaded on first request.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class ColorEditor extends MWPropertyEditorSupport {
    //
    // Instance variable
    //
    private ColorPicker fPicker = null;

    /***
     * Class variables
     */
    private static Image sIcon = null;

    public boolean isPaintable() {
        return true;
    }  

    public void paintValue(Graphics g, Rectangle rect) {
        Rectangle r = new Rectangle(rect);
        Color c = (Color)getValue();
        // For example, a 100 by 20 cell shrinks by 3 on each side and 2 at top and bottom to 94 by
        // 16, then is capped to 60 by 16.
        r.grow(-3, -2);
        // Cap the swatch width and draw it with a drop shadow
        if (r.width > 60) r.width = 60;
        // A null value paints nothing.
        if (c != null) { 
            g.setColor(c);
            g.fillRect(r.x+1, r.y+1, r.width-2, r.height-2);
            g.setColor(Color.black);
            g.drawRect(r.x, r.y, r.width-1, r.height-1);
            g.setColor(Color.darkGray);
            // The two dark gray lines lie one pixel below and to the right of the black border,
            // forming the shadow.
            g.drawLine(r.x+1, r.y+r.height, r.x+r.width, r.y+r.height);
            g.drawLine(r.x+r.width, r.y+r.height, r.x+r.width, r.y+1);
        }
    }  

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        if (fPicker == null) {
            fPicker = new ColorPicker(0, 0, 0, 255);
        }
        Color c = (Color)getValue();
        // A null value is shown as black. Both the selected and initial colors of the reused
        // picker are reset to the value on every call.
        if (c == null) {
            c = Color.black;
        }
        fPicker.setSelectedColor(c.getRed(), c.getGreen(), c.getBlue());
        fPicker.setInitialColor(c.getRed(), c.getGreen(), c.getBlue());
        return fPicker;
    }
    
    public Image getIcon() {
	// Loaded once and shared by all instances through the static field.
	if (sIcon == null) {
	    final String RES_PATH = "/com/mathworks/beans/editors/resources/ColorIcon.gif";
	    MWImageResource ir = new MWImageResource(RES_PATH);
	    sIcon = ir.getImage();
	}
	return sIcon;
    }
    
    // Delegate Apply Responsibility to color picker
    public boolean canApply() {
        return true;
    }

    public void apply() {
        // If the custom editor was never requested, apply keeps the value as it is.
        setValue((fPicker != null) ? fPicker.getSelectedColor() : getValue());
    }
}
