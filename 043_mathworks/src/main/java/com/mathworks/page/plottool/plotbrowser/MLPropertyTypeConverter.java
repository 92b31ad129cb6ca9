/*
 * Converts the data held by a MATLAB property reference into Java values for the plot browser:
 * line-style and marker codes, on/off flags, strings, AWT colours, mesh colours and doubles. Each
 * method asserts it runs on the MATLAB thread and reads the property data once. If the data has
 * the wrong type or shape, the method returns a fixed default (white, null, 0, 0.0, an empty
 * string or a catch-all code) rather than throwing. The methods share no state and can be called
 * in any order.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.types.MLArrayRef;

import java.awt.Color;

final class MLPropertyTypeConverter
{
    // "-" -- solid
    // "--" -- dashed
    // ":" -- dotted
    // "-." -- dotdash
    // anything else -- no line
    static int parseLineStyle(final MLArrayRef prop)
    {
        // The thread check runs only when assertions are enabled (java -ea); otherwise nothing
        // stops a call from another thread.
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if (!(obj instanceof String))
        {
            // Non-string data gets the same code as an unrecognised string, so both mean "no line"
            // in the list above.
            return 4;
        }
        if ("-".equals(obj)) //$NON-NLS-1$
        {
            return 0;
        }
        else if ("--".equals(obj)) //$NON-NLS-1$
        {
            return 1;
        }
        else if (":".equals(obj)) //$NON-NLS-1$
        {
            return 2;
        }
        else if ("-.".equals(obj)) //$NON-NLS-1$
        {
            return 3;
        }
        else
        {
            return 4;
        }
    }

    /**
     * Maps marker strings to codes 0 to 12 in the order + o * . x square diamond v ^ > < pentagram
     * hexagram, and returns 13 for anything else. Matching is exact and case-sensitive, so
     * "Square" yields 13.
     */
    static int parseMarker(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if (!(obj instanceof String))
        {
            return 13;
        }
        if ("+".equals(obj)) //$NON-NLS-1$
        {
            return 0;
        }
        else if ("o".equals(obj)) //$NON-NLS-1$
        {
            return 1;
        }
        else if ("*".equals(obj)) //$NON-NLS-1$
        {
            return 2;
        }
        else if (".".equals(obj)) //$NON-NLS-1$
        {
            return 3;
        }
        else if ("x".equals(obj)) //$NON-NLS-1$
        {
            return 4;
        }
        else if ("square".equals(obj)) //$NON-NLS-1$
        {
            return 5;
        }
        else if ("diamond".equals(obj)) //$NON-NLS-1$
        {
            return 6;
        }
        else if ("v".equals(obj)) //$NON-NLS-1$
        {
            return 7;
        }
        else if ("^".equals(obj)) //$NON-NLS-1$
        {
            return 8;
        }
        else if (">".equals(obj)) //$NON-NLS-1$
        {
            return 9;
        }
        else if ("<".equals(obj)) //$NON-NLS-1$
        {
            return 10;
        }
        else if ("pentagram".equals(obj)) //$NON-NLS-1$
        {
            return 11;
        }
        else if ("hexagram".equals(obj)) //$NON-NLS-1$
        {
            return 12;
        }
        else
        {
            return 13;
        }
    }

    static boolean parseOnOff(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        // Only the exact string "on" gives true; "off", "On", non-strings and any other data give
        // false. The Boolean from the conditional is unboxed to the primitive return type.
        return ("on".equals(prop.getData())) ? (Boolean.TRUE) : (Boolean.FALSE); //$NON-NLS-1$
    }

    static String parseString(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if (!(obj instanceof String))
        {
            // Non-string data becomes an empty string, not null, so callers can use the result
            // without a null check.
            return ""; //$NON-NLS-1$
        }
        return (String) obj;
    }

    /**
     * Reads a three-element double array as red, green and blue components. AWT's float
     * constructor requires each component to be in 0..1 and throws IllegalArgumentException
     * otherwise. Example: [1, 0.5, 0] becomes Color(255, 128, 0), since 0.5 * 255 + 0.5 rounds to
     * 128.
     */
    static Color parseColor(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if (!(obj instanceof double[]))
        {
            return Color.white;
        }
        final double[] color = (double[]) obj;
        if (color.length != 3)
        {
            return Color.white;
        }
        return new Color((float) color[0],
                         (float) color[1],
                         (float) color[2]);
    }

    /**
     * Same conversion as parseColor, but any value that is not a three-element double array yields
     * null instead of white. This lets a caller distinguish "no explicit colour" from a real
     * white.
     */
    static Color parseAutoManColor(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if ((obj instanceof double[]) && ((double[]) obj).length == 3)
        {
            final double[] rgb = (double[]) obj;
            return new Color((float)rgb[0],
                            (float)rgb[1],
                            (float)rgb[2]);
        }
        else
        {
            return null;
        }
    }


    /**
     * An RGB triple becomes an explicit mesh colour. The strings auto, flat, interp and texturemap
     * become mode codes 4, 1, 2 and 3, and any other string or data type becomes code 0. The
     * indirect argument is passed unchanged into every result.
     */
    static HGMeshColor parseHGMeshColor(final MLArrayRef prop, final int indirect)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        if ((obj instanceof double[]) && ((double[]) obj).length == 3)
        {
            final double[] rgb = (double[]) obj;
            return new HGMeshColor(rgb[0],rgb[1],rgb[2],indirect);
        }
        else if (obj instanceof String)
        {
            if ("auto".equals(obj)) //$NON-NLS-1$
            {
                return new HGMeshColor(4, indirect);
            }
            else if ("flat".equals(obj)) //$NON-NLS-1$
            {
                return new HGMeshColor(1, indirect);
            }
            else if ("interp".equals(obj)) //$NON-NLS-1$
            {
                return new HGMeshColor(2, indirect);
            }
            else if ("texturemap".equals(obj)) //$NON-NLS-1$
            {
                return new HGMeshColor(3, indirect);
            }
            else
            {
                return new HGMeshColor(0, indirect);
            }
        }
        else
        {
            return new HGMeshColor(0, indirect);
        }
    }
    
    static Double parseDouble(final MLArrayRef prop)
    {
        assert (NativeMatlab.nativeIsMatlabThread());
        final Object obj = prop.getData();
        // Only a boxed Double is accepted. A double array, even one of length 1, falls through to
        // 0.0.
        if (!(obj instanceof Double))
        {
            return 0.0;
        }
        return (Double) obj;
    }
}
