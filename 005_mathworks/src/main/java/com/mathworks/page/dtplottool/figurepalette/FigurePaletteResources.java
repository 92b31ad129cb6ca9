package com.mathworks.page.dtplottool.figurepalette;

import java.util.ResourceBundle;

/**
 * Container class for the com.mathworks.page.dtplottool.resources.RES_FigurePalette
 * resource bundle.
 */
public class FigurePaletteResources
{
  private static ResourceBundle sRes = null;
  
  public static ResourceBundle getBundle() {
    // Loaded on first use and cached, so later calls return the same bundle.
    if (sRes == null)
      sRes = ResourceBundle.getBundle(
	"com.mathworks.page.dtplottool.resources.RES_FigurePalette");
    return sRes;
  }
}
