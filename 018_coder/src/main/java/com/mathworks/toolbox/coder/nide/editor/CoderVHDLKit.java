package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.widgets.text.vhdl.VHDLKit;

/**
 * Specialization of {@link VHDLKit} for use by the Coder UI.
 */
class CoderVHDLKit extends VHDLKit {
    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    final CoderVHDLKitProvider provider;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderVHDLKit(CoderVHDLKitProvider provider) {
        super();
        this.provider = provider;
    }
    
    
    /// INSTANCE METHODS - PUBLIC //////////////////////////////////////////////////////////////////
    
    public String getContentType() {
        // Reports the provider's MIME type, so the kit's content type is the same one the
        // provider's isApplicable checked.
        return provider.getType();
    }
    
}
