/*
 * Supplies shared helpers for the color picker: a resource bundle loaded once when the class
 * initializes, tooltip text for a color, a text round trip between a color and an action command
 * string, and an enum of GIF icons read from the classpath. colorToActionCommand and
 * colorForActionCommand must stay in step, since the parser reads the same red, blue, green order
 * that the writer emits.
 */
package com.mathworks.widgets.color;

import com.mathworks.common.icons.IconContainer;

import java.awt.Color;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public final class ColorPickerUtils
{
    private ColorPickerUtils(){}

    private static final String IMAGE_PATH = "/com/mathworks/widgets/color/resources/"; //$NON-NLS-1$

    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.color.resources.RES_ColorPicker");  //$NON-NLS-1$

    public static ResourceBundle getBundle()
    {
        return BUNDLE;
    }

    /**
     * Returns the name of the builtin color that equals the argument; otherwise it returns the
     * components as fractions of 255 with at most two decimals. Locale.US keeps a point as the
     * decimal separator, so a red of 128 gives 0.5.
     */
    public static String createToolTipText(Color color)
    {
        // If it's a 'builtin' color, use the builtin name as the tooltip
        for (String name : ColorPicker.BUILTIN_COLORS.keySet()) {
            if (color.equals(ColorPicker.BUILTIN_COLORS.get(name))) {
                return name;
            }
        }

        // Create a tooltip with the (rounded) red, green and blue values
        // as text.
        final NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        return format.format(color.getRed() / 255.0f) + ", " //$NON-NLS-1$
                + format.format(color.getGreen() / 255.0f) + ", " //$NON-NLS-1$
                + format.format(color.getBlue() / 255.0f);
    }

    public static String colorToActionCommand(Color c)
    {
        return c.getRed() + "," + c.getBlue() + "," + c.getGreen(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static Color colorForActionCommand(String s)
    {
        // Fields come in red, blue, green order, with either a comma or a space as delimiter, so
        // "255,128,0" yields red 255, blue 128, green 0, the same color that produced the string.
        StringTokenizer t = new StringTokenizer(s, ", ");  //$NON-NLS-1$
        int red = Integer.parseInt(t.nextToken());
        int blue = Integer.parseInt(t.nextToken());
        int green = Integer.parseInt(t.nextToken());
        return new Color(red, green, blue);
    }

    public enum Icon implements IconContainer {
        FILL("colorpicker-fill"),
        FILL_DISABLED("colorpicker-fill-disabled"),
        LINE("colorpicker-line"),
        LINE_DISABLED("colorpicker-line-disabled"),
        TEXT("colorpicker-text"),
        TEXT_DISABLED("colorpicker-text-disabled");

        private final String fName;

        private Icon(String aName)
        {
            fName = aName;
        }

        public ImageIcon getIcon()
        {
            // Builds a new icon on each call, from IMAGE_PATH plus the enum's name and ".gif".
            return new ImageIcon(makeImageURL(fName + ".gif"));
        }

        private URL makeImageURL(String aName)
        {
            return getClass().getResource(IMAGE_PATH + aName);
        }
    }
}
