/*
 * Static helpers for the Mac appearance, in two parts. The enums set client properties that style
 * components: size variant, button type and segment position. initialize computes the appearance
 * colors once and puts them into the current look-and-feel defaults under the ColorType keys,
 * where getColor reads them. Those defaults belong to the installed look and feel, so colors
 * stored before the look and feel is switched are not in the new defaults.
 */
package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class MacAppearanceUtils
{
    private MacAppearanceUtils()
    {
    }

    public static void initialize()
    {
        // The assert is checked only when assertions are enabled. Without them, initialize runs on
        // any platform.
        assert PlatformInfo.isMacintosh() : "Cannot initialize MacAppearanceUtils on non-Mac platforms";
        setMacAppearanceColors();
    }

    //--------------------------------------------------------------------------------------------------
    // Mac-specific component control policies
    //--------------------------------------------------------------------------------------------------

    public enum SizeVariant
    {
        REGULAR("regular"),
        SMALL("small"),
        MINI("mini");

        private final String fPropertyValue;

        private SizeVariant(final String propertyValue)
        {
            fPropertyValue = propertyValue;
        }

        public void apply(final JComponent component)
        {
            // Only stores the client property. The look and feel reads it when it lays out and
            // paints the component.
            component.putClientProperty("JComponent.sizeVariant", fPropertyValue);
        }
    }

    public enum ButtonType
    {
        SQUARE("square"),
        GRADIENT("gradient"),
        BEVEL("bevel"),
        TEXTURED("textured"),
        ROUND_RECT("roundRect"),
        RECESSED("recessed"),
        HELP("help"),

        SEGMENTED("segmented", true),
        SEGMENTED_ROUND_RECT("segmentedRoundRect", true),
        SEGMENTED_CAPSULE("segmentedCapsule", true),
        SEGMENTED_TEXTURED("segmentedTextured", true),
        SEGMENTED_GRADIENT("segmentedGradient", true);

        /**
         * Marks the types that createMacSegmentedButtonGroup accepts.
         */
        private final boolean fSegmented;
        private final String fPropertyValue;

        private ButtonType(final String propertyValue)
        {
            this(propertyValue, false);
        }

        private ButtonType(final String propertyValue, final boolean segmented)
        {
            fPropertyValue = propertyValue;
            fSegmented = segmented;
        }

        public boolean isSegmented()
        {
            return fSegmented;
        }

        public void apply(final AbstractButton button)
        {
            button.putClientProperty("JButton.buttonType", fPropertyValue);
        }
    }

    /**
     * Private, so positions are set only by createMacSegmentedButtonGroup.
     */
    private enum SegmentPosition
    {
        ONLY("only"),
        FIRST("first"),
        MIDDLE("middle"),
        LAST("last");

        private String fPropertyValue;

        private SegmentPosition(final String propertyValue)
        {
            fPropertyValue = propertyValue;
        }

        public void apply(final AbstractButton button)
        {
            button.putClientProperty("JButton.segmentPosition", fPropertyValue);
        }
    }

    public static void createMacToolBarButtonGroup(final AbstractButton... buttons)
    {
        createMacSegmentedButtonGroup(ButtonType.SEGMENTED_TEXTURED, buttons);
    }

    public static void createMacSegmentedButtonGroup(final ButtonType buttonType, final AbstractButton... buttons)
    {
        // This check runs on every platform, so a wrong type throws even where the buttons
        // themselves are left alone.
        if ((buttonType == null) || (!buttonType.isSegmented() ))
        {
            throw new IllegalArgumentException("'buttonType' must be non-null and must be segmented");
        }

        if (PlatformInfo.isMacintosh())
        {
            for (int i = 0; i < buttons.length; ++i)
            {
                final SegmentPosition position;

                // Example: three buttons get FIRST, MIDDLE, LAST; two get FIRST, LAST; one gets
                // ONLY; an empty array changes nothing.
                if (buttons.length == 1)
                {
                    position = SegmentPosition.ONLY;
                }
                else if (i == 0)
                {
                    position = SegmentPosition.FIRST;
                }
                else if (i == (buttons.length - 1))
                {
                    position = SegmentPosition.LAST;
                }
                else
                {
                    position = SegmentPosition.MIDDLE;
                }

                buttonType.apply(buttons[i]);
                position.apply(buttons[i]);
            }
        }
    }


    //--------------------------------------------------------------------------------------------------
    // Appearance colors
    //--------------------------------------------------------------------------------------------------

    // UIManager keys for the custom appearance colors
    public enum ColorType
    {
        ALTERNATING_BACKGROUND_EVEN("com.mathworks.alternatingBackgroundEven"),
        ALTERNATING_BACKGROUND_ODD("com.mathworks.alternatingBackgroundOdd"),
        CONTROL_HIGHLIGHT("com.mathworks.controlHighlightColor"),
        CONTROL_DARK_HIGHLIGHT("com.mathworks.controlDarkHighlightColor"),
        FOCUS_INDICATOR("com.mathworks.focusIndicatorColor"),
        TEXT_EDIT_BORDER("com.mathworks.textEditBorderColor");

        private final String fUiManagerKey;

        private ColorType(final String uiManagerKey)
        {
            fUiManagerKey = uiManagerKey;
        }

        /**
         * Private, so callers reach these colors through getColor.
         */
        private String getUiManagerKey()
        {
            return fUiManagerKey;
        }
    }

    public static Color getColor(final ColorType colorType)
    {
        // UIManager.getColor returns null when the key is missing or its value is not a Color,
        // which is the case before initialize has run.
        return UIManager.getColor(colorType.getUiManagerKey());
    }

    private static void setMacAppearanceColors()
    {
        // List selection colors taken from the system's current selection colors via NativeJava
        UIManager.getLookAndFeelDefaults().put("List.selectionBackground", getMacAlternateSelectedControlColor());
        // The selection background is the same color stored below for CONTROL_DARK_HIGHLIGHT.
        UIManager.getLookAndFeelDefaults().put("List.selectionForeground", Color.white);

        // Custom colors keyed by ColorType
        UIManager.getLookAndFeelDefaults().put(ColorType.ALTERNATING_BACKGROUND_EVEN.getUiManagerKey(), getMacControlAlternatingBackgroundEvenColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.ALTERNATING_BACKGROUND_ODD.getUiManagerKey(), getMacControlAlternatingBackgroundOddColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.CONTROL_HIGHLIGHT.getUiManagerKey(), getMacSelectedControlColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.CONTROL_DARK_HIGHLIGHT.getUiManagerKey(), getMacAlternateSelectedControlColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.FOCUS_INDICATOR.getUiManagerKey(), getMacKeyboardFocusIndicatorColor());
        UIManager.getLookAndFeelDefaults().put(ColorType.TEXT_EDIT_BORDER.getUiManagerKey(), getMacTextEditBorderColor());
    }

    // The following colors are looked up by system color name through NativeJava

    private static Color getMacSelectedControlColor()
    {
        // System colors are read once, when initialize runs. A later change in the system colors
        // is not seen unless initialize runs again.
        return NativeJava.componentColorFromSystemColor("selectedControlColor");
    }

    private static Color getMacAlternateSelectedControlColor()
    {
        return NativeJava.componentColorFromSystemColor("alternateSelectedControlColor");
    }

    private static Color getMacControlAlternatingBackgroundEvenColor()
    {
        return Color.white;
    }

    private static Color getMacControlAlternatingBackgroundOddColor()
    {
        // A theme value of 6 selects a neutral grey for the odd rows. Any other value selects a
        // pale blue. Even rows stay white in both cases.
        final boolean isGraphite = PlatformInfo.getMacAppearanceTheme() == 6;

        if (isGraphite)
        {
            return new Color(240, 240, 240);
        }
        else
        {
            return new Color(237, 243, 254);
        }
    }

    private static Color getMacKeyboardFocusIndicatorColor()
    {
        return NativeJava.componentColorFromSystemColor("keyboardFocusIndicatorColor");
    }

    private static Color getMacTextEditBorderColor()
    {
        // The system text color serves as a proxy for the text editor border color.
        return NativeJava.componentColorFromSystemColor("textColor");
    }
}
