package com.mathworks.widgets.text.mcode;

/**
 * Class to use as the default content type for MCodePane.
 * text/m-MATLAB is not a real mime content type.
 */
public final class DefaultMKit extends MKit {
    @Override
    public String getContentType() {
        // This content type is fixed, and the class is final.
        return "text/m-MATLAB";
    }
}
