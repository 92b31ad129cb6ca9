/*
 * Holds fixed pixel widths and heights for the property views, each scaled once for screen
 * resolution by ResolutionUtils.scaleSize when the class first loads.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.util.ResolutionUtils;

public class DimensionConstants {
    /**
     * Values are given at the base resolution. For example, STRINGVIEW_UI_WIDTH stays 250 only
     * where the scale factor is one.
     */
    public static final int DESCRIPTION_UI_WIDTH = ResolutionUtils.scaleSize(230);
    public static final int STRINGVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int INTEGERVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int INTEGERVECTORVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int ENUMVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int BOOLEANVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int TABLEVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int STRINGVECTORVIEW_SCROLL_PANE_HEIGHT = ResolutionUtils.scaleSize(100);

    /**
     * The private constructor keeps the class from being created; it is used only through its
     * static fields.
     */
    private DimensionConstants() {
    }
}
