package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Static methods for getting preset and common colors, 
 * choosing between black and white for contrasting with 
 * a specified background color, and similar tasks
 */
public final class ColorUtils {

  /**
   * Default hyperlink blue that generally contrasts well
   * with standard backgrounds
   */
  public static final Color 
    NORMAL_HYPERLINK_COLOR = Color.BLUE,
    DARK_BACKGROUND_HYPERLINK_COLOR = new Color(128, 128, 255),
    HYPERLINK_HOVER_COLOR = Color.RED;

  /**
   * The default bottom color for component labels 
   * associated with active panels on the mac.  
   * 
   * The middle color should be approximately the same as the top
   * color of component text fields or text areas in a focused panel.
   */
  public static final Color
    MAC_ACTIVE_BOTTOM_COLOR = new Color(165, 174, 189),
    MAC_ACTIVE_MIDDLE_COLOR = new Color(235, 243, 255);

  /**
   * The default bottom color for component labels
   * associated with inactive panels on the mac.  
   * 
   * The middle color should be approximately the same as the top
   * color of component text fields or text areas in an unfocused panel.
   */
  public static final Color
    MAC_INACTIVE_BOTTOM_COLOR = new Color(200, 200, 200),
    MAC_INACTIVE_MIDDLE_COLOR = new Color(245, 245, 245);

  /**
   * Returns the color to use on text fields for the text color of selected text.
   * @return the color to use on text fields for the text color of selected text.
   */
  public static Color getTextSelectionForegroundColor() {
    // On the Mac the AWT system color is used. Elsewhere the Look and Feel value is used, which
    // may be null if the key is undefined.
    return PlatformInfo.isMacintosh() ?
           SystemColor.textHighlightText :
           UIManager.getColor("textHighlightText");
  }

  /**
   * Returns the color to use on text fields for the background color of selected text.
   * @return the color to use on text fields for the background color of selected text.
   */
  public static Color getTextSelectionBackgroundColor() {
    return PlatformInfo.isMacintosh() ?
           SystemColor.textHighlight :
           UIManager.getColor("textHighlight");
  }

  /**
   * Gets the Lists selection foreground color from the Look and Feel properties.
   * @return the Lists selection foreground color from the Look and Feel properties.
   */
  public static Color getSelectionForegroundColor() {
    return UIManager.getColor("List.selectionForeground");
  }
  
  /**
   * Gets the Lists selection background color from the Look and Feel properties.
   * @return the Lists selection background color from the Look and Feel properties.
   */
  public static Color getSelectionBackgroundColor() {
	  return UIManager.getColor("List.selectionBackground");
  }

  /**
   * Returns the LookAndFeel dependent color to use when drawing foregrounds
   * on components with selected, yet &quot;unfocused&quot; text or list items,
   * for example.
   * <p/>
   * If the color returned by UIManager.getColor("List.foreground")
   * and the unfocused selection background color are not sufficiently different,
   * either black or white will be returned, depending on what provides better
   * contrast with the unfocused selection background color.
   * @return the LookAndFeel dependent color to use when drawing foregrounds
   * on components with selected, yet &quot;unfocused&quot; text or list items.
   */
  public static Color getUnfocusedSelectionForegroundColor(Component nonEditablePortionOfTextField) {
    Color listItemUnfocusedSelectionForeground = getListItemUnfocusedSelectionForeground();
    Color unfocusedSelectionBackground = getUnfocusedSelectionBackgroundColor(nonEditablePortionOfTextField);

    // Falls back to black or white when the list foreground is null or too close to the chosen
    // background.
    return !ColorUtils.areContrasting(listItemUnfocusedSelectionForeground, unfocusedSelectionBackground) ?
           ColorUtils.getBlackOrWhiteContrasting(unfocusedSelectionBackground) :
           listItemUnfocusedSelectionForeground;
  }
  
  private static Color getListItemUnfocusedSelectionForeground() {
    return UIManager.getColor("List.foreground");
  }
  
  private static Color getListItemUnfocusedSelectionBackground() {
    // On the Mac a fixed light gray is used instead of the Look and Feel "control" color.
    return PlatformInfo.isMacintosh() ?
           new Color(212, 212, 212) :
           UIManager.getColor("control");
  }

  /**
   * Returns the LookAndFeel dependent color to use when drawing backgrounds
   * on components with selected, yet &quot;unfocused&quot; text or list items,
   * for example.
   * <p/>
   * If the unfocused list item selection background and the background
   * of the specified component are sufficiently close,
   * the latter value will be converted to HSB notation, and its brightness
   * value will be adjusted to provide a suitably contrasting color.
   * @return the LookAndFeel dependent color to use when drawing backgrounds
   * on components with selected, yet &quot;unfocused&quot; text or list items.
   */
  public static Color getUnfocusedSelectionBackgroundColor(Component nonEditablePortionOfTextField) {
    Color listItemUnfocusedSelectionBackground = getListItemUnfocusedSelectionBackground();
    // The component must be non-null, since its background is read unconditionally.
    Color nonEditableBackgroundColor = nonEditablePortionOfTextField.getBackground();

    if (!ColorUtils.areBackgroundsContrasting(listItemUnfocusedSelectionBackground, nonEditableBackgroundColor)) {
      float[] hsb = Color.RGBtoHSB(nonEditableBackgroundColor.getRed(), nonEditableBackgroundColor.getGreen(), nonEditableBackgroundColor.getBlue(), null);

      // Very dark backgrounds are lifted to mid brightness, and others are darkened by a third.
      // For example, brightness 0.2 becomes 0.5, and 0.9 becomes about 0.603.
      if (hsb[2] < .25f)
          hsb[2] = .5f;
      else
          hsb[2] *= .67f;

      listItemUnfocusedSelectionBackground = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    return listItemUnfocusedSelectionBackground;
  }

  /**
   * Determines whether a color would be considered &quot;dark&quot; and would thus
   * be suitable for use as a background color when text will be written over it.
   * @param color a color
   * @return true if the color would be considered &quot;dark&quot; and would therefore
   * be suitable for writing text over it; false otherwise
   */
  public static boolean isDark(Color color) {
    // HSB brightness is the largest channel divided by 255. Pure blue (0,0,255) has brightness 1.0
    // and is not dark, while gray (100,100,100) is about 0.39 and is dark.
    return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[2] < .5f;
  }

  /**
   * Determines whether two colors contrast, such that they could used
   * safely, for example, as the foreground and background of a button.
   * @param color1 the first color
   * @param color2 the second color
   * @return true if the two colors contrast sufficiently; false otherwise
   */
  public static boolean areContrasting(Color color1, Color color2) {
    // 0x3000 is 12288. Grays 128 and 192 differ by 64 per channel, giving 3 × 4096 = 12288, which
    // is not greater, so they do not count as contrasting.
    return areColorsContrasting(color1, color2, 0x3000);
  }

  /**
   * Determines whether two colors contrast such that they
   * could be used safely as the foreground and background
   * of rendered text, but not necessarily the &quot;selected&quot;
   * foreground and background of rendered text renderers.
   * Some Look and Feels might require slightly higher contrast
   * for text selection settings.
   * @param color1 the first color
   * @param color2 the second color
   * @return true if the two colors contrast enough to be used safely
   * as selected foreground and background colors; false otherwise
   */
  public static boolean areBackgroundsContrasting(Color color1, Color color2) {
    // This is a much lower bar. A difference of 19 on every channel gives 1083 and passes, while
    // 18 gives 972 and fails.
    return areColorsContrasting(color1, color2, 1000);
  }

  /**
   * A null color always counts as not contrasting. The largest possible sum is 3 × 255² = 195075,
   * well within int range.
   */
  private static boolean areColorsContrasting(Color color1, Color color2, int threshold) {
    if (color1 == null || color2 == null)
      return false;

    // Compare the colors by converting their values to 
    // r2 + g2 + b2

    int r = color1.getRed() - color2.getRed();
    int g = color1.getGreen() - color2.getGreen();
    int b = color1.getBlue() - color2.getBlue();

    // If the sum of the squares of the differences (essentially a measure
    // of the distance between the two points in three-dimensional space) 
    // is greater than the threshold value, then the points are at least
    // somewhat far apart.
    
    return (b * b + g * g + r * r) > threshold;
  }
  
  /**
   * Returns either black or white based on which will provide better contrast
   * with the specified color.
   * @param background the color for which to find contrasting black or white
   * @return either black or white based on which will provide better contrast
   * with the specified color
   */
  public static Color getBlackOrWhiteContrasting(Color background) {
    return isDark(background) ? Color.white : Color.black;
  }
  
  /**
   * Returns a suitable hyperlink color for contrasting with the specified background color.
   * This method is useful when a fixed background color needs to be forced over
   * a variable system color for example.
   * @param background the background color
   * @return the hyperlink color to use against the specified background: a light blue
   * for dark backgrounds, the normal blue otherwise
   */
  public static Color getContrastingHyperlinkColor(Color background) {
    return isDark(background) ? DARK_BACKGROUND_HYPERLINK_COLOR : NORMAL_HYPERLINK_COLOR;
  }

  /**
   * Returns a foreground color appropriate for use as the foreground of a component drawn against a darkened background
   * @param comp The component
   * @return The foreground
   */
  public static Color getDarkenedHeadingForeground(JComponent comp)
  {
    Color bg = comp.getBackground();

    // A background counts as dark here only when all three channels are below 50. This is stricter
    // than isDark.
    if (bg.getRed() < 50 && bg.getGreen() < 50 && bg.getBlue() < 50)
      return Color.white;
    else
      return comp.getForeground();
  }

  /**
   * Returns a background color that is a bit darker than the standard
   * one and which works well with the component's getForeground() color.
   * @param comp The component
   * @return The darkened background
   */
  public static Color getDarkenedHeadingBackground(JComponent comp)
  {
    Color bg = comp.getBackground();

    Color headerBackground;

    if (bg.getRed() < 50 && bg.getGreen() < 50 && bg.getBlue() < 50)
      headerBackground = bg.brighter();
    else {
      // Each channel is scaled to 7/8 with integer truncation. For example, 240 becomes 210.
      int r = (bg.getRed() * 7) / 8;
      int g = (bg.getGreen() * 7) / 8;
      int b = (bg.getBlue() * 7) / 8;

      headerBackground = new Color(r, g, b);
    }

    return headerBackground;
  }

  /**
   * Returns a color that maintains the brightness of the first color
   * while emulating the hue and saturation of the second, even when
   * the two colors are from different color schemes.
   * @param currentColor the primary color whose brightness is to be maintained
   * @param colorFromAnotherScheme the secondary color whose hue and saturation
   * are to be emulated, even though it may have been selected from a different
   * color scheme.
   * @return the new color
   */
  public static Color convertToCurrentColorScheme(Color currentColor, Color colorFromAnotherScheme) {    
    float[] hsbCurrent = Color.RGBtoHSB(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), null);
    float[] hsbAnother = Color.RGBtoHSB(colorFromAnotherScheme.getRed(), colorFromAnotherScheme.getGreen(), colorFromAnotherScheme.getBlue(), null);
    
    // Hue and saturation come from the other color and brightness from the current one. Alpha is
    // not carried over, so the result is opaque.
    int rgbConverted = Color.HSBtoRGB(hsbAnother[0], hsbAnother[1], hsbCurrent[2]);
    
    return new Color(rgbConverted);
  }
  
  /**
   * Creates a gradient range of colors that starts at color start and 
   * ends at color end, with the given number of steps
   * 
   */
   public static Color[] createGradientRange( Color start, Color end, int steps )
    {
        //Calculate the amount each value should change
        int redDiff = end.getRed( ) - start.getRed();
        int greenDiff = end.getGreen( ) - start.getGreen();
        int blueDiff = end.getBlue( ) - start.getBlue();
        
        //Fill the intermediate colors by stepping from start toward end
        Color gradient[] = new Color[steps];
        // The endpoints are assigned directly, so the last entry is exactly end even though the
        // per-step amounts below are truncated.
        gradient[steps-1] = end;
        gradient[0] = start;
        // Integer division truncates the step. For example, 0 to 100 in 4 steps uses 33 and yields
        // 0, 33, 66, 100. steps must be at least 2: a value of 1 divides by zero here, and 0 or
        // less fails when the array is created.
        redDiff /= (gradient.length - 1);
        greenDiff /= (gradient.length - 1);
        blueDiff /= (gradient.length - 1);
        for ( int i = 1; i < gradient.length - 1; i++ )            
            gradient[i] =  new Color( 
                Math.min( 255, Math.max( 0, gradient[i-1].getRed( ) + redDiff ) ),
                Math.min( 255, Math.max( 0, gradient[i-1].getGreen( ) + greenDiff ) ),
                Math.min( 255, Math.max( 0, gradient[i-1].getBlue( ) + blueDiff ) ) );        
        
        return gradient;
    }
  
  /**
   * Tries to find a color like preferredColor that is darker or lighter than backgroundColor.
   * Used for choosing text colors that contrast with background colors.
   * 
   * Returns preferredColor if it already provides adequate contrast with backgroundColor.
   * Uses preferredColor as the basis for calculations whenever possible.
   * 
   * @param backgroundColor
   * @param preferredColor
   * @return A contrasting foreground color
   */
  public static Color getContrastingForegroundVariant(Color backgroundColor, Color preferredColor) {
    Color candidate = preferredColor;
    
    // The loop ends either when contrast is reached or when the candidate hits pure white or pure
    // black, whichever comes first.
    while (!areContrasting(candidate, backgroundColor)) {
      // On a dark background the text is lightened; otherwise it is darkened.
      if (isDark(backgroundColor)) {
        candidate = candidate.brighter();
        
        if (candidate.equals(Color.WHITE)) {
          candidate = Color.WHITE;
          break;
        }
      } else {
        candidate = candidate.darker();
        
        if (candidate.equals(Color.BLACK)) {
          candidate = Color.BLACK;
          break;
        }
      }
    }
    
    return candidate;
  }

  /**
   * Returns a faded variant of a color, useful for unfocused selection
   * foreground color blending
   * @param color the base color to be faded
   * @return the result of fading the color
   */
  private static Color sLastColorToFade;
  /**
   * This is a one-entry cache, keyed by equals, shared across all callers. Repeated calls with an
   * equal color return the same Color instance.
   */
  private static Color sLastFadedColor;
  public static Color fade(Color color) {
    if (!color.equals(sLastColorToFade)) {
      sLastColorToFade = color;

      float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

      // Saturation is capped at 0.4 and brightness raised to at least 0.75. For example, pure red
      // (255,0,0) fades to about (255,153,153).
      if (hsb[1] >= .4f) hsb[1] = .4f;
      if (hsb[2] < .75f) hsb[2] = .75f;

      sLastFadedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    return sLastFadedColor;
  }

  /**
   * Returns an intensified variant of a color, useful for creating
   * highlight color of a selected node whose background matches the LaF's
   * background color.
   * @param color the base color to be intensified
   * @return the result of intensifying the color
   */
  private static Color sLastColorToIntensify;
  private static Color sLastIntensifiedColor;
  /**
   * Uses the same one-entry caching scheme as fade.
   */
  public static Color intensify(Color color) {
    if (color.equals(sLastColorToIntensify))
      return sLastIntensifiedColor;
    
    sLastColorToIntensify = color;
    
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);    
    // Near-gray colors are only darkened by a quarter, for example (200,200,200) becomes
    // (150,150,150). Other colors get saturation of at least 0.6 and brightness of at most 0.75.
    if (hsb[1] < .1f) {
      hsb[2] *= .75f;
    } else {
      if (hsb[1] < .6f) {
        hsb[1] = .6f;
      }
      if (hsb[2] > .75f) {
        hsb[2] = .75f;
      }
    }

    sLastIntensifiedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    
    return sLastIntensifiedColor;
  }

  /**
   * Returns a darker variant of the specified color.
   * @param color The base color to darken
   * @param multiplier The value by which to multiply the color's RGB values.
   * Negative values are made positive
   * @return The result of the darkening the specified color
   */
  public static Color darker(Color color, double multiplier) {
    // Each channel is multiplied and capped at 255, so a multiplier above 1 brightens. With 0.5,
    // (200,100,50) becomes (100,50,25).
    double mag = Math.abs(multiplier);
    return new Color(Math.min((int) (color.getRed() * mag), 255),
                     Math.min((int) (color.getGreen() * mag), 255),
                     Math.min((int) (color.getBlue() * mag), 255));
  }
  /**
   * Returns a brighter variant of the specified color.
   * @param color The base color to brighten
   * @param multiplier The value by which to divide the color's RGB values.
   * Negative values are made positive
   * @return The result of the brightening the specified color
   */
  public static Color brighter(Color color, double multiplier) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    
    double mag = Math.abs(multiplier);
    // Very small magnitudes short-circuit to white instead of dividing by a near-zero value.
    if (mag < 0.001) return Color.white;

    // With 0.7, min is (int)(1 / 0.3) = 3. Black becomes (3,3,3), and (100,0,2) becomes (142,0,4).
    // Nonzero channels below min are raised first so that division can move them; zero channels
    // stay zero.
    int min = (int) (1 / (1 - mag));
    if (r == 0 && g == 0 && b == 0)
        return new Color(min, min, min);
    if (r > 0 && r < min) r = min;
    if (g > 0 && g < min) g = min;
    if (b > 0 && b < min) b = min;

    return new Color(Math.min((int) (r / mag), 255),
                     Math.min((int) (g / mag), 255),
                     Math.min((int) (b / mag), 255));
  }

  /**
   * Returns a mixed variant of the specified two colors.
   * @param colorA One of the colors to use in the blending
   * @param colorB The second colors to use in the blending
   * @param fractionToUseFromA The fraction of colorA RGB values to combine in blending
   * @return The blend of the two colors.
   */
    public static Color mixColors(Color colorA, Color colorB, float fractionToUseFromA) {
      // Only the RGB components are blended, and the result is opaque. A fraction outside 0 to 1
      // can push a component out of range, which the Color float constructor rejects.
      float[] a = colorA.getRGBComponents(null);
      float[] b = colorB.getRGBComponents(null);
      float[] result = new float[3];
      
      for (int i = 0; i < 3; i ++) {
        result[i] = fractionToUseFromA * a[i] + (1.0f - fractionToUseFromA) * b[i];
      }
      
      return new Color(result[0], result[1], result[2]);
    }
    
    private ColorUtils() {
    }
}
