package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** Stands in for the early NetBeans editor library's SettingsDefaults: default setting values. */
public class SettingsDefaults {
    public static final Font defaultFont = new Font("Monospaced", Font.PLAIN, 12);
    public static final Color defaultForeColor = Color.black;
    public static final Color defaultBackColor = Color.white;
    public static final Coloring emptyColoring = new Coloring(null, null, null);
    public static final Coloring defaultColoring = new Coloring(defaultFont, defaultForeColor, defaultBackColor);
    public static final Coloring defaultLineNumberColoring = new Coloring(null, Color.gray, new Color(224, 224, 224));
    public static final Integer defaultTabSize = Integer.valueOf(8);
    public static final Integer defaultSpacesPerTab = Integer.valueOf(4);

    protected SettingsDefaults() {
    }
}
