package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.widgets.text.cplusplus.CCKit;

/**
 * Specialization of {@link CCKit} for use by the Coder UI.
 */
class CoderCPlusPlusKit extends CCKit {
    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    final CoderCPlusPlusKitProvider provider;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderCPlusPlusKit(CoderCPlusPlusKitProvider provider) {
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
