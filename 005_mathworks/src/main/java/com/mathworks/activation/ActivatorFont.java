package com.mathworks.activation;

import java.awt.Font;
import java.awt.Toolkit;

/**
 *
 * Our own font holder
 */

public class ActivatorFont {

    /**
     * the DPI Java assumes for normal monitors
     */
    private static final float JAVA_DPI = 72;
    
    /**
     * Screen resolution reported by the toolkit.
     */
    private static final float ACTUAL_DPI;
    
    /**
     * the point size the multiplier is measured against
     */
    private static final float BASE_SIZE = 12f;
    
    /**
     * the default font read from the resources, computed at class initialization
     */
    private static Font DEFAULT_FONT;
        
    private static final Font FONT;
    private static final float MULTIPLIER;
    
    static {
        
        // The size resource must be an integer string. A non-numeric value throws during class
        // initialization.
        if (StudentActivator.isMac()) {
            DEFAULT_FONT = new Font(StudentActivator.res.getString("font.defaultMacName"), Font.PLAIN, new Integer(StudentActivator.res.getString("font.defaultMacSize")).intValue());
        }
        else {
            DEFAULT_FONT = new Font(StudentActivator.res.getString("font.defaultNonMacName"), Font.PLAIN, new Integer(StudentActivator.res.getString("font.defaultNonMacSize")).intValue());
        }        
        
        // DEFAULT_FONT and ACTUAL_DPI must be set before convertPointToJavaFont, which reads both.
        ACTUAL_DPI = Toolkit.getDefaultToolkit().getScreenResolution();
        FONT = convertPointToJavaFont();
        // A 16 point font gives 16 / 12 = 1.333.
        MULTIPLIER = FONT.getSize2D() / BASE_SIZE;
    }
    
    private ActivatorFont() { 
    }

    /**
     * Derive a version of the default font whose size is scaled by the ratio of the
     * actual screen resolution to the resolution Java assumes.
     *
     * @return a font derived from the default but with different size
     */
    private static Font convertPointToJavaFont() {
        // A 12 point font at 96 DPI becomes 12 * 96 / 72 = 16 points.
        final float compensatedPoints = DEFAULT_FONT.getSize() * (ACTUAL_DPI / JAVA_DPI);
        return DEFAULT_FONT.deriveFont(compensatedPoints);
    }

    static Font getFont() {
        return FONT;
    }

    /**
     * Truncates toward zero. 10 * 1.333 = 13.33 gives 13.
     */
    public static int getSize(int origSize) {
        final float scaled = new Integer(origSize).floatValue() * MULTIPLIER;
        return new Float(scaled).intValue();
    }
    
    /**
     * display zoom
     * @return return the multiplier
     */
    static float getMultiplier() {
        return MULTIPLIER; 
    }
    
    /**
     * return percent that should be used in java stylesheet string
     * @return percent that should be used in java stylesheet string
     */
    static int getPercent() {
        // A multiplier of 1.333 gives 133.
        return (int)(MULTIPLIER * 100); 
    }
    
}
