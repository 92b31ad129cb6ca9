package com.mathworks.widgets.text.ccode;

public final class DefaultCPPKit extends CPPKit {

    public String getContentType() {
        return "text/c-MATLAB";
    }
}
