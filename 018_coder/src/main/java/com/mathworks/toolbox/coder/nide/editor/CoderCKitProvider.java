package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.EditorLanguage;

import javax.swing.text.EditorKit;

/**
 * Specialization of {@link CoderEditorKitProviders.EditorKitAdapter} for use by the Coder UI.
 */
final class CoderCKitProvider extends CoderEditorKitProviders.EditorKitAdapter {
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderCKitProvider(EditorLanguage language) { super(language); }
    
    
    /// INSTANCE METHODS - PUBLIC //////////////////////////////////////////////////////////////////
    
    public EditorKit getEditorKit(BackingStore<?> backingStore) {
        // Each call returns a new kit bound to this provider. The backing store is not consulted
        // when building it.
        return new CoderCKit(this);
    }
    
}
