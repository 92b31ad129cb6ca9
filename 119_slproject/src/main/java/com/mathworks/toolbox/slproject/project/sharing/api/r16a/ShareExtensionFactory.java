package com.mathworks.toolbox.slproject.project.sharing.api.r16a;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

/**
 * Implement this interface to create a share extension.
 *
 * @see com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory
 */
public interface ShareExtensionFactory {

    /**
     * Found through the implementors cache; its ID is the simple class name.
     */
    ShareExtension create();

}
