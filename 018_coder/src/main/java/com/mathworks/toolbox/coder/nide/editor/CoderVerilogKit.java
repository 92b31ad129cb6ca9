package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.widgets.text.verilog.VerilogKit;

/**
 * Specialization of {@link VerilogKit} for use by the Coder UI.
 */
class CoderVerilogKit extends VerilogKit {
    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    final CoderVerilogKitProvider provider;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderVerilogKit(CoderVerilogKitProvider provider) {
        super();
        this.provider = provider;
    }
    
    
    /// INSTANCE METHODS - PUBLIC //////////////////////////////////////////////////////////////////
    
    public String getContentType() {
        // Reports the provider's MIME type, so the kit's content type is the same one the
        // provider's isApplicable checked for.
        return provider.getType();
    }
    
}
