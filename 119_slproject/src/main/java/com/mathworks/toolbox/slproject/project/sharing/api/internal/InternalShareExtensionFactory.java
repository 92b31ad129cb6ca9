package com.mathworks.toolbox.slproject.project.sharing.api.internal;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

/**
 * Defines the interface of an object that is able to create share extensions.
 */
@SuppressWarnings("UnusedDeclaration")
public interface InternalShareExtensionFactory {

    ShareExtension create();

    /**
     * Identifies the factory; this is the key used to hide or show its extension.
     */
    String getID();
}
