/*
 * A C++ editor kit whose only change is to report "text/c-MATLAB" as its content type.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.widgets.text.ccode.CPPKit;

class SfunBuilderDefaultCPPKit extends CPPKit {
    public String getContentType() {
        return "text/c-MATLAB";
    }
} // End of class
