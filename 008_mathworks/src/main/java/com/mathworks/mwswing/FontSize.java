package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import org.apache.commons.lang.Validate;

/**
 * Converts between point sizes shown to the user and Java font sizes, which assume 72 DPI.
 */
public final class FontSize
{
    private static final float JAVA_DPI = 72.0f; // Always 72, regardless of screen resolution
    /**
     * The real DPI is measured only when a display exists and the platform version is below 10. At
     * 96 DPI, 12 pt maps to Java size 16.
     */
    private static final float SCREEN_DPI = ((!GraphicsEnvironment.isHeadless()) && (PlatformInfo.getVersion() < 10)) ?
                                             getScreenDPI() : 96.0f; // headless or platform version 10 and later use 96

    private static float getScreenDPI()
    {
        float result = PlatformInfo.getVirtualScreenDPI();
        // On Linux the DPI is capped at 96.
        if(PlatformInfo.isLinux())
        {
            result = Math.min(result, 96);
        }
        return result;
    }

    /**
     * Can be changed by setScreenDpi. Instances created earlier keep their rounded values.
     */
    private static float sScreenDpi = SCREEN_DPI;
    private final int fDisplaySize;
    private final int fJavaSize;

    /**
     * returns FontSize object from a string representing the size in points.
     * if the string is not a number, null is returned
     * @param pointSize - A size in points (as a string encoded floating point number)
     * @return FontSize
     */
    public static FontSize createFromPointSize( String pointSize )
    {
        int pointSizeInt;
        try
        {
            // A null string throws NullPointerException, which is not caught; non-numeric text
            // returns null.
            final Float pointSizeFloat = Float.parseFloat(pointSize.trim());
            // Rounds half up: "12.5" becomes 13, and "0.4" becomes 0, which returns null.
            pointSizeInt = Math.round(pointSizeFloat);
            return pointSizeInt <= 0 ? null : createFromPointSize( pointSizeInt );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }

    /**
     * Creates a FontSize Object from an integer point size
     * @param pointSize A font size in points.
     * @return A valid FontSize object
     */
    public static FontSize createFromPointSize( int pointSize )
    {
        Validate.isTrue( pointSize > 0, "'pointSize' must be greater than zero: " + pointSize );
        return new FontSize( pointSize * (sScreenDpi / JAVA_DPI), pointSize );
    }

    public static FontSize createFromJavaFont( Font javaFont )
    {
        Validate.notNull(javaFont, "'javaFont' cannot be null");
        // At 96 DPI, Java size 13 gives 9.75, which displays as 10 pt.
        return new FontSize( javaFont.getSize(), javaFont.getSize() * JAVA_DPI / sScreenDpi );
    }

    /**
     * @return the size as an integer (in Java 2D scale)
     */
    public int getJavaSize()
    {
        return fJavaSize;
    }

    /**
     * @return the size in Points (user's preference scale), as a string
     */
    public String getDisplaySize()
    {
        return String.valueOf(fDisplaySize);
    }

    public int getDisplaySizeAsInt()
    {
        return fDisplaySize;
    }

    /**
     * Hashing and equality use only the Java size, so two instances with different display sizes
     * can still be equal.
     */
    public int hashCode()
    {
        return getJavaSize();
    }

    public boolean equals(Object other)
    {
        return other instanceof FontSize && ((FontSize)other).getJavaSize() == this.getJavaSize();
    }

    public String toString()
    {
        return getDisplaySize();
    }

    /**
     * The Java size comes first and the display size second; both are rounded half up.
     */
    private FontSize( float javaFontSize, float displaySize )
    {
        fDisplaySize = Math.round( displaySize );
        fJavaSize = Math.round( javaFontSize );
    }
    
    /**
     * Overrides the screen DPI used for size conversions.
     */
    private static void setScreenDpi (int dpi)
    {
    	// Affects only instances created after the call.
    	sScreenDpi = dpi;
    }
}
