package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.widgets.text.cplusplus.CKit;

/**
 * Specialization of {@link CKit} for use by the Coder UI.
 */
class CoderCKit extends CKit {
    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    final CoderCKitProvider provider;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderCKit(CoderCKitProvider provider) {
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
