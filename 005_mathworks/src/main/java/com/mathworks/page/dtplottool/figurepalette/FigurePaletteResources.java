package com.mathworks.page.dtplottool.figurepalette;

import java.util.ResourceBundle;

/**
 * The resource bundle of dtplottool.figurepalette: its texts, loaded once.
 */
public final class FigurePaletteResources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.page.dtplottool.figurepalette.resources.RES_FigurePalette");

    private FigurePaletteResources() {
    }

    public static ResourceBundle getBundle() {
        return sBundle;
    }
}
