package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.mlwidgets.graphics.ColorPicker;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.event.CellEditorListener;

/**
 * Control for properties that take a Color.
 **/

public class ColorControl extends PropertyControl {
    //
    // Protected data
    //
    protected ColorPicker fColor;

    /**
     * Constructor for alternate color picker control.
     * @param property The property whose value we should edit.
     * @param cellListener The object to notify when editing stops.
     * @param kMaxRecentColors the maximum number of recently used colors.
     * @param kCellWidthInPixels the cell width value in pixels.
     */
    public ColorControl(String property, CellEditorListener cellListener, int kMaxRecentColors, 
            int kCellWidthInPixels, String customColorText, String helpString) {
        super(property, cellListener);
        // constructorHelper must run first, because it creates fColor and the next line reads its
        // preferred size.
        constructorHelper(kMaxRecentColors, kCellWidthInPixels, customColorText);
        // Caps the control at the picker's preferred size so a layout cannot stretch it.
        setMaximumSize(new Dimension(fColor.getPreferredSize().width, fColor.getPreferredSize().height));
        // For example, helpString "axes" and property "Color" give the name "axes.Color".
        fColor.setName(helpString + "." + property);
    }

    private void constructorHelper(int kMaxRecentColors, int kCellWidthInPixels, 
            String customColorText) {
        fColor = new ColorPicker(kMaxRecentColors, kCellWidthInPixels, customColorText);
        setCustomEditor(fColor);
    }

    /**
     * Return the name of this component.
     */
    public String getName(){
        // fColor is null until constructorHelper runs, so a call made while the superclass
        // constructor is still running returns null.
        if (fColor != null){
            return fColor.getName()+"."+this.getClass().getSimpleName();
        }
        return null; 
    }

    public void addEditStoppedSupport() {
        fColor.addActionListener(action);
    }
    //
    // Abstract class implementations
    //
    public void setDisplayedValue(Object value) {
        // Compared by identity with the shared sentinel. Mixed selections show an empty picker.
        if (value == PropertyControl.MIXED_VALUES) {
            // The WithoutEvents setters show a value without reporting it as a user edit.
            fColor.setValueWithoutEvents(null);
        } else if (value instanceof Color) {
            fColor.setValueWithoutEvents(value);
        } else if (value instanceof HGColor) {
            // Values of any other type leave the picker's current color unchanged.
            fColor.setValueWithoutEvents(HGColor.getColor((HGColor) value));
        } else if (value instanceof HGMeshColor){
            fColor.setValueWithoutEvents(HGMeshColor.getColor((HGMeshColor) value));
        }
    }

    public Object getDisplayedValue() {
        Object hgVal = fColor.getValue();
        Object aqVal = null;

        // The property's declared type decides which form the picker's color is converted to.
        String cname = getPropertyType().getName();

        // Convert a Color value into a com.mathworks.hg.types.HGColor
        if (hgVal instanceof Color) {
            Color colorval = (Color) hgVal;

            if (cname.equals("com.mathworks.hg.types.HGColor")) {
                // The components are floats from 0 to 1, so new Color(255, 0, 0) gives 1.0, 0.0,
                // 0.0.
                float[] comps = colorval.getRGBColorComponents(null);
                aqVal = new HGColor(comps[0], comps[1], comps[2]);
            } else if (cname.equals("com.mathworks.hg.types.HGMeshColor")) {

                float[] comps = colorval.getRGBColorComponents(null);
                // The fourth argument is always 0 here.
                aqVal = new HGMeshColor(comps[0], comps[1], comps[2], 0);

            } else {
                aqVal = colorval;
            }
        }

        // Convert a string value into a com.mathworks.hg.types.HGMeshColor
        else if (hgVal instanceof String
                && cname.equals("com.mathworks.hg.types.HGMeshColor")) {

            String hgStr = (String) hgVal;

            // Matching is case-sensitive. flat, interp, texturemap and auto become 1 to 4, and any
            // other string stays 0.
            int mT = 0;
            if (hgStr.equals("flat")) {
                mT = 1;
            } else if (hgStr.equals("interp")) {
                mT = 2;
            } else if (hgStr.equals("texturemap")) {
                mT = 3;
            } else if (hgStr.equals("auto")) {
                mT = 4;
            }

            aqVal = new HGMeshColor(mT, 0);
        }
        // Any other value is returned unchanged
        else {
            // Strings for non-mesh properties, and null, pass through unchanged.
            aqVal = hgVal;
        }

        return aqVal;
    }
}
