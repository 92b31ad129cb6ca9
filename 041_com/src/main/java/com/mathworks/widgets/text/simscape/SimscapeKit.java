/*
 * Abstract editor kit for the language that adds a flag telling whether full language support is
 * present.
 */
package com.mathworks.widgets.text.simscape;

import com.mathworks.widgets.text.matlab.MatlabEditorKit;

public abstract class SimscapeKit extends MatlabEditorKit {
    public abstract boolean hasFullLanguageSupport();
}
