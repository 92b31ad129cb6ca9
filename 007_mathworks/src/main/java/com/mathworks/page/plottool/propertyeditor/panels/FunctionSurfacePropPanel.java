/*
 * Makes a surface property panel offer ColorPicker's function-surface option set, returning that
 * same constant for both the face and the edge color pickers.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;

public class FunctionSurfacePropPanel extends SurfacePropPanel {

    public int getFaceColorOptions() {
        return ColorPicker.FUNCTION_SURFACE_FACECOLOR;
    }

    public int getEdgeColorOptions() {
        return ColorPicker.FUNCTION_SURFACE_FACECOLOR;
    }
}
