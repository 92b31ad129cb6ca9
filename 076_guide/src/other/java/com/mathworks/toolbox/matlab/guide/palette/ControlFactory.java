package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Font;

/**
 * This factory can create MATLAB objects.
 */
public class ControlFactory extends ObjectFactory {

    /**
     * Returns the default font.
     */
    public static Font getDefaultFont() {
        // The font and colors are created once, when the class loads, and the same instances are
        // returned to every caller.
        return sDefaultFont;
    } // end getDefaultFont

    /**
     * Returns the default foreground color.
     */
    public static Color getDefaultForeground() {
        return sDefaultForeground;
    } // end getDefaultForeground

    /**
     * Returns the default background color.
     */
    public static Color getDefaultBackground() {
        return sDefaultBackground;
    } // end getDefaultBackground

    /**
     * Package private constructor.
     */
    ControlFactory(int type, String resPropName, String tag) {
        // The type, resource property name and tag are passed unchanged to initialize, whose code
        // is not in this class.
        initialize(type, resPropName, tag);
    } // end ControlFactory
    
    /**
     * The work method building the object.
     */
    Object buildObject() {
        // The result depends only on the stored type; the factory holds no other building state.
        return buildControl(getType());
    } // end buildObject
    
    /**
     * Build a MATLAB object given its type (wrapper method).
     *
     * @param type the type of the component
     */
    private static Object buildControl(int type) {
        return null;
    } // end buildControl
    
    /**
     * Default font for controls.
     */
    private static Font sDefaultFont = Decorations.getFont(0);

    /**
     * Default foreground color for controls.
     */
    private static Color sDefaultForeground = Color.black;

    /**
     * Default background color for controls.
     */
    private static Color sDefaultBackground = Decorations.getColor(1);

} // end ControlFactory
