package com.mathworks.toolbox.images.cpselect;

import com.mathworks.services.Prefs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * <p>Handles common preferences for the ControlPointSelectionTool.
 */
public class CPSelectPrefs
{
    // Keys to store values indicating the current minMax state
    // of the cpselect window.
    static final String WINDOWMINMAXSTATE = "MinMaxState";
    static final int WINDOW_RESTORED = 0;
    static final int WINDOW_MAX= 1;

    protected static final String CPSELECT_PREFIX = "CPSelect";
    protected static final String CP_BOUNDS_KEY   = CPSELECT_PREFIX + "SaveWindowPos";
    protected static final String CP_WINDOMINMAXSTATE_KEY = CPSELECT_PREFIX + WINDOWMINMAXSTATE;

    // The default size of the ControlPointSelectionTool
    private static double   SCALE         = 0.6;  

    // The bounds (pos and size) of the ControlPointSelectionTool
    private static Rectangle sCPSelectBounds;

    static
    {
        // The next chunk gets the screen dimensions.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();

        // The next chunk creates a rectangle with the bounds set to a scaled size
        // of the total screen.
        Rectangle defaultBounds = new Rectangle();
        // With SCALE at 0.6 the margin fraction d1 is 0.4, and half of it (0.2) goes on each side,
        // so the window is centred. On a 1920x1080 screen the default is x 384, y 216, width 1152,
        // height 648.
        double d1 = 1.0 - SCALE;
        double d2 = d1 / 2.0;

        defaultBounds.x      = (int)Math.floor(d2 * d.width);
        defaultBounds.y      = (int)Math.floor(d2 * d.height);
        defaultBounds.width  = (int)Math.floor((SCALE * d.width));
        defaultBounds.height = (int)Math.floor((SCALE * d.height));

        // Get the saved cpselect bounds from prefs.
        sCPSelectBounds = Prefs.getRectanglePref(CP_BOUNDS_KEY, defaultBounds);
    }

    /**
     * The bounds set in this method will be set when opening the CPSelect GUI.
     */
    public static void setCPSelectWindowBounds(Rectangle bounds)
    {
        // A null value is ignored, so the bounds in memory and in the preferences stay as they were.
        if (bounds == null) return;
        sCPSelectBounds = bounds;

        // Only bounds with a positive width and height are saved, so an empty rectangle never
        // replaces the stored window position.
        if ( sCPSelectBounds.width > 0 && sCPSelectBounds.height > 0)
            Prefs.setRectanglePref(CP_BOUNDS_KEY, sCPSelectBounds);
    }

    /**
     * This method will return the bounds to use when creating the CPSelect GUI.
     */
    public static Rectangle getCPSelectWindowBounds()
    {
        // Returns a copy, so callers cannot change the stored bounds by editing the result.
        return new Rectangle(sCPSelectBounds);
    }

}
