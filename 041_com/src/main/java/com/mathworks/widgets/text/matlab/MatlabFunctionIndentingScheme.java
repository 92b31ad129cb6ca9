/*
 * Lists the three function indenting schemes. Each scheme has an internal name used in settings
 * and a localized display name that toString returns. lookup maps a stored internal name back to
 * its constant and throws IllegalArgumentException for an unknown name, including null.
 */
package com.mathworks.widgets.text.matlab;

import com.mathworks.widgets.SyntaxTextPaneUtilities;

public enum MatlabFunctionIndentingScheme
{
    MIXED("MixedFunctionIndent", SyntaxTextPaneUtilities.intlString("indenting.mixed")),
    ALL("AllFunctionIndent", SyntaxTextPaneUtilities.intlString("indenting.all")),
    CLASSIC("ClassicFunctionIndent", SyntaxTextPaneUtilities.intlString("indenting.classic"));

    private final String fInternalName;
    private final String fDisplayName;

    private MatlabFunctionIndentingScheme(final String internalName, final String displayName)
    {
        fInternalName = internalName;
        fDisplayName = displayName;
    }

    public String getInternalName()
    {
        return fInternalName;
    }

    @Override
    public String toString()
    {
        // Returns the localized display name rather than the constant name, so the UI shows
        // readable text.
        return fDisplayName;
    }

    public static MatlabFunctionIndentingScheme lookup(String name)
    {
        final MatlabFunctionIndentingScheme[] values = values();
        for (MatlabFunctionIndentingScheme value : values) {
            if (value.getInternalName().equals(name)) {
                return value;
            }
        }
        // Reached for null or any name that matches no constant.
        throw new IllegalArgumentException("Unrecognized name: " + name);
    }
}
