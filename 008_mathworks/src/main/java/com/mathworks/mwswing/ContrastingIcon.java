package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * An icon which chooses between two icon resources based
 * on the darkness of the current background color.
 * <p>
 * When the background is dark, the light icon is painted;
 * otherwise the dark icon is painted.
 * <p>
 * Example use:
 * <pre>
 * ContrastingIcon icon = new ContrastingIcon(lightIcon, darkIcon);
 * myButton = new MJButton(icon);
 * labelHeadingIcon = new JLabel(icon);
 * menuSubItem = new MJCheckBoxMenuItem(icon);
 * ...
 * </pre>
 */
public class ContrastingIcon implements Icon {

  /**
   * When the URL constructor is used, these icon fields stay null until the matching getter or
   * painting loads them.
   */
  private Icon fLightIcon;
  private Icon fDarkIcon;
  private URL fLightIconURL;
  private URL fDarkIconURL;

  /**
   * Creates an instance.
   * @param lightIcon the icon to be painted if the background is dark
   * @param darkIcon the icon to be painted if the background is not dark
   */
  public ContrastingIcon(Icon lightIcon, Icon darkIcon) {
    fLightIcon = lightIcon;
    fDarkIcon = darkIcon;
  }

  /**
   * Creates an instance where icon resources will be instantiated
   * on first use as {@link javax.swing.ImageIcon}s. 
   * @param lightIconURL the URL of the icon to be painted if the background is dark
   * @param darkIconURL the URL of the icon to be painted if the background is not dark
   */
  public ContrastingIcon(URL lightIconURL, URL darkIconURL) {
    fLightIconURL = lightIconURL;
    fDarkIconURL = darkIconURL;
  }
  
  /**
   * Gets the width of the reference icon
   * @return the width of the reference icon, or 0 if there is none
   */
  public int getIconWidth() {
    Icon referenceIcon = getReferenceIcon();
    return referenceIcon == null ? 0 : referenceIcon.getIconWidth();
  }

  /**
   * Gets the height of the reference icon
   * @return the height of the reference icon, or 0 if there is none
   */
  public int getIconHeight() {
    Icon referenceIcon = getReferenceIcon();
    return referenceIcon == null ? 0 : referenceIcon.getIconHeight();
  }

  /**
   * Gets the icon with the best contrast and paints it at the
   * specified location.
   * @param comp the component 
   * @param g the graphics with which to draw the icon
   * @param x the x coordinate at which to draw the icon
   * @param y the y coordinate at which to draw the icon
   */
  public void paintIcon(Component comp, Graphics g, int x, int y) {
    // The selected icon must be non-null, or painting fails.
    getContrastingIcon().paintIcon(comp, g, x, y);
  }

  /**
   * Gets the icon that will be painted when the background is dark
   * @return the icon that will be painted when the background is dark
   */
  public Icon getLightIcon() {
    // The image is loaded only on first request and then kept, so later calls reuse the same
    // ImageIcon.
    if (fLightIcon == null && fLightIconURL != null)
      fLightIcon = new ImageIcon(fLightIconURL);

    return fLightIcon;
  }

  /**
   * Gets the icon that will be painted when the background is not dark
   * @return the icon that will be painted when the background is not dark
   */
  public Icon getDarkIcon() {
    if (fDarkIcon == null && fDarkIconURL != null)
      fDarkIcon = new ImageIcon(fDarkIconURL);

    return fDarkIcon;
  }

  /**
   * Gets the background color to be used against which to compare the icon's contrast.
   * @return The default implementation returns {@link UIManager#getColor(Object)} 
   * using &quot;control&quot; as the parameter
   */
  protected Color getBackground() {
    // Subclasses can override this to compare against a different background than the Look and
    // Feel "control" color.
    return UIManager.getColor("control");
  }
  
  /**
   * Gets the icon to be painted, according to the results of {@link #getBackground()}.
   * @return {@link #getLightIcon()} if the {@link #getBackground()} value is dark,
   * otherwise {@link #getDarkIcon()}
   */
  protected Icon getContrastingIcon() {
    return ColorUtils.isDark(getBackground()) ? getLightIcon() : getDarkIcon();
  }
  
  /**
   * Gets the icon used to make dimension calculations
   * @return if non-null, the dark icon; if null, the light icon; 
   * and if both icons are null, it will fall back to {@link #getContrastingIcon()}
   */
  private Icon getReferenceIcon() {
    // Reads the fields directly, so with URL construction nothing may be loaded yet. In that case
    // getContrastingIcon loads one. Once the dark icon is loaded its size takes over, so the
    // reported size can change unless both icons share the same dimensions.
    return fDarkIcon != null ? fDarkIcon : 
          (fLightIcon != null ? fLightIcon : getContrastingIcon());
  }
}
