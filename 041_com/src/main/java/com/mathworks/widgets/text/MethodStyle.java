/*
 * Describes three ways of rendering method names. Each constant pairs a stored internal name, a
 * localized display name and a NetBeans Coloring. lookup maps a stored name back to its constant,
 * and toString returns the display name, so printing a constant shows its localized label.
 */
package com.mathworks.widgets.text;

import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Font;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;

public enum MethodStyle {
    /**
     * PLAIN is built from all-null arguments, while BOLD and ITALIC derive a styled font from the
     * default font and use FONT_MODE_APPLY_STYLE.
     */
    PLAIN("none",  SyntaxTextPaneUtilities.intlString("methodstyle.plain"),  new Coloring(null,  null, null)),
    BOLD("bold",   SyntaxTextPaneUtilities.intlString("methodstyle.bold"),    new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD), Coloring.FONT_MODE_APPLY_STYLE, null, null)),
    ITALIC("italic", SyntaxTextPaneUtilities.intlString("methodstyle.italic"), new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.ITALIC), Coloring.FONT_MODE_APPLY_STYLE, null, null));

    private final String fInternalName;
    private final String fDisplayName;
    private final Coloring fColoring;

    private MethodStyle(String internalName, String displayName, Coloring coloring)
    {
        fInternalName = internalName;
        fDisplayName = displayName;
        fColoring = coloring;
    }

    /**
     * Scans the three constants and compares internal names exactly and case-sensitively. An
     * unknown or null name throws IllegalArgumentException, so lookup("bold") gives BOLD but
     * lookup("Bold") throws.
     */
    public static MethodStyle lookup(String internalName)
    {
        for(MethodStyle s : MethodStyle.values())
            if(s.getInternalName().equals(internalName))
                return s;

        throw new IllegalArgumentException("Unrecognized name: " + internalName);
    }

    public String getDisplayName()
    {
        return fDisplayName;
    }

    public Coloring getColoring()
    {
        return fColoring;
    }

    public String getInternalName()
    {
        return fInternalName;
    }
    
    @Override
    public String toString()
    {
        return fDisplayName;
    }
}
