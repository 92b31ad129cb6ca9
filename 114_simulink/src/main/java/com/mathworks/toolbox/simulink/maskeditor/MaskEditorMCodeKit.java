package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.widgets.text.mcode.MKit;

/**
 * Simulink mask editor customization of the MCodeKit.
 */
class MaskEditorMCodeKit extends MKit {

    /**
     * Fetches the content type of the associated editor kit.
     */
    public String getContentType() {
        // Fixed MIME-style type string; this kit always reports MATLAB code.
        return "text/m-MATLAB";
    }


}
